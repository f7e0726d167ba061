/*
 * Holds four event-routing strings for a service rule, plus a flag for whether the event code is
 * fixed. All values are set once in the constructor.
 */
package com.galtetia.rule.entity.service;

import com.galtetia.rule.entity.Rule;

public class M3OService extends Rule
{
  private static final long serialVersionUID = 1L;
  private String businessEnv, eventType, eventSpace, eventCode;
  private boolean isFixedEventCode;
  
  public M3OService( String businessEnv, String eventType, String eventSpace, String eventCode, String isFixedEventCode )
  {
    this.businessEnv = businessEnv;
    this.eventType = eventType;
    this.eventSpace = eventSpace;
    this.eventCode = eventCode;
    // The flag is true only for F, ignoring case. The argument must be non-null, because
    // equalsIgnoreCase is called on it.
    this.isFixedEventCode = isFixedEventCode.equalsIgnoreCase( "F" );
  }

  public String getBusinessEnv()
  {
    return businessEnv;
  }

  public String getEventType()
  {
    return eventType;
  }

  public String getEventSpace()
  {
    return eventSpace;
  }

  public String getEventCode()
  {
    return eventCode;
  }

  public boolean isFixedEventCode()
  {
    return isFixedEventCode;
  }
}
