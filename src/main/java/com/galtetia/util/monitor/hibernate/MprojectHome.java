/*
 * Reads and writes Mproject rows through Hibernate, with each call opening and closing its own
 * session from the shared factory. add looks up a row by phost and then updates or saves. get
 * returns the first match or null, and list returns every row ordered by phost. add and update
 * begin a transaction and call commit2.
 */
package com.galtetia.util.monitor.hibernate;

import com.galtetia.common.database.HibernateSessionFactory;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class MprojectHome {

    private static HibernateSessionFactory sessionFactory = HibernateSessionFactory.getInstance();
    
    private void init() {

    }
    
    /**
     * The lookup through get needs a non-null phost. The lookup session is closed before the write
     * session opens.
     */
    public void add(Mproject mproject)
    {
    	Mproject tmp = get(mproject.getPhost());
    	Session sess = sessionFactory.openSession();
        sess.beginTransaction();
    	if (tmp != null)
    	{
    		sess.update(mproject);
    	}
    	else
    	{
    		sess.save(mproject);
    	}
    	sessionFactory.commit2(sess);
        sessionFactory.close(sess);
    }
    
    /**
     * Runs a native delete by host on the mdproject table, the same table MdprojectHome.clear
     * uses. It begins no transaction and calls no commit2 before closing.
     */
    public void clear(String host)
    {
        Session sess = sessionFactory.openSession();
       	
        SQLQuery q=sess.createSQLQuery("delete from mdproject where phost = ?");
        q.setString(0, host);
        q.executeUpdate();
            
        sessionFactory.close(sess);
    }
    
    /**
     * Returns at most one row whose phost matches, or null when none does. A null phost throws a
     * NullPointerException from new String before any query runs.
     */
    public Mproject get(String phost)
    {
    	Session sess = sessionFactory.openSession();
    	Criteria c = sess.createCriteria(Mproject.class);
    	List list;
    	Mproject obj = null;
        c.add(Restrictions.eq("phost", new String(phost)));
        c.setFetchSize(1);
        c.setMaxResults(1);
        list = c.list();
        
        if (list.size() > 0)
        {
        	obj = (Mproject)list.get(0);
        }
    	sessionFactory.close(sess);
    	return obj;
    }
    
    /**
     * Mproject does not implement Comparable, so the query orders the rows instead of
     * Collections.sort.
     */
    public Mproject[] list()
    {
        Session sess = sessionFactory.openSession();
        try {
       	List list = sess.createCriteria(Mproject.class).addOrder(Order.asc("phost")).list();
       	return (Mproject[])list.toArray(new Mproject[0]);
        } finally {
        sessionFactory.close(sess);
        }
    }
    
    /**
     * Writes the given object with Session.update inside its own transaction, then commits through
     * commit2 and closes the session.
     */
    public void update(Mproject mproject)
    {
	    
    	Session sess = sessionFactory.openSession();
        sess.beginTransaction();
        sess.update(mproject);
        sessionFactory.commit2(sess);
	    sessionFactory.close(sess);
    }
    
}
