/*
 * Holds the outcome of one batch job run as a mutable, serializable value: a success flag, an
 * optional exception, file lists, record counts and a table of string properties. Setters only
 * store what they are given, and nothing ties the fields to one another. getErrorCode is the one
 * derived value, computed from the stored exception.
 */
package com.galtetia.batch.job;

import com.galtetia.common.exception.ISMException;
import com.galtetia.common.file.FileInfo;

import java.io.Serializable;
import java.util.Hashtable;

public class JobResult implements Serializable {

	
	
	/**
	 * Fixed id checked by Java serialization when reading a stored instance; a stream written with
	 * a different id is rejected.
	 */
	private static final long serialVersionUID = 201304110001L;

	private String _resultMessage;
	private Exception _exception = null;
	/**
	 * Starts false, so a result that is never marked successful reads as failed.
	 */
	private boolean _isSuccess = false;
	private boolean _finished;
	private FileInfo _file = null;
	private FileInfo[] _files = null;
	private String[] _filenames = null;
	private String sourcePath = null;
	private int _targetIndex;
	private String[] _targetFileNames = null;
	private String[] _originalFileNames = null;
	private int _type = 1;
	/**
	 * The three counts, like the update counts below, return -1 until their setters store a value,
	 * which keeps an unset count apart from a real zero.
	 */
	private long _successCount = -1;
	private long _failCount = -1;
	private long _totalCount = -1;
	/**
	 * A Hashtable throws NullPointerException on a null key or value, so addProperty with either
	 * one null fails.
	 */
	private Hashtable contextProperties = new Hashtable();

	private int exitCode;
	private String errorMessage;

	private long updateSuccessCount = -1;
	private long updateSkipCount = -1;
	private long updateFailCount = -1;

	/**
	 * A key that is already present has its value replaced.
	 */
	public void addProperty(String key, String value) {
		contextProperties.put(key, value);
	}

	public boolean finished() {
		return _finished;
	}

	/**
	 * Uses only the exception, not the success flag or errorMessage. With no exception the result
	 * is -1, an ISMException supplies its own code, and any other exception, such as an
	 * InterruptedException, gives 3031.
	 */
	public int getErrorCode() {
		int errorCode = -1;
		if (_exception != null) {
			if (_exception instanceof ISMException) {
				errorCode = ((ISMException) _exception).getErrorCode();
			} else {
				errorCode = 3031; // default exception code
			}
		}
		return errorCode;
	}

	/**
	 * Returns only what setErrorMessage stored; it is not taken from the exception.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	public Exception getException() {
		return _exception;
	}

	public int getExitCode() {
		return exitCode;
	}

	public long getFailCount() {
		return _failCount;
	}

	public FileInfo getFile() {
		return _file;
	}

	public String[] getFilenames() {
		return _filenames;
	}

	public FileInfo[] getFiles() {
		return _files;
	}

	public String[] getOriginalFilenames() {
		return _originalFileNames;
	}

	public Hashtable getProperties() {
		return contextProperties;
	}

	/**
	 * Returns null for a missing key. It throws ClassCastException if a table passed to
	 * setProperties holds a value that is not a String.
	 */
	public String getProperty(String key) {
		return (String) contextProperties.get(key);
	}

	public String getResultMessage() {
		return _resultMessage;
	}

	public long getSuccessCount() {
		return _successCount;
	}

	public String[] getTargetFilenames() {
		return _targetFileNames;
	}

	public int getTargetIndex() {
		return _targetIndex;
	}

	public long getTotalCount() {
		return _totalCount;
	}

	public int getType() {
		return _type;
	}

	public long getUpdateFailCount() {
		return updateFailCount;
	}

	public long getUpdateSkipCount() {
		return updateSkipCount;
	}

	public long getUpdateSuccessCount() {
		return updateSuccessCount;
	}

	public boolean isSuccess() {
		return _isSuccess;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setException(Exception exception) {
		this._exception = exception;
	}

	public void setExitCode(int exitCode) {
		this.exitCode = exitCode;
	}

	public void setFailCount(long failCount) {
		this._failCount = failCount;
	}

	public void setFile(FileInfo file) {
		this._file = file;
	}

	public void setFilenames(String[] filenames) {
		this._filenames = filenames;
	}

	public void setFiles(FileInfo[] files) {
		this._files = files;
	}

	public void setFinished(boolean finished) {
		this._finished = finished;
	}

	public void setOriginalFilenames(String[] originalFilenames) {
		this._originalFileNames = originalFilenames;
	}

	/**
	 * Stores the caller's table itself, so later addProperty calls write into it. A null table
	 * makes addProperty and getProperty throw NullPointerException.
	 */
	public void setProperties(Hashtable contextProperties) {
		this.contextProperties = contextProperties;
	}

	public void setResultMessage(String resultMessage) {
		this._resultMessage = resultMessage;
	}

	/**
	 * Independent of the exception field: recording an exception does not clear this flag.
	 */
	public void setSuccess(boolean success) {
		this._isSuccess = success;
	}

	public void setSuccessCount(long successCount) {
		this._successCount = successCount;
	}

	public void setTargetFilenames(String[] targetFilenames) {
		this._targetFileNames = targetFilenames;
	}

	public void setTargetIndex(int targetIndex) {
		this._targetIndex = targetIndex;
	}

	public void setTotalCount(long totalCount) {
		this._totalCount = totalCount;
	}

	public void setType(int type) {
		this._type = type;
	}

	public void setUpdateFailCount(long updateFailCount) {
		this.updateFailCount = updateFailCount;
	}

	public void setUpdateSkipCount(long updateSkipCount) {
		this.updateSkipCount = updateSkipCount;
	}

	public void setUpdateSuccessCount(long updateSuccessCount) {
		this.updateSuccessCount = updateSuccessCount;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}


	
}
