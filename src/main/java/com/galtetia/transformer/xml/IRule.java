/*
 * Describes one selection rule: its type picks which callback a parser invokes, its location path
 * and attribute names form the query, and the data argument is handed to the callback as given.
 */
package com.galtetia.transformer.xml;

public interface IRule {	
	public enum Type {	TAG,
						ATTRIBUTE,
						CHARACTER
					 }
	
	public Type getType();
	public String getLocationPath();
	public String[] getAttributeNames();
	
	public void handleTag(XMLParser xmlParser, boolean startTag, Object data);
	public void handleParsedAttribute(XMLParser xmlParser, int attributeIndex, String value, Object data);
	public void handleParsedCharacters(XMLParser xmlParser, String value, Object data);
}
