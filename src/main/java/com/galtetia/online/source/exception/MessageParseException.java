/*
 * Exception type for message parsing failures; every constructor forwards the error code, optional
 * argument strings and optional cause unchanged to SourceException, so callers pick the form that
 * matches the details they have.
 */
package com.galtetia.online.source.exception;

/**
 * for exception in message parsing 
 *
 */
public class MessageParseException extends SourceException
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor
	 */
	public MessageParseException()
	{
		super();
	}
	
	

	public MessageParseException(int code)
	{
		super(code);
	}
	
	

	public MessageParseException(int code, String args[])
	{
		super(code, args);
	}
	
	

	public MessageParseException(int code, String args[], Throwable cause)
	{
		super(code, args, cause);
	}
	
	
	
	public MessageParseException(int code, Throwable cause)
	{
		super(code, cause);
	}
}
