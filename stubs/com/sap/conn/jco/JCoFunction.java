// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoFunction): one call of a function with its own import,
// export and table parameter values; execute hands it to the system (or registered server program)
// behind the destination.
package com.sap.conn.jco;

public class JCoFunction {
	private final JCoFunctionTemplate template;
	private final JCoParameterList imports, exports, tables;

	JCoFunction(JCoFunctionTemplate template) {
		this.template = template;
		imports = list(template.imports);
		exports = list(template.exports);
		tables = list(template.tables);
	}

	private static JCoParameterList list(JCoListMetaData meta) {
		return meta == null ? null : new JCoParameterList(meta);
	}

	public String getName() {
		return template.name;
	}

	public JCoParameterList getImportParameterList() {
		return imports;
	}

	public JCoParameterList getExportParameterList() {
		return exports;
	}

	public JCoParameterList getTableParameterList() {
		return tables;
	}

	public AbapException[] getExceptionList() {
		return template.exceptions;
	}

	public void execute(JCoDestination destination) throws JCoException {
		destination.execute(this, null);
	}

	/** transactional RFC: the call runs once per transaction id */
	public void execute(JCoDestination destination, String tid) throws JCoException {
		destination.execute(this, tid);
	}
}
