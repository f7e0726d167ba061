package com.galtetia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galtetia.common.database.DBCommon;

import org.junit.Test;

public class StartTest {

	@Test
	public void loadsConfigBehindLicenceCheck() throws Exception {
		TestSupport.init();
		assertEquals("config/ism.xml", System.getProperty("ism.conf"));
		assertEquals("repository", Common.getProperty("rule.db.resource"));
		DBCommon db = Common.getResourceDB(Common.getProperty("rule.db.resource"));
		assertNotNull(db);
		assertEquals("ism", db._USER);
	}
}
