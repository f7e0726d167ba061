/*
 * Builds, once per class load, the Hibernate SessionFactory used for global ID checks. The private
 * constructor of this eagerly created singleton runs init. Init reads the Hibernate XML
 * configuration named by common.hibernate.configuration and fills in or overwrites its connection
 * properties from the database resource online.globalID.handler.resource. It then adds dialect and
 * C3P0 pool settings and builds the factory. Any failure during init is only logged, which leaves
 * the factory null for callers of getSessionFactory.
 */
package com.galtetia.online.source.gid;

import com.galtetia.batch.handler.db.DbTaskUtil;
import com.galtetia.common.Common;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.XMLUtil;

import java.util.Properties;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * session factory for GID check
 *
 */
public class GIDSessionFactory
{
	/* instance */
	private static GIDSessionFactory instance = new GIDSessionFactory();
	
	
	private SessionFactory factory = null;
	
	
	
	
	/**
	 * get session factory
	 * @return SessionFactory
	 */
	public static SessionFactory getSessionFactory()
	{
		// Null when init threw, since the constructor catches the error and never retries.
		return instance.factory;
	}
	
	
	
	/**
	 * Constructor
	 */
	private GIDSessionFactory()
	{
		try
		{
			// Throwable is caught so that a broken configuration cannot abort class
			// initialisation; the error is logged once.
			init();
		}
		catch (Throwable ex)
		{
			DefaultLogger.logE(ex, "failed to initialize hibernate");
		}
	}
	
	
	
	private void init()
	{
		/* STEP1. configuration file create */
		String config = Common.getProperty("common.hibernate.configuration");
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("hibernate configuration file : [" + config + "]");
		
		Configuration configuration = new Configuration();
		
		DBCommon db = Common.getResourceDB(Common.getProperty("online.globalID.handler.resource"));
		
		Document doc = XMLUtil.getDocument(config);
		
		Node sfRoot = XMLUtil.getNode(doc.getDocumentElement(), "session-factory");
		
		/* check connection information of hibernate configuration & set */
		NodeList nodes = XMLUtil.getElements(doc, "property");
		Element username = null;
		Element password = null;
		Element url = null;
		Element driver = null;
		
		// Scans every property element in the document and remembers the last one found for each
		// of the four connection names; elements without a name attribute are skipped.
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			
			String value = null;
			
			if ((value = XMLUtil.getAttributeValue(node, "name")) != null)
			{
				if ("connection.password".equals(value))
				{
					password = (Element) node;
				}
				
				if ("connection.username".equals(value))
				{
					username = (Element) node;
				}
				
				if ("connection.url".equals(value))
				{
					url = (Element) node;
				}
				
				if ("connection.driver_class".equals(value))
				{
					driver = (Element) node;
				}
			}
		}				
	
		// A username or password already in the file is kept; only missing ones are added from the
		// resource, appended under the session-factory element.
		if (username == null)
		{
			/* add user name to hibernate-cfg.xml */
			Element newElement = doc.createElement("property");
			newElement.setAttribute("name", "connection.username");
			newElement.appendChild(doc.createTextNode(db._USER));
			sfRoot.appendChild(newElement);
		}
	
		if (password == null)
		{
			/* add password to hibernate-cfg.xml */
			Element newElement = doc.createElement("property");
			newElement.setAttribute("name", "connection.password");
			newElement.appendChild(doc.createTextNode(db._PASSWORD));
			sfRoot.appendChild(newElement);
		}
		
		
		// Unlike the credentials, URL and driver always come from the resource: an existing
		// element gets its value replaced, otherwise a new one is appended.
		String connectionString = DatabaseFactory.getDatabase(db._DB_TYPE, db, false).getConnectionString(db);
		
		if (url == null)
		{
			/* add url to hibernate-cfg.xml */
			Element newElement = doc.createElement("property");
			newElement.setAttribute("name", "connection.url");
			
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("connection factory connection string : "+connectionString);
			
			newElement.appendChild(doc.createTextNode(connectionString));
			sfRoot.appendChild(newElement);
		}
		else
		{
			/* replace url in hibernate-cfg.xml */
			XMLUtil.setValue(doc, url, connectionString);
			
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("connection factory connection string : "+connectionString);
		}
		
		if (driver == null)
		{
			/* add driver to hibernate-cfg.xml */
			Element newElement = doc.createElement("property");
			newElement.setAttribute("name", "connection.driver_class");
			newElement.appendChild(doc.createTextNode(DbTaskUtil.getDriverClass(db._DB_TYPE, db._JDBC_TYPE)));
			sfRoot.appendChild(newElement);
		}
		else
		{
			/* alter driver from hibernate-cfg.xml */
			XMLUtil.setValue(doc, driver, DbTaskUtil.getDriverClass(db._DB_TYPE, db._JDBC_TYPE));
		}
		
		
		/* STEP2. init hibernate */
		Configuration gidConfig = configuration.configure(doc);
		
		/* dialect */
		DbTaskUtil.configureDialect(db._DB_TYPE, gidConfig);
		
		/* C3P0 properties */
		Properties prop = new Properties();
		// Pool minimum, maximum and idle timeout come from properties with defaults 0, 100 and
		// 120; statement cache size, acquire increment and idle test period are fixed.
		String min = Common.getProperty("online.globalID.db.min", "0");
		String max = Common.getProperty("online.globalID.db.max", "100");
		String idleTime = Common.getProperty("online.globalID.db.idletime", "120");
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("min connection = " + min + " max connection = " + max);
		
		prop.put("hibernate.c3p0.min_size",min);
		prop.put("hibernate.c3p0.max_size",max);
		prop.put("hibernate.c3p0.timeout", idleTime);
		prop.put("hibernate.c3p0.max_statements", "100");
		prop.put("hibernate.c3p0.acquire_increment", "1");
		prop.put("hibernate.c3p0.idle_test_period", "600");
		
		// The C3P0 provider class is named only for the bw package; otherwise the c3p0 properties
		// are still added but no provider is set.
		if (!Common.isPackageBW())
		{
			/* no invoke connection provider if package is not bw */
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("package type is not bw. skip connection provider info");
		}
		else
		{
			prop.put("hibernate.connection.provider_class",	"org.hibernate.connection.C3P0ConnectionProvider");
		}
		
		// These entries are merged into the configuration read from the edited XML, replacing any
		// entries with the same keys, before the factory is built.
		gidConfig.addProperties(prop);
		
		/* STEP3. build */
		factory = gidConfig.buildSessionFactory();
	}
}
