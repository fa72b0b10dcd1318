/*
 * Holds one address row tied to an MMSBean and stored by ORMLite as its own table. The mmsBean
 * field keeps only the parent's id, and MMSBean's addressBeanList is built from rows that carry
 * that id.
 */
package com.elrezo.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class AddressBean {
    /**
     * Assigned by the database on insert, so a freshly built bean reads zero until it has been
     * created.
     */
    @DatabaseField(generatedId = true)
    private int tableId;
    @DatabaseField
    private int msg_id;
    @DatabaseField
    private String address;
    @DatabaseField
    int type;
    @DatabaseField
    private int charset;
    /**
     * Foreign reference: only the parent's id is stored in this column, and foreignAutoRefresh
     * runs an extra query to fill in the rest of the MMSBean each time an AddressBean is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private MMSBean mmsBean;

    /**
     * ORMLite builds beans through this no-argument constructor before it sets their fields.
     */
    public AddressBean() {

    }

    public MMSBean getMmsBean() {
        return mmsBean;
    }

    public void setMmsBean(MMSBean mmsBean) {
        this.mmsBean = mmsBean;
    }


    public int getTableId() {
        return tableId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public int getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCharset() {
        return charset;
    }

    public void setCharset(int charset) {
        this.charset = charset;
    }

    /**
     * Leaves tableId at zero for the database to assign, and leaves mmsBean null until setMmsBean
     * is called before saving.
     */
    public AddressBean(int msg_id, String address, int type, int charset) {
        this.msg_id = msg_id;
        this.address = address;
        this.type = type;
        this.charset = charset;
    }


}
