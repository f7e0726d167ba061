/*
 * Scans projects on a schedule and, for each application whose servers are marked down, probes the
 * matching connector's address and port with a plain TCP socket; a successful connect marks that
 * server running, notifies the repository and raises a recovery alert. monitor() refreshes a
 * static project list at most every 300 seconds and calls getProxyInfo for each project that
 * passes the include and exclude filters. getProxyInfo takes the application name from the source
 * proxy path, reads the server list through the rule cache, and pairs server i with the connector
 * port named "outPort" + (i+1). The project list, refresh time, health listener and cache manager
 * are static, so every instance shares them; the database connection is opened only through
 * reset().
 */
package com.galtetia.bw.util.monitor;

import com.galtetia.bw.agent.type.RepositoryAgent;
import com.galtetia.bw.beans.BWProjectBean;
import com.galtetia.bw.beans.BWProxyBean;
import com.galtetia.bw.beans.ConnectorBean;
import com.galtetia.bw.util.AdminUtil;
import com.galtetia.bw.util.ConnectorUtil;
import com.galtetia.bw.util.NameValue2;
import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionStatusListener;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.online.target.health.TargetHealthCheckTable;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.repository.action.AppSystemAction;
import com.galtetia.util.monitor.Configurator;
import com.galtetia.util.monitor.ISMMonitor;
import com.vitria.fc.bversion.VersionClassLoader;
import com.vitria.roi.javanative.XportNative;

import java.net.Socket;
import java.nio.CharBuffer;
import java.sql.PreparedStatement;
import java.util.Hashtable;

public class TmaxHealthMonitor extends ISMMonitor implements ConnectionStatusListener {
	
	private AdminUtil _util;
	/**
	 * Zero means never set; monitor() stamps it on its first call, so that first refresh is
	 * triggered by _projects being null, not by elapsed time.
	 */
	private static long lastUpdated 				= 0;
	/**
	 * Refresh period in seconds; monitor() multiplies it by 1000 to compare with millisecond clock
	 * values.
	 */
	private static int  interval 				= 300;
	private static BWProjectBean [] _projects;
	/**
	 * Indexed in step with _projects; each refresh rebuilds it at the new length with every entry
	 * true.
	 */
	private static boolean [] _startables;
	private static Hashtable _jobs               = new Hashtable();
	/**
	 * Matched with indexOf, so any connector class name containing this text qualifies.
	 */
	protected String _connectorClass = "TmaxTargetConnector";
	/**
	 * Joined with a 1-based server number: server index 0 looks for a connector resource named
	 * "outPort1".
	 */
	protected String _portPrefix                 = "outPort";
	
	/**
	 * Created once by subscribeHealthEvent and shared by all instances; getProxyInfo asks it
	 * whether a server is currently down.
	 */
	private static TmaxHealthListener _sub;
	
	protected CommonDatabase database;
	protected PreparedStatement pstmt = null;
	/**
	 * Created lazily by the first getAppInfos call and then reused.
	 */
	protected static RuleCacheManager mgr;
	
	public TmaxHealthMonitor() {
		super();
		_componentName = "TMAXHC";
		_monitorName = "TMX HC";
		_util = new AdminUtil();
		
		try {
			Common.init();
            // The thread's context class loader is replaced before _util.initialize() runs, so
            // loading through the context loader during that call goes through this
            // VersionClassLoader with the extra project added.
            VersionClassLoader loader = new VersionClassLoader("project", "version",Thread.currentThread().getContextClassLoader());
            Thread.currentThread().setContextClassLoader(loader);
            loader.addExtraProject("vtTmax4Connector", "initial");
			_util.initialize();
			subscribeHealthEvent();
		} catch (Exception e) {
			// Any failure is only logged; the object is still built, and if it failed before
			// subscribeHealthEvent, _sub may still be null.
			DefaultLogger.logE(e, "failed to initialize BW Project Monitor");
		}
	}
	
	public void monitor() {
		// Read once so the refresh test and the new lastUpdated use the same instant.
		long currentTimeMillis = System.currentTimeMillis();
		try {
			if (lastUpdated == 0) {
				lastUpdated = System.currentTimeMillis();
			}
			
			// Example: lastUpdated at 1,000,000 ms and interval 300 gives a refresh at any call
			// from 1,300,000 ms on.
			if (_projects == null || lastUpdated + (interval *1000) <= currentTimeMillis) {
				_projects = _util.getAllProjects(null);
				
				_startables = new boolean[_projects.length];
				for (int i=0; i<_startables.length; i++) {
					_startables[i] = true;
				}
				lastUpdated = currentTimeMillis;
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(new StringBuilder().append("refresh project list. size[").append(_projects.length).append("]").toString());
				}
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get project list from ldap..");
			// A previously loaded list is kept, but this round checks nothing.
			return;	// will try again after next interval
		}
        
        // The null test in the loop condition covers the case where no list was ever loaded.
        for (int i=0; _projects != null && i<_projects.length; i++) {
        	
        	if (isExcluded(_projects[i].getName())) {
        		continue;
        	}
        	
        	if (!isIncluded(_projects[i].getName())) {
        		continue;
        	}
        	
        	try {
        		if (!_startables[i]) {
        			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
        				DefaultLogger.logT(new StringBuilder().append("project [").append(_projects[i].getFullPath()).
        						append("] is not startable. skip checking").toString());
        			}
        			continue;
        		}
        		
        		getProxyInfo(_projects[i].getFullPath());
        	} catch (Exception e) {
        		// Caught per project so one failing project does not stop the checks of the rest.
        		DefaultLogger.logE(e, new StringBuilder().append("fail to check project ").append(_projects[i].getName()).toString());
        	}
        } //end for
	}
	
	/**
	 * Throws when fetching proxies, repository data or connectors fails, or when a port property
	 * is not numeric; monitor() logs these per project.
	 */
	public void getProxyInfo(String projectName) throws Exception {
		BWProxyBean[] proxies = _util.getProxies(projectName);
		String appName = null;
		for (int i=0; proxies != null && i<proxies.length; i++) {
			if (proxies[i].isSource()) {
				String path = proxies[i].getPathName();
				int index;
				// The last source proxy with a slash in its path wins: "apps/ORDERS" gives
				// "ORDERS"; a path without a slash leaves the earlier value.
				if ((index = path.lastIndexOf("/")) != -1) {
					appName = proxies[i].getPathName().substring(index+1);
				}
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(proxies[i].isSource() + ":" + proxies[i].getName() + ":" + appName);
				}
			}
		}
		
		if (appName == null || appName.trim().length() <= 0) {
			return;
		}
		
		//check appsystem to see if current health status is down
		ApplicationInfo infos[]= getAppInfos(appName);
		ConnectorUtil util = ConnectorUtil.getInstance();
		for (int i=0; i<infos.length; i++) {
			// A server is checked when its health status is 0 or the listener reports it down at
			// this index; otherwise it is skipped.
			if (infos[i].getHealthStatus() != 0 && 
					_sub.isSystemDown(appName, i) == false) {
				continue;
			}
			
			DefaultLogger.logN(infos[i].getSvrId() + " is down. start connection checking");
			// Connectors are fetched again for each down server.
			ConnectorBean [] connectors = util.getConnectors(projectName, false);
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV(new StringBuilder().append("check connector ").append(connectors.length).toString());
			}
			
			/* order necessary to match outPort1 (first connector) to first server */
			int outPortIndex = i + 1;
			for (int j=0; j<connectors.length; j++) {		
				int type = connectors[j].getType();
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(new StringBuilder().append("check connector ").append(connectors[j].getLink()).toString());
				}
				
				// Only connectors of type 2 are considered.
				if (type == 2) {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN(connectors[j].getName() + ":" + connectors[j].getType() + ":" + connectors[j].getClassName());
					}
					
					if (connectors[j].getClassName().indexOf(_connectorClass) != -1) {
						String portIdIndex = _portPrefix + outPortIndex;
						boolean match = false;
						// The connector is used only if one of its resource names equals the port
						// name built for this server.
						String [] portNames = util.getConnectorResources(projectName, connectors[j].getName());
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV(new StringBuilder().append("check if current port[").append(portIdIndex).append("] index matches any of port name").toString());
						}
						
						for (int m=0; m<portNames.length; m++) {
							if (portIdIndex.equals(portNames[m])) {
								if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
									DefaultLogger.logV("found matched port index");
								}
								match = true;
								break;
							}
						}
						
						if (match) {
							NameValue2[] params = connectors[j].getProperties();
							String name, value;
							String address = null;
							int port = -1;
							// A targetTransactionality property other than "Two-phase" stops the
							// scan; address and port keep what was read before it.
							for (int k=0; k<params.length; k++) {
								name = params[k].name;
								value = (String)params[k].value;
								if ("targetTransactionality".equals(name) && !"Two-phase".equals(value)) {
									if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
										DefaultLogger.logV("transactionality is not 2pc. skip");
									}
									break;
								}
								
								if ("address".equals(name)) {
									address = value;
								}
								if ("port".equals(name))	{							
									// A non-numeric value throws NumberFormatException, which
									// leaves getProxyInfo and is logged by monitor().
									port = Integer.parseInt(value);
								}
							}
							
							//connect to address:port and change service down to running status
							//if succeeds
							boolean succeeds = false;
							try {
								if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
									DefaultLogger.logN(new StringBuilder().append("try to connect to ").append(address).append(":").append(port).toString());
								}
								// Connecting and closing at once is the whole probe; a port left
								// at -1 makes the Socket constructor throw
								// IllegalArgumentException, which counts as a failure here.
								Socket socket = new Socket(address, port);
								socket.close();
								succeeds = true;
							} catch (Exception e) {
								DefaultLogger.logE(e, new StringBuilder().append("failed to connecto to ").append(address).append(":").append(port).toString());
							}
							
							if (succeeds) {
								try {
									if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
										DefaultLogger.logN(new StringBuilder().append("succeeded to connect to ").append(address).append(":").append(port).toString());
									}
									// Health counters for the application are reset before the
									// server status is written.
									TargetHealthCheckTable.resetHealth(appName, projectName);
									if (infos.length <= i) {
										if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
											DefaultLogger.logT(new StringBuilder().append("current index is larger than server count [").
													append(infos.length).append(":").append(i).append("]. continue").toString());
										}
										continue;
									}
									
									if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
										DefaultLogger.logN(new StringBuilder().append("change server status from down to  running ").append(i).toString());
									}
									//update status and provide alert
									TargetHealthCheckTable.setStatus(appName, i, projectName, 1, true);
									// Sends a getChanged request for this application's AppSystem
									// through RepositoryAgent, then raises a custom-threshold
									// recovery alert.
									ruleChange(appName);
									alert(_componentName, appName, address + ":" + port + " is recovered", Configurator.THRESHOLD_TYPE_CUSTOM, false, null);
								} catch (Exception e) {
									DefaultLogger.logE(e, "failed to change health status");
								}
							}
						} //end if
					} //end if
				}
			} //end for
		}
	}
	
	/*
	 * HealthEvent 
	 */
	private void subscribeHealthEvent() {
		// Guards the static listener so only the first instance creates it.
		if (_sub == null) {
			_sub = new TmaxHealthListener(this);
		}
	}
	

	public void ruleChange(String ruleId) throws Exception {
		String[] sb = new String[1];		
		// With ruleId "APP1" the request is
		// "getChanged:com.galtetia.rule.repository.action.AppSystemAction:APP1".
		sb[0] = new StringBuilder("getChanged:").append(AppSystemAction.class.getName()).append(":").append(ruleId).toString();
		RepositoryAgent r = new RepositoryAgent();
		r.getChanged(sb);
	}
	
	public void reset() {
		DefaultLogger.logW("reset called");
		// close() comes first so the previous connection is released before init() replaces the
		// field.
		close();
		init();
	}
	
	protected void init() {
		DBCommon param = Configurator.getDBCommon();
		
		database = DatabaseFactory.getDatabase(param._DB_TYPE, param, false);
		// The monitor is registered as a status listener both before and after
		// database.init(param).
		database.addStatusListener(this);
		database.init(param);	
		database.addStatusListener(this);
		database.connect();						
		// With auto-commit off, writes made through this connection need an explicit commit.
		database.setAutoCommit(false);		
	} 
	
	private void close() {		
		// Close errors are ignored and the field is always cleared, so init() starts from a null
		// database.
		try {			
			if (database != null)				
				database.close();			
			database = null;		
		}		
		catch (Exception e) {//DoNothing		
		}
	}
	
	private ApplicationInfo[] getAppInfos(String appName) throws ISMException {
		if (mgr == null) {
			mgr = RuleCacheManager.getInstance("");
		}
		
		// The cache is refreshed for this name on every call before it is read, so each check sees
		// current server statuses.
		mgr.refreshAppSystem(appName);
		
		AppSystem sys = mgr.getAppSystem(appName);
		// If the cache has no AppSystem for the name, sys is null and a NullPointerException
		// reaches the caller.
		return sys.getAppInfos();
	}
	
	@Override
	public void sendToDashboard(String arg0, int[] arg1, String[] arg2,
			Object[][] arg3, boolean arg4) {
	}
    
    public static Hashtable getJobs(){
    	// Returns the shared static table itself, so callers' changes are seen by every instance.
    	return _jobs;
    }
    
    public static String getVtparams(){
    	String vtparamString = XportNative.Obj().getenv("VTPARAMS");
    	// Only the text between the first and second "=" is used; a value without "=" makes str[1]
    	// throw ArrayIndexOutOfBoundsException.
    	String[] str = vtparamString.split("=");
    	char[] c = str[1].toCharArray();
    	// Holds 1024 chars; since one char is dropped, a value longer than 1025 chars overflows
    	// the buffer with BufferOverflowException.
    	CharBuffer chBuffer = CharBuffer.allocate(1024);
        for(int i=0, j = c.length;i<j;i++){
            // drop the character at index 34
        	if(i != 34)
        		chBuffer.put(c[i]);
        }
        // flip() moves the limit to the last char written so toString() returns just the copied
        // text.
        chBuffer.flip();
    	return chBuffer.toString().trim();
    	
    }
	

}
