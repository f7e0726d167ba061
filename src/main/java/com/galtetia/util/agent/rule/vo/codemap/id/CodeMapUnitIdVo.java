/*
 * Identifies a unit inside a code map rule by rule id, version and mapping index; equality and
 * hashing cover all three.
 */
package com.galtetia.util.agent.rule.vo.codemap.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class CodeMapUnitIdVo extends RuleIdVo {

	private static final long serialVersionUID = 1L;
	public Integer mappingIndex;

    public CodeMapUnitIdVo() {
    }

    /**
     * Sets only rule id and version. mappingIndex stays null until setMappingIndex runs, and a
     * null index still takes part in equals and hashCode.
     */
    public CodeMapUnitIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}

	public Integer getMappingIndex() {
		return this.mappingIndex;
	}

	public void setMappingIndex(Integer mappingIndex) {
		this.mappingIndex = mappingIndex;
	}

    @Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (!(obj instanceof CodeMapUnitIdVo)) {
			return false;
		}
		CodeMapUnitIdVo cast = (CodeMapUnitIdVo) obj;

		// Each field matches when both sides are null or equal. mappingIndex is checked first,
		// then ruleId, then version, and the method returns false at the first difference.
		if ((getMappingIndex() == cast.getMappingIndex())
				|| (getMappingIndex() != null && cast.getMappingIndex() != null

				&& getMappingIndex().equals(cast.getMappingIndex()))) {
		} else {
			return false;
		}
		if ((getRuleId() == cast.getRuleId())
				|| (getRuleId() != null && cast.getRuleId() != null

				&& getRuleId().equals(cast.getRuleId()))) {
		} else {
			return false;
		}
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
		int result = 17;

		// Hashes the same three fields that equals compares, so objects that compare equal hash
		// alike.
		result = 37 * result + (getMappingIndex() == null ? 0 : getMappingIndex().hashCode());
		result = 37 * result + (getRuleId() == null ? 0 : getRuleId().hashCode());
		result = 37 * result + (getVersion() == null ? 0 : getVersion().hashCode());

		return result;
	}



}
