package com.galtetia.common.util;

/**
 * Pairs an error code with its message.
 */
final class ErrorCodeEntry {

  int    code    = 0;
  String message = null;

  public ErrorCodeEntry(int code, String message) {
    this.code    = code;
    this.message = message;
  }
}
