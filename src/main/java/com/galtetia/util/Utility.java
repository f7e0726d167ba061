/*
 * Static helpers for command-line tools: date formatting and parsing, yes/no checks, byte-based
 * padding, console input and option parsing. padString and padStringWithChar both go through
 * padBytes, and formatPaddedInt goes through intToPaddedBytes. printUsage and parseArguments serve
 * tool entry points such as SchemaViewer.main.
 */
package com.galtetia.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class Utility {

    public static String formatDate(String format, java.util.Date value) {

        String ret = "";

        if (value == null || format == null) {
            return "";
        }

        SimpleDateFormat sdformat = new SimpleDateFormat(format);

        ret = sdformat.format(value);

        return ret;
    }

    public static boolean isAffirmative(String string) {

        if (string == null) {
            return false;
        }

        // Matching ignores case. Y, true, yes, T, S and 1 give true, and every other value,
        // including null and unknown text, gives false.
        if (string.equalsIgnoreCase("Y") || string.equalsIgnoreCase("true")
                || string.equalsIgnoreCase("yes") || string.equalsIgnoreCase("T")
                || string.equalsIgnoreCase("S") || string.equalsIgnoreCase("1")) {
            return true;
        } else if (string.equalsIgnoreCase("N")
                || string.equalsIgnoreCase("false")
                || string.equalsIgnoreCase("no") || string.equalsIgnoreCase("F")
                || string.equalsIgnoreCase("A") || string.equalsIgnoreCase("0")) {
            return false;
        } else {
            return false;
        }
    }

    public static String padString(String source, int length, short padmode) {
        // length counts bytes in the platform default charset, not characters; padmode 1 pads on
        // the right and 2 on the left.
        return new String(padBytes(source.getBytes(), length, padmode, ' '));
    }

    public static String padStringWithChar(String source, int length,
            short padmode, char ch) {

        byte[] ret = null;

        if (source == null) {
            source = new String("");
        }

        byte[] sbytes = source.getBytes();

        // A null source becomes empty, which gives length copies of ch; the text stays at the left
        // and ch fills the right, as in mode 1.
        ret = padBytes(sbytes, length, (short) 1, ch);

        return new String(ret);
    }

    private static byte[] padBytes(byte[] source, int length, short padmode,
            char ch) {

        int blen = source == null ? 0 : source.length;

        byte[] ret = new byte[length];

        // Example with source ab and length 5: mode 1 gives ab followed by three ch bytes. Mode 2
        // computes diff 3, fills indexes 0 to 2 with ch and copies a and b to indexes 3 and 4. A
        // source longer than length keeps its first length bytes in both modes, and any other
        // padmode leaves every byte zero.
        int diff = length - blen;

        for (int i = 0; i < length; i++) {

            if (padmode == 1) {
                if (i < blen) {
                    ret[i] = source[i];
                } else {
                    ret[i] = (byte) ch;
                }
            }

            else if (padmode == 2) {
                if (diff > 0 && i >= diff) {
                    ret[i] = source[i - diff];
                } else if (diff <= 0) {
                    ret[i] = source[i];
                } else {
                    ret[i] = (byte) ch;
                }
            }
        }

        return ret;

    }

    public static java.util.Date parseDate(String format, String value) {

        Date ret = null;

        if (value == null || format == null) {
            return ret;
        }

        SimpleDateFormat sdformat = new SimpleDateFormat(format);

        // With a ParsePosition, parse returns null instead of throwing when the text does not
        // match the format.
        ret = sdformat.parse(value, new ParsePosition(0));

        return ret;
    }

    private static byte[] intToPaddedBytes(int value, int length) {

        byte[] ret = new byte[length];

        String sdata = Integer.toString(value);

        byte[] source = sdata.getBytes();

        // Example: 42 with length 5 gets three leading zeros and gives 00042; for 123456 with
        // length 3 this loop runs no times and the first three digits, 123, are kept.
        for (int i = 0; i < length - source.length; i++) {
            ret[i] = (byte) '0';
        }

        if (source.length > length) {
            System.arraycopy(source, 0, ret, 0, length);
            return ret;
        }

        for (int i = 0; i < source.length; i++) {
            ret[length - source.length + i] = source[i];
        }

        return ret;
    }

    public static String formatPaddedInt(int num, int length) {

        byte[] ret = intToPaddedBytes(num, length);

        return new String(ret);

    }

    public static String readConsoleLine() {

        String ret = null;

        try {
            System.out.print(">");
            BufferedReader in = com.galtetia.common.util.Utility.getCommandReader();
            // readLine returns null at end of input, and any exception is swallowed, so null
            // covers both cases.
            ret = in.readLine();
        } catch (Exception e) {

        }

        return ret;
    }

    public static String readConsoleLineOrDefault(String def) {

        String ret = null;

        try {
            System.out.print(">");
            BufferedReader in = com.galtetia.common.util.Utility.getCommandReader();
            ret = in.readLine();
            // A blank line or end of input falls back to def, but an exception still returns null.
            if (ret == null || ret.trim().length() <= 0) {
                ret = def;
            }
        } catch (Exception e) {

        }

        return ret;
    }

    public static void printUsage(String title, String[] optionNames,
            String[] descriptions) {

        System.out.println("---------------------------------");
        System.out.println(title);

        // descriptions is indexed by optionNames' positions, so it must be at least as long.
        for (int i = 0; i < optionNames.length; i++) {
            System.out.println("option : " + optionNames[i] + " : "
                    + descriptions[i]);
        }

        System.out.println("---------------------------------");
    }

    public static Hashtable parseArguments(String[] args) {

        Hashtable table = new Hashtable();

        for (int i = 0; i < args.length; i++) {

            // Example: -c 5 -f -o SCOTT maps -c to 5, -f to the empty string because the next
            // token starts with a dash, and -o to SCOTT. Tokens without a dash are read only as
            // values, and a repeated flag keeps its last value.
            if (args[i].startsWith("-")) {
                if (i + 1 < args.length) {
                    if (!args[i + 1].startsWith("-")) {
                        table.put(args[i], args[i + 1]);
                    } else {
                        table.put(args[i], "");
                    }
                } else {
                    table.put(args[i], "");
                }
            }
        }

        return table;
    }

    public static void main(String[] args) {

        String test = "/adfa/bada/adaf/aaaa";

        // The leading slash makes the first split element empty, so index 2 is bada.
        System.out.println(test.split("/")[2]);

        String sp = System.getProperty("line.separator");
        
        if(sp != null && sp.length() != 0) {
            
        }
    }
}
