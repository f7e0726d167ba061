package com.galtetia.util.agent.rule.vo.data;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.data.id.DataStructureIdVo;

import java.util.List;

public class DataStructureVo extends RuleVo {

	private static final long serialVersionUID = 1L;

	public DataStructureIdVo id;
	public String name;
	public String desc;
	public String interfaceRequestLinkId;
	public List data;
	public List lengths;

	public DataStructureIdVo getId() {
		return id;
	}

	public void setId(DataStructureIdVo id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getInterfaceRequestLinkId() {
		return interfaceRequestLinkId;
	}

	public void setInterfaceRequestLinkId(String interfaceRequestLinkId) {
		this.interfaceRequestLinkId = interfaceRequestLinkId;
	}

	public List getData() {
		return data;
	}

	public void setData(List data) {
		this.data = data;
	}

	public List getLengths() {
		return lengths;
	}

	public void setLengths(List lengths) {
		this.lengths = lengths;
	}
}
