/*
 * Holds a mapping rule addressed by a path string, with an optional custom function name. Its
 * XmlSourceColumn array is attached separately through setSource and is null until that call.
 */
package com.galtetia.rule.entity.mapping;

import com.galtetia.rule.entity.Rule;

public class XmlMapping extends Rule {
  private static final long serialVersionUID = 1L;
  private String path;
  private String customFunction;
  private XmlSourceColumn[] source;

  public XmlMapping(String path, String customFunction) {
    this.path = path;
    this.customFunction = customFunction;
  }

  public XmlSourceColumn[] getSource() {
    return source;
  }

  public void setSource(XmlSourceColumn[] source) {
    this.source = source;
  }

  public String getPath() {
    return path;
  }

  public String getCustomFunction() {
    return customFunction;
  }
}
