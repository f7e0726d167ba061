package com.galtetia.util.data;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Loads the header built from the GUI's ht field when the action fires.
 */
final class HtActionListener implements ActionListener {
    private DataGeneratorGUI gui = null;

    HtActionListener(DataGeneratorGUI gui) {
        super();
        this.gui = gui;
    }

    public void actionPerformed(ActionEvent event) {
        gui.load_header(gui.ht);
    }
}
