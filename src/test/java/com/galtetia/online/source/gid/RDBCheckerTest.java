package com.galtetia.online.source.gid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.galtetia.common.TestSupport;
import com.galtetia.online.source.gid.exception.GIDCheckException;

/**
 * The online duplicate guard: a GID is taken once a day, the second time it is refused as a
 * duplicate (1007).
 */
public class RDBCheckerTest {

	@Test
	public void refusesGidSeenTheSameDay() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-deferred.sql");
		String gid = "GIDTEST-" + System.nanoTime();
		GIDChecker checker = new RDBChecker();
		checker.checkGID(gid);
		try {
			checker.checkGID(gid);
			fail("a GID seen today must be refused");
		} catch (GIDCheckException e) {
			assertEquals(1007, e.getErrorCode());
		}
	}
}
