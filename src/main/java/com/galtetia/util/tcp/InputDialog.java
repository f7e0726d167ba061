/*
 * Shows a modal form that asks for a local listening port, a target host and a target port. On OK
 * it passes them to the owning `TCPTunnelDialog`, which starts tunnelling. The fields are
 * validated in a fixed order, and the first empty one produces a message and keeps the dialog
 * open. Cancel goes through `close`, which ends the JVM when the tunnel runs standalone; the
 * window close button only disposes.
 */
package com.galtetia.util.tcp;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class InputDialog extends JDialog {
	private static final long serialVersionUID = -7779639381405675932L;

	public static void main(String[] args) {
	}

	/**
	 * Components are built before `dialog` is stored, so the target must be set before OK can
	 * reach `configure`.
	 */
	public InputDialog(Frame parent, boolean modal, TCPTunnelDialog dialog) {
		super(parent, modal);
		initComponents();
		this.dialog = dialog;
	}

        private void cancelButtonActionPerformed(ActionEvent evt) {
		close();
        }

        private void okButtonActionPerformed(ActionEvent evt) {
		configure();

        }

	/** Closes the dialog */
	final void close() {
		// In standalone mode the JVM exits here, so the lines below only run when embedded.
		if (TCPTunnelDialog.isMain) {
			System.exit(0);
		}
		setVisible(false);
		dispose();
	}

	/** Closes the dialog */
	final void closeDialog(WindowEvent evt) {
		// Window closing only hides and disposes, even in standalone mode, and passes no settings
		// to the tunnel.
		setVisible(false);
		dispose();
	}

	/**
	 * 확인 버튼을 눌렀을 때의 동작
	 */
	final void configure() {
		//유효성 체크
		if (fromPort.getText() == null || fromPort.getText().trim().length() 
				<= 0) {
			// Only blankness is checked: text such as " 80" or "80a" passes. `Integer.parseInt`
			// below then throws `NumberFormatException` from the OK handler, and the dialog stays
			// open.
			showMessage("확인", "연결을 기다릴 포트를 지정하세요", JOptionPane.
					INFORMATION_MESSAGE);
			return;
		}

		if (toPort.getText() == null || toPort.getText().trim().length() <= 0) {
			showMessage("확인", "연결할 서버의 포트를 지정하세요", JOptionPane.
					INFORMATION_MESSAGE);
			return;
		}

		if (toHost.getText() == null || toHost.getText().trim().length() <= 0) {
			showMessage("확인", "연결할 서버 IP 혹은 URL을 지정하세요",
					JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		int fromPortNumber = Integer.parseInt(fromPort.getText());
		int toPortNumber = Integer.parseInt(toPort.getText());

		//설정정보를 지정한다.
		dialog.configure(fromPortNumber, toHost.getText(), toPortNumber);

		// Hidden only after `configure` returns, which has already started the listener thread.
		setVisible(false);
		dispose();
	}

	/**
	 * Buttons go along the bottom; each field stretches horizontally in a three-row grid beside
	 * its label.
	 */
	private void initComponents () {//GEN-BEGIN:initComponents
		java.awt.GridBagConstraints gridBagConstraints;

		jPanel1 = new javax.swing.JPanel();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		jPanel2 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		fromPort = new javax.swing.JTextField();
		jLabel2 = new javax.swing.JLabel();
		toHost = new javax.swing.JTextField();
		jLabel3 = new javax.swing.JLabel();
		toPort = new javax.swing.JTextField();

		// The title bar close goes to `closeDialog`, not `close`.
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
public final void windowClosing (java.awt.event.WindowEvent evt) {
				closeDialog(evt);
				}
		});

		okButton.setText("확인");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public final void actionPerformed (java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
				}
		});

		jPanel1.add(okButton);

		cancelButton.setText("취소");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public final void actionPerformed (java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
				}
		});

		jPanel1.add(cancelButton);

		getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

		jPanel2.setLayout(new java.awt.GridBagLayout());

		jLabel1.setText("연결을 기다릴 포트");
		jPanel2.add(jLabel1, new java.awt.GridBagConstraints());

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		jPanel2.add(fromPort, gridBagConstraints);

		jLabel2.setText("연결할 대상 서버");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridy = 1;
		jPanel2.add(jLabel2, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		jPanel2.add(toHost, gridBagConstraints);

		jLabel3.setText("연결할 대상 서버 포트");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridy = 2;
		jPanel2.add(jLabel3, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		jPanel2.add(toPort, gridBagConstraints);

		getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);

		pack();
	}//GEN-END:initComponents

	private void showMessage (String title,
	String message,
	int messageType) {
		// `createDialog` yields a modal dialog, so `show` blocks until the message is dismissed.
		JOptionPane pane = new JOptionPane(message, messageType, 
				JOptionPane.YES_NO_OPTION);
		JDialog dialog = pane.createDialog(this, title);
		dialog.show();
	}

	/**
	 * The tunnel that receives the entered settings.
	 */
	TCPTunnelDialog dialog;
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton cancelButton;
	private javax.swing.JTextField fromPort;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JButton okButton;
	private javax.swing.JTextField toHost;
	private javax.swing.JTextField toPort;
	// End of variables declaration//GEN-END:variables

}
