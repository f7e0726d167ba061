/*
 * Evaluates a rule tree that has already been parsed, walking it depth first and sending every
 * computed value to an ExecuteHelper. Assignments store an expression result under a name, plain
 * statements push their result onto the helper's stack, and function calls push their arguments,
 * pop them back into an array, call the named function and push the result. Callers must enter
 * through start_rule, because it installs the helper that all other methods use. Each method takes
 * the current node and stores the next sibling to visit in the inherited _retTree, which the
 * caller reads right after the call. RuleParserExceptions from statements, identifiers and
 * function calls are logged and rethrown; a node of an unexpected type raises
 * NoViableAltException.
 */
package com.galtetia.transformer.ruleparser;

import antlr.ASTNULLType;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.transformer.exception.RuleParserException;

public class RuleTreeParser extends TreeParser       implements RuleTreeParserTokenTypes
 {

    /**
     * Shared by every rule method for storage, stack and arithmetic; it is null until start_rule
     * assigns it, so a statement walked before that would fail with a NullPointerException.
     */
    ExecuteHelper exAssistance = null;

public RuleTreeParser() {
	// Gives the ANTLR base class readable names for type codes when it reports a failed match.
	tokenNames = _tokenNames;
}

	public final void start_rule(AST _t,ExecuteHelper exAssistance) throws RecognitionException, RuleParserException {
		
		AST start_rule_AST_in = (_t == ASTNULL) ? null : _t;
		
		// The helper must be set before the walk starts, because every value the walk produces
		// goes through it.
		this.exAssistance = exAssistance;
		
		convert_rule(_t);
		_t = _retTree;
		_retTree = _t;
	}
	
	/**
	 * A CONVERT_RULE node is unwrapped by recursing into its first child, so nested wrappers are
	 * peeled until a statement list or a single statement appears.
	 */
	public final void convert_rule(AST _t) throws RecognitionException, RuleParserException {
		
		AST convert_rule_AST_in = (_t == ASTNULL) ? null : _t;
		
		{
		if (_t==null) {
			// A missing node becomes ASTNULL so that getType can be called; an empty tree then
			// reaches the default branch and throws.
			_t=ASTNULL;
		}
		switch ( _t.getType() ) {
		case CONVERT_RULE:
		{
			// The node is saved, its children are walked, and then the cursor returns to the saved
			// node and moves to its sibling, so the children are not visited twice.
			AST __t24 = _t;
			match(_t,CONVERT_RULE);
			_t = _t.getFirstChild();
			convert_rule(_t);
			_t = _retTree;
			_t = __t24;
			_t = _t.getNextSibling();
			break;
		}
		case STATEMENT_LIST:
		case ASSIGN_STATEMENT:
		case NORMAL_STATEMENT:
		{
			statement_list(_t);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * A STATEMENT_LIST node is descended into recursively; otherwise the first statement is
	 * walked, followed by every sibling that is also a statement.
	 */
	public final void statement_list(AST _t) throws RecognitionException, RuleParserException {
		
		AST statement_list_AST_in = (_t == ASTNULL) ? null : _t;
		
		{
		if (_t==null) {
			_t=ASTNULL;
		}
		switch ( _t.getType() ) {
		case STATEMENT_LIST:
		{
			AST __t27 = _t;
			match(_t,STATEMENT_LIST);
			_t = _t.getFirstChild();
			statement_list(_t);
			_t = _retTree;
			_t = __t27;
			_t = _t.getNextSibling();
			break;
		}
		case ASSIGN_STATEMENT:
		case NORMAL_STATEMENT:
		{
			statement(_t);
			_t = _retTree;
			{
			// consume the remaining sibling statements
			_loop29:
			do {
				if (_t==null) {
					_t=ASTNULL;
				}
				// The loop stops at the first sibling that is not a statement, including the end
				// of the list, where the node is ASTNULL.
				if ((_t.getType()==ASSIGN_STATEMENT || _t.getType()==NORMAL_STATEMENT)) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop29;
				}
				
			} while (true);
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	public final void statement(AST _t) throws RecognitionException, RuleParserException {
		
		AST statement_AST_in = (_t == ASTNULL) ? null : _t;
		
		{
		if (_t==null) {
			_t=ASTNULL;
		}
		switch ( _t.getType() ) {
		case ASSIGN_STATEMENT:
		{
			AST __t41 = _t;
			match(_t,ASSIGN_STATEMENT);
			_t = _t.getFirstChild();
			assign_statement(_t);
			_t = _retTree;
			_t = __t41;
			_t = _t.getNextSibling();
			break;
		}
		case NORMAL_STATEMENT:
		{
			AST __t42 = _t;
			match(_t,NORMAL_STATEMENT);
			_t = _t.getFirstChild();
			normal_statement(_t);
			_t = _retTree;
			_t = __t42;
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * The children are expected in the order identifier node, ASSIGN_OPERATOR, then the
	 * expression; for "total = 3 + 4" the helper stores plus("3","4") under "total". The name goes
	 * through identifier, so a "$"-prefixed name is itself resolved to a stacked or stored value
	 * before it is used as the key.
	 */
	public final void assign_statement(AST _t) throws RecognitionException, RuleParserException {
		
		AST assign_statement_AST_in = (_t == ASTNULL) ? null : _t;
		Object name;		
		Object value;	
		
		try {      // for error handling
			AST __t44 = _t;
			match(_t,RULE_IDENTIFIER);
			_t = _t.getFirstChild();
			name=identifier(_t);
			_t = _retTree;
			_t = __t44;
			_t = _t.getNextSibling();
			match(_t,ASSIGN_OPERATOR);
			_t = _t.getNextSibling();
			value=expression(_t);
			_t = _retTree;
			exAssistance.setValue(name,value);
			_retTree = _t;
		}
		catch (RuleParserException ex) { // handle exception here
			// Only RuleParserException is logged here; a RecognitionException from a mismatched
			// node passes up without a log entry.
			DefaultLogger.logE(ex,"RuleTreeParser.assign_statement() - refer to above error log.");
			throw ex;
		}
	}
	
	/**
	 * The result stays on the helper's stack, where a later "$n" identifier can reach it through
	 * pop(n-1).
	 */
	public final void normal_statement(AST _t) throws RecognitionException, RuleParserException {
		
		AST normal_statement_AST_in = (_t == ASTNULL) ? null : _t;
		Object value;		
		
		try {      // for error handling
			value=expression(_t);
			_t = _retTree;
			exAssistance.push(value);
			_retTree = _t;
		}
		catch (RuleParserException ex) { // handle exception here
			DefaultLogger.logE(ex,"RuleTreeParser.normal_statement() - refer to above error log.");
			throw ex;
		}
	}
	
	/**
	 * Resolves an IDENTIFIER node in one of three ways: "$2" becomes "2" and calls pop(1); "$rate"
	 * fails integer parsing and falls back to getValue("rate"); and "rate", with no "$", is
	 * returned as the literal string.
	 */
	public final Object  identifier(AST _t) throws RecognitionException, RuleParserException {
		Object value;
		
		AST identifier_AST_in = (_t == ASTNULL) ? null : _t;
			AST a = null;		
		
		
		try {      // for error handling
			a = _t;
			match(_t,IDENTIFIER);
			_t = _t.getNextSibling();
			String key = a.getText(); 
			// "$n" refers to a stacked value by position, "$name" to a stored variable
			if( key.startsWith("$") )
			{
			    key = key.substring(1,key.length());			   
			    try
			    {
					int i = Integer.parseInt( key ) - 1;    
					value = exAssistance.pop(i);		
			    }
			    catch( NumberFormatException e1 )
			    {
					value = exAssistance.getValue( key );
			    }
			}
			else
			{
				value = key;				
			}
			_retTree = _t;
		}
		catch (RuleParserException ex) { // handle exception here
			DefaultLogger.logE(ex,"RuleTreeParser.identifier(Object) - refer to above error log.");
			throw ex;
		}
		
		      return value;  
		
	}
	
	/**
	 * Binary operators evaluate their first child as the left operand and its sibling as the
	 * right; this order matters, because nested function calls and "$n" lookups change the
	 * helper's stack.
	 */
	public final Object  expression(AST _t) throws RecognitionException, RuleParserException {
		Object value;
		
		AST expression_AST_in = (_t == ASTNULL) ? null : _t;
			Object left,right;
			
		
		
		
		{
		if (_t==null) {
			_t=ASTNULL;
		}
		switch ( _t.getType() ) {
		case RULE_IDENTIFIER:
		{
			AST __t48 = _t;
			match(_t,RULE_IDENTIFIER);
			_t = _t.getFirstChild();
			value=identifier(_t);
			_t = _retTree;
			_t = __t48;
			_t = _t.getNextSibling();
			break;
		}
		case VALUE_LITERAL:
		{
			AST __t49 = _t;
			match(_t,VALUE_LITERAL);
			_t = _t.getFirstChild();
			value=value_literal(_t);
			_t = _retTree;
			_t = __t49;
			_t = _t.getNextSibling();
			break;
		}
		case RULE_EXPRESSION:
		{
			AST __t50 = _t;
			match(_t,RULE_EXPRESSION);
			_t = _t.getFirstChild();
			value=expression(_t);
			_t = _retTree;
			_t = __t50;
			_t = _t.getNextSibling();
			break;
		}
		case FUNCTION_EXPRESSION:
		{
			AST __t51 = _t;
			match(_t,FUNCTION_EXPRESSION);
			_t = _t.getFirstChild();
			function_expression(_t);
			_t = _retTree;
			_t = __t51;
			_t = _t.getNextSibling();
			// function_expression leaves its result on the stack, and popping it here both returns
			// the value and keeps the stack balanced.
			value = exAssistance.pop();
			break;
		}
		case PLUS_OPERATOR:
		{
			AST __t52 = _t;
			match(_t,PLUS_OPERATOR);
			_t = _t.getFirstChild();
			left=expression(_t);
			_t = _retTree;
			right=expression(_t);
			_t = _retTree;
			_t = __t52;
			_t = _t.getNextSibling();
			value = exAssistance.plus(left,right);
			break;
		}
		case MINUS_OPERATOR:
		{
			AST __t53 = _t;
			match(_t,MINUS_OPERATOR);
			_t = _t.getFirstChild();
			left=expression(_t);
			_t = _retTree;
			right=expression(_t);
			_t = _retTree;
			_t = __t53;
			_t = _t.getNextSibling();
			value = exAssistance.minus(left,right);
			break;
		}
		case MULTIPLY_OPERATOR:
		{
			AST __t54 = _t;
			match(_t,MULTIPLY_OPERATOR);
			_t = _t.getFirstChild();
			left=expression(_t);
			_t = _retTree;
			right=expression(_t);
			_t = _retTree;
			_t = __t54;
			_t = _t.getNextSibling();
			value = exAssistance.multiply(left,right);
			break;
		}
		case DIVIDE_OPERATOR:
		{
			AST __t55 = _t;
			match(_t,DIVIDE_OPERATOR);
			_t = _t.getFirstChild();
			left=expression(_t);
			_t = _retTree;
			right=expression(_t);
			_t = _retTree;
			_t = __t55;
			_t = _t.getNextSibling();
			value = exAssistance.divide(left,right);
			break;
		}
		case MODULA_OPERATOR:
		{
			AST __t56 = _t;
			match(_t,MODULA_OPERATOR);
			_t = _t.getFirstChild();
			left=expression(_t);
			_t = _retTree;
			right=expression(_t);
			_t = _retTree;
			_t = __t56;
			_t = _t.getNextSibling();
			value = exAssistance.modula(left,right);
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
		
		      return value;    
		
	}
	
	/**
	 * Number literals are returned as their source text, not as numbers; any numeric conversion is
	 * done by the helper's operators.
	 */
	public final Object  value_literal(AST _t) throws RecognitionException {
		Object value;
		
		AST value_literal_AST_in = (_t == ASTNULL) ? null : _t;
			AST a = null;	
		AST b = null;	
			
		
		{
		if (_t==null) {
			_t=ASTNULL;
		}
		switch ( _t.getType() ) {
		case NUMBER_LITERAL:
		{
			a = _t;
			match(_t,NUMBER_LITERAL);
			_t = _t.getNextSibling();
			value = a.getFirstChild().getText();
			break;
		}
		case STRING_LITERAL:
		{
			b = _t;
			match(_t,STRING_LITERAL);
			_t = _t.getNextSibling();
			// strip the surrounding quotes
			String s = b.getFirstChild().getText();
			// For the text "ab" wrapped in double quotes (length 4), substring(1,3) yields ab;
			// escape sequences are kept as written.
			value = s.substring(1,s.length()-1);
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
		return value;
	}
	
	/**
	 * Children are the function name, LPAREN, an optional first argument, then COMMA and
	 * expression pairs, then RPAREN. For f(1,2,3) the values 1, 2 and 3 are pushed while count
	 * reaches 3; they are then popped into vars[2], vars[1] and vars[0], and call receives them in
	 * source order. A nested call's own result is popped by expression before being pushed as an
	 * argument, so only this call's arguments are popped here.
	 */
	public final void function_expression(AST _t) throws RecognitionException, RuleParserException {
		
		AST function_expression_AST_in = (_t == ASTNULL) ? null : _t;
			Object name;
			int count=0;
			Object value;
			
		
		
		try {      // for error handling
			AST __t59 = _t;
			match(_t,RULE_IDENTIFIER);
			_t = _t.getFirstChild();
			name=identifier(_t);
			_t = _retTree;
			_t = __t59;
			_t = _t.getNextSibling();
			match(_t,LPAREN);
			_t = _t.getNextSibling();
			{
			if (_t==null) {
				_t=ASTNULL;
			}
			switch ( _t.getType() ) {
			case RULE_IDENTIFIER:
			case VALUE_LITERAL:
			case RULE_EXPRESSION:
			case FUNCTION_EXPRESSION:
			case PLUS_OPERATOR:
			case MINUS_OPERATOR:
			case MULTIPLY_OPERATOR:
			case DIVIDE_OPERATOR:
			case MODULA_OPERATOR:
			{
				value=expression(_t);
				_t = _retTree;
				count++; exAssistance.push(value);
				break;
			}
			// A COMMA directly after LPAREN means no first argument is evaluated or counted; only
			// the arguments that follow are.
			case COMMA:
			case RPAREN:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			_loop65:
			do {
				if (_t==null) {
					_t=ASTNULL;
				}
				if ((_t.getType()==COMMA)) {
					match(_t,COMMA);
					_t = _t.getNextSibling();
					value=expression(_t);
					_t = _retTree;
					count++; exAssistance.push(value);
				}
				else {
					break _loop65;
				}
				
			} while (true);
			}
			// Any sibling other than COMMA or RPAREN after the arguments fails this match with a
			// RecognitionException.
			match(_t,RPAREN);
			_t = _t.getNextSibling();
			// arguments were pushed in order, so pop them back from last to first
			Object [] vars = new Object[count];
			for( int i = vars.length - 1 ; i >= 0 ; i-- )
			{
				vars[i] = exAssistance.pop();
			}		    
			value = exAssistance.call(name,vars);  
			exAssistance.push(value);             
			_retTree = _t;
		}
		catch (RuleParserException ex) { // handle exception here
			DefaultLogger.logE(ex,"RuleTreeParser.function_expression(AST) - refer to above error log.");
			throw ex;
		}
	}
	
	
	/**
	 * Indexed by type code, so index 10 holds COMMA, matching COMMA = 10 in RuleParserTokenTypes;
	 * the entries at 0 and 2 fill codes that have no token.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"NUM_FLOAT",
		"NUM_DOUBLE",
		"NUM_LONG",
		"SEMICOLON",
		"ASSIGN",
		"DOT",
		"COMMA",
		"LPAREN",
		"RPAREN",
		"PLUS",
		"MINUS",
		"MULTIPLY",
		"DIVIDE",
		"MODULA",
		"WS",
		"STRING_LITERAL",
		"ESC_SEQUENCE",
		"HEX_DIGIT",
		"NUM_INT",
		"EXPONENT",
		"FLOAT_SUFFIX",
		"IDENTIFIER",
		"IDENTIFIER_PART",
		"IDENTIFIER_START",
		"IDENTIFIER_NON_START",
		"CONVERT_RULE",
		"STATEMENT_LIST",
		"ASSIGN_STATEMENT",
		"NORMAL_STATEMENT",
		"RULE_IDENTIFIER",
		"RULE_EXPRESSION",
		"FUNCTION_EXPRESSION",
		"PLUS_OPERATOR",
		"MINUS_OPERATOR",
		"MULTIPLY_OPERATOR",
		"DIVIDE_OPERATOR",
		"MODULA_OPERATOR",
		"ASSIGN_OPERATOR",
		"VALUE_LITERAL",
		"NUMBER_LITERAL",
		"LEFT_PAREN",
		"RIGHT_PAREN",
		"MINUS_SIGN",
		"ASTERISK"
	};
	
	
	}
