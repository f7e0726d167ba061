/*
 * Matches routing input by testing only its first element against a regular expression compiled
 * once at construction. A null or empty rule leaves no pattern, and then any non-empty input is
 * accepted. Equality compares the pattern source strings, so two matchers built from the same rule
 * are equal.
 */
package com.galtetia.rule.matcher.route;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * パターンでマッチング
 */
public class PatternMatcher implements IRoutingMatcher {

	private static final long serialVersionUID = 1L;

	/** コンパイル済み正規表現パターン */
	private Pattern matchPattern;

	/**
	 * コンストラクタ
	 * 
	 * @param rule
	 */
	public PatternMatcher(String rule) {
		// ルールがnull、空文字の場合はマッチングパターンは未設定
		if (rule != null && rule.length() > 0) {
			// Pattern.compile throws PatternSyntaxException for an invalid rule, so a bad rule
			// fails when the matcher is built rather than at match time.
			matchPattern = Pattern.compile(rule);
		}
	}

	/**
	 * 入力値の先頭要素を正規表現で照合する。
	 * 
	 * @param callingInfos
	 *            入力値
	 * @return 判定
	 */
	public boolean matches(String[] callingInfos) {
		// ルールFalse返し判定
		if (callingInfos.length <= 0) {
			// inputが無い場合、FALSEを返す
			return false;
		}

		// 正規表現パターンマッチング
		boolean flgIsMatch;
		// This is a whole-string match on element 0 only. Rule "ab" accepts {"ab","x"} but rejects
		// {"xab"}, because Matcher.matches needs the entire string to fit. An empty array was
		// already rejected above, even when there is no pattern.
		if (matchPattern == null) {
			// パターンなし。常にマッチ。
			flgIsMatch = true;
		} else {
			// パターンマッチング実行
			// １行目の索引情報でルールの関係を判定
			Matcher m = matchPattern.matcher(callingInfos[0]);
			// マッチか否かを返す
			flgIsMatch = m.matches();
		}
		// 判定
		return flgIsMatch;
	}

	/**
	 * パターンを取得する。
	 * 
	 * @return コンパイル済みパターン
	 */
	public Pattern getPattern() {
		return matchPattern;
	}

	/**
	 * パターンを比較する。
	 * 
	 * @param obj
	 * @return 比較値
	 */
	public boolean equals(Object obj) {
		// PatternMatcherクラスか判定
		if (obj instanceof PatternMatcher) {
			// 比較値取得
			Pattern tag_pattern2;
			String tag2;
			// パターンなし
			if (this.matchPattern == null) {
				// 比較先にパターンがあれば不一致
				if (!(((PatternMatcher) obj).getPattern() == null)) {
					return false;
				}
				// パターンなし。true。
				return true;
			} else {
				// パターン文字列で比較
				tag_pattern2 = ((PatternMatcher) obj).getPattern();
				// 比較先にパターンがなければ不一致
				if (tag_pattern2 == null) {
					return false;
				}
				tag2 = tag_pattern2.pattern();
				// 比較先がnullか判定
				if (tag_pattern2.pattern() == null) {
					return false;
				}
				// パターン文字列で比較
				return (tag2).equals(this.matchPattern.pattern());
			}
		}
		// PatternMatcherクラスと照合していない場合は、falseを返す
		return false;
	}

	public String toString() {
		String pattern = null;

		if (this.matchPattern != null)
			pattern = this.matchPattern.pattern();

		// With no pattern, StringBuilder appends the text "null", giving "PatternMatcher [null]".
		return new StringBuilder().append("PatternMatcher [").append(pattern)
				.append("]").toString();
	}
}
