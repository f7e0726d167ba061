/*
 * Wraps a File as a tree node labelled with the file's name. listChildren lists the directory
 * once, sorts the names, and caches one child FileNode per entry.
 */
package com.galtetia.util.gui;

import java.io.File;

final class FileNode{
	private File file;
    private Object[] children;
    
    private static MergeSort sorter = new FileNameSorter();

    public FileNode(File file) {
    	this.file = file;
    }

    public final File getFile() {
    	return (file);
    }

    @Override
    public final String toString() {
    	return (file.getName());
    }

    protected final Object[] listChildren() {
    	
    	// Only a non-null listing is cached. A null one, for a plain file or a directory that
    	// cannot be listed, stays null and is fetched again on the next call.
    	if (children != null) {
    		return (children);
    	}

    	try {
    		String[] childFileNames = file.list();
    		
    		if (childFileNames != null) {
    			sorter.sort(childFileNames);
    			children = new FileNode[childFileNames.length];
    			String path = file.getPath();
    			
    			for (int i = 0; i < childFileNames.length; i++) {
    				File childFile = new File(path, childFileNames[i]);
    				children[i] = new FileNode(childFile);
    			}
    		}
    	} catch (SecurityException ignored) {
    	}
    	
    	return (children);
    }
    
}
