/*
 * Wraps another table model: reads and writes go straight to it, and once setModel registers this
 * map as a listener, each change event from that model is re-fired to this map's own listeners.
 * Until setModel is called, only the row and column counts work, both reporting zero; other calls
 * that reach the model throw.
 */
package com.galtetia.util.gui;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Table model that delegates to another model and forwards its change events.
 */
public class TableMap extends AbstractTableModel implements TableModelListener{
	/**
     * The wrapped model
     */
    protected TableModel model;
    private static final long serialVersionUID = 192049139025083449L;
    public TableMap() {}
    public Class getColumnClass(int column) {
            return model.getColumnClass(column);
    }
    public int getColumnCount() {
            // A null model reports zero, so a table can be built on the map before setModel.
            return (model == null) ? 0 : model.getColumnCount();
    }
    public String getColumnName(int column) {
            return model.getColumnName(column);
    }   
    public TableModel getModel() {
            return model;
    }
    public int getRowCount() {
            return (model == null) ? 0 : model.getRowCount();
    }
    public Object getValueAt(int row, int column) {
            return model.getValueAt(row, column);
    }
    public boolean isCellEditable(int row, int column) {
            return model.isCellEditable(row, column);
    }     
    
    public void setModel(TableModel model) {
            this.model = model;
    // Without this registration tableChanged is never called, and views of the map stop refreshing
    // when the wrapped model changes.
    this.model.addTableModelListener(this);
    }
    
   
    public void setValueAt(Object aValue, int row, int column) {
            model.setValueAt(aValue, row, column);
    }
    /**
     * Forwards change events of the wrapped model.
     */
    public void tableChanged(TableModelEvent e) {
            fireTableChanged(e);
    }

}
