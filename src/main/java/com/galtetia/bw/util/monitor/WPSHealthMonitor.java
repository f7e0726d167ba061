/*
 * Scans projects on a schedule and, for each application whose servers are marked down, runs a
 * JNDI lookup against the matching target EJB proxy; a lookup that passes within 10 seconds leads,
 * after a further 10 second wait, to the server being marked running, a repository notice and a
 * recovery alert. monitor() refreshes a static project list at most every 300 seconds and calls
 * getProxyInfo for each project that passes the include and exclude filters. getProxyInfo takes an
 * application name of at most 12 chars from the source proxy path and pairs target EJB proxies
 * with servers in order. Each lookup runs on its own JndiTargetChecker thread so a hung lookup
 * cannot stall the scan past its time limit.
 */
package com.galtetia.bw.util.monitor;

import com.galtetia.bw.agent.type.RepositoryAgent;
import com.galtetia.bw.beans.BWProjectBean;
import com.galtetia.bw.beans.BWProxyBean;
import com.galtetia.bw.util.AdminUtil;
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
import com.vitria.roi.javanative.XportNative;

import java.nio.CharBuffer;
import java.sql.PreparedStatement;
import java.util.Hashtable;

public class WPSHealthMonitor extends ISMMonitor implements ConnectionStatusListener{
	
	private AdminUtil _util;
	/**
	 * Zero means never set; the first monitor() call stamps it, and the null _projects triggers
	 * the first load.
	 */
	private static long lastUpdated 				= 0;
	/**
	 * Seconds; monitor() converts to milliseconds, so 300 means a refresh every 300,000 ms.
	 */
	private static int  interval 				= 300;
	private static BWProjectBean [] _projects;
	/**
	 * Indexed in step with _projects; rebuilt with every entry true on each refresh.
	 */
	private static boolean [] _startables;
	private static Hashtable _jobs               = new Hashtable();
	protected String _connectorClass;
	protected String _portPrefix                 = "outPort";
	
	/**
	 * Created once and shared by all instances; getProxyInfo asks it whether a server index is
	 * down.
	 */
	private static WPSHealthListener _sub;
	
	protected CommonDatabase database;
	protected PreparedStatement pstmt = null;
	protected static RuleCacheManager mgr;
	
	public WPSHealthMonitor() {
		super();
		_componentName = "WepsphereHC";
		_monitorName = "WebSphere HC";
		_util = new AdminUtil();
		
		try {
			Common.init();
			_util.initialize();
			subscribeHealthEvent();
		} catch (Exception e) {
			// Failures are only logged, so the object exists even if the listener was never
			// created.
			DefaultLogger.logE(e, "failed to initialize BW Project Monitor");
		}
	}
	
	public void monitor() {
		long currentTimeMillis = System.currentTimeMillis();
		try {
			if (lastUpdated == 0) {
				lastUpdated = System.currentTimeMillis();
			}
			
			// The list reloads when it was never loaded or the period has run out; a failed load
			// keeps the old list but skips this round.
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
			return;	// will try again after next interval
		}
        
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
        		// Caught per project so later projects are still checked.
        		DefaultLogger.logE(e, new StringBuilder().append("fail to check project ").append(_projects[i].getName()).toString());
        	}
        } //end for
	}
	
	public void getProxyInfo(String projectName) throws Exception {
		BWProxyBean[] proxies = _util.getProxies(projectName);
		String appName = null, ejbPath;
		// A project with no proxies is not checked.
		if(proxies != null && proxies.length > 0){
			for (int i=0; proxies != null && i<proxies.length; i++) {
				if (proxies[i].isSource()) {
					String path = proxies[i].getPathName();
					int index;
					if ((index = path.lastIndexOf("/")) != -1) {
						appName = proxies[i].getPathName().substring(index+1);
					}
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN(proxies[i].isSource() + ":" + proxies[i].getName() + ":" + appName);
					}
				}
				// Names are cut to 12 chars: "ORDERSERVICE01" becomes "ORDERSERVICE"; the last
				// source proxy with a slash in its path supplies the name.
				if(appName != null && appName.length() > 12)
					appName = appName.substring(0,12);
			}
		}else{
			return;
		}
		// If no source proxy gave an application name, the method returns without checking.
		if (appName == null || appName.trim().length() <= 0) {
			return;
		}
		// check appsystem to see if current health status is down
		ApplicationInfo infos[] ;
		try {
			infos = getAppInfos(appName);
		} catch (Exception e) {
			DefaultLogger.logE(e, new StringBuilder().append("failed to get application info from repository[").append(e.getMessage()).append("]").toString());
			return;
		}
		
		/* order necessary to match outPort1 (first connector) to first server */
		int serverCount = 0;
	
		// Target EJB proxies are matched to servers in order. serverCount advances once per
		// running server and once per checked down server.
		for (int j=0; proxies != null && j<proxies.length; j++){
			if(!proxies[j].isSource()) {
				if(proxies[j].getProxyType() == BWProxyBean.EJB_PROXY){
					boolean isDown = true;
					// Same test as the connector version: a server counts as down when its status
					// is 0 or the listener reports it down.
					if (infos[serverCount].getHealthStatus() != 0 && _sub.isSystemDown(appName, serverCount) == false) {
						isDown = false;
					}
					
					if (!isDown) {
						serverCount++;
						continue;
					}
					
					DefaultLogger.logN(infos[serverCount].getSvrId() + " is down. start connection checking");
					String url = proxies[j].getJndiUrl(); 
					ejbPath = proxies[j].getPathName();				
					String factory = proxies[j].getFactoryName();
					// Blocks for up to about 10 seconds while the lookup thread runs.
					boolean checkResult = check(url, ejbPath, factory);
					
					if (checkResult) {
						try {
							if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger.logN(new StringBuilder().append("succeeded to check ejb on ").append(url).append(", ").append(ejbPath).append(" of ").append(projectName).toString());
							}
							TargetHealthCheckTable.resetHealth(appName, projectName);
							if (infos.length < serverCount) {
								if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
									DefaultLogger.logT(new StringBuilder().append("current index is larger than server count [").
											append(infos.length).append(":").append(serverCount).append("]. continue").toString());
								}
								continue;
							}
							/* wait for 10 seconds before updating status */
							if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger.logN(new StringBuilder().append("wait 10 seconds before changing status of ").append(serverCount).toString());
							}
							// An interruption here is caught by the same handler, so the status is
							// left unchanged and only an error is logged.
							Thread.sleep(10000);
							if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger.logN(new StringBuilder().append("change server status from down to  running ").append(serverCount).append(" of ").append(appName).append(" in ").append(projectName).toString());
							}
							// Status 1 is written for this server index, matching the running log
							// text.
							TargetHealthCheckTable.setStatus(appName, serverCount, projectName, 1, true);					
							ruleChange(appName);
							alert(_componentName, appName, url + ":" + ejbPath + " is recovered", Configurator.THRESHOLD_TYPE_CUSTOM, false, null);
						} catch (Exception e) {
							DefaultLogger.logE(e, "failed to change health status");
						}
					} //end if
					// serverCount is advanced after every check, so the next EJB proxy uses the
					// next server index.
					serverCount++;
				}
			}
		}//end for
	}
	
	/**
	 * Runs one JNDI lookup on a separate thread and returns its result after at most about 10
	 * seconds.
	 */
	private boolean check(String url, String jndiName, String factory) {
		
		JndiTargetChecker checker = new JndiTargetChecker(this, url, jndiName, factory);
		checker.start();
		
		try {
			// Waits at most 10,000 ms; if the thread is still running, the result is whatever the
			// checker holds at that moment.
			checker.join(10000);
		} catch (Exception e) {
			DefaultLogger.logE(e, "interrupted...");
		}
		
		// Also read after an interrupted join, so an interruption does not skip the result.
		return checker.getCheckPassed();

	}

	
	/*
	 * HealthEvent 
	 */
	private void subscribeHealthEvent() {
		if (_sub == null) {
			// Guards the static listener so it is created only by the first instance.
			_sub = new WPSHealthListener(this);
		}
	}
	

	public void ruleChange(String ruleId) throws Exception {
		String[] sb = new String[1];		
		// Builds the single request "getChanged:" + AppSystemAction class name + ":" + ruleId.
		sb[0] = new StringBuilder("getChanged:").append(AppSystemAction.class.getName()).append(":").append(ruleId).toString();
		RepositoryAgent r = new RepositoryAgent();
		r.getChanged(sb);
	}
	
	public void reset() {
		DefaultLogger.logN("WPSHealthMonitor : database reset called");
		close();
		// The old connection is closed before init() opens a new one in its place.
		init();
	}
	
	protected void init() {
		DBCommon param = Configurator.getDBCommon();
		
		database = DatabaseFactory.getDatabase(param._DB_TYPE, param, false);
		// The listener is added both before and after database.init(param); auto-commit is then
		// turned off.
		database.addStatusListener(this);
		database.init(param);	
		database.addStatusListener(this);
		database.connect();						
		database.setAutoCommit(false);		
	} 
	
	private void close() {		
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
		
		// Refreshing before the read makes each check use current server statuses; a missing
		// AppSystem gives a NullPointerException.
		mgr.refreshAppSystem(appName);
		
		AppSystem sys = mgr.getAppSystem(appName);
		return sys.getAppInfos();
	}
	
	@Override
	public void sendToDashboard(String arg0, int[] arg1, String[] arg2,
			Object[][] arg3, boolean arg4) {
	}
    
    public static Hashtable getJobs(){
    	// Returns the live static table, shared by all instances.
    	return _jobs;
    }
    
    public static String getVtparams(){
    	String vtparamString = XportNative.Obj().getenv("VTPARAMS");
    	// Only the part between the first and second "=" is kept; with no "=", str[1] throws.
    	String[] str = vtparamString.split("=");
    	char[] c = str[1].toCharArray();
    	// The 1024-char buffer takes values of up to 1025 chars, as one is dropped; longer ones
    	// overflow.
    	CharBuffer chBuffer = CharBuffer.allocate(1024);
        for(int i=0, j = c.length;i<j;i++){
            // drop the character at index 34
        	if(i != 34)
        		chBuffer.put(c[i]);
        }
        chBuffer.flip();
    	return chBuffer.toString().trim();
    	
    }
	

}
