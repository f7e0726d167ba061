/*
 * Command-line starter and stopper for one project, using a retry loop. Its arguments are the
 * project name, start or stop, and an optional per-attempt timeout in milliseconds. Each pass
 * looks the project up in a directory context held in a static field. It then restarts the
 * project, starts it through each integration server's components and source flows, or stops it,
 * and records a status message that is logged at the end. Failures other than a missing name or a
 * stopped BServ wait five seconds and retry, and the loop gives up once timeout times retryCount
 * milliseconds have passed.
 */
package com.galtetia.bw.util;

import com.galtetia.bw.beans.BWIntegrationServerBean;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.vitria.diag.DiagLoggerManager;
import com.vitria.fc.diag.TextFileLogger;
import com.vitria.fc.object.Obj;
import com.vitria.modeling.common.AdminLib;
import com.vitria.roi.exchange.CallEnv;

import javax.naming.NameNotFoundException;
import javax.naming.directory.DirContext;

import vtServer.IntegrationServer;
import vtServer.IntegrationServerHelper;

public class ProjectStarter {

	private static DirContext context = null;
	private String projectName;
	private String command;
	/**
	 * Per-attempt timeout in milliseconds, replaced by args[2] when it parses.
	 */
	private long timeout = 30000;
	private boolean done;
	private boolean timedOut = false;
	private String status;
	/**
	 * Taken from the monitor.retry system property, default 5; with the default timeout the loop
	 * gives up after 150000 ms.
	 */
	private int retryCount = Integer.getInteger("monitor.retry", 5);
	private TextFileLogger logger = DiagLoggerManager.consoleLogger();
	
	private ProjectStarter(String projectName, String command) {
		this.projectName = projectName;
		this.command = command;
	}
	
	public static void main(String[] args) {
		try {
			Common.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// args[0] and args[1] are required; with fewer arguments main ends with an exception here.
		ProjectStarter starter = new ProjectStarter(args[0], args[1]);
		
		try {
			// A missing or non-numeric third argument keeps the 30000 ms default.
			long l = Long.parseLong(args[2]);		
			starter.timeout = l;
		} catch (Exception e) {
			; // ignore
		}
		
		try {
			// If this fails, context stays null, each lookup then throws, and the pass is retried
			// until the overall limit.
			context = AdminUtil.createInitialContext();
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
		
		long begin = System.currentTimeMillis();
		
  	while (!starter.done) {
  		if (starter.timedOut) break;
  		
  		long now = System.currentTimeMillis();
  		long diff = now - begin;
  		
  		// The limit counts all passes together: a timeout of 10000 with retryCount 3 stops the
  		// loop once 30000 ms have elapsed since begin.
  		if (diff >= starter.timeout * starter.retryCount) {
  			starter.timedOut = true;
  			starter.done = true;
  			starter.status = starter.projectName+"을 시작하는 과정에서 타임아웃["+starter.timeout+"]에 도달하였습니다.";
  			break;
  		} 
  		
  		try {
				// Applies the per-attempt timeout to the current call environment; the cast to int
				// wraps values above Integer.MAX_VALUE.
				CallEnv.current().milliTimeout((int)starter.timeout);
					
  			Object obj;
  			
  			obj = context.lookup(starter.projectName);
  			
  			if (obj == null) {
  				starter.status = starter.projectName+"은 존재하지 않습니다.";
  				starter.done = true;
  			}
  			
  			if (starter.command.equalsIgnoreCase("start")) {
	  			long start = System.currentTimeMillis();
	  			
	  			// A running project whose status is 3 is started again; any other status only
	  			// records that the project is already running.
	  			if (AdminLib.isProjectRunning(context, starter.projectName)) {
	  				int status = AdminLib.getProjectRunningStatus(context, starter.projectName);
	  				if (status == 3) {
	  					AdminLib.startProject(context, starter.projectName, starter.logger, false, false);
	  				} else {
	  					starter.status = starter.projectName+"은 실행 중입니다.";
	  				}
	  			} else {
	  				// start server
	  				AdminUtil adminUtil = new AdminUtil();
	  				// Not running: each integration server of the project is created and told to
	  				// start the project's components and then its source flows, and the elapsed
	  				// seconds go into status.
	  				adminUtil.initialize();
		  			BWIntegrationServerBean[] servers = adminUtil.getIntegrationServers(starter.projectName);
		  			
		  			for (int i = 0; i < servers.length; ++i) {
		  				DefaultLogger.logN("Start server : "+servers[i].getName());
		  				Obj o = AdminLib.createServer(context, servers[i].getName(), starter.logger);
		  				
		  				IntegrationServer aServer = IntegrationServerHelper.narrow(o);
		  				
		  				DefaultLogger.logN("Start project components : "+starter.projectName);
		  				aServer.startProjectComponents(starter.projectName);
		  				DefaultLogger.logN("Start project source flows: "+starter.projectName);
		  				aServer.startProjectSourceFlows(starter.projectName);
		  			}
		  			
		  			long end = System.currentTimeMillis();
		  			double sec = (end - start) / 1000.0;
		  			starter.status = starter.projectName+"을 시작하는 데 소요된 시간은 총 "+sec+"초입니다.";
	  			}
	  			
	  			int status = AdminLib.getProjectRunningStatus(context, starter.projectName); 
	  			
	  			// Only status 1 completes a start; any other value repeats the loop at once,
	  			// without the five-second pause, bounded only by the overall limit.
	  			if (status != 1) {
	  				DefaultLogger.logN("Project "+starter.projectName+" is not started. Try again");
	  				continue;
	  			}
	  			
	  		} else if (starter.command.equalsIgnoreCase("stop")) {
	  			long start = System.currentTimeMillis();
	  			if (!AdminLib.isProjectRunning(context, starter.projectName)) {
	  					starter.status = starter.projectName+"은 중지되어 있습니다.";
	  			} else {
	  				AdminLib.stopProject(context, starter.projectName, starter.logger);
		  			long end = System.currentTimeMillis();
		  			double sec = (end - start) / 1000.0;
		  			starter.status = starter.projectName+"을 종료하는 데 소요된 시간은 총 "+sec+"초입니다.";	
	  			} 	  				  		
	  		}
	  		// Reached after a stop, or after a start that reports status 1, and ends the loop.
	  		starter.done = true;
  		} catch (Exception e) {
  			// A missing name ends the loop at once. A BServ-not-running exception keeps its
  			// failure status and breaks out. Any other exception is logged and retried after five
  			// seconds.
  			if (e instanceof NameNotFoundException) {  			
  				starter.status = starter.projectName+"는 존재하지 않습니다.";
  				starter.done = true;  		
  			} else {
  				starter.status = starter.projectName+" 작업 수행에 실패하였습니다.["+e.toString()+"]";
  				
  				if (e instanceof AdminLib.BServNotRunningException) {
  					DefaultLogger.logE("BServ is not running... Start bserv and try later");
  					break;
  				} else {
		  			DefaultLogger.logE(e, starter.status+" 다시 시도합니다.");
		  			
		  			try {
		  				Thread.sleep(5000);
		  			} catch (Exception ee) {
		  				;
		  			}
  				}
  			}
  		}  		
  	}
  	
  	DefaultLogger.logN(starter.status);
	}

}
