/*
 * Builds a new panel for every table cell and picks the inner widget by the value's type: a text
 * label for dates, strings, integers and other values, a checkbox for booleans, and a combo box
 * for string arrays. Selected rows get a pale grey-green label background and others get white.
 * When a row's column 1 reads "error" in any case and its column 5 is false, the label text turns
 * red. No component is reused between calls.
 */
package com.galtetia.util.monitor.gui;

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
import javax.swing.table.TableCellRenderer;

/**
 * 테이블 셀을 데이터에 따라서 변경하는 렌더러.
 *
 * <p> 조치 여부가 FALSE인 이벤트에 대해서, 에러가 발생하면
 * 붉은 색으로 표시해 준다.  </p>
 */
final class ListTableCellRenderer implements TableCellRenderer {

	/**
	 * 생성자 (ListPanel)
	 */
	ListTableCellRenderer(ListPanel adaptee) {
	}

	/**
	 * 각 각 셀마다 따른 모양을 만들어준다.
	 *
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		// A fresh panel per call means no state from an earlier cell carries over.
		JPanel cellPanel = new JPanel();
		JLabel cellRenderer = null;
		JCheckBox selectRenderer = null;
		JComboBox comboRenderer = null;

		cellPanel.setLayout(new BorderLayout());

		cellRenderer = new JLabel();
		cellPanel.add(cellRenderer, BorderLayout.CENTER);

		cellRenderer.setHorizontalAlignment(JLabel.LEFT);
		// The label must be opaque for its background colour to be painted.
		cellRenderer.setOpaque(true);

		if (isSelected) {
			cellRenderer.setBackground(new Color(230, 235, 230));
		} else {
			cellRenderer.setBackground(Color.white);
		}

		if (value instanceof Date) {
			// The pattern gives year, month and day separated by spaces, followed by 24-hour time
			// with seconds.
			String sValue = Utility.getFormattedDate("yyyy MM dd HH:mm:ss", (Date) value);
			cellRenderer.setText(sValue);
		} else if (value instanceof String || value instanceof Integer) {
			cellRenderer.setText(value.toString());
		} else if (value instanceof Boolean) {
			selectRenderer = new JCheckBox();
			selectRenderer.setSelected(((Boolean) value).booleanValue());
			// In BorderLayout a second component added to CENTER takes the slot, so the checkbox
			// is shown in place of the label.
			cellPanel.add(selectRenderer, BorderLayout.CENTER);
		} else if (value instanceof String[]) {
			comboRenderer = new JComboBox();
			for (int i = 0; i < ((String[]) value).length; i++) {
				comboRenderer.addItem(((String[]) value)[i]);
				// Each item of the array becomes one combo entry, in array order; an empty array
				// adds no entries.
				comboRenderer.setEnabled(true);
			}

			cellPanel.add(comboRenderer, BorderLayout.CENTER);
		} else {
			// A null value is shown as an empty cell.
			cellRenderer.setText(value == null ? "" : value.toString());
		}

		// Every row must hold a String in column 1 and a Boolean in column 5: any other type
		// throws ClassCastException, and null in either column throws NullPointerException.
		String severity = (String) table.getValueAt(row, 1);
		boolean isTreat = ((Boolean) table.getValueAt(row, 5)).booleanValue();

		if (severity.equalsIgnoreCase("error") && !isTreat) {
			cellRenderer.setForeground(Color.red);
		}

		return cellPanel;
	}
}
