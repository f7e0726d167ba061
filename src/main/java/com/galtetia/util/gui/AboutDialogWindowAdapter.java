/*
 * Passes the window-closing event to the dialog's closeDialog; the other window events are left
 * empty.
 */
package com.galtetia.util.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class AboutDialogWindowAdapter
   extends WindowAdapter
{
   private AboutDialog _dialog;

   AboutDialogWindowAdapter(AboutDialog dialog)
   {
      _dialog = dialog;
   }

   public final void windowClosing(WindowEvent e)
   {
      _dialog.closeDialog(e);
   }
}
