package com.galtetia.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

import com.galtetia.common.TestSupport;
import com.galtetia.common.logger.DefaultLogger;

/**
 * T5: Simulator splits an interface log file per processing step (-c s) and finds one message by
 * global id (-c g).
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
}
