/*
 * Holds one result row for the table: csnm and ticd looked up in the sent file, plus the error
 * field and message, which Show reads in that order.
 */
package com.zenvetra.bean;

public class ShowBean {

	private String csnm;
	private String ticd;
	private String errfield;
	private String errmsg;
	public String getCsnm() {
		return csnm;
	}
	public void setCsnm(String csnm) {
		this.csnm = csnm;
	}
	public String getTicd() {
		return ticd;
	}
	public void setTicd(String ticd) {
		this.ticd = ticd;
	}
	public String getErrfield() {
		return errfield;
	}
	public void setErrfield(String errfield) {
		this.errfield = errfield;
	}
	public String getErrmsg() {
		return errmsg;
	}
	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}
	
}
