package com.galtetia.bw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.host.HostExample;
import com.vitria.fc.directory.DirBServ;
import com.vitria.fc.directory.DirLib;
import com.vitria.modeling.common.AdminLib;

import java.net.ServerSocket;

import javax.naming.directory.DirContext;

import org.junit.Test;

/**
 * W7: the host tools work on the stand-in's directory: a project is started, a server entry's IOR cleared, and
 * "ProjectUtil -c s" started as its own process sets a property of the project the host example enters in its directory.
 */
public class HostToolsTest {

	@Test
	public void projectStartsAndServerIorIsCleared() throws Exception {
		BWTestSupport.init();
		DirContext dir = DirLib.createInitialContext();
		dir.createSubcontext("/Projects/W7P");
		dir.createSubcontext("/Projects/W7P/1.0");
		dir.rebind("/Servers/W7BS", new DirBServ("IOR:W7"));

		new AdminUtil().startProjects(new String[] { "/Projects/W7P/1.0" }, 5000);
		assertTrue(AdminLib.isProjectRunning(dir, "/Projects/W7P/1.0"));

		IORUtil.main(new String[] { "-c", "c", "-e", "/Servers/W7BS" });
		assertEquals("IOR:01000000010000000000000000000000", ((DirBServ) dir.lookup("/Servers/W7BS")).getCorbaIor());
	}

	@Test
	public void projectPropertySetFromAnotherProcessIsInTheExamplesDirectory() throws Exception {
		BWTestSupport.init();
		HostExample.bindRuntime("W7PRJ");
		ServerSocket link = HostExample.link(); // the host example serves its stand-in to the tools' processes
		try {
			Process p = BWTestSupport.start(link, ProjectUtil.class.getName(), "-c", "s", "-p", "/Projects/W7PRJ/1.0", "-n", "ism.process", "-v", "W7VALUE");
			assertEquals(0, p.waitFor());
		} finally {
			link.close();
		}
		byte[] data = (byte[]) DirLib.createInitialContext().getAttributes("/Projects/W7PRJ/1.0/ProjectData").get("vtserializeddata").get();
		assertTrue(new String(data), new String(data).contains("VALUE=\"W7VALUE\""));
	}
}
