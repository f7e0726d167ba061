/*
 * Top-level monitor dialog that holds a single scroll pane and swaps one of three panels into it
 * from its two menus. Each show method calls the panel's display() before making it the viewport,
 * so the panel's content is refreshed whenever it is chosen. The panels are field initializers,
 * which run before the constructor body. ListPanel already reads MonitorClient's bundle and event
 * list in its own constructor, so both must be ready before a MainDialog is built.
 */
package com.galtetia.util.monitor.gui;

public class MainDialog extends javax.swing.JDialog {
  private static final long serialVersionUID = 1L;
  private javax.swing.JMenuItem closeMenuItem = new javax.swing.JMenuItem();
  private javax.swing.JMenuItem configEventMenuItem = new javax.swing.JMenuItem();
  private ConfigEventPanel configEventPanel = new ConfigEventPanel();
  private javax.swing.JMenuItem configServerMenuItem = new javax.swing.JMenuItem();
  private ConfigServerPanel configServerPanel = new ConfigServerPanel();
  private javax.swing.JMenu jMenu1 = new javax.swing.JMenu();
  private javax.swing.JMenu jMenu2 = new javax.swing.JMenu();
  private javax.swing.JMenuItem listMenuItem = new javax.swing.JMenuItem();
  private ListPanel listPanel = new ListPanel();
  private javax.swing.JMenuBar mainMenuBar = new javax.swing.JMenuBar();
  private javax.swing.JScrollPane mainScrollPane = new javax.swing.JScrollPane();

  /** Creates new form MainDialog */
  public MainDialog(java.awt.Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();
  }

  /** refresh list */
  public void refreshList() {
    listPanel.display();
  }

  void closeMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
    dispose();
  }

  void configEventMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
    showConfigEventPanel();
  }

  void configServerMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
    showConfigServerPanel();
  }

  private void initComponents()
  {
    // Closing through the window frame disposes the dialog, the same as the close menu item.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    // The title is fixed text, not a bundle lookup, so it stays the same in every locale.
    setTitle("ISM Monitor Client");
    getContentPane().add(mainScrollPane, java.awt.BorderLayout.CENTER);

    jMenu1.setText(MonitorClient.messageBundle.getString("file.menu"));
    listMenuItem.setText(MonitorClient.messageBundle.getString("vevent.menu"));
    listMenuItem.addActionListener(new com.galtetia.util.monitor.gui.MainDialogListActionListener(this));

    jMenu1.add(listMenuItem);

    closeMenuItem.setText(MonitorClient.messageBundle.getString("close.menu"));
    closeMenuItem.addActionListener(new com.galtetia.util.monitor.gui.MainDialogCloseActionListener(this));

    jMenu1.add(closeMenuItem);

    mainMenuBar.add(jMenu1);

    jMenu2.setText(MonitorClient.messageBundle.getString("edit.menu"));
    configServerMenuItem.setText(
      MonitorClient.messageBundle.getString("server.menu")
    );
    configServerMenuItem.addActionListener(new com.galtetia.util.monitor.gui.MainDialogConfigServerActionListener(this));

    jMenu2.add(configServerMenuItem);

    configEventMenuItem.setText(MonitorClient.messageBundle.getString("cevent.menu"));
    configEventMenuItem.addActionListener(new com.galtetia.util.monitor.gui.MainDialogConfigEventActionListener(this));

    jMenu2.add(configEventMenuItem);

    mainMenuBar.add(jMenu2);

    setJMenuBar(mainMenuBar);

    // pack() runs before any panel is placed in the scroll pane; the list panel is shown only
    // afterwards.
    pack();

    showListPanel();
  }

  void listMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
    showListPanel();
  }

  /** show event config panel */
  final void showConfigEventPanel() {
    configEventPanel.display();
    mainScrollPane.setViewportView(configEventPanel);
  }

  /** show server config panel */
  final void showConfigServerPanel() {
    configServerPanel.display();
    mainScrollPane.setViewportView(configServerPanel);
  }

  /** show alerts list */
  final void showListPanel() {
    listPanel.display();
    mainScrollPane.setViewportView(listPanel);
  }

}
