/*
 * Writes, reads and updates rows of the log_batch table through pooled JDBC connections obtained
 * from the inherited getConnection and freeConnection. Each public method only adds trace logging
 * around a private worker that builds a prepared statement, binds model fields by position, and
 * commits. Every worker catches all exceptions, so no database failure reaches the caller. The
 * inherited _reset flag is shared by all three workers. A success sets it, and a failure retries
 * once only while it is set. After a failed retry, later failures do not retry until some call
 * succeeds again.
 */
package com.galtetia.log.batch.db;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.log.LogController;
import com.galtetia.log.entity.batch.LogBatch_H;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public final class LogBatchDao extends LogController {

	private static LogBatchDao instance;
	
    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static LogBatchDao getInstance() {
    	if(instance == null){
    		instance = new LogBatchDao();
    	}
        return instance;
    }//end getInstance
    
    /**
     * Callers get no failure signal: insertWithQuery logs and swallows every exception, including
     * a duplicate batch id.
     */
    public final void insert(LogBatch_H bhModel){
    	if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
		    DefaultLogger.logT("> LogBatch_HC.add(LogBatch_H)");
		}//end if

    	insertWithQuery(bhModel);
    	
        if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
        	DefaultLogger.logT("< LogBatch_HC.add(LogBatch_H)");
        }//end if
    	
    }//end insert
    
    /**
     * Never returns null. When no row matches, the result carries only the requested batch id and
     * default values in every other field.
     */
    public final LogBatch_H findByBatchId(String batchId){
    	if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
		    DefaultLogger.logT("> LogBatch_HC.get(String)");
		}//end if
    	
    	LogBatch_H m = queryByBatchId(batchId);
    	
        if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
        	DefaultLogger.logT("< LogBatch_HC.get(String)");
        }//end if
    	
    	return m;
    }//end findByBatchId
    
    /**
     * An update for a batch id with no row changes nothing and is not reported, because the
     * affected-row count is ignored.
     */
    public final void update(LogBatch_H bhModel){
    	
        if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
		    DefaultLogger.logT("> LogBatch_HC.update(LogBatch_H)");
		}//end if
    	
    	updateWithQuery(bhModel);
    	
        if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
        	DefaultLogger.logT("< LogBatch_HC.update(LogBatch_H)");        
        }//end if
    	
    }//end update

    /**
     * SQL statement to insert a batch log row
     */
    private static String insertSql = "insert into log_batch("
			+ "processdate, integrationserviceid, version, batchid, "
			+ "processsequence, appid, starttime, "
			+ "endtime, totalcount, successcount, failurecount, "
			+ "processcontents, servername, batchtype, "
			+ "sendfilename, recvfilename, sendfilepath, "
			+ "recvfilepath, isjobfinished, retrystarttime, " + "retryendtime) "
			+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
    
    /**
     * The statement is bound in the exact column order of insertSql, so adding or moving a column
     * means renumbering every following setParameter call.
     */
    private void insertWithQuery(LogBatch_H bhModel){
    	if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
    	    DefaultLogger.logT("> LogBatch_HC.addWithQuery(LogBatch_H)");
    	}//end if

    	PreparedStatement pstmt = null;
    	String sql = insertSql;
    	
        CommonDatabase db = null;
        try {
            db = getConnection();

            // The inner catch logs and rethrows, so a statement that cannot be created is logged
            // twice and then takes the same retry path as an execution failure.
            try {
				pstmt = db.createPreparedStatement(sql);
			} catch (Exception ex) {
				DefaultLogger.logE(ex, "failed to create prepared statement");
                throw ex;
			}
            
     		db.setParameter(pstmt, 1, bhModel.getProcessDate());
     		db.setParameter(pstmt, 2, bhModel.getIntegrationServiceId());
     		db.setParameter(pstmt, 3, bhModel.getVersion());
     		db.setParameter(pstmt, 4, bhModel.getBatchId());
     		db.setParameter(pstmt, 5, bhModel.getProcessSequence());
     		db.setParameter(pstmt, 6, bhModel.getAppId());
     		db.setParameter(pstmt, 7, bhModel.getStartTime());
     		db.setParameter(pstmt, 8, bhModel.getEndTime());
     		// Null counts are stored as 0 rather than NULL.
     		Long tl = bhModel.getTotalCount();
     		if (tl == null) {
     			tl = new Long(0);
     		}
     		Long fl = bhModel.getFailureCount();
     		if (fl == null) {
     			fl = new Long(0);
     		}
     		Long sl = bhModel.getSuccessCount();
     		if (sl == null) {
     			sl = new Long(0);
     		}
     		// The counts are read in total, failure, success order but bound as 9, 10 and 11 to
     		// match totalcount, successcount and failurecount in insertSql.
     		db.setParameter(pstmt, 9, tl.longValue());
     		db.setParameter(pstmt, 10, sl.longValue());
     		db.setParameter(pstmt, 11, fl.longValue());
     		db.setParameter(pstmt, 12, bhModel.getProcessContents());
     		db.setParameter(pstmt, 13, bhModel.getServerName());
     		db.setParameter(pstmt, 14, bhModel.getBatchType());
     		db.setParameter(pstmt, 15, bhModel.getSendFileName());
     		db.setParameter(pstmt, 16, bhModel.getRecvFileName());
     		db.setParameter(pstmt, 17, bhModel.getSendFilePath());
     		// Only this insert path reduces the receive path to distinct file names.
     		// updateWithQuery stores getRecvFilePath as given.
     		db.setParameter(pstmt, 18, distinctFileNames(bhModel.getRecvFilePath()));
     		db.setParameter(pstmt, 19, bhModel.getIsJobFinished());
     		db.setParameter(pstmt, 20, bhModel.getRetryStartTime());
     		db.setParameter(pstmt, 21, bhModel.getRetryEndTime());
     		
            pstmt.executeUpdate();
            db.commit();

            // A success re-arms the one-shot retry for the next failure in any worker.
            _reset = true;
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("add log_batch with id " + bhModel.getBatchId());
            }
        } catch (Exception ex) {
    		DefaultLogger.logE(ex, "failed to update log batch");

            // A duplicate key is not retried, because inserting the same batch id again would fail
            // the same way.
            if (Utility.isSQLDuplicated(ex)) {
                DefaultLogger.logE("SQL Dup - skip log batch add[" +
                        bhModel.getBatchId() + "]");
            } else {
                // Example: the first attempt fails while _reset is true, so the flag is cleared
                // and one recursive attempt runs. If that attempt also fails, _reset is false and
                // the chain stops.
                if (_reset) {
                    _reset = false;
                    // The retry runs inside the catch block, before this call's finally block, so
                    // the first connection is still held while the retry takes a second one.
                    insertWithQuery(bhModel);
                }//end if
            }//end if-else
        } finally {
        	if(pstmt != null){
        		try {	pstmt.close(); } catch (Exception ignore) {}
        	}
            if (db != null) {
            	freeConnection(db);
            }//end if
        }//end try-catch-finally
        
        
        if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
		    DefaultLogger.logT("< LogBatch_HC.addWithQuery(LogBatch_H)");        
		}//end if
    	
    }//end insertWithQuery
    
    /**
     * Distinct file names in batch
     */
    private String distinctFileNames(String ep){
    	if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> LogBatch_HC.getDistinctFileName(String)");
		}// end if

		// A null or blank input is returned unchanged. A string with no comma is reduced to its
		// file name. Anything else is split, reduced, deduplicated and rejoined.
		String result = "";
		if (ep != null && ep.trim().length() > 0) {
			String[] strs = ep.split(",");
			// A trailing comma does not reach the else branch: String.split drops trailing empty
			// entries, so "a/x.txt," yields one element.
			if (strs.length < 2) {
				result = fileNameOnly(ep);
			} else {
				// Keeps the first occurrence of each file name in input order. Comparison is by
				// name only, so two paths in different folders that end in the same name collapse
				// to one entry.
				Vector<String> keeps = new Vector<String>();
				for(int ii = 0; ii < strs.length; ++ii){
					String buf = fileNameOnly(strs[ii]);
					
					boolean duplicate = false;
					for (int idx = 0; idx < keeps.size(); ++idx) {
						String tmp = keeps.get(idx);
						
						if (tmp.equals(buf)) {
							duplicate = true;
							break;
						}//end if
					} //next idx
						
					if (!duplicate) {
						keeps.add(buf);
					}//end if
				}//next ii
				
				// Rejoins with commas and no spaces. Example: the names x.txt, x.txt and y.txt
				// become "x.txt,y.txt".
				StringBuffer sb = new StringBuffer();
				for(int ii = 0; ii < keeps.size(); ++ii){
					sb.append(keeps.get(ii));
					if(ii < keeps.size() - 1){
						sb.append(",");
					}//end if
				}//next ii
				result = sb.toString();
			}//end if-else
		} else {
			result = ep;
		}// end if-else
    	
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< LogBatch_HC.getDistinctFileName(String)");
		}// end if

		return result;
    }//end distinctFileNames
    
    /**
     * Strip path and get file name only
     */
    private static String fileNameOnly(String fp){
    	if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> LogBatch_HC.getFileNameOnly(String)");
		}// end if
    	
    	String result = "";
    	// Null or blank input gives an empty string, so a blank entry inside a comma list becomes
    	// "" and is kept once.
    	if(fp != null && fp.trim().length() > 0){
    		
    		String trimmed = Utility.trimPath(fp);
    		// Only '/' is treated as a separator. When the trimmed path has none, the original
    		// untrimmed argument is returned, not the trimmed form.
    		int x = trimmed.lastIndexOf('/');
    		if (x != -1) {
    			result = trimmed.substring(x + 1);
    		} else {
    			result = fp;
    		}//end if-else
    	}//end if
    	
    	if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< LogBatch_HC.getFileNameOnly(String)");
		}// end if
    	return result;
    }//end fileNameOnly
    
    
    private LogBatch_H queryByBatchId(String batchid) {
    	if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
    	    DefaultLogger.logT("> LogBatch_HC.getWithQuery(String)");
    	}//end if
    	
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("get log_batch with id " + batchid);
        }//end if
    	
    	// The batch id is preset, so the returned model identifies the request even when the query
    	// finds nothing.
    	LogBatch_H m = new LogBatch_H();
    	m.setBatchId(batchid);

		ResultSet rset = null;
		PreparedStatement pstmt = null;
        String sql = "select * from log_batch where batchid = ?";
        CommonDatabase db = null;
        try {
            db = getConnection();
     		pstmt = db.createPreparedStatement(sql);
     		db.setParameter(pstmt, 1, batchid);
            rset = pstmt.executeQuery();
     		// If several rows share the batch id, each row overwrites the fields and the last row
     		// read wins.
     		while( rset.next() ){
     			m.setProcessDate(rset.getString("PROCESSDATE"));
     			m.setAppId(rset.getString("APPID"));
     			m.setBatchType(rset.getString("BATCHTYPE"));
     			m.setEndTime(rset.getString("ENDTIME"));
     			// ResultSet.getLong returns 0 for SQL NULL, so a missing count comes back as 0,
     			// not as a null Long.
     			m.setFailureCount(new Long(rset.getLong("FAILURECOUNT")));
     			m.setIntegrationServiceId(rset.getString("INTEGRATIONSERVICEID"));
     			m.setIsJobFinished(rset.getString("ISJOBFINISHED"));
     			m.setProcessContents(rset.getString("PROCESSCONTENTS"));
     			m.setProcessSequence(rset.getInt("PROCESSSEQUENCE"));
     			m.setRecvFileName(rset.getString("RECVFILENAME"));
     			m.setRecvFilePath(rset.getString("RECVFILEPATH"));
     			m.setRetryEndTime(rset.getString("RETRYENDTIME"));
     			m.setRetryStartTime(rset.getString("RETRYSTARTTIME"));
     			m.setSendFileName(rset.getString("SENDFILENAME"));
     			m.setSendFilePath(rset.getString("SENDFILEPATH"));
     			m.setServerName(rset.getString("SERVERNAME"));
     			m.setStartTime(rset.getString("STARTTIME"));
     			m.setSuccessCount(new Long(rset.getLong("SUCCESSCOUNT")));
     			m.setTotalCount(new Long(rset.getLong("TOTALCOUNT")));
     			m.setVersion(rset.getInt("VERSION"));
     		}
            // Set only after the whole result set has been read, so a failure partway through the
            // rows still takes the retry path.
            _reset = true;
        } catch (Exception ex) {
        	DefaultLogger.logE(ex, "failed to get row ");

            if (_reset) {
                _reset = false;
                // The retry's result is returned. Without a retry, m keeps whatever was filled
                // before the exception.
                m = queryByBatchId(batchid);
            }//end if
        } finally {
        	// Resources are closed in reverse order of opening, and close errors are ignored so
        	// that the connection is always returned.
        	if(rset != null){
        		try { rset.close(); } catch(Exception ignore){}
        	}//end if
        	if(pstmt != null){
        		try { pstmt.close(); } catch (Exception ignore) {}
        	}//end if
            if (db != null) {
            	freeConnection(db);
            }//end if
        }//end try-catch-finally
        
        if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
    	    DefaultLogger.logT("< LogBatch_HC.getWithQuery(String)");
    	}//end if
        
		return m;
	}//end queryByBatchId
    

    private void updateWithQuery(LogBatch_H bhModel){
    	if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
		    DefaultLogger.logT("> LogBatch_HC.updateWithQuery(LogBatch_H)");
		}//end if
    	
    	PreparedStatement pstmt = null;
    	
    	// processdate, integrationserviceid and version are not in the SET list, so an update
    	// never changes them, and batchid is used only as the key.
    	String sql = "update log_batch set " +
    	"processsequence = ?, " +
    	"appid = ?, " + 
    	"starttime = ?, " +
		"endtime = ?, " +
		"totalcount = ?, " + 
		"failurecount = ?, " +
		"processcontents = ?, " +
		"servername = ?, " +
		"batchtype = ?, " +
		"sendfilename = ?, " +
		"recvfilename = ?, " +
		"sendfilepath = ?, " +
		"recvfilepath = ?, " +
		"isjobfinished = ?, " +	
		"retrystarttime = ?, " +
		"retryendtime = ?, " +
		"successcount = ? " +
    	"where batchid = ? ";

        CommonDatabase db = null;
        try {
            db = getConnection();
     		pstmt = db.createPreparedStatement(sql);
     		db.setParameter(pstmt, 1, bhModel.getProcessSequence());
     		db.setParameter(pstmt, 2, bhModel.getAppId());
     		db.setParameter(pstmt, 3, bhModel.getStartTime());
     		db.setParameter(pstmt, 4, bhModel.getEndTime());
     		// As in insertWithQuery, null counts are written as 0.
     		Long tl = bhModel.getTotalCount();
     		if (tl == null) {
     			tl = new Long(0);
     		}
     		db.setParameter(pstmt, 5, tl.longValue());
     		Long fl = bhModel.getFailureCount();
     		if (fl == null) {
     			fl = new Long(0);
     		}
     		db.setParameter(pstmt, 6, fl.longValue());
     		db.setParameter(pstmt, 7, bhModel.getProcessContents());
     		db.setParameter(pstmt, 8, bhModel.getServerName());
     		db.setParameter(pstmt, 9, bhModel.getBatchType());
     		db.setParameter(pstmt, 10, bhModel.getSendFileName());
     		db.setParameter(pstmt, 11, bhModel.getRecvFileName());
     		db.setParameter(pstmt, 12, bhModel.getSendFilePath());
     		db.setParameter(pstmt, 13, bhModel.getRecvFilePath());
     		db.setParameter(pstmt, 14, bhModel.getIsJobFinished());
     		db.setParameter(pstmt, 15, bhModel.getRetryStartTime());
     		db.setParameter(pstmt, 16, bhModel.getRetryEndTime());
     		Long sl = bhModel.getSuccessCount();
     		if (sl == null) {
     			sl = new Long(0);
     		}
     		db.setParameter(pstmt, 17, sl.longValue());
     		// The key is bound last, as parameter 18, after the 17 SET values.
     		db.setParameter(pstmt, 18, bhModel.getBatchId());
            pstmt.executeUpdate();
            db.commit();

            if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
    		    DefaultLogger.logN("update log_batch with id " + bhModel.getBatchId());
            }//end if

            _reset = true;
        } catch (Exception ex) {
        	DefaultLogger.logE(ex, "failed to update log batch");

            // Unlike insertWithQuery, no error type is excluded, so a constraint violation is
            // retried once as well.
            if (_reset) {
                _reset = false;
                updateWithQuery(bhModel);
            }//end if
        } finally {
        	if(pstmt != null){
        		try {	pstmt.close(); } catch (Exception ignore) {}
        	}
            if (db != null) {
            	freeConnection(db);
            }//end if
        }//end try-catch-finally
    	
        if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
    	    DefaultLogger.logT("< LogBatch_HC.updateWithQuery(LogBatch_H)");
    	}//end if
    }//end updateWithQuery
    
}//end LogBatchDao
