/*
 * Loads a rule into the GUI when the action fires; any exception from loading is printed to
 * standard error and does not reach the caller.
 */
package com.galtetia.util.data;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LoadRuleActionListener implements ActionListener {
    private DataGeneratorGUI gui = null;

    LoadRuleActionListener(DataGeneratorGUI gui) {
        super();
        this.gui = gui;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            gui.load_rule();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
