package com.galtetia.util.monitor.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 화면을 닫는 액션 리스너.
 */
final class MainDialogCloseActionListener implements ActionListener {
	/**
	 * Closes the main dialog.
	 */
	private MainDialog adaptee;

	/**
	 * 생성자.
	 */
	MainDialogCloseActionListener(MainDialog adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(ActionEvent e) {
		adaptee.closeMenuItemActionPerformed(e);
	}
}
