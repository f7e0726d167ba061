/*
 * Carries one system's connection check outcome: the system, an overall flag or per-entry flags,
 * the exceptions and the service type. Each constructor fills only one of the two flag fields.
 */
package com.galtetia.util.checkcon;

import com.galtetia.rule.entity.AppSystem;

import java.io.Serializable;

public class CheckResult implements Serializable
{
	public static final long serialVersionUID = 1L;

	public AppSystem as;

	public boolean succeeded;

	public boolean[] succeededs;

	public Exception[] ex;

	public int serviceType;

	public CheckResult(AppSystem as, boolean succeeded, Exception[] ex, int serviceType)
	{
		this.as = as;
		this.succeeded = succeeded;
		this.ex = ex;
		this.serviceType = serviceType;
	}

	public CheckResult(AppSystem as, boolean[] succeededs, Exception[] ex, int serviceType)
	{
		this.as = as;
		this.succeededs = succeededs;
		this.ex = ex;
		this.serviceType = serviceType;
	}
}
