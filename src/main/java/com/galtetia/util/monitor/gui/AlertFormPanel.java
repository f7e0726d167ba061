/*
 * Shows one AlertBean as a compact row of a clickable label, a listen check box and a localized
 * description, above a detail area that starts hidden. setAlert fills the row and the detail text
 * from the bean. Clicks on the label toggle the detail area and repaint this panel and the parent
 * component. The check box is only seeded from the bean, never written back; callers get its state
 * through isChecked.
 */
package com.galtetia.util.monitor.gui;

import com.galtetia.common.util.Utility;
import com.galtetia.util.monitor.bean.AlertBean;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

public class AlertFormPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private AlertBean alert;
	private Component parent;
	private JLabel alertDescription = new JLabel();
	private JTextArea detailArea = new JTextArea();
	private JScrollPane detailScrollPane = new JScrollPane();
	private JLabel jLabel1 = new JLabel();
	private JCheckBox listenCheck = new JCheckBox();

	public AlertFormPanel(Component parent) {
		this.parent = parent;
		
		initComponents();
	}

	/**
	 * @return Returns the alert.
	 */
	public AlertBean getAlert() {
		return alert;
	}

	/**
	 * @return true if the listen check box is selected.
	 */
	public boolean isChecked() {
		return listenCheck.isSelected();
	}
	
	/**
	 * @param alert The alert to set.
	 */
	public void setAlert(AlertBean alert) {
		this.alert = alert;
		
		// The description is looked up in MonitorClient.messageBundle under "alert." plus the id,
		// so id Q1 gives key alert.Q1. A null alert throws NullPointerException here.
		String description = MonitorClient.messageBundle.getString("alert." + alert.getId());
		alertDescription.setText(description);
		listenCheck.setSelected(alert.isInterested());
		
		// Four rows follow, for id, component, severity and target. Each is made of the label
		// passed to Utility.formatString with 20, the value passed with 50, and a newline.
		String buf = alert.getId();
		StringBuffer sb = new StringBuffer();
		sb.append(Utility.formatString("id", 20, (short) 0, ' '));
		sb.append(Utility.formatString(buf, 50, (short) 0, ' '));
		sb.append("\n");

		buf = alert.getComponent();
		sb.append(Utility.formatString("component", 20, (short) 0, ' '));
		sb.append(Utility.formatString(buf, 50, (short) 0, ' '));
		sb.append("\n");

		buf = alert.getSeverity();
		sb.append(Utility.formatString("severity", 20, (short) 0, ' '));
		sb.append(Utility.formatString(buf, 50, (short) 0, ' '));
		sb.append("\n");

		buf = alert.getTarget();
		sb.append(Utility.formatString("target", 20, (short) 0, ' '));
		sb.append(Utility.formatString(buf, 50, (short) 0, ' '));
		sb.append("\n");
		
		detailArea.setText(sb.toString());
	}	
	
	/**
	 * Labels come from MonitorClient.messageBundle. The layout puts label, check box and
	 * description on one baseline row, with the detail area below at a fixed height of 170.
	 */
	private void initComponents() {
		jLabel1.setText(MonitorClient.messageBundle.getString("alert.label"));
		jLabel1.addMouseListener(new AlertPanelMouseAdapter(this));
		
		alertDescription.setText("jLabel2");
		
		listenCheck.setText(MonitorClient.messageBundle.getString("listen.check"));
		
		detailArea.setColumns(20);
		detailArea.setRows(5);
		detailScrollPane.setViewportView(detailArea);
		
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						    .addComponent(detailScrollPane, GroupLayout.DEFAULT_SIZE, 615, Short.MAX_VALUE)
							.addGroup(layout.createSequentialGroup()
								    .addComponent(jLabel1)
								    .addGap(18, 18, 18)
								    .addComponent(listenCheck)
								    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								    .addComponent(alertDescription, GroupLayout.DEFAULT_SIZE, 419, Short.MAX_VALUE)))
					.addContainerGap())
				);
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			    .addGroup(layout.createSequentialGroup()
					    .addContainerGap()
					    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							    .addComponent(jLabel1)
							    .addComponent(listenCheck)
							    .addComponent(alertDescription))
					    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					    .addComponent(detailScrollPane, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
					    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
		
		// Hidden only after the layout is built, so the panel first shows just the header row;
		// jLabel1MouseClicked flips it.
		detailScrollPane.setVisible(false);
		
		jLabel1.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	/**
	 * repaint and updateUI make the panel redraw with the changed visibility, and the parent, if
	 * non-null, is repainted as well.
	 */
	final void jLabel1MouseClicked(MouseEvent evt) {
		detailScrollPane.setVisible(!detailScrollPane.isVisible());
		
		repaint();
		updateUI();
		if (parent != null) {
			parent.repaint();
		}
	}
}
