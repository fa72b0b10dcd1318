/*
 * Represents one message thread as an ORMLite row that acts as parent to SMSBean and MMSBean rows.
 * ORMLite fills each of the two @ForeignCollectionField collections from child rows whose foreign
 * field refers to this conversation; MMSBean's conversationBean field is one such reference.
 */
package com.elrezo.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable
public class ConversationBean {
    @DatabaseField(generatedId = true)
    private int tableId;
    /**
     * thread_id is unique, so there is at most one conversation row per thread, and storing a
     * second bean with the same thread_id fails at the database.
     */
    @DatabaseField(unique = true)
    private long thread_id;
    @DatabaseField
    private String number;
    @DatabaseField
    private String unFormatedNumber;
    @DatabaseField
    private boolean isAdded;

    public String getUnFormatedNumber() {
        return unFormatedNumber;
    }

    public void setUnFormatedNumber(String unFormatedNumber) {
        this.unFormatedNumber = unFormatedNumber;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getTableId() {
        return tableId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public long getThread_id() {
        return thread_id;
    }

    public void setThread_id(long thread_id) {
        this.thread_id = thread_id;
    }

    /**
     * Not a column. ORMLite fills it when the conversation is queried, while a bean built with new
     * leaves it null unless setSmsBeanList is called.
     */
    @ForeignCollectionField
    private Collection<SMSBean> smsBeanList;

    public Collection<SMSBean> getSmsBeanList() {
        return smsBeanList;
    }

    public void setSmsBeanList(Collection<SMSBean> smsBeanList) {
        this.smsBeanList = smsBeanList;
    }

    public Collection<MMSBean> getMmsBeanList() {
        return mmsBeanList;
    }

    public void setMmsBeanList(Collection<MMSBean> mmsBeanList) {
        this.mmsBeanList = mmsBeanList;
    }

    /**
     * Same lookup as smsBeanList, but against MMSBean rows whose conversationBean field points at
     * this conversation.
     */
    @ForeignCollectionField
    private Collection<MMSBean> mmsBeanList;

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }



}
