/*
 * Declares one operation, persist, which takes an IHibEntity and returns a boolean.
 */
package com.galtetia.util.monitor.hibernate;

public interface IHibMonitor {		
	public boolean persist(com.galtetia.util.monitor.hibernate.IHibEntity entity);	
}
