/*
 * Exports a rule comparison between the local web console and a target console as one .xls file
 * per integration service id. The ids come from -i, which gives one id, or otherwise from the
 * integrationservice table in the database named by the rule.db.resource property, optionally
 * filtered by -t. Each id is posted to the local console's XmlCompare.jsp along with the target
 * host, port and version, and the response bytes are written to outdir/id.xls.
 */
package com.galtetia.util.ruleviewer;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.online.util.http.HttpLib;
import com.galtetia.util.Utility;

import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

public class RuleCompare2Excel {

  private static String reportTitle = "ISM Rule Compare Reporter";
  
  /**
   * Matched by index with optionDescriptions when printUsage lists the options.
   */
  private static String [] optionNames = {"-lh","-lp","-th","-tp","-i","-v","-t","-d"};
  
  private static String [] optionDescriptions = {"local web console host",
                                              "local web console port",
                                              "target web console host",
                                              "target web console port",
                                              "id ",
                                              "version",
                                              "type - O(nline), B(atch), D(eferred)  ",
                                              "directory for excel report file"};
  
  


  public static void main(String[] args) {    
    Hashtable ht = Utility.parseArguments(args);
    
    String[] id = null;
    String type = "";
    String lhost = "", lport="";
    String thost="" ,tport="";
    String tversion="";
    String outdir = "";
    
    try {
      // The process exits with status 1 if common initialisation fails.
      Common.init();
    }catch ( Exception e ){
      e.printStackTrace();
      System.exit(1);
    }
    
    
    // A single -i id skips the database lookup below.
    if ( ht.containsKey("-i") ) {
      id = new String[1];
      id[0] = (String)ht.get("-i");
    }
    if ( ! ht.containsKey("-t") )type = "";
    else type = (String) ht.get("-t");
    
    if ( !ht.containsKey("-lh")) lhost = "localhost";
    else lhost = (String)ht.get("-lh");
    
    if ( !ht.containsKey("-lp")) lport = "9080";
    else lport = (String)ht.get("-lp");
    
    // -th is the only required option; without it usage is printed and the process exits with
    // status 1. The others default to localhost, port 9080, version 1.0 and the current directory.
    if ( !ht.containsKey("-th")) {
      Utility.printUsage(reportTitle,optionNames,optionDescriptions);
      System.exit(1);
    } else thost = (String)ht.get("-th");
    
    if ( !ht.containsKey("-tp")) tport = "9080";
    else tport = (String)ht.get("-tp");
    
    if ( !ht.containsKey("-v")) tversion = "1.0";
    else tversion = (String)ht.get("-v");
    
    if ( !ht.containsKey("-d")) outdir = ".";
    else outdir = (String)ht.get("-d");
    
    if ( id == null ){
      
      DBCommon db = Common.getResourceDB(Common.getProperty("rule.db.resource"));
      
      CommonDatabase cld = DatabaseFactory.getDatabase(db._DB_TYPE, db, false);
      cld.connect();
      String sql = "select integrationserviceid from integrationservice";
      PreparedStatement stmt = null;
      ResultSet rs = null;
      
      // A blank or absent -t selects every id; -t O, for example, appends the where clause and
      // binds O to its one parameter.
      boolean hasType = type != null && type.trim().length() > 0;
      if ( hasType ){
        sql += " where integrationtype = ?";
      }
      Vector v = new Vector();
      try {
        stmt = cld.createPreparedStatement(sql);
        if ( hasType ) stmt.setString(1, type);
        rs = stmt.executeQuery();
        while ( rs.next() ){
          String s = rs.getString(1);
          v.add(s);
        }
      } catch ( Exception e ){
        DefaultLogger.logE(e,"failed to get id");
        // Any failure while reading ids ends the process with status 1.
        System.exit(1);
      } finally {
        try { stmt.close();} catch ( Exception ee ){}
        try { rs.close();} catch ( Exception eee ){}
      }
      cld.close();
      id = (String[])v.toArray(new String[0]);
    }

    RuleCompare2Excel runner = new RuleCompare2Excel();
    // Ids are exported one after another; a failed export is logged inside getRuleInfo and the
    // loop continues.
    for ( int i = 0 ; i < id.length ; i ++ ){
      if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)DefaultLogger.logN("get rule information for "+id[i]);
      runner.getRuleInfo(outdir,  tversion,  tport,  thost,  lport,  lhost,  type,  id[i]);
    }
  }
  
  /**
   * The comparison itself runs on the local console: only the target host, port and version are
   * sent, with the type parameter fixed to INTEGRATIONSERVICE.
   */
  private void getRuleInfo(String outdir, String tversion, String tport, String thost, String lport, String lhost, String type, String id ){ 
    String url = "http://"+lhost+":"+lport+"/ISM/jsp/rule/XmlCompare.jsp";
    Hashtable params = new Hashtable();
    
    params.put("id",id);
    params.put("type", "INTEGRATIONSERVICE");
    params.put("host",thost);
    params.put("port",tport);
    params.put("version",tversion);
    byte[] response = null;
    try {
      response = HttpLib.doHttpPost(url,params);
      // An existing file is overwritten; with outdir . and id IF01 the report goes to ./IF01.xls.
      FileOutputStream fos = new FileOutputStream(outdir+"/"+id+".xls");
      fos.write(response);
      
      fos.close();
    }catch ( Exception e){
      DefaultLogger.logE(e,"failed to export rule info ");
    }
	  
  }

}
