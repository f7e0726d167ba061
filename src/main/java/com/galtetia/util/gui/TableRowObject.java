package com.galtetia.util.gui;

import java.io.Serializable;

/**
 * Represents a row in a table compatible with swing
 * and gives a generic non persistent storage:
 * index -> column name and index -> column value
 */
public class TableRowObject implements Serializable{
	/*column name at index */
	private String columns[];
	/* Value in column at index */
	private Object row[];
	/*indice contain the associated Values */
	private int indice[]; 
	/*user object to store any associated object (must be Serializable for the row to serialize)*/
	private Object userObject;
	public TableRowObject()
	{
		
	}
	public Object getValueAt(int columnIndex){
		// A column that was never set reads as null.
		return row == null || columnIndex >= row.length ? null : row[columnIndex];
	}
        public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}
    /**
     * Sets the value at <code>columnIndex</code>
     * @param value Object to setAt
     * @param columnIndex column Index Where To set.
     * @see TableAdapter
     */
        public void setValueAt(Object value,int columnIndex) {
            // row grows to hold columnIndex; no type check is done.
            if (row == null || columnIndex >= row.length)
                row = java.util.Arrays.copyOf(row == null ? new Object[0] : row, columnIndex + 1);
            row[columnIndex] = value;
	
	}
}
