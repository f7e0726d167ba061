/*
 * Holds the settings of one batch rule as a data object extending RuleVo. It keeps an id object, a
 * fetch count, a rollback type, a wait timeout, a class name, pre and post task ids, a direct flag
 * and a binary mode. Every field is public and also has a getter and setter, so callers may use
 * either path. No method checks, converts or links the values. IntegrationServiceVo reaches an
 * instance through its batchService field.
 */
package com.galtetia.util.agent.rule.vo.integration;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.integration.id.BatchServiceIdVo;

public  class BatchServiceVo extends RuleVo {

    /**
     * Fixed at 1L so Java serialization uses this ID rather than one derived from the class shape,
     * even after fields change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Key of this rule; it stays null after the no-argument constructor until setId or the field
     * is assigned.
     */
    public BatchServiceIdVo id;

    /**
     * Integer rather than int, so an unset value reads as null and unboxing it into an int throws
     * NullPointerException; the same holds for waitTimeOut.
     */
    public Integer fetchCount;//拉取条数

    public String rollbackType;

    public Integer waitTimeOut;//等待超时

    public String fileSeparatorClass;//批量转换器指定

    public String postTaskId;//后置任务id

    public String isDirect;//是否直通

    public String preTaskId;//前置任务id

    public String binaryMode;//二进制方式

    public String getBinaryMode() {
        return binaryMode;
    }

    public void setBinaryMode(String binaryMode) {
        this.binaryMode = binaryMode;
    }

    public BatchServiceVo() {

    }

    /**
     * The explicit super() does the same as the implicit call in the other constructor; only the
     * key is set and every other field stays null.
     */
    public BatchServiceVo(BatchServiceIdVo id) {
        super();
        this.id = id;
    }

    public BatchServiceIdVo getId() {
        return id;
    }

    public void setId(BatchServiceIdVo id) {
        this.id = id;
    }

    public Integer getFetchCount() {
        return fetchCount;
    }

    public void setFetchCount(Integer fetchCount) {
        this.fetchCount = fetchCount;
    }

    public String getRollbackType() {
        return rollbackType;
    }

    public void setRollbackType(String rollbackType) {
        this.rollbackType = rollbackType;
    }

    public Integer getWaitTimeOut() {
        return waitTimeOut;
    }

    public void setWaitTimeOut(Integer waitTimeOut) {
        this.waitTimeOut = waitTimeOut;
    }

    public String getFileSeparatorClass() {
        return fileSeparatorClass;
    }

    public void setFileSeparatorClass(String fileSeparatorClass) {
        this.fileSeparatorClass = fileSeparatorClass;
    }

    public String getPostTaskId() {
        return postTaskId;
    }

    public void setPostTaskId(String postTaskId) {
        this.postTaskId = postTaskId;
    }

    public String getIsDirect() {
        return isDirect;
    }

    public void setIsDirect(String isDirect) {
        this.isDirect = isDirect;
    }

    public String getPreTaskId() {
        return preTaskId;
    }

    public void setPreTaskId(String preTaskId) {
        this.preTaskId = preTaskId;
    }

}
