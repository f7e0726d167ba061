package com.galtetia.util.agent.rule.vo.data.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class DataStructureIdVo extends RuleIdVo {

	private static final long serialVersionUID = 1L;

	public DataStructureIdVo() {
	}

	public DataStructureIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}
}
