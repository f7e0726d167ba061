package com.galtetia.util.agent.rule.vo.data.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class DetailIdVo extends RuleIdVo {

	private static final long serialVersionUID = 1L;
	public Integer dataIndex;
	public Integer detailIndex;

	public DetailIdVo() {
	}

	public DetailIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}

	public Integer getDataIndex() {
		return dataIndex;
	}

	public void setDataIndex(Integer dataIndex) {
		this.dataIndex = dataIndex;
	}

	public Integer getDetailIndex() {
		return detailIndex;
	}

	public void setDetailIndex(Integer detailIndex) {
		this.detailIndex = detailIndex;
	}
}
