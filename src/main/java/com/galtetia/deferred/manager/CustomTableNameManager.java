package com.galtetia.deferred.manager;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.inft.TableNameManager;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.info.DFDInfoManager;
import com.galtetia.deferred.info.DFDInfoVo;
import com.galtetia.log.commit.SourceTableInfoController;
import com.galtetia.log.commit.TargetTableInfoController;
import com.galtetia.log.entity.deferred.SourceTableInfo_H;
import com.galtetia.log.entity.deferred.TargetTableInfo_H;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.exception.RuleInterfaceException;

/**
 * <pre>
 * 1. 클래스 개요
 * 사용자 정의 테이블 이름 관리를 담당하는 클래스
 * 2. 상세 설명
 *    서비스에 설정된 TableNameManager 클래스로 소스/타겟 테이블 이름을 구하고 저장한다.
 * </pre>
 */
public class CustomTableNameManager {

	/**
	 * The rule cache is fetched lazily on first use by any method and then shared by all of them.
	 */
	private static RuleCacheManager mgr = null;

	private static SourceTableInfoController sourceTableInfoController = SourceTableInfoController.getInstance();
	private static TargetTableInfoController targetTableInfoController = TargetTableInfoController.getInstance();

	/**
	 * 새로운 테이블 이름을 설정한다.
	 * 
	 * 이 메소드는 배치 작업의 테이블 이름을 주어진 날짜로 다시 구한다.
	 * 소스 테이블과 대상 테이블의 이름을 모두 변경한다.
	 * 
	 * @param jobId 배치 작업 ID
	 * @param date 새로운 날짜
	 * @throws DeferredException 테이블 이름 설정 중 오류가 발생한 경우
	 */
	public static void change_date(String jobId, String date) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> CustomTableNameManager.change_date(String, String)");
		}
		try {
			DFDInfoManager ruleMgr = DFDInfoManager.getInstance();

			if (mgr == null) mgr = RuleCacheManager.getInstance("deferred");

			IntegrationService is = mgr.getIntegrationService(jobId);
			String svctmpltId = is.getServiceTempleteId();
			ServiceTemplete st = mgr.getServiceTemplete(svctmpltId);

			ServiceEntity[] se = st.getServices();

			for (int i=0; i<se.length; i++) {
				String svcId = se[i].getServiceId();

				Service svc = mgr.getService(svcId);
				int svcType = svc.getServiceType();
				// Only services of type 1 carry table names; other service types are skipped.
				if (svcType == 1) {
					DBService dbsvc = svc.getDbService();
					String tableNameClass2 = dbsvc.getTableNameInitClass(); // 테이블 이름 Manager Class
					// Index 0 of the template's services is the source; every later index is a
					// target and is looked up by that same index.
					if (i==0) {
						DFDInfoVo vo = ruleMgr.getSrcRule(jobId);
						if (vo != null) {
							// Only the source entry at index 0 is rebuilt with the change flag set
							// to true; targets go through getTableName with false.
							String subtable = getTableName2(jobId, date, tableNameClass2, true);
							if(subtable != null){
								vo.setSrcTableName(subtable);
							}
							// The flag is cleared even when the manager class returns null, so the
							// next getSrcTableName reuses the stored name.
							vo.setSrcTableNameChange(false);
							ruleMgr.modifySrcRule( vo );							
						} 
					} else {
						// Target rules are keyed by job and service index, so the index here must
						// match the one used by getTgtTableName.
						DFDInfoVo vo = ruleMgr.getTgtRule(jobId, i);
						if (vo != null) {
							String subtable = getTableName(jobId, date, tableNameClass2);
							if(subtable != null){
								vo.setTgtTableName(subtable);
							}
							// The flag is cleared even when no new name is produced, so the stored
							// target name stays in use.
							vo.setTgtTableNameChange(false);
							ruleMgr.modifyTgtRule(vo);
						} 
					}					
				}
			}
		} catch (Exception e) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logE("failed to change table name for [" + jobId + "]");
			}
			// Every failure in the loop, including a missing rule or a service of the wrong type,
			// is reported as error 2007 with the cause attached.
			throw new DeferredException(ErrorCode.DFD_SRC_SAVE_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_SRC_SAVE_ERROR), e);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< CustomTableNameManager.change_date(String, String)");
		}

	}

	/**
	 * 소스 테이블 이름을 가져온다.
	 * 
	 * 이 메소드는 배치 작업에 대한 소스 테이블 이름을 관리하고 필요한 경우에는 새로 생성한다.
	 * 관리 클래스가 바뀌었거나 변경 플래그가 있으면 새로 구하고, 그렇지 않으면 이전 이름을 재사용한다.
	 * 
	 * @param jobId 배치 작업 ID
	 * @param date 날짜
	 * @return 소스 테이블 이름, 관리 클래스가 설정되지 않았으면 null
	 * @throws DeferredException 테이블 이름 생성 또는 조회 중 오류가 발생한 경우
	 */
	public static String getSrcTableName(String jobId, String date) throws DeferredException
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> CustomTableNameManager.getSrcTableName(String, String)");
		}

		IntegrationService is = null;
		ServiceTemplete st = null;
		ServiceEntity[] se = null;
		Service svc = null;

		try {
			if (mgr == null) mgr = RuleCacheManager.getInstance("deferred");

			is = mgr.getIntegrationService(jobId);
			String svctmpltId = is.getServiceTempleteId();
			st = mgr.getServiceTemplete(svctmpltId);

			se = st.getServices();

			// The first service of the template is always the source; an empty service list fails
			// here with an array index error rather than a DeferredException.
			String svcId = se[0].getServiceId();

			svc = mgr.getService(svcId);
			int svcType = svc.getServiceType();
			if (svcType != 1) {
				// This is thrown inside the try but is not a RuleInterfaceException, so it reaches
				// the caller with code 2014 as is.
				throw new DeferredException(ErrorCode.DFD_TABLENAME_NOT_FOUND, "source service is not db type");
			}
		} catch (RuleInterfaceException e) {
			throw new DeferredException(e.getErrorCode(), "failed to get rule information", e);
		}

		DBService dbsvc = svc.getDbService();
		
		String className = dbsvc.getTableNameInitClass();// 테이블 이름 Manager Class

		boolean isChange = false;
		// A blank or missing manager class means the service has no custom table name, so null is
		// returned before any rule is read or created.
		if (className == null || className.trim().length() == 0) {
			return null;
		}

		// check isChange
		DFDInfoManager ruleMgr = DFDInfoManager.getInstance();
		DFDInfoVo vo = ruleMgr.getSrcRule(jobId);
		// A job with no stored source rule gets one registered with the change flag set, so the
		// name is built below instead of reused.
		if (vo == null) {
			vo = new DFDInfoVo(jobId);
			vo.setSrcTableNameChange(true);
			ruleMgr.registerSrcRule(vo);

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + jobId + "]source table parameter not. " +
						"set source tableNameChanged to true");
			}
		}

		if (className != null) {
			String previousTableNameClass = vo.getSrcTableNameMgr();
			// With no stored class or a different stored class, the current one is recorded and
			// treated as a change, as in the target path.
			if (previousTableNameClass == null || !previousTableNameClass.equals(className)) {
				vo.setSrcTableNameMgr(className);
				ruleMgr.updateSrcTableMgrChange(vo);
				isChange = true;
			}
				
		} 

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("[" + jobId + "]check properties[tableMgrChanged=" + isChange + "]" +
					"[" + "db tableNameChanged=" + vo.isSrcTableNameChange() + "]" +
					"[" + "db tableName=" + vo.getSrcTableName() + "]");
		}
		String newTableName = null;
		// A stored source name is reused only when the manager class is unchanged, the change flag
		// is off and a name was stored before; otherwise the manager class is loaded and a new
		// name is built and saved.
		if (!isChange && !vo.isSrcTableNameChange() && vo.getSrcTableName() != null) {
			newTableName = vo.getSrcTableName();
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + jobId + "]use previous source table name : " + newTableName);
			}
		} else {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + jobId + "]create source table name manager class : " + className);
			}

			TableNameManager mgr;

			// get dbtable name
			try {
				// The manager class is created anew on every call that needs a name; nothing is
				// cached.
				mgr = (TableNameManager) ISMClassLoader.newInstance(className);
			} catch (Exception e) {
				DefaultLogger.logE(e, "fail to load class : " + className);
				throw new DeferredException(ErrorCode.DFD_TABLENAME_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_NOT_FOUND), e);
			}

			try {
				// The stored change flag is passed to the manager class, so a rule registered just
				// above (flag true) asks it for a changed name on its first call.
				newTableName = mgr.getTableName(jobId, date, Utility.getBooleanValue(vo.getSrcTableNameChange()));
			} catch (Exception e) {
				DefaultLogger.logE(e, "fail to call getTableName method");
				throw new DeferredException(ErrorCode.DFD_TABLENAME_CALL_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_CALL_ERROR), e);
			}

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + jobId + "]use new source table name : " + newTableName);
			}
			vo.setSrcTableName(newTableName);
			// The new name is saved even when the manager class returns null, which makes later
			// calls rebuild it because the stored name is null.
			ruleMgr.modifySrcRule(vo);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< CustomTableNameManager.getSrcTableName(String, String)");
		}


		return newTableName;
	}

	/**
	 * 사용자 발송용 소스 테이블 이름을 가져온다.
	 * 
	 * 이 메소드는 사용자 발송을 위한 소스 테이블 이름을 반환한다.
	 * 저장된 정보는 사용하지 않고, 테이블 이름 변경 여부를 false로 하여 관리 클래스에서 이름을 구한다.
	 * 
	 * @param jobId 배치 작업 ID
	 * @param date 날짜
	 * @return 사용자 발송용 소스 테이블 이름, 관리 클래스가 설정되지 않았으면 null
	 * @throws DeferredException 테이블 이름 생성 또는 조회 중 오류가 발생한 경우
	 */
	public static String getSrcTableNameForUserSend(String jobId, String date) throws DeferredException
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> CustomTableNameManager.getSrcTableNameForUserSend(String, String)");
		}

		IntegrationService is = null;
		ServiceTemplete st = null;
		ServiceEntity[] se = null;
		Service svc = null;

		try {
			if (mgr == null) mgr = RuleCacheManager.getInstance("deferred");

			is = mgr.getIntegrationService(jobId);
			String svctmpltId = is.getServiceTempleteId();
			st = mgr.getServiceTemplete(svctmpltId);

			se = st.getServices();

			String svcId = se[0].getServiceId();

			svc = mgr.getService(svcId);
			int svcType = svc.getServiceType();
			if (svcType != 1) {
				throw new DeferredException(ErrorCode.DFD_TABLENAME_NOT_FOUND, "source service is not db type");
			}
		} catch (RuleInterfaceException e) {
			throw new DeferredException(e.getErrorCode(), "failed to get rule information", e);
		}

		DBService dbsvc = svc.getDbService();
		String className = dbsvc.getTableNameInitClass(); // 테이블 이름 Manager Class

		String newTableName = null;
		
		// The user-send path neither reads nor writes the stored rule, so it never changes what
		// getSrcTableName reuses.
		if( className== null || className.trim().length() == 0 )return null;

		TableNameManager mgr;

		// get dbtable name
		try {
			mgr = (TableNameManager) ISMClassLoader.newInstance(className);
		} catch (Exception e) {
			DefaultLogger.logE(e, "fail to load class : " + className);
			throw new DeferredException(ErrorCode.DFD_TABLENAME_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_NOT_FOUND), e);
		}

		try {
			// The change flag is always false here, so the manager class is asked for the current
			// name, not a changed one.
			newTableName = mgr.getTableName(jobId, date, false);
		} catch (Exception e) {
			DefaultLogger.logE(e, "fail to call getTableName method");
			throw new DeferredException(ErrorCode.DFD_TABLENAME_CALL_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_CALL_ERROR), e);
		}



		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< CustomTableNameManager.getSrcTableNameForUserSend(String, String)");
		}


		return newTableName;
	}

	/**
	 * 타겟 테이블 이름을 가져온다.
	 * 
	 * 이 메소드는 특정 서비스 인덱스에 대한 타겟 테이블 이름을 관리하고 필요한 경우에는 새로 생성한다.
	 * 관리 클래스가 바뀌었거나 변경 플래그가 있으면 새로 구하고, 그렇지 않으면 이전 이름을 재사용한다.
	 * 
	 * @param jobId 배치 작업 ID
	 * @param targetIndex 서비스 인덱스
	 * @param date 날짜
	 * @return 타겟 테이블 이름, 관리 클래스가 설정되지 않았으면 null
	 * @throws DeferredException 테이블 이름 생성 또는 조회 중 오류가 발생한 경우
	 */
	public static String getTgtTableName(String jobId, int targetIndex, String date) throws DeferredException
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> CustomTableNameManager.getTgtTableName(String, int, String)");
		}

		IntegrationService is = null;
		ServiceTemplete st = null;
		ServiceEntity[] se = null;
		Service svc = null;

		try {
			if (mgr == null) mgr = RuleCacheManager.getInstance("deferred");

			is = mgr.getIntegrationService(jobId);
			String svctmpltId = is.getServiceTempleteId();
			st = mgr.getServiceTemplete(svctmpltId);

			se = st.getServices();

			// targetIndex selects a service in the template; 0 is the source, and an index past
			// the end fails with an array index error.
			String svcId = se[targetIndex].getServiceId();

			svc = mgr.getService(svcId);
			int svcType = svc.getServiceType();
			if (svcType != 1) {
				throw new DeferredException(ErrorCode.DFD_TABLENAME_NOT_FOUND, "target service is not db type");
			}
		} catch (RuleInterfaceException e) {
			throw new DeferredException(e.getErrorCode(), "failed to get rule information", e);
		}

		DBService dbsvc = svc.getDbService();
		
		String newTgtAgentTableClass = dbsvc.getTableNameInitClass(); // 테이블 이름 Manager Class

		boolean isChange = false;
		if (newTgtAgentTableClass == null || newTgtAgentTableClass.trim().length() == 0) {
			return null;
		}

		DFDInfoManager ruleMgr = DFDInfoManager.getInstance();
		DFDInfoVo vo = ruleMgr.getTgtRule(jobId, targetIndex);
		// A new target rule records its index so that getTgtRule(jobId, targetIndex) finds it on
		// the next call.
		if (vo == null) {
			vo = new DFDInfoVo(jobId);
			vo.setTgtTableNameChange(true);
			vo.setTargetIndex(targetIndex);
			ruleMgr.registerTgtRule(vo);

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + jobId + "]target table parameter not registered. " +
						"set target tableNameChanged to true");
			}
		}

		// With no stored manager class, the current one is recorded and treated as a change, so
		// the first call for a target always builds a new name.
		String previousTableNameClass = vo.getTgtTableNameMgr();
		if (previousTableNameClass != null) {
			if (!newTgtAgentTableClass.equals(previousTableNameClass)) {
				String uptdTableMgr = vo.getTgtTableNameMgr();
				if (uptdTableMgr != null && !uptdTableMgr.equals(newTgtAgentTableClass)) {
					vo.setTgtTableNameMgr(newTgtAgentTableClass);
					ruleMgr.updateTgtTableMgrChange(vo);
					isChange = true;
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("[" + jobId + "]table name manager class changed from [" + 
								previousTableNameClass + "] to [" + newTgtAgentTableClass + "]");
					}
				}
			}
		} else {
			vo.setTgtTableNameMgr(newTgtAgentTableClass);
			ruleMgr.updateTgtTableMgrChange(vo);			
			isChange = true;
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + jobId + "]table name manager class changed from [" + 
						previousTableNameClass + "] to [" + newTgtAgentTableClass + "]");
			}
		}

		String newTableName = null;
		// A stored target name is reused only when the manager class is unchanged, the change flag
		// is off and a name exists; a first-time manager class always forces a new name.
		if (!isChange && !vo.isTgtTableNameChange() && vo.getTgtTableName() != null) {
			newTableName = vo.getTgtTableName();
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + jobId + "]use previous target table name : " + newTableName);
			}
		} else { 
			// get java class
			TableNameManager mgr;
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + jobId + "]create Target[" + targetIndex + "] TableNameManager Class : " + newTgtAgentTableClass);
			}
			try {
				mgr = (TableNameManager) ISMClassLoader.newInstance(newTgtAgentTableClass);
			} catch (Exception e) {
				DefaultLogger.logE(e, "fail to load class : " + newTgtAgentTableClass);
				throw new DeferredException(ErrorCode.DFD_TABLENAME_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_NOT_FOUND), e);
			}

			// call java class method
			try {
				// The stored change flag is handed to the manager class, so a newly registered
				// target rule asks for a changed name.
				newTableName = mgr.getTableName(jobId, date, Utility.getBooleanValue(vo.getTgtTableNameChange()));
			} catch (Exception e) {
				DefaultLogger.logE(e, "fail to call getTableName method");
				throw new DeferredException(ErrorCode.DFD_TABLENAME_CALL_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_CALL_ERROR), e);
			}

			// set to db
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + jobId + "]Use new Target TableName : " + newTableName);
			}
			vo.setTgtTableName(newTableName);
			// The name is stored even when null, so a null result is rebuilt on the next call.
			ruleMgr.modifyTgtRule(vo);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< CustomTableNameManager.getTgtTableName(String, int, String)");
		}


		return newTableName;
	}

	/**
	 * 사용자 발송용 타겟 테이블 이름을 가져온다.
	 * 
	 * 이 메소드는 사용자 발송을 위한 타겟 테이블 이름을 반환한다.
	 * 저장된 정보는 사용하지 않고, 테이블 이름 변경 여부를 false로 하여 관리 클래스에서 이름을 구한다.
	 * 
	 * @param jobId 배치 작업 ID
	 * @param targetIndex 서비스 인덱스
	 * @param date 날짜
	 * @return 사용자 발송용 타겟 테이블 이름, 관리 클래스가 설정되지 않았으면 null
	 * @throws DeferredException 테이블 이름 생성 또는 조회 중 오류가 발생한 경우
	 */
	public static String getTgtTableNameForUserSend(String jobId, int targetIndex, String date) throws DeferredException
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> CustomTableNameManager.getTgtTableNameForUserSend(String, int, String)");
		}

		IntegrationService is = null;
		ServiceTemplete st = null;
		ServiceEntity[] se = null;
		Service svc = null;

		try {
			if (mgr == null) mgr = RuleCacheManager.getInstance("deferred");

			is = mgr.getIntegrationService(jobId);
			String svctmpltId = is.getServiceTempleteId();
			st = mgr.getServiceTemplete(svctmpltId);

			se = st.getServices();

			// As in getTgtTableName, the index picks the service from the template; nothing is
			// stored for this path.
			String svcId = se[targetIndex].getServiceId();

			svc = mgr.getService(svcId);
			int svcType = svc.getServiceType();
			if (svcType != 1) {
				throw new DeferredException(ErrorCode.DFD_TABLENAME_NOT_FOUND, "source service is not db type");
			}
		} catch (RuleInterfaceException e) {
			throw new DeferredException(e.getErrorCode(), "failed to get rule information", e);
		}

		DBService dbsvc = svc.getDbService();
		String newTgtAgentTableClass = dbsvc.getTableNameInitClass(); // 테이블 이름 Manager Class

		String newTableName = null;
		if (newTgtAgentTableClass == null || newTgtAgentTableClass.trim().length() == 0) {
			return null;
		}

		// get java class
		TableNameManager mgr;
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("[" + jobId + "]create Target[" + targetIndex + "] TableNameManager Class : " + newTgtAgentTableClass);
		}
		try {
			mgr = (TableNameManager) ISMClassLoader.newInstance(newTgtAgentTableClass);
		} catch (Exception e) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("fail to load class : " + newTgtAgentTableClass);
			}
			throw new DeferredException(ErrorCode.DFD_TABLENAME_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_NOT_FOUND), e);
		}

		// call java class method
		try {
			// The change flag is always false, and the result is not saved to the target rule.
			newTableName = mgr.getTableName(jobId, date, false);
		} catch (Exception e) {
			DefaultLogger.logE(e, "fail to call getTableName method");
			throw new DeferredException(ErrorCode.DFD_TABLENAME_CALL_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_CALL_ERROR), e);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< CustomTableNameManager.getTgtTableNameForUserSend(String, int, String)");
		}

		return newTableName;
	}

	/**
	 * 테이블 이름을 초기화한다.
	 * 
	 * 이 메소드는 배치 작업의 테이블 이름을 초기화한다.
	 * 소스 테이블과 대상 테이블의 이름을 모두 초기화한다.
	 * 
	 * @param jobId 배치 작업 ID
	 * @param date 날짜
	 * @throws DeferredException 테이블 이름 초기화 중 오류가 발생한 경우
	 */
	public static void init_date(String jobId, String date) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> CustomTableNameManager.init_date(String, String)");
		}
		try {
			DFDInfoManager ruleMgr = DFDInfoManager.getInstance();

			if (mgr == null) mgr = RuleCacheManager.getInstance("deferred");

			IntegrationService is = mgr.getIntegrationService(jobId);
			String svctmpltId = is.getServiceTempleteId();
			ServiceTemplete st = mgr.getServiceTemplete(svctmpltId);

			ServiceEntity[] se = st.getServices();

			for (int i=0; i<se.length; i++) {
				String svcId = se[i].getServiceId();

				Service svc = mgr.getService(svcId);
				int svcType = svc.getServiceType();
				if (svcType == 1) {
					DBService dbsvc = svc.getDbService();
					String tableNameClass2 = dbsvc.getTableNameInitClass(); // 테이블 이름 Manager Class
					// Every service of type 1 is asked for a name with the change flag false;
					// index 0 stores it as the source name, later indexes as target names.
					String subtable = getTableName(jobId, date, tableNameClass2);
					if (i==0) {
						DFDInfoVo vo = ruleMgr.getSrcRule(jobId);
						if (vo != null) {
							if (subtable != null) {
								vo.setSrcTableName(subtable);
							}
							vo.setSrcTableNameChange(false);
							ruleMgr.modifySrcRule(vo);

						} else {
							// A missing rule is created and registered here, so after this call
							// every type 1 service of the job has a stored rule.
							vo = new DFDInfoVo(jobId);
							vo.setTgtTableNameChange(false);
							if (subtable != null) {
								vo.setSrcTableName(subtable);
							}
							ruleMgr.registerSrcRule(vo);
						}
					} else {
						DFDInfoVo vo = ruleMgr.getTgtRule(jobId, i);
						String subtable2 = getTableName(jobId, date, tableNameClass2);
						if (vo != null) {
							if(subtable2 != null){
								vo.setTgtTableName(subtable2);
							}
							vo.setTgtTableNameChange(false);
							ruleMgr.modifyTgtRule(vo);
						} else {
							vo = new DFDInfoVo(jobId);
							vo.setTargetIndex(i);
							if (subtable2 != null) {
								vo.setTgtTableName(subtable2);
							}
							vo.setTgtTableNameChange(false);
							ruleMgr.registerTgtRule(vo);
						}
					}					
				}
			}


		} catch (Exception e) {
			// Any failure, including a missing service or class, is reported as error 2007 with
			// the cause attached.
			DefaultLogger.logE(e, "failed to init table name for [" + jobId + "]");
			throw new DeferredException(ErrorCode.DFD_SRC_SAVE_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_SRC_SAVE_ERROR), e);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< CustomTableNameManager.init_date(String, String)");
		}

	}

	/**
	 * 작업을 제거한다.
	 * 
	 * 이 메소드는 배치 작업의 테이블 이름 정보를 제거한다.
	 * 
	 * @param jobId 배치 작업 ID
	 * @throws DeferredException 작업 제거 중 오류가 발생한 경우
	 */
	public static void removeJob(String jobId) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> CustomTableNameManager.removeJob(String)");
		}
		DFDInfoManager ruleMgr = DFDInfoManager.getInstance();
		// This removes the rules kept by DFDInfoManager; removeJob_new removes the source and
		// target table records instead.
		ruleMgr.removeRule(jobId);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< CustomTableNameManager.removeJob(String)");
		}
	}

	/**
	 * 작업을 제거한다.
	 * 
	 * 이 메소드는 배치 작업의 소스/타겟 테이블 정보를 제거한다.
	 * 
	 * @param jobId 배치 작업 ID
	 * @throws DeferredException 작업 제거 중 오류가 발생한 경우
	 */
	public static void removeJob_new(String jobId) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> CustomTableNameManager.removeJob_new(String)");
		}
		// 해당 작업에 관련된 소스와 타겟 테이블 조회
		SourceTableInfo_H sInfo = sourceTableInfoController.get(jobId);

		// A job may have only one of the two records, so each is removed only if found.
		if(sInfo != null){
			sourceTableInfoController.remove(sInfo);			
		}

		TargetTableInfo_H tInfo = targetTableInfoController.get(jobId);

		if(tInfo != null){
			targetTableInfoController.remove(tInfo);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< CustomTableNameManager.removeJob_new(String)");
		}
	}

	/**
	 * 테이블 이름을 가져온다.
	 * 
	 * 이 메소드는 배치 작업에 대한 테이블 이름을 반환한다.
	 * 
	 * @param jobId 배치 작업 ID
	 * @param date 날짜
	 * @param className 테이블 이름 관리 클래스
	 * @return 테이블 이름, 관리 클래스가 없으면 null
	 * @throws DeferredException 테이블 이름 조회 중 오류가 발생한 경우
	 */
	private static String getTableName(String jobId, String date, String className) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> CustomTableNameManager.getTableName(String, String, String)");
		}

		// A blank or missing class name yields null, and callers then keep the name they already
		// hold.
		if (className == null || className.trim().length() == 0) {
			return null;
		}

		TableNameManager mgr;

		// get dbtable name
		try {
			mgr = (TableNameManager) ISMClassLoader.newInstance(className);
		} catch (Exception e) {
			DefaultLogger.logE(e, "fail to load class : " + className);
			throw new DeferredException(ErrorCode.DFD_TABLENAME_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_NOT_FOUND), e);
		}

		String newTableName = null;

		try {
			// The manager class is always asked with the change flag false, so the name is built
			// for the given date without a change request.
			newTableName = mgr.getTableName(jobId, date, false);
		} catch (Exception e) {
			DefaultLogger.logE(e, "fail to call getTableName method");
			throw new DeferredException(ErrorCode.DFD_TABLENAME_CALL_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_CALL_ERROR), e);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< CustomTableNameManager.getTableName(String, String, String)");
		}

		return newTableName;
	}



	/**
	 * Same as getTableName, but the caller picks the change flag passed to the manager class.
	 */
	private static String getTableName2(String jobId, String date, String className, boolean tableNameChanged) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> CustomTableNameManager.getTableName2(String, String, String, boolean)");
		}

		// A blank or missing class name returns null without loading anything.
		if (className == null || className.trim().length() == 0) {
			return null;
		}

		TableNameManager mgr;

		// get dbtable name
		try {
			mgr = (TableNameManager) ISMClassLoader.newInstance(className);
		} catch (Exception e) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("fail to load class : " + className);
			}
			throw new DeferredException(ErrorCode.DFD_TABLENAME_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_NOT_FOUND), e);
		}

		String newTableName = null;

		try {
			newTableName = mgr.getTableName(jobId, date, tableNameChanged);
		} catch (Exception e) {
			DefaultLogger.logE(e, "fail to call getTableName method");
			throw new DeferredException(ErrorCode.DFD_TABLENAME_CALL_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_CALL_ERROR), e);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< CustomTableNameManager.getTableName2(String, String, String, boolean)");
		}

		return newTableName;
	}
}
