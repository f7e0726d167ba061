package com.galtetia.bw.util;

import com.galtetia.bw.beans.BWComponentPropertyBean;
import com.galtetia.bw.beans.BWIntegrationServerBean;
import com.galtetia.bw.beans.BWProjectBean;
import com.galtetia.bw.beans.BWProxyBean;
import com.galtetia.bw.beans.ConnectorBean;
import com.galtetia.bw.beans.DBResourceBean;
import com.galtetia.bw.monitor.classes.ReportMain;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.common.util.XMLUtil;
import com.vitria.fc.bversion.VersionClassLoader;
import com.vitria.fc.data.StringUtil;
import com.vitria.security.SecurityLib;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vtEvents.NameValue;

public class ReportUtil {
  
  private AdminUtil admin = null;
  private boolean stdout = false;
  private String outputFile;
  private PrintWriter writer;
  private short jobType;
  private String newline = System.getProperty("line.separator");
  private String indent = "    ";
  private boolean debug = Boolean.getBoolean("DEBUG");
  
  private static VersionClassLoader classLoader = null;
  private ProjectUtil projectUtil = new ProjectUtil();
  
  public ReportUtil() { 
    try { 
      admin = new AdminUtil(); 
      admin.initialize(); 
      classLoader = new VersionClassLoader("project", "version", Thread.currentThread().getContextClassLoader());
      Thread.currentThread().setContextClassLoader(classLoader);
    } catch ( Exception e) { 
      DefaultLogger.logE(e, e.getMessage()); 
    } 
  } 
  
  public final void setStdout(boolean stdout) { 
    this.stdout = stdout;  
  } 
  
  public final void setOutputFile(String file) { 
    this.outputFile = file; 
  } 
  
  public final void setJobType(short jobType) { 
    this.jobType = jobType;  
  } 
  
  public final void writeReport( String projectName) { 
    StringBuffer sbReport = buildReport( projectName);
    try { 
      if ( stdout) writer = new PrintWriter(System.out);
      else { 
        if ( writer == null) 
          writer = new PrintWriter( new BufferedWriter( new OutputStreamWriter( new FileOutputStream( outputFile), "EUC-KR")));
      } 
      writer.write( sbReport.toString()); 
      writer.flush(); 
      writer.close(); 
    } catch ( Exception e) { 
      DefaultLogger.logE(e, e.getMessage()); 
    } 
  } 
  
  private StringBuffer buildReport(String projectName) { 
    StringBuffer sb = new StringBuffer();
    sb.append("<?xml version=\"1.0\" encoding=\"EUC-KR\" ?>"); 
    sb.append(newline); 
    sb.append(newline); 
    
    try { 
      XMLUtil.createDocument(); 
      Node nProject = null; 
      
      BWProjectBean[] projects = admin.getAllProjects(null); 
      
      sb.append("<Projects>"); 
      
      for ( int k = 0; k < projects.length; k++) { 
        if ( projectName != null && projectName.trim().length() > 0 && 
            ! projectName.equals( projects[k].getName())) continue; 
        
        String[] referencedProjects = projectUtil.getReferencedProjects( projects[k].getFullPath()); 
        for ( int m = 0; referencedProjects != null && m < referencedProjects.length; m ++) { 
          String[] fullPath = Utility.split( referencedProjects[m], '/'); 
          System.out.println("add extra project " + fullPath[1] + "/" + fullPath[2]); 
          classLoader.addExtraProject( fullPath[1], fullPath[2]); 
        } 
        String proejct_path = "/Projects/" + projects[k].getName() + "/" + projects[k].getVersion(); 
        
        System.out.println("Creating report for " + projects[k].getFullPath());
        
        /*******************************
         * project name, version
         *******************************/
        sb.append(buildIndent(1) + "<Project name=\"" + projects[k].getName() + "\"" + 
            " version=\"" + projects[k].getVersion() + 
            "\" deployed=\"" + Utility.getFormattedDate("yyyy-MM-dd HH:mm:ss", projects[k].getDeployed()) +
            "\">"); 
        sb.append(newline); 
        
        /*******************************
         * project properties
         *******************************/
        sb.append(buildIndent(2) + "<Properties>"); 
        sb.append(newline);
        BWComponentPropertyBean[] properties = admin.getProjectProperties(projects[k].getFullPath());
        for ( int i = 0; i < properties.length; i++) { 
          sb.append(buildIndent(3) + "<Property name=\"" + properties[i].getName() + "\">" + 
              properties[i].getValue() + "</Property>"); 
          sb.append(newline); 
        } 
        sb.append(buildIndent(2) + "</Properties>"); 
        sb.append(newline); 
        
        /******************************************************* 
         *  proxy
         ******************************************************/
        sb.append(buildIndent(2) + "<Proxies>"); 
        sb.append(newline);
        BWProxyBean[] proxy = null; 
        try { 
          proxy = admin.getProxies( projects[k].getFullPath()); 
        } catch ( Exception e) { 
          DefaultLogger.logE(e, e.getMessage());
        } 
        for ( int i = 0; proxy != null && i < proxy.length; i++) { 
          String type = "TARGET";
          if( proxy[i].isSource()) type = "SOURCE";           
          sb.append(buildIndent(3) + "<Proxy type=\"" + type + "\" changed=\"false\">"); 
          sb.append(newline); 
          sb.append(buildIndent(4) + "<bindingPath>" + proxy[i].getPathName() + "</bindingPath>");
          sb.append(newline); 
          sb.append(buildIndent(3) + "</Proxy>"); 
          sb.append(newline); 
        } 
        sb.append(buildIndent(2) + "</Proxies>"); 
        sb.append(newline); 
        
        /*********************************************************
         * Connector
         *********************************************************/
        ConnectorBean[] connectors = null; 
        ConnectorUtil util = ConnectorUtil.getInstance();         
        try { 
          connectors = util.getConnectors( projects[k].getFullPath(), false);
          System.out.println("Connector count - " + connectors.length); 
        } catch ( Exception e) { 
          DefaultLogger.logE( e, e.getMessage()); 
        } 

        sb.append(buildIndent(2) + "<Connectors>"); 
        sb.append(newline); 
        if ( connectors != null && connectors.length > 0) { 
          for ( int i = 0; i < connectors.length; i++) { 
            System.out.println("connector name : " + connectors[i].getName()); 
            String type = "TARGET";
            if( connectors[i].getType() == 1) 
              type = "SOURCE"; 
            else if ( connectors[i].getType() == 3)
              type = "SOURCETARGET"; 
            sb.append(buildIndent(3) + "<Connector type=\"" + type + "\" class=\"" + 
                connectors[i].getClassName() +
                "\" changed=\"false\">"); 
            sb.append(newline);
            NameValue2[] nvs = connectors[i].getProperties(); 
            sb.append(buildIndent(4) + "<Properties>").append(newline);
            for ( int n = 0; n < nvs.length; n++) { 
              Object value = null; 
              
              if ( (value = nvs[n].value) != null) value.toString();  
              
              sb.append(buildIndent(5) + "<" + nvs[n].name + ">" + 
                  escapeXml(nvs[n].value.toString()) + "</" + nvs[n].name + ">"); 
              sb.append(newline);
            } 
            
            sb.append(buildIndent(3) + "</Properties>").append(newline);
            NameValue2[] nvs_expert = connectors[i].getExpertProperties();
            sb.append(buildIndent(3) + "<ExpertProperties>").append(newline);
            for ( int n = 0; nvs_expert != null && n < nvs_expert.length; n++) { 
              Object value = null; 
              if ( (value = nvs_expert[n].value) != null) value.toString();  
              sb.append(buildIndent(5) + "<" + nvs_expert[n].name + ">" + 
                  escapeXml(nvs_expert[n].value.toString()) + "</" + nvs_expert[n].name + ">"); 
              sb.append(newline);
            } 
            sb.append(buildIndent(4) + "</ExpertProperties>").append(newline);
            
            sb.append(buildIndent(3) + "</Connector>");                        
            sb.append(newline);
          }
        }
        
        sb.append(buildIndent(3) + "</Connectors>"); 
        sb.append(newline); 
        
        sb.append(buildIndent(2) + "<Servers>");
        sb.append(newline);
        int pCheck = -1; 
        try { 				
          pCheck = admin.checkProject( projects[k].getFullPath()); 
        } catch ( Exception e) {
        } 
        if ( pCheck != 4 && pCheck != -1) { 
          BWIntegrationServerBean[] server = null; 
          try { 
            server = admin.getIntegrationServers( projects[k].getFullPath()); 
          } catch ( Exception e) { 
          } 
          
          if ( server != null && server.length > 0) { 
            for ( int ii = 0; ii < server.length; ii++) { 
              sb.append(buildIndent(3) + "<Server name=\"" + server[ii].getName() + "\" changed=\"false\">"); 
              sb.append(newline); 
              sb.append(buildIndent(4) + "<Thread>" + server[ii].getNumThreads() + "</Thread>"); 
              sb.append(newline); 
              sb.append(buildIndent(4) + "<Port>" + server[ii].getPort() + "</Port>"); 
              sb.append(newline); 
              Object conPool = null; 
              sb.append(buildIndent(4) + "<ConnectionManager>");
              sb.append(newline); 
              BWComponentPropertyBean[] conManagerProps = server[ii].getConnectionManager(); 
              for ( int p = 0; conManagerProps != null && p < conManagerProps.length; p++) { 
                String key = conManagerProps[p].getName();
                String value = conManagerProps[p].getValue(); 
                sb.append(buildIndent(5) + "<" + key + ">" + value + "</" + key + ">");
                sb.append(newline); 
              } 
              sb.append(buildIndent(4) + "</ConnectionManager>"); 
              sb.append(newline); 
              
              sb.append(buildIndent(4) + "<TransactionManager>"); 
              sb.append(newline);
              BWComponentPropertyBean[] transaction_prop = admin.getTransactionManager( server[ii].getName());
              for ( int _t = 0; _t < transaction_prop.length; _t++) { 
                sb.append(buildIndent(5) + "<Property name=\"" + transaction_prop[_t].getName() + "\">" + 
                    transaction_prop[_t].getValue() + "</Property>"); 
                sb.append(newline);
              }
              sb.append(buildIndent(4) + "</TransactionManager>"); 
              sb.append(newline); 
              
              sb.append(buildIndent(4) + "<TraceOut>");
              sb.append(newline); 
              Hashtable table = server[ii].getTraceOut();
              for ( Enumeration e = table.keys(); e.hasMoreElements(); ) {
                String key = (String)e.nextElement(); 
                sb.append(buildIndent(5) + "<" + key + ">" + (String)table.get( key) + "</" + key + ">"); 
                sb.append(newline); 
              } 
              sb.append(buildIndent(4) + "</TraceOut>"); 
              sb.append(newline); 
              
              sb.append(buildIndent(4) + "<TraceLevel>"); 
              sb.append(newline); 
              table = server[ii].getTraceLevel();
              for ( Enumeration e = table.keys(); e.hasMoreElements(); ) {
                String key = (String)e.nextElement(); 
                sb.append(buildIndent(5) + "<" + key + ">" + (String)table.get( key) + "</" + key + ">"); 
                sb.append(newline); 
              } 
              sb.append(buildIndent(4) + "</TraceLevel>"); 
              sb.append(newline); 
              
              String op_str = server[ii].getCommandLineOptionStr(); 
              sb.append(buildIndent(4) + "<CommandOptions>"); 
              sb.append(newline); 
              table = server[ii].getCommandLineOption();
              for ( Enumeration e = table.keys(); e.hasMoreElements(); ) {
                String key = (String)e.nextElement(); 
                sb.append(buildIndent(5) + "<" + key + ">" + (String)table.get( key) + "</" + key + ">"); 
                sb.append(newline); 
              } 
              sb.append(buildIndent(4) + "</CommandOptions>"); 
              sb.append(newline);
              
              sb.append(buildIndent(4) + "<Persistence>");
              sb.append(newline); 
              BWComponentPropertyBean[] persistProps = 
                admin.getPersistenceValue( server[ii].getName());               
              for ( int p = 0; p < persistProps.length; p++) { 
                String value = persistProps[p].getValue() == null ?
                    "" : persistProps[p].getValue().toString(); 
                sb.append(buildIndent(5) + "<" + persistProps[p].getName() + ">" + 
                    escapeXml(value) + "</" + persistProps[p].getName() + ">"); 
                sb.append(newline);
              } 
              sb.append(buildIndent(4) + "</Persistence>");
              sb.append(newline);
              
              sb.append(buildIndent(3) + "</Server>");
              sb.append(newline);
            }
            
            projects[k].setIntegrationServers( server); 
          } 
        }
        sb.append(buildIndent(2) + "</Servers>");
        sb.append(newline);
        
        sb.append(buildIndent(2) + "<Resources>");
        sb.append(newline); 
        DBResourceBean[] dbs = admin.getDatabases( projects[k].getFullPath()); 
        if ( dbs != null && dbs.length > 0) {
          for ( int ii = 0; ii < dbs.length; ii++) { 
            String name = dbs[ii].getDatabaseName();
            String value = null; 
            short dbType = dbs[ii].getDatabaseType(); 
            switch ( dbType) { 
            case 1: 
              value = "ORACLE_THIN"; break; 
            case 2: 
              value = "ORACLE OCI"; break; 
            case 3: 
              value = "INFORMIX"; break; 
            case 4: 
              value = "DB2"; break; 
            case 5: 
              value = "MSSQL"; break; 
            default: 
              value = "ORACLE_THIN"; 
            } 
            String url = dbs[ii].getUrl(); 
            String user = dbs[ii].getUser(); 
            String server_name = dbs[ii].getServer(); 
            String password = ""; 
            byte[] bin = null; 
            if ( ( bin = StringUtil.base64ToData( dbs[ii].getPassword())) != null) { 
              password = SecurityLib.decryptPassword( bin);
            }
            name = dbs[ii].getName();
            name = name.substring( name.lastIndexOf('/') + 1); 
            sb.append(buildIndent(3) + "<Resource name=\"" + name + "\" changed=\"false\">");
            sb.append(newline); 
            sb.append(buildIndent(4) + "<type>" + value + "</type>");
            sb.append(newline); 
            sb.append(buildIndent(4) + "<url>" + url + "</url>");
            sb.append(newline); 
            sb.append(buildIndent(4) + "<server>" + server_name + "</server>");
            sb.append(newline); 
            sb.append(buildIndent(4) + "<user>" + user + "</user>");
            sb.append(newline);
            sb.append(buildIndent(4) + "<password>" + escapeXml( password) + "</password>"); 
            sb.append(newline); 
            sb.append(buildIndent(3) + "</Resource>"); 
            sb.append(newline);
          } 
        } 
        sb.append(buildIndent(2) + "</Resources>");
        sb.append(newline); 
        
        sb.append(buildIndent(1) + "</Project>");
        sb.append(newline);
      } 
      sb.append("</Projects>");
    } catch ( Exception e) { 
      DefaultLogger.logE(e, e.getMessage());
    } 
    
    return sb;
  } 
  
  
  private void applyConnectorChanges(String project, Node projectNode) { 
    NodeList list = projectNode.getChildNodes();
    for ( int k = 0; k < list.getLength(); k++) { 
      Node connectors = list.item( k); 
      if ( connectors.getNodeType() == Node.TEXT_NODE) continue; 
      String changed = XMLUtil.getAttributeValue( connectors, "changed"); 
      if ( ! Utility.getBooleanValue( changed)) continue; 
      NodeList cProps = connectors.getChildNodes(); 
      String cname = null; 
      if ( cProps != null && cProps.getLength() > 1) { 
        NameValue[] props = null; 
        Vector _v = new Vector(); 
        for ( int kk = 0; kk < cProps.getLength(); kk++) { 
          Node prop = cProps.item( kk); 
          if ( prop.getNodeType() == Node.TEXT_NODE) continue; 
          
          if ( prop.getNodeName().equals("name")) 
            cname = XMLUtil.getNodeValue( prop); 
          else { 
            NameValue nn = new NameValue(); 
            nn.name = prop.getNodeName();
            nn.value = XMLUtil.getNodeValue( prop); 
            _v.add( nn); 
          } 
        } 
        if ( _v.size() > 0) 
          props = (NameValue[])_v.toArray( new NameValue[0]); 
        try { 
          admin.setConnectorProperty( project + "/Resources/" + cname, props);           
        } catch ( Exception e) { 
          System.out.println("FAILED TO UPDATE PROPERTY OF " +  cname); 
          DefaultLogger.logE(e, e.getMessage()); 
        } 
      } 
    } 
  } 
  
  private void applyServerChanges(Node projectNode) { 
    NodeList list = projectNode.getChildNodes();
    for ( int k = 0; k < list.getLength(); k++) { 
      Node serverNode = list.item( k); 
      if ( serverNode.getNodeType() == Node.TEXT_NODE) continue; 
      String changed = XMLUtil.getAttributeValue( serverNode, "changed"); 
      if ( ! Utility.getBooleanValue( changed)) continue; 
      
      NodeList servers = serverNode.getChildNodes(); 
      String servername = XMLUtil.getAttributeValue( serverNode, "name"); 
      
      if ( servers != null && servers.getLength() > 1) { 
        for ( int kk = 0; kk < servers.getLength(); kk++) { 
          Node prop = servers.item( kk); 
          if ( prop.getNodeType() == Node.TEXT_NODE) continue; 
          
          String nodeName = prop.getNodeName(); 
          if ( nodeName.equals("CommandOptions")) { 
            // 명령행 옵션 -- 전체를 통째로 입력한다.. 
            NodeList commandLines = prop.getChildNodes(); 
            if ( commandLines != null && commandLines.getLength() > 1) { 
              StringBuffer sb = new StringBuffer(); 
              sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); 
              sb.append("<commandline>");
              for ( int ii = 0; ii < commandLines.getLength(); ii++) { 
                Node cl = commandLines.item( ii); 
                if ( cl.getNodeType() == Node.TEXT_NODE) continue; 
                sb.append( "<" + cl.getNodeName() + ">" + XMLUtil.getNodeValue( cl) + "</" + 
                    cl.getNodeName() + ">"); 
              } 
              sb.append("</commandline>");
              this.admin.setISCommandLine( servername, sb.toString()); 
            } 
          } else if ( nodeName.equals( "TraceLevel")) { 
            applyTraceLevel(servername, prop); 
          } else if ( nodeName.equals( "TraceOut")) { 
            applyTraceOut(servername, prop); 
          } else if ( nodeName.equals( "Port")) { 
            this.admin.setISPort( servername, XMLUtil.getNodeValue(prop));             
          } else if ( nodeName.equals( "Thread"))  
            this.admin.setISNumOfThread( servername, XMLUtil.getNodeValue(prop)); 
          else if ( nodeName.equals( "ConnectionPool")) { 
            if ( debug) 
              System.out.println( "NEW POOL SIZE = [" + XMLUtil.getNodeValue( prop) + "]"); 
            this.admin.setConnectionPool( servername, XMLUtil.getNodeValue( prop)); 
          } 
        } 
      }            
    } 
  } 
  
  private void applyTraceLevel(String servername, Node traceLevel) { 
    NodeList nl = traceLevel.getChildNodes(); 
    if ( nl != null && nl.getLength() > 1) { 
      StringBuffer sb = new StringBuffer(); 
      for ( int k = 0; k < nl.getLength(); k++) { 
        Node n = nl.item( k); 
        if ( n.getNodeType() == Node.TEXT_NODE) continue; 
        sb.append( n.getNodeName() + "=" + XMLUtil.getNodeValue( n) + ","); 
      } 
      this.admin.setISTraceLevel( servername, sb.toString()); 
    } 
  } 
  
  private void applyTraceOut(String servername, Node traceOut) { 
    NodeList nl = traceOut.getChildNodes(); 
    if ( nl != null && nl.getLength() > 1) { 
      StringBuffer sb = new StringBuffer(); 
      for ( int k = 0; k < nl.getLength(); k++) { 
        Node n = nl.item( k); 
        if ( n.getNodeType() == Node.TEXT_NODE) continue; 
        sb.append( n.getNodeName() + "=" + XMLUtil.getNodeValue( n) + ","); 
      } 
      this.admin.setISTraceOut( servername, sb.toString()); 
    } 
  } 
  
  private void applyDatabases(String project, Node projectNode) { 
    NodeList list = projectNode.getChildNodes();
    for ( int k = 0; k < list.getLength(); k++) { 
      Node databaseNode = list.item( k); 
      if ( databaseNode.getNodeType() == Node.TEXT_NODE) continue; 
      String changed = XMLUtil.getAttributeValue( databaseNode, "changed"); 
      if ( ! Utility.getBooleanValue( changed)) continue; 
      
      NodeList databases = databaseNode.getChildNodes(); 
      String databasename = XMLUtil.getAttributeValue( databaseNode, "name");
      
      if ( databases != null && databases.getLength() > 1) { 
        DBResourceBean db = new DBResourceBean(); 
        db.setName( project + "/Databases/" + databasename); 
        for ( int kk = 0; kk < databases.getLength(); kk++) { 
          Node prop = databases.item( kk); 
          if ( prop.getNodeType() == Node.TEXT_NODE) continue; 
          
          if ( prop.getNodeName().equals( "type")) { 
            String dbType = XMLUtil.getNodeValue(prop); 
            if ( dbType.equals( "ORACLE_THIN")) db.setDatabaseType((short)1); 
            else if ( dbType.equals( "ORACLE OCI")) db.setDatabaseType((short)2); 
            if ( dbType.equals( "DB2")) db.setDatabaseType((short)4); 
            if ( dbType.equals( "MSSQL")) db.setDatabaseType((short)5); 
          } else if ( prop.getNodeName().equals( "user")) { 
            db.setUser( XMLUtil.getNodeValue(prop)); 
          } 
          
          if ( prop.getNodeName().equals( "url")) 
            db.setUrl( XMLUtil.getNodeValue(prop)); 
          
          if ( prop.getNodeName().equals( "password")) {
            String raw = XMLUtil.getNodeValue( prop); 
            byte[] enc = SecurityLib.encryptPassword( raw);
            db.setPassword( StringUtil.dataToBase64( enc)); 
          }     
          
          if ( prop.getNodeName().equals( "server")) 
            db.setServer( XMLUtil.getNodeValue( prop)); 
        } 
        
        admin.setDatabaseProperty( db); 
      } 
    } 
  } 
  
  private byte[] readOutputFile() { 
    try { 
      File f = null; 
      byte[] content = new byte[(int)(f = new File( this.outputFile)).length()];
      FileInputStream fis; 
      int readed = -1; 
      if ( (readed = (fis = new FileInputStream( f)).read( content)) == content.length)
        return content; 
      System.out.println("FILE SIZE AND READ SIZE IS DIFFERENT");
      return null; 
    } catch ( Exception e) { 
      DefaultLogger.logE(e, e.getMessage()); 
      return null; 
    } 
  } 
  
  private String buildIndent( int k) { 
    String ind = ""; 
    for ( int i = 0; i < k; i++) 
      ind += this.indent; 
    return ind; 
  } 
  
  private static String escapeXml( String inputStr) { 
    StringBuffer sb = new StringBuffer(); 
    char[] chr_array = inputStr.toCharArray();
    for ( int k = 0; k < chr_array.length; k++) 
      if ( chr_array[k] == '<') sb.append("&lt;"); 
      else if ( chr_array[k] == '>') sb.append("&gt;"); 
      else sb.append( chr_array[k]); 
    return sb.toString(); 
  } 

  public final StringBuffer buildReportForIsm(String projectName) { 
    StringBuffer sb = new StringBuffer();
    String fileEncoding = System.getProperty("file.encoding");
    if (fileEncoding == null || fileEncoding.length() == 0)
      fileEncoding="EUC-KR";
    sb.append("<?xml version=\"1.0\" encoding=\"" + fileEncoding + "\" ?>"); 
    sb.append(newline); 
    sb.append(newline); 
    
    try { 
      BWProjectBean[] projects = admin.getAllProjects(null); 
      
      sb.append("<Projects>"); 
      
      for ( int k = 0; k < projects.length; k++) { 
        if ( projectName != null && projectName.trim().length() > 0 && 
            ! projectName.equals( projects[k].getName())) continue; 
        
        String[] referencedProjects = projectUtil.getReferencedProjects( projects[k].getFullPath()); 
        for ( int m = 0; m < referencedProjects.length; m ++) { 
          String[] fullPath = Utility.split( referencedProjects[m], '/'); 
          DefaultLogger.logN("ReportUtil - add extra project " + fullPath[1] + "/" + fullPath[2]); 
          classLoader.addExtraProject( fullPath[1], fullPath[2]); 
        }         
        
        /*******************************
         * project name, version
         *******************************/
        DefaultLogger.logN("ReportUtil - Creating report for " + projects[k].getFullPath());
        sb.append(buildIndent(1) + "<Project name=\"" + projects[k].getName() + "\"" + 
            " version=\"" + projects[k].getVersion() + 
            "\" deployed=\"" + Utility.getFormattedDate("yyyy-MM-dd HH:mm:ss", projects[k].getDeployed()) +
            "\">"); 
        sb.append(newline); 
        
        /*******************************
         * project properties
         *******************************/
        sb.append(buildIndent(2) + "<Properties>"); 
        sb.append(newline);
        BWComponentPropertyBean[] properties = admin.getProjectProperties(projects[k].getFullPath());
        for ( int i = 0; i < properties.length; i++) { 
          sb.append(buildIndent(3) + buildElement( "Property", new String[]{"name", "value"} , 
              new String[] { properties[i].getName(), properties[i].getValue()})); 
          sb.append(newline); 
        } 
        sb.append(buildIndent(2) + "</Properties>"); 
        sb.append(newline); 
        
        /******************************************************* 
         *  proxy
         ******************************************************/
        sb.append(buildIndent(2) + "<Proxies>"); 
        sb.append(newline);
        BWProxyBean[] proxy = null; 
        try { 
          proxy = admin.getProxies( projects[k].getFullPath()); 
        } catch ( Exception e) { 
          DefaultLogger.logE(e, e.getMessage());
        } 
        for ( int i = 0; proxy != null && i < proxy.length; i++) { 
          String type = "TARGET";
          if( proxy[i].isSource()) type = "SOURCE";           
          sb.append(
              buildIndent(3) +
              buildElement( "Proxy", new String[] { "type", "changed", "bindingPath"}, 
              new String[] { type, "false", proxy[i].getPathName() }));
          sb.append(newline); 
        } 
        sb.append(buildIndent(2) + "</Proxies>"); 
        sb.append(newline); 
        
        /*********************************************************
         * Connector
         *********************************************************/
        ConnectorBean[] connectors = null; 
        ConnectorUtil util = ConnectorUtil.getInstance();         
        try { 
          connectors = util.getConnectors( projects[k].getFullPath(), false);
          DefaultLogger.logN("ReportUtil - Connector count - " + connectors.length);
        } catch ( Exception e) { 
          DefaultLogger.logE( e, e.getMessage()); 
        } 

        sb.append(buildIndent(2) + "<Connectors>"); 
        sb.append(newline); 
        if ( connectors != null && connectors.length > 0) { 
          for ( int i = 0; i < connectors.length; i++) { 
            DefaultLogger.logN("ReportUtil - connector name : " + connectors[i].getName());
            String type = "TARGET";
            if( connectors[i].getType() == 1) 
              type = "SOURCE"; 
            else if ( connectors[i].getType() == 3)
              type = "SOURCETARGET"; 
            sb.append(buildIndent(3) + "<Connector type=\"" + type + "\" class=\"" + 
                connectors[i].getClassName() +
                "\" changed=\"false\">"); 
            sb.append(newline);
            NameValue2[] nvs = connectors[i].getProperties(); 
            
            /* property 값을 compact XML 형태로 출력 */
            for ( int n = 0; n < nvs.length; n++) { 
              Object value = null; 
              
              if ( (value = nvs[n].value) != null) value.toString();               

              sb.append(buildIndent(4) + 
                  buildValueElement( nvs[n].name, escapeXml( nvs[n].value.toString()))); 
              sb.append(newline);
            } 
            
            sb.append(buildIndent(3) + "</Connector>");                        
            sb.append(newline);
          }
        }
        
        sb.append(buildIndent(3) + "</Connectors>"); 
        sb.append(newline); 
        
        sb.append(buildIndent(2) + "<Servers>");
        sb.append(newline);
        int pCheck = -1; 
        try { 				
          pCheck = admin.checkProject( projects[k].getFullPath()); 
        } catch ( Exception e) {
          DefaultLogger.logE(e, e.getMessage());
        } 
        if ( pCheck != 4 && pCheck != -1) { 
          BWIntegrationServerBean[] server = null; 
          try { 
            server = admin.getIntegrationServers( projects[k].getFullPath()); 
          } catch ( Exception e) { 
          } 
          
          if ( server != null && server.length > 0) { 
            for ( int ii = 0; ii < server.length; ii++) { 
              sb.append(buildIndent(3) + "<Server name=\"" + server[ii].getName() + "\" changed=\"false\">"); 
              sb.append(newline); 
              sb.append(buildIndent(4) + 
                  buildValueElement( "Thread", server[ii].getNumThreads()) ); 
              sb.append(newline); 
              sb.append(buildIndent(4) + "<Port value=\"" + server[ii].getPort() + "\"/>"); 
              sb.append(newline); 
              Object conPool = null; 
              sb.append(buildIndent(4) + "<ConnectionManager>");
              sb.append(newline); 
              BWComponentPropertyBean[] conManagerProps = server[ii].getConnectionManager(); 
              for ( int p = 0; conManagerProps != null && p < conManagerProps.length; p++) { 
                String key = conManagerProps[p].getName();
                String value = conManagerProps[p].getValue(); 
                sb.append(buildIndent(5) + 
                  buildValueElement(key, value));
                sb.append(newline); 
              } 
              sb.append(buildIndent(4) + "</ConnectionManager>"); 
              sb.append(newline); 
              
              sb.append(buildIndent(4) + "<TransactionManager>"); 
              sb.append(newline);
              BWComponentPropertyBean[] transaction_prop = admin.getTransactionManager( server[ii].getName());
              for ( int _t = 0; _t < transaction_prop.length; _t++) { 
                sb.append(buildIndent(5) + 
                    buildValueElement( transaction_prop[_t].getName(), transaction_prop[_t].getValue()));
                sb.append(newline);
              }
              sb.append(buildIndent(4) + "</TransactionManager>"); 
              sb.append(newline); 
              
              sb.append(buildIndent(4) + "<TraceOut>");
              sb.append(newline); 
              Hashtable table = server[ii].getTraceOut();
              for ( Enumeration e = table.keys(); e.hasMoreElements(); ) {
                String key = (String)e.nextElement(); 
                sb.append(buildIndent(5) + 
                  buildValueElement( key, (String)table.get( key) )); 
                sb.append(newline); 
              } 
              sb.append(buildIndent(4) + "</TraceOut>"); 
              sb.append(newline); 
              
              sb.append(buildIndent(4) + "<TraceLevel>"); 
              sb.append(newline); 
              table = server[ii].getTraceLevel();
              for ( Enumeration e = table.keys(); e.hasMoreElements(); ) {
                String key = (String)e.nextElement(); 
                sb.append(buildIndent(5) + 
                  buildValueElement( key, (String)table.get( key) ) ); 
                sb.append(newline); 
              } 
              sb.append(buildIndent(4) + "</TraceLevel>"); 
              sb.append(newline); 
              
              sb.append(buildIndent(4) + "<CommandOptions>"); 
              sb.append(newline); 
              table = server[ii].getCommandLineOption();
              for ( Enumeration e = table.keys(); e.hasMoreElements(); ) {
                String key = (String)e.nextElement(); 
                sb.append(buildIndent(5) + 
                  buildValueElement( key, (String)table.get( key) ) ) ; 
                sb.append(newline); 
              } 
              sb.append(buildIndent(4) + "</CommandOptions>"); 
              sb.append(newline);
              
              sb.append(newline);
              BWComponentPropertyBean[] persistProps = 
                admin.getPersistenceValue( server[ii].getName());               
              for ( int p = 0; p < persistProps.length; p++) { 
                String value = persistProps[p].getValue() == null ?
                    "" : persistProps[p].getValue().toString(); 
                sb.append(buildIndent(4) + 
                    buildValueElement( persistProps[p].getName(), escapeXml(value)
                  ) ); 
                sb.append(newline);
              } 
              sb.append(newline);
              
              sb.append(buildIndent(3) + "</Server>");
              sb.append(newline);
            }
            
            projects[k].setIntegrationServers( server); 
          } 
        }
        sb.append(buildIndent(2) + "</Servers>");
        sb.append(newline);
        
        sb.append(buildIndent(2) + "<Resources>");
        sb.append(newline); 
        DBResourceBean[] dbs = admin.getDatabases( projects[k].getFullPath());
        if ( dbs != null && dbs.length > 0) {
          for ( int ii = 0; ii < dbs.length; ii++) { 
            String value = null; 
            short dbType = dbs[ii].getDatabaseType(); 
            switch ( dbType) { 
            case 1: 
              value = "ORACLE_THIN"; break; 
            case 2: 
              value = "ORACLE OCI"; break; 
            case 3: 
              value = "INFORMIX"; break; 
            case 4: 
              value = "DB2"; break; 
            case 5: 
              value = "MSSQL"; break; 
            default: 
              value = "ORACLE_THIN"; 
            } 
            String url = dbs[ii].getUrl(); 
            String user = dbs[ii].getUser(); 
            String server_name = dbs[ii].getServer(); 
            String password = ""; 
            byte[] bin = null; 
            if ( ( bin = StringUtil.base64ToData( dbs[ii].getPassword())) != null) { 
              password = SecurityLib.decryptPassword( bin);
            }
            String name = dbs[ii].getName();
            name = name.substring( name.lastIndexOf('/') + 1); 
            sb.append(buildIndent(3) + "<Resource name=\"" + name + "\" changed=\"false\">");
            sb.append(newline); 
            sb.append(buildIndent(4) + 
                buildValueElement( "type", value ));
            sb.append(newline); 
            sb.append(buildIndent(4) + 
                buildValueElement( "url", url));
            sb.append(newline); 
            sb.append(buildIndent(4) + 
                buildValueElement( "server", server_name ));
            sb.append(newline); 
            sb.append(buildIndent(4) + 
                buildValueElement( "user", user));
            sb.append(newline);
            sb.append(buildIndent(4) + 
                buildValueElement( "password", escapeXml( password)) ); 
            sb.append(newline); 
            sb.append(buildIndent(3) + "</Resource>"); 
            sb.append(newline);
          } 
        } 
        sb.append(buildIndent(2) + "</Resources>");
        sb.append(newline); 
        
        sb.append(buildIndent(1) + "</Project>");
        sb.append(newline);
      } 
      sb.append("</Projects>");
    } catch ( Exception e) { 
      DefaultLogger.logE(e, e.getMessage());
    } 
    
    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
      // decrypted database passwords are masked before the report is logged
      DefaultLogger.logV("ReportUtil - report_for_ism : {}",
          sb.toString().replaceAll("(<password value=\")[^\"]*(\")", "$1****$2"));
    }
    return sb;
  } 
  
  private static String buildValueElement( String elem_name, String value) { 
    StringBuffer sb = new StringBuffer(); 
    sb.append("<").append(elem_name).append(" value=").append("\"").
      append(value).append("\"/>");    
    return sb.toString(); 
  } 
  
  private static String buildElement( String elem_name, String[] attrs, String[] vals) { 
    StringBuffer sb = new StringBuffer(); 
    sb.append("<").append(elem_name).append(" ");
    for ( int k = 0; k < attrs.length; k++) { 
      sb.append(attrs[k]).append("=\"").append(vals[k]).append("\" "); 
    }    
    
    sb.append("/>");    
    return sb.toString(); 
  } 

  
  public static void main( String[] args) { 
    try { 
      Common.init(); 
    } catch ( Exception e) { 
      System.out.println("initialize failed."); 
      return; 
    } 
    
    printUsage();   
    
    ReportUtil util = new ReportUtil();
    String fileName = null;
    boolean fileFlag = false; 
    short job_type = 1; 
    String projectName = null;
    
    for ( int k = 0; k < args.length; k++) { 
      if ( args[k].startsWith("-f")) { 
        if ( args.length <= k + 1) util.stdout = true; 
        else { 
          if ( args[k + 1].startsWith("-")) util.stdout = true; 
          else { 
            util.stdout = false; 
            fileName = args[k + 1]; 
            util.outputFile = fileName;
            fileFlag = true; 
          }           
        }   
      } 
      
      if ( args[k].startsWith("-j")) { 
        if ( args.length <= k + 1) util.jobType = (short)1; 
        else { 
          if ( args[k + 1].startsWith("-")) util.jobType = (short)1;
          else util.jobType = job_type = Short.parseShort( args[k + 1]); 
       } 
      }       
      if (args[k].startsWith("-p")) { 
        if ( args.length > k + 1 && ! args[k + 1].startsWith("-"))
          projectName = args[k + 1]; 
      } 
    } 
    
    if ( ! fileFlag) util.stdout = true; 
    
    if ( job_type == 2 && ! fileFlag) { 
      printUsage(); 
      System.exit( 1); 
    } 
    
    if ( job_type != 2 && job_type != 1) { 
      printUsage(); 
      System.exit( 1); 
    } 
    
    long st = System.currentTimeMillis(); 
    
    if ( util.jobType == 1) { 
      util.writeReport( projectName);
    } else if ( util.jobType == 2) { 
      byte[] props = null; 
      try { 
        if ( ( props = util.readOutputFile()) != null) { 
          Document doc = XMLUtil.getDocument( props);
          Element eProjects = doc.getDocumentElement(); 
          String projectFull = null;
          String projectNameParam = null; 
          String projectVersion = null; 
          String name = eProjects.getNodeName();
          if ( name.equals("Projects")) {
            System.out.println("UPDATE PROPERTIES OF PROJECTS");          
            NodeList projectList = eProjects.getChildNodes(); 
            if ( projectList == null || projectList.getLength() <= 0)
              System.out.println("NO PROJECTS ARE IN THE FILE");
            
            for ( int kk = 0; kk < projectList.getLength(); kk++) { 
              Node _node = projectList.item(kk); 
              if ( _node.getNodeType() == Node.TEXT_NODE) continue; 
              
              projectNameParam = XMLUtil.getAttributeValue( _node, "name"); 
              projectVersion = XMLUtil.getAttributeValue( _node, "version");
              
              System.out.println("SET PROPERTIES FOR PROJECT " + projectNameParam);              
              projectFull = "/Projects/" + projectNameParam + "/" + projectVersion; 
              
              NodeList projectNodeList = _node.getChildNodes();
              if ( projectNodeList != null && projectNodeList.getLength() > 0)  {
                for ( int newIndex = 0; newIndex < projectNodeList.getLength(); newIndex++) {
                  Node projectNodeListItem = projectNodeList.item( newIndex);
                  if ( projectNodeListItem.getNodeName().equals( "Connectors"))
                    util.applyConnectorChanges( projectFull, projectNodeListItem);
                  
                  if ( projectNodeListItem.getNodeName().equals( "Servers"))
                    util.applyServerChanges( projectNodeListItem);
                  
                  if ( projectNodeListItem.getNodeName().equals( "Resources"))
                    util.applyDatabases(projectFull, projectNodeListItem); 
                  if ( projectNodeListItem.getNodeName().equals( "Proxies")) {} 
                } 
              } else { 
                System.out.println( "NO PROPERTIES "); 
              } 
            } 
          } else if ( name.equals("Project")) { 
            System.out.println("UPDATE PROPERTIES OF PROJECT");
          } 
          
        } else { 
          System.out.println("FAILED TO READ PROPERTY FILE");
        } 
      } catch ( Exception e) { 
        DefaultLogger.logE(e, e.getMessage()); 
      } 
    } else { 
      System.out.println("JOB TYPE IS NOT DEFINED [" + util.jobType + "]");
    } 
    
    long et = System.currentTimeMillis(); 
    
    System.out.println("Elapsed time : " + ((float)( et - st) / 1000) + "(sec)");
    System.exit( 0); 
  } 
  
  private static void printUsage() { 
    String newLine = "\n"; 
    if ( System.getProperty("os.name").startsWith("Window")) 
      newLine = "\r\n";     
    String msg = "option :" + ReportMain.class.getName() + 
      " -f file_name -j job_type -c connector_names_with_comma_separated_list" + 
      newLine;
    msg += "job_type : 1 = get properties, " + 
      "2 = put properties" + newLine;
    msg += "When you assign a file_name for job type 1, the result will be saved to that file.";
    msg += "When you don't assign a file_name for job type 2, it will not process";
    
    System.out.println( msg);
  }
}
