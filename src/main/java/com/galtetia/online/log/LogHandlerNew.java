/*
 * Routes each online log record to up to three sinks: an error log file, a per-interface message
 * log file, and a row in a day-suffixed database table. The static init() prepares state shared by
 * all instances: the log directories, one error logger and the table of per-interface message
 * loggers. Each instance keeps only its own cached insert query. log() gives the record a sequence
 * number, then calls logToError, logToMessage and logToTransaction as the record's flags ask. If
 * any of them throws, the initialized flag is cleared so the next call runs init() again.
 */
package com.galtetia.online.log;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.log4j.Category;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.RootLogger;

public class LogHandlerNew implements ILogHandler
{
	public volatile boolean destroyed		= false;
	/**
	 * One background writer thread for all instances. logToMessage creates it lazily and starts a
	 * new one whenever the previous thread is no longer alive.
	 */
	private static LogHandlerNewWriter messageWriter  = null;

	/**
	 * Value written to the resultCode column when the record's _IS_ERROR flag is set; RST_SUCCESS
	 * is written otherwise.
	 */
	public static final String RST_FAIL 					= "9";
	public static final String RST_SUCCESS 				= "1";
	private static ConnectionManager2 dbManager 	= ConnectionManager2.getInstance();
	private static Category ERROR 								= null;
	private static String ERROR_PATH							= Common.replaceEnv(Common.getProperty("online.log.error.path"));
	private static boolean isInitialized 					= false;
	private static String MESSAGE_PATH 						= Common.replaceEnv(Common.getProperty("online.log.message.path"));
	private static Hashtable MESSAGES 						= null;
	/**
	 * The table name is this prefix followed by the characters of _PROC_DT from index 6 on. For an
	 * eight-character date value, that is its last two characters.
	 */
	private static final String QUERY_PREFIX = "INSERT INTO LOG_REALTIME";	//테이블 파티션 Prefix
	private static final String QUERY_POSTFIX =
	 " ( processDate, integrationServiceId, globalId, serviceCode, xid, serverName, modelId, startTime, endTime, "
          + "stepIndex, processSequence, resultCode, processContents, errorCode,"
          + "errorMessage, errorBusinessCode, serverIndex, version, serialNumber) "
          + " VALUES";
	/**
	 * Nineteen placeholders, one per column listed in QUERY_POSTFIX. logToTransaction binds them
	 * in the same order.
	 */
	private static final String QUERY_PREPARED_VALUES = "( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

	/**
	 * Lock shared by the double-checked creation of the writer thread and of message loggers.
	 */
	private static Object syncObject = new Object();

	/**
	 * Returns a fresh instance on each call, not a singleton; the loggers it uses are still the
	 * static shared ones.
	 */
	public static LogHandlerNew getInstance()
	{
		return new LogHandlerNew();
	}

	/**
	 * A directory that is missing and cannot be created raises IllegalArgumentException. The outer
	 * catch logs it, and the remaining steps are skipped.
	 */
	public static synchronized void init()
	{
		if (isInitialized) return;

		try
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("check Error Log path :" + ERROR_PATH);
			File ePath = new File(ERROR_PATH);
			if (!ePath.exists())
			{
				if (!ePath.mkdirs())
				{
					throw new IllegalArgumentException("illegal ErrorLog Path '" + ERROR_PATH +"'");
				}
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("create Error Log path... [{}]", ERROR_PATH);
			}



			try
			{
				if (ERROR == null)
				{
					// A separate Hierarchy is its own log4j logger repository, so this logger's
					// appender and level are independent of the application's global log4j
					// configuration.
					Hierarchy h = new Hierarchy(new RootLogger(Level.INFO));
					ERROR = h.getRootLogger();
					ERROR.addAppender(new ErrorLogAppender(new PatternLayout("%m%n"), ERROR_PATH));
					ERROR.setLevel(Level.INFO);
				}
			}catch (IOException e1)
			{
				DefaultLogger.logE(e1, "fail to create Error Logger");
				// Reset so that logToError reports "ErrorLogger is null" instead of using a logger
				// without its appender; the rethrow lands in the outer catch.
				ERROR = null;
				throw e1;
			}

			File mPath = new File(MESSAGE_PATH);
			if (!mPath.exists())
			{
				if (!mPath.mkdirs())
				{
					throw new IllegalArgumentException("illegal MessageLog Path '" + MESSAGE_PATH +"'");
				}
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("create Message Log path... [{}]", MESSAGE_PATH);
			}
			if (MESSAGES == null)
				MESSAGES = new Hashtable();


			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("check Transaction Log");
		}catch (Exception e)
		{
			DefaultLogger.logE(e, "fail to initialize LogHandler");
		}
		// Set even when a step above failed, so callers do not retry init() until log() clears the
		// flag after an exception.
		isInitialized = true;
	}

	/**
	 * Per-instance cache: the insert statement is rebuilt only when the day suffix differs from
	 * the one used last time.
	 */
	private String lastProcDay = null;
	private StringBuilder queryBuilder = null;
	public LogHandlerNew()
	{
		DefaultLogger.logN("create LogHander ... ");

		if (!isInitialized)
			init();

		queryBuilder = new StringBuilder();
		
	}

	/**
	 * The error file line uses _PROC_ERR_MSG as the caller set it. The message derived from
	 * _exception is stored afterwards, so it reaches the database row but not the error file line.
	 */
	public void log(ONLINE_LOG log) throws Exception
	{
		try{
			log._MESSAGE_SEQUENCE = LogSequenceGenerator.getNext(log._INTF_ID);

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("[{}][{}][{}][{}] {}:{}:{}",
																		log._MESSAGE_SEQUENCE,
																		log._INTF_ID,
																		log._GLOB_ID,
																		log._PROC_STEP,
																		log._IS_ERROR,
																		log._hasMessageLog,
																		log._hasTransactionLog);
			if (log._IS_ERROR)
			{
				logToError(log);
				log._PROC_ERR_MSG = getErrorMessage(log._exception);
			}

			if (log._hasMessageLog)
			{
				logToMessage(log);
			}

			if (log._hasTransactionLog)
			{
				logToTransaction(log);
			}
		}catch (Exception e) {
			//Log File Write시 Exception 발생시 Log Handler를 Re-initialize한다.
			isInitialized = false;
			throw e;
		}
	}


	/**
	 * Writes one pipe-separated line ending with the <!ISM_END!> marker. _PROC_CPLT_ILSI is split
	 * at index 8, so it needs at least 8 characters; a 14-character timestamp yields fields of 8
	 * and 6 characters.
	 */
	public void logToError(ONLINE_LOG log)
	{
		if (!isInitialized)
			init();

		if (ERROR != null)
		{
			StringBuilder buf = new StringBuilder();
			buf.append(log._SVR_NM + "|")

							 .append(log._PROC_CPLT_ILSI.substring(0,8) + "|")
							 .append(log._PROC_CPLT_ILSI.substring(8) + "|")
							 .append(log._EAI_MDEL_ID + "|")
							 .append(log._INTF_ID + "|")
							 .append(log._GLOB_ID + "|")
							 .append(log._PROC_ERR_C + "|")
							 .append(log._PROC_ERR_MSG + "<!ISM_END!>");
			// The return value is discarded; this call only makes getErrorMessage write the
			// message to the default log.
			getErrorMessage(log._exception);

			ERROR.error(buf.toString());
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("logToError() : " + buf.toString());
		}
		else
		{
			DefaultLogger.logE("ErrorLogger is null");
		}
	}


	/**
	 * If the interface ID is null or its logger cannot be built, the line is dropped after an
	 * error entry. The field order here differs from the error line and starts with the sequence
	 * number.
	 */
	public void logToMessage(ONLINE_LOG log)
	{
		if (!isInitialized)
			init();

		Logger mLogger = getMessageLogger(log._INTF_ID);
		if (mLogger == null)
		{
			DefaultLogger.logE("MessageLogger is null");
			return;
		}

		StringBuilder buf = new StringBuilder();
		buf.append(log._MESSAGE_SEQUENCE + "|")
										 .append(log._SVR_NM + "|")
										 .append(log._PROC_CPLT_ILSI.substring(0,8) + "|")
										 .append(log._PROC_CPLT_ILSI.substring(8) + "|")
										 .append(log._EAI_MDEL_ID + "|")
										 .append(log._INTF_ID + "|")
										 .append(log._PROC_STEP + "|")
										 .append(log._GLOB_ID + "|")
										 .append(log._PROC_SEQ + "|")
										 .append(log._SVR_INDEX + "|")
										 .append(log._MSG_ALL + "<!ISM_END!>");

		// Boolean.getBoolean reads the "foreground" system property. Unless it is "true", lines
		// are queued to the background writer; otherwise they are written synchronously on the
		// caller's thread.
		if (!Boolean.getBoolean("foreground"))
		{
			// The unlocked check keeps the common path cheap, and the recheck under the lock stops
			// two callers from starting two threads. The new writer records this instance as its
			// handler, which finalize compares against.
			if (messageWriter == null || !messageWriter.isAlive())
			{
				synchronized (syncObject)
				{
					if (messageWriter == null || !messageWriter.isAlive())
					{
						messageWriter = new LogHandlerNewWriter(this);
						messageWriter.start();
					}
				}
			}
			messageWriter.enqueue(mLogger, buf.toString());
		}
		else
		{
			mLogger.error(buf.toString());
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("logToMessage() : " + buf.toString());
	}


	public void logToTransaction(ONLINE_LOG log) throws SQLException
  	{
  		if (!isInitialized)
			init();

		// Day suffix for the table name; _PROC_DT needs at least 6 characters.
		String procDay = log._PROC_DT.substring(6);
		if (lastProcDay == null || !lastProcDay.equals(procDay))
  		{
  			queryBuilder.setLength(0);
  			queryBuilder.append(QUERY_PREFIX).append(procDay).append(QUERY_POSTFIX).append(QUERY_PREPARED_VALUES);
  			lastProcDay = procDay;
  		}

  		String query = queryBuilder.toString();
		// Builds a readable copy of the statement with the values filled in, only for the verbose
		// log. The executed statement still uses bound parameters.
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
			StringBuilder dbMessage = new StringBuilder();
			dbMessage.append("(").append(log._PROC_DT + "', ")
						.append(log._INTF_ID + "', ")
						.append(log._GLOB_ID + "', ")
						.append(log._SVC_CD + "', ")
						.append(log._XID_NM + "', ")
						.append(log._SVR_NM + "', ")
						.append(log._EAI_MDEL_ID + "', ")
						.append(log._PROC_STT_ILSI + "', ")
						.append(log._PROC_CPLT_ILSI + "', ")
						.append(log._PROC_STEP + "', ")
						.append(log._PROC_SEQ + "', ")
						.append((log._IS_ERROR ? RST_FAIL : RST_SUCCESS) + "', ")
						.append(log._PROC_CTNT + "', ")
						.append(log._PROC_ERR_C + "', ")
						.append(log._PROC_ERR_MSG + "', ")
						.append(log._PROC_ERR_BIZ + "', ")
						.append(log._SVR_INDEX + "', ")
						.append("1.0', ")
						.append(log._MESSAGE_SEQUENCE + "' )");

			StringBuilder fullDbMsg = new StringBuilder();
			fullDbMsg.append(QUERY_PREFIX)
					   .append(procDay)
					   .append(QUERY_POSTFIX)
					   .append(dbMessage.toString());
			DefaultLogger.logV("query with data:" + fullDbMsg.toString());
		}

		PreparedStatement ps = null;
		CommonDatabase db = null;
  		try
		{
			int colIndex = 1;
  			// Borrowed by resource name from the shared pool; the finally block returns it under
  			// the same name.
  			db = dbManager.getConnection("online.log.transaction.resource");

			Connection conn = db.getConnection();
			// Autocommit makes each insert commit on its own, with no separate commit call.
			conn.setAutoCommit(true);
			ps = conn.prepareStatement(query);
			ps.setString(colIndex++, log._PROC_DT);
			ps.setString(colIndex++, log._INTF_ID);
			ps.setString(colIndex++, log._GLOB_ID);
			ps.setString(colIndex++, log._SVC_CD);
			ps.setString(colIndex++, log._XID_NM);
			ps.setString(colIndex++, log._SVR_NM);
			ps.setString(colIndex++, log._EAI_MDEL_ID);
			ps.setString(colIndex++, log._PROC_STT_ILSI);
			ps.setString(colIndex++, log._PROC_CPLT_ILSI);
			ps.setString(colIndex++, log._PROC_STEP);
			ps.setInt(colIndex++, log._PROC_SEQ);
			ps.setString(colIndex++, (log._IS_ERROR ? RST_FAIL : RST_SUCCESS));
			ps.setString(colIndex++, log._PROC_CTNT);
			ps.setString(colIndex++, log._PROC_ERR_C);
			ps.setString(colIndex++, log._PROC_ERR_MSG);
			ps.setString(colIndex++, log._PROC_ERR_BIZ);
			ps.setInt(colIndex++, log._SVR_INDEX);
			ps.setDouble(colIndex++, 1.0);
			ps.setLong(colIndex++, log._MESSAGE_SEQUENCE);
			int result = ps.executeUpdate();

			// An update that touches no row is reported as a failure, like a driver error.
			if (result <= 0)
				throw new SQLException("fail to execute query :" + query );
  		}catch (SQLException e) {
			DefaultLogger.logE(query);
			DefaultLogger.logE(e, e.getMessage());
  			throw e;
  		} catch (ISMException e) {
			DefaultLogger.logE(query);
			DefaultLogger.logE(e, e.getMessage());
			throw new SQLException("failed get db connection [online.log.transaction.resource]", e);
  		}finally
  		{
  			// Close errors are ignored so that the connection is still returned to the pool.
  			if (ps != null)	try	{ ps.close(); }				catch (Exception e){ }
  			if (db != null) dbManager.freeConnection("online.log.transaction.resource", db);
  		}
   	}


	/**
	 * Tries the exception's own message, then the message of the cause found by Utility.findCause,
	 * then, for an ISMException, the text formatted from its error code and parameters. A null
	 * exception gives "". A non-ISMException whose messages are all blank gives blank or null.
	 */
	private String getErrorMessage(Exception exception)
	{
		if(exception == null) return "";

		String msg = exception.getMessage();
		if (msg == null || msg.trim().length() == 0)
		{
			Throwable cause = Utility.findCause(exception);
			msg = cause.getMessage();
		}
		if ((msg == null || msg.trim().length() <= 0) && exception instanceof ISMException)
		{
			ISMException ie = (ISMException)exception;
			msg = ErrorMessage.getMessage(ie.getErrorCode(), ie.getParams());
		}
		DefaultLogger.logE("ErrorMessage [{}]", msg);
		return msg;
	}

	/**
	 * Each interface ID gets its own root logger in a private Hierarchy, with an appender that
	 * writes to that interface's file, cached in MESSAGES. The recheck under syncObject makes
	 * concurrent first calls for one ID build only one appender. A failed build is not cached, so
	 * the next call tries again.
	 */
	private Logger getMessageLogger(String interfaceId)
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("InterfaceID : " + interfaceId);

		if (interfaceId == null)
		{
			IllegalStateException e = new IllegalStateException("com.galtetia.online.log.LogHandler - input interface id is null.");
			DefaultLogger.logE(e, "input interface id is null.");
			return null;
		}

		//Using Hashtable - no need sync
		Logger logger = (Logger)MESSAGES.get(interfaceId);
		if (logger == null)
		{
			synchronized(syncObject)
			{
				logger = (Logger)MESSAGES.get(interfaceId);
				if (logger == null)
				{
					try
					{
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("create online.log.message." + interfaceId);
						Hierarchy h = new Hierarchy(new RootLogger(Level.INFO));
						logger = h.getRootLogger();
						logger.addAppender(new MessageLogAppender(new PatternLayout("%m%n"), MESSAGE_PATH, interfaceId));
						MESSAGES.put(interfaceId, logger);
					}catch (Exception e)
					{
						DefaultLogger.logE(e, "fail to create Message Logger - " + interfaceId);
						return null;
					}
				}
			}
		}
		return logger;
	}

   	/*
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable
	{
		// The writer is shared by all instances, so only the instance that started it stops it;
		// destroyed is per instance and is read by that instance's writer.
		super.finalize();
		if (messageWriter != null && messageWriter.handler == this)
			messageWriter.interrupt();
			
		destroyed = true;
	}
}
