package com.galtetia.util.agent.rule.vo.data;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.data.id.DetailIdVo;

import java.util.List;

public class DetailVo extends RuleVo {

	private static final long serialVersionUID = 1L;

	public DetailIdVo id;
	public String fieldGroupId;
	public Integer repeatCount;
	public Integer repeatCountFieldIndex;
	public Integer repeatCountDataIndex;
	public List lengthInfos;

	public DetailIdVo getId() {
		return id;
	}

	public void setId(DetailIdVo id) {
		this.id = id;
	}

	public String getFieldGroupId() {
		return fieldGroupId;
	}

	public void setFieldGroupId(String fieldGroupId) {
		this.fieldGroupId = fieldGroupId;
	}

	public Integer getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(Integer repeatCount) {
		this.repeatCount = repeatCount;
	}

	public Integer getRepeatCountFieldIndex() {
		return repeatCountFieldIndex;
	}

	public void setRepeatCountFieldIndex(Integer repeatCountFieldIndex) {
		this.repeatCountFieldIndex = repeatCountFieldIndex;
	}

	public Integer getRepeatCountDataIndex() {
		return repeatCountDataIndex;
	}

	public void setRepeatCountDataIndex(Integer repeatCountDataIndex) {
		this.repeatCountDataIndex = repeatCountDataIndex;
	}

	public List getLengthInfos() {
		return lengthInfos;
	}

	public void setLengthInfos(List lengthInfos) {
		this.lengthInfos = lengthInfos;
	}
}
