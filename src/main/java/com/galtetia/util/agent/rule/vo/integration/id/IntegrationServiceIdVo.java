/*
 * Key of an integration rule built from the inherited ruleId and version. Two keys are equal
 * exactly when both parts match, and equal keys get equal hash codes.
 */
package com.galtetia.util.agent.rule.vo.integration.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class IntegrationServiceIdVo extends RuleIdVo {
    private static final long serialVersionUID = 1L;

    public IntegrationServiceIdVo() {
    }

    public IntegrationServiceIdVo(String ruleId, BigDecimal version) {
        this.ruleId = ruleId;
        this.version = version;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (null == o)
            return false;
        if (!(o instanceof IntegrationServiceIdVo))
            return false;
        IntegrationServiceIdVo vo = (IntegrationServiceIdVo) o;
        // A null part matches only a null part, through the == check; otherwise the parts' own
        // equals decides, and BigDecimal.equals treats 2 and 2.0 as different.
        return ((this.getRuleId() == vo.getRuleId()) || (this.getRuleId() != null && vo.getRuleId() != null && this.getRuleId()
                .equals(vo.getRuleId())))
                && ((this.getVersion() == vo.getVersion()) || (this.getVersion() != null && vo.getVersion() != null && this
                .getVersion().equals(vo.getVersion())));
    }

    /**
     * Computes 23273 + 37 × hash(ruleId) + hash(version), with 0 for a null part; the multiplier
     * means swapping the two hashes changes the result.
     */
    public int hashCode() {
        int result = 17;
        result = 37
                * result
                + (getRuleId() == null ? 0 : getRuleId().hashCode());
        result = 37 * result
                + (getVersion() == null ? 0 : getVersion().hashCode());
        return result;
    }
}
