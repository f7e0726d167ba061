// Stand-in for an SAP application server and its RFC gateway, the systems behind JCo destinations.
// A system holds a function library (the interfaces a test or tool registers) and answers each call
// from the call's own values: every export parameter takes the import or table parameter of the same
// name; tables come back as sent. RFC_FUNCTION_SEARCH lists the library. Every call is kept in
// getReceivedCalls(). Server programs (server.JCoServer) register at the gateway under
// gwhost/gwserv/progid and receive the calls sent to them (jco.client.tpname).
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInSystem {
	private static final Map<String, StandInSystem> SYSTEMS = new HashMap<String, StandInSystem>();
	private static final Map<String, Object> PROGRAMS = new HashMap<String, Object>();
	private static final String SEARCH = "RFC_FUNCTION_SEARCH";

	final Map<String, JCoFunctionTemplate> library = new LinkedHashMap<String, JCoFunctionTemplate>();
	private final Map<String, String[]> groups = new HashMap<String, String[]>();
	final JCoRepository repository = new JCoRepository("SYSTEM", library);
	private final List<JCoFunction> received = new ArrayList<JCoFunction>();
	private final Set<String> tids = new HashSet<String>();

	private StandInSystem() {
		JCoListMetaData in = JCo.createListMetaData("IMPORT"), row = JCo.createListMetaData("RFCFUNC"),
				tab = JCo.createListMetaData("TABLES");
		in.add("FUNCNAME", JCoMetaData.TYPE_CHAR, 30, 60, 0, null, null, 0, null, null);
		in.add("GROUPNAME", JCoMetaData.TYPE_CHAR, 26, 52, 0, null, null, 0, null, null);
		in.add("LANGUAGE", JCoMetaData.TYPE_CHAR, 1, 2, 0, null, null, 0, null, null);
		for (String f : new String[] { "FUNCNAME", "GROUPNAME", "APPL", "HOST", "STEXT" })
			row.add(f, JCoMetaData.TYPE_CHAR, 74, 148, 0, null, null, 0, null, null);
		tab.add("FUNCTIONS", JCoMetaData.TYPE_TABLE, 0, 0, 0, null, null, 0, row, null);
		library.put(SEARCH, JCo.createFunctionTemplate(SEARCH, in, null, null, tab, null));
	}

	/** starts (or returns) the system reached at host and system number */
	public static synchronized StandInSystem start(String host, String sysnr) {
		StandInSystem s = SYSTEMS.get(host + "/" + sysnr);
		if (s == null) SYSTEMS.put(host + "/" + sysnr, s = new StandInSystem());
		return s;
	}

	static synchronized StandInSystem at(String host, String sysnr) {
		return SYSTEMS.get(host + "/" + sysnr);
	}

	/** registers a function in the system's library under a function group */
	public void addFunction(JCoFunctionTemplate template, String group, String text) {
		synchronized (library) {
			library.put(template.getName(), template);
			groups.put(template.getName(), new String[] { group, text });
		}
	}

	public List<JCoFunction> getReceivedCalls() {
		synchronized (received) {
			return new ArrayList<JCoFunction>(received);
		}
	}

	public static synchronized void registerProgram(String gwhost, String gwserv, String progid, Object server) {
		if (server == null) PROGRAMS.remove(gwhost + "/" + gwserv + "/" + progid);
		else PROGRAMS.put(gwhost + "/" + gwserv + "/" + progid, server);
	}

	static synchronized com.sap.conn.jco.server.JCoServer program(String gwhost, String gwserv, String progid) {
		return (com.sap.conn.jco.server.JCoServer) PROGRAMS.get(gwhost + "/" + gwserv + "/" + progid);
	}

	void call(JCoFunction f, String tid) throws JCoException {
		synchronized (library) {
			if (!library.containsKey(f.getName())) throw new AbapException("FU_NOT_FOUND", "function " + f.getName() + " not found");
		}
		synchronized (tids) {
			if (tid != null && !tids.add(tid)) return; // a transaction runs once
		}
		if (f.getName().equals(SEARCH)) search(f);
		else if (f.getExportParameterList() != null)
			for (JCoField out : f.getExportParameterList()) {
				JCoField in = find(f.getImportParameterList(), out.getName());
				if (in == null) in = find(f.getTableParameterList(), out.getName());
				if (in != null) copy(in, out);
			}
		synchronized (received) {
			received.add(f);
		}
	}

	private static JCoField find(JCoParameterList list, String name) {
		if (list != null) for (JCoField f : list) if (f.getName().equals(name)) return f;
		return null;
	}

	private static void copy(JCoField from, JCoField to) {
		if (from.isTable() && to.isTable()) {
			JCoTable src = from.getTable(), dst = to.getTable();
			dst.clear();
			for (int r = 0; r < src.getNumRows(); r++) {
				src.setRow(r);
				dst.appendRow();
				copyRecord(src, dst);
			}
		} else if (from.isStructure() && to.isStructure()) copyRecord(from.getStructure(), to.getStructure());
		else if (!from.isTable() && !from.isStructure() && !to.isTable() && !to.isStructure()) to.setValue(from.getValue());
	}

	private static void copyRecord(JCoRecord src, JCoRecord dst) {
		for (JCoField out : dst) {
			JCoField in = find0(src, out.getName());
			if (in != null) copy(in, out);
		}
	}

	private static JCoField find0(JCoRecord r, String name) {
		for (JCoField f : r) if (f.getName().equals(name)) return f;
		return null;
	}

	/** RFC_FUNCTION_SEARCH: the library's functions matching FUNCNAME and GROUPNAME (with * wildcards) */
	private void search(JCoFunction f) {
		String name = f.getImportParameterList().getString("FUNCNAME"), group = f.getImportParameterList().getString("GROUPNAME");
		JCoTable out = f.getTableParameterList().getTable("FUNCTIONS");
		out.clear();
		synchronized (library) {
			for (String fn : library.keySet()) {
				String[] g = groups.containsKey(fn) ? groups.get(fn) : new String[] { "", "" };
				if (!matches(name, fn) || !matches(group, g[0])) continue;
				out.appendRow();
				out.setValue("FUNCNAME", fn);
				out.setValue("GROUPNAME", g[0]);
				out.setValue("STEXT", g[1]);
			}
		}
	}

	private static boolean matches(String pattern, String value) {
		if (pattern == null || pattern.trim().length() == 0) return true;
		StringBuilder re = new StringBuilder();
		for (String part : pattern.trim().split("\\*", -1)) re.append(re.length() > 0 ? ".*" : "").append(java.util.regex.Pattern.quote(part));
		return value != null && value.matches(re.toString());
	}
}
