/*
 * Holds one queue status record as five strings and gives it value equality over all five of them.
 * The constructors and setters fill the fields and the getters read them. equals and hashCode both
 * read the same five fields through the getters, so objects that are equal by equals get the same
 * hash.
 */
package com.galtetia.util.monitor.hibernate;

import java.io.Serializable;

public class Mqueue implements Serializable {

	public static final long serialVersionUID = 1L;
	// Fields
	private String phost;
	private String pqueue;
	private String pevent;
	private String poldest;
	private String lastupdated;

	// Constructors

	/** default constructor */
	public Mqueue() {
	}

	/** full constructor */
	public Mqueue(String phost, String pqueue, String pevent, String poldest, String lastupdated) {
		this.phost = phost;
		this.pqueue = pqueue;
		this.pevent = pevent;
		this.poldest = poldest;
		this.lastupdated = lastupdated;
	}

	// Property accessors

	public String getPhost() {
		return this.phost;
	}

	@Override
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof Mqueue))
			return false;
		Mqueue castOther = (Mqueue) other;

		// Each field counts as equal when both values are null, or when both are non-null and
		// String.equals agrees; a null against a non-null makes the objects unequal. Because
		// lastupdated is part of the test, two records for the same host and queue that differ
		// only in lastupdated are not equal.
		return ((this.getPhost() == castOther.getPhost()) || (this.getPhost() != null && castOther.getPhost() != null && this.getPhost().equals(castOther.getPhost())))
				&& ((this.getPqueue() == castOther.getPqueue()) || (this.getPqueue() != null && castOther.getPqueue() != null && this.getPqueue().equals(castOther.getPqueue())))
				&& ((this.getPevent() == castOther.getPevent()) || (this.getPevent() != null && castOther.getPevent() != null && this.getPevent().equals(castOther.getPevent())))
				&& ((this.getPoldest() == castOther.getPoldest()) || (this.getPoldest() != null && castOther.getPoldest() != null && this.getPoldest().equals(
						castOther.getPoldest())))
				&& ((this.getLastupdated() == castOther.getLastupdated()) || (this.getLastupdated() != null && castOther.getLastupdated() != null && this.getLastupdated().equals(
						castOther.getLastupdated())));
	}

	public String getLastupdated() {
		return lastupdated;
	}

	public String getPevent() {
		return pevent;
	}

	public String getPoldest() {
		return poldest;
	}

	public String getPqueue() {
		return pqueue;
	}

	@Override
	public int hashCode() {
		// With every field null each step adds 0, so the result is 17 times 37 to the fifth power,
		// 1178847269. The setters change the fields read here, so an object changed after it went
		// into a hash-based collection may no longer be found there.
		int result = 17;

		result = 37 * result + (getPhost() == null ? 0 : this.getPhost().hashCode());
		result = 37 * result + (getPqueue() == null ? 0 : this.getPqueue().hashCode());
		result = 37 * result + (getPevent() == null ? 0 : this.getPevent().hashCode());
		result = 37 * result + (getPoldest() == null ? 0 : this.getPoldest().hashCode());
		result = 37 * result + (getLastupdated() == null ? 0 : this.getLastupdated().hashCode());
		return result;
	}

	public void setLastupdated(String lastupdated) {
		this.lastupdated = lastupdated;
	}

	public void setPevent(String pevent) {
		this.pevent = pevent;
	}

	public void setPhost(String phost) {
		this.phost = phost;
	}

	public void setPoldest(String poldest) {
		this.poldest = poldest;
	}

	public void setPqueue(String pqueue) {
		this.pqueue = pqueue;
	}

}
