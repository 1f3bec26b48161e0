/*
 * LitePal entity of a matter type; Matter.typeId stores this row's id.
 */
package com.renrimex.dbrteak.entity;

import org.litepal.crud.LitePalSupport;

/**
 * A matter type: its name and the asset path of its icon.
 */
public class TypeBean extends LitePalSupport {
    private long id;
    private String name;
    private String iconPath;

    /**
     * LitePal needs a no-argument constructor to build objects from rows it reads.
     */
    public TypeBean() {
    }

    public TypeBean(String name, String iconPath) {
        this.name = name;
        this.iconPath = iconPath;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }
}
