/*
 * Holds a per-host summary as eight String properties, and MprojectHome looks these up by phost.
 * equals compares all eight properties in a null-safe way, and hashCode combines the same eight.
 * Because of this, setting any property to a different value changes the hash code of an object
 * that is already stored in a hashed collection.
 */
package com.galtetia.util.monitor.hibernate;

import java.io.Serializable;

public class Mproject implements Serializable {

	/**
	 * The value is fixed at 1, so serialized instances stay loadable across compatible field
	 * changes.
	 */
	public static final long serialVersionUID = 1L;
	/**
	 * MprojectHome.get and add match rows on this property and wrap it in new String, so it must
	 * be non-null for those calls.
	 */
	private String phost;
    private String ptotal;
    private String prun;
    private String pstop;
    private String plib;
    private String pexcluded;
    private String pincluded;
    private String lastupdated;
    
    public Mproject() {
    }

    /**
     * Sets all eight properties. No superclass constructor is named, so Java calls Object()
     * implicitly.
     */
    public Mproject(String phost, String ptotal, String prun, String pstop, String plib, String pexcluded, String pincluded,
    		String lastupdated) {
    	this.phost = phost;
    	this.ptotal = ptotal;
        this.prun = prun;
        this.pstop = pstop;
        this.plib = plib;
        this.pexcluded = pexcluded;
        this.pincluded = pincluded;
        this.lastupdated = lastupdated;
    }
    
    /**
     * A property matches when both values are the same reference, both are null, or String.equals
     * holds. A null on only one side fails the match. lastupdated is compared too, so two
     * snapshots of the same host taken at different times are unequal.
     */
    @Override
	public boolean equals(Object other) {
        if ( (this == other ) ) return true;
		if ( (other == null ) ) return false;
		if ( !(other instanceof Mproject) ) return false;
		Mproject castOther = (Mproject) other;
        
		return ( (this.getPhost()==castOther.getPhost()) || ( this.getPhost()!=null && castOther.getPhost()!=null && this.getPhost().equals(castOther.getPhost()) ) )
 				 && ( (this.getPtotal()==castOther.getPtotal()) || ( this.getPtotal()!=null && castOther.getPtotal()!=null && this.getPtotal().equals(castOther.getPtotal()) ) )
 				 && ( (this.getPrun()==castOther.getPrun()) || ( this.getPrun()!=null && castOther.getPrun()!=null && this.getPrun().equals(castOther.getPrun()) ) )
 				 && ( (this.getPstop()==castOther.getPstop()) || ( this.getPstop()!=null && castOther.getPstop()!=null && this.getPstop().equals(castOther.getPstop()) ) )
 				 && ( (this.getPlib()==castOther.getPlib()) || ( this.getPlib()!=null && castOther.getPlib()!=null && this.getPlib().equals(castOther.getPlib()) ) )
 				 && ( (this.getPexcluded()==castOther.getPexcluded()) || ( this.getPexcluded()!=null && castOther.getPexcluded()!=null && this.getPexcluded().equals(castOther.getPexcluded()) ) )
 				 && ( (this.getPincluded()==castOther.getPincluded()) || ( this.getPincluded()!=null && castOther.getPincluded()!=null && this.getPincluded().equals(castOther.getPincluded()) ) )
 				 && ( (this.getLastupdated()==castOther.getLastupdated()) || ( this.getLastupdated()!=null && castOther.getLastupdated()!=null && this.getLastupdated().equals(castOther.getLastupdated()) ) );
 }
   
    /**
     * Starts from 17 and, for each property in the order equals uses, takes 37 times the running
     * value plus that property's hash, with null counting as 0. For example, a null phost gives 37
     * * 17 = 629, and a null ptotal after it gives 37 * 629 = 23273.
     */
    @Override
	public int hashCode() {
         int result = 17;
         
    	 result = 37 * result + ( getPhost() == null ? 0 : this.getPhost().hashCode() );
		 result = 37 * result + ( getPtotal() == null ? 0 : this.getPtotal().hashCode() );
         result = 37 * result + ( getPrun() == null ? 0 : this.getPrun().hashCode() );
         result = 37 * result + ( getPstop() == null ? 0 : this.getPstop().hashCode() );
         result = 37 * result + ( getPlib() == null ? 0 : this.getPlib().hashCode() );
         result = 37 * result + ( getPexcluded() == null ? 0 : this.getPexcluded().hashCode() );
         result = 37 * result + ( getPincluded() == null ? 0 : this.getPincluded().hashCode() );
         result = 37 * result + ( getLastupdated() == null ? 0 : this.getLastupdated().hashCode() );
         return result;
   }

	public String getLastupdated() {
		return lastupdated;
	}

	public String getPexcluded() {
		return pexcluded;
	}

	public String getPhost() {
		return phost;
	}

	public String getPincluded() {
		return pincluded;
	}

	public String getPlib() {
		return plib;
	}

	public String getPrun() {
		return prun;
	}

	public String getPstop() {
		return pstop;
	}

	public String getPtotal() {
		return ptotal;
	}

	public void setLastupdated(String lastupdated) {
		this.lastupdated = lastupdated;
	}

	public void setPexcluded(String pexcluded) {
		this.pexcluded = pexcluded;
	}

	public void setPhost(String phost) {
		this.phost = phost;
	}

	public void setPincluded(String pincluded) {
		this.pincluded = pincluded;
	}

	public void setPlib(String plib) {
		this.plib = plib;
	}

	public void setPrun(String prun) {
		this.prun = prun;
	}

	public void setPstop(String pstop) {
		this.pstop = pstop;
	}

	public void setPtotal(String ptotal) {
		this.ptotal = ptotal;
	}

    
}
