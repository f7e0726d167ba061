package com.galtetia.util.monitor.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 발생 목록을 없애는 액션 리스너.
 */
final class ListPanelClearActionListener implements ActionListener {
	/**
	 * Forwards the clear button to the list panel.
	 */
	private ListPanel adaptee;

	/**
	 * 생성자.
	 */
	ListPanelClearActionListener(ListPanel adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(ActionEvent e) {
		adaptee.clearButtonActionPerformed(e);
	}
}
