/*
 * Describes one integration rule: its key, names and flags, a service template id, a raw list of
 * systems, and references to deferred, batch and real-time settings objects plus a template
 * object. Four getters (last update ip, user, time and rule status) return the stored value when
 * set. Otherwise they fall back to a value from RuleVo, without storing it. Because the fields are
 * public, code that reads them directly sees null where the getters would give the fallback.
 * Nothing here keeps the three settings objects consistent with integrationType.
 */
package com.galtetia.util.agent.rule.vo.integration;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.integration.id.IntegrationServiceIdVo;
import com.galtetia.util.agent.rule.vo.servicemodel.ServiceTempleteVo;

import java.util.Date;
import java.util.List;

/**
 * Needed because systems is a raw List, whose element type this class does not fix, so callers
 * must cast what they read from it.
 */
@SuppressWarnings("rawtypes")
public  class IntegrationServiceVo extends RuleVo {
    private static final long serialVersionUID = 1L;

    public IntegrationServiceIdVo id;

    public String isTwoPhaseCommit;

    public String name;
    public String desc;

    public String messageValidate;

    public String workCode;

    public String integrationType;

    public String serviceTempleteId;

    /**
     * Null until set; the setter stores the caller's reference, so later changes to that list show
     * through getSystems.
     */
    public List systems;

    /**
     * The deferred, batch and real-time references are independent and each may be null; the class
     * does not require exactly one of them to be set.
     */
    public DeferredServiceVo deferredService;

    public BatchServiceVo batchService;

    public RealTimeServiceVo realTimeService;

    public ServiceTempleteVo serviceTemplete;

    public String lastUpdateIp;

    public String lastUpdateUser;

    public Date lastUpdateTime;

    public String ruleStatus;

    /**
     * A null field makes this return super.getHost() instead; the field stays null, so every call
     * asks the parent again.
     */
    public String getLastUpdateIp() {
        if (lastUpdateIp == null) {
            return super.getHost();
        }
        return lastUpdateIp;
    }

    public void setLastUpdateIp(String lastUpdateIp) {
        this.lastUpdateIp = lastUpdateIp;
    }

    /**
     * Same rule as the ip getter: with no stored user, super.getDefaultUser() is returned and not
     * saved.
     */
    public String getLastUpdateUser() {
        if (lastUpdateUser == null) {
            return super.getDefaultUser();
        }
        return lastUpdateUser;
    }

    public void setLastUpdateUser(String lastUpdateUser) {
        this.lastUpdateUser = lastUpdateUser;
    }

    /**
     * With no stored time this returns super.getNow() on each call; the result is not cached here,
     * so callers needing one fixed time should set it.
     */
    public Date getLastUpdateTime() {
        if (lastUpdateTime == null) {
            return super.getNow();
        }
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Must call super.getRuleStatus() rather than getRuleStatus(), since calling the overridden
     * method would recurse until StackOverflowError. Setting ruleStatus back to null restores the
     * parent's value.
     */
    @Override
    public String getRuleStatus() {
        if (ruleStatus == null) {
            return super.getRuleStatus();
        }
        return ruleStatus;
    }

    public void setRuleStatus(String ruleStatus) {
        this.ruleStatus = ruleStatus;
    }

    public IntegrationServiceVo() {
    }

    /**
     * Sets only the key; the fallback getters still apply to the unset audit fields.
     */
    public IntegrationServiceVo(IntegrationServiceIdVo id) {
        this.id = id;
    }

    public IntegrationServiceIdVo getId() {
        return id;
    }

    public void setId(IntegrationServiceIdVo id) {
        this.id = id;
    }

    public String getIsTwoPhaseCommit() {
        return isTwoPhaseCommit;
    }

    public void setIsTwoPhaseCommit(String isTwoPhaseCommit) {
        this.isTwoPhaseCommit = isTwoPhaseCommit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMessageValidate() {
        return messageValidate;
    }

    public void setMessageValidate(String messageValidate) {
        this.messageValidate = messageValidate;
    }

    public String getWorkCode() {
        return workCode;
    }

    public void setWorkCode(String workCode) {
        this.workCode = workCode;
    }

    public String getIntegrationType() {
        return integrationType;
    }

    public void setIntegrationType(String integrationType) {
        this.integrationType = integrationType;
    }

    public String getServiceTempleteId() {
        return serviceTempleteId;
    }

    public void setServiceTempleteId(String serviceTempleteId) {
        this.serviceTempleteId = serviceTempleteId;
    }

    public List getSystems() {
        return systems;
    }

    public void setSystems(List systems) {
        this.systems = systems;
    }

    public DeferredServiceVo getDeferredService() {
        return deferredService;
    }

    public void setDeferredService(DeferredServiceVo deferredService) {
        this.deferredService = deferredService;
    }

    public BatchServiceVo getBatchService() {
        return batchService;
    }

    public void setBatchService(BatchServiceVo batchService) {
        this.batchService = batchService;
    }

    public RealTimeServiceVo getRealTimeService() {
        return realTimeService;
    }

    public void setRealTimeService(RealTimeServiceVo realTimeService) {
        this.realTimeService = realTimeService;
    }

    public ServiceTempleteVo getServiceTemplete() {
        return serviceTemplete;
    }

    public void setServiceTemplete(ServiceTempleteVo serviceTemplete) {
        this.serviceTemplete = serviceTemplete;
    }
}
