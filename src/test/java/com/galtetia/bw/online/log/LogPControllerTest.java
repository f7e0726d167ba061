package com.galtetia.bw.online.log;

import static org.junit.Assert.assertEquals;

import com.galtetia.bw.BWTestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** LogPController does not hand out the prefix of a log subscriber that its process file names and that still runs. */
public class LogPControllerTest {

	@Test
	public void runningSubscribersPrefixIsSkipped() throws Exception {
		BWTestSupport.init();
		File home = Files.createTempDirectory("w4lp").toFile();
		new File(home, "bin").mkdirs();
		Process running = new ProcessBuilder("bash", "-c", "exec -a QueueSub sleep 60").start();
		try {
			Files.write(new File(home, "bin/.log.pid").toPath(), (running.pid() + " 1\n").getBytes());
			System.setProperty("ISM_HOME", home.getPath()); // the environment LogPController reads
			assertEquals(2, new LogPController().getPrefix());
		} finally {
			running.destroy();
		}
	}
}
