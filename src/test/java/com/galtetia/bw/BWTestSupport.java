package com.galtetia.bw;

import com.galtetia.common.TestSupport;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;
import com.vitria.fc.object.HostLink;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts a bw test behind the licence check, with the console logger the programs set up in Common.init(). */
public final class BWTestSupport {

	private BWTestSupport() {
	}

	public static synchronized void init() throws Exception {
		TestSupport.init();
		DefaultLogger.createLogger(ConsoleLogger.class.getName());
	}

	/** A program's start in a JVM of its own, behind the licence check: the main of the class named first. */
	public static void main(String[] args) throws Exception {
		init();
		Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
	}

	/** Starts a program in a JVM of its own whose stand-in is the one this JVM serves (HostExample.link). */
	public static Process start(ServerSocket link, String... args) throws Exception {
		return command(link, args).inheritIO().start();
	}

	/** That start, for a test that reads the program's output. */
	public static ProcessBuilder command(ServerSocket link, String... args) {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-D" + HostLink.PROPERTY + "=127.0.0.1:" + link.getLocalPort(), BWTestSupport.class.getName()));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd);
	}
}
