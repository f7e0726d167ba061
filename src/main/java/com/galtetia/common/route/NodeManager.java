/*
 * Abstract contract for a node source: an instance accessor, setup from an object, a node name,
 * and a value looked up per rule ID.
 */
package com.galtetia.common.route;

public abstract class NodeManager {

		
	public abstract NodeManager getInstance();
	public abstract void init(Object obj);
	public abstract String getNodeName();
	public abstract String getNodeValue(String ruleID);
	
}
