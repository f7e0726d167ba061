/*
 * Shows one alert in a dialog holding a single AlertPanel. setObject hands the TransportObject to
 * that panel. The key and mouse handlers hide and dispose the dialog on an Escape release or any
 * click.
 */
package com.galtetia.util.monitor.gui;

import com.galtetia.util.monitor.notify.TransportObject;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;

public class AlertDialog extends JDialog implements KeyListener, MouseListener {
	private static final long serialVersionUID = 1L;
	private AlertPanel panel = new AlertPanel();
	
	public AlertDialog(Frame parent, boolean modal) {
		super(parent, modal);
		
		initComponents();
	}

	public void keyPressed(KeyEvent k) {
	}
	
	/**
	 * Every released key's code is printed to standard output; only Escape closes the dialog.
	 */
	public void keyReleased(KeyEvent k) {
		int keyCode = k.getKeyCode();
		System.out.println("Key Code = " + keyCode);
		switch(keyCode) {
		case KeyEvent.VK_ESCAPE:			
			setVisible(false);
			dispose();
		}
	}
	
	public void keyTyped(KeyEvent k) {
	}
	
	public void mouseClicked(MouseEvent me) {
		setVisible(false);
		dispose();		
	}
	
	public void mouseEntered(MouseEvent me) {		
	}
	
	public void mouseExited(MouseEvent me) {	
	}
	
	public void mousePressed(MouseEvent me) {	
	}
	
	public void mouseReleased(MouseEvent me) {	
	}
	
	public void setObject(TransportObject obj) {
		panel.setObject(obj);
	}
	
	/**
	 * pack runs once, after add and before any setObject, so the dialog is sized to the panel's
	 * initial content.
	 */
	private void initComponents() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	    
	    add(panel);
	    
	    pack();	    
	}
}
