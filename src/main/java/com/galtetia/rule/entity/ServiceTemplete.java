package com.galtetia.rule.entity;

import com.galtetia.rule.entity.servicemap.ServiceEntity;

/**
 * This template groups the service entities with a return type and return index, whose meaning is
 * up to the callers.
 */
public class ServiceTemplete extends Rule {
	private static final long serialVersionUID = 1L;
	private String id;
	private ServiceEntity [] services;
	private int returnType;
	private int returnIndex;
	private boolean isConcurrent= false;
	
	/**
	 * ServiceTemplete Constructor
	 * @param id serviceTemplete id
	 * @param returnType serviceTemplete return type
	 * @param returnIndex ServiceTemplete return index
	 * @param isConcurrent concurrent node status ("Y": true)
	 */
	public ServiceTemplete(String id, int returnType,int returnIndex, String isConcurrent) {
		this.id = id;
		this.returnType = returnType;
		this.returnIndex = returnIndex;
		
		// Only an exact, case-sensitive "Y" enables concurrent mode. Null or any other value
		// leaves it disabled.
		if(isConcurrent!=null){
			this.isConcurrent = isConcurrent.equals("Y") ? true : false;
		}
	}
	
	
	public String getId() {
		return id;
	}
	public void setServices(ServiceEntity [] services) {
		this.services = services;
	}
	public ServiceEntity [] getServices() {
		return services;
	}
	public int getReturnType() {
		return returnType;
	}
	public int getReturnIndex() {
		return returnIndex;
	}
	public boolean isConcurrent() {
		return isConcurrent;
	}
}
