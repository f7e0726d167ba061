package com.galtetia.jms;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Receiver side of the JMS link. Call init first, then connect, and finish with close.
 */
public interface JMSSubscriber {
	/**
	 * JMSSubscriber 초기화를 한다. 
	 * param에 기본 설정 정보를 set해야 한다.
	 * @param param subscriber의 설정 정보
	 */
	public void init(Hashtable param);

	/**
	 * subscriber의 활성화를 한다.
	 * @throws JMSException
	 */
	public void connect() throws JMSException;
	
	public void close() throws JMSException;

	/**
	 * for jms message listener object
	 * 
	 * @param msg
	 */
	public void onMessage(Message msg);
}
