package com.galtetia.util.agent.rule.vo.mapping.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class DataMappingIdVo extends RuleIdVo {

	private static final long serialVersionUID = 1L;
	public Integer dataIndex;
	public Integer detailIndex;
	public Integer columnIndex;

	public DataMappingIdVo() {
	}

	public DataMappingIdVo(String ruleId, BigDecimal version) {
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

	public Integer getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(Integer columnIndex) {
		this.columnIndex = columnIndex;
	}
}
