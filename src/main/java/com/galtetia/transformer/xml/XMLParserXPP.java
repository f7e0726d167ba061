package com.galtetia.transformer.xml;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Streams the document with an XmlPull parser on each parse call and hands each rule the text or
 * attributes of the elements whose path ("/a/b") equals the rule's location path.
 */
public class XMLParserXPP implements XMLParser {

	private InputStream source;
	private IRule[] rules;

	public XMLParserXPP(InputStream source, IRule... rules) throws IllegalArgumentException {
		if (source == null)
			throw new IllegalArgumentException("source cannot be null");
		if (rules == null || rules.length == 0)
			throw new IllegalArgumentException("rules cannot be null or empty, you must provide at least 1 rule to execute otherwise parsing will do nothing.");
		this.source = source;
		this.rules = rules;
	}

	public void parse() throws IllegalArgumentException, XMLParserException {
		parse((Object) null);
	}

	public void parse(Object data) throws IllegalArgumentException, XMLParserException {
		try {
			parse(null, data);
		} catch (UnsupportedEncodingException e) {
			// Default encoding
		}
	}

	public void parse(String encoding) throws IllegalArgumentException, UnsupportedEncodingException, XMLParserException {
		parse(encoding, null);
	}

	public void parse(String encoding, Object data)
	throws IllegalArgumentException, UnsupportedEncodingException, XMLParserException {
		if (encoding != null && encoding.trim().length() == 0)
			encoding = null;
		if (encoding != null && !Charset.isSupported(encoding))
			throw new UnsupportedEncodingException("Encoding [" + encoding + "] is not a valid charset encoding in this runtime according to Charset.isSupported(encoding).");
		try {
			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(source, encoding);
			List<Integer> positions = new ArrayList<Integer>();
			StringBuilder path = new StringBuilder();
			StringBuilder text = new StringBuilder();
			for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
				if (event == XmlPullParser.START_TAG) {
					positions.add(path.length());
					path.append('/').append(xpp.getName());
					text.setLength(0);
					for (IRule rule : rules) {
						if (!path.toString().equals(rule.getLocationPath()))
							continue;
						if (rule.getType() == IRule.Type.ATTRIBUTE) {
							for (int i = 0; i < rule.getAttributeNames().length; ++i) {
								String value = xpp.getAttributeValue(null, rule.getAttributeNames()[i]);
								if (value != null)
									rule.handleParsedAttribute(this, i, value, data);
							}
						}
					}
				} else if (event == XmlPullParser.TEXT) {
					text.append(xpp.getText());
				} else if (event == XmlPullParser.END_TAG) {
					for (IRule rule : rules) {
						if (rule.getType() == IRule.Type.CHARACTER && path.toString().equals(rule.getLocationPath()))
							rule.handleParsedCharacters(this, text.toString(), data);
					}
					text.setLength(0);
					path.setLength(positions.remove(positions.size() - 1));
				}
			}
		} catch (Exception e) {
			throw new XMLParserException("Unable to set the given InputStream (with an optional encoding of '" + encoding + "') as input for the underlying XmlPullParser.", e);
		}
	}
}
