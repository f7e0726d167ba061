/*
 * Holds one proxy's connection settings: names, credentials, a JNDI URL, path, factory, a dynamic
 * port map class and a source flag. It also holds home interface, map class and transaction
 * attribute fields, plus a type code. Values are stored and returned as given; only
 * getPasswordWithMask and toString derive output.
 */
package com.galtetia.bw.beans;

/**
 * Bean for proxy.
 * 
 */
public class BWProxyBean extends BWEntityBean {

  private String name;
  private String proxyName;
  private String userName;
  private String password;
  private String jndiUrl;
  private String pathName;
  private String factoryName;
  private String dynamicPortMapClass;
  private boolean isSource;

  private String homeInterface;
  private String mapClass;
  private String transactionAttribute;
  /**
   * proxyType copies SIMPLE_PROXY's value when each bean is built, so it is 1 until setProxyType
   * is called.
   */
  public static int SIMPLE_PROXY = 1;
  public static int EJB_PROXY = 2;
  public static int WEBSERVICE_PROXY = 3;
  private int proxyType = SIMPLE_PROXY;

  public BWProxyBean() {
  }

  public void setProxyName(String proxyName) {
    this.proxyName = proxyName;
  }
  
  public void setName(String name) {
    this.name = name;
  }

  public void setJndiUrl(String jndiUrl) {
    this.jndiUrl = jndiUrl;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setPathName(String pathName) {
    this.pathName = pathName;
  }

  public void setDynamicPortMapClass(String dynamicPortMapClass) {
    this.dynamicPortMapClass = dynamicPortMapClass;
  }

  public void setFactoryName(String factoryName) {
    this.factoryName = factoryName;
  }

  public void setIsSource(boolean isSource) {
    this.isSource = isSource;
  }

  public String getName() {
    return name;
  }

  public String getUserName() {
    return userName;
  }

  public String getJndiUrl() {
    return jndiUrl;
  }

  public String getPassword() {
    return password;
  }

  /**
   * Emits one '*' per password character: "secret" becomes "******" and an empty password gives
   * "". A null password throws NullPointerException.
   */
  public String getPasswordWithMask() {
    String masked = "";
    int length = password.length();
    for (int i = 0; i < length; i++) {
      masked = masked.concat("*");
    }
    return masked;
  }

  public String getFactoryName() {
    return factoryName;
  }

  public String getDynamicPortMapClass() {
    return dynamicPortMapClass;
  }

  public String getPathName() {
    return pathName;
  }

  public boolean isSource() {
    return isSource;
  }

  /**
   * Returns the name field, which is null until setName is called.
   */
  public String toString() {
    return getName();
  }

  public String getHomeInterface() {
    return homeInterface;
  }

  public void setHomeInterface(String homeInterface) {
    this.homeInterface = homeInterface;
  }

  public String getMapClass() {
    return mapClass;
  }

  public void setMapClass(String mapClass) {
    this.mapClass = mapClass;
  }

  public String getTransactionAttribute() {
    return transactionAttribute;
  }

  public void setTransactionAttribute(String transactionAttribute) {
    this.transactionAttribute = transactionAttribute;
  }

  public int getProxyType() {
    return proxyType;
  }

  public void setProxyType(int proxyType) {
    this.proxyType = proxyType;
  }
}
