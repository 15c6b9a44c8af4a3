/*
 * Plain holder for one contact's display name and phone number, each filled through its own
 * setter.
 */
package com.ralvonix.communication;

/**
 * One phone-book entry listed by the phone-book button of Recharge and Check & Transfer.
 */
public class ContactBean {
	private String name;
	private String phoneNo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
}
