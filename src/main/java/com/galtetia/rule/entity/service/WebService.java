/*
 * Holds the call settings for a web service rule: WSDL file and lookup URL, operation, port type,
 * target namespace, service name, WSDL version and path, plus a flag chosen from a binding code.
 * Service name and WSDL version can be replaced after construction through their setters; the
 * other values are fixed.
 */
package com.galtetia.rule.entity.service;

import com.galtetia.rule.entity.Rule;

public class WebService extends Rule {
  private static final long serialVersionUID = 1L;
  private boolean useWSDL;
  private String wsdlFileName;
  private String uddiUrl;
  private String operationName;
  private String portType;
  private String serviceName;
  private String wsdlVersion;
  private String tns;
  private String style;
  private String path;

  public WebService(String bindingType, String wsdlFileName, String uddiUrl, String operationName, String portType, String tns, String serviceName, String wsdlVersion, String path) {
    // The flag is true unless the binding code is D, ignoring case. A null code gives true,
    // because "D".equalsIgnoreCase(null) is false.
    useWSDL = !"D".equalsIgnoreCase(bindingType);
    this.wsdlFileName = wsdlFileName;
    this.uddiUrl = uddiUrl;
    this.operationName = operationName;
    this.portType = portType;
    this.tns = tns;
    this.serviceName = serviceName;
    this.wsdlVersion = wsdlVersion;
    this.path = path;
  }

  public boolean isUseWSDL() {
    return useWSDL;
  }

  public String getWsdlFileName() {
    return wsdlFileName;
  }

  public String getUddiUrl() {
    return uddiUrl;
  }

  public String getOperationName() {
    return operationName;
  }

  public String getPortType() {
    return portType;
  }

  public String getTns() {
    return tns;
  }

  public String getStyle() {
    return style;
  }

  public String getPath() {
    return path;
  }

  public String getServiceName() {
    return serviceName;
  }

  /**
   * This setter and setWsdlVersion let a caller overwrite the values given to the constructor.
   */
  public void setServiceName(String serviceName) {
    this.serviceName = serviceName;
  }

  public String getWsdlVersion() {
    return wsdlVersion;
  }

  public void setWsdlVersion(String wsdlVersion) {
    this.wsdlVersion = wsdlVersion;
  }
}
