/*
 * Pairs a RawContactsBean with a separate list of DataSetBean objects in memory, without ORMLite
 * annotations. The list is held apart from the contact's own dataSetList collection.
 */
package com.elrezo.bean;

import java.util.List;

public class SimpleBean {

    private RawContactsBean rawContactBean;
    private List<DataSetBean> dataSetBeanList;

    public RawContactsBean getRawContactBean() {
        return rawContactBean;
    }

    public void setRawContactBean(RawContactsBean rawContactBean) {
        this.rawContactBean = rawContactBean;
    }

    /**
     * Keeps both references exactly as passed, so later changes to the caller's list show through
     * this bean.
     */
    public SimpleBean(RawContactsBean contactsBean , List<DataSetBean> dataSetBeanList) {
        this.rawContactBean = contactsBean;
        this.dataSetBeanList = dataSetBeanList;
    }

    public List<DataSetBean> getDataSetBeanList() {
        return dataSetBeanList;
    }

    public void setDataSetBeanList(List<DataSetBean> dataSetBeanList) {
        this.dataSetBeanList = dataSetBeanList;
    }


}
