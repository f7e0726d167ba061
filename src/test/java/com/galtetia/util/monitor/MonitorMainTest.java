package com.galtetia.util.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Test;

import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.util.monitor.hibernate.MbservHome;
import com.galtetia.util.monitor.hibernate.MchanservHome;
import com.galtetia.util.monitor.hibernate.MconnectorHome;
import com.galtetia.util.monitor.hibernate.MdtransactionHome;
import com.galtetia.util.monitor.hibernate.MjbossHome;
import com.galtetia.util.monitor.hibernate.MprojectHome;
import com.galtetia.util.monitor.hibernate.MqueueHome;
import com.galtetia.util.monitor.hibernate.MtransactionHome;
import com.galtetia.util.monitor.hibernate.SystemData;
import com.galtetia.util.monitor.hibernate.SystemdataHome;
import com.galtetia.util.monitor.impl.ServiceMonitor;
import com.galtetia.util.monitor.notify.TransportObject;
import com.galtetia.util.monitor.subscriber.EventListener;
import com.galtetia.util.monitor.subscriber.TCPSub;

/**
 * MonitorMain runs a ProcessMonitor whose script reports the process down; the alert reaches
 * a TCPSub subscriber over the TCP notifier, the file notifier's error file and dash_err_msg.
 */
public class MonitorMainTest {

	@Test
	public void processDownAlertReachesNotifiers() throws Exception {
		TestSupport.init();
		DefaultLogger.createLogger(ConsoleLogger.class.getName());
		Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "ism", "ism");
		for (String ddl : new String(Files.readAllBytes(new File("config/schema-utiladmin.sql").toPath())).replaceAll("--[^\n]*", "").split(";"))
			if (ddl.trim().length() > 0) c.createStatement().execute(ddl);

		File dir = Files.createTempDirectory("monitor").toFile();
		File script = new File(dir, "ua_down_" + System.nanoTime() + ".sh");
		write(script, "case \"$1\" in check) exit 1 ;; esac\n");
		File conf = new File(dir, "monitor.xml");
		write(conf, "<monitor><common><log class=\"" + ConsoleLogger.class.getName() + "\" level=\"2\" file=\"" + dir + "/monitor.log\"/></common>"
				+ "<resources><db type=\"6\"><jdbc type=\"4\"><master host=\"127.0.0.1\" port=\"3306\"/><sid>test</sid></jdbc>"
				+ "<user>ism</user><password>ism</password></db></resources>"
				+ "<monitors><monitor name=\"process\" class=\"com.galtetia.util.monitor.impl.ProcessMonitor\" enabled=\"true\">"
				+ "<interval>1</interval><loopcount>0</loopcount><include>" + script + "</include><alertid>PROCESS_DOWN</alertid></monitor></monitors>"
				+ "<alerts><alert id=\"PROCESS_DOWN\" listen=\"true\"><component>PROCESS</component><type>process</type><description>down</description>"
				+ "<severity>1</severity><thresholdtype>CUSTOM</thresholdtype><threshold>0</threshold><valuetype>VALUE</valuetype>"
				+ "<target type=\"2\">COMMON</target><duration>0</duration></alert></alerts>"
				+ "<notifiers><notifier name=\"file\" class=\"com.galtetia.util.monitor.notify.FileNotifier\" autostart=\"true\">"
				+ "<property name=\"directory\" value=\"" + dir + "\"/><property name=\"errorfile\" value=\"error.log\"/>"
				+ "<property name=\"warnfile\" value=\"warn.log\"/><property name=\"size\" value=\"1m\"/></notifier>"
				+ "<notifier name=\"tcp\" class=\"com.galtetia.util.monitor.notify.TCPNotifier\" autostart=\"true\"><tcp host=\"127.0.0.1\" port=\"17121\"/></notifier>"
				+ "<notifier name=\"db\" class=\"com.galtetia.util.monitor.notify.DBNotifier\" autostart=\"true\"><property name=\"resource\" value=\"repository\"/></notifier>"
				+ "</notifiers><servers><server host=\"127.0.0.1\" port=\"17121\"/></servers></monitor>");
		System.setProperty("monitor.conf", conf.getPath());

		MonitorMain.main(new String[0]);

		final List events = new Vector();
		final TCPSub sub = new TCPSub(new EventListener() {
			public void onEvent(TransportObject event) {
				events.add(event);
			}
		});
		Thread subscriber = new Thread(new Runnable() {
			public void run() {
				sub.runWorkers();
			}
		});
		subscriber.setDaemon(true);
		subscriber.start();

		TransportObject alert = null;
		for (int i = 0; i < 100 && alert == null; i++) {
			Thread.sleep(200);
			for (int j = 0; j < events.size(); j++) {
				TransportObject e = (TransportObject) events.get(j);
				if (script.getPath().equals(e.getValue("error component name")))
					alert = e;
			}
		}
		ISMMonitor.shutdown = true;
		assertTrue("no alert over TCP", alert != null);
		assertTrue("process is not running".equals(alert.getValue("message")));

		String written = new String(Files.readAllBytes(new File(dir, "error.log").toPath()));
		assertTrue(written, written.contains("process is not running"));

		PreparedStatement ps = c.prepareStatement("select count(*) from dash_err_msg where err_comp = 'PROCESS' and err_msg like ?");
		ps.setString(1, script.getPath() + "%");
		ResultSet rs = ps.executeQuery();
		rs.next();
		assertTrue(rs.getInt(1) > 0);
		c.close();
	}

	/**
	 * ServiceMonitor, window opened yesterday: failed batches of two servers written today are
	 * each alerted once, under their own server, and not again on the next run.
	 */
	@Test
	public void serviceMonitorAlertsEachFailedBatchWithItsServer() throws Exception {
		TestSupport.init();
		DefaultLogger.createLogger(ConsoleLogger.class.getName());
		TestSupport.runDdl("config/schema-batch.sql");
		Common.addResourceDB("DB99", Common.getResourceDB("repository"));
		String empty = Files.createTempDirectory("svcmon").toString();
		Common.setProperty("batch.fetch.path", empty);
		Common.setProperty(Common._KEY_DFD_FETCH_PATH, empty);
		String tag = "UT_SVC" + System.nanoTime() % 100000000L;
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String ended = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis() - 30000));
		Connection c = TestSupport.connect();
		for (String srv : new String[] { "A", "B" }) {
			PreparedStatement ps = c.prepareStatement("insert into log_batch(batchid, integrationserviceid, processdate, endtime, servername, isjobfinished)"
					+ " values(?, ?, ?, ?, ?, 'E')");
			ps.setString(1, tag + srv);
			ps.setString(2, tag + srv);
			ps.setString(3, today);
			ps.setString(4, ended);
			ps.setString(5, "SRV_" + srv);
			ps.executeUpdate();
			ps = c.prepareStatement("insert into logbatchdetail(batchid, batchserialnumber, appid, processmessagetime, errorcode, errorcontents)"
					+ " values(?, 1, 'JOB_MGR_TASK', ?, '100', 'failed')");
			ps.setString(1, tag + srv);
			ps.setString(2, ended);
			ps.executeUpdate();
		}
		c.close();

		final List alerts = new Vector();
		ServiceMonitor monitor = new ServiceMonitor() {
			{
				lastUpdated = System.currentTimeMillis() - 24L * 60 * 60 * 1000;
			}

			public void alert(String component, String target, Object value, int type, boolean recovered, String message, String host) {
				if (target.startsWith(tag))
					alerts.add(target + "@" + host);
			}
		};
		monitor.monitor();
		monitor.monitor();
		assertEquals("[" + tag + "A@SRV_A, " + tag + "B@SRV_B]", new TreeSet(alerts).toString());
		assertEquals(2, alerts.size());
	}

	/** A clearAndAdd that fails on a duplicate system id leaves no lock behind for the next one. */
	@Test
	public void systemdataClearAndAddAfterFailedSave() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-utiladmin.sql");
		SystemData a = new SystemData();
		a.setSystemid("UT_SYS_A");
		SystemData twin = new SystemData();
		twin.setSystemid("UT_SYS_A");
		SystemdataHome home = new SystemdataHome();
		try {
			home.clearAndAdd(Arrays.asList(a, twin));
		} catch (RuntimeException expected) {
		}
		home.clearAndAdd(Arrays.asList(a));
		assertNotNull(home.get("UT_SYS_A"));
	}

	/** The list() of each monitor table's Home returns both of two rows, in key order. */
	@Test
	public void homesListTwoRowsInKeyOrder() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-utiladmin.sql");
		String[] tables = { "mbserv(pbserv)", "mchanserv(phost, pbserv)", "mconnector(prunhost, pname, pconnectorname)",
				"mdtransaction(thost, tname, tid)", "systemdata(systemid)", "mjboss(pjboss)", "mproject(phost)",
				"mtransaction(thost, tbserv)", "mqueue(phost, pqueue)" };
		Connection c = TestSupport.connect();
		for (String t : tables) {
			String[] cols = t.substring(t.indexOf('(') + 1, t.length() - 1).split(", ");
			c.createStatement().execute("delete from " + t.substring(0, t.indexOf('(')) + " where " + cols[0] + " like 'UT_LIST%'");
			PreparedStatement ps = c.prepareStatement("insert into " + t + " values (?" + ", ?".repeat(cols.length - 1) + ")");
			for (String key : new String[] { "UT_LIST_B", "UT_LIST_A" }) {
				for (int i = 1; i <= cols.length; i++)
					ps.setString(i, key);
				ps.executeUpdate();
			}
		}
		c.close();
		assertEquals("[UT_LIST_A, UT_LIST_B]", listed(new MbservHome().list(), "getPbserv"));
		assertEquals("[UT_LIST_A, UT_LIST_B]", listed(new MchanservHome().list(), "getPhost"));
		assertEquals("[UT_LIST_A, UT_LIST_B]", listed(new MconnectorHome().list(), "getPrunhost"));
		assertEquals("[UT_LIST_A, UT_LIST_B]", listed(new MdtransactionHome().list(), "getThost"));
		assertEquals("[UT_LIST_A, UT_LIST_B]", listed(new SystemdataHome().list(), "getSystemid"));
		assertEquals("[UT_LIST_A, UT_LIST_B]", listed(new MjbossHome().list(), "getPjboss"));
		assertEquals("[UT_LIST_A, UT_LIST_B]", listed(new MprojectHome().list(), "getPhost"));
		assertEquals("[UT_LIST_A, UT_LIST_B]", listed(new MtransactionHome().list(), "getThost"));
		assertEquals("[UT_LIST_A, UT_LIST_B]", listed(new MqueueHome().list(), "getPhost"));
	}

	/** The keys of this test's rows (UT_LIST...) in the order listed. */
	private static String listed(Object[] rows, String getter) throws Exception {
		List keys = new ArrayList();
		for (Object row : rows) {
			Object key = row.getClass().getMethod(getter).invoke(row);
			if (String.valueOf(key).startsWith("UT_LIST"))
				keys.add(key);
		}
		return keys.toString();
	}

	private static void write(File f, String text) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}
}
