package com.galtetia.common.exception;

/**
 * the exception thrown when a dbinit error has occured
 */
public class DBInitException extends ISMException
{
	private static final long serialVersionUID = 1L;

	/**
	 * creates a new database exception instance
	 * @param errorCode the error code
	 * @param message the error message
	 */	
	public DBInitException(int errorCode, String message)
	{
		super(errorCode,message);
	}
	
	/**
	 * creates a new database exception instance
	 * @param errorCode the error code
	 * @param message the error message
	 * @param exception the nested exception
	 */
	public DBInitException(int errorCode, String message, Throwable exception)
	{
		super(errorCode,message,exception);
	}	
}
