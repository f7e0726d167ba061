package com.galtetia.util.gui;

import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
* TreeEventHandler
 *Contract class to be implemented by interested classes to get the
 * Event Flow relevant to the click event (single or double clik) of a JTree
 */
public interface TreeEventHandler {
    /**
    * Process the selection of a path with the clik flow.
     * @param clikCount what type of event, single or double
     * @param selPath the reconstituted path from the tree selection
    */
    public void singleClick(int clikCount, TreePath selPath);
    
    public void doubleClick(int clikCount, TreePath selPath);
    /**
     * Reports whether this handler wants a context menu, so showPopup is only useful when it
     * returns true.
     */
    public boolean popupRequired();
    /**
     * Receives the clicked node with the mouse event that gives the popup position.
     */
    public void showPopup(DefaultMutableTreeNode node, MouseEvent evt);
}
