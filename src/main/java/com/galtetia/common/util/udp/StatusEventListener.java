/*
 * Callback contract for code that wants the payload text a UDP receiver extracts from incoming
 * status datagrams.
 */
package com.galtetia.common.util.udp;

public interface StatusEventListener {

	//================================================================================
	// Status event listener handler
	//================================================================================
	
	public void statusChanged(String data);
}
