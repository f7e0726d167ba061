/*
 * Accepts ONLINE_LOG records into a queue that run() drains on its own thread, passing each to
 * log(). log() writes error lines to one shared log4j error logger and message lines to a
 * per-interface logger, possibly through a BackgroundLogWriter thread. It also inserts a row into
 * a LOG_REALTIME table through a prepared statement. init() prepares directories, loggers, the
 * database connection and the insert column lists. release() drops the connection and clears
 * _initialized, so the next init() call, which logToError and logToTransaction make themselves,
 * reconnects. The static loggers are shared by every instance and created under syncObject.
 */
package com.galtetia.online.log;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionStatusListener;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;

public class BackgroundLogHandler implements ConnectionStatusListener, Runnable {
	/**
	 * Per instance, so setting it stops only this handler's run loop and its writer.
	 */
	public volatile boolean	destroyed		= false;
	/**
	 * Values written into the resultCode column: RST_FAIL when the record is an error, otherwise
	 * RST_SUCCESS.
	 */
	public static final String RST_SUCCESS = "1";
	public static final String RST_FAIL = "9";

	/**
	 * Shared by all instances. It is built by the first successful init() and set back to null if
	 * building its appender fails, so a later init() retries.
	 */
	private static Category		_ERROR				= null;
	/**
	 * Maps an interface id to its message logger, so each interface gets exactly one appender.
	 */
	private static Hashtable	_MESSAGES			= null;

	private static Object		syncObject			= new Object();

	/**
	 * Opened in init() and set to null by release() once closed.
	 */
	private CommonDatabase		_db					= null;
	private int					_dbType;
	
	private String				_ePath				= null;
	private boolean				_initialized		= false;
	private String				_mPath				= null;
	private DBCommon 			_props;
	/**
	 * Filled by addQueue from caller threads and drained by run(). A record is removed only after
	 * its log attempt.
	 */
	private Vector 				_queue 				= new Vector();
	
	private BackgroundLogWriter backgroundWriter	= null;
	/**
	 * Column names (pre) and matching ? placeholders (post) for the INSERT, rebuilt by each
	 * successful init().
	 */
	StringBuffer post = new StringBuffer();
	StringBuffer pre = new StringBuffer();
	/**
	 * 입력하고자 하는 스트링을 일차적으로 자신의 쿼유에 넣도록 한다. 여기에 넣여진 객 체는 BackgroundLogHandler 스래드가 수거해 갈 것이다.
	 * 
	 * @param data
	 *            로그를 기록하고자 하는 객체.
	 */
	public void addQueue(ONLINE_LOG data) {
		_queue.add(data);
		DefaultLogger.logN("queue size : " + _queue.size());
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (backgroundWriter != null) backgroundWriter.interrupt();
		// Stops the run loop on collection, after the message writer thread has been interrupted.
		destroyed		= true;
	}

	public BackgroundLogHandler() {
		_ePath = Common.replaceEnv(Common.getProperty("online.log.error.path"));
		_mPath = Common.replaceEnv(Common.getProperty("online.log.message.path"));

		DBCommon dbcommon = Common.getResourceDB(Common.getProperty("online.log.transaction.resource"));
		// Copies only the connection fields into a private DBCommon. The database type is kept
		// apart in _dbType for DatabaseFactory.
		_props					= new DBCommon();
		_props._MASTER_HOST   	= dbcommon._MASTER_HOST;
		_props._MASTER_PORT		= dbcommon._MASTER_PORT;
		_props._SID				= dbcommon._SID;
		_props._USER			= dbcommon._USER;
		_props._PASSWORD		= dbcommon._PASSWORD;
		_props._CONNECTION_URL	= dbcommon._CONNECTION_URL;
		_props._BACKUP_HOST		= dbcommon._BACKUP_HOST;
		_props._JDBC_TYPE		= dbcommon._JDBC_TYPE;
		_dbType					= dbcommon._DB_TYPE;

		// init() catches its own failures, so construction never fails on a bad path or database.
		// The handler can then be left with _initialized false.
		init();
		
	}


	public synchronized void init() {
		// Returns at once while initialized. Because release() clears the flag, the next call
		// rebuilds the connection and column lists.
		if (_initialized) return;
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("initialize LogHandler");
		try {
			File file;
			String tmp;
			tmp = _ePath;
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("check Error Log path :" + tmp);
			file = new File(tmp);
			if (!file.exists()) {
				// Thrown into the outer catch below, which logs it and leaves the handler
				// uninitialized.
				if (!file.mkdirs()) throw new IllegalArgumentException("illegal ErrorLog Path '" + tmp + "'");
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("create Error Log path...");
			}

			synchronized (syncObject) {
				try {
					if (_ERROR == null) {
						// create Error Logger
						_ERROR = LogManager.getLogger("online.log.error");
						_ERROR.addAppender(new ErrorLogAppender(new PatternLayout("%m%n"), _ePath));
						_ERROR.setLevel(Level.INFO);
					}
				}
				catch (IOException e) {
					DefaultLogger.logE(e, "fail to create Error Logger");
					_ERROR = null;
					throw e;
				}
			}
			tmp= _mPath;
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("check Message Log path :" + tmp);
			file = new File(tmp);
			if (!file.exists()) {
				if (!file.mkdirs()) throw new IllegalArgumentException("illegal MessageLog Path '" + tmp + "'");
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("create Message Log path...");
			}
			// create MessageLog
			if (_MESSAGES == null) {
				_MESSAGES = new Hashtable();
			}
			
			// create Transaction Logger
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("check Transaction Log");

			try {				
				// On any connection failure the handler is released and the exception rethrown to
				// the outer catch. The column lists are then not rebuilt and _initialized stays
				// false.
				_db = DatabaseFactory.getDatabase(_dbType, _props, false);
				_db.init(_props);
				_db.connect();
				if (!_db.isConnected()) throw _db.getException();
				_db.addStatusListener(this);
			}
			catch (Exception e) {
				this.release();
				DefaultLogger.logE(e, "fail to create Transaction Logger");
				throw e;
			}	
			
			// rebuild the column lists so a re-initialization does not repeat them
			pre.setLength(0);
			post.setLength(0);
			// Nineteen columns. Their order must match setParameter indices 1 to 19 in
			// logToTransaction. The last entry has no trailing comma.
			pre.append("processDate,");post.append("?,");
			pre.append("integrationServiceId,");post.append("?,");
			pre.append("globalId,");post.append("?,");			
			pre.append("serviceCode,");post.append("?,");
			pre.append("xid,");post.append("?,");
			pre.append("serverName,");post.append("?,");
			pre.append("modelId,");post.append("?,");
			pre.append("startTime,");post.append("?,");
			pre.append("endTime,");post.append("?,");
			pre.append("stepIndex,");post.append("?,");
			pre.append("processSequence,");post.append("?,");
			pre.append("resultCode,");post.append("?,");
			pre.append("processContents,");post.append("?,");
			pre.append("errorCode,");post.append("?,");
			pre.append("errorMessage,");post.append("?,");
			pre.append("errorBusinessCode,");post.append("?,");
			pre.append("serverIndex,");post.append("?,");
			pre.append("version,");post.append("?,");
			pre.append("serialNumber");post.append("?");

			_initialized = true;
		}
		catch (Exception e) {
			DefaultLogger.logE(e, "fail to initialize LogHandler");
			// Failures are only logged. Callers carry on, and _db may be null if the connection
			// step failed.
			_initialized = false;
		}
	}

	/**
	 * 
	 * @param ss
	 *            the status.
	 */
	public void log(ONLINE_LOG ss) throws Exception {

		try {
			// The sequence is drawn per interface id before anything is written, so the message
			// line and the transaction row carry the same number.
			ss._MESSAGE_SEQUENCE = LogSequenceGenerator.getNext(ss._INTF_ID);
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN(
				"[" + ss._MESSAGE_SEQUENCE + "][" + ss._INTF_ID + "][" + ss._GLOB_ID + "][" + ss._PROC_STEP + "] "
			+ ss._IS_ERROR +":"+ss._hasMessageLog+":"+ss._hasTransactionLog);

			// The error line is built before _PROC_ERR_MSG is overwritten from _exception. Only
			// the message and transaction logs see that derived text.
			if (ss._IS_ERROR) {
				this.logToError(ss);
				ss._PROC_ERR_MSG = getErrorMessage(ss._exception);
			}

				// Message Log
				if (ss._hasMessageLog) this.logToMessage(ss);

				if (ss._hasTransactionLog) {
					logToTransaction(ss);
				}
				
		}
		catch (Exception e) {
			// release the connection. it will reconnect during next log method
			// call.
			this.release();
			// Releasing drops the connection, and the next logToTransaction call reconnects
			// through init().
			throw e;
		}
	}

	public void release() {
		// A database that is not connected is left as is, but _initialized is still cleared so
		// init() runs again.
		if (_db != null && _db.isConnected()) {
			_db.close();
			_db = null;
		}
		_initialized = false;
	}

	public void reset() {
		DefaultLogger.log("trying to close database.");
		this.release();
		try {
			this.init();
		}
		catch (Exception e) {
			DefaultLogger.logE(e, "failed to reconnect database.");
		}
	}

	/**
	 * takes the messages in the _queue one by one and logs them until
	 * destroyed is set.
	 */
	public void run() {
		// A record leaves the queue after its log attempt; a record that fails is reported and
		// skipped, so later records are still written.
		try {
			// Polls the queue every 10 ms. An interrupt during the sleep lands in the outer catch
			// and ends the thread.
			while (!destroyed) {
				while (_queue.size() > 0) {
					// The head is read but not removed, so other threads adding at the tail do not
					// shift it. This relies on run() being the only remover.
					ONLINE_LOG data = (ONLINE_LOG) _queue.get(0);
					try {
						log(data);
					}
					catch (Exception e) {
						DefaultLogger.logE(e, "exception during backgroun job...");
					}
					_queue.remove(0);
				}
				Thread.sleep(10);
			}
		}
		catch (Exception e) {
			DefaultLogger.logE(e, "exception during backgroun job...");
		}
	}

	private String getErrorMessage(Exception e) {
		// A null exception gives an empty string. An ISMException with a blank message is looked
		// up by error code and params. Any other exception returns its message, which may be null.
		if (e == null) return "";
		String msg = e.getMessage();
		DefaultLogger.logE("e.getMessage() [" + msg + "]");
		if ((msg == null || msg.trim().length() <= 0) && e instanceof ISMException) {
			ISMException ie = (ISMException) e;
			msg = ErrorMessage.getMessage(ie.getErrorCode(), ie.getParams());
			DefaultLogger.logE("getErrorMessage() [" + msg + "]");
		}
		return msg;
	}

	/**
	 * 
	 * @param interfaceId
	 * @return
	 */
	private Category getMessageLogger(String interfaceId) {
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("InterfaceID : " + interfaceId);
		Category logger;
		// The lookup is repeated inside the lock, so two threads cannot both create a logger for
		// the same interface id and attach an appender twice to the same log4j logger.
		if ((logger = (Category) _MESSAGES.get(interfaceId)) == null) {
			synchronized (syncObject) {
				if ((logger = (Category) _MESSAGES.get(interfaceId)) == null) {
					try {
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("create online.log.message." + interfaceId);
						// create Message Logger
						logger = LogManager.getLogger("online.log.message." + interfaceId);
						logger.addAppender(new MessageLogAppender(new PatternLayout("%m%n"), _mPath, interfaceId));
						logger.setLevel(Level.INFO);
						_MESSAGES.put(interfaceId, logger);
					}
					catch (Exception e) {
						DefaultLogger.logE(e, "fail to create Message Logger - " + interfaceId);
						// A failed creation is not cached, so the next record for this interface
						// tries again. The caller receives null.
						logger = null;
					}
				}
			}
		}
		return logger;
	}

	/**
	 * 
	 * 
	 * @param ss
	 *            the services status object.
	 */
	private void logToError(ONLINE_LOG ss) {
		init();
		if (_ERROR != null) {
			StringBuffer sb = new StringBuffer();
			sb.append(ss._SVR_NM+ "|");
			// _PROC_CPLT_ILSI is split after its eighth character, e.g. "ABCDEFGHIJ" gives
			// "ABCDEFGH|IJ|". A value shorter than 8 characters makes substring throw.
			sb.append(ss._PROC_CPLT_ILSI.substring(0,8)+ "|");
			sb.append(ss._PROC_CPLT_ILSI.substring(8)+ "|");
			sb.append(ss._EAI_MDEL_ID + "|");
			sb.append(ss._INTF_ID + "|");
			sb.append(ss._GLOB_ID + "|");
			sb.append(ss._PROC_ERR_C + "|");
			// The layout "%m%n" adds a newline after this end marker for each record.
			sb.append(ss._PROC_ERR_MSG + "<!ISM_END!>");
			getErrorMessage(ss._exception);
			_ERROR.error(sb.toString());
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("logToError() : " + sb.toString());
		}
		else
			DefaultLogger.logE("ErrorLogger is null");
	}

	private void logToMessage(ONLINE_LOG ss) {
		Category MESSAGE;
		MESSAGE = getMessageLogger(ss._INTF_ID);
		if (MESSAGE == null) {
			DefaultLogger.logE("MessageLogger is null");
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(ss._MESSAGE_SEQUENCE+ "|");
		sb.append(ss._SVR_NM+ "|");
		sb.append(ss._PROC_CPLT_ILSI.substring(0,8) + "|");
		sb.append(ss._PROC_CPLT_ILSI.substring(8) + "|");
		sb.append(ss._EAI_MDEL_ID + "|");
		sb.append(ss._INTF_ID + "|");
		sb.append(ss._PROC_STEP + "|");
		sb.append(ss._GLOB_ID + "|");
		sb.append(ss._PROC_SEQ + "|");
		sb.append(ss._SVR_INDEX + "|");
		sb.append(ss._MSG_ALL + "<!ISM_END!>");
		// Boolean.getBoolean reads the system property "foreground". Unless it is "true", lines go
		// to a BackgroundLogWriter thread that is created lazily and replaced whenever its thread
		// has died.
		if ( ! Boolean.getBoolean("foreground") ) {
			if (backgroundWriter == null) {
				backgroundWriter = new BackgroundLogWriter(this);
				backgroundWriter.start();
			}
			if (!backgroundWriter.isAlive()) {
				backgroundWriter = new BackgroundLogWriter(this);
				backgroundWriter.start();
			}
			backgroundWriter.enqueue(MESSAGE,sb.toString());
		}
		else {
			// In foreground mode the line is written on the calling thread.
			MESSAGE.error(sb.toString());
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("logToMessage() : " + sb.toString());
	}

	
	/**
	 * @param ss
	 * @throws SQLException 
	 */
	
	private void logToTransaction(ONLINE_LOG ss) throws SQLException {
		init();
	
		// The table name ends with _PROC_DT from index 6, e.g. "ABCDEFGH" gives LOG_REALTIMEGH. It
		// is concatenated into the SQL, not bound, and a value under 6 characters throws.
		String tablename = "LOG_REALTIME"+ss._PROC_DT.substring(6);
		StringBuffer buffer = new StringBuffer();
		// These values are used only to print a readable form of the query at VERBOSE level. The
		// executed statement uses placeholders.
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			buffer.append(ss._PROC_DT+"', ");
			buffer.append(ss._INTF_ID+"', ");
			buffer.append(ss._GLOB_ID+"', ");
			buffer.append(ss._SVC_CD+"', ");
			buffer.append(ss._XID_NM+"', ");
			buffer.append(ss._SVR_NM+"', ");
			buffer.append(ss._EAI_MDEL_ID+"', ");
			buffer.append(ss._PROC_STT_ILSI+"', ");
			buffer.append(ss._PROC_CPLT_ILSI+"', ");
			buffer.append(ss._PROC_STEP+"', ");
			buffer.append(ss._PROC_SEQ+"', ");
			buffer.append((ss._IS_ERROR?RST_FAIL:RST_SUCCESS)+"', ");
			buffer.append(ss._PROC_CTNT+"', ");
			buffer.append(ss._PROC_ERR_C+"', ");
			buffer.append(ss._PROC_ERR_MSG+"', ");
			buffer.append(ss._PROC_ERR_BIZ+"', ");
			buffer.append(ss._SVR_INDEX+"', ");
			buffer.append("1.0"+"', ");
			buffer.append(ss._MESSAGE_SEQUENCE+"' ");
		}
		StringBuffer query = new StringBuffer();
		// insert query with placeholders
		query.append("INSERT INTO "+tablename);
		query.append(" ( ");
		query.append(pre.toString());
		query.append(") VALUES ( ");
		query.append(post.toString());
		query.append(" )");
		StringBuffer logquery = new StringBuffer();
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			logquery.append("INSERT INTO "+tablename);
			logquery.append(" ( ");
			logquery.append(pre.toString());
			logquery.append(") VALUES ( ");
			logquery.append(buffer.toString());
			logquery.append(" )");
		}
		PreparedStatement ps = null;
		try {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logN("query with data:"+logquery.toString());
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logN("query :"+query.toString());
			ps = _db.createPreparedStatement(query.toString());
			_db.setParameter(ps, 1, ss._PROC_DT);
			_db.setParameter(ps, 2, ss._INTF_ID);
			_db.setParameter(ps, 3, ss._GLOB_ID);
			_db.setParameter(ps, 4, ss._SVC_CD);
			_db.setParameter(ps, 5, ss._XID_NM);
			_db.setParameter(ps, 6, ss._SVR_NM);
			_db.setParameter(ps, 7, ss._EAI_MDEL_ID);
			_db.setParameter(ps, 8, ss._PROC_STT_ILSI);
			_db.setParameter(ps, 9, ss._PROC_CPLT_ILSI);
			_db.setParameter(ps, 10, ss._PROC_STEP);
			_db.setParameter(ps, 11, ss._PROC_SEQ);
			_db.setParameter(ps, 12, (ss._IS_ERROR?RST_FAIL:RST_SUCCESS));
			_db.setParameter(ps, 13, ss._PROC_CTNT);
			_db.setParameter(ps, 14, ss._PROC_ERR_C);
			_db.setParameter(ps, 15, ss._PROC_ERR_MSG);
			_db.setParameter(ps, 16, ss._PROC_ERR_BIZ);
			_db.setParameter(ps, 17, ss._SVR_INDEX);
			// The version column always receives 1.0 as a double.
			_db.setParameter(ps, 18, 1.0);
			_db.setParameter(ps, 19, ss._MESSAGE_SEQUENCE);
			int ret = ps.executeUpdate();
			// Zero affected rows counts as a failure. The commit happens only after a row is
			// written.
			if (ret <= 0) throw new SQLException("fail to execute query :" + query.toString());
			_db.commit();
		}
		catch (SQLException e) {
			DefaultLogger.logE(e, "fail to log - QUERY :" + logquery.toString());
			throw e;
		}
		finally {
			// The statement is closed on both success and failure. The connection stays open for
			// the next record.
			if (ps != null) ps.close();			
		}

	}
	
}
