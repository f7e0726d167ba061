/*
 * Swing panel that shows the shared MonitorClient.recentEvents list as a table, above a text area,
 * with clear and refresh buttons underneath. display() copies the list into an array and builds a
 * fresh table with localized column headers. It registers a ListTableCellRenderer and a
 * ListTableSelectionListener (which receives the same array), then swaps the table into the list
 * scroll pane. view() turns one event into labelled text lines over the longer includeNames2 field
 * set. clear() empties the shared list itself before redisplaying.
 */
package com.galtetia.util.monitor.gui;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.gui.LookAndFeelHelper;
import com.galtetia.util.monitor.notify.TransportObject;

import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

public class ListPanel extends JPanel {
  /** display names */
  private static final String[] includeNames1 = new String[] {
    "component", "severity", "error component name", "last updated", "host name", "recovered"
  };
  /** display names */
  private static final String[] includeNames2 = new String[] {
    "component", "severity", "threshold", "threshold type", "error component name"
  , "last updated", "host name", "recovered", "message"
  };
  private static final long serialVersionUID = 1L;
  private javax.swing.JButton clearButton = new javax.swing.JButton();
  /**
   * Package-visible, unlike the other widgets, so other classes of this package can reach it.
   */
  JTextArea detailArea = new JTextArea();
  private javax.swing.JScrollPane detailScrollPane = new javax.swing.JScrollPane();
  private javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
  private javax.swing.JPanel jPanel1 = new javax.swing.JPanel();
  private javax.swing.JScrollPane listScrollPane = new javax.swing.JScrollPane();
  private javax.swing.JButton refreshButton = new javax.swing.JButton();
  /**
   * Indexed by the numeric threshold type code, so code 2 becomes "COUNT"; a code outside 0 to 4
   * makes the lookup throw ArrayIndexOutOfBoundsException.
   */
  private String[] thresholdTypeNames = new String[] { "UNKNOWN", "TIME", "COUNT", "VALUE", "CUSTOM"};

  /** Constructor */
  public ListPanel() {
    // The layout is built first, then the table is filled once so the panel is not empty when
    // first shown.
    initComponents();
    refreshList();
  }

  /** display */
  public void display() {
    // The table and the selection listener both work on this copy, so events added to the shared
    // list later appear only after the next display().
    TransportObject[] arr = (TransportObject[]) MonitorClient.recentEvents.toArray(new TransportObject[0]);
    if (arr == null) {
      return;
    }

    // Headers are the bundle translations of includeNames1, and the six widths below line up with
    // those six names; editableColumns is passed with every entry left false.
    String[] columnNames = new String[includeNames1.length];
    boolean[] editableColumns = new boolean[includeNames1.length];
    for (int i = 0; i < includeNames1.length; i++) {
      columnNames[i] = MonitorClient.messageBundle.getString(includeNames1[i]);
    }
    JTable dataTable =
      LookAndFeelHelper.createTableWithWidths(
        columnNames
      , new int[] { 50, 40, 250, 200, 50, 50 }
      , editableColumns
      );
    // If creating or registering the renderer fails, the error is logged and the table keeps its
    // default renderers.
    try {
      ListTableCellRenderer renderer = new ListTableCellRenderer(this);
      dataTable.setDefaultRenderer(String.class, renderer);
      dataTable.setDefaultRenderer(Boolean.class, renderer);
      dataTable.setDefaultRenderer(Date.class, renderer);
      dataTable.setDefaultRenderer(Object.class, renderer);
    } catch (Exception e) {
      DefaultLogger.logE(e, e.getMessage());
    }
    ListSelectionModel rowSM = dataTable.getSelectionModel();
    rowSM.addListSelectionListener(
      new ListTableSelectionListener(this, dataTable, arr)
    );

    for (int i = 0; i < arr.length; i++) {
      // Null slots in the copy get no row.
      if (arr[i] == null) {
        continue;
      }

      Object[] data = new Object[includeNames1.length];
      for (int j = 0; j < includeNames1.length; j++) {
        data[j] = arr[i].getValue(includeNames1[j]);
        // "last updated" is read as a Long of milliseconds since the epoch; a null or non-Long
        // value throws here.
        if (includeNames1[j].equals("last updated")) {
          data[j] = new Date(((Long) data[j]).longValue());
        }
        if (includeNames1[j].equals("threshold type")) {
          data[j] = thresholdTypeNames[Integer.parseInt(
              data[j].toString())
            ];
        }
        // Component codes are lowercased and looked up in the bundle. For example, "QUEUE" becomes
        // key "alert.component.queue", which Messages shows as "queue"; an unknown code shows the
        // key text itself.
        if (includeNames1[j].equals("component")) {
          data[j] =
            MonitorClient.messageBundle.getString(
              "alert.component." + data[j].toString().toLowerCase()
            );
        }
      }
      LookAndFeelHelper.appendRow(dataTable, data);
    }

    // Each call builds a new table and replaces the previous one in the viewport.
    listScrollPane.setViewportView(dataTable);
  }

  /** clear list */
  final void clear() {
    // Empties the shared event list, not just this view, so the redraw shows an empty table.
    if (MonitorClient.recentEvents != null) {
      MonitorClient.recentEvents.clear();
    }
    display();
  }

  void clearButtonActionPerformed(java.awt.event.ActionEvent evt) {
    clear();
  }

  private void initComponents()
  {
    java.awt.GridBagConstraints gridBagConstraints;

    setLayout(new java.awt.GridBagLayout());

    // The list and detail panes both get weight 1.0 in each direction, so they share any extra
    // space of the panel.
    listScrollPane.setPreferredSize(new java.awt.Dimension(100, 200));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    add(listScrollPane, gridBagConstraints);

    detailArea.setColumns(20);
    detailArea.setRows(5);
    detailScrollPane.setViewportView(detailArea);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    add(detailScrollPane, gridBagConstraints);

    jPanel1.setPreferredSize(new java.awt.Dimension(616, 34));
    jPanel1.setLayout(new java.awt.GridBagLayout());

    clearButton.setText(MonitorClient.messageBundle.getString("clear.label"));
    clearButton.addActionListener(new com.galtetia.util.monitor.gui.ListPanelClearActionListener(this));

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    jPanel1.add(clearButton, gridBagConstraints);

    refreshButton.setText(MonitorClient.messageBundle.getString("refresh.label"));
    refreshButton.addActionListener(new com.galtetia.util.monitor.gui.ListPanelRefreshActionListener(this));

    jPanel1.add(refreshButton, new java.awt.GridBagConstraints());

    // The label at column 0 takes all extra width, which pushes the clear button (column 1) and
    // the refresh button (placed next, column 2) to the right.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    jPanel1.add(jLabel1, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    add(jPanel1, gridBagConstraints);
  }

  void refreshButtonActionPerformed(java.awt.event.ActionEvent evt) {
    display();
  }

  private void refreshList() {
    display();
  }

  /**
   * @return alert info
   */
  final String view(final TransportObject to) {
    StringBuffer buf = new StringBuffer();

    // Labels are the raw includeNames2 key names, not bundle translations, each passed through
    // Utility.formatString with 20 and a space before the colon. Values other than the three
    // converted below are appended as their string form, so null prints as "null".
    for (int i = 0; i < includeNames2.length; i++) {
      Object obj = to.getValue(includeNames2[i]);
      if (includeNames2[i].equals("last updated")) {
        obj = new Date(((Long) obj).longValue());
      }
      if (includeNames2[i].equals("threshold type")) {
        // The value's text must be a number, so "3" maps to "VALUE"; non-numeric text throws
        // NumberFormatException.
        obj = thresholdTypeNames[Integer.parseInt(obj.toString())];
      }
      if (includeNames2[i].equals("component")) {
        obj =
          MonitorClient.messageBundle.getString(
            "alert.component." + obj.toString().toLowerCase()
          );
      }
      buf.append(Utility.formatString(includeNames2[i], 20, (short) 0, ' '))
         .append(":")
         .append(obj)
         .append("\n");
    }

    return buf.toString();
  }

}
