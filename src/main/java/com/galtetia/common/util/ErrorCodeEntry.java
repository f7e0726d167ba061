package com.galtetia.common.util;

/**
 * Pairs an error code with its message; the loader argument is not stored.
 */
final class ErrorCodeEntry {

  int    code    = 0;
  String message = null;

  public ErrorCodeEntry(ErrorCodeLoader errorCodeLoader, int code, String message) {
    this.code    = code;
    this.message = message;
  }
}
