/*
 * Command-line tool that reads or writes property sets on a remote server through AgentClient.
 * main parses the options and hands the -c command to applyGetCommand or applySetCommand according
 * to its first letter. Each of those methods runs Common.init, builds an AgentParameter that names
 * one operation for the PropertyAgent type, sends it to the -h host and reports the reply. Get
 * replies are printed as name:value lines, with nested children indented one tab per level by
 * printNameValues. Set replies are logged as a Boolean result.
 */
package com.galtetia.util.runtime;

import com.galtetia.agent.opm.AgentClient;
import com.galtetia.agent.processor.AgentParameter;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;
import com.galtetia.util.Utility;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * command line agent that gets or sets runtime properties through the ISM server
 *
 */

public class RuntimeAgent {
	private static String description = "ISM Runtime property management agent" ;
	/**
	 * options and optionMsg are parallel arrays: entry i of optionMsg describes entry i of
	 * options, so both must keep the same order and length.
	 */
	private static String options[] = new String[]{"-h","-c","-n","-i","-r","-p"};
	private static String optionMsg[] = new String[]{"host:port of ISM server.",
													   "command. g : get properties,\n \tgi : get integration server properties, \n \tgc : get connector properties, \n \tgs : get system properties, \n \ts : set properties, \n \tsi set integration server properties\tsc set connector server properties\tss set system server properties","project name only", "integration server name","connector name. if not specified, get all connector properties ",
													   "parameter name value pairs, name=value,name=value,... "} ;
	/**
	 * Each operation name below is passed as the first AgentParameter argument and selects the
	 * request the remote agent runs.
	 */
	private static String getPropertiesOperation = "getProperties";
	private static String getServerPropertiesOperation = "getServerProperties";
	private static String getConnectorPropertiesOperation = "getConnectorProperties";
	private static String getSystemPropertiesOperation = "getSystemProperties";
	private static String setPropertiesOperation = "setProperties";
	private static String setServerPropertiesOperation = "setServerProperties";
	private static String setConnectorPropertiesOperation = "setConnectorProperties";
	private static String setSystemPropertiesOperation = "setSystemProperties";
	
	public static void main(String args[]) {		
		// Usage is printed on every run, before any argument is checked.
		Utility.printUsage(description, options, optionMsg) ;
		
		// Values are looked up by the same flag strings that the options array lists.
		Hashtable options = Utility.parseArguments(args) ;
		String cmd = (String)options.get("-c");
		String host = (String)options.get("-h");
		String projectname = (String)options.get("-n");
		String servername = (String)options.get("-i");
		String connectorname = (String)options.get("-r");
		String propertystring = (String)options.get("-p");
		// A missing or blank -c ends the process with status 1, with nothing printed beyond the
		// usage text.
		if(cmd == null || cmd.trim().length() <= 0 ) {
			System.exit(1);
		}
		// Only the first letter picks the branch; the exact command is matched inside the apply
		// method, so "gx" reaches applyGetCommand but matches none of its four cases.
		if(cmd.startsWith("g")){
			applyGetCommand(cmd, projectname, servername, connectorname, host);			
		}
		else if(cmd.startsWith("s") ) {
			applySetCommand(cmd, projectname, servername, connectorname, propertystring, host);
		}else {
			System.out.println("Command not recognized "+cmd);
		}
	}	
	/**
	 * Builds the request for s, si, sc or ss, attaches the -p pairs under "props" as a list of
	 * NameValue, sends it once and logs the Boolean reply; any exception is logged through logE
	 * and not rethrown.
	 */
	private static void applySetCommand(String cmd,String projectname,String servername,String connectorname,String propertystring,String host) {
		AgentParameter param = null;
		try {
			Common.init();	
			if("s".equals(cmd) ) {
				param = new AgentParameter(setPropertiesOperation, "com.galtetia.bw.agent.type.PropertyAgent");			
				// The project name is stored under the key "operation"; si and sc also add the
				// server or connector name, while s and ss send only the project name.
				param.setParameter("operation", projectname);	
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
					DefaultLogger.logN(param.getParameter("operation").toString());
			}
			if("si".equals(cmd) ) {
				param = new AgentParameter(setServerPropertiesOperation, "com.galtetia.bw.agent.type.PropertyAgent");			
				param.setParameter("operation", projectname);
				param.setParameter("server", servername);
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
					DefaultLogger.logN(param.getParameter("operation").toString());
			}
			if("sc".equals(cmd) ) {
				param = new AgentParameter(setConnectorPropertiesOperation, "com.galtetia.bw.agent.type.PropertyAgent");			
				param.setParameter("operation", projectname);
				param.setParameter("connector", connectorname);
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
					DefaultLogger.logN(param.getParameter("operation").toString());
			}
			if("ss".equals(cmd) ) {
				param = new AgentParameter(setSystemPropertiesOperation, "com.galtetia.bw.agent.type.PropertyAgent");			
				param.setParameter("operation", projectname);
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
					DefaultLogger.logN(param.getParameter("operation").toString());
			}
			
			// "a=1,b" becomes a=1 and b with an empty value. A pair splits at its first '=' only,
			// so "a=b=c" becomes a with the value "b=c".
			String props[] = propertystring.split(",");
			ArrayList list = new ArrayList();
			for(int i=0;i<props.length;i++) {
				String keyval[] = props[i].split("=", 2);
				// An empty entry still yields one element, so "a=1,,b" gives three pairs, the
				// middle one with an empty name and an empty value.
				if(keyval.length > 0 ) {
					if(keyval.length == 1 )
						list.add(new NameValue(keyval[0],""));
					if(keyval.length == 2 )
						list.add(new NameValue(keyval[0],keyval[1]));
				}
			}
			param.setParameter("props", list);			
			// The request is sent once. Its reply feeds the class-name log line and the result
			// below.
			Object obj = AgentClient.send(host, param);
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
				DefaultLogger.logN("return object class" + obj.getClass().getName());
			
			// The reply must be a Boolean, or the cast fails and is logged as an error.
			Boolean result = (Boolean)obj ;				
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
				DefaultLogger.logN("operation result : "+result);			
			
		}catch(Exception e) {
			DefaultLogger.logE(e, e.getMessage());
			
		}
		
	}
	
	/**
	 * Builds the request for g, gi, gc or gs with the same parameter layout as applySetCommand but
	 * without props, and expects the reply to be a list of NameValue.
	 */
	private static void applyGetCommand(String cmd,String projectname,String servername,String connectorname,String host) {
		AgentParameter param = null ;	
		try {
			Common.init();	
			if("g".equals(cmd) ) {
				param = new AgentParameter(getPropertiesOperation, "com.galtetia.bw.agent.type.PropertyAgent");			
				param.setParameter("operation", projectname);	
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
					DefaultLogger.logN(param.getParameter("operation").toString());
			}
			if("gi".equals(cmd) ) {
				param = new AgentParameter(getServerPropertiesOperation, "com.galtetia.bw.agent.type.PropertyAgent");			
				param.setParameter("operation", projectname);
				param.setParameter("server", servername);
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
					DefaultLogger.logN(param.getParameter("operation").toString());
			}
			if("gc".equals(cmd) ) {
				param = new AgentParameter(getConnectorPropertiesOperation, "com.galtetia.bw.agent.type.PropertyAgent");			
				param.setParameter("operation", projectname);
				param.setParameter("connector", connectorname);
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
					DefaultLogger.logN(param.getParameter("operation").toString());
			}
			if("gs".equals(cmd) ) {
				param = new AgentParameter(getSystemPropertiesOperation, "com.galtetia.bw.agent.type.PropertyAgent");			
				param.setParameter("operation", projectname);
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
					DefaultLogger.logN(param.getParameter("operation").toString());
			}
			
			Object obj = AgentClient.send(host, param);
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
				DefaultLogger.logN("return object class" + obj.getClass().getName());
					
			ArrayList props = (ArrayList)AgentClient.send(host, param) ;				
			// Top-level entries are printed unindented, and their children start at one tab.
			for(int index=0;index<props.size();index++) {
				NameValue nv = (NameValue)props.get(index) ;
				System.out.println(nv.name+":"+nv.value);
				printNameValues(nv.children, 1) ;
			}			
		}catch(Exception e) {
			DefaultLogger.logE(e, e.getMessage());			
		}
	}
	/**
	 * Prints depth first, with indent n giving n tabs; for example, A with child B, which has
	 * child C, prints "A:..", "\tB:..", "\t\tC:..".
	 */
	private static void printNameValues(NameValue nv[], int indent) {
		String tabs = "";
		
		for(int i=0;i<indent;i++) {
			tabs += "\t";
		}

		// The null check lets callers pass a children array without checking it themselves; a null
		// array prints nothing.
		for(int i=0;nv != null && i<nv.length;i++) {
			NameValue nv1 = nv[i];
			System.out.println(tabs+nv1.name+":"+nv1.value);
			if(nv1.children != null ){
				printNameValues(nv1.children,indent+1) ;
			}
		}
	}
}
