package com.galtetia.util.gui;

import javax.swing.tree.DefaultTreeSelectionModel;

/**
 * A TreeSelectionModel that keeps the selection in synch with those of
 * a JTable.
 *
 */
final class TreeSelectionBlocker extends DefaultTreeSelectionModel {
	private JTreeTable table;
	
	TreeSelectionBlocker(JTreeTable table) {
    	super();
    	this.table = table;
    	// The table uses the list selection model that this tree model keeps in step with its
    	// rows.
    	table.setSelectionModel(listSelectionModel);
    }
	
}
