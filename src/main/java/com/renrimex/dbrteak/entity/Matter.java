/*
 * LitePal entity for one counted day; LitePal maps each private field to a column, and the getters
 * and setters are plain accessors with no checks.
 */
package com.renrimex.dbrteak.entity;

import org.litepal.crud.LitePalSupport;

import java.util.Date;

/**
 * A day to count towards: its text, target day, creation time and the id of its TypeBean.
 */
public class Matter extends LitePalSupport {
    private long id;
    private String matterContent;
    /**
     * Both dates may be null until their setters are called.
     */
    private Date targetDate;
    private Date createDate;
    /**
     * Holds a TypeBean's id as a plain number with no declared relation, so removing that TypeBean
     * leaves this value pointing at no row.
     */
    private long typeId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMatterContent() {
        return matterContent;
    }

    public void setMatterContent(String matterContent) {
        this.matterContent = matterContent;
    }

    public Date getTargetDate() {
        return targetDate;
    }

    public void setTargetDate(Date targetDate) {
        this.targetDate = targetDate;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }
}
