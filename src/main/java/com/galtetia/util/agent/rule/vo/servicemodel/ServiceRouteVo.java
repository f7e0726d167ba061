package com.galtetia.util.agent.rule.vo.servicemodel;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.mapping.ServiceMappingRuleVo;
import com.galtetia.util.agent.rule.vo.servicemodel.id.ServiceRouteIdVo;


public class ServiceRouteVo extends RuleVo {

	private static final long serialVersionUID = 1L;

	public ServiceRouteIdVo id;
	public String mappingId;
	public String routePattern;
	public Integer targetServiceIndex;
	public String isDefault;
	public ServiceMappingRuleVo mapping;

	public ServiceRouteIdVo getId() {
		return id;
	}

	public void setId(ServiceRouteIdVo id) {
		this.id = id;
	}

	public String getMappingId() {
		return mappingId;
	}

	public void setMappingId(String mappingId) {
		this.mappingId = mappingId;
	}

	public String getRoutePattern() {
		return routePattern;
	}

	public void setRoutePattern(String routePattern) {
		this.routePattern = routePattern;
	}

	public Integer getTargetServiceIndex() {
		return targetServiceIndex;
	}

	public void setTargetServiceIndex(Integer targetServiceIndex) {
		this.targetServiceIndex = targetServiceIndex;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public ServiceMappingRuleVo getMapping() {
		return mapping;
	}

	public void setMapping(ServiceMappingRuleVo mapping) {
		this.mapping = mapping;
	}
}
