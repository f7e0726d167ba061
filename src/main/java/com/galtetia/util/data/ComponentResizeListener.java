/*
 * Re-lays out the data generator window whenever its size changes, by passing the window's current
 * size to DataGeneratorGUI.resize; hide, move and show events are ignored.
 */
package com.galtetia.util.data;

import com.galtetia.common.logger.DefaultLogger;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class ComponentResizeListener implements ComponentListener {
    private DataGeneratorGUI gui = null;

    public ComponentResizeListener(DataGeneratorGUI gui) {
        this.gui = gui;
    }

    public void componentHidden(ComponentEvent event) {

    }

    public void componentMoved(ComponentEvent event) {

    }

    public void componentResized(ComponentEvent event) {

        // Logged with no level check, on each resize.
        DefaultLogger.logN("component resized...");

        Dimension windowSize = gui.getSize();

        gui.resize(windowSize);
    }

    public void componentShown(ComponentEvent event) {

    }
}
