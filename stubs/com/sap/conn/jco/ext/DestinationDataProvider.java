// Stand-in for SAP JCo 3 (com.sap.conn.jco.ext.DestinationDataProvider): the program's source of
// destination properties.
package com.sap.conn.jco.ext;

import java.util.Properties;

public interface DestinationDataProvider {
	String JCO_ASHOST = "jco.client.ashost", JCO_SYSNR = "jco.client.sysnr", JCO_CLIENT = "jco.client.client",
			JCO_USER = "jco.client.user", JCO_PASSWD = "jco.client.passwd", JCO_LANG = "jco.client.lang";

	Properties getDestinationProperties(String destinationName);

	void setDestinationDataEventListener(DestinationDataEventListener listener);

	boolean supportsEvents();
}
