/*
 * Plain holder for one saved response row, with getters and setters for an id, date-time, request
 * text, mobile number, amount, mode and reply text. MyService reads the id, mode, mobile and
 * amount to pick the rows it marks SUCCESS or FAILED.
 */
package com.ralvonix.communication;

public class ResponseMessage {
  /**
   * Database row id, which MyService passes to the update call that sets a new status.
   */
  private int id1;
  private String dateTime1;
  private String reqformate1;
  private String mobile1;
  private String amount1;
  private String mode1;
  private String response1;

public int getId1() {
	return id1;
}

public void setId1(int id1) {
	this.id1 = id1;
}


public String getDateTime1() {
	return dateTime1;
}

public void setDateTime1(String dateTime1) {
	this.dateTime1 = dateTime1;
}

public String getReqformate1() {
	return reqformate1;
}

public void setReqformate1(String reqformate1) {
	this.reqformate1 = reqformate1;
}

public String getMobile1() {
	return mobile1;
}

public void setMobile1(String mobile1) {
	this.mobile1 = mobile1;
}

public String getAmount1() {
	return amount1;
}

public void setAmount1(String amount1) {
	this.amount1 = amount1;
}

public String getMode1() {
	return mode1;
}

public void setMode1(String mode1) {
	this.mode1 = mode1;
}

public String getResponse1() {
	return response1;
}

public void setResponse1(String response1) {
	this.response1 = response1;
}

}
