/*
 * Keeps JCo client destination properties in a static map keyed by destination name and returns
 * them on request; ISMJCOServer stores its destinations through changeProperties and then
 * registers the getInstance object with the JCo Environment. It reports event support, so stored
 * changes are passed to the listener given through setDestinationDataEventListener.
 */
package com.galtetia.common.util.sap;

import com.galtetia.common.logger.DefaultLogger;
import com.sap.conn.jco.ext.DataProviderException;
import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;

import java.util.HashMap;
import java.util.Properties;

/**
 * CUSTOM DESTINATION PROVIDER
 * 1. supportsEvents returns true, changes are passed to the registered event listener.
 * 2. getDestinationProperties just returns the entry kept in secure db
 * 
 */

public class SAPDestinationProvider implements DestinationDataProvider {

	private DestinationDataEventListener eventListener;

	/**
	 * Shared by all instances; writes happen under its lock.
	 */
	private static HashMap secureDBStorage = new HashMap();
		
	private static SAPDestinationProvider provider = null;

	public static SAPDestinationProvider getInstance() {
		if (provider == null) {
			provider = new SAPDestinationProvider();
		}
		return provider;
	}
	
	/**
	 * Returns null for an unknown name and rejects an empty set as an invalid configuration; an
	 * unexpected RuntimeException is rethrown with reason INTERNAL_ERROR.
	 */
	public Properties getDestinationProperties(String destName) {
		try {
			Properties result = (Properties)secureDBStorage.get(destName);
	        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
	        	// the password is masked before logging
	        	Properties logged = result;
	        	if (result != null && result.containsKey("jco.client.passwd")) {
	        		// The trace log prints a clone with the password replaced, so the stored
	        		// properties keep the real value.
	        		logged = (Properties) result.clone();
	        		logged.setProperty("jco.client.passwd", "****");
	        	}
	           	DefaultLogger.logT("existing destination properties are [" + logged + "]");
	        }
			if (result == null) {
				return null;
			}
			if (result.isEmpty()) {
				throw new DataProviderException(DataProviderException.Reason.INVALID_CONFIGURATION,
						                        "destination configuration is incorrect", null);
			}
			return result;
		}
		catch (RuntimeException re) {
			throw new DataProviderException(DataProviderException.Reason.INTERNAL_ERROR, re);
		}
	}

	public void setDestinationDataEventListener(DestinationDataEventListener eventListener) {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("set destination data event listener[" + eventListener + "]");
		}
		this.eventListener = eventListener;
	}

	public boolean supportsEvents() {
		return true;
	}

	/**
	 * Null removes the entry and calls deleted only if one existed and a listener is set; a
	 * non-null set replaces the stored one and calls updated whenever a listener is set.
	 */
	public void changeProperties(String destinationName, Properties properties) {
		synchronized (secureDBStorage) {
			if (properties == null) {
				if ((secureDBStorage.remove(destinationName) != null) && (eventListener != null)) {
					eventListener.deleted(destinationName);
				}
			} else {
				secureDBStorage.put(destinationName, properties);
				if (eventListener != null) {
					if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						DefaultLogger.logT("notify to event listener to update destination properties");
					}
					eventListener.updated(destinationName);
				}
			}
		}
	}
}
