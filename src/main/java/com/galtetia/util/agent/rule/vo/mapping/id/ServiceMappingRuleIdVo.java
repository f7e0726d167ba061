package com.galtetia.util.agent.rule.vo.mapping.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class ServiceMappingRuleIdVo extends RuleIdVo {

	private static final long serialVersionUID = 1L;

	public ServiceMappingRuleIdVo() {
	}

	public ServiceMappingRuleIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}
}
