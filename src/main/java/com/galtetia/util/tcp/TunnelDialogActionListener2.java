package com.galtetia.util.tcp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes action events to the dialog's closeButtonActionPerformed.
 */
final class TunnelDialogActionListener2 implements ActionListener {

	private TCPTunnelDialog dialog;

	TunnelDialogActionListener2(TCPTunnelDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent ae) {
		dialog.closeButtonActionPerformed(ae);
	}

}
