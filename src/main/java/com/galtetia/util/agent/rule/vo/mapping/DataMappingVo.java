package com.galtetia.util.agent.rule.vo.mapping;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.mapping.id.DataMappingIdVo;

import java.util.List;

public class DataMappingVo extends RuleVo {

	private static final long serialVersionUID = 1L;

	public DataMappingIdVo id;
	public String fieldId;
	public String customFunction;
	public List sourceColumns;

	public DataMappingIdVo getId() {
		return id;
	}

	public void setId(DataMappingIdVo id) {
		this.id = id;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getCustomFunction() {
		return customFunction;
	}

	public void setCustomFunction(String customFunction) {
		this.customFunction = customFunction;
	}

	public List getSourceColumns() {
		return sourceColumns;
	}

	public void setSourceColumns(List sourceColumns) {
		this.sourceColumns = sourceColumns;
	}
}
