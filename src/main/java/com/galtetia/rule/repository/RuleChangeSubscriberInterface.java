/*
 * Declares calls to start and to stop a subscription.
 */
package com.galtetia.rule.repository;

public interface RuleChangeSubscriberInterface{

  /**
   * 加入処理を行う。
   */
  public void subscribe();

  /**
   * 加入停止処理を行う。
   */
  public void stopSubscribe();

}
