/*
 * Holds a business handler class name, a numeric log level decoded from a one-letter code, and a
 * BizParam array attached later through setBizParams. The array is null until that setter is
 * called.
 */
package com.galtetia.rule.entity.service;

import com.galtetia.rule.entity.Rule;

public class BizService extends Rule {
  private static final long serialVersionUID = 1L;
  private int logLevel;
  private String handlerClass;
  private BizParam[] bizParams;

  public BizService(String handlerClass, String logLevel) {
    this.handlerClass = handlerClass;
    // E, W, N, V and T map, ignoring case, to 0 through 4. Null or any other letter leaves the
    // default 0, so it reads the same as E.
    if (logLevel != null) {
      if (logLevel.equalsIgnoreCase("E"))
        this.logLevel = 0;
      else if (logLevel.equalsIgnoreCase("W"))
        this.logLevel = 1;
      else if (logLevel.equalsIgnoreCase("N"))
        this.logLevel = 2;
      else if (logLevel.equalsIgnoreCase("V"))
        this.logLevel = 3;
      else if (logLevel.equalsIgnoreCase("T"))
        this.logLevel = 4;
    }
  }

  public int getLogLevel() {
    return logLevel;
  }

  public String getHandlerClass() {
    return handlerClass;
  }

  public BizParam[] getBizParams() {
    return bizParams;
  }

  public void setBizParams(BizParam[] bizParams) {
    this.bizParams = bizParams;
  }
}
