/*
 * Persists deferred-log entities through a shared Hibernate session factory, one transaction per
 * call. The static add opens a session, saves the entity and commits. On any exception it logs and
 * rolls back, and the session is closed in both cases.
 */
package com.galtetia.log.commit;

import com.galtetia.common.database.HibernateSessionFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.log.entity.deferred.LogDeferred_H;

import org.hibernate.Session;

public final class LogDeferredController {

	/**
	 * The database.
	 */
	private static HibernateSessionFactory database = HibernateSessionFactory.getInstance();

	/**
	 * 싱글톤 객체.
	 */
	private static LogDeferredController instance;

	/**
	 * 생성자<br>
	 * 
	 */
	private LogDeferredController() {
	}

	/**
	 * 내부적으로 싱글톤 객체를 생성 후 리턴함.
	 * 
	 * @return LogDeferredController
	 */
	public synchronized static LogDeferredController getInstance() {
		if (instance == null) {
			instance = new LogDeferredController();
		}
		return instance;
	}

	/**
	 * 입력한 LogDeferred_H 객체로 DB에 데이터를 등록함.
	 * 
	 * @param logDeferred
	 */
	public static void add(LogDeferred_H logDeferred) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> LogDeferred_HC.add(LogDeferred_H)");
		}

		Session session = null;
		try {
			session = database.openSession();

			session.beginTransaction();

			// save inserts a new row; a failure here or in commit2 is caught below and never
			// reaches the caller.
			session.save(logDeferred);

			database.commit2(session);

		} catch (Exception sqle) {

			DefaultLogger.logE(sqle, "Fail to add");

			database.rollback2(session);

		} finally {
			database.close(session);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< LogDeferred_HC.add(LogDeferred_H)");
		}

	}

}
