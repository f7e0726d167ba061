/*
 * Sends byte arrays as events to the queue named by a context string. One started publisher and
 * one byte-array encoder per context are kept in static tables and reused by later sends. The
 * tables are filled by a check outside and again inside one shared lock. On any failure the
 * context's entries are removed and its publisher is stopped, so the next send builds both again;
 * putMessageOrThrow rethrows the failure and putMessage logs it. findQueueName maps a short queue
 * name to a full directory name and caches it, and forgetQueueName drops that entry.
 */
package com.galtetia.bw.util;

import com.galtetia.common.logger.DefaultLogger;
import com.vitria.fc.directory.DirLib;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.EventLib;
import com.vitria.jct.QueuePublisher;
import com.vitria.roi.javanative.XportNative;

import java.util.Hashtable;
import java.util.List;

import vtEvents.byteArrayEventInterface;

public final class QueueMessenger extends DirEntryDeleter
{
  public static void putMessageOrThrow(String context, byte[] bytes) throws Exception
  {
    QueuePublisher queuePublisher = null;
    try
    {
      // The first lookup is done without the lock, which is fine because Hashtable methods
      // synchronize themselves. The second lookup inside the lock stops two threads from creating
      // publishers for the same context.
      if ((queuePublisher = (QueuePublisher)publisherCache.get(context)) == null)
      {
        synchronized(lock)
        {
          if ((queuePublisher = (QueuePublisher)publisherCache.get(context)) == null)
          {
            // The thread hash plus the current milliseconds gives each publisher its own client
            // name, for example "PUB" + "4711-98765".
            String clientId = Thread.currentThread().hashCode() + "-" + System.currentTimeMillis();
            if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
            {
              DefaultLogger.logN("create queue publisher ( putMessageThrowsException) .[{}][{}]",context,clientId);
            }
            queuePublisher = ChanFlowLib.queuePublisher(context, "PUB" + clientId, false);
            // The publisher is cached before startEvents; if starting throws, the catch below
            // removes it again.
            publisherCache.put(context, queuePublisher);
            queuePublisher.startEvents();
          }
        }
      }
      //바이트로 이벤트를 인코딩해줌 
      byteArrayEventInterface encoder;
      // The encoder is bound to the publisher found or created above, so both entries for a
      // context belong together; the catch always removes them as a pair.
      if ((encoder = (byteArrayEventInterface)encoderCache.get(context)) == null)
      {
        synchronized(lock)
        {
          if ((encoder = (byteArrayEventInterface)encoderCache.get(context)) == null)
          {
            if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
            {
              DefaultLogger.logN("create vtEvents.byteArrayEventInterface");
            }
            // One encoder per context, bound to that context's publisher.
            encoder = (byteArrayEventInterface) EventLib.createEncoder(queuePublisher, "vtEvents.byteArrayEventInterface"); 
            encoderCache.put(context, encoder);
          }
        }
      }
      encoder.byteArrayEvent(bytes);
    }
    catch(Exception e)
    {
      // A null context already fails at the first Hashtable lookup. This guard keeps the catch
      // from failing a second time on Hashtable.remove(null).
      if (context != null)
      {
        // Removing the publisher and its encoder makes the next call for this context build new ones.
        queuePublisher = (QueuePublisher)publisherCache.remove(context);
        encoderCache.remove(context);
      }
      if (queuePublisher != null)
      {
        try
        {
          // Errors while stopping are ignored so that the original exception is the one rethrown.
          queuePublisher.stopEvents();
        }
        catch(Exception e1)
        {
        }
      }
      throw e;
    }
  }
  
  /**
   * Failures are logged and swallowed; the context's publisher and encoder are reset so the next
   * call retries from scratch.
   */
  public static void putMessage(String context, byte[] bytes) throws Exception
  {
    QueuePublisher queuePublisher = null;
    try
    {
      //queue 이름으로 퍼블리셔 가져옴 
      if ((queuePublisher = (QueuePublisher)publisherCache.get(context)) == null)
      {
        synchronized(lock)
        {
          if ((queuePublisher = (QueuePublisher)publisherCache.get(context)) == null)
          {
            //queuepublser를 만들어줌
            String clientId = Thread.currentThread().hashCode() + "-" + System.currentTimeMillis();
            if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
            {
              DefaultLogger.logN("create queue publisher.[{}][{}]",context,clientId);
            }
            queuePublisher = ChanFlowLib.queuePublisher(context, "PUB" + clientId, false);
            //hashtable에 퍼블리셔를 큐이름과 함께 등록해줌 
            publisherCache.put(context, queuePublisher);
            queuePublisher.startEvents();
          }
        }
      }
      //바이트로 이벤트를 인코딩해줌 
      byteArrayEventInterface encoder;
      if ((encoder = (byteArrayEventInterface)encoderCache.get(context)) == null)
      {
        synchronized(lock)
        {
          if ((encoder = (byteArrayEventInterface)encoderCache.get(context)) == null)
          {
            if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
            {
              DefaultLogger.logN("create vtEvents.byteArrayEventInterface");
            }
            encoder = (byteArrayEventInterface) EventLib.createEncoder(queuePublisher, "vtEvents.byteArrayEventInterface"); 
            encoderCache.put(context, encoder);
          }
        }
      }
      encoder.byteArrayEvent(bytes);
    }
    catch(Exception e)
    {
      // After logging, the same cleanup as in putMessageOrThrow runs, but the exception is not
      // passed on to the caller.
      DefaultLogger.logE(e,"failed put message. remove queue : {}",context);
      
      if (context != null)
      {
          queuePublisher = (QueuePublisher)publisherCache.remove(context);
          encoderCache.remove(context);
      }
      //큐퍼블리셔를 종료하여줌 
      if (queuePublisher != null)
      {
        try
        {
          queuePublisher.stopEvents();
        }
        catch(Exception e1){}
      }
    }
  }

  /**
   * Returns the full queue name whose last path segment equals shortDn, or null.
   */
  public static String findQueueName(String shortDn) throws Exception
  {
    String dn = null;
    
    // A cache hit skips the directory listing entirely.
    if ((dn = (String)queueNameCache.get(shortDn))!= null) return dn;
    String bwRoot = XportNative.getParam("bw_root");
    
    List   queueList = DirLib.listQueues(bwRoot);
    // A missing list returns null without caching anything, so a later call tries the directory
    // again.
    if (queueList == null)
    {
      if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
      {
        DefaultLogger.logW("listQueues is not exsit");
      }
      return null;
    }
    //큐리스트 사이즈를 어레이로 만들어줌 
    String[] queueNames  = new String [queueList.size()];
    //로깅을 한다 
    DefaultLogger.logV("queue size : " + queueList.size());
    
    //큐 길이 만큼 for문을 돌면서 
    for (int i = 0; i < queueList.size(); i++)
    {
      queueNames[i] = normalizeDn((String) queueList.get(i));
      if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE)
      {
        DefaultLogger.logV(shortDn + " : compare queue[" + i + "] " + queueNames[i]);
      }
      //큐네임즈에 shortname이 들어있고 
      if(queueNames[i].indexOf(shortDn) != -1 )
      {
        // indexOf is only a quick pre-filter; the exact test is on the text after the last slash.
        // For shortDn "orders", "/q/orders" matches, while "/q/orders2" passes indexOf and then
        // fails the equals check.
        int lastSlash_pos = queueNames[i].lastIndexOf('/');
        if (lastSlash_pos != -1)
        {
            String shortname = queueNames[i].substring(lastSlash_pos + 1);
            if (shortname.equals(shortDn))
            {
              // Only the first exact match is cached and returned, so listing order decides
              // between duplicates.
              queueNameCache.put(shortDn, queueNames[i]);
              return queueNames[i];
            }
        }
      }
    }
    // A name that is not found is not cached, so each later call lists the queues again.
    DefaultLogger.logW("failed find queue[{}]",shortDn);
    return null;
  }
  
  /**
   * Lets a caller force the next findQueueName to read the directory again; null is ignored
   * because Hashtable rejects null keys.
   */
  public static void forgetQueueName(String shortDn)
  {
    if (shortDn == null) return;
    queueNameCache.remove(shortDn);
  }
  
  /**
   * The short-to-full name cache, kept for the life of the class.
   */
  private static Hashtable              queueNameCache  = new Hashtable();
  /**
   * Both tables are keyed by the context string and hold the started publisher and its encoder.
   */
  private static Hashtable              publisherCache  = new Hashtable();
  private static Hashtable              encoderCache    = new Hashtable();
  /**
   * Guards the creation of entries in both tables; it is not used for reads or removals.
   */
  private static Object                 lock            = new Object();
}
