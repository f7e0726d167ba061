/*
 * Identifies a deferred rule by ruleId and version, both inherited fields that the two-argument
 * constructor sets directly. Equality and hashing use the same two parts, so they stay in
 * agreement.
 */
package com.galtetia.util.agent.rule.vo.integration.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class DeferredServiceIdVo extends RuleIdVo {
	private static final long serialVersionUID = 1L;

    public DeferredServiceIdVo() {
    }

    public DeferredServiceIdVo(String ruleId, BigDecimal version) {
        this.ruleId = ruleId;
        this.version = version;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (null == o)
            return false;
        if (!(o instanceof DeferredServiceIdVo))
            return false;
        DeferredServiceIdVo vo = (DeferredServiceIdVo) o;
        // The instanceof test also accepts subclass instances with matching parts. A null part
        // equals only a null part, and the version comparison is scale-sensitive through
        // BigDecimal.equals.
        return ((this.getRuleId() == vo.getRuleId()) || (this.getRuleId() != null && vo.getRuleId() != null && this.getRuleId()
                .equals(vo.getRuleId())))
                && ((this.getVersion() == vo.getVersion()) || (this.getVersion() != null && vo.getVersion() != null && this
                .getVersion().equals(vo.getVersion())));
    }

    /**
     * Worked value: the result is 23273 + 37 × hash(ruleId) + hash(version), with 0 for a null
     * part, so both null gives 17, then 629, then 23273.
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
