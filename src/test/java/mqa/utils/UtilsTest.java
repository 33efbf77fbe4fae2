/*
 * Checks helpers of ConvertUtils, FileUtils and XMLUtils on small fixed inputs: color text round
 * trips and single-letter color codes, hex text and byte-to-int conversion, dropping a file
 * extension, reading a file in two charsets, and the text of a nested XML element.
 */
package mqa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class UtilsTest {

	@Test
	public void colors() {
		assertEquals("255,128,0", ConvertUtils.GetColorAsStr(new Color(255, 128, 0)));
		assertEquals(new Color(255, 128, 0), ConvertUtils.GetColor("255,128,0"));
		// All 11 letters map to a color in upper and lower case, while an unlisted letter such as
		// X gives null.
		for (char code : "ROYGBIVSCWLroygbivscwl".toCharArray())
			assertNotNull(String.valueOf(code), ConvertUtils.GetGenExcelColor(String.valueOf(code)));
		assertEquals(new Color(0, 255, 255), ConvertUtils.GetGenExcelColor("C"));
		assertNull(ConvertUtils.GetGenExcelColor("X"));
	}

	@Test
	public void numbers() {
		assertEquals("000A", ConvertUtils.hexFormat(10, 4));
		// The width is a minimum: 0x12345 needs five digits and is not cut to two.
		assertEquals("12345", ConvertUtils.hexFormat(0x12345, 2));
		// Negative input prints as its 32-bit pattern, so -1 becomes eight F digits.
		assertEquals("FFFFFFFF", ConvertUtils.hexFormat(-1, 4));
		assertEquals(1, ConvertUtils.getInt(new byte[] { 0, 0, 0, 1 }));
		// Bytes are read high byte first, and fewer than four are accepted.
		assertEquals(0x1234, ConvertUtils.getInt(new byte[] { 0x12, 0x34 }));
		// A byte of 0xFF counts as 255, not as -1.
		assertEquals(255, ConvertUtils.getInt(new byte[] { 0, 0, 0, (byte) 0xFF }));
		assertEquals(0x12345678, ConvertUtils.getInt(new byte[] { 0x12, 0x34, 0x56, 0x78 }));
	}

	@Test
	public void files() throws Exception {
		// Only the last extension is removed, and a name with no dot comes back unchanged.
		assertEquals("a.tar", FileUtils.GetFileNameNoExt("a.tar.gz"));
		assertEquals("README", FileUtils.GetFileNameNoExt("README"));
		File file = File.createTempFile("read", ".txt");
		file.deleteOnExit();
		// 3001 characters, more than one 1024-byte buffer; the é is a single byte in ISO-8859-1.
		String data = "0123456789".repeat(300) + "\u00e9";
		Files.write(file.toPath(), data.getBytes("ISO-8859-1"));
		assertEquals(data, FileUtils.ReadFileData(file, 1, "ISO-8859-1"));
		// A two-byte character across the 1024-byte buffer boundary stays whole.
		data = "a".repeat(1023) + "\u00e9";
		Files.write(file.toPath(), data.getBytes("UTF-8"));
		assertEquals(data, FileUtils.ReadFileData(file, 1, "UTF-8"));
	}

	@Test
	public void xmlElements() throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<a><b><c> text </c></b></a>"))).getDocumentElement();
		// The element is found two levels below the root and its text comes back without the
		// surrounding spaces.
		assertEquals("text", XMLUtils.GetElement(root, "c"));
		// A missing element throws, and the message must contain the name that was asked for.
		Exception exc = assertThrows(Exception.class, () -> XMLUtils.GetElement(root, "missing"));
		assertTrue(exc.getMessage(), exc.getMessage().contains("missing"));
	}
}
