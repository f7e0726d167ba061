/*
 * Carries out the FileHandler transfer operations over SFTP with JSch. init copies the host
 * entries from the parent class and adds the key file and passphrase settings. connect then tries
 * those hosts in order and keeps the session and sftp channel of the first one that accepts,
 * repeating the whole list on failure. Each later operation goes through that shared channel and
 * records an FTP-style reply code and string, which getReplyCode and getReplyString report, so
 * callers read results as they would from an FTP handler. init must run before connect, and
 * connect before any channel operation.
 */
package com.galtetia.common.file;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.ConfigRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.OpenSSHConfig;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamListener;

public class SFTPFileHandler extends FileHandler {

	/**
	 * The parsed OpenSSH client config is shared by every handler. It is parsed again only when
	 * the file's modification time moves past lastModified.
	 */
	private static ConfigRepository configRepository = null;
	private static Object configLock = new Object();
	/**
	 * This is advanced even when parsing fails, so a broken config file is not parsed again until
	 * it changes.
	 */
	private static long lastModified = 0;

	protected Session session;
	protected HostInfo[] _infos;
	private ChannelSftp chan = null;

	/**
	 * These hold the outcome of the most recent operation in FTP reply terms. They start as 200 /
	 * "success", and most methods overwrite both on each call.
	 */
	protected String replyString = "success";
	protected int replyCode = 200;

	/**
	 * The flag is static, so the first handler constructed installs the JSch logger and later ones
	 * skip it.
	 */
	protected static boolean isSetLooger = false;

	/**
	 * Set by setFileType. Only getOutputStream reads it: ASCII wraps the upload stream in
	 * AsciiOutputStream, while storeFile, appendFile and retrieveFile move bytes unchanged.
	 */
	protected int fileType = FTP.BINARY_FILE_TYPE; // 파일 전송 방식.

	public SFTPFileHandler() {
		super();

		if (!isSetLooger) {
			JSch.setLogger(JschLogger.getInstance());
			isSetLooger = true;
		}
	}

	/**
	 * connect and init read their settings from these properties: file.retryCount,
	 * file.host.count, file.privatekey, file.passphrase and file.name.encoding.
	 */
	public SFTPFileHandler(Hashtable props) {
		if (!isSetLooger) {
			JSch.setLogger(JschLogger.getInstance());
			isSetLooger = true;
		}
		this._props = props;
	}

	/**
	 * Opens an SSH session to host idx of _infos and leaves it in the session field. Any failure
	 * is thrown as JSchException so that connect can move on to the next host.
	 */
	protected void connectSession(int idx) throws JSchException {
		SSHUserInfo ui = new SSHUserInfo();
		ui.setPassword(_infos[idx].password);
		ui.setPassphrase(_infos[idx].passPhrase);

		JSch jsch = new JSch();
		String user_home = System.getProperty("user.home");
		// known_hosts is read under user.home, or under $ISM_DATA when the property is missing or
		// blank.
		if ((user_home != null) && (0 != user_home.trim().length())) {
			// ignore
		} else {
			user_home = Common.replaceEnv("$ISM_DATA");
		}
		jsch.setKnownHosts(user_home + "/.ssh/known_hosts");

		// The key file path is relative to $ISM_DATA. A missing, unreadable or directory path is
		// only logged, and the login goes on with the password and passphrase.
		if (_infos[idx].privateKey != null) {
			String data_path = Common.replaceEnv("$ISM_DATA");
			File privateKey = new File(data_path + "/"
					+ _infos[idx].privateKey);
			if (privateKey.exists() && privateKey.canRead()
					&& !privateKey.isDirectory()) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("use private key file ["
							+ privateKey.getPath() + "] to connect");
				}
				jsch.addIdentity(privateKey.getAbsolutePath());
			} else {
				DefaultLogger
						.logE("private key file assigned but file doesn't exist or incorrect ["
								+ privateKey.getPath() + "]");
			}
		}

		// This is set before the connection attempt so that connect's failure messages name the
		// host that was tried.
		_currentHost = _infos[idx].host;

		String configFile = Common.getProperty("common.ssh.config", user_home
				+ "/.ssh/config");
		if (configFile != null) {
			File config = new File(configFile);
			// This is a double-checked test: the outer check skips the lock when the file is
			// unchanged, and the inner one stops a second waiting thread from parsing it again.
			if (config.isFile() && config.canRead()
					&& config.lastModified() > lastModified) {
				synchronized (configLock) {
					if (config.lastModified() > lastModified) {
						try {
							configRepository = OpenSSHConfig
									.parseFile(configFile);
						} catch (Exception e) {
							DefaultLogger.logE(e, "failed to get ssh config");
						}
						lastModified = config.lastModified();
					}
				}
			}
			// A repository parsed earlier is still applied even if the file has since vanished or
			// become unreadable.
			if (configRepository != null) {
				jsch.setConfigRepository(configRepository);
			}
		}

		session = jsch.getSession(_infos[idx].user, _infos[idx].host, _infos[idx].port);
		session.setUserInfo(ui);
		// A zero or negative timeout becomes 10000 ms and is stored back in the field, so
		// chan.connect in connect waits the same time.
		if (_connTimeout <= 0) {
			_connTimeout = 10000; // default 10초
		}
		session.connect(_connTimeout);
	}

	/*
	 * 구동 프로세스 관점
	 */

	@Override
	public void connect() throws FTPException {
		// Collects one FTPException for each failed host attempt across all passes.
		Vector vexs = new Vector();
		int retryCnt = 3;
		try {
			// The property must hold an Integer. A missing key or a value of any other type falls
			// to the default of 3.
			retryCnt = ((Integer) _props.get("file.retryCount"))
					.intValue();
		} catch (Exception e) {
			DefaultLogger.logW(" invalid retry count["
					+ _props.get("file.retryCount") + "], use default 3");
		}
		if (retryCnt <= 0) {
			retryCnt = 3;
		}

		Properties config = new Properties();
		config.setProperty("StrictHostKeyChecking", "no");

		// Each pass tries the hosts in order. retryCnt drops after each pass and the loop runs
		// while it is >= 0, so a count of 3 gives four passes (3, 2, 1, 0).
		do {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + this.jobId + "] try to connect. "
						+ retryCnt + " try remains");
			}
			// Because _connected is part of the condition, the loop stops right after the first
			// host that succeeds.
			for (int idx = 0; !_connected && idx < _infos.length; idx++) {
				try {
					connectSession(idx);

					chan = (ChannelSftp) session.openChannel("sftp");
					chan.connect(_connTimeout);
					// The encoding is set before pwd so that the home directory name is decoded
					// with it.
					changeFilenameEncoding();

					// 접속직후 홈 디렉토리 환경변수로 기록
					this.homeDirectory = pwd();

				} catch (JSchException e1) {
					// Both channel and session are torn down so that the next host starts fresh.
					// continue skips the _connected assignment, and the two catches below do the
					// same.
					DefaultLogger.logE(e1, ErrorMessage.getMessage(ErrorCode.FTP_CONNECT_FAIL));
					vexs.add(new FTPException(ErrorCode.FTP_CONNECT_FAIL, ErrorMessage.getMessage(
							ErrorCode.FTP_CONNECT_FAIL, "[" + _currentHost + "]" + e1.getMessage()),
							e1));
					if (chan != null) {
						chan.disconnect();
					}
					if (session != null) {
						session.disconnect();
					}
					continue;
				} catch (SftpException e2) {
					DefaultLogger.logE(e2, e2.getMessage());
					vexs.add(new FTPException(ErrorCode.FTP_CONNECT_FAIL, ErrorMessage.getMessage(
							ErrorCode.FTP_CONNECT_FAIL, "[" + _currentHost + "]" + e2.getMessage()),
							e2));
					if (chan != null) {
						chan.disconnect();
					}
					if (session != null) {
						session.disconnect();
					}
					continue;
				} catch (Exception e) {
					DefaultLogger.logE(e, e.getMessage());
					vexs.add(new FTPException(ErrorCode.FTP_CONNECT_FAIL, ErrorMessage.getMessage(
							ErrorCode.FTP_CONNECT_FAIL, "[" + _currentHost + "]" + e.getMessage()),
							e));
					if (chan != null) {
						chan.disconnect();
					}
					if (session != null) {
						session.disconnect();
					}
					continue;
				}
				// This is reached only when the session, the channel, the encoding and pwd all
				// completed without an exception.
				this._connected = true;
			}

			retryCnt--;
		} while (!_connected && retryCnt >= 0);

		// _ex holds the errors from every pass and host. For example, 2 hosts with 4 failed passes
		// give 8 entries.
		if (!_connected) {
			_ex = (FTPException[]) vexs.toArray(new FTPException[0]);
		}
	}

	/**
	 * Unlike makeDirectory, a failure here is thrown as IOException after recording 550.
	 */
	@Override
	protected String pwd() throws IOException {

		Object o = null;

		String pwd = null;
		try {
			o = chan.pwd();
			pwd = (String) o;
			replyCode = FTPReply.FILE_ACTION_OK;
			replyString = "success";
		} catch (SftpException e) {
			replyCode = FTPReply.FILE_UNAVAILABLE;
			replyString = "failed to print working directory : " + e.getMessage();
			throw new IOException(replyString, e);
		}
		return pwd;
	}

	/**
	 * A failure returns false instead of throwing, and the reason is kept in replyString.
	 */
	@Override
	public boolean makeDirectory(String remoteDirectory) throws IOException {
		boolean result = false;
		try {
			chan.mkdir(remoteDirectory);
			result = true;
			replyCode = FTPReply.FILE_ACTION_OK;
			replyString = "success";
		} catch (SftpException e) {
			replyCode = FTPReply.FILE_UNAVAILABLE;
			// 550 Requested action not taken.
			// File unavailable (e.g., file not found, no access).
			replyString = "failed to create directory[" + remoteDirectory + "] " + e.getMessage();
			DefaultLogger.logE(e, replyString);
		}
		return result;
	}

	/**
	 * A missing or empty file.name.encoding leaves the channel's default. A failure is logged as a
	 * warning along with the server version and does not stop connect.
	 */
	private void changeFilenameEncoding() throws SftpException {
		String encoding = (String) _props
				.get("file.name.encoding");

		if ((encoding == null) || (0 >= encoding.length()))
			return;
		try {
			chan.setFilenameEncoding(encoding);
			replyCode = FTPReply.FILE_ACTION_OK;
			replyString = "success";
		} catch (SftpException e) {
			replyCode = FTPReply.FILE_UNAVAILABLE;
			// 550 Requested action not taken.
			// File unavailable (e.g., file not found, no access).
			replyString = "failed to set filename encoding : " + e.getMessage();
			DefaultLogger.logW("[" + this.jobId
					+ "] failed change filename encoding. : " + encoding);
			try {
				int serverVersion = chan.getServerVersion();
				DefaultLogger.logW("[" + this.jobId
						+ "] sftp server's version : " + serverVersion);
			} catch (Exception e1) {
				DefaultLogger.logW(e1, "failed to get ssh server version");
			}
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV(e, "failed change filename encoding. : ",
						encoding);
			}
		}
	}

	/**
	 * Acts only when connected, so a handler whose connect failed is left as it is. The fields are
	 * nulled so that the released objects are not reused.
	 */
	@Override
	public void disconnect() {
		if (this._connected) {

			if (chan != null) {
				chan.disconnect();
				chan = null;
			}
			if (session != null) {
				session.disconnect();
				session = null;
			}

			this._connected = false;
		}
	}

	/**
	 * Fills this class's _infos, which hides the parent's field of the same name, from
	 * super._infos after super.init. The host count is read again from file.host.count, and a
	 * non-Integer value gives zero hosts, so connect then tries nothing.
	 */
	@Override
	public void init() {
		super.init();
		int hostCnt = 0;
		try {
			hostCnt = ((Integer) _props.get("file.host.count"))
					.intValue();
		} catch (Exception e) {
			// 잘못된 Host Count인 경우
			DefaultLogger.logE(e, "invalid host count["
					+ _props.get("file.host.count") + "]");
		}

		_infos = new HostInfo[hostCnt];
		for (int i = 0; i < hostCnt; i++) {
			_infos[i] = new HostInfo(this);
			_infos[i].host = super._infos[i].host;
			_infos[i].user = super._infos[i].user;
			_infos[i].password = super._infos[i].password;
			_infos[i].port = super._infos[i].port;
			// The same key file and passphrase are applied to every host entry.
			if ((_props.get("file.privatekey") != null)) {
				try {
					_infos[i].privateKey = ((String) _props
							.get("file.privatekey")).trim();
				} catch (Exception e) {
					DefaultLogger.logE(e, "invalid passphrase["
							+ _props.get("file.privatekey") + "]");
				}
			}

			if ((_props.get("file.passphrase") != null)) {

				try {
					_infos[i].passPhrase = ((String) _props
							.get("file.passphrase")).trim();
				} catch (Exception e) {
					DefaultLogger.logE(e, "invalid passphrase["
							+ _props.get("file.passphrase") + "]");
				}

			}

		}
	}

	/**
	 * Only logs a warning. SFTP has no abort command here, and the reply fields are left
	 * unchanged.
	 */
	@Override
	protected void abor() throws IOException {
		DefaultLogger.logW("[" + this.jobId + "] FTP " + "ABOR COMMAND"
				+ " : not implemented for sFTP / scp");
	}

	/**
	 * Any failure of the plain rename falls back to deleteRename, which handles a target that
	 * already exists. The first error is thrown only when that fallback returns false.
	 */
	@Override
	protected boolean rename(String from, String to) throws IOException {
		boolean result = false;
		int retryCount = 0;
		try {
			chan.rename(from, to);
			result = true;
			replyCode = FTPReply.FILE_ACTION_OK;
			replyString = "success";
		} catch (Exception e2) {

			replyCode = FTPReply.FILE_UNAVAILABLE;

			// 550 Requested action not taken. File unavailable (e.g., file
			// not found, no access).
			replyString = "failed to rename file [" + from + "][" + to + "]" + e2.getMessage();
			result = deleteRename(from, to);
			if (!result) {
				DefaultLogger.logE(e2, e2.getMessage());
				throw new IOException(replyString, e2);
			}
		}

		return result;
	}

	/**
	 * Treats the target as existing when listing it yields exactly one non-directory entry, then
	 * deletes it and renames. The method returns false with no change when the listing is empty,
	 * as for a missing path, or holds several entries. Any exception, including one from the
	 * rename, is thrown as IOException.
	 */
	private boolean deleteRename(String from, String to) throws IOException {
		boolean result = false;
		try {
			String[] remoteFilename = listFtpFileNames(to);

			// For example, an existing "a.txt" lists as ["a.txt"], length 1, so it is deleted and
			// replaced. A missing one gives an empty array and false.
			if ((remoteFilename != null) && (remoteFilename.length == 1)) {
				DefaultLogger
						.logW("[" + this.jobId
								+ "] exist rename target file[" + to
								+ "]. delete and rename..");
				// deleteFile reports failure as false rather than throwing, which is why this
				// branch checks its result.
				if (deleteFile(to)) {
					chan.rename(from, to);
					result = true;
					replyCode = FTPReply.FILE_ACTION_OK;
					replyString = "success";
				} else {
					DefaultLogger.logW("[" + this.jobId
							+ "] failed delete file[" + to + "]");
					result = false;
				}
			}

		} catch (Exception e2) {

			replyCode = FTPReply.FILE_UNAVAILABLE;

			// 550 Requested action not taken. File unavailable (e.g., file
			// not found, no access).
			replyString = "failed to rename file [" + from + "][" + to + "]"
					+ e2.getMessage();
			DefaultLogger.logE(e2, e2.getMessage());
			throw new IOException(replyString, e2);
		}

		return result;
	}

	/*
	 * finalize 처리 관점
	 */
	@Override
	protected boolean completePendingCommand() throws IOException {
		return true;
	}

	/*
	 * remove 처리 관점
	 */

	@Override
	protected boolean deleteFile(String pathname) throws IOException {
		boolean result = false;
		try {
			chan.rm(pathname);
			result = true;
			replyCode = FTPReply.FILE_ACTION_OK;
			replyString = "success";
		} catch (Exception e) {

			replyCode = FTPReply.FILE_UNAVAILABLE;

			// 550 Requested action not taken. File unavailable
			// (e.g., file not found, no access).
			replyString = "failed to delete file[" + pathname + "] " + e.getMessage();
			DefaultLogger.logE(e, replyString);
		}
		return result;
	}

	/*
	 * write 처리 관점
	 */
	@Override
	protected OutputStream getOutputStream(String pathname, int overwrite,
			long totalSize, long sourceSize) throws IOException {

		OutputStream putStream = null;
		OutputStream os2 = null;

		try {
			// An overwrite of 2 appends and 1 overwrites. Any other value is logged and also
			// overwrites.
			if (overwrite == 2) {
				putStream = chan.put(pathname, ChannelSftp.APPEND);
			} else if (overwrite == 1) {
				putStream = chan.put(pathname, ChannelSftp.OVERWRITE);
			} else {
				DefaultLogger
						.logW("[" + this.jobId
								+ "] SFTP / SCP overwrite mode error. put"
								+ " OVERWRITE[" + overwrite + "]");
				putStream = chan.put(pathname, ChannelSftp.OVERWRITE);
			}

			DefaultLogger.logW("[" + this.jobId
					+ "] is Windows ? " + isWinSFTP
					+ "  file type : "
					+ ((fileType == FTP.ASCII_FILE_TYPE) ? "ASCII":"BINARY")
					);
			if (fileType == FTP.ASCII_FILE_TYPE) {
				os2 = new AsciiOutputStream(putStream, isWinSFTP);
			} else {
				os2 = putStream;
			}

			replyCode = FTPReply.FILE_ACTION_OK;
			replyString = "success";
		} catch (SftpException e1) {
			DefaultLogger.logE(e1, "failed to open output stream[" + pathname
					+ "]");
			replyCode = FTPReply.FILE_UNAVAILABLE;
			// 550 Requested action not taken. File unavailable (e.g., file not
			// found, no access).
			replyString = "failed to open stream file : " + e1.getMessage();
			Utility.close(putStream);
			Utility.close(os2);
		}

		// This is null when the channel could not open the stream, so callers must check it and
		// read replyString for the reason.
		return os2;
	}

	@Override
	protected void closeOutStream(OutputStream output) {
		Utility.close(output);
	}

	/*
	 * get 처리 관점
	 */

	@Override
	protected boolean retrieveFile(String remoteFileName, OutputStream os,
			CopyStreamListener listener) throws IOException {
		try {
			chan.get(remoteFileName, os);
			os.flush();
			replyCode = FTPReply.FILE_ACTION_OK;
			replyString = "success";
			return true;
		} catch (Exception e) {
			String errorMsg = e.getMessage();
			DefaultLogger.logE("SFTPFileHandler retrieveFile error ["
					+ errorMsg + "]");
			// When Utility.findCause returns a cause, its message replaces the outer one in the
			// reply string.
			Throwable cause = Utility.findCause(e);
			if (cause != null) {
				errorMsg = cause.getMessage();
				DefaultLogger.logE("SFTPFileHandler retrieveFile cause ["
						+ errorMsg + "]");
			}
			replyCode = FTPReply.FILE_UNAVAILABLE;
			// 550 Requested action not taken. File unavailable (e.g., file not
			// found, no access).
			replyString = "failed to retrieve file [" + remoteFileName + "] "
					+ errorMsg;
			throw new IOException(replyString, e);
		}

	}

	/**
	 * mode gives octal digits written as a decimal int. For example, 755 becomes (7<<6) + 5 +
	 * (5<<3) = 448 + 5 + 40 = 493, which is 0755. A mode of 0 means leave the file alone, and the
	 * method returns true without contacting the server.
	 */
	@Override
	public boolean setFilePermission(String filename, int mode)
			throws IOException {
		boolean result = false;

		if (mode == 0) {
			// do nothing
			result = true;
		} else {
			int octmode = (((mode / 100) << 6) + (mode % 10) + (((mode % 100) / 10) << 3));
			try {
				chan.chmod(octmode, filename);
				replyCode = FTPReply.FILE_ACTION_OK;
				replyString = "success";
				result = true;
			} catch (SftpException e) {
				// When batch.file.changemode.ignoreerror is set, a failed chmod is reported as
				// success with reply 200.
				boolean ignoreErrorFlag = Common
						.getPropertyBoolean("batch.file.changemode.ignoreerror");
				if (ignoreErrorFlag) {
					DefaultLogger
							.logW("["
									+ this.jobId
									+ "] change mode failed, but ignore mode change errror is true. just ignore error ["
									+ _currentHost + "]");
					result = true;
					replyCode = FTPReply.FILE_ACTION_OK;
					replyString = "success";
				} else {
					DefaultLogger.logE(e, "[" + this.jobId
							+ "] failed set file permission.");
					replyCode = FTPReply.FILE_UNAVAILABLE;
					replyString = "failed to set file permission : " + e.getMessage();
				}
			}
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("[" + this.jobId
						+ "] change file access mode to [" + mode + ":"
						+ Integer.toOctalString(octmode) + "] [" + filename
						+ "]");
			}
		}

		return result;
	}

	/**
	 * Sets the socket timeout on the SSH session, so it needs a connected session. A failure is
	 * only recorded and logged.
	 */
	@Override
	protected void setDataTimeout(int timeout) {
		try {
			session.setTimeout(timeout);
			replyCode = FTPReply.FILE_ACTION_OK;
			replyString = "success";
		} catch (JSchException e) {
			replyCode = FTPReply.FILE_UNAVAILABLE;
			replyString = "failed to set data timeout : " + e.getMessage();
			DefaultLogger.logE(e, "failed set data timeout.[{}]", timeout);
		}
	}

	/**
	 * A null path lists ".". A path naming a file lists just that file, and directories are
	 * skipped.
	 */
	@Override
	protected FTPFile[] listFtpFiles(String pathname) throws IOException {
		DefaultLogger.logN("[" + this.jobId
				+ "] list file with file name [" + pathname + "]");
		Object o = null;
		Vector list = null;
		try {
			if (pathname == null) {
				o = chan.ls(".");
			} else {
				o = chan.ls(pathname);
			}
			list = (Vector) o;
			replyCode = FTPReply.FILE_ACTION_OK;
			replyString = "success";
		} catch (SftpException e) {
			// A missing path gives an empty array without updating the reply fields. Any other
			// failure is thrown.
			if (e.getMessage().indexOf("No such file") >= 0) {
				return new FTPFile[0];
			}


			replyCode = FTPReply.FILE_UNAVAILABLE;
			// 550 Requested action not taken. File unavailable
			// (e.g., file not found, no access).
			replyString = "failed to list file : " + e.getMessage();
			throw new IOException(replyString, e);
		}

		List<FTPFile> names = new ArrayList<FTPFile>();
		LsEntry lsEntry = null;
		for (int idx = 0; (list != null) && (idx < list.size()); idx++) {
			lsEntry = (LsEntry) list.elementAt(idx);
			// 디렉토리는 제외하고 필터링
			if (lsEntry.getAttrs().isDir()) {
				DefaultLogger.logW("[" + this.jobId + "] file[" + idx
						+ "][" + lsEntry.getFilename()
						+ "] is directory. skip..");
			} else {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("[" + this.jobId + "] file["
							+ idx + "][" + lsEntry.getFilename()
							+ "] is not directory. add..");
				}
				FTPFile file = new FTPFile();
				file.setName(lsEntry.getFilename());
				SftpATTRS attr = lsEntry.getAttrs();
				file.setSize(attr.getSize());
				// The timestamp is the time of listing. Only the name and size come from the
				// server attributes.
				file.setTimestamp(Calendar.getInstance());
				names.add(file);
			}
		}
		return names.toArray(new FTPFile[0]);

	}

	/**
	 * Returns only the names, with the same directory filtering. A missing path yields an empty
	 * array.
	 */
	@Override
	protected String[] listFtpFileNames(String pathname) throws IOException {
		DefaultLogger.logN("[" + this.jobId
				+ "] list file with file name [" + pathname + "]");
		FTPFile[] files = listFtpFiles(pathname);

		String names[] = null;

		if (files != null) {
			names = new String[files.length];
			for (int i = 0; i < names.length; i++) {
				names[i] = files[i].getName();
			}
		}
		return names;
	}

	@Override
	public int getReplyCode() {
		return replyCode;
	}

	@Override
	public String getReplyString() {
		return replyString;
	}

	@Override
	protected void setRestartOffset(long offset) {
		throw new IllegalStateException("restart offset : "
				+ "not implemented for SFTP / SCP");
	}

	@Override
	protected boolean setFileType(int type) throws IOException {

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("[" + this.jobId
					+ "] set file type mode [" + type
					+ "] ASCII = " + FTP.ASCII_FILE_TYPE
					+ ", BINARY = " + FTP.BINARY_FILE_TYPE);
		}
		this.fileType = type;
		replyCode = FTPReply.FILE_ACTION_OK;
		replyString = "success";
		return true;
	}

	@Override
	public boolean changeDirectory(String pathname) throws IOException {
		boolean result = false;
		// A null or blank path, ".", or "./" returns true without contacting the server and leaves
		// the reply fields unchanged.
		if ((pathname != null) && (pathname.trim().length() != 0)) {
			if (pathname.equals((".")) || pathname.equals(("./")) ) {
				DefaultLogger.logN("[" + this.jobId
						+ "] directory is current directory [" + pathname + "]");
				result = true;
			} else {
				try {
					chan.cd(pathname);
					DefaultLogger.logN("[" + this.jobId
							+ "] change directory [" + pathname + "]");
					replyCode = FTPReply.FILE_ACTION_OK;
					replyString = "success";
					result = true;
				} catch (SftpException e) {
					replyCode = FTPReply.FILE_UNAVAILABLE;
					// 550 Requested action not taken. File unavailable
					// (e.g., file not found, no access).
					replyString = "failed to change directory ["+ pathname +"] " + e.getMessage();
					result = false;
				}
			}
		} else {
			DefaultLogger
					.logW("["
							+ this.jobId
							+ "] changeDirectory param is null. return true");
			result = true;
		}

		return result;
	}

	@Override
	protected String getSystemName() throws IOException {
		// use sFTP

		return "ISM SFTP";
	}

	/**
	 * Sends the whole stream to the end of the remote file, which the APPEND mode creates if it is
	 * absent.
	 */
	@Override
	protected boolean appendFile(String remoteFileName, InputStream is,
			long offset, CopyStreamListener listener) throws IOException {
		try {
			chan.put(is, remoteFileName, ChannelSftp.APPEND);
			replyCode = FTPReply.FILE_ACTION_OK;
			replyString = "success";
			return true;
		} catch (SftpException e) {

			replyCode = FTPReply.FILE_UNAVAILABLE;

			// 550 Requested action not taken. File unavailable (e.g., file not
			// found, no access).
			replyString = "failed to put file[" + remoteFileName + "] " + e.getMessage();
			DefaultLogger.logE(e, e.getMessage());
			throw new IOException(replyString, e);
		}

	}

	/**
	 * Replaces the remote file with the full contents of the stream.
	 */
	@Override
	protected boolean storeFile(String remoteFileName, InputStream is,
			long offset, CopyStreamListener listener) throws IOException {
		try {
			chan.put(is, remoteFileName, ChannelSftp.OVERWRITE);
			replyCode = FTPReply.FILE_ACTION_OK;
			replyString = "success";
			return true;
		} catch (SftpException e) {
			replyCode = FTPReply.FILE_UNAVAILABLE;
			// 550 Requested action not taken. File unavailable (e.g., file not
			// found, no access).
			replyString = "failed to store file[" + remoteFileName + "]"  + e.getMessage();
			DefaultLogger.logE(e, e.getMessage());
			throw new IOException(replyString, e);
		}

	}
}
