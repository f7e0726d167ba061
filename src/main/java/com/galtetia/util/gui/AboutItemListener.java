/*
 * Forwards each action event from the About menu item, unchanged, to the MainFrame given at
 * construction, which does all the handling.
 */
package com.galtetia.util.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

 /**
 * About 메뉴 선택을 MainFrame에 전달한다.
 */
final class AboutItemListener implements ActionListener {
	private MainFrame mainFrame;
	
	AboutItemListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}
	
	public final void actionPerformed(ActionEvent e) {
		mainFrame.aboutItemActionPerformed(e);
	}
}
