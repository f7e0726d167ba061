/*
 * Holds a JMS destination: queue and connection factory names, a message type and a send type,
 * each decoded from a one-letter code with its own fallback.
 */
package com.galtetia.rule.entity.service;

import com.galtetia.rule.entity.Rule;

public class JMSService extends Rule {
  private static final long serialVersionUID = 1L;
  /**
   * Starts at 3, the same value B maps to, so a null or unknown code reads as B.
   */
  private int messageType = 3;
  private String queueName;
  private String queueCfName;
  private int sendType;

  public JMSService(String messageType, String queueName, String queueCfName, String sendType) {
    if (messageType != null) {
      // Ignoring case: T 1, O 2, B 3, M 4.
      if (messageType.equalsIgnoreCase("T")) {
        this.messageType = 1;
      } else if (messageType.equalsIgnoreCase("O")) {
        this.messageType = 2;
      } else if (messageType.equalsIgnoreCase("M")) {
        this.messageType = 4;
      } else if (messageType.equalsIgnoreCase("B")) {
        this.messageType = 3;
      }
    }
    this.queueName = queueName;
    this.queueCfName = queueCfName;
    // The default is 1, the same as Q. Only T, ignoring case, gives 2.
    this.sendType = 1;
    if (sendType != null) {
      if (sendType.equalsIgnoreCase("T"))
        this.sendType = 2;
      else if (sendType.equalsIgnoreCase("Q"))
        this.sendType = 1;
    }
  }

  public int getMessageType() {
    return messageType;
  }

  public String getQueueName() {
    return queueName;
  }

  public int getSendtype() {
    return sendType;
  }

  public String getQueueCfName() {
    return queueCfName;
  }
}
