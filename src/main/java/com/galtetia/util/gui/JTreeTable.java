package com.galtetia.util.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * A simple JTreeTable component, using a JTree as a renderer (and editor)
 * for the cells in a particular column in the JTable.
 */

public class JTreeTable extends JTable {
	private static final long serialVersionUID = 6112393802599473051L;
	/** A subclass of JTree. */
    protected TreeTableCellRenderer tree;
    
    public JTreeTable(TreeTableModel treeTableModel) {
	super();

	// Create the tree. It will be used as a renderer and editor. 
	tree = new TreeTableCellRenderer(this, treeTableModel);
	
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

    public static class TreeTableCellRenderer extends JTree
      implements TableCellRenderer
    {
      private static final long serialVersionUID = 851317882744332668L;

      /** Last table/tree row asked to renderer. */
      protected int visibleRow;

      public TreeTableCellRenderer(final JTreeTable treeTable,
          TreeModel model)
      {
        super(model);
        this.treeTable = treeTable;
      }

      /** TreeCellRenderer method. Overridden to update the visible row. */
      public Component getTableCellRendererComponent(JTable a_table, Object a_value,
          boolean a_selected, boolean a_hasFocus, int a_row, int a_column)
      {
        if (a_selected) {
          setBackground(a_table.getSelectionBackground());
        } else {
          setBackground(a_table.getBackground());
        }

        // The row is remembered here so that paint can shift the whole tree onto that single row.
        visibleRow = a_row;

        return this;
      }

      /**
       * Shifts the graphics so that only the visible row of the tree is drawn.
       */
      public void paint(Graphics g)
      {
        // Example: with a row height of 16 and visibleRow 3, drawing starts 48 pixels up, so row 3
        // lands at the top of the cell.
        g.translate(0, -visibleRow * getRowHeight());
        super.paint(g);
      }

      /**
       * This is overridden to set the height to match that of the JTable.
       */
      public void setBounds(int x, int y, int w, int h)
      {
        // The requested y and h are ignored. The tree always spans the whole table height, so every
        // row exists when it is translated.
        super.setBounds(x, 0, w, this.treeTable.getHeight());
      }

      final JTreeTable treeTable;
    }
}
