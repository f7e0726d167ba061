package com.galtetia.util.agent.rule.vo.system.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class ApplicationIdVo extends RuleIdVo {

	private static final long serialVersionUID = 1L;

	public ApplicationIdVo() {
	}

	public ApplicationIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}
}
