package com.galtetia.deferred.action.mongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;

import com.galtetia.common.TestSupport;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.util.DAObject;
import com.galtetia.common.util.DSObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoException;
import com.mongodb.ServerAddress;

import de.bwaldvogel.mongo.MongoServer;

/**
 * D7: MongoDBLib signs in to an in-memory MongoDB server on loopback and stores data objects as
 * documents; a wrong password is refused.
 */
public class MongoDBLibTest {

	@Test
	public void storesDataObjectsAsDocuments() throws Exception {
		TestSupport.init();
		MongoServer server = new MongoServer(new ScramMongoBackend("ism", "secret"));
		server.bind("127.0.0.1", 0);
		InetSocketAddress addr = server.getLocalAddress();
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

			dc._PASSWORD = "secret";
			lib = new MongoDBLib();
			lib.init(dc);
			lib.connect();
			DSObject[] rows = new DSObject[3];
			for (int i = 0; i < rows.length; i++) {
				DAObject dao = new DAObject();
				dao.addData("id", Integer.valueOf(i));
				dao.addData("name", "row" + i);
				rows[i] = new DSObject();
				rows[i].addData(dao);
			}
			lib.insert("d7_target", rows);
			lib.close();

			MongoClient client = new MongoClient(Arrays.asList(new ServerAddress("127.0.0.1", addr.getPort())));
			try {
				DBCollection coll = client.getDB("d7").getCollection("d7_target");
				assertEquals(3, coll.count());
				DBObject doc = coll.findOne(new com.mongodb.BasicDBObject("id", 2));
				assertEquals("row2", doc.get("name"));
			} finally {
				client.close();
			}
		} finally {
			server.shutdown();
		}
	}
}
