/*
 * Records per-step detail rows for a batch and reads them back, using two access paths. Inserts go
 * through pooled JDBC with a positional prepared statement and the same one-shot retry driven by
 * the inherited _reset flag. Lookups go through a Hibernate Criteria query on the LogBatchDetail_H
 * entity. The constructor takes the Hibernate session factory once, and each lookup opens its own
 * session and closes it when done.
 */
package com.galtetia.log.batch.db;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.HibernateSessionFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.log.LogController;
import com.galtetia.log.entity.batch.LogBatchDetail_H;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public final class LogBatchDetailDao extends LogController {

	private static LogBatchDetailDao instance;
	private HibernateSessionFactory dbManager;
	
	private LogBatchDetailDao(){
		dbManager = HibernateSessionFactory.getInstance();
	}
	
    /**
     * Synchronized, so concurrent first calls still create only one instance and one
     * session-factory lookup.
     */
    public static synchronized LogBatchDetailDao getInstance()  {
    	if(instance == null){
    		instance = new LogBatchDetailDao();
    	}
        return instance;
    }//end getInstance
    
    /**
     * Every exception is caught and logged. The caller learns nothing of a failed insert beyond
     * the error log.
     */
    public final void insert(LogBatchDetail_H bhModel) {
    	
        if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
    	    DefaultLogger.logT("> LogBatchDetail_HC.LogBatchDetail_H()");
    	}//end if
    	
    	PreparedStatement pstmt = null;
    	
    	String sql = "insert into logbatchDetail(processdate, integrationserviceid, version, batchid, " +
    	"batchunitjobsequence, batchmodelprocessseq, SERVICESEQUNCENUMBER, appid, batchrprocnumber, " +
		"modelcomponentname, modelprocesscontent,processmessagetime, " +
		"resultcode, errorcode, errorcontents, batchserialnumber, " +
		"finalstep) " +
    	"values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        CommonDatabase db = null;
        try {
            db = getConnection();
     		pstmt = db.createPreparedStatement(sql);
     		db.setParameter(pstmt, 1, bhModel.getProcessDate());
     		db.setParameter(pstmt, 2, bhModel.getIntegrationServiceId());
     		db.setParameter(pstmt, 3, bhModel.getVersion());
     		db.setParameter(pstmt, 4, bhModel.getBatchId());
     		db.setParameter(pstmt, 5, bhModel.getBatchUnitJobSequence());
     		db.setParameter(pstmt, 6, bhModel.getBatchModelProcessSeq());
     		db.setParameter(pstmt, 7, bhModel.getServiceSequenceNumber());
     		db.setParameter(pstmt, 8, bhModel.getAppId());
     		db.setParameter(pstmt, 9, bhModel.getBatchRprocNumber());
     		db.setParameter(pstmt, 10, bhModel.getModelComponentName());
     		db.setParameter(pstmt, 11, bhModel.getModelProcessContent());
     		db.setParameter(pstmt, 12, bhModel.getProcessMessageTime());
     		db.setParameter(pstmt, 13, bhModel.getResultCode());
     		db.setParameter(pstmt, 14, bhModel.getErrorCode());
     		db.setParameter(pstmt, 15, bhModel.getErrorContents());
     		// A null serial number is stored as 0.
     		Long sl = bhModel.getBatchSerialNumber();
     		long lsl = 0L;
			if (sl != null) {
				lsl = sl.longValue();
			}
     		db.setParameter(pstmt, 16, lsl);
     		db.setParameter(pstmt, 17, bhModel.getFinalStep());
     		db.execute(pstmt);
            db.commit();

            _reset = true;
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("update logbatchdetail with id " + bhModel.getBatchId());
            }
        } catch( Exception ex){
        	DefaultLogger.logE(ex, "failed to update log batch detail");

            // The retry calls the public insert itself, so its trace lines appear twice. A second
            // failure is not retried because _reset is now false.
            if (_reset) {
                _reset = false;
                insert(bhModel);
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
        	DefaultLogger.logT("< LogBatchDetail_HC.LogBatchDetail_H()");
        }//end if
    }//end insert
    
	/**
	 * Unlike the insert, exceptions from opening the session or running the query are not caught
	 * and reach the caller. The session is closed in either case.
	 */
	public final LogBatchDetail_H[] findByBatchId(String batchId){

        if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
    	    DefaultLogger.logT("> LogBatchDetail_HC.list(String)");
    	}//end if

		Session session = null;
		List cnds = new ArrayList();
		
		try {
			session = dbManager.openSession();
			Criteria criteria = session.createCriteria(LogBatchDetail_H.class);
			// Filters on the entity property batchId, not on a column name, so it depends on the
			// Hibernate mapping of LogBatchDetail_H.
			criteria.add(Restrictions.eq("batchId", batchId));
			cnds = criteria.list();
			
		}finally{
			HibernateSessionFactory.close(session);
		}//end try-finally	

        if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
        	DefaultLogger.logT("< LogBatchDetail_HC.list(String)");
        }//end if
        
		// No match gives a zero-length array, never null. The list is copied out after the session
		// is closed.
		return (LogBatchDetail_H[])cnds.toArray(new LogBatchDetail_H[0]);
	}//end findByBatchId
	
}//end LogBatchDetailDao
