/*
 * Holds a JNDI name and an integer EJB version for a service rule, both stored exactly as passed.
 */
package com.galtetia.rule.entity.service;

import com.galtetia.rule.entity.Rule;

public class EJBService extends Rule {
  private static final long serialVersionUID = 1L;
  private int ejbVersion;
  private String jndiName;

  public EJBService(String jndiName, int ejbVersion) {
    this.jndiName = jndiName;
    this.ejbVersion = ejbVersion;
  }

  public int getEjbVersion() {
    return ejbVersion;
  }

  public String getJndiName() {
    return jndiName;
  }
}
