/*
 * Holds one HTCR element's seqno and its TSDT entries keyed by seqno, with tsdts left null when
 * the element had none.
 */
package com.zenvetra.xml.bean;

import java.util.Map;

/**
 * 交易对象
 * */
public class Htcr {

	private Integer seqno;
	private Map<Integer,Tsdt> tsdts;

	public Integer getSeqno() {
		return seqno;
	}
	public void setSeqno(Integer seqno) {
		this.seqno = seqno;
	}
	public Map<Integer, Tsdt> getTsdts() {
		return tsdts;
	}
	public void setTsdts(Map<Integer, Tsdt> tsdts) {
		this.tsdts = tsdts;
	}

}
