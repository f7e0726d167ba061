package com.galtetia.util.agent.rule.vo.service.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class M3OServiceIdVo extends RuleIdVo {

	private static final long serialVersionUID = 1L;

	public M3OServiceIdVo() {
	}

	public M3OServiceIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}
}
