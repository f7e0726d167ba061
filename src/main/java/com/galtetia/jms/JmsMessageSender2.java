/*
 * Sends data to a JMS queue or topic found through JNDI, using a list of failover hosts. init
 * reads host, credential, destination and message-type settings from a Hashtable and picks a
 * starting host. Each sendObject call then connects, builds one message per byte array or per data
 * row, sends it with a persistent producer and disconnects in a finally block. Rows become bytes
 * in one of two ways: fixed-width records, with each value padded or cut to its field length, or
 * values joined by the field group's delimiter, using a field list that collectFields gathers from
 * the rule cache. Connection state lives in instance fields shared by every call.
 */
package com.galtetia.jms;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.handler.JMSHandler;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.FieldGroupMap;

import java.util.Hashtable;
import java.util.Properties;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.ExceptionListener;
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
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * 생성된 message를 JMS Server 로 전송한다
 */
public class JmsMessageSender2 implements JMSHandler, ExceptionListener, MessageListener {
	/**
	 * alignType 0 은 왼쪽 정렬(뒤를 fillChar 로 채움), 1 은 오른쪽 정렬(앞을 fillChar 로 채움)
	 */
	public byte[] padBytes(byte[] source, int length, short alignType, char fillChar) {
		// A null source counts as empty. The result is always exactly length bytes. Under either
		// alignment, longer input is cut to its first length bytes.
		int currentLength = (source == null) ? 0 : source.length;
		int extra         = length - currentLength;
		byte[] b          = new byte[length];
		int i;

		for (i = 0; i < length; i++) {
			if (alignType == Utility.LEFT_ALIGN) {
				if (i < currentLength) {
					b[i] = source[i];
				} else {
					b[i] = (byte)fillChar;
				}
			} else if (alignType == Utility.RIGHT_ALIGN) {
				// Right alignment example: source "AB", length 5 and fill '0' give extra 3, so i
				// 0..2 get '0' and i 3..4 copy source[0..1], producing "000AB". Left alignment
				// would give "AB000".
				if (extra > 0 && i >= extra) {
					b[i] = source[i - extra];
				} else if (extra <= 0) {
					b[i] = source[i];
				} else {
					b[i] = (byte)fillChar;
				}
			}
		}

		return b;
	}

	/**
	 * Builds a delimited record from each non-null value's bytes, with the delimiter between
	 * consecutive values but not after the last. A null adds no bytes but keeps its delimiters, so
	 * "A", null, "C" with "|" gives "A||C". length only sizes the scratch buffer, so it must cover
	 * the joined bytes or arraycopy throws. fields[i] is read only for Date values.
	 */
	private static byte[] joinWithDelimiter(int length, byte[] delimiters, Field[] fields, Object[] data) throws Exception {
		byte[]  temp = new byte[length];
		byte[]  b;
		int     offset = 0;
		String  date;

		for (int i = 0; i < data.length; i++) {
			if (data[i] != null) {
				if (data[i] instanceof String) {
					// getBytes uses the platform default charset, so offset advances by byte
					// count, not character count.
					b = ((String)data[i]).getBytes();
					System.arraycopy(b, 0, temp, offset, b.length);
					offset += b.length;
				} else if (data[i] instanceof java.util.Date) {
					date = Utility.getFormattedDate(fields[i].getFormat(), (java.util.Date)data[i]);
					b    = date.getBytes();
					System.arraycopy(b, 0, temp, offset, b.length);
					offset += b.length;
				} else {
					b = data[i].toString().getBytes();
					System.arraycopy(b, 0, temp, offset, b.length);
					offset += b.length;
				}
			}

			if (i < data.length-1) {
				System.arraycopy(delimiters, 0, temp, offset, delimiters.length);
				offset += delimiters.length;
			}
		}

		// Trims the buffer to the bytes actually written.
		b = new byte[offset];
		System.arraycopy(temp, 0, b, 0, offset);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("formatted data [" + new String(b) + "]");
		}

		return b;
	}

	/**
	 * Builds a fixed-width record: every value, null included, is padded or cut by padBytes to its
	 * field's length. A null becomes an empty array and therefore a run of fill characters.
	 * data[i] pairs with fields[i], so a row must not have more entries than fields.
	 */
	private byte[] formatFields(int length, Field[] fields, Object[] data) throws Exception {
		byte[]  temp = new byte[length];
		byte[]  b;
		int     offset = 0;
		String  date;

		for (int i = 0; i < data.length; i++) {
			if (data[i] == null) {
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT("format data current field is null [" + fields[i].getName() + "]");
				}
				b = "".getBytes();
			} else {
				if (data[i] instanceof String) {
					b = ((String)data[i]).getBytes();
				} else if (data[i] instanceof java.util.Date) {
					date = Utility.getFormattedDate(fields[i].getFormat(), (java.util.Date)data[i]);
					b    = date.getBytes();
				} else {
					b = data[i].toString().getBytes();
				}
			}

			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("before format [" + new String(b) + "]");
			}

			// padBytes casts the fill char to one byte, keeping only its low 8 bits.
			b = padBytes(b, fields[i].getLength(), (short)fields[i].getAlignType(), (char)fields[i].getFillChar());

			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("after format [" + new String(b) + "]");
			}

			System.arraycopy(b, 0, temp, offset, b.length);
			offset = offset + b.length;

			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("format data current offset [" + offset + "] processing [" + data[i] + "][" + new String(b) + "]");
			}
		}

		// When a row has fewer entries than fields, offset stops short of length and this copy
		// drops the unused tail.
		b = new byte[offset];
		System.arraycopy(temp, 0, b, 0, offset);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("formatted data [" + new String(b) + "]");
		}
		return b;
	}

	/**
	 * byte 배열 하나를 message 하나로 전송한다.
	 */
	public long[] sendObject(DataStructure structure, byte[] sendData) throws Exception {
		// connect returns at once if a connection is already open; otherwise it throws
		// ISMException before any message is built when no host answers.
		this.connect();
		long[] longData = new long[2];

		// *****************************************************************************************************
		// sendData 내용이 formatting 되어 있어야 한다
		// *****************************************************************************************************
		Message message = null;
		// 3 writes the bytes as given, 2 wraps the array as an object body, 1 decodes it as text
		// with the default charset, and 4 leaves an empty MapMessage, since the bytes are not
		// written.
		if (this.messageType == 3) {
			message = session.createBytesMessage();
			((BytesMessage)message).writeBytes(sendData);
		} else if (this.messageType == 2) {
			message = session.createObjectMessage();
			((ObjectMessage)message).setObject(sendData);
		} else if (this.messageType == 1) {
			message = session.createTextMessage();
			((TextMessage)message).setText(new String(sendData));
		} else if (this.messageType == 4) {
			message = session.createMapMessage();
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("send message to JMS server [" + message.toString() + "]");
		}

		// disconnect runs whether or not send throws, so the next call reconnects.
		try {
			producer.send(message);
		} finally {
			this.disconnect();
		}

		// The two-element result is never filled, so callers receive zeros.
		return longData;
	}

	public long[] sendObject(DataStructure structure, Object[][] data) throws Exception {
		this.connect();
		byte[] delimiters = null;
		// collectFields reads this.structure, so it must be set before the calls below.
		this.structure = structure;

		// 전송 대상 JMS에 field list를 얻어 delimiter를 구분해 낸다.
		Data        childData[]     = structure.getData();
		String      fieldGroupId    = null;
		FieldGroup  fieldGroup      = null;
		String      delimiter       = null;
		// Each child's master field group is fetched; a later non-empty delimiter replaces an
		// earlier one, so the last group with a delimiter decides.
		for (int i = 0; i < childData.length; i++) {
			fieldGroupId = childData[i].getMasterFieldGroupId();
			fieldGroup   = ruleCacheManager.getFieldGroup(fieldGroupId);

			delimiter = fieldGroup.getFieldDelimeter();
			if (delimiter != null && delimiter.length() != 0) {
				delimiters = delimiter.getBytes();
			}
		}

		// 전체length 를 구한다
		Field[]  fields = collectFields();
		Field    field  = null;
		int      total  = 0;
		boolean  delimit = false;
	
		for (int j = 0; j < fields.length; j++) {
			field = fields[j];
			total = total + field.getLength();
		}
		// delimit is true when no delimiter was found, and it selects the fixed-width formatFields
		// path. Example: field lengths 4, 6 and 2 give total 12; with delimiter "|" it becomes 12
		// + 1 * 2 = 14.
		if (delimiters == null) {
			delimit = true;
		} else {
			total = total + (delimiters.length * (fields.length-1));
		}

		long[] longData = new long[2];
		try {
		// Each row becomes one message sent in order on the same session; a failure stops the
		// loop, and earlier rows stay sent.
		for (int i = 0; i < data.length; i++) {
			Message message = null;
			if (this.messageType == 3) {
				message = session.createBytesMessage();
				if (delimit) {
					((BytesMessage)message).writeBytes(this.formatFields(total, fields, data[i]));
				} else {
					((BytesMessage)message).writeBytes(joinWithDelimiter(total, delimiters, fields, data[i]));
				}
			} else if (this.messageType == 2) {
				message = session.createObjectMessage();
				((ObjectMessage)message).setObject(data[i]);
			} else if (this.messageType == 1) {
				message = session.createTextMessage();
				if (delimit) {
					((TextMessage)message).setText(new String(this.formatFields(total, fields, data[i])));
				} else {
					((TextMessage)message).setText(new String(joinWithDelimiter(total, delimiters, fields, data[i])));
				}
			} else if (this.messageType == 4) {
				message = session.createMapMessage();
				// field 별로 append
				Field[]  tempFields = collectFields();
				for (int k = 0; k < data[i].length; k++) {
					((MapMessage)message).setObject(tempFields[k].getName(), data[i][k]);
				}
			}
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("send message to JMS server [" + message.toString() + "]");
			}
			producer.send(message);
		}
		} finally {
		// The connection is closed even if a send throws, so the next connect starts fresh.
		this.disconnect();
		}
		return longData;
	}

	/**
	 * Set by sendObject(DataStructure, Object[][]) and read by collectFields.
	 */
	private DataStructure  structure;
	/**
	 * One slot per configured host; only the slot at targetIndex is opened and closed.
	 */
	private Connection[]   connections;
	private InitialContext  initialContext;
	/**
	 * init sets the naming factory, package prefixes and starting PROVIDER_URL; connect moves
	 * PROVIDER_URL on after each failed attempt.
	 */
	private Properties     contextProperties  = new Properties();
	private Topic          topic;

	private boolean connected   = false;
	/**
	 * Index into urls, users, passwords and connections, updated together with PROVIDER_URL.
	 */
	private int targetIndex;
	/**
	 * Read only in init, where status 1 or 4 marks a starting host.
	 */
	private int[] statuses;

	/**
	 * 1 text, 2 object, 3 bytes, 4 map, as init logs.
	 */
	private int          messageType;
	private String       queueName;
	/**
	 * 1 queue, 2 topic.
	 */
	private int          sendType;
	private MessageProducer    producer;
	private Session      session;
	private RuleCacheManager ruleCacheManager;
	/**
	 * Server URL 정보
	 */
	private String       [] urls;
	/**
	 * Server User ID
	 */
	private String       [] users;
	/**
	 * Server User Pass
	 */
	private String       [] passwords;

	/**
	 * Connect to the Target system
	 */
	private void connect() throws ISMException {
		// Each failed attempt moves targetIndex and PROVIDER_URL to the next url before
		// retrying.
		for (int i = 0; i < urls.length; i++) {
			try {
				// When already connected, the block is skipped and the loop breaks, reusing the
				// open connection.
				if (!connected) {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("connect to JMS Server with url[" + urls[targetIndex] + "]");
					}

					// The factory is looked up under a fixed JNDI name on the server that
					// PROVIDER_URL names.
					String           factoryName     = "/ConnectionFactory";
					ConnectionFactory factory        = null;

					initialContext = new InitialContext(contextProperties);

					factory = (ConnectionFactory) this.initialContext.lookup(factoryName);
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("connection factory class = " + factory.getClass().getName());
					}

					// A null or empty user selects the no-argument createConnection; otherwise the
					// password at the same index is used.
					if (users[targetIndex] != null && users[targetIndex].length() != 0) {
						connections[targetIndex] = factory.createConnection(users[targetIndex], passwords[targetIndex]);
					} else {
						connections[targetIndex] = factory.createConnection();
					}
					// Non-transacted with auto acknowledge; asynchronous connection errors go to
					// onException.
					session = connections[targetIndex].createSession(false,Session.AUTO_ACKNOWLEDGE);
					connections[targetIndex].setExceptionListener(this);
					Queue            dest       = null;

					// queueName is the JNDI name of the destination for both queues and topics.
					if (this.sendType == 1) {
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("connect to JMS queue publisher with [" + queueName + "]");
						}
						dest        = (Queue)this.initialContext.lookup(queueName);
						producer = session.createProducer(dest);
					} else if (this.sendType == 2) {
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("connect to JMS topic publisher with [" + queueName + "]");
						}
						topic        = (Topic)this.initialContext.lookup(queueName);
						producer     = session.createProducer(topic);
					}
					producer.setDeliveryMode(DeliveryMode.PERSISTENT);
					// connected is set only after start succeeds, so any exception above leaves it
					// false and the next host is tried.
					connections[targetIndex].start();
					connected = true;
				}
				break;
			} catch (JMSException e) {
				DefaultLogger.logE(e, "failed to connect to JMS server");
			} catch (NamingException e) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("failed to connect to JMS server");
				}
			}
			// With three urls starting at index 1, attempts use 1, 2, then 0; after the third
			// failure targetIndex wraps back to 1 and the exception below is thrown.
			targetIndex = (targetIndex + 1) % urls.length;
			contextProperties.put(Context.PROVIDER_URL, urls[targetIndex]);
			if (i >= urls.length-1) {
				break;
			}
		}

		if (!connected) {
			throw new ISMException(ErrorCode.ONL_HC_ALL_TROUBLE, "no available target server exists");
		}
	}

	/**
	 * Disconnect from the target system
	 */
	private void disconnect() throws JMSException {
		if (connected) {
			if (connections[targetIndex] != null) {
				// Closing the connection also closes its session and producer, so connect builds
				// new ones each time.
				connections[targetIndex].stop();
				connections[targetIndex].close();
			}
			connected = false;
		}
	}

	/**
	 * Concatenates the fields of each child's master field group in order, so positions match a
	 * data row's columns. Returns null when there are no fields. Each addition copies into an
	 * array one element longer.
	 */
	private Field[] collectFields() throws Exception {
		Data             childData[] = structure.getData();
		FieldGroup       fieldGroup;
		FieldGroupMap []  fields;
		Field             field;
		Field []          fieldIds = null;

		String            fieldGroupId;

		for (int i = 0; i < childData.length; i++) {
		  fieldGroupId = childData[i].getMasterFieldGroupId();
		  fieldGroup   = ruleCacheManager.getFieldGroup(fieldGroupId);
		  
		  fields = fieldGroup.getFields();
		  for (int j = 0; j < fields.length; j++) {
			  field = ruleCacheManager.getField(fields[j].getFieldId());
			  if (fieldIds == null) {
			      fieldIds = new Field[1];
			      fieldIds[0] = field;
			  } else {
			      Field [] 		tmp = new Field [fieldIds.length + 1];
			      System.arraycopy(fieldIds, 0, tmp, 0, fieldIds.length);
			      tmp[fieldIds.length] = field;
			      fieldIds = tmp;
			  }
		  }
		}
		return fieldIds;
	}
 
	/**
	 * Registered by connect; it only logs and leaves connected unchanged.
	 */
	public void onException(JMSException e) {
		DefaultLogger.logE(e, "exception during processing");
	}

	public void onMessage(Message message) {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("received message from jms server... [" + message.toString() + "]");
		}
	}

	/**
	 * Reads HOSTCOUNT and the per-host HOSTn, PORTn, USERn, PASSn and STATUSn keys for n from 0;
	 * the integer keys must be Integer values, or unboxing throws. It must run before any send,
	 * since connect relies on what it fills.
	 */
	public void init(Hashtable initInfo) {
		int hostCount = ((Integer)(initInfo.get("HOSTCOUNT"))).intValue();

		urls        = new String        [hostCount];
		users       = new String        [hostCount];
		passwords   = new String        [hostCount];
		connections = new Connection    [hostCount];
		statuses    = new int            [hostCount];

		String host;
		int port;
		// Reads the same keys as the loop does with i equal to 0.
		if (hostCount == 1) {
			host    = (String)(initInfo.get("HOST"+0));
			port = ((Integer)(initInfo.get("PORT"+0))).intValue();
			urls[0]       = "jnp://" + host + ":" + port;
			users[0]    = (String)(initInfo.get("USER"+0));
			passwords[0]= (String)(initInfo.get("PASS"+0));
			statuses[0] = ((Integer)(initInfo.get("STATUS"+0))).intValue();
		} else {
			for (int i = 0; i < hostCount; i++) {
				host    = (String)(initInfo.get("HOST"+i));
				port = ((Integer)(initInfo.get("PORT"+i))).intValue();
				urls[i]       = "jnp://" + host + ":" + port;
				users[i]    = (String)(initInfo.get("USER"+i));
				passwords[i]= (String)(initInfo.get("PASS"+i));
				statuses[i] = ((Integer)(initInfo.get("STATUS"+i))).intValue();
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			for (int i = 0; i < hostCount; i++) {
				DefaultLogger.logN("target url [" + urls[i] + "]");
			}
		}
		// If no host has status 1 or 4, targetIndex stays 0 and PROVIDER_URL stays unset until
		// connect rotates after a failure.
		for (int i = 0; i < urls.length; i++) {
			if (statuses[i] == 1 || statuses[i] == 4) {
				contextProperties.put(Context.PROVIDER_URL, urls[i]);
				targetIndex = i;
				break;
			}
		}
		contextProperties.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
		contextProperties.put(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");

		queueName         = (String)(initInfo.get("QUEUENAME"));
		messageType     = ((Integer)(initInfo.get("MESSAGETYPE"))).intValue();
		sendType       = ((Integer)(initInfo.get("SENDTYPE"))).intValue();

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("target queue name [" + queueName + "]" 
						+ "message type[" + messageType + "]"
						+ "send type[" + sendType + "]"
			);
			DefaultLogger.logN("send type(queue=1/topic=2)");
			DefaultLogger.logN("message type (bytearray=3/map=4/object=2/text=1)");
		}

		// The cache manager is fetched once per instance; if getInstance throws, the exception is
		// dropped and ruleCacheManager stays null.
		try {
			if (ruleCacheManager == null) {
				ruleCacheManager = RuleCacheManager.getInstance("");
			}
		} catch (Exception e) {
			;
		}
	}
}
