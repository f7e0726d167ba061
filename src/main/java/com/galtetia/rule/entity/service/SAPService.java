/*
 * Holds a function name and a numeric function type decoded from a one-letter code.
 */
package com.galtetia.rule.entity.service;

import com.galtetia.rule.entity.Rule;

public class SAPService extends Rule {
  private static final long serialVersionUID = 1L;
  /**
   * Starts at 3, the same value B maps to, so a null or unknown code reads as B.
   */
  private int functionType = 3;
  private String functionName;

  public SAPService(String functionType, String functionName) {
    // Ignoring case: T 1, O 2, B 3, M 4.
    if (functionType != null) {
      if (functionType.equalsIgnoreCase("T")) {
        this.functionType = 1;
      } else if (functionType.equalsIgnoreCase("O")) {
        this.functionType = 2;
      } else if (functionType.equalsIgnoreCase("M")) {
        this.functionType = 4;
      } else if (functionType.equalsIgnoreCase("B")) {
        this.functionType = 3;
      }
    }
    this.functionName = functionName;
  }

  public int getFunctionType() {
    return functionType;
  }

  public String getFunctionName() {
    return functionName;
  }
}
