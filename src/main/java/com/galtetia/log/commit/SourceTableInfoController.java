/*
 * Reads, updates and deletes source-table info rows keyed by integration service id, each call on
 * its own Hibernate session. get looks up at most one row, returns null when none matches, and
 * lets query exceptions reach the caller. update and remove run in a transaction that is logged
 * and rolled back on failure, so their callers never see an exception. remove calls get first,
 * which opens a second session apart from its own transaction.
 */
package com.galtetia.log.commit;

import com.galtetia.common.database.HibernateSessionFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.log.entity.deferred.SourceTableInfo_H;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public final class SourceTableInfoController {

	private HibernateSessionFactory database;

	private static SourceTableInfoController instance = null;

	private SourceTableInfoController() {

		database = HibernateSessionFactory.getInstance();

	}

	public synchronized static SourceTableInfoController getInstance() {

		if (instance == null) {
			instance = new SourceTableInfoController();
		}

		return instance;
	}

	/**
	 * 입력한 통합서비스 아이디로 소스테이블 정보 조회
	 * @param integrationServiceId
	 * @return sourceTableInfo
	 */
	public final SourceTableInfo_H get(String integrationServiceId) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> SourceTableInfo_HC.SourceTableInfo_H(String)");
		}

		SourceTableInfo_H sourceTableInfo = null;

		Session session = null;
		try {

			session = database.openSession();

			Criteria criteria = session.createCriteria(SourceTableInfo_H.class);

			criteria.add(Restrictions.eq("integrationServiceId", integrationServiceId));

			criteria.setFetchSize(1);
			// Only the first match is fetched; if several rows share the id, the database's row
			// order decides which one comes back.
			criteria.setMaxResults(1);

			List<SourceTableInfo_H> list = criteria.list();

			if (list.size() > 0) {
				sourceTableInfo = list.get(0);
			}

		} finally {
			database.close(session);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< SourceTableInfo_HC.SourceTableInfo_H(String)");
		}

		return sourceTableInfo;

	}

	/**
	 * 소스테이블 정보 삭제
	 * @param sourceTableInfo_H
	 * @return boolean
	 */
	public final boolean remove(SourceTableInfo_H sourceTableInfo_H) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> SourceTableInfo_HC.remove(SourceTableInfo_H)");
		}

		Session session = null;

		try {

			session = database.openSession();

			session.beginTransaction();

			// The existence check runs in a separate session via get, and the caller's object, not
			// the fetched one, is what gets deleted.
			SourceTableInfo_H ste = get(sourceTableInfo_H.getIntegrationServiceId());

			if (ste != null) {
				session.delete(sourceTableInfo_H);
			}

			database.commit2(session);

		} catch (Exception sqle) {

			DefaultLogger.logE(sqle, "Fail to delete");

			database.rollback2(session);

		} finally {
			database.close(session);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< SourceTableInfo_HC.remove(SourceTableInfo_H)");
		}

		// The only return value is true, whether or not a row existed or the delete succeeded,
		// since failures are only logged.
		return true;

	}

	/**
	 * 소스테이블 정보 업데이트
	 * @param sourceTableInfo_H
	 */
	public final void update(SourceTableInfo_H sourceTableInfo_H) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> SourceTableInfo_HC.update(SourceTableInfo_H)");
		}

		Session session = null;

		try {

			session = database.openSession();

			session.beginTransaction();

			// Any failure here or at commit is logged and rolled back, not rethrown.
			session.update(sourceTableInfo_H);

			database.commit2(session);

		} catch (Exception sqle) {

			DefaultLogger.logE(sqle, "Fail to update");

			database.rollback2(session);

		} finally {
			database.close(session);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< SourceTableInfo_HC.update(SourceTableInfo_H)");
		}

	}
}
