/*
 * Presents the file system below the root directory as a tree table. Every node is a FileNode, and
 * its children come from that node's cached, sorted listing. Four columns give name, size, type
 * and modification time, with fixed names and classes.
 */
package com.galtetia.util.gui;

import java.io.File;
import java.util.Date;

/**
 * TreeTableModel implementation that shows the file system.
 */
public final class SampleTreeTableModel extends AbstractTreeTableModel implements TreeTableModel {
    
	// 디렉터리의 Size 열에 표시할 값.
	private static Integer directorySize = new Integer(0);

    // 파일 시스템 루트를 root node로 설정한다.
    public SampleTreeTableModel() {
    	// A path of only File.separator is the root directory; on Windows it is the root of the
    	// current drive.
    	super(new FileNode(new File(File.separator)));
    }

    //TreeTableModel 인터페이스 메소드 =========================================================
    public final Object getChild(Object parent, int index) {
    	// index must be below getChildCount(parent). The listing is null for plain files and for
    	// directories that cannot be listed.
    	return childrenOf(parent)[index];
    }

    public final int getChildCount(Object parent) {
    	Object[] children;
    	if ((children = childrenOf(parent)) == null) {
    		return 0;
    	}
    	
    	return children.length;
    }
    
    public final int getColumnCount() {
    	return columnNames.length;
    }

    public final String getColumnName(int column) {
    	return columnNames[column];
    }
    
    @Override
    public final Class getColumnClass(int column) {
    	return columnClasses[column];
    }

    public final Object getValueAt(Object node, int column) {
		File file = fileOf(node);
		try {
		    switch (column) {
			case 0:
			    return file.getName();
			case 1:
			    // A file gets its byte length; every directory shares the single Integer 0.
			    return file.isFile() ? new Integer((int)file.length()) : directorySize;
			case 2:
				return file.isFile() ? "File" : "Directory";
			case 3:
			    // lastModified returns 0 for a missing or unreadable file, which gives the epoch
			    // date.
			    return new Date(file.lastModified());
			}
		}
		catch (SecurityException se) { }
		// Reached for a column outside 0 to 3, or when access to the file is denied.
		return null;
    }

    @Override
    public final boolean isLeaf(Object node) {
    	// Anything that is not a regular file, including a missing path, is treated as a non-leaf.
    	return fileOf(node).isFile();
    }
    //========================================================================================
    //Helper methods
    private static Object[] childrenOf(Object node) {
    	return ((FileNode)node).listChildren();
    }
    
    private static File fileOf(Object node) {
    	return ((FileNode)node).getFile();
    }
    
    // Names of the columns.
    private static String[] columnNames = {"Name", "Size", "Type", "Modified"};
    
    // Types of the columns.
    private static Class[]  columnClasses = {
		TreeTableModel.class, Integer.class, String.class, Date.class
    };
    
}
