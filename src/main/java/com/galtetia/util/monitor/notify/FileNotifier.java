/*
 * Appends formatted alert lines to an error log or a warning log in one directory, and rotates
 * each file when it grows past a size limit. notify builds a pipe-delimited line from the
 * message's host, time, component, component name and text, then picks the error or warning stream
 * by severity. log(int,String) checks the file's size on disk. If it is over the limit, the method
 * closes the stream, renames the file to a numbered backup chosen by getFileNumber, and reopens a
 * fresh file in append mode. Host and component widths come from MessageFileWatcher's static
 * fields, so they follow reloaded settings. initialize sets the directory and file names that
 * every path is built from.
 */
package com.galtetia.util.monitor.notify;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;
import com.galtetia.common.util.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;

public class FileNotifier implements Notifier {

	/**
	 * Written after every column, including the last, so each line ends with a delimiter before
	 * its newline.
	 */
	String delimeter = "|";

	String directory = "";

	FileOutputStream efos = null;

	int ERROR = 1;

	String errorfile = "";

	/**
	 * Highest backup suffix kept, set by the "backup" property; once the newest backup reaches it,
	 * numbering wraps back to 1 and older backups are overwritten.
	 */
	int filecount = 5;
	int INFO = 3;

	int message_length = 80;

	int name_length = 40;

	/**
	 * Rotation threshold in bytes, parsed from "size"; an existing file at least this long is
	 * rotated before the next write, so left at 0 every write to an existing file rotates it.
	 */
	long size = 0;

	int WARN = 2;

	String warnfile = "";

	FileOutputStream wfos = null;

	public void finallize() {
		DefaultLogger.logN("FileNotifier.finallize");
	}

	/**
	 * Expects NameValue entries; keys match case-insensitively and unknown keys are ignored, while
	 * a non-numeric "backup" or length value makes Integer.parseInt throw out of this method.
	 */
	public void initialize(Object[] obj) {
		NameValue properties[] = (NameValue[]) obj;

		for (int x = 0; x < properties.length; x++) {
			if ("directory".equalsIgnoreCase(properties[x].name))
				directory = (String) properties[x].value;
			if ("errorfile".equalsIgnoreCase(properties[x].name))
				errorfile = (String) properties[x].value;
			if ("warnfile".equalsIgnoreCase(properties[x].name))
				warnfile = (String) properties[x].value;
			if ("size".equalsIgnoreCase(properties[x].name))
				size = getSize((String) properties[x].value);
			if ("backup".equalsIgnoreCase(properties[x].name))
				filecount = Integer.parseInt((String) properties[x].value);

			if ("message.length".equalsIgnoreCase(properties[x].name))
				message_length = Integer.parseInt((String) properties[x].value);
			if ("name.length".equalsIgnoreCase(properties[x].name))
				name_length = Integer.parseInt((String) properties[x].value);
		}
	}

	public void notify(TransportObject message) {
		log(message);
	}

	/**
	 * Closes the stream before renaming so the file can be moved; if no stream was ever opened it
	 * returns without rotating, so the first write after startup appends to the existing file even
	 * when it is oversized.
	 */
	private void backup(int type) throws Exception {
		String file = null;
		if (type == ERROR) {
			if (efos == null) {
				DefaultLogger.logW("efos is null");
				return;
			}
			file = directory + "/" + errorfile;

			if (efos != null)
				efos.close();
		} else if (type == WARN) {
			if (wfos == null) {
				DefaultLogger.logW("wfos is null");
				return;
			}

			file = directory + "/" + warnfile;

			if (wfos != null)
				wfos.close();
		}
		
		backup(type, file);
	}

	/**
	 * Deletes any backup already at the chosen number, renames the live file to it, then reopens a
	 * file under the original name; a failed rename is only logged, and the file is reopened in
	 * append mode either way.
	 */
	private void backup(int type, String file) throws FileNotFoundException {
		File f = new File(file);

		String bn = file + "." + getFileNumber(type);
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("backup file name : " + bn);

		File backupfile = null;
		if ((backupfile = new File(bn)).exists()) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("delete old file ["
						+ backupfile.getAbsolutePath() + "]");
			backupfile.delete();
		}

		boolean rs = f.renameTo(backupfile);
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("renamed file : " + rs);
		
		createFile(type, file);
	}

	private void createFile(int type, String file) throws FileNotFoundException {
		if (type == ERROR) {
			efos = new FileOutputStream(new File(file), true);
		} else
			wfos = new FileOutputStream(new File(file), true);
	}

	private long getCurrentSize(int type) {
		String file = null;
		if (type == ERROR) {
			file = directory + "/" + errorfile;
		} else if (type == WARN) {
			file = directory + "/" + warnfile;
		}

		if (file == null) {
			return -1;
		}

		File f = null;
		if ((f = new File(file)).exists()) {
			return f.length();
		}

		return -1;
	}

	/**
	 * Example with filecount 5: if error.log.3 is the newest backup the result is 4; if
	 * error.log.5 is newest, no backup exists, or the suffix is not a number, the result is 1.
	 */
	private int getFileNumber(int type) {
		String logFileName = null;
		if (type == ERROR) {
			logFileName = errorfile;
		} else if (type == WARN) {
			logFileName = warnfile;
		}

		File dir = null;
		File files[] = (dir = new File(directory)).listFiles();
		String filename = null;
		long recented = 0;
		// find the most recently modified backup of this log file
		for (int x = 0; x < files.length; x++) {
			// Matches any file whose full path contains the log name, skipping the live file
			// itself, so backups are ranked only by modification time.
			if (files[x].getAbsolutePath().indexOf(logFileName) != -1) {
				long ld = files[x].lastModified();

				if (recented < ld)
					if (!files[x].getName().equals(logFileName)) {
						recented = ld;
						filename = files[x].getAbsolutePath();
					}
			}
		}

		if (filename == null) {
			return 1;
		}

		// Strips "name." from the file name to leave the numeric suffix.
		String fn = new File(filename).getName().substring(logFileName.length() + 1);
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("get file number ... " + filename + "," + fn
					+ "," + filecount);

		int num = 0;
		try {
			num = Integer.parseInt(fn);
			if (num >= filecount)
				return 1;
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
			return 1;
		}

		return ++num;
	}

	private char getShortName(String type) {
		if (type == null)
			return ' ';
		return type.charAt(0);
	}

	/**
	 * Splitting on letters leaves the digits and splitting on digits leaves the unit letter; "10M"
	 * gives 10 * 1024 * 1024 = 10485760, "500" gives 500, and with no digits num stays 1.
	 */
	private long getSize(String size) {
		String nums[] = size.split("[a-z|A-Z]");
		String names[] = size.split("[0-9]");
		long num = 1;
		long unit = 1;
		for (int x = 0; x < nums.length; x++) {
			if (nums[x] != null && nums[x].trim().length() > 0) {
				num = Integer.parseInt(nums[x]);
			}
		}
		for (int x = 0; x < names.length; x++) {
			if (names[x] != null && names[x].trim().length() > 0) {
				String tmp = names[x];
				if (tmp.equalsIgnoreCase("m"))
					unit = 1024 * 1024;
				if (tmp.equalsIgnoreCase("k"))
					unit = 1024;
			}
		}

		return num * unit;
	}

	private void log(int type, String message) {
		long size = getCurrentSize(type);
		try {
			// getCurrentSize returns -1 for a missing file, so a new file is never rotated, only
			// created below.
			if (size >= this.size) {
				DefaultLogger.logN("current : " + size + " " + this.size);
				Thread.sleep(100);
				backup(type);
			}

			// Streams are opened lazily and kept open between calls; any failure here, including
			// write errors, is logged and the message is dropped.
			if (type == ERROR) {
				if (efos == null)
					createFile(type, directory + "/" + errorfile);
				efos.write(message.getBytes());
			} else {
				if (wfos == null)
					createFile(type, directory + "/" + warnfile);
				wfos.write(message.getBytes());
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to log message");
		}

	}

	/**
	 * Builds five columns: upper-cased host, a 14-character yyyyMMddHHmmss stamp, component, error
	 * component name and a composed message; each is passed to Utility.formatString with its width
	 * and a space fill.
	 */
	private void log(TransportObject message) {
		LogField[] formats = new LogField[5];
		formats[0] = new LogField();
		formats[0].value = Utility.getHostName().toUpperCase();
		formats[0].length = MessageFileWatcher.hostLength;
		formats[1] = new LogField();
		formats[1].value = Utility.getFormattedDate("yyyyMMddHHmmss", new Date(), 14);
		String date = Utility.getFormattedDate("HH:mm", new Date());
		formats[1].length = 14;
		formats[2] = new LogField();
		formats[2].value = (String) message.getValue("component");
		formats[2].length = MessageFileWatcher.typeLength;
		formats[3] = new LogField();
		formats[3].value = (String) message.getValue("error component name");
		formats[3].length = name_length;
		formats[4] = new LogField();
		formats[4].value = makeMessage(formats[0].value,
				date, formats[2].value, formats[3].value, (String) message
						.getValue("message"));
		formats[4].length = message_length;
		String severity = (String) message.getValue("severity");

		try {
			String log = "";
			for (int x = 0; x < formats.length; x++) {
				log = log
						+ Utility.formatString(formats[x].value,
								formats[x].length, (short) 0, ' ');
				log = log + delimeter;
			}
			log = log + "\n";
			// Any severity other than exactly "WARNING", including null, goes to the error file.
			int type = ERROR;
			if ("WARNING".equals(severity))
				type = WARN;
			log(type, log);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
	}

	/**
	 * Produces "[HH:mm] C name text", where C is the component's first character or a space and
	 * name comes from trimPath; a null message becomes empty.
	 */
	private String makeMessage(String hostName, String date, String component,
			String compoentName, String message) {

		if (message == null)
			message = "";

		String log = "[" + date + "] " + getShortName(component) + " "
				+ trimPath(compoentName) + " " + message;

		return log;
	}

	/**
	 * Returns the last path segment, so "a/b/c.jsp" gives "c.jsp"; null and any path starting with
	 * "/Projects" give an empty string, and a name without '/' is returned unchanged.
	 */
	private String trimPath(String path) {
		if (path == null)
			return "";
		int pos = path.indexOf('/');
		if (pos == -1)
			return path;

		if (path.startsWith("/Projects"))
			return "";

		return path.substring(path.lastIndexOf('/') + 1);
	}
}
