/*
 * Builds a new panel for each cell. Dates are formatted, strings and integers are shown as text,
 * booleans as a check box, string arrays as a combo box of their items, and any other value
 * through toString. Selection changes only the label's background, so check boxes and combo boxes
 * look the same whether selected or not.
 */
package com.galtetia.util.gui;

import com.galtetia.common.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public final class TableValueRenderer implements TableCellRenderer {
    public final Component getTableCellRendererComponent(JTable table, Object value,
    										  boolean isSelected, boolean hasFocus, int row, int column) {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        
        JLabel label = new JLabel();
        panel.add(label, BorderLayout.CENTER);
        
        JCheckBox cb = null;
        JComboBox cmb = null;
        
        label.setHorizontalAlignment( SwingConstants.LEFT );
        label.setOpaque( true );
        if (isSelected) {
        	label.setBackground(new Color(255,255,100));
        } else {
        	label.setBackground(Color.white);
        }
        
        if (value instanceof Date) {
        	// The pattern gives the year, month and day with Korean suffixes, then the time on a
        	// 24-hour clock.
        	label.setText(Utility.getFormattedDate("yyyy년 MM월 dd일 HH:mm:ss", (Date) value));
        } else if ((value instanceof String) || (value instanceof Integer)) {
        	label.setText(value.toString());
        } else if (value instanceof Boolean) {
        	cb = new JCheckBox();
        	cb.setSelected(((Boolean)value).booleanValue());
			// Adding to CENTER replaces the label in the BorderLayout, so only the check box is
			// laid out and the label's selection color does not show.
			panel.add(cb, BorderLayout.CENTER);
			return panel;
        } else if (value instanceof String[]) {
        	cmb = new JComboBox();
        	for (int i = 0; i < ((String[])value).length; i++) {
        		cmb.addItem(((String[])value)[i]);
                cmb.setEnabled(true);
        	}
        	// As with the check box, the combo box takes the CENTER slot. It is a fresh, painted
        	// component, so the user cannot pick from it here.
        	panel.add(cmb, BorderLayout.CENTER);
        	return panel;
        } else {
        	// Any other value is shown via toString. A null value is shown as an empty
        	// cell.
        	label.setText(value == null ? "" : value.toString());
        }

        return (panel);
    }
 
}
