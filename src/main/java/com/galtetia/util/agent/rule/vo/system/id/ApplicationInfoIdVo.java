package com.galtetia.util.agent.rule.vo.system.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class ApplicationInfoIdVo extends RuleIdVo {

	private static final long serialVersionUID = 1L;
	public Integer appIndex;

	public ApplicationInfoIdVo() {
	}

	public ApplicationInfoIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}

	public Integer getAppIndex() {
		return appIndex;
	}

	public void setAppIndex(Integer appIndex) {
		this.appIndex = appIndex;
	}
}
