package com.galtetia.batch.exception;

import com.galtetia.common.exception.ISMException;

/**
 * Base batch exception carrying an error code; the target system index defaults to 0 until set.
 */
public class BatchException extends ISMException {
	private static final long serialVersionUID = 1L;

	protected int targetSystemIndex;

	/**
	 * BatchExceptionのコンストラクター
	 * 
	 * @param errorCode
	 *            エラーコード
	 */
	public BatchException(int errorCode) {
		super(errorCode);
	}

	/**
	 * BatchExceptionのコンストラクター
	 * 
	 * @param errorCode
	 *            エラーコード
	 * @param message
	 *            エラーメッセージ
	 */
	public BatchException(int errorCode, String message) {
		super(errorCode, message);
	}

	/**
	 * BatchExceptionのコンストラクター
	 * 
	 * @param errorCode
	 *            エラーコード
	 * @param message
	 *            エラーメッセージ
	 * @param cause
	 *            原因
	 */
	public BatchException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	/**
	 * BatchExceptionのコンストラクター
	 * 
	 * @param errorCode
	 *            エラーコード
	 * @param cause
	 *            原因
	 */
	public BatchException(int errorCode, Throwable cause) {
		super(errorCode, cause);
	}

	/**
	 * Lets the caller record which target system the failure belongs to.
	 */
	public void setTargetSystemIndex(int targetSystemIndex) {
		this.targetSystemIndex = targetSystemIndex;
	}
}
