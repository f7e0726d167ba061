package com.galtetia.batch.exception;

/**
 * Batch exception for validation failures; every constructor passes its arguments unchanged to
 * BatchException.
 */
public class ValidationException extends BatchException {

	private static final long serialVersionUID = 1L;

	/**
	 * ValidationExceptionのコンストラクター
	 * 
	 * @param errorCode
	 */
	public ValidationException(int errorCode) {
		super(errorCode);
	}

	/**
	 *
	 * ValidationExceptionのコンストラクター
	 * 
	 * @param errorCode
	 * @param message
	 */

	public ValidationException(int errorCode, String message) {
		super(errorCode, message);
	}

	/**
	 *
	 * ValidationExceptionのコンストラクター
	 * 
	 * @param errorCode
	 * @param message
	 * @param cause
	 */
	public ValidationException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	/**
	 *
	 * ValidationExceptionのコンストラクター
	 * 
	 * @param errorCode
	 * @param cause
	 */
	public ValidationException(int errorCode, Throwable cause) {
		super(errorCode, cause);		
	}
}
