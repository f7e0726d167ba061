/*
 * Runs transformation rules: parse turns rule text into an ANTLR AST through RuleLexer and
 * RuleParser, and execute walks that AST with RuleTreeParser, which calls back into the nested
 * DefaultExecutor for variables, stack operations, arithmetic and function calls. Executor owns a
 * value stack and a variable table, and DefaultExecutor reaches both through its owner reference,
 * so they share one state per Executor. Callers push inputs with initialize before each execute,
 * because execute pops the top of the stack as its result and then clears both stack and table.
 * Arithmetic results come back as strings, and function calls go to built-in string helpers or to
 * converter classes resolved by name.
 */
package com.galtetia.transformer.ruleparser;

import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.AST;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.transformer.converter.BulkResultCheckConverter;
import com.galtetia.transformer.converter.CheckDatabaseError;
import com.galtetia.transformer.converter.CodeConverter;
import com.galtetia.transformer.converter.ConverterLoader;
import com.galtetia.transformer.converter.ConverterUtil;
import com.galtetia.transformer.converter.IConverter;
import com.galtetia.transformer.exception.ConvertException;
import com.galtetia.transformer.exception.RuleParserException;
import com.galtetia.transformer.exception.TransformerException;

import java.io.CharArrayReader;
import java.lang.reflect.Method;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Stack;

/**
 * 변환 Rule을 수행하는 Runner Class
 */
public class Executor {
	/**
	 * 루틴에 대한 입력값/생성값/상수를 입력 순서대로 저장하는 스택 형식의 객체.
	 */
	Stack stack = null;
	/**
	 * 루틴내에서 사용하는 변수들을 Name, Value 형태로 저장하는 객체.
	 */
	Hashtable variables = null;
	
	/**
	 * Tree Parser에서 수행할 interface 구현 객체.
	 */
	private DefaultExecutor assistance = null;
	
	/**
	 * Executor 생성자.
	 * Executor를 초기화한다.
	 *
	 */
	public Executor() {
		// The fields start as null, so each check passes and every new Executor gets its own empty
		// stack, empty variable table and helper.
		if (stack == null) {
			stack = new Stack();
		}
		if (variables == null) {
			variables = new Hashtable();
		}
		if (assistance == null) {
			// The helper receives this Executor, so its stack and variable methods work on these
			// same two objects.
			assistance = new DefaultExecutor(this);
		}
	}
	
	/**
	 * 변환 Rule 수행시 필요한 입력값/생성값/상수를 전달하는 메소드
	 * 
	 * @param params 입력값/생성값/상수
	 */
	public void initialize(Object[] params) {
		// Values or variables left from an earlier call are discarded before the new inputs go in.
		if (stack != null) {
			stack.clear();
		}
		if (variables != null) {
			variables.clear();
		}
		//----------------------------------------
		// push data to stack
		//----------------------------------------
		for (int i = 0; params != null && i < params.length; i++) {
			// Parameters are pushed in array order, so params[0] sits at stack index 0 and the
			// last parameter is on top; a null array pushes nothing and leaves the stack empty.
			stack.push(params[i]);
		}		
	}

	/**
	 * 변환 Rule을 파싱하여 수행 가능한 AST 형태로 반환한다.
	 * 
	 * @param str 변환 rule
	 * @return AST 변환 rule을 수행가능한 AST 형태로 반환
	 * 
	 * @throws RuleParserException parse 수행도중에 에러가 발생한 경우 Exception이 발생한다.
	 */
	public AST parse(String str) throws RuleParserException {
		RuleLexer lexer = null;
		RuleParser parser = null;
		// Null or empty rule text is rejected with a logged RuleParserException before any lexer
		// is built.
		if (str == null || str.length() == 0) {
			String err = "Executor.parse(String) - rule is empty.";
			RuleParserException pex = new RuleParserException(ErrorCode.TRNS_CUSTOMFUNCTION_RULE_PARSE_FAIL, err);
			DefaultLogger.logE(pex, err);
			throw pex;
		}
		// The lexer reads a character copy of the rule, the parser is driven from its start_rule
		// entry, and the tree it built is returned.
		CharArrayReader reader = new CharArrayReader(str.toCharArray());
		try {
			lexer = new RuleLexer(reader);
			parser = new RuleParser(lexer);
			parser.start_rule();
			return parser.getAST();
		}
		catch (RecognitionException re) {
			DefaultLogger.logE(re, "Executor.parse(String) - recognition exception occur.");
			throw new RuleParserException(ErrorCode.TRNS_CUSTOMFUNCTION_RULE_PARSE_FAIL, re);
		}
		catch (TokenStreamException tse) {
			DefaultLogger.logE(tse, "Executor.parse(String) - token stream exception occur.");
			throw new RuleParserException(ErrorCode.TRNS_CUSTOMFUNCTION_RULE_PARSE_FAIL, tse);
		}
	}
	
	/**
	 * rule이 저장된 AST를 수행한다.
	 * 
	 * @param ast 수행할 변환 rule이 저장된 AST
	 * @return Object 변환 rule 수행 결과값
	 * 
	 * @throws TransformerException 에러가 발생한 경우 Exception이 발생한다.
	 */
	public Object execute(AST ast) throws TransformerException {
        RuleTreeParser walker = null;
		try {
			walker = new RuleTreeParser();
			// The tree walker performs the rule through the helper, and whatever value is on top
			// of the shared stack afterwards is returned as the result.
			walker.start_rule(ast, assistance);
			return stack.pop();
		}
		catch (RecognitionException re) {
			DefaultLogger.logE(re, "Executor.execute(AST) - recognition exception occur.");
			throw new TransformerException(ErrorCode.TRNS_CUSTOMFUNCTION_RULE_EXECUTE_FAIL, re);
		}
		catch (RuleParserException rpex) {
			DefaultLogger.logE(rpex, "Executor.execute(AST) - refer to above error log.");
			throw new TransformerException(ErrorCode.TRNS_CUSTOMFUNCTION_RULE_EXECUTE_FAIL, rpex);
		}
		finally {
			if (stack != null) {
				stack.clear();
			}
			if (variables != null) {
				variables.clear();
			}
		}
	}

	/**
	 * 변환 rule 수행 수단 제공 Class
	 */
	public static class DefaultExecutor implements ExecuteHelper {
	    /**
	     * 사용자 정의 함수 로더
	     */
	    ConverterLoader loader = null;
		/**
		 * 실행기 객체
		 */
		final Executor owner;

		/**
		 * rule 수행에 사용되는 변수 값을 반환한다.
		 * 
		 * @param name 변수 명
		 * @return Object 변수의 현재 값
		 */
		public Object getValue(Object name) {
			// Hashtable lookup: an unknown name gives null, while a null name throws
			// NullPointerException.
			return owner.variables.get(name);
		}

		/**
		 * rule 수행에 사용되는 변수 값을 설정한다.
		 * 
		 * @param name 변수 명
		 * @param value 변수 값
		 */
		public void setValue(Object name, Object value) {
			// Hashtable rejects null names and null values with NullPointerException, and a
			// repeated name replaces its earlier value.
			owner.variables.put(name, value);
		}

		/**
		 * rule 수행에 사용되는 값을 Stack에 저장한다.
		 * 
		 * @param value 변수 값
		 */
		public void push(Object value) {
			// Pushes onto the same stack that initialize filled and that execute pops the result
			// from.
			owner.stack.push(value);
		}

		/**
		 * Stack에서 값을 반환한다.
		 * 
		 * @return Object
		 * 
		 * @throws RuleParserException Stack이 비어있는 경우 예외가 발생한다.
		 */
		public Object pop() throws RuleParserException {
			try {
				// Removes and returns the top value; java.util.Stack signals emptiness with
				// EmptyStackException, which is turned into a RuleParserException with the
				// execute-failure code.
				return owner.stack.pop();
			}
			catch (EmptyStackException ese) {
				String err = "DefaultExecutor.pop() - stack is empty.";
				RuleParserException rpex = new RuleParserException(ErrorCode.TRNS_CUSTOMFUNCTION_RULE_EXECUTE_FAIL, err);
				DefaultLogger.logE(ese, err);
				throw rpex;
			}
		}

		/**
		 * Stack에서 특정 위치의 값을 반환한다.
		 * 
		 * @param index 위치
		 * @return Object 값
		 * 
		 * @throws RuleParserException Stack에 지정 위치가 없는 경우 예외가 발생한다.
		 */
		public Object pop(int index) throws RuleParserException {
			try {
				// Reads without removing: the index counts from the bottom, so after initialize
				// with {a, b, c} index 0 gives a and index 2 gives c, and the stack size stays the
				// same. An index outside 0 to size-1 makes Stack.get throw
				// ArrayIndexOutOfBoundsException, reported as RuleParserException.
				return owner.stack.get(index);
			}
			catch (ArrayIndexOutOfBoundsException aiex) {
				String err = "DefaultExecutor.pop(int) - stack variable index out of bound. : " + index;
				RuleParserException rpex = new RuleParserException(ErrorCode.TRNS_CUSTOMFUNCTION_RULE_EXECUTE_FAIL, err);
				DefaultLogger.logE(aiex, err);
				throw rpex;
			}
		}

		/**
		 * 두값을 더한 결과를 반환한다.
		 * 
		 * @param left 좌측 값
		 * @param right 우측 값
		 * @return Object 더한 결과 값
		 * 
		 * @throws RuleParserException 계산 중 예외가 발생한 경우
		 */
		public Object plus(Object left, Object right) throws RuleParserException {
			// Each operand is classed by trying an int cast first and a float cast second; the
			// type is set only when ConverterUtil.cast returns an Integer or a Float respectively,
			// otherwise the operation fails.
			int i_left = 0, i_right = 0, i_result = 0, t_left = UNKNOWN_TYPE, t_right = UNKNOWN_TYPE;
			float f_left = 0, f_right = 0, f_result = 0;
			Object ret = null;
			
			// Because int is tried before float, a value that casts to Integer is always added as
			// an int even if it would also cast to Float.
			if ((ret = ConverterUtil.cast(left, "int")) != null && ret instanceof Integer) {
				t_left = INT_TYPE;
				i_left = ((Integer) ret).intValue();
			}
			else if ((ret = ConverterUtil.cast(left, "float")) != null && ret instanceof Float) {
				t_left = FLOAT_TYPE;
				f_left = ((Float) ret).floatValue();
			}
			else {
				String err = "Executor.plus(Object, Object) - fail to type cast for left.";
				RuleParserException rpex = new RuleParserException(ErrorCode.TRNS_CUSTOMFUNCTION_RULE_EXECUTE_FAIL, err);
				DefaultLogger.logE(rpex, err);
				throw rpex;
			}
			if ((ret = ConverterUtil.cast(right, "int")) != null && ret instanceof Integer) {
				t_right = INT_TYPE;
				i_right = ((Integer) ret).intValue();
			}
			else if ((ret = ConverterUtil.cast(right, "float")) != null && ret instanceof Float) {
				t_right = FLOAT_TYPE;
				f_right = ((Float) ret).floatValue();
			}
			else {
				String err = "Executor.plus(Object, Object) - fail to type cast for right.";
				RuleParserException rpex = new RuleParserException(ErrorCode.TRNS_CUSTOMFUNCTION_OPERATION_FAIL, err);
				DefaultLogger.logE(rpex, err);
				throw rpex;
			}
			// The result is float when either side is float and int only when both are: Integer 3
			// and Float 1.5f give Float.toString(4.5f), which is "4.5", while Integer 3 and
			// Integer 4 give "7". Results are returned as strings, not numbers.
			switch (t_left) {
				case FLOAT_TYPE:
					switch (t_right) {
						case FLOAT_TYPE:
							f_result = f_left + f_right;
							return Float.toString(f_result);
							
						default:
							f_result = f_left + i_right;
							return Float.toString(f_result);
					}
					
				default:
					switch (t_right) {
						case FLOAT_TYPE:
							f_result = i_left + f_right;
							return Float.toString(f_result);
							
						default:
							// int addition wraps on overflow, so 2147483647 + 1 yields
							// "-2147483648".
							i_result = i_left + i_right;
							return Integer.toString(i_result);
					}
			}
		}

		/**
		 * 두값을 뺀 결과를 반환한다.
		 * 
		 * @param left 좌측 값
		 * @param right 우측 값
		 * @return Object 뺀 결과 값
		 * 
		 * @throws RuleParserException 계산 중 예외가 발생한 경우
		 */
		public Object minus(Object left, Object right) throws RuleParserException {
			// Operands are classified as in plus: int cast first, then float, otherwise a logged
			// RuleParserException.
			int i_left = 0, i_right = 0, i_result = 0, t_left = UNKNOWN_TYPE, t_right = UNKNOWN_TYPE;
			float f_left = 0, f_right = 0, f_result = 0;
			Object ret = null;
			
			if ((ret = ConverterUtil.cast(left, "int")) != null && ret instanceof Integer) {
				t_left = INT_TYPE;
				i_left = ((Integer) ret).intValue();
			}
			else if ((ret = ConverterUtil.cast(left, "float")) != null && ret instanceof Float) {
				t_left = FLOAT_TYPE;
				f_left = ((Float) ret).floatValue();
			}
			else {
				String err = "Executor.minus(Object, Object) - fail to type cast for left.";
				RuleParserException rpex = new RuleParserException(ErrorCode.TRNS_CUSTOMFUNCTION_RULE_EXECUTE_FAIL, err);
				DefaultLogger.logE(rpex, err);
				throw rpex;
			}
			if ((ret = ConverterUtil.cast(right, "int")) != null && ret instanceof Integer) {
				t_right = INT_TYPE;
				i_right = ((Integer) ret).intValue();
			}
			else if ((ret = ConverterUtil.cast(right, "float")) != null && ret instanceof Float) {
				t_right = FLOAT_TYPE;
				f_right = ((Float) ret).floatValue();
			}
			else {
				String err = "Executor.minus(Object, Object) - fail to type cast for right.";
				RuleParserException rpex = new RuleParserException(ErrorCode.TRNS_CUSTOMFUNCTION_RULE_EXECUTE_FAIL, err);
				DefaultLogger.logE(rpex, err);
				throw rpex;
			}
			// Mixed int and float operands subtract in float; Integer 5 minus Integer 7 yields
			// "-2".
			switch (t_left) {
				case FLOAT_TYPE:
					switch (t_right) {
						case FLOAT_TYPE:
							f_result = f_left - f_right;
							return Float.toString(f_result);
							
						default:
							f_result = f_left - i_right;
							return Float.toString(f_result);
					}
					
				default:
					switch (t_right) {
						case FLOAT_TYPE:
							f_result = i_left - f_right;
							return Float.toString(f_result);
							
						default:
							i_result = i_left - i_right;
							return Integer.toString(i_result);
					}
			}
		}

		/**
		 * 두값을 곱한 결과를 반환한다.
		 * 
		 * @param left 좌측 값
		 * @param right 우측 값
		 * @return Object 곱한 결과 값
		 * 
		 * @throws RuleParserException 계산 중 예외가 발생한 경우
		 */
		public Object multiply(Object left, Object right) throws RuleParserException {
			// Operands are classified as in plus, with an int cast tried before a float cast.
			int i_left = 0, i_right = 0, i_result = 0, t_left = UNKNOWN_TYPE, t_right = UNKNOWN_TYPE;
			float f_left = 0, f_right = 0, f_result = 0;
			Object ret = null;
			
			if ((ret = ConverterUtil.cast(left, "int")) != null && ret instanceof Integer) {
				t_left = INT_TYPE;
				i_left = ((Integer) ret).intValue();
			}
			else if ((ret = ConverterUtil.cast(left, "float")) != null && ret instanceof Float) {
				t_left = FLOAT_TYPE;
				f_left = ((Float) ret).floatValue();
			}
			else {
				String err = "Executor.multiply(Object, Object) - fail to type cast for left.";
				RuleParserException rpex = new RuleParserException(ErrorCode.TRNS_CUSTOMFUNCTION_RULE_EXECUTE_FAIL, err);
				DefaultLogger.logE(rpex, err);
				throw rpex;
			}
			if ((ret = ConverterUtil.cast(right, "int")) != null && ret instanceof Integer) {
				t_right = INT_TYPE;
				i_right = ((Integer) ret).intValue();
			}
			else if ((ret = ConverterUtil.cast(right, "float")) != null && ret instanceof Float) {
				t_right = FLOAT_TYPE;
				f_right = ((Float) ret).floatValue();
			}
			else {
				String err = "Executor.multiply(Object, Object) - fail to type cast for right.";
				RuleParserException rpex = new RuleParserException(ErrorCode.TRNS_CUSTOMFUNCTION_RULE_EXECUTE_FAIL, err);
				DefaultLogger.logE(rpex, err);
				throw rpex;
			}
			// Integer 6 times Float 0.5f is computed in float and gives "3.0".
			switch (t_left) {
				case FLOAT_TYPE:
					switch (t_right) {
						case FLOAT_TYPE:
							f_result = f_left * f_right;
							return Float.toString(f_result);
							
						default:
							f_result = f_left * i_right;
							return Float.toString(f_result);
					}
					
				default:
					switch (t_right) {
						case FLOAT_TYPE:
							f_result = i_left * f_right;
							return Float.toString(f_result);
							
						default:
							// int multiplication wraps on overflow just as addition does.
							i_result = i_left * i_right;
							return Integer.toString(i_result);
					}
			}
		}

		/**
		 * 두값을 나눈 결과를 반환한다.
		 * 
		 * @param left 좌측 값
		 * @param right 우측 값
		 * @return Object 나눈 결과 값
		 * 
		 * @throws RuleParserException 계산 중 예외가 발생한 경우
		 */
		public Object divide(Object left, Object right) throws RuleParserException {
			// Operands are classified as in plus, with an int cast tried before a float cast.
			int i_left = 0, i_right = 0, i_result = 0, t_left = UNKNOWN_TYPE, t_right = UNKNOWN_TYPE;
			float f_left = 0, f_right = 0, f_result = 0;
			Object ret = null;
			
			if ((ret = ConverterUtil.cast(left, "int")) != null && ret instanceof Integer) {
				t_left = INT_TYPE;
				i_left = ((Integer) ret).intValue();
			}
			else if ((ret = ConverterUtil.cast(left, "float")) != null && ret instanceof Float) {
				t_left = FLOAT_TYPE;
				f_left = ((Float) ret).floatValue();
			}
			else {
				String err = "Executor.divide(Object, Object) - fail to type cast for left.";
				RuleParserException rpex = new RuleParserException(ErrorCode.TRNS_CUSTOMFUNCTION_RULE_EXECUTE_FAIL, err);
				DefaultLogger.logE(rpex, err);
				throw rpex;
			}
			if ((ret = ConverterUtil.cast(right, "int")) != null && ret instanceof Integer) {
				t_right = INT_TYPE;
				i_right = ((Integer) ret).intValue();
			}
			else if ((ret = ConverterUtil.cast(right, "float")) != null && ret instanceof Float) {
				t_right = FLOAT_TYPE;
				f_right = ((Float) ret).floatValue();
			}
			else {
				String err = "Executor.divide(Object, Object) - fail to type cast for right.";
				RuleParserException rpex = new RuleParserException(ErrorCode.TRNS_CUSTOMFUNCTION_OPERATION_FAIL, err);
				DefaultLogger.logE(rpex, err);
				throw rpex;
			}
			// Only the variable matching each operand's type is filled, so this test reads i_right
			// for an int divisor and f_right for a float one; both stay 0 only for a zero divisor
			// such as Integer 0 or Float 0.0f, which raises DIVIDE_BY_ZERO before any division.
			if (i_right == 0 && f_right == 0) {
				String err = "DefaultExecutionAssistance.divide(Object, Object) - right value is zero.";
				RuleParserException rpex = new RuleParserException(ErrorCode.TRNS_CUSTOMFUNCTION_DIVIDE_BY_ZERO, err);
				DefaultLogger.logE(rpex, err);
				throw rpex;
			}
			switch (t_left) {
				case FLOAT_TYPE:
					switch (t_right) {
						case FLOAT_TYPE:
							f_result = f_left / f_right;
							return Float.toString(f_result);
							
						default:
							f_result = f_left / i_right;
							return Float.toString(f_result);
					}
					
				default:
					switch (t_right) {
						case FLOAT_TYPE:
							f_result = i_left / f_right;
							return Float.toString(f_result);
							
						default:
							// Two ints divide with truncation toward zero: 7 / 2 gives "3" and -7
							// / 2 gives "-3", whereas Integer 7 over Float 2.0f gives "3.5".
							i_result = i_left / i_right;
							return Integer.toString(i_result);
					}
			}
		}

	    /**
	     * 두값을 Modula 연산한 결과를 반환한다.
	     * 
	     * @param left 좌측 값
	     * @param right 우측 값
	     * @return Object Modula 연산 결과 값
	     * 
	     * @throws RuleParserException 계산 중 예외가 발생한 경우
	     */
	    public Object modula(Object left, Object right) throws RuleParserException {
	        // Unlike the other operations, both sides must cast to Integer; there is no float
	        // path, so a value that only casts to Float fails here.
	        int i_left = 0, i_right = 0, i_result = 0;
	        Object ret = null;
	        
	        if ((ret = ConverterUtil.cast(left, "int")) != null && ret instanceof Integer) {
	            i_left = ((Integer) ret).intValue();
	        }
	        else {
	            String err = "Executor.modula(Object, Object) - fail to type cast for left.";
	            RuleParserException rpex = new RuleParserException(ErrorCode.TRNS_CUSTOMFUNCTION_RULE_EXECUTE_FAIL, err);
	            DefaultLogger.logE(rpex, err);
	            throw rpex;
	        }
	        if ((ret = ConverterUtil.cast(right, "int")) != null && ret instanceof Integer) {
	            i_right = ((Integer) ret).intValue();
	        }
	        else {
	            String err = "Executor.modula(Object, Object) - fail to type cast for right.";
	            RuleParserException rpex = new RuleParserException(ErrorCode.TRNS_CUSTOMFUNCTION_RULE_EXECUTE_FAIL, err);
	            DefaultLogger.logE(rpex, err);
	            throw rpex;
	        }
	        // A zero divisor is rejected under the general execute-failure code, as int % by zero
	        // would otherwise throw ArithmeticException.
	        if (i_right == 0) {
	            String err = "DefaultExecutor.modula(Object, Object) - right value is zero.";
	            RuleParserException rpex = new RuleParserException(ErrorCode.TRNS_CUSTOMFUNCTION_RULE_EXECUTE_FAIL, err);
	            DefaultLogger.logE(rpex, err);
	            throw rpex;
	        }
	        // Java remainder takes the sign of the dividend: 7 % 3 gives "1" and -7 % 3 gives
	        // "-1".
	        i_result = i_left % i_right;
	        return Integer.toString(i_result);
	    }

		/**
		 * 사용자 정의 함수를 수행한다.
		 * 
		 * @param name 사용자 정의 함수 명
		 * @param args 사용자 정의 함수 입력 값(들)
		 * @return Object 사용자 정의 함수 결과 값
		 * 
		 * @throws RuleParserException 계산 중 예외가 발생한 경우
		 */
		@SuppressWarnings("unchecked")
		public Object call(Object name, Object[] args) throws RuleParserException {
			IConverter converter = null;
			Class klass = null;
			
	        //----------------------------------------
	        // check for built-in function
	        //----------------------------------------
	        try {
	        	// Arguments are flattened to strings for the built-ins: null becomes an empty
	        	// string, byte arrays are decoded with the platform default charset, and anything
	        	// else uses toString. Converters later receive the original args array, not these
	        	// strings.
	        	String[] data = null;
	        	
	        	if (args != null) {
	        		data = new String[args.length];
	        		for (int i = 0; i < args.length; i++) {
	        			if (args[i] == null) {
	        				data[i] = "";
	        			}
	        			else if (args[i] instanceof byte[]) {
	        				data[i] = new String((byte[]) args[i]);
	        			}
	        			else {
	        				data[i] = args[i].toString();
	        			}
	        		}
	        	}
	        	
		        // Built-in names match case-insensitively and name must be a String; each built-in
		        // returns from inside this try, so its ConvertException failures end in the
		        // ConvertException handler below.
		        if ("substring".equalsIgnoreCase((String) name)) {
					if (args == null) {
						throw new ConvertException(ErrorCode.TRNS_CUSTOMFUCNTION_CLASS_INSTANTIATION_FAIL, "input argument is not enough");
					}
					else try {
						// The first argument is the source and the rest are parsed as Integer
						// indexes for a reflective String.substring call: two arguments select
						// substring(begin), three select substring(begin, end), and any other
						// count returns null. For example ("abcdef", "2") gives "cdef" and
						// ("abcdef", "1", "3") gives "bc"; bad index text or ranges become
						// ConvertException.
						String source = data[0];
		                Object[] objs = new Object[data.length - 1];
		                Method method = null;
		                for (int i = 1; i < data.length; i++) {
		                    objs[i - 1] = new Integer(data[i].toString());
		                }
		                if (data.length == 2) {
		                	method = String.class.getMethod("substring", new Class[] { int.class });
		                    return method.invoke(source, objs);
		                } 
		                else if (data.length == 3) {
		                	method = String.class.getMethod("substring", new Class[] { int.class, int.class });
		                    return method.invoke(source, objs);
		                }
		                return null;
		            } 
					catch (Exception ex) {
						throw new ConvertException(ErrorCode.TRNS_CUSTOMFUCNTION_CLASS_INSTANTIATION_FAIL, ex);
		            }
		        }
		        else if ("ltrim".equalsIgnoreCase((String) name)) {
					if (args == null) {
						throw new ConvertException(ErrorCode.TRNS_CUSTOMFUCNTION_CLASS_INSTANTIATION_FAIL, "input argument is not enough");
					}
					else try {
						String source = data[0];
						char[] chrary = source.toCharArray();
						int i = 0;
						
						while (i < chrary.length && chrary[i] <= ' ') i++;
						return new String(chrary, i, chrary.length - i);
		            } 
					catch (Exception ex) {
						throw new ConvertException(ErrorCode.TRNS_CUSTOMFUCNTION_CLASS_INSTANTIATION_FAIL, ex);
		            }
		        }
		        else if ("rtrim".equalsIgnoreCase((String) name)) {
					if (args == null) {
						throw new ConvertException(ErrorCode.TRNS_CUSTOMFUCNTION_CLASS_INSTANTIATION_FAIL, "input argument is not enough");
					}
					else try {
						String source = data[0];
						char[] chrary = source.toCharArray();
						int i = chrary.length - 1;
						
						while (i >= 0 && chrary[i] <= ' ') i--;
						return new String(chrary, 0, i + 1);
		            } 
					catch (Exception ex) {
						throw new ConvertException(ErrorCode.TRNS_CUSTOMFUCNTION_CLASS_INSTANTIATION_FAIL, ex);
		            }
		        }
		        else if ("toupper".equalsIgnoreCase((String) name)) {
					if (args == null) {
						throw new ConvertException(ErrorCode.TRNS_CUSTOMFUCNTION_CLASS_INSTANTIATION_FAIL, "input argument is not enough");
					}
					else try {
						String source = data[0];
						// Case conversion here and in tolower uses the JVM default locale.
						return source.toUpperCase();
		            } 
					catch (Exception ex) {
						throw new ConvertException(ErrorCode.TRNS_CUSTOMFUCNTION_CLASS_INSTANTIATION_FAIL, ex);
		            }
		        }
		        else if ("tolower".equalsIgnoreCase((String) name)) {
					if (args == null) {
						throw new ConvertException(ErrorCode.TRNS_CUSTOMFUCNTION_CLASS_INSTANTIATION_FAIL, "input argument is not enough");
					}
					else try {
						String source = data[0];
						return source.toLowerCase();
		            } 
					catch (Exception ex) {
						throw new ConvertException(ErrorCode.TRNS_CUSTOMFUCNTION_CLASS_INSTANTIATION_FAIL, ex);
		            }
		        }
		        else if ("nvl".equalsIgnoreCase((String) name)) {
					// nvl needs exactly two arguments; since null arguments were turned into empty
					// strings above, null and empty first values both select the second: (null,
					// "x") and ("", "x") give "x", while ("a", "x") gives "a".
					if (data == null || data.length != 2) {
						throw new ConvertException(ErrorCode.TRNS_CUSTOMFUCNTION_CLASS_INSTANTIATION_FAIL, "input argument is not enough");
					}
					else try {
						if (data[0] == null || data[0].length() == 0) {
							return data[1];
						}
						else {
							return data[0];
						}
		            } 
					catch (Exception ex) {
						throw new ConvertException(ErrorCode.TRNS_CUSTOMFUCNTION_CLASS_INSTANTIATION_FAIL, ex);
		            }
		        }
		        else if ("nvl2".equalsIgnoreCase((String) name)) {
					// nvl2 needs exactly three arguments: an empty or null first value returns the
					// third, otherwise the second, so ("a", "yes", "no") gives "yes".
					if (data == null || data.length != 3) {
						throw new ConvertException(ErrorCode.TRNS_CUSTOMFUCNTION_CLASS_INSTANTIATION_FAIL, "input argument is not enough");
					}
					else try {
						if (data[0] == null || data[0].length() == 0) {
							return data[2];
						}
						else {
							return data[1];
						}
		            } 
					catch (Exception ex) {
						throw new ConvertException(ErrorCode.TRNS_CUSTOMFUCNTION_CLASS_INSTANTIATION_FAIL, ex);
		            }
		        }

		        //----------------------------------------
		        // call user or built-in function
		        //----------------------------------------
	        	if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
	        		DefaultLogger.logV("================ " + name.toString());
	        	}
				// These three converter names, matched case-sensitively unlike the built-ins,
				// yield a converter object directly; any other name is resolved to a class through
				// the loader and takes the reflective path below.
				if ("CodeConverter".equals(name)) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("get code converter object instance");
					}
					klass = CodeConverter.class;
					converter = CodeConverter.getInstance();
				}
				else if ("BulkResultCheckConverter".equals(name)) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("get code converter object instance");
					}
					klass = BulkResultCheckConverter.class;
					converter = BulkResultCheckConverter.getInstance();
				}
				else if ("CheckDatabaseError".equals(name)) {
					klass = CheckDatabaseError.class;
					converter = new CheckDatabaseError();
				}
				else {
					klass = loader.loadClass(name.toString());
				}

				// On the reflective path a new instance is created and the first public method
				// named execute in the getMethods order is invoked; its result is returned without
				// initialize or terminate being called.
				if (converter == null) {
					Object convert = klass.newInstance();
					// Class-loader details are logged only at verbose level, and failures while
					// logging are caught so they do not stop the call.
					try {
			        	if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			    			DefaultLogger.logV("class name - " + convert.getClass().getName() + ", class loader - " + convert.getClass().getClassLoader());
			    			DefaultLogger.logV("iconverter class loader - " + IConverter.class.getClassLoader());
			        	}
			        } 
					catch (Exception ex) {
			        	DefaultLogger.logE(ex, "failed to get class info");
			        }
		            Method[] methodlist = klass.getMethods();
			        for (int i = 0; i < methodlist.length; i++) {
			            if (methodlist[i].getName().equals("execute")) {
			                Class[] pararr = methodlist[i].getParameterTypes();
				        	if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				        		DefaultLogger.logV("method name [" + methodlist[i].getName() + "] parameter count " + pararr.length);
			                	for (int k = 0; k < pararr.length; k++) {
				        			DefaultLogger.logV("parameter " + k + " " + pararr[k].getName());
			                	}
				        	}
			                try {
			                    // Wrapping args in a one-element array passes it as a single
			                    // Object[] parameter instead of spreading its elements over
			                    // several parameters.
			                    return methodlist[i].invoke(convert, new Object[] { args });
			                } 
			                catch (Exception ex) {
			            		throw new ConvertException(ErrorCode.TRNS_CUSTOMFUCNTION_CLASS_INSTANTIATION_FAIL, ex);
			                }
			            }
			        }
				}
	        } 
			catch (ClassNotFoundException cnfe) {
				DefaultLogger.logE(cnfe, "DefaultExecutor.call(Object, Object[]) - refer to above error log.");
				throw new RuleParserException(ErrorCode.TRNS_CUSTOMFUCNTION_CLASS_NOT_FOUND, cnfe);
			} 
			catch (IllegalAccessException iae) {
				DefaultLogger.logE(iae, "DefaultExecutor.call(Object, Object[]) - illegal access exception occur. : " + name);
				throw new RuleParserException(ErrorCode.TRNS_CUSTOMFUCNTION_CLASS_ILLEGALACCESS, iae);
			} 
			catch (InstantiationException ie) {
				DefaultLogger.logE(ie, "DefaultExecutor.call(Object, Object[]) - instantiation exception occur. : " + name);
				throw new RuleParserException(ErrorCode.TRNS_CUSTOMFUCNTION_CLASS_INSTANTIATION_FAIL, ie);
			} 
			catch (ConvertException cex) {
				DefaultLogger.logE(cex, "DefaultExecutor.call(Object, Object[]) - instantiation exception occur. : " + name);
				throw new RuleParserException(ErrorCode.TRNS_CUSTOMFUCNTION_CLASS_INSTANTIATION_FAIL, cex);
			}

			// Named converters are initialized with the lock object the loader keeps for their
			// class, run with the original args, and terminated in finally even when execute
			// fails, so each initialize here is paired with a terminate.
			converter.initialize(loader.getLocker(klass), loader);
			try {
				return converter.execute(args);
			}
			catch (ConvertException cex) {
				DefaultLogger.logE(cex, "DefaultExecutor.call(Object, Object[]) - refer to above error log.");
				throw new RuleParserException(ErrorCode.TRNS_CUSTOMFUNCTION_CONVERT_FAIL, cex);
			}
			finally {
				converter.terminate();
			}
		}
		
		/**
		 * DefaultExecutor 기본 생성자
		 * 
		 * @param assistent Executor 실행기 객체
		 */
		public 	DefaultExecutor(Executor assistent) {
			// Each DefaultExecutor creates its own ConverterLoader, used both to load converter
			// classes by name and to supply converter locks.
			owner = assistent;
			loader = new ConverterLoader();		
		}	
	}
}
