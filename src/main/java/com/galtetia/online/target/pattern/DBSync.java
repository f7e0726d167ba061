/*
 * Sends a routed message to a database target and turns the outcome into a reply Message.
 * sendToConnector resolves the target service and takes either a pooled CommonDatabase connection
 * or the subclass's own two-phase-commit connection. Services flagged isSp go through processSP,
 * crud type 3 reads rows through executeQuery, and every other crud type runs the message's SQL
 * once per value row through getResultsNonXA or the subclass's getResults. A query defined on the
 * service overrides the message SQL, except for crud types 11 and 12. #name# placeholders are
 * filled from the first value row by makeLiteral or makePrepared, and subclasses supply the XA
 * connection, the XA execution and close.
 */
package com.galtetia.online.target.pattern;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.common.util.DAObject;
import com.galtetia.common.util.DSObject;
import com.galtetia.common.util.DetailObject;
import com.galtetia.common.util.Utility;
import com.galtetia.online.target.exception.TargetConnectorException;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.common.SQLOutput;
import com.galtetia.transformer.cparser.CParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DBSync extends Sync {
  /**
   * Safety margin in seconds, subtracted from the message timeout before it becomes the JDBC query
   * timeout. sendToConnector refuses to run a query when nothing is left after the subtraction.
   * The constructor replaces the initial value from configuration.
   */
  private int _timeout = 5; 
  /**
   * Used by executeQuery when the service defines no positive fetch count. It serves as both the
   * JDBC fetch size and the maximum number of rows returned.
   */
  private int _defaultFetchSize = 100;

  /**
   * The per-integration timeout property wins when it is zero or more; otherwise the project-wide
   * one is used, and a result that is still negative falls back to 5. For example, an integration
   * value of -1 and a project value of 3 give 3, while both at -1 give 5.
   */
  public DBSync(String integfId) throws RuleInterfaceException {
    super(integfId);
    
    int projectDbTimeout = Common.getPropertyInt("online.project.targetTimeOut");
    int integrationDbTiemout = Common.getPropertyInt("online.project."+ integfId +".targetTimeOut");
    
    if (integrationDbTiemout < 0) {    
      _timeout = projectDbTimeout;
    } else {
      _timeout = integrationDbTiemout;
    }
    
    // negative timeout check
    if (_timeout < 0) {
      _timeout = 5;
    }
  }

  /**
   * Every database target rejects asynchronous retry by throwing.
   */
  @Override
  public void asyncRetry(String tragetName, byte[] destData) throws TargetException {
    throw new TargetException(ErrorCode.ONL_TARGET_COMMON, ExUtil.params("not supported"));
  }

  /**
   * Opens the subclass-managed connection used under two-phase commit when the crud type is not 3.
   * It is paired with close, which sendToConnector calls in its finally block.
   */
  protected abstract void initDBConnection(String appId) throws TargetConnectorException;

  public abstract void close();

  /**
   * Returns one reply per message: the DSObject bytes for procedure services, CParser-encoded rows
   * for crud type 3, or a six-byte status plus affected count for the other types. The connection
   * is released in the finally block on success and on failure.
   */
  @Override
  protected Message sendToConnector(Message message, ApplicationInfo info, Object tgtConnct) 
  throws TargetException {
    Object dbConnection = null;
    Service tgtSvc      = null;
    boolean isXA        = false;
    String appId        = null;

    try {
      // A failure resolving the service, the integration service or the system id is logged and
      // raised as a routing error before any connection is taken.
      tgtSvc = _rMgr.getService(message.getTgtSvcId());
      IntegrationService is = _rMgr.getIntegrationService(message.getIntegrationServiceId());
      isXA = is.isTwoPhaseCommit();
      appId  = info.getSystemId();
    } catch(Exception ex) {
      DefaultLogger.logE(ex, "failed to get service");
      throw new TargetException(ErrorCode.ONL_ROUTE_COMMON, ex);
    }

    DBService dbService = tgtSvc.getDbService();
    CommonDatabase commonDatabase = null;
    byte[] returnData = null;
    try {
      // Crud type 3 uses a pooled connection even under two-phase commit. The finally block
      // repeats this same test to decide between freeing to the pool and calling close, so both
      // places must stay in step.
      if (dbService.getCrudType() == 3 || !isXA) {
        commonDatabase = ConnectionManager.getInstance().getConnection(appId);
      } else {
        initDBConnection(appId);
      }
      // Procedure services never reach the crud-type branches below. Their reply is the DSObject
      // built by processSP, serialized with getISMBytes, and two-phase commit is refused for them.
      if (dbService.isSp()) {
        if (isXA) {
          // currently not support.
          throw new ISMException(ErrorCode.DB_COMMON, "XA operation is not supported");
        }
        DSObject dso = processSP(message, info, tgtConnct, commonDatabase);
        returnData = dso.getISMBytes();
      } 
      else {
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
          DefaultLogger.logV("Application[" + info.getAppId() + "], Server[" + info.getSvrId() + "]");
        }

        // The message timeout must exceed the margin. With a margin of 5, a timeout of 30 leaves
        // 25 seconds, while a timeout of 5 fails with a timeout error before any SQL runs.
        DefaultLogger.logN("Timeout : {}, {}", message.getTimeout(), _timeout);
        if (message.getTimeout() - _timeout <= 0) {
          throw new ISMException(ErrorCode.ONL_TARGET_TIMEOUT, "Timeout :" + (message.getTimeout() - _timeout) );
        }

        // The service is looked up again to get its fetch count and both data structures. The
        // output structure needs a master holding only a RESULT_COUNT field with a detail group
        // under it, whose fields become the result columns; otherwise getOutColumnNames throws.
        if ( dbService.getCrudType() == 3 ) {
          String tgtSvcId = message.getTgtSvcId();

          Service service = _rMgr.getService(tgtSvcId);
          DBService dbs = service.getDbService();
          DataStructure tgtDataStruct = _rMgr.getDataStructure(service.getOutputDataStructureID());
          
          DataStructure inputStruct = _rMgr.getDataStructure(service.getInputDataStructureID());
          
          Field count = getLengthField(tgtDataStruct);
          Field[] cols = getFields ( getOutColumnNames(tgtDataStruct) );

          returnData = executeQuery(commonDatabase, message, dbs.getTargetFetchCount(), count, cols, tgtDataStruct, inputStruct);
          
        }
        else {
          // Sum of the update counts over every value row; it becomes the count in the six-byte
          // success reply.
          int affected = 0;

          SQLOutput[] sqls = message.getSqls();

          // Each value row of the first SQL output runs as a callable statement through
          // getResultsNonXASP, and its update count is added. Two-phase commit is refused here as
          // well.
          if (dbService.isSp()) {
            Object[][] values = sqls[0].getValues();
            for (int valueIdx = 0; sqls != null && valueIdx < values.length; valueIdx++) {
              String sql = sqls[0].getSql();

              // query from service definition first.
              if (dbService.getQuery() != null && dbService.getQuery().trim().length() > 0) {
                sql = dbService.getQuery();
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                  DefaultLogger.logV("query is defined in service. use pre defined query[" + sql + "]");
                }
              }

              if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("execute query[" + sql + "]");
              }
              if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                for (int paramIdx = 0; paramIdx < values[valueIdx].length; paramIdx++) {                
                  DefaultLogger.logT("query parameter [" + values[valueIdx][paramIdx] + "]");
                }
              }
             
              if (isXA) {
                // currently not support.
                throw new ISMException(ErrorCode.DB_COMMON, "XA operation is not supported");
              } else {
                affected += getResultsNonXASP(commonDatabase, sql, values[valueIdx]);  
              }
              
              
            }

            // Reply layout: one status byte 'S' followed by the five bytes that
            // Utility.createLengthAsByte produces for the affected total.
            returnData = new byte [6];
            returnData[0] = (byte)'S';   // for success         
            System.arraycopy(Utility.createLengthAsByte(affected, 5), 0, returnData, 1, 5);  // total affected count
          }
          else if (dbService.getCrudType() == 5) {
            Object[][] values = sqls[0].getValues();
            Object[][] values2 = sqls[1].getValues();
            for (int valueIdx = 0; sqls != null && valueIdx < values.length; valueIdx++) {
              String sql = sqls[0].getSql();

              // query from service definition first.
              if (dbService.getQuery() != null && dbService.getQuery().trim().length() > 0) {
                sql = dbService.getQuery();
              }

              if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("execute query[" + sql + "]");
              }
              if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                for (int paramIdx = 0; paramIdx < values[valueIdx].length; paramIdx++) {                
                  DefaultLogger.logT("query parameter [" + values[valueIdx][paramIdx] + "]");
                }
              }
             
              try {
                if (isXA) {
                  affected += getResults(sql, values[valueIdx]);  
                } else {
                  
                  affected += getResultsNonXA(commonDatabase, sql, values[valueIdx], message.getTimeout());  
                }
              } catch (Exception e) {
                Throwable cause; 
                
                // Utility.findCause locates the underlying cause, and only an Exception cause is
                // tested for duplication. Any other failure stops the loop and is rethrown as a
                // TargetException, wrapped unless it already is one.
                if ( ( cause = Utility.findCause(e) ) != null && cause instanceof Exception ) {
                  if (Utility.isSQLDuplicated((Exception)cause)) {
                    DefaultLogger.logE(cause, "duplication error occurred during insert operaiton. try to update");

                    String sql2 = sqls[1].getSql(); 
                    DefaultLogger.logN("execute query[" + sql2 + "]");
                    if (isXA) {
                      affected += getResults(sql2, values2[valueIdx]);
                    } else {
                      affected += getResultsNonXA(commonDatabase, sql2, values2[valueIdx], message.getTimeout());  
                    }
                  } else {
                    String sql2 = sqls[0].getSql();
                    throw e instanceof TargetException ? (TargetException)e : new TargetException(ErrorCode.DB_PROVIDER_ERROR, e);
                  }                
                } else {
                  throw e instanceof TargetException ? (TargetException)e : new TargetException(ErrorCode.DB_PROVIDER_ERROR, e);
                }
              }
            }
          }
          else if (dbService.getCrudType() == 4) {
            Object[][] values = sqls[0].getValues();
            Object[][] values2 = sqls[1].getValues();
            for (int valueIdx = 0; sqls != null && valueIdx < values.length; valueIdx++) {
              // A query defined on the service replaces only the statement tried first; the
              // fallback statement always comes from the message.
              String sql = sqls[1].getSql();

              // query from service definition first.
              if (dbService.getQuery() != null && dbService.getQuery().trim().length() > 0) {
                sql = dbService.getQuery();
              }
              
              if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("execute query[" + sql + "]");
              }
              if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                for (int paramIdx = 0; paramIdx < values[valueIdx].length; paramIdx++) {                
                  DefaultLogger.logT("query parameter [" + values[valueIdx][paramIdx] + "]");
                }
              }
             
              int rt = 0;
              if (isXA) {
                rt = getResults(sql, values2[valueIdx]);
              } else {
                rt = getResultsNonXA(commonDatabase, sql, values2[valueIdx], message.getTimeout());
              }
              if (rt == 0) {
                DefaultLogger.logE("no data updated. try to insert");

                String sql2 = sqls[0].getSql(); 
                DefaultLogger.logN("execute query[" + sql2 + "]");
                if (isXA) {
                  rt = getResults(sql2, values[valueIdx]);  
                } else {
                  
                  rt = getResultsNonXA(commonDatabase, sql2, values[valueIdx], message.getTimeout());  
                }                
              } else {
                // updated. - do nothing....
                String sql2 = sqls[1].getSql();
              }
              affected += rt;
            }
          }
          else {
            // All remaining crud types use one SQL text for every row. For types 11 and 12 the
            // message's SQL is kept even when the service defines a query.
            Object[][] values = sqls[0].getValues();
            String sql = sqls[0].getSql();

            // query from service definition first.
            if (dbService.getCrudType() != 11 &&
                dbService.getCrudType() != 12 &&
                dbService.getQuery() != null && 
                dbService.getQuery().trim().length() > 0) {
              sql = dbService.getQuery();
            }
            
            for (int valueIdx = 0; sqls != null && valueIdx < values.length; valueIdx++) {
              if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("execute query[" + sql + "]");
              }
              if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                for (int paramIdx = 0; paramIdx < values[valueIdx].length; paramIdx++) {                
                  DefaultLogger.logT("query parameter [" + values[valueIdx][paramIdx] + "]");
                }
              }
             
              try {
                if (isXA) {
                  affected += getResults(sql, values[valueIdx]);  
                } else {
                  
                  affected += getResultsNonXA(commonDatabase, sql, values[valueIdx], message.getTimeout());
                }
              } catch (TargetException e) {
                // For crud types 8 and 12, a row whose root cause is a duplicate-key SQLException
                // is logged and skipped, adding nothing to the total, and the loop continues.
                // Every other error ends processing.
                if ( dbService.getCrudType() == 12 ||
                    dbService.getCrudType() == 8 ) {
                  Throwable cause; 
                  
                  if ( ( cause = Utility.findCause(e) ) instanceof SQLException ) {
                    
                    if (Utility.isSQLDuplicated((SQLException)cause) ) {
                      DefaultLogger.logW("ignore duplication error in db service is defined. ignore duplication.");
                    } else {
                      throw e;
                    }
                  } else {
                    throw e;
                  }
                } else {
                  throw e;
                }
              }
            }
          }

          // Shared reply for the non-procedure update paths: status 'S' plus the affected total in
          // five bytes.
          returnData = new byte [6];
          returnData[0] = (byte)'S';   // for success         
          System.arraycopy(Utility.createLengthAsByte(affected, 5), 0, returnData, 1, 5);  // total affected count
        }
      }
    } catch(ISMException e) {
      // ISMException failures are rewrapped as TargetException with the same error code.
      throw new TargetException(e.getErrorCode(), e);
    } finally {
      // Mirrors the choice made when the connection was taken. Pooled connections go back to
      // ConnectionManager; otherwise the subclass's close releases its own connection.
      if (dbService.getCrudType() == 3 || !isXA) {
        if (commonDatabase != null)
          ConnectionManager.getInstance().freeConnection(appId, commonDatabase);        
      } else {
        close();
      }
    }

    // The reply carries over the request's procedure name.
    return new Message(returnData, message.getProcName());
  }

  /**
   * Runs the read query for crud type 3 and encodes the rows with CParser, against the part of the
   * output structure that starts at its RESULT_COUNT master. Only the first value row of the first
   * SQL output supplies parameters. The statement and result set are released in finally, and SQL
   * errors become a connector error when Utility.isDBConnectionError says so, a provider error
   * otherwise.
   */
  private byte[] executeQuery(CommonDatabase database,
                              Message message, 
                              int defaultFetchCount, 
                              Field countField, 
                              Field[] columns, 
                              DataStructure tgtDataStruct,
                              DataStructure srcDataStruct) 
  throws ISMException {
    PreparedStatement st = null;
    ResultSet rs = null;

    try {
      // get fetch count from db service
      int fetchCount = defaultFetchCount;
      // A fetch count of zero or less falls back to _defaultFetchSize.
      if(fetchCount <= 0) {
        // get default fetch count
        fetchCount = _defaultFetchSize;
      }

      int i = 0;
      
      SQLOutput[] sqls = message.getSqls();
      DefaultLogger.logN("sql - " + (sqls==null ? "NULL" : sqls.length+""));
      Object[][] params = sqls[0].getValues();
      
      // Input fields come from the source structure at the SQL output's data and detail index.
      // Their order must match the value row, because names and values are paired by position.
      FieldGroupMap[] fieldGroupMap = getColumnNames(srcDataStruct, sqls[0].getDataIndex(), sqls[0].getDetailIndex());
      Field[] inparamFields = getFields(fieldGroupMap);

      Service service = _rMgr.getService(message.getTgtSvcId());
      DBService dbService = service.getDbService();
      String query = sqls[0].getSql();
      if (dbService.getQuery() != null && dbService.getQuery().trim().length() > 0) {
        query = dbService.getQuery().trim();
      }

      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        DefaultLogger.logN("QUERY :" + query);
      } 
      
      // first value only
      Object[] param = params[0];
      // The query type comes from the service. 0 fills placeholders as literal text through
      // makeLiteral, and any other value goes through makePrepared; values are bound below only
      // when the type is exactly 1.
      int queryType = -1;

      String tgtSvcId = message.getTgtSvcId();
      Service tgtSvc = _rMgr.getService(tgtSvcId);
      DBService service2 = null;
      Object[] parameter = null; 
      if (tgtSvc != null) {
        service2 = tgtSvc.getDbService();
      }

      if (service2 != null) {
        queryType = service2.getQuerytype();
      }
      
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        DefaultLogger.logN("query type  [" + (queryType == 0 ? "Literal" : "Prepared" ) + "]");
      }
      
      
      if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
        for (i = 0; param != null && i < param.length; i++) {
          DefaultLogger.logV("params[" + i + "][" + param[i] + "]");
        }
        for (i = 0; inparamFields != null && i < inparamFields.length; i++) {
          DefaultLogger.logV("field[" + i + "][" + inparamFields[i].getName() + "] issql = " + fieldGroupMap[i]);
        }
      }

      String preparedQuery = null;
      if (queryType == 0) {
        preparedQuery = makeLiteral(query, param, inparamFields, fieldGroupMap);
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
          DefaultLogger.logN("query after transform(literal): [" + preparedQuery + "]");
        }
      } else {
        ProcCall pc = makePrepared(query, param, inparamFields, fieldGroupMap);
        preparedQuery = pc.getProcName();
        parameter = pc.getParams();
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
          DefaultLogger.logN("query after transform(prepared): [" + preparedQuery + "]");
        }
      }
      
      st = database.createPreparedStatement(preparedQuery);

      
      // Binding is positional, in the order makePrepared collected the values. A null value aborts
      // the call, strings are trimmed before binding, and java.util.Date values are bound as
      // Timestamp.
      if (queryType == 1 && parameter != null) {
        for (i = 0; i < parameter.length; i++) {
          if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("set parameter[" + i + "] - [" + parameter[i] + "][" + parameter[i].getClass().getName() + "]");
          }
          if (parameter[i] == null) {
            throw new ISMException(ErrorCode.ONL_ROUTE_COMMON, "null parameter not supported. parameter index[" + i + "]");
          } else if (parameter[i] instanceof String) {
            st.setString(i+1, parameter[i].toString().trim());
          } else if (parameter[i] instanceof java.util.Date) {
            java.util.Date dt = (java.util.Date)parameter[i];
            st.setTimestamp(i+1, new Timestamp(dt.getTime()));
          } else {
            st.setObject(i+1, parameter[i]);
          }
        }
      }

      // Same margin rule as in sendToConnector: a message timeout of 30 with a margin of 5 gives a
      // 25-second query timeout.
      int realTimeout = message.getTimeout() - _timeout;      
      DefaultLogger.logN("set timeout [" + realTimeout + "]");
      st.setQueryTimeout(realTimeout); 
      DefaultLogger.logN("set fetch size :" + fetchCount);
      st.setFetchSize(fetchCount);
      
      
      
      long s, e;
      s = System.currentTimeMillis();
      if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
        DefaultLogger.logT("execute query start");
      }
      rs = st.executeQuery();
      e = System.currentTimeMillis();
      if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
        DefaultLogger.logT("execute query end. elasepd [" + (e-s) + "]ms");
      }

      String[] columnNames = new String[columns.length];
      for (int idx = 0; idx < columns.length; idx++) {
        columnNames[idx] = columns[idx].getName();
      }

      int rowCount = 0;
      List valueList = new ArrayList();

      
      s = System.currentTimeMillis();
      if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
        DefaultLogger.logT("get result set. rs.next() start");
      }
      // Rows are read until the result ends or fetchCount rows are kept, so fetchCount also caps
      // the rows returned. For example, with fetchCount 100 and 250 matching rows, only 100 are
      // kept and rowCount is 100.
      while (rs.next()) {
        String[] values = new String[columnNames.length];
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
          DefaultLogger.logT("get data getString() start");
        }
        
        for(int idx=0; idx < columnNames.length; idx++) {
          // Type 2 fields with a non-blank format are read as Timestamp, then as Date if that
          // fails, and written with Utility.getFormattedDate. A null value or two failed reads
          // fall back to getString. All columns are read by name, so the result's column labels
          // must match the field names.
          if (columns[idx].getType() == 2) {
            String fmt = columns[idx].getFormat(); 
            if (fmt != null && fmt.trim().length() > 0) {
              if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("_D_ field [" + columnNames[idx] + "] type is date and contains format. so convert to string with the format[" + fmt + "]");
              }
              Date date = null;
              try {
                date = rs.getTimestamp(columnNames[idx]);
              } catch (Exception ex) {
                DefaultLogger.logW("ResultSet.getTimestamp() exception. [" + columnNames[idx] + "] " + ex.getMessage());
                try {
                  date = rs.getDate(columnNames[idx]);
                } catch (Exception ex1) {
                  DefaultLogger.logW("ResultSet.getDate() exception. [" + columnNames[idx] + "] " + ex1.getMessage());                  
                }
              }
              if (date != null) {
                long l = date.getTime();
                values[idx] = Utility.getFormattedDate(fmt, new Date(l));
              } else {
                values[idx] = rs.getString(columnNames[idx]);
              }
            } else {
              values[idx] = rs.getString(columnNames[idx]);
            }
          } else {
            values[idx] = rs.getString(columnNames[idx]);
          }
        }
        
        valueList.add(values);
        rowCount++;
        
        if (rowCount >= fetchCount) break;
      }
      e = System.currentTimeMillis();
      
      if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
        DefaultLogger.logT("get result set. rs.next() end [" + (e-s) + "]ms");
      }

      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        DefaultLogger.logN("query result count = " + rowCount + ", real row count = " + valueList.size());
      }

      // When online.db.<integration service id>.nodata.error is true, an empty result raises
      // DB_NO_RESULT instead of returning a zero-count reply.
      if (Common.getPropertyBoolean("online.db." + message.getIntegrationServiceId() + ".nodata.error") &&
          valueList.size() <= 0) {
        throw new ISMException(ErrorCode.DB_NO_RESULT, "no data found");
      }
      
      
      CParser cp = new CParser();
      cp.init();

      // Builds a temporary structure from the output Data entries running from the RESULT_COUNT
      // master to the end. If several masters qualify, the last one wins, because each match
      // replaces the data.
      Data[] d = tgtDataStruct.getData();
      FieldGroupMap[] fields = null;
      DataStructure newDS = null;
      String newDSName = "TMPDS" + "0000001";
      String newDSDesc = "Message to DB TEMP Data Structure";
      newDS = new DataStructure(newDSName, newDSDesc, "0");

      for (int idx = 0; idx < d.length; idx++) {
        fields = d [idx].getMaster().getFields();
        if (fields.length == 1) {
          String fieldId = fields[0].getFieldId();
          String name = _rMgr.getField(fieldId).getName();
          if ( name.equals("RESULT_COUNT")) {
              Data[] ds = new Data[tgtDataStruct.getData().length - idx];
              System.arraycopy(d, idx, ds, 0, ds.length);
              newDS.setData(ds);
          }
        }
      }

      cp.parseTree(newDS);

      // CParser receives the kept row count, the column names and the rows as a String matrix in
      // read order. getValue then yields the encoded reply bytes.
      cp.setValue(rowCount, columnNames, (String[][])valueList.toArray(new String[0][]));
      byte[] bytes = cp.getValue();
      
      return bytes;

    } catch (RuleInterfaceException rf) {
      DefaultLogger.logE(rf, rf.getMessage());
      throw new ISMException(ErrorCode.ONL_ROUTE_COMMON, rf);
    } catch (SQLException se) {
      DefaultLogger.logE(se, se.getMessage());
      if (Utility.isDBConnectionError(se)) {
        throw new TargetConnectorException(ErrorCode.DB_CONNECT_FAIL, se);  
      } else {
        throw new TargetException(ErrorCode.DB_PROVIDER_ERROR, se);
      }
    } 
    finally {
      release(rs, st);
    }
  }

  /**
   * Replaces every occurrence of each #name# placeholder with the value at the same index in
   * params. inparamFields and maps must be at least as long as params, and blank field names are
   * skipped. SQL-flagged fields and Number values go in as written; everything else goes through
   * quoteLiteral, so CUST holding O'Neil turns #CUST# into 'O''Neil'.
   */
  private String makeLiteral(String query, Object[] params, Field[] inparamFields, FieldGroupMap[] maps) {
    String name = null;
    String left = new String(query);

    for (int i=0; i < params.length; i++) {
      name = inparamFields[i].getName();
      if (name != null && name.trim().length() != 0) {
        // Pattern.quote and Matcher.quoteReplacement stop regex characters in the name or value,
        // such as $ or backslash, from being interpreted.
        String placeholder = Pattern.quote("#" + name.trim() + "#");
        if (maps[i].isSql()) {
          left = left.replaceAll(placeholder, Matcher.quoteReplacement(params [i].toString())); 
        } else {
          if (params[i] instanceof Number) {
            left = left.replaceAll(placeholder, Matcher.quoteReplacement(params [i].toString()));  
          } else {
            left = left.replaceAll(placeholder, Matcher.quoteReplacement(quoteLiteral(params [i].toString())));  
          }
        }
      }
    }
    return left;
  }

  /**
   * Wraps a value in single quotes and doubles any embedded ones, so it's becomes 'it''s'.
   */
  private static String quoteLiteral(String value) {
    return "'" + value.replace("'", "''") + "'";
  }

  /**
   * Replaces #name# placeholders with "?" (or with the value itself for SQL fields)
   * and collects the values to bind.
   */
  private ProcCall makePrepared(String query, Object[] params, Field[] inparamFields, FieldGroupMap[] maps) {
    String name = null;
    String left = new String(query); 

    // Splitting on # puts placeholder names at odd positions: A=#ID# AND B=#CODE# gives [A=, ID,
    // AND B=, CODE]. Pieces are compared with field names exactly, without trimming. Each match
    // replaces only the first remaining occurrence, so a name used twice yields two ? marks and
    // two collected values.
    String[] words = left.split("#"); 
    List nonStringValues = new ArrayList();
    for(int i=0; i < words.length; i++) {
      for (int j=0; j < params.length; j++) {
        name = inparamFields[j].getName();
        if (name != null && name.trim().length() != 0) {
          if (words [i].equals(name)) {
            // SQL-flagged values are spliced into the text and add no bind value, so the collected
            // values line up with the ? marks in query order.
            if (maps[j].isSql()) {
              left = left.replaceFirst("#" + name  + "#", Matcher.quoteReplacement(params[j].toString()));  
            } else {
              left = left.replaceFirst("#" + name  + "#", "?");
              nonStringValues.add(params[j]);
            }
            break;
          }
        }
      }
    }

    Object[] result = nonStringValues.toArray(new Object[0]);
    
    // The ProcCall carries the rewritten SQL, which callers read back through getProcName, and the
    // bind values, read through getParams.
    return new ProcCall(this, left, result);
  }

  /**
   * Runs one update on a pooled connection and returns its update count. Values bind by position:
   * String as a string, byte[] as a binary stream of its full length, java.util.Date as Timestamp,
   * and anything else through setObject. SQL errors split into connector and provider errors as in
   * executeQuery, and the statement is closed in finally.
   */
  protected int getResultsNonXA(CommonDatabase database,
                                String query, 
                                Object[] params,
                                int timeout) 
  throws TargetException {
    PreparedStatement st = null;
    int i=0;
    int affectedCount = 0; 
    long s, e;
    s = System.currentTimeMillis();
    try {
      st = database.createPreparedStatement(query);

      if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
        for (i = 0; params != null && i < params.length; i++) {
          DefaultLogger.logV("params[" + i + "][" + params[i] + "][" + params[i].getClass().getName() + "]");
        }
      }

      // Binding dereferences params, so callers must pass an array even when there are no
      // parameters.
      for (i = 0; i < params.length; i++) {
        if (params[i] instanceof String) {
          st.setString(i+1, (String)params[i]);
        } else if (params[i] instanceof byte[]) {
          byte[] data = (byte[])params[i];
          ByteArrayInputStream bais = new ByteArrayInputStream(data);
          
          st.setBinaryStream(i+1, bais, data.length);
        } else if (params[i] instanceof Date) {
          st.setTimestamp(i+1, new Timestamp(((Date)params[i]).getTime()));
        } else {
          st.setObject(i+1, params[i]);
        }
      }

      affectedCount = st.executeUpdate();
    } catch (SQLException se) {
      if (Utility.isDBConnectionError(se)) {
        throw new TargetConnectorException(ErrorCode.DB_CONNECT_FAIL, se);  
      } else {
        throw new TargetException(ErrorCode.DB_PROVIDER_ERROR, se);
      }
    } finally {
      if (st != null) {
        try { st.close(); } catch (SQLException e2) {}
      }
    }
    e = System.currentTimeMillis();

    // timeout is in seconds and is compared with elapsed milliseconds, so 30 means 30000 ms. An
    // update that succeeds but runs that long triggers a rollback on the connection, rollback
    // failures are ignored, and the count is still returned.
    if ((e-s) >= timeout*1000 && database != null) {
      DefaultLogger.logE("processing time is over timeout[" + (e-s) + "][" + (timeout*1000) + "]. rollback current transaction");
      try { 
        database.rollback(); 
      } catch (Exception exc) {
      }
    }
    
    return affectedCount;
  }

  /**
   * Callable-statement version used for procedure rows. Binding is the same except that byte[]
   * values go through setObject, and there is no elapsed-time rollback.
   */
  protected int getResultsNonXASP(CommonDatabase database,
                                String query, 
                                Object[] params) 
  throws TargetException {
    CallableStatement st = null;
    int i=0;
    int affectedCount = 0; 

    try {
      st = database.createCallableStatement(query);

      for (i = 0; i < params.length; i++) {
        if (params[i] instanceof String) {
          st.setString(i+1, (String)params[i]);
        } else if (params [i] instanceof java.util.Date) {
          Date dt = (Date)params [i];
          st.setTimestamp(i+1, new Timestamp(dt.getTime()));
        } else {
          st.setObject(i+1, params[i]);
        }
      }

      affectedCount = st.executeUpdate();
    } catch (SQLException se) {
      if (Utility.isDBConnectionError(se)) {
        throw new TargetConnectorException(ErrorCode.DB_CONNECT_FAIL, se);  
      } else {
        throw new TargetException(ErrorCode.DB_PROVIDER_ERROR, se);
      }
    } finally {
      if (st != null) {
        try { st.close(); } catch (SQLException e2) {}
      }
    }
    return affectedCount;
  }

  /**
   * Runs each ;-separated statement of the service query as a callable statement and gathers the
   * outputs into a DSObject for the output structure. Statement idx writes its rows into detail
   * group idx of the first output Data and its row count under master field idx. A query of two
   * calls therefore fills details 0 and 1 and the first two master fields.
   */
  protected DSObject processSP(Message message, ApplicationInfo info, Object tgtConnct, CommonDatabase database)
  throws TargetException, RuleInterfaceException, ISMException {
    CallableStatement st = null;
    int i=0;
    
    String tgtSvcId = message.getTgtSvcId();
    Service tgtSvc = _rMgr.getService(tgtSvcId);
    DBService dbService = tgtSvc.getDbService();
    DataStructure tgtDS = _rMgr.getDataStructure(tgtSvc.getOutputDataStructureID());
    DataStructure srcDS = _rMgr.getDataStructure(tgtSvc.getInputDataStructureID());

    Field countField = getLengthField(tgtDS);
    String query = dbService.getQuery();
    String[] queries = query.split(";");
    DSObject dso = new DSObject();
    dso.setDataStructureId(tgtDS.getId());
    DAObject da = new DAObject();
    dso.addData(da);


    Field[] cols = getFields ( getColumnNames(tgtDS, 0, -1) );

    SQLOutput[] sqls = message.getSqls();
    FieldGroupMap[] inparamMaps = null;
    Object[] params = null;

    try {
      if (queries != null) {
        for (int idx = 0; queries != null && idx < queries.length; idx++) {
          // The previous iteration's statement is closed before a new one is created; the last one
          // is closed in finally.
          if (st != null) {
            try { st.close(); } catch (SQLException e2) {}
          }
          FieldGroupMap[] maps = getColumnNames(tgtDS, 0, idx);

          boolean inOut = false;
          // When the message carries SQL, placeholders are resolved by makePrepared from the first
          // value row, and every statement reuses that same row. Parameters are then set by
          // position, which assumes the i-th input field matches the i-th collected value.
          if (sqls != null && sqls.length > 0) {
            inparamMaps = getColumnNames (srcDS, sqls[0].getDataIndex(), sqls[0].getDetailIndex());
            Field[] inparamFields = getFields(inparamMaps);
            ProcCall call = makePrepared(queries[idx], sqls[0].getValues()[0], inparamFields, inparamMaps);
            String sql = call.getProcName();
            params = call.getParams();
            
            st = database.createCallableStatement(sql);

            for (i = 0; i < inparamMaps.length; i++) {
              // Input type 0 binds an IN value, 1 registers an OUT parameter, and 2 does both. OUT
              // types follow the field type: 0 as VARCHAR, 1 as NUMERIC, 2 as DATE; other field
              // types are not registered.
              int type = inparamMaps[i].getInoutType();
              if (type == 0) {
                DefaultLogger.logV("Set IN parameter [" + i + "]" + params[i]);
                if (params[i] instanceof String) {
                  st.setString(i+1, (String)params[i]);
                } else if (params [i] instanceof java.util.Date) {
                  java.util.Date dt = (java.util.Date)params [i];
                  st.setTimestamp(i+1, new Timestamp(dt.getTime()));
                } else {
                  st.setObject(i+1, params[i]);
                }
              } else if (type == 1) {
                DefaultLogger.logV("Set OUT parameter [" + i + "]" + inparamFields[i].getName() + " " + inparamFields[i].getId());

                if (inparamFields[i].getType() == 0) {
                  st.registerOutParameter(i+1, Types.VARCHAR);
                } else if (inparamFields[i].getType() == 1) {
                  st.registerOutParameter(i+1, Types.NUMERIC);
                } else if (inparamFields[i].getType() == 2) {
                  st.registerOutParameter(i+1, Types.DATE);
                }
                inOut = true;
              } else if (type == 2) {
                DefaultLogger.logV("Set IN/OUT parameter [" + i + "]" + inparamFields[i].getName() + " " + inparamFields[i].getId());
                if (params[i] instanceof String) {
                  st.setString(i+1, (String)params[i]);
                } else if (params [i] instanceof java.util.Date) {
                  java.util.Date dt = (java.util.Date)params [i];
                  st.setTimestamp(i+1, new Timestamp(dt.getTime()));
                } else {
                  st.setObject(i+1, params[i]);
                }

                if (inparamFields[i].getType() == 0) {
                  st.registerOutParameter(i+1, Types.VARCHAR);
                } else if (inparamFields[i].getType() == 1) {
                  st.registerOutParameter(i+1, Types.NUMERIC);
                } else if (inparamFields[i].getType() == 2) {
                  st.registerOutParameter(i+1, Types.DATE);
                }

                inOut = true;
              }
	      } 
          } else {
            // Without message SQL, the statement runs as written with nothing bound.
            st = database.createCallableStatement(queries[idx]);
          }

          st.executeUpdate();

          DetailObject detail = new DetailObject();
          Field[] detailCols = getFields(maps);

          int rowCount = 0;
          // When any OUT parameter was registered, the output is a single row. Fields flagged isIn
          // echo the value that was sent, and the others are read from the statement at the same
          // position.
          if (inOut) {
            for (i = 0; i < maps.length; i++) {
              if (inparamMaps != null && inparamMaps [i].isIn()) {
                detail.addDetail(0, detailCols[i].getName(), params [i]);
              } else {
                detail.addDetail(0, detailCols[i].getName(), st.getObject(i + 1));
              }
            }
            rowCount = 1;
          } else {
            // Otherwise every row of the result set is copied, the i-th column by position into
            // the i-th output field. A null result set leaves zero rows.
            ResultSet rs = st.getResultSet();
            if (rs != null) {
              while (rs.next()) {
                for (i = 0; i < maps.length; i++) {
                  Object obj = rs.getObject(i + 1);
                  detail.addDetail(rowCount, detailCols[i].getName(), obj);
                }
                rowCount++;
              }
            }
          }
          // Detail rows are stored under index idx, and the row count is stored as an Integer
          // under the idx-th master field name.
          da.addDetail(idx, detail);
          da.addData(cols[idx].getName(), new Integer (rowCount));
        }
        
      }

    } catch (SQLException se) {
      if (Utility.isDBConnectionError(se)) {
        throw new TargetConnectorException(ErrorCode.DB_CONNECT_FAIL, se);  
      } else {
        throw new TargetException(ErrorCode.DB_PROVIDER_ERROR, se);
      }
    } finally {
      if (st != null) {
        try { st.close(); } catch (SQLException e2) {}
      }
    }
    
    return dso;
  }

  protected abstract byte[] executeUpdate(Message message, ApplicationInfo info, Object tgtConnct) throws TargetException;
  /**
   * Executes one statement on the subclass's two-phase-commit connection and returns its update
   * count. sendToConnector uses it for every row when the integration is XA.
   */
  protected abstract int getResults(String query, Object[] params) throws TargetException;
  protected abstract Object[] getResults(String query, int[] colTypes, Object[] params) throws TargetException;

  /**
   * Picks the field that carries the row count, in this order: a placeholder field named dummy
   * when the first Data has no master but has details; the single field of the first master named
   * RESULT_COUNT; otherwise the first master's only field. If that first master has several
   * fields, an ISMException is thrown; if it has none, null is returned.
   */
  private Field getLengthField(DataStructure dataStruct) throws ISMException {
    FieldGroupMap[] fields = null;

    FieldGroup master = dataStruct.getData()[0].getMaster();
    if (master == null) {
      
      Detail[] detail = dataStruct.getData()[0].getDetail();
      if (detail.length > 0) {
        return new Field("dummy", "dummy", "N", 4, "", "", "");
      }
    }
    
    
    Data[] d = dataStruct.getData();
    for (int idx = 0; idx < d.length; idx++) {
      fields = d [idx].getMaster().getFields();
      if (fields.length == 1) {
        String fieldId = fields[0].getFieldId();
        String name = _rMgr.getField(fieldId).getName();

        if ( name.equals("RESULT_COUNT")) {
          return _rMgr.getField(fieldId);
        }
      }
    }

    fields = dataStruct.getData()[0].getMaster().getFields();

    if (fields.length > 1) {
      throw new ISMException(-1, "only one field for detail length[RESULT_COUNT]");
    }
    if (fields.length == 0) {
      return null;
    } else {
      String fieldId = fields[0].getFieldId();
      return _rMgr.getField(fieldId);
    }
  }

  /**
   * A negative detailIndex returns the field maps of the master of Data[dataIndex]. Otherwise it
   * returns the fields of that Data's detail group at detailIndex.
   */
  private FieldGroupMap[] getColumnNames(DataStructure dataStruct, int dataIndex, int detailIndex) throws RuleInterfaceException {
    FieldGroupMap[] fg = null;

    if (detailIndex < 0) {
      fg = dataStruct.getData()[dataIndex].getMaster().getFields();
      DefaultLogger.logV("get fieldgroup map " + dataStruct.getData()[0].getMaster().getId() + " " + dataStruct.getData()[0].getMaster().getFieldGroupName());
    } else {
      fg = dataStruct.getData()[dataIndex].getDetail()[detailIndex].getDetail().getFields();
      DefaultLogger.logV("get fieldgroup map " + dataStruct.getData()[dataIndex].getDetail()[detailIndex].getDetailId());
    }

    return fg;
  }

  /**
   * Result columns are the fields of the first detail group under the first Data whose master
   * holds only a RESULT_COUNT field. A matching Data with no detail group, or no match at all,
   * raises RuleInterfaceException.
   */
  private FieldGroupMap[] getOutColumnNames(DataStructure dataStruct) throws RuleInterfaceException {
    FieldGroupMap[] fields = null;
    Data[] d = dataStruct.getData();

    for (int idx = 0; d != null && idx < d.length; idx++) {
      fields = d [idx].getMaster().getFields();
      if (fields.length == 1) {
        String fieldId = fields[0].getFieldId();
        String name = _rMgr.getField(fieldId).getName();

        if ( name.equals("RESULT_COUNT")) {
          Detail[] detail = null;
          if ((detail = d [idx].getDetail()) != null && detail.length != 0) {
            return detail[0].getDetail().getFields();
          } else {
            throw new RuleInterfaceException(ErrorCode.RULE_NO_MASTER_INFO, "DataStructure does not contain detail group.");
          }
        }
      }
    }
    throw new RuleInterfaceException(ErrorCode.ONL_SOURCE_COMMON, "RESULT_COUNT column not exitst.");
  }

  /**
   * Resolves each map's field id through the rule manager and keeps the order of maps, so
   * positions still line up with values and statement parameters.
   */
  private Field[] getFields(FieldGroupMap[] maps) throws RuleInterfaceException {
    Field[] fields = new Field[maps.length];

    for (int i = 0; i < fields.length; i++) {
      fields[i] = _rMgr.getField(maps[i].getFieldId());
    }

    return fields;
  }

  /**
   * Formats a count to the field's length with '0' as the pad character. It differs from
   * writeNumber only in the flag passed to Utility.formatString: 1 here, 0 there.
   */
  protected String writeLength(int length, Field field) throws IOException {
    String value = Utility.formatString(String.valueOf(length), field.getLength(),
                                        (short) 1, '0');

    return value;
  }

  protected String writeNumber(int number, Field field) {
    String value = Utility.formatString(String.valueOf(number), field.getLength(),
                                        (short) 0, '0');

    return value;
  }

  /**
   * Logs the value, then writes it formatted to the field's length with spaces as padding.
   */
  protected void writeColumn(String value, Field field, Writer writer) throws IOException {
    DefaultLogger.logN(field.getName() + " = " + value);
    writer.write(Utility.formatString(value, field.getLength(), (short) 1, ' '));
  }

  /**
   * Closes the result set before its statement and swallows close errors, so a cleanup failure
   * cannot replace an exception already being thrown.
   */
  private void release(ResultSet rs, PreparedStatement ps) {
    if (rs != null) {
      try { rs.close(); } catch (SQLException e) {}
    }
    if (ps != null) {
      try { ps.close(); } catch (SQLException e) {}
    }
  }
}
