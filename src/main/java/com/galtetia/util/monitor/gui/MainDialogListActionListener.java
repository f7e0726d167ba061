package com.galtetia.util.monitor.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 이벤트 목록 화면을 보여 주는 액션 리스너.
 */
final class MainDialogListActionListener implements ActionListener {
	/**
	 * Switches the main dialog to the event list screen.
	 */
	private MainDialog adaptee;

	/**
	 * 생성자.
	 */
	MainDialogListActionListener(MainDialog adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(ActionEvent e) {
		adaptee.listMenuItemActionPerformed(e);
	}
}
