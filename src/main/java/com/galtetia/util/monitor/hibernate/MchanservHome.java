/*
 * Reads and writes Mchanserv rows through Hibernate, keyed on phost together with pbserv. Each
 * call opens its own session and closes it before returning. add first calls get to decide between
 * update and save, so the lookup and the write run in two separate sessions. list returns all
 * rows.
 */
package com.galtetia.util.monitor.hibernate;

import com.galtetia.common.database.HibernateSessionFactory;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class MchanservHome {
	
	/**
	 * Obtained once when the class loads and shared by every MchanservHome instance.
	 */
	private static HibernateSessionFactory sessionFactory = HibernateSessionFactory.getInstance();
	
	private void init() {
	}	

	// Updates the row when one with the same phost and pbserv exists, otherwise inserts it
	public void add(Mchanserv mch) {
		Session s = null;
		Mchanserv h = null;
		// Only whether a match exists matters; mch itself is what gets updated or saved below.
		h = get (mch.getPhost(), mch.getPbserv());
		
		s = sessionFactory.openSession();
		s.beginTransaction();
		if (null != h)
			s.update(mch);
		else 
			s.save(mch);
		HibernateSessionFactory.commit2(s);		
		HibernateSessionFactory.close(s);
	}

	public Mchanserv get(String phost, String pbserv) {
		Session s = null;
		Mchanserv h = null;

		s = sessionFactory.openSession();
		Criteria c = s.createCriteria(Mchanserv.class);

		// new String throws NullPointerException for a null argument, so both phost and pbserv
		// must be non-null here.
		c.add( Restrictions.eq( "phost", new String(phost) ) );
		c.add( Restrictions.eq( "pbserv", new String(pbserv) ) );
		
		c.setFetchSize(1);
		// No ordering is set, so if several rows share the phost and pbserv pair, which one
		// returns is up to the database.
		c.setMaxResults(1);

		@SuppressWarnings("rawtypes")
		List l = c.list();
   		if (l.size() > 0)
			h = (Mchanserv) l.get(0);

   		HibernateSessionFactory.close(s);
		return h;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Mchanserv[] list() {
		Session s = null;
		Mchanserv[] hbs = null;

		s = sessionFactory.openSession();
		try {
			// Mchanserv is not Comparable, so the query orders the rows instead of Collections.sort.
			List hbsl = s.createCriteria(Mchanserv.class).addOrder(Order.asc("phost")).addOrder(Order.asc("pbserv")).list();
			// The typed empty array lets toArray return Mchanserv[]; with no rows the result is an
			// empty array, not null.
			hbs = (Mchanserv[]) hbsl.toArray(new Mchanserv[0]);
		} finally {
			HibernateSessionFactory.close(s);
		}
		return hbs;
	}

	public void update(Mchanserv uiobj) {
     	Session s = null;

		s = sessionFactory.openSession();
		s.beginTransaction();
		// Unlike add, there is no lookup first; the object is passed directly to update.
		s.update(uiobj);
		HibernateSessionFactory.commit2(s);		
        
		HibernateSessionFactory.close(s);
	}
}
