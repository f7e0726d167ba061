/*
 * Builds one Hibernate SessionFactory for the repository database and opens sessions from it. The
 * eager singleton runs configure at class load; if that throws, the error is logged and
 * openSession runs configure again, so setup is retried until it succeeds. configure reads the XML
 * configuration named by a property, fills or overwrites its connection settings from the
 * repository database definition, appends the fixed mapping list, sets the dialect and pool
 * properties, and builds the factory. The static helpers commit, roll back or close a given
 * session and do nothing for null.
 */
package com.galtetia.common.database;

import com.galtetia.batch.handler.db.DbTaskUtil;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.XMLUtil;

import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class HibernateSessionFactory
{

	/**
	 * Guards configure so that one thread at a time builds the factory; initialized is checked
	 * before the block and again inside it.
	 */
	private static Object lock = new Object();

	/**
	 * Mapping resources appended, in this order, as mapping elements under session-factory before
	 * the document is passed to Hibernate.
	 */
	private static String[] mappingResources = new String[] {
		"com/galtetia/log/hbm/deferred/DFDLog001.hbm.xml",
		"com/galtetia/log/hbm/deferred/CommitTbl001.hbm.xml",
		"com/galtetia/log/hbm/deferred/WorkerTbl001.hbm.xml",
		"com/galtetia/log/hbm/deferred/eim_dfd_src_info.hbm.xml",
		"com/galtetia/log/hbm/deferred/eim_dfd_tgt_info.hbm.xml",
		"com/galtetia/log/hbm/deferred/eim_dfrd_log.hbm.xml",
		"com/galtetia/log/hbm/deferred/eim_dfrd_err_data.hbm.xml",
		"com/galtetia/log/hbm/deferred/ResultDataInfo_H.hbm.xml",
		"com/galtetia/log/hbm/deferred/ResultDataLog_H.hbm.xml",
		"com/galtetia/util/monitor/hibernate/Mbserv.hbm.xml",
		"com/galtetia/util/monitor/hibernate/Mjboss.hbm.xml",
		"com/galtetia/util/monitor/hibernate/Mchanserv.hbm.xml",
		"com/galtetia/util/monitor/hibernate/Mconnector.hbm.xml",
		"com/galtetia/util/monitor/hibernate/Mdproject.hbm.xml",
		"com/galtetia/util/monitor/hibernate/Mproject.hbm.xml",
		"com/galtetia/util/monitor/hibernate/Mqueue.hbm.xml",
		"com/galtetia/util/monitor/hibernate/Mtransaction.hbm.xml",
		"com/galtetia/util/monitor/hibernate/Mdtransaction.hbm.xml",
		"com/galtetia/util/monitor/hibernate/Systemdata.hbm.xml",
		"com/galtetia/log/hbm/batch/BatchJobIdManage.hbm.xml",
		"com/galtetia/log/hbm/batch/BatchJobstatus.hbm.xml",
		"com/galtetia/log/hbm/batch/LogBatch.hbm.xml",
		"com/galtetia/log/hbm/batch/LogBatchDetail.hbm.xml"
	};

	private static HibernateSessionFactory INSTANCE = new HibernateSessionFactory();

	private SessionFactory sessionFactory;

	/**
	 * Set to true only as the last step of a successful configure, so after any failure a later
	 * call tries again.
	 */
	private boolean initialized = false;

	public static HibernateSessionFactory getInstance()
	{
		return INSTANCE;
	}

	private HibernateSessionFactory()
	{
		try
		{
			configure();
		}
		catch (Throwable t)
		{
			// Logged and swallowed so that class loading still completes; openSession repeats the
			// attempt.
			DefaultLogger.logE(t, "failed to initialize hibernate");
			initialized = false;
		}
	}

	private void configure()
	{
		if (initialized)
		{
			return;
		}
		synchronized(lock)
		{
			if (initialized)
			{
				return;
			}
			String file = Common.getProperty("common.hibernate.configuration");
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			{
				DefaultLogger.logN("hibernate configuration file : ["+file+"]");
			}
			Configuration configuration = new Configuration();
			DBCommon dbCommon = Common.getResourceDB("repository");
			Document doc = XMLUtil.getDocument(file);
			Element root = doc.getDocumentElement();
			Node parent = XMLUtil.getNode(root,"session-factory");
			// Each property element is classified by its name attribute; if a name appears more
			// than once, the last element with that name is the one kept.
			NodeList nodes = XMLUtil.getElements(doc,"property");
			Element nodePassword     = null;
			Element nodeUser         = null;
			Element nodeConnectionURL = null;
			Element nodeDriverClass  = null;
			Node node = null;
			String name = null;
			for(int i=0; i < nodes.getLength(); i++)
			{
				node = nodes.item(i);
				name = XMLUtil.getAttributeValue(node,"name");
				if(name != null)
				{
					if("connection.password".equals(name))
					{
						nodePassword = (Element)node;
					}
					if("connection.username".equals(name))
					{
						nodeUser = (Element)node;
					}
					if("connection.url".equals(name))
					{
						nodeConnectionURL = (Element)node;
					}
					if("connection.driver_class".equals(name))
					{
						nodeDriverClass = (Element)node;
					}
				}
			}//for

			// Username and password already in the file are kept; only missing ones are filled
			// from the repository settings.
			Element p = null;
			if(nodeUser == null) {
				p = doc.createElement("property");
				p.setAttribute("name","connection.username");
				p.appendChild(doc.createTextNode(dbCommon._USER));
				parent.appendChild(p);
			}

			if(nodePassword == null)
			{
				p = doc.createElement("property");
				p.setAttribute("name","connection.password");
				p.appendChild(doc.createTextNode(dbCommon._PASSWORD));
				parent.appendChild(p);
			}

			// Unlike the credentials, URL and driver class always come from the repository
			// settings: an existing element gets its value replaced, a missing one is appended.
			CommonDatabase database = DatabaseFactory.getDatabase(dbCommon._DB_TYPE, dbCommon, false);
			if(nodeConnectionURL == null)
			{
				p = doc.createElement("property");
				p.setAttribute("name","connection.url");
				String connectURL = database.getConnectionString(dbCommon);
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				{
					DefaultLogger.logN("connection factory connection string "+connectURL);
				}
				p.appendChild(doc.createTextNode(connectURL));
				parent.appendChild(p);
			}
			else {
				XMLUtil.setValue(doc,nodeConnectionURL,database.getConnectionString(dbCommon));
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				{
					DefaultLogger.logN("connection factory connection string "+database.getConnectionString(dbCommon));
				}
			}

			if(nodeDriverClass == null)
			{
				p = doc.createElement("property");
				p.setAttribute("name", "connection.driver_class");
				p.appendChild(doc.createTextNode(DbTaskUtil.getDriverClass(dbCommon._DB_TYPE,dbCommon._JDBC_TYPE)));
				parent.appendChild(p);
			}
			else
			{
				XMLUtil.setValue(doc,nodeDriverClass,DbTaskUtil.getDriverClass(dbCommon._DB_TYPE,dbCommon._JDBC_TYPE));
			}
			addMappings(doc,parent);
			// The DOM is read as it stands here, so every edit above and the mappings must be in
			// place before this call.
			Configuration cfg = configuration.configure(doc);
			DbTaskUtil.configureDialect(dbCommon._DB_TYPE,cfg);
			Properties properties = new Properties();
			int min = Common.getPropertyInt("common.hibernate.min",1);
			int max = Common.getPropertyInt("common.hibernate.max",10);
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			{
				DefaultLogger.logV("min connection = "+min+" max connection = "+max);
			}
			// Both timeout puts use the same key, so the later value, 500, is the one passed to
			// Hibernate.
			properties.put("hibernate.c3p0.min_size", Integer.toString(min));
			properties.put("hibernate.c3p0.max_size", Integer.toString(max));
			properties.put("hibernate.c3p0.timeout",  "1800");
			properties.put("hibernate.c3p0.max_statements","50");
			properties.put("hibernate.c3p0.acquire_increment",  "1");
			properties.put("hibernate.c3p0.idle_test_period",  "600");
			properties.put("hibernate.c3p0.timeout",  "500");
			// The C3P0 provider class is named only for the BW package type; for other types the
			// c3p0 properties are added without it.
			if(Common.isPackageBW())
			{
				properties.put("hibernate.connection.provider_class","org.hibernate.connection.C3P0ConnectionProvider");
			}
			else
			{
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				{
					DefaultLogger.logN("package type is not bw. skip connection provider info");
				}
			}
			cfg.addProperties(properties);
			// initialized is set only after buildSessionFactory returns, so an exception from it
			// leaves the flag false.
			sessionFactory = cfg.buildSessionFactory();
			initialized = true;
		}
	}

	private static void addMappings(Document doc,Node parent)
	{
		for(int i = 0; i < mappingResources.length; i++)
		{
			Element p = doc.createElement("mapping");
			p.setAttribute("resource",mappingResources[i]);
			parent.appendChild(p);
		}
	}

	/**
	 * Commits the session's current transaction; a HibernateException is logged and not rethrown,
	 * so the call returns normally either way.
	 */
	public static void commit2(Session session)
	{
		try
		{
			if (session != null)
			{
				session.getTransaction().commit();
			}
		}
		catch(HibernateException he)
		{
			DefaultLogger.logE(he,"failed to commit transaction...");
		}
	}

	/**
	 * Rolls back the session's current transaction; as with commit2, a HibernateException is only
	 * logged.
	 */
	public static void rollback2(Session session)
	{
		try
		{
			if (session != null)
			{
				session.getTransaction().rollback();
			}
		}
		catch(HibernateException he)
		{
			DefaultLogger.logE(he,"failed to rollback transaction...");
		}
	}

	/**
	 * Runs configure first so that a failed startup is retried; if it fails again, the exception
	 * reaches the caller instead of a session.
	 */
	public final Session openSession()
	{
		configure();
		return sessionFactory.openSession();
	}

	public static void close(Session session)
	{
		if (session != null)
		{
			session.close();
		}
	}
}
