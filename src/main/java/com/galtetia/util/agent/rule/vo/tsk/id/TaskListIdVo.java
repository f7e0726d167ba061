/*
 * Identifies an entry of a task list by rule id, version and sequence number, with equality and
 * hashing over all three so entries at different positions remain distinct keys.
 */
package com.galtetia.util.agent.rule.vo.tsk.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class TaskListIdVo extends RuleIdVo {

	public TaskListIdVo() {
		
	}
	public TaskListIdVo(String ruleId, BigDecimal version) {
		this.ruleId = ruleId;
		this.version = version;
	}
	
	private static final long serialVersionUID = 1L;

	/**
	 * Part of the identity: two ids with the same rule and version but a different sequence are
	 * unequal.
	 */
	public Integer sequence;
	
	
	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (!(o instanceof TaskListIdVo))
			return false;
		TaskListIdVo oi = (TaskListIdVo) o;
		// A TaskListIdVo never equals a TaskIdVo, since neither type extends the other.
		return (this.getRuleId() == oi.getRuleId() || (this.getRuleId() != null && oi.getRuleId() != null && this
				.getRuleId().equals(oi.getRuleId())))
				&& (this.getVersion() == oi.getVersion() || (this.getVersion() != null && oi.getVersion() != null && this
						.getVersion().equals(oi.getVersion()))) && (this.getSequence() == oi.getSequence() || (this.getSequence() != null && oi.getSequence() != null && this
						.getSequence().equals(oi.getSequence())));
	}

	@Override
	public int hashCode() {
		int hash = 17;
		hash = hash
				* 37
				+ (this.getRuleId() == null ? 0 : this.getRuleId().hashCode());
		hash = hash
				* 37
				+ (this.getVersion() == null ? 0 : this.getVersion().hashCode());
		// Sequence is mixed in last; with all three fields null the hash is 23273*37 = 861101.
		hash = hash
		* 37
		+ (this.getSequence() == null ? 0 : this.getSequence().hashCode());
		return hash;
	}

}
