/*
 * Hands window-closing events to the dialog's closeDialog; other window events fall to
 * WindowAdapter's empty defaults and are ignored.
 */
package com.galtetia.util.tcp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogWindowCloseListener extends WindowAdapter {

	private TCPTunnelDialog dialog;

	DialogWindowCloseListener(TCPTunnelDialog dialog) {
		this.dialog = dialog;
	}

	public final void windowClosing(WindowEvent we) {
		dialog.closeDialog(we);
	}

}
