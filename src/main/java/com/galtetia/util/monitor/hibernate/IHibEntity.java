/*
 * Empty interface with no members, so implementing types gain no methods from it.
 */
package com.galtetia.util.monitor.hibernate;

public interface IHibEntity {	
}
