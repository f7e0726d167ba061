// Stand-in for an SAP application server and its RFC gateway, the systems behind JCo destinations.
// A system comes up in the JVM the first time a destination reaches its jco.client.ashost/sysnr,
// with its function library read from the file named by the system property jco.standin.functions
// (default config/sap-functions.txt; the file says its own form). It answers each call from the
// call's own values: every export parameter takes the import or table parameter of the same
// name; tables come back as sent. RFC_FUNCTION_SEARCH lists the library. Every call is kept in
// getReceivedCalls(). Server programs (server.JCoServer) register at the gateway under
// gwhost/gwserv/progid and receive the calls sent to them (jco.client.tpname).
package com.sap.conn.jco;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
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
	private static final String FUNCTIONS = "jco.standin.functions";

	final Map<String, JCoFunctionTemplate> library = new LinkedHashMap<String, JCoFunctionTemplate>();
	private final Map<String, String[]> groups = new HashMap<String, String[]>();
	final JCoRepository repository = new JCoRepository("SYSTEM", library);
	private final List<JCoFunction> received = new ArrayList<JCoFunction>();
	private final Set<String> tids = new HashSet<String>();

	private StandInSystem(String file) throws Exception {
		JCoListMetaData in = JCo.createListMetaData("IMPORT"), row = JCo.createListMetaData("RFCFUNC"),
				tab = JCo.createListMetaData("TABLES");
		in.add("FUNCNAME", JCoMetaData.TYPE_CHAR, 30, 60, 0, null, null, 0, null, null);
		in.add("GROUPNAME", JCoMetaData.TYPE_CHAR, 26, 52, 0, null, null, 0, null, null);
		in.add("LANGUAGE", JCoMetaData.TYPE_CHAR, 1, 2, 0, null, null, 0, null, null);
		for (String f : new String[] { "FUNCNAME", "GROUPNAME", "APPL", "HOST", "STEXT" })
			row.add(f, JCoMetaData.TYPE_CHAR, 74, 148, 0, null, null, 0, null, null);
		tab.add("FUNCTIONS", JCoMetaData.TYPE_TABLE, 0, 0, 0, null, null, 0, row, null);
		library.put(SEARCH, JCo.createFunctionTemplate(SEARCH, in, null, null, tab, null));
		// "function NAME GROUP text" opens a function; "import|export|tables FIELD[.SUBFIELD] TYPE [length]"
		// adds a field to it (SUBFIELD: a field of the structure or table row FIELD)
		String name = null;
		JCoListMetaData[] lists = null;
		for (String line : Files.readAllLines(Paths.get(file))) {
			String[] w = line.trim().split("\\s+", 4);
			if (w[0].isEmpty() || w[0].startsWith("#")) continue;
			if (w[0].equals("function")) {
				addFunction(name, lists);
				name = w[1];
				lists = new JCoListMetaData[] { JCo.createListMetaData("IMPORT"), JCo.createListMetaData("EXPORT"), JCo.createListMetaData("TABLES") };
				groups.put(name, new String[] { w[2], w.length > 3 ? w[3] : "" });
				continue;
			}
			JCoListMetaData meta = lists[Arrays.asList("import", "export", "tables").indexOf(w[0])];
			String[] path = w[1].split("\\.");
			for (int i = 0; i < path.length - 1; i++) meta = meta.complex.get(meta.indexOf(path[i]));
			int type = JCoMetaData.class.getField("TYPE_" + w[2]).getInt(null), length = w.length > 3 ? Integer.parseInt(w[3]) : 0;
			String field = path[path.length - 1];
			boolean complex = type == JCoMetaData.TYPE_STRUCTURE || type == JCoMetaData.TYPE_TABLE;
			meta.add(field, type, length, 2 * length, 0, null, null, 0, complex ? JCo.createListMetaData(field) : null, null);
		}
		addFunction(name, lists);
	}

	/** a parameter list without fields is none */
	private void addFunction(String name, JCoListMetaData[] l) {
		if (name != null) library.put(name, JCo.createFunctionTemplate(name, l[0].names.isEmpty() ? null : l[0],
				l[1].names.isEmpty() ? null : l[1], null, l[2].names.isEmpty() ? null : l[2], null));
	}

	/** the system reached at host and system number, started with the library of the functions file */
	public static synchronized StandInSystem start(String host, String sysnr) throws JCoException {
		StandInSystem s = SYSTEMS.get(host + "/" + sysnr);
		String file = System.getProperty(FUNCTIONS, "config/sap-functions.txt");
		try {
			if (s == null) SYSTEMS.put(host + "/" + sysnr, s = new StandInSystem(file));
		} catch (Exception e) {
			throw new JCoException("no SAP system at " + host + " " + sysnr + ": functions file " + file + ": " + e, e);
		}
		return s;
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
