/*
 * Starts one project through the admin library on its own thread and then clears the project's
 * entry from ProjectMonitor's job table. A running project is only started again when its status
 * reports partial running; a stopped one is started server by server, components before source
 * flows. Every failure, errors included, is caught and logged, and the job entry is removed
 * whatever the outcome.
 */
package com.galtetia.bw.util.monitor;

import com.galtetia.bw.beans.BWIntegrationServerBean;
import com.galtetia.bw.util.AdminUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.vitria.fc.object.Obj;
import com.vitria.modeling.common.AdminLib;

import javax.naming.directory.DirContext;

import vtServer.IntegrationServer;
import vtServer.IntegrationServerHelper;

/**
 * 
 * The Project Start Task.
 *
 */
public final class ProjectStartTask implements Runnable
{
    /**
     * Project full path; also the key removed from the job table at the end.
     */
    private String projectName = "";
    private AdminUtil adminUtil = null;

    public ProjectStartTask(AdminUtil util, String project)
    {
        this.adminUtil = util;
        this.projectName = project;
    }

    
    /**
     * Starts the project, or its servers' components and source flows when it is not running.
     */
    public final void run()
    {
        try
        {
            long start = System.currentTimeMillis();
            
          
            if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                DefaultLogger.logN("start project " + projectName + " ");

            DirContext context = null;
 
            // A new directory context is created on each run and used for every admin library call
            // below.
            context = AdminUtil.createInitialContext();
            
            if (AdminLib.isProjectRunning(context, projectName))
			{
            	// A fully running project, any status other than 3, is left as it is.
            	int status = AdminLib.getProjectRunningStatus(context, projectName);
                // 3: partially running
                if (status == 3)
				{
                	AdminLib.startProject(context, projectName, null, false, false);
				}
            } 
            else
            {
            
                // A null list ends in the catch block, which is still followed by the job removal.
                BWIntegrationServerBean[] servers 
                	= this.adminUtil.getIntegrationServers(projectName);

                for (int i = 0; i < servers.length; i++)
                {
                	if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                    	DefaultLogger.logN("Start server : "
                                + servers[i].getName());
                    
                	Obj serverObj = AdminLib.createServer(context, servers[i].getName(), null);
                  
                    IntegrationServer integrationServer =
                    	IntegrationServerHelper.narrow(serverObj);

                    if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                    	DefaultLogger.logN("Start project components : "
                                + projectName);
                        
                    // Components, then source flows, per server; a failure on one server skips the
                    // servers after it.
                    integrationServer.startProjectComponents(projectName);

                    if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                    	DefaultLogger.logN("Start project source flows: "
                                + projectName);
                        
                    integrationServer.startProjectSourceFlows(projectName);
                        
                }

            }
            
            
        }
        catch(Throwable t)
        {
            DefaultLogger.logE(t,"failed to start project " + projectName);
        }

        if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
            DefaultLogger.logN("start project " + projectName + " finished");

        // Outside the try so the entry goes away even after a failure, letting the monitor
        // schedule this project again.
        ProjectMonitor.getJobs().remove(projectName);

    }
}
