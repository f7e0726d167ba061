package com.galtetia.util.agent.rule.vo.system.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class ServerIdVo extends RuleIdVo {

	private static final long serialVersionUID = 1L;

	public ServerIdVo() {
	}

	public ServerIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}
}
