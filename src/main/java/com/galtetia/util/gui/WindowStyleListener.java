package com.galtetia.util.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

 /**
 * Windows 스타일 메뉴 선택을 MainFrame에 전달한다.
 */
final class WindowStyleListener implements ActionListener {
	private MainFrame mainFrame;
	
	/**
	 * mainFrame must be non-null. Each Windows menu event is forwarded unchanged.
	 */
	WindowStyleListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}
	
	public final void actionPerformed(ActionEvent e) {
		mainFrame.windowStyleItemActionPerformed(e);
	}
}
