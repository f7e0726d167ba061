/*
 * Builds an XSLT 1.0 stylesheet as a DOM, with one template matching /inputs, from slash-separated
 * output paths whose values become xsl:value-of selects or literal text, then serializes it. add
 * places plain paths at once and queues paths ending in "#". The first toString call runs process,
 * which wraps each queued element in an xsl:for-each and then rewrites inner select expressions
 * relative to their loop. The document and template element are shared by all these methods, so
 * every repeated path has to be added before the first toString.
 */
package com.galtetia.common.util;

import com.galtetia.common.logger.DefaultLogger;

import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLComposeForXSLT2 {
	protected Document doc;
	/**
	 * The xsl:template element that every path is built under, not the document root.
	 */
	private Element root;

	public XMLComposeForXSLT2() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {			
			doc = dbf.newDocumentBuilder().newDocument();
		} catch(ParserConfigurationException pce) {
			DefaultLogger.logE(pce,pce.getMessage());			
		}
		Element rootvar = doc.createElementNS("http://www.w3.org/1999/XSL/Transform","xsl:stylesheet");
		NamedNodeMap attributes = rootvar.getAttributes();
		Attr att = doc.createAttribute("version");
		att.setValue("1.0");
		attributes.setNamedItem(att);
		doc.appendChild(rootvar);

		root = doc.createElement("xsl:template");
		rootvar.appendChild(root);
		attributes = root.getAttributes();
		att = doc.createAttribute("match");
		att.setValue("/inputs");
		attributes.setNamedItem(att);
	}

	/**
	 * Queued XMLNamedValues for paths ending in "#", kept until process runs.
	 */
	private ArrayList repeats = new ArrayList();

	/**
	 * Set by the first toString so that process runs only once.
	 */
	private boolean processRpt = false;

	/**
	 * The first path segment is skipped: "/order/item" splits into ["", "order", "item"] and
	 * building starts at "order" under the template, while "order/item" would build only "item".
	 * For a "#" path only the trailing "#" is removed before queueing.
	 */
	public void add(String name, XMLValue[] values) {
		String[] nodes = name.split("/");
		if(name.endsWith("#")) {
			repeats.add(new XMLNamedValues(this,name.substring(0,name.length() - 1),values));
		} else {
			add(nodes, 1, root, values);
		}
	}

	private void add(String[] nodes, int current, Node current_node, XMLValue[] values) {
		if(nodes.length == current+1) {
			if(nodes[current].startsWith("@")) {
				// Type 0 marks the value as an XPath, which becomes an xsl:attribute holding an
				// xsl:value-of; any other type sets a literal attribute directly on the current
				// element.
				if(values[0].getType() == 0) {
					Element xslt2 = doc.createElement("xsl:attribute");
					NamedNodeMap attributes = xslt2.getAttributes();
					Attr att = doc.createAttribute("name");
					att.setValue(nodes[current].substring(1));
					attributes.setNamedItem(att);
					Element mynode = doc.createElement("xsl:value-of");
					attributes = mynode.getAttributes();
					Attr att2 = doc.createAttribute("select");
					att2.setValue(values[0].getValue());
					attributes.setNamedItem(att2);
					xslt2.appendChild(mynode);
					current_node.appendChild(xslt2);
				} else {
					NamedNodeMap attributes = current_node.getAttributes();
					Attr att = doc.createAttribute(nodes[current].substring(1));
					att.setValue(values[0].getValue());
					attributes.setNamedItem(att);
				}
			} else {
				// Because an existing child is reused, two adds to the same path append both sets
				// of values into one element instead of creating siblings.
				NodeList nodelist = current_node.getChildNodes();
				Node myNode = null;
				if(nodelist != null) {
					for(int i=0;i<nodelist.getLength();i++) {
						Node child = nodelist.item(i);
						if(child.getNodeName().equals(nodes[current])) {
							myNode = child;
							break;
						}

					}
				}
				if(myNode == null) {
					myNode = doc.createElement(nodes[current]);
					current_node.appendChild(myNode);
				}

				// Values are appended in array order, type 0 as xsl:value-of and others as text,
				// so a mixed array interleaves computed and fixed text.
				for(int i=0;i<values.length;i++) {
					if(values[i].getType() == 0) {
						Element xslt2 = doc.createElement("xsl:value-of");
						NamedNodeMap attributes = xslt2.getAttributes();
						Attr att2 = doc.createAttribute("select");
						att2.setValue(values[i].getValue());
						attributes.setNamedItem(att2);
						myNode.appendChild(xslt2);
					} else {
						myNode.appendChild(doc.createTextNode(values[i].getValue()));
					}
				}
			}
		} else {
			NodeList nodelist = current_node.getChildNodes();
			Node myNode = null;
			if(nodelist != null) {
				for(int i=0;i<nodelist.getLength();i++) {
					Node child = nodelist.item(i);
					if(child.getNodeName().equals(nodes[current])) {
						myNode = child;
						break;
					}
				}
			}
			if(myNode == null) {
				myNode = doc.createElement(nodes[current]);
				current_node.appendChild(myNode);
			}
			add(nodes,current+1,myNode,values);
		}
	}

	/**
	 * Queued paths are wrapped in order, so a later path can find its element inside a for-each
	 * made for an earlier one. The select rewrite runs last because it reads the final for-each
	 * selects.
	 */
	private void process() {
		for(int i=0;i<repeats.size();i++) {
			XMLNamedValues xnv = (XMLNamedValues)repeats.get(i);
			String name = xnv.name;
			XMLValue[] values = xnv.values;
			String[] nodes = name.split("/");
			doProcess(nodes, 1, root, values, "/");

		}
		changeChildSelect(root,"");
	}

	/**
	 * Carries the loop path down the tree, and entering an xsl:for-each adds "/" plus its select.
	 * Example: with path "" and loop select "a/b", the inner path is "/a/b", so an inner select
	 * "/a/b" becomes "." and "/a/b/c" becomes "c". At the top level the path is empty, so any
	 * non-empty select there loses its first character, e.g. "/x" becomes "x".
	 */
	private void changeChildSelect(Node node, String select) {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT(">changeChildSelect : " + select);

		NodeList nodelist = node.getChildNodes();
		if(nodelist != null) {
			for(int i=0;i<nodelist.getLength();i++) {
				Node child = nodelist.item(i);
				String name = child.getNodeName();
				if(name.startsWith("xsl:for-each")) {
					NamedNodeMap attributes = child.getAttributes();
					String attValue = "";
					for(int j=0;j<attributes.getLength();j++) {
						Attr attr = (Attr)attributes.item(j);
						if(attr.getNodeName().equals("select")) {
							attValue = attr.getNodeValue();
						}
					}
					changeChildSelect(child,select + "/" + attValue);
				} else if(name.startsWith("xsl")) {
					NamedNodeMap attributes = child.getAttributes();
					for(int j=0;j<attributes.getLength();j++) {
						Attr attr = (Attr)attributes.item(j);
						if(attr.getNodeName().equals("select")) {
							String attValue = attr.getNodeValue();
							if(attValue.equals(select)) {
								attr.setNodeValue(".");
							} else if(attValue.startsWith(select)) {
								attr.setNodeValue(attValue.substring(select.length()+1));
							}
						}
					}
					changeChildSelect(child,select);
				} else {
					changeChildSelect(child,select);
				}
			}
		}
	}

	/**
	 * Finds the element named by the path and wraps it in an xsl:for-each. When a segment is not a
	 * direct child, the search also descends into xsl children ahead of the match (all of them if
	 * none matches) and extends select with each for-each select. If that level has no match,
	 * nothing more happens there.
	 */
	private void doProcess(String[] nodes, int current, Node current_node, XMLValue[] values, String select) {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT(">doProcess : " + select);
		
		if(nodes.length == current+1) {
			NodeList nodelist = current_node.getChildNodes();
			Node myNode = null;
			if(nodelist != null) {
				for(int i=0;i<nodelist.getLength();i++) {
					Node child = nodelist.item(i);
					if(child.getNodeName().equals(nodes[current])) {
						myNode = child;
						break;
					}
				}
			}
			// The element moves to the end of its parent inside the wrapper, after an xsl:variable
			// named index set to position(), so its place among its siblings changes.
			if(myNode != null) {
				current_node.removeChild(myNode);
				Element xslt2 = doc.createElement("xsl:for-each");
				NamedNodeMap attributes = xslt2.getAttributes();
				Attr att = doc.createAttribute("select");
				String sel = values[0].getValue();
				// Drops the part already covered by enclosing loops and the value's last
				// character, then a leading slash: select "/" with value "/a/b/" gives "a/b", and
				// select "/a" with "/a/b/c/" gives "b/c".
				sel = sel.substring(select.length(),sel.length()-1);
				if(sel.startsWith("/")) {
					sel = sel.substring(1);
				}
				att.setValue(sel);
				attributes.setNamedItem(att);
				Element xslt = doc.createElement("xsl:variable");
				attributes = xslt.getAttributes();
				att = doc.createAttribute("name");
				att.setValue("index");
				attributes.setNamedItem(att);
				att = doc.createAttribute("select");
				att.setValue("position()");
				attributes.setNamedItem(att);
				xslt2.appendChild(xslt);
				xslt2.appendChild(myNode);
				current_node.appendChild(xslt2);
			}
		} else {
			NodeList nodelist = current_node.getChildNodes();
			Node myNode = null;
			if(nodelist != null) {
				for(int i=0;i<nodelist.getLength();i++) {
					Node child = nodelist.item(i);
					if(child.getNodeName().equals(nodes[current])) {
						myNode = child;
						break;
					}
					String name = child.getNodeName();
					if(name.startsWith("xsl")) {
						String myselect = select;
						if(child.getNodeName().startsWith("xsl:for-each")) {
							NamedNodeMap attributes = child.getAttributes();
							for(int j=0;j<attributes.getLength();j++) {
								Attr attr = (Attr)attributes.item(j);
								if(attr.getNodeName().equals("select")) {
									String attValue = attr.getNodeValue();
									if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
										DefaultLogger.logT("attValue - " + attValue);
									if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
										DefaultLogger.logT("select - " + select);
									// A root-level select of "/" is joined without doubling the
									// slash, so "/" and "a" give "/a".
									myselect = select.endsWith("/") ? select + attValue : select + "/" + attValue;
									break;
								}
							}
						}
						doProcess(nodes,current,child,values, myselect);
					}
				}
			}
			if(myNode == null) {
				return;
			}
			doProcess(nodes,current+1,myNode,values, select);
		}
	}


	/**
	 * Runs process on the first call only and returns indented XML declared as euc-kr. A
	 * transformer error is logged and whatever had been written is returned, possibly an empty
	 * string.
	 */
	@Override
	public String toString() {
		if(processRpt == false) {
			processRpt = true;
			process();
		}
		StringWriter out = new StringWriter();
		StreamResult result = new StreamResult(out);
		TransformerFactory transFact = TransformerFactory.newInstance();
		Transformer trans;
		try {
			trans = transFact.newTransformer();
			trans.setOutputProperty(OutputKeys.INDENT,"yes");
			trans.setOutputProperty(OutputKeys.METHOD,"xml");
			trans.setOutputProperty(OutputKeys.ENCODING,"euc-kr");
			trans.transform(new DOMSource(doc),result);
		} catch(TransformerConfigurationException tce) {
			DefaultLogger.logE(tce,tce.getMessage());
		} catch(TransformerException te) {
			DefaultLogger.logE(te,te.getMessage());
		}
		return(out.toString());
	}
}
