/*
 * Loads a whole XML stream into a namespace-aware DOM once at construction, then on each parse
 * call turns every rule into XPath queries over that tree. Attribute rules query path/@name for
 * each configured name and report values with the name's index; character rules query path/text()
 * and report each text node. Tag rules produce no callbacks, and the same caller object is passed
 * to every callback. The DOM is kept in a field, so parse can run repeatedly without rereading the
 * stream.
 */
package com.galtetia.transformer.xml;

import com.galtetia.common.logger.DefaultLogger;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XMLParserXPath implements XMLParser {
	
	// ==================================================================
	// ===== Public	
	// ==================================================================

	public XMLParserXPath(InputStream source, IRule ... rules) 
	throws IllegalArgumentException, XMLParserException {
		
		if(source == null)
			throw new IllegalArgumentException("source cannot be null");
		
		// A rule array is required because parse does nothing else; an empty varargs call is
		// rejected here rather than becoming a silent no-op.
		if(rules == null || rules.length == 0)
			throw new IllegalArgumentException("rules cannot be null or empty, you must provide at least 1 rule to execute otherwise parsing will do nothing.");
		
		this.rules = rules;
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Do not resolve external entities; ignored where the parser does not support the feature
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(source);
		} catch (Exception e) {
			// Any failure, whether from builder setup, I/O or malformed XML, surfaces as
			// IllegalArgumentException rather than XMLParserException.
			throw new IllegalArgumentException("failed create xml document.");
		}
	}
	
	// ==================================================================
	// ===== implements	
	// ==================================================================
	
	public void parse() throws IllegalArgumentException, XMLParserException {
		try {
			// With a null encoding the supported-charset check is skipped, so this catch is not
			// reached.
			parse(null, null);
		} catch (UnsupportedEncodingException e) {
			// Default encoding
		}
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
		
		// Clear a blank encoding and check encoding validity
		if(encoding != null) {
			// A blank name is treated as absent; beyond this check the encoding only appears in
			// the error message, since the document was already parsed.
			if(encoding.trim().length() == 0)
				encoding = null;
			else 
				if(!Charset.isSupported(encoding)) 
					throw new UnsupportedEncodingException(	
						new StringBuilder()
						.append("Encoding [").append(encoding)
						.append("] is not a valid charset encoding in this runtime according to Charset.isSupported(encoding).")
						.toString()	);
		}
		
		try {
			
			StringBuilder sb = new StringBuilder();
			for (IRule rule : this.rules) {
				
				switch(rule.getType()) {
				
				case TAG:
					break;
				case ATTRIBUTE:{
					for(int i = 0 ; i < rule.getAttributeNames().length; ++i) {
						sb.setLength(0);

						// For example path /root/item with names {id, name} gives /root/item/@id
						// for index 0 and /root/item/@name for index 1.
						sb.append(rule.getLocationPath()).append("/@").append(rule.getAttributeNames()[i]);
						XPath xpath = XPathFactory.newInstance().newXPath();
						XPathExpression expr = xpath.compile(sb.toString());
						
						NodeList list = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
						int length = list.getLength();
						for(int j = 0; j < length; ++j) {
							Attr attr = (Attr)list.item(j);
							// Called once per matching attribute, so an index can repeat when
							// several elements match the path; zero matches mean no call.
							rule.handleParsedAttribute(this, i, attr.getValue(), data);
						}
					}
				} break;
				
				case CHARACTER: {
					sb.setLength(0);
					// Text children come back as separate nodes, so an element whose text is
					// split, for example by a child element, triggers one callback per piece; an
					// element with no text triggers none.
					sb.append(rule.getLocationPath()).append("/text()");
					XPath xpath = XPathFactory.newInstance().newXPath();
					XPathExpression expr = xpath.compile(sb.toString());
					
					NodeList list = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
					int length = list.getLength();
					for(int j = 0; j < length; ++j) {
						Text text = (Text)list.item(j);
						rule.handleParsedCharacters(this, text.getNodeValue(), data);
					}
				} break;
				// All three enum values are handled above, so only a constant added later would
				// reach this warning.
				default:
					DefaultLogger.logW(new StringBuilder().append("XMLParserXPath : not support type[").append(rule.getType()).append("] skip..").toString());
					break;
				}
			}
		} catch (Exception e) {
			// Exceptions from XPath compilation and evaluation and from rule callbacks are all
			// wrapped here, with the encoding included in the message.
			throw new XMLParserException(	new StringBuilder()
											.append("Unable to set the given InputStream")
											.append(" (with an optional encoding of '").append(encoding).append("')")
											.append(" as input for the underlying XmlPullParser.")
											.toString(), e );
		}
		
	}

	// ==================================================================
	// ===== Attribute
	// ==================================================================
	private IRule[] rules = null;
	private Document doc = null;
}
