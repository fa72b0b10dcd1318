/*
 * Holds one multimedia message as an ORMLite row that sits between a ConversationBean parent and
 * its AddressBean and PartBean children. The children point back through their own mmsBean foreign
 * field, and ORMLite fills addressBeanList and partBeanList from those back-references when a
 * message is read. The two NotForDB lists have no @DatabaseField, so ORMLite ignores them and they
 * hold addresses and parts only in memory; nothing placed in them is saved unless each child is
 * stored on its own.
 */
package com.elrezo.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.List;

@DatabaseTable
public class MMSBean {

    /**
     * Generated on insert. AddressBean and PartBean rows store this value as their mmsBean
     * reference, so a child saved while it is still zero stores zero as its link.
     */
    @DatabaseField(generatedId = true)
    private int tableId;
    /**
     * threadId is a plain column, separate from the conversationBean foreign reference, and
     * nothing in this class keeps the two in step.
     */
    @DatabaseField
    private long threadId;
    @DatabaseField
    private long date;
    @DatabaseField
    private int msg_box;
    @DatabaseField
    private long read;
    @DatabaseField
    private String sub;
    @DatabaseField
    private String sub_cs;
    @DatabaseField
    private String ct_t;
    @DatabaseField
    private int exp;
    @DatabaseField
    private String m_cls;
    @DatabaseField
    private String m_type;
    @DatabaseField
    private int v;
    @DatabaseField
    private int pri;
    @DatabaseField
    private String tr_id;
    @DatabaseField
    private int resp_st;
    /**
     * Stores only the parent conversation's id. foreignAutoRefresh runs an extra query to load the
     * rest of the ConversationBean whenever a message is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ConversationBean conversationBean;

    public List<AddressBean> getAddressBeanListNotForDB() {
        return addressBeanListNotForDB;
    }

    public void setAddressBeanListNotForDB(List<AddressBean> addressBeanListNotForDB) {
        this.addressBeanListNotForDB = addressBeanListNotForDB;
    }

    private List<AddressBean> addressBeanListNotForDB;

    /**
     * Filled by ORMLite from AddressBean rows whose mmsBean column holds this message's tableId.
     */
    @ForeignCollectionField
    private Collection<AddressBean> addressBeanList;

    public Collection<AddressBean> getAddressBeanList() {
        return addressBeanList;
    }

    public void setAddressBeanList(Collection<AddressBean> addressBeanList) {
        this.addressBeanList = addressBeanList;
    }

    public List<PartBean> getPartBeanListNotForDB() {
        return partBeanListNotForDB;
    }

    public void setPartBeanListNotForDB(List<PartBean> partBeanListNotForDB) {
        this.partBeanListNotForDB = partBeanListNotForDB;
    }

    private List<PartBean> partBeanListNotForDB;

    /**
     * Filled the same way as addressBeanList, but from PartBean rows whose mmsBean column holds
     * this message's tableId.
     */
    @ForeignCollectionField
    private Collection<PartBean> partBeanList;


    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public int getTableId() {
        return tableId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getMsg_box() {
        return msg_box;
    }

    public void setMsg_box(int msg_box) {
        this.msg_box = msg_box;
    }

    public long getRead() {
        return read;
    }

    public void setRead(long read) {
        this.read = read;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public String getSub_cs() {
        return sub_cs;
    }

    public void setSub_cs(String sub_cs) {
        this.sub_cs = sub_cs;
    }

    public String getCt_t() {
        return ct_t;
    }

    public void setCt_t(String ct_t) {
        this.ct_t = ct_t;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public String getM_cls() {
        return m_cls;
    }

    public void setM_cls(String m_cls) {
        this.m_cls = m_cls;
    }

    public String getM_type() {
        return m_type;
    }

    public void setM_type(String m_type) {
        this.m_type = m_type;
    }

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public int getPri() {
        return pri;
    }

    public void setPri(int pri) {
        this.pri = pri;
    }

    public String getTr_id() {
        return tr_id;
    }

    public void setTr_id(String tr_id) {
        this.tr_id = tr_id;
    }

    public int getResp_st() {
        return resp_st;
    }

    public void setResp_st(int resp_st) {
        this.resp_st = resp_st;
    }

    public Collection<PartBean> getPartBeanList() {
        return partBeanList;
    }

    public void setPartBeanList(Collection<PartBean> partBeanList) {
        this.partBeanList = partBeanList;
    }

    public ConversationBean getConversationBean() {
        return conversationBean;
    }

    public void setConversationBean(ConversationBean conversationBean) {
        this.conversationBean = conversationBean;
    }

}
