/*
 * Holds the reflected getOutPort target methods, the getOutSource method, the process context and
 * the wrapped object that the HTTP target classes share.
 */
package com.galtetia.bw.online.target;

import com.vitria.bpe.process.ProcessModelContext;

import java.lang.reflect.Method;

public class BWTargetObject {
	private Method [] targetMethod;
	private Method sourceMethod;
	private ProcessModelContext ctx;
	private Object obj;
	/**
	 * Throws NullPointerException before setTargetMethod runs, and ArrayIndexOutOfBoundsException
	 * when idx is outside the stored array.
	 */
	public Method getTargetMethod(int idx) {
		return targetMethod[idx];
	}
	public void setTargetMethod(Method[] targetMethod) {
		this.targetMethod = targetMethod;
	}
	public Method getSourceMethod() {
		return sourceMethod;
	}
	public void setSourceMethod(Method sourceMethod) {
		this.sourceMethod = sourceMethod;
	}
	public ProcessModelContext getContext() {
		return ctx;
	}
	public void setContext(ProcessModelContext ctx) {
		this.ctx = ctx;
	}
	public Object getObj() {
		return obj;
	}
	public void setObj(Object obj) {
		this.obj = obj;
	}
	
	
	
}
