/*
 * Mutable holder for a single string value in a public field.
 */
package com.galtetia.w.datastructure;

public final class DataValue {
  public String value;
}
