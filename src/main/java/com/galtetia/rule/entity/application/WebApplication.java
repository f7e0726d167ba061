/*
 * Carries a web application's protocol, key material, service names and an error-code flag as a
 * Rule; blank strings are turned into null at construction.
 */
package com.galtetia.rule.entity.application;

import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.Rule;

public class WebApplication extends Rule
{
	private static final long serialVersionUID = 1L;
	private int protocol;
	private String passPhrase;
	private String privateKey;
	private String healthService;
	private String proxyService;
	private boolean useStandardErrorCode;
	
	public WebApplication(int protool, String healthService, String proxyService, String useStandardErrorCode, String passPhrase, String privateKey)
	{
		// Stored unchecked; in Constants, both HTTP_PROTOCOL/HTTPS_PROTOCOL and the FTP_PROTOCOL_
		// codes use 0 and 1.
		this.protocol = protool;
		this.useStandardErrorCode = Utility.getBooleanValue(useStandardErrorCode);
		// Each of these four strings stays null when passed null, empty or only whitespace, so a
		// null check alone covers the unset case.
		if(healthService!=null && healthService.trim().length()>0)this.healthService = healthService;
		if(proxyService!=null && proxyService.trim().length()>0)this.proxyService = proxyService;
		if(passPhrase !=null && passPhrase.trim().length()>0)this.passPhrase = passPhrase;
		if(privateKey !=null && privateKey.trim().length()>0)this.privateKey = privateKey;
	}

	public int getProtocol() {
		return protocol;
	}

	public String getPassPhrase() {
		return passPhrase;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public String getHealthService() {
		return healthService;
	}

	public String getProxyService() {
		return proxyService;
	}

	/**
	 * This is the only setter, and it skips the blank check, so it can store an empty string that
	 * the constructor would have dropped.
	 */
	public void setProxyService(String proxyService) {
		this.proxyService = proxyService;
	}

	public boolean isUseStandardErrorCode() {
		return useStandardErrorCode;
	}
	
}
