/*
 * Runs a collect SQL on the connection of the configured system and hands each result row to one
 * of three sinks: a row file written through ObjectReadWriter, a list of converted rows held in
 * the QueryResult, or a transformer class writing to an output stream. Every variant resolves
 * end-column and key-column positions from the result metadata and builds a comma-joined key
 * string per row as its sequence. It stops at a fetch-size boundary unless isAll, at a matching
 * end value, at the maximum numeric sequence, or on repeated cursor errors. Sequences, row count,
 * end value and errors go into the QueryResult, and resources are released in finally.
 */
package com.galtetia.deferred.action;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.NameValue;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.DeferredConstants;
import com.galtetia.deferred.exception.SourceException;
import com.galtetia.deferred.util.DeferredUtil;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.ServiceMappingRule;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Database source handler whose collect methods read rows from the connection named by the
 * inherited systemId; each collect call overwrites the inherited integrationserviceId, so an
 * instance carries the id of its most recent call.
 */
public class DBObjectHandler extends DBHandler {

  /**
   * The system id is kept by DBHandler and used by every collect method here to fetch its
   * connection from ConnectionManager.
   */
  public DBObjectHandler(String systemId) {
    super(systemId);
  }
  
  /**
   * collect query for CSV
   * 
   * @param collectParam
   * @throws SourceException
   * @see QueryParameter#getCollectSQL()
   */
  @Override
  public QueryResult query_csv(QueryParameter collectParam)
      throws SourceException {
    // Passing null fields means no per-column format is known, so date and timestamp columns come
    // back from getObject unformatted.
    return query_csv(collectParam, null);
  }

  /**
   * collect query for CSV
   *
   * @param collectParam
   * @throws SourceException
   * @see QueryParameter#getCollectSQL()
   */
  @Override
  public QueryResult query_csv(QueryParameter collectParam, Field[] fields)
      throws SourceException {
    // Writes rows to a file named after the interface id, a millisecond timestamp and a five-place
    // file index, and returns once fetchSize rows are read unless isAll; the result carries that
    // file name rather than the rows. Unlike the other collect methods, a column read error ends
    // the whole scan, and fields, when given, must line up with the result columns by position.
    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("> DBObjectHandler.query_csv(QueryParameter, Field[])");
    }
    // The configured transaction timeout is split three ways for the query: 300 gives 100 seconds,
    // and values below 3 give 0, which JDBC reads as no limit.
    int queryTimeoutSec = Common.getPropertyInt("deferred.transactiontimeout", DeferredConstants.DEFAULT_TRANSACTION_TIMEOUT);
    queryTimeoutSec = queryTimeoutSec/3;
    String collectSQL = collectParam.getCollectSQL();
    String[] keyColumns = collectParam.getKeyColumns();
    // Stored on the instance so later log lines and helper calls see which interface is running;
    // each call replaces the previous value.
    this.integrationserviceId = collectParam.getInterfaceID();
    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
      DefaultLogger.logV("["+integrationserviceId+"] set query timeout as " +queryTimeoutSec+" sec. start collect query.");
    }
    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
      DefaultLogger.logV("["+integrationserviceId+"] " + "SQL["
          + collectSQL + "]", 3);
      DefaultLogger.logV("["+integrationserviceId+"] "
          + "FetchSize[" + collectParam.getFetchSize() + "], "
          + "isAll[" + collectParam.isAll() + "]");
      DefaultLogger.logV("["+integrationserviceId+"] MaxSequence["
          + collectParam.getMaxSequence() + "], " + "End Identifier["
          + collectParam.getColumnEndName() + "] , " + "End Value["
          + collectParam.getColumnEndValue() + "]");
      DefaultLogger.logV("["+integrationserviceId+"]" + " end sequence[" + collectParam.getEndSequence()
          + "]");
    }
    // maxSequence stays -1 when the interface is not set up for a numeric maximum or when the
    // configured value does not parse as a long; the parse failure is only logged.
    long maxSequence = -1;
    boolean isNumber = false;
    isNumber = DeferredUtil.isSeqInitMaxValue(integrationserviceId);
    if (isNumber) {
      try {
        maxSequence = Long.parseLong(collectParam.getMaxSequence());
      } catch (Exception excp9) {
        DefaultLogger.logE(excp9, excp9.getMessage());
      }
    }
    // The default is written back into collectParam, so the caller sees it too; the size must be
    // positive because rows are later batched with countCursor % fetchSize.
    if (collectParam.getFetchSize() <= 0)
      collectParam.setFetchSize(DEFAULT_FETCH_SIZE);
    // A missing query is rejected before any connection is taken.
    if (collectSQL == null) {
      throw new SourceException(ErrorCode.DB_NO_QUERY,
          ErrorMessage.getMessage(ErrorCode.DB_NO_QUERY));
    }

    if (collectSQL.charAt(collectSQL.length() - 1) == 11) {
      if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
        DefaultLogger
            .logV("["+integrationserviceId+"] "
                + "last byte of SQL query is Carriage Return(^M). trim the last byte");
      }
      collectSQL = collectSQL.substring(0, collectSQL.length() - 2);
    }
    QueryResult queryResult = new QueryResult();
    long startTime = System.currentTimeMillis();
    int colValIndex = 0;
    String colVal = null;
    // Starts true only if an end column name is configured; the metadata lookup further down turns
    // it false when no result column has that name.
    boolean isEndObjectExist = false;
    if (collectParam.getColumnEndName() != null
        && collectParam.getColumnEndName().length() > 0)
      isEndObjectExist = true;
    // Raw Vector of QueryError entries from cursor and column failures; copied into the result as
    // an array at each batch point and at the end.
    Vector errorVector = new Vector();
    int countCursor = 0;
    // An empty position array is used when no key columns are configured.
    int posKeyColumn[] = new int[keyColumns == null ? 0 : keyColumns.length];
    // rowSequence is the key string of the row just read, lastSequence that of the last row
    // actually written, and rowSequence_last the value reported as the end sequence.
    String rowSequence = null;
    String lastSequence = null;
    String rowSequence_last = null;
    // The output directory comes from the fetch path property with environment references
    // expanded, falling back to the user's home directory.
    String destPath = Common.replaceEnv(Common.getProperty(
        Common._KEY_DFD_FETCH_PATH, System.getProperty("user.home")));
    // Name pattern is path/interfaceId.yyyyMMddHHmmssSSS.index, where the value from getFileIndex
    // is rendered to length 5 by createLengthAsString.
    String destFileName = destPath+File.separator+collectParam.getInterfaceID()+"."+Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date())+"."+Utility.createLengthAsString(this.getFileIndex(), 5);
    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
      DefaultLogger.logV("["+integrationserviceId+"]"+" collect result file will be saved to "+destFileName);
    // Stays empty until the first row is read; with no rows at all the result never receives it,
    // because the final bookkeeping is skipped when countCursor is 0.
    String startSequence = "";
    boolean isPartitionStart = true;
    CommonDatabase conn = null;
    PreparedStatement pstmt = null;
    Statement stmt = null;
    ResultSet rs = null;
    ObjectReadWriter oWriter = null;
    try {
      // The connection comes from the shared ConnectionManager for this system; every exit below,
      // returns included, passes through finally, which releases it with the statement and result
      // set.
      conn = ConnectionManager.getInstance().getConnection(systemId);
      oWriter = new ObjectReadWriter(integrationserviceId);
      oWriter.setFileName(destFileName);
      // Prepared queries bind the configured parameters; otherwise the SQL text runs as a plain
      // statement. Both paths use the reduced query timeout.
      if (collectParam.isPreparedQuery()) {
        pstmt = conn.createPreparedStatement(collectSQL);
        pstmt.setQueryTimeout(queryTimeoutSec);
        NameValue preparedParam[] = collectParam.getPreparedParameters();
        // Parameters bind in array order to positions 1, 2 and so on; each value is cast to
        // String, so any other value type throws ClassCastException and ends in the outer catch.
        for (int i = 0; preparedParam != null && i < preparedParam.length; i++) {
          if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
            DefaultLogger.logV("["+integrationserviceId+"] "
                + "set db parameter for collect action[" + i + "]["
                + preparedParam[i].value + "]");
          conn.setParameter(pstmt, i + 1, (String) preparedParam[i].value);
        }
        // Fetch size setup is best effort here: any failure, including reading the database
        // product name, is logged and the query still runs.
        try {
          if (conn.getConnection().getMetaData().getDatabaseProductName()
              .toLowerCase().indexOf("mysql") != -1) {
            // MySQL streams the result rows only with Integer.MIN_VALUE as fetch size
            pstmt.setFetchSize(Integer.MIN_VALUE);
          } else {
            // On the prepared path the fetch size is skipped only when deferred.fetch.use is
            // exactly "no"; unset or any other value applies it.
            String fetchSizeUse = Common.getProperty("deferred.fetch.use");
            if (fetchSizeUse == null || !fetchSizeUse.equals("no")) {
              pstmt.setFetchSize(collectParam.getFetchSize());
            }
          }
        } catch (Exception excp11) {
          DefaultLogger.logE(excp11, excp11.getMessage());
        }
        rs = pstmt.executeQuery();
      } else {
        stmt = conn.createStatement();
        stmt.setQueryTimeout(queryTimeoutSec);
        // On the plain statement path the same property suppresses the fetch size only when it is
        // exactly "false".
        String fetchSizeUse = Common.getProperty("deferred.fetch.use");
        if (fetchSizeUse == null || !fetchSizeUse.equals("false")) {
          stmt.setFetchSize(collectParam.getFetchSize());
        }
        rs = stmt.executeQuery(collectSQL);
      }
      // Names and JDBC type codes are read once from the result metadata; colTypes decides the
      // read strategy for each column in the row loop.
      String colNames[] = conn.getColumnNames(rs);
      int colTypes[] = conn.getColumnTypes(rs);
      if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
        DefaultLogger.logV("["+integrationserviceId+"] "
            + "column count [" + colNames.length + "]");
      // Finds the end column case-insensitively; a match sets colValIndex and keeps the flag,
      // while no match leaves the flag false and colValIndex at 0. For columns ID, NAME, UPDATED
      // and end name updated, colValIndex becomes 2.
      if (isEndObjectExist) {
        for (int i = 0; i < colNames.length; i++) {
          if (colNames[i].equalsIgnoreCase(collectParam.getColumnEndName())) {
            colValIndex = i;
            isEndObjectExist = true;
            break;
          }
          isEndObjectExist = false;
        }
      }
      // -1 marks a key column not yet found in the result.
      for (int i = 0; i < posKeyColumn.length; i++)
        posKeyColumn[i] = -1;

      // Maps each configured key name to its result column, ignoring case: for keys id, seq over
      // columns SEQ, NAME, ID the positions become 2, 0. If a name matches two columns, the later
      // one wins.
      if (keyColumns != null) {
        for (int i = 0; i < colNames.length; i++) {
          for (int ii = 0; ii < keyColumns.length; ii++) {
            if (colNames[i].equalsIgnoreCase(keyColumns[ii]))
              posKeyColumn[ii] = i;
          }
        }
        // If any key name is unresolved, the whole position array is replaced by the indices
        // configured in collectParam, which are then used as result column positions.
        for (int i = 0; i < posKeyColumn.length; i++)
          if (posKeyColumn[i] == -1) {
            DefaultLogger
                .logE("key column name and position is different");
            posKeyColumn = collectParam.getKeyColumnIndices();
          }

        // Logs each key with its position, e.g. id[2]seq[0], stopping at the shorter array because
        // the fallback indices may differ in length from the names.
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
          StringBuffer msg = new StringBuffer();
          for (int i = 0; i < keyColumns.length && i < posKeyColumn.length; i++)
            msg.append(keyColumns[i]).append("[").append(posKeyColumn[i])
                .append("]");

          DefaultLogger.logT("["+integrationserviceId+"] " + msg.toString());
        }
      }
      // The file name is recorded before reading so the result names the file even when the scan
      // stops early.
      queryResult.setFileName(destFileName);
      // currentAreaNumber is only reset on an end-sequence match and logged; no branch depends on
      // it.
      int currentAreaNumber = 0;
      boolean currentRowValid = true;
      QueryError examError = null;
      // One builder reused for every column of every row; cleared before each rebuild of the key
      // string.
      StringBuilder sbKeyColumns = new StringBuilder();
      do {
        boolean isNext = false;
        // A cursor failure is recorded with the previous row's key and the loop calls next()
        // again; once the error list holds 100 entries the scan stops, keeping rows already
        // written.
        try {
          isNext = rs.next();
        } catch (Exception excp12) {
          examError = new QueryError();
          examError.setException(excp12);
          examError.setErrorMessage(excp12.getMessage());
          DefaultLogger
              .logE(" error during get data: "
                  + excp12.getMessage());
          if (keyColumns != null) {
            examError.setPreviousRowId(rowSequence);
            DefaultLogger.logE(" previous row sequence no ["
                + keyColumns + ":" + rowSequence + "]");
          }
          errorVector.add(examError);
          if (errorVector.size() >= 100) {
            DefaultLogger.logE("["+integrationserviceId+"] "
                + "too many error occurred. stop collecting...");
            break;
          }
          continue;
        }
        // Normal end of data: control falls through to the final bookkeeping after the loop.
        if (!isNext) {
          if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
            DefaultLogger.logV("["+integrationserviceId+"] "
                + "no more data.");
          break;
        }
        // A fresh array per row, so values from one row never carry into the next.
        Object colObj[] = new Object[colNames.length];
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
          DefaultLogger.logV("["+integrationserviceId+"] "
              + "current row number [" + (countCursor + 1) + "]");
        currentRowValid = true;
        int j = 0;
        // Reads columns 0 to n-1 into colObj, choosing the JDBC getter by column type; JDBC column
        // indexes are j + 1.
        do {
          if (j >= colNames.length)
            break;
          try {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
              DefaultLogger.logV("["+integrationserviceId+"] "
                  + "column type is binary ? " + colNames[j] + " "
                  + colTypes[j]);
            }
            if (colTypes[j] == Types.BLOB || colTypes[j] == Types.BINARY
                || colTypes[j] == Types.LONGVARBINARY) {
              // binary columns are written to a separate file and replaced by its path
              Blob b = rs.getBlob(j + 1);
              if (b != null) {
              InputStream inBlob = b.getBinaryStream();
              // Each binary value gets its own file: the row file pattern with a new timestamp and
              // file index plus a suffix of the zero-based row count. A null blob leaves the
              // column value null and writes no file.
              String destFileNameTemp = destPath+File.separator+collectParam.getInterfaceID()+"."+Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date())+"."+Utility.createLengthAsString(this.getFileIndex(), 5)+"."+countCursor;
              
              File destFile = new File(destFileNameTemp);
              FileOutputStream outBlob = null;
              outBlob = new FileOutputStream(destFile);
              int readbyte = 0;
              // Copies one byte per read() call until the stream reports -1.
              while ((readbyte = inBlob.read()) != -1) {
                outBlob.write(readbyte);
              }
              // Blob resources and both streams are released before the path is recorded.
              b.free();
              inBlob.close();
              outBlob.flush();
              outBlob.close();
              // The value written to the row file for this column is the saved file's path, not
              // its bytes.
              colObj[j] = destFile.getPath();
              if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
                DefaultLogger.logV("image file is saved as "
                    + destFile.getPath());
              }
            } else if (colTypes[j] == Types.DATE
                || colTypes[j] == Types.TIMESTAMP) {
              try {
                // Date and timestamp columns are formatted only when fields is given, the field at
                // this column position has type 2 and its format is non-empty; a null timestamp
                // stays null. Every other case keeps the driver's object.
                if (fields != null && fields[j].getType() == 2) {
                  String format = fields[j].getFormat();
                  if (format != null && format.length() > 0) {
                    Timestamp ts;
                    // A failed timestamp read is tried once more; a second failure reaches the
                    // catch below, which logs it and falls back to getObject.
                    try {
                      ts = rs.getTimestamp(j + 1);
                    } catch (Exception e) {
                      ts = rs.getTimestamp(j + 1);
                    }
                    if (ts != null) {
                      colObj[j] = Utility.getFormattedDate(format, ts);
                    } else {
                      colObj[j] = null;
                    }
                  } else {
                    colObj[j] = rs.getObject(j + 1);
                  }
                } else {
                  colObj[j] = rs.getObject(j + 1);
                }
              } catch (Exception timeExcp) {
                DefaultLogger.logE(timeExcp, timeExcp.getMessage());
                colObj[j] = rs.getObject(j + 1);
              }
            } else if (colTypes[j] == Types.NCHAR
                || colTypes[j] == Types.NVARCHAR) {
              // National character columns are read with getNString instead of getObject.
              colObj[j] = rs.getNString(j + 1);
            } else {
              colObj[j] = rs.getObject(j + 1);
            }
          } catch (SQLException excp) {

            // A SQLException on a column records an error naming the column and marks the row
            // invalid, which ends the whole scan below; rows already written stay in the file.
            DefaultLogger.logE("[collect] [" + (countCursor + 1) + "]"
                + "th row  [" + (j + 1) + "]" + "th column"
                + " error :" + excp.getMessage());
            // When handleException returns true the local reference is cleared, so the finally
            // block passes null for the connection.
            if (this.handleException(conn, excp))
              conn = null;
            examError = new QueryError();
            examError.setColumnName(colNames[j]);
            examError.setException(excp);
            // If the failing column lies past the first key column, the error row id is built from
            // the key values already read, each followed by a comma: keys at 0 and 2 failing at
            // column 3 give v0,v2,. Otherwise the previous row's key string is used.
            if (keyColumns != null)
              if (j > posKeyColumn[0]) {
                StringBuffer curRowId = new StringBuffer();

                for (int i = 0; i < posKeyColumn.length; i++)
                  if (posKeyColumn[i] < j && posKeyColumn[i] >= 0)
                    curRowId.append(colObj[posKeyColumn[i]]).append(",");

                DefaultLogger.logE(excp,"[" + integrationserviceId
                        + "] " + "error ROW ["
                        + curRowId.toString() + "]");
                examError.setRowId(curRowId.toString());
              } else {

                DefaultLogger
                    .logE(excp,"["
                        + integrationserviceId + "] "
                        + "previouse row sequence number ["
                        + rowSequence + "]");
                examError.setRowId(rowSequence);
              }
            errorVector.add(examError);
            currentRowValid = false;
            break;
          }
          if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            if (colObj[j] != null)
              DefaultLogger.logT("["+integrationserviceId+"] COLUMN["
                  + j + "]" + colNames[j] + "="
                  + colObj[j].toString());
            else
              DefaultLogger.logT("["+integrationserviceId+"] COLUMN["
                  + j + "]" + colNames[j] + "=NULL");
          // The key string is rebuilt after every column, so only the build after the last column
          // holds all key values; keys at columns 0 and 2 holding 7 and A end as 7,A. Unresolved
          // positions add nothing but keep their comma, and with no key columns rowSequence stays
          // null.
          sbKeyColumns.setLength(0);
          if (keyColumns != null) {
            for (int i = 0; i < posKeyColumn.length; i++) {
              if (posKeyColumn[i] >= 0)
                sbKeyColumns.append(colObj[posKeyColumn[i]]);
              if (i != posKeyColumn.length - 1)
                sbKeyColumns.append(",");
            }

            rowSequence = sbKeyColumns.toString();
          }
          j++;
        } while (true);
        // One bad column stops the collection here, so the partial row is never written.
        if (!currentRowValid) {
          DefaultLogger.logW("["+integrationserviceId+"] " + "currentRowValid is false.");
          break;
        }
        // The first complete row's key becomes the start sequence of the result.
        if (isPartitionStart) {
          startSequence = rowSequence;
          isPartitionStart = false;
        }
        
        // Numeric interfaces compare the row key with maxSequence through
        // DeferredUtil.isMaxSequence; a composite or null key fails to parse and is only logged.
        // Reaching the maximum marks the result as ended but does not stop the loop yet.
        try {
          if (isNumber && DeferredUtil.isMaxSequence(Long.parseLong(rowSequence), maxSequence)) {
            queryResult.setEndReached(true);
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
              DefaultLogger.logV("["+integrationserviceId+"] "
                  + "reached max sequence [" + maxSequence
                  + "]. stop querying");
          }
        } catch (Exception excpConv) {
          DefaultLogger.logE(excpConv, "failed parse max sequence["+rowSequence+"]");
        }
        
        // A row is written unless the maximum was reached on it and sendMax is off; lastSequence
        // advances only for written rows.
        if (!queryResult.endReached()
            || collectParam.isSendMax()) {
          oWriter.writeNextLine(colNames, colObj);
          lastSequence = rowSequence;
        } else if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
          DefaultLogger.logV("["+integrationserviceId+"] "
              + "matched end value reached and max value is not transferred.");
        }
        
        // When the inherited shouldValidate flag is set, validation runs on every read row,
        // written or not.
        if (shouldValidate) {
          DeferredUtil.validateObject(null, collectParam
              .getInterfaceID(), colObj, true,
              0);
        }
        if (keyColumns != null && DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
          DefaultLogger.logV("["+integrationserviceId+"] "
              + "current row sequence [" + rowSequence + "]");
        // countCursor counts rows read, including a row held back by the maximum check, and drives
        // the batch points below.
        countCursor++;
        boolean matchedEndSequence = false;
        // Reaching the configured end sequence forces a batch point even when the count is not a
        // multiple of the fetch size.
        if (rowSequence != null && rowSequence.equals(collectParam.getEndSequence())) {
          matchedEndSequence = true;
          currentAreaNumber = 0;
        }
        // Batch point: with fetch size 500 it fires after rows 500, 1000 and so on. The result
        // gets the start sequence, the last written key, the count so far, the end column value
        // and a snapshot of errors; without isAll the method returns here, and finally closes
        // cursor and file.
        if (matchedEndSequence || countCursor % collectParam.getFetchSize() == 0) {
          rowSequence_last = lastSequence;
          if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            long deltaEpochTime = System.currentTimeMillis() - startTime;
            long totalmem = Runtime.getRuntime().totalMemory();
            long freemem = Runtime.getRuntime().freeMemory();
            DefaultLogger.logV("["+integrationserviceId+"] "
                + "elapsed time[" + deltaEpochTime
                + "ms], row count[" + countCursor + "]. "
                + "reached fetch Size. return. Memory : " + "[T]"
                + (totalmem / 1024d) + "Kbytes " + "[F]"
                + (freemem / 1024d) + "Kbytes");
          }
          queryResult.setStartSequence(startSequence);
          queryResult.setEndSequence(rowSequence_last);
          queryResult.setTotalCount(countCursor);
          // The end value comes from colValIndex, which is column 0 when no end column matched;
          // null stays null and other objects are turned into strings.
          if( colObj[colValIndex] instanceof String ) {
            colVal = (String)colObj[colValIndex];
          } else {
            colVal = colObj[colValIndex] == null ? null : colObj[colValIndex].toString();
          }
          queryResult.setColumnEndValue(colVal);
          if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
            DefaultLogger.logV("["+integrationserviceId+"] "
                + "current ["+currentAreaNumber+"]" + ", row count in this area["
                + countCursor + "]");
          queryResult.setErrors((QueryError[]) errorVector.toArray(new QueryError[0]));
          
          // With isAll the batch values are only recorded and are overwritten as reading
          // continues.
          if (!collectParam.isAll()) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
              DefaultLogger.logV("["+integrationserviceId+"] "
                  + "size of return result set ["
                  + queryResult.getTotalCount() + "]");
            return queryResult;
          }
        }
        // After the row is handled, a matching end column value stops the scan, so the matching
        // row itself is already written.
        if (isEndObjectExist) {
          if (colObj[colValIndex] instanceof String) {
            colVal = (String) colObj[colValIndex];
          } else {
            colVal = colObj[colValIndex] == null ? null : colObj[colValIndex].toString();
          }
          if (DeferredUtil.isColumnValue(colVal, collectParam.getColumnEndValue())) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
              DefaultLogger.logV("["+integrationserviceId+"] reached end column ["
                  + collectParam.getColumnEndName() + "] "
                  + "end value [ " + collectParam.getColumnEndValue() + "]. "
                  + "stop querying");
            }
            break;
          }
        }
        // Second maximum check: the row that reached the maximum was handled above, and the scan
        // stops here.
        try {
          if (isNumber && DeferredUtil.isMaxSequence(Long.parseLong(rowSequence), maxSequence)) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
              DefaultLogger.logV("["+integrationserviceId+"] "
                  + "reached max sequence [" + maxSequence
                  + "]. stop querying");
            break;
          }
        } catch (Exception excpConv) {
          DefaultLogger.logE(excpConv, "failed parse max sequence["+rowSequence+"]");
        }
      } while (true);

      // Final bookkeeping runs only when the last batch point did not already record this count:
      // with fetch size 100 and 250 rows it records 250, but with 200 rows the values from the
      // batch point at 200 stand. Here the end sequence is the last row read, not the last row
      // written.
      if (countCursor % collectParam.getFetchSize() != 0) {
        rowSequence_last = rowSequence;
        queryResult.setStartSequence(startSequence);
        queryResult.setEndSequence(rowSequence_last);
        queryResult.setTotalCount(countCursor);
        queryResult.setColumnEndValue(colVal);
        queryResult.setErrors((QueryError[]) errorVector.toArray(new QueryError[0]));
      }
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
        DefaultLogger.logN("["+integrationserviceId+"] " + "data count["
            + countCursor + "]. return successfully");
    } catch (Exception excp3) {
      // Any failure, including connection, statement or file errors, is logged and rethrown as a
      // SourceException with DB_FETCH_DATA_FAIL carrying the interface id and the cause.
      DefaultLogger.logE(excp3, " query error :" + excp3.toString());
      if (this.handleException(conn, excp3))
        conn = null;
      throw new SourceException(ErrorCode.DB_FETCH_DATA_FAIL,
          ErrorMessage.getMessage(ErrorCode.DB_FETCH_DATA_FAIL, collectParam
              .getInterfaceID(), excp3.toString()), excp3);
    } finally {
      // Releases cursor, statement and connection first, then closes the row file; close errors
      // are swallowed so they cannot replace the method's result or exception.
      this.releaseResource(rs, stmt, pstmt, conn);
      if (oWriter != null) {
        try {
          oWriter.closeOut();
        } catch (Exception e) {
        }
      }
    }
    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("< DBHandler.query_csv(QueryParameter, Field[])");
    }
    // Reached after end of data, an end value match, a maximum stop, a row error or the cursor
    // error limit.
    return queryResult;
  }
  
  /**
   * collect query
   * 
   * @param collectParam
   * @return collected data
   * @throws SourceException
   * @see QueryParameter#getCollectSQL()
   */
  @Override
  public QueryResult queryLocal(QueryParameter collectParam)
      throws SourceException {
    return queryLocal(collectParam, null);
  }
  
  /**
   * collect query
   * 
   * @param collectParam
   * @param fields unused
   * @return collected data
   * @throws SourceException
   * @see QueryParameter#getCollectSQL()
   */
  @Override
  public QueryResult queryLocal(QueryParameter collectParam, Field[] fields)
      throws SourceException {
	// Same scan as query_csv, but each kept row is converted by ObjectReadWriter.toDSObject and
	// held in memory in the result's row list. Every column is read with getObject and fields is
	// not used; a failing column is recorded and left null while the row is still kept, and the
	// query timeout is fixed at 600 seconds.
	if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("> DBHandler.queryLocal(QueryParameter)");
    }
    // The list is attached to the result as soon as the result exists, so rows added while reading
    // are already visible through it.
    List resultData = new ArrayList();
    String collectSQL = collectParam.getCollectSQL();
    String[] keyColumns = collectParam.getKeyColumns();
    this.integrationserviceId = collectParam.getInterfaceID();
    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
      DefaultLogger.logN("["+integrationserviceId+"] start collect query.");
    }
    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
      DefaultLogger.logV("["+integrationserviceId+"] "
          + "SQL[" + collectSQL + "]");
      DefaultLogger.logV("["+integrationserviceId+"] "
          + "FetchSize[" + collectParam.getFetchSize() + "], "
          + "isAll[" + collectParam.isAll() + "]");
      DefaultLogger.logV("["+integrationserviceId+"] "
          + "MaxSequence[" + collectParam.getMaxSequence() + "], "
          + "End Identifier[" + collectParam.getColumnEndName() + "] , "
          + "End Value[" + collectParam.getColumnEndValue() + "]");
      DefaultLogger.logV("["+integrationserviceId+"] " 
          + "end sequence[" + collectParam.getEndSequence() + "]");
    }
    long maxSequence = -1;
    boolean isNumber = false;
    isNumber = DeferredUtil.isSeqInitMaxValue(integrationserviceId);
    if (isNumber) {
      try {
        maxSequence = Long.parseLong(collectParam.getMaxSequence());
      } catch (Exception excp9) {
        DefaultLogger.logE(excp9, excp9.getMessage());
      }
    }
    // As in query_csv, a positive fetch size is required because rows are batched by countCursor %
    // fetchSize.
    if (collectParam.getFetchSize() <= 0)
      collectParam.setFetchSize(DEFAULT_FETCH_SIZE);

    if (collectSQL == null) {
      throw new SourceException(ErrorCode.DB_NO_QUERY,
          ErrorMessage.getMessage(ErrorCode.DB_NO_QUERY));
    }
    if (collectSQL.charAt(collectSQL.length() - 1) == 11) {
      if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
        DefaultLogger.logV("["+integrationserviceId+"] "
            + "last byte of SQL query is Carriage Return(^M). " +
                    "trim the last byte");
      // 끝 두 자를 없앤다.
      collectSQL = collectSQL.substring(0, collectSQL.length() - 2);
    }
    QueryResult queryResult = new QueryResult();
    queryResult.setRows(resultData);
    long startTime = System.currentTimeMillis();
    int colValIndex = 0;
    String colVal = null;
    boolean isEndObjectExist = false;
    if (collectParam.getColumnEndName() != null
        && collectParam.getColumnEndName().length() > 0)
      isEndObjectExist = true;

    Vector errorVector = new Vector();
    int countCursor = 0;
    // An empty position array is used when no key columns are configured, as in query_csv.
    int posKeyColumn[] = new int[keyColumns == null ? 0 : keyColumns.length];
    String rowSequence = null;
    String lastSequence = null;
    String rowSequence_last = null;
    CommonDatabase conn = null;
    Statement stmt = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    String destPath = Common.replaceEnv(Common.getProperty(
        Common._KEY_DFD_FETCH_PATH, System.getProperty("user.home")));
    // No file index is appended here; the name is only recorded on the result and nothing is
    // written to it in this method.
    String destFileName = destPath+File.separator+collectParam.getInterfaceID()+"."+Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date());
    
    String startSequence = "";
    boolean isPartitionStart = true;
    try {
      conn = ConnectionManager.getInstance().getConnection(systemId);
      // The driver fetch size is capped by deferred.fetch.maxsize when that is positive: 5000 with
      // a cap of 1000 sends 1000 to the driver, while batching below still counts by the uncapped
      // 5000.
      int fetchSz = collectParam.getFetchSize();
      DefaultLogger.logN("[{}] deferred fetch size : {} ", integrationserviceId, fetchSz);
      int fetchMaxSize = Common.getPropertyInt("deferred.fetch.maxsize");
      if (fetchMaxSize > 0) {
        if (fetchSz > fetchMaxSize) {
          DefaultLogger.logN("[{}] deferred max fetch size : {} ", integrationserviceId, fetchMaxSize);
          fetchSz = fetchMaxSize;
        }
      }
      if (collectParam.isPreparedQuery()) {
        pstmt = conn.createPreparedStatement(collectSQL);
        pstmt.setQueryTimeout(600);
        NameValue preparedParam[] = collectParam.getPreparedParameters();
        // Both branches set the same fetch size and execute the query; the condition only decides
        // whether the binding loop, which guards against null on its own, runs.
        if (preparedParam != null || DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
          for (int i = 0; preparedParam != null && i < preparedParam.length; i++) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
              DefaultLogger.logV("["+integrationserviceId+"] "
                  + "set db parameter for collect action["
                  + i + "][" + preparedParam[i].value + "]");
            conn.setParameter(pstmt, i + 1, (String) preparedParam[i].value);
          }

          pstmt.setFetchSize(fetchSz);
          rs = pstmt.executeQuery();
        } else {
          pstmt.setFetchSize(fetchSz);
          rs = pstmt.executeQuery();
        }
      } else {
        stmt = conn.createStatement();
        stmt.setQueryTimeout(600);
        stmt.setFetchSize(fetchSz);
        rs = stmt.executeQuery(collectSQL);
      }
      // get key columns if exist.

      String colNames[] = conn.getColumnNames(rs);
      if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
        DefaultLogger.logV("["+integrationserviceId+"] "
            + "column count[" + colNames.length + "]");
      // End column and key resolution follow query_csv: the end match ignores case with column 0
      // as default, and keys fall back to the configured indices when any name is missing.
      if (isEndObjectExist) {
        for (int i = 0; i < colNames.length; i++) {
          if (colNames[i].equalsIgnoreCase(collectParam.getColumnEndName())) {
            colValIndex = i;
            isEndObjectExist = true;
            break;
          }
          isEndObjectExist = false;
        }
      }
      for (int i = 0; i < posKeyColumn.length; i++)
        posKeyColumn[i] = -1;

      if (keyColumns != null) {
        for (int i = 0; i < colNames.length; i++) {
          for (int ii = 0; ii < keyColumns.length; ii++) {
            if (colNames[i].equalsIgnoreCase(keyColumns[ii]))
              posKeyColumn[ii] = i;
          }
        }
        for (int i = 0; i < posKeyColumn.length; i++)
          if (posKeyColumn[i] == -1) {
            DefaultLogger.logE("key column name and position is different");
            posKeyColumn = collectParam.getKeyColumnIndices();
          }

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
          StringBuffer msg = new StringBuffer();
          for (int i = 0; i < keyColumns.length && i < posKeyColumn.length; i++)
            msg.append(keyColumns[i]).append("[").append(posKeyColumn[i])
                .append("]");

          DefaultLogger.logT("["+integrationserviceId+"]" + msg.toString());
        }
      }
      // The result carries the computed name even though the rows stay in memory.
      queryResult.setFileName(destFileName);
      // get data
      int currentAreaNumber = 0;
      QueryError examError = null;
      // Cursor errors are handled as in query_csv: next() is retried until 100 errors have been
      // collected.
      do {
        boolean isNext = false;
        try {
          isNext = rs.next();
        } catch (Exception excp12) {
          examError = new QueryError();
          examError.setException(excp12);
          examError.setErrorMessage(excp12.getMessage());
          DefaultLogger.logE(excp12,"["
              + integrationserviceId + "] "
              + "error during get data: "
              + excp12.getMessage());
          if (keyColumns != null) {
            examError.setPreviousRowId(rowSequence);
            DefaultLogger.logE(excp12,"["
                + integrationserviceId + "] "
                + "previous row number [" + keyColumns + ":"
                + rowSequence + "]");
          }
          errorVector.add(examError);
          if (errorVector.size() >= 100) {
            DefaultLogger.logE(excp12,"["+integrationserviceId+"] "
                + "too many error occurred. stop collecting...");
            break;
          }
          continue;
        }
        if (!isNext) {
          break;
        }
        Object colObj[] = new Object[colNames.length];
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
          DefaultLogger.logT("["+integrationserviceId+"] "
              + "current row number[" + (countCursor + 1) + "]");
        // All columns are read with getObject regardless of their type.
        for (int j = 0; j < colNames.length; j++) {
          try {
            colObj[j] = rs.getObject(j + 1);
          } catch (SQLException excp) {
            // A failing column is logged and recorded, and reading continues with the next column,
            // leaving this value null; the row is still added and counted.
            DefaultLogger.logE(excp,"[collect] [" + (countCursor + 1) + "]"
                + "th row  [" + (j + 1) + "]" + "th column. "
                + "query error:" + excp.getMessage());
            if (this.handleException(conn, excp))
              conn = null;
            examError = new QueryError();
            examError.setColumnName(colNames[j]);
            examError.setException(excp);
            // Row id rules match query_csv: key values read before the failing column, or the
            // previous key string when the failure precedes the first key column.
            if (keyColumns != null)
              if (j > posKeyColumn[0]) {
                StringBuffer curRowId = new StringBuffer();

                for (int i = 0; i < posKeyColumn.length; i++)
                  if (posKeyColumn[i] < j)
                    curRowId.append(colObj[posKeyColumn[i]])
                        .append(",");

                DefaultLogger.logE(excp," error row data [" + curRowId.toString() + "]");
                examError.setRowId(curRowId.toString());
              } else {
                DefaultLogger.logE(excp," previous row sequence number ["
                    + rowSequence + "]");
                examError.setRowId(rowSequence);
              }
            errorVector.add(examError);
          }
          if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            if (colObj[j] != null){
              DefaultLogger.logT("["+integrationserviceId+"] COLUMN[" + j + "]" + colNames[j]
                  + "=" + colObj[j].toString());
            }
            else{
              DefaultLogger.logT("["+integrationserviceId+"] COLUMN[" +j+ "]" +colNames[j]+ "=NULL");
            }

          // Rebuilt after each column as in query_csv, with a new buffer each time; the value
          // after the last column is the row's key.
          StringBuffer sbKeyColumns = new StringBuffer();
          if (keyColumns != null) {
            for (int i = 0; i < posKeyColumn.length; i++) {
              sbKeyColumns.append(colObj[posKeyColumn[i]]);
              if (i != posKeyColumn.length - 1)
                sbKeyColumns.append(",");
            }
            rowSequence = sbKeyColumns.toString();
          }
        }
        // The first row's key becomes the start sequence.
        if (isPartitionStart) {
          startSequence = rowSequence;
          isPartitionStart = false;
        }
        try {
          if (isNumber && DeferredUtil.isMaxSequence(Long.parseLong(rowSequence), maxSequence)) {
            queryResult.setEndReached(true);
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
              DefaultLogger.logV("["+integrationserviceId+"] "
                  + "reached max sequence [" + maxSequence
                  + "]. stop querying");
          }
        } catch (Exception excpConv) {
          DefaultLogger.logE(excpConv, "failed parse max sequence["+rowSequence+"]");
        }
        // Rows are added unless the maximum was reached on this row without sendMax; lastSequence
        // follows the added rows only.
        if (!queryResult.endReached()
            || collectParam.isSendMax()) {
          resultData.add(ObjectReadWriter.toDSObject(colNames, colObj));
          lastSequence = rowSequence;
        } else if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
          DefaultLogger.logN("["+integrationserviceId+"] " + "matched end value reached and max value is not transferred.");
        }
        
        if (shouldValidate) {
          DeferredUtil.validateObject(null, collectParam
              .getInterfaceID(), colObj, true,
              0);
        }
        if (keyColumns != null && DefaultLogger.getLevel() >= DefaultLogger.TRACE)
          DefaultLogger.logT("["+integrationserviceId+"] current row no[" + rowSequence + "]");
        countCursor++;
        boolean matchedEndSequence = false;
        if (rowSequence != null && rowSequence.equals(collectParam.getEndSequence())){
          matchedEndSequence = true;
          currentAreaNumber = 0;
        }
        // Batch point identical to query_csv; returning here hands back the rows gathered so far
        // in the list.
        if (matchedEndSequence
            || countCursor % collectParam.getFetchSize() == 0) {
          rowSequence_last = lastSequence;
          if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            long deltaEpochTime = System.currentTimeMillis() - startTime;
            long totalmem = Runtime.getRuntime().totalMemory();
            long freemem = Runtime.getRuntime().freeMemory();
            DefaultLogger.logV("["+integrationserviceId+"] elapsed time[" + deltaEpochTime
                + "ms], current data count[" + countCursor + "]. "
                + "reached fetch count. Memory : " + "[T]"
                + (totalmem / 1024d) + "Kbytes " + "[F]"
                + (freemem / 1024d) + "Kbytes");
          }
          queryResult.setStartSequence(startSequence);
          queryResult.setEndSequence(rowSequence_last);
          queryResult.setTotalCount(countCursor);
          // A non-String end value is copied via toString; a null in that column makes toString
          // throw, which the outer catch turns into a SourceException.
          if( colObj[colValIndex] instanceof String ) {
        	  colVal = (String)colObj[colValIndex];
          } else {
        	  colVal = new String( colObj[colValIndex].toString() );
          }
          queryResult.setColumnEndValue(colVal);
          if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
            DefaultLogger.logV("["+integrationserviceId+"] " + "current area[" + currentAreaNumber
                + "], row count in this area[" + countCursor + "]");
          queryResult.setErrors((QueryError[]) errorVector.toArray(new QueryError[0]));
          if (!collectParam.isAll()) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
              DefaultLogger.logV("["+integrationserviceId+"] return result data count ["
                  + queryResult.getTotalCount() + "]");
            return queryResult;
          }
        }
        // A matching end value stops the scan after the matching row was already added.
        if (isEndObjectExist) {
          if( colObj[colValIndex] instanceof String ) {
        	  colVal = (String)colObj[colValIndex];
          } else {
        	  colVal = new String( colObj[colValIndex].toString() );
          }
          if (DeferredUtil.isColumnValue(colVal, collectParam.getColumnEndValue())) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
              DefaultLogger.logV("["+integrationserviceId+"] reached end column ["
                  + collectParam.getColumnEndName() + "] "
                  + "end value [" + collectParam.getColumnEndValue() + "]. "
                  + "stop querying");
            }
            break;
          }
        }
        // This second maximum check also sets the end flag before stopping.
        try {
          if (isNumber && DeferredUtil.isMaxSequence(Long.parseLong(rowSequence), maxSequence)) {
            queryResult.setEndReached(true);
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
              DefaultLogger.logV("["+integrationserviceId+"] " + "reached max sequence [" + maxSequence
                  + "]. stop querying");
            break;
          }
        } catch (Exception excpConv) {
          DefaultLogger.logE(excpConv, "failed parse max sequence["+rowSequence+"]");
        }
      } while (true);

      // Same final bookkeeping rule as query_csv: skipped when countCursor is a multiple of the
      // fetch size, 0 included.
      if (countCursor % collectParam.getFetchSize() != 0) {
        rowSequence_last = rowSequence;
        queryResult.setStartSequence(startSequence);
        queryResult.setEndSequence(rowSequence_last);
        queryResult.setTotalCount(countCursor);
        queryResult.setColumnEndValue(colVal);
        queryResult.setErrors((QueryError[]) errorVector.toArray(new QueryError[0]));
      }
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
        DefaultLogger.logN("["+integrationserviceId+"] " + "final query count[" + countCursor
            + "]. return collected data.");
    } catch (Exception excp3) {
      // Failures are wrapped as SourceException with DB_FETCH_DATA_FAIL after the connection is
      // passed to handleException.
      DefaultLogger.logE(excp3,"["+integrationserviceId+"] failed to collect data");
      if (this.handleException(conn, excp3))
        conn = null;
      throw new SourceException(ErrorCode.DB_FETCH_DATA_FAIL,
          ErrorMessage.getMessage(ErrorCode.DB_FETCH_DATA_FAIL, collectParam
              .getInterfaceID(), excp3.toString()), excp3);
    } finally {
      // Only database resources are released; no file is opened by this method.
      this.releaseResource(rs, stmt, pstmt, conn);
    }
    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("< DBHandler.queryLocal(QueryParameter)");
    }
    return queryResult;
  }
  
  /**
   * collect query to local
   * 
   * @param collectParam
   * @param destFileName
   * @param transformClassName
   * @param sourceDS
   * @param rsmr
   * @param targetDS
   * @return collected data
   * @throws SourceException
   * @see QueryParameter#getCollectSQL()
   */
  @Override
  public QueryResult queryLocal2File(QueryParameter collectParam, String destFileName, String transformClassName, DataStructure sourceDS, ServiceMappingRule rsmr, DataStructure targetDS)
      throws SourceException {
	// Same scan as queryLocal, but each kept row goes to a transformer created from
	// transformClassName, which writes it through a buffered stream to a file; the returned result
	// names that file. Optional timing logs report query execution, fetching and the total
	// transform time.
	if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("> DBHandler.queryLocal2File(QueryParameter, String, String, DataStructure, ServiceMappingRule, DataStructure)");
    }
    String collectSQL = collectParam.getCollectSQL();
    String[] keyColumns = collectParam.getKeyColumns();
    this.integrationserviceId = collectParam.getInterfaceID();
    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
      DefaultLogger.logN("["+integrationserviceId+"] start collect query. ");
    }
    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
      DefaultLogger.logV("["+integrationserviceId+"] "
          + "SQL[" + collectSQL + "]");
      DefaultLogger.logV("["+integrationserviceId+"] "
          + "FetchSize[" + collectParam.getFetchSize() + "], "
          + "isAll[" + collectParam.isAll() + "]");
      DefaultLogger.logV("["+integrationserviceId+"] "
          + "MaxSequence[" + collectParam.getMaxSequence() + "], "
          + "End Identifier[" + collectParam.getColumnEndName() + "] , "
          + "End Value[" + collectParam.getColumnEndValue() + "]");
      DefaultLogger.logV("["+integrationserviceId+"] " 
          + "end sequence[" + collectParam.getEndSequence() + "]");
    }
    long maxSequence = -1;
    boolean isNumber = false;
    isNumber = DeferredUtil.isSeqInitMaxValue(integrationserviceId);
    if (isNumber) {
      try {
        maxSequence = Long.parseLong(collectParam.getMaxSequence());
      } catch (Exception excp9) {
        DefaultLogger.logE(excp9, excp9.getMessage());
      }
    }
    if (collectParam.getFetchSize() <= 0)
      collectParam.setFetchSize(DEFAULT_FETCH_SIZE);

    if (collectSQL == null) {
      throw new SourceException(ErrorCode.DB_NO_QUERY,
          ErrorMessage.getMessage(ErrorCode.DB_NO_QUERY));
    }
    if (collectSQL.charAt(collectSQL.length() - 1) == 11) {
      if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
        DefaultLogger.logV("["+integrationserviceId+"] "
            + "last byte of SQL query is Carriage Return(^M). " +
                    "trim the last byte");
      // 끝 두 자를 없앤다.
      collectSQL = collectSQL.substring(0, collectSQL.length() - 2);
    }
    CustomObjectArrayTransformer oaTransformer = null;
    String outFileName;
    BufferedOutputStream out;
    try {
    	// Transformer creation and file opening happen before any connection is taken; a failure
    	// here becomes a SourceException without touching the database.
    	oaTransformer = (CustomObjectArrayTransformer)ISMClassLoader.newInstance(transformClassName);
    	String destPath = Common.replaceEnv(Common.getProperty(
    	        Common._KEY_DFD_FETCH_PATH, System.getProperty("user.home")));
    	// The name is appended to the fetch path with no separator added: path /data with
    	// destFileName /out.dat gives /data/out.dat, so destFileName must bring its own leading
    	// separator.
    	outFileName = destPath + destFileName;
    	out = new BufferedOutputStream( new FileOutputStream(outFileName));
    	DefaultLogger.logN("["+integrationserviceId+"] fetch result data will be saved into " + outFileName);
    } catch(Exception ex) {
    	throw new SourceException(ErrorCode.DB_FETCH_DATA_FAIL, ex);
    }
    
    QueryResult queryResult = new QueryResult();
    long startTime = System.currentTimeMillis();
    
    // for performance test
    long fetchStart = System.currentTimeMillis();
    // transformTotal sums the milliseconds spent inside transform calls across all written rows.
    long transformTotal = 0;
    boolean performance = false;
    // The property value is stored in performance by the assignment inside the condition and also
    // decides whether the notice is logged.
    if( performance = Common.getPropertyBoolean("deferred.query.local.logperf")){
      DefaultLogger.log("_D_ 20101220 log performance option for query local is on");
    }
    
    int colValIndex = 0;
    String colVal = null;
    boolean isEndObjectExist = false;
    if (collectParam.getColumnEndName() != null
        && collectParam.getColumnEndName().length() > 0)
      isEndObjectExist = true;

    Vector errorVector = new Vector();
    int countCursor = 0;
    // An empty position array is used when no key columns are configured, as in the other collect
    // methods.
    int posKeyColumn[] = new int[keyColumns == null ? 0 : keyColumns.length];
    String rowSequence = null;
    String lastSequence = null;
    String rowSequence_last = null;
    
    String startSequence = "";
    boolean isPartitionStart = true;
    CommonDatabase conn = null;
    Statement stmt = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {
      conn = ConnectionManager.getInstance().getConnection(systemId);
      // fetchStart is reset at each phase boundary so every timing line covers only the time since
      // the previous one.
      if( performance ){
    	  fetchStart = System.currentTimeMillis();
      }
      // Driver fetch size capping as in queryLocal; batching still uses the fetch size on
      // collectParam.
      int fetchSz = collectParam.getFetchSize();
      DefaultLogger.logN("deferred fetch size : {} ", fetchSz);
      int fetchMaxSize = Common.getPropertyInt("deferred.fetch.maxsize");
      if (fetchMaxSize > 0) {
        if (fetchSz > fetchMaxSize) {
          DefaultLogger.logN("deferred max fetch size : {} ", fetchMaxSize);
          fetchSz = fetchMaxSize;
        }
      }
      if (collectParam.isPreparedQuery()) {
        pstmt = conn.createPreparedStatement(collectSQL);
        pstmt.setQueryTimeout(600);
        NameValue preparedParam[] = collectParam.getPreparedParameters();
        if (preparedParam != null || DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
          for (int i = 0; preparedParam != null && i < preparedParam.length; i++) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
              DefaultLogger.logV("["+integrationserviceId+"] "
                  + "set db parameter for collect action["
                  + i + "][" + preparedParam[i].value + "]");
            conn.setParameter(pstmt, i + 1, (String) preparedParam[i].value);
          }

          pstmt.setFetchSize(fetchSz);
          rs = pstmt.executeQuery();
        } else {
          pstmt.setFetchSize(fetchSz);
          rs = pstmt.executeQuery();
        }
      } else {
        stmt = conn.createStatement();
        stmt.setQueryTimeout(600);
        stmt.setFetchSize(fetchSz);
        rs = stmt.executeQuery(collectSQL);
      }
      
      if( performance ){
    	  long fetchCurr = System.currentTimeMillis();
    	  long fetchDuration = fetchCurr-fetchStart;
    	  DefaultLogger.log("["+integrationserviceId+"] " +"_D_ perflog execute query ["+fetchDuration+"]"+"ms");
    	  fetchStart = System.currentTimeMillis();
      }
      // get key columns if exist.
      String colNames[] = conn.getColumnNames(rs);
      if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
        DefaultLogger.logV("["+integrationserviceId+"] "
            + "column count[" + colNames.length + "]");
      if (isEndObjectExist) {
        for (int i = 0; i < colNames.length; i++) {
          if (colNames[i].equalsIgnoreCase(collectParam.getColumnEndName())) {
            colValIndex = i;
            isEndObjectExist = true;
            break;
          }
          isEndObjectExist = false;
        }
      }
      for (int i = 0; i < posKeyColumn.length; i++)
        posKeyColumn[i] = -1;

      if (keyColumns != null) {
        for (int i = 0; i < colNames.length; i++) {
          for (int ii = 0; ii < keyColumns.length; ii++) {
            if (colNames[i].equalsIgnoreCase(keyColumns[ii]))
              posKeyColumn[ii] = i;
          }
        }
        for (int i = 0; i < posKeyColumn.length; i++)
          if (posKeyColumn[i] == -1) {
            DefaultLogger.logW("key column name and position is different");
            posKeyColumn = collectParam.getKeyColumnIndices();
          }

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
          StringBuffer msg = new StringBuffer();
          for (int i = 0; i < keyColumns.length && i < posKeyColumn.length; i++)
            msg.append(keyColumns[i]).append("[").append(posKeyColumn[i])
                .append("]");

          DefaultLogger.logT("["+integrationserviceId+"] " + msg.toString());
        }
      }
      // The result names the output file rather than carrying rows.
      queryResult.setFileName(outFileName);
      // get data
      int currentAreaNumber = 0;
      QueryError examError = null;
      
      if( performance ){
    	  long fetchCurr = System.currentTimeMillis();
    	  DefaultLogger.log(" _D_ perflog execute query ["+(fetchCurr-fetchStart)+"]"+"ms");
    	  fetchStart = System.currentTimeMillis();
      }
      
      // The row loop matches queryLocal: cursor errors are retried up to 100, and column errors
      // are recorded with null values while the row continues.
      do {
        boolean isNext = false;
        try {
          isNext = rs.next();
        } catch (Exception excp12) {
          examError = new QueryError();
          examError.setException(excp12);
          examError.setErrorMessage(excp12.getMessage());
          DefaultLogger.logE(excp12,"["
              + integrationserviceId + "] "
              + "error during get data: "
              + excp12.getMessage());
          if (keyColumns != null) {
            examError.setPreviousRowId(rowSequence);
            DefaultLogger.logE(excp12,"["+this.integrationserviceId+"] previous row number [" + keyColumns + ":"
                + rowSequence + "]");
          }
          errorVector.add(examError);
          if (errorVector.size() >= 100) {
            DefaultLogger.logE(excp12,"["
                + integrationserviceId + "] "
                + "too many error occurred. stop collecting...");
            break;
          }
          continue;
        }
        if (!isNext) {
          break;
        }
        Object colObj[] = new Object[colNames.length];
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
          DefaultLogger.logT("["+integrationserviceId+"] "
              + "current row number[" + (countCursor + 1) + "]");
        for (int j = 0; j < colNames.length; j++) {
          try {
            colObj[j] = rs.getObject(j + 1);
          } catch (SQLException excp) {
            DefaultLogger.logE(excp,"[collect] [" + (countCursor + 1) + "]"
                + "th row  [" + (j + 1) + "]" + "th column. "
                + "query error:" + excp.getMessage());
            if (this.handleException(conn, excp))
              conn = null;
            examError = new QueryError();
            examError.setColumnName(colNames[j]);
            examError.setException(excp);
            if (keyColumns != null)
              if (j > posKeyColumn[0]) {
                StringBuffer curRowId = new StringBuffer();

                for (int i = 0; i < posKeyColumn.length; i++)
                  if (posKeyColumn[i] < j)
                    curRowId.append(colObj[posKeyColumn[i]])
                        .append(",");

                DefaultLogger.logE(excp,"["+ integrationserviceId + "] error row data [" + curRowId.toString() + "]");
                examError.setRowId(curRowId.toString());
              } else {
                DefaultLogger.logE(excp,"["+integrationserviceId+"] previous row sequence number ["+rowSequence+"]");
                examError.setRowId(rowSequence);
              }
            errorVector.add(examError);
          }
          if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            if (colObj[j] != null){
              DefaultLogger.logT("["+integrationserviceId+"] COLUMN[" + j + "]" + colNames[j]
                  + "=" + colObj[j].toString());
            }
            else{
              DefaultLogger.logT("["+integrationserviceId+"] COLUMN[" +j+ "]" +colNames[j]+ "=NULL");
            }

          StringBuilder sbKeyColumns = new StringBuilder();
          if (keyColumns != null) {
            for (int i = 0; i < posKeyColumn.length; i++) {
              sbKeyColumns.append(colObj[posKeyColumn[i]]);
              if (i != posKeyColumn.length - 1)
                sbKeyColumns.append(",");
            }
            rowSequence = sbKeyColumns.toString();
          }
        }
        if (isPartitionStart) {
          startSequence = rowSequence;
          isPartitionStart = false;
        }
        try {
          if (isNumber && DeferredUtil.isMaxSequence(Long.parseLong(rowSequence), maxSequence)) {
            queryResult.setEndReached(true);
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
              DefaultLogger.logV("["+integrationserviceId+"] reached max sequence [" + maxSequence
                  + "]. stop querying");
          }
        } catch (Exception excpConv) {
          DefaultLogger.logE(excpConv, "failed parse max sequence["+rowSequence+"]");
        }
        // Each kept row is passed to the transformer with the source structure, mapping rule,
        // target structure, an empty string and the output stream, and the call's duration is
        // added to transformTotal.
        if (!queryResult.endReached()
            || collectParam.isSendMax()) {
        	long str = System.currentTimeMillis();
        	oaTransformer.transform(sourceDS, rsmr, targetDS, "", colObj, out);
        	transformTotal += System.currentTimeMillis()-str;
            lastSequence = rowSequence;
        } else {
          DefaultLogger.logN("["+integrationserviceId+"] " + "matched end value reached and max value is not transferred.");
        }
        
        if (shouldValidate) {
          DeferredUtil.validateObject(null, collectParam
              .getInterfaceID(), colObj, true,
              0);
        }
        if (keyColumns != null && DefaultLogger.getLevel() >= DefaultLogger.TRACE)
          DefaultLogger.logT("["+integrationserviceId+"] current row no[" + rowSequence + "]");
        countCursor++;
        boolean matchedEndSequence = false;
        if (rowSequence != null && rowSequence.equals(collectParam.getEndSequence())){
          matchedEndSequence = true;
          currentAreaNumber = 0;
        }
        // Batch point as in queryLocal; a return here still closes the output stream in finally,
        // and the timing lines are logged just before returning.
        if (matchedEndSequence
            || countCursor % collectParam.getFetchSize() == 0) {
          rowSequence_last = lastSequence;
          if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            long deltaEpochTime = System.currentTimeMillis() - startTime;
            long totalmem = Runtime.getRuntime().totalMemory();
            long freemem = Runtime.getRuntime().freeMemory();
            DefaultLogger.logV("["+integrationserviceId+"] elapsed time[" + deltaEpochTime
                + "ms], current data count[" + countCursor + "]. "
                + "reached fetch count. Memory : " + "[T]"
                + (totalmem / 1024d) + "Kbytes " + "[F]"
                + (freemem / 1024d) + "Kbytes");
          }
          queryResult.setStartSequence(startSequence);
          queryResult.setEndSequence(rowSequence_last);
          queryResult.setTotalCount(countCursor);
          if( colObj[colValIndex] instanceof String ) {
        	  colVal = (String)colObj[colValIndex];
          } else {
        	  colVal = new String( colObj[colValIndex].toString() );
          }
          queryResult.setColumnEndValue(colVal);
          if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
            DefaultLogger.logV("["+integrationserviceId+"] " + "current area[" + currentAreaNumber
                + "], row count in this area[" + countCursor + "]");
          queryResult.setErrors((QueryError[]) errorVector.toArray(new QueryError[0]));
          if (!collectParam.isAll()) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
              DefaultLogger.logV("["+integrationserviceId+"] return result data count ["
                  + queryResult.getTotalCount() + "]");
            if( performance ){
            	long fetchCurr = System.currentTimeMillis();
            	long fetchDuration = fetchCurr-fetchStart;
            	DefaultLogger.log("["+integrationserviceId+"]_D_ perflog fetch query ["+ fetchDuration+"]ms");
            	DefaultLogger.log("["+integrationserviceId+"]_D_ perflog transform   ["+ transformTotal+"]ms");
            	fetchStart = System.currentTimeMillis();
            }
            return queryResult;
          }
        }
        if (isEndObjectExist) {
          if( colObj[colValIndex] instanceof String ) {
        	  colVal = (String)colObj[colValIndex];
          } else {
        	  colVal = new String( colObj[colValIndex].toString() );
          }
          if (DeferredUtil.isColumnValue(colVal, collectParam.getColumnEndValue())) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
              DefaultLogger.logV("["+integrationserviceId+"] reached end column ["
                  + collectParam.getColumnEndName() + "] "
                  + "end value [ " + collectParam.getColumnEndValue() + "]. "
                  + "stop querying", 3);
            }
            break;
          }
        }
        // As in queryLocal, reaching the maximum here sets the end flag and stops the scan.
        try {
          if (isNumber && DeferredUtil.isMaxSequence(Long.parseLong(rowSequence), maxSequence)) {
            queryResult.setEndReached(true);
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
              DefaultLogger.logV("["+integrationserviceId+"] " + "reached max sequence [" + maxSequence
                  + "]. stop querying");
            break;
          }
        } catch (Exception excpConv) {
          DefaultLogger.logE(excpConv, "failed parse max sequence["+rowSequence+"]");
        }
      } while (true);
      
      // Final bookkeeping is skipped when countCursor is a multiple of the fetch size, including
      // when no rows were read.
      if (countCursor % collectParam.getFetchSize() != 0) {
        rowSequence_last = rowSequence;
        queryResult.setStartSequence(startSequence);
        queryResult.setEndSequence(rowSequence_last);
        queryResult.setTotalCount(countCursor);
        queryResult.setColumnEndValue(colVal);
        queryResult.setErrors((QueryError[]) errorVector.toArray(new QueryError[0]));
      }
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
        DefaultLogger.logN("["+integrationserviceId+"] " + "final query count[" + countCursor
            + "]. return collected data.");
    } catch (Exception excp3) {
      DefaultLogger.logE(excp3,"["+integrationserviceId+"] " +"failed to collect data");
      if (this.handleException(conn, excp3))
        conn = null;
      throw new SourceException(ErrorCode.DB_FETCH_DATA_FAIL,
          ErrorMessage.getMessage(ErrorCode.DB_FETCH_DATA_FAIL, collectParam
              .getInterfaceID(), excp3.toString()), excp3);
    } finally {
      // The output stream is closed after the database resources on every exit once it was opened,
      // so buffered transformer output reaches the file after a batch return or failure as well.
      this.releaseResource(rs, stmt, pstmt, conn);
      try {
    	  out.close();
      } catch (Exception excp) {
    	  DefaultLogger.logE(excp, "failed to close file output stream");
      }
    }
    // Timing summary for a scan that ended inside the loop rather than at a batch return, which
    // logs its own.
    if( performance ){
        long fetchCurr = System.currentTimeMillis();
        long fetchDuration = fetchCurr-fetchStart;
        DefaultLogger.log("["+integrationserviceId+"]_D_ perflog fetch query ["+ fetchDuration+"]ms");
        DefaultLogger.log("["+integrationserviceId+"]_D_ perflog transform   ["+ transformTotal+"]ms");
        fetchStart = System.currentTimeMillis();
      }
    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
      DefaultLogger.logT("< DBHandler.queryLocal2File(QueryParameter, String, String, DataStructure, ServiceMappingRule, DataStructure)");
    }
    return queryResult;
  }
}
