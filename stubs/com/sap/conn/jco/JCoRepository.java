// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoRepository): function interfaces by name, from its own
// cache and then from the destination it is attached to.
package com.sap.conn.jco;

import java.util.HashMap;
import java.util.Map;

public class JCoRepository {
	final String name;
	final Map<String, JCoFunctionTemplate> cache;
	JCoDestination destination;

	JCoRepository(String name, Map<String, JCoFunctionTemplate> cache) {
		this.name = name;
		this.cache = cache;
	}

	JCoRepository(String name) {
		this(name, new HashMap<String, JCoFunctionTemplate>());
	}

	public JCoFunctionTemplate getFunctionTemplate(String function) throws JCoException {
		JCoFunctionTemplate t;
		synchronized (cache) {
			t = cache.get(function);
		}
		if (t == null && destination != null) t = destination.getRepository().getFunctionTemplate(function);
		return t;
	}

	/** null when no function of that name is known */
	public JCoFunction getFunction(String function) throws JCoException {
		JCoFunctionTemplate t = getFunctionTemplate(function);
		return t == null ? null : t.getFunction();
	}
}
