/*
 * JavaBean for domain settings: root path, user, password and domain name. Each setter fires a
 * property change through one shared PropertyChangeSupport, using string literals equal to the
 * PROP_ constants as event names. toString returns the domain name.
 */
package com.galtetia.bw.beans;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public class BWDomainBean implements Serializable {
  private static final String PROP_BWROOT_PROPERTY = "BwRoot";
  private static final String PROP_USER_PROPERTY = "User";
  private static final String PROP_PASSWORD_PROPERTY = "Password";
  private static final String PROP_DOMAINNAME_PROPERTY = "DomainName";
  
  private String bwRoot;
  private String user;
  private String password;
  private String domainName;
  
  /**
   * Uses this bean as the event source and holds the listener list.
   */
  private PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);
  
  public String getBwRoot()
  {
    return this.bwRoot;
  }
  
  public void setBwRoot(String value)
  {
    String oldValue = this.bwRoot;
    this.bwRoot = value;
    // No event fires when the old and new values are equal and non-null.
    this.propertySupport.firePropertyChange("BwRoot", oldValue, this.bwRoot);
  }
  
  public String getUser()
  {
    return this.user;
  }
  
  public void setUser(String value)
  {
    String oldValue = this.user;
    this.user = value;
    this.propertySupport.firePropertyChange("User", oldValue, this.user);
  }
  
  public String getPassword()
  {
    return this.password;
  }
  
  public void setPassword(String value)
  {
    String oldValue = this.password;
    this.password = value;
    // Listeners receive both the old and the new password in the change event.
    this.propertySupport.firePropertyChange("Password", oldValue, this.password);
  }
  
  public String getDomainName()
  {
    return this.domainName;
  }
  
  public void setDomainName(String value)
  {
    String oldValue = this.domainName;
    this.domainName = value;
    this.propertySupport.firePropertyChange("DomainName", oldValue, this.domainName);
  }
  
  /**
   * Listeners added here are notified by all four setters.
   */
  public void addPropertyChangeListener(java.beans.PropertyChangeListener listener)
  {
    this.propertySupport.addPropertyChangeListener(listener);
  }
  
  public void removePropertyChangeListener(java.beans.PropertyChangeListener listener)
  {
    this.propertySupport.removePropertyChangeListener(listener);
  }
  
  @Override
  public String toString() {
	  return domainName;
  }
}
