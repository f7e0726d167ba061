/*
 * Serializable holder of four strings, phost, pbserv, prun and lastupdated. MbservHome finds rows
 * by pbserv alone, but equals and hashCode compare all four fields, with two nulls counting as a
 * match.
 */
package com.galtetia.util.monitor.hibernate;

import java.io.Serializable;

public class Mbserv implements Serializable{
	/**
	 * Serialization version number: changing it makes Java reject instances serialized under the
	 * old value.
	 */
	public static final long serialVersionUID = 1L;
	
	private String  phost;
	private String  pbserv;
	private String	prun;
	private String  lastupdated;
	
	public Mbserv() {};
	
	public Mbserv(String phost, String pbserv, String prun, String lastupdated) {
		super();
		this.phost = phost;
		this.pbserv = pbserv;
		this.prun = prun;
		this.lastupdated = lastupdated;
	}

	/**
	 * Fields are read through the getters, and lastupdated is included. Two objects for the same
	 * pbserv whose lastupdated differs are therefore unequal, even when everything else matches.
	 */
	public boolean equals(Object other) {
		if ( (this == other ) ) 
			return true;
		if ( (other == null ) ) 
			return false;
		if ( !(other instanceof Mbserv) ) 
			return false;
		Mbserv castOther = ( Mbserv ) other; 
		return ( (this.getPhost()==castOther.getPhost()) || ( this.getPhost()!=null && castOther.getPhost()!=null && this.getPhost().equals(castOther.getPhost()) ) )
		 && ( (this.getPbserv()==castOther.getPbserv()) || ( this.getPbserv()!=null && castOther.getPbserv()!=null && this.getPbserv().equals(castOther.getPbserv()) ) )
		 && ( (this.getPrun()==castOther.getPrun()) || ( this.getPrun()!=null && castOther.getPrun()!=null && this.getPrun().equals(castOther.getPrun()) ) )
		 && ( (this.getLastupdated()==castOther.getLastupdated()) || ( this.getLastupdated()!=null && castOther.getLastupdated()!=null && this.getLastupdated().equals(castOther.getLastupdated()) ) );
		
	}
	public String getLastupdated() {
		return lastupdated;
	}
	public String getPbserv() {
		return pbserv;
	}
	public String getPhost() {
		return phost;
	}
	public String getPrun() {
		return prun;
	}
	/**
	 * Fields combine in the order phost, pbserv, prun, lastupdated. Worked example with only
	 * pbserv set to "a" (hash 97): 17 → 629 → 23370 → 864690 → 31993530.
	 */
	public int hashCode() {
		int result = 17;
		
		result = 37 * result + ( getPhost() == null ? 0 : this.getPhost().hashCode() );
		result = 37 * result + ( getPbserv() == null ? 0 : this.getPbserv().hashCode() );
		result = 37 * result + ( getPrun() == null ? 0 : this.getPrun().hashCode() );
		result = 37 * result + ( getLastupdated() == null ? 0 : this.getLastupdated().hashCode() );
		return result;
	}
	public void setLastupdated(String lastupdated) {
		this.lastupdated = lastupdated;
	}
	public void setPbserv(String pbserv) {
		this.pbserv = pbserv;
	}
	public void setPhost(String phost) {
		this.phost = phost;
	}
	public void setPrun(String prun) {
		this.prun = prun;
	}	
}
