/*
 * Serializable holder of four strings, phost, pjboss, prun and lastupdated, filled through the
 * four-argument constructor or the setters. Equality and hashing both cover all four fields. Two
 * objects match only when every field matches, and two nulls count as a match.
 */
package com.galtetia.util.monitor.hibernate;

import java.io.Serializable;

public class MJboss implements Serializable{
	/**
	 * Serialization version number: changing it makes Java reject instances serialized under the
	 * old value.
	 */
	public static final long serialVersionUID = 1L;

	private String  phost;
	private String  pjboss;
	private String  prun;
	private String  lastupdated;
	
	public MJboss() {};
	
	public MJboss(String phost, String pjboss, String prun, String lastupdated) {
		super();
		this.phost = phost;
		this.pjboss = pjboss;
		this.prun = prun;
		this.lastupdated = lastupdated;
	}

	/**
	 * Fields are read through the getters, so a subclass overriding them changes the result.
	 * lastupdated takes part, so two objects with the same phost and pjboss but different
	 * lastupdated are not equal.
	 */
	public boolean equals(Object other) {
		if ( (this == other ) ) 
			return true;
		if ( (other == null ) ) 
			return false;
		if ( !(other instanceof MJboss) ) 
			return false;
		MJboss castOther = ( MJboss ) other; 
		return ( (this.getPhost()==castOther.getPhost()) || ( this.getPhost()!=null && castOther.getPhost()!=null && this.getPhost().equals(castOther.getPhost()) ) )
		 && ( (this.getPjboss()==castOther.getPjboss()) || ( this.getPjboss()!=null && castOther.getPjboss()!=null && this.getPjboss().equals(castOther.getPjboss()) ) )
		 && ( (this.getPrun()==castOther.getPrun()) || ( this.getPrun()!=null && castOther.getPrun()!=null && this.getPrun().equals(castOther.getPrun()) ) )
		 && ( (this.getLastupdated()==castOther.getLastupdated()) || ( this.getLastupdated()!=null && castOther.getLastupdated()!=null && this.getLastupdated().equals(castOther.getLastupdated()) ) );
		
	}
	
	public String getLastupdated() {
		return lastupdated;
	}
	public String getPhost() {
		return phost;
	}
	public String getPjboss() {
		return pjboss;
	}
	public String getPrun() {
		return prun;
	}
	/**
	 * Starts at 17, then for each field multiplies by 37 and adds that field's hash, or 0 for
	 * null. With every field null the result is 17 × 37⁴ = 31860737.
	 */
	public int hashCode() {
		int result = 17;
		
		result = 37 * result + ( getPhost() == null ? 0 : this.getPhost().hashCode() );
		result = 37 * result + ( getPjboss() == null ? 0 : this.getPjboss().hashCode() );
		result = 37 * result + ( getPrun() == null ? 0 : this.getPrun().hashCode() );
		result = 37 * result + ( getLastupdated() == null ? 0 : this.getLastupdated().hashCode() );
		return result;
	}
	
	public void setLastupdated(String lastupdated) {
		this.lastupdated = lastupdated;
	}
	public void setPhost(String phost) {
		this.phost = phost;
	}
	public void setPjboss(String pjboss) {
		this.pjboss = pjboss;
	}
	public void setPrun(String prun) {
		this.prun = prun;
	}	
}
