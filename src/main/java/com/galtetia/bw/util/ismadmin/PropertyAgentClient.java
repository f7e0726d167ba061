/*
 * Sends property get and set requests to a PropertyAgent through AgentClient on localhost and
 * writes the results to the log. The server and connector arguments are attached only for the
 * matching oper names, and all errors are logged instead of thrown.
 */
package com.galtetia.bw.util.ismadmin;

import com.galtetia.agent.opm.AgentClient;
import com.galtetia.agent.processor.AgentParameter;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;

import java.util.ArrayList;

final class PropertyAgentClient {

	/**
	 * subSystem goes into the "operation" parameter. server is only added for
	 * "getServerProperties" and connector only for "getConnectorProperties".
	 */
	public final void printProperties(String oper, String subSystem,
			String server, String connector) {

		AgentParameter para = null;
		Object obj = null;
		ArrayList list = null;

		try {
			para = new AgentParameter(oper,
					"com.galtetia.bw.agent.type.PropertyAgent");
			para.setParameter("operation", subSystem);

			if (oper.equals("getServerProperties"))
				para.setParameter("server", server);
			if (oper.equals("getConnectorProperties"))
				para.setParameter("connector", connector);
			DefaultLogger.logN(para.getParameter("operation").toString());

			// The same request is sent twice: the first reply is only used to log its class, and
			// the second is cast to a list of NameValue.
			obj = AgentClient.send("localhost", para);
			DefaultLogger.logN("return object class" + obj.getClass().getName());
			list = (ArrayList) AgentClient.send("localhost", para);

			// Top-level entries are logged with a "T:" prefix, and their children are printed one
			// tab deep.
			for (int i = 0; i < list.size(); i++) {
				NameValue nv = (NameValue) list.get(i);
				DefaultLogger.logN("T:" + nv.name + ":" + nv.value);
				printTree(nv.children, 1);
			}

		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}

	}

	public static boolean setProperties(String oper, String subSystem,
			String server, String connector, String propstr) {
		AgentParameter para;
		Object obj = null;
		try {
			para = new AgentParameter(oper,
					"com.galtetia.bw.agent.type.PropertyAgent");
			para.setParameter("operation", subSystem);

			if (oper.equals("setServerProperties"))
				para.setParameter("server", server);
			if (oper.equals("setConnectorProperties"))
				para.setParameter("connector", connector);
			DefaultLogger.logN(para.getParameter("operation").toString());

			// "a=1,b" becomes a=1 and b="". A pair splits at its first '=' only, so a value may
			// contain '=' but not ','.
			String[] oriprops = propstr.split(",");
			ArrayList props = new ArrayList();
			for (int i = 0; i < oriprops.length; i++) {
				String[] keyvalue = oriprops[i].split("=", 2);
				if (keyvalue.length > 0) {
					if (keyvalue.length == 1) {
						props.add(new NameValue(keyvalue[0], ""));
					}
					if (keyvalue.length == 2)
						props.add(new NameValue(keyvalue[0], keyvalue[1]));
				}
			}
			para.setParameter("props", props);
			// The set request goes out once and its reply is the result. A null reply from the
			// agent makes the log line throw, and the method then returns false.
			obj = AgentClient.send("localhost", para);
			DefaultLogger.logN("return object class" + obj.getClass().getName());
			return (Boolean) obj;

		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}

		return false;
	}

	/**
	 * Each level adds one tab of indentation and recurses into children; a null array prints
	 * nothing.
	 */
	private void printTree(NameValue[] nvar, int tab) {
		String s = "";
		for (int i = 0; i < tab; i++)
			s += "\t";
		if (nvar != null)
			for (int j = 0; j < nvar.length; j++) {
				NameValue nv = nvar[j];

				DefaultLogger.logN(s + nv.name + ":" + nv.value);
				if (nv.children != null)
					printTree(nv.children, tab + 1);
			}
	}
}
