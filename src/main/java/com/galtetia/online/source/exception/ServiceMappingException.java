package com.galtetia.online.source.exception;

/**
 * Exception for service mapping
 *
 */
public class ServiceMappingException extends SourceException
{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor
	 */
	public ServiceMappingException()
	{
		super();
	}
	
	
	
	/**
	 * Constructor
	 * @param code code
	 * @param parameter parameters
	 */
	public ServiceMappingException(int code, String[] parameter)
	{
		super(code, parameter);
	}
	
	
	
	/**
	 * Constructor
	 * @param code code
	 */
	public ServiceMappingException(int code)
	{
		super(code);
	}
	
	
	
	/**
	 * Constructor
	 * @param code code
	 * @param parameter parameters
	 * @param throwable throwable
	 */
	public ServiceMappingException(int code, String[] parameter, Throwable throwable)
	{
		super(code, parameter, throwable);
	}
	
	
	
	/**
	 * Constructor
	 * @param code code
	 * @param throwable throwable
	 */
	public ServiceMappingException(int code, Throwable throwable)
	{
		super(code, throwable);
	}
	
}
