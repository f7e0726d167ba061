/*
 * Key for a simulation mapping entry, made of the inherited rule ID and version plus a keyValue
 * string. equals and hashCode read only ruleId and keyValue, so version plays no part in identity.
 */
package com.galtetia.util.agent.rule.vo.simulation.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

public class SimulationMappingIdVo extends RuleIdVo {
    private static final long serialVersionUID = 1L;

    public String keyValue;

    public SimulationMappingIdVo(){}


    /**
     * Leaves keyValue null.
     */
    public SimulationMappingIdVo(String ruleId, BigDecimal version){
        this.ruleId = ruleId;
        this.version = version;
    }

    public String getKeyValue() {
        return this.keyValue;
    }


    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }



    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if ((object == null)) {
            return false;
        }
        if (!(object instanceof SimulationMappingIdVo)) {
            return false;
        }
        SimulationMappingIdVo castOther = ((SimulationMappingIdVo) object);

        // version is not compared: two keys with the same ruleId and keyValue but versions 1 and 2
        // are equal. Each field matches when both values are null or both are equal.
        return ((( this.getRuleId() == castOther.getRuleId())||((this.getRuleId()!= null)&&(castOther.getRuleId()!= null)&&this.getRuleId().equals(castOther.getRuleId())))&&(( this.getKeyValue() == castOther.getKeyValue())||((this.getKeyValue()!= null)&&(castOther.getKeyValue()!= null)&&this.getKeyValue().equals(castOther.getKeyValue()))));
    }

    public int hashCode() {
        // Hashes the same two fields that equals uses. With both null the result is 23273.
        int result = 17;
        result = ((result* 37)+((this.getRuleId() == null)? 0 : this.getRuleId().hashCode()));
        result = ((result* 37)+((this.getKeyValue() == null)? 0 : this.getKeyValue().hashCode()));
        return result;
    }


}
