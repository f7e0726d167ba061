/*
 * Opens the main dialog from the tray menu, creating it at half the screen size and centred on
 * first use and reusing it later, then refreshes its list.
 */
package com.galtetia.util.monitor.gui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 트레이 메뉴의 보기 항목을 누르면 메인 대화상자를 보여 주는 리스너.
 */
final class MonitorClientViewListener implements ActionListener {

	private MonitorClient adaptee;

	/**
	 * 생성자
	 */
	MonitorClientViewListener(MonitorClient adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(ActionEvent e) {
		if (adaptee.mainDialog == null) {
			adaptee.mainDialog = new MainDialog(new Frame(), true);
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			// Example for 1920x1080: x=960, y=540, w=960, h=540, and the bounds start at 480,270,
			// which centres the half-size dialog.
			int x = screen.width - screen.width / 2;
			int y = screen.height - screen.height / 2;
			int w = screen.width / 2;
			int h = screen.height / 2;
			adaptee.mainDialog.setBounds(x / 2, y / 2, w, h);
		}

		adaptee.mainDialog.setVisible(true);
		// The dialog is modal, so setVisible returns only after it closes and this refresh runs
		// afterwards.
		adaptee.mainDialog.refreshList();
	}

}
