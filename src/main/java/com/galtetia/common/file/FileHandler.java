/*
 * Abstract base for handlers that move files to and from remote servers. init reads connection and
 * behaviour settings from the Hashtable of properties into fields. The public workflows (count,
 * get, directGet, put, directPut, retrieveRemote, move, remove, listFile, createDirectoy) are
 * built on abstract protocol primitives that a subclass supplies, such as changeDirectory,
 * listFtpFiles, setFileType, storeFile, appendFile, retrieveFile, rename and deleteFile. A typical
 * workflow sets a command timeout, resolves the remote directory and name through convertFileName
 * and checkFTPPath, and changes into that directory. It then lists the name to learn the size,
 * picks transfer type 0 or 2, transfers, restores type 0 and applies permissions. State shared
 * across calls includes _props, jobId, the optional FilenameGenerator, the server-side working
 * directory that changeDirectory moves, and transferredLength, which the CopyStreamListener
 * callback updates.
 */
package com.galtetia.common.file;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

/**
 * Abstract class for file transfer
 */

public abstract class FileHandler  implements CopyStreamListener {
	/**
	 * Set to true only by init, when the configured protocol is 8; this class only stores the
	 * flag, for use by subclasses.
	 */
	protected boolean isWinSFTP = false;
	/**
	 * Keys into _props that init reads. Keys ending in a dot get a zero-based host index appended,
	 * so host 0 is read from "file.host.0", "file.user.0" and so on. FILE_HOST_COUNT must map to
	 * an Integer, which sets how many indexes are read.
	 */
	public static final String FILE_HOST_COUNT = "file.host.count";
	public static final String FILE_HOST = "file.host.";
	public static final String FILE_PORT = "file.port.";
	public static final String FILE_USER = "file.user.";
	public static final String FILE_PASSWORD = "file.password.";
	/**
	 * Both timeouts are stored as Integer seconds and multiplied by 1000 before use. An absent or
	 * non-positive value falls back to the defaults below.
	 */
	public static final String FILE_DATA_TIMEOUT = "file.timeout";
	public static final String FILE_CONNECT_TIMEOUT = "file.conn.timeout";
	public static final String FILE_CONN_RETRY = "file.retryCount";
	/**
	 * Per-rule switches. FILE_NAMEGEN names the FilenameGenerator class for loadConverter.
	 * FILE_SIZECHECK, FILE_MODE and FILE_CON_MODE are Booleans, read by init or getFileType.
	 * FILE_PROTOCOL is an Integer, and FILE_ENTRY_PARSER a parser name that init stores.
	 */
	public static final String FILE_NAMEGEN = "file.namehandler";
	public static final String FILE_SIZECHECK = "file.check";
	public static final String FILE_DATEFORMAT = "file.dateformat";
	public static final String FILE_ENTRY_PARSER = "file.entry.parser";
	public static final String FILE_MODE = "file.mode";
	public static final String FILE_CON_MODE = "file.conmode";
	public static final String FILE_NAME_ENCODING = "file.name.encoding";
	public static final String FILE_PROTOCOL = "file.protocol";

	/**
	 * SYSTEM_ID selects global properties named "batch.custom.<systemId>...". JOB_ID prefixes log
	 * lines and temporary upload names. RULE_ID is matched against the no-source-file pattern in
	 * checkNoSourceError.
	 */
	public static final String SYSTEM_ID = "system.id";
	public static final String JOB_ID = "job.id";
	public static final String RULE_ID = "rule.id";

	public static final String SFTP_PRIVATE_KEY = "file.privatekey";
	public static final String SFTP_PASSPHRASE = "file.passphrase";

	/**
	 * Size thresholds for setFileTransferTimeout. Files of at least 100 MB get twice the default
	 * data timeout, and files of at least BULK_DATA_SIZE (1 GB) get 0, which that method logs as
	 * unlimited. The L suffix makes the final multiplication long.
	 */
	public static final long DEFAULT_MAX_SIZE = 100 * 1024 * 1024L;// 100MB

	public static final long BULK_DATA_SIZE = 1024 * 1024 * 1024L;

	/**
	 * Millisecond defaults: 10 s for connecting and 10 min for file data.
	 * DEFAULT_COMMAND_DATA_TIMEOUT is read once at class load from "common.file.command.timeout"
	 * in seconds, falling back to 15 (15000 ms). Most workflows apply it before their directory
	 * and listing commands.
	 */
	public static final int DEFAULT_CONNECTION_TIMEOUT = 10 * 1000;
	public static final int DEFAULT_FILE_DATA_TIMEOUT = 10 * 60 * 1000;
	public static final int DEFAULT_COMMAND_DATA_TIMEOUT = Common.getPropertyInt(
			"common.file.command.timeout", 15) * 1000;

	/**
	 * The raw configuration table. It is also handed to the FilenameGenerator through
	 * setUserParameter, and setProperty writes into it. Some values, such as FILE_MODE,
	 * FILE_DATA_TIMEOUT and RULE_ID, are read from it at call time rather than copied by init.
	 */
	protected Hashtable _props;
	/**
	 * No code in this class assigns it after the initializer; connected() only reports it.
	 */
	protected boolean _connected = false;
	/**
	 * One ConnectionInfo per configured host, built by init. A field whose property could not be
	 * read keeps its default of null or 0.
	 */
	protected ConnectionInfo[] _infos;
	protected String _currentHost;

	protected int _connTimeout = DEFAULT_CONNECTION_TIMEOUT;

	/**
	 * Defaults to active. init changes it only when FILE_CON_MODE is present, so a later init
	 * without that key keeps the earlier value.
	 */
	protected boolean isActive = true;

	protected FTPException[] _ex;
	/**
	 * file name manager. see loadConverter
	 */
	protected FilenameGenerator _generator = null;
	/**
	 * Taken from the rule's FILE_DATEFORMAT, or else from "batch.file.dateformat.default". This
	 * class only stores and logs it.
	 */
	protected String default_date_format = null;
	/**
	 * When true, put fails if it cannot find the uploaded file in the listing taken after a
	 * non-append transfer.
	 */
	protected boolean _sentSizeCheck = true;

	/**
	 * While true, a failed chmod after put, directPut or retrieveRemote is only logged. init
	 * overrides it when "batch.file.changemode.ignoreerror" is non-blank.
	 */
	protected boolean _ignorePermissionError = true;

	/**
	 * Resolved by init from the rule or from a system-specific global property; this class only
	 * stores and logs it.
	 */
	protected String ftpEntryParserName = null;
	
	protected String systemId = null;
	protected String jobId;

	/**
	 * Reads _props directly instead of the systemId field, so it reflects setProperty(SYSTEM_ID,
	 * ...) calls made after init, which the field does not.
	 */
	public String getSystemId() {
		return (String) _props.get(SYSTEM_ID);
	}

	/**
	 * Not assigned in this class; getHomeDirectory returns whatever a subclass stores, otherwise
	 * null.
	 */
	protected String homeDirectory = null;

	/**
	 * Leaves _props null. init(Hashtable) must be called before init(), setProperty or any
	 * workflow, because they all dereference _props.
	 */
	public FileHandler() {
	}

	/**
	 * constructor
	 * 
	 * @param props
	 */
	public FileHandler(Hashtable props) {
		_props = props;
	}

	/**
	 * The last cumulative byte count reported through bytesTransferred(long, int, long).
	 * retrieveRemote copies it into its result when no size was recorded.
	 */
	protected long transferredLength;
	protected int protocol = 0;

	/**
	 * Per-host fields that fail to parse are logged, not thrown, so init always finishes the host
	 * loop. An absent or non-Integer host count leaves hosts at 0 and _infos empty. jobId is
	 * settled first because later log lines use it.
	 */
	public void init() {
		ConnectionInfo target;
		int hosts = 0;
		try {
			hosts = ((Integer) _props.get(FILE_HOST_COUNT)).intValue();
		} catch (Exception e) {
			DefaultLogger.logE(e, new StringBuilder("invalid host count[")
					.append(_props.get(FILE_HOST_COUNT)).append("]").toString());
		}
		if (_props.get(JOB_ID) != null) {
			try {
				jobId = (String) _props.get(JOB_ID);
			} catch (Exception e2) {
				DefaultLogger.logE(e2, "failed to get job id.");
			}
		} else {
			// Without JOB_ID, a synthetic id such as "TMP" followed by a 17-digit
			// yyyyMMddHHmmssSSS stamp is used in logs and temporary file names.
			jobId = new StringBuilder("TMP").append(Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date())).toString();
		}

		_infos = new ConnectionInfo[hosts];
		for (int i = 0; i < _infos.length; i++) {
			target = (_infos[i] = new ConnectionInfo());
			// A non-String value makes String.class.cast throw ClassCastException, and an absent
			// value makes trim throw NullPointerException. Both are caught, leaving the field
			// null.
			try {
				target.host = String.class.cast(_props.get(FILE_HOST + i)).trim();
			} catch (Exception e) {
				DefaultLogger.logE(e,
						new StringBuilder("invalid host[")
						.append(_props.get(FILE_HOST + i))
						.append("]").toString());
			}
			try {
				target.user = String.class.cast(_props.get(FILE_USER + i)).trim();
			} catch (Exception e) {
				DefaultLogger.logE(e,
						new StringBuilder("invalid user[")
						.append(_props.get(FILE_USER + i))
						.append("]").toString());
			}
			try {
				target.password = String.class.cast(_props.get(FILE_PASSWORD + i)).trim();
			} catch (Exception e) {
				DefaultLogger.logE(
						e,
						new StringBuilder("invalid password[")
						.append(_props.get(FILE_PASSWORD + i))
						.append("]").toString());
			}

			try {
				// An absent port fails when the null Integer is unboxed into the int field; the
				// error is caught and the port stays 0.
				target.port = Integer.class.cast(_props.get(FILE_PORT + i));
			} catch (Exception e) {
				DefaultLogger.logE(e,
						new StringBuilder("invalid port[")
						.append(_props.get(FILE_PORT + i))
						.append("]").toString());
			}
		}

		Integer timeout;
		// For example, file.conn.timeout = 30 gives 30000 ms, while 0, a negative value or no
		// value gives ConnectionInfo's 10000 ms. A non-Integer value is not caught here and ends
		// init with a ClassCastException.
		if ((timeout = (Integer) _props.get(FILE_CONNECT_TIMEOUT)) != null
				&& timeout.intValue() > 0) {
			_connTimeout = timeout * 1000;
			DefaultLogger.logN("use conncet timeout : {} ms", _connTimeout);
		} else {
			_connTimeout = ConnectionInfo.DEFAULT_CONNECTION_TIMEOUT;
			DefaultLogger.logN("use default conncet timeout : {} ms",
					_connTimeout);
		}

		this.systemId = (String) _props.get(SYSTEM_ID);

		Boolean mode;
		// Only a present Boolean changes the mode; otherwise the current value of isActive, true
		// by default, is logged and kept.
		if ((mode = (Boolean) _props.get(FILE_CON_MODE)) != null) {
			if (mode) {
				isActive = true;
			} else {
				isActive = false;
			}
		}
		DefaultLogger.logN(new StringBuilder(" set connection mode [").append(isActive ? "Active" : "Passive").append("]").toString());

		ftpEntryParserName = (String) _props.get(FILE_ENTRY_PARSER);
		// The rule's own parser name wins. Otherwise "batch.custom.<systemId>.ftpParserName" is
		// tried, so systemId must already be set above.
		if (ftpEntryParserName != null && ftpEntryParserName.length() > 0) {
			DefaultLogger.logN(new StringBuilder(" Use FTPEntryParser Rule [").append(ftpEntryParserName).append("]").toString());
		} else {
			ftpEntryParserName = Common.getProperty(new StringBuilder("batch.custom.").append(systemId).append(".ftpParserName").toString());
			if (ftpEntryParserName != null && ftpEntryParserName.length() > 0) {
				DefaultLogger.logN(new StringBuilder(" Use FTPEntryParser ism.xml [").append(ftpEntryParserName).append("]").toString());
			}
		}

		Boolean checkSize;
		// Only a present Boolean changes _sentSizeCheck, so its earlier value survives a re-init
		// without the key.
		if ((checkSize = (Boolean) _props.get(FILE_SIZECHECK)) != null) {
			_sentSizeCheck = checkSize;
		}
		default_date_format = (String) _props.get(FILE_DATEFORMAT);

		// The date format is blank-checked with trim, so a whitespace-only rule value falls
		// through to the global default.
		if (default_date_format != null && default_date_format.trim().length() > 0) {
			DefaultLogger.logN(new StringBuilder("[").append(jobId).append("] set date format from rule [").append(default_date_format).append("]").toString());
		} else {
			default_date_format = Common.getProperty("batch.file.dateformat.default");
			if (default_date_format != null && default_date_format.trim().length() > 0) {
				DefaultLogger.logN(new StringBuilder("[").append(jobId).append("] set default date format from ism.xml [").append(default_date_format).append("]").toString());
			}
		}

		String checkPermissionErrors;
		// The global property is consulted only when non-blank, so an undefined property keeps the
		// default of true rather than turning into false.
		if ((checkPermissionErrors = Common.getProperty("batch.file.changemode.ignoreerror")) != null
				&& checkPermissionErrors.trim().length() > 0) {
			DefaultLogger.logN(new StringBuilder("property defined ignore permission error = ").append(checkPermissionErrors).toString());
			_ignorePermissionError = Common.getPropertyBoolean("batch.file.changemode.ignoreerror");
		}

		Integer proto;
		// Value 8 is stored as protocol 1 together with isWinSFTP = true; any other value is
		// stored as given.
		if ((proto = (Integer) _props.get(FILE_PROTOCOL)) != null) {
			protocol = proto;
			if (protocol == 8) {
				protocol = 1;
				isWinSFTP = true;
			}
		}
	}

	/**
	 * Replaces the whole property table and reruns init. Fields that init sets only when a key is
	 * present, such as isActive and _sentSizeCheck, keep their old values.
	 */
	public void init(Hashtable props) {
		_props = props;
		init();
	}

	/**
	 * if you want to change some parameters, use this method
	 * 
	 * @param name
	 * @param value
	 */
	public void setProperty(String name, Object value) {
		// A null value is only warned about and never stored, since Hashtable does not accept null
		// values. A JOB_ID change updates jobId at once; other keys take effect at the next init
		// or when a method reads _props directly.
		if (value == null) {
			DefaultLogger.logW("FileHandler setProperty - key[{}] value is null", name);
		} else {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("FileHandler setProperty - key[{}] value[{}]", name, value);
			}
			_props.put(name, value);
		}

		if (name.equals(JOB_ID) && value != null) {
			jobId = (String) value;
		}
	}

	/**
	 * get FTPException if occurred
	 * 
	 * @return
	 */
	public FTPException[] getExceptions() {
		return _ex;
	}

	/**
	 * connect to other server
	 */
	public abstract void connect() throws FTPException;

	/**
	 * get reply code
	 * 
	 * @return
	 */
	public abstract int getReplyCode();

	/**
	 * get reply message
	 * 
	 * @return
	 */
	public abstract String getReplyString();

	/**
	 * disconnect from other server
	 */
	public abstract void disconnect();

	/**
	 * change current directory
	 * 
	 * @param directory
	 * @return
	 * @throws IOException
	 */
	public abstract boolean changeDirectory(String directory) throws IOException;

	/**
	 * make directory
	 * 
	 * @param directory
	 * @return
	 * @throws IOException
	 */
	public abstract boolean makeDirectory(String directory) throws IOException;

	/**
	 * Returns true if the directory already exists or could be made. Changing into it serves as
	 * the existence test. When makeDirectory fails, a second changeDirectory still reports success
	 * if the directory exists by then.
	 */
	public boolean createDirectoy(String directory) throws IOException {
		setDataTimeout(DEFAULT_COMMAND_DATA_TIMEOUT);

		boolean result = false;
		String current_directory = null;
		try {
			// The starting directory is remembered so the finally block can return to it, leaving
			// relative names used by later commands unaffected. If pwd itself throws, no restore
			// is attempted.
			current_directory = pwd();
			if ((result = changeDirectory(directory))) {
				DefaultLogger.logN(new StringBuilder("already exist directory [").append(directory).append("]").toString());
			} else {
				result = makeDirectory(directory);
				if(!result) {
					if ((result = changeDirectory(directory))) {
						DefaultLogger.logN(new StringBuilder("already exist directory [").append(directory).append("]").toString());
					}
				}
				DefaultLogger.logN(new StringBuilder("[").append(jobId).append("] make directory [")
						.append(directory).append("][").append(result)
						.append("][").append(getReplyCode()).append("]")
						.append(getReplyString()).toString());
			}
		} finally {
			if (current_directory != null) {
				changeDirectory(current_directory);
			}
		}
		return result;
	}

	/**
	 * check file exist
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public boolean fileExists(String path) throws IOException {
		// Existence means a non-empty result from listFile, so a name with '*' or a space also
		// goes through that method's fallbacks. A directory path whose listing is non-empty also
		// counts.
		setDataTimeout(DEFAULT_COMMAND_DATA_TIMEOUT);
		FTPFile[] files = listFile(path);
		int code = getReplyCode();
		String message = getReplyString();
		DefaultLogger.logN(
				new StringBuilder("[").append(jobId).append("] list length : ")
				.append(files == null? "null" : files.length).append(" [")
				.append(code).append("] ")
				.append(message).toString());

		if (files == null || files.length == 0) {
			return false;
		}
		return true;
	}

	/**
	 * if connection is alive
	 * 
	 * @return
	 */
	public boolean connected() {
		return _connected;
	}

	public String getHomeDirectory() {
		return homeDirectory;
	}

	/**
	 * An explicit classname wins, and a blank one falls back to the rule's FILE_NAMEGEN. Only a
	 * null classname clears _generator; any other value is handed to the loader.
	 */
	public void loadConverter(String classname) throws FTPException {
		String rule_converter = null;
		if (classname == null || classname.trim().length() == 0) {
			rule_converter = (String) _props.get(FILE_NAMEGEN);
			if (rule_converter != null && rule_converter.trim().length() != 0) {
				classname = rule_converter;
			}
		}

		if (classname != null) {
			DefaultLogger.logN(
					new StringBuilder("[").append(jobId).append("] load file name manager class :")
					.append(classname).toString());

			try {
				// The new generator first gets the job id and then the whole property table, both
				// through setUserParameter. A loader failure is rethrown as FTPException with the
				// loader's error code.
				_generator = (FilenameGenerator) ISMClassLoader.newInstance(classname);
				if (_generator != null) {
					String propsJobId = (String) _props.get(JOB_ID);
					_generator.setUserParameter(propsJobId);
					_generator.setUserParameter(_props);
				}
			} catch (ISMException e) {
				throw new FTPException(e.getErrorCode(), e.toString(), e);
			}
		} else {
			DefaultLogger.logN(new StringBuilder("[").append(jobId).append("] file name generator class name is null").toString());
			_generator = null;
		}
	}

	public FilenameGenerator getFilenameGenerator() {
		return _generator;
	}

	/**
	 * get file list in the provided directory or file path
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public FTPFile[] listFile(String path) throws IOException {
		// With no path, the current directory is listed. A path with '*' is first sent to the
		// server as is; if that returns nothing, the full directory is listed and matched locally
		// by processWildCard. A path with a space that lists nothing falls back to an exact-name
		// search of the full listing. The reply logged is the one from the last listing command.
		setDataTimeout(DEFAULT_COMMAND_DATA_TIMEOUT);

		DefaultLogger.logN(
				new StringBuilder("[").append(jobId).append("] list file with file name [")
				.append(path)
				.append("]").toString());

		FTPFile[] list_res = null;

		if (path == null || path.length() == 0) {
			list_res = listFtpFiles(null);
		} else {
			if (path.indexOf("*") >= 0) {
				list_res = listFtpFiles(path);
				if (list_res == null || list_res.length == 0) {
					list_res = processWildCard(listFtpFiles(null), path);
				}
			} else if (path.indexOf(' ') < 0) {
				list_res = listFtpFiles(path);
			} else {
				list_res = listFtpFiles(path);
				if (list_res == null || list_res.length == 0) {
					list_res = findFile(listFtpFiles(null), path);
				}
			}
		}
		int code = getReplyCode();
		String message = getReplyString();
		DefaultLogger.logN(
				new StringBuilder("[").append(jobId).append("] ftp reply code for listFiles:[")
				.append(code).append("] ")
				.append(message).toString());
		return list_res;
	}

	/**
	 * list files on remote host
	 * 
	 * @return
	 */
	protected abstract FTPFile[] listFtpFiles(String path) throws IOException;

	protected abstract String[] listFtpFileNames(String path) throws IOException;

	/**
	 * Holds the source location that the latest count call resolved. count resets it to null at
	 * its start, so a failure inside count leaves it null.
	 */
	private FileInfo sourceFile = null;

	public FileInfo getSourceFile() {
		return sourceFile;
	}

	/**
	 * 
	 * @param rule_file
	 * @param source_file
	 * @return
	 * @throws FTPException
	 */
	public FileInfo[] count(String rule_file, String source_file)
			throws FTPException {
		// Resolves the rule directory and the source through convertFileName and checkFTPPath,
		// switches to type 0, changes into the source directory and lists the source name,
		// wildcards included. It returns one FileInfo per non-null entry, with name, directory and
		// listed size, or null rather than an empty array when nothing matches.
		setDataTimeout(DEFAULT_COMMAND_DATA_TIMEOUT);

		sourceFile = null;

		FileInfo[] files = null;

		// rule root directory
		rule_file = convertFileName(rule_file);

		// ftp ROOT + source file
		source_file = convertFileName(source_file);

		// Note the argument order: the source name comes first and the rule directory second, as
		// checkFTPPath expects.
		FileInfo source = checkFTPPath(source_file, rule_file);

		sourceFile = source;
		if (source._path.endsWith("/")) {
			DefaultLogger.logN(new StringBuilder("[").append(jobId).append("] SOURCE - ")
					.append(source._path).append(source._name).toString());
		} else {
			DefaultLogger.logN(new StringBuilder("[").append(jobId).append("] SOURCE - ")
					.append(source._path).append("/").append(source._name)
							.toString());
		}

		boolean result = false;

		try {
			// Type 0 is labelled ASCII in the error message; a false return and an IOException map
			// to different error codes.
			if (!(result = setFileType(0))) {
				throw new FTPException(ErrorCode.FTP_SET_SOURCE_TRANSFER_TYPE_FAIL,
						getFtpErrorMessage(
								ErrorCode.FTP_SET_SOURCE_TRANSFER_TYPE_FAIL,
								"ASCII"));
			}
		} catch (IOException e) {
			throw new FTPException(ErrorCode.FTP_SET_SOURCE_TRANSFER_TYPE_ERROR,
					ErrorMessage.getMessage(
							ErrorCode.FTP_SET_SOURCE_TRANSFER_TYPE_ERROR,
							new StringBuilder("[").append(_currentHost).append("] ").append(e.getMessage()).toString()),
					e);
		}
		try {
			result = changeDirectory(source._path);

			if (!result) {
				throw new FTPException(ErrorCode.FTP_SOURCE_CHANGE_DIRECTORY_FAIL,
						getFtpErrorMessage(
								ErrorCode.FTP_SOURCE_CHANGE_DIRECTORY_FAIL,
								source._path));
			}
			FTPFile[] list_file_res = listFile(source._name);
			if (list_file_res != null && list_file_res.length > 0) {
				List<FileInfo> temp_files = new ArrayList<FileInfo>();
				for (int index = 0; index < list_file_res.length; index++) {
					// Null listing entries are skipped, so the array can be shorter than the
					// listing.
					if (list_file_res[index] != null) {
						FileInfo res = new FileInfo();
						res._name = list_file_res[index].getName();
						res._path = source._path;
						res._originalSize = list_file_res[index].getSize();
						temp_files.add(res);
					}
				}
				files = temp_files.toArray(new FileInfo[0]);
			}
		} catch (IOException e) {
			DefaultLogger.logE(e, ErrorMessage.getMessage(ErrorCode.FTP_FETCH_COUNT_FAIL));
			throw new FTPException(ErrorCode.FTP_FETCH_COUNT_FAIL,
					ErrorMessage.getMessage(
							ErrorCode.FTP_FETCH_COUNT_FAIL,
							new StringBuilder("[").append(_currentHost).append("]").append(e.getMessage()).toString()),
					e);
		}

		return files;
	}

	/**
	 * check source file path. CASE1) file path is absolute but not allow
	 * absolute path. -> start from home director + rule defined directory CASE2)
	 * file path contains rule defined directory -> not allow absolute directory
	 * mode -> remove home + rule defined directory and start from trimmed path
	 * CASE3) file path contains rule defined directory -> allow absolute path
	 * mode. -> do nothing. start from it. CASE4) other case(file path not
	 * contains rule defined directory or style xxxx/xxx/filename). start from
	 * home + rule defined directory
	 * 
	 * @param sourceFile
	 * @param ftp_path
	 */
	public FileInfo checkFTPPath(String sourceFile, String ftp_path) {
		// Splits sourceFile into a directory and a name, relative to ftp_path. The name is always
		// the text after the last '/'. Absolute sources and sources under ftp_path use the
		// source's own directory, and other sources are placed under ftp_path. Provided ftp_path
		// is non-null, result._path is always non-null.
		DefaultLogger.logN(
				new StringBuilder("[").append(jobId).append("] checkFTPPath(")
				.append(sourceFile)
				.append(", ")
				.append(ftp_path)
				.append(")").toString());

		FileInfo result = new FileInfo();
		String path = null;
		String name = sourceFile;

		int index = sourceFile.lastIndexOf("/");
		// A leading "./" is dropped from the rule path first, so "./dir/sub" becomes "dir/sub" and
		// can be compared with sources written as "dir/sub/...".
		if (ftp_path.startsWith("./")) {
			ftp_path = ftp_path.replaceFirst("./", ""); // "./dir/sub" ->
			// "dir/sub"
		}
		if (sourceFile.startsWith("/")) {
			// Global switch read on every call. Example: "/data/in/a.txt" gives path "/data/in"
			// when absolute paths are allowed, and "rule/data/in" under rule path "rule" when they
			// are not.
			boolean isAbsolutePath = Common.getPropertyBoolean("batch.file.path.absolute");
			if (isAbsolutePath) {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV(
							new StringBuilder("[").append(jobId).append("] file name contains absolute path. use source file name, ignore rule defined path.")
							.toString());
				}
				if (index != -1) {
					// A file directly under the root, such as "/a.txt", gets path "/" rather than
					// an empty string.
					if (index == 0) {
						path = "/";
					} else {
						path = sourceFile.substring(0, index);
					}
				}
			} else {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV(
							new StringBuilder("[").append(jobId).append("] file name contains absolute path. absolute path not allowed. start from rule defined directory.")
							.toString());
				}
				if (index != -1) {
					// The rule path is joined with the source directory without an extra slash,
					// because that directory already starts with '/'. "/a.txt" under rule "rule"
					// therefore gives "rule".
					path = ftp_path + sourceFile.substring(0, index);
				}
			}
		} else {
			// Both conditions are required: the source starts with the rule path and also contains
			// that path followed by '/'. So "root/c.txt" under "root" qualifies, but "rootx/c.txt"
			// does not.
			if (ftp_path.length() != 0 && sourceFile.startsWith(ftp_path) && sourceFile.indexOf(ftp_path + "/") != -1) {
				DefaultLogger.logN(new StringBuilder("[").append(jobId)
						.append("] file contains root directory. And directory registered in rule also contains root directory. remove root path from file[")
						.append(name).append("]").toString());
				if (index != -1) {
					// "root/c.txt" under "root" gives path "root"; it has no further slash, so no
					// trailing '/' is added.
					path = sourceFile.substring(0, index);
				}
				if (path != null && path.indexOf("/") != -1) {
					DefaultLogger.logN(
							new StringBuilder("[").append(jobId)
							.append("] if path contains file name, then remove file name from path.")
							.toString());
					// Keeps everything up to and including the last slash of the source. For
					// example, "root/a/b/c.txt" gives "root/a/b/".
					path = sourceFile.substring(0, sourceFile.lastIndexOf("/") + 1);
				}
			} else {
				// Relative source outside the rule path. "x/c.txt" under "rule" or under "rule/"
				// gives "rule/x", under an empty rule it gives "x", and a bare "c.txt" takes the
				// rule path itself.
				if (index != -1) {
					if (ftp_path.length() == 0) {
						path = sourceFile.substring(0, index);
					} else {
						if (!ftp_path.endsWith("/")) {
							path = ftp_path + "/"
									+ sourceFile.substring(0, index);
						} else {
							path = ftp_path
									+ sourceFile.substring(0, index);
						}
					}
				} else {
					path = ftp_path;
				}
			}
		}

		// index is always at least 0 when the source starts with '/', so an absolute source never
		// keeps its directory in the name.
		if (index >= 0) {
			name = name.substring(index + 1);
		}

		result._path = path;
		result._name = name;
		DefaultLogger.logN(
				new StringBuilder("[").append(jobId).append("] file path : ")
				.append(result._path)
				.append(", file name = ")
				.append(result._name).toString());
		return result;
	}

	/**
	 * 
	 * @param files
	 * @param source_file
	 */
	private FTPFile[] findFile(FTPFile[] files, String source_file) {
		// Exact, case-sensitive comparison with each entry's name. The first hit is returned as a
		// one-element array, and the result is null when nothing matches. files must not be null.
		DefaultLogger.logN(new StringBuilder("[").append(jobId).append("] findFile - source file '").append(source_file).append("'").toString());

		boolean find = false;
		FTPFile[] list_res = null;
		for (int j = 0; j < files.length; j++) {
			if (files[j] != null) {
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT(
							new StringBuilder("[").append(jobId).append("] compare file '").append(source_file).append("' and '").append(files[j].getName()).append("'").toString());
				}

				find = source_file.equals(files[j].getName());
				if (find) {
					list_res = new FTPFile[1];
					list_res[0] = files[j];
					break;
				}
			}
		}
		return list_res;
	}

	/**
	 * @param files
	 * @param source_file
	 */

	private FTPFile[] processWildCard(FTPFile[] files, String source_file) {
		DefaultLogger.logN(new StringBuilder("[").append(jobId).append("] processWildCard - source file '").append(source_file).append("'").toString());
		// Splits the pattern on '*' into an optional leading part, middle parts and an optional
		// trailing part. For example, "ab*cd*ef" yields 3 tokens; 2 are removed for the fixed
		// ends, giving start "ab", middle ["cd"] and end "ef". StringTokenizer drops empty tokens,
		// so "**" acts like "*" and a lone "*" yields no parts at all.
		boolean isLeft = !source_file.startsWith("*");
		boolean isRight = !source_file.endsWith("*");
		StringTokenizer st = new StringTokenizer(source_file, "*");
		int length = st.countTokens();
		if (isLeft) {
			length--;
		}

		if (isRight) {
			length--;
		}

		String start = null;
		// "*x*" has neither fixed end, so its single token becomes the only middle part. "a*"
		// leaves length at 0 and uses only start.
		String[] middle = new String[(length > 0 ? length : 0)];
		String end = null;

		if (isLeft) {
			start = st.nextToken();
		}

		for (int i = 0; i < middle.length; i++) {
			middle[i] = st.nextToken();
		}

		if (isRight) {
			end = st.nextToken();
		}

		Vector<FTPFile> temp = new Vector<FTPFile>();
		FTPFile[] res;
		for (int i = 0; i < files.length; i++) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV(
						new StringBuilder("[").append(jobId).append("] processWildCard[").append(i).append("] - [")
						.append(files[i].isDirectory() ? "D" : "F")
						.append("]")
						.append(files[i].getName()).toString());
			}
			// Directories never match. A lone "*" therefore selects every non-directory entry.
			if (!files[i].isDirectory()) {
				String filename = files[i].getName();
				boolean isSelected = true;
				if (isLeft) {
					isSelected = filename.startsWith(start);
				}
				if (isSelected) {
					// Each middle part is tested with indexOf on the whole name, independently of
					// the fixed ends and of each other. Order and overlap are not checked, so
					// "ab*b" accepts "ab".
					for (int index = 0; index < middle.length; index++) {
						if (filename.indexOf(middle[index]) < 0) {
							isSelected = false;
							break;
						}
					}
					if (isSelected) {
						if (isRight) {
							isSelected = filename.endsWith(end);
						}
						if (isSelected) {
							if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger.logN(new StringBuilder("[").append(jobId).append("] processWildCard - ").append(files[i]).toString());
							}
							temp.add(files[i]);
						}
					}
				}
			}
		}
		res = temp.toArray(new FTPFile[0]);
		// An empty result becomes null, which listFile's callers treat the same as "no files".
		if (res.length == 0) {
			res = null;
		}
		return res;
	}

	/**
	 * get files from other server to local machine
	 * 
	 * @param localPath
	 * @param ftpPath
	 * @param sourceFiles
	 * @param jobName
	 * @return
	 * @throws FTPException
	 */
	public FileInfo[] get(String localPath, String ftpPath,
			String[] sourceFiles, String jobName) throws FTPException {

		// Only the directory of sourceFiles[0] is examined. When it contains '/', that directory,
		// after conversion, replaces ftpPath for the whole batch, so every file is fetched
		// relative to it.
		setDataTimeout(DEFAULT_COMMAND_DATA_TIMEOUT);

		String rule_converter = null;

		String temp_path = null;
		int index = -1;

		if (sourceFiles != null && sourceFiles.length > 0) {
			String source_path = sourceFiles[0];
			index = source_path.lastIndexOf("/");
			if (index != -1) {
				if (index == 0) {
					temp_path = "/";
				} else {
					temp_path = convertFileName(source_path.substring(0, index));
				}
				ftpPath = temp_path; // ftp ROOT
				DefaultLogger.logN(
						new StringBuilder("[").append(jobName)
						.append("] ftp root is set to ")
						.append(ftpPath).toString());
			}
		}
		boolean result = true;

		// ftp ROOT
		try {
			if (!(result = changeDirectory(ftpPath))) {
				throw new FTPException(ErrorCode.FTP_SOURCE_CHANGE_DIRECTORY_FAIL,
						getFtpErrorMessage(
								ErrorCode.FTP_SOURCE_CHANGE_DIRECTORY_FAIL,
								ftpPath));
			}
		} catch (IOException e) {
			throw new FTPException(ErrorCode.FTP_SOURCE_CHANGE_DIRECTORY_FAIL,
					ErrorMessage.getMessage(
							ErrorCode.FTP_SOURCE_CHANGE_DIRECTORY_FAIL,
							new StringBuilder("[").append(_currentHost).append("] ").append(e.getMessage()).toString()),
					e);
		}
		List<FileInfo> list = new ArrayList<FileInfo>();

		// sourceFiles must be non-null here even though the check above allows null. Each file
		// resets the command timeout, because the previous iteration may have left a size-based
		// transfer timeout in force.
		for (int i = 0; i < sourceFiles.length; i++) {
			setDataTimeout(DEFAULT_COMMAND_DATA_TIMEOUT);

			// ftp ROOT + source file
			rule_converter = convertFileName(sourceFiles[i]);

			// source
			FileInfo path_result = checkFTPPath(rule_converter, ftpPath); 

			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT(new StringBuilder("[").append(jobName)
								.append("] result of check ftp path : name = ")
								.append(path_result._name).append(", path = ")
								.append(path_result._path).toString());
			}

			// Only the bare name is fetched, relative to the directory entered above. The
			// directory from checkFTPPath ends up only in the returned FileInfo, and the local
			// copy always lands directly in localPath.
			String targetFile = localPath + "/" + path_result._name;

			String remoteFile = path_result._name;

			DefaultLogger.logN(
					new StringBuilder("[").append(jobName)
					.append("] get file from [")
					.append(remoteFile)
					.append("] to [")
					.append(targetFile).append("]").toString());

			File resultFile = new File(targetFile);
			FileOutputStream out = null;

			try {
				// The local file is opened, and emptied if it already exists, before the remote
				// size is known. A later failure therefore leaves an empty or partial local file
				// behind.
				out = new FileOutputStream(resultFile);
			} catch (IOException e) {
				Utility.close(out);
				throw new FTPException(
						ErrorCode.FETCH_FILE_PATH_ERROR,
						ErrorMessage
						.getMessage(
								ErrorCode.FETCH_FILE_PATH_ERROR,
								e.getMessage()),
								e);
			}

			long originalFileSize = 0L;

			try {
				FTPFile[] files = listFile(remoteFile);

				// An empty listing is tolerated and leaves originalFileSize at 0, so the transfer
				// still runs with the default data timeout and reports an original size of 0.
				if (files == null || files.length <= 0) {
					DefaultLogger
					.logW(new StringBuilder("[").append(jobName)
							.append("] list file returns null or 0 length list. but some ftp user doesn't have list permission. so ignore null list")
							.toString());
				}

				if (files != null && files.length > 0) {
					if (files[0] != null) {
						originalFileSize = files[0].getSize();
					}
				}
			} catch (IOException e) {
				Utility.close(out);
				throw new FTPException(
						ErrorCode.FTP_SOURCE_LIST_FILE_ERROR,
						ErrorMessage
						.getMessage(
								ErrorCode.FTP_SOURCE_LIST_FILE_ERROR,
								new StringBuilder("[")
								.append(_currentHost).append("] ")
								.append(e.getMessage())
								.toString()),
								e);
			}

			setFileTransferTimeout(originalFileSize);

			// Chooses type 0 or 2 per file from the configuration and the file name; see
			// getFileType.
			int fileMode = getFileType(remoteFile);

			try {
				if (!(result = setFileType(fileMode))) {
					throw new FTPException(
							ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL,
							getFtpErrorMessage(
									ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL,
									null));
				}
			} catch (IOException e) {
				Utility.close(out);
				throw new FTPException(
						ErrorCode.FTP_SET_SOURCE_TRANSFER_TYPE_ERROR,
						ErrorMessage
						.getMessage(
								ErrorCode.FTP_SET_SOURCE_TRANSFER_TYPE_ERROR,
								new StringBuilder("[")
								.append(_currentHost).append("] ")
								.append(e.getMessage())
								.toString()),
								e);
			}

			try {
				result = retrieveFile(remoteFile, out, this);
			} catch (IOException e) {
				throw new FTPException(
						ErrorCode.FTP_GET_ERROR,
						ErrorMessage
						.getMessage(
								ErrorCode.FTP_GET_ERROR,
								new StringBuilder("[")
								.append(_currentHost).append("] ")
								.append(e.getMessage())
								.toString()),
								e);
			} finally {
				Utility.close(out);
			}

			// checkNoSourceError throws unless the reply code is at most 300 or is configured as
			// skippable for this rule. A skipped file is simply left out of the returned array.
			if (!result) { // if retrieve file fail
				int removeCode = getReplyCode();
				String replyString = getReplyString();
				DefaultLogger.logE("ftp reply message [{}] {}", removeCode,
						replyString);
				checkNoSourceError(removeCode, replyString, remoteFile);
			} else {
				try {
					// Type 0 is restored after each successful file. A failure here is only
					// logged, because the data has already arrived.
					setFileType(0);
				} catch (IOException e) {
					DefaultLogger.logE(e,
							"failed to set file transfer mode. skip..");
				}
				path_result._originalSize = originalFileSize;
				path_result._transferredSize = resultFile.length();
				list.add(path_result);
			}
		}
		return list.toArray(new FileInfo[0]);
	}

	/**
	 * Direct file copy from other Server to Local Machine
	 * 
	 * @param rule_path
	 *            rule path
	 * @param source_file
	 *            remote file name
	 * @param target_file
	 *            local file name
	 * @param write_mode
	 *            write mode of the local file
	 * @return transferred file information
	 */
	public FileInfo directGet(String rule_path, String source_file,
			String target_file, int write_mode) throws FTPException {
		// Single-file counterpart of get. A '/' in source_file overrides rule_path with that
		// directory. write_mode 0 refuses an existing local file, and any other value overwrites
		// it. IOException and unexpected exceptions become FTP_GET_ERROR, and FTPException passes
		// through unchanged.
		setDataTimeout(DEFAULT_COMMAND_DATA_TIMEOUT);

		FileOutputStream fos = null;

		String rule_converter = null;

		String temp_path = null;
		int index = -1;

		FileInfo res = null;

		try {
			DefaultLogger.logN(
					new StringBuilder("[").append(jobId).append("] ftp get[")
					.append(source_file).append("] -> [").append(target_file).append("]")
					.toString());
			index = source_file.lastIndexOf("/");
			if (index != -1) {
				if (index == 0) {
					temp_path = "/";
				} else {
					temp_path = convertFileName(source_file.substring(0, index));
				}
				rule_path = temp_path;
				DefaultLogger.logN(
						new StringBuilder("[").append(jobId)
						.append("] ftp root is set to ").append(rule_path)
						.toString());
			}

			boolean result = true;
			// ftp ROOT
			if (!(result = changeDirectory(rule_path))) {
				throw new FTPException(ErrorCode.FTP_SOURCE_CHANGE_DIRECTORY_FAIL,
						getFtpErrorMessage(
								ErrorCode.FTP_SOURCE_CHANGE_DIRECTORY_FAIL,
								rule_path));
			}

			// ftp ROOT + source file
			rule_converter = convertFileName(source_file);

			// source
			FileInfo path_result = checkFTPPath(rule_converter, rule_path);

			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT(
						new StringBuilder("[").append(jobId)
						.append("] result of check ftp path : name = ")
						.append(path_result._name).append(", path = ")
						.append(path_result._path).toString());
			}

			// source
			String remoteFile = path_result._name;

			String localFile = target_file;

			DefaultLogger.logN(
					new StringBuilder("[").append(jobId)
					.append("] get file from [")
					.append(remoteFile)
					.append("] to [")
					.append(localFile)
					.append("]").toString());

			File result_file = new File(localFile);
			// The existence check runs before the stream is opened, because opening it would
			// create or truncate the file.
			if (result_file.exists() && write_mode == 0) {
				throw new FTPException(
						ErrorCode.FTP_FILE_ALREADY_EXIST,
						ErrorMessage
						.getMessage(
								ErrorCode.FTP_FILE_ALREADY_EXIST));
			}

			fos = new FileOutputStream(result_file);
			// As in get, an empty listing is accepted and the original size then stays 0.
			FTPFile[] files = listFile(remoteFile);

			if (files == null || files.length <= 0) {
				DefaultLogger
				.logN(new StringBuilder("[").append(jobId)
						.append("] list file returns null or 0 length list. but some ftp user doesn't have list permission. so ignore null list")
						.toString());
			}

			long originalFileSize = 0L;

			if (files != null && files.length > 0) {
				if (files[0] != null) {
					originalFileSize = files[0].getSize();
				}
			}

			if (!(result = setFileType(getFileType(remoteFile)))) {
				throw new FTPException(
						ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL,
						ErrorMessage.getMessage(
								ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL,
								_currentHost));
			}

			setFileTransferTimeout(originalFileSize);

			// Unlike get, a failed retrieval always throws. A reply containing "no such file" in
			// any letter case gives FTP_FILE_NOT_FOUND_ERROR; any other failure gives FTP_GET_FAIL
			// with the reply code and text appended.
			if (!(result = retrieveFile(remoteFile, fos, this))) { // file
				// transmit
				// fail
				int reply_code = getReplyCode();
				String reply_message = getReplyString();
				// Something like file not existed
				if (reply_message != null
						&& reply_message.toLowerCase().indexOf(
								"no such file") != -1) {
					throw new FTPException(
							ErrorCode.FTP_FILE_NOT_FOUND_ERROR,
							ErrorMessage.getMessage(
									ErrorCode.FTP_FILE_NOT_FOUND_ERROR,
									new StringBuilder("[").append(_currentHost)
									.append("]").append(rule_converter).toString()));
				}
				throw new FTPException(
						ErrorCode.FTP_GET_FAIL,
						ErrorMessage.getMessage(
								ErrorCode.FTP_GET_FAIL,
								new StringBuilder("[").append(_currentHost)
								.append("]").append(rule_converter).toString())
						+ "["
						+ reply_code
						+ "][" + reply_message + "]");
			} else { // file transmit succeed
				// Here a failure to restore type 0 is fatal, unlike in get and put, where it is
				// only logged.
				if (!(result = setFileType(0))) {
					throw new FTPException(
							ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL,
							ErrorMessage.getMessage(
									ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL,
									_currentHost));
				}

				res = new FileInfo();
				res._name = path_result._name;
				res._path = path_result._path;
				res._originalSize = originalFileSize;
				res._transferredSize = result_file.length();
			}
		} catch (IOException e) {
			DefaultLogger.logE(e,
					ErrorMessage.getMessage(ErrorCode.FTP_GET_ERROR));
			throw new FTPException(
					ErrorCode.FTP_GET_ERROR,
					ErrorMessage
					.getMessage(
							ErrorCode.FTP_GET_ERROR,
							new StringBuilder("[")
							.append(_currentHost).append("]")
							.append(e.getMessage()).toString()),
							e);
		} catch (FTPException e) {
			throw e;
		} catch (Exception e2) {
			DefaultLogger.logE(e2,
					ErrorMessage.getMessage(ErrorCode.FTP_GET_ERROR));
			throw new FTPException(
					ErrorCode.FTP_GET_ERROR,
					ErrorMessage
					.getMessage(
							ErrorCode.FTP_GET_ERROR,
							new StringBuilder("[")
							.append(_currentHost).append("]")
							.append(e2.getMessage()).toString()),
							e2);

		} finally {
			Utility.close(fos);
		}
		return res;
	}

	/**
	 * Returns 0 (ASCII) or 2 (binary). When "common.file.ascii.use" is true, only the name
	 * decides: with "common.file.ascii" set to "txt,csv", "a.csv" gives 0 and "a.zip" gives 2.
	 * Otherwise the rule's FILE_MODE Boolean decides, or else "batch.custom.<systemId>.isBinary".
	 */
	private int getFileType(String path) {
		boolean fixedAscii = Common.getPropertyBoolean("common.file.ascii.use");
		if (fixedAscii) {
			DefaultLogger.logN(
					new StringBuilder("[").append(jobId)
					.append("] use property defined file type is true.")
					.toString());
			if (!isAscii(path)) {
				return 2;
			}
		} else {
			// FILE_MODE is read from _props on each call, so setProperty(FILE_MODE, ...) takes
			// effect without a re-init.
			Boolean isBinary = (Boolean) _props.get(FILE_MODE);
			if (isBinary == null) { // file.mode
				isBinary = Common
						.getPropertyBoolean(new StringBuilder("batch.custom.")
						.append(systemId)
						.append(".isBinary").toString());
				DefaultLogger
				.logN(new StringBuilder("[")
						.append(jobId)
						.append("] property defined system specific file type binary = ")
						.append(isBinary).toString());
			} else {
				DefaultLogger.logN(
						new StringBuilder("[").append(jobId)
						.append("] user defined file type : binary ? ")
						.append(isBinary).toString());
			}

			if (isBinary) {
				return 2;
			}
		}
		return 0;
	}

	/**
	 * set file transfer mode.<br>
	 * ASCII or BINARY
	 * 
	 * @param type
	 * @return
	 */
	protected abstract boolean setFileType(int type) throws IOException;

	/**
	 * put file to other server from local machine
	 * 
	 * @param localPath
	 * @param dest
	 * @param chmod
	 * @param overwrite
	 * @param useTempFile
	 * @return
	 * @throws FTPException
	 */
	public FileInfo put(String localPath, FileInfo dest, int chmod,
			int overwrite, boolean useTempFile) throws FTPException {
		// Uploads localPath to dest. The overwrite modes used are: 0 refuses an existing target, 1
		// overwrites, 2 appends, 4 overwrites only when the remote file is smaller, and 5 resumes
		// by skipping the bytes already present. With useTempFile the data goes to a hidden name
		// that is renamed afterwards. Afterwards the target is listed again to confirm the upload.
		setDataTimeout(DEFAULT_COMMAND_DATA_TIMEOUT);

		// A temporary upload name is refused for the append modes 2 and 5, whose target the
		// rename would replace instead of extending it (as in retrieveRemote).
		if ((overwrite == 2 || overwrite == 5)
				&& useTempFile) {
			DefaultLogger.logE("overwrite[" + overwrite + "] UseTempFile["
					+ useTempFile + "]");
			throw new FTPException(ErrorCode.FTP_ONLY_OVERWRITE,
					ErrorMessage.getMessage(
							ErrorCode.FTP_ONLY_OVERWRITE,
							"useTempFile"));
		}

		// target.
		FileInfo dest_path = checkFTPPath(dest._name, dest._path);

		boolean result = true;
		try {
			if (!(result = changeDirectory(dest_path._path))) {
				throw new FTPException(
						ErrorCode.FTP_TARGET_CHANGE_DIRECTORY_FAIL,
						getFtpErrorMessage(
								ErrorCode.FTP_TARGET_CHANGE_DIRECTORY_FAIL,
								dest_path._path));
			}
		} catch (IOException e) {
			throw new FTPException(
					ErrorCode.FTP_TARGET_CHANGE_DIRECTORY_ERROR,
					getFtpErrorMessage(
							ErrorCode.FTP_TARGET_CHANGE_DIRECTORY_ERROR,
							new StringBuilder("[").append(_currentHost).append("] ").append(e.getMessage()).toString()),
							e);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(
					new StringBuilder("[").append(jobId)
					.append("] source:")
					.append(localPath).append(", target:")
					.append(dest_path._name).toString());
		}

		FTPFile[] files = null;
		try {
			// listFtpFiles is called directly, without listFile's wildcard or space fallbacks, so
			// only a literal match on the server counts as an existing target.
			files = listFtpFiles(dest_path._name);
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT(
						new StringBuilder("[").append(jobId)
						.append("] file list in the ")
						.append(dest_path._name).append(" directory or file.")
						.toString());
				for (int index = 0; files != null && index < files.length; index++) {
					DefaultLogger.logT(
							new StringBuilder("[").append(jobId).append("] ").append(files[index])
							.toString());
				}
			}
		} catch (IOException e) {
			throw new FTPException(
					ErrorCode.FTP_TARGET_LIST_FILE_ERROR,
					getFtpErrorMessage(
							ErrorCode.FTP_TARGET_LIST_FILE_ERROR,
							new StringBuilder("[").append(_currentHost).append("] ").append(e.getMessage()).toString()),
							e);
		}

		File srcFile = new File(localPath);
		long localFileSize = srcFile.length();

		if (files != null && files.length > 0) {
			// Mode 4 rejects the upload when any listed entry is at least as large as the local
			// file. A local file of 100 bytes against a remote one of 40 proceeds as an overwrite,
			// while a remote one of 100 is rejected.
			if (overwrite == 4) {
				for (int i = 0; i < files.length; i++) {
					DefaultLogger.logN(
							new StringBuilder("[").append(jobId)
							.append("] remote file name : ")
							.append(files[i].getName()).append(" ")
							.append(files[i].getSize()).toString());
					if (localFileSize <= files[i].getSize()) {
						DefaultLogger
						.logE(new StringBuilder("[")
								.append(jobId)
								.append("] remote file is same with local file size")
								.toString());
						throw new FTPException(
								ErrorCode.FTP_ONLY_OVERWRITE,
								ErrorMessage
								.getMessage(
										ErrorCode.FTP_ONLY_OVERWRITE,
										dest_path._name));
					}
					DefaultLogger.logW(new StringBuilder("[").append(jobId)
							.append("] remote file is not correct file.... local file size = ").append(localFileSize)
							.append(", remote file size = ").append(files[i].getSize())
							.append(" skip... 1")
							.toString());
				}
			} else if (overwrite != 1
					&& overwrite != 2
					&& overwrite != 5) {
				throw new FTPException(
						ErrorCode.FTP_ONLY_OVERWRITE,
						ErrorMessage
						.getMessage(
								ErrorCode.FTP_ONLY_OVERWRITE,
								dest_path._name));
			}
		}

		// True only when the listing is non-empty and overwrite is 2 or 5; a missing target always
		// starts a fresh store.
		boolean isAppend = checkAppendMode(files, dest_path._name, overwrite);

		FileInputStream in = null;
		String tempFilename = null;

		long skipOffset = 0L;
		int fileMode = -1;
		try {
			in = new FileInputStream(srcFile);
			fileMode = getFileType(dest_path._name);
			if (isAppend) {
				if (useTempFile) {
					DefaultLogger.logE("overwrite[" + overwrite
							+ "] UseTempFile[" + useTempFile + "]");
					throw new FTPException(
							ErrorCode.FTP_ONLY_OVERWRITE,
							ErrorMessage.getMessage(
									ErrorCode.FTP_ONLY_OVERWRITE,
									dest_path._name + ":useTempFile"));
				}
				// Appends always write straight to the real name, because a temporary file would
				// replace the target on rename instead of extending it.
				tempFilename = dest_path._name;
				if (overwrite == 2) {
					if (!(result = setFileType(fileMode))) {
						throw new FTPException(
								ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL,
								ErrorMessage.getMessage(
										ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL,
										_currentHost));
					}
					result = appendFile(tempFilename, in, localFileSize, this);
				} else if (overwrite == 5) {
					// Resume needs binary mode, because ASCII conversion can change byte counts so
					// remote sizes would not match local offsets. For example, a remote size of
					// 400 against a local size of 1000 skips 400 local bytes and appends the
					// remaining 600.
					if (fileMode == 2) {
						DefaultLogger
						.logN("ftp append mode : following write mode. check size.");
						FTPFile[] ftpFiles = listFile(tempFilename);
						if (!(result = setFileType(fileMode))) {
							throw new FTPException(
									ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL,
									ErrorMessage.getMessage(
											ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL,
											_currentHost));
						}
						if (ftpFiles == null || ftpFiles.length == 0) {
							DefaultLogger
							.logW("file does not exist. store file..");
							result = storeFile(tempFilename, in, localFileSize,
									this);
						} else if (ftpFiles.length > 1) {
							// More than one match for the target name makes the resume offset
							// ambiguous. It is reported as an unchecked IllegalStateException,
							// which leaves put without being wrapped in FTPException.
							throw new IllegalStateException(
									new StringBuilder()
									.append("ftp following write mode. but target file count ")
									.append(ftpFiles.length).toString());
						} else {
							long targetFileSize = ftpFiles[0].getSize();
							// A remote size of 0 restores the whole file. A remote file larger
							// than the local one cannot be a prefix of it and is rejected.
							if (targetFileSize > 0L) {
								if (targetFileSize > srcFile.length()) {
									throw new IllegalStateException(
											new StringBuilder()
											.append("ftp following write mode. but target file size is bigger then local file size. [")
											.append(srcFile.length())
											.append("][")
											.append(targetFileSize)
											.append("]")
											.toString());
								}
								skipOffset = targetFileSize;
								DefaultLogger
								.logN(new StringBuilder("ftp following write mode. skip size[").append(skipOffset).append("]").toString());

								in.skip(skipOffset);
								result = appendFile(tempFilename, in, localFileSize, this);
							} else {
								DefaultLogger.logW(new StringBuilder("ftp following write mode. but file size [")
										.append(targetFileSize)
										.append("]. overwrite file.")
										.toString());
								result = storeFile(tempFilename, in, localFileSize, this);
							}
						}
					} else {
						if (!(result = setFileType(fileMode))) {
							throw new FTPException(
									ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL,
									getFtpErrorMessage(
											ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL,
											fileMode == 0 ? "ASCII"
													: "BINARY"));
						}
						DefaultLogger
						.logW("ftp following write mode. not support ASCII MODE. overwrite file.");
						result = storeFile(tempFilename, in, localFileSize,
								this);
					}
				} else {
					throw new IllegalStateException(
							new StringBuilder()
							.append("ftp append. but overwrite value [")
							.append(overwrite).append("]").toString());
				}

			} else {
				if (!(result = setFileType(fileMode))) {
					throw new FTPException(
							ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL,
							getFtpErrorMessage(
									ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL,
									fileMode == 0 ? "ASCII"
											: "BINARY"));
				}
				// The temporary name starts with a dot and includes the job id; job "J1" and
				// target "a.txt" give ".J1.a.txt.ism". It is renamed to the real name only after
				// the data and permissions are in place.
				if (useTempFile) {
					tempFilename = new StringBuilder(".").append(jobId)
							.append(".").append(dest_path._name).append(".ism")
							.toString();
				} else {
					tempFilename = dest_path._name;
				}
				result = storeFile(tempFilename, in, localFileSize, this);
			}

		} catch (IOException e2) {
			DefaultLogger.logE(e2, new StringBuilder("failed put file[")
					.append(tempFilename).append("]").toString());
			throw new FTPException(
					ErrorCode.FTP_PUT_ERROR,
					ErrorMessage
					.getMessage(
							ErrorCode.FTP_PUT_ERROR,
							new StringBuilder("[")
							.append(_currentHost).append("] ")
							.append(e2.getMessage()).toString()),
							e2);
		} finally {
			Utility.close(in);
		}
		// A false return from storeFile or appendFile is turned into FTP_PUT_FAIL, with the server
		// reply built in by getFtpErrorMessage.
		if (!result) {
			throw new FTPException(
					ErrorCode.FTP_PUT_FAIL,
					getFtpErrorMessage(
							ErrorCode.FTP_PUT_FAIL,
							dest_path.getFullname()));
		}

		try {
			setFileType(0);
		} catch (IOException e2) {
			DefaultLogger.logE(e2, "failed to set file transfer mode. skip..");
		}
		try {
			// Permissions are set on the name actually written, before any rename, so the renamed
			// file already carries them.
			if ((result = setFilePermission(tempFilename, chmod))) {
				; // do nothing if result is true
			} else {
				if (!_ignorePermissionError) {
					throw new FTPException(
							ErrorCode.FTP_TARGET_SET_ACCESS_MODE_FAIL,
							getFtpErrorMessage(
									ErrorCode.FTP_TARGET_SET_ACCESS_MODE_FAIL,
									tempFilename));
				}
				DefaultLogger.logW("ignore file permission error");
			}
		} catch (IOException e2) {
			if (!_ignorePermissionError) {
				throw new FTPException(
						ErrorCode.FTP_TARGET_SET_ACCESS_MODE_ERROR,
						ErrorMessage
						.getMessage(
								ErrorCode.FTP_TARGET_SET_ACCESS_MODE_ERROR,
								tempFilename));
			}
			DefaultLogger.logE(e2, "ignore file permission error");
		}

		try {
			if (useTempFile) {
				// When the rename fails, the temporary file is deleted on a best-effort basis
				// (errors only logged), and then the rename failure is thrown.
				if (!(result = rename(tempFilename, dest_path._name))) {
					try {
						deleteFile(tempFilename);
						if (DefaultLogger.getLevel() > 0) {
							DefaultLogger.logW(new StringBuilder("[").append(jobId)
									.append("] reply from target remove action [")
									.append(getReplyCode()).append("]")
									.append(getReplyString()).toString());
						}
					} catch (Exception e) {
						DefaultLogger.logE(e, e.getMessage());
					}

					throw new FTPException(
							ErrorCode.FTP_TARGET_TEMPFILE_RENAME_FAIL,
							ErrorMessage
							.getMessage(
									ErrorCode.FTP_TARGET_TEMPFILE_RENAME_FAIL,
									(new StringBuilder("[").append(
											tempFilename).append("][")
											.append(dest_path._name)
											.append("]").toString())));
				}
			}
		} catch (IOException e) {
			throw new FTPException(
					ErrorCode.FTP_TARGET_TEMPFILE_RENAME_ERROR,
					ErrorMessage
					.getMessage(
							ErrorCode.FTP_TARGET_TEMPFILE_RENAME_ERROR,
							(new StringBuilder("[").append(tempFilename)
									.append("][").append(dest_path._name)
									.append("]").toString())), e);
		}

		long sentFileSize = -1L;
		try {
			// The final name is listed again. The matching entry is the one whose last path
			// segment, after removePath, equals the target's, so servers that list full paths
			// still match. sentFileSize stays -1 when no entry matches.
			files = listFile(dest_path._name);
		} catch (IOException e) {
			throw new FTPException(
					ErrorCode.FTP_TARGET_LIST_FILE_ERROR,
					ErrorMessage.getMessage(
							ErrorCode.FTP_TARGET_LIST_FILE_ERROR,
							(new StringBuilder("[")
							.append(dest_path._name)).append("]")
							.toString()),
							e);
		}

		if (files != null && files.length > 0) {
			String targetFile = removePath(dest_path._name);

			for (int index = 0; index < files.length; index++) {
				String filename = removePath(files[index].getName());
				if (filename.equals(targetFile)) {
					DefaultLogger
					.logN(new StringBuilder("[").append(jobId)
							.append("] sent file info[")
							.append(files[index].getName()).append("][")
							.append(files[index].getSize()).append("]")
							.toString());
					sentFileSize = files[index].getSize();
					break;
				} else {
					DefaultLogger.logW(new StringBuilder("[").append(jobId)
							.append("] file is different[").append(targetFile)
							.append("][").append(files[index].getName())
							.append("][").append(files[index].getSize())
							.append("]")
							.toString());
					continue;
				}
			}
		}

		// For a non-append upload with size checking on, the file must be found. Appends, or a
		// disabled check, take the local size as the sent size instead.
		if (!isAppend && _sentSizeCheck) {
			if (sentFileSize < 0L) {
				DefaultLogger.logE("[" + jobId
						+ "] failed to check sent file size");

				throw new FTPException(
						ErrorCode.FTP_SIZE_NOT_SAME,
						ErrorMessage
						.getMessage(
								ErrorCode.FTP_SIZE_NOT_SAME,
								new StringBuilder("[").append(_currentHost)
								.append("]").append(localFileSize)
								.toString(),
								Long.toString(sentFileSize)));
			}
		} else {
			if (isAppend) {
				DefaultLogger
				.logN(new StringBuilder("[").append(jobId)
						.append("] file save option is append mode. skip comparing file size")
						.toString());
			} else {
				DefaultLogger.logW(new StringBuilder("[").append(jobId)
						.append("] file size check option is [")
						.append(_sentSizeCheck)
						.append("]. skip comparing file size")
						.toString());
			}
			sentFileSize = localFileSize; // default

		}
		// Sizes are compared only for binary, non-append uploads, because ASCII transfers may
		// change byte counts. For example, local 2048 against remote 2000 throws
		// FTP_SIZE_NOT_SAME. With the size check off, sentFileSize already equals localFileSize,
		// so this comparison passes.
		if (!isAppend && fileMode == 2) {
			if (sentFileSize != localFileSize) {
				throw new FTPException(
						ErrorCode.FTP_SIZE_NOT_SAME,
						ErrorMessage
						.getMessage(
								ErrorCode.FTP_SIZE_NOT_SAME,
								new StringBuilder("[").append(_currentHost).append("]").append(localFileSize).toString(),
								Long.toString(sentFileSize)));
			}
		}
		DefaultLogger.logN(new StringBuilder("[").append(jobId).append("] put file from [").append(localPath).append("] to [").append(dest_path.getFullname()).append("]").toString());

		FileInfo res = new FileInfo();
		res._name = dest_path._name;
		res._path = dest_path._path;
		res._originalSize = localFileSize;
		res._transferredSize = sentFileSize;
		// _skipSize records the resume offset used by mode 5, and is 0 in every other case.
		res._skipSize = skipOffset;
		return res;
	}

	/**
	 * put file to other server from local machine
	 * 
	 * @param local_path
	 *            local path
	 * @param target_file
	 *            remote file name
	 * @param permission
	 *            file permission
	 * @return transferred file information
	 */
	public FileInfo directPut(String local_path, String target_file,
			int permission) throws FTPException {
		// Uploads to target_file exactly as given, relative to the server's current directory.
		// There is no path resolution, existence check or temporary name. Setting jobId here lets
		// this method run even when init left it null.
		if (jobId == null) {
			jobId = new StringBuilder("TMP").append(
					Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()))
					.toString();
		}

		setDataTimeout(DEFAULT_COMMAND_DATA_TIMEOUT);

		boolean result;
		FileInputStream input = null;

		DefaultLogger.logN(new StringBuilder("[").append(jobId)
				.append("] LOCAL:").append(local_path).append(", REMOTE:")
				.append(target_file).toString());

		File srcFile = new File(local_path);
		long fileSize = srcFile.length();

		try {
			input = new FileInputStream(local_path);

			if (!(result = setFileType(getFileType(target_file)))) {
				throw new FTPException(
						ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL,
						getFtpErrorMessage(
								ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL,
								_currentHost));
			}
		} catch (IOException e) {
			Utility.close(input);
			DefaultLogger.logE(e,
					new StringBuilder("failed to open input stream[")
					.append(local_path).append("]").toString());
			throw new FTPException(
					ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL,
					ErrorMessage
					.getMessage(
							ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL,
							_currentHost));
		}

		try {
			setFileTransferTimeout(fileSize);
			result = storeFile(target_file, input, fileSize, this);
			int replyCode = getReplyCode();
			String replyString = getReplyString();
			if (!result) {
				DefaultLogger.logE("failed put file : {} [{}] {}", target_file,
						replyCode, replyString);
				String error_message = ErrorMessage.getMessage(
						ErrorCode.FTP_PUT_FAIL, target_file)
						+ ":[" + replyCode + "] " + replyString;
				throw new FTPException(ErrorCode.FTP_PUT_FAIL,
						error_message);
			}
		} catch (IOException e2) {
			DefaultLogger.logE(e2, e2.getMessage());
			throw new FTPException(ErrorCode.FTP_PUT_FAIL,
					e2.getMessage(), e2);
		} finally {
			Utility.close(input);
		}
		try {
			setFileType(0);
		} catch (IOException e) {
			DefaultLogger.logE(e, "failed to set file transfer mode. skip..");
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV(new StringBuilder("[").append(jobId)
					.append("] put file from [").append(local_path)
					.append("] to [").append(target_file).append("]")
					.toString());
		}

		try {
			if ((result = setFilePermission(target_file, permission))) {
				; // do nothing
			} else {
				if (!_ignorePermissionError) {
					throw new FTPException(ErrorCode.FTP_TARGET_SET_ACCESS_MODE_FAIL,getFtpErrorMessage(ErrorCode.FTP_TARGET_SET_ACCESS_MODE_FAIL, target_file));
				}
				DefaultLogger.logW("ignore file permission error");
			}
		} catch (IOException e2) {
			if (!_ignorePermissionError) {
				throw new FTPException(ErrorCode.FTP_TARGET_SET_ACCESS_MODE_ERROR, ErrorMessage.getMessage(ErrorCode.FTP_TARGET_SET_ACCESS_MODE_ERROR, target_file));
			}
			DefaultLogger.logE(e2, "ignore file permission error");
		}

		// The result reports the local size as the transferred size without listing the remote
		// file. _name and _path both hold target_file.
		FileInfo info = new FileInfo();
		info._name = target_file;
		info._path = target_file;
		info._originalSize = fileSize;
		info._transferredSize = fileSize;
		return info;
	}

	/**
	 * make target file name
	 * 
	 * @param isMove
	 * @param source_path
	 * @param target_path
	 * @param target_file
	 * @return
	 * @throws FTPException
	 */
	public FileInfo createRemoteFilename(boolean isMove, String source_path,
			String target_path, String target_file) throws FTPException {
		// Builds the target name and directory for a copy or move. A blank target_path becomes
		// "./", and other paths go through Utility.trimPath. With isMove, or a blank or "*"
		// target_file, the source's own name is used under target_path. Otherwise target_file and
		// target_path are both run through convertFileName.
		DefaultLogger.logN(new StringBuilder("[").append(jobId)
				.append("] targetFileName=").append(target_file)
				.append(",sourceFileName=").append(source_path)
				.append(",useSourceName=").append(isMove).toString());

		String rule_converter = null;

		if (target_path == null || target_path.trim().length() == 0) {
			target_path = "./"; // default
		} else {
			target_path = Utility.trimPath(target_path);
		}

		boolean isAbsolute = false;

		if (target_file == null || target_file.length() == 0
				|| target_file.equals("*")) {
			// effect : source file
			isAbsolute = true;
		} else if (target_file.indexOf('*') != -1) {
			// splitPath only turns backslashes into slashes before the path is rejoined. The
			// wildcard text itself is kept and later passed to convertFileName.
			FileInfo wild_path = splitPath(target_file);
			target_file = wild_path._path.length() == 0 ? wild_path._name
					: wild_path._path + "/" + wild_path._name;

			DefaultLogger.logN(new StringBuilder("[").append(jobId)
					.append("] target file name contains wild card. use source file name - ")
					.append(target_file).toString());
		}

		if (isMove) { // move
			target_file = source_path;
			isAbsolute = false;
		}

		FileInfo res = new FileInfo();
		// checkFTPPath supplies the bare source name, and its directory is then replaced by the
		// unconverted target_path. Source "in/a.txt" with target_path "out" gives name "a.txt" and
		// path "out".
		if (isMove || isAbsolute) { // move source file name.
			res = checkFTPPath(source_path, target_path);
			res._path = target_path;
		} else {
			rule_converter = convertFileName(target_file);
			res._name = rule_converter;
			res._path = convertFileName(target_path);
		}
		return res;
	}

	/**
	 * decide whether the target file is written in append mode
	 * 
	 * @param file_list
	 *            target file list
	 * @param target_file
	 *            target file name
	 * @param overwrite
	 *            write mode value
	 * @throws FTPException
	 */
	private boolean checkAppendMode(FTPFile[] file_list, String target_file,
			int overwrite) throws FTPException {
		// Any non-empty listing counts as an existing target; entries are not compared with
		// target_file. No target means no append. Modes 2 and 5 append, 1 and 4 overwrite, and 0
		// throws. Any other mode keeps the initial true, a case put never reaches because it
		// rejects such modes for a non-empty listing first.
		boolean is_append = true;
		boolean isExist = false;
		for (int i = 0; file_list != null && i < file_list.length; i++) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV(new StringBuilder("[").append(jobId)
						.append("] [").append(file_list[i]).append("][")
						.append(target_file).append("]").toString());
			}
			isExist = true;
		}

		if (!isExist) {
			is_append = false;
		} else {
			if (overwrite == 2
					|| overwrite == 5) {
				is_append = true;
			} else if (overwrite == 1
					|| overwrite == 4) {
				is_append = false;
			} else if (isExist && overwrite == 0) {
				throw new FTPException(ErrorCode.FTP_FILE_ALREADY_EXIST,
						ErrorMessage
						.getMessage(ErrorCode.FTP_FILE_ALREADY_EXIST));
			}
		}

		DefaultLogger.logN(new StringBuilder("[").append(jobId)
				.append("] file write mode[").append(overwrite)
				.append("] append[").append(is_append).append("]").toString());

		return is_append;
	}

	/**
	 * remove files from other server
	 * 
	 * @param ftpPath
	 * @throws FTPException
	 */
	public void remove(String[] ftpPath) throws FTPException {
		// Deletes each path in order. A false result is only logged, so a file that could not be
		// removed does not stop the loop. The first IOException aborts the remaining deletions and
		// is wrapped as FTP_REMOVE_ERROR.
		boolean result = true;
		try {
			try {
				setFileType(0);
			} catch (IOException e1) {
				DefaultLogger.logE(e1, "failed to set file type. skip..");
			}

			for (int index = 0; index < ftpPath.length; index++) {
				result = deleteFile(ftpPath[index]);
				DefaultLogger.logN(new StringBuilder("[").append(jobId)
						.append("] remove file :").append(ftpPath[index])
						.append(" - ").append(result).toString());
			}
		} catch (IOException e) {
			DefaultLogger.logE(e, "failed to remove files");
			throw new FTPException(ErrorCode.FTP_REMOVE_ERROR,
					"failed to remove files", e);
		}
	}

	/**
	 * No move in the same directory. use rename
	 * 
	 * @param sourceFiles
	 * @param movePath
	 * @param deleteFile
	 * @throws FTPException
	 */
	public void move(String[] sourceFiles, String movePath, boolean deleteFile)
			throws FTPException {
		// The deleteFile flag is accepted but not used; the call is the same as move(sourceFiles,
		// movePath).
		move(sourceFiles, movePath);
	}

	/**
	 * Each source keeps its last path segment under movePath with exactly one slash, so "in/a.txt"
	 * goes to "done/a.txt" for both "done" and "done/". Paths are passed to rename without
	 * convertFileName. A null array moves nothing.
	 */
	public void move(String[] sourceFiles, String movePath) throws FTPException {
		String name = null;
		for (int index = 0; sourceFiles != null && index < sourceFiles.length; index++) {
			String filepath = sourceFiles[index];
			String source = filepath;

			name = filepath; // [0] name
			if (filepath.indexOf("/") != -1) {
				name = name.substring(name.lastIndexOf("/") + 1);
			}

			filepath = movePath;

			if (filepath.endsWith("/")) {
				filepath = filepath + name;
			} else {
				filepath = filepath + "/" + name;
			}
			move(sourceFiles[index], filepath);
		}
	}

	/**
	 * rename or move files between directory
	 * 
	 * @param localPath
	 * @param targetPath
	 * @param merge
	 * @throws FTPException
	 */
	public void move(String localPath, String targetPath, boolean merge)
			throws FTPException {
		// The merge flag is accepted but not used.
		move(localPath, targetPath);
	}

	public void move(String localPath, String targetPath) throws FTPException {
		setDataTimeout(DEFAULT_COMMAND_DATA_TIMEOUT);
		try {
			try {
				setFileType(0);
			} catch (IOException e1) {
				DefaultLogger.logE(e1, "failed to set file type. skip..");
			}
			// A single rename does the move. A false result becomes FTP_RENAME_ERROR with the
			// server reply, and an IOException becomes the same code with the host name.
			boolean result = rename(localPath, targetPath);
			DefaultLogger.logN(
					new StringBuilder("[").append(jobId).append("][").append(_currentHost)
					.append("]  rename file from [").append(localPath)
					.append("] to [").append(targetPath).append("] {}")
					.toString(), result);
			if (!result) {
				throw new FTPException(ErrorCode.FTP_RENAME_ERROR,
						getFtpErrorMessage(
								ErrorCode.FTP_RENAME_ERROR,
								"[" + localPath + "][" + targetPath + "]"));
			}
		} catch (IOException e) {
			DefaultLogger.logE(e, "failed to rename files");
			throw new FTPException(ErrorCode.FTP_RENAME_ERROR,
					new StringBuilder("[").append(_currentHost)
					.append("] failed to rename files").toString(),
					e);
		}
	}

	/**
	 * rename or move file
	 * 
	 * @param remoteFile
	 * @param targetFile
	 * @return
	 * @throws IOException
	 */
	protected abstract boolean rename(String remoteFile, String targetFile)
			throws IOException;

	/**
	 * 
	 * @param name
	 * @return
	 */
	private String convertFileName(String name) {
		// With a generator, its output replaces the name entirely, and the current property table
		// is passed to it before each call. Without one, backslashes become slashes and a leading
		// "./" is dropped, so ".\in\a.txt" becomes "in/a.txt". A name that then starts with
		// neither "/" nor "./" is returned exactly as passed in.
		String res = name;
		String generator = "";

		if (_generator != null) {
			generator = _generator.getClass().getName();

			_generator.setUserParameter(_props);
			res = _generator.generate(name);
		} else { // no file name generator
			name = name.replace('\\', '/');

			if (name.startsWith("/")) { // absolute path. case 1. absolute path
				res = name;
			} else if (name.startsWith("./")) { // case 2. but no support
				// './..' case
				res = name.substring(2);
			}
		}
		DefaultLogger.logN(new StringBuilder("[").append(jobId)
				.append("] file name changed from[").append(name).append("] to [")
				.append(res).append("] : ")
				.append(generator).toString());

		return res;
	}

	/**
	 * Backslashes are checked last, so their result wins: "a/b\c" gives "c", and "dir/x.txt" gives
	 * "x.txt".
	 */
	private String removePath(String filename) {
		String result = filename;
		if (filename.indexOf('/') != -1) {
			// unix style
			result = filename.substring(filename.lastIndexOf('/') + 1);
		}
		if (filename.indexOf('\\') != -1) {
			// win style
			result = filename.substring(filename.lastIndexOf('\\') + 1);
		}
		return result;
	}

	/**
	 * retrieve remote file to other server
	 * 
	 * @param sourceFile
	 * @param targetHandler
	 * @param targetFile
	 * @param overwrite
	 * @return
	 * @throws FTPException
	 */
	public FileInfo retrieveRemote(String sourceFile,
			FileHandler targetHandler, String targetFile, int overwrite)
					throws FTPException {

		// Defaults: no temporary file, then permission value 666 in the overload below.
		return retrieveRemote(sourceFile, targetHandler, targetFile, overwrite,
				false);
	}

	/**
	 * retrieve remote file to other server
	 * 
	 * @param sourceFile
	 * @param targetHandler
	 * @param targetFile
	 * @param overwrite
	 * @param useTempFile
	 * @return
	 * @throws FTPException
	 */
	public FileInfo retrieveRemote(String sourceFile,
			FileHandler targetHandler, String targetFile, int overwrite,
			boolean useTempFile) throws FTPException {
		return retrieveRemote(sourceFile, targetHandler, targetFile, overwrite,
				useTempFile, 666);
	}

	/**
	 * retrieve remote file to other server
	 * 
	 * @param fromFile
	 *            source file
	 * @param targetHandler
	 *            target file handler
	 * @param targetFile
	 *            target file
	 * @param overwrite
	 *            target file overwrite option
	 * @return
	 * @throws FTPException
	 */

	public FileInfo retrieveRemote(String fromFile, FileHandler targetHandler,
			String targetFile, int overwrite, boolean useTempFile,
			int filePermission) throws FTPException {
		// Copies a file between two servers. The source is read through this handler and written
		// into an output stream opened by targetHandler, with no local copy. The source name may
		// hold a wildcard, and the first match is used. A temporary target name is accepted only
		// with overwrite 0 or 1. Failures on either side are cleaned up by deleting the target
		// name that was being written.
		setDataTimeout(DEFAULT_COMMAND_DATA_TIMEOUT);
		targetHandler.setDataTimeout(DEFAULT_COMMAND_DATA_TIMEOUT);

		OutputStream targetStream = null; // target.

		if ((overwrite != 1 && overwrite != 0)
				&& useTempFile) {
			DefaultLogger.logE("overwrite[" + overwrite + "] UseTempFile["
					+ useTempFile + "]");

			throw new FTPException(ErrorCode.FTP_ONLY_OVERWRITE,
					ErrorMessage.getMessage(
							ErrorCode.FTP_ONLY_OVERWRITE,
							"useTempFile"));
		}
		// splitPath turns "/data/in/a.txt" into path "/data/in" and name "a.txt", "/a.txt" into
		// path "/", and "a.txt" into an empty path.
		FileInfo path = splitPath(fromFile);
		FileInfo target_path = splitPath(targetFile);

		boolean result = true;

		try {
			if (!(result = setFileType(0))) {
				throw new FTPException(
						ErrorCode.FTP_SET_SOURCE_TRANSFER_TYPE_FAIL,
						getFtpErrorMessage(
								ErrorCode.FTP_SET_SOURCE_TRANSFER_TYPE_FAIL,
								"ASCII"));
			}
		} catch (IOException e) {
			throw new FTPException(
					ErrorCode.FTP_SET_SOURCE_TRANSFER_TYPE_ERROR,
					ErrorMessage.getMessage(
							ErrorCode.FTP_SET_SOURCE_TRANSFER_TYPE_ERROR,
							new StringBuilder("[").append(_currentHost).append("] ").append(e.getMessage()).toString()),
							e);
		}

		try {
			if (!(result = targetHandler.setFileType(0))) {
				throw new FTPException(
						ErrorCode.FTP_SET_TARGET_TRANSFER_TYPE_FAIL,
						targetHandler
						.getFtpErrorMessage(
								ErrorCode.FTP_SET_TARGET_TRANSFER_TYPE_FAIL,
								"ASCII"));
			}
		} catch (IOException e) {
			throw new FTPException(
					ErrorCode.FTP_SET_TARGET_TRANSFER_TYPE_ERROR,
					ErrorMessage
					.getMessage(
							ErrorCode.FTP_SET_TARGET_TRANSFER_TYPE_ERROR,
							new StringBuilder("[")
							.append(targetHandler._currentHost).append("] ")
							.append(e.getMessage()).toString()),
							e);
		}

		try {
			if ((result = changeDirectory(path._path))) {
				; // do nothing. success
			} else {
				throw new FTPException(
						ErrorCode.FTP_SOURCE_CHANGE_DIRECTORY_FAIL,
						getFtpErrorMessage(
								ErrorCode.FTP_SOURCE_CHANGE_DIRECTORY_FAIL,
								path._path));
			}
		} catch (IOException e) {
			throw new FTPException(
					ErrorCode.FTP_SOURCE_CHANGE_DIRECTORY_ERROR,
					ErrorMessage.getMessage(
							ErrorCode.FTP_SOURCE_CHANGE_DIRECTORY_ERROR,
							new StringBuilder("[").append(_currentHost).append("] ").append(e.getMessage()).toString()),
							e);
		}

		// rule contains file wild card
		FTPFile[] list = null;

		try {
			list = listFile(path._name);

			// Only the first match is transferred, even when a wildcard matches several. Its real
			// name, its absolute directory from pwd and its size replace the parsed values. When
			// nothing is listed, the parsed name is kept and its size stays 0.
			if (list != null && list.length > 0) {
				path._name = list[0].getName();
				path._path = pwd();
				path._originalSize = list[0].getSize();
				DefaultLogger.logN(new StringBuilder("[")
						.append(jobId).append("] retrieveRemote:")
						.append(path.toString()).toString());
			}
		} catch (IOException e) {
			throw new FTPException(
					ErrorCode.FTP_SOURCE_LIST_FILE_ERROR,
					ErrorMessage.getMessage(
							ErrorCode.FTP_SOURCE_LIST_FILE_ERROR,
							new StringBuilder("[").append(_currentHost).append("] ").append(e.getMessage()).toString()),
							e);
		}
		try {
			if ((result = targetHandler.changeDirectory(target_path._path))) {
				; // do nothing. success
			} else {
				throw new FTPException(
						ErrorCode.FTP_TARGET_CHANGE_DIRECTORY_FAIL,
						targetHandler.getFtpErrorMessage(
								ErrorCode.FTP_TARGET_CHANGE_DIRECTORY_FAIL,
								null));
			}
		} catch (IOException e) {
			throw new FTPException(
					ErrorCode.FTP_TARGET_CHANGE_DIRECTORY_ERROR,
					ErrorMessage.getMessage(ErrorCode.FTP_TARGET_CHANGE_DIRECTORY_ERROR,
							new StringBuilder("[").append(targetHandler._currentHost).append("] ").append(e.getMessage()).toString()),
							e);
		}

		FTPFile[] files;

		try {
			files = targetHandler.listFile(target_path._name);
		} catch (IOException e) {
			throw new FTPException(
					ErrorCode.FTP_TARGET_LIST_FILE_ERROR,
					ErrorMessage.getMessage(
							ErrorCode.FTP_TARGET_LIST_FILE_ERROR,
							new StringBuilder("[")
							.append(targetHandler._currentHost).append("] ")
							.append(e.getMessage()).toString()),
							e);
		}

		// Both servers must use the same type, and it is chosen from the resolved source name.
		int fileMode = getFileType(path._name);

		if (files != null && files.length > 0) {
			// An existing target is accepted only for modes 1, 2 and 5. Mode 1 overwrites, while 2
			// and 5 also need exactly one match, or the starting point would be ambiguous.
			if (overwrite == 5
					|| overwrite == 2
					|| overwrite == 1) {

			} else {
				throw new FTPException(
						ErrorCode.FTP_FILE_ALREADY_EXIST,
						ErrorMessage.getMessage(
								ErrorCode.FTP_FILE_ALREADY_EXIST,
								new StringBuilder("[")
								.append(targetHandler._currentHost)
								.append("] ").append(targetFile).toString()));
			}
			if (files.length > 1
					&& (overwrite == 5 || overwrite == 2)) {
				throw new FTPException(
						ErrorCode.FTP_FILE_ALREADY_EXIST,
						new StringBuilder("ftp write mode error[")
						.append(overwrite)
						.append("]. target file count : ")
						.append(files.length).toString());
			}

			if (overwrite == 5) {
				if (fileMode == 2) {
					DefaultLogger.logN(new StringBuilder("[").append(jobId)
							.append("] ftp following write mode. start offset : ")
							.append(files[0].getSize()).toString());
					// The same restart offset, the target's current size, is set on both sides, so
					// the source skips exactly the bytes the target already has. Offsets are only
					// meaningful in binary, so ASCII falls back to an overwrite.
					setRestartOffset(files[0].getSize());
					targetHandler.setRestartOffset(files[0].getSize());
				} else {
					DefaultLogger.logW(new StringBuilder("[").append(jobId)
							.append("] ftp following write mode. FTP ASCII MODE does not support. overwrite file.")
							.toString());
				}
			}
		}

		try {
			if (!(result = setFileType(fileMode))) {
				throw new FTPException(
						ErrorCode.FTP_SET_SOURCE_TRANSFER_TYPE_FAIL,
						getFtpErrorMessage(
								ErrorCode.FTP_SET_SOURCE_TRANSFER_TYPE_FAIL,
								(fileMode == 0 ? "ASCII"
										: "BINARY")));
			}
		} catch (IOException e) {
			throw new FTPException(
					ErrorCode.FTP_SET_SOURCE_TRANSFER_TYPE_ERROR,
					ErrorMessage.getMessage(
							ErrorCode.FTP_SET_SOURCE_TRANSFER_TYPE_ERROR,
							new StringBuilder("[").append(_currentHost).append("] ").append(e.getMessage()).toString()),
							e);
		}

		try {
			if (!(result = targetHandler.setFileType(fileMode))) {
				throw new FTPException(
						ErrorCode.FTP_SET_TARGET_TRANSFER_TYPE_FAIL,
						targetHandler
						.getFtpErrorMessage(
								ErrorCode.FTP_SET_TARGET_TRANSFER_TYPE_FAIL,
								((fileMode == 0) ? "ASCII"
										: "BINARY")));
			}
		} catch (IOException e) {
			throw new FTPException(
					ErrorCode.FTP_SET_TARGET_TRANSFER_TYPE_ERROR,
					ErrorMessage
					.getMessage(
							ErrorCode.FTP_SET_TARGET_TRANSFER_TYPE_ERROR,
							new StringBuilder("[")
							.append(targetHandler._currentHost).append("] ")
							.append(e.getMessage()).toString()),
							e);
		}

		long totalSize = 0L;

		// The existing target size is passed to getOutputStream as totalSize. It is 0 when a
		// temporary name is used or no target exists.
		if (!useTempFile && files != null && files.length > 0) {
			totalSize = files[0].getSize();
		}

		String tempFilename;
		if (useTempFile) {
			tempFilename = new StringBuilder(".").append(jobId).append(".")
					.append(target_path._name).append(".ism").toString();
		} else {
			tempFilename = target_path._name;
		}
		try {
			setFileTransferTimeout(path._originalSize);
			targetHandler.setFileTransferTimeout(path._originalSize);

			// The stream must be non-null and the target's last reply must be a success code
			// before any data is read from the source.
			targetStream = targetHandler.getOutputStream(tempFilename,
					overwrite, totalSize, path._originalSize);

			if (targetStream == null) {
				throw new FTPException(ErrorCode.FTP_PUT_FAIL,
						targetHandler.getFtpErrorMessage(ErrorCode.FTP_PUT_FAIL, tempFilename));
			}
			int replyCode = targetHandler.getReplyCode();
			boolean isSuccess = FTPReplyCode.isSuccess(replyCode);

			if (!isSuccess) {
				targetHandler.closeOutStream(targetStream);
				throw new FTPException(
						ErrorCode.FTP_PUT_FAIL,
						targetHandler.getFtpErrorMessage(
								ErrorCode.FTP_PUT_FAIL,
								tempFilename));
			}
		} catch (IOException e) {
			DefaultLogger.logE(e, new StringBuilder(
					"failed to open output stream[").append(tempFilename)
					.append("]").toString());
			targetHandler.closeOutStream(targetStream);
			throw new FTPException(
					ErrorCode.FTP_PUT_ERROR,
					ErrorMessage
					.getMessage(
							ErrorCode.FTP_PUT_ERROR,
							new StringBuilder("[")
							.append(targetHandler._currentHost)
							.append("] ").append(e.getMessage())
							.toString()),
							e);
		}

		boolean sourceResult = false;
		boolean closeResult = false;
		int sourceReplyCode = -1;
		String sourceReplyString = null;
		int targetReplyCode = -1;
		String targetReplyString = null;

		FTPException configException = null;
		FTPException sourceException = null;

		// Order matters here. The source transfer runs first. The target stream is always closed
		// and completePendingCommand is always called, even when the source threw. Failure cleanup
		// happens before any exception is rethrown below.
		try {
			sourceResult = retrieveFile(path._name, targetStream, this);
			sourceReplyCode = getReplyCode();
			sourceReplyString = getReplyString();
			DefaultLogger.logN(new StringBuilder("[").append(jobId)
					.append("] reply from source - ").append(sourceReplyCode)
					.append("[").append(sourceReplyString).append("]")
					.toString());
		} catch (IOException e) {
			DefaultLogger.logE(e,
					new StringBuilder("failed to retrieve file[")
					.append(path._name).append("]").toString());

			sourceException = new FTPException(
					ErrorCode.FTP_GET_ERROR,
					ErrorMessage.getMessage(
							ErrorCode.FTP_GET_ERROR,
							new StringBuilder("[").append(_currentHost).append("] ").append(e.getMessage()).toString()),
							e);
		} finally {
			try {
				targetHandler.closeOutStream(targetStream);
				closeResult = targetHandler.completePendingCommand();
				targetReplyCode = targetHandler.getReplyCode();
				targetReplyString = targetHandler.getReplyString();
				DefaultLogger.logN(
						new StringBuilder("[").append(jobId)
						.append("] reply from target - ")
						.append(targetReplyCode).append("[")
						.append(targetReplyString).append("]")
						.toString());

			} catch (IOException e) {
				DefaultLogger.logE(e, new StringBuilder(
						"failed to retrieve file[").append(path._name)
						.append("]").toString());

				// If closing or completing on the target throws, ABOR is sent so the target
				// connection does not wait on a half-finished transfer.
				try {
					targetHandler.abor();
				} catch (IOException e1) {
					DefaultLogger.logE(e1,
							new StringBuilder("failed to target abor[")
							.append(tempFilename).append("]")
							.toString());
				}

				configException = new FTPException(
						ErrorCode.FTP_PUT_ERROR,
						ErrorMessage
						.getMessage(
								ErrorCode.FTP_PUT_ERROR,
								new StringBuilder("[")
								.append(targetHandler._currentHost)
								.append("] ").append(e.getMessage())
								.toString()),
								e);
			} finally {
				// A false completion always produces configException, with any source exception
				// chained as its cause, so the target's failure is the one reported.
				if (!closeResult && configException == null) {
					configException = new FTPException(
							ErrorCode.FTP_PUT_ERROR,
							targetHandler
							.getFtpErrorMessage(
									ErrorCode.FTP_PUT_ERROR,
									tempFilename),
									sourceException);
				}

				// Without a temporary name, tempFilename is the target name itself. This delete
				// therefore removes the target file, including any content that existed before an
				// append or resume.
				if (!closeResult || !sourceResult) {

					try {
						targetHandler.setFileType(0);
					} catch (Exception e) {
						DefaultLogger.logE(e,
								"failed to set file transfer mode. skip.");
					}

					try {
						targetHandler.deleteFile(tempFilename);

						if (DefaultLogger.getLevel() > 0) {
							DefaultLogger.logW(
									new StringBuilder("[").append(jobId)
									.append("] reply from target remove action [")
									.append(targetHandler.getReplyCode())
									.append("]")
									.append(targetHandler
											.getReplyString()).toString());
						}
					} catch (Exception e) {
						DefaultLogger
						.logE(e,
								new StringBuilder(
										"failed to remove target file[")
										.append(tempFilename)
										.append("]")
										.toString());
					}
				}
			}
		}

		// Target-side failures are reported first, then source exceptions. The remaining case, a
		// completed target but a failed source, goes to checkNoSourceError, which may return
		// silently; the partial target has already been deleted.
		if (configException != null) {
			throw configException;
		}
		if (sourceException != null) {
			throw sourceException;
		}

		try {
			setFileType(0);
			targetHandler.setFileType(0);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to set file transfer mode. skip.");
		}

		if (!sourceResult) {
			DefaultLogger.logE("failed retrieved file[{}] {}", sourceReplyCode,
					sourceReplyString);
			checkNoSourceError(sourceReplyCode, sourceReplyString, fromFile);
		} else if (!closeResult) {
			throw new FTPException(ErrorCode.FTP_PUT_FAIL,
					ErrorMessage.getMessage(ErrorCode.FTP_PUT_FAIL,
							new StringBuilder("[")
							.append(targetHandler._currentHost)
							.append("][").append(targetReplyCode)
							.append("]").append(targetReplyString)
							.toString())
							+ tempFilename);
		}

		// Permissions and the rename are applied only after a successful source transfer, and
		// always to the name that was actually written.
		if (sourceResult) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV(new StringBuilder("[").append(jobId)
						.append("] get reply code from target ftp server after direct transfer")
						.toString());
			}
			try {
				if ((result = targetHandler.setFilePermission(tempFilename,
						filePermission))) {
					;
				} else {
					if (!_ignorePermissionError) {
						throw new FTPException(
								ErrorCode.FTP_TARGET_SET_ACCESS_MODE_FAIL,
								targetHandler
								.getFtpErrorMessage(
										ErrorCode.FTP_TARGET_SET_ACCESS_MODE_FAIL,
										tempFilename));
					}
					DefaultLogger.logW("ignore file permission error");
				}
			} catch (IOException e) {
				if (!_ignorePermissionError) {
					throw new FTPException(
							ErrorCode.FTP_TARGET_SET_ACCESS_MODE_ERROR,
							ErrorMessage
							.getMessage(
									ErrorCode.FTP_TARGET_SET_ACCESS_MODE_ERROR,
									new StringBuilder("[")
									.append(targetHandler._currentHost)
									.append("] ").append(e.getMessage())
									.toString()),
									e);
				} else {
					DefaultLogger.logW("ignore file permission error");
				}
			}
			try {
				if (useTempFile) {
					// If the rename fails, the error text is captured before the cleanup delete,
					// because that delete replaces the target's last reply.
					if (!(result = targetHandler.rename(tempFilename,
							target_path._name))) {
						String msg = targetHandler
								.getFtpErrorMessage(
										ErrorCode.FTP_TARGET_TEMPFILE_RENAME_FAIL,
										(new StringBuilder("[").append(
												tempFilename).append("][")
												.append(target_path._name)
												.append("]").toString()));
						try {
							targetHandler.deleteFile(tempFilename);

							if (DefaultLogger.getLevel() > 0) {
								DefaultLogger.logW(
										new StringBuilder("[").append(jobId)
										.append("] reply from target remove action [")
										.append(targetHandler.getReplyCode())
										.append("]")
										.append(targetHandler.getReplyString()).toString());
							}
						} catch (Exception e) {
							DefaultLogger.logE(e, e.getMessage());
						}
						throw new FTPException(
								ErrorCode.FTP_TARGET_TEMPFILE_RENAME_FAIL,
								msg);
					}
				}

			} catch (IOException e) {
				try {
					targetHandler.deleteFile(tempFilename);
					if (DefaultLogger.getLevel() > 0) {
						DefaultLogger.logW(
								new StringBuilder("[").append(jobId)
								.append("] reply from target remove action [")
								.append(targetHandler.getReplyCode())
								.append("]").append(targetHandler.getReplyString())
								.toString());
					}
				} catch (Exception e1) {
					DefaultLogger.logE(e1, e1.getMessage());
				}
				throw new FTPException(ErrorCode.FTP_TARGET_TEMPFILE_RENAME_ERROR,
						ErrorMessage.getMessage(
								ErrorCode.FTP_TARGET_TEMPFILE_RENAME_ERROR,
								new StringBuilder("[").append(tempFilename)
								.append("][").append(target_path._name)
								.append("]").toString()),
								e);
			}
		}
		// This method never records a transferred size itself, so the result takes the last total
		// that the listener callback stored on this handler.
		if (path != null && path._transferredSize == 0) {
			path._transferredSize = transferredLength;
		}

		return path;
	}

	protected abstract OutputStream getOutputStream(String targetPath,
			int overwrite, long totalSize, long sourceSize) throws IOException;

	protected abstract void setDataTimeout(int timeout);

	public abstract boolean setFilePermission(String filename, int permission)
			throws IOException;

	/**
	 * A configured FILE_DATA_TIMEOUT, such as 300, gives 300000 ms whatever the size. Otherwise,
	 * 50 MB gives 600000 ms, 200 MB gives 1200000 ms and 2 GB gives 0. The result applies only to
	 * this handler; retrieveRemote calls the method on both handlers.
	 */
	private void setFileTransferTimeout(long fileSize) {
		int timeout = 0;

		Integer cfgtimeout;
		if ((cfgtimeout = (Integer) _props.get(FILE_DATA_TIMEOUT)) != null
				&& cfgtimeout.intValue() > 0) {
			timeout = cfgtimeout.intValue() * 1000;
		} else {
			if (fileSize >= BULK_DATA_SIZE) {
				timeout = 0;
				DefaultLogger.logW(new StringBuilder("[").append(jobId).append("] file size is exceed 1G. set timeout value to 0(unlimited)").toString());
			} else if (fileSize >= DEFAULT_MAX_SIZE) {
				timeout = DEFAULT_FILE_DATA_TIMEOUT * 2;
			} else {
				timeout = DEFAULT_FILE_DATA_TIMEOUT;
			}
		}

		setDataTimeout(timeout);
	}

	/**
	 * throw a source file not found error unless the reply code is configured
	 * to be skipped for the current rule
	 * 
	 * @param replyCode
	 * @param message
	 * @param source_file
	 * @throws FTPException
	 */
	private void checkNoSourceError(int replyCode, String message,
			String source_file) throws FTPException {
		// Reply codes of 300 or less return without an error. For higher codes, the failure is
		// skipped only when "batch.file.nosourcefile.pattern" fully matches the rule id and the
		// code is in "batch.file.nosourcefile.skipcode" (default "450,550"). With pattern "BAT.*"
		// and rule "BAT01", code 550 is skipped and 421 throws FTP_FILE_NOT_FOUND_ERROR.
		boolean allow = false;
		if (replyCode > 300) {
			String configPattern = Common.getProperty(
					"batch.file.nosourcefile.pattern", "");
			if (configPattern.length() > 0) {
				String ruleId = (String) _props.get(RULE_ID);
				if (ruleId != null && ruleId.length() > 0) {
					Pattern pattern = Pattern.compile(configPattern);
					Matcher matcher = pattern.matcher(ruleId);
					DefaultLogger
					.logW(new StringBuilder("[").append(jobId)
							.append("] nosourcefile pattern check [{}] [{}] [{}]")
							.toString(),
							configPattern, ruleId, matcher.matches());
					if (matcher.matches()) {
						String skipCode = Common.getProperty(
								"batch.file.nosourcefile.skipcode", "450,550");
						String[] codeString = skipCode.split(",");
						for (int index = 0; index < codeString.length; index++) {
							if (codeString[index] == null
									|| codeString[index].length() == 0) {
								continue;
							}
							// An entry that cannot be parsed stays 0 and can never equal a code
							// above 300, so malformed entries are ignored.
							int skipValue = 0;
							try {
								skipValue = Integer.parseInt(codeString[index]
										.trim());
							} catch (Exception e) {
							}
							if (skipValue == replyCode) {
								DefaultLogger
								.logW(new StringBuilder("[")
										.append(jobId)
										.append("] skip no source file error. [{}]")
										.toString(),
										replyCode);
								allow = true;
								break;
							}
						}
					}
				}
			}
			if (!allow) {
				throw new FTPException(
						ErrorCode.FTP_FILE_NOT_FOUND_ERROR,
						ErrorMessage.getMessage(
								ErrorCode.FTP_FILE_NOT_FOUND_ERROR,
								new StringBuilder("[").append(_currentHost)
								.append("][").append(replyCode)
								.append("]").append(message)
								.append(" - ").append(source_file)
								.toString()));
			}
		}
	}

	/**
	 * The event form only logs at trace level. The three-argument form below keeps the running
	 * total that retrieveRemote falls back on.
	 */
	public void bytesTransferred(CopyStreamEvent event) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("transferred data size "
					+ event.getBytesTransferred());
		}
	}

	public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
		this.transferredLength = totalBytesTransferred;
	}

	/**
	 * 
	 * @param info
	 * @param permission
	 * @throws Exception
	 */
	public void setFilePermission(FileInfo info, int permission)
			throws Exception {
		// Joins directory and name with '/', so "out" and "a.txt" give "out/a.txt".
		setFilePermission(info._path + "/" + info._name, permission);
	}

	/**
	 * Returns true for a name with no extension part, for one starting with a dot, and for one
	 * whose last extension matches a "common.file.ascii" entry, ignoring case and spaces. For
	 * example, "data" and ".profile" give true, and with "txt" configured, "archive.tar.gz" gives
	 * false because only "gz" is checked.
	 */
	private boolean isAscii(String filename) {
		filename = Utility.getFileNameOnly(filename);
		String[] extensionList = filename.split("\\.");
		if (extensionList.length == 1) { // file contains no extension
			DefaultLogger.logN(
					new StringBuilder("[").append(jobId)
					.append("] file contains no extension. assume this file is binary type")
					.toString());
			return true;
		} else if (filename.startsWith(".")) { // file starts with dot(.)
			DefaultLogger.logN(
					new StringBuilder("[").append(jobId)
					.append("] file starts with dot(.). assume this file is ascii type")
					.toString());
			return true;
		} else {
			String extension = "";
			if (extensionList.length > 1) {
				extension = extensionList[extensionList.length - 1];
			}
			String configExtension = Common.getProperty("common.file.ascii");
			if (configExtension != null) { // check configuration
				String[] asciiList = configExtension.split(",");
				for (int index = 0; index < asciiList.length; index++) {
					if (extension.equalsIgnoreCase(asciiList[index].trim())) {
						DefaultLogger.logN(
								new StringBuilder("[").append(jobId)
								.append("] file has ascii style extension. assume this file is ascii type")
								.toString());
						return true;
					}
				}
			}
		}
		DefaultLogger
		.logN(new StringBuilder("[").append(jobId)
				.append("] file doesn't match any condition. assume this file is binary type")
				.toString());
		return false;
	}

	/**
	 * divide path and file name
	 * 
	 * @param filepath
	 * @return
	 */
	private FileInfo splitPath(String filepath) {
		// The regex replaces each backslash with '/', so Windows-style paths split the same way as
		// Unix ones.
		filepath = filepath.replaceAll("\\\\", "\\/");
		int index = filepath.lastIndexOf('/');
		FileInfo fullInfo = new FileInfo();
		if (index == -1) {
			fullInfo._path = "";
			fullInfo._name = filepath;
		} else {
			if (index == 0) {
				fullInfo._path = "/";
			} else {
				fullInfo._path = filepath.substring(0, index);
			}
			fullInfo._name = filepath.substring(index + 1);
		}
		return fullInfo;
	}

	/**
	 * get current connected host
	 * 
	 * @return
	 */
	public String getCurrentHost() {
		return _currentHost;
	}

	/**
	 * get ftp reply error message
	 * 
	 * @param errorCode
	 * @param detail
	 * @return
	 */
	private String getFtpErrorMessage(int errorCode, String detail) {
		// The message is built from the handler's last reply as "[host][code]reply", with " -
		// detail" appended when detail is given. It must be built right after the failing command,
		// before another command replaces the reply.
		if (detail == null) {
			return ErrorMessage.getMessage(
					errorCode,
					new StringBuilder("[").append(_currentHost).append("][").append(getReplyCode()).append("]")
					.append(getReplyString()).toString());
		}
		return ErrorMessage.getMessage(
				errorCode,
				new StringBuilder("[").append(_currentHost).append("][").append(getReplyCode()).append("]")
				.append(getReplyString()).append(" - ").append(detail)
				.toString());
	}

	/**
	 * Callers in this class treat a false return as a server-side failure and then read
	 * getReplyCode and getReplyString. The listener argument is this handler, which records
	 * progress in transferredLength.
	 */
	protected abstract boolean appendFile(String targetPath, InputStream in,
			long originalSize, CopyStreamListener listener) throws IOException;

	protected abstract boolean storeFile(String targetPath, InputStream in,
			long originalSize, CopyStreamListener listener) throws IOException;

	/**
	 * cwd
	 * 
	 * @return
	 */
	protected abstract String pwd() throws IOException;

	/**
	 * get server type
	 * 
	 * @return
	 */
	protected abstract String getSystemName() throws IOException;

	protected abstract boolean retrieveFile(String sourceFile,
			OutputStream destOutStream, CopyStreamListener listener)
					throws IOException;

	/**
	 * retrieveRemote sets the restart offset on both handlers before a resumed copy. It calls
	 * completePendingCommand after closing the target stream to read the final reply, and abor
	 * when that step throws.
	 */
	protected abstract void setRestartOffset(long offset);

	protected abstract boolean completePendingCommand() throws IOException;

	protected abstract void closeOutStream(OutputStream out);

	protected abstract void abor() throws IOException;

	protected abstract boolean deleteFile(String pathname) throws IOException;

	/**
	 * class is for storing ftp connection information
	 */
	class ConnectionInfo {
		/**
		 * Filled per host by init; the 10000 ms default is what init uses when no positive connect
		 * timeout is configured. As an inner class, each instance belongs to the FileHandler that
		 * created it.
		 */
		protected static final int DEFAULT_CONNECTION_TIMEOUT = 1000 * 10;
		protected String host;
		protected String user;
		protected String password;
		protected int port;
	}
}
