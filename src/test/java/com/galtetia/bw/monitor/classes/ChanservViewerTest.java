package com.galtetia.bw.monitor.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.host.HostExample;
import com.vitria.fc.meta.MetaLib;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.EventLib;
import com.vitria.jct.QueuePublisher;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

/** ChanservViewer as its own process. */
public class ChanservViewerTest {

	/** "ChanservViewer -q -p <queue> -d <dir>" saves a queue's events, from its first, to the directory and purges them. */
	@Test
	public void purgeSavesTheEventsToTheDirectory() throws Exception {
		BWTestSupport.init();
		QueuePublisher pub = ChanFlowLib.queuePublisher("/Queues/W7CV/Q1", "W7CV", false);
		pub.startEvents();
		for (String m : new String[] { "a", "b", "c" })
			pub.push(EventLib.createEventFromJavaObjects(MetaLib.getEventDef("IDL:vtEvents/byteArrayEventInterface:1.0#byteArrayEvent"), new Object[] { m.getBytes() }));
		File dir = Files.createTempDirectory("w7cv").toFile();
		ServerSocket link = HostExample.link();
		try {
			Process p = BWTestSupport.start(link, ChanservViewer.class.getName(), "-b", "W7CV", "-q", "-p", "/Queues/W7CV/Q1", "-d", dir.getPath());
			assertEquals(0, p.waitFor());
		} finally {
			link.close();
		}
		assertEquals(0, ChanFlowLib.resolveQueue("/Queues/W7CV/Q1").info().numEvents);
		String saved = new String(Files.readAllBytes(new File(dir, "Q1.1.3.dat").toPath()));
		assertTrue(saved, saved.contains("EID\u001e1") && saved.contains("EID\u001e3"));
	}

	/** "ChanservViewer -c" shows the channel server of each BServ, here the host example's. */
	@Test
	public void chanservOfTheExamplesBServIsShown() throws Exception {
		BWTestSupport.init();
		HostExample.bindBServ();
		ServerSocket link = HostExample.link();
		try {
			Process p = BWTestSupport.command(link, ChanservViewer.class.getName(), "-c").redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			assertEquals(out, 0, p.waitFor());
			assertTrue(out, out.matches("(?s).*\n/Servers/ISM +[0-9]+ +[0-9]+ .*"));
		} finally {
			link.close();
		}
	}

	/** "EventPublisher -d <dir>" publishes the events ChanservViewer saved to the directory again, to the queue of each file. */
	@Test
	public void eventsSavedToTheDirectoryArePublishedAgain() throws Exception {
		BWTestSupport.init();
		QueuePublisher pub = ChanFlowLib.queuePublisher("/Queues/W7EP/W7EPQ", "W7EP", false);
		pub.startEvents();
		for (String m : new String[] { "a", "b" })
			pub.push(EventLib.createEventFromJavaObjects(MetaLib.getEventDef("IDL:vtEvents/byteArrayEventInterface:1.0#byteArrayEvent"), new Object[] { m.getBytes() }));
		File dir = Files.createTempDirectory("w7ep").toFile();
		ServerSocket link = HostExample.link();
		try {
			assertEquals(0, BWTestSupport.start(link, ChanservViewer.class.getName(), "-b", "W7EP", "-q", "-p", "/Queues/W7EP/W7EPQ", "-d", dir.getPath()).waitFor());
			assertEquals(0, BWTestSupport.start(link, EventPublisher.class.getName(), "-d", dir.getPath()).waitFor());
		} finally {
			link.close();
		}
		assertEquals(2, ChanFlowLib.resolveQueue("/Queues/W7EP/W7EPQ").info().numEvents);
	}
}
