/*
 * Health-check failures get their own subtype of TargetException so callers can catch them apart
 * from other target errors. Each constructor passes its arguments unchanged to the matching parent
 * constructor.
 */
package com.galtetia.online.target.exception;

/**
 * Health Check 예외정보 Class
 * 
 */
public class HealthCheckException extends TargetException {
  private static final long serialVersionUID = 1L;

  public HealthCheckException() {
    super();
  }
  
  public HealthCheckException(int errorCode) {
    super(errorCode);
  }
  
  public HealthCheckException(int errorCode, String[] params) {
    super(errorCode, params);
  }
  
  /**
   * HealthCheckEntity uses this form to wrap a failed linker load, keeping that error's code and
   * params along with the original cause.
   */
  public HealthCheckException(int errorCode, String[] params, Throwable cause) {
    super(errorCode, params, cause);
  }
  
  public HealthCheckException(int errorCode, Throwable cause) {
    super(errorCode, cause);
  }
}
