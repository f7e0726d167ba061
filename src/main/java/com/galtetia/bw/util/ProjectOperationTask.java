/*
 * Runs a start or stop action for one project on a Runnable, retrying until it finishes or a
 * timeout passes, and keeps a result message for the caller. Each pass of run refreshes the call
 * timeout, looks the project up through the shared AdminUtil context, and calls the admin start or
 * stop operation. Recognized admin exceptions end the loop. Any other exception records a message,
 * waits one second and retries. Call setTimeout before run to change the 30-second default;
 * afterwards, isFinished and getResult report the outcome.
 */
package com.galtetia.bw.util;

import com.galtetia.common.logger.DefaultLogger;
import com.vitria.fc.diag.DiagError;
import com.vitria.modeling.common.AdminLib;
import com.vitria.roi.exchange.CallEnv;

import javax.naming.NameNotFoundException;

final
class ProjectOperationTask implements Runnable {

    private String projectName;
    private String action;
    /**
     * The retry budget in milliseconds, 30000 by default; each pass also casts it to int for
     * CallEnv, so values above Integer.MAX_VALUE do not pass through intact.
     */
    private long timeout;  
    private String message;
    /**
     * Set once run stops retrying, whether by success, a terminal error or the timeout.
     */
    private boolean finished;
    private boolean timedOut;
    private AdminUtil adminUtil;    

    public ProjectOperationTask(AdminUtil adminUtil, String projectName, String action) {
    	this.adminUtil=adminUtil;
        timeout = 30000;
        timedOut = false;
        this.projectName = projectName;
        this.action = action;
    }

    final public void run() {
        long startTime = System.currentTimeMillis();
		while (!finished && !timedOut) {
			long endTime = System.currentTimeMillis();
			
			// Elapsed time is checked only before each attempt, so this check never cuts off an
			// attempt that is already running.
			if (endTime - startTime >= timeout) {
				timedOut = true;
				finished = true;
            
				message = projectName + "을 시작하는 과정에서 타임아웃["+timeout+"]에 도달하였습니다.";
				return;
			}
            
			try {					
					DefaultLogger.logN("timeout : " + timeout);
					
					//timeout 값을 갱신해준다.
					CallEnv.current().milliTimeout((int)timeout);	

					Object entry = null;               						
				    if((entry = adminUtil._context.lookup(projectName)) == null) {
				    	message = projectName + "은 존재하지 않습니다.";
				    	finished = true;
				    }
				    
				    // An action other than start or stop does nothing, but it still ends the loop
				    // when finished is set below.
				    if (action.equalsIgnoreCase("start")) {
						long actionStartTime = System.currentTimeMillis();
						
						boolean isProjectRunning = AdminLib.isProjectRunning(adminUtil._context, projectName);
						
						// For a project that is already running, status 1 only records a message;
						// any other status starts it again, and no timing message is recorded.
						if (isProjectRunning) {
		             
							int status = AdminLib.checkProjectStatus(adminUtil._context, projectName);
							if(status == 1){
		            	
								message = projectName+"은 실행 중입니다.";

							} else { 
		            	
								AdminLib.startProject(adminUtil._context, projectName, adminUtil.logger, false, false);
							}   
		             
							long actionEndTime = System.currentTimeMillis();
						}else{
							AdminLib.startProject(adminUtil._context, projectName, adminUtil.logger, false, false);
							
							long actionEndTime = System.currentTimeMillis();
							message = projectName+"을 시작하는 데 소요된 시간은 총 "+(actionEndTime - actionStartTime)/1000.0+"초입니다."; 
						}
					} else if(action.equalsIgnoreCase("stop")) {
						long actionStartTime = System.currentTimeMillis();						
						boolean isProjectRunning = AdminLib.isProjectRunning(adminUtil._context, projectName);
						
						if(!isProjectRunning){
							message = projectName+"은 중지되어 있습니다.";
		     
							long actionEndTime = System.currentTimeMillis();
						}else{
							AdminLib.stopProject(adminUtil._context, projectName, adminUtil.logger);
		     
							long actionEndTime = System.currentTimeMillis();
							message = projectName+"을 종료하는 데 소요된 시간은 총 "+(actionEndTime - actionStartTime)/1000.0+"초입니다."; 
						}
					} 
					
					// Reached only when no exception was thrown, so one clean pass ends the
					// retries.
					finished = true;
					
				} catch (Exception ex) {
					
					DefaultLogger.logE(ex, projectName + " start error.");
					
					// Only the final else leaves finished false, so only unrecognized exceptions
					// are retried; NameNotFoundException is the only terminal case here that also
					// sets a message.
					if(ex instanceof NameNotFoundException){
						message = projectName+"는 존재하지 않습니다.";
						finished = true;
						
					}else if(ex instanceof AdminLib.BServNotRunningException){
						DefaultLogger.logE("BServ is not running. Start bserv first, and try later");						
						finished = true;
						
					}else if(ex instanceof AdminLib.ProjectRunningException){						
						DefaultLogger.logE("Project[" + projectName + "] already running");
						finished = true;						
						
					}else if(ex instanceof AdminLib.ServerNotStartedException){
						DefaultLogger.logE("Server for [" + projectName + "] is not started. try later");
						finished = true;						
					}else if( ex instanceof DiagError) {
						DefaultLogger.logE("DiagError 발생하여 재시도하지 않습니다.");
						finished = true;						
					}else{
						message = projectName + " 작업 수행에 실패하였습니다.[" + ex.toString()+"]";
						
						DefaultLogger.logE(message + " 다시 시도합니다.");

						// wait before retrying
						try {
							// Every retried failure waits at least one second, so the 30000 ms
							// default allows about thirty retries at most.
							Thread.sleep(1000);
						} catch (Exception intEx) {
							//ignore
						}
					}
				}
		}
	}

	final public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
    
	final public boolean isFinished() {
		return finished;
	}
    
	/**
	 * Null if the run ended in a branch that sets no message, such as BServNotRunningException or
	 * a restart of a project whose status is not 1.
	 */
	final public String getResult() {
		return message;
	}
}
