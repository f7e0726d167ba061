/*
 * Holds statistics for one named channel: event counts, oldest and latest values, first-arrival
 * time and event id, capacity, limit, QoS and an over flag. Only getFirstArrivedTime derives a
 * value, by formatting the stored arrival time. Instances sort by name.
 */
package com.galtetia.bw.beans;

import com.galtetia.common.util.Utility;

import java.util.Date;

public class ChannelBean extends BWEntityBean implements Comparable {
  private String _name;
  private long  _numEvents;
  private long  _unavailableEvents;
  private long  _oldest;
  private long  _latest;
  private int   _capacity;
  private int   _qos;
  private int   _limit;
  private long  _firstEventId;
  private boolean _isOver;
  private long  _firstArrived;

  public ChannelBean() {
  }

  public void setName(String name) { _name = name; }
  public void setNumEvents(long numEvents) { _numEvents = numEvents; }
  public void setUnavailableEvents(long unavailableEvents) { _unavailableEvents = unavailableEvents; }
  public void setOldest(long oldest) { _oldest = oldest; }
  public void setLatest(long latest) { _latest = latest; }
  /**
   * Stored as a long that getFirstArrivedTime passes to new Date(long), which reads it as
   * milliseconds since the epoch.
   */
  public void setFirstArrived(long time) { _firstArrived = time; }
  public void setFirstEventId(long eventId) { _firstEventId = eventId; }
  public void setIsOver(boolean isOver) { _isOver = isOver; }
  public void setCapacity(int capacity) { _capacity = capacity; }
  public void setLimit(int limit) { _limit = limit; }
  public void setQos(int qos) { _qos = qos; }

  public String getName() { return _name; }
  public long getNumEvents() { return _numEvents; }
  public long getUnavailableEvents() { return _unavailableEvents; }
  public long getOldest() { return _oldest; }
  public long getLatest() { return _latest; }
  public long getFirstArrived() { return _firstArrived; }
  public long getFirstEventId() { return _firstEventId; }
  public boolean isOver() { return _isOver; }
  public int getCapacity() { return _capacity; }
  public int getLimit() { return _limit; }
  public int getQos() { return _qos; }
  
  /**
   * Wraps _firstArrived in a Date and passes it to Utility.getFormattedDate with the pattern
   * "yyyyMMdd HH:mm:ss". If the time was never set, the Date is for instant zero.
   */
  public String getFirstArrivedTime() {
    return Utility.getFormattedDate("yyyyMMdd HH:mm:ss", new Date(_firstArrived));
  }

  /**
   * A non-channel argument returns 1. Otherwise names compare in case-sensitive String order, and
   * a null _name here throws NullPointerException.
   */
  public int compareTo(Object o) {
    if (!(o instanceof ChannelBean))
      return 1;
    return _name.compareTo(((ChannelBean)o).getName());
  }
  
  public String toString() {
    return getName();
  }
  
}
