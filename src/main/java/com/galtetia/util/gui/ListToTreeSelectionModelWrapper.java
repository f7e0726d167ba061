package com.galtetia.util.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * A TreeSelectionModel that keeps the selection in synch with those of
 * a JTable.
 *
 */
final class ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel implements ListSelectionListener {
	private JTreeTable table;
	/** Set while one model updates the other, so the change is not sent back. */
	private boolean updatingListSelectionModel;
	
	ListToTreeSelectionModelWrapper(JTreeTable table) {
    	super();
    	this.table = table;
    	// The table uses the list selection model that this tree model keeps in step with its
    	// rows.
    	table.setSelectionModel(listSelectionModel);
    	listSelectionModel.addListSelectionListener(this);
    }

	/**
	 * The tree resets the row selection from its paths; the list model must not echo it back.
	 */
	@Override
	public void resetRowSelection() {
		if (!updatingListSelectionModel) {
			updatingListSelectionModel = true;
			try {
				super.resetRowSelection();
			} finally {
				updatingListSelectionModel = false;
			}
		}
	}

	/**
	 * Selects in the tree the paths of the rows selected in the table.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (!updatingListSelectionModel) {
			updatingListSelectionModel = true;
			try {
				int min = listSelectionModel.getMinSelectionIndex();
				int max = listSelectionModel.getMaxSelectionIndex();
				clearSelection();
				for (int row = min; min != -1 && row <= max; row++) {
					if (listSelectionModel.isSelectedIndex(row)) {
						TreePath path = table.tree.getPathForRow(row);
						if (path != null) {
							addSelectionPath(path);
						}
					}
				}
			} finally {
				updatingListSelectionModel = false;
			}
		}
	}
}
