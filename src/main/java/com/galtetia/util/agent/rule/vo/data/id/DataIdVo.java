package com.galtetia.util.agent.rule.vo.data.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class DataIdVo extends RuleIdVo {

	private static final long serialVersionUID = 1L;
	public Integer dataIndex;

	public DataIdVo() {
	}

	public DataIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}

	public Integer getDataIndex() {
		return dataIndex;
	}

	public void setDataIndex(Integer dataIndex) {
		this.dataIndex = dataIndex;
	}
}
