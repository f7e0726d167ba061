package com.galtetia.rule.matcher.route;

import com.galtetia.common.logger.DefaultLogger;

/**
 * 値でマッチング
 */
public class ValueMatcher implements IRoutingMatcher {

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
	 * 入力値の先頭要素を値の完全一致で照合する。
	 * 
	 * @param callingInfos 入力値
	 * @return 判定
	 */
	public boolean matches(String[] callingInfos) {

		// ルールFalse返し判定
		if (callingInfos.length <= 0) {
			// inputが無い場合、FALSEを返す
			return false;
		}
		// Logs every call at normal level, with both values and their lengths.
		DefaultLogger.logN("com.galtetia.rule.matcher.route.ValueMatcher["+pattern+":"+(pattern == null ? 0 : pattern.length())+"]["+callingInfos[0]+":" +callingInfos[0].length()+"]");


		// 一致したかどうか
		boolean flgIsMatch ;
		// 値なしは常に一致
		if(pattern == null){
			// A null tag matches any first element; otherwise the comparison is exact and
			// case-sensitive. Only the first element counts, and an empty array never matches.
			flgIsMatch = true;
		}else{
			// １行目の索引情報でルールの関係を判定
			flgIsMatch = pattern.equals(callingInfos[0]);
		}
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
