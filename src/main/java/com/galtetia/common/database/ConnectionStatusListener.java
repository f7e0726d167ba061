/*
 * Declares one callback, reset, for listeners added through CommonDatabase.addStatusListener.
 */
package com.galtetia.common.database;

public interface ConnectionStatusListener {

	void reset();
}
