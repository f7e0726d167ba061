package com.galtetia.util.gui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A CellEditor that returns the affected Component directly from the
 * TreeTable delegate tree.
 */
public final class TreeTableCellEditor extends BaseCellEditor implements TableCellEditor {
	private JTreeTable table;

	public TreeTableCellEditor(JTreeTable table) {
		super();
		this.table = table;
	}

	public final Component getTableCellEditorComponent(JTable table, Object value,
							  					    	boolean isSelected,
							  					    	int row, int column) {
		// Value, row and column are ignored. Every cell edits through the one tree held by the
		// owning JTreeTable.
		return this.table.tree;
	}
}
