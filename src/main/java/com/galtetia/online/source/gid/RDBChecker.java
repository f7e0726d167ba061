/*
 * Checks a global ID for reuse by inserting it, with the current time, into a per-day table. It
 * uses a JDBC connection from ConnectionManager2's online.globalID.handler.resource pool. The
 * insert text is shared by all instances in static fields and rebuilt under queryLock when the day
 * of month changes. A duplicate-key SQL error becomes a GIDCheckException carrying the GID. Every
 * other failure is rolled back, logged and rethrown as a GIDCheckException with a common error
 * code.
 */
package com.galtetia.online.source.gid;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.online.source.gid.exception.GIDCheckException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

/**
 * RDB checker
 *
 */
public class RDBChecker implements GIDChecker
{
	private static final String QUERY_PREFIX = "INSERT INTO ISM_GID";
	private static final String QUERY_POSTFIX = "(gid, lastupdatetime) VALUES (?, ?)";
	
	/**
	 * Day of month the cached query was built for; 0 never matches a real day, so the first call
	 * always builds the query.
	 */
	private static int lastDate = 0;
	private static String query = null;
	private static Object queryLock = new Object();

	/**
	 * Constructor
	 */
	public RDBChecker()
	{
	}
	
	
	/**
	 * 전달 받은 GlobalID를 check함
	 * @param guid - globalID
	 * @exception GIDCheckException
	 */
	public void checkGID(String guid) throws GIDCheckException
	{	
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("check gid [{}]", guid);
		
		ConnectionManager2 cmgr = ConnectionManager2.getInstance();
		CommonDatabase db = null;
		
		PreparedStatement pstmt = null;
		
		try
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("get database connection [{}]", "online.globalID.handler.resource");
			
			db = cmgr.getConnection("online.globalID.handler.resource");
			
			/* build query */
			Calendar now = Calendar.getInstance();
			
			int today = now.get(Calendar.DAY_OF_MONTH);
			
			// Checked again inside the lock so only one thread rebuilds; for day 3 the suffix is
			// 03, giving INSERT INTO ISM_GID03(gid, lastupdatetime) VALUES (?, ?).
			if (lastDate != today || query == null)
			{
				synchronized (queryLock)
				{
					if (lastDate != today || query == null)
					{
						/* table suffix */
						String suffix = null;
						
						if (today < 10)
							suffix = "0"+today;
						else
							suffix = ""+today;
						
						/* query make */
						StringBuilder builder = new StringBuilder();
						query = builder.append(QUERY_PREFIX).append(suffix).append(QUERY_POSTFIX).toString();
						lastDate = today;
					}
				}
			}
			
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV(query);
			
			pstmt = db.createPreparedStatement(query);
			db.setParameter(pstmt, 1, guid);
			db.setParameter(pstmt, 2, new Date());
			// Fixed 30-second statement timeout, independent of the online.globalID.timeout
			// property read by the Hibernate checker.
			pstmt.setQueryTimeout(30);
			pstmt.executeUpdate();
			
			db.commit();
		}
		catch (SQLException ex)
		{
			try
			{
				db.rollback();
			}
			catch (SQLException e)
			{}
			
			// Only a duplicate key is reported with ONL_GID_CHECK_FAIL, which marks the GID as
			// already used in that day's table.
			if (Utility.isSQLDuplicated(ex))
			{
				DefaultLogger.logE("SQLException GID duplicate [{}]", guid);
				throw new GIDCheckException(ErrorCode.ONL_GID_CHECK_FAIL, ExUtil.params(guid), ex);
			}
			
			DefaultLogger.logE(ex, "SQLException Not Duplicate [{}] : {}", guid, ex.getMessage());
			
			throw new GIDCheckException(ErrorCode.ONL_GID_COMMON);
		}
		catch (Exception ex)
		{
			try
			{
				db.rollback();
			}
			catch (Exception e)
			{}
			
			DefaultLogger.logE(ex, "Exception [{}] : {}", guid, ex.getMessage());
			
			throw new GIDCheckException(ErrorCode.ONL_GID_COMMON);
		}
		finally
		{
			if (pstmt != null)
			{
				try
				{
					pstmt.close();
				}
				catch (Exception e)
				{}
			}
		
			// Once acquired, the connection goes back to the pool on every path, after the
			// statement is closed.
			if (db != null)
				ConnectionManager2.getInstance().freeConnection("online.globalID.handler.resource", db);
		}
	}
	
	
	
	/**
	 * set GID check target (C3P0 check interface uses default hibernate c3p0 database
	 * @param resourceId resource ID
	 */
	public void setGIDCheckTarget(String resourceId)
	{}
}
