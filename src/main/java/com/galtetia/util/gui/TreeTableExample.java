package com.galtetia.util.gui;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Main class TreeTableExample
 *To start up the Table Tree
 *@see TreeTableModel
 */

public class TreeTableExample {
    public TreeTableExample() {
	JFrame frame = new JFrame("TreeTable");
	JTreeTable treeTable = new JTreeTable(new SampleTreeTableModel());
	
	// The listener gets this instance so closing the window can act on it.
	frame.addWindowListener(new ExampleWindowListener(this));
	frame.getContentPane().add(new JScrollPane(treeTable));
	frame.pack();
	// show() is deprecated in favour of setVisible(true), which does the same here.
	frame.show();
    }
    public static void main(String[] args) {
	new TreeTableExample();
    }
}
