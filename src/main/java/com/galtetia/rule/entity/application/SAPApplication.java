/*
 * Carries the connection settings of an SAP application as a Rule; the constructor stores each
 * argument as given, with no null or blank checks, and the class has no setters.
 */
package com.galtetia.rule.entity.application;

import com.galtetia.rule.entity.Rule;

public class SAPApplication extends Rule
{
	private static final long serialVersionUID = 1L;
	private String systemNumber;
	private String clientNumber;
	private String clientLanguage;
	private String programId;
	private String gatewayHost;
	private int connectionCount;
	
	public SAPApplication(String sysNumber, String clientNumber, String clientLanguage, String programId, String gatewayHost, int connectionCount)
	{
		this.systemNumber = sysNumber;
		this.clientNumber = clientNumber;
		this.clientLanguage = clientLanguage;
		this.programId =  programId;
		this.gatewayHost = gatewayHost;
		// Stored unchecked, so zero or a negative count passes straight through to
		// getConnectionCount.
		this.connectionCount = connectionCount;
	}

	public String getSystemNumber() {
		return systemNumber;
	}

	public String getClientNumber() {
		return clientNumber;
	}

	public String getClientLanguage() {
		return clientLanguage;
	}

	public String getProgramId() {
		return programId;
	}

	public String getGatewayHost() {
		return gatewayHost;
	}

	public int getConnectionCount() {
		return connectionCount;
	}
	
}
