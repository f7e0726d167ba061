/*
 * Turns one raw string value into a typed value according to a rule Field, for subclasses that
 * build message parts. convertType first settles the output length: it uses the field's own
 * length, or, when that is zero, finds the matching LengthFieldInfo with findLengthInfo and reads
 * the length from another input column with getVariableLength. It then fills a null value,
 * shortens overlong input and switches on the field type. The result is a String, a number, a Date
 * or Timestamp, a byte array or a CacheKey. Binary and date types go on to decode, isNano and
 * getTimeStamp.
 */
package com.galtetia.transformer.maker;

import com.galtetia.common.Common;
import com.galtetia.common.database.CacheKey;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.data.LengthFieldInfo;
import com.galtetia.transformer.exception.TransformerException;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;

/**
 * 설명 : 전문partBuilder super class 이다.
 */
public class Maker {

  protected RuleCacheManager _rMgr;
  /**
   * to get variable length message, need length field information
   * 
   * @param inputData
   * @param dataField
   * @param factorInfo
   *          length field info
   * @return
   * @throws TransformerException
   */
  @SuppressWarnings("unused")
  protected int getVariableLength(String[] inputData, FieldGroupMap dataField,
      LengthFieldInfo factorInfo) throws TransformerException {
    int lenFactor;
    byte[] factorValue;

    // The length-data index is only range-checked here; the value itself is read through the
    // length-field index.
    lenFactor = factorInfo.getLengthDataIndex();
    int lenFactorField = factorInfo.getLengthFieldIndex();
    if (lenFactor < 0) {
      String params[] = ExUtil.params(lenFactor);
      throw new TransformerException(ErrorCode.TRNS_ILLEGAL_DATA_INDEX, ErrorMessage.getMessage(ErrorCode.TRNS_ILLEGAL_DATA_INDEX, params), params);
    }
    // A length column past the end of the input row cannot be read, so this is reported as an
    // illegal column index rather than an array error.
    if (inputData.length <= lenFactorField) {
      String params[] = ExUtil.params(lenFactorField, inputData.length);
      throw new TransformerException(ErrorCode.TRNS_ILLEGAL_COL_INDEX, ErrorMessage.getMessage(ErrorCode.TRNS_ILLEGAL_COL_INDEX, params), params);
    }
    if (inputData[lenFactorField] == null) {
      String[] params = ExUtil.params(lenFactorField);
      throw new TransformerException(ErrorCode.TRNS_NO_COLUMN_DATA, ErrorMessage.getMessage(ErrorCode.TRNS_NO_COLUMN_DATA, params), params);
    }
    // The column is turned into bytes and back into a String with the default charset before
    // parsing.
    factorValue = inputData[lenFactorField].getBytes();

    int length;
    try {
      // Surrounding blanks are trimmed, so a padded length such as "  120" parses to 120.
      length = Integer.parseInt(new String(factorValue).trim());
    } catch (NumberFormatException e) {
      String params[] = ExUtil.params(lenFactorField, new String(factorValue));
      throw new TransformerException(ErrorCode.TRNS_LENGTH_PARSING_ERROR, ErrorMessage.getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR, params), params, e);

    }

    // The parsed length can include bytes that are not part of this field, and the diff value
    // removes them. For example, 120 with diff 20 gives 100, while a diff of 120 or more gives a
    // non-positive length and fails below.
    int diff = dataField.getDiffValue();
    length -= diff;
    if (length <= 0) {
      String[] params = ExUtil.params(lenFactorField, length);
      throw new TransformerException(ErrorCode.TRNS_LENGTH_PARSING_FAIL, ErrorMessage.getMessage(ErrorCode.TRNS_LENGTH_PARSING_FAIL, params), params);
    }
    return length;
  }

  /**
   * 길이 데이터필드 왔을때 해당 length information 을 찾기 위해서는 3가지 지수가 필요하다
   * 
   * @param factors
   * @param dataIndex
   * @param dataSeq
   * @param depth
   * @return
   * @throws TransformerException
   */
  protected LengthFieldInfo findLengthInfo(LengthFieldInfo[] factors, int dataIndex, int dataSeq,
      int depth) throws TransformerException {
    // The scan is linear, and the first entry matching all three indexes wins, so duplicate
    // entries after it are never seen.
    if (factors != null) {
      for (int i = 0; i < factors.length; i++) {
        if (factors[i].getDataIndex() == dataIndex && factors[i].getDetailIndex() == dataSeq
            && factors[i].getFieldIndex() == depth) {
          return factors[i];
        }
      }
    }

    // A null array and an array with no match both end here, so callers always get a usable
    // LengthFieldInfo or an exception.
    throw new TransformerException(ErrorCode.TRNS_LENGTH_PARSING_ERROR, "Length field for ("
        + dataIndex + "," + dataSeq + "," + depth + ") is not defined");
  }

  /**
   * @param rawData 입력받는 데이터<br> @param field 변환 규칙 정보<br> @param
   * inputData 입력 전체 데이터<br> @param dataField 변환 정보 전체<br> @param dataIndex
   * 현재 진행중인 part index<br> @param dataSeq data index 에서 현재 몇번째 아이템을 변환하고
   * 있는지에 대한 값<br> @param startPos 현재 변환을 수행하고 있는 field index(position)<br> @return
   * 변환된 값 @throws TransformerException 변환 실패 시
   */
  protected Object convertType(String rawData, Field field, String[] inputData,
      FieldGroupMap dataField, int dataIndex, int dataSeq, int startPos, LengthFieldInfo[] factors)
      throws TransformerException {
    // Shorthand that never uses target encoding, so null input is always replaced by fill
    // characters or rejected.
    return convertType(rawData, field, inputData, dataField, dataIndex, dataSeq, startPos, factors, false );
  }

  protected Object convertType(String rawData, Field field, String[] inputData,
      FieldGroupMap dataField, int dataIndex, int dataSeq, int startPos, LengthFieldInfo[] factors, boolean useTargetEncoding)
      throws TransformerException {
    int len = field.getLength();
    LengthFieldInfo factor;
    String data = rawData;
    // A declared length of zero marks a variable-length field; its real length comes from the
    // input row, using the current part index, item sequence and field position.
    if (len == 0) {
      factor = findLengthInfo(factors, dataIndex, dataSeq, startPos);
      len = getVariableLength(inputData, dataField, factor);
    }
    if (data == null) {
      // With target encoding on, null passes through unchanged and no fill is made.
      if(useTargetEncoding) {
        return data;
      }
      // An unset (zero) fill char falls back by type: a space for types 0 and 4, '0' for type 1.
      // Any other type has no default and a null value is rejected.
      byte fillChar = field.getFillChar();
      if(fillChar == (byte)0){
        if(field.getType() == 0 || field.getType() == 4){
          fillChar = ' ';
        }else if(field.getType() == 1){
          fillChar = '0';
        }else{
          String[] tobeAdded = ExUtil.params(field.getName(), "null data is not allowed");
          throw new TransformerException(ErrorCode.TRNS_NO_DATA, ErrorMessage.getMessage(ErrorCode.TRNS_NO_DATA, tobeAdded), tobeAdded);
        }
      }else{
        if(fillChar == 0){
          if(field.getType() == 0 || field.getType() == 4){
            fillChar = ' ';
          }else if(field.getType() == 1){
            fillChar = '0';
          }
        }
      }
      // The fill buffer is sized from field.getLength(), not from the resolved len.
      byte[] tmpData = new byte[field.getLength()];
      for(int i = 0; i < field.getLength(); i++){
        tmpData[i] = fillChar;
      }
      data = new String(tmpData);
    }
    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT(field.getName() + " convertType() source. ...[" + data + "]");
    byte[] input = data.getBytes();
    // The comparison is in bytes, not characters, so multibyte text can exceed len even when it
    // has fewer characters.
    if (len < input.length) {// warning! input data is longer than result length!!!
      // When the transformer.notrim property is true, the overlong value is kept whole and only
      // logged.
      if(Common.getPropertyBoolean("transformer.notrim")){
        if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
          DefaultLogger.logN(field.getName() + " input data length is longer than output length. but no trim flag is on. just proceed with wrong data " + input.length + " vs " + len + "[" + data + "]");
      }else{
        if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
          DefaultLogger.logN(field.getName() + " input data length is longer than output length. trim result data " + input.length + " ->" + len + "[" + data + "]");
        // Left-aligned fields keep the leading bytes, others keep the trailing ones. For example,
        // "ABCDEFG" with len 5 becomes "ABCDE" or "CDEFG".
        if (field.getAlignType() == Constants.ALIGN_LEFT) {
          data = new String(input, 0, len);
        } else {
          data = new String(input, input.length - len, len);
        }
      }
    }
    switch (field.getType()) {
      // Binary input: a null raw value yields the fill bytes. A trimmed value over 1024 characters
      // is always taken as Base64. Otherwise an existing file path is read, and anything else is
      // decoded as Base64.
      case 3: // input data is a file path or base-64 encoded data
        if (rawData == null) return data.getBytes(); // no value: the field filled with its fill char
        if(rawData.trim().length() > 1024){
          try {
            return decode(rawData.trim());
          } catch (TransformerException e) {
            throw e;
          }
        } 
        File binary = new File(rawData.trim());
        if (!binary.exists()) {
          try {
            return decode(rawData.trim());
          } catch (TransformerException e) {
            throw e;
          }
        } else {
          long length = binary.length();
          byte[] bytes = new byte[(int) length];
          
          FileInputStream is = null;
          int read = 0;
          try {
            is = new FileInputStream(binary);
            // A single read call is relied on to fill the whole buffer, and any shortfall is
            // caught by the byte-count check below.
            read = is.read(bytes);
          } catch (Exception e) {
            throw new TransformerException(ErrorCode.TRNS_CONVERT_BINARY_FAIL, e);
          } finally {
              try {is.close();} catch(Exception ex) {}
          }
          if(read != (int) length){
          	String[] tobeAdded = ExUtil.params("failed to read file data. read length " + read + " expected length " + length);
            throw new TransformerException(ErrorCode.TRNS_CONVERT_BINARY_FAIL, ErrorMessage.getMessage(ErrorCode.TRNS_CONVERT_BINARY_FAIL, tobeAdded), tobeAdded);
          }
          return bytes;
        }
      case 1: // number
        // Number formatting works from rawData, not from the truncated data. A blank value becomes
        // "", which formats to all fill chars, for example "00000" and so Long 0 for len 5.
        if (rawData == null || rawData.trim().length() <= 0) {
          if(useTargetEncoding) return null;
          if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN(field.getName() + " is not null field but value is null. set default value with fill char");
          rawData = "";
        }

        int org_len = rawData.trim().length();
        int new_len = field.getLength();

        data = rawData.trim();
        byte fillChar = field.getFillChar();
        // A zero or space fill char (byte 32) is replaced by '0', so numeric padding never yields
        // blanks that the Long parse below would reject.
        if(fillChar == 0 || fillChar == 32){
          if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT(field.getName() + " current fill char [" + fillChar + "] is changed to [" + (byte) '0' + "]");
          fillChar = (byte) '0';
        }

        byte[] dataByte = data.getBytes();
        byte[] result = new byte[len];
        byte minusChar = '-';
        // A value starting with '-' is returned as its bytes unchanged, with no padding or cutting
        // to len.
        if (dataByte.length > 0 && dataByte[0] == minusChar) {
          if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("[" + field.getName() + "] value is minus value.[" + data + "]. skip formatting.");
          result = dataByte;
        } else {        	
	        // Left alignment pads on the right, so "42" with len 5 becomes "42000", which parses
	        // as 42000. Right alignment pads on the left, giving "00042", which parses as 42.
	        if (field.getAlignType() == Constants.ALIGN_LEFT) {
	          System.arraycopy(dataByte, 0, result, 0, (len - dataByte.length) > 0 ? dataByte.length : len);
	          for (int i = dataByte.length; i < result.length; i++) {
	            result[i] = fillChar;
	          }
	        } else {
        		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT(field.getName() + " field length [" + len + "] value length [" + result.length + "]");
            // A right-aligned value longer than len keeps its first len bytes.
            if (dataByte.length > len) {
              System.arraycopy(dataByte, 0, result, 0, len);
            } else {
	        		for (int i = 0; i < result.length; i++) { result[i] = fillChar;}
              System.arraycopy(dataByte, 0, result, len - dataByte.length, dataByte.length);
            }
	        }
        }
        String val = new String(result);
        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("maker converted  value " + val);

        // A value longer than 15 characters that contains '.' or 'E' becomes a BigDecimal, so its
        // digits are not rounded to double precision. A shorter value with '.' or 'E' becomes a
        // Double, and any other value becomes a Long.
        if ((val.indexOf('.') != -1 || val.indexOf('E') != -1) && val.length() > 15) {
          return new BigDecimal(val);
        }

        if (val.indexOf('.') != -1) {
          return new Double(val);
        } else if (val.indexOf('E') != -1) {
          return new Double(val);
        } else {
          return new Long(val);
        }
      case 4:
        // Type 4 wraps the length-adjusted string in a CacheKey without further parsing.
        return new CacheKey(data);
      case 2: // date
        try {
          // A blank date yields null instead of a parse error.
          if (data.trim().length() <= 0) {
            if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("date type value length is shorter than 1.[" + data + "]. return null");
            return null;
          }
          if(field.getFormat() == null || field.getFormat().trim().length() <= 0){
            String[] tobeAdded = ExUtil.params(field.getName() + ":" + field.getFormat(), data);
            throw new TransformerException(ErrorCode.TRNS_CONVERT_DATEFORMAT_ERROR, ErrorMessage.getMessage(ErrorCode.TRNS_CONVERT_DATEFORMAT_ERROR, tobeAdded), tobeAdded);
          }
          // More than three 'S' letters mean a fraction finer than milliseconds, which
          // SimpleDateFormat cannot hold, so a Timestamp is built instead.
          if (field.getFormat().indexOf('S') != -1 && isNano(field.getFormat())) {
            try {
              return getTimeStamp(field.getFormat(), data);
            } catch (Exception e) {
              DefaultLogger.logE(e, "failed to convert timestamp.[" + field.getName() + "][" + field.getFormat() + "]");
              String[] tobeAdded = ExUtil.params(field.getName() + ":" + field.getFormat(), data);
              throw new TransformerException(ErrorCode.TRNS_CONVERT_DATEFORMAT_ERROR, ErrorMessage.getMessage(ErrorCode.TRNS_CONVERT_DATEFORMAT_ERROR, tobeAdded), tobeAdded, e);
            }
          } else {
            // A new SimpleDateFormat is made on each call, and nothing else shares it.
            SimpleDateFormat sdf = new SimpleDateFormat(field.getFormat());
            return sdf.parse(data);
          }
        } catch (ParseException e) {
          String[] tobeAdded = ExUtil.params(field.getName() + ":" + field.getFormat(), data);
          throw new TransformerException(ErrorCode.TRNS_CONVERT_DATEFORMAT_ERROR, ErrorMessage.getMessage(ErrorCode.TRNS_CONVERT_DATEFORMAT_ERROR, tobeAdded), tobeAdded, e);
        }
      default:
        // Type 0 and any other unlisted type return the filled and length-adjusted string
        // unchanged.
        return data;
    }
  }

  private byte[] decode(String data) throws TransformerException{
    try {
      // Decoding uses Apache Commons Codec Base64 on the trimmed text's bytes. Any exception it
      // throws is wrapped as a binary conversion failure.
      return Base64.decodeBase64(data.trim().getBytes());
    } catch(Exception e) {
      throw new TransformerException(ErrorCode.TRNS_CONVERT_BINARY_FAIL, "failed to decode encoded string", e);
    }
  }

  /**
   * Counts every 'S' in the pattern, wherever it appears, not only a run of consecutive ones.
   */
  protected boolean isNano(String fmt){
    char[] fmtCharArr = fmt.toCharArray();
    int countS = 0;
    for(int i = 0; i < fmtCharArr.length; i++){
      if(fmtCharArr[i] == 'S'){
        countS++;
      }
    }
    if(countS > 3){
      return true;
    }
    return false;
  }
  /**
   * The format and the value are matched by position. Everything before the first 'S' is parsed as
   * a date with the same-length prefix of the format, and all value characters from that position
   * onward are read as one integer fraction.
   */
  protected Timestamp getTimeStamp(String fmt, String date){
    char[] fmtCharArr = fmt.toCharArray();
    int i = 0;

    for(; i < fmtCharArr.length; i++){
      if(fmtCharArr[i] == 'S') break;
    }

    // The fraction is multiplied by 1000 to give nanoseconds, so six fraction digits "123456"
    // become 123456000. Seven or more digits can exceed the range that setNanos accepts.
    int nanosec = Integer.parseInt(date.substring(i));
    nanosec = nanosec * 1000;
    if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("date format = " + fmt.substring(0, i) + ", nano value = " + nanosec);
    Date dt = Utility.getDate(fmt.substring(0, i), date.substring(0, i));
    Timestamp ts = new Timestamp(dt.getTime());

    // setNanos replaces the whole fractional second, so any milliseconds from the date parse are
    // overwritten by the parsed fraction.
    ts.setNanos(nanosec);
    if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("timestamp value = " + ts.toString());

    return ts;
  }
}
