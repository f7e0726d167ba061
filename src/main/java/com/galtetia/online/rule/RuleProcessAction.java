/*
 * Applies rule-change and health-check-change notices to this module's rule cache. Each notice
 * arrives as a serialized Request, and a notice is skipped when its start process names the same
 * interface that is handling it. In process, the tail of the request's class name picks a rule
 * kind. The local copy is then removed or refreshed, but only if the object is already held in
 * this module. Objects this module does not hold are logged at verbose level and skipped.
 * processHealth uses the same decoding and self-filter but only reloads the health-check table for
 * AppSystem notices.
 */
package com.galtetia.online.rule;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCodeMapper;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.online.target.exception.HealthCheckException;
import com.galtetia.online.target.health.HealthCheckTable;
import com.galtetia.online.target.health.TargetHealthCheckTable;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.repository.Request;

/**
 * <pre>
 * Description: 업무별로 구현되어야 할 단위 프로그램의 Rule 및 변경액션에 따라서 처리되는 부분을 Override하여 구현한다. 
 * </pre>
 */
public class RuleProcessAction {
	
	/**
	 * Cache manager set on the first process call from that call's interfaceName; later calls keep
	 * using it even if they pass another interfaceName, and processHealth never reads it.
	 */
	private RuleCacheManager rMgr = null;
		
    /**
     * RepositoryRefresher의 Local Rule 변경 메세지 수신시 Override 메소드 
     *
     * @param message 수신메세지
     * @param interfaceName 인터페이스 명칭
     */
    public void process(byte[] message, String interfaceName) {
    	
    	// The level guard keeps message strings from being built when verbose logging is off;
    	// every logging block below follows the same pattern.
    	if(com.galtetia.common.logger.DefaultLogger.getLevel() >= com.galtetia.common.logger.DefaultLogger.VERBOSE) {
    		com.galtetia.common.logger.DefaultLogger.logV("Rule changed started");
    	}
    	
    	Request contextRequest = null;
    	// The message bytes are turned back into a Request; a null result means there is nothing
    	// to apply, so the method returns without logging anything.
    	if((contextRequest = (Request) com.galtetia.common.util.Utility.getObject(message)) == null) { 
    		return;
    	}
    	// Both names are trimmed before comparing, so a start process of " IF1 " matches an
    	// interfaceName of "IF1" and the notice is ignored; interfaceName must not be null here.
    	if(contextRequest.getStartProcess() != null && contextRequest.getStartProcess().trim().equals(interfaceName.trim())) { 
    		return; 
    	} else {
			try {
				// The manager is fetched only once and then reused by every later notice.
				if( this.rMgr == null ) {
					this.rMgr = RuleCacheManager.getInstance(interfaceName);
				}
				
				String className = contextRequest.getClassName();
				
				// The first parameter is the name of the changed object. Params must hold at least
				// one element, because an empty array throws an exception that neither catch
				// clause below handles.
				String name 	= (String)contextRequest.getParams()[0];	
				
				boolean isRemove = false;
				
				// An optional second parameter marks a delete, matched without regard to case:
				// {"SVC01","REMOVE"} sets isRemove, while {"SVC01"} or {"SVC01","update"} leaves
				// it false. A non-String second parameter fails the cast.
				if(contextRequest.getParams().length > 1 && "remove".equalsIgnoreCase((String) contextRequest.getParams()[1])) {
					isRemove = true;		
				} 
				
				Object object = null;
                // Branches are chosen by the suffix of the class name, and only the first matching
                // branch runs. An unmatched class name falls through with no effect. Each branch
                // checks the local cache first, returns when the object is absent, and otherwise
                // removes it or refreshes it.
                if(className.endsWith("com.galtetia.rule.repository.action.ApplicationAction")) {
                	object = rMgr.getApplicatgionLocal(name);
                	// A null local lookup means this module never loaded that application, so
                	// there is nothing to update.
                	if(object == null) {
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV("Application [" + name + "] is not used in this project");
                		}
                		return;
                	} else if(isRemove) {
                		rMgr.removeApplication(name);
                	} else {
                		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
                			DefaultLogger.logN("Application [" + name + "] exists in this module. refresh");
                		}
                		// The refresh runs before the verbose log so that the logged value is the
                		// reloaded one.
                		rMgr.refreshApplication(name);
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV(rMgr.getApplicatgion(name).toString());
                		}
                	}
                }else if(className.endsWith("com.galtetia.rule.repository.action.AppSystemAction")) {
                	object = rMgr.getAppSystemLocal(name);
                	if(object == null) {
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV("AppSystem [" + name + "] is not used in this project");
                		}
                		return;
                	} else if(isRemove) {
                		rMgr.removeAppSystem(name);
                	} else {
                		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
                			DefaultLogger.logN("AppSystem [" + name + "] exists in this module. refresh");
                		}
                		// Unlike the other refresh calls, this one returns the reloaded rule. The
                		// health update below casts that rule to AppSystem to read its application
                		// infos.
                		Rule rule = rMgr.refreshAppSystem(name);
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV(rule.toString());
                		}
                		// 온라인 모드(또는 미지정)일 때만 헬스체크 상태를 갱신한다.
        				if(Common.init_type == null || "online".equals(Common.init_type)) {
        					// 상태 할당표부터 리셋한다.
        					TargetHealthCheckTable.resetHealth(name, interfaceName);

        					// AppSystem에 기록된 healthCheck 상태를 반영
        					ApplicationInfo appInfoHealth[] = ((AppSystem)rule).getAppInfos();
        					// The reset runs before this loop, so each slot is written on a
        					// freshly reset entry. Slots are keyed by array position: the first
        					// application info sets slot 0, the second sets slot 1, and so on.
        					for(int i=0;i<appInfoHealth.length;i++) {

        						// Each slot takes the health status recorded in the rule, with the
        						// literal "FISS_RULE" and false passed through unchanged to the
        						// table.
        						TargetHealthCheckTable.setStatus(name, i , "FISS_RULE"
        								, appInfoHealth[i].getHealthStatus(), false);
        					}
        				}
                	}
                }else if(className.endsWith("com.galtetia.rule.repository.action.DataStructureAction")) {
                	// Same lookup, remove and refresh pattern as above, applied to data
                	// structures.
                	object = rMgr.getDataStructureLocal(name);
                	if(object == null) {
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV("DataStructure [" + name + "] is not used in this project");
                		}
                		return;
                	} else if(isRemove) {
                		rMgr.removeDataStructure(name);
                	} else {
                		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
                			DefaultLogger.logN("DataStructure [" + name + "] exists in this module. refresh");
                		}
                		rMgr.refreshDataStructure(name);
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV(rMgr.getDataStructure(name).toString());
                		}
                	}
                }else if(className.endsWith("com.galtetia.rule.repository.action.FieldAction")) {
                	// Same pattern for fields; only fields already cached locally are touched.
                	object = rMgr.getFieldLocal(name);
                	if(object == null) {
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV("Field [" + name + "] is not used in this project");
                		}
                		return;
                	} else if(isRemove) {
                		rMgr.removeField(name);
                	} else {
                		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
                			DefaultLogger.logN("Field [" + name + "] exists in this module refresh");
                		}
                		rMgr.refreshField(name);
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV(rMgr.getField(name).toString());
                		}
                	}
                }else if(className.endsWith("com.galtetia.rule.repository.action.FieldGroupAction")) {
                	// Same pattern for field groups.
                	object = rMgr.getFieldGroupLocal(name);
                	if(object == null) {
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV("FieldGroup [" + name + "] is not used in this project");
                		}
                		return;
                	} else if(isRemove) {
                		rMgr.removeFieldGroup(name);
                	} else {
                		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
                			DefaultLogger.logN("FieldGroup [" + name + "] exists in this module refresh");
                		}
                		rMgr.refreshFieldGroup(name);
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV(rMgr.getFieldGroup(name).toString());
                		}
                	}
                }else if(className.endsWith("com.galtetia.rule.repository.action.ServerAction")) {
                	// Same pattern for servers.
                	object = rMgr.getServerLocal(name);
                	if(object == null) {
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV("Server [" + name + "] is not used in this project");
                		}
                		return;
                	} else if(isRemove) {
                		rMgr.removeServer(name);
                	} else {
                		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
                			DefaultLogger.logN("Server [" + name + "] exists in this module. refresh");
                		}
                		rMgr.refreshServer(name);
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV(rMgr.getServer(name).toString());
                		}
                	}
                }else if(className.endsWith("com.galtetia.rule.repository.action.ServiceAction")) {
                	// Same pattern for services; a refresh also updates the service blocker below.
                	object = rMgr.getServiceLocal(name);
                	if(object == null) {
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV("Service [" + name + "] is not used in this project");
                		}
                		return;
                	} else if(isRemove) {
                		rMgr.removeService(name);
                	} else {
                		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
                			DefaultLogger.logN("Service [" + name + "] exists in this module. refresh");
                		}
                		rMgr.refreshService(name);
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV(rMgr.getService(name).toString());
                		}
                		// 서비스 블록값 리프레쉬
                		com.galtetia.rule.serviceblock.ServiceBlocker.setBlocked(name, rMgr.getService(name).isBlocked());
                	}
                }else if(className.endsWith("com.galtetia.rule.repository.action.TaskAction")) {
                	object = rMgr.getTaskLocal(name);
                	if(object == null) {
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV("Task [" + name + "] is not used in this project");
                		}
                		return;
                	} else if(isRemove) {
                		rMgr.removeTask(name);
                	} else {
                		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
                			DefaultLogger.logN("Task [" + name + "] exists in this module. refresh");
                		}
                		rMgr.refreshTask(name);
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV(rMgr.getTask(name).toString());
                		}
                	}
                }else if(className.endsWith("com.galtetia.rule.repository.action.ErrorCodeAction")) {
                	// This branch has no remove case, so isRemove is ignored and an existing map
                	// is always refreshed.
                	object = rMgr.getErrorCodeMapLocal(name);
                	// The error code mapper for this interface is refreshed before the local
                	// check, so it reloads even when the map is not used in this module.
                	ErrorCodeMapper.getInstance(interfaceName).refresh();
                	if(object == null) {
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV("ErrorCode [" + name + "] is not used in this project");
                		}
                		return;
                	} 
                	if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
            			DefaultLogger.logN("ErrorCode [" + name + "] exists in this module. refresh");
            		}
            		rMgr.refreshErrorCode(name);
            		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
            			DefaultLogger.logV(rMgr.getErrorCodeMap(name).toString());
            		}
                }else if(className.endsWith("com.galtetia.rule.repository.action.ErrorMessageAction")) {
                	// Error messages are one shared object with no name lookup, so the params
                	// value is not used here.
                	object = rMgr.getErrorMessageLocal();
                	// As with error codes, this global refresh runs whether or not the local copy
                	// exists. The branch has no remove case.
                	ErrorMessage.refresh();
            		if(object == null) {
            			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV("ErrorMessage is not used in this project");
                		}
                		return;
                	} 
            		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
            			DefaultLogger.logN("ErrorMessage exists in this module. refresh");
            		}
            		rMgr.refreshErrorMessage();
            		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                		DefaultLogger.logV(rMgr.getErrorMessage().toString());
                	}
                }else if(className.endsWith("com.galtetia.rule.repository.action.IntegrationServiceAction")) {
                	// Same lookup, remove and refresh pattern, applied to integration services.
                	object = rMgr.getIntegrationServiceLocal(name);
                	if(object == null) {
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV("IntegrationService [" + name + "] is not used in this project");
                		}
                		return;
                	} else if(isRemove) {
                		rMgr.removeIntegrationService(name);
                	} else {
                		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
                			DefaultLogger.logN("IntegrationService [" + name + "] exists in this module. refresh");
                		}
                		rMgr.refreshIntegrationService(name);
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV(rMgr.getIntegrationService(name).toString());
                		}
                	}
                }else if(className.endsWith("com.galtetia.rule.repository.action.ServiceTempleteAction")) {
                	// Same pattern for service templates.
                	object = rMgr.getServiceTempleteLocal(name);
                	if(object == null) {
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV("ServiceTemplete [" + name + "] is not used in this project");
                		}
                		return;
                	} else if(isRemove) {
                		rMgr.removeServiceTemplete(name);
                	} else {
                		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
                			DefaultLogger.logN("ServiceTemplete [" + name + "] exists in this module. refresh");
                		}
                		rMgr.refreshServiceTemplete(name);
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV(rMgr.getServiceTemplete(name).toString());
                		}
                	}
                }else if(className.endsWith("com.galtetia.rule.repository.action.ServiceMappingRuleAction")) {
                	// Same pattern for service mapping rules.
                	object = rMgr.getServiceMappingRuleLocal(name);
                	if(object == null) {
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV("ServiceMappingRule [" + name + "] is not used in this project");
                		}
                		return;
                	} else if(isRemove) {
                		rMgr.removeServiceMappingRule(name);
                	} else {
                		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
                			DefaultLogger.logN("ServiceMappingRule [" + name + "] exists in this module. refresh");
                		}
                		rMgr.refreshServiceMappingRule(name);
                		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                			DefaultLogger.logV(rMgr.getServiceMappingRule(name).toString());
                		}
                	}
                }
			} catch (RuleInterfaceException ri) {
				// Failures are logged under the interface name carried in the request, not the
				// interfaceName argument. Other runtime exceptions are not caught and reach the
				// caller.
				com.galtetia.common.logger.DefaultLogger.logE(ri, contextRequest.getInterfaceName());
			} catch (HealthCheckException e) {
				// A health-check failure can only come from the AppSystem branch. By then the rule
				// cache has already been refreshed, so the cache update stands even if the health
				// update fails.
				com.galtetia.common.logger.DefaultLogger.logE(e, contextRequest.getInterfaceName());
			}
    	}
    }
    
    /**
     * RepositoryRefresher의 HealthCheck 변경 메세지 수신시 Override 메소드 
     *
     * @param message 수신메세지
     * @param interfaceName 인터페이스 명칭
     */
	public void processHealth(byte[] message, String interfaceName) {
    	
    	// Like process, this method logs the start, decodes the message, filters out
    	// self-originated notices, and then acts.
    	if(com.galtetia.common.logger.DefaultLogger.getLevel() >= com.galtetia.common.logger.DefaultLogger.VERBOSE) {
    		com.galtetia.common.logger.DefaultLogger.logV("HealthCheck Change started");
    	}	    

    	Request contextRequest = null;
    	// A null decode result ends the call silently, as in process.
    	if((contextRequest = (Request) com.galtetia.common.util.Utility.getObject(message)) == null) { 
    		return;
    	}
    	// A notice that started from this same interface is skipped here as well, with both names
    	// trimmed before comparing.
    	if(contextRequest.getStartProcess() != null && contextRequest.getStartProcess().trim().equals(interfaceName.trim())) { 
    		return; 
    	} else {
    		try {
    			String className = contextRequest.getClassName();
    			
    			// The name is read before the class check, so params must hold at least one
    			// element even for notices that are then ignored.
    			String name 	= (String)contextRequest.getParams()[0];	
    			
    			// Only AppSystem notices affect health state; every other class name is ignored
    			// here.
    			if(className.endsWith("com.galtetia.rule.repository.action.AppSystemAction")) {
    				// The reload is keyed by the AppSystem name alone; interfaceName is not passed
    				// to it.
    				HealthCheckTable.reload(name);
    			}
    		} catch(HealthCheckException e) {
    			// The error is logged against the request's interface name, matching the handling
    			// in process.
    			com.galtetia.common.logger.DefaultLogger.logE(e, contextRequest.getInterfaceName());
    		}
    	}
    }
}
