/*
 * Forwards each action event to the dialog's jButton1ActionPerformed, using the dialog given at
 * construction.
 */
package com.galtetia.util.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AboutDialogActionListener
   implements ActionListener
{
   private AboutDialog _dialog;

   AboutDialogActionListener(AboutDialog dialog)
   {
      _dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event)
   {
      _dialog.jButton1ActionPerformed(event);
   }
}
