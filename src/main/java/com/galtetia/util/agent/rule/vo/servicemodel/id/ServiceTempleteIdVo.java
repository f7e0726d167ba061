/*
 * Key for a whole service model, identified only by the inherited rule ID and version. It adds no
 * fields of its own, so equals and hashCode reduce to comparing and hashing those two values.
 */
package com.galtetia.util.agent.rule.vo.servicemodel.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

/**
 * 服务模型Vo类
 */
public class ServiceTempleteIdVo extends RuleIdVo{
    private static final long serialVersionUID = 1L;

    public ServiceTempleteIdVo(){}

    public ServiceTempleteIdVo(String ruleId, BigDecimal version){
        this.ruleId = ruleId;
        this.version = version;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if ((object == null)) {
            return false;
        }
        if (!(object instanceof ServiceTempleteIdVo)) {
            return false;
        }
        ServiceTempleteIdVo castOther = ((ServiceTempleteIdVo) object);

        // Null-safe on both fields. version uses BigDecimal equality, where scale counts.
        return ((( this.getRuleId() == castOther.getRuleId())||((this.getRuleId()!= null)&&(castOther.getRuleId()!= null)&&this.getRuleId().equals(castOther.getRuleId())))&&((this.getVersion() == castOther.getVersion())||((this.getVersion()!= null)&&(castOther.getVersion()!= null)&&this.getVersion().equals(castOther.getVersion()))));
    }

    @Override
    public int hashCode() {
        // With both fields null the result is 17*37*37 = 23273.
        int result = 17;
        result = ((result* 37)+((this.getRuleId() == null)? 0 : this.getRuleId().hashCode()));
        result = ((result* 37)+((this.getVersion() == null)? 0 : this.getVersion().hashCode()));
        return result;
    }
}
