/*
 * Holds the data for one inbox record: a numeric id plus text fields for the date-time, request
 * format, menu, reference and response. The getters and setters only store and return values, with
 * no checks or conversion, so any null or format rules belong to the callers.
 */
package com.ralvonix.communication;

public class InboxMessage
{
	public int getIdinb() {
		return idinb;
	}
	public void setIdinb(int idinb) {
		this.idinb = idinb;
	}
	public String getDatetimeinb() {
		return datetimeinb;
	}
	public void setDatetimeinb(String datetimeinb) {
		this.datetimeinb = datetimeinb;
	}
	public String getReqformateinb() {
		return reqformateinb;
	}
	public void setReqformateinb(String reqformateinb) {
		this.reqformateinb = reqformateinb;
	}
	public String getMenuinb() {
		return menuinb;
	}
	public void setMenuinb(String menuinb) {
		this.menuinb = menuinb;
	}
	public String getRefinb() {
		return refinb;
	}
	public void setRefinb(String refinb) {
		this.refinb = refinb;
	}
	public String getResponseinb() {
		return responseinb;
	}
	public void setResponseinb(String responseinb) {
		this.responseinb = responseinb;
	}
	
	private int idinb;
	private String datetimeinb;
	private String reqformateinb;
	private String menuinb;
	private String refinb;
	private String responseinb;
}
