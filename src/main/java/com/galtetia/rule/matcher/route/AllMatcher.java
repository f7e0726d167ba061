package com.galtetia.rule.matcher.route;

/**
 * 全部匹配
 */
public class AllMatcher implements IRoutingMatcher {

	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 * 
	 * @param rule
	 */
	public AllMatcher(String rule) {
	}

	/**
	 * 常に真を返す
	 * 
	 * @param callingInfo
	 * @return 判定
	 */
	public boolean matches(String[] callingInfo) {
		// The rule argument is ignored. Every input matches, even an empty array, unlike the other
		// routing matchers.
		return true;
	}

	/**
	 * 常に真を返す
	 * 
	 * @param arg
	 * @return 判定
	 */
	public boolean equals(Object arg) {
		return true;
	}

	public String toString() {
		return "AllMatcher";
	}
}
