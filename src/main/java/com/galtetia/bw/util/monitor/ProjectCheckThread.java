/*
 * Confirms that one project is running and, when it is not, raises an alert, inspects the
 * project's integration servers and hands the restart to a background ProjectStartTask. run polls
 * the project's status up to retryCount times, asks the admin utility to start the project when it
 * is only partially running, and sleeps delaySeconds between polls. The thread shares
 * ProjectMonitor's job table with ProjectStartTask: the entry keyed by the project's full path is
 * removed here when the project is found running, and otherwise by the start task once it
 * finishes. The server inspection may run the monitor's extra command against a server before the
 * restart is launched.
 */
package com.galtetia.bw.util.monitor;

import com.galtetia.bw.beans.BWIntegrationServerBean;
import com.galtetia.bw.beans.BWProjectBean;
import com.galtetia.bw.util.AdminUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.util.ProcessRunner;
import com.galtetia.util.monitor.Configurator;

/**
 * Project check thread.
 */
final class ProjectCheckThread extends Thread
{
    /**
     * Owner that supplies the admin utility, the component and monitor names, the exclusion check,
     * the extra command and the alert method.
     */
    private ProjectMonitor monitor = null;
    private int retryCount = 3;
    /**
     * Pause after each poll that did not find the project running; with the defaults a down
     * project is declared after three polls and about 30 seconds of sleeping.
     */
    private int delaySeconds = 10;

    private BWProjectBean project;

    /**
     * Constructor.
     * @param monitor
     * @param project
     */
    public ProjectCheckThread(ProjectMonitor monitor,BWProjectBean project)
    {
      super();
      this.monitor=monitor;
      this.project=project;
    }

    /**
     * Runnable method.
     * @see java.lang.Runnable#run()
     */
    public final void run()
    {
        int count = 0;
        boolean active=true;
        
        while(count < this.retryCount)
        {
            // Status 1 means running and 3 partially running, as the checks below use them; any
            // other value counts as not running.
            int status = monitor._util.checkProject(project.getFullPath(),10000);
            // 1: running
            if(status == 1)
            {
                active=true;
                if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL)
                    DefaultLogger.logN("project is started["+(count+1)+"]" + project.getName());
                
                // Leaving before the sleep means a running project is confirmed without any delay.
                break;  
            }
            else
            {
                active=false;
                if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL)
                    DefaultLogger.logN("project is not started["+(count+1)+"]" + project.getName());
                
                // 3: partially running
                if(status == 3)
                {
                    try
                    {
                        // Only a partial start is pushed here; a fully stopped project is left to
                        // ProjectStartTask after the retries.
                        monitor._util.startProject(project.getFullPath());
                        
                    }
                    catch(Exception e)
                    {
                        DefaultLogger.logE(e, "failed to start partially started project");
                    }
                }
            }

            try
            {
                Thread.sleep(this.delaySeconds * 1000);
            }
            catch(Exception ignore)
            {
                // An interrupted sleep ends polling early and the last status decides, so an
                // interruption after a failed poll still leads to the alert and restart.
                break;
            }
            count ++;
        }

        if(active)
        {
            // Removing the entry lets the monitor schedule another check for this project.
            ProjectMonitor.getJobs().remove(project.getFullPath());
            return;
        }

        // The alert is raised before the server inspection and restart, with the custom threshold
        // type and the message built for value 0.
        monitor.alert(monitor._componentName, project.getFullPath(), 
                monitor.getAlertMessage(project.getName(), 0),
                Configurator.THRESHOLD_TYPE_CUSTOM, false, null);

        // Runs on this thread, so any process command finishes or times out before the start task
        // begins.
        checkIntegrationServers(project.getFullPath());
        // The start task removes the job entry itself when done, which is why this path does not
        // remove it.
        Runnable r = new ProjectStartTask(monitor._util, project.getFullPath());
        Thread t = new Thread(r);
        t.start();
    }
    
    /**
     * Checks each non-excluded integration server of the project; only when the project has
     * exactly one server are the other projects on it examined, and that server's process command
     * is run if none of them is running. With several servers it only logs. A null server list
     * ends the method, and any failure is logged rather than thrown.
     */
    private void checkIntegrationServers(String project)
    {
        if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
            DefaultLogger.logN(monitor._monitorName + " checkIS() for project ["
                    + project + "]");

        try
        {
          BWIntegrationServerBean[] servers =
                  monitor._util.getIntegrationServers(project);

          if(servers == null)
          {
              if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL)
                    DefaultLogger.logN(monitor._monitorName +" no server list for ["+project+"]");
              return;
          }

          // Counts every listed server, including those skipped as excluded below.
          int count = servers.length;
          if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL)
              DefaultLogger.logN(monitor._monitorName
                          + " project [" + project + "] contains ["+count + "] integration servers.");

          if(count > 1 && DefaultLogger.getLevel() >=DefaultLogger.NORMAL)
              DefaultLogger.logN(monitor._monitorName
                      + " project[" + project + "] has multiple containers. just notification");

          for(int i = 0; i < servers.length ; i++)
          {
             if(monitor.isExcluded(servers[i].getName()))
                 continue;
             
              // check integration server
              long start = System.currentTimeMillis();
              // Stays 0 when the check throws, and 0 is then what gets logged as the status name.
              int status = 0;
              try
              {
                   status = monitor._util.checkIntegrationServer(servers[i].getName());
              }
              catch(Exception e)
              {
                  DefaultLogger.logE(e, "failed to check integration server ");
              }
              long end = System.currentTimeMillis();
              if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                  DefaultLogger.logN("["+((end - start)/1000.0)
                        +"]check status of [" + servers[i].getName() + "]["
                        + AdminUtil.getStatusName(status) + "] finished");

              // A single-server project's server is only acted on when no project on it, this one
              // included, reports status 1.
              if(count == 1)
              {
                  boolean allStopped = true;
                  
                 try
                 {
                     String[] projects =
                        monitor._util.getProjectsOnServer(servers[i].getName());
                     // A null project list leaves allStopped true, which leads to the process
                     // command.
                     for(int x = 0; projects != null && x < projects.length; x ++)
                     {
                         int status1 = monitor._util.checkProject(projects[x]);
                         // 1: running
                         if(status1 == 1)
                         {
                             if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                                 DefaultLogger.logN(monitor._monitorName
                                        + " project[" + projects[x]
                                        + "] running on the server [" 
                                        + servers[i].getName() + "] is running");
                             allStopped = false;
                         }
                     }
                 }
                 catch(Exception e1)
                 {
                     // A failure while listing or checking leaves allStopped at its last value, so
                     // the process command can still follow.
                     DefaultLogger.logE(e1, "failed to check projects on integration server "
                                + servers[i].getName());
                 }

                 if(allStopped)
                 {
                    if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                    {
                          DefaultLogger.logN(monitor._monitorName
                                  + " no project running on the server ["
                                  + servers[i].getName() + "] is running");

                        DefaultLogger.logN("check process and kill first "
                                    + servers[i].getName());
                    }
                        
                       
                        killProcess(servers[i].getName());

                  }
                  else
                  {
                       if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                           DefaultLogger.logN(monitor._monitorName
                                + " not all projects running on the server [" 
                                + servers[i].getName() + "] are stopped. stop checking server");
                  }
              }
             
             
              
          }
      }
      catch(Exception e)
      {
          DefaultLogger.logE(e, "failed to checking integration server");
      }
    }

    /**
     * Builds a command from the monitor's extra setting, a space and the last path segment of the
     * server name, so "/domain/srv1" gives "srv1", runs it and waits for its output handler; a
     * blank or null extra setting returns without running anything.
     */
    private void killProcess(final String server)
    {
        String name = null;
        name = server.substring(server.lastIndexOf("/") + 1);
        
        String extra = this.monitor._extra;
        
        String command = null;
        String[] args = new String[1];
        if(extra != null && extra.trim().length() != 0)
		{
		    command = extra;

            
		    args[0] = " " + name;
            // Runs once, appending the name a single time.
            for (int i = 0; i <= 0; i++)
            {
                command += args[0];
            }
        }
		else
            return;
        
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
		    DefaultLogger.logN("checkProcess command : " + command);
        
        
        try
        {
            // Runtime.exec(String) splits the command on whitespace, so the extra setting may
            // carry its own arguments.
            Process p = Runtime.getRuntime().exec(command);
            
            ProcessRunner runner = new ProcessRunner(p);

            Thread t = new Thread(runner);
            t.start();

            // Waits at most 60 seconds for the runner; after that the method returns without
            // stopping the process or the runner thread.
            t.join(60000L);
        }
        catch(Exception e1)
        {
            DefaultLogger.logE(e1,"failed to check process [" + command + "]");
        }

    }

}
