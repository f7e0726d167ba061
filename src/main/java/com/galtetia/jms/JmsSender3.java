/*
 * Sends data to a WebLogic JMS queue or topic, failing over between the configured hosts. init
 * copies per-host settings from a Hashtable into parallel arrays, picks the first host whose
 * status is 1 or 4, and fills the JNDI environment. Each sendObject call connects, trying hosts in
 * turn from activeIndex, then builds messages of the configured type, sends them through one
 * producer, and disconnects in a finally block, so no connection is kept between calls. The
 * Object[][] variant turns each row into bytes using the field layout from the rule cache, either
 * padded to fixed widths or joined with a delimiter. init must run before any send.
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
 * Registered in connect as the active connection's exception listener, so broker-side connection
 * errors reach onException and are logged.
 */
public class JmsSender3 implements JMSHandler, ExceptionListener, MessageListener {

    /**
     * Used by sendObject(DataStructure, Object[][]) and loadFields to look up field groups and
     * fields; stays null if RuleCacheManager.getInstance throws in init.
     */
    private RuleCacheManager ruleCacheManager = null;
    private DataStructure dataStructure = null;
    private InitialContext initialContext = null;
    private MessageProducer producer = null;
    /**
     * Holds the JNDI settings for each new InitialContext; PROVIDER_URL is set in init and
     * replaced by nextHost, so connect always reaches whichever host activeIndex points to.
     */
    private Properties jndiEnvironment;
    private String connectionFactoryName;
    private String queueName;
    private int messageType = 0;
    private int sendType = 0;
    /**
     * Index into the parallel arrays urls, userNames, passwords, connections and statuses; it
     * selects the host that connect uses and disconnect closes.
     */
    private int activeIndex = 0;
    private String[] urls = null;
    private String[] userNames = null;
    private String[] passwords = null;
    private Connection[] connections = null;
    private Session session = null;
    /**
     * Guards both connect and disconnect: connect skips setup when it is true, and disconnect only
     * closes when it is true and then clears it.
     */
    private boolean connected = false;
    /**
     * Per-host status codes read from STATUSn; only the values 1 and 4 make init choose a host as
     * its starting point.
     */
    private int[] statuses = null;
    private Topic topic;

    public JmsSender3() {
        jndiEnvironment = new Properties();
    }

    // align 0 = 왼쪽 정렬, 1 = 오른쪽 정렬
    private static byte[] padBytes(byte[] data, int fieldLength, short align, char padChar) {
        // A null input is treated as empty, so the result is all padding. Left align copies from
        // the start and pads the tail: "AB", width 5, pad ' ' gives "AB   ". Right align fills the
        // first diff bytes with padding: diff = 5 - 2 = 3, so "   AB". Input longer than the width
        // keeps its first fieldLength bytes under both aligns: "ABCDEFG", width 5, gives diff -2
        // and "ABCDE".
        int dataLength = data == null ? 0 : data.length;
        byte formattedData[] = new byte[fieldLength];
        int diff = fieldLength - dataLength;
        for (int i = 0; i < fieldLength; i++) {
            if (align == Utility.LEFT_ALIGN) {
                if (i < dataLength)
                    formattedData[i] = data[i];
                else
                    formattedData[i] = (byte) padChar;
            } else if (align == Utility.RIGHT_ALIGN) {
                if (diff > 0 && i >= diff)
                    formattedData[i] = data[i - diff];
                else if (diff <= 0)
                    formattedData[i] = data[i];
                else
                    formattedData[i] = (byte) padChar;
            }
        }
        return formattedData;
    }

    /**
     * JMS 서버의 정보 설정
     * @param config
     */
    public void init(Hashtable config) {

        // HOSTCOUNT must be present and an Integer, and the HOSTn, PORTn, USERn, PASSn and STATUSn
        // entries must exist for every n from 0 to HOSTCOUNT-1. A missing PORTn or STATUSn fails
        // on unboxing.
        int hostCount = ((Integer) config.get("HOSTCOUNT"));

        this.urls = new String[hostCount];
        this.userNames = new String[hostCount];
        this.passwords = new String[hostCount];

        this.connections = new Connection[hostCount];
        this.statuses = new int[hostCount];

        // The single-host branch reads the same keys as the loop with i = 0, so both paths leave
        // the arrays in the same state.
        if (hostCount == 1) {
            String host = (String) config.get("HOST0");
            int port = ((Integer) config.get("PORT0")).intValue();
            urls[0] = "t3://" + host + ":" + port;

            userNames[0] = (String) config.get("USER0");
            passwords[0] = (String) config.get("PASS0");
            statuses[0] = ((Integer) config.get("STATUS0")).intValue();
        } else {
            for (int i = 0; i < hostCount; i++) {
                String host = (String) config.get("HOST" + i);
                int port = ((Integer) config.get("PORT" + i)).intValue();

                urls[i] = "t3://" + host + ":" + port;
                userNames[i] = (String) config.get("USER" + i);
                passwords[i] = (String) config.get("PASS" + i);
                statuses[i] = ((Integer) config.get("STATUS" + i)).intValue();
            }
        }

        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            for (int i = 0; i < hostCount; i++) {
                DefaultLogger.logN("target url [" + this.urls[i] + "]");
            }
        }

        // The first host with status 1 or 4 becomes the starting host. If no host qualifies,
        // PROVIDER_URL stays unset and activeIndex stays 0.
        for (int i = 0; i < urls.length; i++) {
            if (statuses[i] == 1
                    || statuses[i] == 4) {
                jndiEnvironment.put(Context.PROVIDER_URL, urls[i]);
                activeIndex = i;
                break;
            }
        }

        jndiEnvironment.put(Context.INITIAL_CONTEXT_FACTORY,
                "weblogic.jndi.WLInitialContextFactory");

        this.queueName = (String) config.get("QUEUENAME");
        this.connectionFactoryName = (String) config.get("QUEUECFNAME");
        //JMS의 메시지 타입 설정, 1=text,2=object,3=bytearray,4=map
        this.messageType = ((Integer) config.get("MESSAGETYPE")).intValue();
        //JMS의 메시지 전송 타입 설정, 1=queue, 2=topic
        this.sendType = ((Integer) config.get("SENDTYPE")).intValue();

        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("target queue name [" + this.queueName + "]"
                + "message type[" + messageType + "]"
                + "send type[" + sendType + "]"
            );
            DefaultLogger.logN("send type(queue=1/topic=2)");
            DefaultLogger.logN("message type (bytearray=3/map=4/object=2/text=1)");
        }

        // Any exception from getInstance is ignored. The byte[] sendObject does not need the
        // cache, but the Object[][] variant and loadFields do.
        try {
            if (ruleCacheManager == null) {
                ruleCacheManager = RuleCacheManager.getInstance("");
            }
        } catch (Exception e1) {
        }
    }

    public void onException(JMSException jmse) {
        DefaultLogger.logE(jmse, "exception during processing");
    }

    public void onMessage(Message message) {
        DefaultLogger.logN("received message from jms server... [" + message.toString() + "]");
    }

    /**
     * Sends one message carrying the raw bytes without using the field layout. The dataStructure
     * parameter is not read. The returned array has two entries, and nothing in this class writes
     * to them.
     */
    public long[] sendObject(DataStructure dataStructure, byte[] data) throws Exception {
        connect();

        long[] result = new long[2];
        Message msg = null;

        if (this.messageType == 3) {
            BytesMessage bMsg = session.createBytesMessage();
            bMsg.writeBytes(data);
            msg = bMsg;
        } else if (this.messageType == 2) {
            ObjectMessage oMsg = session.createObjectMessage();
            oMsg.setObject(data);
            msg = oMsg;
        } else if (this.messageType == 1) {
            TextMessage tMsg = session.createTextMessage();
            tMsg.setText(new String(data));
            msg = tMsg;
        } else if (messageType == 4) {
            MapMessage mMsg = this.session.createMapMessage();
            msg = mMsg;
        }

        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("send message to JMS server [" + msg.toString() + "]");
        }
        // The finally block closes the connection even when send throws, so the next call starts
        // with a fresh connect.
        try {
            this.producer.send(msg);
        } finally {
            disconnect();
        }

        return result;
    }

    /**
     * Sends one message per row of data over a single connection. dataStructure is stored before
     * loadFields runs, because loadFields reads the field, not the parameter.
     */
    public long[] sendObject(DataStructure dataStructure, Object[][] data) throws Exception {
        connect();

        byte delimiter[] = null;
        this.dataStructure = dataStructure;
        int fieldLength = 0;
        boolean fixedWidth = false;
        Data arrData[] = dataStructure.getData();

        // 데이타 구조에서 필드 delimiter를 얻어낸다. 한개의 delimiter를 사용한다.
        for (int i = 0; i < arrData.length; i++) {
            FieldGroup fieldGroup = ruleCacheManager.getFieldGroup(
                    arrData[i].getMasterFieldGroupId());
            String tmp = fieldGroup.getFieldDelimeter();
            if (tmp != null && tmp.length() != 0) {
                delimiter = tmp.getBytes();
            }
        }

        Field arrFields[] = loadFields();
        for (int i = 0; i < arrFields.length; i++) {
            fieldLength = fieldLength + arrFields[i].getLength();
        }

        // fieldLength is the starting buffer size. With field lengths 3, 5 and 2 and delimiter
        // "|", it is 10 + 1 * (3 - 1) = 12. With no delimiter it stays 10 and rows are padded to
        // fixed widths.
        if (delimiter == null)
            fixedWidth = true;
        else
            fieldLength = fieldLength + (delimiter.length * (arrFields.length - 1));

        long[] result = new long[2];

        Message msg = null;
        try {
        // Rows sent before a failing send stay sent. The exception propagates after the finally
        // block disconnects.
        for (int dataCount = 0; dataCount < data.length; dataCount++) {

            msg = null;
            if (messageType == 3) {
                BytesMessage bMsg = session.createBytesMessage();
                if (fixedWidth) {
                    byte formattedData[] = buildFixedWidthBytes(fieldLength,
                            arrFields, data[dataCount]);
                    bMsg.writeBytes(formattedData);
                } else {
                    byte formattedData[] = buildDelimitedBytes(fieldLength, delimiter,
                            arrFields, data[dataCount]);
                    bMsg.writeBytes(formattedData);
                }

                msg = bMsg;
            } else if (this.messageType == 2) {
                // Object messages carry the row array itself, with no formatting against the
                // fields.
                ObjectMessage oMsg = session.createObjectMessage();
                oMsg.setObject(data[dataCount]);
                msg = oMsg;
            } else if (this.messageType == 1) {
                TextMessage tMsg = session.createTextMessage();
                if (fixedWidth) {
                    byte formattedData[] = buildFixedWidthBytes(fieldLength,
                            arrFields, data[dataCount]);
                    tMsg.setText(new String(formattedData));
                } else {
                    byte formattedData[] = buildDelimitedBytes(fieldLength, delimiter,
                            arrFields, data[dataCount]);
                    tMsg.setText(new String(formattedData));
                }
                msg = tMsg;
            } else if (messageType == 4) {
                // Values are paired with field names by position, so a row must not have more
                // values than loadFields returns. loadFields is called again for each row.
                MapMessage mMsg = this.session.createMapMessage();
                Field fields[] = loadFields();
                for (int j = 0; j < data[dataCount].length; j++) {
                    mMsg.setObject(fields[j].getName(), data[dataCount][j]);
                }
                msg = mMsg;
            }
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("send message to JMS server [" + msg.toString() + "]");
            }
            this.producer.send(msg);
        }
        } finally {
            disconnect();
        }

        return result;
    }

    // MessageBroker 연결을 끊는다.
    private void disconnect() throws JMSException {
        // Only the connection at activeIndex is stopped and closed, because it is the one connect
        // created. Clearing connected makes the next connect rebuild the context, connection,
        // session and producer.
        if (this.connected) {
            if (this.connections[this.activeIndex] != null) {
                this.connections[this.activeIndex].stop();
                this.connections[this.activeIndex].close();
            }
            this.connected = false;
        }
    }

    // MessageBroker 컴포넌트에 접속한다.

    private void connect() throws ISMException {

        // The loop stops at the first success. On a JMSException or NamingException it moves on
        // until the last index, then stops. It always uses activeIndex, which moves to the next
        // host after each failed attempt.
        for (int i = 0; i < urls.length; i++) {
            // Each pass reuses activeIndex, which nextHost has already moved. With 3 hosts
            // starting at index 1, the attempts go to 1, 2, then 0.
            try {
                if (!this.connected) {

                    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                        DefaultLogger.logN("connect to JMS Server with url[" + urls[activeIndex] + "]");
                    }

                    // A new InitialContext is created on each attempt, so it picks up the
                    // PROVIDER_URL that nextHost last wrote.
                    initialContext = new InitialContext(jndiEnvironment);

                    ConnectionFactory connectionFactory = (ConnectionFactory)
                    initialContext.lookup(connectionFactoryName);

                    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                        DefaultLogger.logN("connection factory class = " + connectionFactory.getClass().getName());
                    }

                    // Credentials are passed only when the user name is non-empty; otherwise the
                    // factory's default identity is used.
                    if (userNames[activeIndex] != null && userNames[activeIndex].length() != 0)
                        this.connections[this.activeIndex] = connectionFactory.createConnection(userNames[activeIndex], passwords[activeIndex]);
                    else
                        this.connections[this.activeIndex] = connectionFactory.createConnection();

                    // The session is non-transacted with auto acknowledge, so each send is
                    // committed on its own.
                    this.session = connections[activeIndex].createSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
                    connections[activeIndex].setExceptionListener(this);

                    // Both queue and topic names come from QUEUENAME. A sendType other than 1 or 2
                    // creates no producer here, and setDeliveryMode below then fails.
                    if (this.sendType == 1) {
                        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                            DefaultLogger.logN("connect to JMS queue publisher with [" + queueName + "]");
                        }
                        Queue queue = (Queue) initialContext.lookup(queueName);
                        this.producer = session.createProducer(queue);
                    } else if (this.sendType == 2) {
                        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                            DefaultLogger.logN("connect to JMS topic publisher with [" + queueName + "]");
                        }
                        this.topic = (Topic) initialContext.lookup(queueName);
                        this.producer = session.createProducer(topic);
                    }
                    // Persistent delivery asks the broker to store messages so they survive a
                    // broker restart.
                    this.producer.setDeliveryMode(DeliveryMode.PERSISTENT);

                    this.connections[this.activeIndex].start();

                    this.connected = true;
                }
                break;
            } catch (JMSException jmse) {
                jmse.printStackTrace();
                DefaultLogger.logE(jmse, "failed to connect to JMS server");
                if (i < urls.length - 1) {
                    nextHost();
                    continue;
                } else
                    break;
            } catch (NamingException ne) {
                DefaultLogger.logE("failed to connect to JMS server");
                if (i < urls.length - 1) {
                    nextHost();
                    continue;
                } else {
                    DefaultLogger.logE(ne, ne.getMessage());
                    break;
                }
            }
        }

        // Reached after every host has failed, or after the last attempt failed.
        if (!this.connected) {
            throw new ISMException(ErrorCode.ONL_HC_ALL_TROUBLE, "no available target server exists");
        }
    }

    /**
     * Wraps around with modulo: with 3 hosts, index 2 moves to 0. The JNDI URL is updated together
     * with the index so both point to the same host.
     */
    private void nextHost() {
        activeIndex = (activeIndex + 1) % urls.length;
        jndiEnvironment.put(Context.PROVIDER_URL, urls[activeIndex]);
    }

    /**
     * Grows to the larger of needed and twice the current size. A buffer of 10 grows to 20 for
     * needed = 12, and to 25 for needed = 25. Existing bytes are copied, and the new tail is zero.
     */
    private static byte[] ensureCapacity(byte[] buf, int needed) {
        if (needed <= buf.length)
            return buf;
        byte grown[] = new byte[Math.max(needed, buf.length * 2)];
        System.arraycopy(buf, 0, grown, 0, buf.length);
        return grown;
    }

    /**
     * Joins each value's bytes with the delimiter between values, with no padding. Null values add
     * nothing, but their delimiter is still written, so "a", null, "b" with "," gives "a,,b". The
     * buffer starts at the size from field lengths and grows when values are longer than their field.
     */
    private static byte[] buildDelimitedBytes(int fieldLength, byte[] delimiter,
            Field fields[], Object aData[]) throws Exception {
        // The buffer starts at the precomputed length. The result is trimmed to currentOffset, so
        // unused space never appears in the message.
        byte totalBytes[] = new byte[fieldLength];
        int currentOffset = 0;
        for (int i = 0; i < aData.length; i++) {

            if (aData[i] != null) {
                if (aData[i] instanceof String) {
                    byte fieldBytes[] = ((String) aData[i]).getBytes();
                    totalBytes = ensureCapacity(totalBytes, currentOffset + fieldBytes.length);
                    System.arraycopy(fieldBytes, 0, totalBytes, currentOffset, fieldBytes.length);
                    currentOffset = currentOffset + fieldBytes.length;
                } else if (aData[i] instanceof java.util.Date) {
                    String tmp = Utility.getFormattedDate(fields[i].getFormat(),
                            (java.util.Date) aData[i]);
                    byte fieldBytes[] = tmp.getBytes();
                    totalBytes = ensureCapacity(totalBytes, currentOffset + fieldBytes.length);
                    System.arraycopy(fieldBytes, 0, totalBytes, currentOffset, fieldBytes.length);
                    currentOffset = currentOffset + fieldBytes.length;
                } else {
                    byte fieldBytes[] = aData[i].toString().getBytes();
                    totalBytes = ensureCapacity(totalBytes, currentOffset + fieldBytes.length);
                    System.arraycopy(fieldBytes, 0, totalBytes, currentOffset, fieldBytes.length);
                    currentOffset = currentOffset + fieldBytes.length;
                }
            }

            // 마지막 필드가 아닐 경우에만 구분자를 추가한다.
            if (i < (aData.length - 1)) {
                totalBytes = ensureCapacity(totalBytes, currentOffset + delimiter.length);
                System.arraycopy(delimiter, 0, totalBytes, currentOffset, delimiter.length);
                currentOffset = currentOffset + delimiter.length;
            }
        }

        byte retBytes[] = new byte[currentOffset];
        System.arraycopy(totalBytes, 0, retBytes, 0, currentOffset);

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("formatted data [" + new String(retBytes) + "]");
        }

        return retBytes;
    }

    /**
     * fieldLength is the sum of the field widths. Each value is padded or cut to exactly its
     * field's width, so the buffer fills exactly when there is one value per field.
     */
    private byte[] buildFixedWidthBytes(int fieldLength, Field fields[],
            Object aData[]) throws Exception {
        byte totalBytes[] = new byte[fieldLength];
        int currentOffset = 0;
        for (int i = 0; i < aData.length; i++) {
            byte fieldBytes[] = null;
            // A null value becomes an empty array, so padBytes fills the whole field with its fill
            // character.
            if (aData[i] == null) {
                if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                    DefaultLogger.logT("format data current field is null [" + fields[i].getName() + "]");
                }

                fieldBytes = "".getBytes();
            } else if (aData[i] instanceof String) {
                // getBytes uses the platform default charset, so widths are counted in bytes. A
                // character that takes several bytes uses several bytes of the field.
                fieldBytes = ((String) aData[i]).getBytes();
            } else if (aData[i] instanceof java.util.Date) {
                String tmp = Utility.getFormattedDate(fields[i].getFormat(), (java.util.Date) aData[i]);
                fieldBytes = tmp.getBytes();
            } else {
                fieldBytes = aData[i].toString().getBytes();
            }

            if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                DefaultLogger.logT("before format [" + new String(fieldBytes) + "]");
            }
            // The fill char is cast to byte in padBytes, which keeps only its low 8 bits.
            byte fieldBytes2[] = padBytes(fieldBytes, fields[i].getLength(),
                    (short) fields[i].getAlignType(), (char) fields[i].getFillChar());
            if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                DefaultLogger.logT("after format [" + new String(fieldBytes2) + "]");
            }

            System.arraycopy(fieldBytes2, 0, totalBytes, currentOffset, fieldBytes2.length);
            currentOffset = currentOffset + fieldBytes2.length;
            if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                DefaultLogger.logT("format data current offset [" + currentOffset + "] processing [" + aData[i] + "][" + new String(fieldBytes2) + "]");
            }
        }

        byte retBytes[] = new byte[currentOffset];
        System.arraycopy(totalBytes, 0, retBytes, 0, currentOffset);

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("formatted data [" + new String(retBytes) + "]");
        }

        return retBytes;
    }

    /**
     * Collects the fields of each Data's master field group, in Data order and then group order.
     * The formatting methods match row values to this order by position. The array grows by one
     * element per field. The method returns null when there are no fields.
     */
    private Field[] loadFields() throws Exception {
        Field fields[] = null;
        Data arrData[] = dataStructure.getData();
        for (int i = 0; i < arrData.length; i++) {
            FieldGroup fieldGroup = ruleCacheManager.getFieldGroup(
                    arrData[i].getMasterFieldGroupId());
            FieldGroupMap groupMap[] = fieldGroup.getFields();
            for (int j = 0; j < groupMap.length; j++) {
                Field field = ruleCacheManager.getField(groupMap[j].getFieldId());

                if (fields == null) {
                    fields = new Field[1];
                    fields[0] = field;
                } else {
                    Field fieldTmp[] = new Field[fields.length + 1];
                    System.arraycopy(fields, 0, fieldTmp, 0, fields.length);
                    fieldTmp[fields.length] = field;
                    fields = fieldTmp;
                }
            }
        }

        return fields;
    }
}
