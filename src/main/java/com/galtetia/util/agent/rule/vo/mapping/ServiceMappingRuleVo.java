package com.galtetia.util.agent.rule.vo.mapping;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.mapping.id.ServiceMappingRuleIdVo;
import com.galtetia.util.agent.rule.vo.service.ServiceVo;

import java.util.List;

public class ServiceMappingRuleVo extends RuleVo {

	private static final long serialVersionUID = 1L;

	public ServiceMappingRuleIdVo id;
	public String name;
	public String desc;
	public String dataStructureId;
	public String inputDataStructures;
	public List inputServices;
	public List mapping;
	public String outputServiceId;
	public ServiceVo outService;

	public ServiceMappingRuleIdVo getId() {
		return id;
	}

	public void setId(ServiceMappingRuleIdVo id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDataStructureId() {
		return dataStructureId;
	}

	public void setDataStructureId(String dataStructureId) {
		this.dataStructureId = dataStructureId;
	}

	public String getInputDataStructures() {
		return inputDataStructures;
	}

	public void setInputDataStructures(String inputDataStructures) {
		this.inputDataStructures = inputDataStructures;
	}

	public List getInputServices() {
		return inputServices;
	}

	public void setInputServices(List inputServices) {
		this.inputServices = inputServices;
	}

	public List getMapping() {
		return mapping;
	}

	public void setMapping(List mapping) {
		this.mapping = mapping;
	}

	public String getOutputServiceId() {
		return outputServiceId;
	}

	public void setOutputServiceId(String outputServiceId) {
		this.outputServiceId = outputServiceId;
	}

	public ServiceVo getOutService() {
		return outService;
	}

	public void setOutService(ServiceVo outService) {
		this.outService = outService;
	}
}
