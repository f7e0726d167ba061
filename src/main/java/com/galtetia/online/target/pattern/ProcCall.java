/*
 * Holds a procedure name and its parameter array as passed in; the getters hand back those same
 * references.
 */
package com.galtetia.online.target.pattern;

final class ProcCall {
	private String procName = null;
	private Object[] params = null;

	public ProcCall(DBSync db, String procName, Object[] params) {
		this.procName = procName;
		this.params = params;
	}

	public final String getProcName() {
		return procName;
	}

	public final Object[] getParams() {
		return params;
	}
}
