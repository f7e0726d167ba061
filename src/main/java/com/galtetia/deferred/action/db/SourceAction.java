/*
 * Builds and runs queries against the source system of a deferred integration service. init must
 * be called first: it loads the integration service, its template, the source service (entity 0),
 * its DB settings, field definitions and key columns from the rule cache, and stores the
 * configured collect query in _sqlTemplate. Each query method then rebuilds _sql from that
 * template by substituting #TABLE_NAME#, optionally inserting a key bound, and either writing the
 * condition values in as literals (convertSql) or turning markers into ? placeholders with bound
 * values (convertSql2Prepared). The query then goes to a DBHandler. Failures are caught and
 * returned as QueryError entries inside the QueryResult rather than thrown.
 */
package com.galtetia.deferred.action.db;

import com.galtetia.common.Common;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.action.DBHandler;
import com.galtetia.deferred.action.DBObjectHandler;
import com.galtetia.deferred.action.QueryError;
import com.galtetia.deferred.action.QueryParameter;
import com.galtetia.deferred.action.QueryResult;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.util.DeferredUtil;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.integration.DeferredService;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.rule.entity.service.FileService;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class SourceAction {

  /**
   * Fetch size used until init replaces it with the deferred service's fetch count.
   */
  public static final int DEFAULT_FETCH_SIZE = 1000;

  /**
   * Field definitions of the master field group in column order, handed to the handler to read
   * rows; if several data entries have a field group, init keeps the last one.
   */
  private Field[] _fields = null;

  /** key field names */
  private String[] _keyColumns;

  /**
   * Positions of the key fields within the master field list, parallel to _keyColumns;
   * getQueryParam unboxes them into an int array.
   */
  private Integer[] _keyIndices;

  /**
   * Extra request values from init or setExtraParams; only the "SQL" entry is read, by convertSql.
   */
  private Hashtable _params = null;

  /**
   * Connection properties of the source system; _DB_TYPE picks the count SQL form and the sequence
   * generation routine, and init overwrites its fetch path and fetch size.
   */
  private DBCommon _props;

  /**
   * First system id of the integration service; every DBHandler here is built with it.
   */
  private String _sourceSystemId = null;

  /**
   * Query built by the most recent call; each query method overwrites it, getSql returns it and
   * getQueryParam copies it into the QueryParameter.
   */
  private String _sql;

  /** the collect query as the rule or setSql gives it; each call builds _sql from it */
  private String _sqlTemplate;

  /**
   * DB part of the source service; supplies the query type and collect query, and the table name
   * used by generateSequence.
   */
  private DBService dbService = null;

  /** default fetch size is 1000 */
  private int fetchSize = DEFAULT_FETCH_SIZE;

  /**
   * Deferred service id, used to look up the integration service and as the prefix of every log
   * line.
   */
  private String interfaceID;

  /**
   * Integration service loaded by init; getQueryParam reads its deferred settings on every call.
   */
  private IntegrationService intf = null;

  /**
   * True when the DB service query type is 1; selects convertSql2Prepared over convertSql in every
   * query method.
   */
  private boolean isPrepared = false;

  private String projectName;

  /**
   * Source service, taken from entity 0 of the template; its output data structure defines fields
   * and keys.
   */
  private Service service = null;

  /**
   * Template of the integration service; count reads its concurrency flag and executeLocal2File
   * reads its entities 0 and 1.
   */
  private ServiceTemplete service_template = null;

  /**
   * Rule cache manager; init fetches it only when it is still null, so a value set beforehand is
   * kept.
   */
  protected RuleCacheManager _mgr = null;

  /**
   * constructor
   * 
   * @param projectName
   * @param interfaceID
   *          deferred service id
   */
  public SourceAction(String projectName, String interfaceID) {
    // Only the ids are stored; no rule lookup happens until init.
    this.projectName = projectName;
    this.interfaceID = interfaceID;
  }

  /**
   * replace #key# markers in the sql with the literal values of the condition
   * 
   * @param sql
   * @param condition
   *          key=value pairs separated by '&'
   * @return converted sql
   * @throws DeferredException
   */
  public String convertSql(String sql, String condition) throws DeferredException {

    // Works in three steps: optionally swap in a query from the extra params, strip one pair of
    // surrounding quotes from the condition, then for each key=value token replace every #key#
    // marker with the value. Example: sql "select * from #TABLE_NAME# where seq > #S#" with
    // condition "TABLE_NAME=T1&S=10" gives "select * from T1 where seq > 10".
    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("> SourceAction.convertSql(String, String)");
    }

    String specifiedSql = null;

    // is specified query?
    if (_params != null) {
      specifiedSql = (String) _params.get("SQL");
    }

    // overwrite default sql
    if (specifiedSql != null && dbService != null && dbService.getQuery() != null
        && dbService.getQuery().equals(sql)) {
      // The override applies only when the sql passed in equals the DB service's configured query,
      // so a call made with text already altered by an earlier substitution keeps that text.
      log("query is already assigned from manager. use this sql as input sql[" + specifiedSql + "]",
          2);
      sql = specifiedSql;
    }

    // Checked after the override, so an empty condition still returns the overriding query; a null
    // sql is returned as null.
    if (condition == null || condition.trim().length() <= 0)
      return sql;
    if (sql == null)
      return sql;

    String temp = condition;

    String newSql = null;
    String cond = null;
    try {
      cond = temp.trim();
      // Removes at most one leading and one trailing double quote, so "\"A=1&B=2\"" becomes
      // A=1&B=2.
      if (cond.startsWith("\"")) {
        cond = cond.substring(1);
      }
      if (cond.endsWith("\"")) {
        cond = cond.substring(0, cond.length() - 1);
      }
      cond = cond.trim();
    } catch (Exception e) {
      DefaultLogger.logE(e, "SQL Condition[" + condition + "] Convert Error:" + e.getMessage());
      throw new DeferredException(ErrorCode.DFD_SOURCE_SQL_PARSE_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_SOURCE_SQL_PARSE_ERROR), e);
    }

    StringTokenizer tokens = new StringTokenizer(cond, "&");
    newSql = sql;
    String nm = null, val = null;
    int idx = 0;
    while (tokens.hasMoreElements()) {
      try {
        nm = (String) tokens.nextElement();
        // Tokens without '=' are skipped; the split is at the first '=', so "K=a=b" gives name K
        // and value "a=b", and "K=" gives an empty value.
        if ((idx = nm.indexOf('=')) == -1)
          continue;
        val = nm.substring(idx + 1);
        nm = nm.substring(0, idx);
        String srcKey = "#" + nm + "#";

        // literal query, replace literal
        newSql = newSql.replaceAll(srcKey, val);
      } catch (Exception e) {
        DefaultLogger.logE(e, "SQL Convert Error:" + e.getMessage());
        throw new DeferredException(ErrorCode.DFD_SOURCE_SQL_PARSE_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_SOURCE_SQL_PARSE_ERROR), e);
      }
    }

    log("converted literal sql : [" + newSql + "]", 3);

    return newSql;
  }

  /**
   * get row count
   * 
   * @return QueryResult
   */
  public QueryResult count(String startSequence, String maxSequence, String finalCount,
      String jobId) {

    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("> SourceAction.count(String, String, String, String)");
    }

    // Counts the rows the collect query would return; the result carries the start sequence and
    // the total count, or an error.
    long st = System.currentTimeMillis();
    QueryResult ret = new QueryResult();
    DBHandler dbHandler = new DBHandler(_sourceSystemId);
    boolean isValid = false;
    try {

      // Checks the template against the table name from the caller; a false result raises an
      // exception that the catch below turns into a QueryError.
      isValid = DeferredUtil.isValidQuery(_sqlTemplate, finalCount);
      if (!isValid) {
        throw new Exception(
            "Collect query has #TABLE_NAME# parameter. So TableNameManager class must return valid table name.");
      }

      // A null table name becomes empty, so the token "TABLE_NAME=" still replaces #TABLE_NAME#
      // with an empty string.
      if (finalCount == null) {
        finalCount = "";
      }
      String table = "TABLE_NAME" + "=" + finalCount;

      // replace TABLE_NAME first
      _sql = convertSql(_sqlTemplate, table);

      // replace ##
      if (jobId != null) {
        // Only the null test of jobId is used here. The text after the first WHERE (found
        // case-insensitively) is rewritten to begin with the key bound, e.g. "FROM T WHERE A = 1"
        // becomes "FROM T WHERE SEQ <= #END_SEQ# and  A = 1", so the condition must then supply
        // END_SEQ.
        int fromIdx = 0;
        int wif = 0;
        String str = _sql.toUpperCase();
        wif = str.indexOf("WHERE");
        // ..................WHERE xxxx = yyy;
        // | |
        // wif
        String endStr = _sql.substring(wif + 5/* where length */);
        StringBuffer where = new StringBuffer();
        where.append("WHERE")//
            .append(" ").append(this.getKeyColumn()).append(" <= ").append("#")//
            .append("END_SEQ").append("#").append(" and ")//
            .append(endStr);
        // fromIdx stays 0, so everything before WHERE, including the select list, is kept.
        _sql = _sql.substring(fromIdx, wif) + where.toString();
      }

      int cnt = 0;
      if (isPrepared) {
        // Prepared mode: the markers become ? and their values travel as p.children to getCount.
        NameValue p = convertSql2Prepared(_sql, maxSequence);
        _sql = (String) p.value;

        // count sql changed for concurrent
        String countSql = null;

        // Concurrent templates with key columns count through getCountSql2 with the first key
        // column; otherwise the plain count form for the source DB type wraps the query.
        if (service_template != null && service_template.isConcurrent() && _keyColumns != null) {

          // only one columns
          String keyColumn = getKeyColumn();
          // for concurrency
          countSql = Utility.getCountSql2(_sql, keyColumn, _props._DB_TYPE);
        } else {
          countSql = Utility.getCountSql(_sql, _props._DB_TYPE);
        }

        cnt = dbHandler.getCount(countSql, p.children);

      } else {
        // Literal mode writes the values into the text, so the count runs with no bound
        // parameters.
        _sql = convertSql(_sql, maxSequence);
        cnt = dbHandler.getCount(Utility.getCountSql(_sql, _props._DB_TYPE), null);
      }

      // The start sequence is echoed back unchanged for the caller to match requests and results.
      ret.setStartSequence(startSequence);
      ret.setTotalCount(cnt);
    } catch (Throwable t) {
      DefaultLogger.logE(t, "Error during getting data");
      String msg = t.getMessage();
      if (msg == null) {
        msg = t.toString();
      }
      DeferredException cause = null;
      if (t instanceof DeferredException) {
        cause = (DeferredException) t;
      } else {
        cause = new DeferredException(ErrorCode.DFD_SOURCE_COLLECT_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_SOURCE_COLLECT_ERROR), t);
      }

      QueryError error = new QueryError();
      error.setException(cause);
      error.setErrorMessage(t.getMessage());
      ret.setErrors(new QueryError[] { error });
    }
    long et = System.currentTimeMillis();

    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
      log("[P]elapsed time" + (et - st), 3);
    }

    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("< SourceAction.count(String, String, String, String)");
    }

    return ret;
  }

  /**
   * collect data from the source with the given condition.
   * 
   * @param maxSequence
   *          condition of key=value pairs
   * @param finalCount
   *          table name
   * @param jobId
   *          end sequence
   * @param total
   *          fetch size, -1 for the configured fetch size
   */
  public QueryResult execute(String maxSequence, String finalCount, String jobId, int total) {

    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("> SourceAction.execute(String, String, String, int)");
    }

    // Builds the collect query like count but without the END_SEQ bound and fetches rows through
    // query_csv; jobId goes to the QueryParameter as the end sequence and total as the fetch size,
    // -1 meaning the configured one.
    long st = System.currentTimeMillis();
    QueryResult toRet = null;

    // get binary fetcher
    DBHandler dbHandler = null;
    boolean isBinaryFlow = false;
    // The deferred.fetch.binary property selects DBObjectHandler instead of DBHandler; the calls
    // that follow are the same for both.
    isBinaryFlow = Common.getPropertyBoolean("deferred.fetch.binary");

    if (isBinaryFlow) {
      dbHandler = new DBObjectHandler(_sourceSystemId);
    } else {
      dbHandler = new DBHandler(_sourceSystemId);
    }
    boolean isValid = false;
    try {

      isValid = DeferredUtil.isValidQuery(_sqlTemplate, finalCount);
      if (!isValid) {
        throw new Exception(
            "Collect query has #TABLE_NAME# parameter. So TableNameManager class must return valid table name.");
      }

      if (finalCount == null) {
        finalCount = "";
      }

      String table = "TABLE_NAME" + "=" + finalCount;

      // replace TABLE_NAME first
      _sql = convertSql(_sqlTemplate, table);

      NameValue p = null;
      if (isPrepared) {
        p = convertSql2Prepared(_sql, maxSequence);
        _sql = (String) p.value;

      } else {
        _sql = convertSql(_sql, maxSequence);
      }

      // In literal mode p is null, so no prepared parameters are set on the QueryParameter.
      QueryParameter param = getQueryParam(jobId, total, p);

      // The integration service's message validation flag is set on the handler before the query
      // runs.
      dbHandler.setValidate(this.intf.isMessageValidate()); // set message validation

      toRet = dbHandler.query_csv(param, _fields);

      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        log(toRet.toString(), 2);
      }

      return toRet;

    } catch (Throwable t) {
      String msg = t.getMessage();
      if (msg == null) {
        msg = t.toString();
      }
      DeferredException cause = null;
      if (t instanceof DeferredException) {
        cause = (DeferredException) t;
      } else {
        cause = new DeferredException(ErrorCode.DFD_SOURCE_COLLECT_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_SOURCE_COLLECT_ERROR), t);
      }

      DefaultLogger.logE(t, "Error during getting data");
      // Keeps the result if the failure came after query_csv returned; otherwise starts an empty
      // one to carry the error.
      if (toRet == null) {
        toRet = new QueryResult();
      }

      QueryError error = new QueryError();
      error.setException(cause);
      error.setErrorMessage(t.getMessage());

      toRet.setErrors(new QueryError[] { error });

      long st2 = System.currentTimeMillis();

      if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
        log("[P]elapsed time" + (st2 - st), 4);
      }
    }
    return toRet;
  }

  /**
   * collect data from the source with the given condition.
   * 
   * @param maxSequence
   *          condition of key=value pairs
   * @param finalCount
   *          table name
   * @param jobId
   *          end sequence
   * @return
   */
  public QueryResult executeLocal(String maxSequence, String finalCount, String jobId) {

    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("> SourceAction.execute(String, String, String)");
    }

    // Same steps as execute, plus the END_SEQ key bound when jobId is not null, and uses
    // queryLocal with the configured fetch size.
    QueryResult toRet = null;

    boolean isBinaryFlow = false;
    isBinaryFlow = Common.getPropertyBoolean("deferred.fetch.binary");

    DBHandler dbHandler = null;
    if (isBinaryFlow) {
      dbHandler = new DBObjectHandler(_sourceSystemId);
    } else {
      dbHandler = new DBHandler(_sourceSystemId);
    }
    boolean isValid = false;
    try {

      isValid = DeferredUtil.isValidQuery(_sqlTemplate, finalCount);
      if (!isValid) {
        throw new Exception(
            "Collect query has #TABLE_NAME# parameter. So TableNameManager class must return valid table name.");
      }

      if (finalCount == null) {
        finalCount = "";
      }
      String table = "TABLE_NAME" + "=" + finalCount;

      // replace TABLE_NAME first
      _sql = convertSql(_sqlTemplate, table);

      if (jobId != null) {
        int fromIdx = 0;
        int wif = 0;
        String str = _sql.toUpperCase();
        wif = str.indexOf("WHERE");
        // ..................WHERE xxxx = yyy;
        // | |
        // wif
        String endStr = _sql.substring(wif + 5/* where length */);
        StringBuffer where = new StringBuffer();
        where.append("WHERE")//
            .append(" ").append(this.getKeyColumn()).append(" <= ").append("#")//
            .append("END_SEQ").append("#").append(" and ")//
            .append(endStr);
        _sql = _sql.substring(fromIdx, wif) + where.toString();
      }

      NameValue p = null;
      if (isPrepared) {
        p = convertSql2Prepared(_sql, maxSequence);
        _sql = (String) p.value;

      } else {
        _sql = convertSql(_sql, maxSequence);
      }

      // The two-argument getQueryParam passes -1, so the fetch count from the deferred service
      // applies.
      toRet = dbHandler.queryLocal(getQueryParam(jobId, p), _fields);
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        int totalDataCount = toRet.getTotalCount();
        log("collected data count : " + totalDataCount, 2);
      }

      return toRet;
    } catch (Throwable t) {
      String msg = t.getMessage();
      if (msg == null) {
        msg = t.toString();
      }
      DeferredException cause = null;
      if (t instanceof DeferredException) {
        cause = (DeferredException) t;
      } else {
        cause = new DeferredException(ErrorCode.DFD_SOURCE_COLLECT_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_SOURCE_COLLECT_ERROR), t);
      }

      DefaultLogger.logE(t, "Error during getting data");
      if (toRet == null) {
        toRet = new QueryResult();
      }

      QueryError error = new QueryError();
      error.setException(cause);
      error.setErrorMessage(t.getMessage());

      toRet.setErrors(new QueryError[] { error });

      if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
        DefaultLogger.logT("< SourceAction.execute(String, String, String)");
      }

      return toRet;
    }
  }

  /**
   * collect data from the source with the given handler.
   * 
   * @param maxSequence
   *          condition of key=value pairs
   * @param finalCount
   *          table name
   * @param jobId
   *          end sequence
   * @param dbHandler
   * @return
   */
  public QueryResult executeLocal(String maxSequence, String finalCount, String jobId,
      DBHandler dbHandler) {

    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("> SourceAction.executeLocal(String, String, String, DBHandler)");
    }

    // Uses the handler given by the caller, which owns its configuration: no END_SEQ bound is
    // added, no validation flag is set and no field definitions are passed.
    QueryResult toRet = null;

    try {

      boolean isValid = DeferredUtil.isValidQuery(_sqlTemplate, finalCount);
      if (!isValid) {
        throw new Exception(
            "Collect query has #TABLE_NAME# parameter. So TableNameManager class must return valid table name.");
      }

      if (finalCount == null) {
        finalCount = "";
      }
      String table = "TABLE_NAME" + "=" + finalCount;

      // replace TABLE_NAME
      _sql = convertSql(_sqlTemplate, table);

      NameValue p = null;
      if (isPrepared) {
        p = convertSql2Prepared(_sql, maxSequence);
        _sql = (String) p.value;

      } else {
        _sql = convertSql(_sql, maxSequence);
      }

      toRet = dbHandler.queryLocal(getQueryParam(jobId, p));
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        int totalDataCount = toRet.getTotalCount();
        log("collected data count : " + totalDataCount, 2);
      }

    } catch (Throwable t) {
      String msg = t.getMessage();
      if (msg == null) {
        msg = t.toString();
      }
      DeferredException cause = null;
      if (t instanceof DeferredException) {
        cause = (DeferredException) t;
      } else {
        cause = new DeferredException(ErrorCode.DFD_SOURCE_COLLECT_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_SOURCE_COLLECT_ERROR), t);
      }

      DefaultLogger.logE(t, "Error during getting data");
      if (toRet == null) {
        toRet = new QueryResult();
      }

      QueryError error = new QueryError();
      error.setException(cause);
      error.setErrorMessage(t.getMessage());
      toRet.setErrors(new QueryError[] { error });

    }

    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("< SourceAction.executeLocal(String, String, String, DBHandler)");
    }

    return toRet;
  }

  /**
   * collect data from the source into a file
   * 
   * @param maxSequence
   *          condition of key=value pairs
   * @param finalCount
   *          table name
   * @param jobId
   *          end sequence
   * @param delimeter
   * @param filePath
   *          file name, the file service's file name when null
   * @return
   */
  public QueryResult executeLocal2File(String maxSequence, String finalCount, String jobId,
      String delimeter, String filePath) {
    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      log("[s] SourceAction executeLocal", 4);
    }

    // Runs in two phases: first resolve the target file service, the input and output data
    // structures and the mapping rule; a failure there returns a QueryError holding the raw
    // exception. Then build the query as executeLocal does and write the rows to a file through
    // queryLocal2File.
    QueryResult result = null;

    DBHandler dbHandler = new DBHandler(_sourceSystemId);

    boolean isValid = false;

    DataStructure input_ds = null;
    DataStructure output_ds = null;
    ServiceMappingRule srvMapRule = null;

    try {

      // The template needs at least two entities: index 0 is the source service and index 1 the
      // file service that receives the data.
      ServiceEntity[] srvEnt = this.service_template.getServices();
      String id = srvEnt[1].getServiceId();
      Service s = _mgr.getService(id);
      FileService fileService = s.getFileService();

      String fetchPath = Common.replaceEnv(Common.getProperty(Common._KEY_DFD_FETCH_PATH,
          System.getProperty("user.home")));

      String fileName = fileService.getFileName();

      // A null file name in the file service fails even when the caller passes filePath.
      if (fileName == null) {
        throw new DeferredException(ErrorCode.FTP_FILE_NOT_FOUND_ERROR, "null file name is not allowed");
      }

      if (fetchPath == null) {
        log("path is null. set path as current directory", 2);
      }

      // filePath falls back to the file service's file name only when the caller passes null.
      if (filePath == null) {
        filePath = fileService.getFileName();
      }

      id = srvEnt[0].getServiceId();

      // The input structure is the source service's output and the output structure is the file
      // service's input; the mapping rule comes from the first route of entity 0.
      input_ds = _mgr.getDataStructure(_mgr.getService(id).getOutputDataStructureID());
      output_ds = _mgr.getDataStructure(s.getInputDataStructureID());

      //get service mapping rule
      String srvMapRuleId = srvEnt[0].getServiceRoutes()[0].getServiceMappingRuleId();
      srvMapRule = _mgr.getServiceMappingRule(srvMapRuleId);
      
    } catch (Exception e) {
      QueryError error = new QueryError();
      error.setException(e);
      error.setErrorMessage(e.getMessage());
      result = new QueryResult();
      result.setErrors(new QueryError[] { error });
      return result;
    }

    try {
      isValid = DeferredUtil.isValidQuery(_sqlTemplate, finalCount);
      if (!isValid) {
        throw new Exception(
            "Collect query has #TABLE_NAME# parameter. So TableNameManager class must return valid table name.");
      }

      if (finalCount == null) {
        finalCount = "";
      }
      String table = "TABLE_NAME" + "=" + finalCount;

      // replace TABLE_NAME first
      _sql = convertSql(_sqlTemplate, table);

      if (jobId != null) {
        int fromIdx = 0;
        int wif = 0;
        String str = _sql.toUpperCase();
        wif = str.indexOf("WHERE");
        // ..................WHERE xxxx = yyy;
        // | |
        // wif
        String endStr = _sql.substring(wif + 5/* where length */);
        StringBuffer where = new StringBuffer();
        where.append("WHERE")//
            .append(" ").append(this.getKeyColumn()).append(" <= ").append("#")//
            .append("END_SEQ").append("#").append(" and ")//
            .append(endStr);
        _sql = _sql.substring(fromIdx, wif) + where.toString();
      }

      NameValue p = null;
      if (isPrepared) {
        p = convertSql2Prepared(_sql, maxSequence);
        _sql = (String) p.value;

      } else {
        _sql = convertSql(_sql, maxSequence);
      }

      // The delimiter, both structures and the mapping rule are forwarded so the handler can map
      // each row before writing it.
      result = dbHandler.queryLocal2File(getQueryParam(jobId, p), filePath, delimeter,input_ds,//
          srvMapRule, output_ds);
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        int totalDataCount = result.getTotalCount();
        log("collected data count : " + totalDataCount, 2);
      }

    } catch (Throwable t) {
      String msg = t.getMessage();
      if (msg == null) {
        msg = t.toString();
      }
      DeferredException cause = null;
      if (t instanceof DeferredException) {
        cause = (DeferredException) t;
      } else {
        cause = new DeferredException(ErrorCode.DFD_SOURCE_COLLECT_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_SOURCE_COLLECT_ERROR), t);
      }

      DefaultLogger.logE(t, "Error during getting data");
      if (result == null) {
        result = new QueryResult();
      }

      QueryError error = new QueryError();
      error.setException(cause);
      error.setErrorMessage(t.getMessage());
      result.setErrors(new QueryError[] { error });
      if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
        log("[e] SourceAction executeLocal", 4);
      }

    }
    return result;
  }

  /**
   * generate sequence values on the source table using the configured date and sequence fields
   * 
   * @param startSequence
   * @param maxSequence
   *          condition of key=value pairs
   * @param finalCount
   *          table name
   * @return QueryResult
   */
  public QueryResult generateSequence(String startSequence, String maxSequence, String finalCount) {

    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("> SourceAction.generateSequence(String, String, String)");
    }

    // Works from the DB service's table name rather than the collect query, resolves the date and
    // sequence field names from the deferred service, and asks the handler to generate sequence
    // values on that table.
    QueryResult ret = new QueryResult();
    DBHandler dbHandler = new DBHandler(_sourceSystemId);
    try {
      dbHandler.setIntegrationServiceId(interfaceID);
      String sql = dbService.getTableName();

      DeferredService df = _mgr.getIntegrationService(interfaceID).getDeferredSvc();
      String dateFieldId = df.getDateField();
      String sequenceFieldId = df.getSequenceField();

      // date, sequence for single table.
      String dateField = null;
      String sequenceField = null;

      // The date field is optional and skipped when its id is null; a lookup failure is only
      // logged, leaving the names null for the call below.
      try {
        if (dateFieldId != null) {
          Field f = _mgr.getField(dateFieldId);
          dateField = f.getName();
        }
        Field f = _mgr.getField(sequenceFieldId);
        sequenceField = f.getName();
      } catch (RuleInterfaceException re) {
        DefaultLogger.logE(re,
            "failed to get sequence generation column from repository. check column name ");
      }

      // The table name is checked only after the field lookups, so a missing table still raises
      // DFD_TABLENAME_NOT_FOUND into the catch.
      if (sql == null || sql.trim().length() <= 0) {
        throw new DeferredException(ErrorCode.DFD_TABLENAME_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_NOT_FOUND));
      }

      log("sequence fields are sequence = [" + sequenceField + ", date = " + dateField + "]", 2);

      String tableName = "TABLE_NAME";
      String value = finalCount;
      String table = tableName + "=" + value;
      // Condition and table are joined into one condition, e.g. "S=10" and "TABLE_NAME=T1" give
      // "S=10&TABLE_NAME=T1"; a null maxSequence appends the text null, which has no '=' and is
      // skipped by convertSql.
      String param = new StringBuilder().append(maxSequence).append("&").append(table).toString();

      String newSql = convertSql(sql, param);
      // Oracle and Tibero both use the Oracle routine; every other DB type uses the generic one.
      if (_props._DB_TYPE == Constants.DBTYPE_ORACLE) {
        dbHandler.generateSequenceForOracle(newSql, dateField, sequenceField);
      } else if (_props._DB_TYPE == Constants.DBTYPE_TIBERO) {
        dbHandler.generateSequenceForOracle(newSql, dateField, sequenceField);
      } else {
        dbHandler.generateSequence(newSql, dateField, sequenceField);
      }

      ret.setStartSequence(startSequence);
      // The count is always 0 here; the result only reports success or the error.
      ret.setTotalCount(0);
    } catch (Throwable t) {
      String msg = t.getMessage();
      if (msg == null) {
        msg = t.toString();
      }
      DeferredException cause = null;
      if (t instanceof DeferredException) {
        cause = (DeferredException) t;
      } else {
        cause = new DeferredException(ErrorCode.DFD_SOURCE_COLLECT_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_SOURCE_COLLECT_ERROR), t);
      }

      DefaultLogger.logE(t, "Error during getting data");

      QueryError error = new QueryError();
      error.setException(cause);
      error.setErrorMessage(t.getMessage());

      ret.setErrors(new QueryError[] { error });
    }

    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("< SourceAction.generateSequence(String, String, String)");
    }
    return ret;
  }

  public Hashtable getExtraParams() {
    return _params;
  }

  public String getKeyColumn() {

    // Returns the name of the first field in data 0's master group marked KEY_NORMALKEY; init's
    // _keyColumns holds all such keys, this returns only the first. Returns null when none is
    // marked or a lookup fails.
    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("> SourceAction.getKeyColumn()");
    }

    try {
      String dt_id = service.getOutputDataStructureID();
      DataStructure ds = _mgr.getDataStructure(dt_id);
      Data[] datas = ds.getData();
      FieldGroup master = datas[0].getMaster();
      FieldGroupMap[] maps = master.getFields();
      for (int i = 0; i < maps.length; i++) {
        if (maps[i].getKeyType() == Constants.KEY_NORMALKEY) {
          String key_field_id = maps[i].getFieldId();
          Field key_field = _mgr.getField(key_field_id);
          return key_field.getName();
        }
      }
    } catch (Exception e) {
      DefaultLogger.logE(e, "failed to get key column");
      return null;
    } finally {
      if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
        DefaultLogger.logT("< SourceAction.getKeyColumn()");
      }
    }
    return null;
  }

  /**
   * get maximum value of a column: select max(keyColumn) from ... where ...; if useKeyColumn is
   * not null, add "key column <= #END_SEQ#" as condition
   * 
   * @param startSequence
   * @param maxSequence
   *          condition of key=value pairs
   * @param finalCount
   *          table name
   * @param keyColumn
   * @param useKeyColumn
   * @return
   */
  public QueryResult getMax(String startSequence, String maxSequence, String finalCount,
      String keyColumn, String useKeyColumn) {

    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("> SourceAction.getMax(String, String, String, String, String)");
      log("[s] SourceAction getMax", 4);
    }

    // Builds "select max(keyColumn) FROM ... WHERE ..." from the template and returns the value as
    // the end sequence.
    QueryResult ret = new QueryResult();
    DBHandler dbHandler = new DBHandler(_sourceSystemId);
    boolean isValid = false;
    try {

      isValid = DeferredUtil.isValidQuery(_sqlTemplate, finalCount);
      if (!isValid) {
        throw new Exception(
            "Collect query has #TABLE_NAME# parameter. So TableNameManager class must return valid table name.");
      }

      if (finalCount == null) {
        finalCount = "";
      }
      String table = "TABLE_NAME" + "=" + finalCount;

      // replace TABLE_NAME
      _sql = convertSql(_sqlTemplate, table);

      int fromIdx = 0;
      int wif = 0;
      int ordIdx = 0;
      String str = _sql.toUpperCase();
      // Positions are taken on an upper-cased copy of the same length, so they index the original
      // text; a missing FROM falls back to 0 and keeps all text before WHERE.
      fromIdx = str.indexOf("FROM");
      wif = str.indexOf("WHERE");
      ordIdx = str.indexOf("ORDER BY");

      if (fromIdx == -1) {
        fromIdx = 0;
      }

      String endStr = null;
      // Text from ORDER BY on is dropped. Example: "SELECT A FROM T WHERE X=#X# ORDER BY A" gives
      // endStr " X=#X# " and maxSql "FROM T WHERE  X=#X# ".
      if (ordIdx != -1) {
        // order by found cut the where condition here.
        log("order by found in the sql ", 3);
        endStr = _sql.substring(wif + 5/* where length */, ordIdx);
      } else {
        log("order by not found in the sql", 3);
        endStr = _sql.substring(wif + 5/* where length */);
      }

      StringBuffer where = new StringBuffer();

      where.append("WHERE ");
      // Only the null test of useKeyColumn matters; the bound uses getKeyColumn, not the keyColumn
      // argument, and needs END_SEQ in the condition.
      if (useKeyColumn != null) {
        where.append(getKeyColumn()).append(" <= ").append("#")//
            .append("END_SEQ").append("#").append(" and ");
      }
      where.append(endStr);
      // Starting at FROM drops the select list, which the max(keyColumn) prefix replaces.
      String maxSql = _sql.substring(fromIdx, wif) + where.toString();

      String resultValue = null;
      if (isPrepared) {
        NameValue p = convertSql2Prepared(maxSql, maxSequence);
        String qry = (String) p.value;

        // convert to max
        String maxQry = "select max(" + keyColumn + ") " + qry;
        resultValue = dbHandler.getMax(maxQry, p.children);
      } else {
        String qry = convertSql(maxSql, maxSequence);
        String maxQry = "select max(" + keyColumn + ") " + qry;
        resultValue = dbHandler.getMax(maxQry, (NameValue[]) null);
      }

      ret.setStartSequence(startSequence);
      // The max value becomes the end sequence of the result; the start sequence is echoed back.
      ret.setEndSequence(resultValue);
    } catch (Throwable t) {
      String msg = t.getMessage();
      if (msg == null) {
        msg = t.toString();
      }
      DeferredException cause = null;
      if (t instanceof DeferredException) {
        cause = (DeferredException) t;
      } else {
        cause = new DeferredException(ErrorCode.DFD_SOURCE_COLLECT_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_SOURCE_COLLECT_ERROR), t);
      }

      DefaultLogger.logE(t, "Error during getting data");

      QueryError error = new QueryError();
      error.setException(cause);
      error.setErrorMessage(t.getMessage());

      ret.setErrors(new QueryError[] { error });
    }

    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      log("[e] SourceAction getMax", 4);
      DefaultLogger.logT("< SourceAction.getMax(String, String, String, String, String)");
    }
    return ret;
  }

  /**
   * get max sequence except the last value
   */
  public QueryResult getMaxExceptLast(String startSequence, String maxSequence, String finalCount,
      String keyColumn, String jobId) {

    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("> SourceAction.getMaxExceptLast(String, String, String, String, String)");
    }

    log("get max sequence except the last value [" + maxSequence + "]", 2);

    // Same shape as getMax, but the key bound is always "key != #FINAL_SEQ#", so the condition
    // must supply FINAL_SEQ and the max is taken over all other key values.
    QueryResult ret = new QueryResult();
    DBHandler dbHandler = new DBHandler(_sourceSystemId);

    boolean isValid = false;

    try {

      isValid = DeferredUtil.isValidQuery(_sqlTemplate, finalCount);
      if (!isValid) {
        throw new Exception(
            "Collect query has #TABLE_NAME# parameter. So TableNameManager class must return valid table name.");
      }

      if (finalCount == null) {
        finalCount = "";
      }
      String table = "TABLE_NAME" + "=" + finalCount;

      // replace TABLE_NAME
      _sql = convertSql(_sqlTemplate, table);

      int fromIdx = 0;
      int wif = 0;
      int ordIdx = 0;
      String str = _sql.toUpperCase();
      fromIdx = str.indexOf("FROM");
      wif = str.indexOf("WHERE");
      ordIdx = str.indexOf("ORDER BY");

      if (fromIdx == -1) {
        fromIdx = 0;
      }

      String endStr = null;
      if (ordIdx != -1) {
        // order by found cut the where condition here.
        log("order by found in the sql ", 3);
        endStr = _sql.substring(wif + 5/* where length */, ordIdx);
      } else {
        log("order by not found in the sql", 3);
        endStr = _sql.substring(wif + 5/* where length */);
      }

      // The key column here comes from getKeyColumn, while the max is taken on the keyColumn
      // argument.
      StringBuffer where = new StringBuffer();
      where.append("WHERE").append(" ").append(getKeyColumn()).append(" != ")
          .append("#").append("FINAL_SEQ").append("#").append(" and ");
      where.append(endStr);
      String maxSql = _sql.substring(fromIdx, wif) + where.toString();

      String resultValue = null;

      if (isPrepared) {
        NameValue param = convertSql2Prepared(maxSql, maxSequence);
        String qry = (String) param.value;

        String maxQry = "select max(" + keyColumn + ") " + qry;
        resultValue = dbHandler.getMax(maxQry, param.children);
      } else {

        String qry = convertSql(maxSql, maxSequence);
        String maxQry = "select max(" + keyColumn + ") " + qry;
        resultValue = dbHandler.getMax(maxQry, (NameValue[]) null);
      }

      ret.setStartSequence(startSequence);
      ret.setEndSequence(resultValue);

    } catch (Throwable t) {
      String msg = t.getMessage();
      if (msg == null) {
        msg = t.toString();
      }
      DeferredException cause = null;
      if (t instanceof DeferredException) {
        cause = (DeferredException) t;
      } else {
        cause = new DeferredException(ErrorCode.DFD_SOURCE_COLLECT_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_SOURCE_COLLECT_ERROR), t);
      }

      DefaultLogger.logE(t, "Error during getting data");

      QueryError error = new QueryError();
      error.setException(cause);
      error.setErrorMessage(t.getMessage());

      ret.setErrors(new QueryError[] { error });
    }

    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("< SourceAction.getMaxExceptLast(String, String, String, String, String)");
    }

    return ret;
  }

  public DBCommon getProperties() {
    return _props;
  }

  public String getSql() {
    return _sql;
  }

  /**
   * Initialize SourceAction object
   * 
   * @param req
   * @throws DeferredException
   */
  public void init(Hashtable req) throws DeferredException {

    // Steps run in a fixed order because each uses the one before: manager, integration service,
    // template, source service, DB service, query type, fields, system id, fetch count, query, key
    // columns, params and DB properties.
    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("> SourceAction.init(Hashtable<String, Object>)");
    }

    try {
      // The manager is fetched only when it is null, so a value already set is kept.
      if (_mgr == null) {
        _mgr = RuleCacheManager.getInstance(projectName);
      }
    } catch (RuleInterfaceException re) {
      DefaultLogger.logE(re, "failed to get rule cache manager instance");
      throw new DeferredException(re.getErrorCode(), "failed to get rule cache reference", re);
    }

    try {
      // 1. get integration service object
      this.intf = _mgr.getIntegrationService(this.interfaceID);

      // 2. get source service template
      String stid = this.intf.getServiceTempleteId();
      this.service_template = _mgr.getServiceTemplete(stid);

      ServiceEntity[] entities = this.service_template.getServices();

      // 3. get source service
      // source service is always entity index 0
      this.service = _mgr.getService(entities[0].getServiceId());

      // 4. get dbservice
      this.dbService = this.service.getDbService();
      int query_type = this.dbService.getQuerytype();
      // 5. set query type
      if (query_type == 1) {
        isPrepared = true;
        log("query type is prepared query.", 3);
      } else {
        log("query type is literal query.", 3);
      }

      String ds_id = this.service.getOutputDataStructureID();
      DataStructure ds = _mgr.getDataStructure(ds_id);
      Data[] datas = ds.getData();
      Vector fields = new Vector();
      FieldGroup fg = null;
      FieldGroupMap[] maps = null;

      // Every data entry whose master group is found rebuilds _fields, so only the last such
      // group's fields remain.
      for (int i = 0; i < datas.length; i++) {
        String id = datas[i].getMasterFieldGroupId();
        fg = _mgr.getFieldGroup(id);
        if (fg != null) {
          maps = fg.getFields();
          // copy field info
          this._fields = new Field[maps.length];

          for (int j = 0; j < maps.length; j++) {
            String field_id = maps[j].getFieldId();
            this._fields[j] = _mgr.getField(field_id);
            fields.add(_fields[j].getName());
          }// for in
        }
      }// for
    } catch (RuleInterfaceException re) {
      DefaultLogger.logE(re, "failed to get rule cache manager instance");
      throw new DeferredException(re.getErrorCode(), "failed to get rule cache reference", re);
    }

    String[] args = intf.getSystemIds();
    // The first system id is taken as the source system.
    _sourceSystemId = args[0];

    fetchSize = intf.getDeferredSvc().getFetchCount(); // get data fetch count

    // Both hold the configured query; later calls rebuild _sql from _sqlTemplate so markers stay
    // available for each call.
    _sql = _sqlTemplate = dbService.getQuery();
    Vector ks = new Vector();
    Vector ki = new Vector();
    try {

      String dsid = this.service.getOutputDataStructureID();
      if (dsid == null) {
        throw new DeferredException(ErrorCode.DFD_SRC_GET_ERROR,
            new StringBuilder("source data structure not found for [").append(service.getId())
                .append("]").toString());
      }

      DataStructure ds = this._mgr.getDataStructure(dsid);
      if (ds == null) {
        throw new DeferredException(ErrorCode.DFD_SRC_GET_ERROR,
            new StringBuilder("source data structure not found for [").append(dsid).append("]")
                .toString());
      }
      // Only data 0's master group is scanned for keys, as in getKeyColumn; keys at positions 0
      // and 2 give _keyIndices [0, 2].
      Data d = ds.getData()[0]; // get master data
      FieldGroup master = d.getMaster();
      if (master == null) {
        throw new DeferredException(ErrorCode.DFD_SRC_GET_ERROR,
            new StringBuilder("source data structure not found for [").append(dsid).append("]")
                .toString());
      }
      FieldGroupMap[] column_map = master.getFields();

      for (int j = 0; j < column_map.length; j++) {
        // check key
        if (column_map[j].getKeyType() == Constants.KEY_NORMALKEY) {
          ks.add(_mgr.getField(column_map[j].getFieldId()).getName());
          ki.add(new Integer(j));
        }// for key
      }// for column

      _keyColumns = (String[]) ks.toArray(new String[ks.size()]);
      _keyIndices = (Integer[]) ki.toArray(new Integer[0]);
    } catch (RuleInterfaceException re) {
      throw new DeferredException(re.getErrorCode(), "failed to get key column info", re);
    } catch (Exception e) {
      throw new DeferredException(ErrorCode.DFD_SRC_GET_ERROR, "failed to get key field information", e);
    }

    // The request table becomes the extra params, the same as setExtraParams.
    this._params = req;
    try {
      // the source system's DB as its connection is made, so _DB_TYPE is the source DB's type
      _props = new DBCommon().getDBCommon(_mgr, _mgr.getAppSystem(_sourceSystemId).getAppInfos());
    } catch (ISMException e) {
      throw new DeferredException(e.getErrorCode(), "failed to get source db information", e);
    }
    // The fetch path property and the deferred fetch count replace the values loaded with the
    // source DB properties.
    _props._FETCH_PATH = Common.replaceEnv(Common.getProperty(Common._KEY_DFD_FETCH_PATH));
    _props._FETCH_SIZE = fetchSize;

    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("< SourceAction.init()");
    }
  }

  public void setExtraParams(Hashtable params) {
    // Replaces the extra params; convertSql reads only their "SQL" entry.
    _params = params;
  }

  public void setSql(String sql) {
    // Later calls build from this text; convertSql's "SQL" override then applies only if this text
    // equals the DB service's query.
    _sql = _sqlTemplate = sql;
  }

  /**
   * convert sql to prepared sql i.e. query = "select a from b where f = #a#" convert to query =
   * "select a from b where f = ?", params:a
   * 
   * @param sql
   * @param condition
   * @return
   */
  private NameValue convertSql2Prepared(String sql, String condition) {

    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("> SourceAction.convertSql2Prepared(String, String)");
    }

    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
      log("convert sql : [" + sql + "][" + condition + "]", 3);
    }

    // Returns a NameValue named "query" whose value is the rewritten sql and whose children are
    // the bound values in marker order; an empty condition returns the original sql with no
    // children.
    NameValue altered = new NameValue("query", sql);

    if (condition == null || condition.trim().length() <= 0)
      return altered;

    String temp = condition;

    String cond = null;
    try {
      cond = temp.trim();
      if (cond.startsWith("\"")) {
        cond = cond.substring(1);
      }
      if (cond.endsWith("\"")) {
        cond = cond.substring(0, cond.length() - 1);
      }
      cond = cond.trim();
    } catch (Exception e) {
      DefaultLogger.logE(e, "SQL Condition[" + condition + "] Convert Error:" + e.getMessage());
    }

    // Both arrays are sized to the token count. split("=") cuts at every '=', so "K=a=b" gives
    // value "a", and "K=" or a token without '=' records the key with a null value.
    StringTokenizer token = new StringTokenizer(cond, "&");
    String[] keys = new String[token.countTokens()];
    String[] vals = new String[token.countTokens()];
    int key_idx = 0;

    while (token.hasMoreElements()) {
      temp = token.nextToken();
      String[] parts = temp.split("=");

      if (parts.length > 0) {
        keys[key_idx] = parts[0];
        if (parts.length > 1) {
          vals[key_idx] = parts[1];
        }

        key_idx++;
      }
    }

    // find the #key# markers in the query and replace them with '?'
    NameValue[] names = replace(sql, keys, vals);
    // One child per marker occurrence, in order. Example: "a=#A# and b=#B# or c=#A#" with
    // "A=1&B=2" gives "a=? and b=? or c=?" and children A=1, B=2, A=1; the first replaceAll for A
    // already covers both A markers.
    for (int j = 0; j < names.length; j++) {

      log("replace for key [" + names[j].name + "]", 3);

      sql = sql.replaceAll("#" + names[j].name + "#", "?");

      altered.addChild(names[j]);
    }

    log("converted prepared sql : [" + sql + "]", 3);

    // The value is set after all markers are replaced so it matches the children.
    altered.value = sql;

    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("< SourceAction.convertSql2Prepared(String, String)");
    }

    return altered;
  }

  private QueryParameter getQueryParam(String max, int fetchSize, NameValue v) {
    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("> SourceAction.getQueryParam(String, int, NameValue)");
    }
    // Packs the current _sql with fetch size, key columns and indices, day-close column and value,
    // end sequence and prepared parameters, so it must run after the query method has built _sql.
    QueryParameter param = new QueryParameter();
    param.setInterfaceID(interfaceID);
    param.setCollectSQL(_sql);
    // a fetch size other than -1 overrides the configured fetch count
    if (fetchSize != -1) {
      log("user specified total count. set fetch size with user total count[" + fetchSize + "]",
          2);
      param.setFetchSize(fetchSize);
    } else {
      param.setFetchSize(this.fetchSize);
    }
    param.setMaxSequence(this.intf.getDeferredSvc().getDataMaxSeq()); // set max data size to collect
    param.setKeyColumns(this._keyColumns);
    // _keyIndices is set by init, so this needs init to have completed.
    int[] indices = new int[this._keyIndices.length];
    for (int j = 0; j < _keyIndices.length; j++) {
      indices[j] = this._keyIndices[j].intValue();
    }
    param.setKeyColumnIndices(indices);
    param.setColumnEndName(intf.getDeferredSvc().getDayCloseFldName());
    param.setColumnEndValue(intf.getDeferredSvc().getDayCloseValue());
    param.setEndSequence(max);
    param.setAll(false);
    if (v != null) {
      param.setPreparedParameters(v.children);
    }
    param.setPreparedQuery(this.isPrepared);
    param.setSendMax(intf.getDeferredSvc().isSendMax()); // max data send flag
    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("< SourceAction.getQueryParam(String, int, NameValue)");
    }

    return param;

  }

  private QueryParameter getQueryParam(String max, NameValue v) {
    // -1 tells the three-argument form to use the configured fetch count.
    return getQueryParam(max, -1, v);
  }

  private NameValue[] replace(String s, String[] keys, String[] vals) {
    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("> SourceAction.replace(String, String[], String[])");
    }

    // Pairs '#' characters in order: the first opens a name and the next closes it, so "a=#A# and
    // #B#" gives the names A and B; an unpaired trailing '#' is ignored.
    char c[] = s.toCharArray();
    boolean isFirst = false;
    int firstIndex = -1;
    int lastIndex = 0;
    String tmp = null;
    Vector result = new Vector();
    for (int i = 0; i < c.length; i++) {
      if (c[i] == '#') {
        if (isFirst) {
          // last index
          lastIndex = i;
          isFirst = false;
          tmp = s.substring(firstIndex, lastIndex);
          result.add(tmp);
        } else {
          isFirst = true;
          firstIndex = i + 1;
        }
      }
    }

    // match key name with vals
    NameValue[] r = new NameValue[result.size()];
    // Each marker is matched to the condition key with the same name; with duplicate keys the last
    // one wins, and a marker with no matching key leaves its slot null.
    for (int i = 0; i < result.size(); i++) {
      String k = (String) result.get(i);
      for (int j = 0; j < keys.length; j++) {
        if (keys[j].equals(k)) {
          r[i] = new NameValue(k, vals[j]);
        }
      }
    }

    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("< SourceAction.replace(String, String[], String[])");
    }

    return r;
  }

  /**
   * log message
   * 
   * @param msg
   * @param level
   */
  protected void log(String msg, int level) {
    // Prefixes each message with the interface id and "[S]"; levels 0 to 4 map to error, warning,
    // normal, verbose and trace, and any other level is not logged.
    StringBuilder b = new StringBuilder();
    b.append("[").append(this.interfaceID).append("][S]");// source
    b.append(msg);

    switch (level) {
    case 0:
      DefaultLogger.logE(b.toString());
      break;
    case 1:
      DefaultLogger.logW(b.toString());
      break;
    case 2:
      DefaultLogger.logN(b.toString());
      break;
    case 3:
      DefaultLogger.logV(b.toString());
      break;
    case 4:
      DefaultLogger.logT(b.toString());
      break;
    }
  }
}
