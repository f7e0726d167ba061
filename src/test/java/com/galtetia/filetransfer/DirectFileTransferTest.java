package com.galtetia.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtetia.batch.action.ActionContext;
import com.galtetia.batch.action.file.FileTaskAction;
import com.galtetia.batch.util.PathUtil;
import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
import com.galtetia.common.file.FileTransferTest;
import com.galtetia.common.task.TaskInfo;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.loader.RuleDBAdmin;
import com.galtetia.rule.loader.RuleDBAdminTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;

/**
 * C3 from batch: a file task of the system UTC3D_SYS (rules in MariaDB, served by the rule cache)
 * hands the fetched file to DirectFileTransfer, which puts it on an FTP server on loopback.
 */
public class DirectFileTransferTest {

	@Test
	public void fileTaskPutsFetchedFile() throws Exception {
		RuleDBAdminTest.derbyLib();
		TestSupport.runDdl("config/schema-rule.sql");
		File home = Files.createTempDirectory("ut-direct").toFile();
		FtpServerFactory sf = new FtpServerFactory();
		DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
		dc.setPassiveAddress("127.0.0.1");
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(0);
		lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
		sf.addListener("default", lf.createListener());
		UserManager um = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("ut");
		user.setPassword("pw");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		um.save(user);
		sf.setUserManager(um);
		FtpServer ftp = sf.createServer();
		ftp.start();
		try {
			FileTransferTest.storeFtpSystem("UTC3D_", sf.getListener("default").getPort());
			// the file task reads its file from the job's fetch directory
			String dir = PathUtil.makeSaveDirectory(Common.replaceEnv("$ISM_DATA/batch/fetch/"), "UTC3D_JOB", "UTC3D_RULE");
			Files.write(new File(dir, "local.txt").toPath(), "hello\n".getBytes("UTF-8"));
			TaskInfo task = new TaskInfo("put", 2, 0, "UTC3D_SYS");
			task.setLocalFilename("local.txt");
			task.setTargetFilename("/direct.txt");
			ActionContext ctx = new ActionContext(ActionContext._TASK, "UTC3D_JOB", "UTC3D_RULE", null, null, -1, 0, 0, 0,
					false, 0, 0, 0, null, true, task, null);
			RuleDBAdmin admin = RuleDBAdmin.getInstance();
			admin.startAll();
			try {
				// as ActionController.task starts it
				FileTaskAction action = new FileTaskAction(ctx);
				action.init("ut", new IntegrationService("UTC3D_RULE", null, "N", "N", "B", null), "UTC3D_SYS", 0);
				assertTrue(action.execute().isSuccess());
			} finally {
				admin.shutdownAll();
			}
		} finally {
			ftp.stop();
		}
		assertEquals("hello\n", new String(Files.readAllBytes(new File(home, "direct.txt").toPath()), "UTF-8"));
	}
}
