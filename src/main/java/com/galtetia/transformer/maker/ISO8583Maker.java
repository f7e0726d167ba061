/*
 * Builds an ISO 8583 message as one byte array from per-position byte arrays, using the field
 * definitions in a DataStructure. combine first decides whether a secondary bitmap is needed. It
 * then makes a sizing pass that marks each present field in a '0'/'1' bit string and sums its
 * encoded length, and finally allocates the result and makes a writing pass in the same field
 * order. Entry 0 holds the MTI, 1 the primary bitmap, 2 the secondary bitmap, 3 to 65 the primary
 * fields and 66 to 129 the secondary fields. getBitMapBytes encodes the bit strings and
 * getLengthByte builds ASCII length prefixes.
 */
package com.galtetia.transformer.maker;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.data.ISOMessage;
import com.galtetia.transformer.common.ArrayInput;
import com.galtetia.transformer.common.Output;

public class ISO8583Maker {

  /**
   * Fixed fields take the defined length whole: shorter data is space-padded and longer data is
   * cut.
   */
  private final int FIXED_LEN = 0;

  /**
   * For the variable types the code equals the number of ASCII digits in the length prefix, so the
   * sizing pass adds the code itself to the data length.
   */
  private final int L_VAR = 1;

  private final int LL_VAR = 2;

  private final int LLL_VAR = 3;

  /**
   * Expects input.getData()[0] to hold 130 entries, one per position, and a definition in part for
   * each position that has data. A null or empty entry counts as absent.
   */
  public Output combine(ArrayInput input, DataStructure part) {
    ISOMessage[] iso = part.getIsoMessages();
    byte[][] data = input.getData()[0];
    int totalLen = 0;
    boolean hasBitMap2 = false;
    byte[] bitMap1 ;
    byte[] bitMap2 ;
    bitMap1 = new byte[64];
    bitMap2 = new byte[64];
    bitMap1[0] = '0';
    // Any non-empty entry from 66 to 129 sets the first primary bit, which flags a secondary
    // bitmap. The scan stops at the first one found.
    for (int i = 66; i < 130; i++) {
      if (data[i] == null) continue;
      if (data[i].length == 0) continue;
      hasBitMap2 = true;
      bitMap1[0] = '1';
      break;
    }
    // Sizing pass. Entries 0 and 1 always count at their fixed length, and entry 2 counts only
    // with a secondary bitmap. Entry i maps to bit string position i - 2, so bitMap1[0] keeps the
    // value set above.
    for (int i = 0; i < 66; i++) {
      if (i < 2) {
        totalLen += iso[i].getFieldLength();
        continue;
      } else if (i == 2) {
        // bit map2
        if (hasBitMap2) totalLen += iso[i].getFieldLength();
        continue;
      }
      if (data[i] == null) {
        bitMap1[i - 2] = '0';
        continue;
      } else if (data[i].length == 0) {
        bitMap1[i - 2] = '0';
        continue;
      }
      if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("isoMessage[" + i + "][" + new String(data[i]) + "]"
          + totalLen);
      int lenType = iso[i].getFieldLengthType();
      if (lenType == FIXED_LEN) {
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("isoInfo[" + i
            + "].getFieldLengthType() - FIXED_LEN " + iso[i].getFieldLength());
        totalLen += iso[i].getFieldLength();
      } else {
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("isoInfo[i].getFieldLengthType()"
            + (lenType + (data[i] == null ? 0 : data[i].length)));
        // A variable field adds its prefix digits plus its data; for example, an LL_VAR field with
        // 11 bytes adds 2 + 11 = 13.
        totalLen += (lenType + (data[i] == null ? 0 : data[i].length));
      }
      bitMap1[i - 2] = '1';
    }
    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("totalLength " + totalLen);
    if (hasBitMap2) {
      // Same sizing for entries 66 to 129, mapped to bitMap2 position i - 66.
      for (int i = 66; i < 130; i++) {
        if (data[i] == null) {
          bitMap2[i - 66] = '0';
          continue;
        } else if (data[i].length == 0) {
          bitMap2[i - 66] = '0';
          continue;
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("isoMessage[" + i + "][" + new String(data[i])
            + "]");
        int lenType = iso[i].getFieldLengthType();
        if (lenType == FIXED_LEN) {
          totalLen += iso[i].getFieldLength();
        } else {
          totalLen += (lenType + (data[i] == null ? 0 : data[i].length));
        }
        bitMap2[i - 66] = '1';
      }
    }
    // The result is exactly the summed size, so the writing pass must advance in the same order
    // and by the same amounts.
    byte[] result = new byte[totalLen];
    int dataIndex;
    int destPos = 0;
    // MTI
    System.arraycopy(data[0], 0, result, 0, 4);
    destPos += 4;

    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN(new String(bitMap1) + ":" + bitMap1.length);
    // Replaces the caller's entry 1 with the encoded primary bitmap. Field type 0 gives 8 binary
    // bytes, otherwise 16 hex characters, and exactly iso[1].getFieldLength() bytes are copied.
    data[1] = getBitMapBytes(iso[1].getFieldType() == 0, bitMap1);
    
    System.arraycopy(data[1], 0, result, destPos, iso[1].getFieldLength());
    destPos += iso[1].getFieldLength();
    // dataIndex is the write cursor for every field after the primary bitmap.
    dataIndex = destPos;
    
    // the secondary bit map is written as field 2 in the loop below
    if (hasBitMap2) {
      // The secondary bitmap reuses the primary bitmap's field type, so both share one encoding.
      data[2] = getBitMapBytes(iso[1].getFieldType() == 0, bitMap2);
    }

    // Position 0 is '1' only with a secondary bitmap, so entry 2 is written here as an ordinary
    // field.
    for (int i = 2; i < 66; i++) {
      if (bitMap1[i - 2] != '1') continue;
      int lenType = iso[i].getFieldLengthType();

      if (lenType == FIXED_LEN) {
        int delta;
        // Shorter data is copied and right-padded with spaces; for example, 3 bytes in a 6-byte
        // field give the data and then 3 spaces. Equal or longer data is cut to the defined
        // length.
        if((delta = iso[i].getFieldLength() - data[i].length) > 0){
          if (DefaultLogger.getLevel() > 0) 
            DefaultLogger.logW(" " + i + "," + data[i].length + "," + result.length + "," + dataIndex + "," + iso[i].getFieldLength());
          System.arraycopy(data[i], 0, result, dataIndex, data[i].length);
          for(int j = data[i].length; j < iso[i].getFieldLength(); j++){
            result[j + dataIndex] = (byte)' ';
          }
        }else{
          try {
            // A failing copy, such as one running past the result, is logged with the field's
            // sizes and rethrown unchanged.
            System.arraycopy(data[i], 0, result, dataIndex, iso[i].getFieldLength());
          } catch (RuntimeException e) {
            DefaultLogger.logE(e.getMessage() + " - " + i + "," + data[i].length + ","+ result.length + "," + dataIndex + "," + iso[i].getFieldLength());
            throw e;
          }
        }
        dataIndex += iso[i].getFieldLength();
      } else if (lenType == L_VAR) {
        // Each variable field is written as its ASCII length prefix followed by the raw data.
        System.arraycopy(getLengthByte(data[i].length, 1), 0, result, dataIndex, 1);
        dataIndex++;
        System.arraycopy(data[i], 0, result, dataIndex, data[i].length);
        dataIndex += data[i].length;
      } else if (lenType == LL_VAR) {
        System.arraycopy(getLengthByte(data[i].length, 2), 0, result, dataIndex, 2);
        dataIndex += 2;
        System.arraycopy(data[i], 0, result, dataIndex, data[i].length);
        dataIndex += data[i].length;
      } else if (lenType == LLL_VAR) {
        System.arraycopy(getLengthByte(data[i].length, 3), 0, result, dataIndex, 3);
        dataIndex += 3;
        System.arraycopy(data[i], 0, result, dataIndex, data[i].length);
        dataIndex += data[i].length;
      }
    }

    if (hasBitMap2) {
      for (int i = 66; i < 130; i++) {
        if (bitMap2[i - 66] != '1') continue;
        int lenType = iso[i].getFieldLengthType();
        if (lenType == FIXED_LEN) {
          // Pads and truncates fixed fields just as the primary loop does, through a single
          // Math.min path.
          int copyLen = Math.min(data[i].length, iso[i].getFieldLength());
          System.arraycopy(data[i], 0, result, dataIndex, copyLen);
          for (int j = copyLen; j < iso[i].getFieldLength(); j++) {
            result[j + dataIndex] = (byte) ' ';
          }
          dataIndex += iso[i].getFieldLength();
        } else if (lenType == L_VAR) {
          System.arraycopy(getLengthByte(data[i].length, 1), 0, result, dataIndex, 1);
          dataIndex += 1;
          System.arraycopy(data[i], 0, result, dataIndex, data[i].length);
          dataIndex += data[i].length;
        } else if (lenType == LL_VAR) {
          System.arraycopy(getLengthByte(data[i].length, 2), 0, result, dataIndex, 2);
          dataIndex += 2;
          System.arraycopy(data[i], 0, result, dataIndex, data[i].length);
          dataIndex += data[i].length;
        } else if (lenType == LLL_VAR) {
          System.arraycopy(getLengthByte(data[i].length, 3), 0, result, dataIndex, 3);
          dataIndex += 3;
          System.arraycopy(data[i], 0, result, dataIndex, data[i].length);
          dataIndex += data[i].length;
        }
      }
    }
    return new Output(result);
  }

  /**
   * bit string should be align by byte boundary
   * 
   * @param isNumber
   *          true for 8 binary bytes, false for 16 hex characters
   * @param bitString
   *          49 ('1') where the data exists, 48 ('0') if not
   * @return encoded bit map
   */
  private byte[] getBitMapBytes(boolean isNumber, byte[] bitString) {
    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT(">ISO8583Maker.getBitMapBytes(boolean, byte[]) :"
        + isNumber + ",[" + new String(bitString) + "]");
    byte[] result;
    int value;
    String tmp;
    if (isNumber) {
      result = new byte[8];
      for (int i = 0; i < 8; i++) {
        // Each group of 8 characters, starting at offset i << 3, is parsed as base 2; for example,
        // "10000010" gives 130, stored as one byte 0x82.
        tmp = new String(bitString, i << 3, 8);
        value = Integer.parseInt(tmp, 2);
        result[i] = (byte) value;
      }
    } else {
      result = new byte[16];
      for (int i = 0; i < 8; i++) {
        tmp = new String(bitString, i << 3, 8);
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("bitMap[" + i + "] [" + tmp + "]");
        value = Integer.parseInt(tmp, 2);
        // Hex form writes two uppercase characters per group. A value below 16 yields one hex
        // digit, so a '0' goes first; for example, 10 becomes "0A".
        if (value < 16) {
          result[i << 1] = (byte) '0';
          System.arraycopy((Integer.toHexString(value).toUpperCase()).getBytes(), 0, result,
              (i << 1) + 1, 1);
        } else {
          System.arraycopy(Integer.toHexString(value).toUpperCase().getBytes(), 0, result, i << 1,
              2);
        }
      }
    }
    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT(">ISO8583Maker.getBitMapBytes(boolean, byte[])");
    return result;
  }

  /**
   * zero-padded length prefix, keeping the last {@code bytes} digits
   */
  private byte[] getLengthByte(int value, int bytes) {
    // Three leading zeros ensure enough characters for up to 3 digits; for example, 7 with 2 bytes
    // gives "0007" and then "07". Larger values keep only the low digits, so 1234 with 3 bytes
    // gives "234".
    String valueString = "000" + value;
    return valueString.substring(valueString.length() - bytes, valueString.length()).getBytes();
  }
}
