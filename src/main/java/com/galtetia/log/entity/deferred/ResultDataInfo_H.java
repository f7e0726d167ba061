/*
 * Serializable bean holding a per-service result count and a result flag. It sets no default for
 * the flag and has no ordering or validation, so null flags and negative counts pass through
 * unchanged.
 */
package com.galtetia.log.entity.deferred;

import java.io.Serializable;

public class ResultDataInfo_H implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	private String integrationServiceId;
	private long resultcount;
	private String resultflag;
	
	public String getIntegrationServiceId() {
		return integrationServiceId;
	}
	public long getResultcount() {
		return resultcount;
	}
	public String getResultflag() {
		return resultflag;
	}
	public void setIntegrationServiceId(String integrationServiceId) {
		this.integrationServiceId = integrationServiceId;
	}
	public void setResultcount(long resultcount) {
		this.resultcount = resultcount;
	}
	public void setResultflag(String resultflag) {
		this.resultflag = resultflag;
	}
	
	

}
