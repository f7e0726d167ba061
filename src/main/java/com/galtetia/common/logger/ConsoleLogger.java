/*
 * Writes log lines to standard output, standard error or a file opened in append mode, and rotates
 * that file into numbered backups once it reaches a size limit. setTarget(String, long, int) picks
 * the destination and records the file name, size limit and backup count. log(String) checks the
 * file's size before each write and, under one lock shared by all instances, closes the file,
 * renames it to the next backup name and reopens the base name. log(String, Throwable) writes a
 * message and a capped stack trace without checking for rotation.
 */
package com.galtetia.common.logger;

import com.galtetia.common.Common;
import com.galtetia.common.util.Utility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

public class ConsoleLogger implements Logger {
	/**
	 * Limits how many stack frames are written per throwable; it is read from the
	 * common.log.stackCount property and defaults to 30.
	 */
	private static  int MAX_TRACE_COUNT = Common.getPropertyInt("common.log.stackCount", 30);

	private static final String STR_TAB = "    ";
	private static final String NEW_LINE = Utility.getLineSeparator();
	/**
	 * Static, so rotation is serialized across every ConsoleLogger instance that may share a file.
	 */
	private static Object syncObject = new Object();
	/**
	 * Seconds between repeated rename-failure notices.
	 */
	private static final int MAX_WAIT_UNTIL_RE_LOG = 60;

	private int level;

	private PrintWriter target;

	private long lastBackupFailTime = 0;
	public  String fileName = null;
	public  long fileSize = 0;
	public  int fileCount = 0;
	private int DEFAULT_BACKUP_COUNT = 5;

	public ConsoleLogger() {
		level = 2;
		target = new PrintWriter(System.out);
	}
	
	public void setTarget(String fileName, long fileSize, int fileCount) {
		try {
			// A null or blank name, "stdout" or "stderr" (in any case) leaves fileName unchanged;
			// a fresh logger keeps it null, so no rotation happens.
			if (fileName == null || fileName.trim().length() <= 0) {
				setTarget(System.out);
			} else if ("stdout".equalsIgnoreCase(fileName)) {
				setTarget(System.out);
			} else if ("stderr".equalsIgnoreCase(fileName)) {
				setTarget(System.err);
			} else {
				File f = new File(fileName);
				boolean fileCreated=false;
				if ( !f.exists() ) {
					fileCreated = true;
				}
				setTarget(new PrintWriter(new FileWriter(fileName, true)));
				// A new file is made readable by all and writable by its owner only (644).
				if ( fileCreated ) {
					String osName = System.getProperty("os.name");
					if (osName.indexOf("Window") == -1) {
						String command = null;
						if ( osName.indexOf("Linux") != -1 ||  osName.indexOf("Mac") != -1){
							command = "/bin/chmod";
						} else {
							command = "/usr/bin/chmod";
						}
						try {
				            Runtime.getRuntime().exec(new String[] { command, "644", fileName });
				        } catch (IOException e) {
				        	log("failed to change mode - execution failed ",e);
				        }
					}
				}
				// Backslashes become '/' because getBackupFileNumber splits the directory from the
				// base name on '/' only.
				this.fileName = fileName.replace('\\', '/');
				this.fileSize = fileSize;
				this.fileCount = fileCount;
			}
		} catch (IOException e) {
			// After a failed open, fileName is cleared so getCurrentSize returns -1 and rotation
			// stays off.
			setTarget(System.out);
			this.fileName = null;
			this.fileSize = 0;
			this.fileCount = 0;
			log("fail to set target. System.out will be used.", e);
		}

	}

	/**
	 * Returns -1 when there is no file target or the file is missing; log only rotates when the
	 * result is positive.
	 */
	private long getCurrentSize() {
		if (fileName == null) {
			return -1;
		}

		File f = new File(fileName);

		if (f.exists()) {
			return f.length();
		}
		return -1;
	}

	/**
	 * Requires fileName to be set. Picks the most recently modified sibling whose name contains
	 * the base name, then returns its numeric suffix plus one, wrapping to 1 at the limit. With
	 * fileCount 3, a newest app.log.2 gives 3, while app.log.3 gives 1.
	 */
	public int getBackupFileNumber() {
		String directory = (fileName.lastIndexOf('/') < 0) ? "." : fileName.substring(0, fileName.lastIndexOf('/'));
		String file = fileName.substring(fileName.lastIndexOf('/') + 1);
		File f = new File(directory);
		File[] files = f.listFiles();
		String newestFile = null;
		long newestTime = 0;

		if (files == null) {
			return 0;
		}

		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName();
			if ((name.equals(file) == false) && (name.indexOf(file) != -1)) {
				long lastTime = files[i].lastModified();
				if (newestTime < lastTime) {
					newestFile = files[i].getName();
					newestTime = lastTime;
				}
			}
		}

		// A count of zero or below falls back to five backups.
		int maxFileCount = (fileCount <= 0) ? DEFAULT_BACKUP_COUNT : fileCount;
		if (newestFile == null) {
			return 1;
		}
		if (newestFile.equals(file)) {
			return 1;
		}
		int returnedNumberVal = 1;
		try {
			// The suffix starts one character after the base name, skipping the dot; a non-numeric
			// suffix is logged and gives 1.
			returnedNumberVal = Integer.parseInt(newestFile.substring(file.length() + 1));

			if (returnedNumberVal >= maxFileCount) {
				return 1;
			}
			returnedNumberVal += 1;
		} catch (Exception e) {
			log("failed parse file number.", e);
			return 1;
		}
		return returnedNumberVal;
	}

	public void setTarget(OutputStream out) {
		this.target = new PrintWriter(out);
	}

	public void setTarget(PrintWriter out) {
		this.target = out;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLevel(String loggerName, int level) {
		this.level = level;
	}

	// /////////////////////////////////
	// Implements methods for Logger
	// /////////////////////////////////
	public int getLevel() {
		return this.level;
	}

	public void log(String message) {
		long currentSize = getCurrentSize();
		if ((currentSize > 0) && (currentSize >= fileSize)) {
			synchronized (syncObject) {
				boolean fileRename = false;
				// The size is checked again inside the lock, because another thread may have
				// rotated the file already.
				currentSize = getCurrentSize();
				String renamedFile = null;
				if ((currentSize > 0) && (currentSize >= fileSize)) {
					// close the current target
					if ( target != null) {
						target.close();
					}
					renamedFile = fileName + "." + getBackupFileNumber();
					fileRename = rename(renamedFile);
					setTarget(fileName, fileSize, fileCount);
				}
				if (fileRename == false) {
					long currentTime = System.currentTimeMillis();
					// Limits the failure notice to once every 60 seconds, so a file that cannot be
					// renamed does not get a notice on every write.
					if (currentTime > (this.lastBackupFailTime + (MAX_WAIT_UNTIL_RE_LOG * 1000))) {
						target.println("failed to rename old file - " + renamedFile + " use current file again.");
						this.lastBackupFailTime = currentTime;
					}
				}
			}
		}
		target.println(message);
		target.flush();
	}

	private boolean rename(String newFileName) {
		File oldFile = new File(fileName);
		File newFile = new File(newFileName);
		if (deleteOld(newFile) == false) {
			return false;
		}
		return oldFile.renameTo(newFile);
	}

	/**
	 * Tries to delete an existing backup up to ten times; false means the rename must not go
	 * ahead.
	 */
	private boolean deleteOld(File f) {
		int retry = 0;
		if (f.exists()) {
			boolean deleted;
			while (f.exists() && !(deleted = f.delete())) {
				if (++retry >= 10) {
					return false;
				}
			}
		}
		return true;
	}

	public void log(String message, Throwable t) {
		target.println(message);
		if (t != null) {
			target.println(t.getMessage());
			// Traces longer than MAX_TRACE_COUNT are cut to their first frames, each indented by
			// STR_TAB; shorter ones use printStackTrace.
			if (t.getStackTrace().length > MAX_TRACE_COUNT) {
				StackTraceElement[] stackTrace = t.getStackTrace();
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < MAX_TRACE_COUNT; i++) {
					sb.append(STR_TAB).append(stackTrace[i].toString()).append(NEW_LINE);
				}
				target.println(sb);
			} else {
				t.printStackTrace(target);
			}

			// Walks the cause chain, writing each cause with the same frame limit.
			Throwable cause = t;
			while ((cause = cause.getCause()) != null) {
				target.println("Caused by");
				target.println(cause.getMessage());
				if (cause.getStackTrace().length > MAX_TRACE_COUNT) {
					StackTraceElement[] stackTrace = cause.getStackTrace();
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < MAX_TRACE_COUNT; i++) {
						sb.append(STR_TAB).append(stackTrace[i].toString()).append(NEW_LINE);
					}
					target.println(sb);
				} else {
					cause.printStackTrace(target);
				}
			}
			
			
		}
		target.flush();
	}

}
