/*
 * Holds one parsed CATI element: its seqno attribute, its CSNM text, and its HTCR entries keyed by
 * seqno, with htcrs left null when there were none.
 */
package com.zenvetra.xml.bean;

import java.util.Map;

public class Cati {
	private Integer seqno;//元素父属性
	private String csnm;//企业名字
	private Map<Integer,Htcr> htcrs;
	
	public Integer getSeqno() {
		return seqno;
	}
	public void setSeqno(Integer seqno) {
		this.seqno = seqno;
	}
	public String getCsnm() {
		return csnm;
	}
	public void setCsnm(String csnm) {
		this.csnm = csnm;
	}
	public Map<Integer, Htcr> getHtcrs() {
		return htcrs;
	}
	public void setHtcrs(Map<Integer, Htcr> htcrs) {
		this.htcrs = htcrs;
	}
	
	
	

}
