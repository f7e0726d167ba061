package com.galtetia.common.handler;

/**
 * Telnet 및 SSH 실행 결과를 담고 있는 DataStructure
 *
 */
public class TelnetResultInfo {
	/** UnixCommand 수행 결과 */
	public String result;
	/** UnixCommand 수행 리턴 값 */
	public int exitCode;
	/** 실패시 예외 */
	public Throwable exception;
}
