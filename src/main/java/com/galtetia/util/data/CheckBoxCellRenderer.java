/*
 * Renders a table cell as a centered check box whose state and enabled flag come from the
 * ComplexNameValue in column 0 of the same row.
 */
package com.galtetia.util.data;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

final class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer {

	public CheckBoxCellRenderer() {	
		super();	
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	// implements javax.swing.table.TableCellRenderer
	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		
		ComplexNameValue console = (ComplexNameValue)table.getValueAt(row, 0);
		
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			super.setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		
		boolean selected = false;
		
		// The row's ComplexNameValue wins over the cell value; the cell value, read as a Boolean,
		// is used only when column 0 holds null, and false remains when both are null.
		if ( console != null  ) {
			selected = console.autoIncrement;
		} else if ( value != null ) {
			selected = ((Boolean)value).booleanValue();
		}
		
		setSelected( selected );
				
		// The box is enabled only for rows whose type is Double.class.
		if(console.type != Double.class ) {
			setEnabled(false);
		
		} else {
			setEnabled(true);		
		}
		return this;
	}	
}
