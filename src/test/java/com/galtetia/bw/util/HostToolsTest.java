package com.galtetia.bw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtetia.bw.BWTestSupport;
import com.vitria.fc.directory.DirBServ;
import com.vitria.fc.directory.DirLib;
import com.vitria.modeling.common.AdminLib;

import javax.naming.directory.DirContext;

import org.junit.Test;

/** W7: the host tools work on the stand-in's directory: a project is started, a server entry's IOR cleared. */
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
}
