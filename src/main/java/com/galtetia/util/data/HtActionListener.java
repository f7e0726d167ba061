package com.galtetia.util.data;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Switches the GUI's header box on or off when the action fires.
 */
final class HtActionListener implements ActionListener {
    private DataGeneratorGUI gui = null;

    HtActionListener(DataGeneratorGUI gui) {
        super();
        this.gui = gui;
    }

    public void actionPerformed(ActionEvent event) {
        gui.setEnabled(gui.headerBox);
    }
}
