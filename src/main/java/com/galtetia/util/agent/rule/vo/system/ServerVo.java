package com.galtetia.util.agent.rule.vo.system;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.system.id.ServerIdVo;


public class ServerVo extends RuleVo {

	private static final long serialVersionUID = 1L;

	public ServerIdVo id;
	public String name;
	public String desc;
	public String ipAddress;

	public ServerIdVo getId() {
		return id;
	}

	public void setId(ServerIdVo id) {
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

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
}
