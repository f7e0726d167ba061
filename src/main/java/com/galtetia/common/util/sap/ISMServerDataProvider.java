/*
 * Keeps JCo server properties in a static map keyed by server name and returns them when asked;
 * ISMJCOServer fills the map through changeProperties before registering the getInstance object
 * with the JCo Environment. Changes are passed to a listener when one has been set, although
 * supportsEvents reports false.
 */
package com.galtetia.common.util.sap;

import com.galtetia.common.logger.DefaultLogger;
import com.sap.conn.jco.ext.DataProviderException;
import com.sap.conn.jco.ext.ServerDataEventListener;
import com.sap.conn.jco.ext.ServerDataProvider;

import java.util.HashMap;
import java.util.Properties;

/**
 * CUSTOM SERVER DATA PROVIDER
 * 1. supportsEvents returns false.
 * 2. getServerProperties just returns the entry kept in secure db
 * 
 */

public class ISMServerDataProvider implements ServerDataProvider {

	private ServerDataEventListener eventListener;

	/**
	 * Static, so every instance reads and writes the same entries; changeProperties locks on it.
	 */
	private static HashMap secureDBStorage = new HashMap();
		
	private static ISMServerDataProvider provider = null;

	public static ISMServerDataProvider getInstance() {
		if (provider == null) {
			provider = new ISMServerDataProvider();
		}
		return provider;
	}
	
	/**
	 * An unknown name yields null, while a stored but empty set is rejected as an invalid
	 * configuration; an unexpected RuntimeException is rethrown with reason INTERNAL_ERROR.
	 */
	public Properties getServerProperties(String serverName) {
		try {
			Properties result = (Properties)secureDBStorage.get(serverName);
	        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
	           	DefaultLogger.logT("existing server properties are [" + result + "]");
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

	/**
	 * A null set removes the entry and calls deleted only when an entry existed and a listener is
	 * set; otherwise the set replaces any earlier one and updated is called.
	 */
	public void changeProperties(String serverName, Properties properties) {
		synchronized (secureDBStorage) {
			if (properties == null) {
				if ((secureDBStorage.remove(serverName) != null) && (eventListener != null)) {
					eventListener.deleted(serverName);
				}
			} else {
				secureDBStorage.put(serverName, properties);
				if (eventListener != null) {
					if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						DefaultLogger.logT("notify to event listener to update destination properties");
					}
					eventListener.updated(serverName);
				}
			}
		}
	}

	public void setServerDataEventListener(ServerDataEventListener eventListener) {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("set server data event listener[" + eventListener + "]");
		}
		this.eventListener = eventListener;
	}

	public boolean supportsEvents() {
		return false;
	}
}
