/*
 * Loads a whole XML stream into an XmlBeans object once at construction, then on each parse call
 * runs every rule as a path selection anchored at that parsed document. Attribute rules select
 * path/@name for each configured name and report each string value with the name's index;
 * character rules select the elements at the path and report each one's string value. Tag rules
 * produce no callbacks. Unlike the XPath variant, failures during parse are not wrapped, so
 * exceptions from selection or callbacks propagate as thrown.
 */
package com.galtetia.transformer.xml;

import com.galtetia.common.logger.DefaultLogger;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlObjectBase;

public class XMLParserXmlObject implements XMLParser {
	// ==================================================================
	// ===== Public	
	// ==================================================================

	public XMLParserXmlObject(InputStream source, IRule ... rules) 
	throws IllegalArgumentException, XMLParserException {
		
		if(source == null)
			throw new IllegalArgumentException("source cannot be null");
		
		if(rules == null || rules.length == 0)
			throw new IllegalArgumentException("rules cannot be null or empty, you must provide at least 1 rule to execute otherwise parsing will do nothing.");
		
		this.rules = rules;

		try {
			// Parse failures here are wrapped in XMLParserException with the cause kept.
			xmlObject = org.apache.xmlbeans.XmlObject.Factory.parse(source);
		} catch (Exception e) {
			throw new XMLParserException("failed create XmlObject.", e);
		}
	}
	
	// ==================================================================
	// ===== implements	
	// ==================================================================
	
	public void parse() throws IllegalArgumentException, XMLParserException {
		try {
			// A null encoding skips the charset check, so this catch is not reached.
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
		
		// Check encoding validity, a blank encoding is ignored
		if(encoding != null) {
			// Only a non-blank unsupported name is rejected; the encoding is otherwise unused
			// because the document was parsed in the constructor.
			if(encoding.trim().length() != 0 && !Charset.isSupported(encoding))
				throw new UnsupportedEncodingException(	
						new StringBuilder()
						.append("Encoding [").append(encoding)
						.append("] is not a valid charset encoding in this runtime according to Charset.isSupported(encoding).")
						.toString()	);
		}
		
		StringBuilder sb = new StringBuilder();
		for (IRule rule : this.rules) {
			
			sb.setLength(0);
			
			switch(rule.getType()) {
			
			case TAG:
				break;
			case ATTRIBUTE:
			{
				final int attributeCount = rule.getAttributeNames().length;
				for(int i = 0 ; i < attributeCount; ++i) {
					sb.setLength(0);
					// $this anchors the path at the parsed document, so /root/item with name id
					// becomes $this/root/item/@id.
					sb.append("$this").append(rule.getLocationPath()).append("/@").append(rule.getAttributeNames()[i]);
					XmlObject[] xmlObjects = xmlObject.selectPath(sb.toString());
					
					for (XmlObject xmlobj : xmlObjects) {
						// The cast gives access to getStringValue, which supplies the attribute's
						// text.
						rule.handleParsedAttribute(this, i, ((XmlObjectBase) xmlobj).getStringValue(), data);
					}
				}
			} break;
			case CHARACTER: {
				// No text() step is added, so each matched element yields one callback with its
				// string value rather than one per text node.
				sb.append("$this").append(rule.getLocationPath());
				XmlObject[] xmlObjects = xmlObject.selectPath(sb.toString());
				for (XmlObject xmlobj : xmlObjects) {
					rule.handleParsedCharacters(this, ((XmlObjectBase) xmlobj).getStringValue(), data);
				}
				
			} break;
			default:
				DefaultLogger.logW(new StringBuilder().append("XMLParserXPath : not support type[").append(rule.getType()).append("] skip..").toString());
				break;
			}
		}
		
	}

	// ==================================================================
	// ===== Attribute
	// ==================================================================
	private IRule[] rules = null;
	private XmlObject xmlObject = null;
}
