/*
 * Holds the state of one named service: sizes, memory, thread count, pending and idle counts, a
 * running flag, and two file names, _walName and _datName. Every field is a plain getter/setter
 * pair. getDataUsage derives a percentage from current and maximum size.
 */
package com.galtetia.bw.beans;

public class ChanservBean extends BWEntityBean {

  public static final long serialVersionUID = 1L;

  private String _name;
  private long _maxSize;
  private long _curSize;
  private int _nThreads;
  private long _maxMemory;
  private long _curMemory;
  private boolean _running;
  private String _walName;
  private String _datName;
  private int _numPending;
  private int _numIdle;
  
  public ChanservBean() {
  }

  public String getName() {
    return _name;
  }

  public long getMaxSize() {
    return _maxSize;
  }

  public long getCurSize() {
    return _curSize;
  }

  public int getNThreads() {
    return _nThreads;
  }

  public long getMaxMemory() {
    return _maxMemory;
  }

  public long getCurMemory() {
    return _curMemory;
  }

  public boolean isRunning() {
    return _running;
  }
  public String getWalName() {
    return _walName;
  }

  public String getDatName() {
    return _datName;
  }
  
  public int getPending() {
    return _numPending;
  }

  public int getIdle() {
    return _numIdle;
  }

  public void setMaxSize(long maxSize) {
    _maxSize = maxSize;
  }

  public void setCurSize(long curSize) {
    _curSize = curSize;
  }

  public void setNThreads(int nThreads) {
    _nThreads = nThreads;
  }

  public void setMaxMemory(long maxMemory) {
    _maxMemory = maxMemory;
  }

  public void setCurMemory(long curMemory) {
    _curMemory = curMemory;
  }

  public void setName(String name) {
    _name = name;
  }
  
  public void setRunning(boolean running) {
    _running = running;
  }
  
  public void setWalName(String walName) {
    _walName = walName;
  }
  
  public void setDatName(String datName) {
    _datName = datName;
  }

  public void setPending(int n) {
    _numPending = n;
  }
  
  public void setIdle(int n) {
    _numIdle = n;
  }

  /**
   * A maximum of 0 returns -1, which avoids division by zero. Multiplying before dividing keeps
   * whole-percent precision: 250 of 1000 gives 25000 / 1000 = 25, and 999 of 1000 gives 99 after
   * truncation. A current size above the maximum yields more than 100.
   */
  public long getDataUsage() {
    if (_maxSize == 0) {
      return -1;
    }
    return _curSize * 100 / _maxSize;
  }
  
  /**
   * Returns the name, which is null until setName is called.
   */
  public String toString() {
    return getName();
  }
  
}
