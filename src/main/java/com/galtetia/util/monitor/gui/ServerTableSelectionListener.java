package com.galtetia.util.monitor.gui;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 서버 리스트에서 선택이 발생하면, 선택된 서버의 정보를 보여 주는 리스너.
 */
final class ServerTableSelectionListener implements ListSelectionListener {

	private ConfigServerPanel adaptee;
	private JTable table;

	/**
	 * 생성자.
	 */
	ServerTableSelectionListener(ConfigServerPanel adaptee, JTable table) {
		this.adaptee = adaptee;
		this.table = table;
	}

	/**
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public final void valueChanged(ListSelectionEvent e) {
		int down;
		int up;

		// Row and column selection changes both show the server in the currently selected row.
		if (e.getSource() == table.getSelectionModel() && table.getRowSelectionAllowed()) {
			down = e.getFirstIndex();
			up = e.getLastIndex();
			System.out.println(down + ", " + up);

			// getSelectedRow returns -1 when nothing is selected; no server is shown then.
			int index = table.getSelectedRow();
			// This assumes table rows line up one-to-one with the servers array.
			if (index >= 0) {
				adaptee.showServer(adaptee.servers[index]);
			}
		} else if (e.getSource() == table.getColumnModel().getSelectionModel() && table.getColumnSelectionAllowed()) {
			down = e.getFirstIndex();
			up = e.getLastIndex();
			System.out.println(down + ", " + up);

			int index = table.getSelectedRow();
			adaptee.showServer(adaptee.servers[index]);
		}

		// Ignore extra message.
		e.getValueIsAdjusting();
	}

}
