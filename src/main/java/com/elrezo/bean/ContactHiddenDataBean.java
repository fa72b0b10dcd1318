/*
 * Stores per-contact flags as an ORMLite row keyed by a generated _id. Each row pairs a contact id
 * and two forms of its phone number with three int columns named for text messages, the call list
 * and the contact list.
 */
package com.elrezo.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ContactHiddenDataBean {
    /**
     * Boxed Long, so a row may have no contact id and the column then holds null. getContactId
     * returns that null, and unboxing it into a long throws a NullPointerException.
     */
    @DatabaseField
    private Long ContactId;
    @DatabaseField
    private String phoneNumber;
    @DatabaseField
    private String unformattedPhoneNumber;
    @DatabaseField
    private int textMessage;
    @DatabaseField
    private int callList;
    @DatabaseField
    private int contactList;
    @DatabaseField(generatedId = true)
    int _id;


    public ContactHiddenDataBean() {
    }

    /**
     * The arguments come in the order contact, sms, call, which differs from the field order. For
     * example, new ContactHiddenDataBean(1, 0, 1) sets contactList to 1, textMessage to 0 and
     * callList to 1.
     */
    public ContactHiddenDataBean(int contact, int sms, int call) {
        this.textMessage = sms;
        this.callList = call;
        this.contactList = contact;
    }

    public Long getContactId() {
        return ContactId;
    }

    public void setContactId(Long contactId) {
        ContactId = contactId;
    }

    public int getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(int textMessage) {
        this.textMessage = textMessage;
    }

    public int getContactList() {
        return contactList;
    }

    public void setContactList(int contactList) {
        this.contactList = contactList;
    }

    public int getCallList() {
        return callList;
    }

    public void setCallList(int callList) {
        this.callList = callList;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUnformattedPhoneNumber() {
        return unformattedPhoneNumber;
    }

    public void setUnformattedPhoneNumber(String unformattedPhoneNumber) {
        this.unformattedPhoneNumber = unformattedPhoneNumber;
    }


}
