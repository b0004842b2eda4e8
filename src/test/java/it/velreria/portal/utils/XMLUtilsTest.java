/*
 * Checks that XMLUtils turns named entities and non-ASCII letters into decimal numeric references,
 * and encodes documents and strings as UTF-8 bytes.
 */
package it.velreria.portal.utils;

import static org.junit.Assert.*;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

public class XMLUtilsTest {

	@Test
	public void replacesNamedEntitiesAndAccentedLettersWithNumericReferences() {
		assertEquals("", XMLUtils.stringToXMLString(null));
		assertEquals("a &#38; b &#60;c&#62; &#39;&#34;", XMLUtils.stringToXMLString("a &amp; b &lt;c&gt; &apos;&quot;"));
		// Each reference is the decimal code point: à is U+00E0, which is 224.
		assertEquals("citt&#224; &#200; 90&#176;", XMLUtils.stringToXMLString("citt\u00e0 \u00c8 90\u00b0"));
	}

	@Test
	public void encodesDocumentsAndStringsInUtf8() throws Exception {
		Document doc = new Document(new Element("MONITOR").setAttribute("name", "citt\u00e0"));
		String xml = new String(XMLUtils.encodeDocument(doc), "UTF-8");
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
		assertTrue(xml.contains("<MONITOR name=\"citt\u00e0\" />"));
		// The letter à takes the two UTF-8 bytes 0xC3 0xA0, while ASCII c stays one byte.
		assertArrayEquals(new byte[] { 'c', (byte) 0xC3, (byte) 0xA0 }, XMLUtils.encodeString("c\u00e0"));
	}
}
