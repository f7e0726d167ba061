/*
 * Reads and writes Mbserv rows through Hibernate, opening a new session for each call and closing
 * it before returning. add calls get first to choose between update and save, so it uses two
 * separate sessions. list returns every row.
 */
package com.galtetia.util.monitor.hibernate;

import com.galtetia.common.database.HibernateSessionFactory;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class MbservHome {
	
	/**
	 * Obtained once when the class loads and shared by every MbservHome instance.
	 */
	private static HibernateSessionFactory sessionFactory = HibernateSessionFactory.getInstance();
	
	private void init() {
	}	

	// Updates the row when one with the same pbserv exists, otherwise inserts it
	public void add(Mbserv uiobj) {
		Session s = null;
		Mbserv h = null;
		// Only whether h is null matters; the object written below is uiobj itself, not the loaded
		// row.
		h = get(uiobj.getPbserv());
		
		s = sessionFactory.openSession();
		s.beginTransaction();
		if (null != h)
			s.update(uiobj);
		else 
			s.save(uiobj);
		HibernateSessionFactory.commit2(s);		
		HibernateSessionFactory.close(s);
	}

	public Mbserv get(String pbserv) {
		Session s = null;
		Mbserv h = null;

		s = sessionFactory.openSession();
		Criteria c = s.createCriteria(Mbserv.class);
		
		// new String throws NullPointerException when pbserv is null, so callers must pass a
		// non-null key.
		c.add( Restrictions.eq( "pbserv", new String(pbserv) ) );
		
		c.setFetchSize(1);
		// No ordering is set, so if several rows share pbserv, which one comes back is up to the
		// database.
		c.setMaxResults(1);

		@SuppressWarnings("rawtypes")
		List l = c.list();
   		if (l.size() > 0)
			h = (Mbserv) l.get(0);

   		HibernateSessionFactory.close(s);
		return h;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Mbserv[] list() {
		Session s = null;
		Mbserv[] hb = null;

		s = sessionFactory.openSession();
		try {
		// Mbserv is not Comparable, so the query orders the rows instead of Collections.sort.
		List hbb = s.createCriteria(Mbserv.class).addOrder(Order.asc("pbserv")).list();
   		// The typed empty array lets toArray return Mbserv[]; with no rows the result is an empty
   		// array, not null.
   		hb = (Mbserv[]) hbb.toArray(new Mbserv[0]);
		} finally {
   		HibernateSessionFactory.close(s);
		}
		return hb;
	}

	public void update(Mbserv uiobj) {
     	Session s = null;

		s = sessionFactory.openSession();
		s.beginTransaction();
		// Unlike add, no lookup is made first; the object goes straight to update.
		s.update(uiobj);
		HibernateSessionFactory.commit2(s);		
        
		HibernateSessionFactory.close(s);
	}
}
