package com.galtetia.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.common.message.parser.IParser;
import com.galtetia.online.log.LogHandler;
import com.galtetia.online.log.ONLINE_LOG;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

/**
 * Records the online log (online.log.LogHandler) wrote to the interface's message file and to
 * the day's transaction table, read back and parsed field by field by OnlineMessageViewer (one
 * record, by its message sequence) and OnlineMessageViewer2 (every row of the day).
 */
public class OnlineMessageViewerTest {

	/** the site's online parser (online.parser.class): every message is a normal reply */
	public static class SiteParser implements IParser {
		public byte[] getHealthCheckMsg() { return null; }
		public boolean isSync(byte[] m) { return true; }
		public int getTimeout(byte[] m) { return 0; }
		public String getServiceCode(byte[] m) { return null; }
		public String getRuleID(Message m) { return null; }
		public byte[] setSyncType(byte[] m, int t) { return m; }
		public byte[] setNodeIndex(byte[] m, int i) { return m; }
		public int getNodeIndex(Message m) { return 0; }
		public int getMessageIndex(Message m) { return 0; }
		public int getMessageSequence(Message m) { return 0; }
		public Message inUserProcess(Message m, boolean ack) { return m; }
		public Message outUserProcess(Message m, boolean ack) { return m; }
		public String getGlobalID(Message m, int type) { return null; }
		public boolean isReturn(Message m) { return false; }
		public Message aggMessages(Message r, Message[] m) { return r; }
		public void setHeader(Message m) { }
		public byte[] getHeader() { return null; }
		public boolean isSuccess(Message m) { return true; }
		public void setSystemCode(String c) { }
		public void setProjectName(String p) { }
		public void validate(Message m, boolean req) { }
		public byte[] getErrorMessage() { return null; }
		public byte[] getErrorMessage(Throwable e) { return null; }
		public byte[] getErrorMessage(String r) { return null; }
		public Message getAckMessage(Message m) { return m; }
		public int getConnectorID(Message m) { return 0; }
		public int getTargetingMethod(Message m) { return 0; }
	}

	private final PrintStream stdout = System.out;
	private Object parser;

	@After
	public void restore() {
		System.setOut(stdout);
		DefaultLogger.setLogger(new ConsoleLogger());
		System.clearProperty("RULEDIRECT");
		Common._properties.remove("online.parser.class");
		if (parser != null)
			Common._properties.put("online.parser.class", parser);
	}

	private static ONLINE_LOG log(String now, String gid, String body) {
		ONLINE_LOG log = new ONLINE_LOG();
		log._PROC_DT = now.substring(0, 8);
		log._PROC_STT_ILSI = now;
		log._PROC_CPLT_ILSI = now;
		log._INTF_ID = "UTB6_IF";
		log._GLOB_ID = gid;
		log._SVR_NM = "127.0.0.1";
		log._EAI_MDEL_ID = "UTB6MODEL";
		log._PROC_STEP = "S02";
		log._MSG_ALL = body;
		log._hasMessageLog = body != null;
		log._hasTransactionLog = true;
		return log;
	}

	@Test
	public void viewersPrintLoggedMessageFields() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-deferred.sql");
		TestSupport.runDdl("config/schema-agent.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/agent/util/viewer-fixture.sql");
		System.setProperty("RULEDIRECT", "Y");
		parser = Common._properties.get("online.parser.class");
		Common._properties.put("online.parser.class", SiteParser.class.getName());

		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String day = now.substring(0, 8);
		File file = new File(Common.replaceEnv(Common.getProperty("online.log.message.path")) + day, "UTB6_IF.dat");
		file.delete();
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("delete from LOG_REALTIME" + day.substring(6) + " where integrationServiceId = 'UTB6_IF'");
		}
		String gid = "UTB6-" + System.nanoTime();
		LogHandler handler = new LogHandler();
		ONLINE_LOG first = log(now, gid + "a", "0001alpha ");
		ONLINE_LOG second = log(now, gid + "b", "0002beta  ");
		handler.log(first);
		handler.log(second);
		handler.log(log(now, gid + "c", null)); // a transaction row whose message was not logged
		for (int i = 0; i < 50 && !(file.isFile() && new String(Files.readAllBytes(file.toPath())).contains(gid + "b")); i++)
			Thread.sleep(100);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		DefaultLogger.setLogger(new ConsoleLogger());
		OnlineMessageViewer.parseArguments(new String[] { "-i", "UTB6_IF", "-g", second._GLOB_ID, "-d", day, "-s", "S02", "-n",
				String.valueOf(second._MESSAGE_SEQUENCE) });
		new OnlineMessageViewer().execute();
		String viewed = out.toString();
		assertTrue(viewed, viewed.contains("id:0002\nname:beta  \n0002beta  \n"));

		out.reset();
		OnlineMessageViewer2.parseArguments(new String[] { "-d", day });
		new OnlineMessageViewer2().execute();
		System.out.flush();
		String checked = out.toString();
		// only the row without a logged message is reported
		assertEquals(checked, 1, checked.split("UTB6_IF:S02\\[").length - 1);
		assertTrue(checked, checked.contains("UTB6_IF:S02[message doesn't exist]"));
	}
}
