/*
 * Holds one monitored project as plain String properties that callers read and write through
 * getters and setters. compareTo orders projects by their priority text parsed as an integer, and
 * priority text that is null or not a whole number counts as 0. equals and hashCode both use the
 * same nine properties, so two objects that are equal always get the same hash code. Priority,
 * killMethod and dr take no part in equality.
 */
package com.galtetia.util.monitor.hibernate;

import java.io.Serializable;

public class Mdproject implements Serializable, Comparable {

	/**
	 * The value is fixed at 1, so serialized instances still load after compatible field changes.
	 * Changing the value makes Java reject previously serialized instances.
	 */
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
	private String priority;
	/**
	 * Neither constructor sets killMethod, so it stays null until setKillMethod is called.
	 */
	private String killMethod;
	/**
	 * dr is set by the full constructor but is ignored by equals and hashCode.
	 */
	private String dr;

	public Mdproject() {
	}

	/**
	 * Takes every property except killMethod.
	 */
	public Mdproject(String phost, String pname, String pdeployed,
			String pstatus, String lastupdated, String proxylist,
			String connectorlist, String autostart, String monitored,
			String priority, String dr) {
		super();
		this.phost = phost;
		this.pname = pname;
		this.pdeployed = pdeployed;
		this.pstatus = pstatus;
		this.lastupdated = lastupdated;
		this.proxylist = proxylist;
		this.connectorlist = connectorlist;
		this.autostart = autostart;
		this.monitored = monitored;
		this.priority = priority;
		this.dr = dr;
	}

	/**
	 * When the argument is not an Mdproject, the method returns 0, so that object ties with
	 * everything.
	 */
	public int compareTo(Object obj) {
		if (obj instanceof Mdproject) {
			String tmp = ((Mdproject) obj).priority;
			int ret1 = 0;
			// Both parse failures are swallowed. A priority of null or of text such as "high"
			// leaves its value at 0, so it sorts like "0".
			try {
				ret1 = Integer.parseInt(tmp);
			} catch (Exception ex) {
			}
			int ret2 = 0;
			try {
				ret2 = Integer.parseInt(this.priority);
			} catch (Exception ex) {
			}

			// When this priority is null it counts as 0, so the method returns the negated other
			// value. For example, null against "5" gives -5, so this object sorts before it,
			// while "5" against null gives 5.
			if (this.priority == null) {
				if (tmp == null) {
					return 0;
				} else {
					return -ret1;
				}
			} else {
				// Both values are parsed at this point, so the sign of the difference gives
				// ascending order. For example, "7" against "2" returns 5, so the object with
				// priority "7" sorts after the one with "2".
				return ret2 - ret1;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Compares phost, pname, pdeployed, pstatus, lastupdated, proxylist, connectorlist, autostart
	 * and monitored, each in a null-safe way. A property matches when both values are the same
	 * reference, both are null, or String.equals holds. A null on only one side fails the match.
	 * Priority, killMethod and dr are not compared.
	 */
	@Override
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof Mdproject))
			return false;
		Mdproject castOther = (Mdproject) other;

		return ((this.getPhost() == castOther.getPhost()) || (this.getPhost() != null
				&& castOther.getPhost() != null && this.getPhost().equals(
				castOther.getPhost())))
				&& ((this.getPname() == castOther.getPname()) || (this
						.getPname() != null
						&& castOther.getPname() != null && this.getPname()
						.equals(castOther.getPname())))
				&& ((this.getPdeployed() == castOther.getPdeployed()) || (this
						.getPdeployed() != null
						&& castOther.getPdeployed() != null && this
						.getPdeployed().equals(castOther.getPdeployed())))
				&& ((this.getPstatus() == castOther.getPstatus()) || (this
						.getPstatus() != null
						&& castOther.getPstatus() != null && this.getPstatus()
						.equals(castOther.getPstatus())))
				&& ((this.getLastupdated() == castOther.getLastupdated()) || (this
						.getLastupdated() != null
						&& castOther.getLastupdated() != null && this
						.getLastupdated()
						.equals(castOther.getLastupdated())))
				&& ((this.getProxylist() == castOther.getProxylist()) || (this
						.getProxylist() != null
						&& castOther.getProxylist() != null && this
						.getProxylist().equals(castOther.getProxylist())))
				&& ((this.getConnectorlist() == castOther.getConnectorlist()) || (this
						.getConnectorlist() != null
						&& castOther.getConnectorlist() != null && this
						.getConnectorlist().equals(
								castOther.getConnectorlist())))
				&& ((this.getAutostart() == castOther.getAutostart()) || (this
						.getAutostart() != null
						&& castOther.getAutostart() != null && this
						.getAutostart().equals(castOther.getAutostart())))
				&& ((this.getMonitored() == castOther.getMonitored()) || (this
						.getMonitored() != null
						&& castOther.getMonitored() != null && this
						.getMonitored().equals(castOther.getMonitored())));
	}

	public String getAutostart() {
		return autostart;
	}

	public String getConnectorlist() {
		return connectorlist;
	}

	public String getDr() {
		return dr;
	}

	public String getKillMethod() {
		return killMethod;
	}

	public String getLastupdated() {
		return lastupdated;
	}

	public String getMonitored() {
		return monitored;
	}

	public String getPdeployed() {
		return pdeployed;
	}

	public String getPhost() {
		return phost;
	}

	public String getPname() {
		return pname;
	}

	public String getPriority() {
		return priority;
	}

	public String getProxylist() {
		return proxylist;
	}

	public String getPstatus() {
		return pstatus;
	}

	/**
	 * Folds the same nine properties as equals, in the same order, starting from 17 and taking 37
	 * times the running value plus the property's hash, with null counting as 0. For example, a
	 * phost of "a" (hash 97) gives 37 * 17 + 97 = 726 after the first step.
	 */
	@Override
	public int hashCode() {
		int result = 17;

		result = 37 * result
				+ (getPhost() == null ? 0 : this.getPhost().hashCode());
		result = 37 * result
				+ (getPname() == null ? 0 : this.getPname().hashCode());
		result = 37
				* result
				+ (getPdeployed() == null ? 0 : this.getPdeployed().hashCode());
		result = 37 * result
				+ (getPstatus() == null ? 0 : this.getPstatus().hashCode());
		result = 37
				* result
				+ (getLastupdated() == null ? 0 : this.getLastupdated()
						.hashCode());
		result = 37
				* result
				+ (getProxylist() == null ? 0 : this.getProxylist().hashCode());
		result = 37
				* result
				+ (getConnectorlist() == null ? 0 : this.getConnectorlist()
						.hashCode());
		result = 37
				* result
				+ (getAutostart() == null ? 0 : this.getAutostart().hashCode());
		result = 37 * result
				+ (getMonitored() == null ? 0 : this.getMonitored().hashCode());
		return result;
	}

	public void setAutostart(String autostart) {
		this.autostart = autostart;
	}

	public void setConnectorlist(String connectorlist) {
		this.connectorlist = connectorlist;
	}

	public void setDr(String dr) {
		this.dr = dr;
	}

	public void setKillMethod(String killMethod) {
		this.killMethod = killMethod;
	}

	public void setLastupdated(String lastupdated) {
		this.lastupdated = lastupdated;
	}

	public void setMonitored(String monitored) {
		this.monitored = monitored;
	}

	public void setPdeployed(String pdeployed) {
		this.pdeployed = pdeployed;
	}

	public void setPhost(String phost) {
		this.phost = phost;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public void setProxylist(String proxylist) {
		this.proxylist = proxylist;
	}

	public void setPstatus(String pstatus) {
		this.pstatus = pstatus;
	}

}
