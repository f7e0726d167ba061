/*
 * Serializable bean pairing a service id with two long values, ordered by service id so lists of
 * it can be sorted.
 */
package com.galtetia.log.entity.deferred;

import java.io.Serializable;

/**
 * Entity for the DFDTBL001 table.
 *
 */

public class DFDTBL001 implements Serializable, Comparable<DFDTBL001>{

	private static final long serialVersionUID = 1L;
	
	private long lastupdated ;
	private long remainings ;
	private String serviceId;
	
	/**
	 * Compares service ids lexicographically; a null id on either side throws
	 * NullPointerException, so sort only rows that have an id.
	 */
	public int compareTo(DFDTBL001 dftb)
	{
		return serviceId.compareTo(dftb.getServiceId());
	}
	
	public long getLastupdated() {
		return lastupdated;
	}
	
	public long getRemainings() {
		return remainings;
	}
 
	public String getServiceId() 
	{
		return serviceId;
	}
	
	public void setLastupdated(long lastupdated) 
	{
		this.lastupdated = lastupdated;
	}

	public void setRemainings(long remainings) {
		this.remainings = remainings;
	}
	
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
}
