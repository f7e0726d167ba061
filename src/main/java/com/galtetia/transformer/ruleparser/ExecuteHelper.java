package com.galtetia.transformer.ruleparser;

import com.galtetia.transformer.exception.RuleParserException;

/**
 * Interface for transformer rule execution.
 */
public interface ExecuteHelper {
	/** 
	 * 알수 없는 데이터 타입으로 반환되는 타입 코드.
	 */
	public static final int UNKNOWN_TYPE = 0;

	/** 
	 * int 타입으로 반환되는 타입 코드.
	 */
	public static final int INT_TYPE = 1;

	/** 
	 * float 타입으로 반환되는 타입 코드.
	 */
	public static final int FLOAT_TYPE = 2;

	/**
	 * 테이블 변수로 부터 값을 얻는다.
	 * 
	 * @param name 컬럼 인덱스
	 * @return Object 입력값/생성값/상수
	 */
	public Object getValue(Object name);
	
	/**
	 * 테이블 변수로 값을 저장한다.
	 * 
	 * @param name String 컬럼 인덱스
	 * @param value Object 입력값/생성값/상수
	 */
	public void setValue(Object name, Object value);
	
	/**
	 * 스택에 입력값/생성값/상수를 저장한다.
	 * 
	 * @param value Object 입력값/생성값/상수
	 */
	public void push(Object value);
	
	/**
	 * 스택에서 값을 추출한다.
	 * 
	 * @return 스택에서 추출한 값
	 * 
	 * @throws RuleParserException 스택이 잘못되어 추출된 값이 없는 경우 Exception이 발생한다.
	 */
	public Object pop() throws RuleParserException;
	
	/**
	 * 스택에서 값중 첫번째 기준으로 인덱스만큼 이동해서 추출한다.
	 * 
	 * @param index int
	 * @return 스택에서 추출한 값
	 * 
	 * @throws RuleParserException 스택이 잘못되어 추출된 값이 없는 경우 Exception이 발생한다.
	 */
	public Object pop(int index) throws RuleParserException;
	
	/**
	 * 입력값/생성값/상수로 함수를 수행한 결과를 반환한다.
	 * 
	 * @param name 수행될 메소드 이름
	 * @param args 메소드에 전달될 입력값/생성값/상수 목록
	 * @return Object 메소드의 수행 결과
	 * 
	 * @throws RuleParserException 함수 실행 중에 에러가 발생한 경우 Exception이 발생한다.
	 */
	public Object call(Object name, Object[] args) throws RuleParserException;
	
	/**
	 * 입력값/생성값/상수의 덧셈 결과를 반환한다.
	 * 
	 * @param left 입력값/생성값/상수
	 * @param right 입력값/생성값/상수
	 * @return Object 입력값/생성값/상수의 덧셈 결과
	 * 
	 * @throws RuleParserException 덧셈 수행 도중에 에러가 발생 한 경우 Exception이 발생한다.
	 */
	public Object plus(Object left, Object right) throws RuleParserException;

	/**
	 * 입력값/생성값/상수의 뻴셈 결과를 반환한다.
	 * 
	 * @param left 입력값/생성값/상수
	 * @param right 입력값/생성값/상수
	 * @return Object 입력값/생성값/상수의 뺄셈 결과
	 * 
	 * @throws RuleParserException 뺄셈 수행 도중에 에러가 발생 한 경우 Exception이 발생한다.
	 */
	public Object minus(Object left, Object right) throws RuleParserException;
	
	/**
	 * 입력값/생성값/상수의 곱셈 결과를 반환한다.
	 * 
	 * @param left 입력값/생성값/상수
	 * @param right 입력값/생성값/상수
	 * @return Object 입력값/생성값/상수의 곱셈 결과
	 * 
	 * @throws RuleParserException 곱셈 수행 도중에 에러가 발생 한 경우 Exception이 발생한다.
	 */
	public Object multiply(Object left, Object right) throws RuleParserException;
	
	/**
	 * 입력값/생성값/상수의 나눗셈 결과를 반환한다.
	 * 
	 * @param left 입력값/생성값/상수
	 * @param right 입력값/생성값/상수
	 * @return Object 입력값/생성값/상수의 나눗셈 결과
	 * 
	 * @throws RuleParserException 나눗셈 수행 도중에 에러가 발생 한 경우 Exception이 발생한다.
	 */
	public Object divide(Object left, Object right) throws RuleParserException;

    /**
     * 입력값/생성값/상수의 MOD 결과를 반환한다.
     * 
     * @param left 입력값/생성값/상수
     * @param right 입력값/생성값/상수
     * @return Object 입력값/생성값/상수의 MOD 결과
     * 
     * @throws RuleParserException 나눗셈 수행 도중에 에러가 발생 한 경우 Exception이 발생한다.
     */
    public Object modula(Object left, Object right) throws RuleParserException;
}
