/*
 * Writes each online processing record to up to four log4j or database sinks: an error file
 * logger, a per-interface message file logger with an optional truncated one-message copy, a row
 * in a per-day table through Hibernate, and, when that insert fails, a DB-error file logger
 * holding the same fields. log() is the entry point; it stamps a sequence number, then calls
 * logToError, logToMessage and logToTransaction according to the record's flags. The file loggers
 * are static and created once under syncObject, so every instance shares them, while the insert
 * text and string builders belong to each instance. Message records pass through a
 * LogHandlerWriter background thread unless the foreground system property is set.
 */
package com.galtetia.online.log;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.Hashtable;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class LogHandler implements ILogHandler
{
	/**
	 * Field separator used in the DB-error and message header records; logToError writes the same
	 * character as a string literal.
	 */
	private final static char SEP = '|';
	/**
	 * Boolean.getBoolean is true only when the system property "foreground" equals "true",
	 * ignoring case; read once at class load, so changing it later has no effect.
	 */
	private final static boolean isForeground = Boolean.getBoolean("foreground");

	/**
	 * Builds a new handler on each call, so instances share only the static loggers and the
	 * message logger table.
	 */
	public static LogHandler getInstance()
	{
		return new LogHandler();
	}

	/**
	 * Set by release() and finalize() and never cleared; volatile so the change is visible to
	 * other threads without locking.
	 */
	public volatile boolean destroyed = false;
	/**
	 * Result code written for records whose _IS_ERROR flag is set, in the DB-error file, the
	 * insert and its debug text.
	 */
	public static final String RST_FAIL = "9";
	public static final String RST_SUCCESS = "1";

	/**
	 * These three loggers are static and created at most once under syncObject, so every instance
	 * writes through the same appenders.
	 */
	private static Category _ERROR = null;
	private static Category _DB_ERROR = null;
	private static Category _ONE = null;
	/**
	 * Message loggers by interface id, filled by getMessageLogger and never emptied. Hashtable
	 * does not accept null keys.
	 */
	private static Hashtable _MESSAGES = new Hashtable();
	/**
	 * Guards creation of all static loggers so two handlers initialising at once cannot both
	 * attach an appender.
	 */
	private static Object syncObject = new Object();

	/**
	 * False until init() finishes without error; logToError, logToDBError and logToTransaction
	 * call init() again while it stays false.
	 */
	private boolean _initialized = false;
	private String _ePath = null; // error file store path
	private String _mPath = null; // message file store path
	private String _onePath = null; // OneMessageLog file store path
	private boolean isOneLog = false;

	/**
	 * Created lazily by logToMessage and replaced whenever it is no longer alive; unused in
	 * foreground mode.
	 */
	private LogHandlerWriter writerThread = null;

	/**
	 * Paths are read and expanded once per instance before init() runs, so later property changes
	 * need a new handler.
	 */
	public LogHandler()
	{
		_ePath = Common.replaceEnv(Common.getProperty("online.log.error.path"));
		_mPath = Common.replaceEnv(Common.getProperty("online.log.message.path"));
		_onePath = Common.replaceEnv(Common.getProperty("online.log.message.path"));
		init();
	}

	/**
	 * Safe to call repeatedly: it returns at once after success, and any exception is logged,
	 * leaves _initialized false and is retried by the next call from the logging methods.
	 */
	public synchronized void init()
	{
		// Checked inside the synchronized method, so concurrent callers on the same instance run
		// the setup only once.
		if (_initialized) return;
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("initialize LogHandler");
		try
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("check Error Log path :" + _ePath);
			File file = new File(_ePath);
			if (!file.exists())
			{
				// mkdirs also creates missing parent directories; a false result with the path
				// still missing means it cannot be created, and the thrown exception ends init()
				// through the outer catch.
				if (!file.mkdirs())
				{
					throw new IllegalArgumentException("illegal ErrorLog Path '" + _ePath + "'");
				}
				else
				{
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("create Error Log path...");
				}
			}
			// The one-message logger and its directory are handled only when this property is
			// true; otherwise _ONE may stay null and logToMessage skips that copy.
			isOneLog = Common.getPropertyBoolean("online.log.onemessage.use");
			if (isOneLog)
			{
				DefaultLogger.logN("check One Message Log path :" + _onePath);
				File oneFile = new File(_onePath);
				if (!oneFile.exists())
				{
					if (!oneFile.mkdirs())
					{
						throw new IllegalArgumentException("illegal OneMessageLog Path '" + _onePath + "'");
					}
					else
					{
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("create One Message Log path...");
					}
				}
				synchronized (syncObject)
				{
					try
					{
						// The null check keeps a second handler from adding another appender to
						// the same named log4j logger, which would write every line twice.
						if (_ONE == null)
						{
							_ONE = LogManager.getLogger("online.log.onemessage");
							_ONE.addAppender(new OneMessageLogAppender(new PatternLayout("%m%n"), _onePath));
							_ONE.setLevel(Level.INFO);
						}
					}
					catch (IOException e)
					{
						DefaultLogger.logE(e, "fail to create one message logger");
						// Clearing the field lets a later init() call try again; the rethrow
						// reaches the outer catch so _initialized stays false.
						_ONE = null;
						throw e;
					}
				}
			}
			synchronized (syncObject)
			{
				try
				{
					if (_ERROR == null)
					{
						_ERROR = LogManager.getLogger("online.log.error");
						_ERROR.addAppender(new ErrorLogAppender(new PatternLayout("%m%n"), _ePath));
						_ERROR.setLevel(Level.INFO);
					}
				}
				catch (IOException e)
				{
					DefaultLogger.logE(e, "fail to create Error Logger");
					_ERROR = null;
					throw e;
				}

				try
				{
					if (_DB_ERROR == null)
					{
						// The DB-error appender is given the error path, so both error loggers
						// write under _ePath.
						_DB_ERROR = LogManager.getLogger("online.log.dberror");
						_DB_ERROR.addAppender(new DBErrorLogAppender(new PatternLayout("%m%n"), _ePath));
						_DB_ERROR.setLevel(Level.INFO);
					}
				}
				catch (IOException e)
				{
					DefaultLogger.logE(e, "fail to create Error Logger");
					_DB_ERROR = null;
					throw e;
				}
			}

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("check Message Log path :" + _mPath);
			file = new File(_mPath);
			if (!file.exists())
			{
				if (!file.mkdirs())
				{
					throw new IllegalArgumentException("illegal MessageLog Path '" + _mPath + "'");
				}
				else
				{
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("create Message Log path...");
				}
			}

			// column list and matching named parameters for the transaction log insert
			StringBuilder sb = new StringBuilder();
			// sb collects the 19 column names and sb1 the matching named parameters in the same
			// order; logToTransaction binds the parameters by these names.
			StringBuilder sb1 = new StringBuilder();

			sb.append("processDate");
			sb1.append(":processDate");
			sb.append(',');
			sb1.append(", ");

			sb.append("integrationServiceId");
			sb1.append(":integrationServiceId");
			sb.append(',');
			sb1.append(", ");

			sb.append("globalId");
			sb1.append(":globalId");
			sb.append(',');
			sb1.append(", ");

			sb.append("serviceCode");
			sb1.append(":serviceCode");
			sb.append(',');
			sb1.append(", ");

			sb.append("xid");
			sb1.append(":xid");
			sb.append(',');
			sb1.append(", ");

			sb.append("serverName");
			sb1.append(":serverName");
			sb.append(',');
			sb1.append(", ");

			sb.append("modelId");
			sb1.append(":modelId");
			sb.append(',');
			sb1.append(", ");

			sb.append("startTime");
			sb1.append(":startTime");
			sb.append(',');
			sb1.append(", ");

			sb.append("endTime");
			sb1.append(":endTime");
			sb.append(',');
			sb1.append(", ");

			sb.append("stepIndex");
			sb1.append(":stepIndex");
			sb.append(',');
			sb1.append(", ");

			sb.append("processSequence");
			sb1.append(":processSequence");
			sb.append(',');
			sb1.append(", ");

			sb.append("resultCode");
			sb1.append(":resultCode");
			sb.append(',');
			sb1.append(", ");

			sb.append("processContents");
			sb1.append(":processContents");
			sb.append(',');
			sb1.append(", ");

			sb.append("errorCode");
			sb1.append(":errorCode");
			sb.append(',');
			sb1.append(", ");

			sb.append("errorMessage");
			sb1.append(":errorMessage");
			sb.append(',');
			sb1.append(", ");

			sb.append("errorBusinessCode");
			sb1.append(":errorBusinessCode");
			sb.append(',');
			sb1.append(", ");

			sb.append("serverIndex");
			sb1.append(":serverIndex");
			sb.append(',');
			sb1.append(", ");

			sb.append("version");
			sb1.append(":version");
			sb.append(',');
			sb1.append(", ");

			sb.append("serialNumber");
			sb1.append(":serialNumber");
			// Cached for logToTransaction, which wraps them into the INSERT text for each day's
			// table.
			preSql = sb.toString();
			postSql = sb1.toString();

			// Set only after every directory and logger is ready, so a failure at any earlier step
			// leaves init() to run again later.
			_initialized = true;

		}
		catch (Exception e)
		{
			DefaultLogger.logE(e, "fail to initialize LogHandler");
			_initialized = false;
		}
	}

	/**
	 * Order matters: the sequence number is stamped first so the error, message and database
	 * outputs all carry the same value.
	 */
	public void log(ONLINE_LOG log) throws Exception
	{
		log._MESSAGE_SEQUENCE = LogSequenceGenerator.getNext(log._INTF_ID);
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("[" + log._MESSAGE_SEQUENCE + "][" + log._INTF_ID + "][" + log._GLOB_ID + "][" + log._PROC_STEP + "] " + log._IS_ERROR + ":" + log._hasMessageLog + ":" + log._hasTransactionLog);

		if (log._IS_ERROR)
		{
			logToError(log);
			// The error text is taken from the exception only after the error record is written;
			// the DB-error record and the inserted row then carry it.
			log._PROC_ERR_MSG = getErrorMessage(log._exception);
		}

		if (log._hasMessageLog) logToMessage(log);

		if (log._hasTransactionLog)
		{
			Session session = null;
			Transaction tx = null;
			try
			{
				// Each record gets its own session and transaction, opened only when the
				// transaction-log flag is set.
				session = LogSessionFactory.getSessionFactory().openSession();
				tx = session.beginTransaction();
				int affected = logToTransaction(session, log);
				// When no row is affected the transaction is neither committed nor rolled back
				// here; the session is closed in finally.
				if (affected > 0)
				{
					tx.commit();
				}
			}
			catch (Exception e)
			{
				// Any failure, including the HibernateException rethrown by logToTransaction, is
				// rolled back and the record goes to the DB-error file instead; the exception is
				// not rethrown.
				if (tx != null)
				{
					try
					{
						tx.rollback();
					}
					catch (Exception e1)
					{
					}
				}
				logToDBError(log);
			}
			finally
			{
				if (session != null)
				{
					try
					{
						session.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}
	}

	/**
	 * Writes the same 19 values as the database insert, in column order, separated by '|' and
	 * ended with the <!ISM_END!> marker, so a failed insert can be recovered from the file. With
	 * no DB-error logger it only logs that the logger is null.
	 */
	private void logToDBError(ONLINE_LOG log)
	{
		if (!_initialized) init();
		if (_DB_ERROR != null)
		{
			StringBuilder record = new StringBuilder();

			record.append(log._PROC_DT);
			record.append(SEP);
			record.append(log._INTF_ID);
			record.append(SEP);
			record.append(log._GLOB_ID);
			record.append(SEP);
			record.append(log._SVC_CD);
			record.append(SEP);
			record.append(log._XID_NM);
			record.append(SEP);
			record.append(log._SVR_NM);
			record.append(SEP);
			record.append(log._EAI_MDEL_ID);
			record.append(SEP);
			record.append(log._PROC_STT_ILSI);
			record.append(SEP);
			record.append(log._PROC_CPLT_ILSI);
			record.append(SEP);
			record.append(log._PROC_STEP);
			record.append(SEP);
			record.append(log._PROC_SEQ);
			record.append(SEP);
			record.append(log._IS_ERROR ? RST_FAIL : RST_SUCCESS);
			record.append(SEP);
			record.append(log._PROC_CTNT);
			record.append(SEP);
			record.append(log._PROC_ERR_C);
			record.append(SEP);
			record.append(log._PROC_ERR_MSG);
			record.append(SEP);
			record.append(log._PROC_ERR_BIZ);
			record.append(SEP);
			record.append(log._SVR_INDEX);
			record.append(SEP);
			record.append("1.0");		// version
			record.append(SEP);
			record.append(log._MESSAGE_SEQUENCE);		// seq number
			record.append("<!ISM_END!>");
			_DB_ERROR.error(record.toString());
		}
		else
		{
			DefaultLogger.logE("DB ErrorLogger is null");
		}
	}

	/**
	 * File logging runs for every record first; then all rows flagged for the transaction log are
	 * inserted in one shared transaction, committed only when at least one row was affected. An
	 * empty array still opens and closes a session.
	 */
	public void log(ONLINE_LOG[] logs) throws Exception
	{
		for (ONLINE_LOG log : logs)
		{
			log._MESSAGE_SEQUENCE = LogSequenceGenerator.getNext(log._INTF_ID);
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("[" + log._MESSAGE_SEQUENCE + "][" + log._INTF_ID + "][" + log._GLOB_ID + "][" + log._PROC_STEP + "] " + log._IS_ERROR + ":" + log._hasMessageLog + ":" + log._hasTransactionLog);

			if (log._IS_ERROR)
			{
				logToError(log);
				log._PROC_ERR_MSG = getErrorMessage(log._exception);
			}

			if (log._hasMessageLog) logToMessage(log);
		}

		Session session = null;
		Transaction tx = null;
		try
		{
			int affected = 0;
			session = LogSessionFactory.getSessionFactory().openSession();
			tx = session.beginTransaction();
			for (ONLINE_LOG log : logs)
			{
				if (log._hasTransactionLog)
				{
					// affected sums row counts, so three flagged records inserting one row each
					// commit with 3.
					affected += logToTransaction(session, log);
				}
			}
			if (affected > 0)
			{
				DefaultLogger.logN("transaction log commit : " + affected);
				tx.commit();
			}
		}
		catch (Exception e)
		{
			if (tx != null)
			{
				try
				{
					tx.rollback();
				}
				catch (Exception e1)
				{
				}
			}
			// On failure the whole batch is rolled back and every record in the array, flagged or
			// not, is written to the DB-error file.
			for (ONLINE_LOG log : logs)
			{
				logToDBError(log);
			}
		}
		finally
		{
			if (session != null)
			{
				try
				{
					session.close();
				}
				catch (Exception e)
				{
				}
			}
		}

	}

	/**
	 * Reused by each logToError call on this instance and cleared at its start, so the text is
	 * only valid until the next call.
	 */
	private StringBuilder errorBuilder = new StringBuilder();

	/**
	 * Writes one line of server, completion date, completion time, model, interface, global id,
	 * error code and message to the error logger, then, when enabled, appends the exception's
	 * stack trace to a per-day file.
	 */
	public void logToError(ONLINE_LOG log)
	{
		if (!_initialized) init();
		if (_ERROR != null)
		{
			errorBuilder.setLength(0);
			errorBuilder.append(log._SVR_NM);
			errorBuilder.append("|");
			// Assumes _PROC_CPLT_ILSI has at least 8 characters: the first 8 form one field and
			// the remainder the next, so "YYYYMMDDhhmmss" splits into "YYYYMMDD" and "hhmmss".
			errorBuilder.append(log._PROC_CPLT_ILSI.substring(0, 8));
			errorBuilder.append("|");
			errorBuilder.append(log._PROC_CPLT_ILSI.substring(8));
			errorBuilder.append("|");
			errorBuilder.append(log._EAI_MDEL_ID);
			errorBuilder.append("|");
			errorBuilder.append(log._INTF_ID);
			errorBuilder.append("|");
			errorBuilder.append(log._GLOB_ID);
			errorBuilder.append("|");
			errorBuilder.append(log._PROC_ERR_C);
			errorBuilder.append("|");
			errorBuilder.append(log._PROC_ERR_MSG);
			errorBuilder.append("<!ISM_END!>");
			_ERROR.error(errorBuilder.toString());
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("logToError() : " + errorBuilder.toString());

			// Read on each error, so the stack-trace setting can change at runtime; when false a
			// warning is logged each time and no trace file is written.
			boolean isEnabledStackTrace = Common.getPropertyBoolean("online.log.stackTrace.use");
			if (!isEnabledStackTrace)
			{
				DefaultLogger.logW("online.log.stackTrace.use false.");
				return;
			}

			if (log._exception != null)
			{
				printStackTrace(log._GLOB_ID, log._INTF_ID, log._PROC_STEP, log._exception);
			}
		}
		else
		{
			DefaultLogger.logE("ErrorLogger is null");
		}
	}

	/**
	 * Appends a formatted trace, including every nested cause, to a file named after the
	 * interface, global id and step, inside a per-day directory. Any failure is logged and not
	 * thrown to the caller.
	 */
	public void printStackTrace(String globalID, String interfaceID, String processStep, Throwable t)
	{
		Writer writer = null;
		String newln = Utility.getLineSeparator();
		StringBuilder messageBuilder = new StringBuilder();

		try
		{
			// Defaults to "$ISM_LOG", which replaceEnv expands like the other configured paths.
			String stackLogPath = Common.getProperty("online.log.stackTrace.path", "$ISM_LOG");
			stackLogPath = Common.replaceEnv(stackLogPath);
			String curDate = Utility.getFormattedDate("yyyyMMdd", new Date());

			// One directory per day, named "TO" plus the yyyyMMdd date, under the configured
			// stack-trace path.
			File stackTraceHome = new File(stackLogPath, "TO" + curDate);

			if (!stackTraceHome.exists())
			{
				if (!stackTraceHome.mkdirs())
				{
					DefaultLogger.logE("failed create stack trace directory : " + stackLogPath);
					return;
				}
			}

			if (!stackTraceHome.isDirectory())
			{
				DefaultLogger.logE("stack trace path[{}] is not directory.", stackTraceHome.getAbsolutePath());
				return;
			}

			// Maximum frames per exception or cause; zero or a negative value writes every frame.
			int stackTraceMaxCount = Common.getPropertyInt("online.log.stackTrace.maxCount", 50);

			messageBuilder.append(Utility.getFormattedDate("yyyy-MM-dd HH:mm:ss.SSS", new Date()));
			messageBuilder.append(' ').append(globalID).append(':').append(interfaceID).append(':').append(processStep);
			messageBuilder.append(" -------------------------------------------").append(newln);
			messageBuilder.append(t.getClass().getName()).append(" : ").append(t.getMessage()).append(newln);
			for (int i = 0, length = t.getStackTrace().length; i < length; i++)
			{
				// Because the test is i > max, max + 1 frames are written before the "....."
				// marker: with the default 50, frames 0 to 50 appear and the marker replaces frame
				// 51 onwards.
				if (stackTraceMaxCount > 0 && i > stackTraceMaxCount)
				{
					messageBuilder.append("  ").append(".....").append(newln);
					break;
				}
				messageBuilder.append("  ").append(t.getStackTrace()[i].toString()).append(newln);
			}
			// Walks the cause chain, writing each cause with the same frame limit; reassigning t
			// means the original throwable is no longer referenced after this loop.
			while ((t = t.getCause()) != null)
			{
				messageBuilder.append("Caused by ").append(t.getClass().getName()).append(" : ").append(t.getMessage()).append(newln);
				for (int i = 0, length = t.getStackTrace().length; i < length; i++)
				{
					if (stackTraceMaxCount > 0 && i > stackTraceMaxCount)
					{
						messageBuilder.append("  ").append(".....").append(newln);
						break;
					}
					messageBuilder.append("  ").append(t.getStackTrace()[i].toString()).append(newln);
				}
			}
			// A null global id becomes "_" and spaces become underscores so the value can form
			// part of the file name.
			if (globalID == null) globalID = "_";
			globalID = globalID.replace(' ', '_');
			File errorFile = new File(stackTraceHome, interfaceID + "_" + globalID + "_" + processStep);
			// Opened in append mode, so repeated failures for the same interface, global id and
			// step collect in one file for the day.
			writer = new BufferedWriter(new FileWriter(errorFile, true));
			writer.write(messageBuilder.toString());
			writer.flush();
		}
		catch (Exception e)
		{
			DefaultLogger.logE(e, e.getMessage());
		}
		finally
		{
			try
			{
				if (writer != null) writer.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Both builders are reused by logToMessage on this instance and cleared before each use.
	 */
	private StringBuilder messageBuilder = new StringBuilder();
	private StringBuilder headerBuilder = new StringBuilder();

	/**
	 * Builds a header of sequence, server, completion date and time, model, interface, step,
	 * global id, process sequence and server index, then writes header plus body to the
	 * interface's message logger and, when enabled, a length-limited copy to the one-message
	 * logger.
	 */
	public void logToMessage(ONLINE_LOG log)
	{
		Category _MESSAGE = getMessageLogger(log._INTF_ID);
		// getMessageLogger returns null when creating the logger failed; the record is then
		// dropped with only an error message.
		if (_MESSAGE == null)
		{
			DefaultLogger.logE("MessageLogger is null");
			return;
		}
		headerBuilder.setLength(0);
		headerBuilder.append(log._MESSAGE_SEQUENCE);
		headerBuilder.append(SEP);
		headerBuilder.append(log._SVR_NM);
		headerBuilder.append(SEP);
		// Same 8-character split of the completion timestamp as in logToError, so the field needs
		// at least 8 characters.
		headerBuilder.append(log._PROC_CPLT_ILSI.substring(0, 8));
		headerBuilder.append(SEP);
		headerBuilder.append(log._PROC_CPLT_ILSI.substring(8));
		headerBuilder.append(SEP);
		headerBuilder.append(log._EAI_MDEL_ID);
		headerBuilder.append(SEP);
		headerBuilder.append(log._INTF_ID);
		headerBuilder.append(SEP);
		headerBuilder.append(log._PROC_STEP);
		headerBuilder.append(SEP);
		headerBuilder.append(log._GLOB_ID);
		headerBuilder.append(SEP);
		headerBuilder.append(log._PROC_SEQ);
		headerBuilder.append(SEP);
		headerBuilder.append(log._SVR_INDEX);
		headerBuilder.append(SEP);
		String _header = headerBuilder.toString();

		// When only the raw bytes are present they are decoded with the platform default charset;
		// missing bytes give an empty body rather than a null.
		if (log._MSG_ALL == null)
		{
			if (log._MSG_ALL_BYTES == null) log._MSG_ALL_BYTES = new byte[0];
			log._MSG_ALL = new String(log._MSG_ALL_BYTES);
		}

		if (!isForeground)
		{
			// hand the records to the background writer, restarting it if it has died
			if (writerThread == null)
			{
				writerThread = new LogHandlerWriter(this);
				writerThread.start();
			}
			if (!writerThread.isAlive())
			{
				writerThread = new LogHandlerWriter(this);
				writerThread.start();
			}
			messageBuilder.setLength(0);
			messageBuilder.append(_header);
			messageBuilder.append(log._MSG_ALL);
			messageBuilder.append("<!ISM_END!>");
			// toString() copies the builder's current text, so clearing messageBuilder for the
			// one-message record does not change the queued string.
			writerThread.enqueue(_MESSAGE, messageBuilder.toString());
			String msg = null;
			if (isOneLog)
			{
				if (_ONE == null)
				{
					DefaultLogger.logE("OneMessageLogger is null");
					// In background mode a missing one-message logger ends the method here, so the
					// trace line below is not written.
					return;
				}
				messageBuilder.setLength(0);
				// Limit in bytes from the platform default encoding: with 512, a 600-byte body
				// keeps its first 512 bytes and a 300-byte body is kept whole; zero or less
				// disables the cut.
				int INTF_1_LENGTH = Common.getPropertyInt("online.log.onemessage.length", 512);
				if (INTF_1_LENGTH > 0)
				{
					byte[] a;
					if ((a = log._MSG_ALL.getBytes()).length > INTF_1_LENGTH)
					{
						byte[] b = new byte[INTF_1_LENGTH];
						System.arraycopy(a, 0, b, 0, INTF_1_LENGTH);
						msg = new String(b);
					}
					else
					{
						msg = log._MSG_ALL;
					}
					messageBuilder.append(_header);
					messageBuilder.append(msg);
					messageBuilder.append("<!ISM_END!>");
				}
				else
				{
					messageBuilder.append(_header);
					messageBuilder.append(log._MSG_ALL);
					messageBuilder.append("<!ISM_END!>");
				}
				writerThread.enqueue(_ONE, messageBuilder.toString());
			}
		}
		else
		{
			messageBuilder.setLength(0);
			messageBuilder.append(_header);
			messageBuilder.append(log._MSG_ALL);
			messageBuilder.append("<!ISM_END!>");
			_MESSAGE.error(messageBuilder.toString());
			String msg = null;
			if (isOneLog && _ONE != null)
			{
				messageBuilder.setLength(0);
				int INTF_1_LENGTH = Common.getPropertyInt("online.log.onemessage.length", 512);
				if (INTF_1_LENGTH > 0)
				{
					byte[] a;
					if ((a = log._MSG_ALL.getBytes()).length > INTF_1_LENGTH)
					{
						byte[] b = new byte[INTF_1_LENGTH];
						System.arraycopy(a, 0, b, 0, INTF_1_LENGTH);
						msg = new String(b);
					}
					else
					{
						msg = log._MSG_ALL;
					}
					messageBuilder.append(_header);
					messageBuilder.append(msg);
					messageBuilder.append("<!ISM_END!>");
				}
				else
				{
					messageBuilder.append(_header);
					messageBuilder.append(log._MSG_ALL);
					messageBuilder.append("<!ISM_END!>");
				}
				_ONE.error(messageBuilder.toString());
			}
		}

		// Shows whatever was built last, which is the one-message record when that copy was
		// written.
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("logToMessage() : " + messageBuilder.toString());
	}

	/**
	 * Day suffix that the cached query was built for; both fields belong to the instance, so each
	 * handler rebuilds its own query.
	 */
	private String preDay = null;

	private String query = null;

	private String preSql;
	private String postSql;

	/**
	 * Inserts one row for the record into the table for its day and returns the row count from
	 * executeUpdate. HibernateException is logged and rethrown so the caller can roll back; the
	 * caller owns the session and transaction.
	 */
	public int logToTransaction(Session session, ONLINE_LOG log)
	{

		if (!_initialized) init();

		// the target table is chosen by the day part of the process date
		String day = log._PROC_DT.substring(6);
		// The INSERT text is rebuilt only when the day changes, so consecutive records for the
		// same day reuse the cached string.
		if (query == null || preDay == null || !preDay.equals(day))
		{
			StringBuilder builder = new StringBuilder();
			builder.append("INSERT INTO LOG_REALTIME").append(day);
			builder.append(" ( ");
			builder.append(preSql);
			builder.append(") VALUES ( ");
			builder.append(postSql);
			builder.append(" )");
			query = builder.toString();
			preDay = day;
		}

		String dbgQry = null;

		// The debug text with values inlined is only built at verbose level, and it is only used
		// for logging, never executed.
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
		{
			StringBuilder builder = new StringBuilder();
			builder.append("INSERT INTO LOG_REALTIME").append(day).append(" ( ");
			builder.append(preSql);
			builder.append(") VALUES ( ");
			builder.append(log._PROC_DT);
			builder.append("', ");
			builder.append(log._INTF_ID);
			builder.append("', ");
			builder.append(log._GLOB_ID);
			builder.append("', ");
			builder.append(log._SVC_CD);
			builder.append("', ");
			builder.append(log._XID_NM);
			builder.append("', ");
			builder.append(log._SVR_NM);
			builder.append("', ");
			builder.append(log._EAI_MDEL_ID);
			builder.append("', ");
			builder.append(log._PROC_STT_ILSI);
			builder.append("', ");
			builder.append(log._PROC_CPLT_ILSI);
			builder.append("', ");
			builder.append(log._PROC_STEP);
			builder.append("', ");
			builder.append(log._PROC_SEQ);
			builder.append("', ");
			builder.append(log._IS_ERROR ? RST_FAIL : RST_SUCCESS);
			builder.append("', ");
			builder.append(log._PROC_CTNT);
			builder.append("', ");
			builder.append(log._PROC_ERR_C);
			builder.append("', ");
			builder.append(log._PROC_ERR_MSG);
			builder.append("', ");
			builder.append(log._PROC_ERR_BIZ);
			builder.append("', ");
			builder.append(log._SVR_INDEX);
			builder.append("', 1.0");		// version
			builder.append("', ");
			builder.append(log._MESSAGE_SEQUENCE);
			builder.append("',  )");

			dbgQry = builder.toString();
		}

		try
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			{
				DefaultLogger.logV("query with data:" + dbgQry);
				DefaultLogger.logV("query :" + query);
			}
			SQLQuery squery = session.createSQLQuery(query);
			// Query timeout in seconds, as Hibernate's setTimeout expects.
			squery.setTimeout(30);
			// Each named parameter must match a name in postSql; the version is always 1.0 and the
			// serial number is the sequence stamped in log().
			squery.setString("processDate", log._PROC_DT)
					.setString("integrationServiceId", log._INTF_ID)
					.setString("globalId", log._GLOB_ID)
					.setString("serviceCode", log._SVC_CD)
					.setString("xid", log._XID_NM)
					.setString("serverName", log._SVR_NM)
					.setString("modelId", log._EAI_MDEL_ID)
					.setString("startTime", log._PROC_STT_ILSI)
					.setString("endTime", log._PROC_CPLT_ILSI)
					.setString("stepIndex", log._PROC_STEP)
					.setInteger("processSequence", log._PROC_SEQ)
					.setString("resultCode", log._IS_ERROR ? RST_FAIL : RST_SUCCESS)
					.setString("processContents", log._PROC_CTNT)
					.setString("errorCode", log._PROC_ERR_C)
					.setString("errorMessage", log._PROC_ERR_MSG)
					.setString("errorBusinessCode", log._PROC_ERR_BIZ)
					.setInteger("serverIndex", log._SVR_INDEX)
					.setDouble("version", 1.0)
					.setLong("serialNumber", log._MESSAGE_SEQUENCE);
			return squery.executeUpdate();
		}
		catch (HibernateException he)
		{
			DefaultLogger.logE(he, "fail to log - QUERY :" + query);
			if (dbgQry != null) DefaultLogger.logE("fail to log - QUERY :" + dbgQry);
			throw he;
		}
	}

	/**
	 * Returns the exception's own message when non-blank, otherwise the message of the cause found
	 * by Utility.findCause; if both are blank and it is an ISMException, the text comes from
	 * ErrorMessage using its code and parameters. A null exception gives "".
	 */
	private String getErrorMessage(Exception e)
	{
		if (e == null) return "";
		String rtn = e.getMessage();
		if (rtn == null || rtn.trim().length() == 0)
		{
			Throwable t = Utility.findCause(e);
			rtn = t.getMessage();
		}
		// Logged at error level on each call, whatever the source of the text.
		DefaultLogger.logE("e.getMessage() [" + rtn + "]");

		if ((rtn == null || rtn.trim().length() <= 0) && e instanceof ISMException)
		{
			ISMException ie = (ISMException) e;
			rtn = ErrorMessage.getMessage(ie.getErrorCode(), ie.getParams());
			DefaultLogger.logE("getErrorMessage() [" + rtn + "]");
		}
		return rtn;
	}

	/**
	 * Checks the table without locking, then checks again under syncObject before creating, so
	 * concurrent callers for a new interface id create and register only one logger.
	 */
	private Category getMessageLogger(String interfaceId)
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("InterfaceID : " + interfaceId);
		// Only logged here; the lookup below still runs with the null key, and Hashtable throws
		// NullPointerException for null keys.
		if (interfaceId == null) DefaultLogger.logE("interface id is null.");

		Category logger = null;
		logger = (Category) _MESSAGES.get(interfaceId);
		if (logger == null)
		{
			synchronized (syncObject)
			{
				logger = (Category) _MESSAGES.get(interfaceId);
				if (logger == null)
				{
					try
					{
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("create online.log.message." + interfaceId);
						logger = LogManager.getLogger("online.log.message." + interfaceId);
						logger.addAppender(new MessageLogAppender(new PatternLayout("%m%n"), _mPath, interfaceId));
						logger.setLevel(Level.INFO);
						_MESSAGES.put(interfaceId, logger);
					}
					catch (Exception e)
					{
						DefaultLogger.logE(e, "fail to create Message Logger - " + interfaceId);
						// A failed logger is not cached, so the next record for the same interface
						// tries again.
						logger = null;
					}
				}
			}
		}
		return logger;
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();

		// Stops this instance's writer thread. destroyed is per instance, so it marks only this handler.
		if (writerThread != null) writerThread.interrupt();
		destroyed = true;
	}

	/**
	 * Clearing _initialized makes the next logging call run init() again; the static loggers are
	 * kept, because init() only creates those that are still null.
	 */
	public void release()
	{
		_initialized = false;
		destroyed = true;
	}

}
