package com.galtetia.common.util;

/**
 * Pairs a code with its message; the loader argument is not stored.
 */
final class ErrorMessageEntry {

  int    code    = 0;
  String message = null;

  public ErrorMessageEntry(ErrorMessageLoader errorCodeLoader, int code, String message) {
    this.code    = code;
    this.message = message;
  }
}
