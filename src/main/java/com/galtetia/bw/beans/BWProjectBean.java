/*
 * Describes one project: identity, deploy time, a status code, scheduling flags, and lists of
 * integration servers, properties and components. The plural setters for those lists append to
 * them rather than replace them. The plural getters copy each list into a new array. getFullPath
 * builds a path string from name and version, and that path drives both sorting and toString.
 */
package com.galtetia.bw.beans;

import java.util.ArrayList;
import java.util.Date;

public class BWProjectBean extends BWEntityBean implements Comparable {

  /**
   * Status codes read by getStatusName; OTHERS (5) has no case there and maps to "UNKNOWN".
   */
  public static final transient int STARTED    = 1;
  public static final transient int PARTIAL    = 3;
  public static final transient int STOPPED    = 0;
  public static final transient int NOTSTARTABLE = 4;
  public static final transient int OTHERS     = 5;

  private String _vtparams;
  private boolean _autoRestart;
  private boolean _isXA;
  private int _priority;
  private String _group;
  private String name;
  private String version;
  private final String DEFAULT_DESCRIPTION = "PROJECT";
  /**
   * Stays "PROJECT" until setDescription is called.
   */
  private String description = DEFAULT_DESCRIPTION;
  private Date deployed;
  private ArrayList integrationServers;
  private ArrayList properties;
  private ArrayList components;

  private BWProxyBean[] proxies;
  private DBResourceBean[] dbs;
  private BWComponentBean[] connectors;
  private int runningStatus;

  private boolean recentlyAdded;
  public boolean isRecentlyAdded() {
    return recentlyAdded;
  }

  public void setRecentlyAdded(boolean recentlyAdded) {
    this.recentlyAdded = recentlyAdded;
  }

  private boolean _isBackup = false;
  
  /**
   * Creates the three lists so the add-style setters can append without a null check.
   */
  public BWProjectBean() {

    super();
    
    if (integrationServers == null) {
      integrationServers = new ArrayList();
    }

    if (properties == null) {
      properties = new ArrayList();
    }

    if (components == null) {
      components = new ArrayList();
    }
  }

  public void setVtparams(String vtparams) {
    _vtparams = vtparams;
  }

  public void setAutoRestart(boolean autoRestart) {
    _autoRestart = autoRestart;
  }
  
  public void setIsXA(boolean isXA) {
    _isXA = isXA;
  }

  public void setPriority(int priority) {
    _priority = priority;
  }

  public void setGroup(String group) {
    _group = group;
  }

  public void setIsBackup(boolean b) {
    _isBackup = b;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void setDeployed(Date deployed) {
    this.deployed = deployed;
  }

  public void setRunningStatus(int runningStatus) {
    this.runningStatus = runningStatus;
  }

  public void setProxies(BWProxyBean[] proxies) {
    this.proxies = proxies;
  }

  public void setDbs(DBResourceBean[] dbs) {
    this.dbs = dbs;
  }

  public void setConnectors(BWComponentBean[] connectors) {
    this.connectors = connectors;
  }

  /**
   * Appends rather than replaces, so calling twice with [a] leaves [a, a]. A null array is
   * ignored.
   */
  public void setIntegrationServers(BWIntegrationServerBean[] integrationServers) {
    if (integrationServers == null) {
      return;
    }
    for (int i = 0; i < integrationServers.length; i++) {
      this.integrationServers.add(integrationServers[i]);
    }
  }

  public void setIntegrationServer(BWIntegrationServerBean integrationServer) {
    this.integrationServers.add(integrationServer);
  }

  public void setProperty(BWComponentPropertyBean property) {
    this.properties.add(property);
  }

  public void setComponent(BWComponentBean component) {
    this.components.add(component);
  }
  
  /**
   * Appends each element; unlike setIntegrationServers, a null array throws NullPointerException
   * here.
   */
  public void setProperties(BWComponentPropertyBean[] properties) {
    int length = properties.length;
    for (int i = 0; i < length; i++) {
      this.properties.add(properties[i]);
    }
  }

  public void setComponents(BWComponentBean[] components) {
    int length = components.length;
    for (int i = 0; i < length; i++) {
      this.components.add(components[i]);
    }
  }

  public String getName() { 
    return name; 
  }

  public String getVersion() { 
    return version; 
  }

  public String getDescription() {
    return description; 
  }

  public Date getDeployed () {
    return deployed; 
  }

  public int getRunningStatus() { 
    return runningStatus; 
  }

  public BWComponentBean[] getConnectors() { 
    return connectors; 
  }

  public DBResourceBean[] getDbs() { 
    return dbs; 
  }

  public BWProxyBean[] getProxies() { 
    return proxies; 
  }

  /**
   * Copies into a new array, so later setProperty calls do not change an array already returned.
   */
  public BWComponentPropertyBean[] getProperties() {
    BWComponentPropertyBean[] props = new BWComponentPropertyBean[properties.size()];
    int length = properties.size();
    for (int i = 0; i < length; i++) {
      props[i] = (BWComponentPropertyBean)properties.get(i);
    }
    return props;
  }

  public BWComponentBean[] getComponents() {
    BWComponentBean[] cps = new BWComponentBean[components.size()];
    int length = cps.length;
    for (int i = 0; i < length; i++) {
      cps[i] = (BWComponentBean)components.get(i);
    }
    return cps;
  }

  /**
   * Returns the first component with an exactly equal name. A stored component with a null name
   * throws NullPointerException.
   */
  public BWComponentBean getComponent(String componentName) {
    int length = components.size();
    for (int i = 0; i < length; i++) {
      BWComponentBean component = (BWComponentBean)components.get(i);
      if (component.getName().equals(componentName)) {
        return component;
      }
    }
    return null;
  }

  public BWIntegrationServerBean[] getIntegrationServers() {
    BWIntegrationServerBean[] iss = new BWIntegrationServerBean[integrationServers.size()];
    int length = iss.length;
    for (int i = 0; i < length; i++) {
      iss[i] = (BWIntegrationServerBean)integrationServers.get(i);
    }
    return iss;
  }

  /**
   * First server whose name equals targetName, or null. A stored server with a null name throws
   * NullPointerException when reached.
   */
  public BWIntegrationServerBean getIntegrationServer(String targetName) {
    int length = integrationServers.size();
    for (int i = 0; i < length; i++) {
      String currentName = ((BWIntegrationServerBean)integrationServers.get(i)).getName();
      if (currentName.equals(targetName)) {
        return (BWIntegrationServerBean)integrationServers.get(i);
      }
    }
    return null;
  }

  /**
   * First matching property value, or null.
   */
  public String getProperty(String propertyName) {
    // Matching is exact and case-sensitive; a stored property with a null name throws
    // NullPointerException.
    int length = properties.size();
    for (int i = 0; i < length; i++) {
      BWComponentPropertyBean property = (BWComponentPropertyBean)properties.get(i);
      if (property.getName().equals(propertyName)) {
        return property.getValue();
      }
    }
    return null;
  }
  
  public String getGroup() {
    return _group;
  }

  public String getVtparams() {
    return _vtparams;
  }

  public boolean autoRestart() {
    return _autoRestart;
  }

  public boolean isXA() {
    return _isXA;
  }

  public int getPriority() {
    return _priority;
  }

  public boolean isBackup() {
    return _isBackup;
  }

  /**
   * Name "Orders" and version "2" give "/Projects/Orders/2". StringBuilder appends a null name or
   * version as the text "null".
   */
  public String getFullPath() {
    StringBuilder sb = new StringBuilder();
    sb.append("/Projects/").append(getName()).append("/").append(getVersion());
    return sb.toString();
  }
  
  /**
   * STARTED (1) maps to "STARTED" and NOTSTARTABLE (4) to "LIBRARY". OTHERS (5) and any unlisted
   * code, such as 2, give "UNKNOWN".
   */
  public static String getStatusName(int status) {
    switch(status) {
      case BWProjectBean.STARTED:
        return "STARTED";
      case BWProjectBean.STOPPED:
        return "STOPPED";
      case BWProjectBean.PARTIAL:
        return "PARTIALLY STARTED";
      case BWProjectBean.NOTSTARTABLE:
        return "LIBRARY";
      default:
        return "UNKNOWN";
    }
  }
  
  /**
   * Compares full path strings, so versions order as text: "/Projects/A/10" sorts before
   * "/Projects/A/9" because '1' is less than '9'. A non-project argument returns 1.
   */
  public int compareTo(Object o) {
    if (!(o instanceof BWProjectBean)) {
      return 1;
    }
    return (getFullPath()).compareTo(((BWProjectBean)o).getFullPath());
  }
  
  public String toString() {
    return getFullPath();
  }
}
