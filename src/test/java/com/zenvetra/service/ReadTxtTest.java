/*
 * Checks that ReadTxt.readFilePath finds a name and a code in the send file by a bean's seqnos,
 * keeps the message, and releases the send file after each call.
 */
package com.zenvetra.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenvetra.bean.ErrMsgBean;
import com.zenvetra.bean.ShowBean;

import java.io.File;

import org.junit.Test;

public class ReadTxtTest {

	@Test
	public void readFilePathFindsNameAndCodeByTextAndNothingWithoutCati() throws Exception {
		String send = new File(getClass().getResource("/SEND001.XML").toURI()).getPath();
		ShowBean found = ReadTxt.readFilePath(send, new ErrMsgBean(new Integer[] { 1, 1, 2 }, "m", "CUBH"));
		assertEquals("Acme Trading", found.getCsnm());
		assertEquals("P-200", found.getTicd());
		assertEquals("m", found.getErrmsg());

		// CATI seqno 0 matches no CATI, so the name and code stay null while the message is still
		// copied.
		ShowBean none = ReadTxt.readFilePath(send, new ErrMsgBean(new Integer[] { 0, 1, 2 }, "m", "CUBH"));
		assertNull(none.getCsnm());
		assertNull(none.getTicd());
		assertEquals("m", none.getErrmsg());
	}

	@Test
	public void readFilePathClosesTheSendFile() throws Exception {
		String send = new File(getClass().getResource("/SEND001.XML").toURI()).getPath();
		ErrMsgBean bean = new ErrMsgBean(new Integer[] { 1, 1, 2 }, "m", "CUBH");
		ReadTxt.readFilePath(send, bean);
		// The first call runs before counting so that anything opened once on first use is already
		// in the count; /proc/self/fd exists only on Linux-like systems.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 5; i++) {
			ReadTxt.readFilePath(send, bean);
		}
		assertEquals(open, new File("/proc/self/fd").list().length);
	}
}
