/*
 * Subtype of ISMException with only a no-argument constructor and a code-plus-message constructor;
 * it adds no behaviour of its own.
 */
package com.galtetia.common.exception;

public class NotImplementedException extends ISMException {
	public NotImplementedException(){
		super();
	}

	public NotImplementedException(int errcode, String message){
		super(errcode, message);
	}

}
