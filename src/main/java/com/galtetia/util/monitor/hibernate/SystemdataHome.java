/*
 * Reads and writes SystemData rows through Hibernate sessions from one shared
 * HibernateSessionFactory instance, and each method opens and closes its own session. clearAndAdd
 * replaces the whole table in one transaction. add uses get on systemid to choose update or save,
 * and list has the database return every row ordered by systemid.
 */
package com.galtetia.util.monitor.hibernate;

import com.galtetia.common.database.HibernateSessionFactory;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class SystemdataHome {
    // Property: SessionProvider
    private static HibernateSessionFactory sessionProvider = HibernateSessionFactory.getInstance();

    /**
     * Method 'clearAndAdd'
     * 清空表后保存列表中的全部记录。
     * @param list
     */
    public void clearAndAdd(List list) {
        Session session = sessionProvider.openSession();
        try {
        session.beginTransaction();
        // The delete and all the saves share one transaction. A failure rolls it back,
        // so a failed save does not leave the table empty.
        SQLQuery q = session.createSQLQuery("delete from systemdata");
        q.executeUpdate();

        // Null entries are skipped, so a list of three records and one null saves three rows, and
        // an empty list leaves the table empty once committed. A null list throws
        // NullPointerException here, which the catch turns into a rollback of the delete.
        for (Object object : list) {
            SystemData r2systemdata = (SystemData) object;
            if (r2systemdata != null) {
                session.save(r2systemdata);
            }
        }

        HibernateSessionFactory.commit2(session);
        } catch (RuntimeException e) {
            // The rollback is attempted only while the transaction is still active, and the
            // original exception is then rethrown to the caller unchanged.
            if (session.getTransaction().isActive()) {
                session.getTransaction().rollback();
            }
            throw e;
        } finally {
        HibernateSessionFactory.close(session);
        }
    }

    /**
     * Method 'add'
     * 若是存在，就更新；否则保存。
     * @param r2systemdata
     */
    public void add(SystemData r2systemdata) {
        // A null systemid makes get return null without a query, so such a record always takes the
        // save branch.
        SystemData w = get(r2systemdata.getSystemid());
        Session session = sessionProvider.openSession();
        session.beginTransaction();

        if (w != null) {
            session.update(r2systemdata);
        } else {
            session.save(r2systemdata);
        }

        HibernateSessionFactory.commit2(session);
        HibernateSessionFactory.close(session);
    }

    /**
     * Method 'get'
     * 
     * @param d
     * @return SystemData
     */
    public SystemData get(String d) {
        // Returning early avoids the NullPointerException that new String(null) would throw, and
        // no session is opened.
        if (d == null) {
            return null;
        }
        Session session = sessionProvider.openSession();
        Criteria uniqueResult = session.createCriteria(SystemData.class);

        uniqueResult.add(Restrictions.eq("systemid", new String(d)));

        uniqueResult.setFetchSize(1);
        uniqueResult.setMaxResults(1);

        List list = uniqueResult.list();
        SystemData r2s = null;
        if (list.size() > 0) {
            r2s = (SystemData) list.get(0);
        }

        HibernateSessionFactory.close(session);

        return r2s;
    }

    /**
     * 获取并排序
     * 
     * @return SystemData[]
     */
    public SystemData[] list() {
        Session session = sessionProvider.openSession();
        try {
        // SystemData does not implement Comparable, so the query orders the rows instead of
        // Collections.sort.
        List result = session.createCriteria(SystemData.class).addOrder(Order.asc("systemid")).list();
        // The typed zero-length array lets toArray return a SystemData[] sized to the result. The
        // finally block closes the session whether the query succeeds or throws.
        return (SystemData[]) result.toArray(new SystemData[] {});
        } finally {
        HibernateSessionFactory.close(session);
        }
    }

    /**
     * Method 'update'
     * 
     * @param r2systemdata
     */
    public void update(SystemData r2systemdata) {
        Session session = sessionProvider.openSession();
        session.beginTransaction();
        session.update(r2systemdata);
        HibernateSessionFactory.commit2(session);
        HibernateSessionFactory.close(session);
    }

    private void init() {
    }


}
