/*
 * Pairs a filter value with a numeric CRUD type decoded from a one-letter code. DBService holds an
 * array of these.
 */
package com.galtetia.rule.entity.service;

import com.galtetia.rule.entity.Rule;

public class DBFilter extends Rule {
  private static final long serialVersionUID = 1L;
  /**
   * -1 is both the starting value and what S maps to, so a null or unknown code reads the same as
   * S.
   */
  private int crudType = -1;
  private String value;

  public DBFilter(String crudType, String value) {
    if (crudType != null) {
      // Ignoring case, C gives 0, U gives 1 and D gives 2.
      if (crudType.equalsIgnoreCase("C"))
        this.crudType = 0;
      else if (crudType.equalsIgnoreCase("U"))
        this.crudType = 1;
      else if (crudType.equalsIgnoreCase("D"))
        this.crudType = 2;
      else if (crudType.equalsIgnoreCase("S"))
        this.crudType = -1;
    }
    this.value = value;
  }

  public int getCrudType() {
    return crudType;
  }

  public String getValue() {
    return value;
  }
}
