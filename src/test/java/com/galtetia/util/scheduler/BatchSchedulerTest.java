package com.galtetia.util.scheduler;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Test;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

import com.galtetia.common.TestSupport;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

/**
 * BatchScheduler picks up a stored simple schedule, Quartz fires it, the job runs BatchAgent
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

	/** A failed cron schedule with a scheduled rerun is registered again with its cron trigger. */
	@Test
	public void rerunKeepsCronTrigger() throws Exception {
		TestSupport.init();
		Properties p = new Properties();
		p.setProperty("org.quartz.scheduler.instanceName", "UT_RERUN");
		p.setProperty("org.quartz.threadPool.threadCount", "1");
		final Scheduler sched = new StdSchedulerFactory(p).getScheduler();
		try {
			Schedule s = new Schedule();
			s.id = "UT_CRON";
			s.scheduleType = "C";
			s.synchronous = "N";
			s.rerun = "Y";
			s.reruninterval = "SC";
			String host = Utility.getHostName();
			sched.scheduleJob(JobBuilder.newJob(ComplexScheduleJob.class).withIdentity(s.id, host).build(), TriggerBuilder.newTrigger()
					.withIdentity(s.id, host).withSchedule(CronScheduleBuilder.cronSchedule("0 0 0 1 1 ? 2099")).build());
			JobExecutionContext context = (JobExecutionContext) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] { JobExecutionContext.class }, (proxy, m, args) -> "getScheduler".equals(m.getName()) ? sched : null);

			ScheduleJob.reregisterSchedule(context, s);

			assertTrue(sched.getTrigger(TriggerKey.triggerKey(s.id, host)) instanceof CronTrigger);
		} finally {
			sched.shutdown();
		}
	}
}
