/*
 * Holds one raw contact's columns as an ORMLite row, plus a collection of DataSetBean rows that
 * ORMLite fills from children pointing back to it. The contactId column is unique, so there is at
 * most one row per contact id, while _id is the generated key. The getters and setters are plain
 * field access with no checks.
 */
package com.elrezo.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.List;

@DatabaseTable
public class RawContactsBean {
    /**
     * Generated by the database on insert, so a new bean reads zero until it has been created.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    /**
     * Unique: creating a second bean with the same contactId fails at the database, so a contact
     * that may already be stored has to be looked up or updated rather than created again.
     */
    @DatabaseField(unique = true)
    private long contactId;
    @DatabaseField
    private int aggregationMode;
    @DatabaseField
    private int deleted;
    @DatabaseField
    private int numberOfTimesContacted;
    @DatabaseField
    private long lastTimeContacted;
    @DatabaseField
    private int stared;
    @DatabaseField
    private String custom_ringtone;
    @DatabaseField
    private int sendToVoiceMail;
    @DatabaseField
    private String accountName;
    @DatabaseField
    private String accountType;
    @DatabaseField
    private String source_id;
    @DatabaseField
    private int version;
    @DatabaseField
    private String dirty;
    @DatabaseField
    private String sync1;
    @DatabaseField
    private String sync2;
    @DatabaseField
    private String sync3;
    @DatabaseField
    private String sync4;
    @DatabaseField
    private boolean isAdded;

    public String getSync1() {
        return sync1;
    }

    public void setSync1(String sync1) {
        this.sync1 = sync1;
    }

    public String getSync2() {
        return sync2;
    }

    public void setSync2(String sync2) {
        this.sync2 = sync2;
    }

    public String getSync3() {
        return sync3;
    }

    public void setSync3(String sync3) {
        this.sync3 = sync3;
    }

    public String getSync4() {
        return sync4;
    }

    public void setSync4(String sync4) {
        this.sync4 = sync4;
    }

    /**
     * Not a column. ORMLite fills it on query from DataSetBean rows whose foreign field refers to
     * this contact, while a bean created with new leaves it null until setDataSetList is called.
     */
    @ForeignCollectionField
    private Collection<DataSetBean> dataSetList;

    public int get_id() {
        return _id;
    }

    public long getContactId() {
        return contactId;
    }

    public int getAggregationMode() {
        return aggregationMode;
    }

    public int getDeleted() {
        return deleted;
    }

    public int getNumberOfTimesContacted() {
        return numberOfTimesContacted;
    }

    public long getLastTimeContacted() {
        return lastTimeContacted;
    }

    public int getStared() {
        return stared;
    }

    public String getCustom_ringtone() {
        return custom_ringtone;
    }

    public int getSendToVoiceMail() {
        return sendToVoiceMail;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getSource_id() {
        return source_id;
    }

    public int getVersion() {
        return version;
    }

    public String getDirty() {
        return dirty;
    }

    public Collection<DataSetBean> getDataSetList() {
        return dataSetList;
    }

    /**
     * Overwriting the generated id changes which row a later ORMLite update or delete by id
     * targets.
     */
    public void set_id(int _id) {
        this._id = _id;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setAggregationMode(int aggregationMode) {
        this.aggregationMode = aggregationMode;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setNumberOfTimesContacted(int numberOfTimesContacted) {
        this.numberOfTimesContacted = numberOfTimesContacted;
    }

    public void setLastTimeContacted(long lastTimeContacted) {
        this.lastTimeContacted = lastTimeContacted;
    }

    public void setStared(int stared) {
        this.stared = stared;
    }

    public void setCustom_ringtone(String custom_ringtone) {
        this.custom_ringtone = custom_ringtone;
    }

    public void setSendToVoiceMail(int sendToVoiceMail) {
        this.sendToVoiceMail = sendToVoiceMail;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setDirty(String dirty) {
        this.dirty = dirty;
    }

    /**
     * Takes a List while the field and getter use Collection, so the ForeignCollection returned by
     * getDataSetList can't be passed back in here without first converting it.
     */
    public void setDataSetList(List<DataSetBean> dataSetList) {
        this.dataSetList = dataSetList;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }


}
