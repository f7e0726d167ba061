package com.galtetia.util.monitor.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 목록을 새로 고치는 액션 리스너.
 */
final class ListPanelRefreshActionListener implements ActionListener {
	/**
	 * Forwards the refresh button to the list panel.
	 */
	private ListPanel adaptee;

	/**
	 * 생성자.
	 */
	ListPanelRefreshActionListener(ListPanel adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(ActionEvent e) {
		adaptee.refreshButtonActionPerformed(e);
	}
}
