package com.galtetia.util.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JTable;

import org.junit.Test;

/**
 * A sortable table from LookAndFeelHelper and the file-system JTreeTable of TreeTableExample.
 */
public class TreeTableAndSorterTest {

	@Test
	public void sortsTableAndSyncsTreeTable() throws Exception {
		JTable table = LookAndFeelHelper.createTable(new String[] { "name", "size" });
		LookAndFeelHelper.appendRow(table, new Object[] { "b", Integer.valueOf(10) });
		LookAndFeelHelper.appendRow(table, new Object[] { "a", Integer.valueOf(2) });
		LookAndFeelHelper.appendRow(table, new Object[] { "c", Integer.valueOf(7) });
		TableSorter sorter = (TableSorter) table.getModel();

		sorter.sortByColumn(1, true);
		assertEquals("a", table.getValueAt(0, 0));
		assertEquals("b", table.getValueAt(2, 0));
		sorter.sortByColumn(0, false);
		assertEquals("c", table.getValueAt(0, 0));
		// A row added later is placed by the last sort.
		LookAndFeelHelper.appendRow(table, new Object[] { "d", Integer.valueOf(1) });
		assertEquals("d", table.getValueAt(0, 0));
		assertEquals(4, table.getRowCount());

		JTreeTable treeTable = new JTreeTable(new SampleTreeTableModel());
		String[] names = new File(File.separator).list();
		assertEquals(1 + names.length, treeTable.getRowCount());
		treeTable.tree.collapseRow(0);
		assertEquals(1, treeTable.getRowCount());
		treeTable.tree.expandRow(0);
		String first = treeTable.getValueAt(1, 0).toString();
		String second = treeTable.getValueAt(2, 0).toString();
		assertTrue(first + " < " + second, first.compareTo(second) < 0);

		treeTable.setRowSelectionInterval(2, 2);
		assertEquals(second, treeTable.tree.getSelectionPath().getLastPathComponent().toString());
	}
}
