package com.galtetia.util.monitor.hibernate;

import java.io.Serializable;

/**
 * Hibernate entity for transaction monitoring figures per host and server. Every value is held as
 * a string.
 */
public class Mtransaction implements Serializable {

	public static final long serialVersionUID = 1L;
	// Fields
	private String thost;
	/**
	 * Together with thost, this forms the lookup key used by MtransactionHome.get and add.
	 */
	private String tbserv;
	private String tstotal;
	private String trun;
	private String tcommit;
	private String tpending;
	/**
	 * Stored as a string, so any ordering or comparison on it is by text, not by time.
	 */
	private String lastupdated;

	// Constructors

	/** default constructor */
	public Mtransaction() {
	}

	/** full constructor */
	public Mtransaction(String thost, String tbserv, String tstotal, String trun, String tcommit, String tpending, String lastupdated) {
		this.thost = thost;
		this.tbserv = tbserv;
		this.tstotal = tstotal;
		this.trun = trun;
		this.tcommit = tcommit;
		this.tpending = tpending;
		this.lastupdated = lastupdated;
	}

	// Property accessors

	@Override
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof Mtransaction))
			return false;
		Mtransaction castOther = (Mtransaction) other;

		// Equality compares all seven fields with null-safe checks. Two snapshots of the same host
		// and server are equal only if every figure and lastupdated also match.
		return ((this.getThost() == castOther.getThost()) || (this.getThost() != null && castOther.getThost() != null && this.getThost().equals(castOther.getThost())))
				&& ((this.getTbserv() == castOther.getTbserv()) || (this.getTbserv() != null && castOther.getTbserv() != null && this.getTbserv().equals(castOther.getTbserv())))
				&& ((this.getTstotal() == castOther.getTstotal()) || (this.getTstotal() != null && castOther.getTstotal() != null && this.getTstotal().equals(castOther.getTstotal())))
				&& ((this.getTrun() == castOther.getTrun()) || (this.getTrun() != null && castOther.getTrun() != null && this.getTrun().equals(castOther.getTrun())))
				&& ((this.getTcommit() == castOther.getTcommit()) || (this.getTcommit() != null && castOther.getTcommit() != null && this.getTcommit().equals(castOther.getTcommit())))
				&& ((this.getTpending() == castOther.getTpending()) || (this.getTpending() != null && castOther.getTpending() != null && this.getTpending().equals(castOther.getTpending())))
				&& ((this.getLastupdated() == castOther.getLastupdated()) || (this.getLastupdated() != null && castOther.getLastupdated() != null && this.getLastupdated().equals(castOther.getLastupdated())));
	}

    /** 
	  * @return the lastupdated
	  * String
	  */
	public String getLastupdated() {
		return lastupdated;
	}

    /** 
	  * @return the tbserv
	  * String
	  */
	public String getTbserv() {
		return tbserv;
	}

    /** 
	  * @return the tcommit
	  * String
	  */
	public String getTcommit() {
		return tcommit;
	}

    /** 
	  * @return the thost
	  * String
	  */
	public String getThost() {
		return thost;
	}

    /** 
	  * @return the tpending
	  * String
	  */
	public String getTpending() {
		return tpending;
	}

    /** 
	  * @return the trun
	  * String
	  */
	public String getTrun() {
		return trun;
	}

    /** 
	  * @return the tstotal
	  * String
	  */
	public String getTstotal() {
		return tstotal;
	}

	@Override
	public int hashCode() {
		// This hash covers the same seven fields, in the same order, as equals. The two must stay
		// in step, so add or remove a field in both places.
		int result = 17;

		result = 37 * result + (getThost() == null ? 0 : this.getThost().hashCode());
		result = 37 * result + (getTbserv() == null ? 0 : this.getTbserv().hashCode());
		result = 37 * result + (getTstotal() == null ? 0 : this.getTstotal().hashCode());
		result = 37 * result + (getTrun() == null ? 0 : this.getTrun().hashCode());
		result = 37 * result + (getTcommit() == null ? 0 : this.getTcommit().hashCode());
		result = 37 * result + (getTpending() == null ? 0 : this.getTpending().hashCode());
		result = 37 * result + (getLastupdated() == null ? 0 : this.getLastupdated().hashCode());
		return result;
	}

    /** 
	  * @param lastupdated the lastupdated to set
	  * void
	  */
	public void setLastupdated(String lastupdated) {
		this.lastupdated = lastupdated;
	}

    /** 
	  * @param tbserv the tbserv to set
	  * void
	  */
	public void setTbserv(String tbserv) {
		this.tbserv = tbserv;
	}

    /** 
	  * @param tcommit the tcommit to set
	  * void
	  */
	public void setTcommit(String tcommit) {
		this.tcommit = tcommit;
	}

    /** 
	  * @param thost the thost to set
	  * void
	  */
	public void setThost(String thost) {
		this.thost = thost;
	}

    /** 
	  * @param tpending the tpending to set
	  * void
	  */
	public void setTpending(String tpending) {
		this.tpending = tpending;
	}

    /** 
	  * @param trun the trun to set
	  * void
	  */
	public void setTrun(String trun) {
		this.trun = trun;
	}

    /** 
	  * @param tstotal the tstotal to set
	  * void
	  */
	public void setTstotal(String tstotal) {
		this.tstotal = tstotal;
	}

}
