/*
 * Describes one service step of a service map: ids, sync type, route method, order, error and
 * aggregation mapping ids, plus request and simultaneous flags. Scalar settings are fixed by the
 * constructor, while the ServiceRoute, RouteInput, SimulRouteInput and SimultaneousService arrays
 * are attached later through setters, so their getters return null until the matching setter has
 * run.
 */
package com.galtetia.rule.entity.servicemap;

import com.galtetia.rule.entity.Rule;

/**
 * 서비스를 나타내는 룰
 * 
 */
public class ServiceEntity extends Rule{
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String serviceId;
	private ServiceRoute[] serviceRoutes;
	private int syncType;
	
	private RouteInput[] routeInputs;
	private int routeMethod;
	private int order;
	private String errorMappingId;
	
	/**
	 * Defaults to true, so a null request flag passed to the constructor keeps the entity a
	 * request.
	 */
	private boolean isRequest = true;
	
	private SimulRouteInput[] simInputs;
	private SimultaneousService[] simServices;
	private boolean isSimultaneous = false;
	private int simulRouteMethod;
	private String aggMappingId;
	
	public int getOrder() {
		return order;
	}

	public ServiceEntity(String id, String serviceId, int syncType, int routeMethod, int order, 
			String errorMappingId, String isRequest, String simulFlag, int simulRouteMethod, String aggMappingId) {
		this.id = id;
		this.serviceId = serviceId;
		this.syncType = syncType;
		this.routeMethod = routeMethod;
		this.order = order;
		this.errorMappingId = errorMappingId;
		
		// Only the exact string "1" gives true; any other non-null text, such as "0" or "Y", gives
		// false, while null keeps the default.
		if(isRequest != null){
			this.isRequest = "1".equals(isRequest);
		}
		
		// Case-sensitive: "Y" turns simultaneous sending on, "y" or "N" leave it false, and null
		// keeps the false default.
		if(simulFlag != null) this.isSimultaneous = simulFlag.equals("Y");
		this.simulRouteMethod = simulRouteMethod;
		
		this.aggMappingId = aggMappingId;
		
	}
	
	public String getId() {
		return id;
	}

	public RouteInput[] getRouteInputs() {
		return routeInputs;
	}

	public String getServiceId() {
		return serviceId;
	}

	public ServiceRoute[] getServiceRoutes() {
		return serviceRoutes;
	}

	public int getSyncType() {
		return syncType;
	}

	public int getRouteMethod() {
		return routeMethod;
	} 

	public int getTimeout() {
		return 0;
	}

	public void setServiceRoutes(ServiceRoute[] serviceRoutes) {
		this.serviceRoutes = serviceRoutes;
	}

	public void setRouteInputs(RouteInput[] routeInputs) {
		this.routeInputs = routeInputs;
	}

	public String getErrorMappingId() {
		return errorMappingId;
	}

	public boolean isRequest() {
		return isRequest;
	}

	public SimulRouteInput[] getSimInputs() {
		return simInputs;
	}

	public void setSimInputs(SimulRouteInput[] simInputs) {
		this.simInputs = simInputs;
	}

	public SimultaneousService[] getSimServices() {
		return simServices;
	}

	public void setSimServices(SimultaneousService[] simServices) {
		this.simServices = simServices;
	}

	public boolean isSimultaneous() {
		return isSimultaneous;
	}

	public int getSimulRouteMethod() {
		return simulRouteMethod;
	}

	public String getAggMappingId() {
		return aggMappingId;
	}
}
