/*
 * Sends a start message to the health service of one system each time the base thread calls
 * sendHealthRequest. Every call looks up a fresh HealthService binding under /ism/health/ followed
 * by the chosen name. Lookup failures and a RemoteException from the send are logged rather than
 * thrown.
 */
package com.galtetia.bw.health;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.health.HealthCheckRequest;
import com.galtetia.health.HealthService;
import com.galtetia.online.target.health.manage.HealthManageThread;
import com.vitria.container.client.PortLib;

import java.rmi.RemoteException;

import javax.naming.NameNotFoundException;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.OBJECT_NOT_EXIST;

public class HealthCheckManagerImpl extends HealthManageThread
{
  @Override
  protected void sendHealthRequest(HealthInfo hInfo) 
  {
    // The common system id names the binding unless it is null or blank, in which case the system
    // id is used. The request itself always carries the system id.
    String name = null;
    if ((hInfo.getCommonSystemId() == null) || (hInfo.getCommonSystemId().trim().length() == 0))
      name = hInfo.getSystemId();
    else
      name = hInfo.getCommonSystemId();

    // The request uses the fixed node name STARTHEALTH, with both trailing numeric fields set to
    // 0.
    HealthCheckRequest checkInfo = new HealthCheckRequest(hInfo.getSystemId(), hInfo.getAppIndex(), "STARTHEALTH", 0, 0);
    HealthService targetHealth = bind (name); 
    if (targetHealth != null)
    {
      try
      {
        targetHealth.requestObj (checkInfo);
      }
      catch (RemoteException e)
      {
        DefaultLogger.logE(e, "failed to send healthcheck start message : " + hInfo.getSystemId()+":"+hInfo.getAppIndex());
      }
    }
    else
    {
      DefaultLogger.logW("_service is null");
    }
  }

  /**
   * Returns null when lookup or narrowing fails, after logging a message chosen by exception type,
   * in the same way as checkError in the target linker.
   */
  private HealthService bind (String systemId)
  {
    if (DefaultLogger.getLevel () >= DefaultLogger.NORMAL)
      DefaultLogger.logN ("Binding : /ism/health/" + systemId);

    HealthService service = null;

    try
    {
      Object obj = PortLib.getRMIBinding ("/ism/health/" + systemId, null, HealthService.class);

      service = (HealthService)PortableRemoteObject.narrow (obj, HealthService.class);
    }
    catch (Exception e)
    {
      String errorMsg = null;

      if (e instanceof COMM_FAILURE)
      {
        errorMsg = "Communication Failure. Server may be down. Check server";
      }
      else if (e instanceof OBJECT_NOT_EXIST)
      {
        errorMsg = "Communication Failure. Server may be restarted. connect again";
      }
      else if (e instanceof NameNotFoundException)
      {
        errorMsg = "Communication Failure. Name not found. Check server";
      }
      else
      {
        errorMsg = e.getMessage();
      }
      DefaultLogger.logE(e, "failed to connect to server : " + errorMsg);
    }

    return service;
  }

}
