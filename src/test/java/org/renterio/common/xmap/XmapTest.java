/*
 * Exercises the xmap reflection pieces on the Cati bean: a method-based getter that reads a
 * property, the error it gives without a method, and an XNodeMap annotation read off a field of
 * this class together with its member kind.
 */
package org.renterio.common.xmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvetra.xml.bean.Cati;
import com.zenvetra.xml.bean.Htcr;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.renterio.common.xmap.annotation.XMemberAnnotation;
import org.renterio.common.xmap.annotation.XNodeMap;

public class XmapTest {

	/**
	 * The field only carries the annotation for the last test and is never assigned.
	 */
	@XNodeMap(value = "HTCRs/HTCR", key = "@seqno", type = HashMap.class, componentType = Htcr.class)
	Map<Integer, Htcr> htcrs;

	@Test
	public void methodGetterReadsTheBeansProperty() throws Exception {
		Cati cati = new Cati();
		cati.setCsnm("Acme Trading");
		XGetter getter = new XMethodGetter(Cati.class.getMethod("getCsnm"), Cati.class, "csnm");
		assertEquals(String.class, getter.getType());
		assertEquals("Acme Trading", getter.getValue(cati));
	}

	@Test
	public void methodGetterWithoutMethodNamesClassAndProperty() throws Exception {
		try {
			// With no method, getValue is expected to throw IllegalArgumentException whose message
			// ends with the class name and the property.
			new XMethodGetter(null, Cati.class, "csnm").getValue(new Cati());
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().endsWith("com.zenvetra.xml.bean.Cati.csnm"));
		}
	}

	@Test
	public void nodeMapIsReadOffTheFieldWithItsMemberKind() throws Exception {
		XNodeMap map = XmapTest.class.getDeclaredField("htcrs").getAnnotation(XNodeMap.class);
		assertEquals("HTCRs/HTCR", map.value());
		assertEquals("@seqno", map.key());
		assertEquals(Htcr.class, map.componentType());
		// trim is not set on the field, so true is its default.
		assertTrue(map.trim());
		// Kind 3 is the value of the XMemberAnnotation on the XNodeMap type itself.
		assertEquals(3, XNodeMap.class.getAnnotation(XMemberAnnotation.class).value());
	}
}
