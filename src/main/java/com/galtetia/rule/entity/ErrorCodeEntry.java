/*
 * Serializable pair of an error code and its message. The constructor stores only these two and
 * ignores the ErrorCodeMap argument.
 */
package com.galtetia.rule.entity;

import java.io.Serializable;

final class ErrorCodeEntry implements Serializable {
  private int code;
  private String message;

  public final int getCode() {
    return code;
  }
  public final String getMessage() {
    return message;
  }

  public ErrorCodeEntry(ErrorCodeMap ec, int code, String message) {
    this.code = code;
    this.message = message;
  }

}
