package com.galtetia.util.gui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeModel;

public class JTreeTable$TreeTableCellRenderer extends JTree
  implements TableCellRenderer
{
  private static final long serialVersionUID = 851317882744332668L;

  /** Last table/tree row asked to renderer. */
  protected int visibleRow;

  public JTreeTable$TreeTableCellRenderer(final JTreeTable treeTable,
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
