/*
 * Serializable holder of eight strings: prunhost, pname, pconnectorname, pconnectortype,
 * plistenhost, pport, pstatus and lastupdated. MconnectorHome finds rows by prunhost, pname and
 * pconnectorname together. equals and hashCode compare all eight fields, with two nulls counting
 * as a match. Values are kept as given, with no parsing or checking, so pport stays a String.
 */
package com.galtetia.util.monitor.hibernate;

import java.io.Serializable;

public class Mconnector implements Serializable{
	/**
	 * Serialization version number: changing it makes Java reject instances serialized under the
	 * old value.
	 */
	public static final long serialVersionUID = 1L;
	
	private String  prunhost;
	private String  pname;
	private String  pconnectorname;
	private String  pconnectortype;
	private String  plistenhost;
	private String  pport;
	private String  pstatus;
	private String	lastupdated;
	
	public Mconnector() {};
	
	/**
	 * All eight parameters are Strings, so a swapped pair still compiles. Arguments must follow
	 * the field order, with lastupdated last.
	 */
	public Mconnector(String prunhost, String pname, String pconnectorname,
			String pconnectortype, String plistenhost, String pport,
			String pstatus, String lastupdated) {
		super();
		this.prunhost = prunhost;
		this.pname = pname;
		this.pconnectorname = pconnectorname;
		this.pconnectortype = pconnectortype;
		this.plistenhost = plistenhost;
		this.pport = pport;
		this.pstatus = pstatus;
		this.lastupdated = lastupdated;
	}

	/**
	 * Each field counts as matching when both getters return the same reference or both values are
	 * non-null and String.equals agrees. Two nulls match; a null against a non-null does not.
	 * pstatus and lastupdated are included, so two objects for the same prunhost, pname and
	 * pconnectorname are unequal once either of those differs.
	 */
	public boolean equals(Object other) {
		if ( (this == other ) ) 
			return true;
		if ( (other == null ) ) 
			return false;
		if ( !(other instanceof Mconnector) ) 
			return false;
		Mconnector castOther = ( Mconnector ) other; 
		return ( (this.getPrunhost()==castOther.getPrunhost()) || ( this.getPrunhost()!=null && castOther.getPrunhost()!=null && this.getPrunhost().equals(castOther.getPrunhost()) ) )
		 && ( (this.getPname()==castOther.getPname()) || ( this.getPname()!=null && castOther.getPname()!=null && this.getPname().equals(castOther.getPname()) ) )
		 && ( (this.getPconnectorname()==castOther.getPconnectorname()) || ( this.getPconnectorname()!=null && castOther.getPconnectorname()!=null && this.getPconnectorname().equals(castOther.getPconnectorname()) ) )
		 && ( (this.getPconnectortype()==castOther.getPconnectortype()) || ( this.getPconnectortype()!=null && castOther.getPconnectortype()!=null && this.getPconnectortype().equals(castOther.getPconnectortype()) ) )
		 && ( (this.getPlistenhost()==castOther.getPlistenhost()) || ( this.getPlistenhost()!=null && castOther.getPlistenhost()!=null && this.getPlistenhost().equals(castOther.getPlistenhost()) ) )
		 && ( (this.getPport()==castOther.getPport()) || ( this.getPport()!=null && castOther.getPport()!=null && this.getPport().equals(castOther.getPport()) ) )
		 && ( (this.getPstatus()==castOther.getPstatus()) || ( this.getPstatus()!=null && castOther.getPstatus()!=null && this.getPstatus().equals(castOther.getPstatus()) ) )
		 && ( (this.getLastupdated()==castOther.getLastupdated()) || ( this.getLastupdated()!=null && castOther.getLastupdated()!=null && this.getLastupdated().equals(castOther.getLastupdated()) ) );
		
	}
	public String getLastupdated() {
		return lastupdated;
	}
	public String getPconnectorname() {
		return pconnectorname;
	}
	public String getPconnectortype() {
		return pconnectortype;
	}
	public String getPlistenhost() {
		return plistenhost;
	}
	public String getPname() {
		return pname;
	}
	public String getPport() {
		return pport;
	}
	public String getPrunhost() {
		return prunhost;
	}
	public String getPstatus() {
		return pstatus;
	}
	/**
	 * Fields combine in declaration order, each step multiplying by 37 and adding the field hash,
	 * or 0 for null. For an all-null object the value is 17 × 37⁵ = 1178847269 after five fields.
	 * It wraps past int range on the sixth, which Java does silently, and the result still matches
	 * for equal objects.
	 */
	public int hashCode() {
		int result = 17;
		
		result = 37 * result + ( getPrunhost() == null ? 0 : this.getPrunhost().hashCode() );
		result = 37 * result + ( getPname() == null ? 0 : this.getPname().hashCode() );
		result = 37 * result + ( getPconnectorname() == null ? 0 : this.getPconnectorname().hashCode() );
		result = 37 * result + ( getPconnectortype() == null ? 0 : this.getPconnectortype().hashCode() );
		result = 37 * result + ( getPlistenhost() == null ? 0 : this.getPlistenhost().hashCode() );
		result = 37 * result + ( getPport() == null ? 0 : this.getPport().hashCode() );
		result = 37 * result + ( getPstatus() == null ? 0 : this.getPstatus().hashCode() );
		result = 37 * result + ( getLastupdated() == null ? 0 : this.getLastupdated().hashCode() );
		return result;
	}
	public void setLastupdated(String lastupdated) {
		this.lastupdated = lastupdated;
	}
	public void setPconnectorname(String pconnectorname) {
		this.pconnectorname = pconnectorname;
	}
	public void setPconnectortype(String pconnectortype) {
		this.pconnectortype = pconnectortype;
	}
	public void setPlistenhost(String plistenhost) {
		this.plistenhost = plistenhost;
	}
	public void setPname(String pname) {
		this.pname = pname;
	}
	public void setPport(String pport) {
		this.pport = pport;
	}
	public void setPrunhost(String prunhost) {
		this.prunhost = prunhost;
	}
	public void setPstatus(String pstatus) {
		this.pstatus = pstatus;
	}
}
