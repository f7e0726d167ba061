/*
 * Mutable holder carrying one error code's message, system code and mapped code between lookups
 * and writes.
 */
package com.galtetia.util.rulechange;

final class ErrorCodeRecord {
	public int errorCode;
	public String message;
	public String systemCode;
	public String appErrorCode;

	ErrorCodeRecord(ErrorCodeAppender appender) {
	}

}
