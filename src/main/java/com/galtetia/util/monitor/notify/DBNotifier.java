/*
 * Notifier that stores each event as a row in the dash_err_msg table. initialize must run first:
 * it takes the resource name from the name/value configuration, loads that resource's database
 * settings and connects with auto-commit off. notify then, under a lock shared by all instances,
 * reads the current maximum err_seq, inserts the next sequence with date, time, component and a
 * combined message, and commits. finallize closes the connection when it is still open.
 */
package com.galtetia.util.monitor.notify;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.constant.Constants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

public class DBNotifier implements Notifier
{


  private String _dbresource;
  private DBCommon _props;
  CommonDatabase _db; 
  /**
   * Static, so every DBNotifier in the JVM serializes the read-max-then-insert step and two
   * notifications cannot compute the same sequence from the same maximum.
   */
  private static Object syncObject = new Object();


  public DBNotifier () 
  {
   
  }


  public void finallize()
  {
    // Close errors are swallowed so the log line below is still written.
    if(_db.isConnected()) try {_db.close();} catch(Exception e){}
    DefaultLogger.logN("DBNotifier.finallize");
  }


  public void initialize(Object[] notifierConf)
  {
    NameValue[] conf = (NameValue[])notifierConf;
    // Names match case-insensitively; if several entries are named resource, the last one wins,
    // and with none _dbresource stays null.
    for(int n=0;n<conf.length;n++)
    {
      if("resource".equalsIgnoreCase(conf[n].name))
      {
        _dbresource=(String)conf[n].value;
      }
    }

    _props = Common.getResourceDB(_dbresource);
    _db = DatabaseFactory.getDatabase(_props._DB_TYPE, _props, false);


    _db.init(_props);
    _db.connect();
    _db.setAutoCommit(false);

    // On a failed connect the cause is logged and initialization stops, leaving _db assigned but
    // not connected.
    if(!_db.isConnected())
    {
      Exception e = _db.getException();
      if(e != null)
      {
        DefaultLogger.logE(e, "failed to connect to repository");
      }
      return;
    }

  }


  public void notify(TransportObject notiData)
  {
    String query = "insert into dash_err_msg(err_seq, err_date, err_time, err_comp, err_msg)"
         + " values( ?, ?, ?, ?, ?)";
    
    // The query text is logged only at NORMAL level or above.
    if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL )
    {
      DefaultLogger.logN("db notifier : " + query);
    }
    
    PreparedStatement stmt=null;
    Statement cs = null;
    ResultSet rs = null;

    try
    {
      synchronized(syncObject) {
      
          // cnt stays 0 when the select throws or returns no row, so the row is then written with
          // sequence 0.
          long cnt=0;
          String selQuery=null;
          // Each database type gets its own null-handling function around max; for a type not
          // listed, selQuery remains null.
          if(_props._DB_TYPE==Constants.DBTYPE_ORACLE)
          {
        	  // Example: on an empty table max is null, nvl returns 1 and cnt becomes 2; with a
        	  // highest err_seq of 41, cnt becomes 42.
        	  selQuery = "select nvl(max(to_number(err_seq)), 1) from dash_err_msg";
          }
          else if(_props._DB_TYPE==Constants.DBTYPE_MYSQL)
          {
        	  selQuery = "select ifnull(max(err_seq), 1) from dash_err_msg";
          }
          else if(_props._DB_TYPE == Constants.DBTYPE_MSSQL)
          {
              selQuery = "select isnull(max(err_seq), 1) from dash_err_msg";
          }
          else if(_props._DB_TYPE == Constants.DBTYPE_TIBERO)
          {
        	  selQuery = "select nvl(max(to_number(err_seq)), 1) from dash_err_msg";
          }
          else if(_props._DB_TYPE == Constants.DBTYPE_DB2_UNIVERSAL)
          {
        	  // Here COALESCE is inside MAX, so an empty table yields SQL NULL; getLong returns 0
        	  // for it and cnt becomes 1.
        	  selQuery = "select MAX(DECIMAL(COALESCE(err_seq, 1))) from dash_err_msg";
          }
          try
          {
	          cs = _db.createStatement();
	          rs = cs.executeQuery(selQuery);
	          while(rs.next())
	          {
	      		cnt = rs.getLong(1);
	      		cnt++;
	          }
          }
          catch(Exception ex)
          {
          	DefaultLogger.logE(ex, ex.getMessage());
          }
	      finally
	      {
	    	  if(rs != null) try{rs.close();}catch(Exception xe){}
	    	  if(cs != null) try{cs.close();}catch(Exception xe){}
	      }

	      // The insert runs inside the same lock as the select, so the new maximum is in place
	      // before the next caller reads it.
	      stmt = _db.createPreparedStatement(query);
	      _db.setParameter(stmt, 1, cnt);
	      _db.setParameter(stmt, 2, Utility.getFormattedDate("yyyyMMdd", new Date()));
	      
	      // monitor.new stores err_time with seconds, otherwise only hours and minutes
	      boolean isNew = Boolean.getBoolean("monitor.new"); 
	      
	      // monitor.new is a JVM system property (for example -Dmonitor.new=true); at 14:05:09 the
	      // time is stored as 140509 when set and 1405 otherwise.
	      if(isNew)
	    	  _db.setParameter(stmt, 3, Utility.getFormattedDate("HHmmss", new Date()));
	      else
	    	  _db.setParameter(stmt, 3, Utility.getFormattedDate("HHmm", new Date()));
	      
	      _db.setParameter(stmt, 4, (String)notiData.getValue("component"));
	
	      // Parts are joined with colons, and a missing value appears as the text null, e.g.
	      // "run.sh:host1:disk full".
	      String message = (String)notiData.getValue("error component name") + ":"
	                            + (String)notiData.getValue("host name") + ":"
        		  				+ (String)notiData.getValue("message");

	      _db.setParameter(stmt, 5, message);
      
	      _db.execute(stmt);
	      // An explicit commit is required because initialize turned auto-commit off; a failure
	      // before it leaves the insert uncommitted.
	      _db.commit();
      }
    }
    catch(Exception e)
    {
      DefaultLogger.logE(e, "failed to notify ");
    }
    finally
    {
      // Only the insert statement is closed here; the select's statement and result set were
      // closed in the inner finally block.
      if(stmt != null) try{stmt.close();}catch(Exception e){}
    }
  }

}
