/*
 * Sends raw payloads or tabular rows to a JMS queue or topic found through JBoss JNDI, failing
 * over across several configured servers. init reads per-server settings from a Hashtable and
 * picks a starting server. It also stores the destination name, message type and send type. Each
 * sendObject call runs connect, builds messages according to messageType, sends them through a
 * persistent producer and calls disconnect in a finally block. Rows are laid out from the rule
 * cache's field definitions: padded to fixed widths when no field group defines a delimiter,
 * otherwise joined by that delimiter.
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

import java.util.Arrays;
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
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JmsMessageSender extends JmsMessageSender2
{	
/**
 * Looked up in init only when still null; supplies the field groups and fields that collectFields
 * and the row variant of sendObject read.
 */
private RuleCacheManager cacheManager;
/**
 * Holds the JNDI provider url, context factory and package prefixes; connect rewrites the provider
 * url on each failover pass.
 */
private Properties jndiProperties = new Properties();
/**
 * Assigned by the row variant of sendObject before collectFields runs, since collectFields reads
 * it.
 */
private DataStructure structure;
private InitialContext initialContext;

/**
 * True only between a successful connect and the next disconnect; both methods test it first.
 */
private boolean connected = false;
private String queueName;
/**
 * One slot per configured server; only the slot at targetIndex is opened, used and closed at a
 * time.
 */
private Connection[] connections;	
private Session session; 	
private Topic topic;
private MessageProducer producer;

private int sendType; // queue=1 or topic=2 
private int messageType; // text=1 or object=2 or bytes=3 or map=4 
private int[] statuses; // active = 1
private String[] users;
private String[] passwords;
private String[] urls;

/**
 * Index of the current server into urls, users, passwords and connections; connect starts its
 * rotation here.
 */
private int targetIndex;

/**
 * Returns exactly len bytes. Left align copies org from the start and fills the rest, so "AB" to 4
 * with ' ' gives "AB  ". Right align fills the first len - orgLen bytes and then copies org,
 * giving "  AB". When org is at least len long, both keep its first len bytes, so "ABCDE" to 3
 * gives "ABC". A null org yields all fill bytes. Any other alignType leaves zero bytes. fillChar
 * keeps only its low 8 bits.
 */
@Override
public final byte[] padBytes(byte[] org, int len, short alignType, char fillChar) // left = 0 ,right = 1
{
	int orgLen = org == null ? 0 : org.length;
	int delta = len - orgLen; 
	byte[] result = new byte[len];
	for (int i = 0; i < len; i++) {
		if (alignType == Utility.LEFT_ALIGN) { // left
			if (i >= orgLen)
				result[i] = (byte) fillChar;
			else
				result[i] = org[i];
		} else if (alignType == Utility.RIGHT_ALIGN) { //right			
			if (delta <= 0) {				
				result[i] = org[i];
			} else if ((delta > 0) && (i >= delta)) {
				result[i] = org[i - delta];
			} else if (delta > 0) {							
				result[i] = (byte) fillChar;				
			} 
		}
	}
	return result;
}

public JmsMessageSender()
{		
}


@Override
public void init (Hashtable hash)
{
	int hostCount = (Integer) hash.get("HOSTCOUNT");	
	users = new String[hostCount];
	passwords = new String[hostCount];
	urls = new String[hostCount];
	connections = new Connection[hostCount];	
	statuses = new int[hostCount];
	String host;
	int port;
		
	if (hostCount == 1) {
		host = (String) hash.get("HOST0");	    
	    port = (Integer) hash.get("PORT0");	    
	    urls[0] = "jnp://" + host + ":" + port;
	    users[0] = (String) hash.get("USER0");
	    passwords[0] = (String) hash.get("PASS0");	    
	    statuses[0] = (Integer) hash.get("STATUS0");	    
	} else {		
		for (int i = 0; i < hostCount; i++) {			
			host = (String) hash.get("HOST" + i);
		    port = (Integer) hash.get("PORT" + i);
		    urls[i] = "jnp://" + host + ":" + port;
		    users[i] = (String) hash.get("USER" + i);
		    passwords[i] = (String) hash.get("PASS" + i);
		    statuses[i] = (Integer) hash.get("STATUS" + i);		    
		}			
	}
		
	if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
		for (int i = 0; i < hostCount; i++)
			DefaultLogger.logN("target url [" + urls[i] + "]");		
	}
	
	// The first server whose status is 1 or 4 becomes the starting target. If none matches,
	// targetIndex keeps its current value, and connect sets the url itself anyway.
	for (int i = 0; i < urls.length; i++) {				
		if ((statuses[i] == 1) || (statuses[i] == 4)) {			
			jndiProperties.put(Context.PROVIDER_URL, urls[i]);
			targetIndex = i;
			break;
		} 		
	}
	
	jndiProperties.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
	jndiProperties.put(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
	queueName = (String) hash.get("QUEUENAME");	
	messageType = (Integer) hash.get("MESSAGETYPE");
	sendType = (Integer) hash.get("SENDTYPE");
	
	if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {		
		DefaultLogger.logN("target queue name [" + queueName + "]message type[" + messageType + "]send type[" + sendType + "]");		
		DefaultLogger.logN("send type(queue=1/topic=2)");
		DefaultLogger.logN("message type (bytearray=3/map=4/object=2/text=1)");
	}			
			
    try {
    	// Only fetched when unset, so calling init again reuses the existing manager; exceptions
    	// from getInstance are swallowed and leave the field null.
    	if (cacheManager == null)
    		cacheManager = RuleCacheManager.getInstance("");
    } catch (Exception ex) {    	    	
    }
}

@Override
public void onException(JMSException e)
{
	DefaultLogger.logE(e, "exception during processing");
}

@Override
public void onMessage(Message message)
{
	DefaultLogger.logN("received message from jms server... [" + message.toString() + "]");
}

@Override
public long[] sendObject(DataStructure struct, byte[] message) throws Exception
{
	connect();
	long[] result = new long[2];
	
	ObjectMessage objMsg = null;
	BytesMessage byteMsg = null;
	TextMessage textMsg = null;
	MapMessage mapMsg = null;
	Message msg = null;
	
	if (messageType == 3) {
		byte[] buf = message;
		byteMsg = session.createBytesMessage();
		byteMsg.writeBytes(buf);
		msg = byteMsg;
	} else if (messageType == 2) {
		byte[] buf = message;
		objMsg = session.createObjectMessage();
		objMsg.setObject(buf);
		msg = objMsg;		
	} else if (messageType == 1) {
		byte[] buf = message;
		textMsg = session.createTextMessage();
		textMsg.setText(new String(buf));
		msg = textMsg;		
	} else if (messageType == 4) {
		mapMsg = session.createMapMessage();
		msg = mapMsg;		
	}
	
	if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)		
		DefaultLogger.logN("send message to JMS server [" + msg.toString() + "]");	
	
	try {
		producer.send(msg);
	} finally {
		disconnect();
	}
	return result;
}

/**
 * Each row of message becomes one message; its values line up by position with the fields returned
 * by collectFields.
 */
@Override
public long[] sendObject(DataStructure struct, Object[][] message) throws Exception
{
	connect();
	
	ObjectMessage objMsg = null;
	BytesMessage byteMsg = null;
	TextMessage textMsg = null;
	MapMessage mapMsg = null;
	Message msg = null;
	
	structure = struct;	
	Field[] fields = null;
	String fieldId = null;
	int totalLength = 0;
	boolean fixedLength = false;
	Data[] data = structure.getData();    	
	byte[] fieldDelim = null;
	String delim = null;
	
    // When several field groups define a delimiter, the last one in data order wins; fieldDelim
    // stays null when none does. Its bytes use the platform default charset.
    for (int i = 0; i < data.length; i++) {
    	fieldId = data[i].getMasterFieldGroupId();
    	FieldGroup grp = cacheManager.getFieldGroup(fieldId);    	    		    		    	    		    	    		   
    	delim = grp.getFieldDelimeter();
    	if ((delim != null) && (delim.length() != 0)) {    		
    		fieldDelim = delim.getBytes();		
    	}
    }
    
    fields = collectFields();

    // Sum of declared field lengths, the exact size of a fixed-length record and the starting
    // buffer size for delimited ones.
    for (int i = 0; i < fields.length; i++) {
    	Field field = fields[i];    	
    	totalLength += field.getLength();
    }
    
    if (fieldDelim == null) {
    	fixedLength = true;    	
    } else {
    	// The buffer allows one delimiter per gap between fields. With fields of lengths 5 and 3
    	// and a one-byte delimiter, 5 + 3 + 1 = 9 bytes. A value longer than its field length makes
    	// the buffer grow as needed.
    	totalLength += fieldDelim.length * (fields.length - 1);    	
    }
	    
    long[] result = new long[2];
    byte[] buf = null;    
	try {
	for (int i = 0; i < message.length; i++) {			
		msg = null;
		if (messageType == 3) {
			byteMsg = session.createBytesMessage();
			// Bytes and text messages share one layout; text decodes the laid-out bytes with the
			// default charset.
			if (fixedLength) {				
				buf = formatFields(totalLength, fields, message[i]);
			} else {				
				buf = joinWithDelimiter(totalLength, fieldDelim, fields, message[i]);
			}
			byteMsg.writeBytes(buf);
			msg = byteMsg;
		} else if (messageType == 2) {			
			objMsg = session.createObjectMessage();
			// The row array itself is sent, so each value must be serializable for the JMS
			// provider to deliver it.
			objMsg.setObject(message[i]);
			msg = objMsg;
		} else if (messageType == 1) {			
			textMsg = session.createTextMessage();
			if (fixedLength) {
				buf = formatFields(totalLength, fields, message[i]);
				String str = new String(buf);				
				textMsg.setText(str);
			} else {				
				buf = joinWithDelimiter(totalLength, fieldDelim, fields, message[i]);
				textMsg.setText(new String(buf));
			}			
			msg = textMsg;
		} else if (messageType == 4) {
			mapMsg = session.createMapMessage();
			// The j-th value is stored under the j-th field's name, so keys follow collectFields
			// order.
			Field[] tmpFields = collectFields();
			for (int j = 0; j < message[i].length; j++) {
				mapMsg.setObject(tmpFields[j].getName(), message[i][j]);    			
			}
			msg = mapMsg;		
		}		
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)		
			DefaultLogger.logN("send message to JMS server [" + msg.toString() + "]");	
		
		// Each row goes out as its own message. If one send fails, the connection is still closed.
		producer.send(msg);		
	}
	} finally {
		disconnect();
	}
	return result;
}

private void disconnect() throws JMSException
{
	if (connected) {
		if (connections[targetIndex] != null) {            		
			connections[targetIndex].stop();
			connections[targetIndex].close();		
		}        
		connected = false;
	}
}

private void connect() throws ISMException
{	
	ConnectionFactory factory = null;	
    
    // Each pass moves targetIndex and the JNDI url on to the next configured server, so a retry
    // can reach another url. A pass where the connection is already open breaks
    // out at once.
    int start = targetIndex;
    for (int i = 0; i < urls.length; i++) {
    	if (!connected) {
    		targetIndex = (start + i) % urls.length;
    		jndiProperties.put(Context.PROVIDER_URL, urls[targetIndex]);
    	}
    	try {    		
    		if (!connected) {        	    
        	    
    			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)        	
            		DefaultLogger.logN("connect to JMS Server with url[" + urls[targetIndex] + "]");
            	
        	    // A fresh context is built on each attempt so it picks up the provider url just
        	    // written.
        	    initialContext = new InitialContext(jndiProperties);
        	    
        		factory = (ConnectionFactory) initialContext.lookup("/ConnectionFactory");
        		
        		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
        			DefaultLogger.logN("connection factory class = " + factory.getClass().getName());
        		
        		// Credentials are passed only when a non-empty user is configured for this server.
        		if ((users[targetIndex] != null) && (users[targetIndex].length() != 0))
        			connections[targetIndex] = factory.createConnection(users[targetIndex], passwords[targetIndex]);
        		else
        			connections[targetIndex] = factory.createConnection();
        		
        		// Non-transacted with auto acknowledge, so each send takes effect without a
        		// commit.
        		session = connections[targetIndex].createSession(false, Session.AUTO_ACKNOWLEDGE);        		
        		connections[targetIndex].setExceptionListener(this);
        		        		
        		// queueName names the destination for both queues and topics.
        		if (sendType == 1) { // queue

        			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
        				DefaultLogger.logN("connect to JMS queue publisher with [" + queueName + "]");
        			
        			Queue queue = (Queue) initialContext.lookup(queueName);
        	    	producer = session.createProducer(queue);
        		} else if (sendType == 2) { // topic
        			
        			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
        				DefaultLogger.logN("connect to JMS topic publisher with [" + queueName + "]");
        			
        			topic = (Topic) initialContext.lookup(queueName);        			
        	    	producer = session.createProducer(topic);	    	
        		}
        		
        		producer.setDeliveryMode(DeliveryMode.PERSISTENT);
        	    // connected is set last, so a failure at any earlier step leaves it false and the
        	    // loop moves on to the next url.
        	    connections[targetIndex].start();
        	    connected = true;
        	}
    		
    		break;    		
    	} catch (JMSException e) {
    		DefaultLogger.logE(e, "failed to connect to JMS server");
    	} catch (NamingException nax) {
    		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
    			DefaultLogger.logN("failed to connect to JMS server");    		
    	}
    	
    	if (i < urls.length - 1) {
    		continue;
    	} else {
    		break;
    	}
    }
    
    if (!connected)
    	throw new ISMException(ErrorCode.ONL_HC_ALL_TROUBLE, "no available target server exists");
}


private static byte[] joinWithDelimiter(int totalLength, byte[] delim, Field[] fields, Object[] input) throws Exception
{
	byte[] buf = new byte[totalLength];
	int offset = 0;
	
	byte[] tmp = null;
	String formattedDate; 
	for (int k = 0; k < input.length; k++) {						
		if (input[k] == null) {					
		} else if (input[k] instanceof String) {		
			tmp = ((String) input[k]).getBytes();
			buf = ensureCapacity(buf, offset + tmp.length);
			System.arraycopy(tmp, 0, buf, offset, tmp.length);
			offset += tmp.length;
		} else if (input[k] instanceof Date) {			
			formattedDate = Utility.getFormattedDate(fields[k].getFormat(), (Date) input[k]);
			tmp = formattedDate.getBytes();
			buf = ensureCapacity(buf, offset + tmp.length);
			System.arraycopy(tmp, 0, buf, offset, tmp.length);
			offset += tmp.length;
		} else {		
			tmp = input[k].toString().getBytes();
			buf = ensureCapacity(buf, offset + tmp.length);
			System.arraycopy(tmp, 0, buf, offset, tmp.length);
			offset += tmp.length;
		}
		
		if (k < input.length - 1) {									
			buf = ensureCapacity(buf, offset + delim.length);
			System.arraycopy(delim, 0, buf, offset, delim.length);
			offset += delim.length;			
		}		
	}
	
	byte[] result = new byte[offset];	
    System.arraycopy(buf, 0, result, 0, offset);
    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
    	DefaultLogger.logT("formatted data [" + new String(result) + "]");
    return result;
}

private static byte[] ensureCapacity(byte[] buf, int needed)
{
	if (needed <= buf.length)
		return buf;
	return Arrays.copyOf(buf, Math.max(needed, buf.length * 2));
}

private byte[] formatFields(int totalLength, Field[] fields, Object[] input) throws Exception
{	
	byte[] buf = new byte[totalLength];
	int offset = 0;
	byte[] tmp = null;
	byte[] formatted = null;
	String formattedDate; 
    for (int k = 0; k < input.length; k++) {			    	
    	tmp = null;
    	
    	if (input[k] == null) {    		    		    		    		
    		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
    			DefaultLogger.logT("format data current field is null [" + fields[k].getName() + "]");
    		tmp = "".getBytes();    		
    	} else if (input[k] instanceof String) {		
			tmp = ((String) input[k]).getBytes();
		} else if (input[k] instanceof Date) {			
			formattedDate = Utility.getFormattedDate(fields[k].getFormat(), (Date) input[k]);
			tmp = formattedDate.getBytes();
		} else {		
			tmp = input[k].toString().getBytes();
		}    	
		
    	if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
    		DefaultLogger.logT("before format [" + new String(tmp) + "]");
    		
		// Alignment and fill character come from each field definition, so identical values can
		// lay out differently per field.
		formatted = padBytes(tmp, fields[k].getLength(), (short) fields[k].getAlignType(), (char) fields[k].getFillChar());
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
    		DefaultLogger.logT("after format [" + new String(formatted) + "]");
		
		System.arraycopy(formatted, 0, buf, offset, formatted.length);
		offset += formatted.length;		
		
    	if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
    		DefaultLogger.logT("format data current offset [" + offset + "] processing [" + input[k] + "][" + new String(formatted) + "]");
    }
    
    // Trimmed to the bytes written, which is shorter than totalLength when the row has fewer
    // values than there are fields.
    byte[] result = new byte[offset];	
    System.arraycopy(buf, 0, result, 0, offset);
    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
    	DefaultLogger.logT("formatted data [" + new String(result) + "]");
    return result;
}

private Field[] collectFields() throws Exception // field를 순서대로 전부다 재나열함
{
	Field[] fields = null;
	Data[] data = structure.getData(); 

	for (int i = 0; i < data.length; i++) {
    	String fieldId = data[i].getMasterFieldGroupId();	
    	    	
    	FieldGroup fldGrp = cacheManager.getFieldGroup(fieldId);
    	FieldGroupMap[] fldGrps = fldGrp.getFields();    	
    	
    	for (int j = 0; j < fldGrps.length; j++) {
    		Field fld = cacheManager.getField(fldGrps[j].getFieldId());
    		
    		if (fields == null) {
    			fields = new Field[1];
    			fields[0] = fld;
    		} else {
    			Field[] tmp = new Field[fields.length + 1];
    			System.arraycopy(fields, 0, tmp, 0, fields.length);
    			tmp[fields.length] = fld;
    			fields = tmp;
    		}
    	}	    	
    }
		
	return fields;
}

}
