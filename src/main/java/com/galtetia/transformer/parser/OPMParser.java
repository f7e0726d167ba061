/*
 * Splits a flat byte record into nested byte arrays laid out by a DataStructure, using field
 * definitions looked up through a RuleCacheManager. parse walks each Data entry in order, reading
 * its master row and then the rows of each detail group, while parseRow cuts each row into fields
 * by advancing one input pointer shared across the whole record. A field's width comes from its
 * definition or, when that width is zero, from getVariableLength, which reads an earlier parsed
 * field found through findLengthInfo. Repeat counts and lengths can only refer to values already
 * copied into the ArrayInput, so the order of the structure decides what each field can reference.
 */
package com.galtetia.transformer.parser;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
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
 * Holds one rule cache and no per-call state, so each parse call builds its result from scratch.
 */
public class OPMParser {

    /**
     * Resolves field ids to Field definitions for parseRow and getVariableLength; it is set once
     * in the constructor.
     */
    private RuleCacheManager rMgr = null;

    /**
     * Constructor
     * 
     * @throws TransformerException
     */
    public OPMParser(String path) throws TransformerException {
        try {
            // The field is always null at this point, so every construction fetches the cache for
            // the given path.
            if (rMgr == null) {
                rMgr = RuleCacheManager.getInstance(path);
            }
        } catch (RuleInterfaceException e) {
            // Rule cache failures are rethrown as TransformerException, keeping the original error
            // code and cause.
            throw new TransformerException(e.getErrorCode(), e.getMessage(), e);
        }
    }

    /**
     * parse data byte stream into structured byte array
     * 
     * @param dataIn
     * @param dataStructure
     * @return parsed data.
     * @throws TransformerException
     */
    public ArrayInput parse(byte[] dataIn, DataStructure dataStructure)
            throws TransformerException {

        ArrayInput parsedData = new ArrayInput();
        Data[] detail = null;
        Detail[] detailInfo = null;
        FieldGroup detailField = null;

        int nextPointer = 0;
        String recordDelimeter = null;
        byte[] delimByteArr = null;
        // The ArrayInput keeps its own copy of the raw input, while all parsing below still reads
        // from dataIn.
        byte[] tmpBytes = new byte[dataIn.length];
        System.arraycopy(dataIn, 0, tmpBytes, 0, dataIn.length);

        parsedData.setByteData(tmpBytes);
        try {
            if (dataStructure != null && dataStructure.getData() != null) {
                detail = dataStructure.getData();
                byte[][][] data = new byte[detail.length][][];
                byte[][][][][] allDetailedData = new byte[detail.length][][][][];
                int[][] repeatC = new int[detail.length][];
                // The three arrays are attached to parsedData before they are filled, so rows
                // written into them later in this call are visible to repeat-count and length
                // lookups.
                parsedData.setData(data);
                parsedData.setDetail(allDetailedData);
                parsedData.setRepeatCount(repeatC);
                // nextPointer is not reset between entries, so each Data entry continues reading
                // where the previous one stopped.
                for (int i = 0; i < detail.length; i++) {
                    // RECORD DELIMITER
                    FieldGroup masterInfo = detail[i].getMaster();
                    delimByteArr = null;
                    recordDelimeter = detail[i].getRecordDelimeter();
                    // Blank delimiters are ignored except a lone newline; for example "\r\n" trims
                    // to empty and is dropped, while "\n" becomes a one-byte delimiter.
                    if (recordDelimeter != null
                            && (recordDelimeter.trim().length() > 0 || recordDelimeter
                                    .equals("\n"))) {
                        // The delimiter is converted with the platform default charset.
                        delimByteArr = recordDelimeter.getBytes();
                    }
                    // get master field
                    if (masterInfo != null && masterInfo.getFields() != null) {
                        data[i] = new byte[masterInfo.getFields().length][];
                        // The master row counts as the last row only when the entry has no detail
                        // groups, so only then is the delimiter checked right after it.
                        nextPointer = parseRow(nextPointer, dataIn,
                                parsedData, masterInfo, data[i], i, -1, -1,
                                delimByteArr, detail[i].getDetail() == null
                                        || detail[i].getDetail().length == 0,
                                dataStructure.getLengths(), dataStructure);

                    }
                    // get detail field
                    if (detail[i].getDetail() != null) {
                        detailInfo = detail[i].getDetail();
                        allDetailedData[i] = new byte[detailInfo.length][][][];
                        repeatC[i] = new int[detailInfo.length];
                        for (int j = 0; j < detailInfo.length; j++) {
                            detailField = detailInfo[j].getDetail();
                            int repeat = 0;
                            // A configured count of zero or less is treated as unset, so a fixed
                            // count of zero cannot be configured and the count is always read from
                            // data instead.
                            if ((repeat = detailInfo[j].getRepeatCount()) <= 0) {
                                // read the repeat count from a previously parsed field
                                int dataIndex = detailInfo[j]
                                        .getRepeatCountDataIndex();
                                int fieldIndex = detailInfo[j]
                                        .getRepeatCountFieldIndex();
                                // A negative data index selects the header row, which parse itself
                                // never assigns on parsedData.
                                if (dataIndex < 0) {
                                    // use header to figure out
                                    if (parsedData.getHeader() == null
                                            || parsedData.getHeader().length < 0) {
                                        throw new TransformerException(
                                                ErrorCode.TRNS_INVALID_REPEAT_COUNT_DATA_INDEX,
                                                ErrorMessage
                                                        .getMessage(ErrorCode.TRNS_INVALID_REPEAT_COUNT_DATA_INDEX));
                                    } else if (parsedData.getHeader().length < fieldIndex) {
                                        throw new TransformerException(
                                                ErrorCode.TRNS_INVALID_REPEAT_COUNT_FIELD_INDEX,
                                                ErrorMessage
                                                        .getMessage(ErrorCode.TRNS_INVALID_REPEAT_COUNT_FIELD_INDEX));
                                    } else {
                                        try {
                                            // The header cell is decoded and parsed as a plain
                                            // decimal with no trimming, so padding such as " 3"
                                            // fails with TRNS_INVALID_REPEAT_COUNT_FORMAT.
                                            repeat = Integer
                                                    .parseInt(new String(
                                                            parsedData
                                                                    .getHeader()[fieldIndex]));
                                        } catch (NumberFormatException e) {
                                            throw new TransformerException(
                                                    ErrorCode.TRNS_INVALID_REPEAT_COUNT_FORMAT,
                                                    ErrorMessage
                                                            .getMessage(ErrorCode.TRNS_INVALID_REPEAT_COUNT_FORMAT),
                                                    e);
                                        }
                                    }

                                } else {
                                    // Otherwise the count comes from an already parsed master row,
                                    // such as this entry's own master, which is filled before its
                                    // details.
                                    if (parsedData.getData() == null
                                            || parsedData.getData().length < dataIndex) {
                                        throw new TransformerException(
                                                ErrorCode.TRNS_INVALID_REPEAT_COUNT_DATA_INDEX,
                                                ErrorMessage
                                                        .getMessage(ErrorCode.TRNS_INVALID_REPEAT_COUNT_DATA_INDEX));
                                    } else if (parsedData.getData()[dataIndex].length < fieldIndex) {
                                        throw new TransformerException(
                                                ErrorCode.TRNS_INVALID_REPEAT_COUNT_FIELD_INDEX,
                                                ErrorMessage
                                                        .getMessage(ErrorCode.TRNS_INVALID_REPEAT_COUNT_FIELD_INDEX));
                                    } else {
                                        try {
                                            // The same untrimmed decimal rule applies here, but
                                            // the format error is built from the code and cause
                                            // only.
                                            repeat = Integer
                                                    .parseInt(new String(
                                                            parsedData
                                                                    .getData()[dataIndex][fieldIndex]));
                                        } catch (NumberFormatException e) {
                                            throw new TransformerException(
                                                    ErrorCode.TRNS_INVALID_REPEAT_COUNT_FORMAT, e);
                                        }

                                    }

                                }
                            }
                            // Only a count read from data can reach this check, for example the
                            // text "-1".
                            if (repeat < 0) {
                                throw new TransformerException(
                                        ErrorCode.TRNS_INVALID_REPEAT_COUNT_VALUE,
                                        ErrorMessage
                                                .getMessage(ErrorCode.TRNS_INVALID_REPEAT_COUNT_VALUE));
                            }
                            // every row of a non-empty group consumes at least one byte
                            if (repeat > 0 && detailField != null
                                    && detailField.getFields() != null
                                    && detailField.getFields().length > 0
                                    && repeat > dataIn.length - nextPointer + 1) {
                                throw new TransformerException(
                                        ErrorCode.TRNS_INVALID_REPEAT_COUNT_VALUE,
                                        ErrorMessage
                                                .getMessage(ErrorCode.TRNS_INVALID_REPEAT_COUNT_VALUE));
                            }

                            // Row slots are allocated and the count recorded even when the group
                            // has no fields, in which case every row slot stays null.
                            allDetailedData[i][j] = new byte[repeat][][];
                            repeatC[i][j] = repeat;
                            for (int k = 0; k < repeat; k++) {
                                if (detailField == null
                                        || detailField.getFields() == null) {
                                    continue;
                                }
                                allDetailedData[i][j][k] = new byte[detailField
                                        .getFields().length][];
                                // Only the final row of the final detail group checks for the
                                // record delimiter, so if that group repeats zero times no row of
                                // this entry checks it.
                                nextPointer = parseRow(nextPointer, dataIn,
                                        parsedData, detailField,
                                        allDetailedData[i][j][k], i, j, k,
                                        delimByteArr,
                                        (detailInfo.length == j + 1)
                                                && (k + 1 == repeat),
                                        dataStructure.getLengths(),
                                        dataStructure);
                            }
                        }
                    }
                }
            }

        } catch (TransformerException e) {
            // Both kinds of failure are logged and rethrown unchanged; checked rule errors were
            // already converted further down.
            DefaultLogger.logE(e, "Fail to Parse DataStructure");
            throw e;
        } catch (RuntimeException e) {
            DefaultLogger.logE(e, "Fail to Parse DataStructure");
            throw e;
        }
        return parsedData;
    }

    /**
     * Returns the first entry whose data, detail and field indexes all match the field being
     * parsed, with detail index -1 for master rows. No match, including a null array, is a
     * TRNS_LENGTH_PARSING_ERROR naming the triple.
     */
    private LengthFieldInfo findLengthInfo(LengthFieldInfo[] lengthInfos,
            int dataIndex, int detailIndex, int fieldIndex)
            throws TransformerException {
        LengthFieldInfo result = null;
        if (lengthInfos != null) {
            for (int i = 0; i < lengthInfos.length; i++) {
                if (lengthInfos[i].getDataIndex() == dataIndex
                        && lengthInfos[i].getDetailIndex() == detailIndex
                        && lengthInfos[i].getFieldIndex() == fieldIndex) {
                    result = lengthInfos[i];
                    break;
                }
            }
        }
        if (result != null) {
            return result;
        }
        throw new TransformerException(ErrorCode.TRNS_LENGTH_PARSING_ERROR, "Length field for ("
                + dataIndex + "," + detailIndex + "," + fieldIndex
                + ") is not defined");
    }

    /**
     * Copies one row's fields from dataIn, starting at nextPointer, into dataArr, one slot per
     * field in group order, and returns the position after the row and any matched delimiter.
     * dataArr is already referenced from parsedData, so a variable field can take its length from
     * an earlier field in the same row but never from a later one.
     */
    private int parseRow(int nextPointer, byte[] dataIn, ArrayInput parsedData,
            FieldGroup fieldGroupList, byte[][] dataArr, int dataIndex,
            int detailIndex, int repeatIndex, byte[] delimByteArr,
            boolean isLastRow, LengthFieldInfo[] lengthInfos,
            DataStructure structure) throws TransformerException {
        FieldGroupMap[] fieldArr = fieldGroupList.getFields();
        for (int i = 0, length = fieldArr.length; i < length; i++) {
            Field fieldInfo = null;
            try {
                fieldInfo = rMgr
                        .getField(fieldGroupList.getFields()[i].getFieldId());
            } catch (RuleInterfaceException e) {
                throw new TransformerException(e.getErrorCode(), e.getMessage(), e);
            }
            // A defined length of zero marks a variable-length field, whose width is looked up by
            // this field's position (dataIndex, detailIndex, i).
            if (fieldInfo.getLength() == 0) { // variable length field
                int variableLegnth = getVariableLength(parsedData, repeatIndex,
                        findLengthInfo(lengthInfos, dataIndex, detailIndex, i),
                        structure);
                // A variable width must fit in the remaining input: with 10 bytes and nextPointer
                // 7, widths up to 3 pass and 4 fails.
                if (variableLegnth > dataIn.length - nextPointer) {
                    String[] param = ExUtil.params(dataIn.length, nextPointer,
                            variableLegnth);
                    throw new TransformerException(ErrorCode.TRNS_ARRAY_COPY_ERROR, ErrorMessage
                            .getMessage(ErrorCode.TRNS_ARRAY_COPY_ERROR, param), param);
                }
                dataArr[i] = new byte[variableLegnth];
            } else {
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV("field [" + fieldInfo.getName()
                            + "], length = " + fieldInfo.getLength());
                }
                // Fixed-width fields are not checked against the remaining input here; a shortfall
                // is handled at the copy below.
                dataArr[i] = new byte[fieldInfo.getLength()];
            }
            try {
                // copy no more than the bytes remaining in the input
                int size = dataArr[i].length;
                // With 10 bytes, nextPointer 8 and a 4-byte field, only bytes 8 and 9 are copied
                // and the last two bytes of the field stay zero.
                if (dataIn.length - nextPointer < dataArr[i].length) {
                    size = dataIn.length - nextPointer;
                }

                System.arraycopy(dataIn, nextPointer, dataArr[i], 0, size);
            } catch (ArrayIndexOutOfBoundsException e) {
                // An out-of-range copy is reported as TRNS_ARRAY_COPY_ERROR with the input length,
                // the pointer and the field width.
                String[] param = ExUtil.params(dataIn.length, nextPointer,
                        dataArr[i].length);
                throw new TransformerException(ErrorCode.TRNS_ARRAY_COPY_ERROR, ErrorMessage
                        .getMessage(ErrorCode.TRNS_ARRAY_COPY_ERROR, param), param);
            }
            // The pointer moves by the full field width even after a short copy, so in the example
            // above it becomes 12, past the end of the input.
            nextPointer += dataArr[i].length;
        }
        // the record delimiter follows the last row of a record
        if (isLastRow && delimByteArr != null
                && dataIn.length - nextPointer >= delimByteArr.length) {
            // The delimiter is consumed only when it fits and every byte matches; a missing or
            // different delimiter is not an error and leaves the pointer unchanged.
            boolean matched = true;
            for (int d = 0; d < delimByteArr.length; d++) {
                if (dataIn[nextPointer + d] != delimByteArr[d]) {
                    matched = false;
                    break;
                }
            }
            if (matched) {
                nextPointer += delimByteArr.length;
            }
        }
        return nextPointer;
    }

    /**
     * Reads the width of a variable-length field from the already parsed cell named by
     * lengthFieldInfo, then subtracts its diff value. The source row is the header for a negative
     * data index, the master row of that entry for a negative detail index, and otherwise the
     * detail row at the caller's repeatIndex, which is the row currently being parsed.
     */
    private int getVariableLength(ArrayInput dataIn, int repeatIndex,
            LengthFieldInfo lengthFieldInfo, DataStructure updatedStructure)
            throws TransformerException {
        int fileResult = 0;
        int dataIndex = lengthFieldInfo.getLengthDataIndex();
        int detailIndex = 0;
        detailIndex = lengthFieldInfo.getLengthDetailIndex();
        int columnIndex = lengthFieldInfo.getLengthFieldIndex();
        byte[][] data = null;
        if (dataIndex < 0) {
            if (dataIn.getHeader() == null) {
                throw new TransformerException(ErrorCode.TRNS_ILLEGAL_DATA_INDEX, ErrorMessage
                        .getMessage(ErrorCode.TRNS_ILLEGAL_DATA_INDEX));
            }
            data = dataIn.getHeader();
        } else if (detailIndex < 0) {
            if (dataIn.getData() == null || dataIn.getData().length <= dataIndex) {
                throw new TransformerException(ErrorCode.TRNS_ILLEGAL_DATA_INDEX, ErrorMessage
                        .getMessage(ErrorCode.TRNS_ILLEGAL_DATA_INDEX));
            }
            data = dataIn.getData()[dataIndex];
        } else {
            if (dataIn.getDetail() == null
                    || dataIn.getDetail().length <= dataIndex
                    || dataIn.getDetail()[dataIndex] == null
                    || dataIn.getDetail()[dataIndex].length <= detailIndex) {
                String[] param = ExUtil.params(dataIndex);
                throw new TransformerException(ErrorCode.TRNS_ILLEGAL_DETAIL_INDEX, ErrorMessage
                        .getMessage(ErrorCode.TRNS_ILLEGAL_DETAIL_INDEX, param), param);
            }
            data = dataIn.getDetail()[dataIndex][detailIndex][repeatIndex];
        }

        // A negative column index is rejected here as well.
        if (data.length < columnIndex || columnIndex < 0) {
            throw new TransformerException(ErrorCode.TRNS_ILLEGAL_COL_INDEX, ErrorMessage
                    .getMessage(ErrorCode.TRNS_ILLEGAL_COL_INDEX));
        }
        // A null cell means the referenced field has not been parsed yet, for example a length
        // field placed after the field it sizes.
        if (data[columnIndex] == null) {
            throw new TransformerException(ErrorCode.TRNS_LENGTH_PARSING_ERROR, ErrorMessage
                    .getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR));
        }
        int length = 0;
        try {
            FieldGroup fieldGroup = null;
            if (dataIndex < 0) {
                // the structure holds no header fields, so a header length is read as digits
            } else if (detailIndex < 0) {
                fieldGroup = updatedStructure.getData()[dataIndex].getMaster();
            } else {
                fieldGroup = updatedStructure.getData()[dataIndex].getDetail()[detailIndex]
                        .getDetail();
            }
            // The length field's own definition decides how its bytes are read; header cells have
            // no definition and fall through to the decimal branch.
            Field fieldInfo = fieldGroup == null ? null : rMgr.getField(fieldGroup.getFields()[columnIndex]
                    .getFieldId());
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("getVariableLength field info- "
                                + fieldInfo);
            }
            // type 3: binary length field
            if (fieldInfo != null && fieldInfo.getType() == 3) {
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {

                    DefaultLogger.logV("getVariableLength dataIndex ["
                            + dataIndex + "] detailIndex [" + detailIndex
                            + "] columnIndex [" + columnIndex + "]");

                    DefaultLogger
                            .logV("getVariableLength data["
                                    + columnIndex + "].length"
                                    + data[columnIndex].length);
                    DefaultLogger.logV("getVariableLength data["
                            + columnIndex + "]" + new String(data[columnIndex]));
                }
                // The cell was allocated at its declared width, so the read normally fits; a read
                // that runs past the end of the cell raises an IOException, which becomes
                // TRNS_LENGTH_PARSING_ERROR below.
                ByteArrayInputStream bais = new ByteArrayInputStream(
                        data[columnIndex]);
                DataInputStream dis = new DataInputStream(bais);
                // Binary lengths are read big-endian by DataInputStream. Sizes 1 and 2 are
                // unsigned (0 to 255, 0 to 65535). Size 8 is cut down to an int.
                switch (fieldInfo.getLength()) {
                case 1:
                    length = dis.readUnsignedByte();
                    break;
                case 2:
                    // readChar reads two bytes unsigned, so the bytes 0x01 0x2C give 300.
                    length = (int) dis.readChar();
                    break;
                case 4:
                    length = dis.readInt();
                    break;
                case 8:
                    length = (int) dis.readLong();
                    break;
                default:
                    throw new TransformerException(
                            ErrorCode.TRNS_LENGTH_PARSING_ERROR,
                            "Unsupported field length "
                                    + fieldInfo.getLength()
                                    + ". 2 and 4 are available. :"
                                     + ErrorMessage
                                            .getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR));
                }
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger
                            .logV("getVariableLength data parsed length in Parser : ["
                                    + length + "]");
                }

            } else if (fieldInfo != null && fieldInfo.getType() == 2) { // type 2: date
                // A date-typed field cannot hold a length, so it is rejected outright.
                throw new TransformerException(
                        ErrorCode.TRNS_LENGTH_PARSING_ERROR,
                        "Date format can not used for length field :"
                                + ErrorMessage
                                        .getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR));
            } else {
                // Text lengths are trimmed before parsing, so " 12" gives 12, unlike the repeat
                // counts read in parse.
                length = Integer.parseInt(new String(data[columnIndex]).trim());
            }
        } catch (NumberFormatException ne) {
            // Each decoding failure is reported as TRNS_LENGTH_PARSING_ERROR with the original
            // exception kept as the cause.
            TransformerException ex = new TransformerException(
                    ErrorCode.TRNS_LENGTH_PARSING_ERROR, ErrorMessage
                            .getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR));
            ex.initCause(ne);
            throw ex;
        } catch (RuleInterfaceException e) {
            TransformerException ex = new TransformerException(
                    ErrorCode.TRNS_LENGTH_PARSING_ERROR, ErrorMessage
                            .getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR));
            ex.initCause(e);
            throw ex;
        } catch (IOException e) {
            TransformerException ex = new TransformerException(
                    ErrorCode.TRNS_LENGTH_PARSING_ERROR, ErrorMessage
                            .getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR));
            ex.initCause(e);
            throw ex;
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("getVariableLength length[" + length
                    + "]lengthInfo :" + lengthFieldInfo);
        }

        // A stored 20 with diff 4 gives a 16-byte field, while a stored 4 with diff 4 gives 0 and
        // fails below, so a variable field is never empty.
        fileResult = length - lengthFieldInfo.getDiffValue();
        if (fileResult > 0) {
            return fileResult;
        }
        throw new TransformerException(ErrorCode.TRNS_LENGTH_PARSING_ERROR, ErrorMessage
                .getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR));
    }
}
