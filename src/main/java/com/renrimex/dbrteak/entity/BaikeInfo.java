package com.renrimex.dbrteak.entity;

/**
 * The encyclopedia part of one recognition result: a description of what was recognised.
 */
public class BaikeInfo {
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
