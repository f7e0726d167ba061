/*
 * Reads and writes Mdproject rows through Hibernate. Each method opens its own session from the
 * shared HibernateSessionFactory and closes it before returning. Write methods begin a transaction
 * and end with commit2 and then close, while read methods close without a transaction. add and
 * clearAndAdd choose between update and save by first looking for a row with the same phost and
 * pname. list returns all rows sorted by Mdproject.compareTo, while the three-argument list lets
 * the query filter and order the rows.
 */
package com.galtetia.util.monitor.hibernate;

import com.galtetia.common.database.HibernateSessionFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class MdprojectHome {

	/**
	 * The field is static, so every MdprojectHome instance uses the one factory instance fetched
	 * when the class loads.
	 */
	private static HibernateSessionFactory sessionFactory = HibernateSessionFactory
			.getInstance();

	private void init() {

	}

	/**
	 * The lookup runs through get in its own session, which is closed before this session opens,
	 * so the existence check and the write are not in the same transaction. get wraps phost and
	 * pname in new String, so both must be non-null or a NullPointerException is thrown.
	 */
	public void add(Mdproject mdproject) {
		Mdproject tmp = get(mdproject.getPhost(),
				mdproject.getPname());
		Session sess = sessionFactory.openSession();
		sess.beginTransaction();
		if (tmp != null) {
			sess.update(mdproject);
		} else {
			sess.save(mdproject);
		}
		sessionFactory.commit2(sess);
		sessionFactory.close(sess);
	}

	public void clear(String host) {
		Session sess = sessionFactory.openSession();
		sess.beginTransaction();
		// The native SQL names the mdproject table directly. Index 0 binds the first ? to host.
		SQLQuery q = sess.createSQLQuery("delete from mdproject where phost = ?");
        q.setString(0, host);
		q.executeUpdate();
		sessionFactory.commit2(sess);
		sessionFactory.close(sess);
	}

	/**
	 * The delete and every later write share one transaction, so the clear and the re-adds commit
	 * together, and a failure rolls them back together. Because the rows were just deleted, the
	 * lookup inside the loop normally finds nothing and the item is saved.
	 */
	public void clearAndAdd(String host, List mdprojects)
	{
		Session sess = sessionFactory.openSession();
		try {
		sess.beginTransaction();

		SQLQuery q = sess.createSQLQuery("delete from mdproject where phost = ?");
        q.setString(0, host);
		q.executeUpdate();

		// new String on a null phost or pname throws a NullPointerException here, which the catch
		// below turns into a rollback of the whole batch, including the delete.
		for (Iterator iter = mdprojects.iterator(); iter.hasNext();) {
			Mdproject mdproject = (Mdproject) iter.next();
			Criteria c = sess.createCriteria(Mdproject.class);
			List list;
			Mdproject obj = null;
			c.add(Restrictions.eq("phost", new String(mdproject.getPhost())));
			c.add(Restrictions.eq("pname", new String(mdproject.getPname())));
			c.setFetchSize(1);
			// Only whether a match exists matters, so the query fetches at most one row.
			c.setMaxResults(1);
			list = c.list();

			if (list.size() > 0) {
				obj = (Mdproject) list.get(0);
			}

			if (obj != null) {
				sess.update(mdproject);
			} else {
				sess.save(mdproject);
			}
		}

		sessionFactory.commit2(sess);
		} catch (RuntimeException e) {
			// The transaction is rolled back only while it is still active, and then the original
			// exception is rethrown. The finally block closes the session on both paths.
			if (sess.getTransaction().isActive()) {
				sess.getTransaction().rollback();
			}
			throw e;
		} finally {
		sessionFactory.close(sess);
		}
	}

	/**
	 * Returns the first row whose phost and pname both match, or null when none does. A null host
	 * or name throws a NullPointerException before any query runs.
	 */
	public Mdproject get(String host, String name) {
		Session sess = sessionFactory.openSession();
		Criteria c = sess.createCriteria(Mdproject.class);
		List list;
		Mdproject obj = null;
		c.add(Restrictions.eq("phost", new String(host)));
		c.add(Restrictions.eq("pname", new String(name)));
		c.setFetchSize(1);
		c.setMaxResults(1);
		list = c.list();

		if (list.size() > 0) {
			obj = (Mdproject) list.get(0);
		}

		sessionFactory.close(sess);
		return obj;
	}

	public Mdproject[] list() {
		Session sess = sessionFactory.openSession();
		List list = sess.createCriteria(Mdproject.class).list();
		// Collections.sort uses Mdproject.compareTo and is stable. For example, priorities "3",
		// null and "1" come out as null, "1", "3", because null counts as 0. Rows with equal
		// priority keep the order the query returned them in.
		Collections.sort(list);
		Mdproject[] ret = (Mdproject[]) list.toArray(new Mdproject[0]);

		sessionFactory.close(sess);
		return ret;
	}

	/**
	 * sort must be an Mdproject property name. A null sort leaves the row order to the database,
	 * and a null host returns rows for every host.
	 */
	public Mdproject[] list(String sort, String host, boolean ascending) {
		Session sess = sessionFactory.openSession();
		Criteria c = sess.createCriteria(Mdproject.class);
		Order order = null;

		if (sort != null) {
			if (ascending == true) {
				order = Order.asc(sort);
			} else {
				order = Order.desc(sort);
			}
		}

		if (host != null)
			c.add(Restrictions.eq("phost", host));
		if (order != null)
			c.addOrder(order);

		List list = c.list();
		Mdproject[] ret = (Mdproject[]) list.toArray(new Mdproject[0]);

		sessionFactory.close(sess);
		return ret;
	}

	public void update(Mdproject mdproject) {
		Session sess = sessionFactory.openSession();
		sess.beginTransaction();
		sess.update(mdproject);
		sessionFactory.commit2(sess);
		sessionFactory.close(sess);
	}
}
