// Stand-in for SAP JCo 3 (com.sap.conn.jco.server.JCoServerFactory): builds a server from the
// properties of the registered ServerDataProvider.
package com.sap.conn.jco.server;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.ext.ServerDataProvider;

import java.util.Properties;

public class JCoServerFactory {
	public static JCoServer getServer(String serverName) throws JCoException {
		ServerDataProvider provider = Environment.getServerDataProvider();
		if (provider == null) throw new JCoException("no server data provider registered");
		Properties p = provider.getServerProperties(serverName);
		if (p == null) throw new JCoException("server " + serverName + " is not configured");
		return new JCoServer(serverName, (Properties) p.clone());
	}
}
