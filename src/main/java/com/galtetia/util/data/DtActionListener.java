package com.galtetia.util.data;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Switches the GUI's data structure box on or off when the action fires.
 */
final class DtActionListener implements ActionListener {
    private DataGeneratorGUI gui = null;

    DtActionListener(DataGeneratorGUI gui) {
        super();
        this.gui = gui;
    }

    public void actionPerformed(ActionEvent event) {
        gui.setEnabled(gui.dataStructureBox);
    }
}
