/*
 * Stores and reads MJboss rows keyed by the pjboss property, with each call opening and closing
 * its own Hibernate session from the shared factory. add looks up a row by pjboss and then updates
 * or saves. get returns the first match or null, and list returns all rows ordered by pjboss.
 * update takes an Mbserv and writes it in its own transaction.
 */
package com.galtetia.util.monitor.hibernate;

import com.galtetia.common.database.HibernateSessionFactory;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class MjbossHome {

    /**
     * The field is static, so every instance shares the factory instance fetched when the class
     * loads.
     */
    private static HibernateSessionFactory sessionFactory = HibernateSessionFactory.getInstance();
    
    private void init() {

    }
    
    /**
     * get wraps getPjboss() in new String, so that value must be non-null. The lookup session is
     * closed before the write session opens.
     */
    public void add(MJboss mjboss)
    {
    	MJboss tmp = get(mjboss.getPjboss());
    	Session sess = sessionFactory.openSession();
        sess.beginTransaction();
    	if (tmp != null)
    	{
    		sess.update(mjboss);
    	}
    	else
    	{
    		sess.save(mjboss);
    	}
    	sessionFactory.commit2(sess);
        sessionFactory.close(sess);
    }
    
    /**
     * The criteria query targets MJboss and filters on the "pjboss" property. The cast to MJboss
     * only succeeds if the loaded rows are MJboss instances.
     */
    public MJboss get(String pname)
    {
    	Session sess = sessionFactory.openSession();
    	Criteria c = sess.createCriteria(MJboss.class);
    	List list;
    	MJboss obj = null;
        c.add(Restrictions.eq("pjboss", new String(pname)));
        c.setFetchSize(1);
        c.setMaxResults(1);
        list = c.list();
        
        if (list.size() > 0)
        {
        	obj = (MJboss)list.get(0);
        }
    	sessionFactory.close(sess);
    	return obj;
    }
    
    /**
     * MJboss is not Comparable, so the query orders the rows instead of Collections.sort.
     */
    public MJboss[] list()
    {
        Session sess = sessionFactory.openSession();
        try {
       	List list = sess.createCriteria(MJboss.class).addOrder(Order.asc("pjboss")).list();
       	return (MJboss[])list.toArray(new MJboss[0]);
        } finally {
        sessionFactory.close(sess);
        }
    }
    
    /**
     * The parameter type is Mbserv, and the object is passed unchanged to Session.update.
     */
    public void update(Mbserv mbserv)
    {
	    
    	Session sess = sessionFactory.openSession();
        sess.beginTransaction();
        sess.update(mbserv);
        sessionFactory.commit2(sess);
	    sessionFactory.close(sess);
    }
    
}
