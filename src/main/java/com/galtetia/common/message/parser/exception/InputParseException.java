/*
 * Gives parser methods their own ISMException subtype. Each constructor passes its code, message,
 * cause or parameter array straight to the matching superclass constructor.
 */
package com.galtetia.common.message.parser.exception;

import com.galtetia.common.exception.ISMException;

public class InputParseException extends ISMException{

	private static final long serialVersionUID = 1L;

	public InputParseException(){
		
	}
	public InputParseException(int code, String msg){
		super(code,msg);
	}

	public InputParseException(int code){
		super(code);
	}
		
	public InputParseException(int code, String msg, Throwable t){
		super(code,msg,t);
	}
		
	public InputParseException(int code, Throwable t){
		super(code,t);
	}

	public InputParseException(int errorCode, String[] params){
		super(errorCode, params);
	}
	
	
}
