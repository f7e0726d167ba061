package com.galtetia.util.gui;

import java.util.Date;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Table model that shows the rows of the wrapped model in a sorted order. The wrapped model's
 * rows are not moved; indexes maps each shown row to a row of the wrapped model.
 */
public class TableSorter extends TableMap {
	private static final long serialVersionUID = 5133094467316713412L;
	private int[] indexes = new int[0];
	private int sortColumn = -1;
	private boolean ascending = true;

	public TableSorter() {
	}

	@Override
	public void setModel(TableModel model) {
		super.setModel(model);
		reallocateIndexes();
	}

	@Override
	public Object getValueAt(int row, int column) {
		checkModel();
		return model.getValueAt(indexes[row], column);
	}

	@Override
	public void setValueAt(Object aValue, int row, int column) {
		checkModel();
		model.setValueAt(aValue, indexes[row], column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		checkModel();
		return model.isCellEditable(indexes[row], column);
	}

	/**
	 * Rows added or removed in the wrapped model reset the order to the model's own; the last
	 * sort is then applied again.
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
		reallocateIndexes();
		if (sortColumn != -1) {
			sort();
		}
		fireTableChanged(new TableModelEvent(this));
	}

	public void sortByColumn(int column, boolean ascending) {
		this.sortColumn = column;
		this.ascending = ascending;
		checkModel();
		sort();
		fireTableChanged(new TableModelEvent(this));
	}

	/**
	 * Sorts the table when its header is clicked: a click sorts ascending, a shift click
	 * descending.
	 */
	public void addMouseListenerToHeaderInTable(JTable table) {
		table.setColumnSelectionAllowed(false);
		JTableHeader header = table.getTableHeader();
		header.addMouseListener(new HeaderClickListener(this, table, this));
	}

	private void reallocateIndexes() {
		int rowCount = (model == null) ? 0 : model.getRowCount();
		indexes = new int[rowCount];
		for (int row = 0; row < rowCount; row++) {
			indexes[row] = row;
		}
	}

	/**
	 * A model whose row count changed without an event gets a fresh index map.
	 */
	private void checkModel() {
		if (indexes.length != model.getRowCount()) {
			reallocateIndexes();
		}
	}

	private void sort() {
		MergeSort rowSorter = new MergeSort() {
			@Override
			public int compareElementsAt(int indexA, int indexB) {
				int result = compareRowsByColumn(((Integer) toSort[indexA]).intValue(),
						((Integer) toSort[indexB]).intValue(), sortColumn);
				return ascending ? result : -result;
			}
		};
		Integer[] rows = new Integer[indexes.length];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = Integer.valueOf(indexes[i]);
		}
		rowSorter.sort(rows);
		for (int i = 0; i < rows.length; i++) {
			indexes[i] = rows[i].intValue();
		}
	}

	/**
	 * Compares two rows of the wrapped model in one column. Nulls come first; numbers, dates and
	 * booleans compare by value, anything else by its text.
	 */
	private int compareRowsByColumn(int row1, int row2, int column) {
		Object o1 = model.getValueAt(row1, column);
		Object o2 = model.getValueAt(row2, column);
		if (o1 == null && o2 == null) {
			return 0;
		} else if (o1 == null) {
			return -1;
		} else if (o2 == null) {
			return 1;
		}
		if (o1 instanceof Number && o2 instanceof Number) {
			return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
		} else if (o1 instanceof Date && o2 instanceof Date) {
			return ((Date) o1).compareTo((Date) o2);
		} else if (o1 instanceof Boolean && o2 instanceof Boolean) {
			return ((Boolean) o1).compareTo((Boolean) o2);
		}
		return o1.toString().compareTo(o2.toString());
	}
}
