/*
 * Table cell editor that shows a centred check box for a tree-table row and lets it be toggled
 * only for rows whose node in column 0 has type Double. getTableCellEditorComponent styles and
 * enables the box, and isCellEditable decides editability from the row under the mouse or the
 * selected row. stopCellEditing writes the box state into the node's autoIncrement field and sets
 * the stopped flag that shouldSelectCell returns. Listener registration keeps nothing, so no
 * editing events are sent, and the node is updated by the direct write in stopCellEditing.
 */
package com.galtetia.util.data;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.util.gui.JTreeTable;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

final class CheckBoxCellEditor extends JCheckBox implements TableCellEditor {
    /**
     * Fallback table for events that do not come from a JTreeTable, and the table whose selected
     * row stopCellEditing reads.
     */
    private JTreeTable treeTable = null;
    /**
     * Set by stopCellEditing and cleared by isCellEditable when the row's node is null;
     * shouldSelectCell returns it.
     */
    private boolean stopped = false;

    public CheckBoxCellEditor(JTreeTable treeTable) {
        super();
        this.setHorizontalAlignment(CENTER);
        this.treeTable = treeTable;
    }

    public void addCellEditorListener(CellEditorListener listener) {

    }

    public void cancelCellEditing() {

    }

    public Object getCellEditorValue() {

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("getCellEditorValue(). return " + this.isSelected());
        }

        // Reports the check box state as a Boolean, read without consulting any node.
        return new Boolean(this.isSelected());
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {


        // The cast requires column 0 to yield the row's ComplexNameValue, as
        // ComplexNameValueTreeTableModel.getValueAt returns for column 0.
        ComplexNameValue treeNode = (ComplexNameValue) table.getValueAt(row, 0);

        if (isSelected) {
            setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }


        // A null node leaves the enabled state from the previous use of this editor in place.
        if (treeNode != null) {
            if (treeNode.type == Double.class) {

                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV("cell editor : [" + row + "][" + col + "]" + treeNode.name);
                }

                super.setEnabled(true);
            } else {
                super.setEnabled(false);
            }
        }

        return this;
    }

    public boolean isCellEditable(EventObject anEvent) {
        // A null event, or one from another source, falls back to the table given at construction.
        JTreeTable treeTable = (anEvent != null && anEvent.getSource() instanceof JTreeTable)
                ? (JTreeTable) anEvent.getSource() : this.treeTable;
        // Editability is decided from the row under a mouse event, otherwise from the currently
        // selected row.
        int row = treeTable.getSelectedRow();
        if (anEvent instanceof MouseEvent) {
            row = treeTable.rowAtPoint(((MouseEvent) anEvent).getPoint());
        }
        // No row under the point, or no selection, gives -1 and refuses editing.
        if (row < 0) {
            return false;
        }
        ComplexNameValue cnv = (ComplexNameValue) (treeTable.getValueAt(row, 0));

        if (cnv != null) {
            if (cnv.type != Double.class) {
                if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                    DefaultLogger.logT("isCellEditable(). type is not double class");
                }

                return false;
            } else {
                return true;
            }
        }

        // Reached only when the row's node is null: the flag is cleared, so this returns true and
        // shouldSelectCell returns false until the next stopCellEditing.
        stopped = false;

        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("isCellEditable()." + stopped + " " + (cnv == null ? "null" : cnv.name));
        }

        return stopped ? false : true;
    }

    public void removeCellEditorListener(CellEditorListener listener) {

    }

    public boolean shouldSelectCell(EventObject anEvent) {

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("shouldSelectCell()." + stopped + " " + anEvent.getSource().toString());
        }

        return stopped;

    }

    public boolean stopCellEditing() {
        // Uses the selected row of the constructor's table, not the table that started the edit.
        int row = treeTable.getSelectedRow();
        ComplexNameValue cnv = (ComplexNameValue) (treeTable.getValueAt(row, 0));

        if (cnv != null) {
            if (cnv.type == Double.class) {
                // Nodes of other types keep their autoIncrement value unchanged.
                cnv.autoIncrement = this.isSelected();
            }
        }

        stopped = true;

        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("stopCellEditing()." + stopped + " " + cnv.name);
        }

        return stopped;
    }
}
