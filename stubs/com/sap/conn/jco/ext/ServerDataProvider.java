// Stand-in for SAP JCo 3 (com.sap.conn.jco.ext.ServerDataProvider): the program's source of server
// properties (jco.server.*).
package com.sap.conn.jco.ext;

import java.util.Properties;

public interface ServerDataProvider {
	Properties getServerProperties(String serverName);

	void setServerDataEventListener(ServerDataEventListener listener);

	boolean supportsEvents();
}
