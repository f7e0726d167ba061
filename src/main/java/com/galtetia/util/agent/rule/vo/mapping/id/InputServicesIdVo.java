package com.galtetia.util.agent.rule.vo.mapping.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class InputServicesIdVo extends RuleIdVo {

	private static final long serialVersionUID = 1L;
	public Integer serviceMappingIndex;

	public InputServicesIdVo() {
	}

	public InputServicesIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}

	public Integer getServiceMappingIndex() {
		return serviceMappingIndex;
	}

	public void setServiceMappingIndex(Integer serviceMappingIndex) {
		this.serviceMappingIndex = serviceMappingIndex;
	}
}
