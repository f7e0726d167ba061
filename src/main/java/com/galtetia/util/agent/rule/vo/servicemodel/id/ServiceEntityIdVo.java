/*
 * Key for a service model entity node: the inherited rule ID and version plus the node's
 * entityOrder. The constructor taking the rule ID and version leaves entityOrder null, so callers
 * set it separately. equals and hashCode both read these three fields through their getters, so
 * keys stay consistent in hash-based collections.
 */
package com.galtetia.util.agent.rule.vo.servicemodel.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

/**
 * 服务模型实体Vo类
 */
public class ServiceEntityIdVo extends RuleIdVo{
    /**
     * Fixed serialization ID; changing it breaks reading instances serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 服务模型实体节点排序(逻辑地址)
     */
    public Integer entityOrder;

    public ServiceEntityIdVo(){}

    public ServiceEntityIdVo(String ruleId, BigDecimal version){
        this.ruleId = ruleId;
        this.version = version;
    }

    public Integer getEntityOrder() {
        return entityOrder;
    }

    public void setEntityOrder(Integer entityOrder) {
        this.entityOrder = entityOrder;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if ((object == null)) {
            return false;
        }
        if (!(object instanceof ServiceEntityIdVo)) {
            return false;
        }
        ServiceEntityIdVo castOther = ((ServiceEntityIdVo) object);

        // A field matches when both values are null or both are equal. BigDecimal version equality
        // is scale-sensitive, so 2.0 and 2.00 differ.
        return (((this.getEntityOrder() == castOther.getEntityOrder()) || ((this.getEntityOrder()!= null)&&(castOther.getEntityOrder()!= null)&&this.getEntityOrder().equals(castOther.getEntityOrder())))&&((this.getRuleId() == castOther.getRuleId())||((this.getRuleId()!= null)&&(castOther.getRuleId()!= null)&&this.getRuleId().equals(castOther.getRuleId())))&&((this.getVersion() == castOther.getVersion())||((this.getVersion()!= null)&&(castOther.getVersion()!= null)&&this.getVersion().equals(castOther.getVersion()))));
    }

    @Override
    public int hashCode() {
        // Hashes the fields in the order equals compares them. With all three null the result is
        // 17*37*37*37 = 861101.
        int result = 17;
        result = ((result* 37)+((this.getEntityOrder() == null)? 0 : this.getEntityOrder().hashCode()));
        result = ((result* 37)+((this.getRuleId() == null)? 0 : this.getRuleId().hashCode()));
        result = ((result* 37)+((this.getVersion() == null)? 0 : this.getVersion().hashCode()));
        return result;
    }

}
