package com.galtetia.util.monitor.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 입력 화면을 비우는 액션 리스너.
 */
final class ConfigServerClearActionListener implements ActionListener {
	/**
	 * Forwards the clear action to the server config panel.
	 */
	private ConfigServerPanel adaptee;

	ConfigServerClearActionListener(ConfigServerPanel adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(ActionEvent e) {
		adaptee.addButtonActionPerformed(e);
	}
}
