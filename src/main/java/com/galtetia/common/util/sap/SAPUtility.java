/*
 * Builds JCo client and server connection properties for an application system from the rule
 * cache, and lists SAP inbound systems and integration services from the rule database. Both
 * property builders walk the system's ApplicationInfo entries, look up each entry's server and
 * application, require the stored password to exist and to pass through SeedManager.applPassword,
 * then write fixed keys. Both list queries open the database named by the rule.db.resource
 * property, collect the first column of each row and close everything in finally. The static block
 * initialises Common before any method runs.
 */
package com.galtetia.common.util.sap;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.SeedManager;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.application.SAPApplication;
import com.galtetia.rule.entity.system.ApplicationInfo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

/**
 * <pre>
 * SAP Connection Parameter generation utility
 * 
 * destination properties and server properties are built
 * from the application system data in the rule cache
 * </pre>
 */

public class SAPUtility {

	static {
		// A failed initialisation is only logged, so the class still loads.
		try {
			Common.init();
		} catch(Exception e) {
			DefaultLogger.logE(e, "failed to initialize ism environment");
		}	
	}

	/**
	 * Create Destination Properties
	 * @param transactionid Application System ID(SER) Code
	 * @return Destination Properties
	 * @throws ISMException exception
	 */
	public static Properties getDestinationProperties(
		/*   1  */String transactionid
	) throws ISMException {
		// Keys are set once per ApplicationInfo entry, so with several entries the last one's
		// values win; an empty entry list returns an empty Properties.
		Properties properties = new Properties();
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
            DefaultLogger.logN("create destination properties of " + transactionid);

		// Get Application System Data
        RuleCacheManager rcm = RuleCacheManager.getInstance("");
        AppSystem appsystem = rcm.getAppSystem(transactionid);
        ApplicationInfo[] appinfo = appsystem.getAppInfos();
        
		for (int i = 0 ; i < appinfo.length; i++) {
			// Get Server Data
			Server server = rcm.getServer(appinfo[i].getSvrId());
			Application appl = rcm.getApplicatgion(appinfo[i].getAppId());
			String dbpassword = appl.getAppUserPwd();
			
			SAPApplication sapAppl = appl.getSAPApplication();
			

	        // A missing stored password stops the build with DB_NO_USERPASSWORD; otherwise only
	        // asterisks are logged.
	        if (dbpassword == null) {
	            throw new ISMException(ErrorCode.DB_NO_USERPASSWORD, ErrorMessage.getMessage(ErrorCode.DB_NO_USERPASSWORD));
	            
	        } else {    
	            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
	                DefaultLogger.logN("DB Password:" + "****");
	        }
	        
	        // Any exception from SeedManager is logged and becomes DB_PASSWORD_DECRYPT_FAIL, while
	        // a null result is reported separately as DB_PASSWORD_DECRYPT_ERROR.
	        try {
	        	dbpassword = SeedManager.applPassword("d", dbpassword);
	        } catch (Exception e) {
	            DefaultLogger.logE(e, "failed to decrypt password :" + e.toString());
	            throw new ISMException(ErrorCode.DB_PASSWORD_DECRYPT_FAIL, ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_FAIL));
	        }
	        
			if (dbpassword == null) {
				throw new ISMException(ErrorCode.DB_PASSWORD_DECRYPT_ERROR, ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_ERROR));
			}
			
        	// 거래처 정보
        	properties.setProperty("jco.client.ashost", server.getIpAddress());
        	properties.setProperty("jco.client.sysnr", sapAppl.getSystemNumber());
        	properties.setProperty("jco.client.client", sapAppl.getClientNumber());
        	// for DB Session
        	properties.setProperty("jco.client.user", appl.getAppUserID());
        	// The value returned by SeedManager, not the stored form, goes into the properties.
        	properties.setProperty("jco.client.passwd", dbpassword);
        	properties.setProperty("jco.client.lang", sapAppl.getClientLanguage());
			
		}
		
		return properties;
	}

	
	/**
	 * Runs the same lookups and password checks as getDestinationProperties, but writes gateway
	 * keys and names destid as the server's repository destination; last entry wins here too.
	 */
	public static Properties getServerProperties(
		/*   1  */String transactionid,
		/*   2  */String destid
	) throws ISMException {
		Properties properties = new Properties();
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
            DefaultLogger.logN("create server properties of " + transactionid);

		// Get Application System Data
        RuleCacheManager rcm = RuleCacheManager.getInstance("");
        AppSystem appsystem = rcm.getAppSystem(transactionid);
        ApplicationInfo[] appinfo = appsystem.getAppInfos();
        
		for (int i = 0 ; i < appinfo.length; i++) {
			// Get Server Data
			Server server = rcm.getServer(appinfo[i].getSvrId());
			Application appl = rcm.getApplicatgion(appinfo[i].getAppId());
			String dbpassword = appl.getAppUserPwd();
			
			SAPApplication sapAppl = appl.getSAPApplication();
			

	        if (dbpassword == null) {
	            throw new ISMException(ErrorCode.DB_NO_USERPASSWORD, ErrorMessage.getMessage(ErrorCode.DB_NO_USERPASSWORD));
	            
	        } else {    
	            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
	                DefaultLogger.logN("DB Password:" + "****");
	        }
	        
	        try {
	        	dbpassword = SeedManager.applPassword("d", dbpassword);
	        } catch (Exception e) {
	            DefaultLogger.logE(e, "failed to decrypt password :" + e.toString());
	            throw new ISMException(ErrorCode.DB_PASSWORD_DECRYPT_FAIL, ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_FAIL));
	        }
	        
			if (dbpassword == null) {
				throw new ISMException(ErrorCode.DB_PASSWORD_DECRYPT_ERROR, ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_ERROR));
			}
			
        	// 거래처 정보
        	properties.setProperty("jco.server.gwhost", server.getIpAddress());
        	properties.setProperty("jco.server.gwserv", sapAppl.getGatewayHost());
        	properties.setProperty("jco.server.progid", sapAppl.getProgramId());
        	properties.setProperty("jco.server.repository_destination", destid);
        	// Concatenated with an empty string so the count is stored as text, e.g. 2 becomes
        	// "2".
        	properties.setProperty("jco.server.connection_count", ""+sapAppl.getConnectionCount());
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
		    DefaultLogger.logV("sap server properties [" + properties.toString() + "]");
		
		return properties;
	}
	
	
	/**
	 * Get Inbound Application System List
	 * @return Application System List
	 * @throws ISMException exception
	 */ 
	public static String[] getInboundSystems() throws ISMException {
		// Selects the system id of entity order 0 for each application that has a SAPApplication
		// row, through the joins on applicationid and systemid; duplicate ids are kept.
		String sql = "select C.systemid from SAPApplication A, ApplicationInfo B, SystemEntity C where A.applicationid = B.applicationid and B.systemid = C.systemid and C.entityorder = 0";

		PreparedStatement ps = null;
		ResultSet rs = null;
		CommonDatabase db = null;
		Vector result = new Vector();
		
		DBCommon dbc = Common.getResourceDB(Common.getProperty("rule.db.resource"));
        // Created and connected before the try, so an exception thrown here is not wrapped in
        // ISMException and the finally block does not run.
        db = DatabaseFactory.getDatabase(dbc._DB_TYPE, dbc, false); 
        db.init(dbc);
        db.connect();

		try {
			// A connect that left the database disconnected with a recorded exception is rethrown
			// here so it is reported as DB_CONNECT_FAIL.
			if (!db.isConnected() && db.getException() != null) {
				throw db.getException();
			}

			ps = db.createPreparedStatement(sql); 
			rs = ps.executeQuery();

			while(rs.next()) {
				String systemid = rs.getString(1);
				result.add(systemid);
			}
		} catch (Exception ex) {
			// Every failure in the query, SQL errors included, is reported under DB_CONNECT_FAIL
			// with the cause attached.
			throw new ISMException(ErrorCode.DB_CONNECT_FAIL, ex);
		} finally {
			// Close errors are swallowed so a failed close cannot skip db.close or replace the
			// result.
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception ex1) {
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex1) {
				}
			}
			db.close();
		}

		return (String[])result.toArray(new String[0]);
	}

	/**
	 * Get Inbound Interface List
	 * @return Interface Service List
	 * @throws ISMException exception
	 */	
	public static String[] getIntegrationServiceList() throws ISMException {    
		// Uses the same joins as getInboundSystems but returns the integration service id, one
		// element per row in the order returned.
		String sql = "select C.integrationserviceid from SAPApplication A, ApplicationInfo B, SystemEntity C where A.applicationid = B.applicationid and B.systemid = C.systemid and C.entityorder = 0";

		PreparedStatement ps = null;
		ResultSet rs = null;
		CommonDatabase db = null;
		Vector result = new Vector();
		
		DBCommon dbc = Common.getResourceDB(Common.getProperty("rule.db.resource"));
        db = DatabaseFactory.getDatabase(dbc._DB_TYPE, dbc, false); 
        db.init(dbc);
        db.connect();

		try {
			if (!db.isConnected() && db.getException() != null) {
				throw db.getException();
			}

			ps = db.createPreparedStatement(sql); 
			rs = ps.executeQuery();

			while(rs.next()) {
				String serviceid = rs.getString(1);
				result.add(serviceid);
			}
		} catch (Exception ex) {
			throw new ISMException(ErrorCode.DB_CONNECT_FAIL, ex);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception ex1) {
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex1) {
				}
			}
			db.close();
		}

		return (String[])result.toArray(new String[0]);
	}
}
