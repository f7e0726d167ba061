/*
 * Renders tree nodes as labels and uses each node's text as its tooltip. The selected node gets
 * white text on a dark gray background; other nodes get black text on the parent's background.
 * getTreeCellRendererComponent records the selection state that paint later reads, so paint
 * reflects the node most recently configured.
 */
package com.galtetia.util.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public class SRTreeCellRenderer extends JLabel implements TreeCellRenderer {
	private static final long	serialVersionUID	= 3904291591465686073L;
	boolean selected;
    Color SelectedBackgroundColor = new Color(99,99,99); // gray

	public Component getTreeCellRendererComponent(JTree tree, Object value,
	        boolean selected, boolean expanded, boolean leaf, int row,
	        boolean hasFocus) {
		String text = tree.convertValueToText(value, selected, expanded,
	                                            leaf, row, hasFocus);
		setText(text);
		setToolTipText(text);
		setForeground(Color.BLACK);
		
		// Kept for paint, which runs after this call and chooses the fill color from it.
		this.selected = selected;
		if (selected) 
			setForeground(Color.white);
		return this;
	}


	public void paint(Graphics g) {
	    Icon icon = getIcon();
	    Color color;
	    
	    if (selected)
	        color = SelectedBackgroundColor;
	    else if (getParent() != null)
	        color = getParent().getBackground();
	    else
	        color = getBackground();
	        
	    g.setColor(color);
	    
	    if ((icon != null) && (getText() != null)) {
	        // With an icon, the fill leaves room for the icon and gap. A 16-pixel icon with a
	        // 4-pixel gap leaves the first 20 pixels unfilled in left-to-right layout, and about
	        // the last 20 in right-to-left.
	        int offset = (icon.getIconWidth() + getIconTextGap());
	        
	        if (getComponentOrientation().isLeftToRight()) {
	            g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
	        } else {
	            g.fillRect(0, 0, getWidth() - 1 - offset, getHeight() - 1);
	        }
	    } else {
	        g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
	    }

	    super.paint(g);
	}
}
