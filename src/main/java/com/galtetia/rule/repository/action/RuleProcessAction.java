/*
 * Applies a rule-change notice to this process's rule cache. process deserializes a Request from
 * the byte payload, ignores notices that this same process started, and picks a branch by the
 * suffix of the request's class name, which names one of the repository action classes. Each
 * branch checks whether the named rule is already cached locally and, only if so, removes or
 * refreshes it through the shared RuleCacheManager; rules not cached here are left alone. The
 * error-code and error-message branches first refresh the process-wide ErrorCodeMapper or
 * ErrorMessage tables, whether or not a local entry exists.
 */
package com.galtetia.rule.repository.action;

import com.galtetia.common.exception.ErrorCodeMapper;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.ErrMessage;
import com.galtetia.rule.entity.ErrorCodeMap;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.Task;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.repository.Request;
import com.galtetia.rule.serviceblock.ServiceBlocker;

public class RuleProcessAction {

	/**
	 * One cache manager is shared by every instance and call. It is fetched once, with the
	 * currentProcess of the first call that gets past the early returns, and is reused afterwards
	 * even when a later call passes a different process name.
	 */
	private static RuleCacheManager rMgr = null;
	
	/**
	 * Expects object to be a serialized Request whose params hold the rule name at index 0 and,
	 * optionally, an action word at index 1. currentProcess must be non-null because it is trimmed
	 * for the self-notice check. Returns quietly when Utility.getObject gives null, when this
	 * process sent the notice, when the class name matches no branch, or when the rule is not
	 * cached here.
	 */
	public void process(byte[] object, String currentProcess) {
		
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("Rule changed started");
		}
		
		Request req = null;
		// A null result ends the call with nothing logged.
		if ((req = (Request) Utility.getObject(object)) == null) {
			return;
		}
		
		// The process that started the change doesn't need this notice.
		if(	(req.getStartProcess() != null) 
				&& ( req.getStartProcess() != null && req.getStartProcess().trim().equals(currentProcess.trim())) ) {
			// Both names are trimmed, so "procA " and "procA" count as the same process.
			return;
		}
		
		try {
			/*
			* Change cache
			*/
			if(rMgr == null) {
				rMgr = RuleCacheManager.getInstance(currentProcess);
			}
			
			String className = req.getClassName();
			// An empty params array makes this throw ArrayIndexOutOfBoundsException, which escapes
			// because only RuleInterfaceException is caught below.
			String ruleName = (String) req.getParams()[0];

			boolean removeFlag = false;
			// The second param is compared ignoring case. For example, {"SVC01", "REMOVE"} sets
			// removeFlag, while {"SVC01"} or {"SVC01", "update"} leave it false and lead to a
			// refresh.
			if(req.getParams().length > 1 && "remove".equalsIgnoreCase((String) req.getParams()[1])) removeFlag = true;
			
			Rule rule = null;
			// Branches match with endsWith on the fully qualified action class name. A class name
			// that matches no branch falls through, and nothing changes.
			if(className.endsWith("com.galtetia.rule.repository.action.ApplicationAction")) {
				// The *Local lookup decides whether this process cares about the rule. A null
				// means the rule is not in this process's cache, so the notice is dropped without
				// loading anything.
				rule = rMgr.getApplicatgionLocal(ruleName);
				if(rule == null) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("Application [" + ruleName +"] is not used in this project");
					}
					return;
				}
				if(removeFlag) {
					rMgr.removeApplication(ruleName);
				} else {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("Application [" + ruleName + "] exists in this module. refresh");
					// The value returned by refreshApplication is not used; the entry is read back
					// with getApplicatgion only for the verbose log.
					rMgr.refreshApplication(ruleName);
					
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(rMgr.getApplicatgion(ruleName).toString());
					}
				}
			
			} else if (className.endsWith("com.galtetia.rule.repository.action.AppSystemAction")){
				rule = rMgr.getAppSystemLocal(ruleName);
				if(rule == null) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("AppSystem [" + ruleName +"] is not used in this project");
					}
					return;
				}
				if(removeFlag) {
					rMgr.removeAppSystem(ruleName);
				} else {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("AppSystem [" + ruleName + "] exists in this module. refresh");
					// Unlike the other branches, this one keeps the value returned by the refresh
					// and logs it directly instead of reading it back from the cache.
					rule = rMgr.refreshAppSystem(ruleName);
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(rule.toString());
					}
				}
			} else if (className.endsWith("com.galtetia.rule.repository.action.DataStructureAction")){
				rule = rMgr.getDataStructureLocal(ruleName);
				if(rule == null) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("DataStructure [" + ruleName +"] is not used in this project");
					}
					return;
				}
				if(removeFlag) {
					rMgr.removeDataStructure(ruleName);
				} else {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("DataStructure [" + ruleName + "] exists in this module. refresh");
					
					rMgr.refreshDataStructure(ruleName);
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(rMgr.getDataStructure(ruleName).toString());
					}
				}
			} else if (className.endsWith("com.galtetia.rule.repository.action.FieldAction")){
				rule = rMgr.getFieldLocal(ruleName);
				if(rule == null) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("Field [" + ruleName +"] is not used in this project");
					}
					return;
				}
				if(removeFlag) {
					rMgr.removeField(ruleName);
				} else {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("Field [" + ruleName+ "] exists in this module refresh");
					rMgr.refreshField(ruleName);
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(rMgr.getField(ruleName).toString());
					}
				}
			
			} else if (className.endsWith("com.galtetia.rule.repository.action.FieldGroupAction")){
				rule = rMgr.getFieldGroupLocal(ruleName);
				if(rule == null) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("FieldGroup [" + ruleName +"] is not used in this project");
					}
					return;
				}
				if(removeFlag) {
					rMgr.removeFieldGroup(ruleName);
				} else {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("FieldGroup [" + ruleName + "] exists in this module refresh");
					rMgr.refreshFieldGroup(ruleName);
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(rMgr.getFieldGroup(ruleName).toString());
					}
				}			
			} else if (className.endsWith("com.galtetia.rule.repository.action.ServerAction")){
				rule = rMgr.getServerLocal(ruleName);
				if(rule == null) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("Server [" + ruleName +"] is not used in this project");
					}
					return;
				}
				if(removeFlag) {
					rMgr.removeServer(ruleName);
				} else {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("Server [" + ruleName + "] exists in this module. refresh");
					rMgr.refreshServer(ruleName);
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(rMgr.getServer(ruleName).toString());
					}
				}
			} else if (className.endsWith("com.galtetia.rule.repository.action.ServiceAction")){
				rule = rMgr.getServiceLocal(ruleName);
				if(rule == null) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("Service [" + ruleName +"] is not used in this project");
					}
					return;
				}
				if(removeFlag) {
					rMgr.removeService(ruleName);
				} else {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("Service [" + ruleName + "] exists in this module. refresh");
					rMgr.refreshService(ruleName);
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(rMgr.getService(ruleName).toString());
					}
					// After a refresh, the service's blocked flag is copied into ServiceBlocker so
					// that it matches the freshly loaded Service. The remove path does not touch
					// ServiceBlocker.
					ServiceBlocker.setBlocked(ruleName, rMgr.getService(ruleName).isBlocked());
				}
			} else if (className.endsWith("com.galtetia.rule.repository.action.TaskAction")){
				rule = rMgr.getTaskLocal(ruleName);
				if(rule == null) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("Task [" + ruleName +"] is not used in this project");
					}
					return;
				}
				if(removeFlag) {
					rMgr.removeTask(ruleName);
				} else {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("Task [" + ruleName + "] exists in this module. refresh");
					rMgr.refreshTask(ruleName);
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(rMgr.getTask(ruleName).toString());
					}
				}
			} else if (className.endsWith("com.galtetia.rule.repository.action.ErrorCodeAction")){
				rule = rMgr.getErrorCodeMapLocal(ruleName);
				// The mapper is refreshed before the local check, so it is reloaded even when this
				// process has no cached ErrorCodeMap for ruleName.
				ErrorCodeMapper errorCodeMapper = ErrorCodeMapper.getInstance(currentProcess);
				errorCodeMapper.refresh();
				if(rule == null) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("ErrorCode [" + ruleName +"] is not used in this project");
					}
					return;
				}
				// This branch never reads removeFlag, so a "remove" notice for an error code still
				// refreshes the cached entry.
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("ErrorCode [" + ruleName + "] exists in this module. refresh");
				rMgr.refreshErrorCode(ruleName);
				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV(rMgr.getErrorCodeMap(ruleName).toString());
				}
			} else if (className.endsWith("com.galtetia.rule.repository.action.ErrorMessageAction")){
				// Error messages are held as a single entry with no name, so ruleName plays no
				// part here. As in the error-code branch, ErrorMessage.refresh runs before the
				// null check.
				rule = rMgr.getErrorMessageLocal();
				ErrorMessage.refresh();
				if(rule == null) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("ErrorMessage is not used in this project");
					}
					return;
				}
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("ErrorMessage exists in this module. refresh");
				// removeFlag is not read here either; any notice for this class refreshes the
				// whole message set.
				rMgr.refreshErrorMessage();
				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV(rMgr.getErrorMessage().toString());
				}				
			} else if (className.endsWith("com.galtetia.rule.repository.action.IntegrationServiceAction")){
				rule = rMgr.getIntegrationServiceLocal(ruleName);
				if(rule == null) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("IntegrationService [" + ruleName +"] is not used in this project");
					}
					return;
				}
				if(removeFlag) {
					rMgr.removeIntegrationService(ruleName);
				} else {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("IntegrationService [" + ruleName + "] exists in this module. refresh");
					rMgr.refreshIntegrationService(ruleName);
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(rMgr.getIntegrationService(ruleName).toString());
					}					
				}
			} else if (className.endsWith("com.galtetia.rule.repository.action.ServiceTempleteAction")){
				rule = rMgr.getServiceTempleteLocal(ruleName);
				if(rule == null) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("ServiceTemplete [" + ruleName +"] is not used in this project");
					}
					return;
				}
				if(removeFlag) {
					rMgr.removeServiceTemplete(ruleName);
				} else {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("ServiceTemplete [" + ruleName + "] exists in this module. refresh");
					rMgr.refreshServiceTemplete(ruleName);
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(rMgr.getServiceTemplete(ruleName).toString());
					}					
				}
			} else if (className.endsWith("com.galtetia.rule.repository.action.ServiceMappingRuleAction")){
				rule = rMgr.getServiceMappingRuleLocal(ruleName);
				if(rule == null) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("ServiceMappingRule [" + ruleName +"] is not used in this project");
					}
					return;
				}
				if(removeFlag) {
					rMgr.removeServiceMappingRule(ruleName);
				} else {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("ServiceMappingRule [" + ruleName + "] exists in this module. refresh");
					rMgr.refreshServiceMappingRule(ruleName);
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(rMgr.getServiceMappingRule(ruleName).toString());
					}					
				}
			}
			
		} catch (RuleInterfaceException e) {
			// The error is logged against the request's interface name. Runtime exceptions from
			// the cache calls are not caught and reach the caller.
			DefaultLogger.logE(e, req.getInterfaceName());
		} 
	}
}
