/*
 * A serializable record of one logged transaction. It holds a transaction code and sequence, the
 * transaction date, the times the transaction was received and answered, a branch code, a sender
 * id and a result text. All fields are set and read through plain accessors with no checks.
 */
package com.galtetia.bw.beans;

import java.io.Serializable;
import java.util.Date;

public class LogBean implements Serializable {
    private String txnCode;
    private String sequence;
    /**
     * The Date setters and getters keep the caller's Date object itself, so changing that object
     * later changes this record too.
     */
    private Date txnDate;
    private Date receivedTime;
    private Date responseTime;
    private String branchCode;
    private String senderId;
    private String result;
    public void setTxnCode(String txnCode) {
        this.txnCode = txnCode;
    }
    public void setSequence(String sequence) {
        this.sequence = sequence;
    }
    public void setTxnDate(Date txnDate) {
        this.txnDate = txnDate;
    }
    public void setReceivedTime(Date receivedTime) {
        this.receivedTime = receivedTime;
    }
    public void setResponseTime(Date responseTime) {
        this.responseTime = responseTime;
    }
    
    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }
    
    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }
    public void setResult(String result) {
        this.result = result;
    }
    
    public String getTxnCode() {
        return this.txnCode;
    }
    public String getSequence() {
        return this.sequence;
    }
    public Date getTxnDate() {
        return this.txnDate;
    }
    public Date getReceivedTime() {
        return this.receivedTime;
    }
    public Date getResponseTime() {
        return this.responseTime;
    }
    
    public String getBranchCode() {
        return this.branchCode;
    }
    
    public String getSenderId() {
        return this.senderId;
    }
    public String getResult() {
        return this.result;
    }
}
