/*
 * Reads and writes Mdtransaction rows through Hibernate, with each call opening and closing its
 * own session from the shared factory. add does an update or a save after looking up a row by
 * thost, tname and tid. removeAll deletes every row for one host in a single transaction. list
 * returns all rows ordered by host, then name, then id.
 */
package com.galtetia.util.monitor.hibernate;

import com.galtetia.common.database.HibernateSessionFactory;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class MdtransactionHome {

	private static HibernateSessionFactory sessionFactory = HibernateSessionFactory
			.getInstance();

	private void init() {

	}

	/**
	 * get wraps all three keys in new String, so thost, tname and tid must be non-null. The lookup
	 * session is closed before the write session opens.
	 */
	public void add(Mdtransaction mdtransaction) {
		Mdtransaction tmp = get(mdtransaction.getThost(),
				mdtransaction.getTname(), mdtransaction.getTid());
		Session sess = sessionFactory.openSession();
		sess.beginTransaction();
		if (tmp != null) {
			sess.update(mdtransaction);
		} else {
			sess.save(mdtransaction);
		}
		sessionFactory.commit2(sess);
		sessionFactory.close(sess);
	}

	/**
	 * Returns the first row that matches all three keys, or null when none matches.
	 */
	public Mdtransaction get(String host, String name, String tid) {
		Session sess = sessionFactory.openSession();
		Criteria c = sess.createCriteria(Mdtransaction.class);
		List list;
		Mdtransaction obj = null;
		c.add(Restrictions.eq("thost", new String(host)));
		c.add(Restrictions.eq("tname", new String(name)));
		c.add(Restrictions.eq("tid", new String(tid)));
		c.setFetchSize(1);
		c.setMaxResults(1);
		list = c.list();

		if (list.size() > 0) {
			obj = (Mdtransaction) list.get(0);
		}
		sessionFactory.close(sess);
		return obj;
	}

	/**
	 * Mdtransaction does not implement Comparable, so the query orders the rows instead of
	 * Collections.sort.
	 */
	public Mdtransaction[] list() {
		Session sess = sessionFactory.openSession();
		try {
		List list = sess.createCriteria(Mdtransaction.class).addOrder(Order.asc("thost")).addOrder(Order.asc("tname"))
				.addOrder(Order.asc("tid")).list();
		return (Mdtransaction[]) list
				.toArray(new Mdtransaction[0]);
		} finally {
		sessionFactory.close(sess);
		}
	}

	/**
	 * Loads every row for the host and then deletes them one at a time. Each pass takes the
	 * element at index 0 and removes it, until the list is empty. When no rows match, the
	 * transaction commits without any deletes. A null host throws a NullPointerException from new
	 * String.
	 */
	public void removeAll(String host) {
		Session sess = sessionFactory.openSession();
		sess.beginTransaction();
		Criteria c = sess.createCriteria(Mdtransaction.class);
		c.add(Restrictions.eq("thost", new String(host)));
		List list = c.list();

		while (list.size() > 0) {
			Mdtransaction obj = (Mdtransaction) list.get(0);
			sess.delete(obj);
			list.remove(0);
		}
		sessionFactory.commit2(sess);
		sessionFactory.close(sess);
	}

	/**
	 * Writes the given object with Session.update inside its own transaction.
	 */
	public void update(Mdtransaction mdtransaction) {
		Session sess = sessionFactory.openSession();
		sess.beginTransaction();
		sess.update(mdtransaction);
		sessionFactory.commit2(sess);
		sessionFactory.close(sess);
	}
}
