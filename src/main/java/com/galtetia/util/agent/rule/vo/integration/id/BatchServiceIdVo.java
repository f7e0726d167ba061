/*
 * Key of a batch rule, made of the ruleId and version fields inherited from RuleIdVo. equals and
 * hashCode both use these two parts, so equal keys always hash alike in hash-based sets and maps.
 */
package com.galtetia.util.agent.rule.vo.integration.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class BatchServiceIdVo extends RuleIdVo {
	private static final long serialVersionUID = 1L;

    public BatchServiceIdVo() {
    }

    public BatchServiceIdVo(String ruleId, BigDecimal version) {
        this.ruleId = ruleId;
        this.version = version;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (null == o)
            return false;
        if (!(o instanceof BatchServiceIdVo))
            return false;
        BatchServiceIdVo vo = (BatchServiceIdVo) o;
        // Each part matches when both are the same reference, which covers both being null, or
        // when both are non-null and equal. BigDecimal.equals also compares scale, so versions 1.0
        // and 1.00 do not match.
        return ((this.getRuleId() == vo.getRuleId()) || (this.getRuleId() != null && vo.getRuleId() != null && this.getRuleId()
                .equals(vo.getRuleId())))
                && ((this.getVersion() == vo.getVersion()) || (this.getVersion() != null && vo.getVersion() != null && this
                .getVersion().equals(vo.getVersion())));
    }

    /**
     * With both parts null the result is 37 × (37 × 17) = 23273; each non-null part adds its own
     * hashCode at its step before the next multiply.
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
