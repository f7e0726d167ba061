/*
 * Shows the details of one alert taken from a TransportObject: error component name, host name,
 * last-updated time and message, each beside a localized label. setObject reads the values by name
 * and writes them into the fields, converting the time to text. initComponents builds the labels
 * and a GroupLayout of three rows. The same names serve as value keys in setObject and as
 * MonitorClient.messageBundle keys for the labels, and three of them match entries of
 * AlertBean.getNames.
 */
package com.galtetia.util.monitor.gui;

import com.galtetia.common.util.Utility;
import com.galtetia.util.monitor.notify.TransportObject;

import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class AlertPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private JLabel errorCompNameLabel = new JLabel();
	private JTextField errorComponentNameField = new JTextField();
	private JTextField errorTimeField = new JTextField();
	private JLabel errorTimeLabel = new JLabel();
	private JTextField hostNameField = new JTextField();
	private JLabel hostNameLabel = new JLabel();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private JTextArea messageArea = new JTextArea();
	private JLabel messageLabel = new JLabel();

	/**
	 * Constructs a AlertPanel.
	 */
	public AlertPanel() {
		initComponents();
	}

	/**
	 * Values are cast straight to String, so a stored value of another type throws
	 * ClassCastException.
	 */
	public void setObject(TransportObject obj) {
		errorComponentNameField.setText((String) obj.getValue("error component name"));
		hostNameField.setText((String) obj.getValue("host name"));

		Date date;
		// The time may be a Date or a Long of milliseconds, as in AlertBean.getValues. Any other
		// type throws ClassCastException. A null time fails the instanceof test, so the Long path
		// throws NullPointerException.
		Object time = obj.getValue("last updated");
		if (time instanceof Date) {
			date = (Date) time;
		} else {
			date = new Date(((Long) time).longValue());
		}
		errorTimeField.setText(Utility.getFormattedDate("yyyy-MM-dd HH:mm:ss", date));
		messageArea.setText((String) obj.getValue("message"));
	}

	private void initComponents() {
		errorCompNameLabel.setText(MonitorClient.messageBundle.getString("error component name"));
		errorComponentNameField.setText("jTextField1");

		hostNameLabel.setText(MonitorClient.messageBundle.getString("host name"));
		hostNameField.setText("jTextField2");

		errorTimeLabel.setText(MonitorClient.messageBundle.getString("last updated"));
		errorTimeField.setText("jTextField1");

		messageLabel.setText(MonitorClient.messageBundle.getString("message"));
		messageArea.setColumns(20);
		messageArea.setRows(5);
		jScrollPane1.setViewportView(messageArea);		

		// The layout has three rows: error component name and host name side by side, then the
		// time, then the message area. Field widths are fixed at 85, 117, 178 and 285, and the
		// message area is 96 high.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGap(22, 22, 22)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
										.addComponent(messageLabel)
										.addGap(18, 18, 18)
										.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 285, GroupLayout.PREFERRED_SIZE))
										.addGroup(layout.createSequentialGroup()
												.addComponent(errorTimeLabel)
												.addGap(18, 18, 18)
												.addComponent(errorTimeField, GroupLayout.PREFERRED_SIZE, 178, GroupLayout.PREFERRED_SIZE))
												.addGroup(layout.createSequentialGroup()
														.addComponent(errorCompNameLabel)
														.addGap(18, 18, 18)
														.addComponent(errorComponentNameField, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
														.addGap(18, 18, 18)
														.addComponent(hostNameLabel)
														.addGap(15, 15, 15)
														.addComponent(hostNameField, GroupLayout.PREFERRED_SIZE, 117, GroupLayout.PREFERRED_SIZE)))
														.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
														);
		// Rows with text fields align on the baseline. The message row aligns at the top, so its
		// label sits level with the top of the 96-high area.
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGap(18, 18, 18)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(errorCompNameLabel)
								.addComponent(errorComponentNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(hostNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(hostNameLabel))
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(errorTimeLabel)
										.addComponent(errorTimeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(messageLabel)
												.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE))
												.addContainerGap(19, Short.MAX_VALUE))
				);
	}	
}
