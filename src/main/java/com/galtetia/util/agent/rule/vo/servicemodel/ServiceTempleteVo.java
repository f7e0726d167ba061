package com.galtetia.util.agent.rule.vo.servicemodel;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.servicemodel.id.ServiceTempleteIdVo;

import java.util.List;

public class ServiceTempleteVo extends RuleVo {

	private static final long serialVersionUID = 1L;

	public ServiceTempleteIdVo id;
	public String name;
	public String desc;
	public String isConcurrent;
	public Integer returnIndex;
	public Integer returnType;
	public List services;

	public ServiceTempleteIdVo getId() {
		return id;
	}

	public void setId(ServiceTempleteIdVo id) {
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

	public String getIsConcurrent() {
		return isConcurrent;
	}

	public void setIsConcurrent(String isConcurrent) {
		this.isConcurrent = isConcurrent;
	}

	public Integer getReturnIndex() {
		return returnIndex;
	}

	public void setReturnIndex(Integer returnIndex) {
		this.returnIndex = returnIndex;
	}

	public Integer getReturnType() {
		return returnType;
	}

	public void setReturnType(Integer returnType) {
		this.returnType = returnType;
	}

	public List getServices() {
		return services;
	}

	public void setServices(List services) {
		this.services = services;
	}
}
