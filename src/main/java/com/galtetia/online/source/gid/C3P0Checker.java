/*
 * Checks a global ID for reuse by inserting it, with the current time, into a per-day table
 * through a Hibernate session from GIDSessionFactory. The insert statement is cached on the
 * instance and rebuilt whenever the day of month changes. A duplicate-key failure becomes a
 * GIDCheckException, which is how callers learn the ID was already seen. Any other Hibernate
 * failure is rolled back and logged, and the method then returns normally.
 */
package com.galtetia.online.source.gid;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.online.source.gid.exception.GIDCheckException;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * C3P0 checker class
 * 
 */
public class C3P0Checker implements GIDChecker
{
	/**
	 * Seconds allowed for the insert; the transaction gets one second more, so the default of 5
	 * gives a 6-second transaction timeout.
	 */
	private static final int QUERY_TIMEOUT = Common.getPropertyInt("online.globalID.timeout", 5);
	private static final String QUERY_PREFIX = "INSERT INTO ISM_GID";
	private static final String QUERY_POSTFIX = "(gid, lastupdatetime) VALUES (:gid, :updatetime)";
	
	private int lastDate = 0;
	
	private String query = null;
	
	/**
	 * Constructor
	 */
	public C3P0Checker()
	{
	}
	
	
	
	/**
	 * 전달 받은 GlobalID를 check함
	 * @param guid - globalID
	 * @exception GIDCheckException
	 */
	public void checkGID(String guid) throws GIDCheckException
	{
		Session session = null;
		Transaction trans = null;
		SQLQuery qry = null;
		
		try
		{
			/* build query */
			int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			
			// Rebuilt on first use or on a new day; the suffix is the two-digit day of month, so
			// on the 7th the statement becomes INSERT INTO ISM_GID07(gid, lastupdatetime) VALUES
			// (:gid, :updatetime).
			if (lastDate != today || query == null)
			{
				/* table suffix */
				String suffix = null;
				
				if (today < 10)
					suffix = "0"+today;
				else
					suffix = ""+today;
				
				/* query make */
				query = QUERY_PREFIX + suffix + QUERY_POSTFIX;
				lastDate = today;
			}
			
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("[" + guid + "] " + "RDBChecker query : "+query);
			
			/* connection */
			session = GIDSessionFactory.getSessionFactory().openSession();
			
			trans = session.beginTransaction();
			/* set timeout ... 트랜잭션의 타임아웃은 쿼리타임아웃보다 1초 높게 설정한다 */
			trans.setTimeout(QUERY_TIMEOUT+1);

			qry = session.createSQLQuery(query);
			
			qry.setTimeout(QUERY_TIMEOUT);
			
			qry.setString("gid", guid).setTimestamp("updatetime", new Date());
			
			qry.executeUpdate();
			
			trans.commit();
		}
		catch (HibernateException ex)
		{
			DefaultLogger.logE("[" + guid + "] " + "failed to check GID " + ex.getMessage());
			
			try
			{
				if (trans != null)
					trans.rollback();
			}
			catch (Exception rollback)
			{}
			
			Throwable cause = null;
			
			// Only a cause that is a duplicate-key SQLException is rethrown, as when the same GID
			// is inserted a second time into the same day's table; everything else falls through
			// to the log below.
			if ((cause = ex.getCause()) != null)
			{
				if (cause instanceof SQLException)
				{
					if (Utility.isSQLDuplicated((SQLException)cause))
					{
						DefaultLogger.logE("SQLException GID duplicate [{}]", guid);
						throw new GIDCheckException(ErrorCode.ONL_GID_CHECK_FAIL, ExUtil.params(guid), cause);
					}
				}
			}
			
			DefaultLogger.logE(ex, "[" + guid + "] " + "failed to check GID " + ex.getMessage());
		}
		finally
		{
			// The session is closed on every path, success or failure, and errors from close are
			// ignored.
			if (session != null)
			{
				try
				{
					session.close();
				}
				catch (Exception e)
				{}
			}
		}
	}
	
	
	
	/**
	 * set GID check target ... default hibernate C3P0 resource
	 * @param resourceId resource ID
	 */
	public void setGIDCheckTarget(String resourceId)
	{}
}
