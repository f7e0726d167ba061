package com.galtetia.common.file.parser;

import com.galtetia.common.logger.DefaultLogger;

import java.text.ParseException;

import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.parser.ConfigurableFTPFileEntryParserImpl;

/**
 * Tandem FTP Parsing을 위한 구현클래스.
 *
 */
public class TandemFTPEntryParser  extends ConfigurableFTPFileEntryParserImpl {
    private static final String DEFAULT_DATE_FORMAT = "d-MMM-yy HH:mm:ss";
    private static final String RECENT_DATE_FORMAT  = "HH:mm:ss d-MMM-yy";
    /**
     * Groups: 1 path, 2 and 3 numbers, 4 and 5 date and time, 6 and 7 user and group before and
     * after the comma, 8 trailing field.
     */
    private static final String REGEX = "(\\S+/?)\\s+(\\d+)\\s+(\\d+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+),\\s+(\\S+)\\s+(\\S+)\\s*";

    /**
     * Default Constructor
     *
     */
    public TandemFTPEntryParser() {
        // A null config makes configure use getDefaultConfiguration.
        this(null);
    }

    /**
     * Constructor for a subcalss so that they can specify a configuratin to use.
     *
     * Use [DEFAULT_DATE_FORMAT] for the standard class
     *
     * @param config Configuration
     */
    public TandemFTPEntryParser(final FTPClientConfig config) {
        super(REGEX);
        configure(config);
    }

    /**
     * Parses a line of output and produces an [FTPFile] object
     *
     * @param entry
     * @return FTPFile object for the given enrtry, or null if the 'entry' isa not in a supported format or
     *         or can not be parsed.
     */
    @Override
    public FTPFile parseFTPEntry(final String entry) {
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("TandemFTPEntryParser [{}]", entry);
        final FTPFile file = new FTPFile();
        file.setRawListing(entry);

        if (matches(entry)) {
            final String typeStr = group(1);
            // Group 2 is read but not used.
            group(2);
            // The size is taken from the second numeric column.
            final String sizeStr = group(3);

            // Date
            final StringBuffer datestr = new StringBuffer(group(4));
            // Date and time are joined with one space to fit the "d-MMM-yy HH:mm:ss" format, for
            // example "5-Mar-21 13:45:00".
            datestr.append(" ");
            datestr.append(group(5));

            // User & Group
            final String user = group(6);
            final String group = group(7);

            try {
                file.setTimestamp(super.parseTimestamp(datestr.toString()));
            }
            catch (ParseException e) {
                DefaultLogger.logE("TandemFTPEntryParser failed parse date[{}][{}]", DEFAULT_DATE_FORMAT, datestr.toString());
                // A bad date rejects the whole entry, while a bad size only sets the size to 0.
                return null;   // this is a parsing failure so we return a null entry
            }

            // Every matched entry is reported as a plain file; directories are not detected.
            final int filetype = FTPFile.FILE_TYPE;
            file.setType(filetype);
            file.setUser(user);
            file.setGroup(group);

            try {
                file.setSize(Long.parseLong(sizeStr));
            }
            catch (NumberFormatException e) {
                DefaultLogger.logE(e, "TandemFTPEntryParser failed parse size[{}]", sizeStr);
                file.setSize(0);
            }

            // A trailing slash is removed before taking the last segment, so "a/b/" becomes "b".
            String name = typeStr;
            if (name.endsWith("/")) {
                name = name.substring(0, name.length() - 1);
            }
            final int pos = name.lastIndexOf('/');
            if (pos >= 0) {
                name = name.substring(pos + 1);
            }

            file.setName(name);
        }
        else {
            DefaultLogger.logW("TandemFTPEntryParser not matches[{}]", entry);
            return null;
        }

        return file;
    }

    protected FTPClientConfig getDefaultConfiguration() {
        // The default configuration uses the OS/400 system key with the Tandem date formats above.
        return new FTPClientConfig(FTPClientConfig.SYST_OS400, DEFAULT_DATE_FORMAT, RECENT_DATE_FORMAT, null, null, null);
    }
}
