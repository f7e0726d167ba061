/*
 * Serializable holder of seven strings: phost, pbserv, pthread, ppending, pdatausage, pmax and
 * lastupdated. MchanservHome uses phost with pbserv as its lookup key. equals and hashCode instead
 * cover all seven fields, with two nulls counting as a match. Values are stored exactly as passed,
 * with no parsing or checking.
 */
package com.galtetia.util.monitor.hibernate;

import java.io.Serializable;

public class Mchanserv implements Serializable{
	/**
	 * Serialization version number: changing it makes Java reject instances serialized under the
	 * old value.
	 */
	public static final long serialVersionUID = 1L;
	
	private String	phost;
	private String	pbserv;
	private String	pthread;
	private String	ppending;
	private String	pdatausage;
	private String	pmax;
	private String  lastupdated;
	
	public Mchanserv() {};
	
	/**
	 * Every parameter is a String, so swapping two arguments still compiles. Arguments must follow
	 * the field order phost, pbserv, pthread, ppending, pdatausage, pmax, lastupdated.
	 */
	public Mchanserv(String phost, String pbserv, String pthread,
			String ppending, String pdatausage, String pmax, String lastupdated) {
		super();
		this.phost = phost;
		this.pbserv = pbserv;
		this.pthread = pthread;
		this.ppending = ppending;
		this.pdatausage = pdatausage;
		this.pmax = pmax;
		this.lastupdated = lastupdated;
	}

	/**
	 * Fields are read through the getters, so a subclass overriding them changes the result. Since
	 * pthread, ppending, pdatausage, pmax and lastupdated all take part, two objects for the same
	 * phost and pbserv compare unequal whenever any of those values has changed.
	 */
	public boolean equals(Object other) {
		if ( (this == other ) ) 
			return true;
		if ( (other == null ) ) 
			return false;
		if ( !(other instanceof Mchanserv) ) 
			return false;
		Mchanserv castOther = ( Mchanserv ) other; 
		return ( (this.getPhost()==castOther.getPhost()) || ( this.getPhost()!=null && castOther.getPhost()!=null && this.getPhost().equals(castOther.getPhost()) ) )
		 && ( (this.getPbserv()==castOther.getPbserv()) || ( this.getPbserv()!=null && castOther.getPbserv()!=null && this.getPbserv().equals(castOther.getPbserv()) ) )
		 && ( (this.getPthread()==castOther.getPthread()) || ( this.getPthread()!=null && castOther.getPthread()!=null && this.getPthread().equals(castOther.getPthread()) ) )
		 && ( (this.getPpending()==castOther.getPpending()) || ( this.getPpending()!=null && castOther.getPpending()!=null && this.getPpending().equals(castOther.getPpending()) ) )
		 && ( (this.getPdatausage()==castOther.getPdatausage()) || ( this.getPdatausage()!=null && castOther.getPdatausage()!=null && this.getPdatausage().equals(castOther.getPdatausage()) ) )
		 && ( (this.getPmax()==castOther.getPmax()) || ( this.getPmax()!=null && castOther.getPmax()!=null && this.getPmax().equals(castOther.getPmax()) ) )
		 && ( (this.getLastupdated()==castOther.getLastupdated()) || ( this.getLastupdated()!=null && castOther.getLastupdated()!=null && this.getLastupdated().equals(castOther.getLastupdated()) ) );
		
	}
	public String getLastupdated() {
		return lastupdated;
	}
	public String getPbserv() {
		return pbserv;
	}
	public String getPdatausage() {
		return pdatausage;
	}
	public String getPhost() {
		return phost;
	}
	public String getPmax() {
		return pmax;
	}
	public String getPpending() {
		return ppending;
	}
	public String getPthread() {
		return pthread;
	}
	/**
	 * Each step multiplies by 37 and adds the field hash, or 0 for null. For an all-null object
	 * the value is 17 × 37⁵ = 1178847269 after five fields. The sixth multiply passes int range
	 * and wraps silently, as Java int arithmetic does. Equal objects still get equal hashes.
	 */
	public int hashCode() {
		int result = 17;
		
		result = 37 * result + ( getPhost() == null ? 0 : this.getPhost().hashCode() );  
		result = 37 * result + ( getPbserv() == null ? 0 : this.getPbserv().hashCode() );
		result = 37 * result + ( getPthread() == null ? 0 : this.getPthread().hashCode() );
		result = 37 * result + ( getPpending() == null ? 0 : this.getPpending().hashCode() );
		result = 37 * result + ( getPdatausage() == null ? 0 : this.getPdatausage().hashCode() );
		result = 37 * result + ( getPmax() == null ? 0 : this.getPmax().hashCode() );
		result = 37 * result + ( getLastupdated() == null ? 0 : this.getLastupdated().hashCode() );
		return result;
	}
	public void setLastupdated(String lastupdated) {
		this.lastupdated = lastupdated;
	}
	public void setPbserv(String pbserv) {
		this.pbserv = pbserv;
	}
	public void setPdatausage(String pdatausage) {
		this.pdatausage = pdatausage;
	}
	public void setPhost(String phost) {
		this.phost = phost;
	}
	public void setPmax(String pmax) {
		this.pmax = pmax;
	}
	public void setPpending(String ppending) {
		this.ppending = ppending;
	}
	public void setPthread(String pthread) {
		this.pthread = pthread;
	}
}
