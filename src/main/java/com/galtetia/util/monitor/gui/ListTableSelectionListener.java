package com.galtetia.util.monitor.gui;

import com.galtetia.util.monitor.notify.TransportObject;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 이벤트 표에서 선택이 발생하면, 이벤트의 정보를 보여 주는 리스너.
 */
final class ListTableSelectionListener implements ListSelectionListener {

	private ListPanel adaptee;
	private JTable table;
	/**
	 * This is the snapshot of events the table was built from. Row i shows transportObjects[i].
	 */
	private TransportObject[] transportObjects;

	/**
	 * 생성자.
	 */
	ListTableSelectionListener(ListPanel adaptee, JTable table, TransportObject[] transportObjects) {
		this.adaptee = adaptee;
		this.table = table;
		this.transportObjects = transportObjects;
	}

	/**
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public final void valueChanged(ListSelectionEvent e) {
		int down;
		int up;

		// Both row and column selection changes show the details of the currently selected row.
		if (e.getSource() == table.getSelectionModel() && table.getRowSelectionAllowed()) {
			down = e.getFirstIndex();
			up = e.getLastIndex();
			System.out.println(down + ", " + up);

			// getSelectedRow returns -1 with no selection, in which case nothing is shown.
			// A stale array shorter than the table would cause
			// ArrayIndexOutOfBoundsException here.
			int index = table.getSelectedRow();
			if (index < 0) {
				return;
			}
			TransportObject value = transportObjects[index];
			adaptee.detailArea.setText(adaptee.view(value));
		} else if (e.getSource() == table.getColumnModel().getSelectionModel() && table.getColumnSelectionAllowed()) {
			down = e.getFirstIndex();
			up = e.getLastIndex();
			System.out.println(down + ", " + up);

			int index = table.getSelectedRow();
			TransportObject value = transportObjects[index];
			adaptee.detailArea.setText(adaptee.view(value));
		}
	}

}
