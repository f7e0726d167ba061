/*
 * Reads and writes Mconnector rows through Hibernate, keyed on prunhost, pname and pconnectorname
 * together. Each call opens its own session and closes it before returning. add first calls get to
 * pick update or save, so the lookup and the write use two separate sessions. list returns every
 * row.
 */
package com.galtetia.util.monitor.hibernate;

import com.galtetia.common.database.HibernateSessionFactory;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class MconnectorHome {
	
	/**
	 * Obtained once when the class loads and shared by every MconnectorHome instance.
	 */
	private static HibernateSessionFactory sessionFactory = HibernateSessionFactory.getInstance();
	
	private void init() {
	}	

	// Updates the row when one with the same prunhost, pname and pconnectorname exists, otherwise inserts it
	public void add(Mconnector mch) {
		Session s = null;
		Mconnector h = null;
		// Only whether a match exists matters; mch itself is what gets updated or saved below.
		h = get (mch.getPrunhost(), mch.getPname(), mch.getPconnectorname());
		
		s = sessionFactory.openSession();
		s.beginTransaction();
		if (null != h)
			s.update(mch);
		else 
			s.save(mch);
		HibernateSessionFactory.commit2(s);		
		HibernateSessionFactory.close(s);
	}

	public Mconnector get(String prunhost, String pname, String pconnectorname) {
		Session s = null;
		Mconnector h = null;

		s = sessionFactory.openSession();
		Criteria c = s.createCriteria(Mconnector.class);

		// new String throws NullPointerException on a null argument, so all three key values must
		// be non-null here.
		c.add( Restrictions.eq( "prunhost", new String(prunhost) ) );
		c.add( Restrictions.eq( "pname", new String(pname) ) );
		c.add( Restrictions.eq( "pconnectorname", new String(pconnectorname) ) );
		
		c.setFetchSize(1);
		// No ordering is set, so if several rows share the three key values, which one returns is
		// up to the database.
		c.setMaxResults(1);

		@SuppressWarnings("rawtypes")
		List l = c.list();
   		if (l.size() > 0)
			h = (Mconnector) l.get(0);

   		HibernateSessionFactory.close(s);
		return h;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Mconnector[] list() {
		Session s = null;
		Mconnector[] hbs = null;

		s = sessionFactory.openSession();
		try {
		// Mconnector is not Comparable, so the query orders the rows instead of Collections.sort.
		List hbsl = s.createCriteria(Mconnector.class).addOrder(Order.asc("prunhost")).addOrder(Order.asc("pname"))
				.addOrder(Order.asc("pconnectorname")).list();
		// The typed empty array lets toArray return Mconnector[]; with no rows the result is an
		// empty array, not null. The finally block closes the session even when the query throws.
		hbs = (Mconnector[]) hbsl.toArray(new Mconnector[0]);
		} finally {
   		HibernateSessionFactory.close(s);
		}
		return hbs;
	}

	public void update(Mconnector uiobj) {
     	Session s = null;

		s = sessionFactory.openSession();
		s.beginTransaction();
		// Unlike add, there is no lookup first; the object is passed directly to update.
		s.update(uiobj);
		HibernateSessionFactory.commit2(s);		
        
		HibernateSessionFactory.close(s);
	}
}
