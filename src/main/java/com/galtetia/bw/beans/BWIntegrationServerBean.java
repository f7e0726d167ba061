/*
 * Holds the settings of one integration server: its name, port and thread count, seven arrays of
 * component properties, three helper objects for trace levels, trace output and command-line
 * options, and transaction info. The one-argument string setters for trace level, command-line
 * option and trace out create their helper on first call and pass it the value. Every other method
 * that touches those helpers uses the helper directly, so the matching string setter must run
 * first or a NullPointerException follows. Instances sort by name.
 */
package com.galtetia.bw.beans;

import java.util.Hashtable;

public class BWIntegrationServerBean extends BWEntityBean implements Comparable {

  private static final long serialVersionUID = 1L;
  
  private String name;
  private String port;
  private String numThreads;
  
  /**
   * Read by getProperty; null until setProperties or setAllProperties supplies an array.
   */
  private BWComponentPropertyBean[] properties;
  private BWComponentPropertyBean[] diagnosticLogTraceLevel;
  private BWComponentPropertyBean[] connectionManager;
  private BWComponentPropertyBean[] transactionManager;
  private BWComponentPropertyBean[] diagnosticLoggers;
  private BWComponentPropertyBean[] persistence;
  private BWComponentPropertyBean[] webServer;

  private ParameterMap traceLevel;
  private CommandLineConfig commandLineOption;
  private OptionMap traceOut;
  private com.galtetia.bw.beans.TransactionInfoBean[] _txns;

  public BWIntegrationServerBean() {
    
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public void setPort(String port) {
    this.port = port;
  }
  
  public void setNumThreads(String numThreads) {
    this.numThreads = numThreads;
  }
  
  /**
   * Creates the ParameterMap on first call, with this bean as owner. Later calls parse into that
   * same map instead of a new one.
   */
  public void setTraceLevel(String value) {
    if (traceLevel == null) {
      traceLevel = new ParameterMap(this);
    }
    traceLevel.parse(value);
  }
  
  /**
   * Same lazy pattern as setTraceLevel(String): the first call creates the CommandLineConfig and
   * every call loads the XML value into it.
   */
  public void setCommandLineOption(String value) {
    if (commandLineOption == null) {
      commandLineOption = new CommandLineConfig(this);
    }
    commandLineOption.loadFromXml(value);
  }

  /**
   * Creates the OptionMap on first call and parses each value into that one instance.
   */
  public void setTraceOut(String value) {
    if (traceOut == null) {
      traceOut = new OptionMap(this);
    }
    traceOut.parse(value);
  }
  
  public void setProperty(BWComponentPropertyBean bean) {
  }

  /**
   * Looks up each group by its exact key and casts it to BWComponentPropertyBean[]. A missing key
   * sets that field to null, replacing any earlier array. A value of another type throws
   * ClassCastException.
   */
  public void setAllProperties(Hashtable values) {
    this.properties = (BWComponentPropertyBean[])(values.get("Properties"));
    this.diagnosticLogTraceLevel = (BWComponentPropertyBean[])(values.get("DiagnosticLogTraceLevel"));
    this.connectionManager = (BWComponentPropertyBean[])(values.get("ConnectionManager"));
    this.transactionManager = (BWComponentPropertyBean[])(values.get("TransactionManager"));
    this.diagnosticLoggers = (BWComponentPropertyBean[])(values.get("DiagnosticLoggers"));
    this.persistence = (BWComponentPropertyBean[])(values.get("Persistence"));
    this.webServer = (BWComponentPropertyBean[])(values.get("WebServer"));
  }
  
  public void setProperties(BWComponentPropertyBean[] properties) {
    this.properties = properties;
  }

  public void setDiagnosticLogTraceLevel(BWComponentPropertyBean[] diagnosticLogTraceLevel) {
    this.diagnosticLogTraceLevel = diagnosticLogTraceLevel;
  }

  public void setConnectionManager(BWComponentPropertyBean[] connectionManager) {
    this.connectionManager = connectionManager;
  }

  public void setTransactionManager(BWComponentPropertyBean[] transactionManager) {
    this.transactionManager = transactionManager;
  }

  public void setDiagonisticLoggers(BWComponentPropertyBean[] diagnosticLoggers) {
    this.diagnosticLoggers = diagnosticLoggers;
  }

  public void setPersistence(BWComponentPropertyBean[] persistence) {
    this.persistence = persistence;
  }

  public void setWebServer(BWComponentPropertyBean[] webServer) {
    this.webServer = webServer;
  }

  public BWComponentPropertyBean[] getProperties() {
    return properties;
  }

  /**
   * Returns the array stored by setDiagnosticLogTraceLevel or by the "DiagnosticLogTraceLevel" key
   * of setAllProperties.
   */
  public BWComponentPropertyBean[] getDiagnosticTraceLevel() {
    return diagnosticLogTraceLevel;
  }

  public BWComponentPropertyBean[] getConnectionManager() {
    return connectionManager;
  }

  public BWComponentPropertyBean[] getTransactionManager() {
    return transactionManager;
  }

  public BWComponentPropertyBean[] getDiagnosticLoggers() {
    return diagnosticLoggers;
  }

  public BWComponentPropertyBean[] getPersistence() {
    return persistence;
  }

  public BWComponentPropertyBean[] getWebServer() {
    return webServer;
  }
  
  public String getName() {
    return name;
  }

  public String getPort() {
    return port;
  }
  
  public String getNumThreads() {
    return numThreads;
  }

  /**
   * Returns the first property whose name matches, or null if none does; properties must be set
   * first.
   */
  public String getProperty(String propertyName) {
    // Throws NullPointerException if properties was never set or a stored property has a null
    // name. Matching is exact and case-sensitive.
    int length = properties.length;
    for (int i = 0; i < length; i++) {
      if (properties[i].getName().equals(propertyName)) {
        return properties[i].getValue();
      }
    }
    return null;
  }

  /**
   * Needs setCommandLineOption(String) to have run; this method and the two after it share that
   * precondition.
   */
  public void setClassPath(String classPath) {
    commandLineOption.setClasspath(classPath);
  }
  
  public void setJavaOptions(String javaOptions) {
    commandLineOption.setJavaOptions(javaOptions);
  }
  
  public void setParams(String params) {
    commandLineOption.setParams(params);
  }
  
  /**
   * Writes into the map that setTraceLevel(String) creates; calling this first throws
   * NullPointerException.
   */
  public void setTraceLevel(String key, String value) {
    traceLevel.put(key, value);
  }

  /**
   * Needs setTraceOut(String) to have created the OptionMap.
   */
  public void setTraceOut(String key, String value) {
    traceOut.put(key, value);
  }

  /**
   * Each getter from here to getAllTraceOut reads through a helper, so it fails until the matching
   * string setter has run.
   */
  public Hashtable getTraceLevel() {
    return traceLevel.getEntries();
  }
  
  public Hashtable getTraceOut() {
    return traceOut.getEntries();
  }
  
  public Hashtable getCommandLineOption() {
    return commandLineOption.toMap();
  }
  
  public String[] getTraceLevelNames() {
    return traceLevel.getKeys();
  }

  public String[] getTraceOutNames() {
    return traceOut.getKeys();
  }
  
  public String getCommandLineOptionStr() {
    return commandLineOption.toXml();
  }
 
  public String getAllTraceLevel() {
    return traceLevel.serialize();
  }

  public String getAllTraceOut() {
    return traceOut.serialize();
  }
  
  public void setTransactions(TransactionInfoBean[] txns) {
    _txns = txns;
  }
  
  public TransactionInfoBean[] getTransactions() {
    return _txns;
  }

  /**
   * A non-bean argument returns 1, which places this bean after it. Otherwise the order is
   * case-sensitive String order on names, so "alpha" sorts before "beta". A null name on either
   * side throws NullPointerException.
   */
  public int compareTo(Object o) {
    if (!(o instanceof BWIntegrationServerBean))
      return 1;
    return getName().compareTo(((BWIntegrationServerBean)o).getName());
  }
  
  
}
