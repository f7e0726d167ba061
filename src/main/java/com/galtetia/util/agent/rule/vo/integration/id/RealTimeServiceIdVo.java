/*
 * Key of a real-time rule: ruleId plus version, inherited and compared part by part. Marking
 * equals and hashCode with @Override makes a wrong signature fail to compile instead of silently
 * overloading.
 */
package com.galtetia.util.agent.rule.vo.integration.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class RealTimeServiceIdVo extends RuleIdVo {
	private static final long serialVersionUID = 1L;

    public RealTimeServiceIdVo() {
    }

    public RealTimeServiceIdVo(String ruleId, BigDecimal version) {
        this.ruleId = ruleId;
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if(null == o) return false;
        if(!(o instanceof RealTimeServiceIdVo)) return false;
        RealTimeServiceIdVo vo=( RealTimeServiceIdVo)o;
        // The && short-circuits, so a ruleId mismatch returns false before the version is looked
        // at; a null part matches only null.
        return ((this.getRuleId()==vo.getRuleId()) || (this.getRuleId()!=null
                && vo.getRuleId()!=null && this.getRuleId().equals(vo.getRuleId())))
                && ((this.getVersion()==vo.getVersion()) || (this.getVersion()!=null
                && vo.getVersion()!=null && this.getVersion().equals(vo.getVersion())));
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result
                + (getRuleId() == null ? 0 : this.getRuleId().hashCode());
        result = 37 * result
                + (getVersion() == null ? 0 : this.getVersion().hashCode());
        return result;
    }
}
