/*
 * Carries the settings of one deferred rule, extending RuleVo. It holds a fetch interval and
 * count, a maximum sequence kept as text, and a day-close field name and value pair. It also holds
 * a sequence init condition, sequence and date field names, an auto-generate flag with its
 * interval, a rollback type, and pre and post task ids. Values are stored exactly as given;
 * nothing here parses, checks or links them, so their formats rest with whoever fills and reads
 * the object. IntegrationServiceVo reaches an instance through its deferredService field.
 */
package com.galtetia.util.agent.rule.vo.integration;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.integration.id.DeferredServiceIdVo;

public  class DeferredServiceVo extends RuleVo {

    private static final long serialVersionUID = 1L;

    /**
     * Composite key of rule id and version; it is null after the no-argument constructor.
     */
    public DeferredServiceIdVo id;

    /**
     * fetchInterval, fetchCount and genInterval are Integer, so each is null until set and code
     * unboxing them must handle that case.
     */
    public Integer fetchInterval;

    /**
     * Kept as a String, so String.compareTo orders values by characters, not numbers: "9" sorts
     * after "10".
     */
    public String dataMaxSeq;

    public Integer fetchCount;

    /**
     * Name and value are two separate strings with no tie between them; setting one neither sets
     * nor clears the other.
     */
    public String dayCloseFieldName;

    public String dayCloseFieldValue;

    public String sequenceInitCondition;

    public String postTaskId;

    public String rollbackType;

    public String sequenceField;

    public String dateField;

    public String autoGenerate;

    public Integer genInterval;

    public String preTaskId;

    public DeferredServiceVo() {
    }

    /**
     * Sets only the key; all other fields stay null, including the three Integer fields.
     */
    public DeferredServiceVo(DeferredServiceIdVo id) {
        this.id = id;
    }

    public DeferredServiceIdVo getId() {
        return id;
    }

    public void setId(DeferredServiceIdVo id) {
        this.id = id;
    }

    public Integer getFetchInterval() {
        return fetchInterval;
    }

    public void setFetchInterval(Integer fetchInterval) {
        this.fetchInterval = fetchInterval;
    }

    public String getDataMaxSeq() {
        return dataMaxSeq;
    }

    public void setDataMaxSeq(String dataMaxSeq) {
        this.dataMaxSeq = dataMaxSeq;
    }

    public Integer getFetchCount() {
        return fetchCount;
    }

    public void setFetchCount(Integer fetchCount) {
        this.fetchCount = fetchCount;
    }

    public String getDayCloseFieldName() {
        return dayCloseFieldName;
    }

    public void setDayCloseFieldName(String dayCloseFieldName) {
        this.dayCloseFieldName = dayCloseFieldName;
    }

    public String getDayCloseFieldValue() {
        return dayCloseFieldValue;
    }

    public void setDayCloseFieldValue(String dayCloseFieldValue) {
        this.dayCloseFieldValue = dayCloseFieldValue;
    }

    public String getSequenceInitCondition() {
        return sequenceInitCondition;
    }

    public void setSequenceInitCondition(String sequenceInitCondition) {
        this.sequenceInitCondition = sequenceInitCondition;
    }

    public String getPostTaskId() {
        return postTaskId;
    }

    public void setPostTaskId(String postTaskId) {
        this.postTaskId = postTaskId;
    }

    public String getRollbackType() {
        return rollbackType;
    }

    public void setRollbackType(String rollbackType) {
        this.rollbackType = rollbackType;
    }

    public String getSequenceField() {
        return sequenceField;
    }

    public void setSequenceField(String sequenceField) {
        this.sequenceField = sequenceField;
    }

    public String getDateField() {
        return dateField;
    }

    public void setDateField(String dateField) {
        this.dateField = dateField;
    }

    public String getAutoGenerate() {
        return autoGenerate;
    }

    public void setAutoGenerate(String autoGenerate) {
        this.autoGenerate = autoGenerate;
    }

    public Integer getGenInterval() {
        return genInterval;
    }

    public void setGenInterval(Integer genInterval) {
        this.genInterval = genInterval;
    }

    public String getPreTaskId() {
        return preTaskId;
    }

    public void setPreTaskId(String preTaskId) {
        this.preTaskId = preTaskId;
    }

}
