package com.galtetia.util.tcp;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Routes move events to fromSplitPaneComponentMoved and resize events to fromSplitPaneComponentResized on the dialog.
 */
final class DialogComponentListener extends ComponentAdapter {

	private TCPTunnelDialog dialog;

	DialogComponentListener(TCPTunnelDialog dialog) {
		this.dialog = dialog;
	}

	public final void componentMoved(ComponentEvent ce) {
		dialog.fromSplitPaneComponentMoved(ce);
	}

	public final void componentResized(ComponentEvent ce) {
		dialog.fromSplitPaneComponentResized(ce);
	}

}
