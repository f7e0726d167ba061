/*
 * Command-line client that reads or changes runtime properties through a property agent on the
 * local host. main parses the -c, -n, -i, -r and -p options and hands them to the get or set path
 * by the first letter of the command. Either path builds an AgentParameter that names a remote
 * method and the PropertyAgent type. It puts the project name under "operation", adds a server or
 * connector name where the command needs one, and sends the request with AgentClient. The get path
 * logs the returned name/value tree, the set path packs the -p pairs under "props" and logs the
 * Boolean reply, and both log exceptions instead of throwing.
 */
package com.galtetia.util.agent.runtime;

import com.galtetia.agent.opm.AgentClient;
import com.galtetia.agent.processor.AgentParameter;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;
import com.galtetia.util.Utility;

import java.util.ArrayList;
import java.util.Hashtable;

public class RuntimeAgent {
	
	private static String agentName = "ISM Runtime property management agent";
	
	/**
	 * Each flag lines up with the description at the same index in usageLines.
	 */
	private static String[] optionNames = 
		{
			"-c",
			 "-n",
			 "-i",
			 "-r",
			 "-p"
		};
	
	private static String[] usageLines = 
		{
			"command. g : get properties,\n " +
				"\tgi : get integration server properties, \n " +
				"\tgc : get connector properties, \n " +
				"\tgs : get system properties, \n " +
				"\ts : set properties, \n " +
				"\tsi set integration server properties" +
				"\tsc set connector server properties" +
				"\tss set system server properties",
			"project name only",
			"integration server name",
			"connector name. if not specified, get all connector properties " ,
			"parameter name value pairs, name=value,name=value,... "
		};
	
	
	
	
	/**
	 * Remote method names; runGetCommand and runSetCommand pick one according to the exact command
	 * value.
	 */
	private static String getPropertiesMethod = "getProperties";
	private static String getSystemPropertiesMethod = "getSystemProperties" ;
	private static String getConnectorPropertiesMethod = "getConnectorProperties"  ;
	private static String getServerPropertiesMethod = "getServerProperties" ;	

	private static String setPropertiesMethod = "setProperties";
	private static String setSystemPropertiesMethod = "setSystemProperties" ;
	private static String setConnectorPropertiesMethod = "setConnectorProperties"  ;
	private static String setServerPropertiesMethod = "setServerProperties" ;	
	 
	/**
	 * Usage is printed on every run, before arguments are read. A command starting with neither g
	 * nor s does nothing.
	 */
	public static void main(String[] args) {
		Utility.printUsage(agentName, optionNames, usageLines);
		Hashtable<String, String> arguments = Utility.parseArguments(args);
		
		String command = arguments.get("-c");
		String projectName = arguments.get("-n");
		String integrationServerName = arguments.get("-i");
		String connectorName = arguments.get("-r");
		String paramLine = arguments.get("-p");
		
		if (command.startsWith("g")) {
			runGetCommand(
					command, projectName,
					integrationServerName, connectorName, 
					paramLine);
		}
		else if (command.startsWith("s"))
		{
			runSetCommand(
					command, projectName,
					integrationServerName, connectorName, 
					paramLine);
		}
	}
	
	
	
	private static void runGetCommand(String command, String projectName,
			String integrationServerName, String connectorName,
			String paramLine) {
		AgentParameter sendobj = null;
		try {
			// Common.init runs inside the try, so a failed initialisation is logged and nothing is
			// sent.
			Common.init();			
			
			String method = getPropertiesMethod;
			
			// Only the exact values g, gi, gc and gs build a request. gi adds the server name and
			// gc the connector name, while g and gs send the project name alone.
			if ("g".equals(command)) {
				method = getPropertiesMethod;
				sendobj = new AgentParameter(method,
						"com.galtetia.bw.agent.type.PropertyAgent");
				sendobj.setParameter("operation", projectName);
				
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(sendobj.getParameter("operation").toString());
				}				
			}
			
			if ("gi".equals(command)) {
				method = getServerPropertiesMethod;
				sendobj = new AgentParameter(method,
						"com.galtetia.bw.agent.type.PropertyAgent");
				sendobj.setParameter("operation", projectName);

				sendobj.setParameter("server", integrationServerName);

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(sendobj.getParameter("operation").toString());
				}
			}
			
			if ("gc".equals(command)) {
				method = getConnectorPropertiesMethod;
				sendobj = new AgentParameter(method,
						"com.galtetia.bw.agent.type.PropertyAgent");
				sendobj.setParameter("operation", projectName);

				sendobj.setParameter("connector", connectorName);

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(sendobj.getParameter("operation").toString());
				}
			}
			
			if ("gs".equals(command)) {
				method = getSystemPropertiesMethod;
				sendobj = new AgentParameter(method,
						"com.galtetia.bw.agent.type.PropertyAgent");
				sendobj.setParameter("operation", projectName);
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(sendobj.getParameter("operation").toString());
				}
			}
			
			
			
			Object retobj = null;
			
			retobj = AgentClient.send("localhost", sendobj);
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("return object class" + retobj.getClass().getName());
			}
			
			// The reply is expected to be a list of NameValue roots; a reply of another type
			// throws ClassCastException, which the catch below logs.
			ArrayList<NameValue>  list =(ArrayList<NameValue> ) AgentClient.send("localhost", sendobj);
			
			for (int i=0; i< list.size();i++){
				NameValue nv = list.get(i);
				// Results are written only through the logger, so at a level below NORMAL the
				// fetched values are not shown.
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("T:"+nv.name+":"+nv.value);
				}
				// Children of each root are printed from depth 1, one tab in.
				NameValue[] child =  nv.children;
				
				printValueTree(child, 1);
				
				
			}
			
		} catch (Exception e) {
			DefaultLogger.logE(e, "RuntimeAgent.get()");
		}
	}
	
	

	private static void runSetCommand(String command, String projectName,
			String integrationServerName, String connectorName,
			String paramLine) {
		AgentParameter sendobj = null;
		try {
			Common.init();			
			
			String method = getPropertiesMethod;
			
			// The set commands mirror the get ones: s, si, sc and ss choose the remote method,
			// with si carrying the server name and sc the connector name.
			if ("s".equals(command)) {
				method = setPropertiesMethod;
				sendobj = new AgentParameter(method,
						"com.galtetia.bw.agent.type.PropertyAgent");
				sendobj.setParameter("operation", projectName);
				
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(sendobj.getParameter("operation").toString());
				}				
			}
			
			if ("si".equals(command)) {
				method = setServerPropertiesMethod;
				sendobj = new AgentParameter(method,
						"com.galtetia.bw.agent.type.PropertyAgent");
				sendobj.setParameter("operation", projectName);

				sendobj.setParameter("server", integrationServerName);

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(sendobj.getParameter("operation").toString());
				}
			}
			
			if ("sc".equals(command)) {
				method = setConnectorPropertiesMethod;
				sendobj = new AgentParameter(method,
						"com.galtetia.bw.agent.type.PropertyAgent");
				sendobj.setParameter("operation", projectName);

				sendobj.setParameter("connector", connectorName);

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(sendobj.getParameter("operation").toString());
				}
			}
			
			if ("ss".equals(command)) {
				method = setSystemPropertiesMethod;
				sendobj = new AgentParameter(method,
						"com.galtetia.bw.agent.type.PropertyAgent");
				sendobj.setParameter("operation", projectName);
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(sendobj.getParameter("operation").toString());
				}
			}

			// For -p "a=1,b,c=x=y" the list becomes (a,1), (b,"") and (c,x=y). An empty -p yields
			// one pair with an empty name and value, and trailing commas add nothing because split
			// drops trailing empty strings.
			String[] splitedParamLine = paramLine.split(",");

			ArrayList<NameValue> nvList = new ArrayList<NameValue>();
			for (int i = 0; i < splitedParamLine.length; i++) {
				String[] paramNValue = splitedParamLine[i].split("=", 2);
				// A pair splits at its first '=' only, so the value may itself contain '=';
				// "=x" keeps an empty name.
				if (paramNValue.length > 0) {
					if (paramNValue.length == 1) {
						nvList.add(new NameValue(paramNValue[0], ""));
					}
					if (paramNValue.length == 2) {
						nvList
								.add(new NameValue(paramNValue[0],
										paramNValue[1]));
					}
				}
			}

			// The pairs travel to the agent under the props key, added after the command-specific
			// parameters.
			sendobj.setParameter("props", nvList);

			Object retobj = null;

			retobj = AgentClient.send("localhost", sendobj);
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("return object class"
						+ retobj.getClass().getName());
			}
			
			// The reply to the single send is used as the result, so the set operation reaches
			// the agent once.
			Boolean result = (Boolean)retobj;
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("operation result : " + result);
			}				
		} catch (Exception e) {
			DefaultLogger.logE(e, "RuntimeAgent.set()");
		}
	}
	
	
	/**
	 * Recursively logs a NameValue tree with one tab per level of depth; a null array prints
	 * nothing. At depth 1 an entry is logged after one tab and its children after two.
	 */
	private static void printValueTree(NameValue[] values, int depth) {
		String tab = "";
		for(int i=0; i<depth; i++) {
			tab += "\t";
		}
		
		for(int i=0; values!= null && i < values.length; i++) {
			NameValue nv = values[i];
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN( tab + nv.name + ":" + nv.value);
			}
			if (nv.children != null) {
				printValueTree(nv.children, depth + 1);
			}			
		}
	}	
	
}
