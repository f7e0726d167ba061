package com.galtetia.common.file.parser;

import com.galtetia.common.logger.DefaultLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.parser.UnixFTPEntryParser;

/**
 * Unix 형식 FTP 목록을 Parsing하기 위한 FTP Parser
 *
 */
public class KOFTPEntryParser extends UnixFTPEntryParser {
    /** Group 문자열 분리를 위한 File Size Offset */
    private static final int FILESIZE_OFFSET = 18;
    /** Group 문자열 분리를 위한 File Name Offset */
    private static final int FILENAME_OFFSET = 21;

    /**
     * KOFTPEntryParser를 생성한다.
     *
     */
    public KOFTPEntryParser() {
        super();
    }

    /**
     * FTP Parsing을 위한 Data를 Parsing하여 [FTPFile] Object로 반환한다.
     *
     * @param entry FTP 원본 Data
     * @return FTP Data 객체
     */
    @Override
    public FTPFile parseFTPEntry(final String entry) {
        // The raw line is logged before the null and empty checks, so a null entry is logged as
        // "null".
        DefaultLogger.logN("Input String [" + entry + "]");

        if ((entry == null) || (entry.length() == 0)) return null;

        final FTPFile file = new FTPFile();
        file.setRawListing(entry);

        // Parsing File Info.
        String name = "";
        // The size stays -1 when the regex matches but group 18 is not a number.
        long size = -1;

        if (matches(entry)) {
            try {
                // Group 18 of the inherited Unix regex holds the size.
                size = Long.valueOf(group(FILESIZE_OFFSET));
            }
            catch (Exception e) {
                DefaultLogger.logE(e, "File size parsing Error : " + e.getMessage());
            }

            // The name is every group from 21 onward joined together, stopping at the first null
            // group.
            for (int i = FILENAME_OFFSET; i <= getGroupCnt(); i++) {
                String dummy;
                if ((dummy = group(i)) == null) break;

                name += dummy;
            }
        }
        else {
            // This fallback for lines the regex rejects assumes ls -l style columns: token 4 is
            // the size and token 8 starts the name.
            final StringTokenizer stk = new StringTokenizer(entry, " ");
            final String[] token  = new String[stk.countTokens()];

            for (int i = 0 ; i < token.length ; i++) {
                token[i] = stk.nextToken();
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("Token[" + i + "] : " + token[i]);
            }

            try {
                size = Long.valueOf(token[4]);
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("File Size : " + size);
                // The name runs from the first occurrence of token 8 to the end of the line, which
                // keeps spaces inside names. For "-rw-r--r-- 1 u g 10 Jan 1 10:00 my file", that
                // gives "my file".
                name = entry.substring(entry.indexOf(token[8]));
            }
            catch (Exception e) {
                DefaultLogger.logE("failed find file. [" + entry + "] ArrayIndex[" + e.getMessage() + "]");
                // A line with fewer than nine tokens, or a non-numeric size, is dropped as
                // unparseable.
                return null;
            }
        }

        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("Full Name : " + name);

        // Only the last path segment is kept, so "dir/a.txt" becomes "a.txt".
        int idx = name.lastIndexOf("/");
        if (idx != -1) name = name.substring(idx + 1);

        DefaultLogger.logN("File Name : " + name);

        // The type comes from the first character of the raw line: "d" is a directory, "l" a link,
        // "-" or "f" a file, and anything else unknown.
        if (entry.startsWith("d")) {
            file.setType(FTPFile.DIRECTORY_TYPE);
        }
        else {
            if (entry.startsWith("l")) {
                file.setType(FTPFile.SYMBOLIC_LINK_TYPE);
            }
            else {
                if (entry.startsWith("-") || entry.startsWith("f")) {
                    file.setType(FTPFile.FILE_TYPE);
                }
                else {
                    file.setType(FTPFile.UNKNOWN_TYPE);
                }
            }
        }

        // The listing date is not parsed; every entry gets the time of parsing.
        file.setTimestamp(Calendar.getInstance());
        file.setSize(size);
        file.setName(name);

        return file;
    }

    /**
     * FTP Data Line을 읽기 위한 Method
     *
     * @param reader Line Data Reader 객체
     * @return 한 Line 문자열
     * @throws IOException
     */
    @Override
    public String readNextEntry(final BufferedReader reader) throws IOException  {
        // One physical line is one entry; no multi-line entries are joined.
        return reader.readLine();
    }

    /**
     * FTP Data를 그대로 리턴한다.
     *
     * @param original FTP Data
     * @return 원본 객체
     */
    @Override
    public List preParse(final List original) {
        // The list is returned unchanged, so no header or total lines are removed here.
        return original;
    }
}
