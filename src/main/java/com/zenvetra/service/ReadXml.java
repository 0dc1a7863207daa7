/*
 * Parses an XML file into a list of Cati objects. Each Cati holds its HTCR entries keyed by seqno,
 * and each of those holds its TSDT entries keyed by seqno. show re-reads the file on every call
 * and walks that tree with three seqnos taken from an ErrMsgBean. It copies the error field and
 * message, the matched CSNM text and the matched TICD text into a ShowBean, and no state is kept
 * between calls.
 */
package com.zenvetra.service;

import com.zenvetra.bean.ErrMsgBean;
import com.zenvetra.bean.ShowBean;
import com.zenvetra.xml.bean.Cati;
import com.zenvetra.xml.bean.Htcr;
import com.zenvetra.xml.bean.Tsdt;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ReadXml {
	
	private static final String seqno = "seqno";
	
	private static final String CATIs = "CATIs";//国产商对象对象
	private static final String CATI = "CATI";//国产商对象
	private static final String CBIF = "CBIF";//企业基本信息
	private static final String CSNM = "CSNM";//企业名字
	private static final String HTCRs = "HTCRs";//统一交易对象
	private static final String HTCR = "HTCR";//统一交易对象
	private static final String CCIFs = "CCIFs";//统一合同对象
	private static final String CCIF = "CCIF";//统一合同对象
	private static final String TSDTs = "TSDTs";//具体分类对象
	private static final String TSDT = "TSDT";//具体分类对象
	private static final String TSIF = "TSIF";//具体分类对象
	private static final String TICD = "TICD";//产品编码
	
	/**
	 * The first three entries of getArr are the CATI, HTCR and TSDT seqnos, so the array needs at
	 * least three elements. With {1, 2, 3}, csnm comes from the CATI with seqno 1 and ticd from
	 * TSDT 3 under that CATI's HTCR 2; fields with no match stay unset.
	 */
	public static ShowBean show(String address,ErrMsgBean bean) {
		ShowBean result = new ShowBean();
		result.setErrfield(bean.getErrField());
		result.setErrmsg(bean.getErrMsg());
		List<Cati> catis = readFilePath(address);
		Integer[] nums = bean.getArr();
		Integer num1 = nums[0],num2 = nums[1],num3 = nums[2];
		System.out.println(num1+"-"+num2+"-"+num3);
		System.out.println(catis.size());
		// The loop does not stop at a match, so when two CATIs share a seqno the later one's CSNM
		// wins.
		for(Cati cati : catis) {
			Integer seqno_cati = cati.getSeqno();
			if(Objects.equals(num1, seqno_cati)) {
				result.setCsnm(cati.getCsnm());
				Map<Integer,Htcr> htcrs = cati.getHtcrs();
				// htcrs and tsdts are null when the CATI has no HTCR or the HTCR has no TSDT.
				Htcr htcr = htcrs == null ? null : htcrs.get(num2);
				if(htcr != null && htcr.getTsdts() != null) {
					Map<Integer,Tsdt> tsdts = htcr.getTsdts();
					Tsdt tsdt = tsdts.get(num3);
					if(tsdt != null) {
						result.setTicd(tsdt.getTicd());
					}
				}
			}
		}
		return result;
	}
	
	@SuppressWarnings({"rawtypes","unchecked"})
	private static List<Cati> readFilePath(String address) {
		List<Cati> result = new ArrayList<>();
		try {
			SAXReader saxreader = new SAXReader();
			// external entities are not resolved
			saxreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxreader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = saxreader.read(new File(address));
			Element root = doc.getRootElement();
			Element catis_e = root.element(CATIs);//国内厂商对象
			List<Element> cati_es = catis_e.elements(CATI);
			for(Element cati_e : cati_es) {
				//基本信息
				Element cbif_e = cati_e.element(CBIF); 
				Element csnm_e = cbif_e.element(CSNM);
				String csnm = csnm_e.getText();//国产厂商名字
				
				Cati cati = new Cati();
				cati.setSeqno(Integer.parseInt(cati_e.attributeValue(seqno)));
				cati.setCsnm(csnm);
				
				Element htcrs_e = cati_e.element(HTCRs);
				List<Element> htcr_es = htcrs_e.elements(HTCR);
				Map<Integer,Htcr> map_htcr = new HashMap<>();
				for(Element htcr_e : htcr_es) {
					Htcr htcr = new Htcr();
					htcr.setSeqno(Integer.parseInt(htcr_e.attributeValue(seqno)));
					
					Element ccifs_e = htcr_e.element(CCIFs);
					// element returns only the first CCIF child, so TSDTs under any later CCIF are
					// not read.
					Element ccif_e = ccifs_e.element(CCIF);
					Element tsdts_e = ccif_e.element(TSDTs);
					List<Element> tsdt_es = tsdts_e.elements(TSDT);
					Map<Integer,Tsdt> map_tsdt = new HashMap<>();
					for(Element tsdt_e : tsdt_es) {
						Tsdt tsdt = new Tsdt();
						tsdt.setSeqno(Integer.parseInt(tsdt_e.attributeValue(seqno)));
						
						Element tsif_e = tsdt_e.element(TSIF);
						Element ticd_e = tsif_e.element(TICD);
						tsdt.setTicd(ticd_e.getText());
						// A repeated seqno replaces the earlier entry in the map.
						map_tsdt.put(Integer.parseInt(tsdt_e.attributeValue(seqno)), tsdt);
					}
					if(!map_tsdt.isEmpty()) {
						htcr.setTsdts(map_tsdt);
					}
					map_htcr.put(Integer.parseInt(htcr_e.attributeValue(seqno)), htcr);
				}
				if(!map_htcr.isEmpty()) {
					cati.setHtcrs(map_htcr);
				}
				result.add(cati);
			}
			return result;
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return result;
	}
}
