package com.galtetia.batch.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtetia.common.TestSupport;
import com.galtetia.log.batch.db.BatchJobStatusCache;
import com.galtetia.log.batch.db.LogBatchDetailDao;
import com.galtetia.log.entity.batch.JobParameterRecord;
import com.galtetia.log.entity.batch.LogBatchDetail_H;
import com.galtetia.rule.entity.IntegrationService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/** LogAction and BatchLogger write the batch log rows of one job. */
public class BatchLogTest {

	@Test
	public void jobEventsLandInLogTables() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-batch.sql");
		String jobId = "UTB3" + System.currentTimeMillis();

		IntegrationService service = new IntegrationService("UTB3RULE", "", "N", "N", "B", "");
		LogAction la = new LogAction(jobId, service, "ut");
		la.logStart();
		la.logTotalCount(5);
		la.logDetail("ut", LogAction.PRE_START_STRING, "JOB_MGR_TASK", 0, 1, -1, null, false);
		la.logComplete(false, 4, 1, null, "src.txt", "tgt.txt", "/in", "/out", -1);

		try (Connection c = TestSupport.connect()) {
			PreparedStatement ps = c.prepareStatement(
					"select integrationserviceid, successcount, failurecount, totalcount, sendfilename, recvfilename, recvfilepath, isjobfinished, endtime from log_batch where batchid = ?");
			ps.setString(1, jobId);
			ResultSet rs = ps.executeQuery();
			rs.next();
			assertEquals("UTB3RULE", rs.getString(1));
			assertEquals(4, rs.getLong(2));
			assertEquals(1, rs.getLong(3));
			assertEquals(5, rs.getLong(4));
			assertEquals("src.txt", rs.getString(5));
			assertEquals("tgt.txt", rs.getString(6));
			assertEquals("/out", rs.getString(7));
			assertEquals("Y", rs.getString(8));
			assertNotNull(rs.getString(9));
		}

		LogBatchDetail_H[] details = LogBatchDetailDao.getInstance().findByBatchId(jobId);
		assertEquals(1, details.length);
		assertEquals(LogAction.PRE_START_STRING, details[0].getModelProcessContent());
		assertEquals("JOB_MGR_TASK", details[0].getModelComponentName());
		assertEquals("S", details[0].getResultCode());
		assertEquals(1, details[0].getBatchRprocNumber());

		// job id registry: register, finish, read back
		BatchLogger logger = BatchLogger.getInstance();
		JobParameterRecord record = new JobParameterRecord();
		record.batchId = jobId;
		record.batchAgentId = "agent1";
		record.integrationServiceId = "UTB3RULE";
		record.preTaskParameter = "A=1&B=2";
		logger.registNewJob(record);
		record.eventType = 3;
		record.isSuccess = "S";
		record.totalCount = 5;
		logger.logToDB(record);
		JobParameterRecord back = logger.getBTCH_JOB_ID_MNG(jobId);
		assertEquals("S", back.isSuccess);
		assertEquals(5, back.totalCount);
		assertEquals("2", com.galtetia.batch.util.JobUtil.getParameters(jobId).get("B"));
	}

	/** A job status that cannot be read comes back as null, not as a status of zero steps. */
	@Test
	public void failedStatusReadIsNotZeroSteps() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-batch.sql");
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("rename table batchjobstatus to batchjobstatus_ut");
			try {
				assertNull(new BatchJobStatusCache().get("UTB3S"));
			} finally {
				st.execute("rename table batchjobstatus_ut to batchjobstatus");
			}
		}
	}

	@Test
	public void startIsLoggedWhenTemplateIsMissing() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-batch.sql");
		String jobId = "UTB3N" + System.currentTimeMillis();
		IntegrationService service = new IntegrationService("UTB3RULE", "UTB3_NOTPL", "N", "N", "B", "");
		service.setSystemIds(new String[] { "UTB3_SRC", "UTB3_TGT" });
		System.setProperty("RULEDIRECT", "Y");
		try {
			new LogAction(jobId, service, "ut").logStart(false, 0);
		} finally {
			System.clearProperty("RULEDIRECT");
		}

		try (Connection c = TestSupport.connect()) {
			PreparedStatement ps = c.prepareStatement("select appid from log_batch where batchid = ?");
			ps.setString(1, jobId);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			assertEquals("unknown", rs.getString(1));
		}
	}
}
