/*
 * Integer type codes for the rule language's lexer tokens, such as operators, literals and
 * identifiers, and for the tree node kinds that group them into statements and expressions. The
 * tree walker's _tokenNames array places each name at the index equal to its value, so COMMA = 10
 * sits at index 10; values 0 and 2 are unused.
 */
package com.galtetia.transformer.ruleparser;

public interface RuleParserTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int NUM_FLOAT = 4;
	int NUM_DOUBLE = 5;
	int NUM_LONG = 6;
	int SEMICOLON = 7;
	int ASSIGN = 8;
	int DOT = 9;
	int COMMA = 10;
	int LPAREN = 11;
	int RPAREN = 12;
	int PLUS = 13;
	int MINUS = 14;
	int MULTIPLY = 15;
	int DIVIDE = 16;
	int MODULA = 17;
	int WS = 18;
	int STRING_LITERAL = 19;
	int ESC_SEQUENCE = 20;
	int HEX_DIGIT = 21;
	int NUM_INT = 22;
	int EXPONENT = 23;
	int FLOAT_SUFFIX = 24;
	int IDENTIFIER = 25;
	/**
	 * From here on the codes tag tree nodes built around the tokens rather than characters read
	 * from the input.
	 */
	int IDENTIFIER_PART = 26;
	int IDENTIFIER_START = 27;
	int IDENTIFIER_NON_START = 28;
	int CONVERT_RULE = 29;
	int STATEMENT_LIST = 30;
	int ASSIGN_STATEMENT = 31;
	int NORMAL_STATEMENT = 32;
	int RULE_IDENTIFIER = 33;
	int RULE_EXPRESSION = 34;
	int FUNCTION_EXPRESSION = 35;
	int PLUS_OPERATOR = 36;
	int MINUS_OPERATOR = 37;
	int MULTIPLY_OPERATOR = 38;
	int DIVIDE_OPERATOR = 39;
	int MODULA_OPERATOR = 40;
	int ASSIGN_OPERATOR = 41;
	int VALUE_LITERAL = 42;
	int NUMBER_LITERAL = 43;
	int LEFT_PAREN = 44;
	int RIGHT_PAREN = 45;
	int MINUS_SIGN = 46;
	int ASTERISK = 47;
}
