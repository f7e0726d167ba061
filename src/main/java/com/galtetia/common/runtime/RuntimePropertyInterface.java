package com.galtetia.common.runtime;

import java.util.List;

/**
 * This interface defines methods for getting and setting runtime properties.
 */
public interface RuntimePropertyInterface {
	
	/**
	 * @param pname
	 * @return Returns the properties for the process which is specified by pname.
	 */
	public abstract List getProcessInfo(String pname);
	/**
	 * @param pname
	 * @return Returns the result of setting properties to the process which is specified by pname.
	 */
	public abstract boolean setProcessInfo(String pname, List properties);
	/**
	 * @param iname
	 * @return Returns the properties for the ism which is specified by iname.
	 */
	public abstract List getISMProperties(String iname);
	/**
	 * @param pname
	 * @return Returns the result of setting properties to the ism which is specified by pname.
	 */
	public abstract boolean setISMProperties(String pname, List properties);
	/**
	 * @return Returns the properties for the system.
	 */
	public abstract List getSystemProperties();
	/**
	 * @return Returns the result of setting properties to the system.
	 */
	public abstract boolean setSystemProperties(List properties);
	/**
	 * @return Returns the list of ISM connectors.
	 */
	public abstract String[] listConnectors(String type);
	
	/**
	 * @param cname
	 * @return Returns the list of properties for the connector which is specified by cname.
	 */
	public abstract List getConnectorProperties(String cname);
	/**
	 * @param cname
	 * @return Returns the result of setting properties to the connector which is specified by cname.
	 */
	public abstract boolean setConnectorProperties(String cname, List properties);

	/**
	 * The argument type is Object, so any checks on what it must be are left to each implementing
	 * class.
	 */
	public abstract void setContext(Object o);
}
