/*
 * Holds one BW project's attributes as strings, so a project record can be serialized, compared
 * for equality and sorted. Equality and hashing use the same nine descriptive fields. Ordering
 * uses only priority, read as an integer, so two projects can tie in ordering yet still differ
 * under equals.
 */
package com.galtetia.bw.util.ismadmin;

import java.io.Serializable;

/**
 * The raw Comparable is served by compareTo(Object), which forwards to the typed overload.
 */
public class BWProject implements Serializable, Comparable
{
    public static final long serialVersionUID = 1L;
    
    private String phost;
    private String pname;
    private String pdeployed;
    private String pstatus;
    private String lastupdated;
    private String proxylist;
    private String connectorlist;
    private String autostart;
    private String monitored;
    private String dr;
    private String priority;
    /**
     * The constructor does not set killMethod, and equals and hashCode ignore it; only the setter
     * changes it.
     */
    private String killMethod;
    public String getKillMethod() {
	return killMethod;
	}
	public void setKillMethod(String killMethod) {
		this.killMethod = killMethod;
	}
    public BWProject()
    {
    }

    /**
     * The last two parameters come in the order priority, then dr, the reverse of the fields above
     * them.
     */
    public BWProject( String phost
                    , String pname
                    , String pdeployed
                    , String pstatus
                    , String lastupdated
                    , String proxylist
                    , String connectorlist
                    , String autostart
                    , String monitored
                    , String priority
                    , String dr ) {
        this.phost          = phost;
        this.pname          = pname;
        this.pdeployed      = pdeployed;
        this.pstatus        = pstatus;
        this.lastupdated    = lastupdated;
        this.proxylist      = proxylist;
        this.connectorlist  = connectorlist;
        this.autostart      = autostart;
        this.monitored      = monitored;
        this.priority       = priority;
        this.dr             = dr;
    }

	public String getPriority()
	{
		return priority;
	}

	public void setPriority(String priority)
	{
		this.priority = priority;
	}
	public String getDr()
	{
		return dr;
	}

	public void setDr(String dr)
	{
		this.dr = dr;
	}

	public String getPhost()
	{
		return phost;
	}

	public void setPhost(String phost)
	{
		this.phost = phost;
	}

	public String getPname()
	{
		return pname;
	}

	public void setPname(String pname)
	{
		this.pname = pname;
	}

	public String getPdeployed()
	{
		return pdeployed;
	}

	public void setPdeployed(String pdeployed)
	{
		this.pdeployed = pdeployed;
	}

	public String getPstatus()
	{
		return pstatus;
	}

	public void setPstatus(String pstatus)
	{
		this.pstatus = pstatus;
	}

	public String getLastupdated()
	{
		return lastupdated;
	}

	public void setLastupdated(String lastupdated)
	{
		this.lastupdated = lastupdated;
	}

	public String getProxylist()
	{
		return proxylist;
	}

	public void setProxylist(String proxylist)
	{
		this.proxylist = proxylist;
	}

	public String getConnectorlist()
	{
		return connectorlist;
	}

	public void setConnectorlist(String connectorlist)
	{
		this.connectorlist = connectorlist;
	}

	public String getAutostart()
	{
		return autostart;
	}

	public void setAutostart(String autostart)
	{
		this.autostart = autostart;
	}

	public String getMonitored()
	{
		return monitored;
	}

	public void setMonitored(String monitored)
	{
		this.monitored = monitored;
	}

	/**
	 * Compares phost, pname, pdeployed, pstatus, lastupdated, proxylist, connectorlist, autostart
	 * and monitored; dr, priority and killMethod play no part.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof BWProject)) {
			return false;
		}
		final BWProject other = (BWProject)obj;
		// A field mismatches when the references differ and either one is null or equals returns
		// false, so two nulls count as equal and a null against a value does not.
		if (this.getPhost() != other.getPhost() && (this.getPhost() == null || other.getPhost() == null || !this.getPhost().equals(other.getPhost())) || this.getPname() != other.getPname() && (this.getPname() == null || other.getPname() == null || !this.getPname().equals(other.getPname())) || this.getPdeployed() != other.getPdeployed() && (this.getPdeployed() == null || other.getPdeployed() == null || !this.getPdeployed().equals(other.getPdeployed())) || this.getPstatus() != other.getPstatus() && (this.getPstatus() == null || other.getPstatus() == null || !this.getPstatus().equals(other.getPstatus())) || this.getLastupdated() != other.getLastupdated() && (this.getLastupdated() == null || other.getLastupdated() == null || !this.getLastupdated().equals(other.getLastupdated())) || this.getProxylist() != other.getProxylist() && (this.getProxylist() == null || other.getProxylist() == null || !this.getProxylist().equals(other.getProxylist())) || this.getConnectorlist() != other.getConnectorlist() && (this.getConnectorlist() == null || other.getConnectorlist() == null || !this.getConnectorlist().equals(other.getConnectorlist())) || this.getAutostart() != other.getAutostart() && (this.getAutostart() == null || other.getAutostart() == null || !this.getAutostart().equals(other.getAutostart())) || this.getMonitored() != other.getMonitored() && (this.getMonitored() == null || other.getMonitored() == null || !this.getMonitored().equals(other.getMonitored()))) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Folds the same nine fields as equals, with 17 as the seed and 37 as the multiplier and 0
		// for null, so objects that are equal get the same hash.
		int hash = 17;
		hash = 37 * hash + ((this.getPhost() == null) ? 0 : this.getPhost().hashCode());
		hash = 37 * hash + ((this.getPname() == null) ? 0 : this.getPname().hashCode());
		hash = 37 * hash + ((this.getPdeployed() == null) ? 0 : this.getPdeployed().hashCode());
		hash = 37 * hash + ((this.getPstatus() == null) ? 0 : this.getPstatus().hashCode());
		hash = 37 * hash + ((this.getLastupdated() == null) ? 0 : this.getLastupdated().hashCode());
		hash = 37 * hash + ((this.getProxylist() == null) ? 0 : this.getProxylist().hashCode());
		hash = 37 * hash + ((this.getConnectorlist() == null) ? 0 : this.getConnectorlist().hashCode());
		hash = 37 * hash + ((this.getAutostart() == null) ? 0 : this.getAutostart().hashCode());
		hash = 37 * hash + ((this.getMonitored() == null) ? 0 : this.getMonitored().hashCode());
		return hash;
	}
	/**
	 * Orders by ascending priority. For "3" against "1" it returns 3-1=2, so the "1" project sorts
	 * first; for "abc" against "2" it returns -1-2=-3.
	 */
	public int compareTo(BWProject bwProj)
    {
        int paramInt;
        int target   = 0;
        try{
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so both become -1.
            paramInt = Integer.parseInt(bwProj.priority);
        }catch(Exception e){
            paramInt = -1;
        }
        // When this priority cannot be parsed it also counts as -1, so two unparsable
        // priorities compare equal, unless this priority is null.
        try{
            target = Integer.parseInt(this.priority);
        }catch(Exception e){
            target = -1;
        }
        // A null priority on this side returns 0 against another null, otherwise it returns the
        // other's parsed value or -1. Because of this, ordering involving null
        // priorities is not symmetric.
        if(priority == null) {
            if (bwProj.priority == null)
                return 0;
            else
                return paramInt;
        }
        return target - paramInt;
    }

	/**
	 * A non-BWProject argument fails at this cast with ClassCastException.
	 */
	public int compareTo(Object obj)
	{
		return compareTo((BWProject) obj);
	}
}
