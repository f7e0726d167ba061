package com.galtetia.common.util;

/**
 * Pairs a code with its message.
 */
final class ErrorMessageEntry {

  int    code    = 0;
  String message = null;

  public ErrorMessageEntry(int code, String message) {
    this.code    = code;
    this.message = message;
  }
}
