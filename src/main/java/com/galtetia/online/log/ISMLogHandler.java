/*
 * Records each online processing step to up to three outputs: an error file, a per-interface
 * message file and a row in a database table. log gives the step a sequence number and then calls
 * logToError, logToMessage and logToTransaction in that order, as the flags on the ONLINE_LOG
 * select. init creates the directories, gets the database connection and builds the column and
 * placeholder lists for the insert. It is guarded by _initialized, so its work runs once until
 * release clears the flag. Message lines go through a background ISMLogWriter thread unless the
 * foreground system property is set. The error writer and the table of message writers are static
 * and shared by every instance.
 */
package com.galtetia.online.log;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.database.ConnectionStatusListener;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;

public class ISMLogHandler implements ConnectionStatusListener, ILogHandler {
  /**
   * Per instance and read by this instance's writer; set false on each queued message and true
   * when this instance is finalized.
   */
  public volatile boolean destroyed = false;
  /**
   * Values stored in the resultCode column: 9 when the log is an error and 1 otherwise.
   */
  public static final String RST_SUCCESS = "1";
  public static final String RST_FAIL = "9";

  /**
   * Shared by every instance; created on the first error and re-initialised with the path and date
   * on each error log.
   */
  private static ErrorWriter _error = null;
  /**
   * Maps an interface id to its LogWriter; it is static, so all instances share one writer per
   * interface.
   */
  private static Hashtable _MESSAGES = null;

  /**
   * Returns a new handler on each call, and each one gets its own connection through init in the
   * constructor.
   */
  public static ISMLogHandler getInstance() {
    return new ISMLogHandler();
  }

  private CommonDatabase _db = null;
  private String _ePath = null;
  private boolean _initialized = false;
  private String _mPath = null;
  private DBCommon _props;

  private ISMLogWriter messageWriter = null;

  // column list and matching placeholders for the transaction insert
  StringBuffer post = new StringBuffer();
  StringBuffer pre = new StringBuffer();

  public ISMLogHandler() {
    try {
      Common.init();
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    _ePath = Common.replaceEnv(Common.getProperty("online.log.error.path"));
    _mPath = Common.replaceEnv(Common.getProperty("online.log.message.path"));
    DBCommon p =
        Common.getResourceDB(Common.getProperty("online.log.transaction.resource"));
    // _props receives a copy of only the listed connection fields from the configured resource.
    _props = new DBCommon();

    _props._MASTER_HOST = p._MASTER_HOST;
    _props._MASTER_PORT = p._MASTER_PORT;
    _props._SID = p._SID;
    _props._USER = p._USER;
    _props._PASSWORD = p._PASSWORD;
    _props._CONNECTION_URL = p._CONNECTION_URL;
    _props._BACKUP_HOST = p._BACKUP_HOST;
    _props._JDBC_TYPE = p._JDBC_TYPE;
    init();
  }

  /**
   * Synchronized so that concurrent first calls do not both create directories and connections.
   * Any failure, such as a directory that cannot be created or a missing connection, is logged
   * rather than thrown. It leaves _initialized false, so the next call of init, logToError or
   * logToTransaction tries again.
   */
  public synchronized void init() {
    if (_initialized)
      return;
    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
      DefaultLogger.logN("initialize LogHandler");
    try {

      /**
       * initialize error output path
       */
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
        DefaultLogger.logN("check Error Log path :" + _ePath);
      File f = new File(_ePath);
      if (!f.exists()) {
        if (!f.mkdirs()) {
          throw new IllegalArgumentException("illegal ErrorLog Path '" + _ePath
              + "'");
        } else {
          if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
            DefaultLogger.logN("create Error Log path...");
        }
      }

      /**
       * initialize message output path
       */
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
        DefaultLogger.logN("check Message Log path :" + _mPath);
      f = new File(_mPath);
      if (!f.exists()) {
        if (!f.mkdirs()) {
          throw new IllegalArgumentException("illegal MessageLog Path '" + _mPath
              + "'");
        } else {
          if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
            DefaultLogger.logN("create Message Log path...");
        }
      }

      // Created once for the whole class and kept across release and init.
      if (_MESSAGES == null) {
        _MESSAGES = new Hashtable();
      }

      /**
       * initialize transaction output Database
       */
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
        DefaultLogger.logN("check Transaction Log");
      try {
        _db =
            ConnectionManager2.getInstance().getConnection(
                "online.log.transaction.resource");
      } catch (Exception e) {
        DefaultLogger.logE(e, "fail to create Transaction Logger");
        // Rethrown so that the outer catch marks the handler as not initialised.
        throw e;
      }

      // Rebuilt on each run of init, so the lists do not grow when the handler initialises again.
      pre = new StringBuffer();
      post = new StringBuffer();

      // Nineteen columns, each paired with one placeholder. Their order is the parameter order 1
      // to 19 in logToTransaction, so a column added here needs a matching setParameter there.
      pre.append("processDate,");
      post.append("?,");

      pre.append("integrationServiceId,");
      post.append("?,");

      pre.append("globalId,");
      post.append("?,");

      pre.append("serviceCode,");
      post.append("?,");

      pre.append("xid,");
      post.append("?,");

      pre.append("serverName,");
      post.append("?,");

      pre.append("modelId,");
      post.append("?,");

      pre.append("startTime,");
      post.append("?,");

      pre.append("endTime,");
      post.append("?,");

      pre.append("stepIndex,");
      post.append("?,");

      pre.append("processSequence,");
      post.append("?,");

      pre.append("resultCode,");
      post.append("?,");

      pre.append("processContents,");
      post.append("?,");

      pre.append("errorCode,");
      post.append("?,");

      pre.append("errorMessage,");
      post.append("?,");

      pre.append("errorBusinessCode,");
      post.append("?,");

      pre.append("serverIndex,");
      post.append("?,");

      pre.append("version,");
      post.append("?,");

      // The last column and placeholder have no trailing comma, which closes both lists.
      pre.append("serialNumber");
      post.append("?");

      _initialized = true;
    } catch (Exception e) {
      DefaultLogger.logE(e, "fail to initialize LogHandler");
      _initialized = false;
    }
  }

  public void log(ONLINE_LOG log) throws Exception {
    try {
      // The sequence number is taken per interface id and set before any output, so all three
      // outputs carry the same number.
      log._MESSAGE_SEQUENCE = LogSequenceGenerator.getNext(log._INTF_ID);
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        DefaultLogger.logN("[" + log._MESSAGE_SEQUENCE + "][" + log._INTF_ID
            + "][" + log._GLOB_ID + "][" + log._PROC_STEP + "] " + log._IS_ERROR
            + ":" + log._hasMessageLog + ":" + log._hasTransactionLog);

      }
      if (log._IS_ERROR) {
        // logToError runs before the message is derived from the exception. The error file
        // therefore gets whatever _PROC_ERR_MSG held on entry, while the database row gets the
        // derived text.
        logToError(log);
        log._PROC_ERR_MSG = getErrorMessage(log._exception);
      }
      if (log._hasMessageLog)
        logToMessage(log);
      if (log._hasTransactionLog)
        logToTransaction(log);
    } catch (Exception e) {
      // Any failure drops the connection and clears _initialized, so the next log call reconnects;
      // the exception still reaches the caller.
      release();
      throw e;
    }
  }

  public void logToError(ONLINE_LOG log) throws Exception {
    init();
    if (_error == null) {
      _error = new ErrorWriter();
    }
    // Re-initialised on each call with this log's processing date.
    _error.init(_ePath, log._PROC_DT);
    if (_error != null) {
      StringBuffer buf = new StringBuffer();
      buf.append(log._SVR_NM + "|");
      // _PROC_CPLT_ILSI is split after its eighth character; for example, a 14-character value
      // gives fields of 8 and 6 characters. A value shorter than 8 characters throws
      // StringIndexOutOfBoundsException.
      buf.append(log._PROC_CPLT_ILSI.substring(0, 8) + "|");
      buf.append(log._PROC_CPLT_ILSI.substring(8) + "|");
      buf.append(log._EAI_MDEL_ID + "|");
      buf.append(log._INTF_ID + "|");
      buf.append(log._GLOB_ID + "|");
      buf.append(log._PROC_ERR_C + "|");
      // Records end with the <!ISM_END!> marker instead of a line break.
      buf.append(log._PROC_ERR_MSG + "<!ISM_END!>");
      _error.write(buf.toString());
      if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
        DefaultLogger.logV("logToError() : " + buf.toString());
      // Stack traces are written to separate files only when online.log.stackTrace.use is true;
      // otherwise a warning is logged on every error.
      if (Common.getPropertyBoolean("online.log.stackTrace.use")) {
        if (log._exception != null) {
          printStackTrace(log._GLOB_ID, log._INTF_ID, log._PROC_STEP,
              log._exception);
        }
      } else {
        DefaultLogger.logW("online.log.stackTrace.use false.");
      }
    } else {
      DefaultLogger.logE("ErrorLogger is null");
    }
  }

  /**
   * Appends the exception and its chain of causes to a file named service_global_step under a TO
   * directory named for today's yyyyMMdd. All failures are logged and swallowed, so the caller's
   * error logging goes on.
   */
  public void printStackTrace(String globalId, String servieId, String stepIndex,
      Throwable t) {
    Writer out = null;
    String lineSep = Utility.getLineSeparator();
    StringBuilder trace = new StringBuilder();

    try {

      String stackTracePath =
          Common.replaceEnv(Common.getProperty("online.log.stackTrace.path",
              "$ISM_LOG"));
      String today = Utility.getFormattedDate("yyyyMMdd", new Date());

      File path = new File(stackTracePath, "TO" + today);
      if (!path.exists())
        if (!path.mkdirs()) {
          DefaultLogger.logE("failed create stack trace directory : "
              + stackTracePath);
          return;
        }

      if (!path.isDirectory()) {
        DefaultLogger.logE("stack trace path[{}] is not directory.",
            path.getAbsolutePath());
        return;
      }
      // With the default of 50, the check i > 50 lets frames 0 to 50 through, which is 51 frames,
      // and then writes "  ....." and stops. A count of zero or less prints every frame.
      int maxStackTrace =
          Common.getPropertyInt("online.log.stackTrace.maxCount", 50);
      int i = 0;

      trace.append(
          Utility.getFormattedDate("yyyy-MM-dd HH:mm:ss.SSS", new Date())).append(
          " [").append(globalId).append("]").append(servieId).append(":").append(
          stepIndex).append(" -------------------------------------------").append(
          lineSep);
      trace.append(t.getClass().getName()).append(" : ").append(t.getMessage()).append(
          lineSep);
      StackTraceElement[] line = t.getStackTrace();

      for (StackTraceElement ele : line) {
        if ((maxStackTrace > 0) && (i > maxStackTrace)) {
          trace.append("  .....").append(lineSep);
          break;
        }
        trace.append("  ").append(ele.toString()).append(lineSep);
        i++;
      }

      while ((t = t.getCause()) != null) {
        trace.append("Caused by ").append(t.getClass().getName()).append(" : ").append(
            t.getMessage()).append(lineSep);
        // The counter restarts for each cause, so each one gets its own frame limit.
        i = 0;
        for (StackTraceElement ele : t.getStackTrace()) {
          if ((maxStackTrace > 0) && (i > maxStackTrace)) {
            trace.append("  .....").append(lineSep);
            break;
          }
          trace.append("  ").append(ele.toString()).append(lineSep);
          i++;
        }
      }

      // Spaces in the global id become underscores in the file name; for example, "A B" gives
      // service_A_B_step.
      globalId = globalId.replace(' ', '_');
      // Opened in append mode, so repeated errors for the same service, id and step collect in one
      // file.
      out =
          new BufferedWriter(new FileWriter(new File(path, servieId + "_" + globalId
              + "_" + stepIndex), true));

      out.write(trace.toString());
      out.flush();
    } catch (Exception e) {
      DefaultLogger.logE(e, e.getMessage());
    } finally {
      if (out != null)
        try {
          out.close();
        } catch (Exception e) {
        }
    }

  }

  public void logToMessage(ONLINE_LOG log) throws Exception {
    LogWriter logger = getMessageLogger(log._INTF_ID, log._PROC_DT);
    StringBuffer buf = new StringBuffer();
    // Pipe-separated fields; the completion time is split after eight characters, as in the error
    // record.
    buf.append(log._MESSAGE_SEQUENCE + "|");
    buf.append(log._SVR_NM + "|");
    buf.append(log._PROC_CPLT_ILSI.substring(0, 8) + "|");
    buf.append(log._PROC_CPLT_ILSI.substring(8) + "|");
    buf.append(log._EAI_MDEL_ID + "|");
    buf.append(log._INTF_ID + "|");
    buf.append(log._PROC_STEP + "|");
    buf.append(log._GLOB_ID + "|");
    buf.append(log._PROC_SEQ + "|");
    buf.append(log._SVR_INDEX + "|");
    buf.append(log._MSG_ALL + "<!ISM_END!>");

    // Boolean.getBoolean reads the system property foreground; unless it is set to true, the line
    // is handed to the background writer.
    if (!Boolean.getBoolean("foreground")) {

      // The writer thread is created on first use and replaced if it has ended, so enqueue goes to
      // a thread that was alive when checked.
      if (messageWriter == null) {
        messageWriter = new ISMLogWriter(this);
        messageWriter.start();
      }

      if (!messageWriter.isAlive()) {
        messageWriter = new ISMLogWriter(this);
        messageWriter.start();
      }

      messageWriter.enqueue(logger, buf.toString());
      destroyed = false;
    } else { // only foreground mode
      // In foreground mode the calling thread writes the line itself.
      logger.write(buf.toString());
    }
    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
      DefaultLogger.logT("logToMessage() : " + buf.toString());
  }

  public void logToTransaction(ONLINE_LOG log) throws SQLException {
    init();

    // Table suffix: the processing date from index 6 onward. For example, an 8-character YYYYMMDD
    // value yields its two day digits, so rows go to LOG_REALTIME followed by those digits. The
    // suffix is placed in the SQL text because a table name cannot be a bound parameter.
    String postfix = log._PROC_DT.substring(6);

    StringBuffer buf_temp = new StringBuffer();
    // buf_temp and QUERY_1 are a readable form of the insert with the values written inline. They
    // are built only at VERBOSE level and used only in log messages, while QUERY is what runs.
    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
      buf_temp.append(log._PROC_DT + "', ");
      buf_temp.append(log._INTF_ID + "', ");
      buf_temp.append(log._GLOB_ID + "', ");
      buf_temp.append(log._SVC_CD + "', ");
      buf_temp.append(log._XID_NM + "', ");
      buf_temp.append(log._SVR_NM + "', ");
      buf_temp.append(log._EAI_MDEL_ID + "', ");
      buf_temp.append(log._PROC_STT_ILSI + "', ");
      buf_temp.append(log._PROC_CPLT_ILSI + "', ");
      buf_temp.append(log._PROC_STEP + "', ");
      buf_temp.append(log._PROC_SEQ + "', ");
      buf_temp.append((log._IS_ERROR ? "9" : "1") + "', ");
      buf_temp.append(log._PROC_CTNT + "', ");
      buf_temp.append(log._PROC_ERR_C + "', ");
      buf_temp.append(log._PROC_ERR_MSG + "', ");
      buf_temp.append(log._PROC_ERR_BIZ + "', ");
      buf_temp.append(log._SVR_INDEX + "', ");
      buf_temp.append("1.0" + "', ");
      buf_temp.append(log._MESSAGE_SEQUENCE + "' ");
    }

    String TBL_SUFFIX = postfix;

    StringBuffer QUERY = new StringBuffer();
    QUERY.append("INSERT INTO LOG_REALTIME" + TBL_SUFFIX);
    QUERY.append(" ( ");
    QUERY.append(pre.toString());
    QUERY.append(") VALUES ( ");
    QUERY.append(post.toString());
    QUERY.append(" )");

    StringBuffer QUERY_1 = new StringBuffer();
    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
      QUERY_1.append("INSERT INTO LOG_REALTIME" + TBL_SUFFIX);
      QUERY_1.append(" ( ");
      QUERY_1.append(pre.toString());
      QUERY_1.append(") VALUES ( ");
      QUERY_1.append(buf_temp.toString());
      QUERY_1.append(" )");

    }

    PreparedStatement p = null;
    try {

      if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
        DefaultLogger.logN("query with data:" + QUERY_1.toString());
      }
      if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
        DefaultLogger.logN("query : " + QUERY.toString());
      }
      p = _db.createPreparedStatement(QUERY.toString());

      // Parameters follow the column order built in init: index 12 is the result code and index 18
      // is a fixed version of 1.0.
      _db.setParameter(p, 1, log._PROC_DT);
      _db.setParameter(p, 2, log._INTF_ID);
      _db.setParameter(p, 3, log._GLOB_ID);
      _db.setParameter(p, 4, log._SVC_CD);
      _db.setParameter(p, 5, log._XID_NM);
      _db.setParameter(p, 6, log._SVR_NM);
      _db.setParameter(p, 7, log._EAI_MDEL_ID);
      _db.setParameter(p, 8, log._PROC_STT_ILSI);
      _db.setParameter(p, 9, log._PROC_CPLT_ILSI);
      _db.setParameter(p, 10, log._PROC_STEP);
      _db.setParameter(p, 11, log._PROC_SEQ);
      _db.setParameter(p, 12, log._IS_ERROR ? RST_FAIL : RST_SUCCESS);
      _db.setParameter(p, 13, log._PROC_CTNT);
      _db.setParameter(p, 14, log._PROC_ERR_C);
      _db.setParameter(p, 15, log._PROC_ERR_MSG);
      _db.setParameter(p, 16, log._PROC_ERR_BIZ);
      _db.setParameter(p, 17, log._SVR_INDEX);
      _db.setParameter(p, 18, 1.0);
      _db.setParameter(p, 19, log._MESSAGE_SEQUENCE);

      int count = p.executeUpdate();
      // An insert that affects no row becomes an SQLException, so log releases the connection.
      if (count <= 0) {
        throw new SQLException("fail to execute query :" + QUERY.toString());
      }
      // Committed per row, and only after the insert succeeded.
      _db.commit();
    } catch (SQLException e) {
      DefaultLogger.logE("fail to log - QUERY : " + QUERY.toString());
      DefaultLogger.logE(e, "fail to log - QUERY : " + QUERY_1.toString());
      // Rethrown after both forms of the query are logged; the statement is still closed in
      // finally.
      throw e;
    } finally {
      if (p != null) {
        p.close();
      }
    }
  }

  /**
   * Closes the connection only while it is connected. _initialized is cleared in every case, so
   * the next init gets a connection and rebuilds the column lists.
   */
  public void release() {
    if (_db != null && _db.isConnected()) {
      _db.close();
      _db = null;
    }
    _initialized = false;
  }

  /**
   * Drops and reopens the connection; a failed reconnect is logged and not thrown.
   */
  public void reset() {
    DefaultLogger.log("trying to close database.");
    release();
    try {
      init();
    } catch (Exception e) {
      DefaultLogger.logE(e, "failed to reconnect database.");
    }
  }

  /**
   * Returns an empty string when there is no exception. When an ISMException has a null or blank
   * message, such as one made only of spaces, the text is looked up from its error code and
   * parameters.
   */
  private String getErrorMessage(Exception e) {
    if (e == null)
      return "";
    String msg = e.getMessage();
    DefaultLogger.logE("e.getMessage() [" + msg + "]");
    if ((msg == null || msg.trim().length() <= 0)
        && e instanceof ISMException) {
      ISMException ex = (ISMException) e;
      msg = ErrorMessage.getMessage(ex.getErrorCode(), ex.getParams());
      DefaultLogger.logE("getErrorMessage() [" + msg + "]");
    }
    return msg;
  }

  private LogWriter getMessageLogger(String intf, String date)
      throws IOException, FileNotFoundException {
    // One LogWriter per interface id is reused; it is re-initialised with the date on every lookup
    // and then stored back.
    LogWriter logger = (LogWriter) _MESSAGES.get(intf);
    if (logger == null) {
      logger = new LogWriter();
    }
    logger.init(intf, date);
    _MESSAGES.put(intf, logger);
    return logger;
  }

  protected void finalize() throws Throwable {
    super.finalize();
    // Interrupts the background writer and returns the connection to ConnectionManager2 under the
    // same resource key used in init.
    if (messageWriter != null) {
      messageWriter.interrupt();
    }
    if (_db != null) {
      ConnectionManager2.getInstance().freeConnection("online.log.transaction.resource", _db);
    }
    destroyed = true;
  }

}
