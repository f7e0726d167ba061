// Stand-in for SAP JCo 3 (com.sap.conn.jco.ext.Environment): holds the one registered destination and
// server data provider. Destinations and servers are built from the provider's properties on each
// lookup, so the stand-in keeps no cache and listens to no change events.
package com.sap.conn.jco.ext;

public class Environment {
	private static DestinationDataProvider destinations;
	private static ServerDataProvider servers;

	public static synchronized boolean isDestinationDataProviderRegistered() {
		return destinations != null;
	}

	public static synchronized void registerDestinationDataProvider(DestinationDataProvider provider) {
		if (destinations != null) throw new IllegalStateException("DestinationDataProvider already registered");
		destinations = provider;
	}

	public static synchronized boolean isServerDataProviderRegistered() {
		return servers != null;
	}

	public static synchronized void registerServerDataProvider(ServerDataProvider provider) {
		if (servers != null) throw new IllegalStateException("ServerDataProvider already registered");
		servers = provider;
	}

	public static synchronized DestinationDataProvider getDestinationDataProvider() {
		return destinations;
	}

	public static synchronized ServerDataProvider getServerDataProvider() {
		return servers;
	}
}
