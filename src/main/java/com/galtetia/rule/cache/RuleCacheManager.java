/*
 * Gives one access point to the rule entities, each type held in its own cache object created in
 * the private constructor. getInstance returns one shared instance, or a new
 * DatabaseRuleCacheManager on every call when the RULEDIRECT system property is Y. Each rule type
 * is read through its cache's getRule, with a Local variant going through getRuleLocal; refresh
 * methods reload an entry and then read it back through the normal getter, and remove and backup
 * pass straight to the caches. Data structures and mapping rules are post-processed on read: field
 * groups are linked in, and XSLT may be compiled and stored on the rule.
 */
package com.galtetia.rule.cache;

import com.galtetia.common.Common;
import com.galtetia.common.database.ConnectionManager;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.file.FileHandlerManager;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.actions.AppSystemCache;
import com.galtetia.rule.cache.actions.ApplicationCache;
import com.galtetia.rule.cache.actions.DataStructureCache;
import com.galtetia.rule.cache.actions.ErrorCodeCache;
import com.galtetia.rule.cache.actions.ErrorMessageCache;
import com.galtetia.rule.cache.actions.FieldCache;
import com.galtetia.rule.cache.actions.FieldGroupCache;
import com.galtetia.rule.cache.actions.IntegrationServiceCache;
import com.galtetia.rule.cache.actions.ServerCache;
import com.galtetia.rule.cache.actions.ServiceCache;
import com.galtetia.rule.cache.actions.ServiceMappingRuleCache;
import com.galtetia.rule.cache.actions.ServiceModelCache;
import com.galtetia.rule.cache.actions.TaskCache;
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
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

public class RuleCacheManager {
    /**
     * Shared instance, created lazily by getInstance; calls made while RULEDIRECT is Y neither
     * read nor set it.
     */
    private static RuleCacheManager manager;
    /**
     * Names the JAXP abstract factory, whose static newInstance picks the implementation through
     * the standard JAXP lookup.
     */
    private static String DEFAULT_TRANSFORMER_FACTORY = "javax.xml.transform.TransformerFactory";
    /**
     * Chosen instead of the default when common.transformer.xml.useResin is Y; the class must
     * expose a public static no-argument newInstance whose result can be cast to
     * TransformerFactory.
     */
    private static String RESIN_TRANSFORMER_FACTORY = "com.caucho.xsl.Xsl";
    
    /**
     * One cache per rule type, each given its own name in the private constructor; all of them
     * stay null in instances made through the public no-argument constructor.
     */
    private DataStructureCache dataStructureMgr;
    private ApplicationCache applicationMgr;
    private AppSystemCache appSystemMgr;
    private FieldGroupCache fieldGroupMgr;
    private FieldCache fieldMgr;
    private ServerCache serverMgr;
    private ServiceCache serviceMgr;
    private TaskCache taskMgr;
    private ErrorMessageCache errMsgMgr;
    private ErrorCodeCache errCodeMgr;
    private IntegrationServiceCache iSvcMgr;
    private ServiceModelCache svcTMgr;
    private ServiceMappingRuleCache svcMapMgr;

    /**
     * Leaves every cache field null; DatabaseRuleCacheManager's constructor reaches this one
     * through its implicit super() call.
     */
    public RuleCacheManager() {}

    /**
     * cmpName is accepted but not used; all thirteen caches are created here and are not replaced
     * later.
     */
    private RuleCacheManager(String cmpName) throws RuleInterfaceException {
        dataStructureMgr = new DataStructureCache("data");
        applicationMgr = new ApplicationCache("application");
        appSystemMgr = new AppSystemCache("appsystem");
        fieldGroupMgr = new FieldGroupCache("flg");
        fieldMgr = new FieldCache("fld");
        serverMgr = new ServerCache("svr");
        serviceMgr = new ServiceCache("svc");
        taskMgr = new TaskCache("task");
        errMsgMgr = new ErrorMessageCache("errmsg");
        errCodeMgr = new ErrorCodeCache("errcode");
        iSvcMgr = new IntegrationServiceCache("integrationService");
        svcTMgr = new ServiceModelCache("serviceTemplete");
        svcMapMgr = new ServiceMappingRuleCache("serviceMapping");
    }

    public IntegrationService getIntegrationService(String isvcId) throws RuleInterfaceException {
        return (IntegrationService) iSvcMgr.getRule(isvcId);
    }

    public ServiceTemplete getServiceTemplete(String svcTId) throws RuleInterfaceException {
        return (ServiceTemplete) svcTMgr.getRule(svcTId);
    }

    /**
     * Only when the rule exists and common.transformer.xml.useCache is Y is the XSLT compiled into
     * Templates; otherwise the rule is returned exactly as the cache gave it.
     */
    public ServiceMappingRule getServiceMappingRule(String svcMapId) throws RuleInterfaceException {
        ServiceMappingRule mappingRule = (ServiceMappingRule) svcMapMgr.getRule(svcMapId);
        if (mappingRule != null && Common.getProperty("common.transformer.xml.useCache", "N").equals("Y")) {
            Templates templates = mappingRule.getXsltTemplate();
            // The compiled Templates are stored on the rule object itself, so a later call that
            // gets the same object from the cache skips compilation.
            if (templates == null) {
                // getBytes uses the platform default charset, so the XSLT text is encoded that way
                // before the factory parses it.
                StreamSource source = new StreamSource(new ByteArrayInputStream(mappingRule.getXSLT().
                        getBytes()));
                String factoryName = DEFAULT_TRANSFORMER_FACTORY;
                if (Common.getProperty("common.transformer.xml.useResin", "N").equals("Y")) {
                    factoryName = RESIN_TRANSFORMER_FACTORY;
                }
                try {
                    // The factory class is resolved by name and its static newInstance is called
                    // reflectively. Any reflection or stylesheet compile failure is wrapped as
                    // RuleInterfaceException code 300.
                    Class clazz = Class.forName(factoryName);
                    Method getMethod = clazz.getMethod("newInstance");
                    // invoke with a null target calls the static method, and the null argument
                    // array means it takes no arguments.
                    TransformerFactory factory = (TransformerFactory) getMethod.invoke(null, null);
                    templates = factory.newTemplates(source);
                } catch (Exception ex) {
                    throw new RuleInterfaceException(ErrorCode.TRNS_COMMON, ex);
                }
                mappingRule.setXsltTemplate(templates);
            }
        }
        return mappingRule;
    }

    /**
     * The Local getters read through getRuleLocal instead of getRule and otherwise mirror the
     * plain getters, including their casts.
     */
    public IntegrationService getIntegrationServiceLocal(String isvcId) throws
            RuleInterfaceException {
        return (IntegrationService) iSvcMgr.getRuleLocal(isvcId);
    }

    public ServiceTemplete getServiceTempleteLocal(String svcTId) throws RuleInterfaceException {
        return (ServiceTemplete) svcTMgr.getRuleLocal(svcTId);
    }

    public ServiceMappingRule getServiceMappingRuleLocal(String svcMapId) throws
            RuleInterfaceException {
        return (ServiceMappingRule) svcMapMgr.getRuleLocal(svcMapId);
    }

    /**
     * Synchronized so two first calls cannot both build the shared instance. With the JVM property
     * RULEDIRECT set to Y every call returns a fresh DatabaseRuleCacheManager; otherwise cmpName
     * reaches only the first construction, which ignores it.
     */
    synchronized public static RuleCacheManager getInstance(String cmpName) throws
            RuleInterfaceException {
        if (System.getProperty("RULEDIRECT", "N").equals("Y")) {
            return DatabaseRuleCacheManager.create("");
        }
        if (manager == null) {
            manager = new RuleCacheManager(cmpName);
        }
        return manager;
    }

    public AppSystem getAppSystem(String systemId) throws RuleInterfaceException {
        return (AppSystem) appSystemMgr.getRule(systemId);
    }

    public AppSystem getAppSystemLocal(String systemId) throws RuleInterfaceException {
        return (AppSystem) appSystemMgr.getRuleLocal(systemId);
    }

    public DataStructure getDataStructure(String dataId) throws RuleInterfaceException {

        // The links are set in place on the returned object's Data and Detail entries on every
        // call, each one a fresh getFieldGroup lookup.
        DataStructure data = (DataStructure) dataStructureMgr.getRule(dataId);
        if (data == null) {
            return null;
        }
        Data[] datas = data.getData();
        for (int j = 0; j < datas.length; j++) {
            // A master group is linked only when the entry's data-structure id is set; a detail
            // group only when its detail id is set, and that detail id is used as the field group
            // id.
            if (datas[j].getDataStrtId() != null) {
                datas[j].setMaster(getFieldGroup(data.getData()[j].getMasterFieldGroupId()));
            }
            Detail[] details = datas[j].getDetail();
            for (int k = 0; k < details.length; k++) {
                if (details[k].getDetailId() != null) {
                    details[k].setDetail(getFieldGroup(details[k].getDetailId()));
                }
            }
        }
        return data;
    }

    public DataStructure getDataStructureLocal(String dataId) throws RuleInterfaceException {
        // Reads the structure through getRuleLocal, but links field groups through getFieldGroup,
        // the non-local path, exactly as getDataStructure does.
        DataStructure data = (DataStructure) dataStructureMgr.getRuleLocal(dataId);
        if (data == null) {
            return null;
        }
        Data[] datas = data.getData();
        for (int j = 0; j < datas.length; j++) {
            if (datas[j].getDataStrtId() != null) {
                datas[j].setMaster(getFieldGroup(data.getData()[j].getMasterFieldGroupId()));
            }
            Detail[] details = datas[j].getDetail();
            for (int k = 0; k < details.length; k++) {
                if (details[k].getDetailId() != null) {
                    details[k].setDetail(getFieldGroup(details[k].getDetailId()));
                }
            }
        }
        return data;
    }

    public Application getApplicatgion(String appId) throws RuleInterfaceException {
        return (Application) applicationMgr.getRule(appId);
    }

    public Application getApplicatgionLocal(String appId) throws RuleInterfaceException {
        return (Application) applicationMgr.getRuleLocal(appId);
    }

    public Field getField(String fieldId) throws RuleInterfaceException {
        return (Field) fieldMgr.getRule(fieldId);
    }

    public Field getFieldLocal(String fieldId) throws RuleInterfaceException {
        return (Field) fieldMgr.getRuleLocal(fieldId);
    }

    public FieldGroup getFieldGroup(String fgrpId) throws RuleInterfaceException {
        // Unlike most getters this uses the two-argument getRule, passing false.
        return (FieldGroup) fieldGroupMgr.getRule(fgrpId, false);
    }

    public FieldGroup getFieldGroupLocal(String fgrpId) throws RuleInterfaceException {
        return (FieldGroup) fieldGroupMgr.getRuleLocal(fgrpId);
    }

    public Server getServer(String svrId) throws RuleInterfaceException {
        return (Server) serverMgr.getRule(svrId);
    }

    public Server getServerLocal(String svrId) throws RuleInterfaceException {
        return (Server) serverMgr.getRuleLocal(svrId);
    }

    public Service getService(String svcId) throws RuleInterfaceException {
        return (Service) serviceMgr.getRule(svcId);
    }

    public Service getServiceLocal(String svcId) throws RuleInterfaceException {
        return (Service) serviceMgr.getRuleLocal(svcId);
    }

    public Task getTask(String taskId) throws RuleInterfaceException {
        return (Task) taskMgr.getRule(taskId);
    }

    public Task getTaskLocal(String taskId) throws RuleInterfaceException {
        return (Task) taskMgr.getRuleLocal(taskId);
    }

    public ErrMessage getErrorMessage() throws RuleInterfaceException {
        return (ErrMessage) errMsgMgr.getRule("MSG");
    }

    public ErrMessage getErrorMessageLocal() throws RuleInterfaceException {
        return (ErrMessage) errMsgMgr.getRuleLocal("MSG");
    }

    public ErrorCodeMap getErrorCodeMap(String cmpName) throws RuleInterfaceException {
        return (ErrorCodeMap) errCodeMgr.getRule(cmpName, false);
    }

    public ErrorCodeMap getErrorCodeMapLocal(String cmpName) throws RuleInterfaceException {
        return (ErrorCodeMap) errCodeMgr.getRuleLocal(cmpName);
    }

    /**
     * Each refresh reloads the cache entry first and then reads it back through the normal getter,
     * so post-processing such as field-group linking runs on the reloaded entry; any exception
     * yields null.
     */
    public Rule refreshDataStructure(String dataId) {
        try {
            dataStructureMgr.reload(dataId);
            return getDataStructure(dataId);
        } catch (Exception ex) {
        	return null;
        }
    }

    /**
     * After the reload, any database connection and file handler that the two managers map to this
     * id under the ApplicationAction class name are closed; when none is mapped, a message is
     * logged at verbose level instead. The application is then read back through getApplicatgion.
     */
    public Rule refreshApplication(String appId) {
        try {
            applicationMgr.reload(appId);
            String ssid = ConnectionManager.getInstance().getSystemId(appId,
                    "com.galtetia.rule.repository.action.ApplicationAction");
            if (ssid != null) {
                ConnectionManager.getInstance().closeConnection(ssid);
            } else {
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV("database system id doesn't exist in current connection manager for application id " +
                            appId);
                }
            }
            String cnid = FileHandlerManager.getInstance().getSystemId(appId,
                    "com.galtetia.rule.repository.action.ApplicationAction");
            if (cnid != null) {
                FileHandlerManager.getInstance().closeFileHandler(cnid);
            } else {
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV("file system id doesn't exist in current connection manager " +
                            appId);
                }
            }
            return getApplicatgion(appId);
        } catch (Exception ex) {
        	return null;
        }

    }

    /**
     * Follows refreshApplication but keys the lookups by the AppSystemAction class name, and it is
     * the only refresh that logs the exception before returning null.
     */
    public Rule refreshAppSystem(String appId) {
        try {
            appSystemMgr.reload(appId);

            String ssid = ConnectionManager.getInstance().getSystemId(appId,
                    "com.galtetia.rule.repository.action.AppSystemAction");
            if (ssid != null) {
                ConnectionManager.getInstance().closeConnection(ssid);
            } else {
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV("database system id doesn't exist in current connection manager " +
                            appId);
                }
            }
            String cnid = FileHandlerManager.getInstance().getSystemId(appId,
                    "com.galtetia.rule.repository.action.AppSystemAction");
            if (cnid != null) {
                FileHandlerManager.getInstance().closeFileHandler(cnid);
            } else {
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV("file system id doesn't exist in current connection manager " +
                            appId);
                }
            }
            return getAppSystem(appId);
        } catch (Exception ex) {
            DefaultLogger.logE(ex, "failed to refresh system ");
            return null;
        }
    }

    public Rule refreshField(String fldId) {
        try {
            fieldMgr.reload(fldId);
            return getField(fldId);

        } catch (Exception ex) {
        	return null;
        }
    }

    public Rule refreshFieldGroup(String fgrpId) {
        try {
            fieldGroupMgr.reload(fgrpId);
            return getFieldGroup(fgrpId);

        } catch (Exception ex) {
            return null;
        }
    }

    public Rule refreshService(String svcId) {
        try {
            serviceMgr.reload(svcId);
            return getService(svcId);

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Closes the connection and file handler keyed by ServerAction, as refreshApplication does for
     * applications. The verbose message prints ssid, which is null whenever that branch runs.
     */
    public Rule refreshServer(String svrId) {
        try {
            serverMgr.reload(svrId);
            String ssid = ConnectionManager.getInstance().getSystemId(svrId,
                    "com.galtetia.rule.repository.action.ServerAction");
            if (ssid != null) {
                ConnectionManager.getInstance().closeConnection(ssid);
            } else {
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV("database system id doesn't exist in current system id " +
                            ssid + " for " + svrId);
                }
            }
            String cnid = FileHandlerManager.getInstance().getSystemId(svrId,
                    "com.galtetia.rule.repository.action.ServerAction");
            if (cnid != null) {
                FileHandlerManager.getInstance().closeFileHandler(cnid);
            } else {
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV("file system id doesn't exist in current connection manager " +
                            svrId);
                }
            }
            return getServer(svrId);

        } catch (Exception ex) {
            return null;
        }

    }

    public Rule refreshTask(String taskId) {
        try {
            taskMgr.reload(taskId);
            return getTask(taskId);
        } catch (Exception ex) {
        	return null;
        }
    }

    /**
     * Reloads under the fixed key "MSG", the same one both error-message getters read.
     */
    public Rule refreshErrorMessage() {
        try {
            errMsgMgr.reload("MSG");
            return getErrorMessage();
        } catch (Exception ex) {
            return null;
        }
    }

    public Rule refreshErrorCode(String cmpName) {
        try {
            errCodeMgr.reload(cmpName);
            return getErrorCodeMap(cmpName);
        } catch (Exception ex) {
            return null;
        }
    }

    public Rule refreshIntegrationService(String isvcId) {
        try {
            iSvcMgr.reload(isvcId);
            return getIntegrationService(isvcId);
        } catch (Exception ex) {
            return null;
        }
    }

    public Rule refreshServiceTemplete(String svcTId) {
        try {
            svcTMgr.reload(svcTId);
            return getServiceTemplete(svcTId);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * getServiceMappingRule runs after the reload, so when caching is on, an XSLT compile failure
     * also ends up here as a null return.
     */
    public Rule refreshServiceMappingRule(String svcMapId) {
        try {
            svcMapMgr.reload(svcMapId);
            return getServiceMappingRule(svcMapId);
        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Returns an array as long as the input, holding the field name at each key position and null
     * at each non-key position; a null input gives null. For example, maps whose key types are
     * key, not-key, key give {nameA, null, nameB}, at the cost of one getField lookup per key
     * field.
     */
    public String [] getPKList(FieldGroupMap [] fieldGroupMaps) throws RuleInterfaceException {
    	String [] pklist = null;
    	if(fieldGroupMaps != null) {
    		
    		pklist = new String [fieldGroupMaps.length];
    		for (int i=0 ;i< pklist.length;i++) {
    			if(fieldGroupMaps[i].getKeyType() != Constants.KEY_NOTKEY) {
    				pklist[i] = getField(fieldGroupMaps[i].getFieldId()).getName();
    			}
    				
    		}
    	}
    	return pklist;
    				
    }

    /**
     * Each remove drops one entry from its cache; the error-message and error-code caches have no
     * remove method here.
     */
    public void removeIntegrationService(String id) throws RuleInterfaceException {
        iSvcMgr.remove(id);
    }

    public void removeServiceTemplete(String id) throws RuleInterfaceException {
        svcTMgr.remove(id);
    }

    public void removeServiceMappingRule(String id) throws RuleInterfaceException {
        svcMapMgr.remove(id);
    }

    public void removeAppSystem(String id) throws RuleInterfaceException {
        appSystemMgr.remove(id);
    }

    public void removeDataStructure(String id) throws RuleInterfaceException {
        dataStructureMgr.remove(id);
    }

    public void removeApplication(String id) throws RuleInterfaceException {
        applicationMgr.remove(id);
    }

    public void removeField(String id) throws RuleInterfaceException {
        fieldMgr.remove(id);
    }

    public void removeFieldGroup(String id) throws RuleInterfaceException {
        fieldGroupMgr.remove(id);
    }

    public void removeServer(String id) throws RuleInterfaceException {
        serverMgr.remove(id);
    }

    public void removeService(String id) throws RuleInterfaceException {
        serviceMgr.remove(id);
    }

    public void removeTask(String id) throws RuleInterfaceException {
        taskMgr.remove(id);
    }

    /**
     * Calls backup on all thirteen caches in turn; what each backup keeps is decided by the cache
     * classes.
     */
    public void backup() {
        dataStructureMgr.backup();
        applicationMgr.backup();
        appSystemMgr.backup();
        fieldGroupMgr.backup();
        fieldMgr.backup();
        serverMgr.backup();
        serviceMgr.backup();
        taskMgr.backup();
        errMsgMgr.backup();
        errCodeMgr.backup();
        iSvcMgr.backup();
        svcTMgr.backup();
        svcMapMgr.backup();
    }
}
