/*
 * Static helpers shared across the program: date and fixed-width field formatting, zero-padded
 * ASCII length headers for byte messages, Java serialization behind a class filter, Deflater
 * compression with a 4-byte length prefix, console prompts, SQL wrapping for counts and maxima,
 * and sorting database exceptions into duplicate-key and lost-connection cases. No state is kept
 * except the cached console reader, so most methods can be called in any order and from any
 * thread. Several helpers feed each other: getFormattedDate pads nanoseconds through
 * createLengthAsString, concat and setMessageLength write headers through makeLength,
 * isDBConnectionError walks the cause chain with findCause, and the file-name helpers normalise
 * separators with trimPath.
 */
package com.galtetia.common.util;

import com.galtetia.common.Common;
import com.galtetia.common.database.SqlStates;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.constant.Constants;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Every member is static; the public constructor only yields an instance with no state of its own.
 */
public class Utility
{
    /**
     * Alignment codes read by formatBytes: LEFT_ALIGN puts the value first and pads after it,
     * RIGHT_ALIGN pads in front of it; any other short leaves the result as zero bytes.
     */
    public static final short LEFT_ALIGN    = 0;
    public static final short RIGHT_ALIGN   = 1;

    /**
     * Pieces that getCountSql wraps around a query so the database counts its rows into the column
     * FETCH_DATA_COUNT; the INFORMIX pair uses TABLE(multiset(...)) instead of a plain derived
     * table, and the SYBASE suffix puts the alias X after the closing parenthesis.
     */
    public static final String COUNT_SQL_PREFIX = "SELECT COUNT(*) FETCH_DATA_COUNT FROM (";
    public static final String COUNT_SQL_PREFIX_INFORMIX = "SELECT COUNT(*) FETCH_DATA_COUNT FROM TABLE (multiset(";
    public static final String COUNT_SQL_SUFFIX = ")";
    public static final String COUNT_SQL_SUFFIX_INFORMIX = ")) X";
    public static final String COUNT_SQL_SUFFIX_SYBASE = ") X";

    public Utility()
    {

    }

    /**
     * Formats date with a SimpleDateFormat pattern, but handles a run of more than three trailing
     * 'S' letters itself, since SimpleDateFormat only knows milliseconds. For a Timestamp the
     * fraction comes from getNanos padded to nine digits, then cut, or extended with zeros, to the
     * number of S; for other dates the three millisecond digits are extended with zeros. Example:
     * yyyyMMddHHmmss plus six S on a Timestamp with 123456789 nanos ends in 123456, and with
     * twelve S it ends in 123456789000. A null date or pattern returns an empty string.
     */
    public static String getFormattedDate(String sPattern, Date date) {
        if (date == null || sPattern == null) return "";

        char [] patternChar = sPattern.toCharArray();

        // Counts only the run of 'S' at the very end of the pattern; S letters elsewhere stay with
        // SimpleDateFormat.
        int count = patternChar.length - 1;
        int sCount = 0;

        while (count >= 0 && patternChar[count] == 'S') {
            sCount++;
            count--;
        }

        String result = "";
        if (sCount > 3) {
            // The date part is formatted without the S run, and the hand-built fraction is
            // appended right after it.
            String pattern = sPattern.substring(0, sPattern.length() - sCount);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);

            String tmp = simpleDateFormat.format(date);

            if(date instanceof java.sql.Timestamp)
            {
                // Nanos are left-padded to nine digits, so 5000000 nanos becomes 005000000 and
                // each digit keeps its place as a fraction of a second.
                String temp = createLengthAsString(((java.sql.Timestamp)date).getNanos(), 9);

                if (sCount > 9) {
                    result = tmp + temp;
                    for (int i = 9 ; i < sCount ; i++) {
                        result += "0";
                    }
                } else {
                    result = tmp + temp.substring(0, sCount);
                }

            }
            else
            {
                // A plain Date only carries milliseconds, so three real digits are followed by
                // zeros up to the S count: six S and 123 ms give 123000.
                simpleDateFormat = new SimpleDateFormat("SSS");
                String temp = simpleDateFormat.format(date);
                for (int i = 3 ; i < sCount ; i++) {
                    temp += "0";
                }
                result = tmp + temp;
            }
        }  else {
            // Three or fewer trailing S go straight to SimpleDateFormat, which treats them as
            // milliseconds.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(sPattern);

            result = simpleDateFormat.format(date);
        }

        return result;
    }

    /**
     * Same text as the two-argument form, then cut to at most length characters; a shorter result
     * is not padded.
     */
    public static String getFormattedDate(String sPattern, Date date, int length) {
        String formattedDate = getFormattedDate(sPattern, date);
        if (formattedDate.length() > length) {
            formattedDate = formattedDate.substring(0, length);
        }

        return formattedDate;
    }

    /**
     * Maps flag text to a boolean, ignoring case: Y, T, S, 1 and yes are true; N, F, A, 0 and no
     * are false. Any other text falls back to Boolean.valueOf, which is true only for "true" in
     * any case, and null gives false.
     */
    public static boolean getBooleanValue(String value){
        boolean isTrue= false;
        if (value == null) {
            return false;
        }
        if (value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("T") || value.equalsIgnoreCase("S") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes")) {
            return true;
        }

        if (value.equalsIgnoreCase("N") || value.equalsIgnoreCase("F") || value.equalsIgnoreCase("A") || value.equalsIgnoreCase("0") || value.equalsIgnoreCase("no")) {
            return false;
        }


        if(value != null){
            isTrue = Boolean.valueOf(value).booleanValue();
        }
        return isTrue;
    }

    /**
     * Copies len bytes starting at startPos into a new array; System.arraycopy throws
     * IndexOutOfBoundsException when the range runs past the end of msg.
     */
    public static byte[] read(byte[] msg, int startPos, int len){
        byte[] out = new byte[len];
        System.arraycopy(msg, startPos, out, 0, len);

        return out;
    }

    /**
     * Copies all of in into out starting at position; out must have room for in.length bytes from
     * there, or arraycopy throws.
     */
    public static void write(byte[] in, byte[] out, int position){
        System.arraycopy(in, 0, out, position, in.length);
    }

    public static byte[] copy(byte[] in){
        byte[] out = new byte[in.length];
        System.arraycopy(in, 0, out, 0, in.length);

        return out;
    }

    /**
     * Lays out header, then the length of data as eight zero-padded ASCII digits, then data.
     * Example: a 3-byte header and a 42-byte body give 53 bytes, with 00000042 at offsets 3 to 10
     * and the body from offset 11. The array is sized for exactly eight length bytes.
     */
    public static byte[] concat(byte[] header, byte[] data){
        byte[] msg = new byte[header.length + data.length + 8];
        int index = 0;
        System.arraycopy(header, 0, msg, index, header.length);
        index += header.length;
        byte[] lens = makeLength(data.length);

        System.arraycopy(lens, 0, msg, index, lens.length);
        index += lens.length;

        System.arraycopy(data, 0, msg, index, data.length);

        return msg;
    }

    /**
     * Overwrites the first headerLength bytes of message in place with its length as zero-padded
     * ASCII digits and returns the same array. With exceptHeader false the header is not counted:
     * a 100-byte message with a 10-byte header gets 0000000090; with true it gets 0000000100.
     */
    public static byte[] setMessageLength(byte[] message, int headerLength, boolean exceptHeader){
        int total= message.length - (exceptHeader ? 0 : headerLength);
        byte[] len = makeLength(total, headerLength);
        System.arraycopy(len, 0, message, 0,  len.length);

        return message;
    }

    /**
     * Defaults to leaving the header out of the written length.
     */
    public static byte[] setMessageLength(byte[] message, int headerLength){
        return setMessageLength(message, headerLength, false);
    }

    private static byte[] makeLength(int length){
        return makeLength(length, 8);
    }

    /**
     * Left-pads the decimal text of length with '0' up to headerLength characters, e.g. 90 in 10
     * gives 0000000090; text already as long or longer is kept whole, so the result can be longer
     * than headerLength. Bytes are encoded with the platform default charset.
     */
    private static byte[] makeLength(int length, int headerLength){
        String len = "" + length;
        StringBuffer buff = new StringBuffer();
        for (int i = headerLength; i > len.length(); i--) {
            buff.append("0");
        }
        buff.append(len);

        return (buff.toString()).getBytes();
    }

    /**
     * Serializes obj with Java serialization; null input returns null, and a write failure, for
     * example a non-Serializable object or field, is logged and also returns null.
     */
    public static byte[] getBytes(Object obj) {
        if(obj == null) {
            return null;
        }

        byte[] bytes = null;

        ByteArrayOutputStream bao = null;
        ObjectOutputStream oo = null;

        try {
            bao = new ByteArrayOutputStream();
            oo = new ObjectOutputStream(bao);
            oo.writeObject(obj);
            // Flushing pushes the object stream's buffered block data into bao before its bytes
            // are taken.
            oo.flush();
            bytes = bao.toByteArray();
        } catch(Exception ioe) {
            DefaultLogger.logE(ioe, "failed to convert object to bytes : {} ", ioe.getMessage());
        } finally {
            if(oo != null) {
                try {
                    oo.close();
                } catch (Exception e) { }
            }

            if(bao != null) {
                try {
                    bao.close();
                } catch (Exception e) { }
            }
        }

        return bytes;
    }

    /**
     * Classes getObject reads: the project's own, the JDK value types, JDBC values of the Oracle
     * driver (rows of a deferred collect) and any exception a result carries, a driver's or a
     * library's too. Any other class in the stream is refused.
     */
    private static final ObjectInputFilter MESSAGE_FILTER = new ObjectInputFilter() {
        // Pattern rules: '**' takes a package and all its subpackages, '*' only the classes of
        // that one package, and the closing !* rejects every class that no earlier pattern
        // matched.
        private final ObjectInputFilter classes = ObjectInputFilter.Config.createFilter(
                "com.galtetia.**;java.lang.*;java.util.**;java.math.*;java.sql.*;oracle.sql.*;!*");

        // Throwables are let through before the pattern check so exception classes from any
        // package can be read; every other class, and the calls with no class that the stream
        // makes for its reference and depth checks, go to the pattern filter.
        public Status checkInput(FilterInfo info) {
            if (info.serialClass() != null && Throwable.class.isAssignableFrom(info.serialClass())) {
                return Status.ALLOWED;
            }
            return classes.checkInput(info);
        }
    };

    /**
     * Reads one object from bytes such as getBytes produces, checked by MESSAGE_FILTER; null or
     * empty input, a rejected class or any read failure is logged and returns null. Callers cast
     * the result themselves.
     */
    public static Object getObject(byte[] bytes) {
        if(bytes == null || bytes.length == 0){
            DefaultLogger.logE( "Input bytes are null or length is 0. Cannot convert to object." );
            return null;
        }

        Object obj = null;

        ObjectInputStream oi = null;
        ByteArrayInputStream bai = null;

        try {
            bai = new ByteArrayInputStream(bytes);
            oi = new ObjectInputStream(bai);
            // The filter is set before readObject so that every class in the stream, from the top
            // object down, is checked.
            oi.setObjectInputFilter(MESSAGE_FILTER);

            obj = oi.readObject();
        } catch (Exception ioe) {
            DefaultLogger.logE(ioe, "failed to convert object to bytes : {}", ioe.getMessage());
        } finally {
            if(oi != null) {
                try {
                    oi.close();
                } catch (Exception e) { }
            }

            if(bai != null) {
                try {
                    bai.close();
                } catch (Exception e) { }
            }

        }

        return obj;
    }

    /**
     * Reverses compress: the first four bytes hold the original length as a big-endian int, the
     * rest is the deflate stream. The result array is allocated at that stored length and filled
     * by a single inflate call.
     */
    public static byte[] decompress(byte[] in) throws Exception {
        ByteBuffer buff;

        // The ByteBuffer only serves to read the leading int in big-endian order; its getInt(0)
        // ignores the position left by put.
        buff = ByteBuffer.allocate(in.length);
        buff.put(in);

        int originLength = buff.getInt(0);
        int compressedLength = in.length-4;

        Inflater decompresser = new Inflater();
        byte[] temp = new byte[compressedLength];

        System.arraycopy(in, 4, temp, 0 , compressedLength);
        decompresser.setInput(temp, 0, compressedLength);
        byte[] result = new byte[originLength];
        decompresser.inflate(result);
        decompresser.end();

        return result;
    }

    /**
     * Deflates in and prefixes the uncompressed length as a big-endian int, the layout decompress
     * expects. Example: 1000 input bytes that deflate to 120 bytes give a 124-byte array whose
     * first four bytes hold 1000.
     */
    public static byte[] compress(byte[] in) {
        ByteBuffer buff;

        int uncompressedLength = in.length;

        Deflater compresser = new Deflater();
        compresser.setInput(in);
        compresser.finish();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The chunk is one byte larger than the input, but the loop drains deflate until finished,
        // so each pass just appends what the Deflater produced into bos.
        byte[] chunk = new byte[uncompressedLength + 1];
        while (!compresser.finished()) {
            int n = compresser.deflate(chunk);
            bos.write(chunk, 0, n);
        }
        // end releases the native zlib memory the Deflater holds; the output was already copied
        // out of it.
        compresser.end();
        byte[] temp = bos.toByteArray();
        int compressedLength = temp.length;

        buff = ByteBuffer.allocate(compressedLength + 4);
        buff.putInt(uncompressedLength);
        buff.put(temp, 0, compressedLength);

        return buff.array();
    }

    /**
     * Pads or cuts value to exactly length bytes in the default charset, padding with spaces, and
     * decodes the result back; null counts as an empty string. length counts bytes, not
     * characters.
     */
    public static String formatString(String value, int length, short align){
    	if (value == null) {
            value = new String("");
        }

        byte[] result = formatBytes(value.getBytes(), length, align, ' ');
        return new String(result);
    }

    /**
     * When the value's bytes fit in length it behaves like formatString. Longer values are cut
     * into length-byte pieces, each on its own line ending in \n, and every piece after the first
     * is preceded by tabCount spaces. Example: 25 bytes with length 10 give pieces of 10, 10 and 5
     * bytes on three lines.
     */
    public static String formatStringMulti(String value, int length, short align, int tabCount){
    	if (value == null) {
            value = new String("");
        }

        final byte[] valueBytes = value.getBytes();
        if(valueBytes.length > length) {

            // The row count is the ceiling of bytes over length: 25 / 10 gives 2, plus 1 for the
            // 5-byte remainder.
            byte[][] resultMulti = new byte[ valueBytes.length / length + ( valueBytes.length%length==0 ? 0 : 1 ) ][length];
            StringBuffer buff = new StringBuffer();

            for(int i=0,pos=0; i<resultMulti.length;++i,pos+=length) {

                if(i<resultMulti.length-1) {
                    resultMulti[i] = new byte[length];
                    System.arraycopy(valueBytes, pos, resultMulti[i], 0, length);
                } else {

                    if( valueBytes.length%length == 0 ) {
                        resultMulti[i] = new byte[length];
                        System.arraycopy(valueBytes, pos, resultMulti[i], 0, length);
                    } else {
                        resultMulti[i] = new byte[valueBytes.length%length];
                        System.arraycopy(valueBytes, pos, resultMulti[i], 0, valueBytes.length%length);
                    }
                }

                if(i!=0) {
                    // An empty value padded to tabCount gives tabCount spaces with either
                    // alignment code, used as the indent of continuation lines.
                    buff.append(new String(formatBytes("".getBytes(), tabCount, align, ' ')));
                }

                // Each piece is formatted at its own length, so the shorter last piece is not
                // padded out to length.
                buff.append(new String(formatBytes(resultMulti[i], resultMulti[i].length, align, ' '))).append("\n");
            }

            return buff.toString();
        } else {
            byte[] result = formatBytes(value.getBytes(), length, align, ' ');
            return new String(result);
        }
    }

    /**
     * Like formatString, but with a chosen pad character; the char is stored as a single byte,
     * keeping only its low eight bits.
     */
    public static String formatString(String value, int length, short align, char pad){
        if (value == null) {
            value = new String("");
        }

        byte[] result = formatBytes(value.getBytes(), length, align, pad);
        return new String(result);
    }

    /**
     * Formats the decimal text of an int; e.g. 42 with length 5, RIGHT_ALIGN and '0' gives the
     * bytes 00042.
     */
    public static byte[] formatBytes(int value, int length, short align, char pad){
        return formatString(("" + value), length, align, pad).getBytes();
    }

    /**
     * Builds exactly length bytes. LEFT_ALIGN copies the value from the start and fills the rest
     * with pad, dropping bytes past length. RIGHT_ALIGN puts pad in front when the value is
     * shorter and keeps the first length bytes when it is as long or longer. Example: "AB", length
     * 5, RIGHT_ALIGN, '*' gives ***AB. Null valueBytes count as empty.
     */
    public static byte[] formatBytes(byte[] valueBytes, int length, short align, char pad){
        int valueLen = valueBytes == null ? 0 : valueBytes.length;

        // Number of pad bytes placed before the value when right-aligning; zero or negative means
        // no padding.
        int shift = length - valueLen;

        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            if (align == LEFT_ALIGN) {
                if (i < valueLen) {
                    result[i] = valueBytes[i];
                } else {
                    result[i] = (byte)pad;
                }
            } else if (align == RIGHT_ALIGN) {
                if (shift > 0) {
                    if (i < shift) {
                        result[i] = (byte)pad;
                    } else {
                        result[i] = valueBytes[ i - shift ];
                    }
                } else {
                    result[i] = valueBytes[i];
                }
            }
        }

        return result;
    }

    /**
     * Maps the code "J" to 1 and every other code, null included, to 2.
     */
    public static short convertRoutingFunctionType(String routingFunctionTypeCode){
        if("J".equals(routingFunctionTypeCode)){
            return 1;
        }

        return 2;
    }

    /**
     * Turns backslashes into forward slashes so later code can split paths on '/' alone; null
     * passes through unchanged.
     */
    public static String trimPath(String jarFileName) {
        String name = jarFileName;
        if(name != null) {
            name = name.replace('\\', '/');
        }

        return name;
    }

    /**
     * Text longer than size is cut to size-1 characters plus '~', so its length becomes exactly
     * size; e.g. "abcdef" with size 4 gives "abc~". Shorter text and null are returned as they
     * are.
     */
    public static String makeFit(String origin, int size){
        String target = origin;
        if(target != null && target.length() > size){
            target = target.substring(0, size-1) + "~";
        }
        
        return target;
    }

    /**
     * Parsing with a ParsePosition makes SimpleDateFormat return null instead of throwing when the
     * text does not match, and any text after the matched part is ignored. A null pattern or text
     * also gives null.
     */
    public static Date getDate(String pattern, String dateString){
        Date date = null;
        if(dateString != null && pattern != null){
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
            date = dateFormat.parse(dateString, new ParsePosition(0));
        }

        return date;
    }

    /**
     * Writes length as decimal ASCII, right-aligned in headerLength bytes with leading '0'. When
     * the digits do not fit, every byte becomes '9', the largest value the field can show.
     * Example: 123 in 6 bytes gives 000123; 1234567 in 4 bytes gives 9999.
     */
    public static byte[] createLengthAsByte( long length, int headerLength )
    {
        byte[] result   = new byte[headerLength];

        String temp     = Long.toString(length);
        byte[] tempByte = temp.getBytes();

        for( int i = 0; i < headerLength-tempByte.length; i++ )
        {
            result[i] = (byte)'0';
        }

        if( headerLength < tempByte.length )
        {
            for( int i = 0; i < headerLength; i++ )
                result[i] = (byte)'9';
        }
        else
        {
            for( int i = 0; i < tempByte.length; i++ )
            {
                result[(headerLength-tempByte.length)+i] = tempByte[i];
            }
        }

        return result;
    }

    /**
     * Same layout as the long form, but digits that do not fit are cut to their first headerLength
     * characters instead of turning into '9'; e.g. 123456 in 4 bytes gives 1234.
     */
    public static byte[] createLengthAsByte( int length, int headerLength ){
        byte[] result   = new byte[headerLength];

        String temp     = Integer.toString(length);
        byte[] tempByte = temp.getBytes();

        for( int i = 0; i < headerLength-tempByte.length; i++ )
        {
            result[i] = (byte)'0';
        }

        if(tempByte.length > headerLength) {
            System.arraycopy(tempByte, 0, result, 0, headerLength);
        } else {

            for( int i = 0; i < tempByte.length; i++ )
            {
                result[(headerLength-tempByte.length)+i] = tempByte[i];
            }
        }

        return result;
    }

    /**
     * Decodes the padded digits with the default charset; getFormattedDate uses this to pad
     * nanoseconds to nine digits.
     */
    public static String createLengthAsString(int length, int headerLength )
    {
        return new String(createLengthAsByte(length, headerLength));
    }

    public static String createLengthAsString(long length, int headerLength )
    {
        return new String(createLengthAsByte(length, headerLength));
    }

    /**
     * Copies origin into exactly len bytes: longer input is cut at len, shorter or null input is
     * padded with spaces, and the bytes are decoded with the default charset. Example: the bytes
     * of "ab" with len 4 give "ab  ".
     */
    public static String fillBlank(byte[] origin, int len) {
        byte[] output = new byte[len];

        int offset = 0;
        if (origin != null) {
            offset = origin.length;
        }

        offset = (offset >= len ? len : offset);

        if (offset > 0) {
            System.arraycopy(origin, 0, output, 0, offset);
        }

        for (int i = offset ; i < len ; i++) {
            output[i] = ' ';
        }

        return new String(output);
    }

    /**
     * Follows getCause links to the deepest throwable and returns it, logging each step as a
     * warning and, at VERBOSE level, with a stack trace. A throwable without a cause is returned
     * itself, and null returns null.
     */
    public static Throwable findCause(Throwable cause) {
        if(cause == null) {
            return cause;
        }

        DefaultLogger.logW("Utility.findCause - current :[" + cause.getClass().getName() + "][" + cause.toString() + "]");
        if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV(cause, "Utility.findCause - current :[" + cause.getClass().getName() + "][" + cause.toString() + "]");
        }

        while(true) {
            if(cause == null) {
                break;
            }

            // getCause returns null when a throwable names itself as cause, so that case ends the
            // walk as well.
            Throwable temp = cause.getCause();
            if(temp == null) {
                break;
            }

            DefaultLogger.logW("findCause - cause :[" + temp.getClass().getName() + "][" + temp.toString() + "]");
            if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV(cause, "findCause - cause :[" + temp.getClass().getName() + "][" + temp.toString() + "]");
            }

            cause = temp;
        }

        return cause;
    }

    /**
     * Decodes with the default charset, restores the line breaks and encodes again with the same
     * charset.
     */
    public static byte[] revertCRLF(byte[] messageBytes) {
        return revertCRLF(new String(messageBytes)).getBytes();
    }

    /**
     * Inverse of convertCRLF: <!LF!> becomes \n and <!CR!> becomes \r. replaceAll takes regular
     * expressions, but these markers hold no special characters, so they match literally.
     */
    public static String revertCRLF(String message) {
        String result = message.replaceAll("<!LF!>", "\n");
        result = result.replaceAll("<!CR!>", "\r");

        return result;
    }

    /**
     * Replaces each \n and \r with a text marker so the result holds no line breaks; e.g. "a\r\nb"
     * becomes a<!CR!><!LF!>b.
     */
    public static String convertCRLF(String message) {
        char [] result = message.toCharArray();

        StringBuffer converted = new StringBuffer();
        for (int i = 0 ; i < result.length ; i++) {
            if (result[i] == '\n') {
                converted.append("<!LF!>");
            } else if (result[i] == '\r') {
                converted.append("<!CR!>");
            } else {
                converted.append(result[i]);
            }
        }

        return converted.toString();
    }

    /**
     * Big-endian: the most significant byte comes first, so 258 gives 00 00 01 02.
     */
    public static byte[] intToByteArray(int value){
        byte[] b = new byte[4];
        int shift = 24;
        for(int i=0; i < b.length; i++) {
            b[i]= (byte)(value >> shift);
            shift -= 8;
        }

        return b;
    }

    /**
     * Reads two big-endian bytes as an unsigned value from 0 to 65535; the masks stop sign
     * extension, so FF FF gives 65535 rather than -1. An array of any other length returns -1.
     */
    public static int Byte2Short(byte[] midByte) {
        int targets = 0;

        if( midByte.length != 2 )
            return -1;

        targets |= (midByte[0] << 8) & 0xff00;
        targets |= (midByte[1]) & 0xff;

        return targets;
    }

    /**
     * Reads four big-endian bytes into an int, the inverse of intToByteArray; an array of any
     * other length returns -1, the same value FF FF FF FF decodes to.
     */
    public static int Byte2Int(byte[] midByte) {
        int targets = 0;

        if( midByte.length != 4 )
            return -1;

        targets |= (midByte[0] << 24) & 0xff000000;
        targets |= (midByte[1] << 16) & 0x00ff0000;
        targets |= (midByte[2] << 8) & 0x0000ff00;
        targets |= (midByte[3]) & 0x000000ff;

        return targets;
    }

    /**
     * Appends value, growing the buffer when needed, so callers must keep the returned buffer,
     * which may be a new one. Growth allocates exactly position plus value.length and copies the
     * bytes written so far, so the new buffer is full after the put. Example: position 10,
     * capacity 12 and 5 new bytes give a new buffer of capacity 15 at position 15. The buffer must
     * be array-backed.
     */
    public static ByteBuffer put2(ByteBuffer buffer, byte[] value) {
        // The test is strictly greater, so a value that would exactly fill the remaining space
        // also leads to a new buffer.
        if (buffer.capacity() - buffer.position() > value.length) {
            buffer.put(value);
            return buffer;
        }

        // Resolves to getBytes(ByteBuffer), the more specific overload, not to the serializing
        // getBytes(Object).
        byte[] originBytes = getBytes(buffer);

        ByteBuffer newBuffer = ByteBuffer.allocate( buffer.position() + value.length );

        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("current old position[" + buffer.position() + "]. new value length[" + value.length + "]");
            DefaultLogger.logT("allocate a new buffer with size. from " + buffer.capacity() + " to " + newBuffer.capacity() + ". require " + value.length + " bytes");
        }

        newBuffer.put(originBytes);
        newBuffer.put(value);

        return newBuffer;
    }

    /**
     * Same growth rule as the ByteBuffer form, applied to chars; the buffer must likewise be
     * array-backed.
     */
    public static CharBuffer put2(CharBuffer buffer, char[] value) {
        if (buffer.capacity() - buffer.position() > value.length) {
            buffer.put(value);
            return buffer;
        }

        char[] originBytes = getChars(buffer);

        CharBuffer newBuffer = CharBuffer.allocate( buffer.position() + value.length );

        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("current old position[" + buffer.position() + "]. new value length[" + value.length + "]");
            DefaultLogger.logT("allocate a new buffer with size. from " + buffer.capacity() + " to " + newBuffer.capacity() + ". require " + value.length + " bytes");
        }

        newBuffer.put(originBytes);
        newBuffer.put(value);

        return newBuffer;
    }

    /**
     * Copies bytes 0 to position-1 of the backing array, i.e. what has been written so far,
     * ignoring limit; array() throws for a buffer without an accessible array.
     */
    public static byte[] getBytes(ByteBuffer buffer) {
        byte[] original = buffer.array();
        byte[] newArray = new byte[buffer.position()];

        System.arraycopy(original, 0, newArray, 0, newArray.length);

        return newArray;
    }

    /**
     * Char counterpart of getBytes(ByteBuffer): copies the chars written so far, up to position.
     */
    public static char[] getChars(CharBuffer buffer) {
        char[] original = buffer.array();
        char[] newArray = new char[buffer.position()];

        System.arraycopy(original, 0, newArray, 0, newArray.length);

        return newArray;
    }

    /**
     * Splits source at each occurrence of token and decodes the pieces with the default charset.
     * Adjacent tokens give an empty string between them and a leading token gives an empty first
     * piece, but nothing follows a token at the very end. Example: a,,b, split on ',' gives [a,
     * "", b].
     */
    public static String[] split(byte[] source, byte[] token) {
        Vector vector = new Vector();

        int from = 0;
        for(int i=0;i<source.length;i++) {

            boolean match = true;
            for(int j=0;j<token.length;j++) {
                if(i+j >= source.length || source[i+j] != token[j]) {
                    match = false;
                    break;
                }
            }

            if(match == true) {

                vector.add(new String(source, from, i-from));

                // The next piece starts right after the matched token.
                from = i+token.length;
            }
        }

        if(from < source.length){
            vector.add(new String(source, from, source.length-from));
        }

        return (String[])vector.toArray(new String[0]);
    }

    /**
     * The char is narrowed to a single byte, and source is encoded with the default charset before
     * matching.
     */
    public static String[] split(String source, char token) {
        return split(source.getBytes(), new byte[] { (byte)token });
    }

    /**
     * Returns a new array one element longer with value last; a null or empty target gives a
     * one-element array. The result is always a plain Object[], whatever the runtime array type of
     * target.
     */
    public static Object[] add(Object[] target, Object value) {
        Object[] newArray = null;
        if(target == null || target.length <= 0) {
            newArray = new Object[1];
        } else {
            newArray = new Object[target.length + 1];
            System.arraycopy(target, 0, newArray, 0, target.length);
        }

        newArray[newArray.length - 1] = value;

        return newArray;
    }

    /**
     * Returns a new array holding buffer followed by value; a null buffer gives a copy of value.
     * Neither input is changed.
     */
    public static byte[] put3(byte[] buffer, byte[] value) {
        byte[] newArray = null;
        if(buffer == null) {
            newArray = new byte[value.length];
        } else {
            newArray = new byte[buffer.length + value.length];

            System.arraycopy(buffer, 0, newArray, 0, buffer.length);
        }

        System.arraycopy(value, 0, newArray, newArray.length - value.length, value.length);

        return newArray;
    }
    

    /**
     * Cached reader over commandIn; it is only read and replaced inside the synchronized
     * getCommandReader.
     */
    private static BufferedReader commandReader;
    /**
     * The System.in instance the cached reader was built on, compared by identity to notice
     * System.setIn.
     */
    private static InputStream commandIn;

    /** One reader for all console reads, so that lines it has read ahead are not lost; a new System.in gets a new one. */
    public static synchronized BufferedReader getCommandReader() {
        if (commandReader == null || commandIn != System.in) {
            commandIn = System.in;
            commandReader = new BufferedReader(new InputStreamReader(commandIn));
        }
        return commandReader;
    }

    /**
     * Prints the '>' prompt without a newline and reads one line; end of input gives null, and a
     * read error is swallowed and also gives null.
     */
    public static String getCommand(){
        String command = null;
        try{
            System.out.print(">");
            BufferedReader bufr = getCommandReader();
            command = bufr.readLine();
        }catch(Exception ex){
        }

        return command;
    }

    /**
     * Like getCommand, but end of input or a blank line gives defaultCommand; a non-blank line is
     * returned untrimmed.
     */
    public static String getCommand(String defaultCommand){
        String command = null;
        try{
            System.out.print(">");
            BufferedReader bufr = getCommandReader();
            command = bufr.readLine();
            if(command == null || command.trim().length() <= 0){
                command = defaultCommand;
            }
        }catch(Exception ex){
        }

        return command;
    }

    public static void showErrorMessage(String message){
        System.out.println("[E]" + message);
    }

    /**
     * True only for an answer of y or yes in any case; a blank line, end of input or any other
     * text gives false. The line is compared untrimmed, so " y" counts as no.
     */
    public static boolean showConfirmMessage(String message){
        System.out.print("[C]" + message);
        String command = getCommand();
        if(command == null || command.trim().length() <= 0){
            return false;
        } else if (command.equalsIgnoreCase("y") || command.equalsIgnoreCase("yes")) {
            return true;
        }

        return false;
    }

    public static void showInfoMessage(String message){
        System.out.println ("[I]" + message);
    }

    /**
     * Replaces each $NAME with the value of the environment variable NAME. A name runs from after
     * '$' up to the next '.', '/' or ':' or to the end of the text; e.g. $HOME/conf with HOME set
     * to /opt gives /opt/conf.
     */
    public static String replaceEnv(String value){
        char[] source = value.toCharArray();

        int offset = -1;
        Vector vector = new Vector();
        for(int i=0; i< source.length; i++){
            // A later '$' before any terminator restarts the name, so in $A$B only B is collected.
            if(source[i] == '$'){
                offset = i+1;
            } else if((source[i] == '.' || source[i] == '/' || source[i] == ':') && offset != -1){
                vector.add(new String(source, offset, i-offset));

                offset = -1;
            }
        }

        if(offset != -1){
            vector.add(new String(source, offset, source.length-offset));
        }

        for(int i=0; i<vector.size(); i++){
            String envString = System.getenv((String)vector.get(i));
            value = value.replace("$" + (String)vector.get(i), envString);
        }

        return value;
    }

    /**
     * Replaces every literal occurrence of replaceString, without the regular expressions of
     * String.replaceAll. The search resumes after the inserted text, so a replaceBy containing
     * replaceString does not loop: replacing a with aa in aba gives aabaa. An empty replaceString
     * returns source unchanged.
     */
    public static String replaceAll(String source, String replaceString, String replaceBy){
        String replacedString = source;

        StringBuffer buffer;
        int idx;
        int len;
        int from = 0;
        while( replaceString.length() > 0 && (idx = replacedString.indexOf(replaceString, from)) != -1) {
            len = replaceString.length();
            buffer = new StringBuffer();
            replacedString = buffer.append(replacedString.substring(0, idx))
            .append(replaceBy).append(replacedString.substring(idx+len)).toString();
            from = idx + replaceBy.length();
        }

        return replacedString;
    }

    /**
     * Wraps sql as a derived table whose rows are counted into FETCH_DATA_COUNT, with line
     * separators around sql so a trailing line comment in it ends before the closing parenthesis.
     * The DBTYPE_INFOMIX and DBTYPE_SYBASE branches rebuild the whole text, so they replace the
     * default form instead of adding to it. The result is logged at NORMAL level.
     */
    public static String getCountSql(String sql, int dbType) {
        String lineSeparator = getLineSeparator();

        String countSql = COUNT_SQL_PREFIX + lineSeparator + sql + lineSeparator + COUNT_SQL_SUFFIX;

        // these DBMS types need an alias on the derived table
        if(dbType == Constants.DBTYPE_DB2
                || dbType == Constants.DBTYPE_DB2400
                || dbType == Constants.DBTYPE_MSSQL
                || dbType == Constants.DBTYPE_MYSQL) {
            countSql += " AS X";
        }

        if(dbType == Constants.DBTYPE_INFOMIX) {
            countSql = COUNT_SQL_PREFIX_INFORMIX + lineSeparator + sql + lineSeparator + COUNT_SQL_SUFFIX_INFORMIX;
        }

        if(dbType == Constants.DBTYPE_SYBASE) {
            countSql = COUNT_SQL_PREFIX + lineSeparator + sql + lineSeparator + COUNT_SQL_SUFFIX_SYBASE;
        }

        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("COUNT QUERY :" + countSql);
        }

        return countSql;
    }

    /**
     * Builds select count(name) followed by sql from its first FROM onward, dropping the original
     * select list; dbType is not read. FROM is searched in an uppercased copy and the position
     * applied to the original, so select a from t where x=1 with name a gives select count(a) from
     * t where x=1.
     */
    public static String getCountSql2(String sql, String name, int dbType) {

        String originSql = sql;

        String upperSql = originSql.toUpperCase();

        String fromQuery = sql.substring(upperSql.indexOf("FROM"));


        String countSql = "select count(" + name + ") " + fromQuery;

        return countSql;
    }

    /**
     * Same FROM splitting as getCountSql2, selecting max(name) instead; dbType is not read.
     */
    public static String getMaxSql2(String sql, String name, int dbType) {
        String countSql = ""; 
        String originSql = sql;

        String upperSql = originSql.toUpperCase();

        String fromQuery = sql.substring(upperSql.indexOf("FROM"));


        countSql = "select max(" + name + ") " + fromQuery;

        return countSql;
    }

    /**
     * Wraps sql as a derived table and selects max(name) from it; DBTYPE_DB2, DBTYPE_DB2400 and
     * DBTYPE_MSSQL get the alias X. Unlike getCountSql, no line separators are added and
     * DBTYPE_MYSQL gets no alias.
     */
    public static String getMaxSql(String sql, String name, int dbType) {
        String countSql = "select max(" + name + ") from (" + sql + ")";

        if(dbType == Constants.DBTYPE_DB2
                || dbType == Constants.DBTYPE_DB2400
                || dbType == Constants.DBTYPE_MSSQL) {
            countSql += " AS X";
        }

        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("COUNT QUERY :" + countSql);
        }

        return countSql;
    }

    /**
     * Prints each option next to the description at the same index, so descriptions must be at
     * least as long as options.
     */
    public static void printUsage(String usage, String[] options, String[] descriptions){
        System.out.println ("---------------------------------");
        System.out.println (usage);
        for(int i=0; i<options.length; i++){
            System.out.println ("option : " + options[i] + " : " + descriptions[i]);
        }
        System.out.println ("---------------------------------");
    }

    /**
     * Maps each argument starting with '-' to the argument after it, or to an empty string when
     * that one also starts with '-' or there is none. Example: -f a.txt -v gives {-f=a.txt, -v=}.
     * Keys keep their dash, a repeated option keeps its last value, and arguments without a dash
     * are only read as values.
     */
    public static  Hashtable parseArguments(String[] arguments){
        Hashtable argument = new Hashtable();
        for(int i=0; i<arguments.length;i++){
            if(arguments[i].startsWith("-")){
                if(i+1 < arguments.length){
                    if(!arguments[i+1].startsWith("-")){
                        argument.put(arguments[i], arguments[i+1]);
                    } else {
                        argument.put(arguments[i], "");
                    }
                } else {
                    argument.put(arguments[i], "");
                }
            }
        }

        return argument;
    }

    /**
     * Decides whether e reports a duplicate key: a SQLState matching
     * SqlStates.integrityViolationPattern counts, and so does the state HY000 together with vendor
     * error 69720. Any other exception type, a null state or any other code gives false.
     */
    public static boolean isSQLDuplicated(Exception e){
        if(!(e instanceof SQLException)){
            return false;
        }

        SQLException sqlException = (SQLException)e;

        String sqlState = sqlException.getSQLState();
        if (sqlState == null) {
            DefaultLogger.logV("SQL State is null.");
            return false;
        }

        DefaultLogger.logN("check sql duplicated - state {}", sqlState);

        if (SqlStates.integrityViolationPattern.matcher(sqlState).matches()) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV(sqlException, "integrity violation occurred");
            }
            return true;
        } else if (sqlState.equals("HY000")) { // ALTIBASE
            int errorCode = ((SQLException) e).getErrorCode();
            if ( errorCode == 69720) { // Uniqueness violation
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV(sqlException, "altibase dbms integrity violation occurred - " + sqlState + ", " + errorCode);
                }
                return true;
            }

            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV(sqlException, "altibase dbms other exception occurred - " + sqlState + ", " + errorCode);
            }
        }

        return false;
    }

    /**
     * Judges only the deepest cause of e: a SocketException, timeout, EOF or any other IOException
     * means the connection is lost, and a SQLException counts only when its state equals one of
     * the five SqlStates connection codes below. Any other cause and null input give false.
     */
    public static boolean isDBConnectionError( Exception e )
    {
        if( e == null ) {
            return false;
        }

        if(DefaultLogger.getLevel() > 0) {
            DefaultLogger.logW("check if exception is connection error -" + e.getClass().getName());
        }

        // The outer exception is not checked itself, so a SQLException wrapping a socket error is
        // judged by the socket error; an exception with no cause is judged as it is.
        Throwable cause = findCause(e);

        // SocketException, SocketTimeoutException and EOFException all extend IOException, so the
        // IOException test alone decides this branch.
        if (cause instanceof SocketException
                || cause instanceof SocketTimeoutException
                || cause instanceof IOException
                || cause instanceof EOFException) {
            DefaultLogger.logW("[SocketException]db connection failure.");
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV(cause, "[SocketException]db connection failure.");
            }

            return true;
        }

        if ( cause instanceof SQLException ) {
            SQLException convertSqlException = ((SQLException)cause);

            String sqlState = convertSqlException.getSQLState();
            if(DefaultLogger.getLevel() > 0) {
                DefaultLogger.logW("SQL State code = " + sqlState + ", code = " + convertSqlException.getErrorCode());
            }
            if( SqlStates.sqlStateUnableToConnect.equals(sqlState)){
                DefaultLogger.logW("connection exception occurred.");
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV(convertSqlException, "connection exception occurred");
                }

                return true;
            }

            if( SqlStates.sqlStateServerRejected.equals(sqlState) ){
                DefaultLogger.logW("connection exception occurred");
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV(convertSqlException, "connection exception occurred");
                }

                return true;
            }
            
            if( SqlStates.sqlStateConnectionFailure.equals(sqlState)){
                DefaultLogger.logW("connection exception occurred");
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV(convertSqlException, "connection exception occurred");
                }

                return true;
            }

            if( SqlStates.sqlStateConnectionMissing.equals(sqlState) ){
                DefaultLogger.logW("connection exception occurred");
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV(convertSqlException, "connection exception occurred");
                }

                return true;
            }

            if( SqlStates.sqlStateConnectionInUse.equals(sqlState) ){
                DefaultLogger.logW("connection exception occurred");
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV(convertSqlException, "connection exception occurred");
                }

                return true;
            }
        } else {
            // cause cannot be null here: findCause returns a throwable from the chain of a
            // non-null e.
            DefaultLogger.logW("cause exception is not SQLException : " + cause.getClass().getName());
            if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV(cause, "cause exception is not SQLException : " + cause.getClass().getName());
            }

            return false;
        }

        return false;
    }
    

    /**
     * Falls back to "localhost" when the local host name cannot be resolved.
     */
    public static String getHostName(){
        String name = "localhost";
        try{
            name = InetAddress.getLocalHost().getHostName();
        }catch(Exception ex){
            name = "localhost";
        }

        return name;
    }

    /**
     * Returns size decimal digits: the last size digits of a non-negative random long, or the
     * whole number left-padded with zeros when it has no more than size digits. The seed is the
     * current millisecond, so two calls within the same millisecond give the same value.
     */
    public static String getRandomValue(int size){
        Random random       = new Random(System.currentTimeMillis());
        // Masking with Long.MAX_VALUE clears the sign bit, so the digits never start with '-'.
        long randomValue    = random.nextLong() & Long.MAX_VALUE;
        String digits       = Long.toString(randomValue);
        if (digits.length() > size) {
            return digits.substring(digits.length() - size);
        }
        return createLengthAsString(randomValue, size);
    }

    /**
     * Returns the text after the last '/' or '\'; null or blank gives an empty string, and a name
     * with no separator is returned as given.
     */
    public static String getFileNameOnly(String fileName){
        if(fileName == null || fileName.trim().length() <= 0){
            return "";
        }
        
        String trimedFileName = trimPath(fileName);
        int indexOfSlash = trimedFileName.lastIndexOf('/');
        if(indexOfSlash != -1){
            return trimedFileName.substring(indexOfSlash+1);
        }

        return fileName;
    }

    /**
     * Returns everything up to and including the last separator, with backslashes turned into '/';
     * e.g. C:\data\x.txt gives C:/data/. No separator, null or blank gives an empty string.
     */
    public static String getDirectoryNameOnly(String fileName){
        if(fileName == null || fileName.trim().length() <= 0){
            return "";
        }

        String trimedFileName = trimPath(fileName);
        int indexOfSlash = trimedFileName.lastIndexOf('/');
        if(indexOfSlash != -1){
            return trimedFileName.substring(0, indexOfSlash+1);
        }

        return "";
    }

    /**
     * True when columnName equals, ignoring case and surrounding spaces, one entry of the
     * comma-separated property deferred.varchar.include; an unset property gives false. The
     * property is read again on every call, and a failure inside the check is logged and gives
     * false.
     */
    public static boolean shouldEncode(String columnName){
        String def = Common.getProperty("deferred.varchar.include");
        boolean result = false;
        
        try{
            if(def != null){
                String[] columnNameArray = def.split(",");
                if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV("encode target column count " + columnNameArray.length);
                                            }
                for(int i=0; i< columnNameArray.length; i++){
                    if(columnName.equalsIgnoreCase(columnNameArray[i].trim())){
                        if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
                            DefaultLogger.logN("column " + columnName + " should be encoded");
                        }
                        return true;
                    } else {
                        continue;
                    }
                }
            }
        }  catch(Exception ex) {
            DefaultLogger.logE(ex, "failed to check column should be encoded - " + columnName );
        }
        
        return result;
    }

    /**
     * Renders the array as {"a", "b"}; an empty array gives {}. Elements are not escaped, and a
     * null element prints as "null".
     */
    public static String stringArray2String(String[] value) {
        String out = "{";
        if(value != null) {
            for(int i=0;i<value.length;i++) {
                if(i!=0) {
                    out += ", \"" + value[i] + "\"";
                } else {
                    out += "\"" + value[i] + "\"";
                }
            }
        } else {
            out = "null";
        }

        out += "}";

        return out;
    }

    /**
     * For text starting with 0x after trimming, parses the hex digits as an unsigned number and
     * returns (digits + 1) / 2 bytes, right-aligned so leading zero bytes survive: 0x0001 gives 00
     * 01. Any other text is encoded with the default charset.
     */
    public static byte[] hexToBytes(String value) {
        if(value != null && value.trim().startsWith("0x")) {
            String hexValue = value.replaceAll("0x", "");
            byte[] raw = new BigInteger(hexValue, 16).toByteArray();
            byte[] out = new byte[(hexValue.length() + 1) / 2];
            int n = Math.min(raw.length, out.length);
            // Copies the last n bytes of raw into the end of out: this drops the extra sign byte
            // BigInteger adds, as 0xff gives raw 00 FF but out FF, and leaves zero bytes in front
            // when raw is shorter.
            System.arraycopy(raw, raw.length - n, out, out.length - n, n);
            return out;
        } else {
            return value.getBytes();
        }
    }

    /**
     * Escapes the five XML special characters as entities; e.g. a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;. Null or empty input gives an empty string, and all other characters pass
     * through unchanged.
     */
    public static String convertAsciiToXml(String src) {
        if (src == null || src.equals("")) {
            return "";
        }

        StringBuilder xml = new StringBuilder();
        char[] c = src.toCharArray();
        for (int i = 0; i < c.length; i++) {
            switch (c[i]) {
            case '<':     xml.append("&lt;");    break;
            case '>':     xml.append("&gt;");    break;
            case '&':     xml.append("&amp;");   break;
            case '\"':    xml.append("&quot;");  break;
            case '\'':    xml.append("&apos;");  break;
            default:      xml.append(c[i]);      break;
            }
        }

        return xml.toString();
    }

    /**
     * With simpleName true, strips the package name and its dot from the class name; a class with
     * no package or in the unnamed package returns its full name. Nested classes keep their $
     * part, e.g. Outer$Inner.
     */
    public static String getClassName(Object value, boolean simpleName){
        String name = value.getClass().getName();
        Package pack = value.getClass().getPackage();
        if(pack == null) {
            return name;
        }
        String packageName = pack.getName();
        int len = packageName.length();
        if(len <= 0) {
            return name;
        }

        if(simpleName) {
            return name.substring(len+1);
        } else {
            return name;
        }
    }

    /**
     * Returns the value following each -option at that option's index; an option that is absent,
     * comes last, or is followed by another dash argument stays null. Example: options {f, v} with
     * -f a.txt -v gives {a.txt, null}. Null or empty options return null.
     */
    public static String[] parseArguments(String[] options, String[] arguments){
        if(options == null || options.length <= 0) {
            return null;
        }
        String[] values = new String[options.length];

        for(int i=0;i<arguments.length;i++){
            for(int j=0;j<options.length;j++){
                if(("-" + options[j]).equals(arguments[i])) {
                    if(i+1 < arguments.length){
                        if(!arguments[i+1].startsWith("-")) {
                            values[j] = arguments[i+1];
                        }
                    }
                }
            }
        }

        return values;
    }

    /**
     * Prints a boxed usage text: program name, argument description, and an example line prefixed
     * with ex).
     */
    public static void printUsage(String programName, String argument, String valueHint){
        System.out.println ("---------------------------------");
        System.out.println (programName);
        System.out.println (argument);
        System.out.println ("ex) " + valueHint);
        System.out.println ("---------------------------------");
    }

    /**
     * Reads a size such as 10m or 512k: the digits give the number, and an m or k suffix in any
     * case multiplies it by 1024*1024 or 1024. Example: 10m gives 10485760. Text with no digits
     * keeps the number 1, and no suffix keeps the unit 1.
     */
    public static long getFileSize(String strSize){
        // temps gets the digit runs between letters and sizes the letter runs between digits;
        // empty pieces are skipped, and the last non-empty piece of each array wins.
        String[] temps = strSize.split("[a-z|A-Z]");
        String[] sizes = strSize.split("[0-9]");

        int value = 1;
        int unit = 1;

        for(int i=0;i<temps.length;i++) {
            if(temps[i] != null && temps[i].trim().length() > 0) {
                value = Integer.parseInt(temps[i]);
            }
        }

        for(int i=0;i<sizes.length;i++) {
            if(sizes[i] != null && sizes[i].trim().length() > 0) {
                String sz = sizes[i];
                if(sz.equalsIgnoreCase("m")) {
                    unit = 1024*1024;
                }

                if(sz.equalsIgnoreCase("k")) {
                    unit = 1024;
                }
            }
        }

        return value *unit;
    }

    /**
     * Rewrites every line ending, whether \n, \r or \r\n, as the platform separator and ends the
     * last line with one too, even if the input did not; e.g. a\nb gives a, separator, b,
     * separator. Null or empty input is returned as given.
     */
    public static String changeLineSeparator(String in) {
        if (in == null || in.length() == 0) {
            return in;
        }

        String lineSeparator = getLineSeparator();

        BufferedReader reader = new BufferedReader(new StringReader(in));
        StringBuilder str = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                str.append(line).append(lineSeparator);
            }
        } catch (IOException ioe) {
            DefaultLogger.logE(ioe, "failed to change line separator");
        }

        return str.toString();
    }

    /**
     * Takes the line.separator property; when it is unset or empty, it decides from os.name, with
     * \r\n for names starting with Window and \n for everything else.
     */
    public static String getLineSeparator() {
        String lineSeparator = System.getProperty("line.separator");

        if (lineSeparator == null || lineSeparator.length() == 0) {
            String osName = System.getProperty("os.name");
            if (osName.startsWith("Window")) {
                lineSeparator = "\r\n";
            } else {
                lineSeparator = "\n";
            }
        }

        return lineSeparator;
    }

    /**
     * Logs heap figures and returns the used memory as a whole percentage of the maximum heap,
     * truncated; used is total minus free, so 300 MB used of a 1024 MB maximum gives 29.
     */
    public static int printMemory(String message) {
        Runtime rt = Runtime.getRuntime();
        long maxValue = rt.maxMemory();
        long totalValue = rt.totalMemory();
        long freeValue = rt.freeMemory();
        long used = totalValue - freeValue;
        int p = (int) (used * 100 / maxValue);
        
        DefaultLogger.log("MEMORY max[" + maxValue + "] total[" + totalValue + "] free[" + freeValue + "] used[" + used + "] " + p + " % - " + message);
        
        return p;
    }
    
    /**
     * Closes quietly: null is ignored and any exception from close is discarded. Every close
     * overload below follows the same rule.
     */
    public static void close(Socket value) {
        try {
            if (value != null) {
                value.close();
            }
        } catch (Exception e) {

        }
    }

    public static void close(InputStream value) {
        try {
            if (value != null) {
                value.close();
            }
        } catch (Exception e) {

        }
    }

    public static void close(OutputStream value) {
        try {
            if (value != null) {
                value.close();
            }
        } catch (Exception e) {

        }
    }

    public static void close(Reader r) {
        try {
            if (r != null) {
                r.close();
            }
        } catch (Exception e) {

        }
    }

    public static void close(Writer w) {
        try {
            if (w != null) {
                w.close();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Closes in first, then out; a failure closing one does not stop the other.
     */
    public static void close(InputStream in, OutputStream out) {
        close(in);
        close(out);
    }

    public static void close(Reader r, Writer w) {
        close(r);
        close(w);
    }

    public static void close(ResultSet value) {
        try {
            if (value != null) {
                value.close();
            }
        } catch (Exception e) {

        }
    }

    public static void close(Statement value) {
        try {
            if (value != null) {
                value.close();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Closes the result set before the statement that produced it.
     */
    public static void close(Statement statement, ResultSet value) {
        close(value);
        close(statement);
    }

}
