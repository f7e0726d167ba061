/*
 * Identifies a code entry by code name and code group name, extending the rule id and version
 * holder. equals and hashCode use only the two names.
 */
package com.galtetia.util.agent.rule.vo.common.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class ISM_CodeIdVo extends RuleIdVo {
       
	private static final long serialVersionUID = 1L;
	
	public String codeName;
	public String codeGroupName;

    public ISM_CodeIdVo() {
    }

    /**
     * Leaves both names null, so all instances built this way compare equal until the names are
     * set, whatever their rule id or version.
     */
    public ISM_CodeIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}

	public String getCodeName() {
		return this.codeName;
	}
	
	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

	public String getCodeGroupName() {
		return this.codeGroupName;
	}
	
	public void setCodeGroupName(String codeGroupName) {
		this.codeGroupName = codeGroupName;
	}

    @Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (!(obj instanceof ISM_CodeIdVo)) {
			return false;
		}
		ISM_CodeIdVo cast = (ISM_CodeIdVo) obj;

		// A name matches when both sides are null or are equal strings; the comparison is
		// case-sensitive.
		if ((getCodeName() == cast.getCodeName()) 
				|| (getCodeName() != null && cast.getCodeName() != null 
				&& getCodeName().equals(cast.getCodeName()))) {
		} else {
			return false;
		}				
		if ((getCodeGroupName() == cast.getCodeGroupName()) 
				|| (getCodeGroupName() != null && cast.getCodeGroupName() != null 
				&& getCodeGroupName().equals(cast.getCodeGroupName()))) {
		} else {
			return false;
		}
		
		return true;	
	}

    @Override
	public int hashCode() {
		// With both names null the result is 23273; each non-null name adds its String hash into
		// the 37-weighted sum.
		int result = 17;

		result = 37 * result + (getCodeName() == null ? 0 : getCodeName().hashCode());
		result = 37 * result + (getCodeGroupName() == null ? 0 : getCodeGroupName().hashCode());

		return result;
	}

}
