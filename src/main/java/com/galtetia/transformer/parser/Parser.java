package com.galtetia.transformer.parser;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.data.LengthFieldInfo;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.common.ArrayInput;
import com.galtetia.transformer.exception.TransformerException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Parses a message by its structure's message type: 1 ISO8583, 2 XML, otherwise fixed-length or
 * delimited records. A record is its master fields, then each detail group repeated by the rule's
 * count or by the value of a field parsed before it; a group with a field delimiter is split on
 * it, else each field takes its rule length (length 0: the value of its length field).
 */
public class Parser {

	private RuleCacheManager rMgr;

	public Parser(String path) throws TransformerException {
		this(path, null);
	}

	public Parser(String path, RuleCacheManager rMgr) throws TransformerException {
		this.rMgr = rMgr;
		try {
			if (this.rMgr == null) {
				this.rMgr = RuleCacheManager.getInstance(path);
			}
		} catch (RuleInterfaceException e) {
			throw new TransformerException(e.getErrorCode(), e.getMessage(), e);
		}
	}

	public ArrayInput parse(byte[] dataIn, DataStructure ds) throws TransformerException {
		if (ds == null) {
			throw new TransformerException(ErrorCode.TRNS_NO_DATASTRUCTURE, ErrorMessage.getMessage(ErrorCode.TRNS_NO_DATASTRUCTURE));
		}
		ArrayInput parsed;
		if (ds.getMessageType() == 1) {
			parsed = new ISO8583Parser(rMgr).parse(dataIn, ds);
			parsed.setByteData(dataIn);
			return parsed;
		}
		if (ds.getMessageType() == 2) {
			parsed = new ArrayInput(dataIn);
			parsed.parseXML(ds);
			return parsed;
		}

		parsed = new ArrayInput(dataIn);
		Data[] dataInfo = ds.getData();
		if (dataInfo == null) {
			return parsed;
		}
		byte[][][] data = new byte[dataInfo.length][][];
		byte[][][][][] detail = new byte[dataInfo.length][][][][];
		int[][] repeatC = new int[dataInfo.length][];
		parsed.setData(data);
		parsed.setDetail(detail);
		parsed.setRepeatCount(repeatC);

		int[] pos = new int[1];
		for (int i = 0; i < dataInfo.length; i++) {
			byte[] rDelim = dataInfo[i].getRecordDelimeter() == null || dataInfo[i].getRecordDelimeter().length() == 0
					? null : dataInfo[i].getRecordDelimeter().getBytes();
			if (dataInfo[i].getMaster() != null && dataInfo[i].getMaster().getFields() != null) {
				data[i] = parseRow(dataIn, pos, parsed, dataInfo[i].getMaster(), i, -1, -1, rDelim, ds);
			}
			Detail[] dt = dataInfo[i].getDetail();
			if (dt == null) {
				detail[i] = new byte[0][][][];
				repeatC[i] = new int[0];
				continue;
			}
			detail[i] = new byte[dt.length][][][];
			repeatC[i] = new int[dt.length];
			for (int j = 0; j < dt.length; j++) {
				int repeat = dt[j].getRepeatCount();
				if (repeat <= 0) {
					repeat = readRepeatCount(parsed, dt[j].getRepeatCountDataIndex(), dt[j].getRepeatCountFieldIndex());
				}
				detail[i][j] = new byte[repeat][][];
				repeatC[i][j] = repeat;
				for (int k = 0; k < repeat && dt[j].getDetail() != null && dt[j].getDetail().getFields() != null; k++) {
					detail[i][j][k] = parseRow(dataIn, pos, parsed, dt[j].getDetail(), i, j, k, rDelim, ds);
				}
			}
		}
		return parsed;
	}

	private int readRepeatCount(ArrayInput parsed, int dataIndex, int fieldIndex) throws TransformerException {
		byte[][] row = dataIndex < 0 ? parsed.getHeader()
				: (dataIndex < parsed.getData().length ? parsed.getData()[dataIndex] : null);
		if (row == null || fieldIndex < 0 || fieldIndex >= row.length || row[fieldIndex] == null) {
			String[] params = ExUtil.params(dataIndex, fieldIndex);
			throw new TransformerException(ErrorCode.TRNS_INVALID_REPEAT_COUNT_DATA_INDEX, ErrorMessage.getMessage(ErrorCode.TRNS_INVALID_REPEAT_COUNT_DATA_INDEX, params), params);
		}
		int repeat;
		try {
			repeat = Integer.parseInt(new String(row[fieldIndex]).trim());
		} catch (NumberFormatException e) {
			String[] params = ExUtil.params(new String(row[fieldIndex]));
			throw new TransformerException(ErrorCode.TRNS_INVALID_REPEAT_COUNT_FORMAT, ErrorMessage.getMessage(ErrorCode.TRNS_INVALID_REPEAT_COUNT_FORMAT, params), params, e);
		}
		if (repeat < 0) {
			String[] params = ExUtil.params(repeat);
			throw new TransformerException(ErrorCode.TRNS_INVALID_REPEAT_COUNT_VALUE, ErrorMessage.getMessage(ErrorCode.TRNS_INVALID_REPEAT_COUNT_VALUE, params), params);
		}
		return repeat;
	}

	/**
	 * Reads one row at pos[0] and moves pos[0] past it and past its record delimiter.
	 */
	private byte[][] parseRow(byte[] dataIn, int[] pos, ArrayInput parsed, FieldGroup group,
			int dataIndex, int detailIndex, int repeatIndex, byte[] rDelim, DataStructure ds)
			throws TransformerException {
		FieldGroupMap[] fields = group.getFields();
		byte[][] row = new byte[fields.length][];
		byte[] fDelim = group.getFieldDelimeter() == null || group.getFieldDelimeter().length() == 0
				? null : group.getFieldDelimeter().getBytes();
		if (detailIndex < 0) {
			parsed.getData()[dataIndex] = row;
		} else {
			parsed.getDetail()[dataIndex][detailIndex][repeatIndex] = row;
		}
		for (int s = 0; s < fields.length; s++) {
			int end;
			if (fDelim != null) {
				byte[] stop = s < fields.length - 1 ? fDelim : rDelim;
				end = stop == null ? -1 : indexOf(dataIn, stop, pos[0]);
				if (end < 0) {
					if (s < fields.length - 1) {
						String[] params = ExUtil.params(fields.length, s);
						throw new TransformerException(ErrorCode.TRNS_INVALID_DATA_LENGTH, ErrorMessage.getMessage(ErrorCode.TRNS_INVALID_DATA_LENGTH, params), params);
					}
					// without a record delimiter the last field ends at its rule length
					int len = getField(fields[s].getFieldId()).getLength();
					end = len > 0 ? Math.min(pos[0] + len, dataIn.length) : dataIn.length;
				}
			} else {
				Field field = getField(fields[s].getFieldId());
				int len = field.getLength();
				if (len == 0) {
					len = getVariableLength(parsed, repeatIndex, findLengthInfo(ds.getLengths(), dataIndex, detailIndex, s), ds);
				}
				end = pos[0] + len;
				if (end > dataIn.length) {
					String[] params = ExUtil.params(end, dataIn.length);
					throw new TransformerException(ErrorCode.TRNS_INVALID_DATA_LENGTH, ErrorMessage.getMessage(ErrorCode.TRNS_INVALID_DATA_LENGTH, params), params);
				}
			}
			row[s] = new byte[end - pos[0]];
			System.arraycopy(dataIn, pos[0], row[s], 0, row[s].length);
			pos[0] = end;
			if (fDelim != null && s < fields.length - 1) {
				pos[0] += fDelim.length;
			}
		}
		if (rDelim != null && indexOf(dataIn, rDelim, pos[0]) == pos[0]) {
			pos[0] += rDelim.length;
		}
		return row;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	private Field getField(String fieldId) throws TransformerException {
		try {
			return rMgr.getField(fieldId);
		} catch (RuleInterfaceException e) {
			throw new TransformerException(e.getErrorCode(), e.getMessage(), e);
		}
	}

	private LengthFieldInfo findLengthInfo(LengthFieldInfo[] lengthInfos, int dataIndex, int detailIndex,
			int fieldIndex) throws TransformerException {
		for (int i = 0; lengthInfos != null && i < lengthInfos.length; i++) {
			if (lengthInfos[i].getDataIndex() == dataIndex && lengthInfos[i].getDetailIndex() == detailIndex
					&& lengthInfos[i].getFieldIndex() == fieldIndex) {
				return lengthInfos[i];
			}
		}
		throw new TransformerException(ErrorCode.TRNS_LENGTH_PARSING_ERROR, "Length field for (" + dataIndex + "," + detailIndex + ","
				+ fieldIndex + ") is not defined");
	}

	/**
	 * The length of a variable field: the value of its length field (in the header, a master row, or
	 * the same detail row) less the diff value. Binary length fields (type 3) are big-endian.
	 */
	private int getVariableLength(ArrayInput parsed, int repeatIndex, LengthFieldInfo info, DataStructure ds)
			throws TransformerException {
		int dataIndex = info.getLengthDataIndex();
		int detailIndex = info.getLengthDetailIndex();
		int column = info.getLengthFieldIndex();
		byte[][] row;
		FieldGroup group = null;
		if (dataIndex < 0) {
			row = parsed.getHeader();
		} else if (detailIndex < 0) {
			row = parsed.getData()[dataIndex];
			group = ds.getData()[dataIndex].getMaster();
		} else {
			row = parsed.getDetail()[dataIndex][detailIndex][repeatIndex];
			group = ds.getData()[dataIndex].getDetail()[detailIndex].getDetail();
		}
		if (row == null || column < 0 || column >= row.length || row[column] == null) {
			throw new TransformerException(ErrorCode.TRNS_LENGTH_PARSING_ERROR, ErrorMessage.getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR));
		}
		int length;
		try {
			Field field = group == null ? null : getField(group.getFields()[column].getFieldId());
			if (field != null && field.getType() == 3) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(row[column]));
				switch (field.getLength()) {
				case 1:
					length = in.readUnsignedByte();
					break;
				case 2:
					length = in.readChar();
					break;
				case 4:
					length = in.readInt();
					break;
				case 8:
					length = (int) in.readLong();
					break;
				default:
					throw new TransformerException(ErrorCode.TRNS_LENGTH_PARSING_ERROR, "Unsupported field length " + field.getLength()
							+ ". 2 and 4 are available. :" + ErrorMessage.getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR));
				}
			} else {
				length = Integer.parseInt(new String(row[column]).trim());
			}
		} catch (NumberFormatException e) {
			throw new TransformerException(ErrorCode.TRNS_LENGTH_PARSING_ERROR, ErrorMessage.getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR), e);
		} catch (IOException e) {
			throw new TransformerException(ErrorCode.TRNS_LENGTH_PARSING_ERROR, ErrorMessage.getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR), e);
		}
		length -= info.getDiffValue();
		if (length <= 0) {
			throw new TransformerException(ErrorCode.TRNS_LENGTH_PARSING_ERROR, ErrorMessage.getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR));
		}
		return length;
	}
}
