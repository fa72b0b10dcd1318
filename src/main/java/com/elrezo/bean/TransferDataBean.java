package com.elrezo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder for one contact's data and a scroll position. The constructor and setters
 * keep the passed lists themselves, not copies, so a later change through the caller's reference
 * shows here too.
 */
public class TransferDataBean implements Serializable {
	private long contactID;
	private String name;
	private String fromWhere;
	private List<String> formatedNumber;
	private List<String> unformattedNumber;
	private int scrollPosition;
	
	
	/**
	 * No argument is checked; null lists and any scroll value are stored as given.
	 */
	public TransferDataBean(long contactID, String name, String fromWhere,
			List<String> formatedNumber, List<String> unformattedNumber,
			int scrollPosition) {
		super();
		this.contactID = contactID;
		this.name = name;
		this.fromWhere = fromWhere;
		this.formatedNumber = formatedNumber;
		this.unformattedNumber = unformattedNumber;
		this.scrollPosition = scrollPosition;
	}
	public long getContactID() {
		return contactID;
	}
	public List<String> getUnformattedNumber() {
		return unformattedNumber;
	}
	public void setUnformattedNumber(List<String> unformattedNumber) {
		this.unformattedNumber = unformattedNumber;
	}
	public void setContactID(long contactID) {
		this.contactID = contactID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFromWhere() {
		return fromWhere;
	}
	public void setFromWhere(String fromWhere) {
		this.fromWhere = fromWhere;
	}
	public List<String> getFormatedNumber() {
		return formatedNumber;
	}
	public void setFormatedNumber(List<String> formatedNumber) {
		this.formatedNumber = formatedNumber;
	}
	public int getScrollPosition() {
		return scrollPosition;
	}
	public void setScrollPosition(int scrollPosition) {
		this.scrollPosition = scrollPosition;
	}
	
	

}
