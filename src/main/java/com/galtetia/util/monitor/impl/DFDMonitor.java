/*
 * Holds the deferred domain list read from the repository: connect obtains the shared Hibernate
 * session factory, and getInfo must run after it, because sessionManager is null until then.
 * getInfo runs a native query for codes of group DFDDomain, maps each row to a DFDDomainBean and
 * stores the result in domains. monitor and sendToDashboard do nothing.
 */
package com.galtetia.util.monitor.impl;

import com.galtetia.agent.type.DFDDomainBean;
import com.galtetia.common.database.HibernateSessionFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.util.monitor.ISMMonitor;

import java.util.List;
import java.util.Vector;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;

/**
 * Deferred Domain Monitor
 * 
 * 
 */
public class DFDMonitor extends ISMMonitor {

	private HibernateSessionFactory sessionManager;

	protected String _componentName = "CUSTOM";

	protected DFDDomainBean[] domains;

	public DFDMonitor() {
		_monitorName = "DFD";
	}

	public void monitor() {
	}

	public void sendToDashboard(String monitorName, int[] columns, String[] columnNames, Object[][] rows, boolean clearFirst) {
		// do nothing.
	}

	/**
	 * Fetches the factory only once; later calls keep the same instance.
	 */
	protected void connect() {
		if (sessionManager == null) {
			sessionManager = HibernateSessionFactory.getInstance();
		}
	}

	protected void getInfo() {

		Session session = sessionManager.openSession();

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("get deferred domain list from repository");
		}

		// aliasToBean sets each result column on a new DFDDomainBean by its alias name, so the
		// bean needs a property matching CODENAME.
		Query query = session.createSQLQuery("select CODENAME from ism_code where codegroupname = 'DFDDomain'")
				.setResultTransformer(Transformers.aliasToBean(DFDDomainBean.class));

		List list = query.list();

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("domain list count " + list.size());
		}

		Vector vdomains = new Vector();

		for (int i = 0; i < list.size(); i++) {
			DFDDomainBean bean = (DFDDomainBean) list.get(i);

			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("domain " + bean.getDomain() + " " + bean.getManageName());
			}
			vdomains.add(bean);
		}

		// Replaces the previous array wholesale; an empty query result gives an empty array, not
		// null.
		domains = (DFDDomainBean[]) vdomains.toArray(new DFDDomainBean[0]);

		sessionManager.close(session);

	}
}
