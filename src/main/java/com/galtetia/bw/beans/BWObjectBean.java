/*
 * Describes one deployed project: name, version, deploy time, running flag, raw property bytes,
 * isName and isPort, and a list of name/value components. setComponent appends a new
 * BWComponentBean on every call. getComponents copies the list into an array, and getComponent
 * searches it for a pair.
 */
package com.galtetia.bw.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class BWObjectBean implements Serializable {

  private String projectName;
  private String version;
  private Date deployedTime;
  private boolean isRunning;
  private byte[] properties;
  private String isName;
  private String isPort;
  /**
   * Untyped list of BWComponentBean; setComponent is the only method here that adds to it.
   */
  ArrayList components = new ArrayList();

  public BWObjectBean() {
  }
  
  public void setProjectName(String projectName) {
    this.projectName = projectName;
  }
  
  public void setVersion(String version) {
    this.version = version;
  }
  
  public void setDeployedTime(Date deployedTime) {
    this.deployedTime = deployedTime;
  }
  
  public void setIsRunning(boolean isRunning) {
    this.isRunning = isRunning;
  }
  
  public void setProperties(byte[] properties) {
    this.properties = properties;
  }
  
  public void setIsName(String isName) {
    this.isName = isName;
  }

  public void setIsPort(String isPort) {
    this.isPort = isPort;
  }
  
  /**
   * Appends even when an equal name/value pair already exists, so duplicates accumulate.
   */
  public void setComponent(String name, String value) {
    BWComponentBean bean = new BWComponentBean();
    bean.setName(name);
    bean.setValue(value);
    components.add(bean);
  }
  
  /**
   * Builds a fresh array each call, so components added later do not appear in an array already
   * returned.
   */
  public BWComponentBean[] getComponents() {
    BWComponentBean[] beans = new BWComponentBean[components.size()];
    for (int i = 0; i < components.size(); i++) {
      beans[i] = (BWComponentBean)components.get(i);
    }
    return beans;
  }
  
  /**
   * Returns the first component whose name and value both equal the arguments. A component stored
   * with a null name or value throws NullPointerException when the loop reaches it.
   */
  public BWComponentBean getComponent(String name, String value) {
    for (int i = 0; i < components.size(); i++) {
      BWComponentBean bean = (BWComponentBean)components.get(i);
      if (bean.getName().equals(name) && bean.getValue().equals(value)) {
        return bean;
      }
    }
    return null;
  }
  
  public String getProjectName() {
    return projectName;
  }
  
  public String getVersion() {
    return version;
  }

  public Date getDeployedTime() {
    return deployedTime;
  }
  
  public boolean isRunning() {
    return isRunning;
  }
  
  public byte[] getProperties() {
    return properties;
  }
  
  public String getIsName() {
    return isName;
  }
  
  public String getIsPort() {
    return isPort;
  }
  

}
