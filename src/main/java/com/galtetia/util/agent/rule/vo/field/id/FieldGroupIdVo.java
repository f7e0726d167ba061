/*
 * Key of a field group, made of the inherited ruleId and version. Two keys are equal when both
 * parts are equal, and null matches only null. The hashCode uses the same two parts, so these keys
 * work in hash maps and sets.
 */
package com.galtetia.util.agent.rule.vo.field.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class FieldGroupIdVo extends RuleIdVo {

	private static final long serialVersionUID = 1L;

	public FieldGroupIdVo() {
	}

	/**
	 * This writes the fields inherited from RuleIdVo.
	 */
	public FieldGroupIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (!(o instanceof FieldGroupIdVo))
			return false;

		FieldGroupIdVo vo = (FieldGroupIdVo) o;

		// BigDecimal.equals also compares scale, so version 1.0 and version 1.00 are different
		// keys.
		return ((this.getRuleId() == vo.getRuleId()) || (this.getRuleId() != null && vo.getRuleId() != null && this
				.getRuleId().equals(vo.getRuleId())))
				&& ((this.getVersion() == vo.getVersion()) || (this
						.getVersion() != null
						&& vo.getVersion() != null && this.getVersion().equals(
						vo.getVersion())));
	}

	/**
	 * With both parts null the result is 37*17 = 629, then 37*629 = 23273.
	 */
	public int hashCode() {
		int result = 17;

		result = 37
				* result
				+ (getRuleId() == null ? 0 : this.getRuleId().hashCode());
		result = 37 * result
				+ (getVersion() == null ? 0 : this.getVersion().hashCode());
		return result;
	}
}
