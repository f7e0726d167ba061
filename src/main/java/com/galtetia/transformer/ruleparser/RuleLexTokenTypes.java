/*
 * Declares int constants numbering token kinds; EOF is 1 and the rest run from 3 to 28 with no
 * repeats, so code comparing token types through these names relies on the values staying
 * distinct.
 */
package com.galtetia.transformer.ruleparser;

public interface RuleLexTokenTypes {
	/**
	 * No constant takes the value 2; NULL_TREE_LOOKAHEAD follows EOF at 3.
	 */
	public static final int EOF = 1;
	public static final int NULL_TREE_LOOKAHEAD = 3;
	public static final int NUM_FLOAT = 4;
	public static final int NUM_DOUBLE = 5;
	public static final int NUM_LONG = 6;
	public static final int SEMICOLON = 7;
	public static final int ASSIGN = 8;
	public static final int DOT = 9;
	public static final int COMMA = 10;
	public static final int LPAREN = 11;
	public static final int RPAREN = 12;
	public static final int PLUS = 13;
	public static final int MINUS = 14;
	public static final int MULTIPLY = 15;
	public static final int DIVIDE = 16;
    public static final int MODULA = 17;
	public static final int WS = 18;
	public static final int STRING_LITERAL = 19;
	public static final int ESC_SEQUENCE = 20;
	public static final int HEX_DIGIT = 21;
	public static final int NUM_INT = 22;
	public static final int EXPONENT = 23;
	public static final int FLOAT_SUFFIX = 24;
	public static final int IDENTIFIER = 25;
	public static final int IDENTIFIER_PART = 26;
	public static final int IDENTIFIER_START = 27;
	public static final int IDENTIFIER_NON_START = 28;
}
