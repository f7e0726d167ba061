/*
 * Holds a Class with a long timestamp, written through the setters and read back through the
 * getters.
 */
package com.galtetia.common.util;

import java.io.Serializable;

final class LoadedClassInfo implements Serializable {

  private long  timestamp = 0;
  private Class type      = null;

  /**
   * Both fields stay zero and null until the setters run.
   */
  LoadedClassInfo(CustomClassLoader classLoader) {}

  final public long getTimestamp() {
    return this.timestamp;
  }

  final public Class getType() {
    return this.type;
  }

  final public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  final public void setType(Class type) {
    this.type = type;
  }
}
