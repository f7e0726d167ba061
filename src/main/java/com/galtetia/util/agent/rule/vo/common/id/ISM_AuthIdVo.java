/*
 * Identifies an authorisation entry by auth id and program id, on top of the inherited rule id and
 * version. Equality and hashing use only authId and programId.
 */
package com.galtetia.util.agent.rule.vo.common.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class ISM_AuthIdVo extends RuleIdVo {
	
	private static final long serialVersionUID = 1L;
	
	public String authId;
	public String programId;

    public ISM_AuthIdVo() {
    }

    /**
     * Sets only the inherited rule id and version; authId and programId stay null until their
     * setters run.
     */
    public ISM_AuthIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}

	public String getAuthId() {
		return this.authId;
	}
	
	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public String getProgramId() {
		return this.programId;
	}
	
	public void setProgramId(String programId) {
		this.programId = programId;
	}

    @Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (!(obj instanceof ISM_AuthIdVo)) {
			return false;
		}
		ISM_AuthIdVo cast = (ISM_AuthIdVo) obj;

		// ruleId and version are not compared, so two instances with the same auth and program ids
		// are equal whatever their versions.
		if ((getAuthId() == cast.getAuthId()) 
				|| (getAuthId() != null && cast.getAuthId() != null 
				&& getAuthId().equals(cast.getAuthId()))) {
		} else {
			return false;
		}				
		if ((getProgramId() == cast.getProgramId()) 
				|| (getProgramId() != null && cast.getProgramId() != null 
				&& getProgramId().equals(cast.getProgramId()))) {
		} else {
			return false;
		}
		
		return true;	
	}

    @Override
	public int hashCode() {
		int result = 17;

		result = 37 * result + (getAuthId() == null ? 0 : getAuthId().hashCode());
		result = 37 * result + (getProgramId() == null ? 0 : getProgramId().hashCode());

		return result;
	}

}
