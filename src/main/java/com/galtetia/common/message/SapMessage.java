/*
 * Holds SAP call data on top of ArrayInput, adding a rule id, a gid and four flags (input,
 * success, return, sync) that are set and read through plain accessors; Message keeps one and
 * duplicates it through the copy constructor.
 */
package com.galtetia.common.message;

import com.galtetia.transformer.common.ArrayInput;

import java.io.Serializable;

public class SapMessage extends ArrayInput implements Serializable {

  private static final long serialVersionUID = 1L;

  protected String          ruleId;
  protected boolean         isInput;
  protected String          gid;
  protected boolean         isSuccess;
  protected boolean         isReturn;
  protected boolean         isSync;

  public SapMessage() {}

  /**
   * Only the ArrayInput state is handed to super, so ruleId, gid and the four flags start as null
   * or false in the new object.
   */
  public SapMessage(SapMessage sapMsg) {
    super(sapMsg);
  }

  public void setRuleId(String ruleId) {
    this.ruleId = ruleId;
  }

  public void setIsInput(boolean isInput) {
    this.isInput = isInput;
  }

  public void setGid(String gid) {
    this.gid = gid;
  }

  public void setIsSuccess(boolean isSuccess) {
    this.isSuccess = isSuccess;
  }

  public void setIsReturn(boolean isReturn) {
    this.isReturn = isReturn;
  }

  public void setIsSync(boolean isSync) {
    this.isSync = isSync;
  }

  public boolean isInput() {
    return this.isInput;
  }

  public String getRuleId() {
    return this.ruleId;
  }

  public String getGid() {
    return this.gid;
  }

  public boolean isSuccess() {
    return this.isSuccess;
  }

  public boolean isReturn() {
    return this.isReturn;
  }

  public boolean isSync() {
    return this.isSync;
  }

}
