/*
 * Identifies a task rule by its rule id and version, with value equality and hashing over both
 * fields so instances can serve as map keys or set members.
 */
package com.galtetia.util.agent.rule.vo.tsk.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class TaskIdVo extends RuleIdVo {

	public TaskIdVo() {
		 
	}

	public TaskIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}

	private static final long serialVersionUID = 1L;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (!(o instanceof TaskIdVo))
			return false;
		TaskIdVo oi = (TaskIdVo) o;
		// Each field matches when both are null, or both are non-null and equal. BigDecimal.equals
		// also compares scale, so versions 1.0 and 1.00 differ.
		return (this.getRuleId() == oi.getRuleId() || (this.getRuleId() != null && oi.getRuleId() != null && this
				.getRuleId().equals(oi.getRuleId())))
				&& (this.getVersion() == oi.getVersion() || (this.getVersion() != null && oi.getVersion() != null && this
						.getVersion().equals(oi.getVersion())));
	}

	@Override
	public int hashCode() {
		// With both fields null the result is 17*37*37 = 23273.
		int hash = 17;
		hash = hash
				* 37
				+ (this.getRuleId() == null ? 0 : this.getRuleId().hashCode());
		hash = hash
				* 37
				+ (this.getVersion() == null ? 0 : this.getVersion().hashCode());
		return hash;
	}

}
