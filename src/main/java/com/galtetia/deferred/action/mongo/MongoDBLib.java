/*
 * Wraps a MongoDB client for reading and writing the collections of one database. init collects
 * server addresses from a DBCommon. connect builds the client over those addresses and
 * authenticates against the database. insert turns DSObject arrays into BasicDBObject documents
 * through toDBObject and writes them one at a time. The db field is set only by connect, so get,
 * insert and listCollectioins need a prior connect.
 */
package com.galtetia.deferred.action.mongo;

import com.galtetia.common.database.DBCommon;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.DAObject;
import com.galtetia.common.util.DSObject;
import com.galtetia.common.util.DetailObject;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.MongoClient;
import com.mongodb.MongoException;
import com.mongodb.ServerAddress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MongoDBLib
{
	/**
	 * Each instance holds its own client; its first connect fixes the server list, and close
	 * closes only this instance's client.
	 */
	private MongoClient mc = null;
	private String dbname;
	private String user;
	private String password;
	/**
	 * Server addresses in the order init adds them: master first, then the backup if its host is
	 * given, then each extra host.
	 */
	private ArrayList servers = new ArrayList();
	/**
	 * Database handle from the last connect; null before it.
	 */
	DB db = null;

	/**
	 * Demo run that connects with a DBCommon pointing at a local server and prints every document
	 * of test_table.
	 */
	public static void main(String args[])
	{
		DBCommon dc = new DBCommon();

		dc._MASTER_HOST = "localhost";
		dc._MASTER_PORT = 27017;
		dc._BACKUP_HOST = "localhost";
		dc._BACKUP_PORT = 27017;
		dc._DB_TYPE = -1;
		dc._DBNAME = "ism_tgt";
		dc._SID = "test";
		dc._USER = "ism";
		dc._PASSWORD = "password";

		DSObject[] dsObjects = new DSObject[10];

		for (int i = 0; i < dsObjects.length; i++)
		{
			dsObjects[i] = new DSObject();

			DAObject dao = new DAObject();
			dao.addData("first", new Integer(i));
			dao.addData("second", new Integer(i));
			dao.addData("third", new Integer(i));
			
			dsObjects[i].addData(dao);
		}

		MongoDBLib mdb = new MongoDBLib();
		mdb.init(dc);

		try
		{
			mdb.connect();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		mdb.get("test_table");
	}

	/**
	 * Builds one document per DSObject, index for index. Every DAObject of the same DSObject adds
	 * its named values to that same document, in name order, and append replaces the value of a
	 * name seen before. For example, a DSObject holding one DAObject with first=2 and second=2
	 * gives the document {first: 2, second: 2}.
	 */
	public static BasicDBObject[] toDBObject(DSObject[] dsObjects)
	{
		BasicDBObject[] documents = new BasicDBObject[dsObjects.length];

		for (int j = 0; j < dsObjects.length; j++)
		{
			DSObject dsObject = dsObjects[j];

			int dataCount = dsObject.getSize();

			for (int i = 0; i < dataCount; i++)
			{
				DAObject dao = dsObject.getDataAt(i);

				String[] names = dao.getDataNames();

				for (int idx = 0; idx < names.length; idx++)
				{
					// The document is created from its first name/value pair, so a DSObject with
					// no data leaves its array entry null.
					if (documents[j] == null)
					{
						documents[j] = new BasicDBObject(names[idx], dao.getData(names[idx]));
					}
					else
					{
						documents[j].append(names[idx], dao.getData(names[idx]));
					}
				}

				int detailCount = dao.getDetailSize();

				if (detailCount > 0)
				{
					for (int didx = 0; didx < detailCount; didx++)
					{
						// Each detail is stored under the detail's name: a detail of one row as a
						// nested document, a detail of several rows as a list of them, one per row.
						BasicDBObject dbo = new BasicDBObject();
						ArrayList rows = new ArrayList();

						DetailObject detail = dao.getDetailAt(didx);
						String detailName = detail.getName();
						int columnCount = detail.getDetailColumnCount();
						int rowCount = detail.getDetailRowCount();

						for (int r = 0; r < rowCount; r++)
						{
							dbo = new BasicDBObject();

							for (int c = 0; c < columnCount; c++)
							{
								dbo.append(detail.getDetailNameAt(r, c), detail.getDetailAt(r, c));
							}

							rows.add(dbo);
						}

						// With zero rows, dbo is still the empty document made before the row
						// loop, so the detail name maps to an empty nested document.
						documents[j].append(detailName, rowCount > 1 ? rows : dbo);
					}
				}
			}

			System.out.println(documents);
		}

		return documents;
	}

	/**
	 * Reads connection settings without connecting, and takes the database name from _SID. A
	 * failure building an address is printed and stops the rest of the list, keeping the addresses
	 * already added. Calling it twice appends to the same list.
	 */
	public void init(DBCommon dc)
	{
		String master = dc._MASTER_HOST;
		int masterPort = dc._MASTER_PORT;
		String back = dc._BACKUP_HOST;
		int backPort = dc._BACKUP_PORT;

		user = dc._USER;
		password = dc._PASSWORD;
		dbname = dc._SID;

		try
		{
			ServerAddress sa = new ServerAddress(master, masterPort);
			servers.add(sa);

			if (back != null && back.trim().length() > 0)
			{
				ServerAddress bsa = new ServerAddress(back, backPort);
				servers.add(bsa);
			}

			for (int i = 0; dc.extras != null && i < dc.extras.length; i++)
			{
				String host = dc.extras[i]._MASTER_HOST;
				int port = dc.extras[i]._MASTER_PORT;
				ServerAddress esa = new ServerAddress(host, port);
				servers.add(esa);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void close()
	{
		if (mc != null)
		{
			// The reference is cleared, so a later connect (the node's next unit) builds a new client.
			mc.close();
			mc = null;
		}
	}

	public void connect() throws com.mongodb.MongoException
	{
		connect(servers, dbname, user, password);
	}

	@SuppressWarnings("deprecation")
	public void connect(List servers, String dbname, String user,
			String password) throws com.mongodb.MongoException
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
		{
			StringBuffer buf = new StringBuffer();

			buf.append("Connect to ");

			for (int i = 0; i < servers.size(); i++)
			{
				buf.append(((ServerAddress) servers.get(i)).getHost() 
						+ ":" 
						+ ((ServerAddress) servers.get(i)).getPort())
						.append(" ");
			}

			buf.append(",DB name = ").append(dbname);
			buf.append(",User = ").append(user);

			DefaultLogger.logN(buf.toString());
		}

		// Only the first call on this instance builds a client; later calls reuse it and ignore the
		// servers passed in.
		if (mc == null)
		{
			mc = new MongoClient(servers);
		}

		db = mc.getDB(dbname);
		// The password must not be null here, since its characters are passed. A false result
		// becomes a MongoException, and the client built above is kept for the next call.
		boolean auth = db.authenticate(user, password.toCharArray());

		if (!auth)
		{
			throw new com.mongodb.MongoException("Authentication failed.");
		}
	}

	public void listCollectioins()
	{
		Set colls = db.getCollectionNames();

		for (Iterator iterator = colls.iterator(); iterator.hasNext();)
		{
			String s = (String) iterator.next();
			System.out.println(s);
		}
	}

	/**
	 * Runs find with no filter, so every document of the collection is printed.
	 */
	public void get(String collName)
	{
		DBCollection coll = db.getCollection(collName);
		DBCursor cursor = coll.find();

		for (Iterator localIterator = cursor.iterator(); localIterator
				.hasNext();)
		{
			Object o = localIterator.next();
			System.out.println(o);
		}
	}

	/**
	 * Documents are inserted one call each, so when one fails the earlier ones stay in the
	 * collection. The exception is printed and rethrown to the caller.
	 */
	public void insert(String collName, DSObject[] dsObjects)
			throws MongoException
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
		{
			DefaultLogger.logN("Insert data into {}", collName);
		}

		try
		{
			DBCollection coll = db.getCollection(collName);
			BasicDBObject[] dos = toDBObject(dsObjects);

			for (BasicDBObject dbo : dos)
			{
				coll.insert(dbo);
			}
		}
		catch (com.mongodb.MongoException e)
		{
			e.printStackTrace();

			throw e;
		}
	}
}
