/*
 * Splits delimited text records into per-field string arrays. The field count and delimiter come
 * from the master field group of the first Data entry in a DataStructure. parseColumnDelimeter
 * validates that structure, chooses the delimiter and calls parseColumnDelimeterData once per
 * record, which scans characters for the delimiter and fills fields left to right.
 * parseColumnDelimeterData_old is a separate indexOf-based splitter that turns the marker
 * "<__NULL__>" into null.
 */
package com.galtetia.transformer.parser;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.transformer.exception.TransformerException;

public class ColumnSepParser {

	/**
	 * reocrd를 컬럼구분자로 parsing
	 */
	public String[][] parseColumnDelimeter(String[] dataArr, DataStructure ds) throws TransformerException {
		
		// The checks run in this order so that ds.getData()[0] is only read after the null and
		// length checks pass; each failure throws a TransformerException naming the missing part.
		if (ds == null) {
			throw new TransformerException(
					ErrorCode.TRNS_NO_DATASTRUCTURE,
					ErrorMessage.getMessage(ErrorCode.TRNS_NO_DATASTRUCTURE));
		}
		else if (ds.getData() == null) {
			throw new TransformerException(
					ErrorCode.TRNS_NO_DATA,
					ErrorMessage.getMessage(ErrorCode.TRNS_NO_DATA, ExUtil.params(ds.getId())),
					ExUtil.params(ds.getId()));
		}
		else if (ds.getData().length == 0) {
			throw new TransformerException(
					ErrorCode.TRNS_NO_DATA,
					ErrorMessage.getMessage(ErrorCode.TRNS_NO_DATA, ExUtil.params(ds.getId())),
					ExUtil.params(ds.getId()));
		}
		else if (ds.getData()[0].getMaster() == null) {
			throw new TransformerException(
					ErrorCode.TRNS_NO_MASTER,
					ErrorMessage.getMessage(ErrorCode.TRNS_NO_MASTER, ExUtil.params(ds.getId())),
					ExUtil.params(ds.getId()));
		}
		else if (ds.getData()[0].getMaster().getFields() == null) {
			throw new TransformerException(
					ErrorCode.TRNS_NO_FIELD,
					ErrorMessage.getMessage(ErrorCode.TRNS_NO_FIELD, 
							ExUtil.params(ds.getData()[0].getMaster().getId())),
					ExUtil.params(ds.getData()[0].getMaster().getId()));
		}
		
		String fd = ds.getData()[0].getMaster().getFieldDelimeter();
		if (fd == null || fd.length() == 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("column delimeter should be \0. use \0 as default delimeter.[" + ds.getData()[0].getMaster().getId() + "]");
			}
			// A null or empty master delimiter falls back to the single character U+0014.
			fd = "\u0014";
		}
		
		int rCount = dataArr.length;
		int fieldCount = ds.getData()[0].getMaster().getFields().length;
		
		// Each result row holds exactly fieldCount entries, whatever the record contains.
		String[][] ret = new String[rCount][];
		for (int i = 0; i < rCount; i++) {
			ret[i] = parseColumnDelimeterData(dataArr[i], fieldCount, fd);
		}
		return ret;
	}
	
	/**
	 * parse one row data with specified delimeter
	 */
	public String[] parseColumnDelimeterData(String data, int fCount, String d) 
			throws TransformerException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("RECORD :" + data);
		}
		
		String[] ret = new String[fCount];
		int s = 0;
		int f = 0;
		
		char[] dc = d.toCharArray();
		int dlen = dc.length;
		
		char[] cc = data.toCharArray();
		
		// Scanning stops as soon as fCount fields are filled, so any text after that is ignored.
		for (int i = 0; i < cc.length && f < fCount; i++) {
			boolean match = true;
			for (int j = 0; (i + j) < cc.length && j < dlen; j++) {
				if (cc[i + j] != dc[j]) {
					match = false;
				}
			}
			
			if (match) {
				int len = i - s;
				// Adjacent delimiters give a null field, not an empty string.
				if (len <= 0) {
					ret[f] = null;
				}
				else {
					ret[f] = new String(cc, s, len);
				}
				f++;
				// Example: "a,,b" with "," and fCount 3 gives "a", then null, leaving s at 3 for
				// the tail step.
				s = i + dlen;
				// skip the delimiter; the loop increment supplies the last step
				i += dlen - 1;
			}
		}
		
		// With one field left, the text after the last delimiter becomes it, or it stays null if
		// nothing follows; fewer fields throw with the 1-based index of the first missing one.
		if (f == fCount - 1) {
			if (s < cc.length) {
				ret[f] = new String(cc, s, cc.length - s);
			}
		}
		else if (f < fCount) {
			throw new TransformerException(
					ErrorCode.TRNS_NO_COLUMN_DATA,
					ErrorMessage.getMessage(
							ErrorCode.TRNS_NO_COLUMN_DATA,
							new String[] { (f + 1) + "" }),
					new String[] { (f + 1) + "" }
					);
		}
		
		return ret;
	}
	
	
	public String[] parseColumnDelimeterData_old(String data, int fCount, String d) 
			throws TransformerException {
		// Appending a trailing delimiter lets the last field end at a found delimiter, like the
		// others.
		if (!data.endsWith(d)) {
			data = data + d;
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("RECORD :" + data);
		}

		String[] fieldArr = new String[fCount];
		int sidx = 0;
		int eidx = 0;
		for (int j = 0; j < fieldArr.length; j++) {
			eidx = data.indexOf(d, sidx);
			// This reports the 0-based index of the missing field.
			if (eidx < 0) {
				throw new TransformerException(
						ErrorCode.TRNS_NO_COLUMN_DATA,
						ErrorMessage.getMessage(
								ErrorCode.TRNS_NO_COLUMN_DATA,
								new String[] { j + "" }),
						new String[] { j + "" }
						);
			}
			fieldArr[j] = data.substring(sidx, eidx);
			if (fieldArr[j].equals("<__NULL__>")) { //null data
				fieldArr[j] = null;
			}
			
			
			sidx = eidx + d.length();
			eidx = sidx;
		}
		return fieldArr;
	}

}
