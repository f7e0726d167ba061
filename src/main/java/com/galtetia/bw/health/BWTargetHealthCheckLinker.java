/*
 * Forwards health-info reads and status updates to a remote HealthService found through an RMI
 * binding. bind looks up the service reference lazily and caches it in _service, and _connected
 * tells later calls whether to reuse it. checkError and the retry paths clear that flag so the
 * next bind repeats the lookup. Each public method retries a failed remote call once after
 * rebinding, and getHealthInfo also suspends the caller's thread transaction for the length of the
 * call.
 */
package com.galtetia.bw.health;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.health.HealthCheckInfo;
import com.galtetia.health.HealthCheckRequest;
import com.galtetia.health.HealthService;
import com.galtetia.online.target.exception.HealthCheckException;
import com.galtetia.online.target.health.IHealthCheckLinker;
import com.vitria.container.client.PortLib;
import com.vitria.services.jta.ThreadXid;
import com.vitria.services.jta.TransactionImpl;

import java.rmi.RemoteException;

import javax.naming.NameNotFoundException;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.OBJECT_NOT_EXIST;

public class BWTargetHealthCheckLinker implements IHealthCheckLinker
{
  private String RMI_NAME = "/ism/health/model";

  /**
   * Set only after a successful lookup and narrow, and cleared when a call or lookup fails, so
   * that bind repeats the lookup.
   */
  private boolean _connected = false;

  private HealthService _service;

  public BWTargetHealthCheckLinker ()
  {
  }

  public HealthCheckInfo[] getHealthInfo (String commonSystemId,
                                          String appName)
    throws HealthCheckException
  {
    // suspend the thread's transaction for the remote call
    // and resume it afterwards.
    TransactionImpl trans = ThreadXid.lookup ();
    // The suspended transaction is resumed in finally, so it is restored whether the call returns
    // or throws.
    if (trans != null)
    {
      ThreadXid.suspend ();
    }

    try
    {
      bind ();

      HealthCheckRequest request = new HealthCheckRequest (commonSystemId, 0);

      byte[] data = null;
      try
      {
        data = _service.requestObj (request);
      }
      catch (Exception e)
      {
        // Any exception from the first attempt leads to one rebind and a second attempt; a failure
        // on the second attempt is not caught here.
        DefaultLogger.logE (e, "fail get health info try 1 more time.");
        _connected = false;

        bind ();

        data = _service.requestObj (request);
      }

      // A null reply is treated as a failure to get health info.
      if (data == null)
        throw new HealthCheckException (ErrorCode.ONL_HC_FAIL_TO_GET_HEALTHINFO,
                                        ExUtil.params (commonSystemId));

      // The reply bytes are deserialized back into a HealthCheckRequest, and its embedded
      // HealthCheckInfo array is returned.
      HealthCheckRequest checkRequest = (HealthCheckRequest)Utility.getObject (data);

      return checkRequest.getHealthCheckInfo ();
    }
    catch (RemoteException e)
    {
      // A RemoteException from either attempt is wrapped with ONL_HC_FAIL_TO_GET_HEALTHINFO and
      // the system id.
      throw new HealthCheckException (ErrorCode.ONL_HC_FAIL_TO_GET_HEALTHINFO,
                                      ExUtil.params (commonSystemId), e);
    }
    finally
    {
      if (trans != null)
      {
        ThreadXid.resume (trans);
      }
    }

  }

  public void setHealthInfo (String commonSystemId, int appIdx, int statusCode, String nodeName)
    throws HealthCheckException
  {
    try
    {
      bind ();

      HealthCheckRequest request = new HealthCheckRequest (commonSystemId,
                                                           appIdx,
                                                           nodeName,
                                                           statusCode,
                                                           1);

      byte[] data = null;
      try
      {
        data = _service.requestObj (request);
      }
      catch (Exception e)
      {
        DefaultLogger.logE (e, "fail get health info try 1 more time.");
        _connected = false;

        bind ();

        data = _service.requestObj (request);
      }

      // Only the presence of a reply is checked here; its content is not read.
      if (data == null)
        throw new HealthCheckException (ErrorCode.ONL_HC_FAIL_TO_SET_HEALTHINFO,
                                        ExUtil.params (commonSystemId, appIdx+"",statusCode+""));
    }
    catch (RemoteException e)
    {
       throw new HealthCheckException (ErrorCode.ONL_HC_FAIL_TO_SET_HEALTHINFO,
                                      ExUtil.params (commonSystemId, appIdx+"",statusCode+""), e);
    }
  }

  private void bind ()
    throws HealthCheckException
  {
    try
    {
      // Returns at once while a cached reference is marked connected, so the lookup runs on first
      // use and after a failure.
      if (_connected)
        return;

      Object obj = PortLib.getRMIBinding (RMI_NAME, null, HealthService.class);

      _service = (HealthService)PortableRemoteObject.narrow (obj, HealthService.class);

      _connected = true;
    }
    catch (Exception e)
    {
      DefaultLogger.logE (e, "failed to connect to server : ");

      // Any lookup or narrowing failure reaches the caller as the HealthCheckException built by
      // checkError.
      throw checkError (e);
    }
  }

  /**
   * Chooses a message by exception type. COMM_FAILURE, OBJECT_NOT_EXIST and NameNotFoundException
   * get fixed texts and clear _connected, while any other exception uses its own message. A null
   * argument yields "unknown error" and no cause. The result always carries ONL_HC_CONNECT_FAIL.
   */
  private HealthCheckException checkError (Exception e)
  {
    String errorMsg = "unknown error";
    if (e != null)
    {
      if (e instanceof COMM_FAILURE)
      {
        errorMsg = "Communication Failure. Server may be down. Check server";
        _connected = false;
      }
      else if (e instanceof OBJECT_NOT_EXIST)
      {
        errorMsg = "Communication Failure. Server may be restarted. connect again";
        _connected = false;
      }
      else if (e instanceof NameNotFoundException)
      {
        errorMsg = "Communication Failure. Name not found. Check server";
        _connected = false;
      }
      else
      {
        errorMsg = e.getMessage();
      }
      DefaultLogger.logE(e, errorMsg);
    }

    HealthCheckException healthCheckException = new HealthCheckException (ErrorCode.ONL_HC_CONNECT_FAIL, ExUtil.params (errorMsg));

    if (e != null)
    {
      healthCheckException.initCause (e);
    }

    return healthCheckException;
  }
}
