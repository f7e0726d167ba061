/*
 * Each subscribe call hands the raw bytes to a new RuleProcessAction with an empty second
 * argument.
 */
package com.galtetia.rule.repository;

import com.galtetia.rule.repository.action.RuleProcessAction;

/**
 * リポジトリ連携向けのリフレッシャ
 */
public class RuleRefresher {
	
	
	/**
	 * 加入処理を行う
	 *
	 */
	public void subscribe(byte[] req){
		RuleProcessAction action = new RuleProcessAction();
		action.process(req,"");
	}

}
