/*
 * Mutable record for one queued request, read back through its getters by the tests and lists; no
 * field is checked, so any may stay null until it is set.
 */
package com.ralvonix.communication;

/**
 * Holder for one pending GPRS request (tbl_send_url). GcmMessageDataSource fills it by column
 * position; pending holds the request's sourceref, which its inbox row shares.
 */
public class GcmMessage {
  private int id;
  /**
   * Kept as text; the tests save it in dd-MM-yyyy HH:mm:ss form.
   */
  private String dateTime;
  private String url;
  private String reqformate;
  /**
   * The command as stored; for a transfer the tests expect the pin masked with asterisks here, not
   * the pin itself.
   */
  private String mobile;
  private String amount;
  /**
   * Kind of request, such as Recharge, TRANSFER or SUSPENSE in the tests.
   */
  private String mode;
  private String pending;

public int getId() {
	return id;
}

public void setId(int id) {
	this.id = id;
}

public String getDateTime() {
	return dateTime;
}

public void setDateTime(String dateTime) {
	this.dateTime = dateTime;
}

public String getUrl() {
	return url;
}

public void setUrl(String url) {
	this.url = url;
}

public String getReqformate() {
	return reqformate;
}

public void setReqformate(String reqformate) {
	this.reqformate = reqformate;
}

public String getMobile() {
	return mobile;
}

public void setMobile(String mobile) {
	this.mobile = mobile;
}

public String getAmount() {
	return amount;
}

public void setAmount(String amount) {
	this.amount = amount;
}

public String getMode() {
	return mode;
}

public void setMode(String mode) {
	this.mode = mode;
}

public String getPending() {
	return pending;
}

public void setPending(String pending) {
	this.pending = pending;
}

}
