package com.galtetia.util.gui;

import java.awt.Dimension;

import javax.swing.JTable;

/**
 * A simple JTreeTable component, using a JTree as a renderer (and editor)
 * for the cells in a particular column in the JTable.
 */

public class JTreeTable extends JTable {
	private static final long serialVersionUID = 6112393802599473051L;
	/** A subclass of JTree. */
    protected JTreeTable$TreeTableCellRenderer tree;
    
    public JTreeTable(TreeTableModel treeTableModel) {
	super();

	// Create the tree. It will be used as a renderer and editor. 
	tree = new JTreeTable$TreeTableCellRenderer(this, treeTableModel);
	
	// Install a tableModel representing the visible rows in the tree. 
	super.setModel(new TreeTableModelAdapter(treeTableModel, tree));

	// Give the tree a selection model tied to this table. 
	tree.setSelectionModel(new ListToTreeSelectionModelWrapper(this));
	
	// Make the tree and table row heights the same. 
	tree.setRowHeight(getRowHeight());
		
	// Install the tree editor renderer and editor. 
	setDefaultRenderer(TreeTableModel.class, tree);
	setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor(this) );

	setShowGrid(false);
	// Zero spacing and no grid keep each tree row aligned with its table row when the tree is
	// shifted and painted.
	setIntercellSpacing(new Dimension(0, 0));
    }
    
    /* Workaround for BasicTableUI anomaly. Make sure the UI never tries to  
     * resize the editor. The UI currently uses different techniques to   
     * paint the renderers and editors and overriding setBounds() below  
     * is not the right thing to do for an editor. Returning -1 for the  
     * editing row in this case, ensures the editor is never painted. 
     */
    @Override	
	public int getEditingRow() {
		// Example: while the tree column is being edited this returns -1 instead of the edited
		// row, so the UI never paints that editor.
		return (getColumnClass(editingColumn) == TreeTableModel.class) ? -1 : editingRow;
    }
}
