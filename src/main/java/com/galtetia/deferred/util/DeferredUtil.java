package com.galtetia.deferred.util;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.inft.TableNameManager;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.common.validate.IValidator;
import com.galtetia.deferred.DeferredConstants;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.exception.ValidationException;
import com.galtetia.deferred.info.DFDInfoManager;
import com.galtetia.deferred.info.DFDInfoVo;
import com.galtetia.log.commit.WorkerTableController;
import com.galtetia.log.entity.deferred.WORKERTBL_H;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.data.FieldValidate;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.io.File;
import java.rmi.server.UID;
import java.util.Date;

public class DeferredUtil {
	private static RuleCacheManager manager = null;

	private static WorkerTableController workerTable = WorkerTableController.getInstance();


	/**
	 * Refreshes the source and target table names registered for the rule.
	 *
	 * @param key
	 *            the message key
	 * @param demicastRuleKey
	 *            the demicast rule key
	 *
	 */
	public static void changeDate(String key, String demicastRuleKey) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> CustomTableNameManager.changeDate(String, String)");
		}

		try {
			DFDInfoManager infoMgr = DFDInfoManager.getInstance();

			if (manager == null) {
				manager = RuleCacheManager.getInstance("");
			}

			IntegrationService svc2 = manager.getIntegrationService(key);
			String tplId = svc2.getServiceTempleteId();

			ServiceTemplete tpl = manager.getServiceTemplete(tplId);

			ServiceEntity[] svcs = tpl.getServices();

			for (int i = 0; i < svcs.length; i++) {
				String svcId = svcs[i].getServiceId();
				Service svc = manager.getService(svcId);

				int type = svc.getServiceType();
				// only db services have a table name
				if (type != 1) {
					continue;
				}

				DBService dbSvc = svc.getDbService();

				String tblClz = dbSvc.getTableNameInitClass();

				// The service at index 0 is treated as the source, and each later index is a
				// target that uses its own position as the target index. Services that are not db
				// type are skipped, but they still take up an index.
				if (i == 0) {
					// source

					DFDInfoVo srvVo = infoMgr.getSrcRule(key);

					if (srvVo != null) {
						String tableName = null;

						// A null name from the manager class leaves the stored table name as it
						// was. The change flag is still cleared, so later lookups reuse the old
						// name.
						if ((tableName = getTableName(key, demicastRuleKey, tblClz, true)) != null) {
							srvVo.setSrcTableName(tableName);
						}
						// Clearing the flag means getSrcTableName returns the cached name from now
						// on, unless the manager class changes or the stored name is null.
						srvVo.setSrcTableNameChange(false);
						infoMgr.modifySrcRule(srvVo);
					}
				}
				else {
					// target
					DFDInfoVo srvVo = infoMgr.getTgtRule(key, i);

					if (srvVo != null) {
						String tableName = null;

						if ((tableName = getTableName(key, demicastRuleKey, tblClz, false)) != null) {
							srvVo.setTgtTableName(tableName);
						}
						srvVo.setTgtTableNameChange(false);
						infoMgr.modifyTgtRule(srvVo);
					}
				}
			}
		}
		catch (Exception e) {
			DefaultLogger.logE(new StringBuilder("failed to change table name for [").append(key).append("]").toString());
			throw new DeferredException(ErrorCode.DFD_SRC_SAVE_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_SRC_SAVE_ERROR), e);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< CustomTableNameManager.change_date(String, String)");
		}
	}

	/**
	 * Returns the rollback type code for the given index.
	 *
	 * @param errorCode
	 *            index of the rollback code
	 * @return the rollback code, or the first code if the index is out of range
	 */
	public static String getRollBackType(int errorCode) {
		String result = "";
		try {
			// A negative or too-large index falls back to the first rollback code instead of
			// throwing an exception.
			result = DeferredConstants._ROLLBACKCODE[errorCode];
		}
		catch (ArrayIndexOutOfBoundsException eb) {
			result = DeferredConstants._ROLLBACKCODE[0];
		}
		return result;
	}

	/**
	 * Extracts Source table name with the value from customized table name.
	 *
	 * @param key
	 *            received rule key
	 * @param demicastRuleKey
	 *            demicast rule key
	 * @return the source table name
	 */
	public static String getSrcTableName(String key, String demicastRuleKey) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> CustomTableNameManager.getSrcTableName(String, String)");
		}

		IntegrationService svc2 = null;
		String tplId = null;
		ServiceTemplete tpl = null;
		ServiceEntity[] svcs = null;
		String svcId = null;
		Service svc = null;
		DBService db = null;
		int type = 0;
		String isClass = null;
		String srcName = null;

		try {
			if (manager == null) {
				manager = RuleCacheManager.getInstance("");
			}

			svc2 = manager.getIntegrationService(key);
			tplId = svc2.getServiceTempleteId();

			tpl = manager.getServiceTemplete(tplId);

			svcs = tpl.getServices();

			svcId = svcs[0].getServiceId();
			svc = manager.getService(svcId);

			db = svc.getDbService();

			type = svc.getServiceType();
			isClass = db.getTableNameInitClass();

			// The type check runs after getDbService and getTableNameInitClass. If the service is
			// not db type and those calls return null, a NullPointerException is thrown instead of
			// error 2014, and it is not caught here.
			if (type != 1) {
				throw new DeferredException(ErrorCode.DFD_TABLENAME_NOT_FOUND, "source service is not db type");
			}
		}
		catch (RuleInterfaceException e) {
			throw new DeferredException(e.getErrorCode(), "failed to get rule information", e);
		}

		// check if updated by interface
		boolean mgrChanged = false;

		// A blank manager class means no custom table name is used. In that case null is returned
		// and no rule info is registered.
		if (isClass == null || isClass.trim().isEmpty()) {
			// return empty name
			return null;
		}

		DFDInfoManager infoMgr = DFDInfoManager.getInstance();

		DFDInfoVo srvVo = infoMgr.getSrcRule(key);

		if (srvVo == null) {
			srvVo = new DFDInfoVo(key);
			srvVo.setSrcTableNameChange(true);

			infoMgr.registerSrcRule(srvVo);

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN(new StringBuilder("[").append(key).append("] source table parameter not. set source tableNameChanged to true").toString());
			}
		}

		String name = srvVo.getSrcTableNameMgr();

		// A stored manager name of null counts as a change here, as in getTgtTableName. A new
		// source entry therefore records its manager class on its first lookup.
		if (name == null || !name.equals(isClass)) {
			srvVo.setSrcTableNameMgr(isClass);
			infoMgr.updateSrcTableMgrChange(srvVo);
			mgrChanged = true;
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(new StringBuilder("[").append(key).append("] check properties[tableMgrChanged=").append(mgrChanged).append("][db tableNameChanged=").append(srvVo.isSrcTableNameChange()).append("][db tableName=").append(srvVo.getSrcTableName()).append("]").toString());
		}

		// The name is rebuilt when the manager class changed, when the change flag is set, or when
		// no name has been stored yet. Otherwise the cached name is reused.
		if (mgrChanged || srvVo.isSrcTableNameChange() || srvVo.getSrcTableName() == null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN(new StringBuilder("[").append(key).append("] create source table name manager class : ").append(isClass).toString());
			}

			try {
				// The key and demicastRuleKey arguments are passed in the positions of the
				// demicastRuleKey and in_tableName parameters.
				srcName = getTableName(key, demicastRuleKey, isClass, Utility.getBooleanValue(srvVo.getSrcTableNameChange()));
			}
			catch (Exception e) {
				DefaultLogger.logE(e, "fail to call getTableName method");
				throw new DeferredException(ErrorCode.DFD_TABLENAME_CALL_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_CALL_ERROR), e);
			}

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN(new StringBuilder("[").append(key).append("]use new source table name : ").append(srcName).toString());
			}

			srvVo.setSrcTableName(srcName);
			DFDInfoManager.getInstance().modifySrcRule(srvVo);
		}
		else {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN(new StringBuilder("[").append(key).append("]use previous source table name : ").append(srvVo.getSrcTableName()).toString());
			}

			srcName = srvVo.getSrcTableName();
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< CustomTableNameManager.getSrcTableName(String, String)");
		}

		return srcName;
	}

	/**
	 * Returns the step code for the given index.
	 *
	 * @param errorCode
	 *            index of the step code
	 * @return the step code, or the code at index 4 if the index is out of range
	 */
	public static String getStepCode(int errorCode) {
		String result = "";
		try {
			result = DeferredConstants._STEPCODE[errorCode];
		}
		catch (ArrayIndexOutOfBoundsException eb) {
			// An index out of range falls back to step code 4.
			result = DeferredConstants._STEPCODE[4];
		}
		return result;
	}

	/**
	 * Resolves a table name through the given table name manager class.
	 *
	 * @param demicastRuleKey
	 *            received rule key
	 * @param in_tableName
	 *            the input table name
	 * @param className
	 *            the table name manager class name
	 * @param changed
	 *            the chanagable of customized table name
	 * @return the table name, or null if no class name is given
	 */
	public static String getTableName(String demicastRuleKey, String in_tableName, String className, boolean changed) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> CustomTableNameManager.getTableName(String, String, String, boolean)");
		}

		String result = null;

		// A null or blank class name returns null without loading any class.
		if (className != null && !className.trim().isEmpty()) {
			TableNameManager manager = null;

			try {
				// A new manager instance is created on every call, and nothing is cached.
				manager = (TableNameManager) ISMClassLoader.newInstance(className);
			}
			catch (Exception e) {
				// class loading fail.
				DefaultLogger.logE(new StringBuilder("fail to load class : ").append(className).toString());
				throw new DeferredException(ErrorCode.DFD_TABLENAME_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_NOT_FOUND), e);
			}

			try {
				result = manager.getTableName(demicastRuleKey, in_tableName, changed);
			}
			catch (Exception e) {
				// invoke getTableName method. user exception may occur.
				DefaultLogger.logE(e, "fail to call getTableName method");
				throw new DeferredException(ErrorCode.DFD_TABLENAME_CALL_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_CALL_ERROR), e);
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< CustomTableNameManager.getTableName2(String, String, String, boolean)");
		}

		return result;
	}

	/**
	 * Find out a targeting type for the step code of service.
	 *
	 * @param svc
	 *            processing service
	 * @return the target type
	 */
	public static String getTargetType(Service svc) {
		String result;
		// Only db services take their step code from the CRUD type. All other services use step
		// code 0.
		if (svc.getServiceType() == 1) {
			DBService db;
			db = svc.getDbService();
			result = getStepCode(db.getCrudType());
		}
		else {
			result = getStepCode(0);
		}
		return result;
	}

	/**
	 * Extract Target table name with the value from customized table name.
	 *
	 * @param key
	 *            the input message key
	 * @param tgtIndex
	 *            the target index
	 * @param receivedRuleKey
	 *            received rule key
	 * @return the value of customized table name
	 */
	public static String getTgtTableName(String key, int tgtIndex, String receivedRuleKey) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> CustomTableNameManager.getTgtTableName(String, int, String)");
		}

		try {
			IntegrationService svc2 = null;
			String tplId = null;
			ServiceTemplete tpl = null;
			ServiceEntity[] svcs = null;
			String svcId = null;
			Service svc = null;
			DBService db = null;
			int type = 0;
			String isClass = null;
			String tblName = null;

			try {
				if (manager == null) {
					manager = RuleCacheManager.getInstance("");
				}

				svc2 = manager.getIntegrationService(key);
				tplId = svc2.getServiceTempleteId();

				tpl = manager.getServiceTemplete(tplId);

				svcs = tpl.getServices();

				// An index beyond the template's service list throws
				// ArrayIndexOutOfBoundsException. It is not turned into a DeferredException.
				svcId = svcs[tgtIndex].getServiceId();
				svc = manager.getService(svcId);

				type = svc.getServiceType();
				if (type != 1) {
					throw new DeferredException(ErrorCode.DFD_TABLENAME_NOT_FOUND, "target service is not db type");
				}

			}
			catch (RuleInterfaceException e) {
				throw new DeferredException(e.getErrorCode(), "failed to get rule information", e);
			}
			db = svc.getDbService();

			// get Target property table name class.
			isClass = db.getTableNameInitClass();

			// check if updated by interface
			boolean mgrChanged = false;

			if (isClass == null || isClass.trim().length() == 0) {
				return null;
			}

			DFDInfoManager infoMgr = DFDInfoManager.getInstance();

			DFDInfoVo tgtVo = infoMgr.getTgtRule(key, tgtIndex);

			if (tgtVo == null) {
				tgtVo = new DFDInfoVo(key);
				tgtVo.setTgtTableNameChange(true);
				tgtVo.setTargetIndex(tgtIndex);
				infoMgr.registerTgtRule(tgtVo);

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(new StringBuilder("[").append(key).append("]target table parameter not registered. set target tableNameChanged to true").toString());
				}
			}

			String name = tgtVo.getTgtTableNameMgr();

			// A change is recorded when the stored manager class is null or differs from the
			// configured one. A newly registered target therefore always counts as changed on its
			// first lookup.
			if (name != null) {
				if (!isClass.equals(name)) {
					if (name != null && !name.equals(isClass)) {
						tgtVo.setTgtTableNameMgr(isClass);
						infoMgr.updateTgtTableMgrChange(tgtVo);
						mgrChanged = true;

						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN(new StringBuilder("[").append(key).append("]table name manager class changed from [").append(name).append("] to [").append(isClass).append("]").toString());
						}
					}
				}
			}
			else {
				tgtVo.setTgtTableNameMgr(isClass);
				infoMgr.updateTgtTableMgrChange(tgtVo);
				mgrChanged = true;

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(new StringBuilder("[").append(key).append("]table name manager class changed from [").append(name).append("] to [").append(isClass).append("]").toString());
				}
			}

			if (mgrChanged || tgtVo.isTgtTableNameChange() || tgtVo.getTgtTableName() == null) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(new StringBuilder("[").append(key).append("]create Target[").append(tgtIndex).append("] TableNameManager Class : ").append(isClass).toString());
				}

				TableNameManager manager = null;
				try {
					manager = (TableNameManager) ISMClassLoader.newInstance(isClass);
				}
				catch (Exception e) {
					// class loading fail.
					DefaultLogger.logE(e, new StringBuilder("fail to load class : ").append(isClass).toString());
					throw new DeferredException(ErrorCode.DFD_TABLENAME_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_NOT_FOUND), e);
				}
				try {
					// The changed flag passed in is the stored flag. Without an explicit change it
					// is not forced to true when only the manager class changed.
					tblName = manager.getTableName(key, receivedRuleKey, Utility.getBooleanValue(tgtVo.getTgtTableNameChange()));
				}
				catch (Exception e) {
					// invoke getTableName method. user exception may occur.
					DefaultLogger.logE(e, "fail to call getTableName method");
					throw new DeferredException(ErrorCode.DFD_TABLENAME_CALL_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_CALL_ERROR), e);
				}

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(new StringBuilder("[").append(key).append("]Use new Target TableName : ").append(tblName).toString());
				}

				tgtVo.setTgtTableName(tblName);
				infoMgr.modifyTgtRule(tgtVo);
			}
			else {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(new StringBuilder("[").append(key).append("]use previous target table name : ").append(tgtVo.getTgtTableName()).toString());
				}

				tblName = tgtVo.getTgtTableName();
			}

			return tblName;
		}
		finally {
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("< CustomTableNameManager.getTgtTableName(String, int, String)");
			}
		}
	}

	/**
	 * Extract Target table name with the value from customized table name for user send.
	 *
	 * @param key
	 *            the input message key
	 * @param tgtIndex
	 *            the target index
	 * @param receivedRuleKey
	 *            received rule key
	 * @return the value of customized table name
	 */
	public static String getTgtTableNameForUserSend(String key, int tgtIndex, String receivedRuleKey) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> CustomTableNameManager.getTgtTableNameForUserSend(String, int, String)");
		}
		try {
			IntegrationService svc2 = null;
			String tplId = null;
			ServiceTemplete tpl = null;
			ServiceEntity[] svcs = null;
			String svcId = null;
			Service svc = null;
			DBService db = null;
			int type = 0;
			String isClass = null;

			try {
				if (manager == null) {
					manager = RuleCacheManager.getInstance("");
				}

				svc2 = manager.getIntegrationService(key);
				tplId = svc2.getServiceTempleteId();

				tpl = manager.getServiceTemplete(tplId);

				svcs = tpl.getServices();

				svcId = svcs[tgtIndex].getServiceId();
				svc = manager.getService(svcId);

				type = svc.getServiceType();
				if (type != 1) {
					throw new DeferredException(ErrorCode.DFD_TABLENAME_NOT_FOUND, "source service is not db type");
				}
			}
			catch (RuleInterfaceException e) {
				throw new DeferredException(e.getErrorCode(), "failed to get rule information", e);
			}

			// get Target property table name class.
			db = svc.getDbService();
			isClass = db.getTableNameInitClass();

			if (isClass == null || isClass.trim().length() == 0) {
				return null;
			}
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN(new StringBuilder("[").append(key).append("]create Target[").append(tgtIndex).append("] TableNameManager Class : ").append(isClass).toString());
			}

			TableNameManager submanager = null;

			try {
				submanager = (TableNameManager) ISMClassLoader.newInstance(isClass);
			}
			catch (Exception e) {
				// class loading fail.
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(new StringBuilder("fail to load class : ").append(isClass).toString());
				}
				throw new DeferredException(ErrorCode.DFD_TABLENAME_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_NOT_FOUND), e);
			}

			try {
				// The changed flag is always false here, and nothing is read from or written to
				// the stored rule info.
				return submanager.getTableName(key, receivedRuleKey, false);
			}
			catch (Exception e) {
				// invoke getTableName method. user exception may occur.
				DefaultLogger.logE(e, "fail to call getTableName method");
				throw new DeferredException(ErrorCode.DFD_TABLENAME_CALL_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_TABLENAME_CALL_ERROR), e);
			}
		}
		finally {
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("< CustomTableNameManager.getTgtTableNameForUserSend(String, int, String)");
			}
		}
	}

	/**
	 * Create unique index.<br>
	 * unique index is based on UID number of RMI<br>
	 *
	 * @return the unique index
	 */
	public static long getUniqueIndex() {
		UID uid = null;
		long output = 0;

		uid = new UID();
		// The UID's int hash code is widened to long, so the result always lies in the int range.
		// Two different UIDs can have the same hash code, so the value is not guaranteed to be
		// unique.
		output = uid.hashCode();
		return output;
	}

	/**
	 * Find out number of registered workers.
	 *
	 * @param system
	 *            the system id
	 * @return workers count
	 */
	public static int getWorkerCount(String system) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DeferredUtil.getWorkerCount(String)");
		}

		int workerCount = workerTable.count(system);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DeferredUtil.getWorkerCount(String)");
		}

		return workerCount;
	}

	/**
	 * Find out workers.
	 *
	 * @param system
	 *            the system id
	 * @return workers
	 */
	public static WORKERTBL_H[] getWorkers(String system) {
		WORKERTBL_H[] workers = null;

		workers = workerTable.list(system);
		return workers;
	}

	/**
	 * Check if the specified data are valid comparing by (String)val1 and (String)val2. if the values are Numeric type, compares with it.
	 *
	 * @param val1
	 *            the data
	 * @param val2
	 *            the data
	 * @return true if the specified data are valid, false otherwise
	 */
	public static boolean isColumnValue(String val1, String val2) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DeferredUtil.isColumnValue(String, String)");
		}

		long dValue1 = 0;
		long dValue2 = 0;
		boolean param1Num = false;
		boolean result = false;

		try {
			dValue1 = Long.parseLong(val1);
			param1Num = true;
		}
		catch (Exception e) {
			param1Num = false;
		}

		if (param1Num) {
			try {
				dValue2 = Long.parseLong(val2);
			}
			catch (Exception e) {
				// a non-numeric second value compares as 0
			}

			// If val1 is numeric, the check is val1 >= val2, not equality. A non-numeric or null
			// val2 counts as 0. For example, "5" against "3" is true, and "-1" against "abc" is
			// false because -1 < 0.
			if (dValue1 >= dValue2) {
				result = true;
			}
			else {
				result = false;
			}
		}
		else {
			// When val1 is not a whole number, only an exact string match returns true. If either
			// value is null the result is false.
			if (val2 != null && val1 != null) {
				if (val1.equals(val2)) {
					result = true;
				}
				else {
					result = false;
				}
			}
			else {
				result = false;
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DeferredUtil.isColumnValue(String, String)");
		}

		return result;
	}

	/**
	 * Find out if processing sequence is bigger then the max sequence value.
	 *
	 * @param key
	 *            the input message key
	 * @param value1
	 *            the data to compare
	 * @param value2
	 *            the data to compare
	 * @return true if seq is MAX, false otherwise
	 */
	public static boolean isMaxSequence(String key, String value1, String value2) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DeferredUtil.isMaxSequence(String, String, String)");
		}

		boolean result = true;

		try {
			if (manager == null) {
				manager = RuleCacheManager.getInstance("");
			}

			IntegrationService svc = manager.getIntegrationService(key);
			String value = svc.getDeferredSvc().getSeqInitCondition();

			// The max-sequence check only applies when the sequence init condition is "3". For any
			// other value, and for any failure such as a missing rule or an unparsable number, the
			// result is false.
			if (!"3".equals(value)) {
				result = false;
			}

			if (result) {
				long sequence = Long.parseLong(value1);
				long maxSequence = Long.parseLong(value2);

				// A max of 0 or below means there is no limit. For example, sequence 10 with max
				// 10 gives true, and sequence 10 with max 0 gives false.
				if (maxSequence > 0 && sequence >= maxSequence) {
					result = true;
				}
				else {
					result = false;
				}
			}
		}
		catch (Exception e) {
			result = false;
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DeferredUtil.isMaxSequence(String, String, String)");
		}

		return result;
	}

	/**
	 * Find out if processing sequence is bigger then the max sequence value.
	 *
	 * @param sequence
	 *            the current sequence
	 * @param max
	 *            the max value
	 * @return true if seq is MAX, false otherwise
	 */
	public static boolean isMaxSequence(long sequence, long max) {
		boolean result = false;
		if (max > 0 && sequence >= max) {
			result = true;
		}
		return result;
	}

	/**
	 * Check if sequence max value initialize.
	 *
	 * @param key
	 *            the input message key
	 * @return true if sequence max value initialize.
	 */
	public static boolean isSeqInitMaxValue(String key) {
		boolean result = false;
		try {
			if (manager == null) {
				manager = RuleCacheManager.getInstance("");
			}

			IntegrationService svc = manager.getIntegrationService(key);
			String value = svc.getDeferredSvc().getSeqInitCondition();

			if ("3".equals(value)) {
				result = true;
			}
		}
		catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Find out if the specified query is valid.
	 *
	 * @param query
	 *            original query
	 * @param value
	 *            the table name
	 * @return true if the specified query valid, false otherwise
	 */
	public static boolean isValidQuery(String query, String value) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DeferredUtil.isValidQuery(String, String)");
		}

		boolean result = true;
		if (query.indexOf("#TABLE_NAME#") != -1) {
			if (value == null || value.length() <= 0) {
				result = false;
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DeferredUtil.isValidQuery(String, String)");
		}

		return result;
	}

	/**
	 * Creates the save directory.
	 *
	 * @param path
	 *            the file path
	 * @param type
	 *            the directory type
	 * @param nodeId
	 *            the node id
	 * @return the save directory path
	 */
	public static String makeSaveDirectory(String path, String type, String nodeId) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DeferredUtil.makeSaveDirectory(String, String, String)");
		}

		path = path + "/" + type + "_" + nodeId;
		File dir = new File(path);

		// If a regular file already has the target name, "_D" is appended so the directory does
		// not collide with it.
		if (dir.exists() && !dir.isDirectory()) {
			dir = new File(path + "_D");
		}
		// mkdirs also returns false when creation fails. That case is logged as "already exists",
		// and the path is still returned.
		boolean makeDir = dir.mkdirs();

		if (makeDir) {
			// success to create directory
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN(new StringBuilder("Created directory[").append(path).append("]").toString());
			}
		}
		else {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV(new StringBuilder("Directory[").append(path).append("] already exists. use that directory").toString());
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DeferredUtil.makeSaveDirectory(String, String, String)");
		}

		return dir.getAbsolutePath();
	}

	/**
	 * Register Dfd Worker System into WorkerTable using system id and worker id.
	 *
	 * @param system
	 *            the system id
	 * @param worker
	 *            the worker id
	 */
	public static void registerWorker(String system, String worker) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DeferredUtil.registerWorker(String, String)");
		}

		WORKERTBL_H entity = new WORKERTBL_H();
		entity.setSystemId(system);
		entity.setWorkerId(worker);
		// The timestamp is set when unregistering as well, though the same entity shape is passed
		// to remove.
		entity.setLastupdated(Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()));
		workerTable.add2(entity);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DeferredUtil.registerWorker(String, String)");
		}
	}

	/**
	 * Unregister Dfd Worker System from WorkerTable<br>
	 * unregister Dfd Worker System with the specified system id and worker id.
	 *
	 * @param system
	 *            the system id
	 * @param worker
	 *            the worker id
	 */
	public static void unregisterWorker(String system, String worker) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DeferredUtil.unregisterWorker(String, String)");
		}

		WORKERTBL_H entity = new WORKERTBL_H();
		entity.setSystemId(system);
		entity.setWorkerId(worker);
		entity.setLastupdated(Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()));
		workerTable.remove(entity);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DeferredUtil.unregisterWorker(String, String)");
		}
	}

	/**
	 * Check if message validation is enabled for the specified rule.
	 *
	 * @param sysName
	 *            the system name
	 * @param ruleKey
	 *            the rule key
	 * @return true if message validation is enabled, false otherwise
	 */
	public static boolean isValidate(String sysName, String ruleKey) throws ValidationException {
		// A null system name falls back to "dfd". It is only used the first time the shared cache
		// manager is created.
		if (sysName == null) {
			sysName = "dfd";
		}

		try {
			if (manager == null) {
				// The rule cache manager is shared by all methods and created lazily without
				// synchronization. Whichever call comes first decides the system name, and the
				// other methods use "".
				manager = RuleCacheManager.getInstance(sysName);
			}
			IntegrationService svc = manager.getIntegrationService(ruleKey);
			return svc.isMessageValidate();
		}
		catch (RuleInterfaceException e) {
			throw new ValidationException(ErrorCode.RULE_CACHE_ACCESS_FAIL, ErrorMessage.getMessage(ErrorCode.RULE_CACHE_ACCESS_FAIL), e);
		}
	}

	/**
	 * Validate fields.
	 *
	 * @param sysName
	 *            the system name
	 * @param ruleKey
	 *            the rule key
	 * @param values
	 *            the array of values
	 * @param allCheck
	 *            not used
	 * @param length
	 *            not used
	 */
	public static void validate(String sysName, String ruleKey, String[] values, boolean allCheck, int length) throws ValidationException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DeferredUtil.validate(String, String, String[], boolean, int)");
		}

		if (sysName == null) {
			sysName = "dfd";
		}

		IntegrationService svc2 = null;
		String tplId = null;
		ServiceTemplete tpl = null;
		ServiceEntity[] svcs = null;
		String svcId = null;
		Service svc = null;
		String srcDtId = null;
		DataStructure dataStruct = null;

		try {
			if (manager == null) {
				manager = RuleCacheManager.getInstance(sysName);
			}

			svc2 = manager.getIntegrationService(ruleKey);
			tplId = svc2.getServiceTempleteId();
			tpl = manager.getServiceTemplete(tplId);
			svcs = tpl.getServices();

			svcId = svcs[0].getServiceId();
			svc = manager.getService(svcId);
			srcDtId = svc.getOutputDataStructureID();
			dataStruct = manager.getDataStructure(srcDtId);
		}
		catch (RuleInterfaceException e) {
			throw new ValidationException(ErrorCode.RULE_CACHE_ACCESS_FAIL, ErrorMessage.getMessage(ErrorCode.RULE_CACHE_ACCESS_FAIL), e);
		}

		if (svc2.isMessageValidate()) {
			try {
				Data[] datas = dataStruct.getData();
				Field field = null;
				int offset = 0;

				for (int i = 0; i < datas.length; i++) {
					FieldGroup master = datas[i].getMaster();
					FieldGroupMap[] groups = master.getFields();
					for (int j = 0; j < groups.length; j++) {
						String fieldId = groups[j].getFieldId();
						field = manager.getField(fieldId);

						int ruleLength = field.getLength();

						// Values are matched to fields by offset + j, so each data block continues
						// after the values used by the blocks before it. A null entry in values throws
						// NullPointerException, and the catch below turns it into error 501.
						if (values[offset + j].equals("<__NULL__>")) {
							if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger.logN("input data is nullable and input data is null. skip checking. field id =" + fieldId);
							}

							if (!groups[j].isNull()) {
								// item is not nullable. but data value is null.
								throw new ValidationException(ErrorCode.VALIDATE_INPUT_IS_NULL, "field is not nullable, but input value is null.[" + fieldId + "]");
							}
						}
						else {
							// The length is counted in bytes in the platform default charset, not
							// in characters. A multi-byte character therefore uses more than one
							// unit of the field length.
							int inputLength = values[offset + j].getBytes().length;

							if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
								DefaultLogger.logV(new StringBuilder("compare field length ").append(fieldId).append(":").append(inputLength).append(", ").append(ruleLength).toString());
							}

							if (inputLength > ruleLength) {
								throw new ValidationException(ErrorCode.VALIDATE_LENGTH_FAIL, new StringBuilder("field length is too long. ").append(fieldId).append("[input=").append(inputLength).append("][rule=").append(ruleLength).append("]").toString());
							}

							// date field
							if (field.getType() == 2) {
								String format = field.getFormat();
								if (format == null) {
									DefaultLogger.logE(new StringBuilder("date type requires format string. field id =").append(fieldId).toString());
									throw new ValidationException(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL, ErrorMessage.getMessage(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL));
								}
								try {
									Date date = Utility.getDate(format, values[offset + j]);
									if (date == null) {
										DefaultLogger.logE(new StringBuilder("failed to change date. field id =").append(fieldId).append(", real=").append(values[offset + j]).append(",format=").append(format).toString());
										throw new ValidationException(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL, ErrorMessage.getMessage(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL));
									}
								}
								catch (Exception e) {
									throw new ValidationException(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL, ErrorMessage.getMessage(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL));
								}
							}

							// numeric field
							if (field.getType() == 1) {
								try {
									Double.parseDouble(values[offset + j]);
								}
								catch (Exception e) {
									DefaultLogger.logE(e, new StringBuilder("failed to change number. field id =").append(fieldId).append(", real=").append(values[offset + j]).toString());
									throw new ValidationException(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL, ErrorMessage.getMessage(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL));
								}
							}

							FieldValidate[] validates = groups[j].getValidates();
							if (validates != null && validates.length > 0) {
								IValidator validate = validates[0].getValidator();

								// Only the first validator of the field is applied. A value is
								// rejected if isCorrect returns false or the validator throws.
								if (!validate.isCorrect(values[offset + j])) {
									throw new ValidationException(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL, ErrorMessage.getMessage(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL));
								}
							}
						}
					}
					offset += groups.length;
				}
			}
			catch (Throwable e) {
				DefaultLogger.logE(e, "failed to validate");
				throw new ValidationException(ErrorCode.VALIDATE_FAIL, "failed to validate", e);
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DeferredUtil.validate(String, String, String[], boolean, int)");
		}
	}

	public static void validateObject(String sysName, String ruleKey, Object[] values, boolean allCheck, int length) throws ValidationException {

	}

	// private constructor
	private DeferredUtil() {

	}
}
