// Stand-in for SAP JCo 3 (com.sap.conn.jco.ext.DestinationDataEventListener): told of changed destinations.
package com.sap.conn.jco.ext;

public interface DestinationDataEventListener {
	void updated(String destinationName);

	void deleted(String destinationName);
}
