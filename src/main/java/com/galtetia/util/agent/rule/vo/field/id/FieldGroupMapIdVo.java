/*
 * Key of one field entry within a group: fieldIndex plus the inherited ruleId and version. equals
 * and hashCode use the same three parts, so keys that are equal always hash the same. Null in a
 * part matches only null in the other key.
 */
package com.galtetia.util.agent.rule.vo.field.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class FieldGroupMapIdVo extends RuleIdVo {

	private static final long serialVersionUID = 1L;
	public Integer fieldIndex;

	public FieldGroupMapIdVo() {
	}

	/**
	 * fieldIndex stays null here; set it before using the key, or it will only match keys whose
	 * fieldIndex is also null.
	 */
	public FieldGroupMapIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}

	public Integer getFieldIndex() {
		return (this.fieldIndex);
	}

	public void setFieldIndex(Integer fieldIndex) {
		this.fieldIndex = fieldIndex;
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (!(o instanceof FieldGroupMapIdVo))
			return false;

		FieldGroupMapIdVo vo = (FieldGroupMapIdVo) o;

		// The == test on Integer objects is true only when both are null or they are the same
		// object. Otherwise equals decides, so Integer 200 from two separate boxes still counts as
		// equal.
		return ((this.getFieldIndex() == vo.getFieldIndex()) || (this
				.getFieldIndex() != null
				&& vo.getFieldIndex() != null && this.getFieldIndex().equals(
				vo.getFieldIndex())))
				&& ((this.getRuleId() == vo.getRuleId()) || (this.getRuleId() != null
						&& vo.getRuleId() != null && this.getRuleId().equals(
						vo.getRuleId())))
				&& ((this.getVersion() == vo.getVersion()) || (this
						.getVersion() != null
						&& vo.getVersion() != null && this.getVersion().equals(
						vo.getVersion())));
	}

	/**
	 * Parts are mixed in this order: fieldIndex, then ruleId, then version. For fieldIndex 3 and
	 * the other two null: 37*17+3 = 632, then 23384, then 865208.
	 */
	public int hashCode() {
		int result = 17;

		result = 37
				* result
				+ (getFieldIndex() == null ? 0 : this.getFieldIndex()
						.hashCode());
		result = 37
				* result
				+ (getRuleId() == null ? 0 : this.getRuleId().hashCode());
		result = 37 * result
				+ (getVersion() == null ? 0 : this.getVersion().hashCode());
		return result;
	}
}
