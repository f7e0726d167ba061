package com.galtetia.util.agent.rule.vo.servicemodel;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.servicemodel.id.RouteInputIdVo;


public class RouteInputVo extends RuleVo {

	private static final long serialVersionUID = 1L;

	public RouteInputIdVo id;
	public String fieldId;
	public String value;
	public Integer sourceDataIndex;
	public Integer sourceDetailIndex;
	public Integer sourceFieldIndex;

	public RouteInputIdVo getId() {
		return id;
	}

	public void setId(RouteInputIdVo id) {
		this.id = id;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Integer getSourceDataIndex() {
		return sourceDataIndex;
	}

	public void setSourceDataIndex(Integer sourceDataIndex) {
		this.sourceDataIndex = sourceDataIndex;
	}

	public Integer getSourceDetailIndex() {
		return sourceDetailIndex;
	}

	public void setSourceDetailIndex(Integer sourceDetailIndex) {
		this.sourceDetailIndex = sourceDetailIndex;
	}

	public Integer getSourceFieldIndex() {
		return sourceFieldIndex;
	}

	public void setSourceFieldIndex(Integer sourceFieldIndex) {
		this.sourceFieldIndex = sourceFieldIndex;
	}
}
