/*
 * Reads and writes Mtransaction rows through Hibernate sessions from one shared
 * HibernateSessionFactory instance, and each method opens and closes its own session. Rows are
 * looked up by the thost and tbserv pair, and add uses that lookup to pick update or save. list
 * has the database return all rows ordered by thost, then by tbserv.
 */
package com.galtetia.util.monitor.hibernate;

import com.galtetia.common.database.HibernateSessionFactory;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class MtransactionHome {
	// Property: SessionProvider
	private static HibernateSessionFactory sessionProvider = HibernateSessionFactory.getInstance();

	/**
	 * Method 'add'
	 * 若是存在，就更新；否则保存。
	 * @param mtransaction
	 */
	public void add(Mtransaction mtransaction) {
		// get closes its session before this one opens, and its result is only an existence test;
		// the passed object is what gets updated or saved.
		Mtransaction w = get(mtransaction.getThost(),mtransaction.getTbserv());
		Session session = sessionProvider.openSession();
		session.beginTransaction();

		if(w!=null){
			session.update(mtransaction);
		}else{
			session.save(mtransaction);
		}

		HibernateSessionFactory.commit2(session);
		HibernateSessionFactory.close(session);
	}

	/**
	 * Method 'get'
	 * 
	 * @param host
	 * @param serv
	 * @return Mtransaction
	 */
	public Mtransaction get(String host, String serv) {

		Session session = sessionProvider.openSession();
		Criteria uniqueResult = session.createCriteria(Mtransaction.class);

		// A null host or serv throws NullPointerException from new String before any query runs.
		// When several rows match, setMaxResults(1) keeps only the first one the database returns.
		uniqueResult.add(Restrictions.eq("thost", new String(host)));

		uniqueResult.add(Restrictions.eq("tbserv", new String(serv)));
		
		uniqueResult.setFetchSize(1);
		uniqueResult.setMaxResults(1);

		List list = uniqueResult.list();
		Mtransaction r2mperf = null;
		if(list.size()>0){
			r2mperf = (Mtransaction) list.get(0);
		}
		
		HibernateSessionFactory.close(session);

		return r2mperf;
	}

	/**
	 * 获取并排序
	 * 
	 * @return Mtransaction[]
	 */
	public Mtransaction[] list() {
		Session session = sessionProvider.openSession();
		try {
		// Mtransaction is not Comparable, so the query orders the rows instead of Collections.sort.
		List result = session.createCriteria(Mtransaction.class).addOrder(Order.asc("thost")).addOrder(Order.asc("tbserv")).list();
		// The typed zero-length array makes toArray return an Mtransaction[] sized to the list,
		// which the cast relies on. The finally block closes the session even when the query
		// throws.
		return (Mtransaction[]) result.toArray(new Mtransaction[] {});
		} finally {
		HibernateSessionFactory.close(session);
		}
	}

	/**
	 * Method 'update'
	 * 
	 * @param mtransaction
	 */
	public void update(Mtransaction mtransaction) {
		Session session = sessionProvider.openSession();
		session.beginTransaction();
		session.update(mtransaction);
		HibernateSessionFactory.commit2(session);
		HibernateSessionFactory.close(session);
	}

	private void init() {
	}

}
