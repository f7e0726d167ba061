/*
 * Turns one or more input messages into a single output message by building an intermediate XML
 * document and applying the mapping rule's XSLT to it. transform turns each raw message into an
 * ArrayInput, either by wrapping SAP data or by parsing it with Parser. __transform then calls
 * createXML to write all inputs under an <inputs> root with positional tags t0, t1 and so on,
 * parses that text into a DOM, and runs it through a Transformer chosen by configuration.
 * createXML reads the project name that transform stores in a field, so transform must set it
 * first, and concurrent calls on one instance share that field.
 */
package com.galtetia.transformer;

import com.caucho.xsl.Xsl;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.common.util.ByteArray;
import com.galtetia.common.util.Utility;
import com.galtetia.common.util.XMLUtil;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.mapping.XmlMapping;
import com.galtetia.rule.entity.mapping.XmlSourceColumn;
import com.galtetia.transformer.common.ArrayInput;
import com.galtetia.transformer.mapper.Mapper;
import com.galtetia.transformer.parser.Parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class MessageXMLTransformer {

	/**
	 * Written by the seven-argument transform and read by createXML when it builds the Mapper for
	 * custom functions.
	 */
	private String _projectName;
	
	/**
	 * Serializes a DOM through an identity Transformer without an XML declaration. If the
	 * transformer cannot be configured, the error is only logged and an empty string is returned.
	 * A failure during the transform itself propagates.
	 */
	public String toString(Document doc) throws TransformerException {
		Writer outWriter = new StringWriter();
        StreamResult result = new StreamResult( outWriter );
        
        TransformerFactory factor = TransformerFactory.newInstance();
        try {
        	Transformer identityTr = factor.newTransformer();
        	identityTr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			identityTr.transform(new DOMSource(doc), result);
		} catch (TransformerConfigurationException e) {
			DefaultLogger.logE(e, "transformer failed.");
		}
		return outWriter.toString();
	}

	/**
	 * Delegates with a null RuleCacheManager.
	 */
	public Message transform(Message[] in,
							DataStructure[] inDstr,
							ServiceMappingRule rule,
							DataStructure outDstr,
							String projectName,
							boolean[] key) throws com.galtetia.transformer.exception.TransformerException {
		return transform(in, inDstr, rule, outDstr, projectName, key, null);
	}
	
	/**
	 * in[i] is read according to inDstr[i], so inDstr needs at least in.length entries. The
	 * ArrayInput built at index i becomes element t<i> in the intermediate XML, so input order
	 * fixes the tag names the stylesheet sees.
	 */
	public Message transform(Message[] in,
							DataStructure[] inDstr,
							ServiceMappingRule rule,
							DataStructure outDstr,
							String projectName,
							boolean[] key,
							RuleCacheManager cacheManager) throws com.galtetia.transformer.exception.TransformerException {

		_projectName = projectName;
		Parser parser = new Parser(projectName, cacheManager);
		ArrayInput[] arrayInput = new ArrayInput[in.length];
		
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("MessageXMLTransformer in.length : " + in.length + " inDstr.length : "+ inDstr.length);
		for(int i = 0; i < in.length; i++) {
			// message type 3: SAP message, taken as is
			if(inDstr[i].getMessageType() == 3) {
				arrayInput[i] = new ArrayInput(in[i].getSAPMessage());
			}
			else {
				// Other message types are parsed against their data structure into the field
				// arrays (getData, getDetail) that createXML walks.
				arrayInput[i] = parser.parse(in[i].getMessage(), inDstr[i]);
			}
		}
		return __transform(inDstr, rule, outDstr, key, arrayInput, projectName);
	}

	
	/**
	 * 	서비스 매핑 규칙을 이용하여 입력 메세지를 XML로 생성한 후 XSL 템플릿을 적용한다. 
	 */
	private Message __transform(DataStructure[] inDstr,
			 	ServiceMappingRule rule,
			 	DataStructure outDstr,
			 	boolean[] key,
			 	ArrayInput[] input,
			 	String projectName) throws com.galtetia.transformer.exception.TransformerException {
		// Every step runs in one try, so parser, I/O and XSLT failures all surface as the
		// project's TransformerException with code -1 and the cause attached.
		try {
			// createXML returns EUC-KR bytes that carry a matching euc-kr declaration, so the DOM
			// parser below decodes them consistently.
			byte[] xml = createXML(inDstr, input, rule);
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV(new String(xml));
				DefaultLogger.logV("ServiceMappingRule - XSLT : " + rule.getXSLT());
			}
			DocumentBuilderFactory domfactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = domfactory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(xml));
			
			DOMSource source = new DOMSource(doc);
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(byteOut);

			Transformer transformer = null;
			Templates temp;
			// Both properties default to "N" when absent. With useCache set to "Y", the rule's
			// precompiled Templates are reused, and a missing template raises code -1 without a
			// cause. Otherwise the stylesheet text is compiled on every call through Resin's Xsl
			// factory.
			if(Common.getProperty("common.transformer.xml.useCache","N").equals("Y")) {
				temp = rule.getXsltTemplate();
				if(temp == null) {
					throw new com.galtetia.transformer.exception.TransformerException(-1);
				}
				transformer = temp.newTransformer();
				// Every branch requests indented output, so the resulting message is the indented
				// serialization of the stylesheet result.
				transformer.setOutputProperty(OutputKeys.INDENT,"yes");
			}
			else {
				if(Common.getProperty("common.transformer.xml.useResin","N").equals("Y")) {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("use create resine xslt transformer");
					}
					StreamSource classSource = new StreamSource(
												new ByteArrayInputStream(rule.getXSLT().getBytes()));
					TransformerFactory factory = Xsl.newInstance();
					transformer = factory.newTransformer(classSource);
					transformer.setOutputProperty(OutputKeys.INDENT,"yes");
				}
				else {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("use create xslt transformer");
					}
					StreamSource classSource = new StreamSource(
												new ByteArrayInputStream(rule.getXSLT().getBytes()));
					TransformerFactory factory = Xsl.newInstance();
					transformer = factory.newTransformer(classSource);
					transformer.setOutputProperty(OutputKeys.INDENT,"yes");
				}
			}
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("Transformer class : " + transformer.getClass().getName());
			// The serialized result bytes become the output Message as they are, with no charset
			// conversion.
			transformer.transform(source, result);
			return new Message(byteOut.toByteArray(), projectName);
		} catch (ParserConfigurationException e) {
			throw new com.galtetia.transformer.exception.TransformerException(-1, e);
		} catch (SAXException e) {
			throw new com.galtetia.transformer.exception.TransformerException(-1, e);
		} catch (IOException e) {
			throw new com.galtetia.transformer.exception.TransformerException(-1, e);
		} catch (TransformerConfigurationException e) {
			throw new com.galtetia.transformer.exception.TransformerException(-1, e);
		} catch (TransformerException e) {
			throw new com.galtetia.transformer.exception.TransformerException(-1, e);
		}
	}
	
	/**
	 * 	입력 데이터와 매핑 규칙을 이용하여 XML 형태의 문서를 생성한다.
	 */
	private byte[] createXML(DataStructure[] dstData, ArrayInput[] input, ServiceMappingRule rule) throws com.galtetia.transformer.exception.TransformerException {
		// The document is built by string concatenation in a fixed layout. Input message i becomes
		// <t i>. For a non-XML message, each data entry j becomes <t j>, holding a <t-1> block of
		// plain fields and then one <t k> per non-null detail group. Null fields are left out
		// rather than written empty, so indexes are kept but gaps can occur. Example: fields 0 and
		// 2 set in entry 0 of message 0 give <t0><t0><t-1><t0>a</t0><t2>c</t2></t-1></t0></t0>.
		String xml = "<?xml version=\"1.0\" encoding=\"euc-kr\" ?>";
		xml += "<inputs>";
		
		XmlMapping[] maps = rule.getXmlMapping();
		ArrayList<XmlMapping> customize = new ArrayList<XmlMapping>();
		
		// Only mappings with a non-blank custom function name are collected. Their computed values
		// are appended after all input elements.
		for(int i = 0; i < maps.length; i++) {
			String funcName = maps[i].getCustomFunction();
			if(funcName != null && funcName.trim().length() != 0) {
				customize.add(maps[i]);
			}
		}
		
		for(int i = 0; i < input.length; i++) {
			xml += "<t" + i + ">";
			// message type 2: XML message, embedded without its declaration
			if(dstData[i].getMessageType() == 2) {
				ByteArray bArr = new ByteArray(input[i].getByteData());
				// The payload is cut just after its first "?>" so that its declaration does not
				// end up inside the wrapper document. The rest is appended verbatim without
				// escaping, and the whole payload is used when "?>" is absent.
				int cd = bArr.indexOf("?>".getBytes());
				if(cd >= 0)
					xml += bArr.toString(cd+2);
				else 
					xml += bArr.toString(0);
			}
			else {
				byte[][][] data = input[i].getData();
				byte[][][][][] detail = input[i].getDetail();
				DataStructure ds = dstData[i];
				Data[] dat = ds.getData();
				for(int j = 0; j < dat.length; j++) {
					xml += "<t" + j + ">";
					if(data[j] != null) {
						xml += "<t-1>"; // Special Tag for normal column data
						for(int k = 0; k < data[j].length; k++) {
							if(data[j][k] != null) {
								xml += "<t" + k + ">";
								// Field bytes are decoded with the platform default charset and
								// escaped with convertAsciiToXml before insertion.
								xml += Utility.convertAsciiToXml(new String(data[j][k]));
								xml += "</t" + k + ">";
							}
						}
						xml += "</t-1>";
					}
					if(detail[j] != null) {
						for(int k = 0; k < detail[j].length; k++) {
							if(detail[j][k] != null) {
								xml += "<t" + k + ">";
								for(int m = 0; m < detail[j][k].length; m++) {
									if(detail[j][k][m] != null) {
										// Each repetition m becomes a sibling <t0> with the same
										// name, so a stylesheet can iterate the rows of a detail
										// group as a sequence. Using m as the tag would give every
										// row a different name.
										xml += "<t" + 0 + ">"; // always '0' for detail data. 
										for(int n = 0; n < detail[j][k][m].length; n++) {
											if(detail[j][k][m][n] != null) {
												xml += "<t" + n + ">";
												xml += Utility.convertAsciiToXml(new String(detail[j][k][m][n]));
												xml += "</t" + n + ">";
											}
										}
										xml += "</t" + 0 + ">";
									}
								}
								xml += "</t" + k + ">";
							}
						}
					}
					xml += "</t" + j + ">";
				}
			}
			xml += "</t" + i + ">";
		}
		
		// A custom mapping's source columns are read as parallel rows. The row count max is the
		// largest count among the sources: the XML path repeat count, 1 for a plain field, or the
		// length of the detail group. Example: counts 1 and 3 give three rows, and the plain field
		// is filled in row 0 and gets empty bytes in rows 1 and 2.
		if(customize.size() > 0) {
			Mapper m = new Mapper(_projectName);
			for(int i = 0; i < customize.size(); i++) {
				XmlMapping map = customize.get(i);
				XmlSourceColumn[] s = map.getSource();
				
				int max = 0;
				int[] cnt = new int[s.length];
				
				for(int l = 0; l < s.length; l++) {
					if(s[l].isXml()) {
						cnt[l] = input[s[l].getMsgIndex()]
										.getXmlRepeatCount(s[l].getSourcePath());
					}
					else if(s[l].getDetailIndex() < 0) {
						cnt[l] = 1;
					}
					else {
						cnt[l] = input[s[l].getMsgIndex()].getDetail()[s[l].getDataIndex()][s[l].getDetailIndex()].length;
					}
					if(cnt[l] > max) 
						max = cnt[l];
				}
				
				for(int j = 0; j < max; j++) {
					byte[][] tmp = new byte[s.length][];
					for(int k = 0; k < s.length; k++) {
						if(j < cnt[k]) {
							if(s[k].isXml()) {
								tmp[k] = input[s[k].getMsgIndex()].getXmlValue(s[k].getSourcePath(), j); 
							}
							else if(s[k].getDetailIndex() < 0) {
								tmp[k] = input[s[k].getMsgIndex()]
				                         .getData()[s[k].getDataIndex()][s[k].getFieldIndex()];
							}
							else {
								tmp[k] = input[s[k].getMsgIndex()]
				                         .getDetail()[s[k].getDataIndex()][s[k].getDetailIndex()][j][s[k].getFieldIndex()];
							}
						}
						else {
							tmp[k] = "".getBytes();
						}
					}
					// Each row goes to Mapper.convert with the function name. A byte[] result is
					// decoded with the default charset and any other result is cast to String, so
					// convert must return one of those two types.
					Object value = m.convert(tmp, map.getCustomFunction());
					
					String temp = "";
					if(value instanceof byte[]) {
						temp = new String((byte[])value);
					}
					else temp = (String)value;
					// Each row emits one Function element named through XMLUtil.pathToName of the
					// mapping path. Three rows therefore give three same-named siblings, in row
					// order.
					xml += "<Function" + XMLUtil.pathToName(map.getPath()) + ">";
					xml += "<value>" + Utility.convertAsciiToXml(temp) + "</value>";
					xml += "</Function" + XMLUtil.pathToName(map.getPath()) + ">";
				}
			}
		}
		xml += "</inputs>";
		// The string is encoded as EUC-KR to match the declaration written at the start.
		// Characters that EUC-KR cannot represent are replaced by the encoder's replacement bytes.
		return xml.getBytes(Charset.forName("EUC-KR"));
	}	
}
