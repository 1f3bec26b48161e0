/*
 * LitePal row of one shift record; each field is stored as a column, and the accessors add no
 * checks.
 */
package com.renrimex.dbrteak.entity;

import org.litepal.crud.LitePalSupport;

/**
 * One shift record: its day (millis), month key "yyyy-MM", overtime and rest hours as text, and a note.
 */
public class RestModel extends LitePalSupport {
    private long id;
    /**
     * Epoch milliseconds of the day; yearMonth repeats its month as "yyyy-MM" text, so a month's
     * records can be found by string equality, and whoever sets one must keep the other in
     * agreement.
     */
    private long date;
    private String yearMonth;
    /**
     * Hours are kept as strings, so sums or comparisons need parsing first and must handle empty
     * or null values.
     */
    private String overtimeHours;
    private String restHours;
    private String note;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    public String getOvertimeHours() {
        return overtimeHours;
    }

    public void setOvertimeHours(String overtimeHours) {
        this.overtimeHours = overtimeHours;
    }

    public String getRestHours() {
        return restHours;
    }

    public void setRestHours(String restHours) {
        this.restHours = restHours;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
