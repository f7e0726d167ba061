package com.galtetia.rule.matcher.service;

/**
 * Exact, case-sensitive match on the service name. Unlike PatternMatcher, an empty tag is kept, so
 * it matches only an empty name; a null tag matches everything.
 */
public class ValueMatcher implements IServiceMatcher {

	private static final long serialVersionUID = 1L;

	/** 値として保持する */
	private String pattern;

	/**
	 * コンストラクタ
	 * 
	 * @param tag
	 */
	public ValueMatcher(String tag) {
		this.pattern = tag;
	}

	/**
	 * サービス名を値の完全一致で照合する。
	 * 
	 * @param serviceName サービス名
	 * @return 判定
	 */
	public boolean matches(String serviceName) {
		// 一致したかどうか
		boolean flgIsMatch = true;

		// 完全一致
		if(pattern != null)
			flgIsMatch = pattern.equals(serviceName);

		// 判定
		return flgIsMatch;
	}

	/**
	 * 値を取得する。
	 * 
	 * @return 値
	 */
	public String getPattern() {
		return this.pattern;
	}

	/**
	 * 値で比較する。
	 * 
	 * @param obj
	 * @return 判定
	 */
	public boolean equals(Object obj) {
		// ValueMatcherクラスか判定
		if (obj instanceof ValueMatcher) {
			// 自分に値あり
			if (this.pattern != null) {
				// 相手の値と一致すればtrue
				return (this.pattern).equals(((ValueMatcher) obj).getPattern());
			}
			// 双方とも値なし
			else if (((ValueMatcher) obj).getPattern() == null)
				return true;
			// 比較不可能
			else
				return false;
		}
		// ValueMatcherクラス以外はfalse
		return false;
	}

	/**
	 * 値を出力する。
	 * 
	 * @return 値
	 */
	public String toString() {
		return new StringBuilder().append("ValueMatcher [").append(this.pattern)
				.append("]").toString();
	}

}
