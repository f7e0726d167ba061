/*
 * Holds an MQ queue name, queue manager and channel, plus message and connection types decoded
 * from letter codes into ints.
 */
package com.galtetia.rule.entity.service;

import com.galtetia.rule.entity.Rule;

public class MQService extends Rule {
  private static final long serialVersionUID = 1L;
  private int messageType;
  private String queueName;
  private String queueManager;
  private String channel;
  private int connectType;

  public MQService(String messageType, String connectType, String queueName, String queueManager, String channel) {
    this.queueManager = queueManager;
    this.queueName = queueName;
    this.channel = channel;
    
    // Matches are exact and case-sensitive: O 1, S 2, U 3, B 4. Lowercase letters, null or any
    // other code leave 0.
    if("O".equals(messageType)) this.messageType = 1;
    if("B".equals(messageType)) this.messageType = 4;
    if("U".equals(messageType)) this.messageType = 3;
    if("S".equals(messageType)) this.messageType = 2;
    
    // N gives 1 and J gives 2. Anything else, including null, leaves 0.
    if("N".equals(connectType)) this.connectType = 1;
    if("J".equals(connectType)) this.connectType = 2;
  }

  public int getMessageType() {
    return messageType;
  }

  public String getQueueName() {
    return queueName;
  }

  public String getQueueManager() {
    return queueManager;
  }

  public String getChannel() {
    return channel;
  }

  public int getConnectType() {
    return connectType;
  }
}
