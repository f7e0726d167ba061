/*
 * Holds a command line configuration read from an XML text. loadFromXml pulls the classpath, Java
 * options, command, parameters and class name out of five commandline.* elements and keeps the raw
 * text. toXml writes only the classpath, Java options and parameters back into that stored text,
 * so setter changes appear there, while the command and class name come only from the XML. toMap
 * exposes all five values by key. loadFromXml must run before toXml, because toXml parses xmlText.
 */
package com.galtetia.bw.beans;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.XMLUtil;

import java.io.Serializable;
import java.util.Hashtable;

import org.w3c.dom.Document;

final class CommandLineConfig implements Serializable {
	private String command;
	private String javaOptions;
	private String classpath;
	private String params;
	private String className;
	private String xmlText;
	/**
	 * The parent argument is accepted but not stored.
	 */
	CommandLineConfig(BWIntegrationServerBean parent){
		
	}
	public final void setClasspath(String p){
		classpath = p;
	}
	public final void setJavaOptions(String p){
		javaOptions =p;
	}
	public final void setParams(String p){
		params = p;
	}
	public final void loadFromXml(String xmlStr){
		try{
			Document document = XMLUtil.getDocument(xmlStr.getBytes());
			String cp = XMLUtil.getValue(document, "commandline.classpath", 1);
			String jo = XMLUtil.getValue(document, "commandline.javaoptions", 1);
			String cmd = XMLUtil.getValue(document, "commandline.cmd", 1);
			String ps  = XMLUtil.getValue(document, "commandline.params", 1);
			String cln = XMLUtil.getValue(document, "commandline.classname", 1);
			javaOptions    = jo;
			classpath      = cp;
			this.command = cmd;
			this.params   = ps;
			this.className = cln;
		}catch(Exception e){
			DefaultLogger.logE(e, e.getMessage());
		}
		// This runs even after a parse failure, so the old field values stay while xmlText takes
		// the new string.
		this.xmlText = xmlStr;
	}
	/**
	 * Writes classpath, javaOptions and params back into the stored XML and updates xmlText; a
	 * failure returns the previous text.
	 */
	public final String toXml(){
		try{
			Document document = XMLUtil.getDocument(xmlText.getBytes());
			XMLUtil.setValue(document, "commandline.classpath", classpath, 1);
			XMLUtil.setValue(document, "commandline.javaoptions", javaOptions, 1);
			XMLUtil.setValue(document, "commandline.params", params, 1);
			xmlText = XMLUtil.toString(document);
		}catch(Exception e){
			DefaultLogger.logE(e, e.getMessage());
		}
		return xmlText;
	}
	public final Hashtable toMap(){
		// All five fields must be non-null here, because Hashtable.put throws NullPointerException
		// on a null value.
		Hashtable ht = new Hashtable();
		ht.put("cmd"	,   command);
		ht.put("classpath", classpath);
		ht.put("javaoptions", javaOptions);
		ht.put("params"	,   params);
		ht.put("classname",   className);
		return ht;
	}
	@Override
	public final String toString(){
		return xmlText;
	}
}
