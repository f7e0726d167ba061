/*
 * Base class for command-line rule tools. parseArguments fills shared static option fields. The
 * constructor's init gets the rule cache manager and opens a repository database connection with
 * auto-commit off, registering the instance as that connection's status listener. execute runs the
 * subclass's view and then closes the connection. getRuleList and getRuleList2 read from the
 * interfaceinfo table through the shared database and pstmt fields, so they only return rows after
 * init has connected.
 */
package com.galtetia.util.ruleviewer;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionStatusListener;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;
import com.galtetia.rule.cache.RuleCacheManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public abstract class AbstractRuleViewer implements ConnectionStatusListener{

  protected static String host;
  protected static String target;
  protected static String description;
  protected static int linelength;
  protected static String filename;
  protected static String fixed;
  protected static int delay;
  protected static String interfaceid;
  protected static String[] interfaceid_array = null;
  private static final int DEFAULT_DELAY_VALUE = 5;
  private static BufferedReader commandReader = null;
  protected RuleCacheManager mgr;
  protected String _taskType;
  
  /**
   * One reader over System.in is created on first use and kept in commandReader, so input buffered
   * by an earlier call is not lost; the result is null at end of input or when reading fails.
   */
  public static String getCommand(){
    String retval = null;
    try {
      System.out.print(">");
      if ( commandReader == null ) commandReader = new BufferedReader(new InputStreamReader(System.in)) ; 
      BufferedReader is = commandReader ; 
      retval = is.readLine() ; 
    } catch ( Exception e ) {
      //이나오류는 그냥 무시한다.
    }
    return retval;
  }
  

  /**
   * Each option takes the following argument only if one exists and it does not start with a dash;
   * otherwise the field keeps its previous value. Example: -f rules.xml -d 10 sets filename to
   * rules.xml and delay to 10, while -d -5 is skipped because -5 starts with a dash.
   */
  public static void parseArguments( String[] args ){
    for ( int i = 0 ; i < args.length ; i ++ ) {
      if ( "-f".equals(args[i]) && i+1 < args.length && ! args[i+1].startsWith("-")) {
    	  filename = args[i+1];
      }
      if ( "-l".equals(args[i]) && i+1 < args.length && ! args[i+1].startsWith("-")) {
    	  // Unlike -d, a non-numeric -l value throws NumberFormatException out of this method.
    	  linelength = Integer.parseInt(args[i+1]);
      }
      if ( "-t".equals(args[i]) && i+1 < args.length && ! args[i+1].startsWith("-")) {
          target = args[i+1];
      }
      if ( "-h".equals(args[i]) && i+1 < args.length && ! args[i+1].startsWith("-")) {
          host = args[i+1];
      }
      if ( "-at".equals(args[i]) && i+1 < args.length && ! args[i+1].startsWith("-")) {
          fixed = args[i+1];
      }
      if ( "-d".equals(args[i]) && i+1 < args.length && ! args[i+1].startsWith("-")){
        String del = args[i+1];
        
        try {
          delay = Integer.parseInt(del.trim());
        } catch ( Exception e ){
          DefaultLogger.logE(e,"delay is not valid number["+del+"]. use default delay value " + DEFAULT_DELAY_VALUE);
        }
      }
      if ( "-i".equals(args[i]) && i+1 < args.length && ! args[i+1].startsWith("-") ){
        interfaceid = args[i+1];
      }
    }
  }
  
  public static void printUsage(){
    System.out.println("---------------------------------");
    System.out.println(description);
    System.out.println("option : -s source_expression_list -t target_value_list -h host [-d delay_minutes|-at fixed_time(yyyyMMddHHmm)");
    System.out.println("ex) -s \"srcexpr&srcexpr2\" -t \"tgt&tgt2\" -h apphost1.example:12190 -at 200809081200");    
    System.out.println("ex) -s \"srcexpr&srcexpr2\" -t \"tgt&tgt2\" -h apphost1.example:12190 -d 5");
    System.out.println("---------------------------------");
    
  }
  public AbstractRuleViewer(){
    init();
  }

  public abstract void view() throws ISMException;
  
  
  /**
   * Only ISMException is caught here, so close runs when view returns normally or throws that
   * exception.
   */
  public void execute(){
    try {
      view();
    } catch ( ISMException e ){
      DefaultLogger.logE(e,"failed to view rule");
    }
    close();
  }
  
  /**
   * Closes the current connection and opens a fresh one through init; mgr is kept because init
   * only creates it when null.
   */
  public void reset(){
    System.out.println("reset called");
    close();
    init();
  }

  /**
   * After database is cleared, a later getRuleList finds no connection and returns an empty array;
   * errors from close are ignored.
   */
  private void close(){
    try { 
      if ( database!=null)database.close();
      database = null;
    } catch ( Exception ignore){}
  }
  
  
  /**
   * Returns each interfaceid in result order, or an empty array when database is null or the query
   * fails before any row is read.
   */
  protected String[] getRuleList()
  {
	   String query ="select interfaceid from interfaceinfo";
	    ResultSet rs = null;
	    Vector v = new Vector();
	    try {
	      pstmt = database.createPreparedStatement(query);
	      rs = pstmt.executeQuery();
	      while ( rs.next() ){
	        v.add(rs.getString(1));
	      }
	    }catch ( Exception e ){
	      // on failure the ids read so far are returned
	    } finally {
	      try { pstmt.clearParameters(); pstmt.close(); pstmt = null; } catch ( Exception e ){}
	      try { rs.close();}catch(Exception e){}
	    }
	    String[] ret = (String[])v.toArray(new String[0]);
	    return ret ;
  }
  
  /**
   * Pairs each interfaceid with its version boxed as a Float; a SQL NULL version reads as 0.0
   * through getFloat.
   */
  protected NameValue[] getRuleList2()
  {
	  
	   String query ="select interfaceid, version from interfaceinfo";
	    ResultSet rs = null;
	    Vector v = new Vector();
	    try {
	      pstmt = database.createPreparedStatement(query);
	      rs = pstmt.executeQuery();
	      while ( rs.next() ){
	        v.add(new NameValue(rs.getString(1), new Float(rs.getFloat(2))));
	      }
	    }catch ( Exception e ){
	      // on failure the entries read so far are returned
	    } finally {
	      try { pstmt.clearParameters(); pstmt.close(); pstmt = null; } catch ( Exception e ){}
	      try { rs.close();}catch(Exception e){}
	    }
	    NameValue[] ret = (NameValue[])v.toArray(new NameValue[0]);
	    return ret ;
  }
  /**
   * Shared by both list methods, which assign it before querying and reset it to null in their
   * finally blocks.
   */
  PreparedStatement pstmt = null;
  CommonDatabase database;
  /**
   * If the rule cache manager cannot be obtained, the method returns before any database is
   * opened, leaving database unset. Otherwise the connection is initialised from the repository
   * resource before connect, and auto-commit is turned off once connected.
   */
  protected void init(){
    try {
      if ( mgr == null ) mgr = RuleCacheManager.getInstance("");
    } catch ( ISMException e ){
      DefaultLogger.logE(e,"failed to init rule cache manager");
      return;
    }
    DBCommon db = Common.getResourceDB("repository");
    database = DatabaseFactory.getDatabase(db._DB_TYPE, db,false);
    database.addStatusListener(this);
    database.init(db);
    database.addStatusListener(this);
    database.connect();
    database.setAutoCommit(false);
    
    // A failed connect leaves database set but unconnected; its stored exception is logged when
    // there is one.
    if ( !database.isConnected()){
      Exception e = database.getException();
      if ( e != null ){
        DefaultLogger.logE(e,"failed to connect to repository");
      }
      return;
    }
  }
}
