package com.galtetia.bw.router.online;

import static org.junit.Assert.assertEquals;

import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.online.target.BWTargetObject;
import com.galtetia.common.Common;
import com.galtetia.common.route.Router;
import com.galtetia.common.util.ISMClassLoader;
import com.vitria.bpe.runtime.ProcessModelContextImpl;
import com.vitria.fc.directory.DirLib;

import org.junit.Test;

import iss.sync;

/** W1: an online request is routed through the domain's directory to the target bound under /ism/target/ and back. */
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
}
