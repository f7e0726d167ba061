/*
 * Forwards each action event to the server config panel's save handler, keeping only the panel
 * given at construction.
 */
package com.galtetia.util.monitor.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 서버 저장을 처리하는 액션 리스너.
 */
final class ConfigServerSaveActionListener implements ActionListener {
	private ConfigServerPanel adaptee;

	ConfigServerSaveActionListener(ConfigServerPanel adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(ActionEvent e) {
		// Delegates unchanged; anything the save handler throws propagates back to the caller that
		// fired the event.
		adaptee.saveButtonActionPerformed(e);
	}
}
