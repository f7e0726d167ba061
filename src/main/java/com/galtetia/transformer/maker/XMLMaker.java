/*
 * Builds an XML document from slash-separated paths mapped to string values and serializes it
 * without an XML declaration. combine feeds each map entry to add, which walks or creates elements
 * along the path and places a text node or attribute at the end, then toString renders the shared
 * doc. Every call writes into the same doc, so output accumulates across calls on one instance.
 */
package com.galtetia.transformer.maker;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.transformer.common.Output;
import com.galtetia.transformer.exception.TransformerException;

import java.io.StringWriter;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML を組み立てて出力する。
 */
public class XMLMaker {
	/**
	 * Stays null if the parser cannot be configured, since that exception is only logged.
	 */
	protected Document doc;
	public XMLMaker(String env) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.newDocument();
		} catch (ParserConfigurationException e) {
			DefaultLogger.logE(e, e.getMessage());
		}
	}
	
	public Output combine(HashMap input, DataStructure dss) throws TransformerException {
		// HashMap iteration order decides the order in which sibling elements are created.
		String[] keys = (String[])input.keySet().toArray(new String[0]);
		for (int i = 0; i < keys.length; i++) {
			add(keys[i], (String)input.get(keys[i]));
		}
		// getBytes encodes with the platform default charset.
		return new Output(toString().getBytes());
	}
	
	public void add(String key, String value) {
		// The segment before the first slash is skipped. With a leading slash that segment is
		// empty, so "/root/item/@id" with value 5 makes root, then item under it, and sets id="5"
		// on item.
		String[] keyAry = key.split("/");
		add(keyAry, 1, this.doc, value);
	}
	
	private void add(String[] keyAry, int index, Node node, String value) {
		// At the last segment a name starting with @ becomes an attribute; otherwise a text node
		// is appended to the last same-named child, so writing one path twice joins both texts in
		// one element.
		if (keyAry.length == index + 1) {
			if (keyAry[index].startsWith("@")) {
				Attr attr = doc.createAttribute(keyAry[index].substring(1, keyAry[index].length()));
				attr.setValue(value);
				NamedNodeMap nnm = node.getAttributes();
				nnm.setNamedItem(attr);
			} else {
				NodeList nl = node.getChildNodes();
				Node fild = null;
				if (nl != null) {
					for (int i = 0; i < nl.getLength(); i++) {
						Node wNode = nl.item(i);
						if (wNode.getNodeName().equals(keyAry[index])) {
							fild = wNode;
						}
					}
				}
				if (fild == null) {
					fild = doc.createElement(keyAry[index]);
					node.appendChild(fild);
				}
				fild.appendChild(doc.createTextNode(value));
			}
		} else {
			// 中間ノードは同名の最後の子ノードを使い、なければ作成する
			NodeList nl = node.getChildNodes();
			Node fild = null;
			if (nl != null) {
				for (int i = 0; i < nl.getLength(); i++) {
					Node wNode = nl.item(i);
					if (wNode.getNodeName().equals(keyAry[index])) {
						fild = wNode;
					}
				}
			}
			if (fild == null) {
				fild = doc.createElement(keyAry[index]);
				node.appendChild(fild);
			}
			add(keyAry, index + 1, fild, value);
		}
	}
	
	@Override
	public String toString() {
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		// On failure the error is only logged, and whatever was written so far, possibly nothing,
		// is returned.
		TransformerFactory factory = TransformerFactory.newInstance();
		try {
			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			DOMSource source = new DOMSource(doc);
			transformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			DefaultLogger.logE(e, e.getMessage());
		} catch (javax.xml.transform.TransformerException e) {
			DefaultLogger.logE(e, e.getMessage());
		}
		return writer.toString();
	}
}
