package com.galtetia.deferred.action.mongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.util.DAObject;
import com.galtetia.common.util.DSObject;
import com.galtetia.common.util.DetailObject;
import com.galtetia.common.util.SeedManager;
import com.galtetia.deferred.manager.DeferredManagerTest;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;
import com.mongodb.MongoException;
import com.mongodb.ServerAddress;

import de.bwaldvogel.mongo.MongoServer;

/**
 * Deferred units whose target is a biz service with handler MongoDBTargetProcessor
 * (mongo-fixture.sql, on the rules of deferred-fixture.sql) move the rows of utd1_src into a collection of an in-memory
 * MongoDB server on loopback, on the plain template (node update) and on the concurrent one (node
 * cupdate, commit_tbl). Manager, node and router are those of DeferredManagerTest.runUnit. MongoDBLib
 * refuses a wrong password, and stores every row of every detail of a record.
 */
public class MongoDBLibTest {

	@Test
	public void deferredUnitsStoreRowsAsDocuments() throws Exception {
		TestSupport.init();
		System.setProperty("RULEDIRECT", "Y");
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-deferred.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/deferred/deferred-fixture.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/deferred/action/mongo/mongo-fixture.sql");
		MongoServer server = new MongoServer(new ScramMongoBackend("ism", "secret"));
		server.bind("127.0.0.1", 0);
		InetSocketAddress addr = server.getLocalAddress();
		try (Connection c = TestSupport.connect()) {
			PreparedStatement ps = c.prepareStatement("update Application set AppUserPwd = ? where ApplicationID = 'UTD1_DBAPP'");
			ps.setString(1, SeedManager.applPassword("e", "ism"));
			ps.executeUpdate();
			ps = c.prepareStatement("update Application set AppUserPwd = ?, portNumber = ? where ApplicationID = 'UTD7_MAPP'");
			ps.setString(1, SeedManager.applPassword("e", "secret"));
			ps.setInt(2, addr.getPort());
			ps.executeUpdate();
		}
		new File(Common.replaceEnv(Common.getProperty("deferred.fetch.path"))).mkdirs();
		try {
			DBCommon dc = new DBCommon();
			dc._MASTER_HOST = "127.0.0.1";
			dc._MASTER_PORT = addr.getPort();
			dc._SID = "d7";
			dc._USER = "ism";
			dc._PASSWORD = "wrong";
			MongoDBLib lib = new MongoDBLib();
			lib.init(dc);
			try {
				lib.connect();
				fail("a wrong password must be refused");
			} catch (MongoException expected) {
			}

			MongoClient client = new MongoClient(Arrays.asList(new ServerAddress("127.0.0.1", addr.getPort())));
			try {
				DBCollection coll = client.getDB("d7").getCollection("utd7_docs");
				DeferredManagerTest.runUnit("UTD7_DFD");
				assertEquals(2, coll.count());
				assertEquals("three", coll.findOne(new BasicDBObject("seq", 3)).get("name"));
				DeferredManagerTest.runUnit("UTD7_DFDC");
				assertEquals(4, coll.count());
				assertEquals(2, coll.count(new BasicDBObject("name", "two")));
			} finally {
				client.close();
			}
			try (Connection c = TestSupport.connect()) {
				ResultSet rs = c.createStatement().executeQuery("select realcount from commit_tbl where serviceid = 'UTD7_DFDC' and startsequence = '1'");
				assertTrue(rs.next());
				assertEquals(2, rs.getInt(1));
			}
		} finally {
			server.shutdown();
		}
	}

	@Test
	public void everyRowOfEveryDetailGoesIntoTheDocument() {
		DAObject dao = new DAObject();
		dao.addData("orderno", "4711");
		DetailObject items = new DetailObject();
		items.setName("items");
		items.addDetail(0, "matnr", "M-01");
		items.addDetail(1, "matnr", "M-02");
		DetailObject notes = new DetailObject();
		notes.setName("notes");
		notes.addDetail(0, "text", "urgent");
		dao.addDetail(0, items);
		dao.addDetail(1, notes);
		DSObject ds = new DSObject();
		ds.addData(dao);

		BasicDBObject doc = MongoDBLib.toDBObject(new DSObject[] { ds })[0];
		List rows = (List) doc.get("items");
		assertEquals(2, rows.size());
		assertEquals("M-02", ((BasicDBObject) rows.get(1)).get("matnr"));
		assertEquals("urgent", ((BasicDBObject) doc.get("notes")).get("text"));
	}
}
