package com.galtetia.online.target.pattern;

import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.Test;

import com.galtetia.bw.BWTestSupport;
import com.galtetia.common.TestSupport;
import com.galtetia.common.file.FileTransferTest;
import com.galtetia.common.message.Message;
import com.galtetia.online.target.exception.TargetException;

/**
 * The asynchronous file target puts the message to the file service's path on the target system's
 * FTP server (rows in MariaDB, read directly by the rule cache).
 */
public class FileAsyncTest {

	@Test
	public void failedPutIsReported() throws Exception {
		int port;
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		FileAsync target = fileTarget(port);
		try {
			target.sendToConnector(message(), null, null);
			fail("a put to an FTP server that is down was taken as delivered");
		} catch (TargetException expected) {
		}
	}

	/** A file target of the FTP system D2FSYS on loopback and its file service D2_SVC_FILE. */
	private static FileAsync fileTarget(int port) throws Exception {
		BWTestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		System.setProperty("RULEDIRECT", "Y");
		FileTransferTest.storeFtpSystem("D2F", port);
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("delete from Service where serviceid = 'D2_SVC_FILE'");
			st.execute("delete from FileService where serviceid = 'D2_SVC_FILE'");
			st.execute("insert into Service (serviceid, servicename, serviceblockflag, servicetype) values ('D2_SVC_FILE', 'async file', 'N', 'F')");
			st.execute("insert into FileService (serviceid, filepath, filename, overwrite, filepermission, sentFileJob)"
					+ " values ('D2_SVC_FILE', '', 'async.txt', 0, 0, 0)");
		}
		return new FileAsync(null, "D2PRJ");
	}

	private static Message message() {
		Message m = new Message("hello".getBytes(), "D2PRJ");
		m.setTgtSvcId("D2_SVC_FILE");
		m.setTgtSysId("D2FSYS");
		return m;
	}
}
