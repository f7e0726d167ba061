package com.galtetia.common.message;

import com.galtetia.transformer.common.SQLOutputForMsgToDB;

/**
 * DB연동시(INSERT, UPDATE, DELETE) 사용하는 메시지 객체
 */
public class MessageToDB extends Message {

  /**
   * Separate from Message's private sqls array. getSqls() still returns the base array, not this
   * value.
   */
  private SQLOutputForMsgToDB sqls;

  public MessageToDB(byte[] msg, String procName) {
    super(msg, procName);
  }

  /**
   * @param sqls
   * the sqls to set
   */
  public void setSQLOutput(SQLOutputForMsgToDB sqls) {
    this.sqls = sqls;
  }

  /**
   * @return the SQLOutputForMsgToDB
   */
  public SQLOutputForMsgToDB getSQLOutput() {
    return this.sqls;
  }

}
