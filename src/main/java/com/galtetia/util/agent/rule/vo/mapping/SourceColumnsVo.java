package com.galtetia.util.agent.rule.vo.mapping;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.mapping.id.SourceColumnsIdVo;


public class SourceColumnsVo extends RuleVo {

	private static final long serialVersionUID = 1L;

	public SourceColumnsIdVo id;
	public String fieldId;
	public String defaultValue;
	public Integer sourceDataIndex;
	public Integer sourceDetailIndex;
	public Integer sourceFieldIndex;
	public Integer sourceMessageIndex;

	public SourceColumnsIdVo getId() {
		return id;
	}

	public void setId(SourceColumnsIdVo id) {
		this.id = id;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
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

	public Integer getSourceMessageIndex() {
		return sourceMessageIndex;
	}

	public void setSourceMessageIndex(Integer sourceMessageIndex) {
		this.sourceMessageIndex = sourceMessageIndex;
	}
}
