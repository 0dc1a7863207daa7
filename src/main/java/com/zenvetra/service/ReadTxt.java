/*
 * Finds the csnm and ticd values for one error by scanning a sent message line by line for the
 * seqno-tagged elements the error points to. readFilePath turns the three sequence numbers into
 * exact opening-tag lines. It then walks a chain of flags: CATI line, first CSNM line, HTCR line,
 * TSDT line, first TICD line. The error message is always copied into the result, while csnm and
 * ticd stay null where not found.
 */
package com.zenvetra.service;

import com.zenvetra.bean.ErrMsgBean;
import com.zenvetra.bean.ShowBean;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ReadTxt {

	private static final String  CATI = "<CATI seqno=\"";
	private static final String HTCR = "<HTCR seqno=\"";
	private static final String TSDT = "<TSDT seqno=\"";
	
	private static final String endStr = "\">";
	
	private static final String CSNM = "<CSNM>";
	private static final String CSNM_2 = "</CSNM>";
	private static final String TICD = "<TICD>";
	private static final String TICD_2 = "</TICD>";
	
	
	public static ShowBean readFilePath(String address,ErrMsgBean bean){
		ShowBean result = new ShowBean();
		
		Integer[] arr = bean.getArr();
		
		String cati = null;
		String htcr = null;
		String tsdt = null;
		// A 0 slot means no element; e.g. {2,1,0} builds <CATI seqno="2"> and <HTCR seqno="1"> and
		// leaves TSDT unset.
		if(arr[0]!=0){
			cati = CATI + arr[0] +endStr;
		}
		if(arr[1]!=0){
			htcr = HTCR + arr[1] + endStr;
		}
		if(arr[2]!=0){
			tsdt = TSDT + arr[2] + endStr;
		}
		
		String csnm = null;
		String ticd = null;
		
		boolean cati_flag = false;
		boolean htcr_flag = false;
		boolean tsdt_flag = false;
		boolean ticd_flag = false;
		
		// Without a CATI number the file is not opened at all.
		if (cati != null) {
			DataInputStream in = null;
			BufferedReader reader= null;
			try {
				in = new DataInputStream(new FileInputStream(address));
				reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line = null;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					
					// Lines are trimmed and must equal the tag exactly, so each opening tag must
					// stand alone on its line; CSNM and TICD must open and close on the same line.
					if(line.equals(cati)){
						cati_flag = true;
					}
					if(cati_flag){
						if(line.indexOf(CSNM)!=-1){
							csnm = line.substring(line.indexOf(CSNM)+CSNM.length(), line.indexOf(CSNM_2));
							result.setCsnm(csnm);
							
							cati_flag = false;
							htcr_flag = true;
						}
					}
					if(htcr!= null && htcr_flag){
						if(line.equals(htcr)){
							htcr_flag = false;
							tsdt_flag = true;
						}
					}
					// When the HTCR number is 0 the scan stops once csnm is found; a 0 TSDT number
					// likewise stops it after the HTCR line.
					if(htcr == null && htcr_flag){
						break;
					}
					
					if(tsdt!=null && tsdt_flag){
						if(line.equals(tsdt)){
							tsdt_flag = false;
							ticd_flag = true;
						}
					}
					if(tsdt == null && tsdt_flag){
						break;
					}
					if(ticd_flag){
						if(line.indexOf(TICD)!=-1){
							ticd = line.substring(line.indexOf(TICD)+TICD.length(), line.indexOf(TICD_2));
							result.setTicd(ticd);
							ticd_flag =false;
							// 找到TICD后结束读取
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing the reader also closes the stream under it.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		result.setErrmsg(bean.getErrMsg());
		return result;
	}
	
}
