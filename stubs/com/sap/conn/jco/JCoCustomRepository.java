// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoCustomRepository): a repository filled by the program,
// optionally backed by a destination's repository.
package com.sap.conn.jco;

public class JCoCustomRepository extends JCoRepository {
	JCoCustomRepository(String name) {
		super(name);
	}

	public void addFunctionTemplateToCache(JCoFunctionTemplate template) {
		synchronized (cache) {
			cache.put(template.getName(), template);
		}
	}

	public void setDestination(JCoDestination destination) {
		this.destination = destination;
	}
}
