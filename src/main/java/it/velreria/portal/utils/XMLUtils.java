/*
 * Offers helpers for XML output. One rewrites named entities and selected accented Latin
 * characters into decimal numeric references. The other two turn a JDOM document or a string into
 * UTF-8 bytes and pass any encoding failure on to the caller.
 */
package it.velreria.portal.utils;

import java.io.UnsupportedEncodingException;

import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLUtils {

	/** 
	 * Sostuisce i caratteri nella stringa che darebbero problemi alla corretta formattazione dei documenti XML
	 * 
	 * @param str Stringa in ingresso
	 * @return stringa convertita per la corretta formattazione nei documenti XML
	 */
	public static String stringToXMLString(String str) {
		
		// A null input yields an empty string rather than an exception.
		if (str == null) return "";
		
		String retStr = str;
        
		// Only entity text already present is rewritten, for example "&amp;" becomes "&#38;"; a
		// bare '&' or '<' is left as it is. None of these patterns or replacements contains a
		// regex or '$' metacharacter, so replaceAll acts as a literal replace.
		retStr = retStr.replaceAll("&amp;", "&#38;");
        retStr = retStr.replaceAll("&lt;", "&#60;");
        retStr = retStr.replaceAll("&gt;", "&#62;");
        retStr = retStr.replaceAll("&apos;", "&#39;");
        retStr = retStr.replaceAll("&quot;", "&#34;");

        // Each character becomes the reference of its own code point, for example U+00E0 (decimal
        // 224) becomes "&#224;"; characters outside this list pass through unchanged.
        retStr = retStr.replaceAll("\u00c1","&#193;");
        retStr = retStr.replaceAll("\u00e0","&#224;");
        retStr = retStr.replaceAll("\u00c0","&#192;");
        retStr = retStr.replaceAll("\u00e9","&#233;");
        retStr = retStr.replaceAll("\u00c9","&#201;");
        retStr = retStr.replaceAll("\u00e8","&#232;");
        retStr = retStr.replaceAll("\u00c8","&#200;");
        retStr = retStr.replaceAll("\u00f2","&#242;");
        retStr = retStr.replaceAll("\u00d2","&#210;");
        retStr = retStr.replaceAll("\u00f3","&#243;");
        retStr = retStr.replaceAll("\u00d3","&#211;");
        retStr = retStr.replaceAll("\u00f9","&#249;");
        retStr = retStr.replaceAll("\u00d9","&#217;");
        retStr = retStr.replaceAll("\u00fa","&#250;");
        retStr = retStr.replaceAll("\u00da","&#218;");
        retStr = retStr.replaceAll("\u00ec","&#236;");
        retStr = retStr.replaceAll("\u00cc","&#204;");
        retStr = retStr.replaceAll("\u00ed","&#237;");
        retStr = retStr.replaceAll("\u00cd","&#205;");
        retStr = retStr.replaceAll("\u00b0","&#176;");
        retStr = retStr.replaceAll("\u00bd","&#189;");
        retStr = retStr.replaceAll("\u00be","&#190;");
        retStr = retStr.replaceAll("\u00bc","&#188;");
        
        return retStr;
	}
	
	/**
	 * Codifica un documento JDom in UTF-8
	 * 
	 * @param document
	 * @return byte array
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] encodeDocument(Document document) throws UnsupportedEncodingException {
		
		String ENCODING = "UTF-8";
		
		// The pretty format writes UTF-8 into the XML declaration, and the bytes below are
		// produced with the same charset, so the declaration matches the content.
		XMLOutputter output = new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8"));
		
		String xmlDoc = output.outputString(document);
		byte[] encodedDoc = null;
		
		try {

			encodedDoc = xmlDoc.getBytes(ENCODING);
		
		} catch (UnsupportedEncodingException e) {
		
			throw e;
		}

		return encodedDoc;
	}
	
	/**
	 * Codifica una Stringa in UTF-8
	 * 
	 * @param stringa
	 * @return byte array
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] encodeString(String stringa) throws UnsupportedEncodingException {
		
		String ENCODING = "UTF-8";
		
		byte[] encodedDoc = null;
		
		try {

			// A null string fails here with a NullPointerException, which the catch does not
			// handle.
			encodedDoc = stringa.getBytes(ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw e;
		}
		
		return encodedDoc;
	}
}
