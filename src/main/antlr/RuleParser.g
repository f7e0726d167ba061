// Grammar of the mapping-rule language run by transformer.ruleparser.Executor (ANTLR 2.7.7).
// The token numbers follow RuleLexTokenTypes / RuleParserTokenTypes, and the tree is the one
// RuleTreeParser walks. Generate with:
//   java -cp antlr-2.7.7.jar antlr.Tool -o <out>/com/galtetia/transformer/ruleparser RuleParser.g
// and compile only RuleLexer.java and RuleParser.java (the *TokenTypes.java are in src/main/java).
header {
package com.galtetia.transformer.ruleparser;
}

class RuleLexer extends Lexer;
options {
	k = 4;
	exportVocab = RuleLex;
	testLiterals = false;
	charVocabulary = '\u0003'..'\uFFFE';
}

tokens {
	NUM_FLOAT;
	NUM_DOUBLE;
	NUM_LONG;
}

SEMICOLON	:	';' ;
ASSIGN		:	'=' ;
protected
DOT			:	'.' ;
COMMA		:	',' ;
LPAREN		:	'(' ;
RPAREN		:	')' ;
PLUS		:	'+' ;
MINUS		:	'-' ;
MULTIPLY	:	'*' ;
DIVIDE		:	'/' ;
MODULA		:	'%' ;

WS
	:	(	' '
		|	'\t'
		|	'\f'
		|	(	options { generateAmbigWarnings = false; }
			:	"\r\n"
			|	'\r'
			|	'\n'
			)
			{ newline(); }
		)+
		{ $setType(Token.SKIP); }
	;

// quoted with " or '; the quotes stay in the token text
STRING_LITERAL
	:	'"' ( ESC_SEQUENCE | ~( '"' | '\\' | '\n' | '\r' ) )* '"'
	|	'\'' ( ESC_SEQUENCE | ~( '\'' | '\\' | '\n' | '\r' ) )* '\''
	;

protected
ESC_SEQUENCE
	:	'\\'
		(	'n' | 'r' | 't' | 'b' | 'f' | '"' | '\'' | '\\'
		|	( 'u' )+ HEX_DIGIT HEX_DIGIT HEX_DIGIT HEX_DIGIT
		)
	;

protected
HEX_DIGIT
	:	( '0'..'9' | 'A'..'F' | 'a'..'f' )
	;

// integers (decimal, 0x hex), longs (l suffix), floats and doubles; a lone '.' is DOT
NUM_INT
	{ boolean isDecimal = false; Token t = null; }
	:	'.' { _ttype = DOT; }
		(	( '0'..'9' )+ ( EXPONENT )? ( f1:FLOAT_SUFFIX { t = f1; } )?
			{
				if (t != null && t.getText().toUpperCase().indexOf('F') >= 0) {
					_ttype = NUM_FLOAT;
				} else {
					_ttype = NUM_DOUBLE;
				}
			}
		)?
	|	(	'0' { isDecimal = true; }
			(	( 'x' | 'X' )
				(	options { warnWhenFollowAmbig = false; }
				:	HEX_DIGIT
				)+
			|	( '0'..'7' )+
			)?
		|	( '1'..'9' ) ( '0'..'9' )* { isDecimal = true; }
		)
		(	( 'l' | 'L' ) { _ttype = NUM_LONG; }
		|	{ isDecimal }?
			(	'.' ( '0'..'9' )* ( EXPONENT )? ( f2:FLOAT_SUFFIX { t = f2; } )?
			|	EXPONENT ( f3:FLOAT_SUFFIX { t = f3; } )?
			|	f4:FLOAT_SUFFIX { t = f4; }
			)
			{
				if (t != null && t.getText().toUpperCase().indexOf('F') >= 0) {
					_ttype = NUM_FLOAT;
				} else {
					_ttype = NUM_DOUBLE;
				}
			}
		)?
	;

protected
EXPONENT
	:	( 'e' | 'E' ) ( '+' | '-' )? ( '0'..'9' )+
	;

protected
FLOAT_SUFFIX
	:	'f' | 'F' | 'd' | 'D'
	;

// $1, $name, function and converter names (dotted class names too)
IDENTIFIER
	:	IDENTIFIER_START ( IDENTIFIER_PART )*
	;

protected
IDENTIFIER_PART
	:	IDENTIFIER_START
	|	IDENTIFIER_NON_START
	;

protected
IDENTIFIER_START
	:	'a'..'z' | 'A'..'Z' | '_' | '$' | '\u0080'..'\uFFFE'
	;

protected
IDENTIFIER_NON_START
	:	'0'..'9' | '.'
	;


class RuleParser extends Parser;
options {
	k = 2;
	buildAST = true;
	importVocab = RuleLex;
	exportVocab = RuleParser;
	defaultErrorHandler = false;
}

tokens {
	CONVERT_RULE;
	STATEMENT_LIST;
	ASSIGN_STATEMENT;
	NORMAL_STATEMENT;
	RULE_IDENTIFIER;
	RULE_EXPRESSION;
	FUNCTION_EXPRESSION;
	PLUS_OPERATOR;
	MINUS_OPERATOR;
	MULTIPLY_OPERATOR;
	DIVIDE_OPERATOR;
	MODULA_OPERATOR;
	ASSIGN_OPERATOR;
	VALUE_LITERAL;
	NUMBER_LITERAL;
	LEFT_PAREN;
	RIGHT_PAREN;
	MINUS_SIGN;
	ASTERISK;
}

// #(CONVERT_RULE #(STATEMENT_LIST statement+))
start_rule
	:	convert_rule EOF!
	;

convert_rule
	:	statement_list
		{ #convert_rule = #(#[CONVERT_RULE,"CONVERT_RULE"], #convert_rule); }
	;

// statements are separated by ';', the last one may end with it or not
statement_list
	:	statement ( SEMICOLON! ( statement )? )*
		{ #statement_list = #(#[STATEMENT_LIST,"STATEMENT_LIST"], #statement_list); }
	;

statement
	:	( IDENTIFIER ASSIGN ) => assign_statement
	|	normal_statement
	;

// #(ASSIGN_STATEMENT #(RULE_IDENTIFIER IDENTIFIER) ASSIGN_OPERATOR expression)
assign_statement!
	:	id:rule_identifier a:ASSIGN e:expression
		{
			#a.setType(ASSIGN_OPERATOR);
			#assign_statement = #(#[ASSIGN_STATEMENT,"ASSIGN_STATEMENT"], #id, #a, #e);
		}
	;

// #(NORMAL_STATEMENT expression)
normal_statement!
	:	e:expression
		{ #normal_statement = #(#[NORMAL_STATEMENT,"NORMAL_STATEMENT"], #e); }
	;

// #(RULE_IDENTIFIER IDENTIFIER): $n, $name or a function name
rule_identifier!
	:	i:IDENTIFIER
		{ #rule_identifier = #(#[RULE_IDENTIFIER,"RULE_IDENTIFIER"], #i); }
	;

expression
	:	additive_expression
	;

// #(PLUS_OPERATOR l r), #(MINUS_OPERATOR l r), left associative
additive_expression
	:	multiplicative_expression
		(	(	p:PLUS^ { #p.setType(PLUS_OPERATOR); }
			|	m:MINUS^ { #m.setType(MINUS_OPERATOR); }
			)
			multiplicative_expression
		)*
	;

// #(MULTIPLY_OPERATOR l r), #(DIVIDE_OPERATOR l r), #(MODULA_OPERATOR l r)
multiplicative_expression
	:	primary_expression
		(	(	t:MULTIPLY^ { #t.setType(MULTIPLY_OPERATOR); }
			|	d:DIVIDE^ { #d.setType(DIVIDE_OPERATOR); }
			|	o:MODULA^ { #o.setType(MODULA_OPERATOR); }
			)
			primary_expression
		)*
	;

primary_expression
	:	( IDENTIFIER LPAREN ) => function_expression
	|	rule_identifier
	|	value_literal
	|	paren_expression
	;

// #(RULE_EXPRESSION expression)
paren_expression!
	:	LPAREN e:expression RPAREN
		{ #paren_expression = #(#[RULE_EXPRESSION,"RULE_EXPRESSION"], #e); }
	;

// #(FUNCTION_EXPRESSION #(RULE_IDENTIFIER IDENTIFIER) LPAREN expression (COMMA expression)* RPAREN)
function_expression!
	:	id:rule_identifier l:LPAREN ( a:argument_list )? r:RPAREN
		{ #function_expression = #(#[FUNCTION_EXPRESSION,"FUNCTION_EXPRESSION"], #id, #l, #a, #r); }
	;

argument_list
	:	expression ( COMMA expression )*
	;

// #(VALUE_LITERAL #(NUMBER_LITERAL number)) or #(VALUE_LITERAL #(STRING_LITERAL "text"))
value_literal!
	:	n:number
		{ #value_literal = #(#[VALUE_LITERAL,"VALUE_LITERAL"], #(#[NUMBER_LITERAL,"NUMBER_LITERAL"], #n)); }
	|	s:STRING_LITERAL
		{ #value_literal = #(#[VALUE_LITERAL,"VALUE_LITERAL"], #(#[STRING_LITERAL,"STRING_LITERAL"], #s)); }
	;

number
	:	NUM_INT
	|	NUM_FLOAT
	|	NUM_DOUBLE
	|	NUM_LONG
	;
