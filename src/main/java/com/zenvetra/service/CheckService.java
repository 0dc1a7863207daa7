/*
 * Checks a receipt against the sent message. The receipt, a single XML file or a zip of them, is
 * unpacked beside itself, and each receipt XML is sorted by its SFID status. Every non-success
 * file is then parsed into error locations and messages, and each error is paired with data from
 * the sent file. readReceiptFile drives this path: unZip or the bare name, then analysisXML, then
 * handCtfl with getCTFLInfo and handleBHFile per rejected file, then searchSendMsg. File names
 * travel as strings relative to the receipt's directory, and each step joins that directory prefix
 * to them.
 */
package com.zenvetra.service;

import com.zenvetra.bean.ErrMsgBean;
import com.zenvetra.bean.ShowBean;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class CheckService {

	public static final String ZIPSUFFIX = ".zip";
	public static final String XMLSUFFIX = ".xml";

	/**
	 * SFID values that analysisXML sorts by; each becomes a key of its result map, and every one
	 * except SUCC leads to error extraction.
	 */
	public static final String SUCC = "SUCC";
	public static final String CTFL = "CTFL";
	public static final String RQCR = "RQCR";
	public static final String RCTN = "RCTN";
	public static final String NMFL = "NMFL";
	public static final String WARN = "WARN";

	/**
	 * 处理回执压缩包
	 * 
	 * @param sendFilePath 发送报文路径
	 * @param recvFilePath 回执报文路径
	 * @return
	 */
	public List<ShowBean> readReceiptFile(String sendFilePath, String recvFilePath) {
		List<ShowBean> shows = new ArrayList<ShowBean>();			//用于保存这个回执文件解析后所有应匹配的数据
		File recvFile = new File(recvFilePath);						//寻找回执报文
		String filename = recvFile.getName();
		// savepath is the receipt's directory with its trailing separator, e.g. "/data/r/A.zip"
		// gives "/data/r/"; a bare name gives an empty string, so names resolve against the
		// working directory.
		String savepath = recvFile.getPath().substring(0,recvFile.getPath().length() - filename.length());

		List<String> filenames = new ArrayList<String>();

		// endsWith() for XML, so "a.xml.zip" is taken as a zip.
		if (filename.toLowerCase().endsWith(XMLSUFFIX)) {
			filenames.add(filename);        //是xml文件的时候添加名字在这儿
		} else if (filename.toLowerCase().contains(ZIPSUFFIX)) {
			try {
				filenames = unZip(filename, savepath);		//如果是zip文件，解压，并解压放在这个地方
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		List<List<ErrMsgBean>> errMsgs = new ArrayList<List<ErrMsgBean>>();
		// analysisXML always returns all five keys, so the loop skips SUCC and empty lists; the
		// four rejection statuses are all handled by handCtfl, in HashMap order.
		if (filenames.size() > 0) {
			Map<String, List<String>> resultMap = analysisXML(filenames,savepath);
			Iterator<String> itresult = resultMap.keySet().iterator();
			while (itresult.hasNext()) {
				String result = itresult.next();
				List list = resultMap.get(result);
				if(CTFL.equals(result) && list!= null && list.size() >0){
					//得到回执拒绝标志,SFID 为 CTFL 的xml文件名
					List<String> ctflList = resultMap.get(CTFL);
					List<List<ErrMsgBean>> lst = handCtfl(ctflList,savepath);
					errMsgs.addAll(lst);
				}else if(RQCR.equals(result) && list!= null && list.size() >0){
					//得到回执拒绝标志,SFID 为 RQCR 的xml文件名
					List<String> rqcrList = resultMap.get(RQCR);
					List<List<ErrMsgBean>> lst = handCtfl(rqcrList,savepath);
					errMsgs.addAll(lst);
				}else if(NMFL.equals(result) && list!= null && list.size() >0){
					//得到回执拒绝标志,SFID 为 NMFL 的xml文件名
					List<String> nmflList = resultMap.get(NMFL);
					List<List<ErrMsgBean>> lst = handCtfl(nmflList,savepath);
					errMsgs.addAll(lst);
				}else if(WARN.equals(result) && list!= null && list.size() >0 ){
					//得到回执拒绝标志,SFID 为 WARN 的xml文件名
					List<String> warnList = resultMap.get(WARN);
					List<List<ErrMsgBean>> lst = handCtfl(warnList,savepath);
					errMsgs.addAll(lst);
				}
			}
		}

		/*
		 * 此时获得了发送报文中的地址（CATI HTCR TSDT）和错误原因（fieldName、errMsg）
		 * 需要去发送报文中找到相关联的数据，给用户一个完全的错误信息。
		 */
		shows.addAll(searchSendMsg(errMsgs,sendFilePath));
		return shows;
	}

	/**
	 * 查找发送报文中相关联的数据，组装起来显示给用户
	 * @param errMsgs 
	 */
	private static List<ShowBean> searchSendMsg(List<List<ErrMsgBean>> errMsgs,String sendFilePath) {
		// Flattens the per-file error lists in order and asks ReadXml.show for one row per error,
		// so there is one row for every ErrMsgBean.
		List<ShowBean> shows = new ArrayList<ShowBean>();
		for (List<ErrMsgBean> beans : errMsgs) {
			for (ErrMsgBean bean : beans) {
				ShowBean show = ReadXml.show(sendFilePath,bean);
				shows.add(show);
			}
		}
		return shows;
	}

	/**
	 * 创建不解析外部实体的SAXReader
	 */
	private static SAXReader newSafeReader() {
		// External general and parameter entities and external DTD loading are turned off; if the
		// parser rejects a feature, the trace is printed and the reader is still returned.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return reader;
	}

	/**
	 * 处理文件分拣失败的情况
	 * @param ncbhList FB01.xml
	 */
	public static List<List<ErrMsgBean>> handCtfl(List<String> ncbhList,String savepath) {
		List<List<ErrMsgBean>> result = new ArrayList<List<ErrMsgBean>>();
		if(ncbhList.size() > 0){
			// 存放错误代码以及数据名称的map
			Map<String,String> map = new HashMap<String, String>();	
			// 存放报文编号以及表的map,字符串 FB01.XML前面的数字
			Map<String,Map<String,String>> errMap = new HashMap<String, Map<String,String>>();	
			// 存放报文编号以及错误数量的map
			Map<String,Integer> countMap = new HashMap<String, Integer>();	
			
			for(String xmlname:ncbhList){
				SAXReader saxreader = newSafeReader();
				File file = new File(savepath + xmlname);
				// Missing files are skipped silently; files that fail to parse are printed and
				// skipped, so neither contributes a list to the result.
				if(file.exists()){
					Document doc;
					try {
						doc = saxreader.read(file);
						Element root = doc.getRootElement();
						// 定义错误数量
						int wrongCount = 0;
						for (@SuppressWarnings("unchecked")
						Iterator<Element> ie = root.elementIterator(); ie.hasNext();) {
							Element element = ie.next();
							// Only direct children of the root are checked; if ERTN occurs more
							// than once, the last value wins.
							if (element.getName().equalsIgnoreCase("ERTN")) {
								wrongCount = Integer.valueOf(element.getTextTrim());
							}
						}
						
						// A fresh map per file keeps locations from different files apart; errMap
						// is keyed by file name, so each file yields one inner list in the result.
						map = getCTFLInfo(root, new HashMap<String, String>(), null, null);
						errMap.put(xmlname, map);
						countMap.put(xmlname, wrongCount);
					} catch (DocumentException e) {
						e.printStackTrace();
					}
				}
			}
			
			/**
			 * 循环处理每一个FB.xml文件
			 */
			for (Iterator<String> it = errMap.keySet().iterator(); it.hasNext();) {
				String fbXmlName = it.next();
				List<ErrMsgBean> errorMsgs = handleBHFile(fbXmlName, errMap);
				result.add(errorMsgs);
			}
			return result;
		}
		return result;
	}

	/**
	 * 根据FB.xml处理相应的报文编号
	 * @param fbXmlName
	 * @param errMap 存放错误代码以及数据名称的map
	 */
	public static List<ErrMsgBean> handleBHFile(String fbXmlName, Map<String,Map<String, String>> errMap) {
		List<ErrMsgBean> result = new ArrayList<ErrMsgBean>();
		// 得到XML的名称
		String xmlName = fbXmlName.substring(fbXmlName.indexOf("[") + 1,fbXmlName.indexOf("]")) + ".XML";
		/**
		 * 循环document处理错误代码以及错误描述和相应的序号
		 */
		Map<String,String> messegeMap = errMap.get(fbXmlName);
		for (Iterator<String> it = messegeMap.keySet().iterator(); it.hasNext();) {
			// cati,htcr,tsdt的序号
			int number1 = 0, number2 = 0, number3 = 0;
			String errLc = it.next();
			String errMsg = messegeMap.get(errLc);
			// A name starting with neither N nor C leaves all three numbers at 0.
			String temp = xmlName.substring(0, 1);
			if (temp.equals("N")) {
				// CATI[@seqno=1]/CSNM
				if (errLc.contains("CATI[@seqno=")) {
					// Cutting the location at the element name makes getNumberFromString return
					// that element's seqno; e.g.
					// "CATI[@seqno=1]/HTCR[@seqno=2]/TSDT[@seqno=3]/CUBH" gives 1, 2 and 3 in
					// turn.
					int i = errLc.indexOf("CATI[@seqno=");
					String errLctemp = errLc.substring(i, errLc.length());
					number1 = Integer.parseInt(getNumberFromString(errLctemp));
				}
				// HTCR[@seqno=2]/[MBLC]
				if (errLc.contains("HTCR[@seqno")) {
					int i = errLc.indexOf("HTCR[@seqno");
					String errLctemp = errLc.substring(i, errLc.length());
					number2 = Integer.parseInt(getNumberFromString(errLctemp));
				}
				// TSDT[@seqno=3]/CUBH
				if (errLc.contains("TSDT[@seqno")) {
					int i = errLc.indexOf("TSDT[@seqno");
					String errLctemp = errLc.substring(i, errLc.length());
					number3 = Integer.parseInt(getNumberFromString(errLctemp));
				}
			} else if (temp.equals("C")) {
				// CBIF[@seqno=1]/CSNM
				if (errLc.contains("CBIF[@seqno=")) {
					int i = errLc.indexOf("CBIF[@seqno=");
					String errLctemp = errLc.substring(i, errLc.length());
					number1 = Integer.parseInt(getNumberFromString(errLctemp));
				}
				// CCIF[@seqno=2]/[MBLC]
				if (errLc.contains("CCIF[@seqno=")) {
					int i = errLc.indexOf("CCIF[@seqno=");
					String errLctemp = errLc.substring(i, errLc.length());
					number2 = Integer.parseInt(getNumberFromString(errLctemp));
				}
				// TSDT[@seqno=3]/CUBH
				if (errLc.contains("TSDT[@seqno=")) {
					int i = errLc.indexOf("TSDT[@seqno=");
					String errLctemp = errLc.substring(i, errLc.length());
					number3 = Integer.parseInt(getNumberFromString(errLctemp));
				}
			}
			// An element absent from the location keeps 0 in its slot, which ReadTxt takes as no
			// element to search.
			Integer[] arr = new Integer[3];
			arr[0] = number1;
			arr[1] = number2;
			arr[2] = number3;
			// The field name is the text after the last "/", e.g. "CUBH" above; a location without
			// "/" is used whole.
			String errField = errLc.substring(errLc.lastIndexOf("/")+1);
			ErrMsgBean bean = new ErrMsgBean(arr,errMsg,errField);
			result.add(bean);
		}
		return result;
	}
	
	/**
	 * 递归
	 * 
	 * @return
	 */
	public static Map<String, String> getCTFLInfo(Element element,
			Map<String, String> map, String key, String value) {
		// 得到当前节点的数据，如果不为空就继续递归循环之；
		@SuppressWarnings("unchecked")
		List<Element> elements = element.elements();

		// Branch elements only recurse and pass on their own key and value, which stay null
		// because only leaves assign them; the shared map is filled by the leaves in document
		// order.
		if (!elements.isEmpty()) {// 显示子节点
			Iterator<Element> it = elements.iterator();
			while (it.hasNext()) {// 递归循环
				Element elem = it.next();
				getCTFLInfo(elem, map, key, value); // 递归
			}
			return map;
		}

		String elementname = element.getName(); // 得到节点名字

		// Each leaf sets at most one of key or value, so an ERLC leaf adds its location with a
		// null message and an ERRS leaf supplies a message.
		if (elementname.equalsIgnoreCase("ERLC")) {
			key = element.getTextTrim();
		} else if (elementname.equalsIgnoreCase("ERRS")) {
			value = element.getTextTrim();
		}

		if (key != null || value != null) {
			// 添加
			if (key != null) {// map中只能存放唯一键相同的值
				map.put(key, value);
			}
			// 更改值：当存在key值相同时就根据errlocation更改msg的值，即每个errlocation对应
			if (value != null) {// 更新值
				// The message goes to every location still null, so locations listed before one
				// ERRS share it: ERLC a, ERLC b, ERRS m maps both a and b to m, and a later ERLC
				// c, ERRS n maps only c to n. A repeated ERLC text is reset to null and takes the
				// next message.
				for (Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
					String keytemp = it.next();
					if (map.get(keytemp) == null) {
						map.put(keytemp, value);
					}
				}
			}
			// 重置标志
			key = null;
			value = null;

		}
		return map;
	}

	/**
	 * 分析xml重点
	 * 
	 * @param xmlNames
	 *            所有的xml
	 * @return 返回拒绝标志和对应的xml
	 */
	public static Map<String, List<String>> analysisXML(List<String> xmlNames,String path) {
		// Each receipt is read from path plus its name; a direct root child named SFID, in any
		// letter case, is compared with the five statuses, trimmed but case-sensitive.
		List<String> succList = new ArrayList<String>(); // 成功的列表
		List<String> rqcrList = new ArrayList<String>(); // 回执格式错误
		List<String> ctflList = new ArrayList<String>(); // 文件分拣失败 8地址错误
		List<String> nmflList = new ArrayList<String>(); // 文件名错误
		List<String> warnList = new ArrayList<String>(); // 结束文件配对失败

		Map<String, List<String>> map = new HashMap<String, List<String>>();
		for (String xmlname : xmlNames) {
			SAXReader saxReader = newSafeReader();
			// path ends with a separator or is empty, as in handCtfl.
			try (FileInputStream fis = new FileInputStream(path + xmlname)) {
				Document document = saxReader.read(fis);
				Element root = document.getRootElement();
				// 循环child处理错误代码以及错误描述
				for (@SuppressWarnings("unchecked")
				Iterator<Element> ie = root.elementIterator(); ie.hasNext();) {
					Element element = ie.next();
					// A file with several SFID children can land in several lists; a file with
					// none, or with an unknown status, lands in none.
					if (element.getName().equalsIgnoreCase("SFID")) {
						if (element.getTextTrim().equals(SUCC)) {
							succList.add(xmlname);
						}
						if (element.getTextTrim().equals(CTFL)) {
							ctflList.add(xmlname);
						}
						if (element.getTextTrim().equals(RQCR)) {
							rqcrList.add(xmlname);
						}
						if (element.getTextTrim().equals(NMFL)) {
							nmflList.add(xmlname);
						}
						if (element.getTextTrim().equals(WARN)) {
							warnList.add(xmlname);
						}
					}
				}
			} catch (DocumentException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 成功的
		map.put(SUCC, succList);
		// 8地址错误的
		map.put(CTFL, ctflList);
		// 回执格式错误
		map.put(RQCR, rqcrList);
		// 文件名错误
		map.put(NMFL, nmflList);
		// 结束文件配对失败
		map.put(WARN, warnList);
		return map;
	}

	
	/**
	 * 解压zip包
	 * 
	 * @param filename zip名称
	 * @param path 解压地址
	 * @return xml名称集合
	 * @throws IOException 
	 */
	public static List<String> unZip(String filename,String path) throws IOException {
		List<String> list = new ArrayList<String>();
		final int BUFFER = 4096;
		OutputStream os = null;
		InputStream is = null;
		ZipFile zf = null;
		try {
			zf = new ZipFile(path + filename);
			// The canonical directory is the bound that every extracted entry must stay within.
			File baseDir = new File(path).getCanonicalFile();
			Enumeration entryEnum = zf.entries();
			if (null != entryEnum) {
				ZipEntry zipEntry = null;
				while (entryEnum.hasMoreElements()) {
					zipEntry = (ZipEntry) entryEnum.nextElement();
					// Entries whose size is 0 or unknown (-1) are neither listed nor extracted;
					// the rest are copied in 4096-byte chunks.
					if (zipEntry.getSize() > 0) {
						// An entry whose resolved path falls outside the target directory, e.g.
						// "../x.xml", is skipped and not listed.
						if (!isInsideDir(baseDir, new File(path + zipEntry.getName()))) {
							continue;
						}
						// 把xml名称添加到列表中
						list.add(zipEntry.getName());
						File targetFile = buildFile(path + zipEntry.getName(),false);
						os = new BufferedOutputStream(new FileOutputStream(targetFile));
						is = zf.getInputStream(zipEntry);
						byte[] buffer = new byte[BUFFER];
						int readlen = 0;
						while ((readlen = is.read(buffer, 0, BUFFER)) != -1) {
							os.write(buffer, 0, readlen);
						}
						os.flush();
						os.close();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != zf) {
				zf.close();
				zf = null;
			}
			if (null != is) {
				is.close();
			}
			if (null != os) {
				os.close();
			}
		}
		return list;
	}
	
	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		// The separator is appended so that a base "/data/r" does not accept a sibling such as
		// "/data/rx/a.xml".
		String basePath = baseDir.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * 返回路径所对应的实际文件，必要时创建目录.
	 * 
	 * @param fileName 文件路径
	 * @param isDirectory 是否为目录
	 * @return java.io.File 实际的文件
	 */
	private static File buildFile(String fileName, boolean isDirectory) {
		File target = new File(fileName);
		if (isDirectory) {
			target.mkdirs();
		} else {
			// Missing parent directories are created. The callers always pass isDirectory false.
			if (!target.getParentFile().exists()) {
				// 缺少父文件目录，因此需要创建新的目录
				target.getParentFile().mkdirs();
				target = new File(target.getAbsolutePath());
			}
		}
		return target;
	}
	
	public static String getNumberFromString(String string) {
		String find = "";
		// Returns the first run of digits, e.g. "TSDT[@seqno=3]/CUBH" gives "3"; with no digit it
		// returns an empty string.
		Pattern p = Pattern.compile("(\\d+)");
		Matcher m = p.matcher(string);
		if (m.find()) {
			find = m.group(1);
		}
		return find;
	}
	
	/**
	 * 判断该字符串是否是空指针、空值或空字符串
	 * 
	 * @param msg
	 * @return
	 */
	public static boolean isEmpty(String msg) {
		if (msg == null) {
			return true;
		}
		msg = msg.trim();
		if ("".equals(msg)) {
			return true;
		}
		return false;
	}
}
