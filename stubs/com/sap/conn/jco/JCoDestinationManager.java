// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoDestinationManager): builds a destination from the
// properties of the registered DestinationDataProvider, read afresh on each lookup.
package com.sap.conn.jco;

import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

import java.util.Properties;

public class JCoDestinationManager {
	public static JCoDestination getDestination(String name) throws JCoException {
		DestinationDataProvider provider = Environment.getDestinationDataProvider();
		if (provider == null) throw new JCoException("no destination data provider registered");
		Properties p = provider.getDestinationProperties(name);
		if (p == null) throw new JCoException("destination " + name + " does not exist");
		return new JCoDestination(name, (Properties) p.clone());
	}
}
