package com.galtetia.util.dfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtetia.agent.deferred.Manager;
import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.deferred.BWJobTask;
import com.galtetia.bw.host.HostExample;
import com.galtetia.common.TestSupport;
import com.galtetia.common.util.SeedManager;
import com.vitria.fc.object.HostLink;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

/**
 * NumberingController, started as its own process beside the host example (whose stand-in it reaches),
 * finds the deferred manager of this host (DFDDomain row of ism_code), lists its job through the manager
 * the host example binds and numbers the job's source rows on the source system's MariaDB
 * (numbering-fixture.sql): the unnumbered rows get today's date and the sequence after the day's max.
 */
public class NumberingControllerTest {

	private static final String MGR = "UTN_M";

	private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

	@Before
	public void fixture() throws Exception {
		BWTestSupport.init();
		System.setProperty("RULEDIRECT", "Y");
		for (String schema : new String[] { "rule", "deferred", "bw", "utiladmin" })
			TestSupport.runDdl("config/schema-" + schema + ".sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/util/dfd/numbering-fixture.sql");
		try (Connection c = TestSupport.connect()) {
			PreparedStatement ps = c.prepareStatement("update Application set AppUserPwd = ? where ApplicationID = 'UTN_DBAPP'");
			ps.setString(1, SeedManager.applPassword("e", "ism"));
			ps.executeUpdate();
			c.createStatement().executeUpdate("DELETE FROM dfd_bpo WHERE MANAGER = '" + MGR + "'");
		}
	}

	@Test
	public void rowsAreNumberedByNumberingControllerOfItsOwnProcess() throws Exception {
		String domain = InetAddress.getLocalHost().getHostName() + ":" + MGR;
		try (Connection c = TestSupport.connect()) {
			PreparedStatement ps = c.prepareStatement("insert ignore into ism_code(codegroupname, codename) values('DFDDomain', ?)");
			ps.setString(1, domain);
			ps.executeUpdate();
			ps = c.prepareStatement("REPLACE INTO dfd_bpo (RULEID, STATUS, BIZ_DATE, CURRENT_SEQUENCE, INTERVAL_VALUE, MANAGER) VALUES ('UTN_DFD', 0, ?, '0', 5, ?)");
			ps.setString(1, today);
			ps.setString(2, MGR);
			ps.executeUpdate();
		}
		HostExample.bindManager(MGR);
		HostExample.bindRepository(); // the rule channel of the controller's rule-change subscriber
		ServerSocket link = HostExample.link();
		Process numbering = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-DRULEDIRECT=Y",
				"-D" + HostLink.PROPERTY + "=127.0.0.1:" + link.getLocalPort(), "-cp", System.getProperty("java.class.path"),
				BWTestSupport.class.getName(), NumberingController.class.getName()).inheritIO().start();
		try (Connection c = TestSupport.connect()) {
			for (int i = 0; i < 300 && unnumbered(c) > 0; i++)
				Thread.sleep(100);
			ResultSet rs = c.createStatement().executeQuery("select id, seq, dt from utn_src order by id");
			for (int id = 1; id <= 3; id++) {
				assertTrue(rs.next());
				assertEquals("row " + id + " numbered", id, rs.getInt(2));
				assertEquals(today, rs.getString(3));
			}
		} finally {
			numbering.destroy();
			link.close();
			try (Connection c = TestSupport.connect()) {
				PreparedStatement ps = c.prepareStatement("delete from ism_code where codename = ?");
				ps.setString(1, domain);
				ps.executeUpdate();
			}
		}
	}

	/**
	 * The host example's process port hands the manager the job's sequence type (a number), so a job whose sequence
	 * reached its max (init condition 3) starts again from 0 on the next date.
	 */
	@Test
	public void jobAtItsMaxSequenceStartsAgainFromZeroOnTheNextDate() throws Exception {
		try (Connection c = TestSupport.connect()) {
			PreparedStatement ps = c.prepareStatement("update utn_src set seq = id, dt = ?");
			ps.setString(1, today);
			ps.executeUpdate();
		}
		HostExample.bindManager(MGR);
		HostExample.bindNode("UTN_SYS", new HostExample.RDBMSComponent());
		BWJobTask task = new BWJobTask(interval -> { });
		task.setJobId("UTN_MAX");
		task.setManagerName(MGR);
		task.setManager(Manager.getInstance(MGR));
		task.run();

		Calendar next = Calendar.getInstance();
		next.add(Calendar.DATE, 1);
		try (Connection c = TestSupport.connect()) {
			ResultSet rs = c.createStatement().executeQuery("select count(*) from utn_tgt");
			rs.next();
			assertEquals("rows moved", 3, rs.getInt(1));
			rs = c.createStatement().executeQuery("SELECT CURRENT_SEQUENCE, BIZ_DATE FROM dfd_bpo WHERE RULEID = 'UTN_MAX'");
			assertTrue(rs.next());
			assertEquals("0", rs.getString(1));
			assertEquals(new SimpleDateFormat("yyyyMMdd").format(next.getTime()), rs.getString(2));
			assertFalse(rs.next());
		}
	}

	private static int unnumbered(Connection c) throws Exception {
		ResultSet rs = c.createStatement().executeQuery("select count(*) from utn_src where seq = 0");
		rs.next();
		return rs.getInt(1);
	}
}
