/*
 * ORMLite maps this bean to its own table, one column per field. The mimeType and dataN fields
 * mirror the same-named columns of a contacts data row, so the row can be written back later.
 * Reading a bean also loads its RawContactsBean through the foreign field.
 */
package com.elrezo.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One ContactsContract.Data row of a hidden contact; it points back to its RawContactsBean and shows up in its dataSetList.
 */
@DatabaseTable
public class DataSetBean {

    /**
     * ORMLite assigns this local key on insert; it has no tie to any id in the contacts provider.
     */
    @DatabaseField(generatedId = true)
    private int tableId;
    /**
     * As with ContactsContract.Data, the MIME type decides what each dataN column means.
     */
    @DatabaseField
    private String mimeType;
    @DatabaseField
    private String data1;
    @DatabaseField
    private String data2;
    @DatabaseField
    private String data3;
    @DatabaseField
    private String data4;
    @DatabaseField
    private String data5;
    @DatabaseField
    private String data6;
    @DatabaseField
    private String data7;
    @DatabaseField
    private String data8;
    @DatabaseField
    private String data9;
    @DatabaseField
    private String data10;
    @DatabaseField
    private String data14;
    /**
     * Stored as a byte array because data15 is a blob column; for a contact photo row it holds the
     * image bytes.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] data15;
    /**
     * The table stores only the RawContactsBean's id. foreignAutoRefresh makes ORMLite load the
     * whole RawContactsBean each time a DataSetBean is queried, at the cost of one extra query per
     * row.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private RawContactsBean rawContactsBean;

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public String getData3() {
        return data3;
    }

    public void setData3(String data3) {
        this.data3 = data3;
    }

    public String getData4() {
        return data4;
    }

    public void setData4(String data4) {
        this.data4 = data4;
    }

    public String getData5() {
        return data5;
    }

    public void setData5(String data5) {
        this.data5 = data5;
    }

    public String getData6() {
        return data6;
    }

    public void setData6(String data6) {
        this.data6 = data6;
    }

    public String getData7() {
        return data7;
    }

    public void setData7(String data7) {
        this.data7 = data7;
    }

    public String getData8() {
        return data8;
    }

    public void setData8(String data8) {
        this.data8 = data8;
    }

    public String getData9() {
        return data9;
    }

    public void setData9(String data9) {
        this.data9 = data9;
    }

    public String getData10() {
        return data10;
    }

    public void setData10(String data10) {
        this.data10 = data10;
    }

    public String getData14() {
        return data14;
    }

    public void setData14(String data14) {
        this.data14 = data14;
    }

    /**
     * Returns the stored array itself, so changes to it also change this bean.
     */
    public byte[] getData15() {
        return data15;
    }

    public void setData15(byte[] data15) {
        this.data15 = data15;
    }

    /**
     * For a bean read from the database, this object is already fully loaded because of
     * foreignAutoRefresh.
     */
    public RawContactsBean getRawContactsBean() {
        return rawContactsBean;
    }

    public void setRawContactsBean(RawContactsBean rawContactsBean) {
        this.rawContactsBean = rawContactsBean;
    }

}
