package com.galtetia.util.monitor.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 설정 화면을 보여 주는 액션 리스너
 */
final class MainDialogConfigServerActionListener implements ActionListener {
	/**
	 * Switches the main dialog to the server config screen.
	 */
	private MainDialog adaptee;

	/**
	 * 생성자.
	 */
	MainDialogConfigServerActionListener(MainDialog adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(ActionEvent e) {
		adaptee.configServerMenuItemActionPerformed(e);
	}
}
