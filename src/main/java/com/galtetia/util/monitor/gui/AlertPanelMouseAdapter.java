/*
 * Routes mouse clicks to the alert form panel's click handler and ignores mouse-enter events; the
 * panel reference given at construction is its only state.
 */
package com.galtetia.util.monitor.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class AlertPanelMouseAdapter extends MouseAdapter {
	private AlertFormPanel adaptee;

	/**
	 * 생성자.
	 */
	AlertPanelMouseAdapter(AlertFormPanel adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
	 */
	public final void mouseClicked(MouseEvent e) {
		// The event is passed on unchanged, so the panel sees the original click source and count.
		adaptee.jLabel1MouseClicked(e);
	}

	/**
	 * @see java.awt.event.MouseAdapter#mouseEntered(java.awt.event.MouseEvent)
	 */
	public final void mouseEntered(MouseEvent e) {
	}
}
