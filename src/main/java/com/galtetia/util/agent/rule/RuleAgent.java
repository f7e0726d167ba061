/*
 * Command-line tool that tells a repository agent on a remote host to reload or remove one rule
 * entry, to do so for every id found in the repository database, or to print an entry from the
 * rule cache. main checks that all five options are present and dispatches on -c: "s" calls
 * publish, "g" calls view, and "a" calls bulk, which runs a fixed set of id queries and calls
 * publish once per row. The static two-letter type codes link these methods. publish maps a code
 * to a repository action class name, view maps it to a RuleCacheManager lookup, and bulk pairs
 * each query with its code.
 */
package com.galtetia.util.agent.rule;

import com.galtetia.agent.opm.AgentClient;
import com.galtetia.agent.processor.AgentParameter;
import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.ErrMessage;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.repository.action.AppSystemAction;
import com.galtetia.rule.repository.action.ApplicationAction;
import com.galtetia.rule.repository.action.DataStructureAction;
import com.galtetia.rule.repository.action.ErrorCodeAction;
import com.galtetia.rule.repository.action.ErrorMessageAction;
import com.galtetia.rule.repository.action.FieldAction;
import com.galtetia.rule.repository.action.FieldGroupAction;
import com.galtetia.rule.repository.action.IntegrationServiceAction;
import com.galtetia.rule.repository.action.ServerAction;
import com.galtetia.rule.repository.action.ServiceAction;
import com.galtetia.rule.repository.action.ServiceMappingRuleAction;
import com.galtetia.rule.repository.action.ServiceTempleteAction;
import com.galtetia.rule.repository.action.TaskAction;
import com.galtetia.util.Utility;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

public class RuleAgent {
	/**
	 * Two-letter codes given with -t. publish and view compare ruleType against them with equals,
	 * so matching is exact and case-sensitive.
	 */
	private static String appSystemType = "AS";
	private static String applicationType = "AP";
	private static String dataStructureType = "DS";
	private static String fieldGroupType = "FG";
	private static String fieldType = "FD";
	private static String serverType = "SR";
	private static String serviceType = "SV";
	private static String serviceTemplateType = "ST";
	private static String serviceMappingRuleType = "SM";
	private static String integrationServiceType = "IS";
	private static String taskType = "TS";
	private static String errorCodeType = "EC";
	private static String errorMessageType = "EM";
	/**
	 * Passed by bulk as the command type for every publish call it makes.
	 */
	private static String applyOperation = "A";
	private static String description = "ISM Rule cache agent";

	/**
	 * Order matters here: main reads each option's value by its index in this array, and the usage
	 * text pairs each entry with the help text at the same index in values.
	 */
	private static String options[] = { "-c", "-i", "-t", "-h", "-o" };
	private static String values[] = {
	        "command. s : apply change,\n \tg : view, \n ",
	        "rule id",
	        "rule type \n\tIS - integration service id\n\tAS - system\n\tAP - applicationm\n\tDS - data structure\n\tSV - service\n\tSR - server\n\tFD - field\n\tFG - fieldgroup\n\tSM - service mapping rule\n\tSR - server\n\tTS - task\n\tST - service template\n\tEC - error code map\n\tEM - error message\n",
	        "Agent host name", "operation type : publish, remove" };

	/**
	 * Publishes every id found in the repository's main tables to the agent on host, using the
	 * given operation (publish or remove) for each id.
	 */
	public static void bulk(String host, String operation) {
		try {
			Common.init();
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to initialize...");
			return;
		}

		DBCommon db = new DBCommon();
		// Connection settings come from the "repository" resource. If the connection fails, the
		// stored exception is logged only when there is one, and the method returns without
		// publishing anything.
		db = Common.getResourceDB("repository");
		CommonDatabase repository = DatabaseFactory.getDatabase(db._DB_TYPE, db,
		        false);
		repository.init(db);
		repository.connect();
		repository.setAutoCommit(false);
		if (repository.isConnected() == false) {
			Exception e = repository.getException();
			if (e != null) {
				DefaultLogger.logE(e, "failed to connect to repository");
			}
			return;
		}
		// queries and types are parallel arrays. Ids from queries[i] are published with types[i],
		// so each fieldid from field goes out as FD. Task, error code and error message types have
		// no query here.
		String queries[] = {
		        "select integrationserviceid from integrationservice",
		        "select servicetempleteid from servicetemplete",
		        "select systemid from appsystem", "select serverid from server",
		        "select serviceid from service",
		        "select applicationid from application",
		        "select datastructureid from datastructure",
		        "select mappingid from servicemappingrule",
		        "select fieldid from field",
		        "select fieldgroupid from fieldgroup" };

		String types[] = { integrationServiceType, serviceTemplateType,
		        appSystemType, serverType, serviceType, applicationType,
		        dataStructureType, serviceMappingRuleType,
		        fieldType,
		        fieldGroupType };
		for (int i = 0; i < queries.length; i++) {
			Statement stmt = null;
			ResultSet result = null;
			try {
				stmt = repository.createStatement();

				result = stmt.executeQuery(queries[i]);
				// Each row produces one publish call, and so one agent request per id. publish
				// runs Common.init again on each call.
				while (result.next()) {
					System.out.println(" id : " + result.getString(1));
					publish(applyOperation, result.getString(1), types[i], host,
					        operation);
				}
			} catch (Exception e) {
				// A failure in one query is logged and the loop moves on to the next table. The
				// finally block closes the statement and result set and ignores errors raised
				// while closing.
				DefaultLogger.logE(e, "failed to process....");
			} finally {
				if (stmt != null) {
					try {
						stmt.close();
					} catch (Exception e) {
					}
				}
				if (result != null) {
					try {
						result.close();
					} catch (Exception e) {
					}
				}
			}
		}

	}

	public void list(String host) {
	}

	public static void main(String args[]) {
		// Options are read by their index in options. The hashtable holds null for any option not
		// given.
		Hashtable ht = Utility.parseArguments(args);
		String commandType = (String) ht.get(options[0]);
		String ruleID = (String) ht.get(options[1]);
		String ruleType = (String) ht.get(options[2]);
		String host = (String) ht.get(options[3]);
		String operationType = (String) ht.get(options[4]);
		// Each of the five options must be non-blank, even for "a", which uses only -h and -o. A
		// missing one prints usage and exits with status 1.
		if (commandType == null || commandType.trim().length() <= 0) {
			Utility.printUsage(description, options, values);
			System.exit(1);
		}

		if (ruleID == null || ruleID.trim().length() <= 0) {
			Utility.printUsage(description, options, values);
			System.exit(1);
		}

		if (ruleType == null || ruleType.trim().length() <= 0) {
			Utility.printUsage(description, options, values);
			System.exit(1);
		}

		if (host == null || host.trim().length() <= 0) {
			Utility.printUsage(description, options, values);
			System.exit(1);
		}

		if (operationType == null || operationType.trim().length() <= 0) {
			Utility.printUsage(description, options, values);
			System.exit(1);
		}

		// Blank values have already exited, so "s".startsWith(commandType) holds only when
		// commandType is exactly "s". The same applies to "g" and "a". Any other command does
		// nothing.
		if ("s".startsWith(commandType)) {
			publish(commandType, ruleID, ruleType, host, operationType);
		} else if ("g".startsWith(commandType)) {
			view(commandType, ruleID, ruleType, host);
		} else if ("a".startsWith(commandType)) {
			bulk(host, operationType);
		}
	}

	/**
	 * Sends one getChanged request that names the repository action class for ruleType and the
	 * rule id. With operation "remove", the request asks for removal instead.
	 */
	public static void publish(String commandType, String ruleID,
	        String ruleType, String host, String operationType) {
		Object result = null;
		try {
			Common.init();
			String params[] = new String[1];
			// Each type produces "getChanged:<action class name>:<ruleID>". For example, FD with
			// id F1 gives "getChanged:com.galtetia.rule.repository.action.FieldAction:F1".
			if (integrationServiceType.equals(ruleType)) {
				params[0] = ("getChanged:"
				        + IntegrationServiceAction.class.getName() + ":" + ruleID);
			} else if (appSystemType.equals(ruleType)) {
				params[0] = ("getChanged:" + AppSystemAction.class.getName()
				        + ":" + ruleID);
			} else if (applicationType.equals(ruleType)) {
				params[0] = ("getChanged:" + ApplicationAction.class.getName()
				        + ":" + ruleID);
			} else if (dataStructureType.equals(ruleType)) {
				params[0] = ("getChanged:"
				        + DataStructureAction.class.getName() + ":" + ruleID);
			} else if (fieldType.equals(ruleType)) {
				params[0] = ("getChanged:" + FieldAction.class.getName() + ":" + ruleID);
			} else if (fieldGroupType.equals(ruleType)) {
				params[0] = ("getChanged:" + FieldGroupAction.class.getName() + ":"
				        + ruleID);
			} else if (serviceMappingRuleType.equals(ruleType)) {
				params[0] = ("getChanged:"
				        + ServiceMappingRuleAction.class.getName() + ":"
				        + ruleID);
			} else if (serverType.equals(ruleType)) {
				params[0] = ("getChanged:" + ServerAction.class.getName() + ":"
				        + ruleID);
			} else if (taskType.equals(ruleType)) {
				params[0] = ("getChanged:" + TaskAction.class.getName() + ":"
				        + ruleID);
			} else if (serviceType.equals(ruleType)) {
				params[0] = ("getChanged:" + ServiceAction.class.getName() + ":"
				        + ruleID);
			} else if (serviceTemplateType.equals(ruleType)) {
				params[0] = ("getChanged:"
				        + ServiceTempleteAction.class.getName() + ":" + ruleID);
			} else if (errorMessageType.equals(ruleType)) {
				params[0] = ("getChanged:"
				        + ErrorMessageAction.class.getName() + ":" + ruleID);
			} else if (errorCodeType.equals(ruleType)) {
				params[0] = ("getChanged:" + ErrorCodeAction.class.getName()
				        + ":" + ruleID);
			}
			// "remove" appends ":remove", turning the example above into
			// "...FieldAction:F1:remove". Any other -o value sends the plain form.
			if ("remove".equals(operationType)) {
				params[0] = params[0] + ":remove";
			}
			// The one-element array is sent as the "operation" parameter of a getChanged request
			// to the RepositoryAgent type on host. Errors print a stack trace and are not
			// rethrown, so bulk keeps going after a failed id.
			AgentParameter parameter = new AgentParameter("getChanged", "com.galtetia.bw.agent.type.RepositoryAgent");
			parameter.setParameter("operation", params);

			AgentClient.send(host, parameter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints an entry by looking it up in the RuleCacheManager instance obtained with an empty
	 * name in this process. The entry's toString is logged at NORMAL level.
	 */
	public static void view(String commandType, String ruleID, String ruleType,
	        String host) {

		try {
			Common.init();
			RuleCacheManager cacheManager = RuleCacheManager.getInstance("");

			Rule rule = null;
			String params[] = new String[1];
			// IS is handled by a separate if. The chain below matches no IS code, so the rule
			// found here is kept.
			if (integrationServiceType.equals(ruleType)) {
				params[0] = ("getChanged:"
				        + IntegrationServiceAction.class.getName() + ":" + ruleID);
				rule = cacheManager.getIntegrationService(ruleID);
			}

			if (appSystemType.equals(ruleType)) {
				params[0] = ("getChanged:" + AppSystemAction.class.getName()
				        + ":" + ruleID);
				rule = cacheManager.getAppSystem(ruleID);
			} else if (applicationType.equals(ruleType)) {
				params[0] = ("getChanged:" + ApplicationAction.class.getName()
				        + ":" + ruleID);
				rule = cacheManager.getApplicatgion(ruleID);
			} else if (dataStructureType.equals(ruleType)) {
				params[0] = ("getChanged:"
				        + DataStructureAction.class.getName() + ":" + ruleID);
				rule = cacheManager.getDataStructure(ruleID);
			} else if (fieldType.equals(ruleType)) {
				params[0] = ("getChanged:" + FieldAction.class.getName() + ":" + ruleID);
				rule = cacheManager.getField(ruleID);
			} else if (fieldGroupType.equals(ruleType)) {
				params[0] = ("getChanged:" + FieldGroupAction.class.getName() + ":"
				        + ruleID);
				rule = cacheManager.getFieldGroup(ruleID);
			} else if (serviceMappingRuleType.equals(ruleType)) {
				params[0] = ("getChanged:"
				        + ServiceMappingRuleAction.class.getName() + ":"
				        + ruleID);
				rule = cacheManager.getServiceMappingRule(ruleID);
			} else if (serverType.equals(ruleType)) {
				params[0] = ("getChanged:" + ServerAction.class.getName() + ":"
				        + ruleID);
				rule = cacheManager.getServer(ruleID);
			} else if (taskType.equals(ruleType)) {
				params[0] = ("getChanged:" + TaskAction.class.getName() + ":"
				        + ruleID);
				rule = cacheManager.getTask(ruleID);
			} else if (serviceType.equals(ruleType)) {
				params[0] = ("getChanged:" + ServiceAction.class.getName() + ":"
				        + ruleID);
				rule = cacheManager.getService(ruleID);
			} else if (serviceTemplateType.equals(ruleType)) {
				params[0] = ("getChanged:"
				        + ServiceTempleteAction.class.getName() + ":" + ruleID);
				rule = cacheManager.getServiceTemplete(ruleID);
			} else if (errorMessageType.equals(ruleType)) {
				params[0] = ("getChanged:"
				        + ErrorMessageAction.class.getName() + ":" + ruleID);
				ErrMessage em = cacheManager.getErrorMessage();
				String value = em.getMessage(ErrorCode.ROUTING_TARGET_FAIL);
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + value + "]");
			}

			// Nothing is logged when the lookup returns null or the log level is below NORMAL.
			if (rule != null)
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN(rule.toString());
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
	}
}
