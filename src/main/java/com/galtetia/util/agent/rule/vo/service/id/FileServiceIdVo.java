package com.galtetia.util.agent.rule.vo.service.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class FileServiceIdVo extends RuleIdVo {

	private static final long serialVersionUID = 1L;

	public FileServiceIdVo() {
	}

	public FileServiceIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}
}
