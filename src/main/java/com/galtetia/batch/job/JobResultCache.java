/*
 * Raw LinkedHashMap; accessOrder true makes each get move its entry to the iteration end.
 */
package com.galtetia.batch.job;

import java.util.LinkedHashMap;

public class JobResultCache extends LinkedHashMap {

	private static final long serialVersionUID = 1L;
	
	public JobResultCache(int initialCapacity, float loadFactor, boolean accessOrder){
		super(initialCapacity, loadFactor, accessOrder);
	}
    
}
