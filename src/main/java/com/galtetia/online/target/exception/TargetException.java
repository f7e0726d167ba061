/*
 * Base of the target-side exceptions and the link to ISMException. Its constructors map one-to-one
 * onto ISMException's, except the cause-only form.
 */
package com.galtetia.online.target.exception;

import com.galtetia.common.exception.ISMException;

/**
 * 예외정보 처리를 위한 최상위 Class
 * 
 */
public class TargetException extends ISMException {
  private static final long serialVersionUID = 1L;
  
  public TargetException() {
    super();
  }
  
  
  public TargetException(int errorCode, String[] params) {
    super(errorCode, params);
  }
  
  public TargetException(int errorCode) {
    super(errorCode);
  }
  
  
  public TargetException(int errorCode, String[] params, Throwable cause) {
    super(errorCode, params, cause);
  }
  
  /**
   * Only this class offers a ready message string in place of params; neither subclass exposes
   * this overload.
   */
  public TargetException(int errorCode, String message, Throwable cause) {
    super(errorCode, message, cause);
  }
  
  public TargetException(int errorCode, Throwable cause) {
    super(errorCode, cause);
  }
  
  /**
   * With no code from the caller, -1 is supplied and the call goes through the (int, Throwable)
   * constructor.
   */
  public TargetException(Throwable cause) {
    this(-1, cause);
  }
}
