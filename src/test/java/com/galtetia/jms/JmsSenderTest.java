package com.galtetia.jms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Hashtable;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.junit.Test;

import com.galtetia.common.TestSupport;
import com.galtetia.common.handler.JMSHandler;

/**
 * The ActiveMQ handler, loaded by the name the JMS targets use, sends a bytes message to a
 * queue of an embedded broker on loopback.
 */
public class JmsSenderTest {

	@Test
	public void sendsBytesToQueueOfEmbeddedBroker() throws Exception {
		TestSupport.init();
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		TransportConnector tc = broker.addConnector("tcp://127.0.0.1:0");
		broker.start();
		try {
			int port = tc.getConnectUri().getPort();
			Hashtable<String, Object> conn = new Hashtable<String, Object>();
			conn.put("HOSTCOUNT", Integer.valueOf(1));
			conn.put("HOST0", "127.0.0.1");
			conn.put("PORT0", Integer.valueOf(port));
			conn.put("STATUS0", Integer.valueOf(4));
			conn.put("QUEUENAME", "D5.JMSSENDER");
			conn.put("MESSAGETYPE", Integer.valueOf(3));
			conn.put("SENDTYPE", Integer.valueOf(1));

			JMSHandler handler = (JMSHandler) Class.forName("com.galtetia.jms.JmsSender").newInstance();
			handler.init(conn);
			handler.sendObject(null, "D5 message".getBytes("UTF-8"));
			// two hosts, the first with no broker: the handler goes on to the second
			conn.put("HOSTCOUNT", Integer.valueOf(2));
			conn.put("PORT0", Integer.valueOf(1));
			conn.put("HOST1", "127.0.0.1");
			conn.put("PORT1", Integer.valueOf(port));
			conn.put("QUEUENAME", "D5.FAILOVER");
			conn.put("MESSAGETYPE", Integer.valueOf(1));
			JMSHandler failover = (JMSHandler) Class.forName("com.galtetia.jms.JmsSender").newInstance();
			failover.init(conn);
			failover.sendObject(null, "D5 failover".getBytes("UTF-8"));

			Connection c = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + port).createConnection();
			try {
				c.start();
				Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
				MessageConsumer consumer = s.createConsumer(s.createQueue("D5.JMSSENDER"));
				BytesMessage m = (BytesMessage) consumer.receive(10000);
				assertNotNull(m);
				byte[] body = new byte[(int) m.getBodyLength()];
				m.readBytes(body);
				assertArrayEquals("D5 message".getBytes("UTF-8"), body);
				assertEquals("D5 failover", ((TextMessage) s.createConsumer(s.createQueue("D5.FAILOVER")).receive(10000)).getText());
			} finally {
				c.close();
			}
		} finally {
			broker.stop();
		}
	}
}
