/*
 * Forwards each action event to the event config panel's save handler, keeping only the panel
 * given at construction.
 */
package com.galtetia.util.monitor.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 설정값 변경을 처리하는 액션 리스너.
 */
final class ConfigEventActionListener implements ActionListener {
	private ConfigEventPanel adaptee;

	ConfigEventActionListener(ConfigEventPanel adaptee) {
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
