/*
 * Reads and writes rows of the batchjobidmanage table, keyed by batchid and mapped to
 * BatchJobIdManage_H. Public methods add trace logging around private WithQuery methods. Each of
 * those takes a pooled connection for rule.db.resource through LogController, runs one prepared
 * statement and frees the connection in finally. On an exception the inherited _reset flag allows
 * one recursive retry: it is cleared before retrying and set back to true only on success. The
 * flag belongs to the single shared instance, so after a call fails twice, the next failing call
 * in any method gets no retry until some call succeeds.
 */
package com.galtetia.log.batch.db;

import com.galtetia.batch.exception.BatchException;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.log.LogController;
import com.galtetia.log.entity.batch.BatchJobIdManage_H;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Extends LogController for its getConnection and freeConnection helpers and for the _reset flag.
 */
public final class BatchJobIdManageCache extends LogController {
	
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static BatchJobIdManageCache instance;
	
	public static BatchJobIdManageCache getInstance(){
		if(instance == null){
			instance = new BatchJobIdManageCache();
		}
		return instance;
	}
	
	/**
	 * Inserts bh as a new row and throws BatchException when the insert fails and no retry is
	 * left.
	 */
	public final void add(BatchJobIdManage_H bh) throws BatchException{
	    // The level check keeps the string building and the bh.getBatchId call off the path when
	    // trace logging is off.
	    if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
	        DefaultLogger.logT("> BatchJobIdManage_HC.add(BatchJobIdManage_H):"+bh.getBatchId());
		addWithQuery(bh);
		 if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		        DefaultLogger.logT("< BatchJobIdManage_HC.add(BatchJobIdManage_H)");
		}
	
	/**
	 * Returns the full row for batchid key, or null when no row matches or the read fails with no
	 * retry left.
	 */
	public final BatchJobIdManage_H get(final String key){
		 if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		        DefaultLogger.logT("> BatchJobIdManage_HC.get(String) :"+key);
		BatchJobIdManage_H value = null;
		value = getWithQuery(key);
		 if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		        DefaultLogger.logT("< BatchJobIdManage_HC.get(String)");
		return value;
	}
	
	
	/**
	 * Fills only target file name, retry count, total count and target index, plus the key as
	 * batch id; on failure it may fall back to the full-row read.
	 */
	public final BatchJobIdManage_H getSummary(final String key){
		 if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		        DefaultLogger.logT("> BatchJobIdManage_HC.get2(String):"+key);
		BatchJobIdManage_H value = null;
		value = getSummaryWithQuery(key);
		 if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		        DefaultLogger.logT("< BatchJobIdManage_HC.get2(String)");
		return value;
	}
	
	/**
	 * Fills only the key and the target file name on the normal path.
	 */
	public final BatchJobIdManage_H getTargetFileName(final String key) {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> BatchJobIdManage_HC.get3(String):"+key);
		BatchJobIdManage_H value = null;
		value = getTargetFileNameWithQuery(key);
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< BatchJobIdManage_HC.get3(String)");
		return value;
	}
	
	/**
	 * Failures are logged and not rethrown, so the caller cannot tell from this call whether the
	 * row changed.
	 */
	public final void update(BatchJobIdManage_H bh){
		updateWithQuery(bh);
	}
	
	
	private void addWithQuery(BatchJobIdManage_H bh) throws BatchException{
	     if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
	            DefaultLogger.logT("> BatchJobIdManage_HC.addWithQuery(BatchJobIdManage_H)");
		// The column list must stay in the same order as parameter indexes 1 to 17 bound below.
		String sql_add_batch = "insert into batchjobidmanage(" +
				"batchagentid, batchidmaketime, batchid, " +
				"integrationserviceid, sourcefilename, targetfilename, " +
				"sqlparameter, pretaskparameter, posttaskparameter, " +
				"issuccess,successmessage, errormessage, " +
				"retrycount, totalcount, targetindex, xid, senderip) " +
				"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) "; 
		PreparedStatement pstmt = null;
		
		CommonDatabase cd = null;
		try
		{
			cd = this.getConnection();
			pstmt = cd.createPreparedStatement(sql_add_batch);
		
			cd.setParameter(pstmt,1,bh.getBatchAgentId());
			cd.setParameter(pstmt,2,bh.getBatchIdMakeTime());
			cd.setParameter(pstmt,3,bh.getBatchId());
			cd.setParameter(pstmt,4,bh.getIntegrationServiceId());
			cd.setParameter(pstmt,5,bh.getSourceFileName());
			cd.setParameter(pstmt,6,bh.getTargetFileName());
			cd.setParameter(pstmt,7,bh.getSqlParameter());
			cd.setParameter(pstmt,8,bh.getPreTaskParameter());
			cd.setParameter(pstmt,9,bh.getPostTaskParameter());
			cd.setParameter(pstmt,10,bh.getIsSuccess());
			cd.setParameter(pstmt,11,bh.getSuccessMessage());
			cd.setParameter(pstmt,12,bh.getErrorMessage());
			cd.setParameter(pstmt,13,bh.getRetryCount());
			cd.setParameter(pstmt,14,bh.getTotalCount());
			cd.setParameter(pstmt,15,bh.getTargetIndex());
			cd.setParameter(pstmt,16,bh.getXid());
			cd.setParameter(pstmt,17,bh.getSenderIp());
			
			// The int from cd.execute is checked; 0 or less becomes an SQLException so it goes
			// through the same retry path as a driver error.
			int result = cd.execute(pstmt);
			
			if(result > 0)
			{
				// Commit happens only after a positive result, so a zero-result insert is never
				// committed.
				cd.commit();
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("add batchjobidmanage with id "+bh.getBatchId());
			}
			else
			{
				throw new SQLException("BATCHJOBIDMANAGE : 0 rows are executed..");
			}
			
			// A success restores the retry allowance for later calls on this instance.
			this._reset = true;
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e, "failed to update batchjobidmanage");
			// The retry runs recursively on a fresh connection while this attempt's connection
			// stays held until the outer finally runs. If the retry fails too, its BatchException
			// passes out through this catch.
			if(this._reset)
			{
				this._reset = false;
				addWithQuery(bh);
			}
			else
			{
				// Reached when _reset was already false, either inside the retry or because an
				// earlier failed call left it false.
				throw new BatchException(ErrorCode.BAT_NO_LOG_RESOURCE,e);
			}
		}
		finally
		{
			if(pstmt != null){
				// Close errors are swallowed so that freeConnection below still runs.
				try{ pstmt.close();}catch(Exception e1){}
			}
			if(cd != null){
				freeConnection(cd);
			}
		}
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		        DefaultLogger.logT("< BatchJobIdManage_HC.addWithQuery(BatchJobIdManage_H)");
	}
	
	
	private BatchJobIdManage_H getWithQuery(String key){
	     if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
	            DefaultLogger.logT("> BatchJobIdManage_HC.getWithQuery(String) : "+key);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Built before the query so the key can be set as batch id whether or not a row is found.
		BatchJobIdManage_H bh = new BatchJobIdManage_H();
		
		CommonDatabase cd = null;
		try
		{
			cd = this.getConnection();
			String sql_get_batch = "select * from batchjobidmanage where batchid = ?";
			bh.setBatchId(key);
			int count = 0;
			pstmt = cd.createPreparedStatement(sql_get_batch);
			cd.setParameter(pstmt,1,key);
			rs = cd.query(pstmt);
			
			// If several rows match, each overwrites the fields, so the last row read wins while
			// count records how many there were.
			while(rs.next())
			{
				bh.setBatchAgentId(rs.getString("BATCHAGENTID"));
				bh.setBatchIdMakeTime(rs.getString("BATCHIDMAKETIME"));
				bh.setIntegrationServiceId(rs.getString("INTEGRATIONSERVICEID"));
				bh.setSourceFileName(rs.getString("SOURCEFILENAME"));
				bh.setTargetFileName(rs.getString("TARGETFILENAME"));
				bh.setSqlParameter(rs.getString("SQLPARAMETER"));
				bh.setPreTaskParameter(rs.getString("PRETASKPARAMETER"));
				bh.setPostTaskParameter(rs.getString("POSTTASKPARAMETER"));
				bh.setIsSuccess(rs.getString("ISSUCCESS"));
				bh.setSuccessMessage(rs.getString("SUCCESSMESSAGE"));
				bh.setErrorMessage(rs.getString("ERRORMESSAGE"));
				// Under JDBC a NULL numeric column reads as 0 here.
				bh.setRetryCount(rs.getInt("RETRYCOUNT"));
				bh.setTotalCount(rs.getLong("TOTALCOUNT"));
				bh.setTargetIndex(rs.getInt("TARGETINDEX"));
				bh.setXid(rs.getString("XID"));
				bh.setSenderIp(rs.getString("SENDERIP"));
				count++;
			}
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("batchjobidmanage count for " + key + " = " + count);
			// No match gives null rather than an object holding only the batch id.
			if(count <= 0)
				bh = null;
			_reset = true;
		}
		catch(Exception e){
			DefaultLogger.logE(e, "failed to get row ");
			// Cleared before the retry check so that a failure with no retry left returns null.
			bh = null;
			if(_reset){
				_reset = false;
				// Returning from inside catch still runs finally, so this attempt's result set,
				// statement and connection are released after the recursive call returns.
				return getWithQuery(key);
			}
		}
		finally
		{
			if(rs != null){
				// The result set is closed before its statement.
				try{rs.close();}catch(Exception e1){}
			}
			
			if(pstmt != null){
				try{ pstmt.close();}catch(Exception e1){}
			}
			if(cd != null){
				freeConnection(cd);
			}
		}
		 if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		        DefaultLogger.logT("< BatchJobIdManage_HC.getWithQuery(String)");
		return bh;
	}
	
	private BatchJobIdManage_H getSummaryWithQuery(String key){
	     if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
	            DefaultLogger.logT("> BatchJobIdManage_HC.getWithQuery2(String):"+key);
		PreparedStatement pstmt = null;
		// Reads only the four columns needed by getSummary.
		String sql_get_batch = "select targetfilename, retrycount, totalcount, targetindex from batchjobidmanage where batchid = ?";
		BatchJobIdManage_H bh = new BatchJobIdManage_H();
		bh.setBatchId(key);
		ResultSet rs = null;
		int count = 0;
		
		CommonDatabase cd = null;
		try
		{
			cd = this.getConnection();
			pstmt = cd.createPreparedStatement(sql_get_batch);
			cd.setParameter(pstmt, 1, key);
			rs = cd.query(pstmt);
			// As in the full read, the last matching row wins.
			while(rs.next())
			{				
				bh.setTargetFileName(rs.getString("TARGETFILENAME"));
				bh.setRetryCount(rs.getInt("RETRYCOUNT"));
				bh.setTotalCount(rs.getLong("TOTALCOUNT"));
				bh.setTargetIndex(rs.getInt("TARGETINDEX"));
				count++;
			}
			_reset = true;
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e, "failed to get row ");
			// If the exception came after some rows were read, count is already positive; with no
			// retry left, that partly filled bh is returned.
			if(_reset)
			{
				_reset = false;
				// The fallback uses the full getWithQuery; count is set from its result so the check
				// below keeps it.
				bh = getWithQuery(key);
				if(bh != null)
					count = 1;
			}
		}
		finally
		{
			if(rs != null){
				try{rs.close();}catch(Exception e1){}
			}
			
			if(pstmt != null){
				try{ pstmt.close();}catch(Exception e1){}
			}
			if(cd != null){
				freeConnection(cd);
			}
		}
		// Count is checked after finally, so any failure path not recovered by the retry ends in
		// null.
		if(count <= 0)
			bh = null;
		// After a fallback the logged count is 1, not the number of rows matched.
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("batchjobidmanage count for " + key + " = " + count);
		 if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		        DefaultLogger.logT("< BatchJobIdManage_HC.getWithQuery2(String)");
		return bh;
	}
	
	private BatchJobIdManage_H getTargetFileNameWithQuery(String key){
	     if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
	            DefaultLogger.logT("> BatchJobIdManage_HC.getWithQuery3(String):"+key);
		PreparedStatement pstmt = null;
		String sql_get_batch = "select targetfilename from batchjobidmanage where batchid = ?";
		// The fallback below replaces this object with a full row, so callers may then get every
		// column filled.
		BatchJobIdManage_H bh = new BatchJobIdManage_H();
		bh.setBatchId(key);
		ResultSet rs = null;
		int count = 0;
		
		CommonDatabase cd = null;
		try
		{
			cd = this.getConnection();
			pstmt = cd.createPreparedStatement(sql_get_batch);
			cd.setParameter(pstmt, 1, key);
			rs = cd.query(pstmt);
			while(rs.next())
			{				
				bh.setTargetFileName(rs.getString("TARGETFILENAME"));
				count++;
			}
			_reset = true;
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e, "failed to get row ");
			if(_reset)
			{
				_reset = false;
				// As with the summary read, count is set from the fallback result so it is
				// kept.
				bh = getWithQuery(key);
				if(bh != null)
					count = 1;
			}
		}
		finally
		{
			if(rs != null){
				try{rs.close();}catch(Exception e1){}
			}
			
			if(pstmt != null){
				try{ pstmt.close();}catch(Exception e1){}
			}
			if(cd != null){
				freeConnection(cd);
			}
		}
		if(count <= 0)
			bh = null;
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("batchjobidmanage count for " + key + " = " + count);
		 if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		        DefaultLogger.logT("< BatchJobIdManage_HC.getWithQuery3(String)");
		return bh;
	}
	
	/**
	 * Updates every column except batchagentid, batchidmaketime and integrationserviceid, matching
	 * on batchid.
	 */
	private void updateWithQuery(BatchJobIdManage_H bh){
	     if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
	            DefaultLogger.logT("> BatchJobIdManage_HC.updateWithQuery(BatchJobIdManage_H)");
		PreparedStatement pstmt = null;
		String sql_update_batch = "update batchjobidmanage set " +
				                  "sourcefilename = ?, targetfilename = ?, sqlparameter = ?, " +
				                  "pretaskparameter = ?, posttaskparameter = ?, senderip = ?, issuccess = ?, " +
				                  "successmessage = ?, ERRORMESSAGE = ?, RETRYCOUNT = ?, " +
				                  "TOTALCOUNT = ?, TARGETINDEX = ?, XID = ? where batchid = ? ";
		
		CommonDatabase cd = null;
		try
		{
			cd = this.getConnection();
			pstmt = cd.createPreparedStatement(sql_update_batch);
		
			cd.setParameter(pstmt,1,bh.getSourceFileName());
			cd.setParameter(pstmt,2,bh.getTargetFileName());
			cd.setParameter(pstmt,3,bh.getSqlParameter());
			cd.setParameter(pstmt,4,bh.getPreTaskParameter());
			cd.setParameter(pstmt,5,bh.getPostTaskParameter());
			cd.setParameter(pstmt,6,bh.getSenderIp());
			cd.setParameter(pstmt,7,bh.getIsSuccess());
			cd.setParameter(pstmt,8,bh.getSuccessMessage());						
			cd.setParameter(pstmt,9,bh.getErrorMessage());
			cd.setParameter(pstmt,10,bh.getRetryCount());
			cd.setParameter(pstmt,11,bh.getTotalCount());
			cd.setParameter(pstmt,12,bh.getTargetIndex());
			cd.setParameter(pstmt,13,bh.getXid());
			// Binds the where clause; index 14 must stay last to match the SQL.
			cd.setParameter(pstmt,14,bh.getBatchId());
			
			// The result of execute is ignored, so an update matching no row is still committed
			// and logged as done.
			cd.execute(pstmt);
			cd.commit();
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("update batchjobidmanage with id "+bh.getBatchId());
			_reset = true;
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e, "failed to update batchjobidmanage");
			// Gives one retry; if that also fails, the method returns with only the error logged.
			if(_reset)
			{
				_reset = false;
				updateWithQuery(bh);
			}
		}
		finally
		{
			if(pstmt != null){
				try{ pstmt.close();}catch(Exception e1){}
			}
			if(cd != null){
				freeConnection(cd);
			}
		}
		 if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		        DefaultLogger.logT("< BatchJobIdManage_HC.updateWithQuery(BatchJobIdManage_H)");
	}
}
