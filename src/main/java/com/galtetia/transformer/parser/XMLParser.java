package com.galtetia.transformer.parser;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.data.XMLMessage;
import com.galtetia.transformer.common.ArrayInput;
import com.galtetia.transformer.exception.TransformerException;

/**
 * Parses an XML message into the fields of one master row: field i of the row is the (first)
 * value at the path of the structure's XMLMessage with field index i.
 */
public class XMLParser {

	private String name;

	public XMLParser(String name) {
		this.name = name;
	}

	public ArrayInput parse(byte[] msg, DataStructure ds) throws TransformerException {
		if (ds == null) {
			throw new TransformerException(ErrorCode.TRNS_NO_DATASTRUCTURE, "There's no dataStructure. [" + name + "]");
		}
		ArrayInput ai = new ArrayInput(msg);
		ai.parseXML(ds);
		XMLMessage[] msgs = ds.getXMLMessages();
		int count = 0;
		for (int i = 0; msgs != null && i < msgs.length; i++) {
			count = Math.max(count, msgs[i].getFieldindex() + 1);
		}
		byte[][] row = new byte[count][];
		for (int i = 0; msgs != null && i < msgs.length; i++) {
			byte[] value = ai.getXmlValue(msgs[i].getPath(), 0);
			row[msgs[i].getFieldindex()] = value == null ? new byte[0] : value;
		}
		ai.setData(new byte[][][] { row });
		ai.setDetail(new byte[][][][][] { new byte[0][][][] });
		ai.setRepeatCount(new int[][] { new int[0] });
		return ai;
	}
}
