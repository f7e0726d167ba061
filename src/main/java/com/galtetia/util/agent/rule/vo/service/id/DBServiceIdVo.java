package com.galtetia.util.agent.rule.vo.service.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class DBServiceIdVo extends RuleIdVo {

	private static final long serialVersionUID = 1L;

	public DBServiceIdVo() {
	}

	public DBServiceIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}
}
