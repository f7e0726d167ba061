/*
 * Checks deferred jobs for each domain and raises time-threshold alerts for running jobs.
 * monitor() calls init() until it succeeds once for this instance. init() connects, loads the
 * inherited domain list and builds one JobListManager per domain, so ms[i] pairs with domains[i].
 * Each monitor() pass then reads every manager's job list and alerts on how far each selected
 * running job is past its interval.
 */
package com.galtetia.bw.util.monitor;

import com.galtetia.agent.deferred.Job;
import com.galtetia.agent.deferred.JobListManager;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.util.monitor.Configurator;
import com.galtetia.util.monitor.impl.DFDMonitor;

public class BWDFDMonitor extends DFDMonitor
{
  public BWDFDMonitor ()
  {
    _componentName = "DFD";
    _monitorName = "DFD";
  }

  private void init ()
  {
    // isInit is set only after every step below succeeds, so a failed connect or class load is
    // tried again on the next monitor() call.
    if (isInit) return;
    try
    {
      connect();

      getInfo();

      // With no domains, ms stays null and monitor() has nothing to check.
      if (domains != null)
      {
        ms = new JobListManager[domains.length];
        for (int i = 0; i < ms.length; i++)
        {
          // The manager type is chosen at run time from listManagerClass, and each domain gets its
          // own instance.
          ms[i] = (JobListManager) Class.forName(listManagerClass).newInstance();

          if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("set manager : " + domains[i].getManageName());

          ms[i].setManagerPath(domains[i].getManageName());
        }
      }
      isInit = true;
    }
    catch (Exception e)
    {
      DefaultLogger.logE(e, "failed to initialize DFD monitor");
    }
  }

  public void monitor()
  {
    DefaultLogger.logN("{} monitor start.", this.getClass().getName());

    Job[] job;

    try
    {
      if (!isInit) init();

      // An exception from any manager ends the whole pass, so later managers wait for the next
      // call.
      for (int i = 0; ms != null && i < ms.length; i++)
      {
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN ("get job list from  : " + domains[i].getManageName());

          job = ms[i].getJobList();

          for (int j = 0; j < job.length; j++)
          {
            if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT ("job state [" + job[j].getJobId() + " " + job[j].getState() + " " + job[j].getSequence() + " " + job[j].getBizDate() + " " + job[j].getEnteredTime() + " ");

            long enteredTime     = job[j].getEnteredTime();
            // Milliseconds past the job's interval, with getInterval() scaled by 1000 as seconds;
            // a job entered 100,000 ms ago with interval 30 gives 100000 - 30000 = 70000.
            long exceedInterval = (System.currentTimeMillis() - enteredTime) - job[j].getInterval() * 1000;

            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN ("send alert for " + job[j].getJobId());

            // Only running jobs are alerted, and only when they are not excluded and are also
            // included.
            if ("run".equals(job[j].getState()))
            {
              if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                DefaultLogger.logN ("check if job is included or not");

              if (!isExcluded(job[j].getJobId()))
              {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                  DefaultLogger.logN ("check if job is excluded or not");

                if (isIncluded(job[j].getJobId()))
                {
                  if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV ("job state [" + job[j].getJobId() + " " + job[j].getState() + " " + job[j].getSequence() + " " + job[j].getBizDate() + " " + job[j].getEnteredTime() + " " + new Double(exceedInterval / 1000));

                  // exceedInterval / 1000 is long division before boxing, so 70500 ms reports 70.0
                  // seconds; a job still inside its interval reports a negative value.
                  alert(_componentName, job[j].getJobId(), new Double(exceedInterval / 1000), Configurator.THRESHOLD_TYPE_TIME, false, null);
                }
              }
            }
          }
      }
    }
    catch (Exception e)
    {
      DefaultLogger.logE(e, "failed to get job list");
    }
  }

  protected String listManagerClass = "com.galtetia.bw.deferred.BWJobListManager";
  protected JobListManager[] ms;

  /**
   * Per instance, so every instance runs init() and builds its own ms.
   */
  private boolean isInit = false;
}
