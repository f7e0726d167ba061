/*
 * Builds one Hibernate SessionFactory for the transaction-log database when the class loads;
 * getSessionFactory returns it. init reads the Hibernate XML configuration into a DOM. It fills in
 * the connection settings from the resource database named by "online.log.transaction.resource",
 * then adds c3p0 pool settings before building the factory. If any step throws, the constructor
 * logs the error and the factory stays null.
 */
package com.galtetia.online.log;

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

public class LogSessionFactory
{
	/**
	 * Created eagerly during class initialization, so the factory is built on first use of this
	 * class.
	 */
	private static LogSessionFactory instance = new LogSessionFactory();

	public static SessionFactory getSessionFactory()
	{
		return instance.factory;
	}

	private SessionFactory factory = null;

	private LogSessionFactory()
	{
		try
		{
			init();
		}catch (Throwable t)
		{
			DefaultLogger.logE(t, "failed to initialize hibernate");
		}
	}

	private void init()
	{
		String hibernateConfigFile = Common.getProperty("common.hibernate.configuration");
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("hibernate configuration file : [" + hibernateConfigFile + "]");
		Configuration cfg = new Configuration();
		DBCommon dbc = Common.getResourceDB(Common.getProperty("online.log.transaction.resource"));

		// connection factory mapping information
		Document doc = XMLUtil.getDocument(hibernateConfigFile);
		Node config = XMLUtil.getNode(doc.getDocumentElement(), "session-factory");
		// Every "property" element in the document is scanned. If a name occurs more than once,
		// the last element with that name is kept.
		NodeList propertyNodes = XMLUtil.getElements(doc, "property");
		Element elemPassword 	= null;
		Element elemUsername 	= null;
		Element elemUrl 		= null;
		Element elemDriver 		= null;
		for (int i = 0; i < propertyNodes.getLength(); i++)
		{
			Node node = propertyNodes.item(i);
			String name = XMLUtil.getAttributeValue(node, "name");

			if (name == null) continue;

			if ("connection.password".equals(name))		elemPassword 	= (Element)node;
			if ("connection.username".equals(name))		elemUsername 	= (Element)node;
			if ("connection.url".equals(name))			elemUrl 		= (Element)node;
			if ("connection.driver_class".equals(name))	elemDriver	 	= (Element)node;
		}

		// Username and password are added only when the file lacks them; values already in the
		// file are kept.
		if (elemUsername == null)
		{
			elemUsername = doc.createElement("property");
			elemUsername.setAttribute("name", "connection.username");
			elemUsername.appendChild(doc.createTextNode(dbc._USER));
			config.appendChild(elemUsername);
		}

		if (elemPassword == null)
		{
			elemPassword = doc.createElement("property");
			elemPassword.setAttribute("name", "connection.password");
			elemPassword.appendChild(doc.createTextNode(dbc._PASSWORD));
			config.appendChild(elemPassword);
		}

		// The URL and driver class, unlike the credentials, always come from the resource
		// definition: they replace existing values or are added if missing.
		String cstring = DatabaseFactory.getDatabase(dbc._DB_TYPE, dbc, false).getConnectionString(dbc);
		if (elemUrl == null)
		{
			elemUrl = doc.createElement("property");
			elemUrl.setAttribute("name", "connection.url");
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("connection factory connection string " + cstring);
			elemUrl.appendChild(doc.createTextNode(cstring));
			config.appendChild(elemUrl);
		}else
		{
			XMLUtil.setValue(doc, elemUrl, cstring);
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("connection factory connection string " + cstring);
		}

		if (elemDriver == null)
		{
			elemDriver = doc.createElement("property");
			elemDriver.setAttribute("name", "connection.driver_class");
			elemDriver.appendChild(doc.createTextNode(DbTaskUtil.getDriverClass(dbc._DB_TYPE, dbc._JDBC_TYPE)));
			config.appendChild(elemDriver);
		}else
		{
			XMLUtil.setValue(doc, elemDriver, DbTaskUtil.getDriverClass(dbc._DB_TYPE, dbc._JDBC_TYPE));
		}


		// The edited DOM is passed to configure, so all property edits must be done before this
		// call.
		cfg = cfg.configure(doc);
		DbTaskUtil.configureDialect(dbc._DB_TYPE, cfg);

		Properties properties = new Properties();

		// Pool bounds come from properties, defaulting to 1 and 100 connections.
		String minConnection = Common.getProperty("online.log.transaction.min", "1");
		String maxConnection = Common.getProperty("online.log.transaction.max", "100");

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("min connection = " + minConnection + " max connection = " + maxConnection);

		properties.put("hibernate.c3p0.min_size", minConnection);
		properties.put("hibernate.c3p0.max_size", maxConnection);
		// c3p0 reads timeout and idle_test_period in seconds: idle connections are dropped after
		// 300 seconds and tested every 600.
		properties.put("hibernate.c3p0.timeout", "300");
		properties.put("hibernate.c3p0.max_statements", "300");
		properties.put("hibernate.c3p0.acquire_increment", "1");
		properties.put("hibernate.c3p0.idle_test_period", "600");

		// The c3p0 connection provider is set only for the BW package type; other packages get the
		// pool properties without it.
		if (Common.isPackageBW())
		{
			properties.put("hibernate.connection.provider_class", "org.hibernate.connection.C3P0ConnectionProvider");
		}else
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("package type is not bw. skip connection provider info");
		}

		cfg.addProperties(properties);
		factory = cfg.buildSessionFactory();
	}
}
