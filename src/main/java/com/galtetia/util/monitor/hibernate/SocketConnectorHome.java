/*
 * Reads and writes SocketConnector rows through Hibernate sessions from one shared
 * HibernateSessionFactory instance. Rows are looked up by the systemid and cname pair, and add
 * uses that lookup to pick update or save. list loads every row and sorts it in memory by system
 * id, then by name, with nulls first.
 */
package com.galtetia.util.monitor.hibernate;

import com.galtetia.common.database.HibernateSessionFactory;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class SocketConnectorHome {
	// Property: SessionProvider
	private static HibernateSessionFactory sessionProvider = HibernateSessionFactory.getInstance();

	/**
	 * Method 'add'
	 * 
	 * @param socketconnector
	 */
	public void add(SocketConnector socketconnector) {
		// This add opens its session and begins its transaction before the lookup, so get runs in
		// a second session while this one is held open.
		Session session = sessionProvider.openSession();
		session.beginTransaction();
		SocketConnector w = get(socketconnector.getSystemid(), socketconnector.getCname());
		if (w != null) {
			session.update(socketconnector);
		}else
			session.save(socketconnector);
		HibernateSessionFactory.commit2(session);
		HibernateSessionFactory.close(session);
	}

	/**
	 * Method 'get'
	 * 
	 * @param SystemId
	 * @param Name
	 * @return SocketConnector
	 */
	public SocketConnector get(String SystemId, String Name) {
		Session session = sessionProvider.openSession();
		Criteria uniqueResult = session.createCriteria(SocketConnector.class);
		// SystemId and Name must be non-null, since new String(null) throws NullPointerException.
		// setMaxResults(1) returns at most one row, even if several rows share the pair.
		uniqueResult.add(Restrictions.eq("systemid", new String(SystemId)));
		uniqueResult.add(Restrictions.eq("cname", new String(Name)));

		uniqueResult.setFetchSize(1);
		uniqueResult.setMaxResults(1);

		List list = uniqueResult.list();
		SocketConnector abstractsocketconnector = null;
		if (list.size() > 0) {
			abstractsocketconnector = (SocketConnector) list.get(0);
		}
		HibernateSessionFactory.close(session);
		return abstractsocketconnector;
	}

	/**
	 * Method 'list'
	 * 
	 * @return SocketConnector[]
	 */
	public SocketConnector[] list() {
		Session session = sessionProvider.openSession();
		List result = session.createCriteria(SocketConnector.class).list();
		// SocketConnector does not implement Comparable, so the rows are ordered by system id
		// and then by name.
		Collections.sort(result, new Comparator() {
			public int compare(Object a, Object b) {
				SocketConnector x = (SocketConnector) a;
				SocketConnector y = (SocketConnector) b;
				int c = compareKeys(x.getSystemid(), y.getSystemid());
				// Name is compared only when the system ids tie; for example, (s1, b) sorts after
				// (s1, a) and before (s2, a).
				return c != 0 ? c : compareKeys(x.getCname(), y.getCname());
			}
		});
		SocketConnector[] abstractsocketconnector = (SocketConnector[]) result.toArray(new SocketConnector[] {});

		HibernateSessionFactory.close(session);
		return abstractsocketconnector;
	}

	/**
	 * Method 'update'
	 * 
	 * @param socketconnector
	 */
	public void update(SocketConnector socketconnector) {
		Session session = sessionProvider.openSession();
		session.beginTransaction();
		session.update(socketconnector);
		HibernateSessionFactory.commit2(session);
		HibernateSessionFactory.close(session);
	}

	private void init() {
	}

	/**
	 * Null sorts before any non-null key: (null, "x") gives -1, ("x", null) gives 1 and two nulls
	 * give 0, so compareTo is never called on null.
	 */
	private static int compareKeys(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}

}
