/*
 * Describes a target system by id, parser name, order and timeout. Its array of SimultaneousSystem
 * entries is not a constructor argument and remains null until setSimuSystems attaches it.
 */
package com.galtetia.rule.entity.integration;

import com.galtetia.rule.entity.Rule;

public class SystemEntity extends Rule {
	private static final long serialVersionUID = 1L;
	private String systemId;
	private String parserName;
	private int order;
	private int timeout;
	
	private SimultaneousSystem[] simuSystems;
	
	
	public int getOrder() {
		return this.order;
	}
	
	public SimultaneousSystem[] getSimuSystems() {
		return this.simuSystems;
	}

	public void setSimuSystems(SimultaneousSystem[] simuSystems) {
		this.simuSystems = simuSystems;
	}

	/**
	 * The four values are stored unchanged, and simuSystems is not touched here.
	 */
	public SystemEntity(String systemId, String parserName, int order, int timeout) {
		this.systemId = systemId;
		this.parserName = parserName;
		this.order = order;
		this.timeout = timeout;
    }

	public String getSystemId() {
		return this.systemId;
	}

	public String getParserName() {
		return this.parserName;
	}

	public int getTimeout() {
		return this.timeout;
	}
}
