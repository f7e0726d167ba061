/*
 * A queue subscriber whose reconnect resolves its queue through the DirContext passed to the
 * constructor, then attaches itself to that queue again. Before reconnecting it logs the context's
 * name and environment at trace level. The reconnect shares the inherited mutex_, connecting_ and
 * connection_ state, so only one thread does the work while the others wait for it and return its
 * result. Every other override only forwards to the superclass and is declared final.
 */
package com.galtetia.bw.util;

import VTScalableChannel.Connected;
import VTScalableChannel.NoEvent;
import VTScalableChannel.NoName;
import VTScalableChannel.Prepared;
import VTScalableChannel.Queue;
import VTScalableChannel.QueueConnection;
import VTScalableChannel.XATransactionId;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.vitria.fc.diag.DiagError;
import com.vitria.fc.flow.EventBody;
import com.vitria.fc.flow.FlowLib;
import com.vitria.jct.QueueSubscriberImpl;
import com.vitria.msg.FlowMessages;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.transaction.xa.Xid;

public final class DirectoryQueueSubscriber extends QueueSubscriberImpl
{
  public DirectoryQueueSubscriber(DirContext dirContext)
  {
    this.dirContext = dirContext;
    // Built once here; it prefixes each trace and verbose line written during a reconnect.
    this.logPrefix = com.galtetia.common.util.Utility.getClassName(this, true);
  }

  /**
   * Delegates to doReconnect, which returns null without touching any connection state when the
   * subscriber has not been started.
   */
  protected final QueueConnection tryReconnect(boolean reconnecting)
  {
    return doReconnect(reconnecting);
  }

  /**
   * Resolves the queue through the directory context and attaches this subscriber to it again.
   *
   * @param reconnecting true if a failed connect has to be thrown as DiagError
   * @return queue connection that is now used by this subscriber
   */
  private QueueConnection doReconnect(boolean reconnecting)
  {
    try
    {
      // This logging is for diagnosis only: a NamingException from the context is logged and the
      // reconnect still goes ahead.
      DefaultLogger.logT(this.logPrefix + ' ' + this.dirContext.getNameInNamespace());
      Hashtable environment = this.dirContext.getEnvironment();
      Enumeration keys = environment.keys();
      while (keys.hasMoreElements())
      {
        String key = (String) keys.nextElement();
        Object value = environment.get(key);
        // credentials are never written to the log
        String shown = Context.SECURITY_CREDENTIALS.equals(key) ? "****" : value.toString();
        DefaultLogger.logT(this.logPrefix + ' ' + key + "=" + shown);
      }
    }
    catch (NamingException e)
    {
      DefaultLogger.logE(e, "error in print environments");
    }

    DefaultLogger.logV(this.logPrefix + "tryReconnectLocal[" + reconnecting + "]");

    QueueConnection oldConn = null;
    boolean becameConnected = false;
    boolean becameDisconnected = false;
    QueueConnection newConn = null;
    Exception ex = null;
    Queue q;

    // First critical section: the first thread to arrive claims the reconnect by setting
    // connecting_, and later arrivals wait for its result instead of reconnecting in parallel.
    synchronized (mutex_)
    {
      if (!started_)
      {
        return null;
      }
      // The old connection is kept in a local so the notifications after the lock can tell whether
      // a disconnect really happened; becameDisconnected is true only when a connection existed.
      if (!connecting_)
      {
        connecting_ = true;
        becameDisconnected = connection_ != null;
        oldConn = connection_;
        connection_ = null;
        connectionGoneBad_ = false;
        connectException_ = null;
        clearConnection();
      }
      else
      {
        // another thread is already reconnecting; wait until it is done
        while (connecting_)
        {
          try
          {
            mutex_.wait();
          }
          catch (InterruptedException ignore)
          {
          }
        }
        // A waiting thread throws only when the reconnecting thread failed and this call was made
        // with reconnecting true; otherwise it returns whatever connection_ holds, which is null
        // after a failure.
        if (connectException_ != null && reconnecting)
        {
          throw new DiagError(connectException_, FlowMessages.createConnectFailed(subName(), queueName_));
        }
        return connection_;
      }
      q = null;
    }

    // Resolving the queue and subscribing happen outside the lock, so the mutex is not held during
    // these remote calls; other callers stay blocked by connecting_ instead.
    try
    {
      q = AdminUtil.resolveQueue(dirContext, queueName_);
    }
    catch (Exception e)
    {
      doErrorNotify(e);
      ex = e;
    }

    if (q != null)
    {
      try
      {
        // A non-null subName_ makes a named subscription; otherwise an unnamed one is added
        // through the same proxy.
        if (subName_ != null)
        {
          newConn = q.addNamedSub(proxy_, subName_);
        }
        else
        {
          newConn = q.addSub(proxy_);
        }
        // The rollback-reclaim setting has to be applied to every new connection, because the
        // connection it was set on before is discarded.
        if (reclaimEventsOnRollback_)
        {
          newConn.reclaimEventsOnRollback(true);
        }
        becameConnected = true;
      }
      catch (Connected e)
      {
        // An already-connected error is only traced and kept as ex, without the error notification
        // used for other failures.
        if (FlowLib.traceLev_ > 0)
        {
          FlowMessages.logSubNameConnected(queueName_, subName_);
        }
        ex = e;
      }
      catch (NoName e)
      {
        // NoName is turned into an Error, which the catch below does not intercept, so it leaves
        // this method.
        throw new VerifyError("SubName was empty");
      }
      catch (Exception e)
      {
        doErrorNotify(e);
        ex = e;
      }
    }

    // Second critical section: publishes the outcome and clears connecting_, and notifyAll then
    // wakes every waiting thread. Failures reach this point too, so waiters are released with
    // connectException_ set.
    synchronized (mutex_)
    {
      queue_ = q;
      connection_ = newConn;
      connectException_ = ex;
      connecting_ = false;
      mutex_.notifyAll();
      // the same connection again means nothing has changed
      if (newConn != null && oldConn != null && newConn._is_equivalent(oldConn))
      {
        becameDisconnected = false;
        becameConnected = false;
      }
    }

    // The exception is thrown only after the shared state has been published, so waiting threads
    // see the same failure.
    if (ex != null && reconnecting)
    {
      throw new DiagError(ex, FlowMessages.createConnectFailed(subName(), queueName_));
    }

    // In push mode the first batch is requested as soon as a new connection exists; pull
    // subscribers fetch on demand.
    if (becameConnected && !pullSubscriber_)
    {
      requestNextBatch(false);
    }
    // The disconnect notice goes out before the connect notice. Both are suppressed when the new
    // connection is equivalent to the old one.
    if (becameDisconnected)
    {
      disconnectNotify();
    }
    if (becameConnected)
    {
      connectNotify();
    }
    // Null when resolving or subscribing failed and reconnecting was false.
    return newConn;
  }

  private DirContext dirContext;
  private String logPrefix = null;

  @Override
  public final void subscriberPush ( EventBody event, long id, int response )
  {
    super.subscriberPush ( event, id, response );
  }

  @Override
  public final void subscriberSetLastEventId(long groupid, long eventid)
  {
    super.subscriberSetLastEventId ( groupid, eventid );
  }

  @Override
  public final void acknowledge ( Xid xid, long [] eventIds, int flags ) throws NoEvent, Prepared
  {
    super.acknowledge ( xid, eventIds, flags );
  }

  @Override
  public final EventBody [] browse ( int count, int size, int flags, long timeout )
  {
    return super.browse ( count, size, flags, timeout );
  }

  @Override
  protected final void clearConnection()
  {
    super.clearConnection();
  }

  @Override
  public final int getAcknowledgeMode()
  {
    return super.getAcknowledgeMode();
  }

  @Override
  public final ClassLoader getClassLoader()
  {
    return super.getClassLoader();
  }

  @Override
  public final boolean getPullMode()
  {
    return super.getPullMode();
  }

  @Override
  public final boolean getReclaimEventsOnRollback()
  {
    return super.getReclaimEventsOnRollback();
  }

  @Override
  protected final XATransactionId getXid()
  {
    return super.getXid();
  }

  @Override
  public final void init ( String queueName, String subName, boolean pullMode )
  {
    super.init(queueName, subName, pullMode);
  }

  @Override
  protected final EventBody [] processRequest (
                                                QueueConnection connection, int count, boolean block, int size, long timeout )
  {
    return super.processRequest ( connection, count, block, size, timeout );
  }

  @Override
  public final void pushback ( long [] eventIds ) throws NoEvent
  {
    super.pushback(eventIds);
  }

  @Override
  public final EventBody [] request ( int count, int size, int flags, int timeout )
  {
    return super.request(count, size, flags, timeout);
  }

  @Override
  protected final void requestNextBatch ( boolean reconnecting )
  {
    super.requestNextBatch(reconnecting);
  }

  @Override
  public final int setAcknowledgeMode ( int mode )
  {
    return super.setAcknowledgeMode ( mode );
  }

  @Override
  public final void setBatchingAttributes ( int batchSize, int batchBytes, int batchTimeout )
  {
    super.setBatchingAttributes ( batchSize, batchBytes, batchTimeout );
  }

  @Override
  public final void setClassLoader ( ClassLoader loader )
  {
    super.setClassLoader ( loader );
  }

  @Override
  public final boolean setPullMode ( boolean pullMode )
  {
    return super.setPullMode ( pullMode );
  }

  @Override
  public final void setReclaimEventsOnRollback ( boolean reclaim )
  {
    super.setReclaimEventsOnRollback ( reclaim );
  }

  @Override
  public final void startEvents()
  {
    super.startEvents();
  }

  @Override
  public final void stopEvents()
  {
    super.stopEvents();
  }

  @Override
  public final void subscriberBatchComplete()
  {
    super.subscriberBatchComplete();
  }

  @Override
  public final void subscriberClose()
  {
    super.subscriberClose();
  }

  @Override
  public final long subscriberGetLastEventId()
  {
    return super.subscriberGetLastEventId();
  }

}
