package com.galtetia.util.agent.rule.vo.service.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class ServiceIdVo extends RuleIdVo {

	private static final long serialVersionUID = 1L;

	public ServiceIdVo() {
	}

	public ServiceIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}
}
