/*
 * Tests CheckService's receipt pipeline and ReadXml.show against small receipts built in a
 * temporary folder, with the bundled SEND001.XML as the send side. A receipt is a MSG document
 * with an SFID status, an ERTN count and ERRM blocks that pair ERLC locations with an ERRS
 * message. The tests cover each stage: unzipping, grouping files by SFID, mapping locations to
 * messages, turning a location into a seqno array, and looking up names in the send file.
 */
package com.zenvetra.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvetra.bean.ErrMsgBean;
import com.zenvetra.bean.ShowBean;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.dom4j.DocumentHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheckServiceTest {

	/**
	 * A location in the N tag set pointing at CATI 1, HTCR 1 and TSDT 2 and naming the CUBH field;
	 * handleBHFile turns it into the seqnos {1, 1, 2}.
	 */
	private static final String TSDT_ERROR = "CATIs/CATI[@seqno=1]/HTCRs/HTCR[@seqno=1]/CCIFs/CCIF/TSDTs/TSDT[@seqno=2]/TSIF/CUBH";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A receipt with the given SFID and ERLC, ERRS pairs. */
	private static String receipt(String sfid, String... erlcErrs) {
		// ERTN is the number of pairs, so four strings give ERTN 2; an odd count of strings throws
		// when the loop reads i + 1.
		StringBuilder xml = new StringBuilder("<MSG><SFID>" + sfid + "</SFID><ERTN>" + erlcErrs.length / 2 + "</ERTN>");
		for (int i = 0; i < erlcErrs.length; i += 2) {
			xml.append("<ERRM><ERLC>" + erlcErrs[i] + "</ERLC><ERRS>" + erlcErrs[i + 1] + "</ERRS></ERRM>");
		}
		return xml.append("</MSG>").toString();
	}

	/**
	 * Each name and content pair becomes one UTF-8 entry, and try-with-resources closes the stream
	 * so the zip is complete before it is read.
	 */
	private static void zip(File zipFile, String... nameContents) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (int i = 0; i < nameContents.length; i += 2) {
				out.putNextEntry(new ZipEntry(nameContents[i]));
				out.write(nameContents[i + 1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
	}

	@Test
	public void readReceiptFileUnpacksZipAndGivesEachReceiptsRowsOnce() throws Exception {
		String send = new File(getClass().getResource("/SEND001.XML").toURI()).getPath();
		File zipFile = tmp.newFile("FB.zip");
		zip(zipFile,
				"FB[NSEND001]1.xml", receipt("CTFL", TSDT_ERROR, "ctfl 1", "CATIs/CATI[@seqno=2]/CBIF/CSNM", "ctfl 2"),
				"FB[NSEND001]2.xml", receipt("CTFL", TSDT_ERROR, "ctfl 3"),
				"FB[NSEND001]3.xml", receipt("RQCR", TSDT_ERROR, "rqcr"),
				"FB[NSEND001]4.xml", receipt("NMFL", TSDT_ERROR, "nmfl"),
				"FB[NSEND001]5.xml", receipt("WARN", TSDT_ERROR, "warn"),
				"FB[NSEND001]6.xml", receipt("SUCC", TSDT_ERROR, "succ"));

		// The zip holds six receipts, one per SFID plus a second CTFL, and the first receipt has
		// two errors; the expected rows show that the CTFL, RQCR, NMFL and WARN receipts each give
		// their rows once and the SUCC receipt gives none.
		List<ShowBean> shows = new CheckService().readReceiptFile(send, zipFile.getPath());

		// Entries are expected to be unpacked beside the zip, checked here through the last one.
		assertTrue(new File(tmp.getRoot(), "FB[NSEND001]6.xml").isFile());
		List<String> rows = new ArrayList<String>();
		for (ShowBean show : shows) {
			rows.add(show.getCsnm() + "|" + show.getTicd() + "|" + show.getErrfield() + "|" + show.getErrmsg());
		}
		// Sorting removes any dependence on the order in which receipts are read.
		rows.sort(null);
		// The CSNM error points only at CATI 2 with no TSDT, so its code comes back null.
		assertEquals(Arrays.asList("Acme Trading|P-200|CUBH|ctfl 1", "Acme Trading|P-200|CUBH|ctfl 3",
				"Acme Trading|P-200|CUBH|nmfl", "Acme Trading|P-200|CUBH|rqcr", "Acme Trading|P-200|CUBH|warn",
				"Beta Ltd|null|CSNM|ctfl 2"), rows);
	}

	@Test
	public void getCTFLInfoGivesEachErrsToTheLocationsBeforeIt() throws Exception {
		// The first ERRM has two ERLC before its one ERRS, so both a and b are expected to map to
		// m.
		Map<String, String> map = CheckService.getCTFLInfo(DocumentHelper.parseText(
				"<MSG><ERRM><ERLC>a</ERLC><ERLC>b</ERLC><ERRS>m</ERRS></ERRM><ERRM><ERLC>c</ERLC><ERRS>n</ERRS></ERRM></MSG>")
				.getRootElement(), new HashMap<String, String>(), null, null);
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("a", "m");
		expected.put("b", "m");
		expected.put("c", "n");
		assertEquals(expected, map);
	}

	/**
	 * Builds an errMap with one location under one receipt name and returns the first bean that
	 * handleBHFile makes from it.
	 */
	private static ErrMsgBean handleOne(String fbXmlName, String errLc) {
		Map<String, Map<String, String>> errMap = new HashMap<String, Map<String, String>>();
		errMap.put(fbXmlName, new HashMap<String, String>());
		errMap.get(fbXmlName).put(errLc, "m");
		return CheckService.handleBHFile(fbXmlName, errMap).get(0);
	}

	@Test
	public void handleBHFileReadsSeqnosByTheTagSetOfTheFirstLetter() {
		ErrMsgBean n = handleOne("FB[NSEND001].xml", TSDT_ERROR);
		assertArrayEquals(new Integer[] { 1, 1, 2 }, n.getArr());
		assertEquals("CUBH", n.getErrField());
		assertEquals("m", n.getErrMsg());

		// In the C tag set the path starts at CBIF, so its three seqnos 3, 4 and 5 fill the array
		// in order.
		ErrMsgBean c = handleOne("FB[CSEND001].xml", "CBIF[@seqno=3]/CCIFs/CCIF[@seqno=4]/TSDTs/TSDT[@seqno=5]/TSIF/TICD");
		assertArrayEquals(new Integer[] { 3, 4, 5 }, c.getArr());
		assertEquals("TICD", c.getErrField());

		// X matches neither tag set, so all three seqnos stay 0.
		assertArrayEquals(new Integer[] { 0, 0, 0 }, handleOne("FB[XSEND001].xml", TSDT_ERROR).getArr());
	}

	@Test
	public void handleBHFileStartsEachLocationFromNoSeqno() {
		// LinkedHashMap keeps insertion order, so beans.get(1) is the CSNM error.
		Map<String, String> errors = new LinkedHashMap<String, String>();
		errors.put(TSDT_ERROR, "unit price is missing");
		errors.put("CATIs/CATI[@seqno=2]/CBIF/CSNM", "name too long");
		Map<String, Map<String, String>> errMap = new HashMap<String, Map<String, String>>();
		errMap.put("FB[NSEND001].xml", errors);
		List<ErrMsgBean> beans = CheckService.handleBHFile("FB[NSEND001].xml", errMap);
		// The result {2, 0, 0} shows that the TSDT seqnos of the first location are not carried
		// into the second.
		assertArrayEquals(new Integer[] { 2, 0, 0 }, beans.get(1).getArr());
		assertEquals("CSNM", beans.get(1).getErrField());
	}

	@Test
	public void analysisXMLSortsFilesBySfidAndLeavesOutUnparsable() throws Exception {
		Files.writeString(tmp.newFile("a.xml").toPath(), receipt("CTFL"));
		Files.writeString(tmp.newFile("b.xml").toPath(), receipt("SUCC"));
		// The missing closing tag makes this file unparsable, so it should be in no list.
		Files.writeString(tmp.newFile("bad.xml").toPath(), "<MSG><SFID>CTFL</SFID>");
		// The folder is passed with a trailing separator so that it can be joined directly with
		// each file name.
		Map<String, List<String>> map = CheckService.analysisXML(Arrays.asList("a.xml", "b.xml", "bad.xml"),
				tmp.getRoot().getPath() + File.separator);
		assertEquals(Arrays.asList("a.xml"), map.get(CheckService.CTFL));
		assertEquals(Arrays.asList("b.xml"), map.get(CheckService.SUCC));
		// An RQCR key is expected with an empty list even though no file has that SFID.
		assertTrue(map.get(CheckService.RQCR).isEmpty());
	}

	@Test
	public void showGivesTheNameWhereTheCatiHasNoHtcrOrTheHtcrNoTsdt() throws Exception {
		File send = tmp.newFile("SEND002.XML");
		// CATI 1 has an empty HTCRs and the HTCR of CATI 2 has an empty TSDTs, yet show should
		// still give each CATI's name from its CBIF.
		Files.writeString(send.toPath(), "<MSG><CATIs>"
				+ "<CATI seqno=\"1\"><CBIF><CSNM>Acme</CSNM></CBIF><HTCRs/></CATI>"
				+ "<CATI seqno=\"2\"><CBIF><CSNM>Beta</CSNM></CBIF><HTCRs><HTCR seqno=\"1\"><CCIFs><CCIF><TSDTs/>"
				+ "</CCIF></CCIFs></HTCR></HTCRs></CATI></CATIs></MSG>");
		assertEquals("Acme", ReadXml.show(send.getPath(), new ErrMsgBean(new Integer[] { 1, 1, 1 }, "m", "CUBH")).getCsnm());
		assertEquals("Beta", ReadXml.show(send.getPath(), new ErrMsgBean(new Integer[] { 2, 1, 1 }, "m", "CUBH")).getCsnm());
	}

	@Test
	public void unZipNeitherWritesNorListsAnEntryOutsideTheFolder() throws Exception {
		File dir = tmp.newFolder("in");
		// The first entry name climbs out of the folder; the test expects it to be neither written
		// to the temporary root nor listed.
		zip(new File(dir, "r.zip"), "../x.xml", receipt("CTFL"), "ok.xml", receipt("CTFL"));
		List<String> names = CheckService.unZip("r.zip", dir.getPath() + File.separator);
		assertEquals(Arrays.asList("ok.xml"), names);
		assertFalse(new File(tmp.getRoot(), "x.xml").exists());
	}
}
