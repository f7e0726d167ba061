/*
 * Turns rule-defined record structures into JMS messages and publishes them over a connection that
 * a subclass opens in connect(). init builds a broker URL and reads the queue name, message type
 * and send type from a parameter table, then fetches the rule cache manager, so it must run before
 * any send. Each sendObject call opens the connection, builds messages in the configured form,
 * sends them through the shared publisher and closes the connection in a finally block. Record
 * layouts come from the field groups of the target structure, and rows are rendered fixed-width or
 * delimiter-separated depending on whether a field group has a delimiter.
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
import javax.jms.Session;
import javax.jms.TextMessage;

public abstract class AbstractJMSHandler implements JMSHandler, MessageListener {

	/**
	 * Message form set in init: 1 text, 2 object, 3 bytes, 4 map, as the init log line lists; any
	 * other value builds no message.
	 */
	private int messageType;
	private String url;
	private String queueName;
	/**
	 * Read in init and only logged in this class; per the log line, 1 means queue and 2 means
	 * topic.
	 */
	private int sendType;
	
	//for sender
	protected Connection connection;
	/**
	 * connect() is expected to set connection, session and publisher before a send, because
	 * sendObject uses them without a check.
	 */
	protected Session session;
	protected MessageProducer publisher;
	/**
	 * Structure of the current sendObject(Object[][]) call, kept so getFields can read it; it must
	 * be assigned before getFields runs.
	 */
	private DataStructure _target;
	protected RuleCacheManager _rMgr;
	
	/**
	 * Returns exactly totalLen bytes. Type 0 copies the value, then fills: "AB" at 4 with ' '
	 * gives "AB  ". Type 1 fills, then copies: "42" at 5 with '0' gives "00042". A longer value
	 * keeps its first totalLen bytes under either type, so "ABCDEF" at 4 gives "ABCD". Any other
	 * type leaves every byte zero, and a null source counts as length 0.
	 */
	public byte[] formatBytes(byte[] sourceBytes, int totalLen, short type,
			char fill) {
		int tmp = 0;
		int sourcelen = 0;
		byte[] bytes;

		// The fill char is narrowed to one byte, so only its low 8 bits are written.
		byte charValue = (byte) fill;

		sourcelen = sourceBytes == null ? 0 : sourceBytes.length;
		// For type 1, a positive tmp is the count of leading fill bytes; zero or less means the
		// value fills or overflows the field.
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

		// Hosts are read from HOST0 to HOST(n-1) with matching PORTi entries, and HOSTCOUNT and
		// each port must be Integer objects for the casts to succeed.
		int hostCount 	= ((Integer) param.get("HOSTCOUNT")).intValue();
		String hostName = null;
		int port = 0;

		url = "";
		if (hostCount == 1) {
			hostName 	= (String)param.get("HOST0");
			port 		= ((Integer)param.get("PORT0")).intValue();
			
			url		 = url + "tcp://" + hostName + ":" + port;
		} else {
			url 	+= "failover:(";
			for (int i=0; i< hostCount; i++) {
				hostName 	= (String)param.get("HOST" + i);
				port 		= ((Integer)param.get("PORT" + i)).intValue();
				url 	+= "tcp://" + hostName + ":" + port;
				
				// A comma goes only between entries, never after the last one.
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
			// The manager is fetched only once per instance; any exception from getInstance is
			// discarded, and the field stays null.
			if (_rMgr == null) _rMgr = RuleCacheManager.getInstance("");
		} catch (Exception e) {

		}
	}

	/**
	 * Received messages are only logged, and this log is not gated by level.
	 */
	public void onMessage(Message msg) {
		DefaultLogger.logN("received message from jms server... [" + msg.toString() + "]");
	}
	
	/**
	 * Sends one message built from datas and returns a two-element array that is never filled. The
	 * connection is opened on entry and closed after the send, also when the send throws.
	 */
	public long[] sendObject(DataStructure targetStructure, byte[] datas)
			throws Exception {
		
		connect();
		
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
			close();
		}

		return result;
	}
	
	/**
	 * Sends one message per row of objects over a single connection, which the finally block
	 * closes. Each row's values are matched by index to the fields from getFields. The returned
	 * two-element array is never filled here.
	 */
	public long[] sendObject(DataStructure targetStructure, Object[][] objects) throws Exception {
		
		
		connect();
		
		String delimiter = null;
		
		byte[] tempDelimeter = null;
		
		_target = targetStructure;
		
		Data[] targetDatas = _target.getData();
		
		int totalLength = 0;
		
		FieldGroup fieldGroup = null;
		
		// Checks every data's master field group. The last group with a non-empty delimiter
		// decides the delimiter, and if no group has one, rows use the fixed-width layout.
		for (int i=0; i< targetDatas.length; i++) {
			String masterFieldGroupId = targetDatas[i].getMasterFieldGroupId();
			
			fieldGroup = _rMgr.getFieldGroup(masterFieldGroupId);
			
			delimiter = fieldGroup.getFieldDelimeter();
			
			if (delimiter == null || delimiter.length() == 0) {
				
			} else {
				tempDelimeter = delimiter.getBytes();
			}
		}

		// getFields concatenates the field lists of all groups in data order, so value j of a row
		// is rendered with fields[j].
		Field[] fields = this.getFields();
		
		// For fixed width the buffer size is the sum of field lengths; lengths 3 and 5 give 8.
		// This is exactly what fixed formatting writes, because formatBytes returns each field at
		// its own length.
		for (int i=0; i<fields.length; i++) {
			totalLength += fields[i].getLength();
		}
		
		boolean notDelimeted = false;
		
		if (tempDelimeter == null) {
			notDelimeted = true;
		} else {
			// Buffer size is the sum of field lengths plus one delimiter between fields. With
			// lengths 3 and 5 and "|", that is 9. formatData grows the buffer when a delimited
			// value is longer than its field length.
			totalLength += (tempDelimeter.length * (fields.length -1));
		}
		
		long[] result = new long[2];
		
		try {
		// Each row is sent as soon as it is built, so rows before a failing one have already been
		// sent.
		for (int i=0; i<objects.length; i++) {
			javax.jms.Message jmsMsg = null;

			if (messageType == 3) {
				
				BytesMessage aMsg = session.createBytesMessage();
				if (notDelimeted)
					aMsg.writeBytes(this.formatData(totalLength, fields, objects[i]));
				else {
					aMsg.writeBytes(this.formatData(totalLength, tempDelimeter, fields, objects[i]));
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
							aMsg.setText(new String(this.formatData(totalLength, fields, objects[i])));
						else
							aMsg.setText(new String(this.formatData(totalLength, tempDelimeter, fields, objects[i])));
						jmsMsg = aMsg;
					} else {
						if (messageType == 4) {
							// Map messages key each raw value by field name in getFields order;
							// the fields are looked up again through the cache here.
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
			close();
		}
		return result;
	}
	
	/**
	 * Returns a new array one element longer with newField appended, or a one-element array when
	 * fields is null. Every call copies the whole array.
	 */
	private Field[] addField(Field[] fields, Field newField) {
		Field[] tmp = null;
		
		if (fields == null) {
			tmp = new Field[1];
			tmp[0] = newField;
		} else {
			tmp = new Field[fields.length +1];
			System.arraycopy(fields, 0, tmp, 0, fields.length);
			tmp[fields.length] = newField;
		}
		
		return tmp;
	}
	
	/**
	 * Acts on the connection that connect() created; both calls may throw JMSException to the
	 * sender.
	 */
	private void close() throws JMSException {
		connection.stop();
		connection.close();
	}
	
	/**
	 * Returns buf unchanged if it already holds needed bytes. Otherwise it copies buf into a
	 * larger array of at least double length: length 9 needing 12 grows to 18, and needing 25
	 * grows to 25.
	 */
	private byte[] ensureCapacity(byte[] buf, int needed) {
		if (needed <= buf.length) return buf;
		byte[] tmp = new byte[Math.max(needed, buf.length * 2)];
		System.arraycopy(buf, 0, tmp, 0, buf.length);
		return tmp;
	}
	
	/**
	 * Writes each value's bytes in order, with the delimiter between neighbours but not after the
	 * last, and ignores field lengths. With "|", the values "AB", null and 7 give "AB||7": a null
	 * adds no bytes but keeps its delimiter. Dates are formatted with the field's own format.
	 */
	private byte[] formatData(int dataSize, byte[] delimeter, Field[] fields, Object[] values) throws Exception {
		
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
		
		// The buffer can be longer than what was written, for example when values are shorter than
		// their fields, so only the first position bytes are returned.
		byte[] resultBytes = new byte[position];
		
		System.arraycopy(tempFullBytes, 0, resultBytes, 0, position);
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("formatted data [" + new String(resultBytes) + "]");
		}
		
		return resultBytes;
	}
	
	/**
	 * Converts each value to bytes as the delimited form does, then fits it to its field's length,
	 * alignment and fill. Fields of length 3 (type 0, ' ') and 5 (type 1, '0') with "A" and 42
	 * give "A  00042".
	 */
	private byte[] formatData(int dataSize, Field[] fields, Object[] values) throws Exception {
		
		byte[] tempFullBytes = new byte[dataSize];
		
		int position = 0;
		
		byte[] tempValueBytes = null;
		
		for (int j=0; j<values.length; j++) {
			if (values[j] == null) {
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT("format data current field is null [" + fields[j].getName() + "]");
				}
				// An empty value makes formatBytes produce a field made entirely of fill bytes for
				// types 0 and 1.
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
			tempValueBytes = this.formatBytes(tempValueBytes, fields[j].getLength(), (short)fields[j].getAlignType(), (char)fields[j].getFillChar());
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("after format [" + new String(tempValueBytes) + "]");
			}
			// position advances by exactly the field length, so the total written is the sum of
			// the lengths of the fields used.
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
	 * Resolves, for each data of _target, its master field group, then each field id of that group
	 * through the rule cache, keeping group order. Returns null when no fields are found.
	 */
	private Field[] getFields() throws Exception {
		Field[] tmp = null;
		
		FieldGroup fieldGroup = null;
		
		String masterFieldGroupId = null;
		
		Data[] targetDatas = _target.getData();
		
		for (int i=0; i< targetDatas.length; i++) {
			masterFieldGroupId = targetDatas[i].getMasterFieldGroupId();
			
			fieldGroup = _rMgr.getFieldGroup(masterFieldGroupId);
			
			FieldGroupMap[] fieldGroupMaps = fieldGroup.getFields();
			
			for (int j=0; j<fieldGroupMaps.length; j++) {
				tmp = addField(tmp, _rMgr.getField(fieldGroupMaps[j].getFieldId()));
			}
		}
		
		return tmp;
	}
	
	/**
	 * Opens the connection used by sendObject(); close() is called after sending.
	 * 
	 * @throws JMSException
	 */
	protected abstract void connect() throws JMSException;
}
