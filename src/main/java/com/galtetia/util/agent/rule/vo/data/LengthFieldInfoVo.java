package com.galtetia.util.agent.rule.vo.data;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.data.id.LengthFieldInfoIdVo;


public class LengthFieldInfoVo extends RuleVo {

	private static final long serialVersionUID = 1L;

	public LengthFieldInfoIdVo id;
	public Integer diffValue;
	public Integer lengthDataIndex;
	public Integer lengthDetailIndex;
	public Integer lengthFieldIndex;

	public LengthFieldInfoIdVo getId() {
		return id;
	}

	public void setId(LengthFieldInfoIdVo id) {
		this.id = id;
	}

	public Integer getDiffValue() {
		return diffValue;
	}

	public void setDiffValue(Integer diffValue) {
		this.diffValue = diffValue;
	}

	public Integer getLengthDataIndex() {
		return lengthDataIndex;
	}

	public void setLengthDataIndex(Integer lengthDataIndex) {
		this.lengthDataIndex = lengthDataIndex;
	}

	public Integer getLengthDetailIndex() {
		return lengthDetailIndex;
	}

	public void setLengthDetailIndex(Integer lengthDetailIndex) {
		this.lengthDetailIndex = lengthDetailIndex;
	}

	public Integer getLengthFieldIndex() {
		return lengthFieldIndex;
	}

	public void setLengthFieldIndex(Integer lengthFieldIndex) {
		this.lengthFieldIndex = lengthFieldIndex;
	}
}
