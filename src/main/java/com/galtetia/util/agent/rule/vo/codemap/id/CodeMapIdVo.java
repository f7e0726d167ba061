/*
 * Identifies a code map rule by rule id and version, with equals and hashCode defined over those
 * two fields.
 */
package com.galtetia.util.agent.rule.vo.codemap.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class CodeMapIdVo extends RuleIdVo {

	private static final long serialVersionUID = 1L;

	public CodeMapIdVo() {
    }

    public CodeMapIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;

		this.version = version;
	}


    @Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (!(obj instanceof CodeMapIdVo)) {
			return false;
		}
		CodeMapIdVo cast = (CodeMapIdVo) obj;

		if ((getRuleId() == cast.getRuleId())
				|| (getRuleId() != null && cast.getRuleId() != null

				&& getRuleId().equals(cast.getRuleId()))) {
		} else {
			return false;
		}
		// Version uses BigDecimal.equals, which also checks scale, so 1 and 1.0 count as different
		// versions and hash differently.
		if ((getVersion() == cast.getVersion())
				|| (getVersion() != null && cast.getVersion() != null

				&& getVersion().equals(cast.getVersion()))) {
		} else {
			return false;
		}

		return true;
	}

    @Override
	public int hashCode() {
		// A null field contributes 0, so with both fields null the hash is 37 * 37 * 17 = 23273.
		int result = 17;

		result = 37 * result + (getRuleId() == null ? 0 : getRuleId().hashCode());
		result = 37 * result + (getVersion() == null ? 0 : getVersion().hashCode());

		return result;
	}



}
