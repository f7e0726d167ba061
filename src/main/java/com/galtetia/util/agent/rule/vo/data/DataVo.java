package com.galtetia.util.agent.rule.vo.data;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.data.id.DataIdVo;
import com.galtetia.util.agent.rule.vo.field.FieldGroupVo;

import java.util.List;

public class DataVo extends RuleVo {

	private static final long serialVersionUID = 1L;

	public DataIdVo id;
	public String fieldGroupId;
	public String recordDelimeter;
	public List details;
	public FieldGroupVo fieldGroup;

	public DataIdVo getId() {
		return id;
	}

	public void setId(DataIdVo id) {
		this.id = id;
	}

	public String getFieldGroupId() {
		return fieldGroupId;
	}

	public void setFieldGroupId(String fieldGroupId) {
		this.fieldGroupId = fieldGroupId;
	}

	public String getRecordDelimeter() {
		return recordDelimeter;
	}

	public void setRecordDelimeter(String recordDelimeter) {
		this.recordDelimeter = recordDelimeter;
	}

	public List getDetails() {
		return details;
	}

	public void setDetails(List details) {
		this.details = details;
	}

	public FieldGroupVo getFieldGroup() {
		return fieldGroup;
	}

	public void setFieldGroup(FieldGroupVo fieldGroup) {
		this.fieldGroup = fieldGroup;
	}
}
