/*
 * Reads and writes Mqueue rows through Hibernate sessions taken from one shared
 * HibernateSessionFactory instance, and each method opens and closes its own session. A row is
 * looked up by the phost and pqueue pair, and add uses that lookup to choose between update and
 * save. list returns every row sorted in memory by host and then by queue.
 */
package com.galtetia.util.monitor.hibernate;

import com.galtetia.common.database.HibernateSessionFactory;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class MqueueHome {
	// Property: SessionProvider
	private static HibernateSessionFactory sessionProvider = HibernateSessionFactory.getInstance();

	/**
	 * Orders by host first and compares queue only when the hosts tie; for example, host h1 with
	 * queue q2 sorts after h1 with q1 and before h2 with q1.
	 */
	private static final Comparator QUEUE_ORDER = new Comparator() {
		public int compare(Object a, Object b) {
			Mqueue x = (Mqueue) a;
			Mqueue y = (Mqueue) b;
			int c = compareText(x.getPhost(), y.getPhost());
			return c != 0 ? c : compareText(x.getPqueue(), y.getPqueue());
		}
	};

	/**
	 * Null-safe comparison where null sorts before any non-null value: (null, "a") gives -1, ("a",
	 * null) gives 1 and two nulls give 0.
	 */
	private static int compareText(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}

	/**
	 * Method 'add'
	 * 若是存在，就更新；否则保存。
	 * @param mqueue
	 */
	public void add(Mqueue mqueue) {
		// The lookup runs in its own session, which is closed before this one opens. w is only
		// tested for null, and the caller's object, not w, is the one updated or saved.
		Mqueue w = get(mqueue.getPhost(),mqueue.getPqueue());
		Session session = sessionProvider.openSession();
		session.beginTransaction();

		if(w!=null){
			session.update(mqueue);
		}else{
			session.save(mqueue);
		}

		HibernateSessionFactory.commit2(session);
		HibernateSessionFactory.close(session);
	}

	/**
	 * Method 'get'
	 * 
	 * @param host
	 * @param queue
	 * @return Mqueue
	 */
	public Mqueue get(String host, String queue) {

		Session session = sessionProvider.openSession();
		Criteria uniqueResult = session.createCriteria(Mqueue.class);

		// host and queue must be non-null, since new String(null) throws NullPointerException.
		uniqueResult.add(Restrictions.eq("phost", new String(host)));

		uniqueResult.add(Restrictions.eq("pqueue", new String(queue)));
		
		uniqueResult.setFetchSize(1);
		uniqueResult.setMaxResults(1);

		List list = uniqueResult.list();
		Mqueue it = null;
		if(list.size()>0){
			it = (Mqueue) list.get(0);
		}
		
		HibernateSessionFactory.close(session);

		return it;
	}

	/**
	 * 获取并排序
	 * 
	 * @return Mqueue[]
	 */
	public Mqueue[] list() {
		Session session = sessionProvider.openSession();
		List result = session.createCriteria(Mqueue.class).list();
		// Mqueue does not implement Comparable, so the rows are sorted by host and then by
		// queue.
		Collections.sort(result, QUEUE_ORDER);
		Mqueue[] its = (Mqueue[]) result.toArray(new Mqueue[] {});
		HibernateSessionFactory.close(session);
		return its;
	}

	/**
	 * Method 'update'
	 * 
	 * @param mqueue
	 */
	public void update(Mqueue mqueue) {
		Session session = sessionProvider.openSession();
		session.beginTransaction();
		session.update(mqueue);
		HibernateSessionFactory.commit2(session);
		HibernateSessionFactory.close(session);
	}

	private void init() {
	}

}
