/*
 * Turns an ArrayInput into one contiguous byte buffer laid out by a DataStructure. ArrayInput
 * holds per-field byte arrays for master rows and repeated detail rows. combine either hands ISO
 * 8583 messages to ISO8583Maker, or calls makeArrayInputToInput, which builds every row through
 * makeRow, then concatenates the rows and records where each starts. makeRow sizes fields from
 * their definitions or, for variable-length fields, from another field read by getVariableLength.
 * It also formats numbers, pads, adds delimiters and writes length-field offsets into the caller's
 * Length array. Field and field-group definitions come from the RuleCacheManager fetched in the
 * constructor.
 */
package com.galtetia.transformer.maker;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.data.LengthFieldInfo;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.common.ArrayInput;
import com.galtetia.transformer.common.Input;
import com.galtetia.transformer.common.Length;
import com.galtetia.transformer.common.Output;
import com.galtetia.transformer.exception.TransformerException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Formatter;

public class ArrayMaker {

	/**
	 * Rule cache for the id given to the constructor; every Field and FieldGroup lookup in this
	 * class goes through it.
	 */
	private RuleCacheManager rMgr;

	/**
	 * Fetches the cache only while rMgr is null; a RuleInterfaceException is rewrapped with the
	 * same error code and message.
	 */
	private void init(String id) throws TransformerException {
		try {
			if (rMgr == null) {
				rMgr = RuleCacheManager.getInstance(id);
			}
		} catch (RuleInterfaceException e) {
			throw new TransformerException(e.getErrorCode(), e.getMessage(), e);
		}
	}

	public ArrayMaker(String id) throws TransformerException {
		init(id);
	}

	/**
	 * The ISO path ignores the lengths array, so Length entries are not filled in for message type
	 * 1.
	 */
	private Output combineISO(ArrayInput in, DataStructure dataStructure) {
		ISO8583Maker maker = new ISO8583Maker();
		return maker.combine(in, dataStructure);
	}

	/**
	 * Builds all rows first, sizes the buffer from their total, and copies the rows in order. Row
	 * start positions go on the Output as dataOffset[i] and detailOffset[i][j][k]. Length entries
	 * hold offsets relative to their own row, so a caller adds the row start to reach a buffer
	 * position.
	 */
	public Output combine(ArrayInput in, DataStructure dataStructure, Length[] lengths)
			throws TransformerException {

		// Message type 1 is delegated whole to ISO8583Maker; any other type, or a null structure,
		// takes the row-building path.
		if (dataStructure != null && dataStructure.getMessageType() == 1)
			return combineISO(in, dataStructure);

		Input tmpInput = makeArrayInputToInput(in, dataStructure, lengths);

		// The sum of every built row, so the copies below fill outData exactly.
		int totalLen = getLength(tmpInput);

		byte[] outData = new byte[totalLen];

		int counter = 0;

		int[] dataOffset = null;
		int[][][] detailOffset = null;

		// Order is master row i, then every detail row of i by group j and repeat k, before moving
		// to i+1. Example: data[0] of 10 bytes and two detail rows of 5 give offsets 0, 10 and 15,
		// and data[1] then starts at 20.
		if (tmpInput.getData() != null) {
			dataOffset = new int[tmpInput.getData().length];
			detailOffset = new int[tmpInput.getData().length][][];

			for (int i = 0; i < tmpInput.getData().length; i++) {
				if (tmpInput.getData()[i] != null) {
					// A missing master row (no master group in the structure) copies nothing and
					// leaves dataOffset[i] at 0.
					System.arraycopy(tmpInput.getData()[i], 0, outData, counter,
							tmpInput.getData()[i].length);
					dataOffset[i] = counter;
					counter = counter + tmpInput.getData()[i].length;
				}

				// Input with data rows but no detail rows copies only the data rows.
				if (tmpInput.getDetail() != null && tmpInput.getDetail()[i] != null) {
					detailOffset[i] = new int[tmpInput.getDetail()[i].length][];
					for (int j = 0; j < tmpInput.getDetail()[i].length; j++) {
						if (tmpInput.getDetail()[i][j] != null) {
							detailOffset[i][j] = new int[tmpInput.getDetail()[i][j].length];
							for (int k = 0; k < tmpInput.getDetail()[i][j].length; k++) {
								System.arraycopy(tmpInput.getDetail()[i][j][k],
										0, outData, counter,
										tmpInput.getDetail()[i][j][k].length);

								detailOffset[i][j][k] = counter;
								counter = counter + tmpInput.getDetail()[i][j][k].length;
							}
						}
					}
				}
			}
		}

		Output out = new Output(outData, tmpInput);
		out.setDataOffset(dataOffset);
		out.setDetailOffset(detailOffset);
		return out;
	}

	/**
	 * Builds one byte row per master and per detail repetition, keeping the same i/j/k indices as
	 * the ArrayInput. Master rows are built with j and k set to -1. The number of detail rows per
	 * group comes from getRepeatCountInfo, not from the detail array's own length.
	 */
	private Input makeArrayInputToInput(ArrayInput in,
			DataStructure dataStructure, Length[] lengths) throws TransformerException {
		Input tmpInput = new Input();

		int[][] detailCount = in.getRepeatCountInfo();

		if (in.getData() != null) {
			byte[][] data = new byte[in.getData().length][];
			int[] dataLength = new int[in.getData().length];

			for (int i = 0; i < in.getData().length; i++) {
				byte[][] inputData = in.getData()[i];
				// The record delimiter belongs to data entry i of the structure, so the structure
				// needs an entry for every input data index.
				String rdelimeter = dataStructure.getData()[i]
						.getRecordDelimeter();

				if (dataStructure.getData()[i].getMaster() != null) {
					FieldGroupMap[] masterFields = dataStructure.getData()[i]
							.getMaster().getFields();

					// The field delimiter is taken from the master field group's definition in the
					// rule cache.
					String masterId = dataStructure.getData()[i].getMasterFieldGroupId();

					FieldGroup fieldGroup;
					try {
						fieldGroup = rMgr.getFieldGroup(masterId);
					} catch (RuleInterfaceException e) {
						throw new TransformerException(e.getErrorCode(), e);
					}
					String fdelimeter = fieldGroup.getFieldDelimeter();
					
					// makeRow replaces each inputData[s] with its padded or formatted bytes, so
					// the caller's ArrayInput arrays are changed in place.
					data[i] = makeRow(in, inputData, masterFields, lengths, i,
							-1, -1, dataStructure.getLengths(), dataStructure,
							rdelimeter, fdelimeter);

					dataLength[i] = data[i].length;
				} else {
					// With no master group, data[i] stays null and its length is 0; combine and
					// getLength skip null rows.
					dataLength[i] = 0;
				}
			}

			tmpInput.setDataLength(dataLength);
			tmpInput.setData(data);
		}

		if (in.getDetail() != null) {
			// The outer size follows in.getData(), so detail data is indexed by the same data
			// indices as the master rows.
			byte[][][][] data = new byte[in.getData().length][][][];
			int[][][] dataLength = new int[in.getData().length][][];

			for (int i = 0; i < in.getData().length; i++) {

				dataLength[i] = new int[in.getDetail()[i].length][];
				data[i] = new byte[in.getDetail()[i].length][][];

				for (int j = 0; j < in.getDetail()[i].length; j++) {

					// detailCount[i][j] sets how many repetitions of group j are built, for
					// example 3 gives rows k = 0, 1, 2.
					data[i][j] = new byte[detailCount[i][j]][];
					dataLength[i][j] = new int[detailCount[i][j]];

					for (int k = 0; k < detailCount[i][j]; k++) {
						byte[][] inputData = in.getDetail()[i][j][k];

						// Every repetition of group j uses that group's field layout.
						FieldGroupMap[] fields = dataStructure.getData()[i]
								.getDetail()[j].getDetail().getFields();
						String rdelimeter = dataStructure.getData()[i]
								.getRecordDelimeter();
						
						String detailId = dataStructure.getData()[i].getDetail()[j].getDetailId();
						FieldGroup fieldGroup;
						try {
							fieldGroup = rMgr.getFieldGroup(detailId);
						} catch (RuleInterfaceException e) {
							throw new TransformerException(e.getErrorCode(), e);
						}
						String fdelimeter = fieldGroup.getFieldDelimeter();
						
						// k is passed so that variable lengths are read from the same repetition
						// and Length entries can be matched by repeat count.
						data[i][j][k] = makeRow(in, inputData, fields, lengths,
								i, j, k, dataStructure.getLengths(),
								dataStructure, rdelimeter, fdelimeter);
						
						dataLength[i][j][k] = data[i][j][k].length;
					}
				}
			}

			tmpInput.setDetailLength(dataLength);
			tmpInput.setDetail(data);
		}

		return tmpInput;
	}

	/**
	 * Linear search for the length definition of field k in data i and detail j; the first match
	 * wins. A null or unmatched array raises TRNS_LENGTH_PARSING_ERROR.
	 */
	private LengthFieldInfo findLengthInfo(LengthFieldInfo[] lInfos, int i,
			int j, int k) throws TransformerException {

		if (lInfos != null) {
			for (int s = 0; s < lInfos.length; s++) {
				if ((lInfos[s].getDataIndex() == i)
						&& (lInfos[s].getDetailIndex() == j)
						&& (lInfos[s].getFieldIndex() == k)) {
					return lInfos[s];
				}
			}
		}
		// throw Exception not exist
		throw new TransformerException(ErrorCode.TRNS_LENGTH_PARSING_ERROR, "Length field for ("+i+","+j+","+k+") is not defined");
	}

	/**
	 * Builds one row in two passes. The first pass brings every field to exactly its row length.
	 * The second pass lays the fields out with the field delimiter between them and the record
	 * delimiter at the end. Example: fields of 4, 2 and 6 bytes with one-byte delimiters give 12 +
	 * 2 + 1 = 15 bytes.
	 */
	private byte[] makeRow(ArrayInput in, byte[][] inputData,
			FieldGroupMap[] map, Length[] lengths, int i, int j, int k,
			LengthFieldInfo[] lInfos, DataStructure dataStructure, String rdelimeter, String fDelimeter)
			throws TransformerException {

		int totalLen = 0;

		// A null delimiter counts as empty and adds no bytes.
		if (rdelimeter == null)
			rdelimeter = "";

		if (fDelimeter == null)
			fDelimeter = "";

		DefaultLogger.logV(dataStructure.getId() + " "+i+" "+j+" rdelimeter = "+rdelimeter + " fdelimeter = "+fDelimeter);
		
		// Byte lengths use the platform default charset, the same one used when the delimiters are
		// copied.
		int rLen = rdelimeter.getBytes().length;
		int fLen = fDelimeter.getBytes().length;

		for (int s = 0; s < map.length; s++) {
			Field field;
			try {
				field = rMgr.getField(map[s].getFieldId());
			} catch (RuleInterfaceException e) {
				throw new TransformerException(e.getErrorCode(), e.getMessage(), e);
			}
			// A defined length of 0 marks a variable-length field, whose size is read from the
			// field named by its LengthFieldInfo.
			int rowLen = field.getLength();
			if (field.getLength() == 0) {
				LengthFieldInfo lInfo = findLengthInfo(lInfos, i, j, s);
				rowLen = getVariableLength(in, k, lInfo, map[s].getFieldId(), dataStructure);
			}

			// A length that still comes out at 0 or less makes the field as long as its input.
			if (rowLen <= 0)
				rowLen = inputData[s].length;

			totalLen = totalLen + rowLen;

			byte[] tmpInputData = new byte[rowLen];
			// Input at least as long as the slot: numeric fields (type 1) that have a format are
			// reformatted, and others keep only their first rowLen bytes.
			if (inputData[s].length >= rowLen) {
				if (field.getType() == 1 && field.getFormat() != null && field.getFormat().length() > 0) {
					try {
						tmpInputData = convertFormatNumber(
								inputData[s], field.getFormat(), rowLen, field.getFillChar());
					} catch (Exception e) {
						DefaultLogger.logE(e, e.getMessage());
						
						throw new TransformerException(ErrorCode.TRNS_ARRAY_COPY_ERROR, "Number Format Error [" + field.getName()+ "]["+field.getFormat()+"] " +
								"input["+new String(inputData[s])+"]", e);
						
					}
				} else {
					System.arraycopy(inputData[s], 0, tmpInputData, 0, rowLen);
				}

			} else if (inputData[s].length < rowLen) {

				// Shorter input: formatted numbers are handled as above, and other fields are
				// padded with the field's fill character.
				if (field.getType() == 1 && field.getFormat() != null && field.getFormat().trim().length() > 0) {
					try {
						tmpInputData = convertFormatNumber(
								inputData[s], field.getFormat(), rowLen, field.getFillChar());
					} catch (Exception e) {
						DefaultLogger.logE(e, e.getMessage());
						
						throw new TransformerException(ErrorCode.TRNS_ARRAY_COPY_ERROR, "Number Format Error[" + field.getName() + "]["+field.getFormat()+"] " +
								"input["+new String(inputData[s])+"]", e);
					}
				} else {

					byte padChar = field.getFillChar();

					// Left alignment puts the data first and pads after it; any other alignment
					// pads first. Example: "AB" in 5 bytes with fill ' ' gives "AB   " or "   AB".
					if (field.getAlignType() == Constants.ALIGN_LEFT) { // Left
						System.arraycopy(inputData[s], 0, tmpInputData, 0, inputData[s].length);

						for (int fillCount = inputData[s].length; fillCount < tmpInputData.length; fillCount++) {
							tmpInputData[fillCount] = padChar;
						}
					} else {
						// Right
						int fillCount = 0;
						for (fillCount = 0; fillCount < tmpInputData.length - inputData[s].length; fillCount++) {
							tmpInputData[fillCount] = padChar;
						}
						System.arraycopy(inputData[s], 0, tmpInputData, fillCount, inputData[s].length);
					}
				}
			}
			// Putting the sized bytes back means the second pass copies exactly rowLen bytes per
			// field.
			inputData[s] = tmpInputData;
		}

		// The sum of the field lengths, plus one field delimiter per gap between fields, plus one
		// record delimiter.
		byte[] rblankData = new byte[
		                             totalLen + (fLen * (map.length-1)) + rLen];

		int startPosition = 0;

		for (int s = 0; s < map.length; s++) {
			if ((fDelimeter.getBytes().length <= 0)) {
				System.arraycopy(inputData[s], 0, rblankData, startPosition, inputData[s].length);
			} else {
				// Use delimeter
				System.arraycopy(inputData[s], 0, rblankData, startPosition, inputData[s].length);
			}
			
			/**
			 * Store length field's offset & length
			 */
			if (map[s].getLengthFieldType() != 2) {
				// For fields whose length-field type is not 2, this stores the field's offset
				// within this row and its byte length into each matching Length entry. When i is
				// -1 the repeat count is not compared; otherwise the entry's repeat count must
				// equal k, which is -1 for master rows built here.
				for (int n = 0; n < lengths.length; n++) {
					if (i == -1) {
						if ((lengths[n].getDataIndex() == i)
								&& (lengths[n].getDetailIndex() == j)
								&& (lengths[n].getFieldIndex() == s) ) {
							lengths[n].setOffset(startPosition);
							lengths[n].setLength(inputData[s].length);
						}
					} else {
						if ((lengths[n].getDataIndex() == i)
								&& (lengths[n].getDetailIndex() == j)
								&& (lengths[n].getRepeatCount() == k)
								&& (lengths[n].getFieldIndex() == s)) {
							lengths[n].setOffset(startPosition);
							lengths[n].setLength(inputData[s].length);
						}
					}
				}
			}
			
			startPosition = startPosition + inputData[s].length;
			
			// Field delimiters go only between fields, never after the last.
			if ( s < map.length - 1) {
				System.arraycopy(fDelimeter.getBytes(), 0, rblankData, startPosition, fDelimeter.getBytes().length);
				startPosition += fDelimeter.getBytes().length;
			}
		}
		
		// bpos and apos mark the record delimiter's span and are only logged.
		int bpos = startPosition;
		System.arraycopy(rdelimeter.getBytes(), 0, rblankData, startPosition, rLen);
		int apos = startPosition + rLen;

		DefaultLogger.logV(" bpos = " + bpos + " apos = " + apos);
		return rblankData;
	}

	/**
	 * Parses the trimmed text as a BigDecimal, formats it and fits the result into exactly rowLen
	 * bytes. Blank text gives a slot made only of padChar. Non-numeric text raises
	 * NumberFormatException, which makeRow wraps as TRNS_ARRAY_COPY_ERROR.
	 */
	private byte[] convertFormatNumber(byte[] src, String format, int rowLen, byte padChar ) throws Exception {
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("convert format numner [{}][{}][{}]"
				, new String(src), format, rowLen );
		
		// Read on every call. Unset or empty means round DOWN; an unrecognised name leaves
		// DecimalFormat's default HALF_EVEN, or leaves the value unscaled for "%...f" formats.
		String roundMode = Common.getProperty("transformer.rounding.mode");
		byte[] bb = new byte[rowLen];
		String number = new String(src).trim();
		if (number.isEmpty()) {
			for(int i=0; i < bb.length ; i++) 
				bb[i] = padChar;
			
			return bb;
		} else {
			BigDecimal b = new BigDecimal(number);
			byte[] out = null;

			// A format not starting with "%" is a DecimalFormat pattern; otherwise it is a
			// Formatter pattern.
			if (!format.startsWith("%")) {
				// Decimal Format
				DecimalFormat df = new DecimalFormat(format);
				if (roundMode == null || roundMode.length() == 0) {
					df.setRoundingMode(RoundingMode.DOWN);
				} else {
					if (roundMode.equalsIgnoreCase("HALF_EVEN"))
						df.setRoundingMode(RoundingMode.HALF_EVEN);
					else if (roundMode.equalsIgnoreCase("HALF_DOWN"))
						df.setRoundingMode(RoundingMode.HALF_DOWN);
					else if (roundMode.equalsIgnoreCase("HALF_UP"))
						df.setRoundingMode(RoundingMode.HALF_UP);
					else if (roundMode.equalsIgnoreCase("UP"))
						df.setRoundingMode(RoundingMode.UP);
					else if (roundMode.equalsIgnoreCase("DOWN"))
						df.setRoundingMode(RoundingMode.DOWN);
					else if (roundMode.equalsIgnoreCase("CEILING"))
						df.setRoundingMode(RoundingMode.CEILING);
					else if (roundMode.equalsIgnoreCase("FLOOR"))
						df.setRoundingMode(RoundingMode.FLOOR);
				}
				
				
				out = df.format(b).toString().getBytes();

			} else {
				// For "%...f" the precision is read from between the last '.' and the final 'f',
				// and the value is rescaled with the chosen mode before formatting. Example:
				// "%08.2f" gives code "2", and 1.239 rounded DOWN becomes 1.23.
				if (format.endsWith("f")) {
					int idx = format.lastIndexOf(".");
					// A format without a '.' such as "%f" skips rescaling and is left to
					// Formatter.
					if (idx > 0) {
						String code = format.substring(idx + 1, format.length() - 1);
						int n_precision = Integer.parseInt(code);

						if (roundMode == null || roundMode.length() == 0) {
							b = b.setScale(n_precision, RoundingMode.DOWN);
						} else {
							if (roundMode.equalsIgnoreCase("HALF_EVEN"))
								b = b.setScale(n_precision, RoundingMode.HALF_EVEN);
							else if (roundMode.equalsIgnoreCase("HALF_DOWN"))
								b = b.setScale(n_precision, RoundingMode.HALF_DOWN);
							else if (roundMode.equalsIgnoreCase("HALF_UP"))
								b = b.setScale(n_precision, RoundingMode.HALF_UP);
							else if (roundMode.equalsIgnoreCase("UP"))
								b = b.setScale(n_precision, RoundingMode.UP);
							else if (roundMode.equalsIgnoreCase("DOWN"))
								b = b.setScale(n_precision, RoundingMode.DOWN);
							else if (roundMode.equalsIgnoreCase("CEILING"))
								b = b.setScale(n_precision, RoundingMode.CEILING);
							else if (roundMode.equalsIgnoreCase("FLOOR"))
								b = b.setScale(n_precision, RoundingMode.FLOOR);
						}
					}

					Formatter f = new Formatter();
					f.format(format, b);

					// Trimming drops any width padding Formatter added, so padding is redone below
					// with padChar.
					out = f.toString().trim().getBytes();

				} else {
					// Other "%" formats such as "%d" get longValue, which discards the fraction,
					// for example 12.9 becomes 12.
					Formatter f = new Formatter();
					f.format(format, b.longValue());
					out = f.toString().trim().getBytes();
				}
			}

			byte realData[] = null;

			// Shorter output is right-aligned behind padChar: "1.23" in 7 bytes with '0' gives
			// "0001.23".
			if (rowLen > out.length) {
				int i;
				for (i = 0; i < rowLen - out.length; i++) {
					bb[i] = padChar;
				}
				System.arraycopy(out, 0, bb, i, out.length);
				realData = bb;
			} else {
				// Output that fills or exceeds the slot keeps its rightmost bytes, but a leading
				// '-' (0x2d) stays in the first byte. Example: "-12345" in 4 bytes gives "-345",
				// and "12345" in 3 bytes gives "345".
				if (out[0] == 0x2d) {
					bb[0] = 0x2d;
					System.arraycopy(out, out.length - rowLen + 1, bb, 1,
							rowLen - 1);
				} else {
					System.arraycopy(out, out.length - rowLen, bb, 0, rowLen);
				}
				realData = bb;
			}

			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("convert Format Number [{}] in[{}] out[{}]", format, new String(src), new String(realData));

			return realData;
		}
	}

	/**
	 * Finds the field that holds the length: the header when the data index is negative, master
	 * row tDataIndex when the detail index is negative, and otherwise detail row tDetailIndex at
	 * the repeat count of the row being built. It then decodes that field and returns the value
	 * minus diffValue.
	 */
	private int getVariableLength(ArrayInput in, int repeatCount,
			LengthFieldInfo lengthInfo, String fieldId, DataStructure dataStructure)
			throws TransformerException {

		int rtn = 0;

		int tDataIndex = lengthInfo.getLengthDataIndex();
		int tDetailIndex = lengthInfo.getLengthDetailIndex();
		int tFieldIndex = lengthInfo.getLengthFieldIndex();

		byte[][] inputData = null;

		if (tDataIndex < 0) {
			inputData = in.getHeader();
		} else {
			if (tDetailIndex < 0) {
				if (in.getData() == null) {
					String[] arg = ExUtil.params(fieldId, tDataIndex);
					throw new TransformerException(
							ErrorCode.TRNS_MAPPED_DATA_NULL,
							ErrorMessage.getMessage(ErrorCode.TRNS_MAPPED_DATA_NULL, arg), arg);
				}
				if (in.getData().length < tDataIndex) {
					String[] arg = ExUtil.params(fieldId, in.getData().length, tDataIndex);
					throw new TransformerException(
							ErrorCode.TRNS_MAPPED_DATA_LENGTH_ERROR,
							ErrorMessage.getMessage(ErrorCode.TRNS_MAPPED_DATA_LENGTH_ERROR, arg), arg);
				}
				inputData = in.getData()[tDataIndex];

			} else {
				if (in.getDetail() == null) {
					String[] arg = ExUtil.params(fieldId);
					throw new TransformerException(
							ErrorCode.TRNS_MAPPED_DETAIL_NULL, ErrorMessage.getMessage(ErrorCode.TRNS_MAPPED_DETAIL_NULL, arg), arg);
				}

				if (in.getDetail().length < tDataIndex) {
					String[] arg = ExUtil.params(fieldId, in.getDetail().length, tDataIndex);
					throw new TransformerException(
							ErrorCode.TRNS_MAPPED_DATA_LENGTH_ERROR,
							ErrorMessage.getMessage(ErrorCode.TRNS_MAPPED_DATA_LENGTH_ERROR, arg), arg);
				}
				if (in.getDetail()[tDataIndex].length < tDetailIndex) {
					String[] arg = ExUtil.params(fieldId, 
							in.getDetail()[tDataIndex].length, tDetailIndex);
					throw new TransformerException(
							ErrorCode.TRNS_MAPPED_DETAIL_LENGTH_ERROR,
							ErrorMessage.getMessage(ErrorCode.TRNS_MAPPED_DETAIL_LENGTH_ERROR, arg), arg);
				}

				inputData = in.getDetail()[tDataIndex][tDetailIndex][repeatCount];
			}
		}

		if (inputData.length < tFieldIndex) {
			String[] arg = ExUtil.params(fieldId, inputData.length, tFieldIndex);
			throw new TransformerException(
					ErrorCode.TRNS_MAPPED_FIELD_LENGTH_ERROR,
					ErrorMessage.getMessage(ErrorCode.TRNS_MAPPED_FIELD_LENGTH_ERROR, arg), arg);
		}

		// A null length value raises TRNS_VARIABLE_LENGTH_FIELD_VALUE_NULL with all three indices
		// as parameters.
		if (inputData[tFieldIndex] == null) {
			String[] arg = ExUtil.params(fieldId, tDataIndex, tDetailIndex, tFieldIndex);
			throw new TransformerException(
					ErrorCode.TRNS_VARIABLE_LENGTH_FIELD_VALUE_NULL,
					ErrorMessage.getMessage(ErrorCode.TRNS_VARIABLE_LENGTH_FIELD_VALUE_NULL, arg), arg);
		}

		try {
			// The header has no field group in the data structure, so a length held there is
			// read as decimal text, as the parsers do.
			FieldGroup fieldGroup;
			// Only master and detail rows are looked up in the structure, so a type is known only
			// for lengths held in those rows.
			if (tDataIndex < 0) {
				fieldGroup = null;
			} else if (tDetailIndex < 0) {
				fieldGroup = dataStructure.getData()[tDataIndex].getMaster();
			} else {
				fieldGroup = dataStructure.getData()[tDataIndex].getDetail()[tDetailIndex].getDetail();				
			}

			Field field = fieldGroup == null ? null : rMgr.getField(fieldGroup.getFields()[tFieldIndex].getFieldId());
			
 			// Type 3 is read as a big-endian binary number whose width is the field's defined
 			// length.
 			if (field != null && field.getType() == 3) {
				ByteArrayInputStream bi = new ByteArrayInputStream(
						inputData[tFieldIndex]);
				DataInputStream in_stream = new DataInputStream(bi);
				switch (field.getLength()) {
				case 1:
					// One byte, read as 0 to 255.
					rtn = in_stream.readUnsignedByte();
					break;
				case 2:
					// Two bytes, read as an unsigned 16-bit value: 0x01 0x00 gives 256.
					rtn = in_stream.readChar();
					break;
				case 4:
					rtn = in_stream.readInt();
					break;
				case 8:
					// An 8-byte value keeps only its low 32 bits after the int cast.
					rtn = (int)in_stream.readLong();
					break;
				default:
					throw new TransformerException(
							ErrorCode.TRNS_LENGTH_PARSING_ERROR,
							"Unsupported field length "
									+ field.getLength()
									+ ". 2 and 4 are available. :"
									+ ErrorMessage
											.getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR));
				}
			} else if (field != null && field.getType() == 2) {
				throw new TransformerException(
						ErrorCode.TRNS_LENGTH_PARSING_ERROR,
						"Date format can not used for length field :"
								+ ErrorMessage
										.getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR));
			} else {
				// Text is trimmed before parsing, so "  12 " gives 12.
				rtn = Integer.parseInt(new String(inputData[tFieldIndex]).trim());
			}
		} catch (NumberFormatException nfe) {
			String[] arg = ExUtil.params(fieldId, tDataIndex, tDetailIndex, tFieldIndex, new String(inputData[tFieldIndex]));
			throw new TransformerException(
					ErrorCode.TRNS_LENGTH_PARSING_ERROR, ErrorMessage.getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR, arg), arg);
		} catch (RuleInterfaceException e) {
			TransformerException exception = new TransformerException(
					ErrorCode.TRNS_LENGTH_PARSING_ERROR,
					ErrorMessage.getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR));
			exception.initCause(e);
			throw exception;
		} catch (IOException e) {
			TransformerException exception = new TransformerException(
					ErrorCode.TRNS_LENGTH_PARSING_ERROR,
					ErrorMessage.getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR));
			exception.initCause(e);
			throw exception;
		}

		// diffValue is subtracted: text "0012" with diffValue 2 gives a field length of 10.
		return rtn - lengthInfo.getDiffValue();
	}

	/**
	 * Adds the byte lengths of the header, the master rows and every detail row, skipping nulls at
	 * each level; combine sizes its buffer with it.
	 */
	private int getLength(Input in) {
		int cnt = 0;

		int totalLen = 0;

		if (in.getHeader() != null)
			totalLen = totalLen + in.getHeader().length;
		for (cnt = 0; (in.getData() != null) && (cnt < in.getData().length); cnt++) {
			if (in.getData()[cnt] != null)
				totalLen = totalLen + in.getData()[cnt].length;
		}
		for (cnt = 0; (in.getDetail() != null) && (cnt < in.getDetail().length); cnt++) {
			for (int cnt2 = 0; (in.getDetail()[cnt] != null) && (cnt2 < in.getDetail()[cnt].length); cnt2++) {
				for (int cnt3 = 0; (in.getDetail()[cnt][cnt2] != null) && (cnt3 < in.getDetail()[cnt][cnt2].length); cnt3++) {
					if (in.getDetail()[cnt][cnt2][cnt3] != null)
						totalLen = totalLen + in.getDetail()[cnt][cnt2][cnt3].length;
				}
			}
		}
		return totalLen;
	}

}
