/*
 * Holds the fields of one SMS as an ORMLite table row, so a hidden message can be kept and later
 * written back. Each ORMLite query also loads the ConversationBean that owns it. The bean has
 * plain getters and setters only.
 */
package com.elrezo.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One stored SMS of a hidden conversation; it points back to its ConversationBean and shows up in its smsBeanList.
 */
@DatabaseTable
public class SMSBean {

    /**
     * ORMLite generates this local key on insert; it is separate from rowId and thread_Id, which
     * are plain stored values.
     */
    @DatabaseField(generatedId = true)
    private int tableId;
    @DatabaseField
    private long rowId;
    @DatabaseField
    private long thread_Id;
    @DatabaseField
    private String number;
    @DatabaseField
    private String body;
    @DatabaseField
    private long date;
    @DatabaseField
    private int type;
    /**
     * isRead and locked are kept as text, not as booleans, so any value is stored exactly as set.
     */
    @DatabaseField
    private String isRead;
    @DatabaseField
    private String locked;
    /**
     * Only the ConversationBean's id is stored; foreignAutoRefresh makes ORMLite load the full
     * ConversationBean on every query.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ConversationBean conversationBean;

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public long getThread_Id() {
        return thread_Id;
    }

    public void setThread_Id(long thread_Id) {
        this.thread_Id = thread_Id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getLocked() {
        return locked;
    }

    public void setLocked(String locked) {
        this.locked = locked;
    }

    public ConversationBean getConversationBean() {
        return conversationBean;
    }

    public void setConversationBean(ConversationBean conversationBean) {
        this.conversationBean = conversationBean;
    }

}
