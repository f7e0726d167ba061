package com.galtetia.online.target.health;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Health Check Thread List를 관리
 * 
 *
 */
public class HealthCheckThreadList {
  private static HealthCheckThreadList list = null;
  /**
   * Lock object for the singleton and for list changes.
   */
  private static String sync = "";
  private Hashtable tList = new Hashtable();
  
  /**
   * HeathCheck를 위한 Thread list관리
   * @return list
   */
  public static HealthCheckThreadList getInstance()  {
    // Double-checked creation; the field is not volatile.
    if(list ==null) {
      synchronized(sync) {
        if(list ==null) {
          list = new HealthCheckThreadList();
        }
      }
    }
    return list;
  }
  
  private HealthCheckThreadList()  {
  }

  /**
   * Health Check를 위한 Thread List를 생성한다.
   * @param name String
   * @param thread IHealthCheckThread MOnitoring Thread
   * @return true 성공
   *         false Fail
   */
  public boolean setThread(String name, IHealthCheckThread thread) {
    synchronized(sync) {
      if(tList.get(name) != null)
        return false;
      
      tList.put(name, thread);
      return true;
    }
  }
  
  /**
   * Health Check를 위한 Thread List를 삭제 한다.
   * @param name String
   */
  public void removeThread(String name) {
    synchronized(sync) {
      Object thread = tList.get(name);
      if(thread != null)
        tList.remove(name);
    }
  }
  
  /**
   * Health Check를 위한 Thread List 모두 종료한다.
   */
  public void stopAllThread() {
    IHealthCheckThread thread = null;
    if(tList != null) {
      Enumeration elements = tList.elements();
      while(elements.hasMoreElements()) {
        thread = (IHealthCheckThread)elements.nextElement();
        if(thread != null) {
          thread.interrupt();
        }
      }
    }
  }
}
