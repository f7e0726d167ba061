/*
 * Holds a server URL and, when connected, a monitor client and its MBean server connection, which
 * are fetched only while the server reports that it is running. The static block fills
 * printMethodNames, and each instance looks up this class's public methods whose names appear in
 * that list. A matching method is stored in printMethods at the same index as its name.
 */
package com.galtetia.bw.util;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.vitria.services.management.monitor.ServerMonitorClient;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.management.MBeanServerConnection;
import javax.naming.directory.DirContext;

public final class ServerMonitorPoller
{
  private MBeanServerConnection connection;
  private ServerMonitorClient monitorClient;
  private String       serverUrl;
  private static String []printMethodNames;
  /**
   * Sized from printMethodNames, which the static block has already filled before any instance
   * exists. A slot stays null when no public method has that name.
   */
  private Method [] printMethods = new Method [printMethodNames.length];
  
  /**
   * Only serverUrl is used; the directory context and dn are not stored.
   */
  public ServerMonitorPoller(DirContext dirContext, String dn, String serverUrl)
  {
    this(serverUrl);
  }
  
  public ServerMonitorPoller(String serverUrl)
  {
    Utility.getClassName(this, true);

    this.serverUrl = serverUrl;

    Vector v = new Vector();
    // getMethods also returns inherited public methods. For example, a method named
    // "printPendingCount" would be stored in printMethods[1].
    Method [] methods = this.getClass().getMethods();
    for (int i = 0; i < methods.length; i++)
    {
      for (int j = 0; j < this.printMethodNames.length; j++)
      {
        if (printMethodNames[j].equals(methods[i].getName()))
        {
          this.printMethods[j] = methods[i];
        }
      }
    }
  }
  
  public final void connect() throws Exception 
  {
    // Connect to the server monitor
    monitorClient = new ServerMonitorClient(this.serverUrl);
    // Only initialise and fetch the MBean connection while the server is running.
    if (monitorClient.isRunning())
    {
      // A failed init is only logged, and the MBean connection is still requested afterwards.
      try
      {
        monitorClient.init();
      }
      catch (Exception e)
      {
        DefaultLogger.logE(e, e.getMessage());
      }
      // When the server is not running, connection keeps its previous value, which is null before
      // the first successful connect.
      connection = monitorClient.getMBeanServerConnection();
      DefaultLogger.logN(connection.toString());
    }
  }
  
  /**
   * Runs once when the class is initialized, before any constructor reads printMethodNames.
   */
  static
  {
    String[] transaction_key =
    {
            "ProcessId"                     
          , "MaximumTransactionTime"        
          , "MinimumOnePhaseCommitTime"     
          , "TotalPrepareCount"             
          , "MaximumPrepareTime"            
          , "MaximumCommitTime"             
          , "TotalCommitCount"              
          , "MinimumPrepareTime"            
          , "ResourceRollbackCount"         
          , "AverageOnePhaseCommitTime"     
          , "MinimumTransactionTime"        
          , "ActiveTransactionCount"        
          , "AverageCommitTime"             
          , "MinimumTwoPhaseCommitTime"     
          , "MaximumTwoPhaseCommitTime"     
          , "ApplicationRollbackCount"      
          , "RollbackRate"                  
          , "SystemRollbackCount"           
          , "TimeoutRollbackCount"          
          , "TotalRollbackCount"            
          , "AverageTransactionTime"        
          , "MinimumCommitTime"             
          , "MaximumOnePhaseCommitTime"     
          , "TotalTransactionCount"         
          , "AveragePrepareTime"            
          , "AverageTwoPhaseCommitTime"     
          , "MaximumConnectionPerMCF"       
    };
    String[] runtime_key =
    {
            "FreeMemory"
          , "TotalMemory"
          , "ActiveThreadCount"
          , "ActiveTransactionCount"
          , "PendingRequestCount"
          , "InUseThreadCount"
          , "MaxPoolSize"
          , "TotalThreadCount"
          , "ManagedConnectionFactoryCount"
    };
    String[] monitorNames =
    {
            "ServerInfoMonitor"         
          , "ServerThreadPoolMonitor"   
          , "TransactionManagerMonitor" 
          , "LdapConnectionPoolMonitor" 
          , "ConnectionManagerMonitor"  
    };
    ServerMonitorPoller.printMethodNames = new String []
    {
            "printHeapUsage"       
          , "printPendingCount"    
          , "printTransactionTime" 
          , "printConnectionCount" 
    };
    String[] monitorObjectNames = 
    {
            "vtRuntime:displayName=TransactionManager,monitor=TransactionManagerMonitor"
          , "vtRuntime:displayName=ServerThreadPool,monitor=ServerThreadPoolMonitor"
          , "vtRuntime:displayName=ServerInfo,monitor=ServerInfoMonitor"
          , "vtRuntime:displayName=ConnectionManager,monitor=ConnectionManagerMonitor"
    };
  }
}
