/*
 * Key for one route of a service model entity: the inherited rule ID and version, the owning
 * entity's entityOrder and the route's routeOrder. Two keys that agree on rule, version and
 * entityOrder are still unequal when routeOrder differs. The two-argument constructor sets only
 * the inherited pair. equals and hashCode cover all four fields.
 */
package com.galtetia.util.agent.rule.vo.servicemodel.id;

import com.galtetia.util.agent.rule.vo.RuleIdVo;

import java.math.BigDecimal;

/**
 * 实体路由Vo类
 */
public class ServiceRouteIdVo extends RuleIdVo{
    private static final long serialVersionUID = 1L;
    /**
     * 所属服务模型实体节点排序(逻辑地址)
     */
    public Integer entityOrder;
    /**
     * 实体路由排序
     */
    public Integer routeOrder;

    /**
     * Leaves all four key fields null until they are set.
     */
    public ServiceRouteIdVo(){}

    public ServiceRouteIdVo(String ruleId, BigDecimal version){
        this.ruleId = ruleId;
        this.version = version;
    }

    public Integer getEntityOrder() {
        return entityOrder;
    }

    public void setEntityOrder(Integer entityOrder) {
        this.entityOrder = entityOrder;
    }

    public Integer getRouteOrder() {
        return routeOrder;
    }

    public void setRouteOrder(Integer routeOrder) {
        this.routeOrder = routeOrder;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if ((object == null)) {
            return false;
        }
        if (!(object instanceof ServiceRouteIdVo)) {
            return false;
        }
        ServiceRouteIdVo castOther = ((ServiceRouteIdVo) object);

        // Compares entityOrder, routeOrder, rule ID and then version, stopping at the first
        // mismatch. A null field matches only another null.
        return (((this.getEntityOrder() == castOther.getEntityOrder()) || ((this.getEntityOrder()!= null)&&(castOther.getEntityOrder()!= null)&&this.getEntityOrder().equals(castOther.getEntityOrder())))&&((this.getRouteOrder() == castOther.getRouteOrder())||((this.getRouteOrder()!= null)&&(castOther.getRouteOrder()!= null)&&this.getRouteOrder().equals(castOther.getRouteOrder())))&&((this.getRuleId() == castOther.getRuleId())||((this.getRuleId()!= null)&&(castOther.getRuleId()!= null)&&this.getRuleId().equals(castOther.getRuleId())))&&((this.getVersion() == castOther.getVersion())||((this.getVersion()!= null)&&(castOther.getVersion()!= null)&&this.getVersion().equals(castOther.getVersion()))));
    }

    @Override
    public int hashCode() {
        // Example: entityOrder 1, routeOrder 2, with ruleId and version null, gives
        // ((17*37+1)*37+2)*37*37 = 31914128.
        int result = 17;
        result = ((result* 37)+((this.getEntityOrder() == null)? 0 : this.getEntityOrder().hashCode()));
        result = ((result* 37)+((this.getRouteOrder() == null)? 0 : this.getRouteOrder().hashCode()));
        result = ((result* 37)+((this.getRuleId() == null)? 0 : this.getRuleId().hashCode()));
        result = ((result* 37)+((this.getVersion() == null)? 0 : this.getVersion().hashCode()));
        return result;
    }
}
