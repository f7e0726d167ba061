/*
 * Persists per-job step progress in the batchjobstatus table, keyed by jobid and mapped to
 * BatchJobStatus. add inserts a row stamped with the current time; when Utility.isSQLDuplicated
 * reports the insert as a duplicate, it updates the same row instead, so add acts as an upsert.
 * get reads the step counts back. Every query method takes a pooled connection from LogController,
 * frees it in finally, and for other failures uses the inherited _reset flag to allow one
 * recursive retry. Instances are made with the public constructor, and each instance has its own
 * _reset flag.
 */
package com.galtetia.log.batch.db;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.log.LogController;
import com.galtetia.log.entity.batch.BatchJobStatus;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

public final class BatchJobStatusCache extends LogController {
	
	public BatchJobStatusCache(){}
	
	/**
	 * Errors are logged and never thrown to the caller.
	 */
	public final void add(BatchJobStatus js){
	     if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
	            DefaultLogger.logT("> BatchJobStatus_HC.add(BatchJobStatus)");
		addWithQuery(js);
		 if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		        DefaultLogger.logT("< BatchJobStatus_HC.add(BatchJobStatus)");
	}
	
	public final BatchJobStatus get(final String key){
		 if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		        DefaultLogger.logT("> BatchJobStatus_HC.get(String)");
		BatchJobStatus value = null;
		value = getWithQuery(key);
		 if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		        DefaultLogger.logT("< BatchJobStatus_HC.get(String)");
		return value;
	}
	
	
	private void addWithQuery(BatchJobStatus js){
	     if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
	            DefaultLogger.logT("> BatchJobStatus_HC.addWithQuery(BatchJobStatus)");
		PreparedStatement pstmt = null;
		// Column order must match parameter indexes 1 to 8 bound below.
		String sql = "insert into batchjobstatus(PREJOBSTEPCOUNT, POSTJOBSTEPCOUNT, MAINJOBSTEPCOUNT, CURRENTPRESTEP, CURRENTPOSTSTEP, " +
				"CURRENTMAINSTEP, JOBID, UPDATETIME) values (?,?,?,?,?,?,?,?)";
		CommonDatabase cd = null;
		try
		{
			cd = this.getConnection();
			pstmt = cd.createPreparedStatement(sql);
			cd.setParameter(pstmt,1,js.getPreJobStepCount());
			cd.setParameter(pstmt,2,js.getPostJobStepCount());
			cd.setParameter(pstmt,3,js.getMainJobStepCount());
			cd.setParameter(pstmt,4,js.getCurrentPreStep());
			cd.setParameter(pstmt,5,js.getCurrentPostStep());
			cd.setParameter(pstmt,6,js.getCurrentMainStep());
			cd.setParameter(pstmt,7,js.getJobId());
			// The yyyyMMddHHmmssSSS pattern gives 4+2+2+2+2+2+3 = 17 digits with no separators,
			// down to milliseconds.
			cd.setParameter(pstmt,8, Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()));
			
			// Runs executeUpdate on the statement itself and does not check the affected row
			// count.
			pstmt.executeUpdate();
			cd.commit();
			_reset = true;
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("add batch job status with id "+js.getJobId());
		}
		catch(Exception e)
		{
		    // A duplicate key is not treated as an error: it is neither logged nor retried and
		    // leaves _reset as it was. The update runs while this call still holds its own
		    // connection, which is freed in finally afterwards.
		    if(Utility.isSQLDuplicated(e)){
		        updateWithQuery(js);
		    }else {
		        DefaultLogger.logE(e, "failed to add batch job status");
    			// One retry for any other failure; a second failure is only logged.
    			if(this._reset)
    			{
    				this._reset = false;
    				addWithQuery(js);
    			}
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
		        DefaultLogger.logT("< BatchJobStatus_HC.addWithQuery(BatchJobStatus)");
	}
	
	
	/**
	 * If no row exists, the step counts keep their defaults and only jobId is set. Returns null
	 * when the query fails, also on its one retry.
	 */
	private BatchJobStatus getWithQuery(String key){
	     if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
	            DefaultLogger.logT("> BatchJobStatus_HC.getWithQuery(String)");
		PreparedStatement pstmt = null;
		ResultSet rs = null;		
		String sql = "select PREJOBSTEPCOUNT, POSTJOBSTEPCOUNT, MAINJOBSTEPCOUNT, CURRENTPRESTEP, CURRENTPOSTSTEP, " +
				"CURRENTMAINSTEP  from batchjobstatus where jobid = ? ";
		BatchJobStatus js = new BatchJobStatus();
		js.setJobId(key);
		CommonDatabase cd = null;
		try
		{
			cd = this.getConnection();
			pstmt = cd.createPreparedStatement(sql);
			cd.setParameter(pstmt, 1, key);
			// Queries through the statement directly rather than through cd.query.
			rs = pstmt.executeQuery();
			// If several rows match, the last one read sets the values.
			while(rs.next())
			{
				js.setCurrentMainStep(rs.getInt("CURRENTMAINSTEP"));
				js.setCurrentPostStep(rs.getInt("CURRENTPOSTSTEP"));
				js.setCurrentPreStep(rs.getInt("CURRENTPRESTEP"));					
				js.setMainJobStepCount(rs.getInt("MAINJOBSTEPCOUNT"));
				js.setPostJobStepCount(rs.getInt("POSTJOBSTEPCOUNT"));
				js.setPreJobStepCount(rs.getInt("PREJOBSTEPCOUNT"));				
			}
			_reset = true;
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e, "failed to get batch job status");
			// Set before the retry check so that a failure with no retry left returns null.
			js = null;
			if(this._reset)
			{
				this._reset = false;
				return getWithQuery(key);
			}
		}
		finally
		{
			// Under JDBC, closing the statement also closes its result set, so the rs.close that
			// follows acts on an already closed set.
			if(pstmt != null){
				try{ pstmt.close();}catch(Exception e1){}
			}
			if(rs != null){
				try{rs.close();}catch(Exception e1){}
			}
			if(cd != null){
				freeConnection(cd);
			}
		}
		 if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		        DefaultLogger.logT("< BatchJobStatus_HC.getWithQuery(String)");
		return js;
	}
	
	/**
	 * Rewrites all six step columns and UPDATETIME for the row with this jobid; it is also the
	 * path add takes on a duplicate insert.
	 */
	private void updateWithQuery(BatchJobStatus js){
	     if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
	            DefaultLogger.logT("> BatchJobStatus_HC.updateWithQuery(BatchJobStatus)");
		PreparedStatement pstmt = null;
		String sql = "update batchjobstatus set PREJOBSTEPCOUNT = ?, POSTJOBSTEPCOUNT = ?, MAINJOBSTEPCOUNT = ?, " +
				"CURRENTPRESTEP = ?, CURRENTPOSTSTEP = ?, CURRENTMAINSTEP = ?, UPDATETIME = ? where jobid = ? ";
		CommonDatabase cd = null;
		try
		{
			cd = this.getConnection();
			pstmt = cd.createPreparedStatement(sql);
			cd.setParameter(pstmt,1,js.getPreJobStepCount());
			cd.setParameter(pstmt,2,js.getPostJobStepCount());
			cd.setParameter(pstmt,3,js.getMainJobStepCount());
			cd.setParameter(pstmt,4,js.getCurrentPreStep());
			cd.setParameter(pstmt,5,js.getCurrentPostStep());
			cd.setParameter(pstmt,6,js.getCurrentMainStep());
			// UPDATETIME is refreshed to the current time on each update, in the same 17-digit
			// form used by the insert.
			cd.setParameter(pstmt,7, Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()));
			cd.setParameter(pstmt,8,js.getJobId());
			
			// The result is ignored, so an update matching no row commits and logs as if it had
			// succeeded.
			cd.execute(pstmt);
			cd.commit();
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("update batch job status with id "+js.getJobId());
			_reset = true;
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e, "failed to update batch job status");
			// One retry; if that also fails, the error is only logged and the method returns
			// normally.
			if(this._reset)
			{
				this._reset = false;
				updateWithQuery(js);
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
		        DefaultLogger.logT("< BatchJobStatus_HC.updateWithQuery(BatchJobStatus)");
	}
}
