/*
 * Declares entry points that run a parser's rules; overloads add an optional charset name and an
 * optional caller object that implementations hand to rule callbacks.
 */
package com.galtetia.transformer.xml;

import java.io.UnsupportedEncodingException;

public interface XMLParser {

	public void parse() throws IllegalArgumentException, XMLParserException;
	public void parse(Object data) throws IllegalArgumentException, XMLParserException;
	public void parse(String encoding) throws IllegalArgumentException, UnsupportedEncodingException, XMLParserException;
	public void parse(String encoding, Object data) throws IllegalArgumentException, UnsupportedEncodingException, XMLParserException;
}
