package com.galtetia.util.agent.rule.vo.service.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class DBFilterIdVo extends RuleIdVo {

	private static final long serialVersionUID = 1L;
	public Integer filterIndex;

	public DBFilterIdVo() {
	}

	public DBFilterIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}

	public Integer getFilterIndex() {
		return filterIndex;
	}

	public void setFilterIndex(Integer filterIndex) {
		this.filterIndex = filterIndex;
	}
}
