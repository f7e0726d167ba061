/*
 * Pairs a name with an array of XMLValue entries; the constructor stores both fields.
 */
package com.galtetia.common.util;

final class XMLNamedValues {

  public String name;
  public XMLValue[] values;

  public XMLNamedValues(XMLComposeForXSLT2 composer, String name, XMLValue[] values) {
    this.name   = name;
    this.values = values;
  }
}
