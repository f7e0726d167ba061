/*
 * Serves the same rule lookups as RuleCacheManager, but reads every rule straight from the
 * database through one loader per rule type instead of through the parent's caches. The private
 * constructor takes one connection from ConnectionManager2 under the name "rule.db.resource" and
 * hands that same connection to all thirteen loaders. Each getter casts its loader's result to the
 * rule type and turns an SQLException into a null return, so a SQL failure and a missing rule look
 * the same to callers. getDataStructure also links field groups into the structure by calling
 * getFieldGroup, which goes to the database again for each link.
 */
package com.galtetia.rule.cache;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.ErrMessage;
import com.galtetia.rule.entity.ErrorCodeMap;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.Task;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.loader.local.AppSystemManager;
import com.galtetia.rule.loader.local.ApplicationManager;
import com.galtetia.rule.loader.local.DataStructureManager;
import com.galtetia.rule.loader.local.ErrorCodeManager;
import com.galtetia.rule.loader.local.ErrorMessageManager;
import com.galtetia.rule.loader.local.FieldGroupManager;
import com.galtetia.rule.loader.local.FieldManager;
import com.galtetia.rule.loader.local.IntegrationServiceManager;
import com.galtetia.rule.loader.local.ServerManager;
import com.galtetia.rule.loader.local.ServiceManager;
import com.galtetia.rule.loader.local.ServiceMappingRuleManager;
import com.galtetia.rule.loader.local.ServiceTempleteManager;
import com.galtetia.rule.loader.local.TaskManager;

import java.sql.SQLException;

public final class DatabaseRuleCacheManager extends RuleCacheManager {
	/**
	 * Each loader is created once in the constructor around the shared connection and is then
	 * reused by every call to its getter.
	 */
	private DataStructureManager dataStructureLoader;
	private AppSystemManager appSystemLoader;
	private ApplicationManager applicationLoader;
	private FieldGroupManager fieldGroupLoader;
	private FieldManager fieldLoader;
	private ServerManager serverLoader;
	private ServiceManager serviceLoader;
	private TaskManager taskLoader;
	private ErrorMessageManager errorMessageLoader;
	private ErrorCodeManager errorCodeLoader;
	private IntegrationServiceManager integrationServiceLoader;
	private ServiceTempleteManager serviceTempleteLoader;
	private ServiceMappingRuleManager serviceMappingRuleLoader;

	/**
	 * Private, so instances come only from create. Its implicit super() call runs
	 * RuleCacheManager's no-argument constructor, which leaves the parent's cache fields unset in
	 * this object.
	 */
	private DatabaseRuleCacheManager() throws RuleInterfaceException {

		CommonDatabase conn = null;
		
		ConnectionManager2 cmgr = ConnectionManager2.getInstance();

		// If the lookup throws ISMException, the error is logged and conn stays null; that null is
		// still passed to every loader below, so the constructor finishes either way.
		try {
			conn = cmgr.getConnection("rule.db.resource");
		} catch (ISMException ex) {

			DefaultLogger.logE(ex, "failed to get connection");
		}




			dataStructureLoader = new DataStructureManager(conn);
			applicationLoader = new ApplicationManager(conn);
			appSystemLoader = new AppSystemManager(conn);
			fieldGroupLoader = new FieldGroupManager(conn);
			fieldLoader = new FieldManager(conn);
			serverLoader = new ServerManager(conn);
			serviceLoader = new ServiceManager(conn);
			taskLoader = new TaskManager(conn);
			errorMessageLoader = new ErrorMessageManager(conn);
			errorCodeLoader = new ErrorCodeManager(conn);
			integrationServiceLoader = new IntegrationServiceManager(conn);
			serviceTempleteLoader = new ServiceTempleteManager(conn);
			serviceMappingRuleLoader = new ServiceMappingRuleManager(conn);
	}

	/**
	 * The loader's SQLException becomes a null return instead of a RuleInterfaceException; every
	 * getter below follows the same pattern.
	 */
	public final IntegrationService getIntegrationService(String isvcId) throws
			RuleInterfaceException {
		try {
			IntegrationService rule = (IntegrationService)
					integrationServiceLoader.load(isvcId);
			return rule;
		} catch (SQLException ex) {
			return null;
		}
	}

	public final ServiceTemplete getServiceTemplete(String svcTId) throws
			RuleInterfaceException {
		try {
			ServiceTemplete rule = (ServiceTemplete) serviceTempleteLoader.load(
					svcTId);
			return rule;
		} catch (SQLException ex) {
			return null;
		}
	}

	public final ServiceMappingRule getServiceMappingRule(String svcMapId) throws
			RuleInterfaceException {
		try {
			ServiceMappingRule rule = (ServiceMappingRule)
					serviceMappingRuleLoader.load(svcMapId);
			return rule;
		} catch (SQLException ex) {
			return null;
		}
	}

	/**
	 * Each call builds a new instance and asks ConnectionManager2 for another connection; nothing
	 * is kept between calls and cmpName is not used. RuleCacheManager.getInstance calls this on
	 * every request while RULEDIRECT is Y.
	 */
	synchronized public static DatabaseRuleCacheManager create(String cmpName) throws
			RuleInterfaceException {
		return new DatabaseRuleCacheManager();
	}

	public final AppSystem getAppSystem(String systemId) throws RuleInterfaceException {
		try {
			return (AppSystem) appSystemLoader.load(systemId);
		} catch (SQLException ex) {
			return null;
		}
	}

	/**
	 * Like the parent, a missing data structure returns null. Field groups are linked through this
	 * class's getFieldGroup, which reads directly from the database.
	 */
	public final DataStructure getDataStructure(String dataId) throws RuleInterfaceException {
		try {
			DataStructure rule = (DataStructure) dataStructureLoader.load(dataId);
			// A missing row gives null here before the Data array is walked.
			if (rule == null) {
				return null;
			}
			Data[] datas = rule.getData();
			for (int j = 0; j < datas.length; j++) {
				// A master field group is linked only when the Data entry has a data-structure id;
				// the group fetched is the one named by the entry's master field group id.
				if (datas[j].getDataStrtId() != null) {
					datas[j].setMaster(getFieldGroup(rule.getData()[j].
							getMasterFieldGroupId()));
				}
				Detail[] details = datas[j].getDetail();
				for (int k = 0; k < details.length; k++) {
					// The detail id itself is used as the field group id, and each link is a
					// separate database read through getFieldGroup.
					if (details[k].getDetailId() != null) {
						details[k].setDetail(getFieldGroup(details[k].getDetailId()));
					}
				}
			}
			return rule;
		} catch (SQLException ex) {
			return null;
		}
	}

	public final Field getField(String fieldId) throws RuleInterfaceException {
		try {
			return (Field) fieldLoader.load(fieldId);
		} catch (SQLException ex) {
			return null;
		}
	}

	public final FieldGroup getFieldGroup(String fgrpId) throws RuleInterfaceException {
		try {
			return (FieldGroup) fieldGroupLoader.load(fgrpId);
		} catch (SQLException ex) {
			return null;
		}
	}

	public final Application getApplicatgion(String appId) throws RuleInterfaceException {
		try {
			return (Application) applicationLoader.load(appId);
		} catch (SQLException ex) {
			return null;
		}
	}

	public final Server getServer(String svrId) throws RuleInterfaceException {
		try {
			return (Server) serverLoader.load(svrId);
		} catch (SQLException ex) {
			return null;
		}
	}

	public final Service getService(String svcId) throws RuleInterfaceException {
		try {
			return (Service) serviceLoader.load(svcId);
		} catch (SQLException ex) {
			return null;
		}
	}

	public final Task getTask(String taskId) throws RuleInterfaceException {
		try {
			return (Task) taskLoader.load(taskId);
		} catch (SQLException ex) {
			return null;
		}
	}

	/**
	 * Error messages are stored under the fixed key "MSG", the same key RuleCacheManager passes to
	 * its error-message cache.
	 */
	public final ErrMessage getErrorMessage() throws RuleInterfaceException {
		try {
			return (ErrMessage) errorMessageLoader.load("MSG");
		} catch (SQLException ex) {
			return null;
		}
	}

	public final ErrorCodeMap getErrorCodeMap(String cmpName) throws RuleInterfaceException {
		try {
			return (ErrorCodeMap) errorCodeLoader.load(cmpName);
		} catch (SQLException ex) {
			return null;
		}
	}
}
