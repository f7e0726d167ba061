/*
 * Ends the whole process with status 0 when its action fires; the monitor client passed to the
 * constructor is not stored.
 */
package com.galtetia.util.monitor.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 정상 종료 리스너.
 */
final class ExitActionListener implements ActionListener {
	/**
	 * 생성자.
	 */
	ExitActionListener(MonitorClient monitorClient) {
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(ActionEvent e) {
		System.exit(0);
	}

}
