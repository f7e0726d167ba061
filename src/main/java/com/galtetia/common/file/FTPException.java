/*
 * Exception that carries an FTP error code, an optional message and arguments, and a cause. When
 * the cause is a commons-net CopyStreamException, the IOException it wraps becomes the cause
 * instead, and that exception's message is logged.
 */
package com.galtetia.common.file;

import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;

import org.apache.commons.net.io.CopyStreamException;

public class FTPException extends ISMException {

	private static final long serialVersionUID = 1L;

	/**
	 * 
	 * @param errorCode
	 * @param message
	 * @param args
	 */
	public FTPException(int errorCode, String message, String[] args) {
		super(errorCode, message, args);
	}

	/**
	 * @param errorCode
	 * @param message
	 */
	public FTPException(int errorCode, String message) {
		super(errorCode, message);
	}

	/**
	 * @param errorCode
	 */
	public FTPException(int errorCode) {
		super(errorCode);
	}
	
	/**
	 * Passes null arguments to the full constructor, which does the cause handling.
	 */
	public FTPException(int errorCode, String message, Throwable cause){
		this(errorCode, message, (String [])null, cause);
	}
	public FTPException(int errorCode, String message, String[] args, Throwable cause){
		super(errorCode, message, args);
		Throwable ftpCause = null;
		String errMsg = null;
		// A copy failure wraps the underlying IOException; unwrapping it puts the network error
		// itself in the cause chain. Any other cause, or a CopyStreamException without one, is set
		// as given.
		if(cause instanceof CopyStreamException){
			DefaultLogger.logE(cause, "cause is ftp copystream exception. get io exception from cause");
			ftpCause = ((CopyStreamException)cause).getIOException();
		}
		if(ftpCause != null){
			super.initCause(ftpCause);
			errMsg = ftpCause.getMessage();
		}else{
			super.initCause(cause);
		}
		if(errMsg != null){
			DefaultLogger.logE(cause, "original exception message : "+errMsg);
		}
	}
	public FTPException(int errorCode, Throwable cause){
		super(errorCode, cause);
	}

}
