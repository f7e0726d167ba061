package com.galtetia.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

import com.galtetia.agent.util.OnlineMessageViewerTest;
import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.online.log.LogHandler;
import com.galtetia.online.log.ONLINE_LOG;

/**
 * Simulator splits an interface log file per processing step (-c s) and finds one message by
 * global id (-c g); MessageLogViewer prints the message the online log wrote for a global id.
 */
public class SimulatorTest {

	@Test
	public void splitsAndFindsMessage() throws Exception {
		TestSupport.init();

		File dir = new File(System.getProperty("java.io.tmpdir"), "ut-sim-" + System.nanoTime());
		dir.mkdirs();
		String gid1 = "GID000000000000000000000000001X";
		String gid2 = "GID000000000000000000000000002X";
		FileWriter w = new FileWriter(new File(dir, "IF00000001_20260101.dat"));
		w.write("20260101|120000|IF00000001|R01|" + gid1 + "|request one\n"
				+ "20260101|120001|IF00000001|S02|" + gid1 + "|sent one\n"
				+ "20260101|120002|IF00000001|S02|" + gid2 + "|sent two\n");
		w.close();

		Simulator.main(new String[] { "-c", "s", "-d", dir.getPath() });
		File s02 = new File(dir, "IF00000001_20260101.dat.S02");
		assertEquals(gid1 + ",sent one\n" + gid2 + ",sent two\n", new String(Files.readAllBytes(s02.toPath())));

		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		DefaultLogger.setTarget("stdout", "1m", 1);
		try {
			Simulator.main(new String[] { "-c", "g", "-d", dir.getPath(), "-i", "IF00000001", "-s", "S02", "-g", gid2 });
		} finally {
			System.setOut(out);
			DefaultLogger.setTarget("stdout", "1m", 1);
		}
		assertTrue(captured.toString(), captured.toString().contains("return message : [sent two]"));
	}

	@Test(timeout = 20000)
	public void splitEndsAtATruncatedLastRecord() throws Exception {
		TestSupport.init();
		File dir = Files.createTempDirectory("ut-simcut").toFile();
		String gid = "GID000000000000000000000000003X";
		FileWriter w = new FileWriter(new File(dir, "IF00000001_20260102.dat"));
		w.write("20260102|120000|IF00000001|R01|" + gid + "|request three\n20260102|1200");
		w.close();

		Simulator.main(new String[] { "-c", "s", "-d", dir.getPath() });
		File r01 = new File(dir, "IF00000001_20260102.dat.R01");
		assertEquals(gid + ",request three\n", new String(Files.readAllBytes(r01.toPath())));
	}

	@Test
	public void viewerPrintsLoggedMessage() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-deferred.sql");
		TestSupport.runDdl("config/schema-agent.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/agent/util/viewer-fixture.sql");
		System.setProperty("RULEDIRECT", "Y");
		Object parser = Common._properties.get("online.parser.class");
		Common._properties.put("online.parser.class", OnlineMessageViewerTest.SiteParser.class.getName());
		try {
			String now = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
			String day = now.substring(0, 8);
			ONLINE_LOG log = new ONLINE_LOG();
			log._PROC_DT = day;
			log._PROC_STT_ILSI = now;
			log._PROC_CPLT_ILSI = now;
			log._INTF_ID = "UTB6_IF";
			log._GLOB_ID = "UTT5-" + System.nanoTime();
			log._SVR_NM = "127.0.0.1";
			log._EAI_MDEL_ID = "UTB6MODEL";
			log._PROC_STEP = "S02";
			log._MSG_ALL = "0001alpha ";
			log._hasMessageLog = true;
			log._hasTransactionLog = true;
			new LogHandler().log(log);
			File file = new File(Common.replaceEnv(Common.getProperty("online.log.message.path")) + day, "UTB6_IF.dat");
			for (int i = 0; i < 50 && !(file.isFile() && new String(Files.readAllBytes(file.toPath())).contains(log._GLOB_ID)); i++)
				Thread.sleep(100);

			File target = File.createTempFile("ut-msglog", ".txt");
			MessageLogViewer.main(new String[] { "-i", "UTB6_IF", "-g", log._GLOB_ID, "-d", day, "-s", "S02", "-t", target.getPath() });
			assertEquals("[S02][0001alpha ]\n", new String(Files.readAllBytes(target.toPath())));
		} finally {
			System.clearProperty("RULEDIRECT");
			Common._properties.remove("online.parser.class");
			if (parser != null)
				Common._properties.put("online.parser.class", parser);
		}
	}
}
