package com.galtetia.util.agent.rule.vo.mapping;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.mapping.id.InputServicesIdVo;


public class InputServicesVo extends RuleVo {

	private static final long serialVersionUID = 1L;

	public InputServicesIdVo id;
	public String dataStructureId;
	public String serviceId;

	public InputServicesIdVo getId() {
		return id;
	}

	public void setId(InputServicesIdVo id) {
		this.id = id;
	}

	public String getDataStructureId() {
		return dataStructureId;
	}

	public void setDataStructureId(String dataStructureId) {
		this.dataStructureId = dataStructureId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
}
