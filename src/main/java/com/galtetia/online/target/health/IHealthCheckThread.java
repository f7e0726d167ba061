package com.galtetia.online.target.health;

import com.galtetia.common.message.parser.IParser;

/**
 * Health Check를 위한 Thread Class Extends
 * 
 *
 */
public abstract class IHealthCheckThread extends Thread {
  /**
   * Thread 상수 설정
   * 
   * @param systemID String
   * @param index int
   * @param procName String
   * @param parser IParser
   */
  public abstract void  set(String systemID, int index, String procName, IParser parser);
}
