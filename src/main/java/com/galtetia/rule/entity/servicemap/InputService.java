/*
 * Holds a fixed pairing of a service id and a data-structure id, set once by the constructor and
 * read only through its two getters.
 */
package com.galtetia.rule.entity.servicemap;

import com.galtetia.rule.entity.Rule;

/**
 * 서비스 Input 룰
 * 
 */
public class InputService extends Rule{
	private static final long serialVersionUID = 1L;
	
	private String serviceId;
	private String dataStructureId;
	
	public InputService(String serviceId, String dataStructureId) {
		this.serviceId = serviceId;
		this.dataStructureId = dataStructureId;
	}

	public String getDataStructureId() {
		return dataStructureId;
	}

	public String getServiceId() {
		return serviceId;
	}
}
