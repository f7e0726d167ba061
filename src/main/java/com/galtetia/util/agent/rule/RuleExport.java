/*
 * Exports one stored rule, chosen by a type code and an id, from a relational database into two
 * files: a serialized byte form and an XML form. main parses the arguments, opens the database
 * named by the rule.db.resource property and dispatches to one loader. That loader runs a
 * parameterized query and builds value objects, calling child loaders for referenced rows, so one
 * call can walk a whole tree: integration service, template, entities, services, data structures,
 * field groups, fields. All loaders share the connection and the success flag, and the
 * integration-service loaders also read the ruleId and version fields. Each loader logs and
 * swallows its own exceptions, returning null, an empty object or a partial list.
 */
package com.galtetia.util.agent.rule;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.data.DataStructureVo;
import com.galtetia.util.agent.rule.vo.data.DataVo;
import com.galtetia.util.agent.rule.vo.data.DetailVo;
import com.galtetia.util.agent.rule.vo.data.LengthFieldInfoVo;
import com.galtetia.util.agent.rule.vo.data.id.DataIdVo;
import com.galtetia.util.agent.rule.vo.data.id.DataStructureIdVo;
import com.galtetia.util.agent.rule.vo.data.id.DetailIdVo;
import com.galtetia.util.agent.rule.vo.data.id.LengthFieldInfoIdVo;
import com.galtetia.util.agent.rule.vo.field.FieldGroupMapVo;
import com.galtetia.util.agent.rule.vo.field.FieldGroupVo;
import com.galtetia.util.agent.rule.vo.field.FieldValidateVo;
import com.galtetia.util.agent.rule.vo.field.FieldVo;
import com.galtetia.util.agent.rule.vo.field.id.FieldGroupIdVo;
import com.galtetia.util.agent.rule.vo.field.id.FieldGroupMapIdVo;
import com.galtetia.util.agent.rule.vo.field.id.FieldIdVo;
import com.galtetia.util.agent.rule.vo.field.id.FieldValidateIdVo;
import com.galtetia.util.agent.rule.vo.integration.BatchServiceVo;
import com.galtetia.util.agent.rule.vo.integration.DeferredServiceVo;
import com.galtetia.util.agent.rule.vo.integration.IntegrationServiceVo;
import com.galtetia.util.agent.rule.vo.integration.RealTimeServiceVo;
import com.galtetia.util.agent.rule.vo.integration.SystemEntityVo;
import com.galtetia.util.agent.rule.vo.integration.id.BatchServiceIdVo;
import com.galtetia.util.agent.rule.vo.integration.id.DeferredServiceIdVo;
import com.galtetia.util.agent.rule.vo.integration.id.IntegrationServiceIdVo;
import com.galtetia.util.agent.rule.vo.integration.id.RealTimeServiceIdVo;
import com.galtetia.util.agent.rule.vo.integration.id.SystemEntityIdVo;
import com.galtetia.util.agent.rule.vo.mapping.DataMappingVo;
import com.galtetia.util.agent.rule.vo.mapping.InputServicesVo;
import com.galtetia.util.agent.rule.vo.mapping.ServiceMappingRuleVo;
import com.galtetia.util.agent.rule.vo.mapping.SourceColumnsVo;
import com.galtetia.util.agent.rule.vo.mapping.id.DataMappingIdVo;
import com.galtetia.util.agent.rule.vo.mapping.id.InputServicesIdVo;
import com.galtetia.util.agent.rule.vo.mapping.id.ServiceMappingRuleIdVo;
import com.galtetia.util.agent.rule.vo.mapping.id.SourceColumnsIdVo;
import com.galtetia.util.agent.rule.vo.service.DBFilterVo;
import com.galtetia.util.agent.rule.vo.service.DBServiceVo;
import com.galtetia.util.agent.rule.vo.service.FileServiceVo;
import com.galtetia.util.agent.rule.vo.service.M3OServiceVo;
import com.galtetia.util.agent.rule.vo.service.ServiceVo;
import com.galtetia.util.agent.rule.vo.service.WebServiceVo;
import com.galtetia.util.agent.rule.vo.service.id.DBFilterIdVo;
import com.galtetia.util.agent.rule.vo.service.id.DBServiceIdVo;
import com.galtetia.util.agent.rule.vo.service.id.FileServiceIdVo;
import com.galtetia.util.agent.rule.vo.service.id.M3OServiceIdVo;
import com.galtetia.util.agent.rule.vo.service.id.ServiceIdVo;
import com.galtetia.util.agent.rule.vo.service.id.WebServiceIdVo;
import com.galtetia.util.agent.rule.vo.servicemodel.RouteInputVo;
import com.galtetia.util.agent.rule.vo.servicemodel.ServiceEntityVo;
import com.galtetia.util.agent.rule.vo.servicemodel.ServiceRouteVo;
import com.galtetia.util.agent.rule.vo.servicemodel.ServiceTempleteVo;
import com.galtetia.util.agent.rule.vo.servicemodel.id.RouteInputIdVo;
import com.galtetia.util.agent.rule.vo.servicemodel.id.ServiceEntityIdVo;
import com.galtetia.util.agent.rule.vo.servicemodel.id.ServiceRouteIdVo;
import com.galtetia.util.agent.rule.vo.servicemodel.id.ServiceTempleteIdVo;
import com.galtetia.util.agent.rule.vo.system.AppSystemVo;
import com.galtetia.util.agent.rule.vo.system.ApplicationInfoVo;
import com.galtetia.util.agent.rule.vo.system.ApplicationVo;
import com.galtetia.util.agent.rule.vo.system.DBApplicationVo;
import com.galtetia.util.agent.rule.vo.system.FileApplicationVo;
import com.galtetia.util.agent.rule.vo.system.OnlineApplicationVo;
import com.galtetia.util.agent.rule.vo.system.ServerVo;
import com.galtetia.util.agent.rule.vo.system.id.AppSystemIdVo;
import com.galtetia.util.agent.rule.vo.system.id.ApplicationIdVo;
import com.galtetia.util.agent.rule.vo.system.id.ApplicationInfoIdVo;
import com.galtetia.util.agent.rule.vo.system.id.DBApplicationIdVo;
import com.galtetia.util.agent.rule.vo.system.id.FileApplicationIdVo;
import com.galtetia.util.agent.rule.vo.system.id.OnlineApplicationIdVo;
import com.galtetia.util.agent.rule.vo.system.id.ServerIdVo;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 규칙 엑스포트<br/><br/><br/>
 * 
 * execution option<br/>
 * ================================================================<br/>
 * -f filename -i ruleId -v version -t type<br/>
 * <br/>
 * '-i' ruleId : integration service id<br/>
 * (ex) TEST001 <br/>
 * '-v' version : integration service version<br/>
 * (ex) 1.0<br/>
 * '-t' type : IS<br/>
 * 'f' filename : integration file name<br/>
 */
public class RuleExport {
	
	/**
	 * Title passed to Utility.printUsage when the -f option is missing.
	 */
	private static String USAGE_TITLE = "Rule Export Utility V2.4";
	
	/**
	 * Option flags passed to Utility.printUsage together with USAGE_MSG. The two arrays line up by
	 * position: -t with "item type", -i with the id, -v with the version and -f with the file
	 * name.
	 */
	private static String[] OPTIONS = new String[] {"-t","-i","-v","-f"};

	/**
	 * Display names printed beside the codes in RULE_CHAR, matched by index: Integrationservice
	 * with IS, Field with FD, AppSystem with AS. printApproveOption loops over this array's length
	 * and reads RULE_CHAR at the same index, so a new name needs a code at the same position.
	 */
	private static String[] RULE_TYPE = new String[] {
		"Integrationservice", "ServiceTemplete", "FieldGroup", "Field", "DataStructure", "ServiceMappingRule", "Service", "Application", "Server", "AppSystem"
	};

	/**
	 * Rule id taken from -i. main passes it to the selected loader, and the integration-service
	 * loaders (batch, deferred, realtime, system entity) also read this field directly, so they
	 * query the top-level id rather than one passed to them.
	 */
	public String ruleId;

	/**
	 * Type code from -t, or IS when -t is absent or blank. It is compared exactly against
	 * RULE_CHAR, and a non-blank value is stored untrimmed, so " IS" matches no branch and the
	 * export fails with "rule data doesn't exist".
	 */
	private String exportType;

	/**
	 * Path of the serialized output. The XML copy goes to the same path with .xml appended, so -f
	 * out.rule produces out.rule and out.rule.xml.
	 */
	private String outputPath;

	/**
	 * Version from -v, kept as a float. The integration-service queries bind it as it is. The
	 * template export wraps it in new BigDecimal(float), which widens it to its exact binary
	 * value: 1.1 becomes 1.10000002384185791015625. The loaders then call floatValue() when
	 * binding, which gives 1.1f again.
	 */
	public float version;

	/**
	 * Type codes accepted by -t. main compares them by index to choose the loader, and index 0,
	 * IS, is the default when -t is missing or blank.
	 */
	private static String[] RULE_CHAR = new String[] {
		"IS", "ST", "FG", "FD", "DS", "SM", "SC", "AP", "SV", "AS"
	};

	/**
	 * Descriptions of the options, kept in the same order as OPTIONS.
	 */
	private static String[] USAGE_MSG = new String[] {"item type", "integrationservice id", "version", "file name"};

	/**
	 * Connection wrapper that main builds through DatabaseFactory from dbCommon. Every loader
	 * prepares its statements through it, so it must be initialized and connected before any load
	 * method is called.
	 */
	CommonDatabase database;
	/**
	 * Created right after connecting and closed in main's finally block, before the database
	 * itself is closed.
	 */
	private Statement statement;
	/**
	 * Resource settings looked up by the rule.db.resource property. Its _DB_TYPE selects the
	 * database implementation, and the same object is then passed to init.
	 */
	private DBCommon dbCommon;
	/**
	 * success is one instance-wide flag. Every loader reads and writes it, including the nested
	 * ones, so its value after a call reflects the most recent loader that touched it, not only
	 * the object being returned. It starts false, and each loader that can return null resets it
	 * to false before its query.
	 */
	private boolean success;

	/**
	 * Constructor.<br/>
	 */
	public RuleExport() {
		String[][] tableColumnKey = {
			{"integrationserviceid","version"}
			,{"serviceTempleteId","version"}
			,{"fieldGroupId","version"}
			,{"fieldgroupId","fieldId"}
			,{"fieldId","version"}
			,{"datastructureid","dataindex","version"}
			,{"datastructureid","version"}
			,{"datastructureid","dataindex","detailindex","version"}
			,{"mappingid","version"}
			,{"mappingid","version","dataindex","detailindex","columnindex"}
			,{"mappingid","version","dataindex","detailindex","columnindex","mappingindex"}
			,{"serviceId","version"}
			,{"serviceId","version"}
			,{"serviceid","version"}
			,{"applicationid","version"}
			,{"applicationid","version"}
			,{"applicationId","version"}
			,{"servicetempleteId","version","entityorder"}
			,{"systemId","version","appindex"}
			,{"serverId","version"}
			,{"systemId","version"}
			,{"integrationserviceId","version"}
			,{"integrationserviceId","version"}
			,{"integrationserviceId","version"}
			,{"systemid","version"}
			,{"integrationserviceId","version","entityorder"}
		};

		String[] exportTableColumn = {
			"Integrationservice", "ServiceTemplete", "FieldGroup", "FieldGroupMap", "Field", "Data", "DataStructure", "Detail", "ServiceMappingRule"
			, "DataMapping", "SourceColumns", "Service","DBService","FileService","Application","FileApplication","DBApplication","ServiceEntity","ApplicationInfo"
			, "Server", "AppSystem", "BatchService", "DeferredService", "RealtimeService", "proxysystem", "systementity"
		};
	}

	/**
	 * Execute Export<br/>
	 *              <br/>
	 * 
	 * 1. check input argument<br/>
	 * 
	 * <br/><br/>
	 * 
	 * execution option<br/>
	 * ================================================================<br/>
	 * -f <b>filename</b> -i <b>ruleId</b> -v <b>version</b> -t <b>type</b><br/><br/>
	 * 	'-i' ruleId : integration service id<br/>
	 *      (ex) TEST001 <br/>
	 *       <br/>
	 *       
	 * '-v' version : integration service version<br/>
	 *      (ex) 1.0<br/>
	 *      <br/>
	 *      
	 * '-t' type : IS<br/>
	 * <br/>
	 * 'f' filename : integration file name<br/>
	 * 
	 * @param aaParameters 명령어 입력 변수
	 */
	public static void main(String aaParameters[]) {
		// The arguments become a table keyed by flag, read below with keys such as "-f" and "-i".
		// Only -f is checked here: without it the usage text and the type list are printed, and
		// the process exits with code 1 before anything else runs.
		Hashtable lhArguments;
		lhArguments = Utility.parseArguments(aaParameters);
		if (lhArguments.containsKey("-f") == false) {
			System.out.println("file name doesn't exist...");
			Utility.printUsage(USAGE_TITLE, OPTIONS, USAGE_MSG);
			printApproveOption();

			System.exit(1);
		}

		RuleExport export;
		try {
			// construct object
			export = new RuleExport();
			// -i is not checked, so ruleId can be null when it reaches the loaders.
			export.outputPath = (String) lhArguments.get("-f");
			export.ruleId = (String) lhArguments.get("-i");

			// A missing -v makes Float.valueOf(null) throw NullPointerException, and a non-numeric
			// value such as "v1" throws NumberFormatException. Both reach the outer catch before
			// any database work starts.
			export.version = Float.valueOf((String) lhArguments.get("-v"));

			String exportType;
			// The assignment and the test happen in one condition. A null or whitespace-only -t
			// falls back to RULE_CHAR[0]; for example -t "  " trims to length 0 and becomes IS.
			if ((exportType = (String) lhArguments.get("-t")) == null || exportType.trim().length()<=0) {

				System.out.println("type is not assigned. assume type is Integration Service");

				exportType = RULE_CHAR[0];
			}

			export.exportType = exportType;

			Common.init();

			try {
				// The property names the database resource. The factory picks an implementation
				// from its _DB_TYPE, and then init and connect open the connection with the same
				// settings.
				export.dbCommon = Common.getResourceDB(Common.getProperty("rule.db.resource"));
				export.database = DatabaseFactory.getDatabase(export.dbCommon._DB_TYPE, export.dbCommon, false);
				export.database.init(export.dbCommon);
				export.database.connect();

				// A failed connect that recorded an exception aborts through the catch below. If
				// no exception was recorded, execution goes on to createStatement.
				if(!export.database.isConnected()) {
					if(export.database.getException()!=null)
						throw export.database.getException();
				}

				export.statement = export.database.createStatement();

				// Remains null when no type code matches or when the chosen loader returns null.
				RuleVo value = null;

				// Type codes are matched case-sensitively against RULE_CHAR by index, so
				// reordering RULE_CHAR changes which loader runs for each code. If no branch
				// matches, value stays null and the export stops before writing.
				if (RULE_CHAR[0].equals(export.exportType)) {
					// Takes no arguments because it reads the ruleId and version fields set above.
					value = export.loadIntegrationService();
				}else if (RULE_CHAR[1].equals(export.exportType)) {
					// This is the only branch that passes the version. Every branch after it looks
					// up by id alone, and those loaders keep the values of the last row read when
					// several versions exist.
					value = export.loadServiceTemplete(export.ruleId, new BigDecimal(export.version));
				}else if (RULE_CHAR[2].equals(export.exportType)) {
					value = export.loadFieldGroup(export.ruleId);
				}else if (RULE_CHAR[3].equals(export.exportType)) {
					value = export.loadField(export.ruleId);
				}else if (RULE_CHAR[4].equals(export.exportType)) {
					value = export.loadDataStructure(export.ruleId);
				}else if (RULE_CHAR[5].equals(export.exportType)) {
					value = export.loadServiceMappingRule(export.ruleId);
				}else if (RULE_CHAR[6].equals(export.exportType)) {
					value = export.loadService(export.ruleId);
				}else if (RULE_CHAR[7].equals(export.exportType)) {
					value = export.loadApplication(export.ruleId);
				}else if (RULE_CHAR[8].equals(export.exportType)) {
					value = export.loadServer(export.ruleId);
				}else if (RULE_CHAR[9].equals(export.exportType)) {
					value = export.loadAppSystem(export.ruleId);
				}

				RuleVo rulevo = value;
				// A null result aborts before any output file is opened, so a failed lookup
				// creates no file.
				if (rulevo == null)
					throw new Exception("rule data doesn't exist");

				// Utility.getBytes produces the serialized bytes. FileOutputStream replaces any
				// existing file at outputPath, and the stream is closed before the XML copy is
				// opened.
				FileOutputStream outputStream;
				// write rule to file
				(outputStream = new FileOutputStream(new File(export.outputPath))).write(Utility.getBytes(rulevo));
				outputStream.close();

				(outputStream = new FileOutputStream(new File(export.outputPath + ".xml"))).write("<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n".getBytes());
				// The XML body is encoded in euc-kr, the encoding named in the declaration written
				// just before it.
				outputStream.write(rulevo.toXml(0).getBytes("euc-kr"));
				outputStream.close();
			} catch (Exception e) {
				// The stack trace is printed and the exception is rethrown. The finally block then
				// closes the statement and the connection before the outer catch logs the error
				// and exits with code 1.
				e.printStackTrace();
				throw e;
			} finally {
				// A failure while closing the statement is ignored, so the database close that
				// follows still runs.
				if(export.statement!=null) try{ export.statement.close(); }catch(Exception e){}
				if(export.database!=null) export.database.close();
			}
		} catch (Exception e) {
			// This path is reached when argument handling or the export fails, for example a
			// missing -v. It ends the process with exit code 1.
			DefaultLogger.logE(e, "failed to import rule");

			System.exit(1);
		}
		
		// This is exit code 0, reached only when a rule was exported.
		System.exit(0);
	}

	/**
	 * Load integration service data<br/>
	 *   <br/>
	 * 
	 * @return integration service data
	 */
	public final IntegrationServiceVo loadIntegrationService() {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// One object is filled across all matching rows. With several rows for the same id and
		// version, the last row's values remain.
		IntegrationServiceVo integrationServiceVo = new IntegrationServiceVo();
		StringBuilder query = new StringBuilder();
		// Matches on both id and version, taken from the ruleId and version fields rather than
		// from parameters.
		query.append("select * from integrationservice where integrationserviceid = ? and version = ?");

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, ruleId);
			database.setParameter(preparedStatement, 2, version);

			resultSet = preparedStatement.executeQuery();

			// state records whether any row was seen. The success flag cannot do this job because
			// the nested loaders below overwrite it.
			boolean state = false;
			while (resultSet.next()) {
				state = true;

				integrationServiceVo.setIntegrationType(resultSet.getString("integrationtype"));
				integrationServiceVo.setDesc(resultSet.getString("integrationservicedesc"));
				integrationServiceVo.setIsTwoPhaseCommit(resultSet.getString("istwophasecommit"));
				integrationServiceVo.setMessageValidate(resultSet.getString("messagevalidate"));
				integrationServiceVo.setName(resultSet.getString("integrationservicename"));
				integrationServiceVo.setServiceTempleteId(resultSet.getString("servicetempleteid"));
				// The template is looked up with a fixed version of 1, not with this service's
				// version, and its loader resets the shared flag. Below, only the integration
				// types O, B and D load a sub-service; any other value leaves all three unset. A
				// null type throws at the equals call, and the catch then makes this method return
				// null.
				integrationServiceVo.setServiceTemplete(loadServiceTemplete(integrationServiceVo.getServiceTempleteId(), new BigDecimal(1.0)));
				
				// load integration service data
				if(integrationServiceVo.getIntegrationType().equals("O")) 
					integrationServiceVo.setRealTimeService(loadRealTimeService());
				else if(integrationServiceVo.getIntegrationType().equals("B")) 
					integrationServiceVo.setBatchService(loadBatchService());
				else if(integrationServiceVo.getIntegrationType().equals("D")) 
					integrationServiceVo.setDeferredService(loadDeferredService());
				
				// Loaded after the sub-service and the template, so this loader's update to the
				// flag is the one the final check sees.
				integrationServiceVo.setSystems(loadSystemEntities());
				
				// The id combines the ruleId field with the version column of the row.
				IntegrationServiceIdVo integrationServiceIdVo = new IntegrationServiceIdVo();
				integrationServiceIdVo.setRuleId(ruleId);
				integrationServiceIdVo.setVersion(resultSet.getBigDecimal("version"));
				
				integrationServiceVo.setId(integrationServiceIdVo);

			}

			// A missing row sets the flag false here. Unlike most single-object loaders, this
			// method does not reset the flag before its query, so the flag could otherwise keep a
			// value from an earlier call.
			if(!state) {
				DefaultLogger.logW("integration service data doesn't exist");
				success = false;
			}
		} catch (Exception e) {
			// Covers exceptions raised by this method's own code, such as the null integration
			// type above, and turns them into a null result.
			DefaultLogger.logE(e, "failed to get integration service data");
			success = false;
		} finally {
			// Statements are closed before result sets. In JDBC, closing a statement also closes
			// its current result set, so the second close normally has nothing left to do.
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		// This returns null whenever the shared success flag is false at this point. A missing row
		// sets it false here. For a found row, the system entity loader runs last and leaves the
		// flag true when it completes and false when it fails.
		if (success == false)
			return null;

		return integrationServiceVo;
	}

	/**
	 * Load application data<br/>
	 *  <br/>
	 * 
	 * @param applicationId application id
	 * @return application data
	 */
	private ApplicationVo loadApplication(String applicationId) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// The id object is attached before the query. A non-null result therefore always carries
		// it, filled from the last matching row.
		ApplicationVo applicationVo = new ApplicationVo();
		ApplicationIdVo applicationIdVo = new ApplicationIdVo();
		applicationVo.setId(applicationIdVo);

		StringBuilder query = new StringBuilder();
		// Matches on application id only. If several versions exist, each row overwrites the same
		// object and reloads the sub-part, so the last row read decides the version and every
		// value.
		query.append("select * from application where applicationid = ?");
		// Reset so that zero matching rows lead to a null result.
		success = false;

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, applicationId);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				applicationIdVo.setRuleId(applicationId);
				applicationIdVo.setVersion(resultSet.getBigDecimal("version"));

				applicationVo.setDesc(resultSet.getString("applicationdesc"));
				applicationVo.setName(resultSet.getString("applicationname"));
				applicationVo.setApplicationType(resultSet.getString("applicationtype"));
				applicationVo.setAppUserId(resultSet.getString("appuserid"));
				applicationVo.setAppUserPwd(resultSet.getString("appuserpwd"));
				// getInt returns 0 for a SQL NULL, so a missing port number becomes 0 rather than
				// null.
				applicationVo.setPortNumber(new Integer(resultSet.getInt("portnumber")));
				
				// Type D loads the DB details and F loads the file details. Any other value, null
				// included, loads the online details. Each sub-loader also queries by id alone and
				// resets the shared flag.
				if("D".equals(applicationVo.getApplicationType()))
					applicationVo.setDbApplication(loadDbApplication(applicationId));
				else if("F".equals(applicationVo.getApplicationType()))
					applicationVo.setFileApplication(loadFileApplication(applicationId));
				else
					applicationVo.setOnlineApplication(loadOnlineApplication(applicationId));
				
				// Set after the sub-loader has overwritten the flag. A missing sub-row therefore
				// still gives a non-null application, with that part null.
				success = true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get application data");
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		// With no matching row, the flag stays false, so the result is null.
		if (success == false)
			return null;

		return applicationVo;
	}

	/**
	 * Load application info<br/>
	 *  <br/>
	 * 
	 * @param systemId system id
	 * @param version version
	 * @return application info data
	 */
	private List loadApplicationInfos(String systemId, BigDecimal version) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Returns an empty list, never null, when nothing matches or the query fails. A failure
		// partway through keeps the entries added before it.
		List applicationInfos = new ArrayList();
		StringBuilder query = new StringBuilder();
		query.append("select * from applicationinfo where systemid = ? and version = ?");

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, systemId);
			// The BigDecimal version is bound through floatValue(), so 1.0 binds as 1.0f, and a
			// value a float cannot hold exactly, such as 1.05, binds as the nearest float.
			database.setParameter(preparedStatement, 2, version.floatValue());

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				ApplicationInfoVo applicationInfoVo = new ApplicationInfoVo();
				ApplicationInfoIdVo applicationInfoIdVo = new ApplicationInfoIdVo();
				
				applicationInfoVo.setId(applicationInfoIdVo);
				
				applicationInfoIdVo.setRuleId(systemId);
				applicationInfoIdVo.setVersion(resultSet.getBigDecimal("version"));
				applicationInfoIdVo.setAppIndex(new Integer(resultSet.getInt("appindex")));
				applicationInfoVo.setApplicationId(resultSet.getString("applicationid"));
				// Each info row triggers its own application and server lookups. For an
				// application with one matching row, that adds three queries per info row: the
				// application, its detail table and the server. Each of these lookups resets the
				// shared flag.
				applicationInfoVo.setApplication(loadApplication(applicationInfoVo.getApplicationId()));
				applicationInfoVo.setBackupAppIndex(new Integer(resultSet.getInt("backupappindex")));
				applicationInfoVo.setCallWeight(new Integer(resultSet.getInt("callweight")));
				applicationInfoVo.setHealthCheckInterval(new Integer(resultSet.getInt("healthcheckinterval")));
				applicationInfoVo.setHealthCheckStatus(resultSet.getString("healthcheckstatus"));
				applicationInfoVo.setIsMaster(resultSet.getString("ismaster"));
				applicationInfoVo.setServerId(resultSet.getString("serverid"));
				applicationInfoVo.setServer(loadServer(applicationInfoVo.getServerId()));

				applicationInfos.add(applicationInfoVo);
				
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get application info data");
			// Sets the shared flag false, but the partial list is still returned. The caller,
			// loadAppSystem, sets the flag true again once this list is stored.
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		return applicationInfos;
	}

	/**
	 * Load batch service data<br/>
	 *  <br/>
	 * 
	 * @return batch service data
	 */
	private BatchServiceVo loadBatchService() {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Reads the ruleId and version fields instead of taking parameters, so it only serves the
		// integration service being exported.
		BatchServiceVo batchServiceVo = new BatchServiceVo();
		BatchServiceIdVo batchServiceIdVo = new BatchServiceIdVo();

		batchServiceVo.setId(batchServiceIdVo);

		StringBuilder query = new StringBuilder();
		query.append("select * from batchservice where integrationserviceid = ? and version = ?");
		// Reset so that a missing row returns null. loadIntegrationService stores that null as the
		// batch part.
		success = false;

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, ruleId);
			database.setParameter(preparedStatement, 2, version);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				batchServiceIdVo.setRuleId(ruleId);
				batchServiceIdVo.setVersion(resultSet.getBigDecimal("version"));

				batchServiceVo.setBinaryMode(resultSet.getString("binarymode"));
				// Fetch count and wait timeout go through getInt, so a SQL NULL becomes 0.
				batchServiceVo.setFetchCount(new Integer(resultSet.getInt("fetchcount")));
				batchServiceVo.setFileSeparatorClass(resultSet.getString("fileseparatorclass"));
				batchServiceVo.setIsDirect(resultSet.getString("isdirect"));
				batchServiceVo.setPostTaskId(resultSet.getString("posttaskid"));
				batchServiceVo.setPreTaskId(resultSet.getString("pretaskid"));
				batchServiceVo.setRollbackType(resultSet.getString("rollbacktype"));
				batchServiceVo.setWaitTimeOut(new Integer(resultSet.getInt("waittimeout")));
				
				success = true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get batch service data");
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		// With no matching row, the flag stays false, so this returns null.
		if (success == false)
			return null;

		return batchServiceVo;
	}

	/**
	 * Load data data<br/>
	 *  <br/>
	 * 
	 * @param dataStructureId data structure id
	 * @param version version
	 * @return data data
	 */
	private List loadDatas(String dataStructureId, BigDecimal version) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Data entries of one data structure version, each with its details and its field group.
		// Errors are logged without changing the flag, and the entries gathered so far are
		// returned.
		List datas = new ArrayList();
		StringBuilder query = new StringBuilder();
		query.append("select * from data where datastructureid = ? and version = ?");

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, dataStructureId);
			database.setParameter(preparedStatement, 2, version.floatValue());

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				DataVo dataVo = new DataVo();
				DataIdVo dataIdVo = new DataIdVo();
				
				dataVo.setId(dataIdVo);
				
				dataIdVo.setRuleId(dataStructureId);
				dataIdVo.setVersion(resultSet.getBigDecimal("version"));
				dataIdVo.setDataIndex(new Integer(resultSet.getInt("dataindex")));
				
				// Details are keyed by the version argument and this row's data index. For
				// example, data index 2 of version 1.0 loads the detail rows with dataindex 2.
				dataVo.setDetails(loadDetails(dataStructureId, version, dataIdVo.getDataIndex().intValue()));

				dataVo.setFieldGroupId(resultSet.getString("fieldgroupid"));
				// loadFieldGroup resets the shared flag. The caller, loadDataStructure, sets it
				// true again after this list is built.
				dataVo.setFieldGroup(loadFieldGroup(dataVo.getFieldGroupId()));
				dataVo.setRecordDelimeter(resultSet.getString("recorddelimeter"));
				
				datas.add(dataVo);
				
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get realtime service data");
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		return datas;
	}

	/**
	 * Load data structure data<br/>
	 *  <br/>
	 * 
	 * @param dataStructureId data structure id
	 * @return data structure data
	 */
	private DataStructureVo loadDataStructure(String dataStructureId) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		DataStructureVo dataStructureVo = new DataStructureVo();
		DataStructureIdVo dataStructureIdVo = new DataStructureIdVo();
		dataStructureVo.setId(dataStructureIdVo);

		StringBuilder query = new StringBuilder();
		// Matches on id only. With several versions, each row reloads the children for its own
		// version and replaces the previous ones, so the last row read decides the whole result.
		query.append("select * from datastructure where datastructureid = ? ");
		success = false;

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, dataStructureId);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				dataStructureIdVo.setRuleId(dataStructureId);
				dataStructureIdVo.setVersion(resultSet.getBigDecimal("version"));

				// Children are keyed by the version read from this row, not by any version from
				// the caller.
				dataStructureVo.setData(loadDatas(dataStructureId, dataStructureIdVo.getVersion()));
				dataStructureVo.setInterfaceRequestLinkId(resultSet.getString("interfacerequestlinkid"));
				// The -1 indexes select the length rows stored for the structure as a whole, with
				// dataindex and detailindex both -1. loadDetails queries the same table with real
				// index values for each detail.
				dataStructureVo.setLengths(loadLengthFieldInfos(dataStructureId, dataStructureIdVo.getVersion(), -1, -1));

				dataStructureVo.setName(resultSet.getString("datastructurename"));
				dataStructureVo.setDesc(resultSet.getString("datastructuredesc"));
				// Set after all children are loaded, so a failed child lookup still leaves a
				// non-null structure.
				success = true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get db service data");
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		if (success == false)
			return null;

		return dataStructureVo;
	}

	/**
	 * Load db application data<br/>
	 *  <br/>
	 * 
	 * @param applicationId application id
	 * @return db application data
	 */
	private DBApplicationVo loadDbApplication(String applicationId) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Single-row pattern: the object is filled from the last matching row and returned only if
		// at least one row matched.
		DBApplicationVo dbApplicationVo = new DBApplicationVo();
		DBApplicationIdVo dbApplicationIdVo = new DBApplicationIdVo();

		dbApplicationVo.setId(dbApplicationIdVo);

		StringBuilder query = new StringBuilder();
		query.append("select * from dbapplication where applicationid = ?");
		success = false;

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, applicationId);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				dbApplicationIdVo.setRuleId(applicationId);
				dbApplicationIdVo.setVersion(resultSet.getBigDecimal("version"));

				dbApplicationVo.setAppSystemName(resultSet.getString("appsystemname"));
				dbApplicationVo.setDbName(resultSet.getString("dbname"));
				dbApplicationVo.setDbParameter(resultSet.getString("dbparameter"));
				dbApplicationVo.setDbType(resultSet.getString("dbtype"));
				// getInt turns a NULL jdbctype into 0.
				dbApplicationVo.setJdbcType(new Integer(resultSet.getInt("jdbctype")));
				success = true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get db application data");
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		if (success == false)
			return null;

		return dbApplicationVo;
	}

	/**
	 * Load db filter data<br/>
	 *  <br/>
	 * 
	 * @param serviceId service id
	 * @param version version
	 * @return db filter data
	 */
	private DBFilterVo loadDbFilter(String serviceId, BigDecimal version) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		DBFilterVo dbFilterVo = new DBFilterVo();
		// Only one filter object is built. When several filter index rows match the service and
		// version, each overwrites it, and the last row read is kept along with its filter index.
		DBFilterIdVo dbFilterIdVo = new DBFilterIdVo();

		dbFilterVo.setId(dbFilterIdVo);

		StringBuilder query = new StringBuilder();
		query.append("select * from dbfilter where serviceid = ? and version = ?");
		// Reset so that a D service without a filter row gets a null filter.
		success = false;

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, serviceId);
			database.setParameter(preparedStatement, 2, version.floatValue());

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				dbFilterIdVo.setRuleId(serviceId);
				dbFilterIdVo.setVersion(resultSet.getBigDecimal("version"));
				dbFilterIdVo.setFilterIndex(new Integer(resultSet.getInt("filterindex")));

				dbFilterVo.setCrudType(resultSet.getString("crudtype"));
				dbFilterVo.setValue(resultSet.getString("value"));
				success = true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get db service data");
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		if (success == false)
			return null;

		return dbFilterVo;
	}

	/**
	 * Load db service data<br/>
	 *  <br/>
	 * 
	 * @param serviceId service id
	 * @param version version
	 * @return db service data
	 */
	private DBServiceVo loadDbService(String serviceId, BigDecimal version) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		DBServiceVo dbServiceVo = new DBServiceVo();
		DBServiceIdVo dbServiceIdVo = new DBServiceIdVo();

		dbServiceVo.setId(dbServiceIdVo);

		StringBuilder query = new StringBuilder();
		query.append("select * from dbservice where serviceid = ? and version = ?");
		// Reset so that a D service without a dbservice row gets a null DB part. loadService sets
		// its own flag true afterwards.
		success = false;

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, serviceId);
			database.setParameter(preparedStatement, 2, version.floatValue());

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				dbServiceIdVo.setRuleId(serviceId);
				dbServiceIdVo.setVersion(resultSet.getBigDecimal("version"));

				dbServiceVo.setCrudType(resultSet.getString("crudtype"));
				dbServiceVo.setDateManageClass(resultSet.getString("datemanageclass"));
				dbServiceVo.setDefaultCrudType(resultSet.getString("defaultcrudtype"));
				dbServiceVo.setFilterCheckType(resultSet.getString("filterchecktype"));
				dbServiceVo.setFilterHandler(resultSet.getString("filterhandler"));
				dbServiceVo.setQuery(resultSet.getString("query"));
				dbServiceVo.setQuery2(resultSet.getString("query2"));
				dbServiceVo.setQueryHandlerClass(resultSet.getString("queryhandlerclass"));
				dbServiceVo.setSpType(resultSet.getString("sptype"));
				dbServiceVo.setTableName(resultSet.getString("tablename"));
				dbServiceVo.setTableNameInitClass(resultSet.getString("tablenameinitclass"));
				// A NULL target fetch count is read as 0.
				dbServiceVo.setTargetFetchCount(new Integer(resultSet.getInt("targetfetchcount")));
				success = true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get db service data");
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		if (success == false)
			return null;

		return dbServiceVo;
	}

	/**
	 * Load deferredService data<br/>
	 *  <br/>
	 * 
	 * @return deferredService data
	 */
	private DeferredServiceVo loadDeferredService() {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Like the batch and realtime loaders, it is keyed by the ruleId and version fields.
		DeferredServiceVo deferredServiceVo = new DeferredServiceVo();
		DeferredServiceIdVo deferredServiceIdVo = new DeferredServiceIdVo();

		deferredServiceVo.setId(deferredServiceIdVo);

		StringBuilder query = new StringBuilder();
		query.append("select * from deferredservice where integrationserviceid = ? and version = ?");
		// Reset so that a missing row returns null. loadSystemEntities runs later in
		// loadIntegrationService and replaces the flag value.
		success = false;

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, ruleId);
			database.setParameter(preparedStatement, 2, version);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				deferredServiceIdVo.setRuleId(ruleId);
				deferredServiceIdVo.setVersion(resultSet.getBigDecimal("version"));

				deferredServiceVo.setAutoGenerate(resultSet.getString("autogenerate"));
				deferredServiceVo.setDataMaxSeq(resultSet.getString("datamaxseq"));
				deferredServiceVo.setDateField(resultSet.getString("datefield"));
				deferredServiceVo.setDayCloseFieldName(resultSet.getString("dayclosefieldname"));
				deferredServiceVo.setDayCloseFieldValue(resultSet.getString("dayclosefieldvalue"));
				// Fetch count, fetch interval and gen interval use getInt, so NULL values become
				// 0.
				deferredServiceVo.setFetchCount(new Integer(resultSet.getInt("fetchcount")));
				deferredServiceVo.setFetchInterval(new Integer(resultSet.getInt("fetchinterval")));
				deferredServiceVo.setGenInterval(new Integer(resultSet.getInt("geninterval")));
				deferredServiceVo.setPostTaskId(resultSet.getString("posttaskid"));
				deferredServiceVo.setPreTaskId(resultSet.getString("pretaskid"));
				deferredServiceVo.setRollbackType(resultSet.getString("rollbacktype"));
				deferredServiceVo.setSequenceField(resultSet.getString("sequencefield"));
				deferredServiceVo.setSequenceInitCondition(resultSet.getString("sequenceinitcondition"));
				
				success = true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get deferred service data");
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		if (success == false)
			return null;

		return deferredServiceVo;
	}

	/**
	 * Load detail data<br/>
	 *  <br/>
	 * 
	 * @param dataStructureId data structure id
	 * @param version version
	 * @param dataIndex data index
	 * @return detail data
	 */
	private List loadDetails(String dataStructureId, BigDecimal version, int dataIndex) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Detail rows of one data entry. The caller passes the structure version and the data
		// index.
		List details = new ArrayList();
		StringBuilder query = new StringBuilder();
		query.append("select * from detail where datastructureid = ? and version = ? and dataindex = ?");

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, dataStructureId);
			database.setParameter(preparedStatement, 2, version.floatValue());
			// The data index is bound as an int, in the third placeholder position.
			database.setParameter(preparedStatement, 3, dataIndex);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				DetailVo detailVo = new DetailVo();
				DetailIdVo detailIdVo = new DetailIdVo();
				
				detailVo.setId(detailIdVo);
				
				detailIdVo.setRuleId(dataStructureId);
				detailIdVo.setVersion(resultSet.getBigDecimal("version"));
				detailIdVo.setDataIndex(new Integer(resultSet.getInt("dataindex")));
				detailIdVo.setDetailIndex(new Integer(resultSet.getInt("detailindex")));

				// Only the field group id is stored here. Unlike the data entries, a detail does
				// not load its field group.
				detailVo.setFieldGroupId(resultSet.getString("fieldgroupid"));
				// Length infos for a detail use its real data and detail index, unlike the -1, -1
				// pair that loadDataStructure uses for the structure as a whole.
				detailVo.setLengthInfos(loadLengthFieldInfos(dataStructureId, detailIdVo.getVersion(), detailIdVo.getDataIndex().intValue(), detailIdVo.getDetailIndex().intValue()));

				// The three repeat values use getInt, so NULL values become 0.
				detailVo.setRepeatCount(new Integer(resultSet.getInt("repeatcount")));
				detailVo.setRepeatCountFieldIndex(new Integer(resultSet.getInt("repeatcountfieldindex")));
				detailVo.setRepeatCountDataIndex(new Integer(resultSet.getInt("repeatcountdataindex")));
				
				details.add(detailVo);
				
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get realtime service data");
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		return details;
	}

	/**
	 * Load field data<br/>
	 *  <br/>
	 * 
	 * @param fieldId field id
	 * @return field data
	 */
	private FieldVo loadField(String fieldId) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// A field has no child lookups, so after this returns the flag reflects only this query.
		FieldVo fieldVo = new FieldVo();
		FieldIdVo fieldIdVo = new FieldIdVo();

		fieldVo.setId(fieldIdVo);

		StringBuilder query = new StringBuilder();
		query.append("select * from field where fieldid = ?");
		// Matches on field id only; the last matching row decides the version and the values.
		success = false;

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, fieldId);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				fieldIdVo.setRuleId(fieldId);
				fieldIdVo.setVersion(resultSet.getBigDecimal("version"));

				fieldVo.setDesc(resultSet.getString("fielddesc"));
				fieldVo.setName(resultSet.getString("fieldname"));
				fieldVo.setAlignType(resultSet.getString("aligntype"));
				fieldVo.setFieldFormat(resultSet.getString("fieldformat"));
				// A NULL field length becomes 0 through getInt.
				fieldVo.setFieldLength(new Integer(resultSet.getInt("fieldlength")));
				fieldVo.setFieldType(resultSet.getString("fieldtype"));
				fieldVo.setFillChar(resultSet.getString("fillchar"));
				success = true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get db service data");
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		if (success == false)
			return null;

		return fieldVo;
	}

	/**
	 * Load field group data<br/>
	 *  <br/>
	 * 
	 * @param fieldGroupId field group id
	 * @return field group data
	 */
	private FieldGroupVo loadFieldGroup(String fieldGroupId) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Matches on id only, so with several versions the last row read decides the group and its
		// maps.
		FieldGroupVo fieldGroupVo = new FieldGroupVo();
		FieldGroupIdVo fieldGroupIdVo = new FieldGroupIdVo();

		fieldGroupVo.setId(fieldGroupIdVo);

		StringBuilder query = new StringBuilder();
		query.append("select * from fieldgroup where fieldgroupid = ?");
		success = false;

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, fieldGroupId);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				fieldGroupIdVo.setRuleId(fieldGroupId);
				fieldGroupIdVo.setVersion(resultSet.getBigDecimal("version"));

				fieldGroupVo.setDesc(resultSet.getString("fieldgroupdesc"));
				fieldGroupVo.setFieldDelimeter(resultSet.getString("fielddelimeter"));
				fieldGroupVo.setFilterType(resultSet.getString("filtertype"));
				fieldGroupVo.setName(resultSet.getString("fieldgroupname"));
				// Maps are loaded for this row's version. Each map loads its field, which resets
				// the flag, so the true set below is the value the caller sees.
				fieldGroupVo.setFieldGroupMaps(loadFieldGroupMaps(fieldGroupId, fieldGroupIdVo.getVersion()));

				success = true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get db service data");
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		if (success == false)
			return null;

		return fieldGroupVo;
	}

	/**
	 * Load field group map data<br/>
	 *  <br/>
	 * 
	 * @param fieldGroupId field group id
	 * @param version version
	 * @return field group map data
	 */
	private List loadFieldGroupMaps(String fieldGroupId, BigDecimal version) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// One entry per field index of the group version. Each entry loads its field by id and its
		// validations by group, version and field index.
		List fieldGroupMaps = new ArrayList();
		StringBuilder query = new StringBuilder();
		query.append("select * from fieldgroupmap where fieldgroupid = ? and version = ?");

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, fieldGroupId);
			database.setParameter(preparedStatement, 2, version.floatValue());

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				FieldGroupMapVo fieldGroupMapVo = new FieldGroupMapVo();
				FieldGroupMapIdVo fieldGroupMapIdVo = new FieldGroupMapIdVo();
				
				fieldGroupMapVo.setId(fieldGroupMapIdVo);
				
				fieldGroupMapIdVo.setRuleId(fieldGroupId);
				fieldGroupMapIdVo.setVersion(resultSet.getBigDecimal("version"));
				fieldGroupMapIdVo.setFieldIndex(new Integer(resultSet.getInt("fieldindex")));
				fieldGroupMapVo.setDiffValue(new Integer(resultSet.getInt("diffvalue")));
				fieldGroupMapVo.setFieldId(resultSet.getString("fieldid"));
				// loadField is keyed by field id only, so each map gets the field's last version
				// read, or null if the field has no row.
				fieldGroupMapVo.setField(loadField(fieldGroupMapVo.getFieldId()));
				fieldGroupMapVo.setFieldOffset(new Integer(resultSet.getInt("fieldoffset")));

				// Validations are keyed by this row's version and field index. For example, field
				// index 3 loads the fieldvalidate rows with fieldindex 3.
				fieldGroupMapVo.setFieldValidates(loadFieldValidates(fieldGroupId, fieldGroupMapIdVo.getVersion(), fieldGroupMapIdVo.getFieldIndex().intValue()));

				fieldGroupMapVo.setFilterType(resultSet.getString("filtertype"));
				fieldGroupMapVo.setInOutType(resultSet.getString("inouttype"));
				fieldGroupMapVo.setIsKey(resultSet.getString("iskey"));
				fieldGroupMapVo.setIsNull(resultSet.getString("isnull"));
				fieldGroupMapVo.setIsSqlFunction(resultSet.getString("issqlfunction"));
				// The length index values come from getInt, so NULL values become 0.
				fieldGroupMapVo.setLengthDataIndex(new Integer(resultSet.getInt("lengthdataindex")));
				fieldGroupMapVo.setLengthDetailIndex(new Integer(resultSet.getInt("lengthdetailindex")));
				fieldGroupMapVo.setLengthFieldIndex(new Integer(resultSet.getInt("lengthfieldindex")));
				fieldGroupMapVo.setLengthFieldType(resultSet.getString("lengthfieldtype"));
				
				fieldGroupMaps.add(fieldGroupMapVo);
				
			}
		} catch (Exception e) {
			// Errors are only logged here. The flag is left to the caller, loadFieldGroup, which
			// sets it after this list returns.
			DefaultLogger.logE(e, "failed to get realtime service data");
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		return fieldGroupMaps;
	}

	/**
	 * Load field validate data<br/>
	 *  <br/>
	 * 
	 * @param fieldGroupId field group id
	 * @param version version
	 * @param fieldIndex field index
	 * @return field validate data
	 */
	private List loadFieldValidates(String fieldGroupId, BigDecimal version, int fieldIndex) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// A plain list of validation rows with no nested lookups and no flag changes. An error
		// leaves only the rows read before it.
		List fieldValidates = new ArrayList();
		StringBuilder query = new StringBuilder();
		query.append("select * from fieldvalidate where fieldgroupid = ? and version = ? and fieldindex = ? ");

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, fieldGroupId);
			database.setParameter(preparedStatement, 2, version.floatValue());
			database.setParameter(preparedStatement, 3, fieldIndex);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				FieldValidateVo fieldValidateVo = new FieldValidateVo();
				FieldValidateIdVo fieldValidateIdVo = new FieldValidateIdVo();
				
				fieldValidateVo.setId(fieldValidateIdVo);
				
				fieldValidateIdVo.setRuleId(fieldGroupId);
				fieldValidateIdVo.setVersion(resultSet.getBigDecimal("version"));
				fieldValidateIdVo.setFieldIndex(new Integer(resultSet.getInt("fieldindex")));
				fieldValidateIdVo.setValidateIndex(new Integer(resultSet.getInt("validateindex")));
				fieldValidateVo.setValidateMethod(resultSet.getString("validatemethod"));
				fieldValidateVo.setValidateRelation(resultSet.getString("validaterelation"));
				fieldValidateVo.setValidateValue(resultSet.getString("validatevalue"));

				fieldValidates.add(fieldValidateVo);
				
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get fieldvalidate info");
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		return fieldValidates;
	}

	/**
	 * Load file application data<br/>
	 *  <br/>
	 * 
	 * @param applicationId application id
	 * @return file application data
	 */
	private FileApplicationVo loadFileApplication(String applicationId) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Same single-row pattern as loadDbApplication: a null result means no row matched or the
		// query failed.
		FileApplicationVo fileApplicationVo = new FileApplicationVo();
		FileApplicationIdVo fileApplicationIdVo = new FileApplicationIdVo();

		fileApplicationVo.setId(fileApplicationIdVo);

		StringBuilder query = new StringBuilder();
		// Matches on application id only, so the last row read is the one kept.
		query.append("select * from fileapplication where applicationid = ?");
		success = false;

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, applicationId);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				fileApplicationIdVo.setRuleId(applicationId);
				fileApplicationIdVo.setVersion(resultSet.getBigDecimal("version"));

				fileApplicationVo.setDateFormat(resultSet.getString("dateformat"));
				fileApplicationVo.setFtpMode(resultSet.getString("ftpmode"));
				success = true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get file application data");
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		if (success == false)
			return null;

		return fileApplicationVo;
	}

	/**
	 * Load file service data<br/>
	 *  <br/>
	 * 
	 * @param serviceId service id
	 * @param version version
	 * @return file service data
	 */
	private FileServiceVo loadFileService(String serviceId, BigDecimal version) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		FileServiceVo fileServiceVo = new FileServiceVo();
		FileServiceIdVo fileServiceIdVo = new FileServiceIdVo();

		fileServiceVo.setId(fileServiceIdVo);

		StringBuilder query = new StringBuilder();
		// Matches on both service id and version; the version comes from the service row that
		// loadService read.
		query.append("select * from fileservice where serviceid = ? and version = ?");
		success = false;

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, serviceId);
			database.setParameter(preparedStatement, 2, version.floatValue());

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				fileServiceIdVo.setRuleId(serviceId);
				fileServiceIdVo.setVersion(resultSet.getBigDecimal("version"));

				fileServiceVo.setDeleteSentFile(resultSet.getString("deletesentfile"));
				// Fetch count and FTP retry count use getInt, so NULL values become 0.
				fileServiceVo.setFetchCount(new Integer(resultSet.getInt("fetchcount")));
				fileServiceVo.setFileName(resultSet.getString("filename"));
				fileServiceVo.setFileNameManagerClass(resultSet.getString("filenamemanagerclass"));
				fileServiceVo.setFilePath(resultSet.getString("filepath"));
				fileServiceVo.setFilePermission(resultSet.getString("filepermission"));
				fileServiceVo.setFtpRetryCount(new Integer(resultSet.getInt("ftpretrycount")));
				fileServiceVo.setOverWrite(resultSet.getString("overwrite"));
				fileServiceVo.setUseSendFileName(resultSet.getString("usesendfilename"));

				success = true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get file service data");
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		if (success == false)
			return null;

		return fileServiceVo;
	}

	/**
	 * Load input services data<br/>
	 *  <br/>
	 * 
	 * @param mappingId mapping id
	 * @param version version
	 * @return input services data
	 */
	private List loadInputServices(String mappingId, BigDecimal version) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Only the service id and the data structure id are stored; neither object is loaded here.
		List inputServices = new ArrayList();
		StringBuilder query = new StringBuilder();
		query.append("select * from inputservices where mappingid = ? and version = ?");

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, mappingId);
			database.setParameter(preparedStatement, 2, version.floatValue());

			resultSet = preparedStatement.executeQuery();

			// Input services are fetched for the given version of the mapping only.
			while (resultSet.next()) {
				InputServicesVo inputServicesVo = new InputServicesVo();
				InputServicesIdVo inputServicesIdVo = new InputServicesIdVo();
				
				inputServicesVo.setId(inputServicesIdVo);
				
				inputServicesIdVo.setRuleId(mappingId);
				inputServicesIdVo.setVersion(resultSet.getBigDecimal("version"));
				// The service mapping index, read through getInt, distinguishes the inputs of one
				// mapping version.
				inputServicesIdVo.setServiceMappingIndex(new Integer(resultSet.getInt("servicemappingindex")));
				inputServicesVo.setDataStructureId(resultSet.getString("datastructureid"));
				inputServicesVo.setServiceId(resultSet.getString("serviceid"));

				inputServices.add(inputServicesVo);
				
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get realtime service data");
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		return inputServices;
	}

	/**
	 * Load length field info data<br/>
	 *  <br/>
	 * 
	 * @param dataStructureId data structure id
	 * @param version version
	 * @param dataIndex data index
	 * @param detailIndex detail index
	 * @return length field info data
	 */
	private List loadLengthFieldInfos(String dataStructureId, BigDecimal version, int dataIndex, int detailIndex) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Called at two levels: with -1, -1 for a whole structure and with real indexes for one
		// detail. The query matches all four keys exactly.
		List lengthInfos = new ArrayList();
		StringBuilder query = new StringBuilder();
		query.append("select * from lengthfieldinfo where datastructureid = ? and version = ? and dataindex = ? and detailindex = ?");

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, dataStructureId);
			database.setParameter(preparedStatement, 2, version.floatValue());
			database.setParameter(preparedStatement, 3, dataIndex);
			// Both indexes are bound as ints, so the -1 markers go into the query unchanged.
			database.setParameter(preparedStatement, 4, detailIndex);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				LengthFieldInfoVo lengthFieldInfoVo = new LengthFieldInfoVo();
				LengthFieldInfoIdVo lengthFieldInfoIdVo = new LengthFieldInfoIdVo();
				
				lengthFieldInfoVo.setId(lengthFieldInfoIdVo);
				
				lengthFieldInfoIdVo.setRuleId(dataStructureId);
				lengthFieldInfoIdVo.setVersion(resultSet.getBigDecimal("version"));
				lengthFieldInfoIdVo.setDataIndex(new Integer(resultSet.getInt("dataindex")));
				lengthFieldInfoIdVo.setDetailIndex(new Integer(resultSet.getInt("detailindex")));
				// diffvalue and the length index columns use getInt, so NULL values become 0.
				lengthFieldInfoVo.setDiffValue(new Integer(resultSet.getInt("diffvalue")));
				lengthFieldInfoVo.setLengthDataIndex(new Integer(resultSet.getInt("lengthdataindex")));
				lengthFieldInfoVo.setLengthDetailIndex(new Integer(resultSet.getInt("lengthdetailindex")));
				lengthFieldInfoVo.setLengthFieldIndex(new Integer(resultSet.getInt("lengthfieldindex")));

				lengthInfos.add(lengthFieldInfoVo);
				
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get realtime service data");
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		return lengthInfos;
	}

	/**
	 * Load m3oService data<br/>
	 *  <br/>
	 * 
	 * @param serviceId service id
	 * @param version version
	 * @return m3oService data
	 */
	private M3OServiceVo loadM3oService(String serviceId, BigDecimal version) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// This loader neither resets the flag before its query nor checks it afterwards. It
		// returns the object even when no row matches, with only its id object attached. A
		// matching row sets the flag true.
		M3OServiceVo m3oServiceVo = new M3OServiceVo();
		M3OServiceIdVo m3oServiceIdVo = new M3OServiceIdVo();

		m3oServiceVo.setId(m3oServiceIdVo);

		StringBuilder query = new StringBuilder();
		query.append("select * from m3oservice where serviceid = ? and version = ?");

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, serviceId);
			database.setParameter(preparedStatement, 2, version.floatValue());

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				m3oServiceIdVo.setRuleId(serviceId);
				m3oServiceIdVo.setVersion(resultSet.getBigDecimal("version"));

				m3oServiceVo.setEventCode(resultSet.getString("eventcode"));
				m3oServiceVo.setEventCodeType(resultSet.getString("eventcodetype"));
				m3oServiceVo.setEventSpace(resultSet.getString("eventspace"));
				m3oServiceVo.setEventType(resultSet.getString("eventtype"));
				
				success = true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get m3o service data");
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		// loadService stores this object and then sets its own flag true.
		return m3oServiceVo;
	}

	/**
	 * Load data mapping data<br/>
	 *  <br/>
	 * 
	 * @param serviceMappingId service mapping id
	 * @param version version
	 * @return data mapping data
	 */
	private List loadDataMappings(String serviceMappingId, BigDecimal version) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Data mappings of one mapping version, each with the source columns of its data, detail
		// and column index.
		List dataMappings = new ArrayList();
		StringBuilder query = new StringBuilder();
		query.append("select * from datamapping where mappingid = ? and version = ?");

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, serviceMappingId);
			database.setParameter(preparedStatement, 2, version.floatValue());

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				DataMappingVo dataMappingVo = new DataMappingVo();
				DataMappingIdVo dataMappingIdVo = new DataMappingIdVo();
				
				dataMappingVo.setId(dataMappingIdVo);
				
				dataMappingIdVo.setRuleId(serviceMappingId);
				dataMappingIdVo.setVersion(resultSet.getBigDecimal("version"));
				// JDBC matches column labels without regard to case, so "columnIndex" reads the
				// columnindex column.
				dataMappingIdVo.setColumnIndex(new Integer(resultSet.getInt("columnIndex")));
				dataMappingIdVo.setDataIndex(new Integer(resultSet.getInt("dataindex")));
				dataMappingIdVo.setDetailIndex(new Integer(resultSet.getInt("detailindex")));
				dataMappingVo.setFieldId(resultSet.getString("fieldid"));
				dataMappingVo.setCustomFunction(resultSet.getString("customfunction"));
				
				// The source columns are narrowed by mapping, data, detail and column index and by
				// the version of this data mapping row.
				dataMappingVo.setSourceColumns(loadSourceColumns(serviceMappingId, dataMappingIdVo.getDataIndex().intValue(), dataMappingIdVo.getDetailIndex().intValue(), dataMappingIdVo.getColumnIndex().intValue(), dataMappingIdVo.getVersion()));

				dataMappings.add(dataMappingVo);
				
			}
		} catch (Exception e) {
			// Errors are logged only. The list built so far goes back to loadServiceMappingRule.
			DefaultLogger.logE(e, "failed to get realtime service data");
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		return dataMappings;
	}

	/**
	 * Load online application data<br/>
	 *  <br/>
	 * 
	 * @param applicationId application id
	 * @return online application data
	 */
	private OnlineApplicationVo loadOnlineApplication(String applicationId) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Loaded for any application type other than D and F, and keyed by application id only.
		OnlineApplicationVo onlineApplicationVo = new OnlineApplicationVo();
		OnlineApplicationIdVo onlineApplicationIdVo = new OnlineApplicationIdVo();

		onlineApplicationVo.setId(onlineApplicationIdVo);

		StringBuilder query = new StringBuilder();
		query.append("select * from onlineapplication where applicationid = ?");
		// Reset so that a missing onlineapplication row gives null. loadApplication then sets the
		// flag true for the application itself.
		success = false;

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, applicationId);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				onlineApplicationIdVo.setRuleId(applicationId);
				onlineApplicationIdVo.setVersion(resultSet.getBigDecimal("version"));

				onlineApplicationVo.setHealthCheckSvc(resultSet.getString("healthchecksvc"));
				onlineApplicationVo.setProxyServiceName(resultSet.getString("proxyservicename"));
				onlineApplicationVo.setUseStandardErrorCode(resultSet.getString("usestandarderrorcode"));
				
				success = true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get online application data");
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		if (success == false)
			return null;

		return onlineApplicationVo;
	}

	/**
	 * Load realtime service data<br/>
	 *  <br/>
	 * 
	 * @return realtime service data
	 */
	private RealTimeServiceVo loadRealTimeService() {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Keyed by the ruleId and version fields, like the batch and deferred loaders.
		RealTimeServiceVo realTimeServiceVo = new RealTimeServiceVo();
		RealTimeServiceIdVo realTimeServiceIdVo = new RealTimeServiceIdVo();

		realTimeServiceVo.setId(realTimeServiceIdVo);

		StringBuilder query = new StringBuilder();
		query.append("select * from realtimeservice where integrationserviceid = ? and version = ?");
		success = false;

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, ruleId);
			database.setParameter(preparedStatement, 2, version);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				realTimeServiceIdVo.setRuleId(ruleId);
				realTimeServiceIdVo.setVersion(resultSet.getBigDecimal("version"));

				// Only the two logging settings are read from the row.
				realTimeServiceVo.setMsgLog(resultSet.getString("msglog"));
				realTimeServiceVo.setProcessLog(resultSet.getString("processlog"));
				
				success = true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get realtime service data");
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		// A missing row returns null, because the flag is reset to false before the query.
		if (success == false)
			return null;

		return realTimeServiceVo;
	}

	/**
	 * Load route input data<br/>
	 *  <br/>
	 * 
	 * @param serviceTempleteId service templete id
	 * @param version version
	 * @param entityOrder entity order
	 * @return route input data
	 */
	private List loadRouteInputs(String serviceTempleteId, BigDecimal version, int entityOrder) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Route inputs carry a field id, source indexes and a value, with no nested lookups.
		List routeInputs = new ArrayList();
		StringBuilder query = new StringBuilder();
		query.append("select * from routeinput where servicetempleteid = ? and version = ? and entityorder = ?");

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, serviceTempleteId);
			database.setParameter(preparedStatement, 2, version.floatValue());
			database.setParameter(preparedStatement, 3, entityOrder);

			resultSet = preparedStatement.executeQuery();

			// The routing inputs of one entity of the template version are returned.
			while (resultSet.next()) {
				RouteInputVo routeInputVo = new RouteInputVo();
				RouteInputIdVo routeInputIdVo = new RouteInputIdVo();
				
				routeInputVo.setId(routeInputIdVo);
				
				routeInputIdVo.setRuleId(serviceTempleteId);
				routeInputIdVo.setVersion(resultSet.getBigDecimal("version"));
				routeInputIdVo.setEntityOrder(new Integer(resultSet.getInt("entityorder")));
				routeInputIdVo.setInputIndex(new Integer(resultSet.getInt("inputindex")));

				routeInputVo.setFieldId(resultSet.getString("fieldid"));
				// The source index columns use getInt, so NULL values become 0.
				routeInputVo.setSourceDataIndex(new Integer(resultSet.getInt("sourcedataindex")));
				routeInputVo.setSourceDetailIndex(new Integer(resultSet.getInt("sourcedetailindex")));
				routeInputVo.setSourceFieldIndex(new Integer(resultSet.getInt("sourcefieldindex")));
				routeInputVo.setValue(resultSet.getString("value"));

				routeInputs.add(routeInputVo);
				
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get realtime service data");
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		return routeInputs;
	}

	/**
	 * Load server data<br/>
	 *  <br/>
	 * 
	 * @param serverId server id
	 * @return server data
	 */
	private ServerVo loadServer(String serverId) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Leaf lookup called for each application info row, and directly for the SV export type.
		ServerVo serverVo = new ServerVo();
		ServerIdVo serverIdVo = new ServerIdVo();

		serverVo.setId(serverIdVo);

		StringBuilder query = new StringBuilder();
		// Matches on server id only; the last matching row decides the version and the values.
		query.append("select * from server where serverid = ?");
		success = false;

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, serverId);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				serverIdVo.setRuleId(serverId);
				serverIdVo.setVersion(resultSet.getBigDecimal("version"));

				serverVo.setDesc(resultSet.getString("serverdesc"));
				serverVo.setIpAddress(resultSet.getString("ipaddress"));
				serverVo.setName(resultSet.getString("servername"));

				success = true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get server data");
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		if (success == false)
			return null;

		return serverVo;
	}

	/**
	 * Load servcie data<br/>
	 *  <br/>
	 * 
	 * @param serviceId service id
	 * @return service data
	 */
	private ServiceVo loadService(String serviceId) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Loaded for the SC export type, for each service entity and as the output service of each
		// mapping rule.
		ServiceVo serviceVo = new ServiceVo();
		ServiceIdVo serviceIdVo = new ServiceIdVo();

		serviceVo.setId(serviceIdVo);

		StringBuilder query = new StringBuilder();
		// Matches on service id only. With several versions, each row reloads the nested parts for
		// its own version and the last row read wins.
		query.append("select * from service where serviceid = ? ");
		success = false;

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, serviceId);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				// The id is set from the serviceId argument.
				serviceIdVo.setRuleId(serviceId);
				serviceIdVo.setVersion(resultSet.getBigDecimal("version"));

				serviceVo.setName(resultSet.getString("servicename"));
				serviceVo.setDesc(resultSet.getString("servicedesc"));
				serviceVo.setErrorDataStructureId(resultSet.getString("errordatastructureid"));
				// Error, input and output data structures are loaded by id. Each lookup resets the
				// flag, so the service's own true is set only after all of them.
				serviceVo.setErrorDataStructure(loadDataStructure(serviceVo.getErrorDataStructureId()));
				serviceVo.setInputDataStructureId(resultSet.getString("inputdatastructureid"));
				serviceVo.setOutputDataStructureId(resultSet.getString("outputdatastructureid"));
				serviceVo.setInputDataStructure(loadDataStructure(serviceVo.getInputDataStructureId()));
				serviceVo.setOutputDataStructure(loadDataStructure(serviceVo.getOutputDataStructureId()));
				serviceVo.setInterfaceType(resultSet.getString("interfacetype"));
				serviceVo.setSendReceiveType(resultSet.getString("sendreceivetype"));
				serviceVo.setServiceBlockFlag(resultSet.getString("serviceblockflag"));
				serviceVo.setServiceType(resultSet.getString("servicetype"));
				
				// Type D loads both the filter and the DB details, F the file details, W the web
				// details and M the M3O details. Any other type, null included, loads none of
				// them. Each is keyed by this row's version.
				if("D".equals(serviceVo.getServiceType())){
					serviceVo.setDbFilter(loadDbFilter(serviceId, serviceIdVo.getVersion()));
					serviceVo.setDbService(loadDbService(serviceId, serviceIdVo.getVersion()));
				}else if("F".equals(serviceVo.getServiceType())){
					serviceVo.setFileService(loadFileService(serviceId, serviceIdVo.getVersion()));
				}else if("W".equals(serviceVo.getServiceType())){
					serviceVo.setWebService(loadWebService(serviceId, serviceIdVo.getVersion()));
				}else if("M".equals(serviceVo.getServiceType())){
					serviceVo.setM3oService(loadM3oService(serviceId, serviceIdVo.getVersion()));
				}
				
				success = true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get service data");
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		if (success == false)
			return null;

		return serviceVo;
	}

	/**
	 * Load service entity data<br/>
	 *  <br/>
	 * 
	 * @param serviceTempleteId integrate service templete id
	 * @param version version
	 * @return service entity data
	 */
	private List loadServiceEntities(String serviceTempleteId, BigDecimal version) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Entities of one template version, each with its routing inputs, routes and service.
		List serviceEntities = new ArrayList();
		StringBuilder query = new StringBuilder();
		query.append("select * from serviceentity where servicetempleteid = ? and version = ?");

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, serviceTempleteId);
			database.setParameter(preparedStatement, 2, version.floatValue());

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				ServiceEntityVo serviceEntityVo = new ServiceEntityVo();
				ServiceEntityIdVo serviceEntityIdVo = new ServiceEntityIdVo();
				
				serviceEntityVo.setId(serviceEntityIdVo);
				
				serviceEntityIdVo.setRuleId(serviceTempleteId);
				serviceEntityIdVo.setVersion(resultSet.getBigDecimal("version"));
				// The entity order read here keys the route input and route lookups below.
				serviceEntityIdVo.setEntityOrder(new Integer(resultSet.getInt("entityorder")));

				serviceEntityVo.setErrorMappingId(resultSet.getString("errormappingid"));
				// The route inputs and routes are queried by template, version and entity order,
				// so each entity receives only its own rows.
				serviceEntityVo.setRouteInputs(loadRouteInputs(serviceTempleteId, version, serviceEntityIdVo.getEntityOrder().intValue()));
				serviceEntityVo.setRoutingMatchMethod(resultSet.getString("routingmatchmethod"));
				serviceEntityVo.setServiceId(resultSet.getString("serviceid"));
				serviceEntityVo.setServiceRoutes(loadServiceRoutes(serviceTempleteId, version, serviceEntityIdVo.getEntityOrder().intValue()));
				serviceEntityVo.setServiceType(resultSet.getString("servicetype"));
				serviceEntityVo.setSyncType(resultSet.getString("synctype"));
				// A NULL timeout becomes 0 through getInt.
				serviceEntityVo.setTimeOut(new Integer(resultSet.getInt("timeout")));
				// The service is loaded by id alone. A missing service leaves it null, and the
				// entity is still added.
				serviceEntityVo.setService(loadService(serviceEntityVo.getServiceId()));

				serviceEntities.add(serviceEntityVo);
				
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get realtime service data");
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		return serviceEntities;
	}

	/**
	 * Load service mapping rule data<br/>
	 *  <br/>
	 * 
	 * @param serviceMappingId service mapping id
	 * @return service mapping rule data
	 */
	private ServiceMappingRuleVo loadServiceMappingRule(String serviceMappingId) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// The flag is neither reset nor checked, so the object is returned in all cases. With no
		// matching row it has no id and no fields, because setId runs only inside the loop.
		ServiceMappingRuleVo serviceMappingRuleVo = new ServiceMappingRuleVo();
		ServiceMappingRuleIdVo serviceMappingRuleIdVo = new ServiceMappingRuleIdVo();

		StringBuilder query = new StringBuilder();
		// Matches on mapping id only, so the last row read decides the version used for the inputs
		// and mappings.
		query.append("select * from servicemappingrule where mappingid = ?");

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, serviceMappingId);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				
				serviceMappingRuleVo.setId(serviceMappingRuleIdVo);
				
				serviceMappingRuleIdVo.setRuleId(serviceMappingId);
				serviceMappingRuleIdVo.setVersion(resultSet.getBigDecimal("version"));

				serviceMappingRuleVo.setDesc(resultSet.getString("servicemappingruledesc"));
				serviceMappingRuleVo.setDataStructureId(resultSet.getString("datastructureid"));
				serviceMappingRuleVo.setName(resultSet.getString("servicemappingrulename"));
				serviceMappingRuleVo.setInputDataStructures(resultSet.getString("inputdatastructures"));
				// Inputs and data mappings use this row's version.
				serviceMappingRuleVo.setInputServices(loadInputServices(serviceMappingId, serviceMappingRuleIdVo.getVersion()));
				serviceMappingRuleVo.setMapping(loadDataMappings(serviceMappingId, serviceMappingRuleIdVo.getVersion()));
				serviceMappingRuleVo.setOutputServiceId(resultSet.getString("outputserviceid"));
				// The output service loads by id alone and resets the flag, and the flag keeps
				// whatever that loader set when this method returns.
				serviceMappingRuleVo.setOutService(loadService(serviceMappingRuleVo.getOutputServiceId()));
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get realtime service data");
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		return serviceMappingRuleVo;
	}

	/**
	 * Load service route data<br/>
	 *  <br/>
	 * 
	 * @param serviceTempleteId service templete id
	 * @param version version
	 * @param entityOrder entity order
	 * @return service route data
	 */
	private List loadServiceRoutes(String serviceTempleteId, BigDecimal version, int entityOrder) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Routes of one template entity, each with its full mapping rule.
		List serviceRoutes = new ArrayList();
		StringBuilder query = new StringBuilder();
		query.append("select * from serviceroute where servicetempleteid = ? and version = ? and entityorder = ?");

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, serviceTempleteId);
			database.setParameter(preparedStatement, 2, version.floatValue());
			database.setParameter(preparedStatement, 3, entityOrder);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				ServiceRouteVo serviceRouteVo = new ServiceRouteVo();
				ServiceRouteIdVo serviceRouteIdVo = new ServiceRouteIdVo();
				
				serviceRouteVo.setId(serviceRouteIdVo);
				
				serviceRouteIdVo.setRuleId(serviceTempleteId);
				serviceRouteIdVo.setVersion(resultSet.getBigDecimal("version"));
				serviceRouteIdVo.setEntityOrder(new Integer(resultSet.getInt("entityorder")));
				serviceRouteIdVo.setRouteOrder(new Integer(resultSet.getInt("routeorder")));
				serviceRouteVo.setMappingId(resultSet.getString("mappingid"));
				serviceRouteVo.setRoutePattern(resultSet.getString("routepattern"));
				// A NULL target service index becomes 0 through getInt.
				serviceRouteVo.setTargetServiceIndex(new Integer(resultSet.getInt("targetserviceindex")));
				serviceRouteVo.setIsDefault(resultSet.getString("isdefault"));
				// Each route loads its mapping rule by id, which nests the rule's inputs, mappings
				// and output service under every route.
				serviceRouteVo.setMapping(loadServiceMappingRule(serviceRouteVo.getMappingId()));

				serviceRoutes.add(serviceRouteVo);
				
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get realtime service data");
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		return serviceRoutes;
	}

	/**
	 * Load service templete data<br/>
	 *  <br/>
	 * 
	 * @param serviceTempleteId service templete id
	 * @param version version
	 * @return service templete data
	 */
	private ServiceTempleteVo loadServiceTemplete(String serviceTempleteId, BigDecimal version) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Loaded directly for the ST export type and, from loadIntegrationService, with version 1.
		ServiceTempleteVo serviceTempleteVo = new ServiceTempleteVo();
		ServiceTempleteIdVo serviceTempleteIdVo = new ServiceTempleteIdVo();

		serviceTempleteVo.setId(serviceTempleteIdVo);

		StringBuilder query = new StringBuilder();
		// Matches on both template id and version, unlike the id-only lookups.
		query.append("select * from servicetemplete where servicetempleteid = ? and version = ?");
		success = false;

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, serviceTempleteId);
			database.setParameter(preparedStatement, 2, version.floatValue());

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				// The id is set from the serviceTempleteId argument.
				serviceTempleteIdVo.setRuleId(serviceTempleteId);
				serviceTempleteIdVo.setVersion(resultSet.getBigDecimal("version"));

				serviceTempleteVo.setIsConcurrent(resultSet.getString("isconcurrent"));
				serviceTempleteVo.setName(resultSet.getString("servicetempletename"));
				// Return index and return type use getInt, so NULL values become 0.
				serviceTempleteVo.setReturnIndex(new Integer(resultSet.getInt("returnindex")));
				serviceTempleteVo.setReturnType(new Integer(resultSet.getInt("returntype")));
				// Entities use the version argument, which is the value this row was matched on.
				serviceTempleteVo.setServices(loadServiceEntities(serviceTempleteId, version));

				// Set after the entities, whose service lookups reset the flag, so a found
				// template returns non-null.
				success = true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get realtime service data");
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		if (success == false)
			return null;

		return serviceTempleteVo;
	}

	/**
	 * Load source column data<br/>
	 *  <br/>
	 * 
	 * @param serviceMappingId service mapping id
	 * @param dataIndex data index
	 * @param detailIndex detail index
	 * @param columnIndex colume index
	 * @param version version
	 * @return source column data
	 */
	private List loadSourceColumns(String serviceMappingId, int dataIndex, int detailIndex, int columnIndex, BigDecimal version) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Source columns of one mapping cell, found by mapping, data, detail and column index and
		// by version.
		List SourceColumns = new ArrayList();
		StringBuilder query = new StringBuilder();
		query.append("select * from sourcecolumns where mappingid = ? and dataindex = ? and detailindex = ? and columnindex = ? and version = ?");

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, serviceMappingId);
			database.setParameter(preparedStatement, 2, dataIndex);
			database.setParameter(preparedStatement, 3, detailIndex);
			database.setParameter(preparedStatement, 4, columnIndex);
			// Placeholders bind in query order, with the version last. This differs from the
			// parameter order of the method, where the version also comes last but the indexes
			// come before it.
			database.setParameter(preparedStatement, 5, version.floatValue());

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				SourceColumnsVo sourceColumnsVo = new SourceColumnsVo();
				SourceColumnsIdVo sourceColumnsIdVo = new SourceColumnsIdVo();
				
				sourceColumnsVo.setId(sourceColumnsIdVo);
				
				sourceColumnsIdVo.setRuleId(serviceMappingId);
				sourceColumnsIdVo.setVersion(resultSet.getBigDecimal("version"));
				sourceColumnsIdVo.setColumnIndex(new Integer(resultSet.getInt("columnIndex")));
				sourceColumnsIdVo.setDataIndex(new Integer(resultSet.getInt("dataindex")));
				sourceColumnsIdVo.setDetailIndex(new Integer(resultSet.getInt("detailindex")));
				sourceColumnsVo.setFieldId(resultSet.getString("fieldid"));
				sourceColumnsVo.setDefaultValue(resultSet.getString("defaultvalue"));
				// The source index columns use getInt, so NULL values become 0.
				sourceColumnsVo.setSourceDataIndex(new Integer(resultSet.getInt("sourcedataindex")));
				sourceColumnsVo.setSourceDetailIndex(new Integer(resultSet.getInt("sourcedetailindex")));
				sourceColumnsVo.setSourceFieldIndex(new Integer(resultSet.getInt("sourcefieldindex")));
				sourceColumnsVo.setSourceMessageIndex(new Integer(resultSet.getInt("sourcemessageindex")));

				SourceColumns.add(sourceColumnsVo);
				
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get realtime service data");
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		return SourceColumns;
	}

	/**
	 * Load appSystem data<br/>
	 *  <br/>
	 * 
	 * @param systemId appSystem id
	 * @return appSystem data
	 */
	private AppSystemVo loadAppSystem(String systemId) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Loaded for the AS export type and for each system entity of an integration service.
		AppSystemVo appSystemVo = new AppSystemVo();
		AppSystemIdVo appSystemIdVo = new AppSystemIdVo();

		appSystemVo.setId(appSystemIdVo);

		StringBuilder query = new StringBuilder();
		// Matches on system id only, so with several versions the last row read decides the
		// application infos.
		query.append("select * from appsystem where systemid = ?");
		success = false;

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, systemId);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				appSystemIdVo.setRuleId(systemId);
				appSystemIdVo.setVersion(resultSet.getBigDecimal("version"));

				// Application infos for this row's version. They load applications and servers
				// that reset the flag, so the true set below comes after them.
				appSystemVo.setAppInfos(loadApplicationInfos(systemId, appSystemIdVo.getVersion()));
				appSystemVo.setAutoRecovery(resultSet.getString("autorecovery"));
				appSystemVo.setDesc(resultSet.getString("systemdesc"));
				appSystemVo.setLoadBalanceType(resultSet.getString("loadbalancetype"));
				appSystemVo.setName(resultSet.getString("systemname"));
				appSystemVo.setUseHealth(resultSet.getString("usehealth"));

				success = true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get system data");
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		if (success == false)
			return null;

		return appSystemVo;
	}
	
	/**
	 * Load systemEntity data<br/>
	 *  <br/>
	 * 
	 * @return systemEntity data
	 */
	private List loadSystemEntities() {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Keyed by the ruleId and version fields, so it describes only the integration service
		// being exported.
		List systemEntities = new ArrayList();
		StringBuilder query = new StringBuilder();
		query.append("select * from systementity where integrationserviceid = ? and version = ?");

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, ruleId);
			database.setParameter(preparedStatement, 2, version);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				
				SystemEntityVo systemEntityVo = new SystemEntityVo();
				SystemEntityIdVo systemEntityIdVo = new SystemEntityIdVo();
				
				systemEntityVo.setId(systemEntityIdVo);
				
				systemEntityIdVo.setRuleId(ruleId);
				systemEntityIdVo.setEntityOrder(new Integer(resultSet.getInt("entityorder")));
				systemEntityIdVo.setVersion(resultSet.getBigDecimal("version"));

				systemEntityVo.setSystemId(resultSet.getString("systemid"));
				systemEntityVo.setParserName(resultSet.getString("parsername"));
				
				// A NULL timeout becomes 0 through getInt.
				systemEntityVo.setTimeout(resultSet.getInt("timeout"));

				// Each entity loads its app system by id. That lookup resets the flag and may
				// leave it false.
				systemEntityVo.setSystem(loadAppSystem(systemEntityVo.getSystemId()));
				
				systemEntities.add(systemEntityVo);
				
			}
			// Set once the loop ends without an exception, regardless of what the app system
			// lookups left and even when no row matched. loadIntegrationService checks this value.
			success = true;
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get system entity data");
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}
		
		return systemEntities;
	}

	/**
	 * Load web service data<br/>
	 *  <br/>
	 * 
	 * @param serviceId service id
	 * @param version version
	 * @return web service data
	 */
	private WebServiceVo loadWebService(String serviceId, BigDecimal version) {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Like the M3O loader, it neither resets nor checks the flag. It returns the object even
		// when no row matches, and a matching row sets the flag true.
		WebServiceVo webServiceVo = new WebServiceVo();
		WebServiceIdVo webServiceIdVo = new WebServiceIdVo();

		webServiceVo.setId(webServiceIdVo);

		StringBuilder query = new StringBuilder();
		query.append("select * from webservice where serviceid = ? and version = ?");

		try {
			preparedStatement = database.createPreparedStatement(query.toString());
			database.setParameter(preparedStatement, 1, serviceId);
			database.setParameter(preparedStatement, 2, version.floatValue());

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				webServiceIdVo.setRuleId(serviceId);
				webServiceIdVo.setVersion(resultSet.getBigDecimal("version"));

				webServiceVo.setFindType(resultSet.getString("findtype"));
				webServiceVo.setOperationName(resultSet.getString("operationname"));
				webServiceVo.setUddiUrl(resultSet.getString("uddiurl"));
				webServiceVo.setWsdlFileName(resultSet.getString("wsdlfilename"));
				
				success = true;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get web service data");
			success = false;
		} finally {
			if(preparedStatement!=null) try{ preparedStatement.close(); }catch(Exception e){}
			if(resultSet!=null) try{ resultSet.close(); }catch(Exception e){}
		}

		// loadService stores this object and then sets its own flag true.
		return webServiceVo;
	}

	/**
	 * Prints the rule type names with their type codes.<br/>
	 */
	private static void printApproveOption(){
		System.out.println("*---------------------------------------------------------------**");
		System.out.println("* type name list");
		System.out.println("*- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - **");

		// RULE_TYPE's length bounds the loop and RULE_CHAR is read at the same index, so the two
		// arrays must have the same length.
		for (int i = 0; i < RuleExport.RULE_TYPE.length; i++) {
			// The name is formatted with width 30 and the code with width 5, both with a short 0
			// argument, so each line shows a name followed by its code, such as Integrationservice
			// and then IS.
			System.out.println(Utility.formatString(RuleExport.RULE_TYPE[i], 30, (short) 0) + Utility.formatString(RuleExport.RULE_CHAR[i], 5, (short) 0));
		}
		System.out.println("*---------------------------------------------------------------**");
	}
}
