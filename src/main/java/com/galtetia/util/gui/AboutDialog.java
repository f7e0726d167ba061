/*
 * Shows a resizable dialog with three text labels stacked in a scroll pane above a confirm button.
 * Callers fill the labels through setDescription before showing it. The button handler and
 * closeDialog both end it by hiding and disposing it.
 */
package com.galtetia.util.gui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AboutDialog
  extends JDialog
{
  private JButton jButton1;
  private JScrollPane jScrollPane1;
  private JPanel mainPanel;
  private JPanel buttonPanel;
  private JLabel programLabel;
  private JLabel copyrightLabel;
  private JLabel descriptionLabel;

  private static final long serialVersionUID = -5710459304744786430L;
  
  public AboutDialog( Frame parent, boolean modal )
  {
    super(parent, modal);

    initComponents();
  }
  
  public void setDescription( String program )
  {
    programLabel.setText(program);
    
  }
  
  public void setDescription( String program, String description, String copyright)
  {
    programLabel.setText(program);
    descriptionLabel.setText(description);
    copyrightLabel.setText(copyright);
  }

  /** Closes the dialog */
  final void closeDialog( WindowEvent evt )
  {
    setVisible(false);
    dispose();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents()
  {
    jButton1 = new JButton();
    jScrollPane1 = new JScrollPane();
    mainPanel = new JPanel();
    buttonPanel = new JPanel();
    programLabel = new JLabel();
    descriptionLabel = new JLabel();
    copyrightLabel = new JLabel();

    mainPanel.setLayout(new java.awt.GridLayout(3, 1));

    mainPanel.add(programLabel);
    mainPanel.add(descriptionLabel);
    mainPanel.add(copyrightLabel);
    mainPanel.setPreferredSize(new Dimension(200, 100));
    
    setTitle("ABOUT");
    setResizable(true);
    addWindowListener(new AboutDialogWindowAdapter(this));

    buttonPanel.setLayout(new GridBagLayout());

    jButton1.setText("확인");
    jButton1.addActionListener(new AboutDialogActionListener(this));

    buttonPanel.add(jButton1, new GridBagConstraints());

    // The label panel becomes the scroll pane's viewport in the center, with the button panel
    // along the south edge; pack() then sizes the dialog around both.
    jScrollPane1.setViewportView(mainPanel);

    getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);
    getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

    pack();
  }


  final void jButton1ActionPerformed( ActionEvent evt )
  {
    // Uses the same steps as closeDialog: hide first, then release the window's resources.
    setVisible(false);
    dispose();
  }

  public static void main( String args[] )
  {
    // Standalone preview with a throwaway owner frame; the modal show blocks until the dialog
    // closes.
    new AboutDialog(new JFrame(), true).show();
  }
}
