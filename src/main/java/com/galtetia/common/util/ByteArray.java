/*
 * Keeps a byte array that each change replaces rather than edits, and offers string-like
 * operations on raw bytes: search, append, find-and-replace, splitting on a delimiter and turning
 * "0xHH" text into bytes. Mutators build a new array, store it in bytes and return this so calls
 * can be chained. indexOf, replaceAll and replaceOx share one matching scheme that backs up after
 * a failed partial match. tokenize finds delimiters with indexOf and leaves its pieces in list,
 * which getToken reads, so tokenize must run before getToken.
 */
package com.galtetia.common.util;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ByteArray {
    
    private byte[] bytes = new byte[0];
    
    /**
     * Pieces from the latest tokenize call; null until the first call and replaced by each later
     * call.
     */
    private ArrayList list;
    
    public ByteArray(){
        
    }
    
    public ByteArray(byte[] _bytes){
        // Keeps the caller's array without copying, so later writes on either side are shared.
        this.bytes = _bytes;
    }
    
    public ByteArray(byte[] _bytes, int _pos){
        // Copies the suffix from _pos; a 10-byte input with _pos 4 gives six bytes, and a _pos
        // equal to the length gives an empty array.
        bytes = new byte[_bytes.length - _pos];
        System.arraycopy(_bytes, _pos, bytes, 0, bytes.length);
    }
    
    public byte[] getBytes() {
        return bytes;
    }
    
    
    public int length(){
        return bytes.length;
    }

    
    public int indexOf(byte[] _sub){
        return indexOf(_sub, 0);
    }
    
    /**
     * mp counts how many bytes of _sub have matched so far and mindex records where that run
     * began; returns -1 if _pos is at or past the end or no full match exists. Example: "bc" in
     * "abc" from 0 skips a, matches at 1 and 2, and returns 1.
     */
    public int indexOf(byte[] _sub, int _pos){
        int mp = 0;
        int mindex = -1;
        if(_pos < bytes.length){
            for(int i = _pos; i < bytes.length ; i++){
                if(bytes[i] == _sub[mp]){
                    if(mp == 0){
                        mindex = i;
                    }
                    mp++;
                    if(mp == _sub.length){
                        return mindex;
                    }

                }
                else{
                    // restart the scan right after the start of the failed partial match
                    if(mp != 0){
                        i = mindex;
                    }
                    mp = 0;
                    mindex = -1;
                }

            }
        }
        return -1;
    }

    public ByteArray append(byte[] append){
        if(append != null && append.length > 0){
            byte[] tmp = new byte[bytes.length + append.length];
            System.arraycopy(bytes, 0, tmp, 0, bytes.length);
            System.arraycopy(append, 0, tmp, bytes.length, append.length);
            bytes = tmp;
        }
        return this;
    }
    
    public ByteArray append(byte[] append, int pos, int len){
        // When pos + len runs past the end of the argument, or the argument is null, nothing is
        // appended and no error is raised.
        if(append != null && append.length >= (pos + len)){
            byte[] tmp = new byte[bytes.length + len];
            System.arraycopy(bytes, 0, tmp, 0, bytes.length);
            System.arraycopy(append, pos, tmp, bytes.length, len);
            bytes = tmp;
        }
        return this;
    }
    
    public ByteArray replaceAll(String _find, String _replace){
        return replaceAll(_find.getBytes(), _replace.getBytes());
    }
    
    /**
     * Copies the input to result, writes _replace for each full match, and trims to rindex at the
     * end. buff holds the bytes of an open partial match, bindex counts them, fp is the position
     * in _find and bp flags an open match; an empty _find changes nothing.
     */
    public ByteArray replaceAll(byte[] _find, byte[] _replace) {
            if(_find.length > 0){
                    byte[] result = new byte[bytes.length];
                    int bindex = 0;
                    byte[] buff = new byte[_find.length];
                    int bp = 0;
                    int fp = 0;
                    int rindex = 0;
                    for(int i = 0; i < bytes.length; i++){
                            if(bytes[i] == _find[fp]){
                                    // As in indexOf, a failed partial match is rescanned from the
                                    // byte after its start, so "aab" inside "aaab" is found at 1.
                                    if(bp != 0){
                                            buff[bindex++] = bytes[i];
                                    }
                                    else{
                                            buff = new byte[_find.length];
                                            bindex = 0;
                                            bp = 1;
                                            buff[bindex++] = bytes[i];
                                    }
                                    fp++;
                                    if(fp == _find.length){
                                            // Resizes result by the length difference so the rest
                                            // of the input still fits: replacing "ab" with "xyz"
                                            // in "abab" grows the 4-byte buffer to 5, then 6,
                                            // giving "xyzxyz".
                                            byte[] tmp = new byte[result.length + (_replace.length - _find.length)];
                                            System.arraycopy(result, 0, tmp, 0, rindex);
                                            result = tmp;
                                            for(int j = 0 ; j < _replace.length; j++){
                                                    result[rindex++] = _replace[j];
                                            }
                                            fp = 0;
                                            bp = 0;
                                            bindex = 0;
                                    }
                            }
                            else{
                                    // Write out the first byte held for a partial match and rescan
                                    // from the byte after it.
                                    if(bp != 0){
                                            result[rindex++] = buff[0];
                                            // i sits on the mismatched byte with bindex bytes
                                            // held, so subtracting bindex and then the loop's i++
                                            // resume one past the match start; a match begun at 5
                                            // that fails at 7 resumes at 6.
                                            i -= bindex;
                                            bindex = 0;
                                            bp = 0;
                                            fp = 0;
                                            continue;
                                    }
                                    result[rindex++] = bytes[i];
                            }
                    }
                    // keep a trailing partial match
                    for(int j = 0; j < bindex; j++){
                            result[rindex++] = buff[j];
                    }
                    byte[] tmp = new byte[rindex];
                    System.arraycopy(result, 0, tmp, 0, rindex);
                    bytes = tmp;
            }
            return this;
    }
    
    /**
     * Delimiters are dropped and the segment after the last one is always added, so the count is
     * at least one; "a,,b" split on "," yields "a", an empty piece and "b", returning 3.
     */
    public int tokenize(byte[] _delim){
        int fromIndex = 0;
        int found;
        list = new ArrayList();
        byte[] tmp;
        while((found = indexOf(_delim, fromIndex)) >= 0){
            tmp = new byte[found - fromIndex];
            System.arraycopy(bytes, fromIndex, tmp, 0, tmp.length);
            list.add(tmp);
            fromIndex = found + _delim.length;
        }
        tmp = new byte[bytes.length - fromIndex];
        System.arraycopy(bytes, fromIndex, tmp, 0, tmp.length);
        list.add(tmp);
        
        return list.size();
    }
    
    /**
     * Null if tokenize has never run; an index past the piece count makes the list throw.
     */
    public byte[] getToken(int index){
        byte[] b = null;
        if(list != null){
            b = (byte[])list.get(index);
        }
        return b;
    }
    
    // Replaces each "0xHH" hex sequence with the single byte it denotes.
    public ByteArray replaceOx(){
            byte[] _find = "0x".getBytes();
            
            // Each converted sequence turns four input bytes into one, so result shrinks by three
            // per conversion.
            byte[] result = new byte[bytes.length];
            int bindex = 0;
            byte[] buff = new byte[2];
            int bp = 0;
            int fp = 0;
            int rindex = 0;

            Pattern pattern = Pattern.compile("0x[0-9a-fA-F][0-9a-fA-F]");
            
            for(int i = 0; i < bytes.length; i++){
                    if(bytes[i] == _find[fp]){
                            if(bp != 0){
                                    buff[bindex++] = bytes[i];
                            }
                            else{
                                    buff = new byte[_find.length];
                                    bindex = 0;
                                    bp = 1;
                                    buff[bindex++] = bytes[i];
                            }
                            fp++;
                            if(fp == _find.length){
                                // fp at 2 means bytes[i - 1] and bytes[i] are the prefix; this
                                // check ensures two more bytes follow, so the four-byte window
                                // starting at i - 1 stays in bounds.
                                if(i <= (bytes.length - 3)){
                                    String str = new String(bytes, i - 1, 4);
                                    if(pattern.matcher(str).matches()){
                                        byte[] tmp = new byte[result.length - 3];
                                        System.arraycopy(result, 0, tmp, 0, rindex);
                                        result = tmp;
                                        
                                        str = new String(bytes, i + 1, 2);
                                        // Parses the digits in base 16 and keeps the low eight
                                        // bits: "0x7f" gives 127, and "0xff" gives 255, stored as
                                        // -1. The i += 2 makes the scan resume after the digits.
                                        result[rindex++]=(byte) Integer.parseInt(str, 16);
                                        i += 2;
                                    }
                                    else{
                                        // Not two hex digits: two bytes are written for the prefix
                                        // and the following bytes are copied as ordinary input.
                                        result[rindex++] = 0x30;
                                        result[rindex++] = 0x78;
                                    }
                                    fp = 0;
                                    bp = 0;
                                    bindex = 0;
                                }
                                else{
                                    // Fewer than two bytes remain after the prefix, so it cannot
                                    // start a sequence.
                                    result[rindex++] = 0x30;
                                    result[rindex++] = 0x78;
                                    fp = 0;
                                    bp = 0;
                                    bindex = 0;
                                }
                            }
                    }
                    else{
                            if(bp != 0){
                                    for(int j = 0; j < bindex; j++){
                                            result[rindex++] = buff[j];
                                    }
                                    bindex = 0;
                                    bp = 0;
                                    fp = 0;
                                    // recheck this byte as a possible start of "0x"
                                    i--;
                                    continue;
                            }
                            result[rindex++] = bytes[i];
                    }
            }

            // keep a trailing partial match
            for(int j = 0; j < bindex; j++){
                    result[rindex++] = buff[j];
            }

            byte[] tmp = new byte[rindex];
            System.arraycopy(result, 0, tmp, 0, rindex);
            bytes = tmp;

            return this;
    }
    
    public String toString(int start){
        // Decodes from start to the end with the platform default charset.
        return new String(bytes, start, bytes.length-start);
    }
    
    public String toString(){
        return new String(bytes);
    }
}
