/*
 * Runs batch SQL through connections borrowed from a named pool and writes result rows as
 * separator-delimited lines into files under a configured fetch directory, one file per block of
 * fetchSize rows. configure and setRuleFields precede the query calls. getDataCount counts a
 * query's rows, and queryInForeground and queryInBackground take such a total to size the file
 * list. The built-in path runs saveRecordDataAsync, which names the files and notifies the waiting
 * caller, then processPartition, which streams the result set into them, resuming after finished
 * files. A set QueryHandler class takes over counting, querying and file lookup instead.
 */
package com.galtetia.batch.handler.db;

import com.galtetia.batch.progress.BStatus;
import com.galtetia.batch.util.RuleUtil;
import com.galtetia.common.Common;
import com.galtetia.common.ProgressReporter;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.HandleException;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.handler.QueryHandler;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.Field;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

public final class DBHandler2 {
    
    /**
     * One reporter instance is shared by all handlers; processPartition hands it the same
     * progressStatus object on every send.
     */
    private static ProgressReporter progressSender = ProgressReporter.getInstance();
    
    /**
     * 저장 항목 구분자
     */
    private String columnSeparator = "\u0014";
    
    /**
     * 저장될 디렉토리 위치
     */
    private String fetchDirectory;
    
    /**
     * fetch 사이즈가 지정되지 않았을 경우 사용될 기본값
     */
    int defaultFetchSize = 10000;
    
    /** 사용자 정의 쿼리 핸들러 */
    private QueryHandler queryHandler;
    
    
    /**
     * Passed to RuleUtil.getInstance in processPartition, which decides from it whether each
     * written line is validated.
     */
    String ruleId;
    
    /**
     * Name of the connection pool every method borrows from and returns to through
     * ConnectionManager.
     */
    private String poolName;
    
    /**
     * Logical names of the current run's result files. saveRecordDataAsync fills it with one name
     * per block and saveRecordData with a single name. getResultFiles, findRealFileIndex and
     * processPartition read it. It is null until one of the two save methods has run.
     */
    private String[] resultFiles;
    
    /**
     * Absolute directory of the current run, assigned in processPartition before findRealFileIndex
     * checks which result files already exist there.
     */
    private String saveDirectory;
    
    /**
     * Counts attempts, not extra retries: with 3, executeUpdateWithRetry and getDataCount try at
     * most three times. configure overwrites this and the wait below with whatever it is given.
     */
    private int retryCount = 3;
    /**
     * Milliseconds slept between attempts; 0 means the next attempt starts immediately.
     */
    private int retryWaitMillis = 0;
    
    
    /**
     * Column definitions matched by position to the query's columns. processPartition rejects a
     * result whose column count differs, so these must be set before the built-in query path runs.
     */
    private Field[] ruleFields;
    /**
     * Time of the last progress send, used to throttle sends to at most one per 50 ms.
     */
    private long lastNotifyTime = 0;
    /**
     * Reused progress record: processPartition resets its fields at the start of a run and
     * afterwards only advances currentTime and currentCount.
     */
    private BStatus progressStatus = new BStatus();

    /** set by QueryTask when its query has run */
    private volatile boolean queryRunning = false;

    /**
     * Only stores the flag; the field is volatile, so a value written by another thread is visible
     * to this one.
     */
    void setQueryRunning(boolean queryRunning) {
        this.queryRunning = queryRunning;
    }
    
    
    /** 사용자 정의 쿼리 핸들러 클래스를 생성한다.*/
    public static QueryHandler createQueryHandler(String handlerClass) throws HandleException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBHandler.getQueryHandler(String)");
        
        QueryHandler handler = null;
        // A null or blank class name yields null, which callers treat as no handler, so the
        // built-in query path is used.
        if (handlerClass != null && handlerClass.trim().length() > 0) {
            try {
                // The class needs an accessible no-argument constructor. A class that is not a
                // QueryHandler gets past the three catches below and fails the cast with an
                // unchecked ClassCastException, which is not wrapped.
                handler = (QueryHandler)Class.forName(handlerClass).newInstance();
            } catch (ClassNotFoundException cnf) {
                throw new HandleException(ErrorCode.DB_QUERY_HANDLER, "handler class["+handlerClass+"] not found", cnf);
            } catch (InstantiationException ie) {
                throw new HandleException(ErrorCode.DB_QUERY_HANDLER, "handler class["+handlerClass+"] instantiation failed", ie);
            } catch (IllegalAccessException iae) {
                throw new HandleException(ErrorCode.DB_QUERY_HANDLER, "handler class["+handlerClass+"] illegalAccess", iae);
            }
        }
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBHandler.getQueryHandler(String)");
        return handler;
    }
    
    
    /** 생성자 */
    public DBHandler2(String ruleId, String connectionPoolName) {
        // No database work happens here. configure must still run to set the fetch directory
        // before any file can be written.
        this.ruleId = ruleId;
        this.poolName = connectionPoolName;
    }
    
    /**
     * Procedure 를 호출한다.
     * @param procedureQuery
     * @return Procedure 실행이후 결과 집합이 있는경우 결과의 수를 반환한다. 결과 집합이 없는 경우 "0"(zero) 을 반환한다.
     * @throws HandleException
     */
    public final int callProcedure (String procedureQuery) throws HandleException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBHandler.callProcedure(String)");
     
        // The statement is closed in finally; by JDBC rules, closing it also closes the result set
        // read below.
        CallableStatement cs = null;
        ResultSet rs = null;
        boolean result;
        int resultSetCount=0;
        
        CommonDatabase database = null;
        
        try {
            database = ConnectionManager.getInstance().getConnection(poolName);
            cs = database.createCallableStatement(procedureQuery);
            
            // The boolean from execute is only logged. The result set is fetched regardless and
            // may be null for a procedure that returns none.
            result = cs.execute();
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                DefaultLogger.logN(procedureQuery+" : "+result);
            
            rs = cs.getResultSet();
            
            if (rs == null) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                    DefaultLogger.logN("procedure call result is null");
            } else {
                // Only the first result set is consumed, and only its row count is kept; the row
                // values are discarded. A procedure returning 5 rows yields 5, and one with no
                // result set yields 0.
                while (rs.next()) {
                    resultSetCount++;
                }
            }
        } catch (SQLException se) {
            // SQL errors keep the driver's vendor error code in the HandleException.
            throw new HandleException (se.getErrorCode(), se.getMessage(), se);
        } catch (ISMException ise) {
            throw new HandleException (ise.getErrorCode(), ise.getMessage(), ise);
        } finally {
            if (cs != null) try { cs.close(); } catch (Exception e) { }
            if (database != null) ConnectionManager.getInstance().freeConnection(poolName, database);
        }
        
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("< DBHandler.callProcedure(String)");
        
        return resultSetCount;
    }
    
    /**
     * Runs one update statement and returns the driver's update count. It retries on any exception
     * up to retryCount attempts, sleeping retryWaitMillis between them. With retryCount 3,
     * failures on attempts 1 and 2 are logged and retried, and a failure on attempt 3 throws
     * DB_CONNECTION_RETRY_FAIL. With retryCount 0 or less the loop never runs and -1 is returned.
     */
    public final int executeUpdateWithRetry(String sql, int queryTimeout) throws HandleException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBHandler.executeUpdate2(String, int)");
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("pre or post Task. sql ["+sql+"]");
        
        //재시도 횟수
        int i = 0;
        
        //리턴값
        int updateCount = -1;
        
        CommonDatabase database = null;
        
        try {
            // updateCount starts at -1, so any successful executeUpdate result (0 or more) ends
            // the loop.
            while (updateCount<0 && i < retryCount) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN ((i+1)+"th task retry");
                // A connection closed by handleConnectionError was set to null, so a fresh one is
                // borrowed for this attempt; otherwise the same connection is reused.
                if (database == null) {
                    database = ConnectionManager.getInstance().getConnection(poolName);
                }
                Statement st = null;
                try {
                    // createStatement reconnects a disconnected connection and applies the
                    // timeout, 600 seconds when queryTimeout is not positive.
                    st = createStatement (database, queryTimeout);
                    updateCount = st.executeUpdate (sql);
                } catch (Exception e) {
                    //retry count 만큼 시도했다면 실패로 처리하고 종료
                    if (i>=retryCount-1) {
                        String msg = "exception during task["+e.getMessage()+"]. error count exceeds the retry count["+retryCount+"]. stop retry";
                        DefaultLogger.logE(e, msg);
                        throw new HandleException(ErrorCode.DB_CONNECTION_RETRY_FAIL, msg);
                    }
                    
                    //접속에러가 발생하면 connection을 close하고 null로 설정
                    boolean closed = handleConnectionError(database, e);
                    if (closed) {
                        database = null;
                    }
                    
                    DefaultLogger.logE(e, 
                            "exception during task["+e.getMessage()+"] wait for "+retryWaitMillis+"ms before retry.");
                } finally {
                    // Only the statement is closed per attempt. The connection is kept for the
                    // next attempt and returned once in the outer finally.
                    releaseResource(null, st, null, null);
                }
                
                //재시도
                if (updateCount < 0) {
                    try { Thread.sleep(retryWaitMillis); } catch (InterruptedException ie) { }
                    //재시도 횟수 +1
                    i++;
                }
            }
            
            
        } catch (ISMException ise) {
            throw new HandleException (ise.getErrorCode(), ise.getMessage(), ise);
        } finally {
            // A connection closed after a connection error is no longer referenced here, so it is
            // not handed back to the pool.
            if (database != null) ConnectionManager.getInstance().freeConnection(poolName, database);
        }
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
            DefaultLogger.logT("< DBHandler.executeUpdate2(String, int)");
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
            DefaultLogger.logT("< DBHandler.executeUpdate2(String, int)");
        
        return updateCount;
    }
    
    
    /**
     * Counts the rows a query would return by wrapping it in a COUNT(*) query, run either through
     * the user handler or directly with connection-error retries. Example: for database type 1 and
     * query SELECT A FROM T, the executed text is SELECT COUNT(*) FETCH_DATA_COUNT FROM (SELECT A
     * FROM T) AS X. Parameter values are bound in order to the wrapped query's placeholders.
     */
    public final int getDataCount(String query, NameValue[] param, int queryTimeout) throws HandleException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBHandler.getCount(String, NameValue[], int)");
        
        //카운트 쿼리 결과 컬럼의 레이블
        final String dataCountLabelName = "FETCH_DATA_COUNT";
        
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("prepared query ["+query+"]["+(param == null? "0" : ""+param.length+"]"));
        }
        CommonDatabase database = null;
        int dataCount = 0;
        
        try {
            database = ConnectionManager.getInstance().getConnection(poolName);
            
            int dbType = database.getDBType();
            
            //DB 종류에 따라 카운트 쿼리를 구성한다.
            String secondQuery = "SELECT COUNT(*) "+dataCountLabelName+" FROM ("+(query)+")";
            // Derived-table syntax differs per database type. Types 1, 3, 6 and 7 get an AS X
            // alias, type 2 wraps the query in TABLE(multiset(...)) X, and type 4 gets a bare X
            // alias. Any other type keeps the subquery without an alias.
            if (dbType == 1 || dbType == 7 || dbType == 3 || dbType == 6) {
                secondQuery += " AS X";
            }
            
            if (dbType == 2) {
                secondQuery = "SELECT COUNT(*) "+dataCountLabelName+" FROM TABLE (multiset("
                        +(query)+")) X";
            }
            if (dbType == 4) {
                secondQuery = "SELECT COUNT(*) "+dataCountLabelName+" FROM ("
                +(query)+") X";
            }
            
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("COUNT QUERY : "+secondQuery);
            
            //카운트 쿼리를 실행하기 전에 파라미터를 제대로 가져 왔는지 다시 로그로 출력한다.
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("prepared count query ["+secondQuery+"]["+(param == null? "0" : ""+param.length));
            }
            
            //handler class 가 존재할 경우 쿼리 핸들러 클래스를 통해서 데이터 수를 가져온다.
            if (queryHandler != null) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("Handler class not null. use handler class to get data count");
                }
                
                // The handler receives the already wrapped count query. The parameters and the
                // retry loop are not used on this path.
                dataCount = queryHandler.getCount(database, secondQuery);
            } else {
                //핸들러 클래스가 없을 경우는 쿼리 결과를 가져오는 방식으로 처리한다.
                int maxDataCount = -1;
                // maxDataCount stays -1 until a count row is read. A count of 0 therefore still
                // ends the loop, while a result with no rows at all causes another attempt.
                for (int i=0; maxDataCount<0 && i < retryCount; i++) {
                    if (database == null) {
                        database = ConnectionManager.getInstance().getConnection(poolName);
                    }
                    
                    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN ((i+1)+"th count query processing.");
                    
                    Statement st = null;
                    PreparedStatement st2 = null;
                    ResultSet rs = null;
                    try {
                        // No parameters, or an empty array, means a plain statement; otherwise a
                        // prepared statement is built.
                        if (param == null || param.length <= 0) {
                            st = createStatement(database, queryTimeout);
                            rs = st.executeQuery (secondQuery);
                        } else {
                            st2 = createPreparedStatement (database, secondQuery, queryTimeout);
                            for (int u = 0; param != null && u < param.length; u++) {
                                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                                    DefaultLogger.logN ("prepared count query ["+param[u].value+"]");
                                // Each value is cast to String, so NameValue values must be
                                // strings; placeholder positions are 1-based.
                                database.setParameter(st2, u+1, (String)param[u].value);
                            }
                            rs = st2.executeQuery();
                        }
                        // If several rows come back, the first column of the last row wins.
                        while (rs.next()) {
                            maxDataCount = rs.getInt(1);
                        }
                    } catch (Exception e) {
                        //retry count 만큼 시도했다면 실패로 처리하고 exception을 저장한다.
                        if (i>=retryCount-1) {
                            String msg = "exception occurred during get data count["+e.getMessage()+"] retry count ["+retryCount+"] reached max. no more processing";
                            DefaultLogger.logE(e, msg);
                            throw new HandleException(ErrorCode.DB_CONNECTION_RETRY_FAIL, msg);
                        }
                        
                        //접속에러가 발생하면 connection을 close하고 null로 설정
                        boolean closed = handleConnectionError(database, e);
                        if (closed) {
                            database = null;
                        }
                        //DB 접속 에러만 대응한다.(그외는 에러시 retry 처리 안함.)
                        if (Utility.isDBConnectionError(e) == true) {
                            
                            DefaultLogger.logE(e, 
                                    "exception occurred during get count ["+e.getMessage()+"]. wait for "+retryWaitMillis+"ms .");
                            
                        } else {
                            //접속 에러가 아니면 exception 발생
                            throw new HandleException (ErrorCode.DB_FETCH_COUNT_FAIL, 
                                    ErrorMessage.getMessage (ErrorCode.DB_FETCH_COUNT_FAIL, e.getMessage()), e);
                        }
                    } finally {
                        releaseResource(rs, st, st2, null);
                        try { st2.close(); } catch (Exception sqe) { }
                    }
                    
                    //waitTime 만큼 sleep
                    try { Thread.sleep(retryWaitMillis); } catch (InterruptedException ie) { }
                }
                
                //에러시 예외 발생
                if (maxDataCount < 0) {
                    DefaultLogger.logE(null, "error during count query.", new Object[0]);
                    throw new HandleException (ErrorCode.DB_FETCH_COUNT_FAIL, "error during count query.", null);
                }
                dataCount = maxDataCount;
            }
            
            if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
                DefaultLogger.logT("< DBHandler.getCount(String, NameValue[], int)");
            
        } catch (ISMException ise) {
            DefaultLogger.logE(ise, ise.getMessage());
            // A HandleException raised inside the try keeps its own code. Any other ISMException,
            // such as a pool failure, becomes DB_FETCH_COUNT_FAIL.
            if (ise instanceof HandleException) {
                throw (HandleException)ise;
            } else {
                throw new HandleException (ErrorCode.DB_FETCH_COUNT_FAIL, "error during count query.", ise);
            }
        } finally {
            if (database != null) ConnectionManager.getInstance().freeConnection(poolName, database);
        }
        
        return dataCount;
    }//getDataCount() end
    
    
     
    
    /**
     * Returns the handler's file list when a handler is set. Otherwise it returns the resultFiles
     * array itself, which is null before saveRecordData or saveRecordDataAsync has run.
     */
    public final String[] getResultFiles() {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBHandler.getResultFiles()");
        
        String result[] = null;
        //handler class 가 존재할 경우 쿼리 핸들러 클래스를 통해서 결과 파일을 가져온다.
        if (queryHandler != null) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("Handler class not null. use handler class to get result file");
            }
            result = queryHandler.getResultFiles();
        } else {
            result = resultFiles;
        }
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBHandler.getResultFiles()");
        
        return result;
    }
    
    
    /**
     * Must run before any query method, because result and image files are created under the fetch
     * directory it sets. A fetchSize of 0 becomes 10000, while a negative one is stored as given,
     * as are attemptCount and waitTime.
     */
    public final void configure(int attemptCount, int waitTime, int fetchSize) throws HandleException {
        
        if (fetchSize == 0) {
            fetchSize = 10000; 
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("Fetch count is 0. use default fetch count value : "+ fetchSize);
            }
        }
        this.defaultFetchSize = fetchSize;
        this.retryCount = attemptCount;
        this.retryWaitMillis = waitTime;
        
        // The directory comes from the batch.fetch.path property after Common.replaceEnv. A null
        // or blank result throws FETCH_FILE_PATH_ERROR, and the retry and fetch settings above
        // have already been stored by then.
        String fDir = Common.replaceEnv(Common.getProperty("batch.fetch.path"));
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) 
            DefaultLogger.logV("Fetch Directory:"+fDir);
        if (fDir != null && fDir.trim().isEmpty() == false) {
            this.fetchDirectory = fDir;
        } else {
            DefaultLogger.logE("Fetch Directory is not set.");
            throw new HandleException(ErrorCode.FETCH_FILE_PATH_ERROR, ErrorMessage.getMessage(ErrorCode.FETCH_FILE_PATH_ERROR));
        }
        
        //경로 끝에 '/'가 없으면 붙인다.
        if (this.fetchDirectory != null && this.fetchDirectory.trim().endsWith("/") == false) {
            this.fetchDirectory = this.fetchDirectory.trim()+'/';
        }
    }
    
    
    
    
    
    /**
     * With a user handler, runs the handler's query on this thread with a pooled connection and
     * returns its count. Otherwise it starts a new thread running QueryTask, which receives this
     * handler and all arguments, including hold and forward. It then returns
     * QueryTask.getRowCount() read right after the start, without joining the thread. On both
     * paths the connection borrowed here is returned when this method ends.
     */
    public final long queryInBackground (String ruleCode, String jobId, String query
                            , int fetchSize, long totalCount, int startIndex, int fileIndex, Object hold 
                            , boolean forward, NameValue[] paramList, int queryTimeout) throws HandleException {
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBHandler.queryBackgroundPrepared(String, String, String, int, long, int, int, Object, boolean, NameValue[], int)");
        
        //최종 결과 건수를 return 한다.
        long finalTotalCount = 0;
        CommonDatabase database = null;
        
        try {
            database = ConnectionManager.getInstance().getConnection(poolName);
            
            //handler class 가 존재할 경우 쿼리 핸들러 클래스를 통해서 결과 파일을 가져온다.
            if (queryHandler != null) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("Handler class not null. use handler class to get data");
                }
                finalTotalCount = 
                    queryHandler.query(database, ruleCode, jobId, query
                                        , fetchSize, totalCount, startIndex, fileIndex, fetchDirectory);
            } else {
                //별도 스레드에서 조회를 수행한다.
                QueryTask task = new QueryTask (this, ruleCode, jobId, query, fetchSize, totalCount, startIndex, fileIndex, hold, forward, paramList, queryTimeout);
                Thread thread = new Thread(task);
                thread.start();
                finalTotalCount = task.getRowCount();
            }
            
            
        } catch (ISMException ise) {
            throw new HandleException (ise.getErrorCode(), ise.getMessage(), ise);
        } finally {
            if (database != null) ConnectionManager.getInstance().freeConnection(poolName, database);
        }
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBHandler.queryBackgroundPrepared(String, String, String, int, long, int, int, Object, boolean, NameValue[], int)");
        
        return finalTotalCount;
    }
    
    
    
    /**
     * Same dispatch as queryInBackground, but without a thread. The built-in path runs
     * saveRecordDataAsync on the calling thread, which notifies hold before writing, and returns
     * the totalCount passed in rather than the rows written. A connection is borrowed here only on
     * the handler path; the built-in path borrows its own inside processPartition.
     */
    public final long queryInForeground (String ruleCode, String jobId, String query
                            , int fetchSize, long totalCount, int startIndex, int fileIndex, Object hold 
                            , NameValue[] paramList, int queryTimeout) throws HandleException {
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBHandler.queryForegroundPrepared(String, String, String, int, long, int, int, Object, boolean, NameValue[], int)");
        
        //최종 결과 건수를 return 한다.
        long finalTotalCount = 0;
        CommonDatabase database = null;
        
        //handler class 가 존재할 경우 쿼리 핸들러 클래스를 통해서 결과 파일을 가져온다.
        if (queryHandler != null) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("Handler class not null. use handler class to get data");
            }
            
            try {
                database = ConnectionManager.getInstance().getConnection(poolName);
                finalTotalCount = 
                    queryHandler.query(database, ruleCode, jobId, query
                                        , fetchSize, totalCount, startIndex, fileIndex, fetchDirectory);
            } catch (ISMException ise) {
                throw new HandleException (ise.getErrorCode(), ise.getMessage(), ise);
            } finally {
                if (database != null) ConnectionManager.getInstance().freeConnection(poolName, database);
            }
            
        } else {
            //핸들러 클래스가 없을 경우는 쿼리 결과를 가져오는 방식으로 처리한다.
            finalTotalCount = 
                saveRecordDataAsync (ruleCode, jobId, query
                                    , fetchSize, totalCount, startIndex, fileIndex, hold, paramList, queryTimeout);
        }
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBHandler.queryForegroundPrepared(String, String, String, int, long, int, int, Object, boolean, NameValue[], int)");
        
        return finalTotalCount;
    }
    
    
    /**
     * Appended after every column value, including the last one, on each line that
     * processPartition and saveRecordData write.
     */
    public final void setColumnSeparator (String columnSeparator) {
        this.columnSeparator = columnSeparator;
    }
    
    
    /**
     * Entries are read by position in processPartition. Type 1 is read as BigDecimal, type 2 as a
     * timestamp when a format is set, and type 3 as a blob saved to its own file. Type 4 is read
     * with getNString and any other type with getString.
     */
    public final void setRuleFields (Field[] ruleFields) {
        this.ruleFields = ruleFields;
    }
    
    
    /** 사용자 정의 쿼리 핸들러를 설정한다. */
    public final void setQueryHandler (String handlerClass) throws HandleException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBHandler.setQueryHandler(String)");
        
        // A blank or null class name sets the handler back to null, restoring the built-in query
        // path.
        queryHandler = createQueryHandler(handlerClass);
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBHandler.setQueryHandler(String)");
    }
    
    
    /**
     * processPartition and saveRecordData pass the run's start time as processingTime, so the
     * logged time is the time since the run began, not since the previous file. Memory figures are
     * converted from bytes to KB.
     */
    private static void logFetchBreak (String ruleCode, String jobId, String resultFileName, int fetchCount, long processingTime) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBHandler.breakLog(String, String, String, int, long)");
        
        long currentTime = System.currentTimeMillis();
        
        long totalMemory = Runtime.getRuntime().totalMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();
        
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN(
                "["+ruleCode+"]["+jobId+"] reaches fetch size, save to "+resultFileName
                +". current collected record count ["+fetchCount+"]"
                +", processing time["+(currentTime - processingTime)+"ms]"
                +", memory(Free/Total):"+(freeMemory / 1024D)+"/"+(totalMemory / 1024D)+"KB"
                );
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBHandler.breakLog(String, String, String, int, long)");
    }
    
    
    
    
    /**
     * 주어진 정보를 기반으로 FILE 객체를 만들어서 return 한다.
     */
    private File createResultFile (String resultFileName, String ruleCode, String jobId) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBHandler.createFile(String, String, String)");
        
        //만일 결과파일이 이미 있을 경우에는 삭제해 준다.
        String fileName = makeSaveDirectory(fetchDirectory, jobId, ruleCode) + "/" + resultFileName;
        // The path is the save directory, then a slash, then the name. makeSaveDirectory runs for
        // every file and creates the directory when needed.
        File file = new File (fileName);
        // Any file already at this path is deleted, so the block is rewritten from scratch. The
        // File is returned without being created; the caller's FileWriter creates it.
        if (file.exists() == true) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
                DefaultLogger.logN ("["+ruleCode+"]["+jobId+"] delete old file ["+file.getAbsolutePath()+"]");
            file.delete();
        }
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBHandler.createFile(String, String, String)");
        
        return file;
    }//createFile() end
    
    
    /**
     * BLOB 데이터를 저장할 FILE 객체를 만들어서 return 한다.
     */
    private File createImageFile (String fileName, String jobId, String ruleCode) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBHandler.createImageFile(String, String, String)");
        
        // Unlike createResultFile, an existing file is not deleted here; opening it with
        // FileOutputStream replaces its content.
        String dir = makeSaveDirectory(fetchDirectory, jobId, ruleCode);
        // Example: result file R_J.0.0, row 3 and column 2 give R_J.0.0_3_2.B in the save
        // directory.
        File file = new File (dir + "/" + fileName + ".B");
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBHandler.createImageFile(String, String, String)");
        
        return file;
    }

    
    
    /** Parameter 방식으로 쿼리를 수행하기 위한 statement객채를 생성해 줄 메소드 */
    private static PreparedStatement createPreparedStatement (CommonDatabase database, String query, int queryTimeout) 
                                            throws DBHandleException, SQLException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBHandler.getPreparedStatement(String, int)");
        // A dropped connection is reconnected once. If it is still disconnected, DBHandleException
        // 4213 is thrown, carrying the database's own exception.
        if (database.isConnected() == false) database.connect();
        if (database.isConnected() == false) {
            DefaultLogger.logE("failed to connect to database.");
            throw new DBHandleException (4213, "failed to connect to database.", database.getException());
        }
        
        PreparedStatement st = database.createPreparedStatement(query);
        
        // setQueryTimeout takes seconds, so 0 or a negative value becomes a 600-second limit.
        if (queryTimeout > 0) { 
            //0보다 크다면 사용자가 지정한 값으로 셋팅.
            st.setQueryTimeout(queryTimeout);
        } else {
            //지정되지 않았다면 600초로 셋팅.
            st.setQueryTimeout(600);
        }
        if (DefaultLogger.getLevel () >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("set query timeout to "+st.getQueryTimeout()); 
        }
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBHandler.getPreparedStatement(String, int)");
        return st;
    }
    
    
    /** Normal 방식으로 쿼리를 수행하기 위한 statement객채를 생성해 줄 메소드 */
    private static Statement createStatement (CommonDatabase database, int queryTimeout) throws DBHandleException, SQLException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBHandler.getStatement(int)");
        // Same reconnect and timeout rules as createPreparedStatement. The statement is returned
        // without a fetch size, so callers set one when they need it.
        if (database.isConnected() == false) database.connect();
        if (database.isConnected() == false) {
            DefaultLogger.logE("failed to connect to database.");
            throw new DBHandleException (4213, "failed to connect to database.", database.getException());
        }
        
        Statement st = database.createStatement();
        if (queryTimeout > 0) { 
            //0보다 크다면 사용자가 지정한 값으로 셋팅.
            st.setQueryTimeout(queryTimeout);
        } else {
            //지정되지 않았다면 600초로 셋팅.
            st.setQueryTimeout(600);
        }
        if (DefaultLogger.getLevel () >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("set query timeout to "+st.getQueryTimeout()); 
        }
        
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBHandler.getStatement(int)");
        return st;
    }
    
    
    /**
     * Logs the exception by category and closes the connection only when
     * Utility.isDBConnectionError accepts the exception and the connection is still open; it
     * returns true exactly in that case. Callers then drop their reference, so the closed
     * connection is neither reused nor returned to the pool. The socket, SQLException-chain and
     * error-type branches only choose log messages and do not affect the result.
     */
    private static boolean handleConnectionError (CommonDatabase database, Exception e) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
            DefaultLogger.logT("> DBHandler.handleException(Exception)");
        
        boolean closed = false;
        boolean dbConnectionError = Utility.isDBConnectionError(e);
        
        if (e instanceof SocketException 
                || e instanceof SocketTimeoutException
                || e instanceof IOException
                || e instanceof EOFException) {
        	
        	DefaultLogger.logE(e, "[SocketException]db connection failure.");
        	
        } else if (e instanceof SQLException) {
            DefaultLogger.logE(e, "SQLException happened.");
            //SQL EXCEPTION Error Code 확인로그 출력
            for (SQLException e2 = (SQLException)e; e2 != null; e2 = e2.getNextException()) {
                DefaultLogger.logE(e, "error code ["+e2.getErrorCode()+"] error message ["+e2.getMessage()+"]");
            }
            SQLException cse = ((SQLException)e).getNextException();
            if (cse != null) {
                if ((Object) cse instanceof SocketException 
                        || (Object) cse instanceof SocketTimeoutException
                        || (Object) cse instanceof IOException
                        || (Object) cse instanceof EOFException) {
                    DefaultLogger.logE(e, "DB connection failure ["+cse.getClass().getName()+"]. close connection.");
                } else {
                    DefaultLogger.logE(e, "DB unknown error during process ["+cse.getClass().getName()+"]. close connection");
                }
            }
        } else {
            DefaultLogger.logE(e, "db connection failure - other exception. close connection.");
        }
        
        //sql exception인 경우 database에서 제공해주는 에러 관련 추가 정보를 이용해서 판별한다.
        if (e instanceof SQLException && database != null) {
            // The database-specific error type is only logged here; it does not influence whether
            // the connection is closed.
            int errType = database.getErrorType((SQLException)e);
            if (errType == 2) {
                DefaultLogger.logE(e, "db connection failure - sql exception. close connection.");
            }
        }
        
        //DB 접속 에러의 경우는 Connection을 close한다.
        if (database != null && dbConnectionError == true && database.isConnected()) {
            database.close(); 
            closed = true;
        }
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
            DefaultLogger.logT("< DBHandler.handleException(Exception)");
        
        return closed;
    }
    
    
    
    
    /**
     * 사용자가 입력한 파라미터를 기반으로 결과 파일 이름을 생성해 줄 메소드
     */
    private static String[] makeResultFileNames (String ruleCode, String jobId
                                , long totalCount, int fetchSize, int startIndex) {
        // Splits totalCount into blocks of fetchSize rows, rounding up, and names one file per
        // block. Example: totalCount 25, fetchSize 10, ruleCode R, jobId J and startIndex 0 give 3
        // files: R_J.0.0, R_J.0.1 and R_J.0.2. A totalCount of 0 gives an empty array.
        // saveRecordDataAsync replaces a non-positive fetchSize with defaultFetchSize before
        // calling this.
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
            DefaultLogger.logT("> DBHandler.makeFileName(String, String, long, int, int)");
        
        /** 생성해야할 파일 이름 수 */
        long fileCount = totalCount / fetchSize;
        if (totalCount % fetchSize > 0) fileCount++;
        
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
            DefaultLogger.logN (fileCount+" collected files will created... - total count["+totalCount+"], fetch size["+fetchSize+"]");
        
        
        /** 결과 파일 이름을 저장할 스트링 배열 */
        String resultFileNames[] = new String[(int)fileCount];
        
        //파일 생성이름을 주어진 파라미터에 따라서 만들어준다.
        for (int f = 0; f < resultFileNames.length; f++) {
            resultFileNames[f] = ruleCode + "_" + jobId + "." + startIndex + "." + f;
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
                DefaultLogger.logN("collect result file name ["+resultFileNames[f]+"]");
        }
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
            DefaultLogger.logT("< DBHandler.makeFileName(String, String, long, int, int)");
        
        return resultFileNames;
    }//makeFileName() end
    
    
    
    /**
     * 결과 파일을 저장할 디렉토리를 만들고 절대경로를 반환한다.
     */
    private static String makeSaveDirectory(String rootDirectory, String subDirectory, String subSubDirectory) {
        // Appends subDirectory_subSubDirectory to the root. For example, root /data/fetch/, jobId
        // J1 and ruleCode R1 give directory J1_R1 under /data/fetch. If a plain file already has
        // that name, J1_R1_D is used instead. mkdirs returns false when the directory exists or
        // cannot be made; either way the method only logs this and returns the absolute path.
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
            DefaultLogger.logT("> DBHandler.makeSaveDirectory(String, String, String)");
        
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
            DefaultLogger.logN ("makeSaveDirectory - root:"+rootDirectory+", jobID:"+subDirectory+", ruleID:"+subSubDirectory);
        
        String finalDirectory = rootDirectory + File.separator + subDirectory + "_" + subSubDirectory;
        //같은 이름으로 파일이 이미 존재하는 경우 
        File dir = new File(finalDirectory);
        if (dir.exists() && dir.isDirectory() == false) {
            dir = new File(finalDirectory + "_D");
        }
        boolean created = dir.mkdirs();
        
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            if (created == true) {
                DefaultLogger.logN ("created directory["+finalDirectory+"]");
            } else if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV ("directory["+finalDirectory+"] already exists. use that directory");
            }
        }
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
            DefaultLogger.logT("< DBHandler.makeSaveDirectory(String, String, String)");
        
        return dir.getAbsolutePath();
    }//makeSaveDirectory() end
    
    
    /** 이미 생성되어 있는 결과 파일 다음의 파일 인덱스를 찾는다. */
    private int findRealFileIndex (int startIndex) {
        // Returns the first index at or after startIndex whose result file is missing from
        // saveDirectory; processPartition resumes from that index. Example: with 4 names and files
        // 0 and 1 present, startIndex 0 yields 2, and with all four present it yields 4.
        // saveDirectory and resultFiles must be set first.
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBHandler.findRealFileIndex(int)");
        
        int index;
        for (index = startIndex; index < resultFiles.length && new File(saveDirectory + "/" + resultFiles[index]).exists(); index++) {}
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBHandler.findRealFileIndex(int)");
        return index;
    }
    
    
    /** */
    private void processPartition (String ruleCode, String jobId, String query
                                    , int fetchSize, long totalCount, int startIndex, NameValue[] paramList, int queryTimeout) 
                                        throws HandleException {
        // Streams the query's rows into the files named in resultFiles, fetchSize rows per file,
        // resuming after files that are already finished. Each file is written as name.tmp and
        // renamed only after it is closed, so an existing final name marks a complete block, which
        // findRealFileIndex relies on. Lines may be validated by RuleUtil and are reported as
        // progress. Any failure ends as HandleException 4218.
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
            DefaultLogger.logT("> DBHandler.processPartition(String, String, String, int, long, int, NameValue[], int)");
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("process partition");
        }
        
        //거래시작 시간
        long startTime = System.currentTimeMillis();
        //거래종료 시간
        long finalTime = startTime;
        
        /** 현재까지 읽혀낸 데이터 수를 저장할 변수 */
        int collectedRecordCount = 0;
        
        //fetch size 가 정의되지 않으면 기본값 설정 
        if (fetchSize <= 0) {
            // A non-positive fetchSize falls back to defaultFetchSize. The resulting value sets
            // both the rows per file and the skip count below.
            fetchSize = this.defaultFetchSize;
        }
        
        
        
        Statement st = null;
        PreparedStatement st2 = null;
        ResultSet rs = null;
        
        //데이터를 읽어서 파일에 저장할 Writer
        PrintWriter writer = null;
        CommonDatabase database = null;
        
        try {
            //Message Validation
            RuleUtil ruleUtil = RuleUtil.getInstance(ruleId);
            // Whether lines are validated is decided once per call from the rule code, not per
            // row.
            boolean isValidateMessage = ruleUtil.isMessageValidate(ruleCode);
            
            database = ConnectionManager.getInstance().getConnection(poolName);
            
            //이미 생성된 결과 파일은 건너뛴다.
            saveDirectory = makeSaveDirectory(fetchDirectory, jobId, ruleCode);
            int realFileIndex = findRealFileIndex(startIndex);
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                DefaultLogger.logN("old file index["+realFileIndex+"]");
            
            // Example: realFileIndex 2 with fetchSize 10000 means 20000 rows already sit in
            // finished files and are skipped.
            int skipCount = realFileIndex * fetchSize;
            // Only a skip count strictly greater than totalCount counts as finished. Otherwise the
            // query runs and the file loop starts at realFileIndex.
            if (skipCount > totalCount) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                    DefaultLogger.logN("[collect]["+ruleCode+"]["+jobId+"] job is already finished.");
            } else {
                int jdbcFetchSize = fetchSize / 10 < 100 ? 100 : fetchSize / 10;
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
                    DefaultLogger.logV("set jdbc fetch size to "+jdbcFetchSize);
                
                //////// DB 쿼리 수행 및 결과 저장 \\\\\
                if (paramList == null || paramList.length <= 0) { //param이 존재하지 않을 경우 statement 처리
                    
                    st = createStatement (database, queryTimeout);
                    if (DefaultLogger.getLevel () >= DefaultLogger.VERBOSE) {
                        DefaultLogger.logV("default fetch size from jdbc is "+st.getFetchSize()); 
                    }
                    
                    
                    //ResultSet 을 가져온다.
                    try {
                        // Throwables that are not Exceptions, such as Errors, are wrapped in a
                        // DBHandleException so the outer catch handles them like any other
                        // failure.
                        rs = st.executeQuery(query);
                    } catch (Throwable e) {
                        DefaultLogger.logE(e, "error during query["+e.toString()+"]");
                        if (e instanceof Exception) {
                            throw (Exception)e;
                        } else {
                            DBHandleException e2 = new DBHandleException(
                                                    ErrorCode.BAT_SOURCE_NO_QUERY_RESULT
                                                    , e.toString()
                                                    , e);
                            throw e2;
                        }
                    }
                } else { //param 존재 시 prepared statement 생성처리
                    // Unlike saveRecordData, an empty parameter array takes the plain-statement
                    // branch here instead.
                    st2 = createPreparedStatement (database, query, queryTimeout);
                    
                    for (int u = 0; paramList != null && u < paramList.length; u++) {
                        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                            DefaultLogger.logN ("prepared query ["+paramList[u].value+"]");
                        database.setParameter(st2, u+1, (String)paramList[u].value);
                    }
                    
                    //ResultSet 을 가져온다.
                    try {
                        rs = st2.executeQuery();
                    } catch (Throwable e) {
                        DefaultLogger.logE(e, "error during query["+e.toString()+"]");
                        if (e instanceof Exception) {
                            throw (Exception)e;
                        } else {
                            DBHandleException e2 = new DBHandleException(
                                                    ErrorCode.BAT_SOURCE_NO_QUERY_RESULT
                                                    , e.toString()
                                                    , e);
                            throw e2;
                        }
                    }
                }//Param이 null여부 판단 Statement 생성 종료 
                
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                    DefaultLogger.logN("set fetch size["+1000+"]");
                
                String columnNames[] = database.getColumnNames(rs);
                
                //Rule 정의와 불러오는 Length가 일치하지 않은 경우  
                if (columnNames.length != ruleFields.length) {
                    throw new DBHandleException(
                            ErrorCode.TRNS_INVALID_DATA_LENGTH, "Input data length is different from the rule defined length."
                                +"["+columnNames.length+"]["+ruleFields.length+"]");
                }
                
                // On restart, the rows already saved are read and discarded from the start of the
                // result set. The query must therefore return rows in the same order on every run
                // for the files to line up.
                if(realFileIndex > 0) {
                    //재시작시 종료된 만큼 skip하도록 한다.
                    int skipped = 0;
                    for (int u = 0; u < skipCount && rs.next(); u++) skipped++;
                    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                        DefaultLogger.logN(skipped+" rows are skipped..");
                }
                
                // Progress starts with currentCount at skipCount, so a resumed run reports the
                // rows already saved as done.
                progressStatus.jobID = jobId;
                progressStatus.step = 1;
                progressStatus.startTime = startTime;
                progressStatus.currentTime = startTime;
                progressStatus.totalCount = totalCount;
                progressStatus.currentCount = skipCount;
                progressStatus.step_index = 0;
                progressSender.sendStatus(progressStatus);
                
                if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                    DefaultLogger.logT("sent progress event ["+jobId+"]");
                
                // One iteration per remaining file. All iterations share one result set, and each
                // continues where the previous file stopped.
                for (int fi = realFileIndex; fi < resultFiles.length; fi++) {
                    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                        DefaultLogger.logN("make file : "+resultFiles[fi]);
                    
                    //논리적인 결과파일명을 이용해서 파일 객채를 temporary File, 최종 파일을 생성한다.
                    collectedRecordCount = 0;
                    // The final and .tmp paths are both cleared first, so leftovers of an
                    // interrupted block are removed before it is rewritten.
                    File toFile = createResultFile(resultFiles[fi], ruleCode, jobId);
                    File toFile2 = createResultFile(resultFiles[fi]+".tmp", ruleCode, jobId);
                    writer = new PrintWriter (new BufferedWriter (new FileWriter(toFile2)));
                    
                    ResultSetMetaData meta = null;
                    int metaLength = 0;
                    int[] metaType = null;
                    
                    try {
                        // Column types are read again for each file and are only used in the
                        // numeric-type log line; a failure here is logged and ignored.
                        meta = rs.getMetaData();
                        metaLength = meta.getColumnCount();
                        
                        metaType = new int[metaLength];
                        
                        for (int i = 0; i < metaType.length; i++) {
                            metaType[i] = meta.getColumnType(i + 1);
                        }
                    } catch(Exception e) {
                        DefaultLogger.logE(e, "ResultSet MetaData get failed.");
                    }
                   
                    int rowIndex = 0;
                    while (rs.next()) {
                        StringBuffer writeBuffer = new StringBuffer();
                        
                        //레코드 하나 안의  단위 데이터들을 읽으면서 처리한다.
                        for (int i = 0; i < columnNames.length; i++) {
                            
                            String value = null;
                            
                            //DATE TYPE에 대한 처리를 한다.
                            //FORMAT 이 설정된 경우 문자열 타입으로 resultset 에서 추출하도록 한다.
                            //즉 DB에서 DATE 타입이 별도로 존재하더라도 formatter가 존재하면
                            //문자열로 취급을 한다.
                            if (ruleFields != null && ruleFields[i] != null){
                                if(ruleFields[i].getType() == 2){
                                    
                                    String fmt = ruleFields[i].getFormat();
                                    // Without a format, a date column is taken in the driver's
                                    // string form.
                                    if(fmt != null && fmt.trim().length() > 0){
                                        
                                        if (rowIndex == 0 && DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                                            DefaultLogger.logN("field ["+ruleFields[i].getName()+"] type is date and contains format. "
                                                    + "so convert to string with the format["+fmt+"]");
                                        
                                        Date date = null;
                                        try {
                                            // getDate is tried only when getTimestamp throws. A
                                            // null date, as for SQL NULL, falls back to getString,
                                            // which yields null and so the NULL marker.
                                            date = rs.getTimestamp(i + 1);
                                        } catch (Exception e) {
                                            if (DefaultLogger.getLevel () > 0) DefaultLogger.logW("rs.getTimestamp("+(i + 1)+") failed. ["+e.getMessage()+"]");
                                            date = rs.getDate(i + 1);
                                        }
                                        //시간 데이터가 존재하면 포멧에 맞게 설정, 아니면 문자열로 가져온다.
                                        if (date != null) {
                                            value = Utility.getFormattedDate(fmt, date);
                                        } else {
                                            value = rs.getString(i + 1);
                                        }
                                    }
                                    else{
                                        value = rs.getString(i + 1);
                                    }
                                } else if (ruleFields[i].getType() == 1) {
                                    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
                                        DefaultLogger.logV("NUMBER TYPE["+ruleFields[i].getName()+"]"
                                                +"["+metaType[i]+"]");
                                                                                                                          
                                    try {
                                        // For SQL NULL, getBigDecimal returns null and toString
                                        // throws. That is caught, a warning is logged, and
                                        // getString then yields null, written as the NULL marker.
                                        // Non-null values keep their scale, so 12.50 stays 12.50.
                                        BigDecimal bg = rs.getBigDecimal(i+1);
                                        value = bg.toString();
                                    } catch (Exception bge) {
                                        if (DefaultLogger.getLevel() > 0) 
                                            DefaultLogger.logW("BigDecimal format get failed. : "+bge.getMessage());
                                        value = rs.getString(i + 1);
                                    }
                                } else if (ruleFields[i].getType() == 3) {
                                    Blob blob = rs.getBlob(i+1);
                                    if (blob == null) {
                                        value = null;
                                    } else {
                                        //blob 데이터를 파일로 저장하고 파일 경로를 값으로 사용한다.
                                        InputStream rsis = blob.getBinaryStream();
                                        // The file name combines the result file name with the
                                        // row's position within that file and the column index, so
                                        // each cell's blob goes to its own .B file.
                                        File imgFile = createImageFile(resultFiles[fi] + "_" + collectedRecordCount + "_" + i, jobId, ruleCode);
                                        // The blob is copied one byte at a time, and the line then
                                        // holds the file's path in place of the bytes.
                                        FileOutputStream fos = new FileOutputStream(imgFile);
                                        
                                        int b = 0;
                                        while((b = rsis.read()) != -1){
                                            fos.write(b);
                                        }
                                        
                                        blob.free();
                                        rsis.close();
                                        fos.flush();
                                        fos.close();
                                        
                                        value = imgFile.getPath();
                                    }
                                } else if (ruleFields[i].getType() == 4) {
                                    // Type 4 columns are read as national character strings.
                                    value = rs.getNString(i + 1);
                                } else {
                                    value = rs.getString(i + 1);
                                }
                            } else {
                                //Field 정보가 없으면 그냥 처리 한다.
                                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
                                    DefaultLogger.logV(columnNames[i]+" value is null");
                                value = rs.getString(i + 1);
                            }   
                            
                            //null 값은 null을 표시하는 심볼로 기록한다.
                            if (value == null) {
                                value = "<__NULL__>";
                            } else {
                                value = Utility.convertCRLF(value);
                            }
                            if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                                DefaultLogger.logT ("["+ruleCode+"]["+jobId+"] column["+i+"]"+columnNames[i]+"="+value);
                            
                            // Every value, the last column included, is followed by the separator;
                            // for example, values A and B with separator | give A|B|.
                            writeBuffer.append(value).append(columnSeparator);
                        }
                        
                        //Message Validation
                        if (isValidateMessage) {
                            // The whole line, trailing separator included, is validated as bytes
                            // in the platform default charset. Any exception the check throws
                            // aborts the run.
                            ruleUtil.validate (ruleCode, writeBuffer.toString().getBytes(), 0);
                        }
                        
                        long currentTime = System.currentTimeMillis();
                        progressStatus.currentTime = currentTime;
                        progressStatus.currentCount++;
                        // Sends at most once every 50 ms (1000/20). A separate send follows when
                        // currentCount equals totalCount exactly.
                        if (currentTime-lastNotifyTime > (1000/20)) {
                            progressSender.sendStatus(progressStatus);
                            lastNotifyTime = currentTime;
                        }
                        if (progressStatus.totalCount == progressStatus.currentCount) {
                            progressSender.sendStatus(progressStatus);
                        }
                        
                        //한줄의 처리가 끝나면 기록한다.
                        writer.println(writeBuffer.toString());
                        //레코드한건 처리수 증가
                        collectedRecordCount++;
                        
                        //fetch size만큼 모두 읽었다면 파일 전환을 위해서 break한다.
                        if ((collectedRecordCount % fetchSize) == 0) {
                            break;
                        }
                        
                        rowIndex ++;
                    }
                    
                    
                    // Every file except the last logs an intermediate block; the last one logs the
                    // final totals and records finalTime.
                    if (fi < resultFiles.length -1) {
                        logFetchBreak(ruleCode, jobId, resultFiles[fi], collectedRecordCount, startTime);
                    } else {
                        //시간 측정을 해둔다.
                        finalTime  = System.currentTimeMillis();
                        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN(
                                                    "[collect]["+ruleCode+"]["+jobId+"] last data ["+resultFiles[fi]+"]"
                                                    +" final record count["+collectedRecordCount+"]"
                                                    +", entire processing time["+(finalTime - startTime)+"ms]"
                                                    );
                    }
                    
                    //하나의 파일에 대한 데이터 처리가 끝났다면 writer close를 하고 writer를 null값으로 처리한다.
                    writer.flush();
                    writer.close(); 
                    writer = null;
                    // The rename publishes the complete block under its final name; until then
                    // only the .tmp file exists.
                    toFile2.renameTo(toFile);
                }
                
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN(
                                            "[collect]["+ruleCode+"]["+jobId+"] entire processing time["+(finalTime - startTime)+"ms]"
                                            +", final record count["+collectedRecordCount+"]"
                                            +". return all collected data."
                                            );
            }
        } catch (Exception e) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("error during query");
            DefaultLogger.logE(e, "["+ruleCode+"] failed to collect data :"+e.toString());
            
            //접속에러가 발생하면 connection을 close하고 null로 설정
            boolean closed = handleConnectionError(database, e);
            if (closed) {
                database = null;
            }
            
            // Failures carry code 4218 with the DB_FETCH_DATA_FAIL message text and wrap the
            // cause.
            throw new HandleException (4218
                            , ErrorMessage.getMessage(ErrorCode.DB_FETCH_DATA_FAIL
                            , "["+ruleCode+"] :"+e.toString())
                            , e);
        } finally {
            // Closes the JDBC objects and returns the connection if it is still referenced. It
            // also closes a writer left open by a mid-file failure, whose .tmp file then stays
            // until the next run deletes it.
            releaseResource (rs, st, st2, database);
            if (writer != null) writer.close();
        }
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBHandler.processPartition(String, String, String, int, long, int, NameValue[], int)");
    }//processPartition() end
    
    
    
    /**
     * Closes whichever of the result set and statements are non-null, ignoring close errors, then
     * returns the connection to the pool rather than closing it. Callers pass null for objects
     * they manage themselves, such as the connection inside the retry loops.
     */
    private void releaseResource (ResultSet rs, Statement st, PreparedStatement st2, CommonDatabase database) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBHandler.releaseResource(ResultSet, Statement)");
        
        if (rs != null) { try { rs.close(); } catch (SQLException sqe) { } }
        if (st != null) { try { st.close(); } catch (SQLException sqe) { } }
        if (st2 != null) { try { st2.close(); } catch (SQLException sqe) { } }
        //DB Connection은 종료하지 않고 ConnectionPool에 반환한다.
        if (database != null) ConnectionManager.getInstance().freeConnection(poolName, database);
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBHandler.releaseResource(ResultSet, Statement)");
    }

    /**
     * Writes at most fetchSize rows of a query into a single file named ruleCode_jobId.startIndex
     * and makes that name the whole of resultFiles. Values are always read with getString
     * regardless of ruleFields, and there is no progress reporting or validation. Returns the rows
     * written; for example, fetchSize 100 and a 250-row result give 100.
     */
    final int saveRecordData (String ruleCode, String jobId, String query, int fetchSize, 
            int startIndex, NameValue[] paramList) throws DBHandleException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> DBHandler.saveRecordData(String, String, String, int, int, NameValue[])");
        
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("saveRecordData called");
        
        if (query == null) {
            //쿼리 문자열이 없습니다.
            throw new DBHandleException(ErrorCode.DB_NO_QUERY, "query doesn't exist");
        }
        
        //Debug 파라미터가 있을 경우 100건까지 가져오도록 한다.
        if (Boolean.getBoolean("DEBUG") == true) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("[D]Debug = true이므로 100건까지만 조회합니다.");
            fetchSize = 100;
        }
        
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("[collect]["+ruleCode+"]["+jobId+"] start data collection. ");
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("[collect]["+ruleCode+"]["+jobId+"] SQL ["+query+"]");
            DefaultLogger.logV("[collect]["+ruleCode+"]["+jobId+"] FetchSize ["+fetchSize+"]");
        }
        
        /** 쿼리 수행을 위한 Fetch 사이즈. 만일 파라미터로 전달된 값이 없거나 잘못된 값이면 설정 값으로 */
        if (fetchSize <= 0) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
                DefaultLogger.logN("[collect]["+ruleCode+"]["+jobId+"] fetch size parameter value is less than 1. "
                        +"use default fetch size. input fetchSize = "+fetchSize+", default Fetch Size = "+defaultFetchSize);
            fetchSize = defaultFetchSize;
        }
        
        
        //거래시작 시간
        long startTime = System.currentTimeMillis();
        
        /** 현재까지 읽혀낸 데이터 수를 저장할 변수 */
        int currentRowCount = 0;
        int lastPercent = 0;
        
        CommonDatabase database = null;
        
        Statement st = null;
        PreparedStatement st2 = null;
        ResultSet rs = null;
        PrintWriter writer = null;
        
        try {
            database = ConnectionManager.getInstance().getConnection(poolName);
            
            // Only a null paramList uses a plain statement; an empty array still builds a prepared
            // statement with nothing bound. Timeout 0 means the 600-second default, and the JDBC
            // fetch size is defaultFetchSize rather than the fetchSize argument.
            if (paramList == null) {
                st = createStatement (database, 0);
                st.setFetchSize (defaultFetchSize);
                rs = st.executeQuery(query);
            } else {
                st2 = createPreparedStatement (database, query, 0);
                st2.setFetchSize (defaultFetchSize);
                for (int u = 0; u < paramList.length; u++) {
                    database.setParameter(st2, u+1, (String)paramList[u].value);
                }
                rs = st2.executeQuery ();
            }
            
            String columnNames[] = database.getColumnNames(rs);
            String dir = makeSaveDirectory(fetchDirectory, jobId, ruleCode);
            // The name is relative; createResultFile adds the save directory in front of it.
            String resultFileName = ruleCode+"_"+jobId+"."+startIndex;
            File file = createResultFile(resultFileName, ruleCode, jobId);
            File file2 = createResultFile(resultFileName+".tmp", ruleCode, jobId);
            // Rows go to the .tmp file. The final name holds data only after the rename that
            // follows a complete write.
            writer = new PrintWriter (new BufferedWriter (new FileWriter(file2)));
            
            //데이터를 디스크에 기록한다.
            while (rs.next()) {
                StringBuffer writeBuffer = new StringBuffer();
                
                //레코드 하나 안의  단위 데이터들을 읽으면서 처리한다.
                for (int i = 0; i < columnNames.length; i++) {
                    
                    String value = rs.getString(i + 1);
                    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                        DefaultLogger.logT ("["+ruleCode+"]["+jobId+"] column["+i+"]"+columnNames[i]+"="+value);
                    
                    //null 값은 null을 표시하는 심볼로 기록한다.
                    if (value == null) {
                        value = "<__NULL__>";
                    } else {
                        //줄바꿈 문자는 " "으로 replace한다.
                        value = value.replaceAll("\r\n", " ");
                        value = value.replaceAll("\r", " ");
                        value = value.replaceAll("\n", " ");
                        if (value.length() == 0) value = " ";
                    }
                    
                    writeBuffer.append(value).append(columnSeparator);
                }
                //한줄의 처리가 끝나면 기록한다.
                writer.println(writeBuffer.toString());
                //레코드한건 처리수 증가
                currentRowCount++;
                
                // Whole percent of fetchSize done. For example, with fetchSize 200, row 20 gives
                // 10 and is logged, row 21 stays at 10 and is not, and row 40 gives 20 and is
                // logged. Only non-zero multiples of 10 are logged.
                int currentPercent = currentRowCount * 100 / fetchSize;
                
                if (currentPercent != lastPercent) {
                    lastPercent = currentPercent;
                    if (currentPercent != 0 && (lastPercent % 10) == 0) {
                        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                            DefaultLogger.logN("["+ruleCode+"]["+jobId+"] total "+fetchSize
                                    +" "+currentPercent+"% collected");
                    }
                }
                
                //fetch size만큼 모두 읽었다면 종료한다.
                if ((currentRowCount % fetchSize) == 0) {
                    logFetchBreak(ruleCode, jobId, resultFileName, currentRowCount, startTime);
                    break;
                }
            }
            
            //하나의 파일에 대한 데이터 처리가 끝났다면 writer close를 하고 writer를 null값으로 처리한다.
            writer.flush();
            writer.close(); 
            writer = null;
            
            //시간 측정을 해둔다.
            long finalTime  = System.currentTimeMillis();
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN(
                    "[collect]["+ruleCode+"]["+jobId+"] elapsed ["+(finalTime - startTime)
                    +"ms], collect count["+currentRowCount+"]. data collection completed."
                    );
            file2.renameTo(file);
            // resultFiles is replaced only after a successful write; a failure leaves the previous
            // list in place.
            resultFiles = new String[1];
            resultFiles[0] = resultFileName;
            
        } catch (Exception e) {
            DefaultLogger.logE(e, "[collect]["+ruleCode+"] failed to collect data :"+e.toString());
            
            //접속에러가 발생하면 connection을 close하고 null로 설정
            boolean closed = handleConnectionError(database, e);
            if (closed) {
                database = null;
            }
            
            // Failures end as DBHandleException DB_FETCH_DATA_FAIL, after a broken connection has
            // been closed.
            throw new DBHandleException(ErrorCode.DB_FETCH_DATA_FAIL
                            , "[collect]["+ruleCode+"] failed to collect data :"+e.toString()
                            , e);
        } finally {
            releaseResource (rs, st, st2, database);
            if (writer != null) writer.close();
        }
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("< DBHandler.saveRecordData(String, String, String, int, int, NameValue[])");
        
        return currentRowCount;
    }//saveRecordData() end
            
    
    /**
     * Resolves the fetch size, names the result files from totalCount and fileIndex, and wakes a
     * thread waiting on holder. It then writes the data through processPartition on the calling
     * thread. Returns the totalCount passed in, not the rows written.
     */
    final long saveRecordDataAsync (String ruleCode, String jobId, String query, int fetchSize
                                        , long totalCount, int startIndex, int fileIndex, Object holder
                                        , NameValue[] param, int queryTimeout) throws HandleException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
            DefaultLogger.logT("> DBHandler.saveRecordData2(String, String, String, int, long, int, int, Object, NameValue[], int)");
        
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("[collect]["+ruleCode+"]["+jobId+"] start data collection. ");
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("[collect]["+ruleCode+"]["+jobId+"] SQL ["+query+"]");
            DefaultLogger.logV("[collect]["+ruleCode+"]["+jobId+"] FetchSize ["+fetchSize+"]");
        }
        
        
        /** 쿼리 수행을 위한 Fetch 사이즈. 만일 파라미터로 전달된 값이 없거나 잘못된 값이면 설정 값으로 */
        if (fetchSize <= 0) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
                DefaultLogger.logN("[collect]["+ruleCode+"]["+jobId+"] Fetch Size parameter is less than 1, use default FetchSize. fetchSize = "+fetchSize+", default Fetch Size = "+defaultFetchSize);
            fetchSize = defaultFetchSize;
        }
        
        
        //쿼리문자열이 없는 경우
        if (query == null) {
            //쿼리 문자열이 없습니다.
            throw new HandleException(ErrorCode.DB_NO_QUERY, "query doesn't exist.");
        }
        
        //결과 파일의 이름을 결정하도록 한다.
        resultFiles = makeResultFileNames (ruleCode, jobId, totalCount, fetchSize, fileIndex);
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("notify to caller");
        
        // holder must be non-null. notify wakes one thread waiting on it, after resultFiles is
        // set, so that thread can read the names through getResultFiles while the files are still
        // being written.
        synchronized (holder) {
            holder.notify();
        }
        
        processPartition (ruleCode, jobId, query, fetchSize, totalCount, startIndex, param, queryTimeout);
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< DBHandler.saveRecordData2(String, String, String, int, long, int, int, Object, NameValue[], int)");
        
        return totalCount;
    }//saveRecordDataAsync() end
    
}
