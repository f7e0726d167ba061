/*
 * Declares the contract that message parsers implement. Some methods read or rewrite raw byte
 * messages, some work on Message objects, and the rest build health-check, error and ack payloads.
 * ParserLoader hands out instances of this type. AbstractParser supplies the byte-array form of
 * getNodeIndex on top of the Message form declared here.
 */
package com.galtetia.common.message.parser;

import com.galtetia.common.exception.ISMException;
import com.galtetia.common.message.Message;
import com.galtetia.common.message.parser.exception.InputParseException;

public interface IParser{
	
//	상태체크 메시지 인식
	public byte[] getHealthCheckMsg();

//	동기식 처리를 위한 호출
	public boolean isSync(byte[] message) throws InputParseException;
	public int getTimeout(byte[] message) throws InputParseException;
//	소속 서비스 정보 조회
	public String getServiceCode(byte[] message) throws InputParseException;
// get Rule ID from Message
	public String getRuleID(Message msg) throws InputParseException;
	/**
	 * Setters that take the raw message return a byte array, so callers use the returned array as
	 * the updated message.
	 */
	public byte[] setSyncType(byte[] message, int type) throws InputParseException;
	public byte[] setNodeIndex(byte[] message, int nodeIndex) throws InputParseException;
	public int getNodeIndex(Message msg) throws InputParseException;
	public int getMessageIndex(Message msgs) throws InputParseException;
	public int getMessageSequence(Message msgs) throws InputParseException;
	
	/**
	 * The inbound and outbound hooks take the Message and an ack flag, and return a Message that
	 * callers continue with.
	 */
	public Message inUserProcess(Message msg, boolean isAck) throws ISMException;
	public Message outUserProcess(Message msg, boolean isAck) throws ISMException;
	
	
	
	public String getGlobalID(Message msg,int controller_type) throws InputParseException;
	public boolean isReturn(Message msg) throws InputParseException;
	public Message aggMessages(Message receiver, Message[] message);
	
	public void setHeader(Message msg) throws InputParseException;
	public byte[] getHeader();
	public boolean isSuccess(Message msg) throws InputParseException;
	
	public void setSystemCode(String systemCode);
	public void setProjectName(String projectName);
	
	public void validate(Message msg, boolean isRequest) throws InputParseException;
	
//	error 
	public byte[] getErrorMessage();
	/**
	 * The three error overloads build a payload from no input, from a Throwable, or from a rule
	 * ID.
	 */
	public byte[] getErrorMessage(Throwable e);
	public byte[] getErrorMessage(String ruleID);
	
	public Message getAckMessage(Message inMsg);
	public int getConnectorID(Message msg) throws InputParseException;
	public int getTargetingMethod(Message msg) throws InputParseException;
}
