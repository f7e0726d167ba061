package com.galtetia.util.scheduler;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

import com.galtetia.common.TestSupport;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;

/**
 * A3: BatchScheduler picks up a stored simple schedule, Quartz fires it, the job runs BatchAgent
 * for the schedule's rule and records the run in scheduleexecution.
 */
public class BatchSchedulerTest {

	@Test
	public void storedScheduleRunsAndIsRecorded() throws Exception {
		TestSupport.init();
		DefaultLogger.createLogger(ConsoleLogger.class.getName());
		Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "ism", "ism");
		for (String ddl : new String(Files.readAllBytes(new File("config/schema-utiladmin.sql").toPath())).replaceAll("--[^\n]*", "").split(";"))
			if (ddl.trim().length() > 0) c.createStatement().execute(ddl);

		String id = "UT_SCH" + (System.currentTimeMillis() % 100000000L);
		PreparedStatement ps = c.prepareStatement("insert into schedule(scheduleid, ruleid, schedulename, expression, scheduletype, rerun, synchronous,"
				+ " lastupdated, jobtype, reruninterval, repeatcount, status) values(?, 'UT_SCH_RULE', 'test', '1', 'S', 'N', 'N', '20260101000000000', 'M', 'SC', 1, 'R')");
		ps.setString(1, id);
		ps.executeUpdate();

		Thread scheduler = new Thread(new BatchScheduler());
		scheduler.setDaemon(true);
		scheduler.start();
		int runs = 0;
		try {
			ps = c.prepareStatement("select count(*) from scheduleexecution where scheduleid = ? and ruleid = 'UT_SCH_RULE'");
			ps.setString(1, id);
			for (int i = 0; i < 60 && runs == 0; i++) {
				Thread.sleep(500);
				ResultSet rs = ps.executeQuery();
				rs.next();
				runs = rs.getInt(1);
			}
		} finally {
			BatchScheduler.shutdownRequested = true;
			ps = c.prepareStatement("delete from schedule where scheduleid = ?");
			ps.setString(1, id);
			ps.executeUpdate();
			c.close();
		}
		assertTrue("schedule " + id + " did not run", runs > 0);
	}
}
