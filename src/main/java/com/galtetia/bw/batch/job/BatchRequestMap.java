/*
 * Request map that logs the event identifier of each incoming request, decoded as text with the
 * platform default charset, and returns null for both the component ID and the group ID.
 */
package com.galtetia.bw.batch.job;

import com.vitria.container.client.ProjectExecutionContext;
import com.vitria.container.map.ReadableRequestDescriptor;
import com.vitria.container.map.RequestMapImpl;
import com.vitria.msg.CommonMessages;

public class BatchRequestMap extends RequestMapImpl {
	
	public String getComponentId (ReadableRequestDescriptor rrd, ProjectExecutionContext pec) {
		byte[] eid = rrd.getEventBody().getEventIdentifier ( );
		String key = new String (eid);
		
		CommonMessages.logGenericTrace ("[getComponentId]input eid : "+key);
		
		return null;
	}
	
	public String  getGroupId(ReadableRequestDescriptor rrd, ProjectExecutionContext pec) {
		byte[] eid = rrd.getEventBody().getEventIdentifier ( );
		String key = new String (eid);
		
		CommonMessages.logGenericTrace ("[getGroupId]input eid : "+key);
		return null;
	}
}
