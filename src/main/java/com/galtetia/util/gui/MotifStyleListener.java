/*
 * Forwards each action event from the Motif style menu item, unchanged, to the MainFrame given at
 * construction, which handles it.
 */
package com.galtetia.util.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

 /**
 * Motif 스타일 메뉴 선택을 MainFrame에 전달한다.
 */
final class MotifStyleListener implements ActionListener {
	private MainFrame mainFrame;
	
	MotifStyleListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}
	
	public final void actionPerformed(ActionEvent e) {
		mainFrame.motifStyleItemActionPerformed(e);
	}
}
