/*
 * Adapts the dialog's close-button handler to ActionListener, handing every event unchanged to the
 * dialog supplied at construction, which must not be null.
 */
package com.galtetia.util.tcp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes action events to the dialog's closeButtonActionPerformed.
 */
final class CloseButtonActionListener implements ActionListener {

	private TCPTunnelDialog dialog;

	CloseButtonActionListener(TCPTunnelDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent ae) {
		dialog.closeButtonActionPerformed(ae);
	}

}
