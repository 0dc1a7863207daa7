/*
 * Holds one TSDT element's seqno attribute and the text of its TICD element.
 */
package com.zenvetra.xml.bean;

/**
 * 代码与医疗服务项目代码映射表
 *
 */
public class Tsdt {
	private Integer seqno;
	private String ticd;
	public Integer getSeqno() {
		return seqno;
	}
	public void setSeqno(Integer seqno) {
		this.seqno = seqno;
	}
	public String getTicd() {
		return ticd;
	}
	public void setTicd(String ticd) {
		this.ticd = ticd;
	}
	

}
