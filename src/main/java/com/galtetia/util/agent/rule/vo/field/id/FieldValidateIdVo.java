/*
 * Key of one validation step. It combines validateIndex and fieldIndex with the inherited ruleId
 * and version. equals requires all four parts to match, with null matching only null. hashCode
 * mixes the same four parts in the same order, so equal keys hash alike.
 */
package com.galtetia.util.agent.rule.vo.field.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class FieldValidateIdVo extends RuleIdVo {

	private static final long serialVersionUID = 1L;
	/**
	 * These are boxed Integers, so either may be null; a null is treated as a normal part of the
	 * key.
	 */
	public Integer validateIndex;
	public Integer fieldIndex;

	public FieldValidateIdVo() {
	}

	/**
	 * Both index fields stay null; set them through their setters before using this key in maps or
	 * comparisons.
	 */
	public FieldValidateIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}

	public Integer getValidateIndex() {
		return this.validateIndex;
	}

	public void setValidateIndex(Integer validateIndex) {
		this.validateIndex = validateIndex;
	}

	public Integer getFieldIndex() {
		return (this.fieldIndex);
	}

	public void setFieldIndex(Integer fieldIndex) {
		this.fieldIndex = fieldIndex;
	}

	/**
	 * Each part is tested the same way. The == test catches both-null or same-object cases, and
	 * otherwise both parts must be non-null and equal.
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (!(o instanceof FieldValidateIdVo))
			return false;

		FieldValidateIdVo vo = (FieldValidateIdVo) o;

		return ((this.getValidateIndex() == vo.getValidateIndex()) || (this
				.getValidateIndex() != null
				&& vo.getValidateIndex() != null && this.getValidateIndex()
				.equals(vo.getValidateIndex())))
				&& ((this.getFieldIndex() == vo.getFieldIndex()) || (this
						.getFieldIndex() != null
						&& vo.getFieldIndex() != null && this.getFieldIndex()
						.equals(vo.getFieldIndex())))
				&& ((this.getRuleId() == vo.getRuleId()) || (this.getRuleId() != null
						&& vo.getRuleId() != null && this.getRuleId().equals(
						vo.getRuleId())))
				&& ((this.getVersion() == vo.getVersion()) || (this
						.getVersion() != null
						&& vo.getVersion() != null && this.getVersion().equals(
						vo.getVersion())));
	}

	/**
	 * For validateIndex 1, fieldIndex 2 and the other two null: 37*17+1 = 630, 37*630+2 = 23312,
	 * then 862544, then 31914128.
	 */
	public int hashCode() {
		int result = 17;

		result = 37
				* result
				+ (getValidateIndex() == null ? 0 : this.getValidateIndex()
						.hashCode());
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
