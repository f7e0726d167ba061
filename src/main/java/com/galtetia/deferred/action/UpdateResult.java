package com.galtetia.deferred.action;

import com.galtetia.log.entity.deferred.LogDeferred_H;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * <p>Title: UpdateResult</p>
 * <p>Description: update result</p>
 */
public class UpdateResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private QueryError [] errors;
	private Exception ex;
	private Hashtable extraParams;
	private String[] fileNames;
	private LogDeferred_H logRecord;
	private boolean succeeded;
	private int successCount;

	/**
	 * @return Returns the errors.
	 */
	public QueryError[] getErrors() {
		return this.errors;
	}

	/**
	 * @return Returns the ex.
	 */
	public Exception getException() {
		return this.ex;
	}

	/**
	 * @return Returns the extraParams.
	 */
	public Hashtable getExtraParams() {
		return this.extraParams;
	}

	/**
	 * @return Returns the fileNames.
	 */
	public String[] getFileNames() {
		return this.fileNames;
	}

	/**
	 * @return Returns the logRecord.
	 */
	public LogDeferred_H getLogRecord() {
		return this.logRecord;
	}

	/**
	 * @return Returns the successCount.
	 */
	public int getSuccessCount() {
		return this.successCount;
	}

	/**
	 * @return Returns the succeeded.
	 */
	public boolean isSucceeded() {
		return this.succeeded;
	}

	/**
	 * @param errors The errors to set.
	 */
	public void setErrors(QueryError[] errors) {
		this.errors = errors;
	}

	/**
	 * @param ex The ex to set.
	 */
	public void setException(Exception ex) {
		this.ex = ex;
	}

	/**
	 * @param extraParams
	 *            The extraParams to set.
	 */
	public void setExtraParams(Hashtable extraParams) {
		this.extraParams = extraParams;
	}

	/**
	 * @param fileNames The fileNames to set.
	 */
	public void setFileNames(String[] fileNames) {
		this.fileNames = fileNames;
	}

	/**
	 * @param logRecord The logRecord to set.
	 */
	public void setLogRecord(LogDeferred_H logRecord) {
		this.logRecord = logRecord;
	}
	
	/**
	 * @param succeeded The succeeded to set.
	 */
	public void setSuccess(boolean succeeded) {
		this.succeeded = succeeded;
	}

	/**
	 * @param successCount The successCount to set.
	 */
	public void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}
}
