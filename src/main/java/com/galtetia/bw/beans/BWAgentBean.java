/*
 * JavaBean for an agent's name, host, port and domain name. Each setter fires a property change
 * through one shared PropertyChangeSupport, so registered listeners receive both old and new
 * values. The event names are string literals equal to the PROP_ constants rather than references
 * to them. toString returns the agent name.
 */
package com.galtetia.bw.beans;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public class BWAgentBean implements Serializable {
	  private static final String PROP_AGENTNAME_PROPERTY = "AgentName";
	  private static final String PROP_AGENTHOST_PROPERTY = "AgentHost";
	  private static final String PROP_AGENTPORT_PROPERTY = "AgentPort";
	  private static final String PROP_DOMAINNAME_PROPERTY = "DomainName";
	  
	  private String agentName;
	  private int agentPort;
	  private String agentHost;
	  private String domainName;
	  
	  /**
	   * Uses this bean as the event source and holds the listener list.
	   */
	  private PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);
	  
	  public String getAgentName()
	  {
		    return this.agentName;
	  }
	  
	  public void setAgentName(String value)
	  {
		    String oldValue = this.agentName;
		    this.agentName = value;
		    // PropertyChangeSupport fires nothing when old and new values are equal and non-null,
		    // so setting the same name twice notifies listeners only once.
		    this.propertySupport.firePropertyChange("AgentName", oldValue, this.agentName);
	  }
	  
	  public int getAgentPort()
	  {
		    return this.agentPort;
	  }
	  
	  public void setAgentPort(int value)
	  {
		    int oldValue = this.agentPort;
		    this.agentPort = value;
		    // The int overload boxes both values and skips the event when the port is unchanged,
		    // for example 8080 set to 8080.
		    this.propertySupport.firePropertyChange("AgentPort", oldValue, this.agentPort);
	  }
	  
	  public String getAgentHost()
	  {
		    return this.agentHost;
	  }
	  
	  public void setAgentHost(String value)
	  {
		    String oldValue = this.agentHost;
		    this.agentHost = value;
		    this.propertySupport.firePropertyChange("AgentHost", oldValue, this.agentHost);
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
		  return agentName;
	  }
}
