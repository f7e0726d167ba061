package com.galtetia.util.tcp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes action events to the dialog's rdoActionPerformed1.
 */
final class TunnelDialogActionListener1 implements ActionListener {

	private TCPTunnelDialog dialog;

	TunnelDialogActionListener1(TCPTunnelDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent ae) {
		dialog.rdoActionPerformed1(ae);
	}

}
