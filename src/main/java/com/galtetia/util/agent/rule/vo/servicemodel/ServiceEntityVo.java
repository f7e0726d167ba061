package com.galtetia.util.agent.rule.vo.servicemodel;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.service.ServiceVo;
import com.galtetia.util.agent.rule.vo.servicemodel.id.ServiceEntityIdVo;

import java.util.List;

public class ServiceEntityVo extends RuleVo {

	private static final long serialVersionUID = 1L;

	public ServiceEntityIdVo id;
	public String serviceId;
	public String serviceType;
	public String syncType;
	public Integer timeOut;
	public String errorMappingId;
	public String routingMatchMethod;
	public List routeInputs;
	public List serviceRoutes;
	public ServiceVo service;

	public ServiceEntityIdVo getId() {
		return id;
	}

	public void setId(ServiceEntityIdVo id) {
		this.id = id;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getSyncType() {
		return syncType;
	}

	public void setSyncType(String syncType) {
		this.syncType = syncType;
	}

	public Integer getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(Integer timeOut) {
		this.timeOut = timeOut;
	}

	public String getErrorMappingId() {
		return errorMappingId;
	}

	public void setErrorMappingId(String errorMappingId) {
		this.errorMappingId = errorMappingId;
	}

	public String getRoutingMatchMethod() {
		return routingMatchMethod;
	}

	public void setRoutingMatchMethod(String routingMatchMethod) {
		this.routingMatchMethod = routingMatchMethod;
	}

	public List getRouteInputs() {
		return routeInputs;
	}

	public void setRouteInputs(List routeInputs) {
		this.routeInputs = routeInputs;
	}

	public List getServiceRoutes() {
		return serviceRoutes;
	}

	public void setServiceRoutes(List serviceRoutes) {
		this.serviceRoutes = serviceRoutes;
	}

	public ServiceVo getService() {
		return service;
	}

	public void setService(ServiceVo service) {
		this.service = service;
	}
}
