/*
 * Carries an online application's health and proxy service names and an error-code flag, all fixed
 * at construction.
 */
package com.galtetia.rule.entity.application;

import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.Rule;

public class OnlineApplication extends Rule
{
	private static final long serialVersionUID = 1L;
	private String healthService;
	private String proxyService;
	private boolean useStandardErrorCode;

	public boolean isUseStandardErrorCode() {
		return useStandardErrorCode;
	}

	public OnlineApplication(String healthSvc, String proxySvc, String useStandardErrorCode)
	{
		// Unlike WebApplication, these names are stored as given, so an empty string is kept
		// rather than turned into null.
		this.healthService = healthSvc;
		this.proxyService = proxySvc;
		this.useStandardErrorCode = Utility.getBooleanValue(useStandardErrorCode);
	}
	
	public String getHealthService()
	{
		return healthService;
	}
	
	public String getProxyService()
	{
		return proxyService;
	}
	
}
