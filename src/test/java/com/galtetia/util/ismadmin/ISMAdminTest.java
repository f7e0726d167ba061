package com.galtetia.util.ismadmin;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.Socket;

import org.junit.Test;

import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;

/**
 * A1: "ismadmin pmgr start" runs the process manager; "monitor start" makes it launch the monitor
 * process, "pmgr check" reports the processes and "pmgr shutdown" ends them and the manager.
 */
public class ISMAdminTest {

	@Test
	public void processManagerTakesCommands() throws Exception {
		TestSupport.init();
		DefaultLogger.createLogger(ConsoleLogger.class.getName());
		System.setProperty("HOST", "127.0.0.1");
		Common.setProperty("common.pmgr.port", "17141");

		Thread pmgr = new Thread(new Runnable() {
			public void run() {
				ISMAdmin.main(new String[] { "pmgr", "start" });
			}
		});
		pmgr.setDaemon(true);
		pmgr.start();
		for (int i = 0; i < 50; i++) {
			try {
				new Socket("127.0.0.1", 17141).close();
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}

		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			ISMAdmin.main(new String[] { "monitor", "start" });
			ISMAdmin.main(new String[] { "pmgr", "check" });
			ISMAdmin.main(new String[] { "pmgr", "shutdown" });
		} finally {
			System.setErr(err);
		}
		String replies = printed.toString();
		assertTrue(replies, replies.contains("process[Monitor] start success."));
		assertTrue(replies, replies.contains("BatchScheduler  not started."));
		assertTrue(replies, replies.contains("ISM Process shutdown."));
		pmgr.join(5000);
		assertTrue(!pmgr.isAlive());
	}
}
