/*
 * Reads and updates application health status in the rule database, and announces each status
 * change on a publish channel. Both public methods borrow a connection from the ConnectionManager2
 * pool under the rule.db.resource key and release it in their finally block. getHealthInfo wraps
 * each ApplicationInfo row of a system in a HealthCheckInfo. setHealthInfo maps a numeric status
 * to a one-letter code, updates the row, publishes a serialized HealthCheckRequest and only then
 * commits.
 */
package com.galtetia.bw.health;

import com.galtetia.bw.util.ChannelEventPublisher;
import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.health.HealthCheckInfo;
import com.galtetia.health.HealthCheckRequest;
import com.galtetia.online.target.exception.HealthCheckException;
import com.galtetia.online.target.health.IHealthCheckLinker;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.loader.dao.system.ApplicationInfoDAO;

public class BWHealthCheckLinker implements IHealthCheckLinker 
{
  private ConnectionManager2 dbManager;

  public BWHealthCheckLinker ()
  {
    dbManager = ConnectionManager2.getInstance ();
  }

  public HealthCheckInfo[] getHealthInfo (String commonSystemId, 
                                           String appName)
    throws HealthCheckException
  {
    CommonDatabase db = null;
    HealthCheckInfo[] checkInfo = null;
    try
    {
      db = getRuleConnection ();

      // An empty DAO result gives an empty array. Any failure, including getting the connection,
      // is rethrown as a HealthCheckException that carries the system id.
      ApplicationInfoDAO appDAO = new ApplicationInfoDAO(db);
      ApplicationInfo[] appInfos = appDAO.getApp(commonSystemId);

      checkInfo = new HealthCheckInfo[appInfos.length];

      for (int i = 0; i < checkInfo.length; i++)
      {
        checkInfo[i] = new HealthCheckInfo (appInfos[i]);
      }
    }
    catch (Exception e)
    {
      throw new HealthCheckException (ErrorCode.ONL_HC_FAIL_TO_LOAD_HEALTHINFO, 
                                      ExUtil.params (commonSystemId), e);
    }
    finally
    {
      releaseRuleConnection (db);
      db = null;
    }

    return checkInfo;
  }

  public void setHealthInfo (String commonSystemId, int appIdx, int statusCode, String nodeName)
    throws HealthCheckException 
  {
    String status = convertHealthStatus (statusCode);

    CommonDatabase db = null;
    try
    {
      db = getRuleConnection ();

      ApplicationInfoDAO appDAO = new ApplicationInfoDAO(db);
      int result = -1;
      // A count of zero or less means no row matched commonSystemId and appIdx, so nothing is
      // broadcast.
      if ((result = appDAO.updateStatus(commonSystemId, appIdx, status)) <= 0)
      {
        throw new HealthCheckException (ErrorCode.ONL_HC_FAIL_TO_UPDATE_HEALTH_STATUS, 
                                        ExUtil.params (commonSystemId, appIdx + "", status));
      }
      
      // Declared outside the inner try so that the broadcast error can name the channel that was
      // tried.
      String channelName = null;

      try
      {
        HealthCheckRequest checkInfo = new HealthCheckRequest (commonSystemId, 
                                                                appIdx, 
                                                                nodeName, 
                                                                statusCode,
                                                                1);

        channelName = Common.getProperty ("online.health.channelname");

        if (DefaultLogger.getLevel () >= DefaultLogger.NORMAL)
          DefaultLogger.logN ("broadcast to " + channelName + " [" + nodeName + "] - " +
                              commonSystemId + "[" + appIdx + "] : " + status);

        // The request is serialized with Utility.getBytes and published as a byte array to the
        // channel path looked up by the configured name.
        ChannelEventPublisher.publishByteArray (ChannelEventPublisher.findChannelPath (channelName),
                                                Utility.getBytes (checkInfo));
      }
      catch (Exception e)
      {
        throw new HealthCheckException (ErrorCode.ONL_HC_FAIL_TO_BROADCAST_HEALTH_STATUS, 
                                        ExUtil.params (commonSystemId, appIdx + "", status, channelName), 
                                        e);
      }

      // The commit comes after the broadcast, so a failed broadcast leaves the status update
      // uncommitted for the outer handler to roll back.
      db.commit ();
    }
    catch (Exception e)
    {
      // A failure of the rollback itself is ignored, so the original cause is the one reported;
      // errors caught here leave the method as ONL_HC_FAIL_TO_UPDATE_HEALTH_STATUS.
      if (db != null)
        try { db.rollback (); } catch (Exception nego) {}

      throw new HealthCheckException (ErrorCode.ONL_HC_FAIL_TO_UPDATE_HEALTH_STATUS, 
                                      ExUtil.params (commonSystemId, appIdx + "", status), 
                                      e);
    }
    finally
    {
      releaseRuleConnection (db);
      db = null;
    }
    
  }

  /**
   * Maps codes 0 to 4 onto D, R, B, C and N. Any other code, for example 7 or -1, keeps the
   * default R.
   */
  private String convertHealthStatus (int status)
  {
    String healthStatus = "R";
    switch (status)
    {
      case 0 : 
          healthStatus = "D"; 
          break;
      case 1 : 
          healthStatus = "R"; 
          break;
      case 2 :
          healthStatus = "B"; 
          break;
      case 3 :
          healthStatus = "C"; 
          break;
      case 4 :
          healthStatus = "N"; 
          break;
    }

    return healthStatus;
  }

  /**
   * Both helpers use the same pool key, so a connection goes back to the pool it came from.
   */
  private CommonDatabase getRuleConnection ()
    throws Exception
  {
    return dbManager.getConnection ("rule.db.resource");
  }

  private void releaseRuleConnection (CommonDatabase conn)
  {
    dbManager.freeConnection ("rule.db.resource", conn);
  }
}
