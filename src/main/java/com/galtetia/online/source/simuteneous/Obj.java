/*
 * Pairs a stored result with the millisecond time it was stored, so readers can log how long it
 * waited.
 */
package com.galtetia.online.source.simuteneous;

import java.io.Serializable;

class Obj implements Serializable {

	private static final long serialVersionUID = 1L;
	private Object obj;
	private long time;

	public Obj(Object obj,long time) {
		this.obj = obj;
		this.time = time;
	}

	public Object getObj() {
		return obj;
	}

	public long getTime() {
		return time;
	}

}
