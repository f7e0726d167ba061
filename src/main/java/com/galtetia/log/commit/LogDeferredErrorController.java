/*
 * Records deferred-processing errors: add stamps the entity with an error serial number, saves it
 * in its own transaction, then writes the Throwable's stack trace to a text file. The file step
 * runs after the database step even when saving failed. It is governed by the
 * deferred.log.stackTrace.* properties for on/off, directory, frame cap and encoding, with one
 * TD<yyyyMMdd> directory per day and one appended file per serial number.
 */
package com.galtetia.log.commit;

import com.galtetia.common.Common;
import com.galtetia.common.database.HibernateSessionFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.log.entity.deferred.LogDeferredError_H;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;

import org.hibernate.Session;

public final class LogDeferredErrorController {

	private HibernateSessionFactory database;

	private static LogDeferredErrorController instance = null;

	private LogDeferredErrorController() {

		database = HibernateSessionFactory.getInstance();

	}

	public synchronized static LogDeferredErrorController getInstance() {
		if (instance == null) {
			instance = new LogDeferredErrorController();
		}
		return instance;
	}

	/**
	 * 로그 DFD 에러 등록
	 * @param logDeferredError_H
	 * @param e
	 */
	public final void add(LogDeferredError_H logDeferredError_H, Throwable e) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> LogDeferredError_HC.add(LogDeferredError_H)");
		}

		// The serial is the current time in milliseconds as a decimal string. writeStackTrace
		// reuses it as the file name, so two errors stamped in the same millisecond append to one
		// file.
		logDeferredError_H.setErrorSerialNumber(System.currentTimeMillis() + "");

		if (logDeferredError_H.getSerialNumber() == null) {
			logDeferredError_H.setSerialNumber("0");
		}

		Session session = null;
		try {
			session = database.openSession();

			session.beginTransaction();

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				String log = "log dfd error [" + logDeferredError_H.getIntegrationServiceId() + "]["
						+ logDeferredError_H.getAppId() + "][" + logDeferredError_H.getErrorSerialNumber() + "]["
						+ logDeferredError_H.getErrorContents() + "]";
				DefaultLogger.logN(log);
			}

			session.save(logDeferredError_H);

			database.commit2(session);

		} catch (Exception sqle) {

			DefaultLogger.logE(sqle, "Fail to add");

			database.rollback2(session);

		} finally {
			database.close(session);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< LogDeferredError_HC.add(LogDeferredError_H)");
		}

		// Sits outside the try, so the trace file is written even when the save was rolled back.
		writeStackTrace(logDeferredError_H.getErrorSerialNumber(),logDeferredError_H.getErrorContents(), e);

	}

	private static void writeStackTrace(String file, String errorContents, Throwable e) {

		if (!Common.getPropertyBoolean("deferred.log.stackTrace.use")) {
            DefaultLogger.logW("deferred.log.stackTrace.use false.");
            return;
        }

		if (e == null) {
			DefaultLogger.logW("LogDeferredError_HC.printStackTrace : Throwable is null.");
			return;
		}

		OutputStream out = null;

		String LINE_SEPARATOR = Utility.getLineSeparator();

		try {
			// The default is the literal "$ISM_LOG", and either value passes through
			// Common.replaceEnv before it is used as the parent directory.
			String path = Common.getProperty("deferred.log.stackTrace.path", "$ISM_LOG");
			path = Common.replaceEnv(path);

			// one stack trace directory per day
			String yyyyMMdd = Utility.getFormattedDate("yyyyMMdd", new Date());
			File dir = new File(path, "TD" + yyyyMMdd);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					DefaultLogger.logE("failed create stack trace directory : " + path);
					return;
				}
			}
			if (!dir.isDirectory()) {
				DefaultLogger.logE("stack trace path[{}] is not directory.", dir.getAbsolutePath());
				return;
			}

			// A limit of zero or less, including the default -1, writes every frame; the loops
			// below show how a positive limit applies.
			int limit = Common.getPropertyInt("deferred.log.stackTrace.maxCount", -1);

			// Append mode, so repeated traces under the same serial accumulate in one file.
			out = new BufferedOutputStream(new FileOutputStream(new File(dir, file), true));

			StringBuilder sb = new StringBuilder();
			sb.append(Utility.getFormattedDate("yyyy-MM-dd HH:mm:ss.SSS", new Date()))
			  .append(" ----------------------------------------------------").append(LINE_SEPARATOR);

			// Without errorContents the header is "class : message". With it, the class is paired
			// with errorContents and the exception message goes on its own line.
			if (errorContents == null) {
				sb.append(e.getClass().getName()).append(" : ")
				  .append(e.getMessage()).append(LINE_SEPARATOR);
			} else {
				sb.append(e.getClass().getName()).append(" : ")
				  .append(errorContents).append(LINE_SEPARATOR);
				sb.append(e.getMessage()).append(LINE_SEPARATOR);
			}
			int count = 0;
			for (StackTraceElement ste : e.getStackTrace()) {
				// The test is count > limit and runs before appending, so limit + 1 frames are
				// written before the ellipsis. With limit 2, frames 0, 1 and 2 are printed and the
				// fourth becomes "  .....".
				if (limit > 0 && count > limit) {
					sb.append("  .....").append(LINE_SEPARATOR);
					break;
				}
				sb.append("  ").append(ste.toString()).append(LINE_SEPARATOR);
				count++;
			}

			String encoding = Common.getProperty("deferred.log.stackTrace.encoding");
			byte[] lineBytes = null;
			// An empty or absent encoding property falls back to the platform default charset used
			// by getBytes().
			if (encoding == null || encoding.length() == 0) {
				lineBytes = sb.toString().getBytes();
			} else {
				lineBytes = sb.toString().getBytes(encoding);
			}
			out.write(lineBytes);
			out.flush();
			
			sb.setLength(0);
			
			// Walks the cause chain, writing each cause as its own "Caused by" block with a fresh
			// frame count, encoded and flushed separately.
			while (( e = e.getCause()) != null) {
				sb.append("Caused by ")
				  .append(e.getClass().getName()).append(" : ")
				  .append(e.getMessage()).append(LINE_SEPARATOR);
				count = 0;
				for (StackTraceElement ste : e.getStackTrace()) {
					if (limit > 0 && count > limit) {
						sb.append("  .....").append(LINE_SEPARATOR);
						break;
					}
					sb.append("  ").append(ste.toString()).append(LINE_SEPARATOR);
					count++;
				}
				
				if (encoding == null || encoding.length() == 0) {
					lineBytes = sb.toString().getBytes();
				} else {
					lineBytes = sb.toString().getBytes(encoding);
				}
				out.write(lineBytes);
				out.flush();
				
				sb.setLength(0);
            }

		} catch (Exception io) {
			// I/O and encoding failures are only logged; the caller of add never sees them.
			DefaultLogger.logE(io, io.getMessage());
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (Exception ex) {

			}

		}
	}
}
