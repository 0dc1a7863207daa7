/*
 * Carries one receipt error: three sequence numbers locating the record in the sent file, the
 * error text and the field name, as built by CheckService.handleBHFile.
 */
package com.zenvetra.bean;

public class ErrMsgBean {

	/*
	 * Integer[3]{cati_seqno,htcr_seqno,tsdt_seqno}
	 */
	private Integer[] arr;
	private String errMsg;
	private String errField;
	
	/**
	 * Stores the array as given, so later changes to the caller's array show through getArr.
	 */
	public ErrMsgBean(Integer[] arr,String errMsg,String errField){
		this.arr=arr;
		this.errMsg=errMsg;
		this.errField=errField;
	}

	public Integer[] getArr() {
		return arr;
	}

	public void setArr(Integer[] arr) {
		this.arr = arr;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getErrField() {
		return errField;
	}

	public void setErrField(String errField) {
		this.errField = errField;
	}
}
