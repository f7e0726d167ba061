/*
 * Holds one transaction sample as six String properties. MdtransactionHome looks samples up by
 * host, name and id. equals compares all six properties in a null-safe way, and hashCode combines
 * the same six, so equal objects always hash alike.
 */
package com.galtetia.util.monitor.hibernate;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure, and that value
 * changes when the class changes.
 */
public class Mdtransaction implements Serializable {
	private String thost;
	private String tname;
	private String tid;
	private String tstate;
	private String telapsed;
	private String lastupdated;

	public Mdtransaction() {
	}

	/**
	 * Sets all six properties, so an object built here needs no further setters to be complete.
	 */
	public Mdtransaction(String thost, String tname, String tid, String tstate,
			String telapsed, String lastupdated) {
		super();
		this.thost = thost;
		this.tname = tname;
		this.tid = tid;
		this.tstate = tstate;
		this.telapsed = telapsed;
		this.lastupdated = lastupdated;
	}

	/**
	 * Each property matches when both values are the same reference, both are null, or
	 * String.equals holds. lastupdated is included, so two samples of the same host, name and id
	 * taken at different times are not equal.
	 */
	@Override
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof Mdtransaction))
			return false;
		Mdtransaction castOther = (Mdtransaction) other;

		return ((this.getThost() == castOther.getThost()) || (this.getThost() != null
				&& castOther.getThost() != null && this.getThost().equals(
				castOther.getThost())))
				&& ((this.getTname() == castOther.getTname()) || (this
						.getTname() != null
						&& castOther.getTname() != null && this.getTname()
						.equals(castOther.getTname())))
				&& ((this.getTid() == castOther.getTid()) || (this.getTid() != null
						&& castOther.getTid() != null && this.getTid().equals(
						castOther.getTid())))
				&& ((this.getTstate() == castOther.getTstate()) || (this
						.getTstate() != null
						&& castOther.getTstate() != null && this.getTstate()
						.equals(castOther.getTstate())))
				&& ((this.getTelapsed() == castOther.getTelapsed()) || (this
						.getTelapsed() != null
						&& castOther.getTelapsed() != null && this
						.getTelapsed().equals(castOther.getTelapsed())))
				&& ((this.getLastupdated() == castOther.getLastupdated()) || (this
						.getLastupdated() != null
						&& castOther.getLastupdated() != null && this
						.getLastupdated()
						.equals(castOther.getLastupdated())));
	}

	public String getLastupdated() {
		return lastupdated;
	}

	public String getTelapsed() {
		return telapsed;
	}

	public String getThost() {
		return thost;
	}

	public String getTid() {
		return tid;
	}

	public String getTname() {
		return tname;
	}

	public String getTstate() {
		return tstate;
	}

	/**
	 * Starts from 17 and, for each of the six properties in the order equals uses, takes 37 times
	 * the running value plus the property's hash, with null counting as 0. For example, a null
	 * thost gives 37 * 17 = 629 after the first step.
	 */
	@Override
	public int hashCode() {
		int result = 17;

		result = 37 * result
				+ (getThost() == null ? 0 : this.getThost().hashCode());
		result = 37 * result
				+ (getTname() == null ? 0 : this.getTname().hashCode());
		result = 37 * result
				+ (getTid() == null ? 0 : this.getTid().hashCode());
		result = 37 * result
				+ (getTstate() == null ? 0 : this.getTstate().hashCode());
		result = 37
				* result
				+ (getTelapsed() == null ? 0 : this.getTelapsed().hashCode());
		result = 37
				* result
				+ (getLastupdated() == null ? 0 : this.getLastupdated()
						.hashCode());
		return result;
	}

	public void setLastupdated(String lastupdated) {
		this.lastupdated = lastupdated;
	}

	public void setTelapsed(String telapsed) {
		this.telapsed = telapsed;
	}

	public void setThost(String thost) {
		this.thost = thost;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public void setTstate(String tstate) {
		this.tstate = tstate;
	}
}
