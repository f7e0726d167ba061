/*
 * Serializable bean holding a worker id, a system id and a last-updated value kept as text,
 * ordered by worker id.
 */
package com.galtetia.log.entity.deferred;

import java.io.Serializable;

public class WORKERTBL_H implements Serializable, Comparable<WORKERTBL_H>{

	private static final long serialVersionUID = 1L;
	
	private String lastupdated;
	private String systemId;
	private String workerId;

	/**
	 * Lexicographic on workerId; a null workerId on either side throws NullPointerException.
	 */
	public int compareTo(WORKERTBL_H w)
	{
		return workerId.compareTo(w.getWorkerId());
	}
	
	public String getLastupdated() {
		return lastupdated;
	}
	public String getSystemId() {
		return systemId;
	}
	public String getWorkerId() {
		return workerId;
	}
	
	public void setLastupdated(String lastupdated) {
		this.lastupdated = lastupdated;
	}
	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}
	public void setWorkerId(String workerId) {
		this.workerId = workerId;
	}
	
	
}
