package com.galtetia.common.handler;

import com.galtetia.rule.entity.DataStructure;

import java.util.Hashtable;

import javax.jms.Message;

/**
 * Handler for sending and receiving JMS messages; init receives environment settings as a
 * Hashtable.
 */
public interface JMSHandler {
	
	/**
	 * 초기화 
	 * @param envList
	 */
	public void init(Hashtable envList);
	
	/**
	 * onMessage
	 * 
	 * @param msg
	 */
	public void onMessage(Message msg);
	
	/**
	 * JMS Queue에 메시지를 전송한다.
	 * 	
	 * @param structure	전송할 데이터의 구조
	 * @param records	전송할 데이터
	 * @return long[2] { jobId, recordCount }
	 * @throws Exception
	 */
	public long[] sendObject(DataStructure structure, Object[][] records) throws Exception;
	
	/**
	 * JMS Queue에 메시지를 전송한다.
	 * 
	 * @param structure	전송할 데이터의 구조
	 * @param contents	전송할 데이터
	 * @return long[2] { jobId, recordCount }
	 * @throws Exception
	 */
	public long[] sendObject(DataStructure structure, byte[] contents) throws Exception;
}
