/*
 * Pairs a system id with a parser name and a timeout. Instances are read-only after construction
 * and are held as an array by SystemEntity.
 */
package com.galtetia.rule.entity.integration;

import com.galtetia.rule.entity.Rule;

public class SimultaneousSystem extends Rule {

	private static final long serialVersionUID = 1L;
	
	private String systemId;
	private String parserName;
	private int timeOut;
	
	public SimultaneousSystem(String systemId, String parserName, int timeOut) {
		this.systemId = systemId;
		this.parserName = parserName;
		this.timeOut = timeOut;
    }

	public String getSystemId() {
		return this.systemId;
	}

	public String getParserName() {
		return this.parserName;
	}

	public int getTimeOut() {
		return this.timeOut;
	}	
}
