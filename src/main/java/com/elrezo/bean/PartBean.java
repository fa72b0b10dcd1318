/*
 * Stores one part of an MMSBean message as an ORMLite row, holding content fields and raw bytes.
 * Its mmsBean foreign field links it to its message, and MMSBean's partBeanList is built from the
 * rows that carry that link.
 */
package com.elrezo.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class PartBean {
    @DatabaseField(generatedId = true)
    private int tableId;
    @DatabaseField
    private int mid;
    @DatabaseField
    private String ct;
    @DatabaseField
    private String cid;
    @DatabaseField
    private String text;
    /**
     * BYTE_ARRAY keeps the bytes in a binary column, and a null array leaves the column null.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] dataByte;

    public byte[] getDataByte() {
        return dataByte;
    }

    public void setDataByte(byte[] dataByte) {
        this.dataByte = dataByte;
    }
    /**
     * Only the message's id is stored here; foreignAutoRefresh loads the rest of the MMSBean with
     * an extra query each time a part is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private MMSBean mmsBean;

    public MMSBean getMmsBean() {
        return mmsBean;
    }

    public void setMmsBean(MMSBean mmsBean) {
        this.mmsBean = mmsBean;
    }

    public int getTableId() {
        return tableId;
    }

    public PartBean() {}

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Unlike AddressBean's constructor, this one also sets the parent message, so the part is
     * linked as soon as it is saved. The mmsBean passed in should already be stored so that its
     * tableId isn't zero.
     */
    public PartBean(int mid, String ct, String cid, String text, MMSBean mmsBean) {
        this.mid = mid;
        this.ct = ct;
        this.cid = cid;
        this.text = text;
        this.mmsBean = mmsBean;
    }


}
