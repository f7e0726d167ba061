/*
 * Imports one serialized integration rule from a file into the rule database, comparing it with
 * the copy already stored under the same rule id and version. main opens the database named by the
 * rule.db.resource property and deserializes the file into an IntegrationServiceVo. It loads the
 * stored copy through RuleExport, then calls saveIntegrationService to insert or update the
 * integrationservice row. Only when that returns true does it compare the service template (header
 * fields, then compareServiceEntities) and pass both service lists to importServices. The database
 * field is set in main and must be connected before the other methods run; unchanged is state that
 * the methods set and return.
 */
package com.galtetia.util.agent.rule;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.agent.rule.vo.integration.BatchServiceVo;
import com.galtetia.util.agent.rule.vo.integration.DeferredServiceVo;
import com.galtetia.util.agent.rule.vo.integration.IntegrationServiceVo;
import com.galtetia.util.agent.rule.vo.integration.RealTimeServiceVo;
import com.galtetia.util.agent.rule.vo.service.DBFilterVo;
import com.galtetia.util.agent.rule.vo.service.DBServiceVo;
import com.galtetia.util.agent.rule.vo.service.ServiceVo;
import com.galtetia.util.agent.rule.vo.servicemodel.RouteInputVo;
import com.galtetia.util.agent.rule.vo.servicemodel.ServiceEntityVo;
import com.galtetia.util.agent.rule.vo.servicemodel.ServiceRouteVo;
import com.galtetia.util.agent.rule.vo.servicemodel.ServiceTempleteVo;

import java.io.File;
import java.io.FileInputStream;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class RuleImport {

	/**
	 * Set from the -f argument in main before the file is opened.
	 */
	private static String filePath;
	
	private static String title           = "Rule import/export Utility V2.4";
	/**
	 * options and description line up by position for printUsage, e.g. "-c" is shown with "command
	 * : i[mport], e[xport]"; main reads only -c and -f.
	 */
	private static String[] options       = new String[]{"-c", "-i", "-v", "-f",};
	private static String[] description   = new String[]{"command : i[mport], e[xport]", "integrationservice id", "version", "file name"};

	/**
	 * Connection settings looked up from the rule.db.resource property; its _DB_TYPE picks the
	 * CommonDatabase implementation.
	 */
	private  DBCommon resourceDb;
	/**
	 * Handed to RuleExport in main, so the stored rule is read over the same connection the import
	 * writes through.
	 */
	private CommonDatabase database;
	private Statement statement;
	
	/**
	 * saveIntegrationService sets this true after a successful insert or update or when nothing
	 * differs, and false when the SQL throws; main and importServices also set it true when a
	 * comparison finds no difference. Both saveIntegrationService and importServices return it.
	 */
	private boolean unchanged;
	
	/**
	 * Exits 1 when -f is missing or when setup outside the database block throws; errors inside
	 * the import block are only logged and the run still exits 0. A -c other than "i" or "e" does
	 * nothing beyond Common.init.
	 */
	public static void main(String[] args){
		Hashtable h = Utility.parseArguments(args);
		
		if(! h.containsKey("-f")){
			System.out.println("file name doesn't exist...");
			Utility.printUsage(RuleImport.title, RuleImport.options, RuleImport.description);
			System.exit(1);
		}
		
		String command    = (String)h.get("-c");
		RuleImport.filePath   = (String)h.get("-f");
		
		try{
			RuleImport ruleExport = new RuleImport();
			// Common.init runs before getResourceDB and getProperty are called below.
			Common.init();
			
			// Both commands take the same import path.
			if("i".equals(command) || "e".equals(command)){
				try{
					ruleExport.resourceDb = Common.getResourceDB(com.galtetia.common.Common.getProperty("rule.db.resource"));
					ruleExport.database = DatabaseFactory.getDatabase(ruleExport.resourceDb._DB_TYPE, ruleExport.resourceDb, false);
					ruleExport.database.init(ruleExport.resourceDb);
					ruleExport.database.connect();
					
					// A failed connect is raised only if the database recorded an exception;
					// otherwise the run goes on to createStatement.
					if(! ruleExport.database.isConnected()) {
						if( ruleExport.database.getException() != null)
							throw ruleExport.database.getException();
					}
				
					ruleExport.statement = ruleExport.database.createStatement();
				
					File file = new File(filePath);
					
			        FileInputStream fis = new FileInputStream(file);
			        // The buffer is sized from the file length and filled with one read, then
			        // Utility.getObject turns the bytes back into the rule object.
			        byte[] buffer = new byte[(int)file.length()];
			        fis.read(buffer);
			        fis.close();
			        
			        IntegrationServiceVo iVo = (IntegrationServiceVo)Utility.getObject(buffer);
			        
			        // RuleExport looks up the stored rule by the id and version taken from the
			        // imported file, so the comparison uses the same key the import writes under;
			        // the code below treats null as nothing stored.
			        RuleExport export = new RuleExport();
			        export.database = ruleExport.database;
			        export.ruleId = iVo.getId().getRuleId();
			        export.version = iVo.getId().getVersion().floatValue();
			        
			        IntegrationServiceVo iTargetVo = export.loadIntegrationService();
			        
			        boolean result = ruleExport.saveIntegrationService(iVo, iTargetVo );
			        
			        if(! result){
			        	if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("failed to set integration service...");
			        }else{
				        ServiceTempleteVo svVo = iVo.getServiceTemplete();
				        ServiceTempleteVo svTargetVo = iTargetVo == null ? null : iTargetVo.getServiceTemplete();
	
				        // -1 means no stored template, 1 means a header field differs, otherwise
				        // it is the result of compareServiceEntities (0 or 1).
				        int sResult;
				        
				        if(svTargetVo == null){
				        	sResult = -1;
				        }else if(! svVo.getDesc().equals(svTargetVo.getDesc())){
				        	sResult = 1;
				        }else if(! svVo.getIsConcurrent().equals(svTargetVo.getIsConcurrent())){
				        	sResult = 1;
				        }else if(! svVo.getName().equals(svTargetVo.getName())){
				        	sResult = 1;
				        }else if(svVo.getReturnIndex().intValue() != svTargetVo.getReturnIndex().intValue()){
				        	sResult = 1;
				        }else if(svVo.getReturnType().intValue() != svTargetVo.getReturnType().intValue()){
				        	sResult = 1;
				        }else{
				        	sResult = ruleExport.compareServiceEntities(svVo.getServices(), svTargetVo.getServices());
				        }
				        
				        // Holds only for sResult == 0; e.g. a stored template with the same desc,
				        // name, concurrency flag, return index, return type and entities gives 0
				        // and logs the skip message, while -1 or 1 leave unchanged as
				        // saveIntegrationService set it.
				        if(sResult <= 0 && sResult >= 0){
				        	if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("old and new is same. skip import ");
				        	ruleExport.unchanged = true;
				        }
				        
				        // With no stored template an empty list is passed, so every imported
				        // service is compared against null and gets -1 in importServices.
				        ruleExport.importServices(svVo.getServices(), svTargetVo == null ? new ArrayList() : svTargetVo.getServices());
			        }
			        
				}catch(Exception e){
					DefaultLogger.logE(e,e.getMessage());
				}finally{
					// Runs even after a failure so the statement and connection are closed before
					// System.exit.
					if(ruleExport.statement != null){
						try{
							ruleExport.statement.close();
							
						}catch(Exception e){
						}
					}
					
					if(ruleExport.database != null){
						ruleExport.database.close();
					}
				}
			}
			
		}catch(Exception e){
			DefaultLogger.logE(e, "failed to import rule");
			System.exit(1);
		}
		
		
		System.exit(0);
	}
	
	/**
	 * Builds a table list and its key columns; both arrays hold 26 entries and line up by
	 * position, e.g. "Detail" with datastructureid, dataindex, detailindex and version. Both are
	 * locals, so they exist only during construction.
	 */
	public RuleImport(){
		String[][] keyColumns = {{"integrationserviceid", "version"}, {"serviceTempleteId", "version"},
				{"fieldGroupId", "version"}, {"fieldgroupId", "fieldId"}, {"fieldId", "version"},
				{"datastructureid", "dataindex", "version"}, {"datastructureid", "version"},
				{"datastructureid", "dataindex", "detailindex", "version"}, {"mappingid", "version"},
				{"mappingid", "version", "dataindex", "detailindex", "columnindex"},
				{"mappingid", "version", "dataindex", "detailindex", "columnindex", "mappingindex"},
				{"serviceId", "version"}, {"serviceId", "version"}, {"serviceid", "version"},
				{"applicationid", "version"}, {"applicationid", "version"}, {"applicationId", "version"},
				{"servicetempleteId", "version", "entityorder"}, {"systemId", "version", "appindex"},
				{"serverId", "version"}, {"systemId", "version"}, {"integrationserviceId", "version"},
				{"integrationserviceId", "version"}, {"integrationserviceId", "version"}, {"systemid", "version"},
				{"integrationserviceId", "version", "entityorder"}};
		String[] tableNames = {"Integrationservice", "ServiceTemplete", "FieldGroup", "FieldGroupMap", "Field", "Data",
				"DataStructure", "Detail", "ServiceMappingRule", "DataMapping", "SourceColumns", "Service", "DBService",
				"FileService", "Application", "FileApplication", "DBApplication", "ServiceEntity", "ApplicationInfo",
				"Server", "AppSystem", "BatchService", "DeferredService", "RealtimeService", "proxysystem",
				"systementity"};
	}
	
	/**
	 * Returns 0 only when both lists have the same size and each entity, with its route inputs and
	 * service routes, matches the one at the same index; otherwise it returns 1, never -1. Order
	 * matters: the same entities in another order count as different.
	 */
	private int compareServiceEntities(List serviceEntities, List targetServiceEntities){
		if(serviceEntities.size() != targetServiceEntities.size())  return 1;
		
		for(int i = 0; i < serviceEntities.size(); i++){
			ServiceEntityVo entityVo  =  (ServiceEntityVo)serviceEntities.get(i);
			ServiceEntityVo targetVo   = (ServiceEntityVo)targetServiceEntities.get(i);
			int result;
			
			// A null imported entity counts as a difference.
			if(entityVo == null){
				result = 1;
			}else if(! entityVo.getErrorMappingId().equals(targetVo.getErrorMappingId())){
				result = 1;
			}else if(! entityVo.getRoutingMatchMethod().equals(targetVo.getRoutingMatchMethod())){
				result = 1;
			}else if(! entityVo.getServiceId().equals(targetVo.getServiceId())){
				result = 1;
			}else if(! entityVo.getSyncType().equals(targetVo.getSyncType())){
				result = 1;
			}else if(! entityVo.getServiceType().equals(targetVo.getServiceType())){
				result = 1;
			}else{
				List routeInputs   = entityVo.getRouteInputs();
				List targetRoutes = targetVo.getRouteInputs();
				
				// Route inputs are compared pairwise by position; the first mismatch breaks out
				// with 1.
				if(routeInputs.size() != targetRoutes.size()){
					result = 1;
				}else{
					result = 0;
					
					for(int j = 0; j < routeInputs.size(); j++){
						RouteInputVo routeInputVo  = (RouteInputVo)routeInputs.get(j);
						RouteInputVo targetInputVo  = (RouteInputVo)targetRoutes.get(j);

						if(! routeInputVo.getFieldId().equals(targetInputVo.getFieldId())){
							result = 1;
							break;
						}else if(routeInputVo.getSourceDataIndex().intValue() != targetInputVo.getSourceDataIndex().intValue()){
							result = 1;
							break;
						}else if(routeInputVo.getSourceDetailIndex().intValue() != targetInputVo.getSourceDetailIndex().intValue()){
							result = 1;
							break;
						}else if(routeInputVo.getSourceFieldIndex().intValue() != targetInputVo.getSourceFieldIndex().intValue()){
							result = 1;
							break;
						}else if(! routeInputVo.getValue().equals(targetInputVo.getValue())){
							result = 1;
							break;
						}
					}
				}
				
				// Service routes are checked only when every route input matched.
				if(result == 0){
					List serviceRoutes   = entityVo.getServiceRoutes();
					List targetServiceRoutes = targetVo.getServiceRoutes();
					
					if(serviceRoutes.size() != targetServiceRoutes.size()){
						result = 1;
					}else{
						result = 0;
						
						for(int j = 0; j < serviceRoutes.size(); j++){
							ServiceRouteVo serviceRouteInput  = (ServiceRouteVo)serviceRoutes.get(j);
							ServiceRouteVo targetRouteVo  = (ServiceRouteVo)targetServiceRoutes.get(j);

							if(! serviceRouteInput.getIsDefault().equals(targetRouteVo.getIsDefault())){
								result = 1;
								break;
							}else if(! serviceRouteInput.getMappingId().equals(targetRouteVo.getMappingId())){
								result = 1;
								break;
							}else if(! serviceRouteInput.getRoutePattern().equals(targetRouteVo.getRoutePattern())){
								result = 1;
								break;
							}else if(serviceRouteInput.getTargetServiceIndex().intValue() != targetRouteVo.getTargetServiceIndex().intValue()){
								result = 1;
								break;
							}
						}
					}
				}
			}
			
			// Stops at the first differing entity instead of scanning the rest.
			if(result != 0) return result;
		}
	
		return 0;
	}
	
	
	/**
	 * Decides insert (-1, no stored rule), update (1, a field differs) or skip (0) and writes the
	 * integrationservice row; returns true when the write succeeds or nothing differs, false when
	 * the SQL throws.
	 */
	private boolean saveIntegrationService(IntegrationServiceVo iVo, IntegrationServiceVo iTargetVo){
		PreparedStatement ppst = null;
		int result = 0;
		
		if(iTargetVo == null){
			result = -1;
		}else if(iVo.getDesc() != null && ! iVo.getDesc().equals(iTargetVo.getDesc())){
			result = 1;
		}else if(iVo.getIntegrationType() != null && !iVo.getIntegrationType().equals(iTargetVo.getIntegrationType())){
			result = 1;
		}else if(iVo.getIsTwoPhaseCommit() != null && !iVo.getIsTwoPhaseCommit().equals(iTargetVo.getIsTwoPhaseCommit())){
			result = 1;
		}else if(iVo.getMessageValidate() != null && !iVo.getMessageValidate().equals(iTargetVo.getMessageValidate())){
			result = 1;
		}else if(iVo.getName() != null && !iVo.getName().equals(iTargetVo.getName())){
			result = 1;
		}else if(iVo.getServiceTempleteId() != null && !iVo.getServiceTempleteId().equals(iTargetVo.getServiceTempleteId())){
			result = 1;
		}else if(iVo.getIntegrationType().equals("O")){
			RealTimeServiceVo rtVo = iVo.getRealTimeService();
			RealTimeServiceVo targetVo = iTargetVo.getRealTimeService();
			
			if(targetVo == null){
				result = 1;
			}else if(! rtVo.getProcessLog().equals(targetVo.getProcessLog())){
				result = 1;
			}else if(! rtVo.getMsgLog().equals(targetVo.getMsgLog())){
				result = 1;
			}
			
		}else if(iVo.getIntegrationType().equals("B")){
			BatchServiceVo bVo = iVo.getBatchService();
			BatchServiceVo targetVo = iTargetVo.getBatchService();
		
			if(targetVo == null){
				result = 1;
			}else if(! bVo.getBinaryMode().equals(targetVo.getBinaryMode())){
				result = 1;
			}else if(bVo.getFetchCount().intValue() !=  targetVo.getFetchCount().intValue()){
				result = 1;
			}else if(! bVo.getFileSeparatorClass().equals(targetVo.getFileSeparatorClass())){
				result = 1;
			}else if(! bVo.getIsDirect().equals(targetVo.getIsDirect())){
				result = 1;
			}else if(! bVo.getPostTaskId().equals(targetVo.getPostTaskId())){
				result = 1;
			}else if(! bVo.getPreTaskId().equals(targetVo.getPreTaskId())){
				result = 1;
			}else if(! bVo.getRollbackType().equals(targetVo.getRollbackType())){
				result = 1;
			}else if(bVo.getWaitTimeOut().intValue() !=  targetVo.getWaitTimeOut().intValue()){
				result = 1;
			}	
		}else if(iVo.getIntegrationType().equals("D")){
			DeferredServiceVo dVo = iVo.getDeferredService();
			DeferredServiceVo targetVo = iTargetVo.getDeferredService();

			if(targetVo == null){
				result = 1;
			}else if(! dVo.getDataMaxSeq().equals(targetVo.getDataMaxSeq())){
				result = 1;
			}else if(! dVo.getDateField().equals(targetVo.getDateField())){
				result = 1;
			}else if(! dVo.getDayCloseFieldName().equals(targetVo.getDayCloseFieldName())){
				result = 1;
			}else if(! dVo.getDayCloseFieldValue().equals(targetVo.getDayCloseFieldValue())){
				result = 1;
			}else if(dVo.getFetchCount().intValue() !=  targetVo.getFetchCount().intValue()){
				result = 1;
			}else if(dVo.getFetchInterval().intValue() !=  targetVo.getFetchInterval().intValue()){
				result = 1;
			}else if(dVo.getGenInterval().intValue() !=  targetVo.getGenInterval().intValue()){
				result = 1;
			}else if(! dVo.getPostTaskId().equals(targetVo.getPostTaskId())){
				result = 1;
			}else if(! dVo.getPreTaskId().equals(targetVo.getPreTaskId())){
				result = 1;
			}else if(! dVo.getRollbackType().equals(targetVo.getRollbackType())){
				result = 1;
			}else if(! dVo.getSequenceField().equals(targetVo.getSequenceField())){
				result = 1;
			}else if(! dVo.getSequenceInitCondition().equals(targetVo.getSequenceInitCondition())){
				result = 1;
			}	
		}
		
		// The update rewrites every header column and stamps the current time, this host's name,
		// user "ism" and status "P", matching on rule id and the version as a float.
		if(result > 0){
			String query1 ="update integrationservice set istwophasecommit = ?," +
            		"integrationservicename = ?,integrationservicedesc = ?,messagevalidate = ?,workcode = ?," +
            		"integrationtype = ?,servicetempleteid = ?,lastupdatetime = ?,lastupdateip = ?,lastupdateuser = ?," +
            		"rulestatus = ?  " +
            		"where integrationserviceid = ? and version = ?";
        
			try{
				ppst  = database.createPreparedStatement(query1);
				database.setParameter(ppst, 1, iVo.getIsTwoPhaseCommit());
				database.setParameter(ppst, 2, iVo.getName());
				database.setParameter(ppst, 3, iVo.getDesc());
				database.setParameter(ppst, 4, iVo.getMessageValidate());
				database.setParameter(ppst, 5, iVo.getWorkCode());
				database.setParameter(ppst, 6, iVo.getIntegrationType());
				database.setParameter(ppst, 7, iVo.getServiceTempleteId());
				database.setParameter(ppst, 8, new Date());
				database.setParameter(ppst, 9, Utility.getHostName());
				database.setParameter(ppst, 10, "ism");
				database.setParameter(ppst, 11, "P");
				database.setParameter(ppst, 12, iVo.getId().getRuleId());
				database.setParameter(ppst, 13, iVo.getId().getVersion().floatValue());
				ppst.executeUpdate();
				
				// True here means the write succeeded, which main reads as the signal to go on to
				// the template comparison.
				this.unchanged = true;
				
			}catch(Exception ex){
				DefaultLogger.logE(ex, "failed to get integration service data");
				this.unchanged = false;
			}finally{
				if(ppst != null){
					try{
						ppst.close();
						
					}catch(Exception e){
					}
				}
			}
			
		}else if(result < 0){ // insert

			// The insert column order differs from the update (id first, version at 8), so the
			// parameter indexes of the two statements are not interchangeable.
			String query1 =	"insert into integrationservice(integrationserviceid," +
	        		"istwophasecommit,integrationservicename,integrationservicedesc,messagevalidate," +
	        		"workcode,integrationtype,version,servicetempleteid,lastupdatetime,lastupdateip," +
	        		"lastupdateuser,rulestatus) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		
			try{
				ppst  = database.createPreparedStatement(query1);
				database.setParameter(ppst, 1, iVo.getId().getRuleId());
				database.setParameter(ppst, 2, iVo.getIsTwoPhaseCommit());
				database.setParameter(ppst, 3, iVo.getName());
				database.setParameter(ppst, 4, iVo.getDesc());
				database.setParameter(ppst, 5, iVo.getMessageValidate());
				database.setParameter(ppst, 6, iVo.getWorkCode());
				database.setParameter(ppst, 7, iVo.getIntegrationType());
				database.setParameter(ppst, 8, iVo.getId().getVersion().floatValue());
				database.setParameter(ppst, 9, iVo.getServiceTempleteId());
				database.setParameter(ppst, 10, new Date());
				database.setParameter(ppst, 11, Utility.getHostName());
				database.setParameter(ppst, 12, "ism");
				database.setParameter(ppst, 13, "P");
				ppst.executeUpdate();
				
				this.unchanged = true;
				
			}catch(Exception ex){
				DefaultLogger.logE(ex, "failed to get integration service data");
				this.unchanged = false;
			}finally{
				if(ppst != null){
					try{
						ppst.close();
						
					}catch(Exception e){
					}
				}
			}
		}else{
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("old and new is same. skip import ");
			this.unchanged = true;
		}
		
		return this.unchanged;
	}
	
	/**
	 * Compares each imported service with the stored service at the same index, treating an index
	 * past the stored list as -1; a match logs the skip message and sets unchanged. No SQL runs
	 * here, and main does not read the returned value.
	 */
	private boolean importServices(List services, List targetServices){
		for(int i = 0; i < services.size(); i++){
			ServiceVo svVo  =  (ServiceVo)services.get(i);
			ServiceVo targetVo   = i < targetServices.size() ? (ServiceVo)targetServices.get(i) : null;
			int result;
			
			if(targetVo == null){
				result = -1;
			}else if(! svVo.getId().getRuleId().equals(targetVo.getId().getRuleId())){
				result = 1;
			}else if(! svVo.getErrorDataStructureId().equals(targetVo.getErrorDataStructureId())){
				result = 1;
			}else if(! svVo.getInputDataStructureId().equals(targetVo.getInputDataStructureId())){
				result = 1;
			}else if(! svVo.getInterfaceType().equals(targetVo.getInterfaceType())){
				result = 1;
			}else if(! svVo.getName().equals(targetVo.getName())){
				result = 1;
			}else if("D".equals(svVo.getServiceType())){
				DBFilterVo dVo = svVo.getDbFilter();
				DBFilterVo targetDbVo = targetVo.getDbFilter();
				
				if(! dVo.getCrudType().equals(targetDbVo.getCrudType()) || 
						! dVo.getValue().equals(targetDbVo.getValue())){
				}
				
				DBServiceVo dbsVo = svVo.getDbService();
				DBServiceVo targetdbVo = targetVo.getDbService();
				
				if(targetdbVo == null){
					result = -1;
				}else if(! dbsVo.getCrudType().equals(targetdbVo.getCrudType())){
					result = 1;
				}else if(! dbsVo.getDateManageClass().equals(targetdbVo.getDateManageClass())){
					result = 1;
				}else if(! dbsVo.getDefaultCrudType().equals(targetdbVo.getDefaultCrudType())){
					result = 1;
				}else if(! dbsVo.getFilterCheckType().equals(targetdbVo.getFilterCheckType())){
					result = 1;
				}else if(! dbsVo.getFilterHandler().equals(targetdbVo.getFilterHandler())){
					result = 1;
				}else if(! dbsVo.getQuery().equals(targetdbVo.getQuery())){
					result = 1;
				}else if(! dbsVo.getFilterHandler().equals(targetdbVo.getFilterHandler())){
					result = 1;
				}else{
					result = 0;
				}
				
			}else if("F".equals(svVo.getServiceType())){
				// For "F", "W" and "M" the sub-records are fetched but not compared, and result is
				// always 1, so these types never count as unchanged.
				svVo.getFileService();
				targetVo.getFileService();
				result = 1;
			}else if("W".equals(svVo.getServiceType())){
				svVo.getWebService();
				targetVo.getWebService();
				result = 1;
			}else if("M".equals(svVo.getServiceType())){
				svVo.getM3oService();
				targetVo.getM3oService();
				result = 1;
			}else{
				// Any other service type is treated as unchanged.
				result = 0;
			}
			
			// As in main, this holds only for result == 0.
			if(result <= 0 && result >= 0){
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("old and new is same. skip import ");
				this.unchanged = true;
			}
		}
		return this.unchanged;
	}
	
}
