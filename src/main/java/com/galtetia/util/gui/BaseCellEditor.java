/*
 * Provides a cell editor with fixed answers: every cell is editable, selection is never requested,
 * stopping always succeeds, cancelling does nothing, and the value is null.
 */
package com.galtetia.util.gui;

import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.event.CellEditorListener;
import javax.swing.event.EventListenerList;

public class BaseCellEditor implements CellEditor  {
	
	/**
	 * Only addCellEditorListener and removeCellEditorListener touch this list; no method here
	 * sends events to the listeners.
	 */
	private EventListenerList listenerList = new EventListenerList();

	public void addCellEditorListener(CellEditorListener l) {
		listenerList.add(CellEditorListener.class, l);
	}
	
	public void cancelCellEditing() {
	}
	
	public Object getCellEditorValue() {
		return null;
	}
	
	public boolean isCellEditable(EventObject eo) {
		return true;
	}
	
	public void removeCellEditorListener(CellEditorListener l) {
		listenerList.remove(CellEditorListener.class, l);
	}
	
	public boolean shouldSelectCell(EventObject eo) {
		return false;
	}
	
	public boolean stopCellEditing() {
		return true;
	}
}
