package com.galtetia.transformer.common;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.data.XMLMessage;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * A parsed message: header fields, the master fields of each data block ([data][field]), the
 * detail rows ([data][detail][row][field]) with their repeat counts, the raw bytes, and for XML
 * messages the values found under each element path.
 */
public class ArrayInput implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[][] header;
	private byte[][][] data;
	private byte[][][][][] detail;
	private int[][] repeatCount;
	private byte[] byteData;
	// XML path (without a trailing '#') -> the value of each matching node, in document order
	private HashMap<String, byte[][]> xmlValues;
	private transient Document document;

	public ArrayInput() {
	}

	public ArrayInput(byte[] byteData) {
		this.byteData = byteData;
	}

	public ArrayInput(ArrayInput in) {
		if (in != null) {
			this.header = in.header;
			this.data = in.data;
			this.detail = in.detail;
			this.repeatCount = in.repeatCount;
			this.byteData = in.byteData;
			this.xmlValues = in.xmlValues;
			this.document = in.document;
		}
	}

	public byte[][] getHeader() {
		return header;
	}

	public void setHeader(byte[][] header) {
		this.header = header;
	}

	public byte[][][] getData() {
		return data;
	}

	public void setData(byte[][][] data) {
		this.data = data;
	}

	public byte[][][][][] getDetail() {
		return detail;
	}

	public void setDetail(byte[][][][][] detail) {
		this.detail = detail;
	}

	public int[][] getRepeatCountInfo() {
		return repeatCount;
	}

	public void setRepeatCount(int[][] repeatCount) {
		this.repeatCount = repeatCount;
	}

	public byte[] getByteData() {
		return byteData;
	}

	public void setByteData(byte[] byteData) {
		this.byteData = byteData;
	}

	/**
	 * Reads the values of every path the structure names (XMLMessage paths; a trailing '#' marks a
	 * repeating element) from the raw XML bytes.
	 */
	public void parseXML(DataStructure ds) {
		XMLMessage[] msgs = ds == null ? null : ds.getXMLMessages();
		for (int i = 0; msgs != null && i < msgs.length; i++) {
			if (msgs[i].getPath() != null) {
				findXmlValues(msgs[i].getPath());
			}
		}
	}

	public byte[] getXmlValue(String path) {
		return getXmlValue(path, 0);
	}

	/**
	 * The value of the idx-th node matching path, or null when there is none.
	 */
	public byte[] getXmlValue(String path, int idx) {
		byte[][] values = findXmlValues(path);
		if (values == null || idx < 0 || idx >= values.length) {
			return null;
		}
		return values[idx];
	}

	public int getXmlRepeatCount(String path) {
		byte[][] values = findXmlValues(path);
		return values == null ? 0 : values.length;
	}

	private byte[][] findXmlValues(String path) {
		if (path == null) {
			return null;
		}
		path = path.trim();
		if (path.endsWith("#")) {
			path = path.substring(0, path.length() - 1);
		}
		if (xmlValues == null) {
			xmlValues = new HashMap<String, byte[][]>();
		}
		byte[][] values = xmlValues.get(path);
		if (values != null || byteData == null) {
			return values;
		}
		try {
			if (document == null) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(byteData));
			}
			NodeList list = (NodeList) XPathFactory.newInstance().newXPath()
					.evaluate(path, document, XPathConstants.NODESET);
			values = new byte[list.getLength()][];
			for (int i = 0; i < values.length; i++) {
				values[i] = list.item(i).getTextContent().getBytes();
			}
			xmlValues.put(path, values);
		} catch (Exception e) {
			DefaultLogger.logE(e, "Fail to read XML path [" + path + "]");
		}
		return values;
	}

	/**
	 * Writes the header, data and detail fields to the log.
	 */
	public void printArrayInput() {
		StringBuilder sb = new StringBuilder("ArrayInput\n");
		for (int i = 0; header != null && i < header.length; i++) {
			sb.append(" header[").append(i).append("] = [").append(str(header[i])).append("]\n");
		}
		for (int i = 0; data != null && i < data.length; i++) {
			for (int j = 0; data[i] != null && j < data[i].length; j++) {
				sb.append(" data[").append(i).append("][").append(j).append("] = [")
						.append(str(data[i][j])).append("]\n");
			}
			for (int j = 0; detail != null && i < detail.length && detail[i] != null && j < detail[i].length; j++) {
				for (int k = 0; detail[i][j] != null && k < detail[i][j].length; k++) {
					for (int m = 0; detail[i][j][k] != null && m < detail[i][j][k].length; m++) {
						sb.append(" detail[").append(i).append("][").append(j).append("][").append(k)
								.append("][").append(m).append("] = [").append(str(detail[i][j][k][m])).append("]\n");
					}
				}
			}
		}
		DefaultLogger.logN(sb.toString());
	}

	private static String str(byte[] b) {
		return b == null ? "null" : new String(b);
	}
}
