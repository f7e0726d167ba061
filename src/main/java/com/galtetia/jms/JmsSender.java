/*
 * Publishes rule-defined records to an ActiveMQ broker as JMS messages and uses a new connection
 * for each send call. init reads broker hosts, the destination name, the message form and the
 * queue-or-topic choice from a parameter table and fetches the rule cache manager, so it must run
 * first. Each sendObject call opens a connection, session and persistent producer through
 * openConnection, builds messages from raw bytes or from rows of values, sends them and closes the
 * connection in a finally block. Row layouts come from the field groups of the stored data
 * structure and are rendered fixed-width or delimited.
 */
package com.galtetia.jms;

import com.galtetia.common.handler.JMSHandler;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.FieldGroupMap;

import java.util.Date;
import java.util.Hashtable;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQConnectionFactory;

public class JmsSender implements JMSHandler, MessageListener {

	/**
	 * 1 text, 2 object, 3 bytes, 4 map; any other value leaves the message unset.
	 */
	private int messageType;
	private String url;
	private String queueName;
	/**
	 * openConnection uses it: 1 creates a queue producer, 2 a topic producer.
	 */
	private int sendType;
	
	//for sender
	private Connection connection;
	private Session session;
	/**
	 * Set only when sendType is 2.
	 */
	private Topic topic;
	private MessageProducer publisher;
	/**
	 * Assigned by sendObject(Object[][]) before getFields reads it.
	 */
	private DataStructure dataStructure;
	private RuleCacheManager ruleCacheManager;
	
	/**
	 * Returns exactly totalLen bytes. Type 0 copies the value, then fills: "AB" at 4 with '*'
	 * gives "AB**". Type 1 fills, then copies: "7" at 3 with '0' gives "007". A longer value keeps
	 * its leading bytes under either type, and any other type gives all zero bytes. Only the low
	 * byte of fill is used.
	 */
	private static byte[] formatBytes(byte[] sourceBytes, int totalLen, short type,
			char fill) {
		int tmp = 0;
		int sourcelen = 0;
		byte[] bytes;

		byte charValue = (byte) fill;

		sourcelen = sourceBytes == null ? 0 : sourceBytes.length;
		// For type 1 a positive tmp is the leading fill count; totalLen 3 with a 1-byte source
		// gives 2.
		tmp = totalLen - sourcelen;
		bytes = new byte[totalLen];

		// type 0: value first, fill after; type 1: fill first, value at the end
		for (int i = 0; i < totalLen; i++) {
			if (type == 0) {
				if (i < sourcelen) {
					bytes[i] = sourceBytes[i];
				} else {
					bytes[i] = charValue;
				}
			} else if (type == 1) {
				if (tmp > 0 && i >= tmp) {
					bytes[i] = sourceBytes[i - tmp];
				} else {
					if (tmp > 0) {
						bytes[i] = charValue;
					} else {
						bytes[i] = sourceBytes[i];
					}
				}
			}
		}
		return bytes;
	}

	/**
	 * 설정 정보로 JMS 접속 url, queue 이름, 전송 방식을 설정한다.
	 */
	public void init(Hashtable param) {

		// HOSTCOUNT and each PORTi must be Integer objects; a missing key makes intValue throw.
		int hostCount 	= ((Integer) param.get("HOSTCOUNT")).intValue();
		String hostName = null;
		int port = 0;

		url = "";
		// Several hosts share one "failover:(" prefix. Hosts are tried in list
		// order because randomize=false.
		if (hostCount == 1) {
			hostName 	= (String)param.get("HOST0");
			port 		= ((Integer)param.get("PORT0")).intValue();
			
			url		 = url + "tcp://" + hostName + ":" + port;
		} else {
			url = "failover:(";
			for (int i=0; i< hostCount; i++) {
				hostName 	= (String)param.get("HOST" + i);
				port 		= ((Integer)param.get("PORT" + i)).intValue();
				url 	+= "tcp://" + hostName + ":" + port;
				
				if ( i < hostCount -1) {
					url += ",";
				}
			}
			url += ")?randomize=false";
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("target url [" + url + "]");
		}
		
		queueName  = (String)param.get("QUEUENAME");
		messageType = ((Integer)param.get("MESSAGETYPE")).intValue();
		sendType = ((Integer)param.get("SENDTYPE")).intValue();
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("target queue name [" + queueName + "]" +
					"message type[" + messageType +"]" +
					"send type[" + sendType + "]");
			DefaultLogger.logN("send type(queue=1/topic=2)");
			DefaultLogger.logN("message type (bytearray=3/map=4/object=2/text=1)");
		}
		try {
			// The manager is fetched only once per instance; any exception is discarded, and the
			// field stays null.
			if (ruleCacheManager == null) ruleCacheManager = RuleCacheManager.getInstance("");
		} catch (Exception e) {

		}
	}

	/**
	 * Received messages are logged only at NORMAL level or higher.
	 */
	public void onMessage(Message msg) {

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("received message from jms server... [" + msg.toString() + "]");
		}
	}
	
	/**
	 * Wraps datas in one message of the configured form: the bytes as written, the array itself as
	 * the object body, text decoded with the platform default charset, or an empty map.
	 * targetStructure is not read, and the returned two-element array is never filled.
	 */
	public long[] sendObject(DataStructure targetStructure, byte[] datas)
			throws Exception {
		
		openConnection();
		
		long[] result = new long[2];
		
		javax.jms.Message jmsMsg = null;
		
		if (messageType == 3) {
			BytesMessage aMsg = session.createBytesMessage();
			aMsg.writeBytes(datas);
			jmsMsg = aMsg;
		} else {
			if (messageType == 2) {
				ObjectMessage aMsg = session.createObjectMessage();
				aMsg.setObject(datas);
				jmsMsg = aMsg;
			} else {
				if (messageType == 1) {
					TextMessage aMsg = session.createTextMessage();
					aMsg.setText(new String(datas));
					jmsMsg = aMsg;
				} else {
					if (messageType == 4) {
						jmsMsg = session.createMapMessage();
					}
				}
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("send message to JMS server [" + jmsMsg.toString()+ "]");
		}
		
		// Here we are sending the message!
		try {
			publisher.send(jmsMsg);
		} finally {
			closeConnection();
		}

		return result;
	}
	
/**
 * Sends one message per row over a single connection, closed in finally. Values are matched by
 * index to the fields that getFields returns, and the returned array is never filled.
 */
public long[] sendObject(DataStructure targetStructure, Object[][] objects) throws Exception {
		
		
		openConnection();
		
		String delimiter = null;
		
		byte[] tempDelimeter = null;
		
		dataStructure = targetStructure;
		
		Data[] targetDatas = dataStructure.getData();
		
		int totalLength = 0;
		
		FieldGroup fieldGroup = null;
		
		// The last master field group with a non-empty delimiter decides the delimiter; if none
		// has one, rows are formatted fixed-width.
		for (int i=0; i< targetDatas.length; i++) {
			String masterFieldGroupId = targetDatas[i].getMasterFieldGroupId();
			
			fieldGroup = ruleCacheManager.getFieldGroup(masterFieldGroupId);
			
			delimiter = fieldGroup.getFieldDelimeter();
			
			if (delimiter == null || delimiter.length() == 0) {
				
			} else {
				tempDelimeter = delimiter.getBytes();
			}
		}

		// Field order follows data order, then group order, and row value j is rendered with
		// fields[j].
		Field[] fields = this.getFields();
		
		// For fixed width, lengths 3 and 5 give a buffer of 8, which formatFieldData fills
		// exactly.
		for (int i=0; i<fields.length; i++) {
			totalLength += fields[i].getLength();
		}
		
		boolean notDelimeted = false;
		
		if (tempDelimeter == null) {
			notDelimeted = true;
		} else {
			// Capacity is the total field length plus (fields - 1) delimiters. formatDelimitedData
			// grows it when delimited values are longer than their field length.
			totalLength += (tempDelimeter.length * (fields.length -1));
		}
		
		long[] result = new long[2];
		
		try {
		// Rows are sent one by one, so rows before a failing one have already reached the broker.
		for (int i=0; i<objects.length; i++) {
			javax.jms.Message jmsMsg = null;

			if (messageType == 3) {
				
				BytesMessage aMsg = session.createBytesMessage();
				if (notDelimeted)
					aMsg.writeBytes(this.formatFieldData(totalLength, fields, objects[i]));
				else {
					aMsg.writeBytes(this.formatDelimitedData(totalLength, tempDelimeter, fields, objects[i]));
				}
				jmsMsg = aMsg;
			} else {
				if (messageType == 2) {
					ObjectMessage aMsg = session.createObjectMessage();
					aMsg.setObject(objects[i]);
					jmsMsg = aMsg;
				} else {
					if (messageType == 1) {
						TextMessage aMsg = session.createTextMessage();
						if (notDelimeted)
							aMsg.setText(new String(this.formatFieldData(totalLength, fields, objects[i])));
						else
							aMsg.setText(new String(this.formatDelimitedData(totalLength, tempDelimeter, fields, objects[i])));
						jmsMsg = aMsg;
					} else {
						if (messageType == 4) {
							// Each raw value is keyed by field name in getFields order, and the
							// fields are fetched again through the cache here.
							jmsMsg = session.createMapMessage();
							Field[] tempFields = this.getFields();
							for (int j=0; j<objects[i].length; j++) {
								((MapMessage)jmsMsg).setObject(tempFields[j].getName(), objects[i][j]);
							}
						}
					}
				}
			}

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("send message to JMS server [" + jmsMsg.toString()+ "]");
			}
			
			// Here we are sending the message!
			publisher.send(jmsMsg);
		}
		} finally {
			closeConnection();
		}
		return result;
	}
	
	/**
	 * Stops delivery, then closes. The send paths call this also when a send fails.
	 */
	private void closeConnection() throws JMSException {
		connection.stop();
		connection.close();
	}
	
	/**
	 * Each call creates a fresh connection from url, a non-transacted auto-acknowledge session,
	 * and a producer for queueName as a queue (sendType 1) or topic (sendType 2).
	 */
	private void openConnection() throws JMSException {

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("connect to JMS Server with url[" + url + "]");
		}
		
		connection = 
				new ActiveMQConnectionFactory(url).createConnection();
		
		session = 
				connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

		// Creating the producer for the configured queue or topic
		if (sendType == 1) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("connect to JMS queue publisher with [" + queueName + "]");
			}
			
			Queue queue = session.createQueue(queueName);
			publisher = session.createProducer(queue);
		} else {
			if (sendType == 2) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("connect to JMS topic publisher with [" + queueName + "]");
				}
				
				topic = session.createTopic(queueName);
				publisher = session.createProducer(topic);
			}
		}
		
		// With persistent delivery the JMS provider stores each message so it survives a broker
		// restart.
		publisher.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);
		
		// The connection is started only after the producer is ready; closeConnection stops it
		// before closing.
		connection.start();
	}
	
	/**
	 * Returns buf if needed fits. Otherwise it returns a copy of at least double length: length 9
	 * needing 12 becomes 18, and needing 25 becomes 25.
	 */
	private static byte[] ensureCapacity(byte[] buf, int needed) {
		if (needed <= buf.length) return buf;
		byte[] tmp = new byte[Math.max(needed, buf.length * 2)];
		System.arraycopy(buf, 0, tmp, 0, buf.length);
		return tmp;
	}
	
	/**
	 * Writes value bytes with the delimiter between neighbours and ignores field lengths. With
	 * "|", the values "AB", null and 7 give "AB||7", because a null adds nothing but keeps its
	 * delimiter. Dates use the field's format.
	 */
	private static byte[] formatDelimitedData(int dataSize, byte[] delimeter, Field[] fields, Object[] values) throws Exception {
		
		byte[] tempFullBytes = new byte[dataSize];
		
		int position = 0;
		
		byte[] tempValueBytes = null;
		
		for (int j=0; j<values.length; j++) {
			if (values[j] == null) {
			} else {
				if (values[j] instanceof String) {
					tempValueBytes = ((String)values[j]).getBytes();
					tempFullBytes = ensureCapacity(tempFullBytes, position + tempValueBytes.length);
					System.arraycopy(tempValueBytes, 0, tempFullBytes, position, tempValueBytes.length);
					position += tempValueBytes.length;
				} else if (values[j] instanceof Date) {
					String tmpTime = Utility.getFormattedDate(fields[j].getFormat(), (Date)values[j]);
					tempValueBytes = tmpTime.getBytes();
					tempFullBytes = ensureCapacity(tempFullBytes, position + tempValueBytes.length);
					System.arraycopy(tempValueBytes, 0, tempFullBytes, position, tempValueBytes.length);
					position += tempValueBytes.length;
				} else {
					tempValueBytes = values[j].toString().getBytes();
					tempFullBytes = ensureCapacity(tempFullBytes, position + tempValueBytes.length);
					System.arraycopy(tempValueBytes, 0, tempFullBytes, position, tempValueBytes.length);
					position += tempValueBytes.length;
				}
			}
			if (j < values.length -1) { //not last field... add delimiter
				tempFullBytes = ensureCapacity(tempFullBytes, position + delimeter.length);
				System.arraycopy(delimeter, 0, tempFullBytes, position, delimeter.length);
				position += delimeter.length;
			}
		}
		
		// The buffer may exceed what was written, so only the first position bytes are returned.
		byte[] resultBytes = new byte[position];
		
		System.arraycopy(tempFullBytes, 0, resultBytes, 0, position);
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("formatted data [" + new String(resultBytes) + "]");
		}
		
		return resultBytes;
	}
	
	/**
	 * Fits each value to its field's length, alignment and fill. Fields 3 (type 0, ' ') and 5
	 * (type 1, '0') with "A" and 42 give "A  00042".
	 */
	private byte[] formatFieldData(int dataSize, Field[] fields, Object[] values) throws Exception {
		
		byte[] tempFullBytes = new byte[dataSize];
		
		int position = 0;
		
		byte[] tempValueBytes = null;
		
		for (int j=0; j<values.length; j++) {
			if (values[j] == null) {
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT("format data current field is null [" + fields[j].getName() + "]");
				}
				// An empty value becomes a field made entirely of fill bytes for types 0 and 1.
				tempValueBytes = "".getBytes();
			} else {
				if (values[j] instanceof String) {
					tempValueBytes = ((String)values[j]).getBytes();
				} else if (values[j] instanceof Date) {
					String tmpTime = Utility.getFormattedDate(fields[j].getFormat(), (Date)values[j]);
					tempValueBytes = tmpTime.getBytes();
				} else {
					tempValueBytes = values[j].toString().getBytes();
				}
			}
			
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("before format [" + new String(tempValueBytes) + "]");
			}
			tempValueBytes = formatBytes(tempValueBytes, fields[j].getLength(), (short)fields[j].getAlignType(), (char)fields[j].getFillChar());
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("after format [" + new String(tempValueBytes) + "]");
			}
			// Each field adds exactly its length, so the buffer sized from field lengths is filled
			// without growth.
			System.arraycopy(tempValueBytes, 0, tempFullBytes, position, tempValueBytes.length);
			position += tempValueBytes.length;
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("format data current offset [" + position + "] processing [" + values[j] + "][" + new String(tempValueBytes) + "]");
			}
		}
		
		byte[] resultBytes = new byte[position];
		
		System.arraycopy(tempFullBytes, 0, resultBytes, 0, position);
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("formatted data [" + new String(resultBytes) + "]");
		}
		
		return resultBytes;
	}
	
	/**
	 * Resolves, for each data of dataStructure, its master field group, then each field id through
	 * the rule cache, keeping order. Returns null when nothing is found.
	 */
	private Field[] getFields() throws Exception {
		Field[] tmp = null;
		
		FieldGroup fieldGroup = null;
		
		String masterFieldGroupId = null;
		
		Data[] targetDatas = dataStructure.getData();
		
		for (int i=0; i< targetDatas.length; i++) {
			masterFieldGroupId = targetDatas[i].getMasterFieldGroupId();
			
			fieldGroup = ruleCacheManager.getFieldGroup(masterFieldGroupId);
			
			FieldGroupMap[] fieldGroupMaps = fieldGroup.getFields();
			
			for (int j=0; j<fieldGroupMaps.length; j++) {
				
				// Appending copies the whole array each time, which keeps fields in group order.
				Field tid = ruleCacheManager.getField(fieldGroupMaps[j].getFieldId());
				
				if (tmp == null) {
					tmp = new Field[1];
					tmp[0] = tid;
				} else {
					Field[] tmp2 = new Field[tmp.length + 1];
					System.arraycopy(tmp, 0, tmp2, 0, tmp.length);
					tmp2[tmp.length] = tid;
					tmp = tmp2;
				}
			}
		}

		return tmp;
	}
}
