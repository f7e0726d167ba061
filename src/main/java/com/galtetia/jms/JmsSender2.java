/*
 * Sends records to a JMS queue or topic found through JBoss JNDI, with failover across a list of
 * hosts. init reads the host settings and picks the first host whose status is 1 or 4. Each
 * sendObject call connects, builds one message per record according to messageType, sends it, and
 * disconnects in a finally block. Records become either fixed-width bytes (formatFields with
 * padBytes) or delimiter-joined bytes (joinWithDelimiter), using the fields of each data entry's
 * master field group from the rule cache. connect advances activeIndex past hosts that fail and
 * throws ISMException when none connects.
 */
package com.galtetia.jms;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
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
import java.util.Properties;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JmsSender2 extends JmsMessageSender2 {

	/**
	 * Holds the most recent InitialContext built by connect, which is then used to look up the
	 * queue or topic by queueName.
	 */
	private InitialContext context = null;

	/**
	 * One slot per configured host; only the slot at activeIndex is filled and used at any one
	 * time.
	 */
	private Connection[] connections = null;

	private Session session = null;

	private MessageProducer producer = null;

	private String queueName;

	private Properties props = new Properties();

	/*
	 * 발송 type (queue / topic)
	 */
	private int sendType;

	/*
	 *  송신 message type (text/byte/object/map)
	 */
	private int messageType;

	/*
	 * 메시지 테이블 데이터 처리를 위한 데이터 구조 
	 */
	private DataStructure dataStructure;

	/*
	 *  rule cache manager
	 */
	private RuleCacheManager ruleCacheManager;

	private Topic topic = null;

	private String[] urls;
	private String[] users;
	private String[] passwords;
	/**
	 * Host status codes from init; only hosts with status 1 or 4 are chosen as the first
	 * connection target.
	 */
	private int[] statuses;

	/**
	 * Index of the host currently in use; it stays where connect left it, so the next connect
	 * starts from the last host that worked.
	 */
	private int activeIndex;

	/**
	 * Guards connect and disconnect so a connection is built once per send and closed at most
	 * once.
	 */
	private boolean connected = false;

	/**
	 * pad 하기 전의 기본 데이터를 원하는 length로 채운다.
	 * align type에 따라 처리 함.
	 * @param value
	 * @param length
	 * @param alignType
	 * @param fill
	 * @return byte[]
	 */
	@Override
	public final byte[] padBytes(byte[] value, int length, short alignType, char fill) {
		// A null value counts as zero length, so both alignments fill the whole result with the
		// fill byte.
		int ssize = 0;
		if(value == null)
			ssize = 0;
		else
			ssize = value.length;
		// Positive diff is the number of fill bytes needed; zero or negative means the value is
		// cut to length, keeping its leading bytes.
		int diff = length - ssize;
		byte[] bytes = new byte[length];
		for(int loop=0; loop < length; loop++) {
			// Example: value "AB", length 5. Left align gives A, B, then three fill bytes; right
			// align gives diff 3, so three fill bytes and then A, B.
			if(alignType == Utility.LEFT_ALIGN) { // left align
				if(loop < ssize) bytes[loop] = value[loop];
				else {
					bytes[loop] = (byte)fill;
				}
			} else if(alignType == Utility.RIGHT_ALIGN) { // right align
				// Any alignType other than the two handled leaves the result as all zero bytes.
				if(diff > 0 && loop >= diff) bytes[loop] = value[loop-diff];
				else if(diff <= 0) bytes[loop] = value[loop];
				else bytes[loop] = (byte)fill;
			}
		}
		return bytes;
	}

	/**
	 * access property를 받는다.
	 */
	@Override
	public void init(Hashtable p) {
		// HOSTCOUNT and every PORTn, STATUSn, MESSAGETYPE and SENDTYPE entry must be Integer
		// objects; a missing key or another type fails the cast or unboxing.
		int hostcount = ((Integer)p.get("HOSTCOUNT")).intValue();
		urls = new String[hostcount];
		users = new String[hostcount];
		passwords = new String[hostcount];
		connections = new Connection[hostcount];
		statuses = new int[hostcount];

		if(hostcount == 1){
			String host = (String)p.get("HOST0");
			int port = ((Integer)p.get("PORT0")).intValue();
			urls[0] = new StringBuilder("jnp://").append(host).append(":").append(port).toString();
			users[0] = (String)p.get("USER0");
			passwords[0] = (String)p.get("PASS0");
			statuses[0] = ((Integer)p.get("STATUS0")).intValue();
		} else {
			for(int i =0;i<hostcount;i++){
				String host = (String)p.get(new StringBuilder("HOST").append(i).toString());
				int port = ((Integer)p.get(new StringBuilder("PORT").append(i).toString())).intValue();
				urls[i] = new StringBuilder("jnp://").append(host).append(":").append(port).toString();
				users[i] = (String)p.get(new StringBuilder("USER").append(i).toString());
				passwords[i] = (String)p.get(new StringBuilder("PASS").append(i).toString());
				statuses[i] = ((Integer)p.get(new StringBuilder("STATUS").append(i).toString())).intValue();
			}
		}
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			for(int i =0;i<hostcount;i++){
				DefaultLogger.logN(new StringBuilder("target url [").append(urls[i]).append("]").toString());
			}
		}
		// Picks the first host with status 1 or 4 as the JNDI provider URL; if none matches, no
		// provider URL is set and activeIndex stays 0.
		for(int i=0;i<urls.length;i++){
			if(statuses[i] == 1 || statuses[i] == 4){
				props.put("java.naming.provider.url",urls[i]);
				activeIndex = i;
				break;
			}
		}
		// JNDI settings
		props.put("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
		props.put("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
		queueName = (String)p.get("QUEUENAME");
		messageType = ((Integer)p.get("MESSAGETYPE")).intValue();
		sendType = ((Integer)p.get("SENDTYPE")).intValue();
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(new StringBuilder("target queue name [").append(queueName).append("]")
					.append("message type[")
					.append(this.messageType).append("]")
					.append("send type[").append(this.sendType).append("]")
					.toString());
			DefaultLogger.logN("send type(queue=1/topic=2)");
			DefaultLogger.logN("message type (bytearray=3/map=4/object=2/text=1)");
		}
		// A failure to get the rule cache is swallowed here, but the field-based sendObject needs
		// ruleCacheManager and will fail later without it.
		try {
			if(ruleCacheManager == null)
				ruleCacheManager = RuleCacheManager.getInstance("");
		} catch(Exception e) {
			// rule cache is optional at init time
		}
	}

	/**
	 * Registered on each connection in connect, so asynchronous connection errors arrive here and
	 * are only logged.
	 */
	@Override
	public void onException(JMSException exception) {
		DefaultLogger.logE(exception, "exception during processing");
	}

	/**
	 * Only logs the incoming message; no other action is taken.
	 */
	@Override
	public void onMessage(Message message) {
		DefaultLogger.logN(new StringBuilder("received message from jms server... [").append(message.toString()).append("]").toString());
	}

	/**
	 * Object (byte array)를 전송 받아 전송한다.
	 */
	@Override
	public long[] sendObject(DataStructure dstr, byte[] data) throws Exception {
		// connect to mq server
		connect();
		// The returned two-element array is never filled, so callers always receive zeros.
		long[] rs = new long[2];
		Message message = null;
		// messageType codes: 1 text, 2 object, 3 bytes, 4 map; a map message is sent empty here,
		// and any other code leaves message null.
		if(messageType == 3) { // bytes message
			BytesMessage bteMessage = session.createBytesMessage();
			bteMessage.writeBytes(data);
			message = bteMessage;
		} else if(messageType == 2) { // object message
			ObjectMessage objMessage = session.createObjectMessage();
			objMessage.setObject(data);
			message = objMessage;
		} else if(messageType == 1) { // text message
			TextMessage txtMessage = session.createTextMessage();
			// Converts the bytes with the platform default charset.
			txtMessage.setText(new String(data));
			message = txtMessage;
		} else if(messageType == 4) { // map message
			MapMessage mapMessage = session.createMapMessage();
			message = mapMessage;
		}
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN(new StringBuilder("send message to JMS server [").append(message.toString()).append("]").toString());
		// disconnect runs even when send throws, so every call opens and closes its own
		// connection.
		try {
			producer.send(message);
		} finally {
			// disconnect
			disconnect();
		}
		return rs;
	}

	/**
	 * Field 별 데이터를 전송 받아 전송한다.
	 * 구분자 설정 또는 format 설정 처리한다.
	 */
	@Override
	public long[] sendObject(DataStructure dstr, Object[][] data) throws Exception {
		// connect to mq server
		connect();
		// When several master field groups define a delimiter, the last non-empty one found wins;
		// none at all selects fixed-width formatting.
		byte[] delimeter = null;
		// Must be set before collectFields, which reads the field list from this structure.
		this.dataStructure = dstr;
		Data[] datas = dataStructure.getData();
		int total = 0;
		for(int i=0;i<datas.length;i++){
			// master grp ID
			String gid = datas[i].getMasterFieldGroupId();
			FieldGroup fgrp = ruleCacheManager.getFieldGroup(gid);
			String deli = fgrp.getFieldDelimeter();
			if(null != deli && deli.length() != 0) {
				delimeter = deli.getBytes();
			}
		}
		// total body length
		Field[] allFields = collectFields();
		for(int cnt = 0;cnt<allFields.length;cnt++) {
			total = total + allFields[cnt].getLength();
		}
		boolean nodeli = false;
		if (delimeter == null) {
			nodeli = true;
		} else {
			// Example: fields of length 10, 5 and 8 with delimiter "|" give total 23 + 1 × 2 = 25
			// bytes. This is only the starting buffer size for joinWithDelimiter.
			total = total + delimeter.length * (allFields.length - 1);
		}
		long[] rs = new long[2];
		try {
		// Each row of data becomes one message; the whole batch is sent over a single connection.
		for(int cnt = 0;cnt < data.length;cnt++) {
			Message message = null;
			if(messageType == 3) { // bytes message
				BytesMessage bteMessage = session.createBytesMessage();
				if (nodeli) {
					bteMessage.writeBytes(formatFields(total, allFields, data[cnt]));
				} else {
					bteMessage.writeBytes(joinWithDelimiter(total, delimeter, allFields, data[cnt]));
				}
				message = bteMessage;
			} else if(messageType == 2) { // object message
				ObjectMessage objMessage = session.createObjectMessage();
				// Sends the row array itself, so its elements must be serializable.
				objMessage.setObject(data[cnt]);
				message = objMessage;
			} else if(messageType == 1) { // text message
				TextMessage txtMessage = session.createTextMessage();
				if (nodeli) {
					txtMessage.setText(new String(formatFields(total, allFields, data[cnt])));
				} else {
					txtMessage.setText(new String(joinWithDelimiter(total, delimeter, allFields, data[cnt])));
				}
				message = txtMessage;
			} else if(messageType == 4) { // map message
				MapMessage mapMessage = session.createMapMessage();
				// set map entries here
				Field[] fields = collectFields();
				for(int k=0;k<data[cnt].length;k++) {
					mapMessage.setObject(fields[k].getName(), data[cnt][k]);
				}
				message = mapMessage;
			}
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN(new StringBuilder("send message to JMS server [").append(message.toString()).append("]").toString());
			producer.send(message);
		}
		} finally {
			// disconnect
			disconnect();
		}
		return rs;
	}

	/**
	 * mq접속종료
	 */
	private void disconnect() throws JMSException {
		// Closing the connection also closes the session and producer created from it, which is
		// why connect rebuilds all three.
		if(connected == false) return;
		if(connections[activeIndex] != null) {
			connections[activeIndex].stop();
			connections[activeIndex].close();
		}
		connected = false;
	}

	/**
	 * mq접속 처리
	 */
	private void connect() throws ISMException {
		// A failed pass moves activeIndex and the provider url to the next host before retrying.
		for(int loop = 0;loop<urls.length;loop++) {
			try {
				// An existing connection is reused and the loop ends at once.
				if(connected == false) {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN(new StringBuilder("connect to JMS Server with url[").append(urls[activeIndex]).append("]").toString());
					InitialContext ic = new InitialContext(props);
					context = ic;
					Object ref = ic.lookup("/ConnectionFactory");
					ConnectionFactory qcfactory = (ConnectionFactory)ref;
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN(new StringBuilder("connection factory class = ").append(qcfactory.getClass().getName()).toString());
					// queue connection
					if(users[activeIndex]!=null && users[activeIndex].length() != 0)
						connections[activeIndex] = qcfactory.createConnection(users[activeIndex],passwords[activeIndex]);
					else
						connections[activeIndex] = qcfactory.createConnection();
					// A non-transacted session with auto-acknowledge, so each send stands alone.
					session = connections[activeIndex].createSession(false,Session.AUTO_ACKNOWLEDGE);
					connections[activeIndex].setExceptionListener(this);
					// Queue
					if(sendType == 1) {
						if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN(new StringBuilder("connect to JMS queue publisher with [").append(queueName).append("]").toString());
						Queue queue = (Queue)context.lookup(queueName);
						producer = session.createProducer(queue);
					} else if(sendType == 2) { // Topic
						if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN(new StringBuilder("connect to JMS topic publisher with [").append(queueName).append("]").toString());
						topic = (Topic)context.lookup(queueName);
						producer = session.createProducer(topic);
					}
					// Persistent delivery asks the provider to keep messages across a broker
					// restart.
					producer.setDeliveryMode(DeliveryMode.PERSISTENT);
					connections[activeIndex].start();
					connected = true;
					break;
				} else {
					break;
				}
			} catch(JMSException ex) {
				DefaultLogger.logE(ex, "failed to connect to JMS server");
				// if this is the last server, then give up
				if(loop < urls.length-1) {
					activeIndex = (activeIndex + 1) % urls.length;
					props.put("java.naming.provider.url", urls[activeIndex]);
				} else {
					break;
				}
			} catch(NamingException e2) {
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("failed to connect to JMS server");
				// if this is the last server, then give up
				if(loop < urls.length-1) {
					activeIndex = (activeIndex + 1) % urls.length;
					props.put("java.naming.provider.url", urls[activeIndex]);
				} else {
					break;
				}
			}
		}
		// Thrown after every host has been tried once without success.
		if (connected == false) {
			throw new ISMException(ErrorCode.ONL_HC_ALL_TROUBLE,"no available target server exists");
		}
	}

	/**
	 * data를 delimeter 추가하여 필드사이에 추가한다.
	 */
	private static byte[] joinWithDelimiter(int total, byte[] delimeter, Field[] fields, Object[] data) throws Exception {
		// The buffer is sized from the field lengths, but values are copied at their real length,
		// so the buffer grows when a value is longer than its field.
		byte[] joined = new byte[total];
		// offset is the number of bytes written so far; the result is trimmed to it at the end.
		int offset = 0;
		for(int loop = 0;loop<data.length;loop++){
			// A null value writes nothing but still gets its delimiter, so ["A", null, 12] with
			// "|" gives "A||12".
			if(data[loop] != null){
				if (data[loop] instanceof String){
					byte[] ssT = ((String)data[loop]).getBytes();
					joined = ensureCapacity(joined, offset + ssT.length);
					System.arraycopy(ssT, 0, joined, offset, ssT.length);
					offset += ssT.length;
				} else if (data[loop] instanceof java.util.Date) {
					// Dates use the matching field's format, so data positions must line up with
					// fields.
					String formattedT = Utility.getFormattedDate(fields[loop].getFormat(),(java.util.Date)data[loop]);
					byte[] ssT = formattedT.getBytes();
					joined = ensureCapacity(joined, offset + ssT.length);
					System.arraycopy(ssT, 0, joined, offset, ssT.length);
					offset += ssT.length;
				} else {
		         byte[] obj = data[loop].toString().getBytes();
					joined = ensureCapacity(joined, offset + obj.length);
					System.arraycopy(obj, 0, joined, offset, obj.length);
					offset += obj.length;
				}
			}
			// if it is not the last one, then add it
			if (loop < data.length -1) {
				joined = ensureCapacity(joined, offset + delimeter.length);
				System.arraycopy(delimeter, 0, joined, offset, delimeter.length);
				offset += delimeter.length;
			}
		}
		// Trims the unused tail left when values were shorter than their field lengths.
		byte[] joined_copy = new byte[offset];
		System.arraycopy(joined, 0, joined_copy, 0, offset);
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
			DefaultLogger.logT(new StringBuilder("formatted data [").append(new String(joined_copy)).append("]").toString());
		}
		return joined_copy;
	}

	private static byte[] ensureCapacity(byte[] buf, int needed) {
		if (needed <= buf.length) return buf;
		// Grows to at least double the size to limit copying; with an empty buffer, doubling gives
		// 0, so needed is used.
		byte[] large = new byte[Math.max(needed, buf.length * 2)];
		System.arraycopy(buf, 0, large, 0, buf.length);
		return large;
	}

	/**
	 * field size에 맞게 data를 재조정한다.
	 */
	private byte[] formatFields(int total, Field[] fields, Object[] data) throws Exception {
		// total is the sum of field lengths, and padBytes returns exactly each field's length, so
		// every row fits the buffer.
		byte[] formatted = new byte[total];
		int offset = 0;
		for(int loop = 0;loop<data.length;loop++){
			byte[] ssT;
			if (data[loop] == null) {
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT(new StringBuilder("format data current field is null [").append(fields[loop].getName()).append("]").toString());
				// A null value becomes empty bytes, which padBytes then fills with the field's
				// fill character.
				ssT = "".getBytes();
			} else if (data[loop] instanceof String){
				ssT = ((String)data[loop]).getBytes();
			} else if (data[loop] instanceof java.util.Date) {
				String formattedT = Utility.getFormattedDate(fields[loop].getFormat(),(java.util.Date)data[loop]);
				ssT = formattedT.getBytes();
			} else {
		      ssT = data[loop].toString().getBytes();
			}
			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT(new StringBuilder("before format [").append(new String(ssT)).append("]").toString());
			// Pads or truncates the value to the field's declared length, using its align type and
			// fill character.
			byte[] bytes = padBytes(ssT,
                     		fields[loop].getLength(),(short)fields[loop].getAlignType(),
                     		(char)fields[loop].getFillChar());
			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT(new StringBuilder("after format [").append(new String(bytes)).append("]").toString());
			System.arraycopy(bytes, 0, formatted, offset, bytes.length);
			offset += bytes.length;
			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.log(new StringBuilder("format data current offset [").append(offset).append("] processing [").append(data[loop]).append("][").append(new String(bytes)).append("]").toString());
		}
		// Copies only the written bytes, matching total when there is one value for each field.
		byte[] formatted_copy = new byte[offset];
		System.arraycopy(formatted, 0, formatted_copy, 0, offset);

		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT(new StringBuilder("formatted data [").append(new String(formatted_copy)).append("]").toString());
		return formatted_copy;
	}

	/**
	 * datas 결합
	 * @return Field[]
	 */
	private Field[] collectFields() throws Exception {
		// Stays null when no data entry has fields, so callers receive null rather than an empty
		// array.
		Field[] allFields = null;
		Data[] datas = dataStructure.getData();
		// Fields are collected in data-entry order and then in each group's field order; this
		// order sets the byte layout and the map keys.
		for(int i=0;i<datas.length;i++) {
			// master grp ID
			String gid = datas[i].getMasterFieldGroupId();
			FieldGroup fgrp = ruleCacheManager.getFieldGroup(gid);
			// fields
			FieldGroupMap[] fgrpField = fgrp.getFields();
			for(int j=0;j<fgrpField.length;j++) {
				Field field = ruleCacheManager.getField(fgrpField[j].getFieldId());
				if(allFields == null) {
					allFields = new Field[1];
					allFields[0] = field;
				} else {
					// enlarge the array
					Field[] large = new Field[allFields.length+1];
					System.arraycopy(allFields,0,large,0,allFields.length);
					large[allFields.length] = field;
					allFields = large;
				}
			}
		}
		return allFields;
	}

}
