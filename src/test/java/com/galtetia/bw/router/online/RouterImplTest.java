package com.galtetia.bw.router.online;

import static org.junit.Assert.assertEquals;

import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.online.target.BWTargetObject;
import com.galtetia.common.Common;
import com.galtetia.common.route.Router;
import com.galtetia.common.route.domain.Domain;
import com.galtetia.common.util.ISMClassLoader;
import com.vitria.bpe.runtime.ProcessModelContextImpl;
import com.vitria.fc.directory.DirLib;
import com.vitria.fc.flow.EventBody;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.QueueSubscriber;

import org.junit.Test;

import iss.sync;

/** An online request is routed through the domain's directory to the target bound under /ism/target/ and back. */
public class RouterImplTest {

	@Test
	public void requestReachesBoundTargetAndReplyComesBack() throws Exception {
		BWTestSupport.init();
		DirLib.createInitialContext().rebind(RouterImpl.SYNC_PREFIX + "W1ECHO", new sync() {
			public byte[] request(byte[] message) {
				return ("ECHO:" + new String(message)).getBytes();
			}

			public void send(byte[] message, boolean serial) {
			}
		});
		BWTargetObject source = new BWTargetObject();
		source.setContext(new ProcessModelContextImpl("W1PRJ", "/Servers/ISM", null, null));

		Router router = (Router) ISMClassLoader.newInstance(Common.getProperty("online.router.class"));
		router.loadDomain("W1PRJ", source);
		byte[] reply = router.request("W1", "hello".getBytes(), "W1ECHO", 10, false, 0, false, true);

		assertEquals("ECHO:hello", new String(reply));
	}

	@Test
	public void eachSendGoesToItsOwnTargetQueue() throws Exception {
		BWTestSupport.init();
		BWTargetObject source = new BWTargetObject();
		source.setContext(new ProcessModelContextImpl("W1PRJ", "/Servers/ISM", null, null));
		Domain domain = new Domain(null, null, null, source, true);
		RouterImpl router = new RouterImpl();
		router.send(domain, "W1QA", "a".getBytes(), false);
		router.send(domain, "W1QB", "b".getBytes(), false);

		QueueSubscriber sub = ChanFlowLib.queueSubscriber("/Servers/ISM/W1QBQ", "w1", false);
		sub.setPullMode(true);
		sub.startEvents();
		EventBody[] got = sub.request(10, 100000, 1000, 2000);
		sub.stopEvents();
		assertEquals(1, got.length);
		assertEquals("b", new String((byte[]) got[0].getJavaParameters()[0]));
	}
}
