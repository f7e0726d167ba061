// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoTable): rows of one layout with a row cursor; the
// record methods read and write the current row.
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.List;

public class JCoTable extends JCoRecord {
	private final List<Object[]> rows = new ArrayList<Object[]>();
	private int row = -1;

	JCoTable(JCoListMetaData meta) {
		super(meta);
	}

	Object[] values() {
		if (row < 0 || row >= rows.size()) throw new IllegalStateException("table " + meta.name + " has no current row");
		return rows.get(row);
	}

	public void appendRow() {
		rows.add(newRow());
		row = rows.size() - 1;
	}

	public int getNumRows() {
		return rows.size();
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void firstRow() {
		row = 0;
	}

	public boolean nextRow() {
		if (row + 1 >= rows.size()) return false;
		row++;
		return true;
	}

	public void clear() {
		rows.clear();
		row = -1;
	}
}
