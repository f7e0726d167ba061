/*
 * Reads schedule definitions from the schedule and cscheduledetail tables through the pooled
 * "rule.db.resource" connection, and marks schedules terminated. Each method takes a connection,
 * runs one prepared statement, copies the rows into Schedule or SubSchedule objects, closes the
 * statement and result set, and frees the connection. Exceptions raised inside the try blocks are
 * logged and not rethrown, so a failed query gives an empty or partial array, or a Schedule with
 * unset fields. Both schedule queries skip rows with status 'P' or 'T', so a schedule that
 * terminateSchedule has set to 'T' is no longer loaded.
 */
package com.galtetia.util.scheduler;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Desc   : 작업-배치런 스케줄 리스트를 읽어오는 로직이다.<br> 
 * process  classification :schedule handling <br> 
 */
public class ScheduleListLoader {

    /**
     * 스케줄을 담고 있는 전역변수
     */
	/***********멤버************/
    private Schedule[] schedules;

    
	/***********메인(참고용)************/
	public static void main(String[] args) 
	{
		// Loads the list once and discards it. Exceptions that escape are printed to standard
		// error.
		ScheduleListLoader pScheduleListLoader = new ScheduleListLoader();
		try 
		{
			pScheduleListLoader.loadSchedules();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
    
	
	/***********기능메소드************/
    /**
     * 작업-배치런 스케줄 리스트를 읽어와 담는다.
     *
     * @return 스케줄정보 리스트
     * @throws Exception 예외
     */
	public final Schedule[] loadSchedules() throws Exception {

        // loadSchedules also skips jobtype 'U'. The column order here must match the getString and
        // getInt indexes 1 to 16 below.
        String sSelectScheduleSql = "select scheduleid, ruleid, schedulename," + " sourcefile, targetfile, queryparam, preparam, postparam,"
                    	+ " expression, scheduletype, rerun, synchronous, lastupdated, jobtype, reruninterval, repeatcount"
                    	+ " from schedule where status != 'P' and status != 'T' and jobtype != 'U' "; 
        
        PreparedStatement pPreparedStatement = null;
        ResultSet pResultSet                 = null;

        // The connection is obtained outside the try, so a failure here throws straight to the
        // caller.
        CommonDatabase pCommonDatabase       = ConnectionManager2.getInstance().getConnection("rule.db.resource");

        Vector pVector = new Vector();
        try 
        {
            pPreparedStatement = pCommonDatabase.createPreparedStatement(sSelectScheduleSql);	// Create a PreparedStatement object for executing the SQL statement
            pResultSet         = pPreparedStatement.executeQuery();								// Execute the SQL statement

            while (pResultSet.next()) {
                Schedule pSchedule = new Schedule();
                pSchedule.id                = pResultSet.getString(1);
                pSchedule.ruleId            = pResultSet.getString(2);
                pSchedule.scheduleName      = pResultSet.getString(3);
                pSchedule.sourcefileParameter    = pResultSet.getString(4);
                pSchedule.targetfileParameter 	 = pResultSet.getString(5);
                pSchedule.queryParameter    = pResultSet.getString(6);
                pSchedule.preParameter      = pResultSet.getString(7);
                pSchedule.postParameter     = pResultSet.getString(8);
                pSchedule.expression        = pResultSet.getString(9);
                pSchedule.scheduleType      = pResultSet.getString(10);
                pSchedule.rerun             = pResultSet.getString(11);
                pSchedule.synchronous       = pResultSet.getString(12);
                // The lastupdated column is stored as text and parsed with the yyyyMMddHHmmssSSS
                // pattern.
                pSchedule.lastupdated       = Utility.getDate("yyyyMMddHHmmssSSS", pResultSet.getString(13));
                pSchedule.jobType           = pResultSet.getString(14);
                pSchedule.reruninterval     = pResultSet.getString(15);
                // Under JDBC, getInt returns 0 for SQL NULL, and ScheduleJob treats a repeatcount
                // of 0 or below as repeat forever.
                pSchedule.repeatcount       = pResultSet.getInt(16);
                
                if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                {
                	String sMsg = "schedule info[" + pSchedule.toString() + "]";
                    DefaultLogger.logT(sMsg);
                }
                pVector.add(pSchedule);
            }
        } 
        catch (Exception e) 
        {
        	DefaultLogger.logE(e, "failed to get schedule list");
        } 
        finally 
        {
        	// Close the statement and the result set
            if (pPreparedStatement != null) 
            {
                try { pPreparedStatement.close(); 
                } catch (Exception e) {}
            }
            if (pResultSet != null) 
            {
                try { pResultSet.close(); 
                } catch (Exception e) {}
            }
        }
        // If the loop fails partway through, the rows read before the failure are still returned.
        schedules = (Schedule[]) pVector.toArray(new Schedule[0]);
        ConnectionManager2.getInstance().freeConnection("rule.db.resource", pCommonDatabase);

        return schedules;
    }
	
    
	/**
	 * 지정한 작업유형과 스케줄아이디의 스케줄 정보를 읽어온다.
	 *
	 * @param aCscheduleId 스케줄아이디
	 * @param aCscheduleType 작업유형
	 * @return 스케줄 정보
	 * @throws Exception the exception
	 */
	public static Schedule loadSchedule (
											String aCscheduleId
											, String aCscheduleType 
											) throws Exception 
	{
		// jobtype is matched exactly against the second argument, and repeatcount is not selected,
		// so it stays as Schedule constructs it.
		String sSelectScheduleSql = "select scheduleid, ruleid, schedulename," + " sourcefile, targetfile, queryparam, preparam, postparam,"
                + " expression, scheduletype, rerun, synchronous, lastupdated, jobtype, reruninterval from schedule where status != 'P' "
                +  "and status != 'T' and jobtype = ?"
                + " and scheduleid = ? ";
    	
    	PreparedStatement pPreparedStatement = null;
    	ResultSet pResultSet                 = null;
		CommonDatabase pCommonDatabase       = ConnectionManager2.getInstance().getConnection("rule.db.resource");
    	// The Schedule is created before the query and is returned even when no row matches, with
    	// its fields as constructed.
    	Schedule pSchedule					 = new Schedule();
		try
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			{
				String sMsg = "query for sub schedule[" + sSelectScheduleSql + "]";
				DefaultLogger.logT(sMsg);
			}

			// Create a PreparedStatement object for executing the SQL statement
			pPreparedStatement = pCommonDatabase.createPreparedStatement(sSelectScheduleSql);
			// The type is bound to the first placeholder (jobtype) and the id to the second
			// (scheduleid), which is the reverse of the argument order.
			pCommonDatabase.setParameter(pPreparedStatement, 1, aCscheduleType);
			pCommonDatabase.setParameter(pPreparedStatement, 2, aCscheduleId);

			// Execute the SQL statement
			pResultSet = pPreparedStatement.executeQuery();
			// If several rows match, each row overwrites the same object, so the last row wins.
			while (pResultSet.next()) 
			{
				pSchedule.id                    = pResultSet.getString(1);
				pSchedule.ruleId                = pResultSet.getString(2);
				pSchedule.scheduleName          = pResultSet.getString(3);
				pSchedule.sourcefileParameter   = pResultSet.getString(4);
				pSchedule.targetfileParameter   = pResultSet.getString(5);
				pSchedule.queryParameter        = pResultSet.getString(6);
				pSchedule.preParameter          = pResultSet.getString(7);
				pSchedule.postParameter         = pResultSet.getString(8);
				pSchedule.expression            = pResultSet.getString(9);
				pSchedule.scheduleType      	= pResultSet.getString(10);
				pSchedule.rerun             	= pResultSet.getString(11);
				pSchedule.synchronous       	= pResultSet.getString(12);
				pSchedule.lastupdated       	= Utility.getDate("yyyyMMddHHmmssSSS", pResultSet.getString(13));
				pSchedule.jobType           	= pResultSet.getString(14);
				pSchedule.reruninterval     	= pResultSet.getString(15);

				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
				{
					String sMsg = "schedule info[" + pSchedule.toString() + "]";
					DefaultLogger.logT(sMsg);
				}
			}
			
		}
		catch (Exception e)
		{
            DefaultLogger.logE(e, "failed to get schedule list");
		}
		finally
		{
            // Close the statement and the result set
			if (pPreparedStatement != null)
			{
				try { pPreparedStatement.close(); }
                catch (Exception e) {}
			}
			if (pResultSet != null)
			{
				try { pResultSet.close(); }
                catch (Exception e) {}
			}
		}
		// Release the secured JDBC connection
		ConnectionManager2.getInstance().freeConnection("rule.db.resource", pCommonDatabase);

		return pSchedule;
	}
	
	
    /**
     * 복합스케줄의 하위스케줄 리스트를 실행순서대로 읽어온다.
     *
     * @param aCscheduleId CSCHEDULE 복합스케줄아이디
     * @return SubSchedule 하위스케줄 리스트
     * @throws Exception the exception
     */
    public static SubSchedule[] loadSubSchedules(String aCscheduleId) throws Exception {
        
    	// Rows come back in ascending executeorder, which is the order the array is returned in.
    	String sSelectScheduleSql = "select  subscheduleid, executeorder, executecondition"
                                  + " from cscheduledetail where scheduleid =  ? order by executeorder ";
        PreparedStatement pPreparedStatement = null;
        ResultSet pResultSet                 = null;
        CommonDatabase pCommonDatabase       = ConnectionManager2.getInstance().getConnection("rule.db.resource");
        
        Vector pVector        = new Vector();
        
        try 
        {
            pPreparedStatement = pCommonDatabase.createPreparedStatement(sSelectScheduleSql);	// Create a PreparedStatement object for executing the SQL statement  
            pCommonDatabase.setParameter(pPreparedStatement, 1, aCscheduleId);					// Set the schedule id parameter
            pResultSet         = pPreparedStatement.executeQuery();								// Execute the SQL statement

            while (pResultSet.next()) {
                SubSchedule pSubSchedule = new SubSchedule();
                pSubSchedule.subScheduleId = pResultSet.getString(1);
                pSubSchedule.executeOrder = pResultSet.getInt(2);
                pSubSchedule.executeCondition = pResultSet.getString(3);
                // The parent id comes from the argument, not from a selected column.
                pSubSchedule.scheduleId = aCscheduleId;
                
                // Two separate log levels are checked, so VERBOSE and TRACE each produce their own
                // line.
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) 
            	{
                	String sMsg = "add sub schedule for " + aCscheduleId + ", " + pSubSchedule.subScheduleId;
					DefaultLogger.logV(sMsg);
				}
                
                if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                {
                	String sMsg = "schedule info[" + pSubSchedule.toString() + "]";
                    DefaultLogger.logT(sMsg);
                }
                pVector.add(pSubSchedule);
            }
        } 
        catch (Exception e) 
        {
        	DefaultLogger.logE(e, "failed to get schedule list");
        } 
        finally 
        {	
        	// Close the statement and the result set
            if (pPreparedStatement != null) 	
            {
                try { pPreparedStatement.close(); } 	catch (Exception e) {}
            }
            if (pResultSet != null) 
            {
                try { pResultSet.close(); } 			catch (Exception e) {}
            }
        }
        
        // On a query failure, this array is empty or holds only the rows read before the failure.
        SubSchedule[] subSchedules = (SubSchedule[]) pVector.toArray(new SubSchedule[0]);
        ConnectionManager2.getInstance().freeConnection("rule.db.resource", pCommonDatabase);  				// Release the secured JDBC connection
        
        return subSchedules;
    }

    /**
     * 해당 스케줄을 중지한다.
     *
     * @param aScheduleId 스케줄아이디
     * @throws Exception the exception
     */
    public static void terminateSchedule(String aScheduleId) throws Exception {
    
    	// Status 'T' is one of the two values that both schedule queries exclude.
    	String sUpdateQueryStr         = "update schedule set status = 'T'  where scheduleid =  ? ";
        PreparedStatement pPreparedStatement = null;
        CommonDatabase pCommonDatabase       = ConnectionManager2.getInstance().getConnection("rule.db.resource");

        try 
        {
            pPreparedStatement = pCommonDatabase.createPreparedStatement(sUpdateQueryStr);
            pCommonDatabase.setParameter(pPreparedStatement, 1, aScheduleId);
            pPreparedStatement.executeUpdate();
            // The commit runs even when no row matched the id.
            pCommonDatabase.commit();
        } 
        catch (Exception e) 
        {
        	DefaultLogger.logE(e, "failed to terminate schedule [" + aScheduleId + "]");
            // The rollback is not wrapped in its own try, and the original error is logged, not
            // rethrown.
            pCommonDatabase.rollback();
        } 
        finally 
        {
            if (pPreparedStatement != null) 
            {
                try { pPreparedStatement.close(); } 
                catch (Exception e) {}
            }
        }
        // The connection is returned only after the statement has been closed.
        ConnectionManager2.getInstance().freeConnection("rule.db.resource", pCommonDatabase);
    }
}
