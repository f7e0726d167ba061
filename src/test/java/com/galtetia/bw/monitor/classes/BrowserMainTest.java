package com.galtetia.bw.monitor.classes;

import static org.junit.Assert.assertEquals;

import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.host.HostExample;
import com.vitria.fc.meta.MetaLib;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.EventLib;
import com.vitria.jct.QueuePublisher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** "BrowserMain <queue>" as its own process shows the queue's events, ten a browse, none left out, also one published after it caught up. */
public class BrowserMainTest {

	@Test(timeout = 60000)
	public void everyEventOfTheQueueIsShown() throws Exception {
		BWTestSupport.init();
		QueuePublisher pub = ChanFlowLib.queuePublisher("/Queues/W7BM/Q1", "W7BM", false);
		pub.startEvents();
		List<String> published = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			pub.push(EventLib.createEventFromJavaObjects(MetaLib.getEventDef("IDL:vtEvents/byteArrayEventInterface:1.0#byteArrayEvent"), new Object[] { ("m" + i).getBytes() }));
			published.add(String.valueOf(i));
		}
		ServerSocket link = HostExample.link();
		Process p = BWTestSupport.command(link, BrowserMain.class.getName(), "/Queues/W7BM/Q1").redirectErrorStream(true).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
			List<String> shown = new ArrayList<String>();
			for (String line; !shown.contains("13") && (line = out.readLine()) != null;)
				if (line.startsWith("+ EVENT ID") && shown.add(line.split(" +")[5]) && shown.size() == 12) {
					Thread.sleep(1500); // empty browses at the end of the queue, then one more event
					pub.push(EventLib.createEventFromJavaObjects(MetaLib.getEventDef("IDL:vtEvents/byteArrayEventInterface:1.0#byteArrayEvent"), new Object[] { "m13".getBytes() }));
					published.add("13");
				}
			assertEquals(published, shown);
		} finally {
			p.destroy();
			link.close();
		}
	}
}
