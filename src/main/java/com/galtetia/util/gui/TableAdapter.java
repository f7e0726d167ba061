package com.galtetia.util.gui;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/** Table model (JTable) backed by a Vector of row Vectors.
 * Adds rows / changes cells and rows / removes rows.
 */

public class TableAdapter extends AbstractTableModel{
	/**
	 * 
	 */
	private static final long serialVersionUID = -1725440157396043876L;
	/**
	 * Not read by any method here; editability is kept per column in editableColumns.
	 */
	int editableColumn=-1;
	Vector rows = new Vector();
	String columnNames[];
	/**
	 * Null when built with the no-argument constructor, so setEditableColumn then throws and
	 * isCellEditable treats every column as read-only.
	 */
	boolean[] editableColumns;

	public TableAdapter() {}

	public  TableAdapter(String[] CNames ){
		columnNames=CNames;
		// Every column starts read-only; setEditableColumn turns single columns on.
		editableColumns=new boolean[CNames.length];
	}
        public void addData ( Vector data )	{
                // New data goes to the top, so the inserted range is always row 0.
                rows.add( 0 , data );
		fireTableRowsInserted( 0, 0 );
	}
	//add the row
        public void addRow(Vector row) {
            	rows.add(row);
		this.fireTableRowsInserted(rows.size()-1,
			rows.size()-1);
	}
        //add the rows at the index position
        public void addRow (Vector row, int index) {
            	rows.insertElementAt(row, index);
		this.fireTableRowsInserted(index, index);
	}
        //add the rows to the Row Vector
       	public void addRows(Vector newRows) {
            int first = rows.size();
            Enumeration enr = newRows.elements();
            while (enr.hasMoreElements()) {
                rows.add(enr.nextElement());
            }
            // The whole appended range is reported; an empty newRows fires nothing.
            if (rows.size() > first)
            	this.fireTableRowsInserted(first, rows.size()-1);
	}
    //add the rows at the beginning if the 2nd value is true 
    //otherwise at the end of the collection
	public void addRows(Vector newRows,boolean posistion) {
        int first = rows.size();
        int k = 0;
        Enumeration enr = newRows.elements();
            while (enr.hasMoreElements()) {
                if(posistion==true)
                	rows.add(k++,enr.nextElement());
                else
                	rows.add(enr.nextElement());
            }
            // Prepended rows keep the batch order at the top; the whole inserted range is reported.
            if(rows.size() == first)
            	return;
            if(posistion==true)
            	this.fireTableRowsInserted(0,rows.size()-first-1);
            else
            	this.fireTableRowsInserted(first,
    			rows.size()-1);
    }
  
        public void changeCellByName(String name, int column,Object content) {
            int i;
	    for ( i = 0; i < rows.size(); i++ ) {
		String rowName = ( String ) this.getValueAt( i, column );
		if ( rowName.equals(name) ) {
			setValueAt(content, i, column );
			break;
		}
	    }
            // After a match the break leaves i on the changed row; with no match i equals the
            // row count and nothing is fired.
            if (i < rows.size())
            	this.fireTableCellUpdated(i, column);
        }
        public void changeRowByIndex(Vector row,int index) {
		rows.setElementAt(row,index);
		this.fireTableRowsUpdated(index,index);
        }
	public void changeRowsByName(String rowSet[], int column, Object content ){
		for ( int i = 0; i < rowSet.length; i++ ){
			for ( int j = 0; j < rows.size(); j++ ){
				// The row is matched on column 0 regardless of the column being written, and every
				// match is updated, not just the first.
				String rowName = ( String ) this.getValueAt( j, 0 );
				if ( rowName.equals(rowSet[i]) ){
					
					setValueAt(content, j, column );
					this.fireTableCellUpdated(j, column);
				}
			}
		}
	}
        public void chgData(Vector data) {
            // The Enumeration is dropped on return, so removing and reinserting at i during the
            // walk is not read past.
            Enumeration enr = rows.elements();
            int i=0;
            while(enr.hasMoreElements()) {
                Vector row = (Vector)enr.nextElement();
                String name = (String)row.get(0);
                String dataName = (String)data.get(0);
                // Matching is by the String in column 0; a null name there throws.
                if(name.equals(dataName)) {
                    rows.removeElementAt(i);
                    rows.insertElementAt(data, i);
                    this.fireTableRowsUpdated(i, i);
                    return;
                }
                i++;
            }
        }
	
        public Class getColumnClass(int col) {
		// The type comes from row 0; an empty table or a null first cell gives Object.
		if (rows.isEmpty()) return Object.class;
		Object content = this.getValueAt(0,col);
		return content == null ? Object.class : content.getClass();
	}
	public int getColumnCount() {
		return columnNames.length;
	}
	//return the column name by index
        public String getColumnName(int col) {
		String cName = columnNames[col];
		if(cName != null) {
			return cName;
		}
		return "";
	}
        /**
         * return the object at the index
         * @param index
         * @return 
         */
        public Object getRow(int index) {
		return rows.elementAt(index);
	}
	//return the model row count
        public int getRowCount() {
		return rows.size();
	}
	public int getRowIndexByName(String name, int column) {
            int i,j = -1;
	    for ( i = 0; i < rows.size(); i++ ) {
		String rowName = ( String ) this.getValueAt( i, column );
		if ( rowName.equals(name) ) {
                    j=i;
			j=i;
			break;
		}
	    }
            return j;
	}
	//return the rows
        public Object getRows(){
		// The live backing Vector is returned; changes made through it fire no events.
		return rows;
	}
        //return the rows whose value in the given column matches one of the names
	public Vector getRowsByName(String rowSet[], int column){
		Vector table = new Vector();
		for ( int i = 0; i < rowSet.length; i++ ) {
		    for ( int j = 0; j < rows.size(); j++ ) {
			String rowName = ( String ) this.getValueAt( j, column );
			if ( rowName.equals(rowSet[i]) ) {
			    table.addElement(rows.elementAt(j));
			    // Only the first matching row per name is taken; names with no match add nothing.
			    break;
			}
		    }
                }
	return table;
	}
	//return the value at the position row,column
        public Object getValueAt(int row, int column) {
	    Vector tmpRow = ( ( Vector ) rows.elementAt(row) );
	    return tmpRow.elementAt(column);
	}
	
	public void initData(Vector myVector){
		// The caller's Vector becomes the backing store itself, so later outside edits bypass
		// events.
		rows = myVector;
		// A null event reaches listeners as passed; this relies on the framework's handling of it.
		this.fireTableChanged(null);
	}
	public boolean isCellEditable(int rowIndex, int colIndex) {
	    if ( editableColumns != null && editableColumns[colIndex] )
	    	return true;
	    return false;
	}
	public void removeAllRows(){
		int size=rows.size();
		rows.removeAllElements();
		// An empty table fires nothing, since 0..-1 is not a valid range.
		if (size>0) this.fireTableRowsDeleted(0,size-1);
	    }
        //remove The Row At the Index
	public void removeRowByIndex(int Index){		
		rows.remove(Index);
		this.fireTableRowsDeleted(Index,Index);		
	}
        //remove The Row((s)) containning the value content
	public void removeRowsByName(Object[] rowSet){
		removeRowsByName(rowSet, 0);
	}
        //remove the Row((s)) containning the value content at an index
	public void removeRowsByName(Object[] rowSet, int column){
		for ( int i = 0; i < rowSet.length; i++ ) {
		    for ( int j = 0; j < rows.size(); j++ ) {
			Object rowName = this.getValueAt( j, column );
			// One row per name is removed; the break also keeps j valid after the shift caused by
			// removal.
			if ( rowName.equals(rowSet[i]) ) {
			    rows.removeElementAt(j);
			    this.fireTableRowsDeleted(j,j);                                        
			    break;
			}
		    }
                }
            }

        public void setColumnNames(String[] headerNames) {
            columnNames = headerNames;
        }       
        
        public void setEditableColumn(int column){
		editableColumns[column]=true;
	}

	public void setValueAt(Object cellValue, int row, int column) {
	    Vector tmpRow = ( ( Vector ) rows.elementAt(row) );
            
	    if (cellValue==null) {
                // A null is still stored; the message only records where it went.
                System.out.println("["+row+"]["+column+"] = null "  );
            }
	    // No event is fired here; callers in this class fire their own.
	    tmpRow.setElementAt(cellValue, column);
	}	
}
