/*
 * Matches a single service name against a regular expression compiled once at construction, and
 * treats a null or empty rule as accept-all. Equality compares the pattern source strings, and
 * getPattern lets equals read another instance's compiled pattern.
 */
package com.galtetia.rule.matcher.service;

import java.util.regex.Pattern;

/**
 * パターンでマッチング
 */
public class PatternMatcher implements IServiceMatcher {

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
		if (rule != null && rule.length() > 0)
			this.matchPattern = Pattern.compile(rule);
	}

	/**
	 * サービス名を正規表現で照合する。
	 * 
	 * @param serviceName サービス名
	 * @return 判定
	 */
	public boolean matches(String serviceName) {
		// 正規表現パターンマッチング
		boolean flgIsMatch;
		// With a pattern set, serviceName must be non-null, because Pattern.matcher throws
		// NullPointerException on null. The match covers the whole name, so "svc.*" accepts "svcA"
		// but not "mysvc".
		if (matchPattern == null) {
			// パターンなし。常にマッチ。
			flgIsMatch = true;
		} else {
			// パターンマッチング実行
			flgIsMatch = matchPattern.matcher(serviceName).matches();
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
			// パターンなし
			if (this.matchPattern == null) {
				// 比較先にもパターンがなければtrue
				return ((PatternMatcher) obj).getPattern() == null;
			}
			// This point is only reached when this side has a pattern, so a patternless other side
			// is a mismatch.
			Pattern tag_pattern2 = ((PatternMatcher) obj).getPattern();
			// 比較先にパターンがなければ不一致
			if (tag_pattern2 == null) {
				return false;
			}
			String tag = this.matchPattern.pattern();
			// パターン文字列で比較
			if (tag != null && tag_pattern2.pattern() != null) {
				return tag.equals(tag_pattern2.pattern());
			}
			return false;
		}
		// PatternMatcherクラス以外はfalse
		return false;
	}

	public String toString() {
		String pattern = null;

		if (this.matchPattern != null)
			pattern = this.matchPattern.pattern();

		return new StringBuilder().append("PatternMatcher [").append(pattern)
				.append("]").toString();
	}
}
