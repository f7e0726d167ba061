/*
 * Polls the repository database on a fixed period for application instances marked down whose
 * system has auto-recovery enabled, then hands each one to the subclass's sendHealthRequest. Each
 * cycle in run sleeps, then calls getDownSystems. getDownSystems opens a fresh connection through
 * init, runs the down-system query, then runs a second query per system to attach its common
 * system id, and always closes everything through release. The connection and both statements are
 * instance fields that live only for one cycle. The running flag is static, so stopRun ends the
 * loop of every instance at its next check.
 */
package com.galtetia.online.target.health.manage;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public abstract class HealthManageThread extends Thread 
{	
	/**
	 * Shared by all instances; once stopRun clears it there is no way to set it back, so a stopped
	 * monitor cannot be restarted.
	 */
	private static boolean running = true;
	private final String QUERY = "Select a.systemid, a.appindex from ApplicationInfo a, appsystem s " +
								 "where a.systemid = s.systemid and a.version = s.version " +
								 "and s.autorecovery = 'Y' and healthCheckStatus = 'D'";
	

	private final String QUERY2 = "Select commonSystemId from proxysystem " +
								  "where systemid = ? and commontype = '1'";
	
	private CommonDatabase _db    = null;
	private PreparedStatement _stmt  = null; 
	private PreparedStatement _stmt2 = null; 
	
	/**
	 * Period in seconds between polls. The first sleep always uses this initial 30, because init,
	 * which reloads it from the online.health.refreshTime property, runs only inside
	 * getDownSystems after the sleep.
	 */
	private int refreshTime = 30; // 기본 30s
	
	public static void stopRun()
	{
		running = false;
	}
	
	public void run()
	{
		int count;
		HealthInfo[] dsystems; 
			
		// The sleep comes before the query, so the first check happens one full period after
		// start, and stopRun takes effect only after the current sleep and cycle end.
		while(running)
		{
			try 
			{					
				// 1. 비정상 시스템 정보를 받는다.
				Thread.sleep(this.refreshTime*1000);
				
				// A null result means the query failed or no connection was made; either way it
				// counts as zero systems and the cycle does nothing.
				dsystems = getDownSystems();
				count = (dsystems == null) ? 0 : dsystems.length;					
				
				if (count > 0)
				{					
					DefaultLogger.logN("[HealthManage] Down System count : " + count);
				
					for (int i=0; i<dsystems.length; i++)
					{
						// Each system gets its own try, so one failing health request is logged
						// and the rest of the list is still processed.
						try 
						{						
							// 2. health 요청을 한다.
							sendHealthRequest(dsystems[i]);
							
						} 
						catch (Exception e) 
						{
							DefaultLogger.logE(e, "fail to healthRequest" + dsystems[i]);
						}
					}	
				}				
			} 
			catch (InterruptedException e) 
			{
				// An interrupt during the sleep ends the thread without checking the running flag.
				break;
			}	
		}
	}
	
	private HealthInfo[] getDownSystems() 
	{
		HealthInfo[] list = null;		
		ResultSet rs  = null;
		ResultSet rs2 = null;
						
		DefaultLogger.logV("Get down system list - start");
		
		try
		{			
			// 1. 모니터링 대상 시스템을 조회한다.
			init("repository");			
			// init logs and swallows connect failures and leaves _db null, so this check is the
			// only sign the cycle has no connection.
			if (_db == null) return null;
			rs = _db.query(_stmt);
			
			ArrayList list1 = new ArrayList();
			
			while (rs != null && rs.next())
			{
				list1.add(new HealthInfo(rs.getString(1), rs.getInt(2)));
			}
			
			list = (HealthInfo[]) list1.toArray(new HealthInfo[0]);
			
			// 2. CommonSystemId를 조회한다.
			for (int i=0; list != null && i < list.length; i++)
			{
				// Reuses the single prepared statement for each system, rebinding the trimmed
				// system id as its only parameter.
				_db.setParameter(_stmt2, 1, list[i].getSystemId().trim());
				rs2 = _db.query(_stmt2);
				
				// If several proxy rows match, the last one read wins; if none match, the common
				// system id stays null.
				while (rs2 != null && rs2.next())
				{
					list[i].setCommonSystemId(rs2.getString(1));
				}
			}
		}
		catch (SQLException e)
		{
			DefaultLogger.logE(e, "Error in getDownSystems");
			// Any SQL failure discards the whole list, including systems already read, rather than
			// returning a partial result.
			list = null;
		} 
		finally 
		{
			if (rs != null) try { rs.close();} catch (Exception ex) {}
			if (rs2 != null) try { rs2.close();} catch (Exception ex) {}
		    DefaultLogger.logV("Get down system list - end");
		    // Closes the statements and the connection opened by init, so every poll cycle
		    // connects anew.
		    release();
		}			
		
		return list;
	}
	
	/**
	 * Called once for each down system; any exception it throws is logged by run and does not stop
	 * the loop.
	 */
	protected abstract void sendHealthRequest(HealthInfo info);
	
	public void init(String jdbcName)
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
		{
			DefaultLogger.logV("get JDBC resource :" + jdbcName);
		}
		
		// Only the host, port, SID, user, password, URL, backup host and JDBC type are copied into
		// a new DBCommon; the database type is passed separately from dbInfo.
		DBCommon dbInfo = Common.getResourceDB(jdbcName);
		
		// 점검 주기를 설정 값에서 읽어온다.
		this.refreshTime = Common.getPropertyInt("online.health.refreshTime", 30);
		
		DBCommon dbc = new DBCommon();
		
		dbc._MASTER_HOST = dbInfo._MASTER_HOST;
		dbc._MASTER_PORT = dbInfo._MASTER_PORT;
		dbc._SID         = dbInfo._SID;
		dbc._USER        = dbInfo._USER;
		dbc._PASSWORD    = dbInfo._PASSWORD;
		dbc._CONNECTION_URL = dbInfo._CONNECTION_URL;
		dbc._BACKUP_HOST = dbInfo._BACKUP_HOST;	
		dbc._JDBC_TYPE = dbInfo._JDBC_TYPE;
		
		try
		{
			// Exceptions are logged and swallowed after release(), so on a failed connect _db is null
			// and callers check it before querying.
			_db = DatabaseFactory.getDatabase(dbInfo._DB_TYPE,dbc, true);
			_db.init(dbc);
			_db.connect();
			
			// 1. 모니터링 대상 시스템 조회				
			_stmt = _db.createPreparedStatement(QUERY);
			
			// 2. CommonSystemId 조회					
			_stmt2 = _db.createPreparedStatement(QUERY2);
		} catch (Exception ex) {	
			DefaultLogger.logE(ex, "Error in init " + jdbcName);
			release();
			return;
		}				
	}
	
	/**
	 * Safe to call repeatedly: each resource is closed only if non-null and then set to null.
	 */
	public void release()
	{
		if(_stmt != null)
		{
		    try
		    {			    
				_stmt.close();
				_stmt = null;
			} 
		    catch (SQLException e) 
			{
		    	DefaultLogger.logE(e, "Error in close statments");
			}
		}
		
		if(_stmt2 != null)
		{
		    try
		    {			    
				_stmt2.close();
				_stmt2 = null;
			} 
		    catch (SQLException e) 
			{
		    	DefaultLogger.logE(e, "Error in close statments 2");
			}
		}
		
		if(_db != null)
		{
			_db.close();
			_db = null;
		}				
	}	
	
	/**
	 * Holds one row of the down-system query; the common system id is filled in afterwards by the
	 * second query.
	 */
	public class HealthInfo {
		
		private String systemId;
		private int   appIndex;
		private String commonSystemId;
		
		public String getSystemId(){return systemId;}
		public int    getAppIndex(){return appIndex;}
		
		public String getCommonSystemId(){return commonSystemId;}
		
		public void setCommonSystemId(String commonSystemId) {
			this.commonSystemId = commonSystemId;
		}
		
		public HealthInfo(String systemId, int appIndex) 
		{
			this.systemId = systemId;
			this.appIndex = appIndex;		
		}
	}
}
