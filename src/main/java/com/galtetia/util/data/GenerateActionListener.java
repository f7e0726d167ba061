/*
 * Starts data generation in the GUI on every action event, ignoring the event itself.
 */
package com.galtetia.util.data;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GenerateActionListener implements ActionListener {
    private DataGeneratorGUI gui = null;

    GenerateActionListener(DataGeneratorGUI gui) {
        super();
        this.gui = gui;
    }

    public void actionPerformed(ActionEvent event) {
        gui.generate();
    }
}
