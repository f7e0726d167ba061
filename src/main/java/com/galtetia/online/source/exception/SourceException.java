package com.galtetia.online.source.exception;

import com.galtetia.common.exception.ISMException;

/**
 * Exception for source
 *
 */
public class SourceException extends ISMException
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor
	 */
	public SourceException()
	{
		super();
	}
	
	
	
	/**
	 * Constructor
	 * @param code code
	 */
	public SourceException(int code)
	{
		super(code);
	}
	
	
	
	/**
	 * Constructor
	 * @param code code
	 * @param message message
	 */
	public SourceException(int code, String message)
	{
		super(code, message);
	}
	
	
	
	/**
	 * Constructor
	 * @param code code
	 * @param message message
	 * @param throwable throwable
	 */
	public SourceException(int code, String message, Throwable throwable)
	{
		super(code, message, throwable);
	}
	
	
	
	/**
	 * Constructor
	 * @param code code
	 * @param message message
	 * @param throwable throwable
	 */
	public SourceException(int code, String[] message, Throwable throwable)
	{
		super(code, message, throwable);
	}
	
		
	
	
	/**
	 * Constructor
	 * @param code code
	 * @param message message
	 */
	public SourceException(int code, String[] message)
	{
		super(code, message);
	}
	
	
	
	/**
	 * Constructor
	 * @param code code
	 * @param throwable throwable
	 */
	public SourceException(int code, Throwable throwable)
	{
		super(code, throwable);
	}
}
