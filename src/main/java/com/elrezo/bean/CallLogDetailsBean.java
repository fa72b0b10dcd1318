/*
 * Holds one call-log entry as an ORMLite table row, with plain getters and setters over each
 * column. The date column is unique, so date is what keeps entries from being stored twice. _id is
 * only the generated row id.
 */
package com.elrezo.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CallLogDetailsBean {
    /**
     * Generated on insert and has no accessor in this class, so callers can neither read nor set
     * it through the bean.
     */
    @DatabaseField(generatedId = true)
    int _id;
    @DatabaseField
    String cahed_name;
    @DatabaseField
    String cahed_number_label;
    @DatabaseField
    int cahed_number_type;
    @DatabaseField
    String content_item_type;
    @DatabaseField
    String content_type;
    /**
     * Unique constraint: two entries with the same date value can't both be stored, and inserting
     * the second one fails at the database.
     */
    @DatabaseField(unique = true)
    long date;
    @DatabaseField
    long duration;
    @DatabaseField
    int is_read;
    @DatabaseField
    String number;
    @DatabaseField
    int type;

    public String getCahed_name() {
        return cahed_name;
    }

    public void setCahed_name(String cahed_name) {
        this.cahed_name = cahed_name;
    }

    public String getCahed_number_label() {
        return cahed_number_label;
    }

    public void setCahed_number_label(String cahed_number_label) {
        this.cahed_number_label = cahed_number_label;
    }

    public int getCahed_number_type() {
        return cahed_number_type;
    }

    public void setCahed_number_type(int cahed_number_type) {
        this.cahed_number_type = cahed_number_type;
    }

    public String getContent_item_type() {
        return content_item_type;
    }

    public void setContent_item_type(String content_item_type) {
        this.content_item_type = content_item_type;
    }

    /**
     * Reads the content_type column. Its matching setter is setContent_type below.
     */
    public String getContnet_type() {
        return content_type;
    }

    public void setContent_type(String contnet_type) {
        this.content_type = contnet_type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
