/*
 * Reads, updates and deletes target-table info rows keyed by integration service id, opening a
 * fresh Hibernate session for every call. get returns the first matching row or null and does not
 * catch query exceptions. update and remove each run one transaction whose failures are logged and
 * rolled back rather than thrown. remove first calls get, so the existence check and the delete
 * happen in two different sessions.
 */
package com.galtetia.log.commit;

import com.galtetia.common.database.HibernateSessionFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.log.LogController;
import com.galtetia.log.entity.deferred.TargetTableInfo_H;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public final class TargetTableInfoController extends LogController {

	private HibernateSessionFactory database;

	private static TargetTableInfoController instance = null;

	private TargetTableInfoController() {

		database = HibernateSessionFactory.getInstance();

	}

	public synchronized static TargetTableInfoController getInstance() {

		if (instance == null) {
			instance = new TargetTableInfoController();
		}

		return instance;
	}

	/**
	 * 입력한 통합서비스 아이디로 타겟테이블 정보 조회
	 * @param integrationServiceId
	 * @return targetTableInfo
	 */
	public final TargetTableInfo_H get(String integrationServiceId) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> TargetTableInfo_HC.get(String)");
		}

		TargetTableInfo_H targetTableInfo = null;

		Session session = null;
		try {

			session = database.openSession();

			Criteria criteria = session.createCriteria(TargetTableInfo_H.class);

			criteria.add(Restrictions.eq("integrationServiceId", integrationServiceId));

			// At most one row is retrieved; when several share the id, the database's ordering
			// decides which.
			criteria.setFetchSize(1);
			criteria.setMaxResults(1);

			List<TargetTableInfo_H> list = criteria.list();

			// An empty result leaves targetTableInfo null, which is what callers get for an
			// unknown id.
			if (list.size() > 0) {
				targetTableInfo = list.get(0);
			}

		} finally {
			database.close(session);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< TargetTableInfo_HC.get(String)");
		}

		return targetTableInfo;

	}

	/**
	 * 타겟테이블 정보 삭제
	 * @param targetTableInfo_H
	 * @return boolean
	 */
	public final boolean remove(TargetTableInfo_H targetTableInfo_H) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> TargetTableInfo_HC.remove(TargetTableInfo_H)");
		}

		Session session = null;

		try {

			session = database.openSession();

			session.beginTransaction();

			// If get finds no row, the transaction commits with nothing deleted; when one exists,
			// the passed-in object is deleted, not tti.
			TargetTableInfo_H tti = get(targetTableInfo_H.getIntegrationServiceId());

			if (tti != null) {
				session.delete(targetTableInfo_H);
			}

			database.commit2(session);

		} catch (Exception sqle) {

			DefaultLogger.logE(sqle, "Fail to delete");

			database.rollback2(session);

		} finally {
			database.close(session);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< TargetTableInfo_HC.remove(TargetTableInfo_H)");
		}

		// Returns true in every outcome, including a failed delete, because the catch only logs
		// and rolls back.
		return true;

	}

	/**
	 * 타겟테이블 정보 업데이트
	 * @param targetTableInfo_H
	 */
	public final void update(TargetTableInfo_H targetTableInfo_H) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> TargetTableInfo_HC.update(TargetTableInfo_H)");
		}

		Session session = null;

		try {

			session = database.openSession();

			session.beginTransaction();

			// Failures here or in commit2 are logged and rolled back; nothing is thrown to the
			// caller.
			session.update(targetTableInfo_H);

			database.commit2(session);

		} catch (Exception sqle) {

			DefaultLogger.logE(sqle, "Fail to update");

			database.rollback2(session);

		} finally {
			database.close(session);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< TargetTableInfo_HC.update(TargetTableInfo_H)");
		}

	}

}
