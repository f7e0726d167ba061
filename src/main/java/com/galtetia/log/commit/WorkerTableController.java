/*
 * Manages worker-table rows identified by systemId and workerId, with each method opening and
 * closing its own Hibernate session. add2 is an upsert: the private get looks in a separate
 * session for a row with the same systemId and workerId, then the transaction either updates or
 * saves the given object. count and list read all rows for a system, and remove deletes one row in
 * its own transaction. The write methods log and roll back on failure, while the read methods let
 * exceptions propagate.
 */
package com.galtetia.log.commit;

import com.galtetia.common.database.HibernateSessionFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.log.LogController;
import com.galtetia.log.entity.deferred.WORKERTBL_H;

import java.util.Collections;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public final class WorkerTableController extends LogController {

	private HibernateSessionFactory database;

	private static WorkerTableController instance = null;

	private WorkerTableController() {

		database = HibernateSessionFactory.getInstance();

	}

	public synchronized static WorkerTableController getInstance() {

		if (instance == null) {
			instance = new WorkerTableController();
		}

		return instance;
	}

	public final void add2(WORKERTBL_H workerTable_H) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> WORKERTBL_HC.add(WORKERTBL_H)");
		}

		Session session = null;
		try {

			session = database.openSession();

			session.beginTransaction();

			// The lookup runs in a separate session; wt only decides between update and save, and
			// the passed-in object is what gets written.
			WORKERTBL_H wt = get(workerTable_H);

			if (wt != null) {
				session.update(workerTable_H);
			} else {
				session.save(workerTable_H);
			}

			database.commit2(session);

		} catch (Exception sqle) {

			DefaultLogger.logE(sqle, "Fail to add");

			database.rollback2(session);

		} finally {
			database.close(session);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< WORKERTBL_HC.add(WORKERTBL_H)");
		}

	}

	public final int count(String systemId) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {

        	DefaultLogger.log("> WORKERTBL_HC.count(String)");
    	}

		Session session = null;
		List<?> result = null;
		try {

			session = database.openSession();

			// Native SQL that fetches every matching row; the method's result is the list size, so
			// three rows for a system give 3.
			Query sqlQuery = session.createSQLQuery("select * from worker_tbl where systemId = ?");

			sqlQuery.setString(0, systemId);

			result = sqlQuery.list();

		} finally {
			database.close(session);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {

        	DefaultLogger.log("< WORKERTBL_HC.count(String)");
    	}

		// 0 is returned when no list was produced; an empty result set also yields 0 through
		// size().
		if (result != null) {
			return result.size();
		} else {
			return 0;
		}
	}

	private WORKERTBL_H get(WORKERTBL_H wt_H) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {

        	DefaultLogger.log("> WORKERTBL_HC.get(WORKERTBL_H)");
    	}

		WORKERTBL_H workertbl_H = null;

		Session session = null;
		try {

			session = database.openSession();

			Criteria criteria = session.createCriteria(WORKERTBL_H.class);

			// Matches on both systemId and workerId, the pair add2 treats as the row's identity.
			criteria.add(Restrictions.eq("systemId", wt_H.getSystemId()));

			criteria.add(Restrictions.eq("workerId", wt_H.getWorkerId()));

			criteria.setFetchSize(1);
			criteria.setMaxResults(1);

			List<WORKERTBL_H> list = criteria.list();

			if (list.size() > 0) {
				workertbl_H = list.get(0);
			}

		} finally {
			database.close(session);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {

        	DefaultLogger.log("< WORKERTBL_HC.get(WORKERTBL_H)");
    	}

		return workertbl_H;

	}

	public final WORKERTBL_H[] list(String systemId) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> WORKERTBL_HC.list(String)");
		}

		WORKERTBL_H[] workerTables = null;

		Session session = null;
		try {

			session = database.openSession();

			Criteria criteria = session.createCriteria(WORKERTBL_H.class);

			criteria.add(Restrictions.eq("systemId", systemId));

			List<WORKERTBL_H> list = criteria.list();

			// Sorting uses WORKERTBL_H's natural ordering, so the array follows its compareTo
			// rather than database order.
			Collections.sort(list);

			// An empty match yields a zero-length array; a query failure propagates instead of
			// returning null.
			workerTables = list.toArray(new WORKERTBL_H[0]);

		} finally {
			database.close(session);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< WORKERTBL_HC.list(String)");
		}

		return workerTables;

	}

	public final void remove(WORKERTBL_H workerTable_H) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> WORKERTBL_HC.remove(WORKERTBL_H)");
		}

		Session session = null;
		try {
			session = database.openSession();

			session.beginTransaction();

			// No existence check is made first; a failed delete is logged and rolled back, not
			// thrown.
			session.delete(workerTable_H);

			database.commit2(session);

		} catch (Exception sqle) {

			DefaultLogger.logE(sqle, "Fail to remove");

			database.rollback2(session);

		} finally {
			database.close(session);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< WORKERTBL_HC.remove(WORKERTBL_H)");
		}

	}

}
