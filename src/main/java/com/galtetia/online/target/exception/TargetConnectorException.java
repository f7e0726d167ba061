/*
 * Connection failures get their own subtype of TargetException. Each constructor hands its code,
 * params and cause straight to the parent overload with the same signature.
 */
package com.galtetia.online.target.exception;

/**
 * Connect 예외정보 Class
 * 
 */
public class TargetConnectorException extends TargetException {
  private static final long serialVersionUID = 1L;

  public TargetConnectorException() {
    super();
  }
  
  public TargetConnectorException(int errorCode) {
    super(errorCode);
  }
  
  /**
   * params fill in the error code's message, such as the index and length values sent with the
   * out-of-bounds code.
   */
  public TargetConnectorException(int errorCode, String[] params) {
    super(errorCode, params);
  }
  
  public TargetConnectorException(int errorCode, String[] params, Throwable cause) {
    super(errorCode, params, cause);
  }
  
  public TargetConnectorException(int errorCode, Throwable cause) {
    super(errorCode, cause);
  }
}
