/*
 * Composite key for one input of a service model route: the inherited rule ID and version, plus
 * the owning entity's entityOrder and an inputIndex. The two-argument constructor fills only the
 * inherited pair, so entityOrder and inputIndex must be set afterwards, before the key is compared
 * or hashed. equals and hashCode read the same four fields through their getters. That keeps
 * instances usable as hash keys as long as none of the fields changes while the key is stored.
 */
package com.galtetia.util.agent.rule.vo.servicemodel.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

/**
 * 服务模型调用物理地址Vo类
 */
public class RouteInputIdVo extends RuleIdVo{
    /**
     * Fixed so that Java serialization uses this ID instead of deriving one from the class shape.
     * Changing it makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 所属服务模型实体节点排序(逻辑地址)
     */
    public Integer entityOrder;

    /**
     * 虚拟地址索引的唯一标识
     */
    public Integer inputIndex;

    public RouteInputIdVo(){}

    /**
     * Leaves entityOrder and inputIndex null, so a key built only this way equals another only if
     * that one also has both null.
     */
    public RouteInputIdVo(String ruleId, BigDecimal version){
        this.ruleId = ruleId;
        this.version = version;
    }

    public Integer getEntityOrder() {
        return entityOrder;
    }

    public void setEntityOrder(Integer entityOrder) {
        this.entityOrder = entityOrder;
    }

    public Integer getInputIndex() {
        return inputIndex;
    }

    public void setInputIndex(Integer inputIndex) {
        this.inputIndex = inputIndex;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if ((object == null)) {
            return false;
        }
        if (!(object instanceof com.galtetia.util.agent.rule.vo.servicemodel.id.RouteInputIdVo)) {
            return false;
        }
        com.galtetia.util.agent.rule.vo.servicemodel.id.RouteInputIdVo castOther = ((com.galtetia.util.agent.rule.vo.servicemodel.id.RouteInputIdVo) object);

        // Each field matches when both values are the same reference, which includes both being
        // null, or when both are non-null and equal. A single null makes the keys unequal.
        // BigDecimal equality also checks scale, so version 1.0 does not match 1.00.
        return (((this.getEntityOrder() == castOther.getEntityOrder()) || ((this.getEntityOrder()!= null)&&(castOther.getEntityOrder()!= null)&&this.getEntityOrder().equals(castOther.getEntityOrder())))&&((this.getRuleId() == castOther.getRuleId())||((this.getRuleId()!= null)&&(castOther.getRuleId()!= null)&&this.getRuleId().equals(castOther.getRuleId())))&&((this.getVersion() == castOther.getVersion())||((this.getVersion()!= null)&&(castOther.getVersion()!= null)&&this.getVersion().equals(castOther.getVersion())))&&((this.getInputIndex() == castOther.getInputIndex())||((this.getInputIndex()!= null)&&(castOther.getInputIndex()!= null)&&this.getInputIndex().equals(castOther.getInputIndex()))));
    }

    @Override
    public int hashCode() {
        // Seed 17 and multiplier 37, one step per field. With every field null the result is
        // 17*37*37*37*37 = 31860737, and int overflow simply wraps.
        int result = 17;
        result = ((result* 37)+((this.getEntityOrder() == null)? 0 : this.getEntityOrder().hashCode()));
        result = ((result* 37)+((this.getRuleId() == null)? 0 : this.getRuleId().hashCode()));
        result = ((result* 37)+((this.getVersion() == null)? 0 : this.getVersion().hashCode()));
        result = ((result* 37)+((this.getInputIndex() == null)? 0 : this.getInputIndex().hashCode()));
        return result;
    }
}
