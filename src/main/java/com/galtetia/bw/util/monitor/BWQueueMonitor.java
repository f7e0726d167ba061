/*
 * Polls BW queues through AdminUtil and raises alerts on queue depth and on how long the oldest
 * event has waited, then stores one row per queue for the dashboard. The queue list is cached in
 * static fields shared by all instances and refreshed every interval seconds. The AdminUtil
 * connection belongs to each instance and is created on first use. Rows follow qm_columns: host,
 * queue, event count or "excluded", oldest time and check time.
 */
package com.galtetia.bw.util.monitor;

import VTScalableChannel.NoEvent;
import VTScalableChannel.Queue;
import VTScalableChannel.QueueInfo;

import com.galtetia.bw.util.AdminUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.monitor.Configurator;
import com.galtetia.util.monitor.ISMMonitor;
import com.galtetia.util.monitor.hibernate.Mqueue;
import com.galtetia.util.monitor.hibernate.MqueueHome;

import java.util.Calendar;
import java.util.Date;

public class BWQueueMonitor extends ISMMonitor
{

  public BWQueueMonitor ()
  {
    _componentName = "QUEUE";
    _monitorName   = "QUEUE";
  }

  public void sendToDashboard (String key, int[] idIdx, String[] columns, Object[][] values, boolean isPreserved)
  {
    MqueueHome home = new MqueueHome();
    Mqueue base = null;
    // Each row is copied into a new Mqueue by column name through setValue and added one at a
    // time.
    for (int i = 0; i < values.length; i++)
    {
      base = new Mqueue();
      setValue(columns, values[i], base);
      home.add(base);
    }
  }

  public void monitor ()
  {
    DefaultLogger.logN ("BWQueueMonitor monitor start.");

    // If initialize() fails, adminutil is cleared so that the next call tries again.
    if (adminutil == null)
    {
      adminutil = new AdminUtil();
      try
      {
        adminutil.initialize();
      }
      catch (Exception e)
      {
        DefaultLogger.logE(e, "failed to initialize BW Queue Monitor");
        adminutil = null;
        return;
      }
    }

    long now = System.currentTimeMillis();

    try
    {
      // On the first run lastUpdated is set to now, so the list is loaded only because queues is
      // null.
      if (lastUpdated == 0) lastUpdated = System.currentTimeMillis();

      // With interval 300 and lastUpdated at 1,000,000 ms, the list is reloaded once now reaches
      // 1,300,000; a failure keeps the old list and skips this pass.
      if (queues == null || ((lastUpdated + interval * 1000) <= now))
      {
        queues = adminutil.listallQueue();
        lastUpdated = now;
      }
    }
    catch (Exception e)
    {
      DefaultLogger.logE(e, "failed to get queue list from ldap..");
      return;
    }

    Object[][] values = new Object[queues.length][qm_columns.length];
    for (int i = 0; i < queues.length; i++)
    {
      values[i] = new Object[qm_columns.length];

      values[i][0] = getHost();
      values[i][1] = queues[i];

      // Starts as the check time and is replaced by the oldest event's arrival only when events
      // are waiting.
      values[i][3] = Utility.getFormattedDate("yyyyMMddHHmmss", new Date());

      if (isExcluded(queues[i]))
      {
        // Excluded queues raise no alerts and get no lastupdated value.
        values[i][2] = "excluded";
      }
      else
      {
        QueueInfo info = null;

        try
        {
          info = adminutil.getQueueInfo(queues[i]);
        }
        catch (Exception e)
        {
          DefaultLogger.logE(e, "failed to get queue info for " + queues[i]);
        }

        // When queue info could not be read, pevent and lastupdated stay null for this row.
        if (info != null)
        {
          Queue queue = adminutil.getQueue(queues[i]);

          long arrivalTime = 0;

          values[i][2] = Integer.toString(info.numEvents);

          if (DefaultLogger.getLevel () >= DefaultLogger.TRACE) DefaultLogger.logT ("check queue [" + queues[i] + "][" + info.numEvents + "]");

          if (info.numEvents > 0)
          {
            try
            {
              // May throw NoEvent, which is only traced, and the count alert below still fires.
              arrivalTime = queue.arrivalTime(info.oldest);
              Calendar cal = Calendar.getInstance();
              cal.setTimeInMillis(arrivalTime);
              values[i][3] = Utility.getFormattedDate("yyyyMMddHHmmss", cal.getTime());

              now = System.currentTimeMillis();

              long exceedInterval = (now - arrivalTime);

              // Age in whole seconds, so an arrival 125,900 ms ago reports 125.0.
              alert(_componentName, queues[i], new Double(exceedInterval / 1000), Configurator.THRESHOLD_TYPE_TIME, false, null);
            }
            catch (NoEvent noEvent)
            {
              if (DefaultLogger.getLevel () >= DefaultLogger.TRACE) DefaultLogger.logT ("[" + queues[i] + "]no event : [" + info.numEvents + "][" + info.numUnavailable + "]");
            }

            if (info.numEvents > 0)
              alert(_componentName, queues[i], new Double(info.numEvents), Configurator.THRESHOLD_TYPE_COUNT, false, null);
          }
          else if (info.numEvents == 0 && info.numUnavailable > 0)
          {
            try
            {
              // With no available events but some unavailable ones, the arrival time is read at
              // info.oldest minus numUnavailable, and poldest keeps the check time.
              arrivalTime = queue.arrivalTime(info.oldest - info.numUnavailable);

              now = System.currentTimeMillis();

              long exceedInterval = (now - arrivalTime);

              alert(_componentName, queues[i], new Double(exceedInterval / 1000), Configurator.THRESHOLD_TYPE_TIME, false, null);
            }
            catch (NoEvent noEvent)
            {
              if (DefaultLogger.getLevel () >= DefaultLogger.TRACE) DefaultLogger.logT ("[" + queues[i] + "]no event : [" + info.numEvents + "][" + info.numUnavailable + "]");
            }
          }
          else
          {
            try
            {
              // Same arrival lookup as the branch above, but the alert passes threshold type 2.
              arrivalTime = queue.arrivalTime(info.oldest - info.numUnavailable);

              now = System.currentTimeMillis();

              long exceedInterval = (now - arrivalTime);

              alert(_componentName, queues[i], new Double(exceedInterval / 1000), 2, false, null);
            }
            catch (NoEvent noEvent)
            {
              if (DefaultLogger.getLevel () >= DefaultLogger.TRACE) DefaultLogger.logT ("[" + queues[i] + "]no event : [" + info.numEvents + "][" + info.numUnavailable + "]");
            }
          }

          values[i][4] = Utility.getFormattedDate("yyyyMMddHHmmss", new Date());
        }
      }
    }

    // Columns 0 and 1, host and queue, are passed as the key indexes.
    sendToDashboard (qm_name, new int[] { 0, 1 }, qm_columns, values, false);
  }

  /**
   * Static, so the cached list and its refresh time are shared across instances.
   */
  private static String[] queues = null;
  private static long lastUpdated = 0;
  private static int interval = 300;
  private String qm_name = "mqueue";
  private String[] qm_columns = {"phost", "pqueue", "pevent", "poldest", "lastupdated"};
  private AdminUtil adminutil = null;
}
