/*
 * Writes each online processing record to up to three places: a shared error log, a per-interface
 * message log (with an optional shortened "one message" copy), and one row inserted into a
 * database table. The constructor reads the log paths and copies the database profile, then calls
 * init(). init() creates directories, loggers, the connection and the insert column list. A failed
 * init() leaves _initialized false, and logToError and logToTransaction call it again when they
 * run. The loggers and the interface map are static and shared by every instance under syncObject,
 * while each instance owns its own connection. log() runs the steps in a fixed order and releases
 * the connection on any failure.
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
import com.galtetia.common.util.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;

/**
 * 온라인 LOG HANDLER
 * 상세설명 :
 *		설정 된 로그 경로에
 *		에러로그
 *		전문로그
 *		트랜젝션로그
 *		를 기록한다
 */
public class LogHandlerBak implements ConnectionStatusListener, ILogHandler {
	
	/**
	 * Set once this handler is finalized; it is per instance, so it stops only this handler's
	 * writer.
	 */
	public volatile boolean destroyed = false;
	
	/**
	 * Written to the resultCode column: RST_FAIL when record._IS_ERROR is true, otherwise
	 * RST_SUCCESS.
	 */
	public final static String RST_SUCCESS = "1";
	public final static String RST_FAIL = "9";
	
	/**
	 * Static error logger, created at most once under syncObject by whichever instance's init()
	 * gets there first; it is reset to null if its appender cannot be built.
	 */
	private static Category _ERROR = null;
	/**
	 * Static one-message logger, built by init() only when online.log.onemessage.use is true.
	 */
	private static Category _ONE = null;
	
    /**
     * 인터페이스 ID별 전문메세지 LOGGER Map
     */
	private static Hashtable _MESSAGES = null;
	
	/**
	 * Each call builds a new handler, so each call runs init() and opens its own database
	 * connection.
	 */
	public static LogHandlerBak getInstance() {
		return new LogHandlerBak();
	}
	
	/**
	 * Per-instance connection, set by init() and cleared by release() when it was connected.
	 */
	private CommonDatabase _db = null;
	private int _dbType;
	/**
	 * Becomes true only at the very end of a successful init(); release() and any init() failure
	 * clear it, which makes the next logToError or logToTransaction run init() again.
	 */
	private boolean _initialized = false;
	private String _ePath = null;
	private String _mPath = null;
	private String _onePath = null;
	private boolean isOneLog = false;
	
	private DBCommon _props;
	
	/**
	 * Background writer thread for message logs; logToMessage starts it on first use and replaces
	 * it if it has ended, and finalize() interrupts it.
	 */
	private LogHandlerBakWriter asyncWriter = null;
	
	/**
	 * Column list and matching placeholder list for the insert, built by init(); both hold 19
	 * entries in the order that logToTransaction binds its parameters.
	 */
	private String presql = null;
	private String postsql = null;
	
	boolean isOneMessage = false;
	
	/**
	 * 로그 핸들러 생성자
	 * 
	 */
	public LogHandlerBak() {
		_ePath = Common.replaceEnv(Common.getProperty("online.log.error.path"));
		_mPath = Common.replaceEnv(Common.getProperty("online.log.message.path"));
		_onePath = Common.replaceEnv(Common.getProperty("online.log.message.path"));

		DBCommon resourceDB = Common.getResourceDB(Common.getProperty("online.log.transaction.resource"));
		// 프로파일정보는 복사한다.
		_props = new DBCommon();
		_props._MASTER_HOST = resourceDB._MASTER_HOST;
		_props._MASTER_PORT = resourceDB._MASTER_PORT;
		_props._SID         = resourceDB._SID;
		_props._USER        = resourceDB._USER;
		_props._PASSWORD    = resourceDB._PASSWORD;
		_props._CONNECTION_URL = resourceDB._CONNECTION_URL;
		_props._BACKUP_HOST = resourceDB._BACKUP_HOST;
		_props._JDBC_TYPE = resourceDB._JDBC_TYPE;
		// The database type is kept apart from _props because DatabaseFactory.getDatabase takes it
		// as its own argument.
		_dbType = resourceDB._DB_TYPE;
		
		// init() catches its own failures, so construction always completes, possibly with the
		// handler still uninitialized.
		init();
	}
	
	/**
	 * 로깅 관련 로거(오류 로거, 전문결과 로거, 트랜젝션로거)를 초기화 하는 로직
	 * 
	 */
	public synchronized void init() {
		
		// synchronized with this early return, so after one success, repeat or concurrent calls on
		// the same instance do not open a second connection.
		if (_initialized) return;

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
			DefaultLogger.logN("initialize LogHandler");
			
		try {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
				DefaultLogger.logN("check Error Log path :" + _ePath);

			File ePath = new File(_ePath);
			
    		if (!ePath.exists()) {
    			if (!ePath.mkdirs()) {
    				// A directory that cannot be created throws here; the outer catch logs it and
    				// leaves _initialized false.
    				throw new IllegalArgumentException("illegal ErrorLog Path '" + _ePath + "'");
    			} else {
    				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
    					DefaultLogger.logN("create Error Log path...");
    			}
    		}

			// Init One Mesage Logger
            isOneLog = Common.getPropertyBoolean("online.log.onemessage.use");
            if (isOneLog) {
				File pathOne = null;
				
				DefaultLogger.logN("check One Message Log path :" + _onePath);
				
				pathOne = new File(_onePath);
	    		if (!pathOne.exists()) {
	    			if (!pathOne.mkdirs()) {
	    				throw new IllegalArgumentException("illegal OneMessageLog Path '" + _onePath + "'");
	    			} else {
	    				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
	    					DefaultLogger.logN("create One Message Log path...");
	    			}
	    		}

				
	    		// syncObject is static, so the check-and-create of the static _ONE is serialized
	    		// across all instances; an appender IOException resets _ONE to null so a later
	    		// init() tries again.
	    		synchronized (syncObject) {
	    		try {
	    			if (_ONE == null) {
		    			_ONE = LogManager.getLogger("online.log.onemessage");
		    			_ONE.addAppender(new OneMessageLogAppender(new PatternLayout("%m%n"), _onePath));
		    			_ONE.setLevel(Level.INFO);
	    			}
	    		} catch (IOException e) {
	    			DefaultLogger.logE(e, "fail to create one message logger");
	    			_ONE = null;
	    			throw e;
	    		}
	    		}
            }

			
    		// Init Error Logger  
    		synchronized (syncObject) {
    		try {
	    		if (_ERROR == null) {
	    			_ERROR = LogManager.getLogger("online.log.error");
	    			_ERROR.addAppender(new ErrorLogAppender(new PatternLayout("%m%n"), _ePath));
	    			_ERROR.setLevel(Level.INFO);
	    		}
    		} catch (IOException e) {
    			DefaultLogger.logE(e, "fail to create Error Logger");
    			_ERROR = null;
    			throw e;
    		}
    		}
    		
    		// Init Mesage Logger  
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
    			DefaultLogger.logN("check Message Log path :" + _mPath);
			
			File pathM = new File(_mPath);

    		if (!pathM.exists()) {
    			if (!pathM.mkdirs()) {
    				throw new IllegalArgumentException("illegal MessageLog Path '" + _mPath + "'");
    			} else {
    				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
    					DefaultLogger.logN("create Message Log path...");
    			}
    		}

    		// The map starts empty; getMessageLogger adds a logger the first time it sees each
    		// interface ID.
    		if (_MESSAGES == null) {
    			_MESSAGES = new Hashtable();
    		}
    		
    		// Init Database
    		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
    			DefaultLogger.logN("check Transaction Log");
			try {
				_db = DatabaseFactory.getDatabase(_dbType, _props, false);
		        
	            _db.init(_props);
				_db.connect();
				
				// connect() does not throw here, so a failed connection is detected by the status
				// check and its stored exception is rethrown.
				if (!_db.isConnected()) {
					throw _db.getException();
				}
				_db.addStatusListener(this);
			} catch (Exception e) {
				// release() closes a half-opened connection before the error reaches the outer
				// catch, which logs it a second time.
				release();
				DefaultLogger.logE(e, "fail to create Transaction Logger");
				throw e;
			}
			
			// 쿼리 초기화
			StringBuilder _presql = new StringBuilder();
			StringBuilder _postsql = new StringBuilder();

			// Each column is paired with one placeholder, in the same order as the setParameter
			// indexes: processDate is parameter 1 and serialNumber is parameter 19.
			_presql.append("processDate,");
			_postsql.append("?,");

			_presql.append("integrationServiceId,");
			_postsql.append("?,");

			_presql.append("globalId,");
			_postsql.append("?,");

			_presql.append("serviceCode,");
			_postsql.append("?,");

			_presql.append("xid,");
			_postsql.append("?,");

			_presql.append("serverName,");
			_postsql.append("?,");

			_presql.append("modelId,");
			_postsql.append("?,");

			_presql.append("startTime,");
			_postsql.append("?,");

			_presql.append("endTime,");
			_postsql.append("?,");

			_presql.append("stepIndex,");
			_postsql.append("?,");

			_presql.append("processSequence,");
			_postsql.append("?,");

			_presql.append("resultCode,");
			_postsql.append("?,");
			
			_presql.append("processContents,");
			_postsql.append("?,");
			
			_presql.append("errorCode,");
			_postsql.append("?,");

			_presql.append("errorMessage,");
			_postsql.append("?,");
			
			_presql.append("errorBusinessCode,");
			_postsql.append("?,");

			_presql.append("serverIndex,");
			_postsql.append("?,");

			_presql.append("version,");
			_postsql.append("?,");

			// The last entry has no trailing comma, so the lists can be placed directly inside the
			// parentheses of the insert.
			_presql.append("serialNumber");
			_postsql.append("?");
			
			presql = _presql.toString();
			postsql = _postsql.toString();
			
			// Set only after the connection and the queries are all ready.
			_initialized = true;
			
		} catch (Exception e) {
			// 초기화 실패는 기록만 하고 예외를 전파하지 않는다.
			DefaultLogger.logE(e, "fail to initialize LogHandler");
			_initialized = false;
		}
	}
	
	/**
	 * ONLINE_LOG 객체의 내용을 에러로거, 전문로거, 트랜젝션로거 로 출력하기 위한
	 * 실질적인 method
	 * @param record ONLINE_LOG object
	 * @throws Exception
	 * 
	 */
	public void log(ONLINE_LOG record) throws Exception {
		try {
			// The sequence is taken per interface ID before anything is written, because the
			// message header and the serialNumber column both use it.
			record._MESSAGE_SEQUENCE = LogSequenceGenerator.getNext(record._INTF_ID);
			
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + record._MESSAGE_SEQUENCE + "]"
						+ "["+ record._INTF_ID +"]"
						+ "["+ record._GLOB_ID +"]"
						+ "["+ record._PROC_STEP +"] "
						+ record._IS_ERROR + ":" + record._hasMessageLog + ":" + record._hasTransactionLog);
			}
			
			// The error log is written with the record's original _PROC_ERR_MSG; only after that
			// is the field replaced by the derived message that the message and transaction logs
			// then use.
			if (record._IS_ERROR) {
				logToError(record);
				record._PROC_ERR_MSG = getErrorMessage(record._exception);
			} 

			if (record._hasMessageLog) logToMessage(record);
			if (record._hasTransactionLog) logToTransaction(record);
		} catch (Exception ex) {
			// Any failure, including one in message logging, closes the connection and clears
			// _initialized, so the next transaction write reconnects through init().
			release();
			throw ex;
		}
	}

	/**
	 * 오류 발생시 오류 로그에 오류 내용을 기록하는 로직
	 * @param record ONLINE_LOG
	 * 
	 */
	public void logToError(ONLINE_LOG record) {
		if (!_initialized)
			init();
		
		if (_ERROR != null) {
			StringBuilder err = new StringBuilder();
			err.append(record._SVR_NM).append("|");				// server name 
			// _PROC_CPLT_ILSI is split after its eighth character; a 14-character value gives an
			// 8-character date field and a 6-character time field, and a value shorter than 8
			// throws StringIndexOutOfBoundsException.
			err.append(record._PROC_CPLT_ILSI.substring(0, 8)).append("|");	// date
			err.append(record._PROC_CPLT_ILSI.substring(8)).append("|");	// time
			err.append(record._EAI_MDEL_ID).append("|");		// model id
			err.append(record._INTF_ID).append("|");			// interface id
			err.append(record._GLOB_ID).append("|");			// global id
			err.append(record._PROC_ERR_C).append("|");
			err.append(record._PROC_ERR_MSG).append("<!ISM_END!>");
			
			_ERROR.error(err.toString());
			
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("logToError() : " + err.toString());

			// A stack trace file is written only when the property is true and the record carries
			// an exception.
			if (Common.getPropertyBoolean("online.log.stackTrace.use")) {
				if (record._exception != null)
					printStackTrace(record._GLOB_ID, record._INTF_ID, record._PROC_STEP, record._exception);
			} else {
				DefaultLogger.logW("online.log.stackTrace.use false.");
			}
		} else {
			DefaultLogger.logE("ErrorLogger is null");
		}
	}

	public void printStackTrace(String txId, String intfId, String qSeq, Throwable t) {
		BufferedWriter writer = null;
		
		String newline = Utility.getLineSeparator();
		StringBuilder buf = new StringBuilder();
		
		try {
			// The base path defaults to $ISM_LOG after environment substitution, and the
			// subdirectory is "TO" plus the current yyyyMMdd, so there is one directory per day.
			String path = Common.replaceEnv(Common.getProperty("online.log.stackTrace.path", "$ISM_LOG"));
			String pathName = "TO" + Utility.getFormattedDate("yyyyMMdd", new Date());
			File file = new File(path, pathName);
			if (!file.exists()) {
				boolean rc = file.mkdirs();
				if (!rc) {
					DefaultLogger.logE("failed create stack trace directory : " + path);
					return;
				}
			}
			
			if (!file.isDirectory()) {
				DefaultLogger.logE("stack trace path[{}] is not directory.", file.getAbsolutePath());
				return;
			}
			
			// A value of zero or less means no limit. With the default of 50, the check runs
			// before each append, so 51 frames are written before the "....." marker.
			int maxLineCount = Common.getPropertyInt("online.log.stackTrace.maxCount", 50);
			int curLineCount = 0;
			
			buf.append(Utility.getFormattedDate("yyyy-MM-dd HH:mm:ss.SSS", new Date()))
					.append(" ").append(txId).append(":").append(intfId).append(":").append(qSeq)
					.append(" -------------------------------------------").append(newline);

			buf.append(t.getClass().getName())
					.append(" : ").append(t.getMessage()).append(newline);
			for (StackTraceElement elm : t.getStackTrace()) {
				if (maxLineCount > 0 && curLineCount > maxLineCount) {
					// maximum count check;
					buf.append("  .....").append(newline);
					break;
				}
				buf.append("  ").append(elm.toString()).append(newline);
				curLineCount++;
			}

			Throwable cause = t;
			
			// Each throwable in the cause chain gets its own frame counter, so every cause can add
			// up to maxLineCount+1 frames.
			while ((cause = cause.getCause()) != null) {
				curLineCount = 0;
				buf.append("Caused by ").append(cause.getClass().getName()).append(" : ").append(cause.getMessage()).append(newline);
				for (StackTraceElement elm : cause.getStackTrace()) {
					if (maxLineCount > 0 && curLineCount > maxLineCount) {
						// maximum count check
						buf.append("  .....").append(newline);
						break;
					}
					buf.append("  ").append(elm.toString()).append(newline);
					curLineCount++;
				}
			}

			// The null replacement and the space substitution apply only to the file name; the
			// header above has already printed the original txId.
			if (txId == null) {
				txId = "_";
			}
			
			txId = txId.replace(' ', '_');
			// The file is opened in append mode, so traces that share the same interface,
			// transaction and step build up in one file.
			writer = new BufferedWriter(new FileWriter(new File(file, intfId + "_" + txId + "_" + qSeq), true));
			writer.write(buf.toString());
			writer.flush();
			
		} catch (Exception e) {
			// Failures are only logged, so a stack trace that cannot be written never stops the
			// rest of the record's logging.
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			if (writer != null) {
				try { writer.close(); }
				catch (Exception ex) {}
			}
		}
	}
	
	/**
	 * Shared buffer reused by every logToMessage call; its text is copied with toString() before
	 * each enqueue, so clearing it later does not change queued entries.
	 */
	private StringBuilder messageBuilder = new StringBuilder();
	
	/**
	 * 전문 내용을 전문로그에 기록하는 로직
	 * @param record ONLINE_LOG
	 * 
	 */
	public void logToMessage(ONLINE_LOG record) {
		// Returns null when the interface ID's appender cannot be created, in which case this
		// record gets no message log.
		Category messageLogger = getMessageLogger(record._INTF_ID);
		if (messageLogger == null) {
			DefaultLogger.logE("MessageLogger is null");
			return;
		}
		
		StringBuilder header = new StringBuilder();

		// The header is ten pipe-delimited fields, and the message body and end marker follow it.
		header.append(record._MESSAGE_SEQUENCE).append("|");
		header.append(record._SVR_NM).append("|");				// server name 
		header.append(record._PROC_CPLT_ILSI.substring(0, 8)).append("|");	// date
		header.append(record._PROC_CPLT_ILSI.substring(8)).append("|");	// time
		header.append(record._EAI_MDEL_ID).append("|");		// model id
		header.append(record._INTF_ID).append("|");			// interface id
		header.append(record._PROC_STEP).append("|");		// process step
		header.append(record._GLOB_ID).append("|");			// global id
		header.append(record._PROC_SEQ).append("|");			// process sequence
		header.append(record._SVR_INDEX).append("|");		// server index
		
		// Boolean.getBoolean reads the system property "foreground"; unless it is "true", writes
		// go through the background thread.
		if (!Boolean.getBoolean("foreground")) {
			if (asyncWriter == null) {
				asyncWriter = new LogHandlerBakWriter(this);
				asyncWriter.start();
			}
			
			// A writer whose thread has ended is replaced, so entries are never queued to a thread
			// that will not drain them.
			if (!asyncWriter.isAlive()) {
				asyncWriter = new LogHandlerBakWriter(this);
				asyncWriter.start();
			}

			messageBuilder.setLength(0);
			messageBuilder.append(header.toString())
							.append(record._MSG_ALL)
							.append("<!ISM_END!>");
			asyncWriter.enqueue(messageLogger, messageBuilder.toString());
			
			if (isOneLog) {
				if (_ONE == null) {
					DefaultLogger.logE("OneMessageLogger is null");
					// On this path a missing one-message logger also skips the trace output at the
					// end of the method; the foreground path skips the copy without a message.
					return;
				}
				messageBuilder.setLength(0);
				// The copy is cut by bytes in the platform default charset. For example, with 512
				// and a 600-byte body, the first 512 bytes are decoded back into text, so a
				// multi-byte character split at the cut becomes a replacement character. A value
				// of zero or less keeps the whole body.
				int oneLength = Common.getPropertyInt("online.log.onemessage.length", 512);
				String logMessage = null;
				if (oneLength > 0) {
					byte[] rawData = record._MSG_ALL.getBytes();
					if (rawData.length > oneLength) {
						byte[] logData = new byte[oneLength];
						System.arraycopy(rawData, 0, logData, 0, logData.length);
						logMessage = new String(logData);
					} else {
						logMessage = record._MSG_ALL;
					}
					messageBuilder.append(header.toString())
					.append(logMessage)
					.append("<!ISM_END!>");
					
				} else  {
					messageBuilder.append(header.toString())
					.append(record._MSG_ALL)
					.append("<!ISM_END!>");
				}
				asyncWriter.enqueue(_ONE, messageBuilder.toString());
			}
		} else {
			messageBuilder.setLength(0);
			messageBuilder.append(header.toString())
							.append(record._MSG_ALL)
							.append("<!ISM_END!>");
			// The foreground path writes on the caller's thread; error() passes the INFO level set
			// on every appender logger.
			messageLogger.error(messageBuilder.toString());
			if (isOneLog && _ONE != null) {
				messageBuilder.setLength(0);
				int oneLength = Common.getPropertyInt("online.log.onemessage.length", 512);
				String logMessage = null;
				if (oneLength > 0) {
					byte[] rawData = record._MSG_ALL.getBytes();
					if (rawData.length > oneLength) {
						byte[] logData = new byte[oneLength];
						System.arraycopy(rawData, 0, logData, 0, logData.length);
						logMessage = new String(logData);
					} else {
						logMessage = record._MSG_ALL;
					}
					messageBuilder.append(header.toString())
					.append(logMessage)
					.append("<!ISM_END!>");
					
				} else  {
					messageBuilder.append(header.toString())
					.append(record._MSG_ALL)
					.append("<!ISM_END!>");
				}
				
				_ONE.error(messageBuilder.toString());
			}
		}
		
		// The trace shows whatever the buffer last held, which is the one-message copy when one
		// was built.
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("logToMessage() : " + messageBuilder.toString());
	}
	
	/**
	 * 트랜젝션 발생시 DB의 트랜젝션 테이블에 기록을 남기는 로직
	 * @param record ONLINE_LOG
	 * @throws SQLException
	 * 
	 */
	public void logToTransaction(ONLINE_LOG record) throws SQLException {
		if (!_initialized)
			init();
		
		// The table suffix is everything after the sixth character of _PROC_DT; an 8-character
		// value gives its last two characters. A value shorter than 6 throws.
		String nd = record._PROC_DT.substring(6);
		
		StringBuilder strData = new StringBuilder(); 
		
		// This quoted value list is only a readable copy for VERBOSE logs; the statement that runs
		// uses bound parameters.
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {

			strData.append(record._PROC_DT + "', ");
			strData.append(record._INTF_ID + "', ");
			strData.append(record._GLOB_ID + "', ");
			strData.append(record._SVC_CD + "', ");
			strData.append(record._XID_NM + "', ");
			strData.append(record._SVR_NM + "', ");

			strData.append(record._EAI_MDEL_ID + "', ");
			strData.append(record._PROC_STT_ILSI + "', ");
			strData.append(record._PROC_CPLT_ILSI + "', ");
			strData.append(record._PROC_STEP + "', ");
			strData.append(record._PROC_SEQ + "', ");

			strData.append((record._IS_ERROR == true?RST_FAIL:RST_SUCCESS) + "', ");
			strData.append(record._PROC_CTNT + "', ");
			strData.append(record._PROC_ERR_C + "', ");
			strData.append(record._PROC_ERR_MSG + "', ");
			strData.append(record._PROC_ERR_BIZ + "', ");
			
			strData.append(record._SVR_INDEX + "', ");
			strData.append("1.0', ");
			strData.append(record._MESSAGE_SEQUENCE + "' ");
		}

		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO LOG_REALTIME").append(nd);
		sb.append(" ( ");
		sb.append(presql);
		sb.append(") VALUES ( ");
		sb.append(postsql);
		sb.append(" )");

		String query = sb.toString();

		StringBuilder dsb = new StringBuilder();
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			dsb.append("INSERT INTO LOG_REALTIME").append(nd);
			dsb.append(" ( ");
			dsb.append(presql);
			dsb.append(") VALUES ( ");
			dsb.append(strData.toString());
			dsb.append(" )");
		}
		
		PreparedStatement pstmt = null;
		try {
			
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logN("query with data:" + dsb.toString());
				DefaultLogger.logN("query :" + query);
			}
			
			pstmt = _db.createPreparedStatement(query);
			
			if (pstmt == null) {
				throw new SQLException("failed create statement");
			}

			// query timeout은 30초로 설정한다.
			pstmt.setQueryTimeout(30);
			
			_db.setParameter(pstmt, 1, record._PROC_DT);
			_db.setParameter(pstmt, 2, record._INTF_ID);
			_db.setParameter(pstmt, 3, record._GLOB_ID);
			_db.setParameter(pstmt, 4, record._SVC_CD);
			_db.setParameter(pstmt, 5, record._XID_NM);
			_db.setParameter(pstmt, 6, record._SVR_NM);
			_db.setParameter(pstmt, 7, record._EAI_MDEL_ID);
			_db.setParameter(pstmt, 8, record._PROC_STT_ILSI);
			_db.setParameter(pstmt, 9, record._PROC_CPLT_ILSI);
			_db.setParameter(pstmt, 10, record._PROC_STEP);
			_db.setParameter(pstmt, 11, record._PROC_SEQ);
			_db.setParameter(pstmt, 12, record._IS_ERROR == true?RST_FAIL:RST_SUCCESS);
			_db.setParameter(pstmt, 13, record._PROC_CTNT);
			_db.setParameter(pstmt, 14, record._PROC_ERR_C);
			_db.setParameter(pstmt, 15, record._PROC_ERR_MSG);
			_db.setParameter(pstmt, 16, record._PROC_ERR_BIZ);
			_db.setParameter(pstmt, 17, record._SVR_INDEX);
			// The version column is always bound as the number 1.0.
			_db.setParameter(pstmt, 18, 1.0);
			_db.setParameter(pstmt, 19, record._MESSAGE_SEQUENCE);
			
			int cnt = 0;
			
			cnt = pstmt.executeUpdate(); 

			// An update that reports no inserted row is treated as a failure, like any
			// SQLException.
			if (cnt <= 0) {
				throw new SQLException("fail to execute query :" + query);
			}
			// Each record is committed on its own as soon as it is inserted.
			_db.commit();
		} catch (SQLException e) {
			DefaultLogger.logE(e, "fail to log - QUERY :" + query);
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) 
				DefaultLogger.logE(e, "fail to log - QUERY :" + dsb.toString());
			// Rethrown so that log() can release the connection.
			throw e;
		} finally {
			if (pstmt != null) pstmt.close();
		}
	}

	/**
	 * 로깅 관련 로거(오류 로거, 전문결과 로거, 트랜젝션로거)를 릴리즈 처리 하기 위한 로직
	 * 
	 */
	public void release() {
		
		// A connection that is no longer connected keeps its reference; init() overwrites it on
		// the next run.
		if (_db != null && _db.isConnected()) {
			_db.close();
			_db = null;
		}

		_initialized = false;
	}
	
	public void reset() {
		DefaultLogger.log("trying to close database.");
		release();
		
		try {
			// init() already catches its own errors, so this catch only sees errors that escape
			// its handler.
			init();
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to reconnect database.");
		}
	}
	
	/**
	 * 처리결과 메세지를 반환하기 위한 로직 오류 내용을 분석하여 오류메세지를 생성한다.
	 * @param e Exception
	 * @return String
	 * 
	 */
	private String getErrorMessage(Exception e) {
		// A record without an exception gets an empty message.
		if (e == null) return "";
		
		String message = null;
		
		message = e.getMessage();
		
		if (message == null || message.trim().length() == 0) {
			
			// A blank own message falls back to the message of the throwable returned by
			// Utility.findCause.
			Throwable cause = Utility.findCause(e);
			
			message = cause.getMessage();
		}
		
		DefaultLogger.logE("e.getMessage() [" + message + "]");
		
		if (message == null || message.trim().length() <= 0) {
		
			// When the message is still blank, only ISMException can produce text, from its error
			// code and params; other exceptions return the blank or null message unchanged.
			if (e instanceof ISMException) {
				ISMException ie = (ISMException) e;
				message = ErrorMessage.getMessage(ie.getErrorCode(), ie.getParams());
				DefaultLogger.logE("getErrorMessage() [" + message + "]");
			}
		}
		return message;
	}
	
	/**
	 * Static lock shared by all instances; it guards creation of the static error logger, the
	 * one-message logger and the per-interface loggers.
	 */
	private static Object syncObject = new Object();
	
	/**
	 * 인터페이스 ID별 로거를 반환하는 로직
	 * 고려해야 하는 상황이 있음.
	 * 1. interfaceID 로거가 오픈 된 상태인 경우 ( skip )
	 *   - _MESSAGES 에 이미 추가되어 있어야 함.
	 * 2. interfaceID 로거가 load 되지 않은 경우 ( load )
	 *   - _MESSAGES 에는 없는 경우
	 *   
	 * @param interfaceID String
	 * @return Category
	 * 
	 */
	private Category getMessageLogger(String interfaceID) {
		Category logger = null;
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) 
			DefaultLogger.logV("InterfaceID : " + interfaceID);
		
		// A null ID is only reported; the Hashtable lookup below then throws NullPointerException,
		// because Hashtable rejects null keys.
		if (interfaceID == null) {
			DefaultLogger.logE("interface id is null.");
		}
		
		logger = (Category) _MESSAGES.get(interfaceID);
        
        if (logger == null) {
	        // Checked again under the lock, so two threads that miss at the same time do not both
	        // attach an appender to the same named logger.
	        synchronized (syncObject) {
	        	logger = (Category) _MESSAGES.get(interfaceID);
	        
		        if (logger == null) {
					// 새 인터페이스 들을 처리하기 위해 Logger 를 Dynamic 하게 생성한다.
					try {
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("create online.log.message." + interfaceID);
						logger = LogManager.getLogger("online.log.message." + interfaceID);
						logger.addAppender(new MessageLogAppender(new PatternLayout("%m%n"), _mPath, interfaceID));
						logger.setLevel(Level.INFO);
						
						_MESSAGES.put(interfaceID, logger);
					} catch (Exception e) {
						DefaultLogger.logE(e, "fail to create Message Logger - " + interfaceID);
						// A failed logger is not cached, so the next record for this interface
						// tries to create it again.
						logger = null;
					}
				}
	        }
        }
		
		return logger;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Interrupting the writer ends this instance's background message thread.
		if (asyncWriter != null) {
			asyncWriter.interrupt();
		}
		destroyed = true;
	}
}
