/*
 * Maps the x position of a single header click to a view column, then to a model column, and asks
 * the TableSorter to sort by it, ascending unless Shift is held.
 */
package com.galtetia.util.gui;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * 테이블 헤더를 클릭하면 해당 열로 정렬한다. Shift 클릭은 내림차순.
 */
final class HeaderClickListener extends MouseAdapter {
	private JTable table;
	private TableSorter sorter;
	
	HeaderClickListener(TableSorter sorter, JTable table, TableSorter tableSorter) {
		this.table = table;
		this.sorter = tableSorter;
	}
	
	@Override
	public final void mouseClicked(MouseEvent e) {
		TableColumnModel columnModel = table.getColumnModel();
		int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		int column = table.convertColumnIndexToModel(viewColumn);
	
		// Index -1 means the click hit no column. A double click reports a count of 2, so it is
		// skipped.
		if (e.getClickCount() == 1 && column != -1) {
			System.out.println("Sorting ...");
			int shiftPressed = e.getModifiers() & InputEvent.SHIFT_MASK;
			boolean ascending = (shiftPressed == 0);
	
			sorter.sortByColumn(column, ascending);
		}
	}
}
