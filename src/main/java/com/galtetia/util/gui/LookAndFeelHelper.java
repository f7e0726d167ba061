/*
 * Static helpers for Swing tables and dialogs. They build a JTable whose model is a TableSorter
 * over a TableAdapter, with header-click sorting and one shared value renderer, append rows
 * through that chain, switch the look and feel from a fixed list, and show modal warning, error
 * and information dialogs.
 */
package com.galtetia.util.gui;

import java.awt.Component;
import java.util.Date;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public final class LookAndFeelHelper {

	/**
	 * setLookAndFeel indexes this list: 0 Windows, 1 Metal, 2 Motif, 3 Mac. If a class is not
	 * available on the running JVM, UIManager throws, and setLookAndFeel only prints that.
	 */
	private static String lookAndFeelClassNames[] = {
		"com.sun.java.swing.plaf.windows.WindowsLookAndFeel",
		"javax.swing.plaf.metal.MetalLookAndFeel",
		"com.sun.java.swing.plaf.motif.MotifLookAndFeel",
		"com.sun.java.swing.plaf.mac.MacLookAndFeel"
	};

	/**
	 * jTable에 rowData Row를 추가하여 준다.
	 * @param jTable	Table Data Row가 추가될 대상 Table
	 * @param rowData	추가할 Data Row
	 */
	public static void appendRow(JTable jTable, Object[] rowData) {
		int columnCount = jTable.getModel().getColumnCount();
		TableModel model = jTable.getModel();
		// The null check comes before the length check because rowData.length would throw on null.
		// A null row or a row whose length differs from the column count is reported on stderr and
		// dropped.
		if (rowData == null) {
			System.err.println("data is null");
			return;
		} else if (columnCount != rowData.length) {
			System.err.println("column count[" + columnCount + "] "
				+ "and data count[" + rowData.length + "] is different");
			return;
		} else if (model instanceof TableSorter) {
			TableAdapter adapter =
				(TableAdapter) ((TableSorter) model).getModel();
			Vector<Object>newRow = new Vector<Object>();		
			for (int i = 0; i < rowData.length; i++) {
				newRow.add(rowData[i]);
			}
			adapter.addRow(newRow);
		}
	}
	
	public static JTable createTable(String[] colNames) {
		return (createTableWithFlags(colNames, null));
	}
	
	private static JTable createTableWithFlags(String[] colNames, boolean[] editFlags) {
		JTable jTable = new JTable() ;
		TableSorter sorter = new TableSorter();		
		sorter.setModel(new TableAdapter(colNames));
		sorter.addMouseListenerToHeaderInTable(jTable);
        jTable.setModel(sorter);
		jTable.setToolTipText("정렬을 원하는 열을 선택한 후 오름차순은 클릭, 내림차순은 Shift 클릭을 하시면 됩니다.");
		jTable.setColumnSelectionAllowed(false);
		
		try {
			// One renderer instance serves String, Boolean, Date and all other Object columns, so
			// every cell is drawn through TableValueRenderer.
			TableValueRenderer tcr = new TableValueRenderer();
			jTable.setDefaultRenderer(String.class, tcr);
		    jTable.setDefaultRenderer(Boolean.class, tcr);
		    jTable.setDefaultRenderer(Date.class, tcr);
		    jTable.setDefaultRenderer(Object.class, tcr);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return (jTable);
	}

	public static JTable createTableWithWidths(String[] colNames, int[] colWidths, boolean[] editableFlags) {
		JTable jTable = new JTable() ;
		TableSorter sorter = new TableSorter();		
		TableAdapter adapter = new TableAdapter(colNames);
		
		sorter.setModel(adapter);
		sorter.addMouseListenerToHeaderInTable(jTable);
        jTable.setModel(sorter);
		jTable.setToolTipText("정렬을 원하는 열을 선택한 후 오름차순은 클릭, 내림차순은 Shift 클릭을 하시면 됩니다.");
		jTable.setColumnSelectionAllowed(false);
		
		// JTable.getColumn finds each column by its identifier and throws IllegalArgumentException
		// when no column matches. colWidths needs at least colNames.length entries.
		for (int i = 0; i < colNames.length; i++) {
			TableColumn col;
			col = jTable.getColumn(colNames[i]);
  			col.setPreferredWidth(colWidths[i]);
		}

		try {
			TableValueRenderer tcr = new TableValueRenderer();
			jTable.setDefaultRenderer(String.class, tcr);
		    jTable.setDefaultRenderer(Boolean.class, tcr);
		    jTable.setDefaultRenderer(Date.class, tcr);
		    jTable.setDefaultRenderer(Object.class, tcr);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Flag i makes model column i editable. A false flag leaves that column unchanged, and a
		// null array skips the loop.
		for (int i = 0; (editableFlags != null) && (i < editableFlags.length); i++) {
			if (editableFlags[i]) {
				adapter.setEditableColumn(i);
			}
		}
		return (jTable);
	}

	/**
	 * lookAndFeelClassNames의 i번째 LookAndFeel을 component 트리에 적용한다.
	 */
	public static void setLookAndFeel(Component component, int i) {
		try {
			// i must be 0 to 3. An out-of-range index throws inside the try and is printed like
			// any other look-and-feel failure, and the current look and feel stays in place.
			UIManager.setLookAndFeel(lookAndFeelClassNames[i]);
			SwingUtilities.updateComponentTreeUI(component);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean showConfirmDialog(String dialogMsg,
        					    			String titleBarMsg,
        					    			Component component) {
		boolean isGo = false;
		JOptionPane optionPane = new JOptionPane(dialogMsg,
												 JOptionPane.WARNING_MESSAGE,
												 JOptionPane.YES_NO_OPTION);
		JDialog dialog = optionPane.createDialog(component, titleBarMsg);
		// createDialog returns a modal dialog, so show blocks until it closes and getValue below
		// reads the user's final choice.
		dialog.show();
		
		// YES = 0, NO = 1, 닫기(X) = null
		Object result = optionPane.getValue();
		// Only an Integer equal to YES_OPTION gives true. NO, closing the window, and any
		// non-Integer value all return false.
		if (result == null) {
			isGo = false;
		} else if (result instanceof Integer) {
			int retOption = ((Integer) result).intValue();
			System.out.println("RETURN OPTION = " + retOption);
			if (retOption == JOptionPane.YES_OPTION) {
				isGo = true;
			}
		}
		return (isGo);
	}
	
	public static void showErrorDialog(String dialogMsg,
			    							   String titleBarMsg,
			    							   Component component) {
		JOptionPane optionPane = new JOptionPane(dialogMsg,
												 JOptionPane.ERROR_MESSAGE,
												 JOptionPane.DEFAULT_OPTION);
		JDialog dialog = optionPane.createDialog(component, titleBarMsg);
		// Blocks until the user dismisses the dialog with its single OK button.
		dialog.show();
	}
	
	public static void showInfoDialog(String dialogMsg,
		   							   String titleBarMsg,
		   							   Component component) {

		JOptionPane optionPane = new JOptionPane(dialogMsg,
												 JOptionPane.INFORMATION_MESSAGE,
												 JOptionPane.DEFAULT_OPTION);
		JDialog dialog = optionPane.createDialog(component, titleBarMsg);
		dialog.show();
	}

}
