/*
 * Exception type for DDR failures; each constructor passes its error code, argument strings and
 * optional cause straight to SourceException, adding no state of its own.
 */
package com.galtetia.online.source.exception;

/**
 * for exception in DDR
 *
 */
public class DDRException extends SourceException
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor
	 */
	public DDRException()
	{
		super();
	}
	
	
	
	
	public DDRException(int code)
	{
		super(code);
	}
	
	
	
	public DDRException(int code, String args[])
	{
		super(code, args);
	}
	
	
	public DDRException(int code, String args[], Throwable cause)
	{
		super(code, args, cause);
	}
	
	
	public DDRException(int code, Throwable cause)
	{
		super(code, cause);
	}

}
