package com.galtetia.util.tcp;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Routes move events to dialogMoved and resize events to reformDialog on the dialog.
 */
final class DialogComponentListener extends ComponentAdapter {

	private TCPTunnelDialog dialog;

	DialogComponentListener(TCPTunnelDialog dialog) {
		this.dialog = dialog;
	}

	public final void componentMoved(ComponentEvent ce) {
		dialog.dialogMoved(ce);
	}

	public final void componentResized(ComponentEvent ce) {
		dialog.reformDialog(ce);
	}

}
