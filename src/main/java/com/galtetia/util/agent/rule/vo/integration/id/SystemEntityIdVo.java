/*
 * Key of a system entry: the inherited ruleId and version plus its own entityOrder. Keys with the
 * same ruleId and version therefore still differ when entityOrder differs. equals and hashCode
 * both take all three parts, so they stay in agreement.
 */
package com.galtetia.util.agent.rule.vo.integration.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class SystemEntityIdVo extends RuleIdVo {
	private static final long serialVersionUID = 1L;

	public Integer entityOrder;

	public SystemEntityIdVo() {
	}

	/**
	 * Leaves entityOrder null. Two keys built this way with the same ruleId and version are equal
	 * until one order is set.
	 */
	public SystemEntityIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}

	public Integer getEntityOrder() {
		return entityOrder;
	}

	public void setEntityOrder(Integer entityOrder) {
		this.entityOrder = entityOrder;
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (null == o)
			return false;
		if (!(o instanceof SystemEntityIdVo))
			return false;
		SystemEntityIdVo vo = (SystemEntityIdVo) o;
		// Integer parts are compared with == first and then equals, so two distinct Integer
		// objects holding 200 still match through equals.
		return ((this.getRuleId() == vo.getRuleId()) || (this.getRuleId() != null && vo.getRuleId() != null && this
				.getRuleId().equals(vo.getRuleId())))
				&& ((this.getVersion() == vo.getVersion()) || (this
						.getVersion() != null
						&& vo.getVersion() != null && this.getVersion().equals(
						vo.getVersion())))
				&& ((this.getEntityOrder() == vo.getEntityOrder()) || (this
						.getEntityOrder() != null
						&& vo.getEntityOrder() != null && this
						.getEntityOrder().equals(vo.getEntityOrder())));
	}

	/**
	 * With all three parts null the result is 23273 × 37 = 861101. With only entityOrder 2 set it
	 * is 861103, since Integer.hashCode returns the value itself.
	 */
	public int hashCode() {
		int result = 17;
		result = 37
				* result
				+ (getRuleId() == null ? 0 : this.getRuleId().hashCode());
		result = 37 * result
				+ (getVersion() == null ? 0 : this.getVersion().hashCode());
		result = 37
				* result
				+ (getEntityOrder() == null ? 0 : this.getEntityOrder()
						.hashCode());
		return result;
	}
}
