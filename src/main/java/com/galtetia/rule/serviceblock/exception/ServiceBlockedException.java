/*
 * Carries an error code, a formatted message and its parameters, and optionally a cause, to
 * ISMException unchanged; ServiceBlocker throws it when a service's block state cannot be read.
 */
package com.galtetia.rule.serviceblock.exception;

import com.galtetia.common.exception.ISMException;

/**
 * Rule Manager Exception<br>
 * <br>
 */
public class ServiceBlockedException extends ISMException {
	
	private static final long serialVersionUID = 1L;
	
	public ServiceBlockedException(int errcode, String errmsg, String[] params) {
		super(errcode, errmsg, params);
	}
	
	public ServiceBlockedException(int errcode) {
		super(errcode);
	}
	
	public ServiceBlockedException(int errcode, String errmsg, String[] params, Throwable rott) {
		super(errcode, errmsg, params, rott);
	}
	
	public ServiceBlockedException(int errcode, Throwable rott) {
		super(errcode, rott);
	}
}
