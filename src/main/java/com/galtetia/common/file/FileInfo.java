/*
 * Describes one transferred file by its name, its directory and its transferred, original and
 * skipped byte counts, and builds the file's absolute path from these.
 */
package com.galtetia.common.file;

import java.io.Serializable;

public class FileInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String _name;
	public String _path;	
	
	public long _transferredSize;
	public long _originalSize;
    public long _skipSize;  

	public String getFullname_old() {
		
		StringBuffer sb = new StringBuffer();		
		
		if (_path == null || _path.equals("/")) {
			sb.append("/").append(_name);
		} else {
			sb.append(_path).append("/").append(_name);
		}
		
		return sb.toString();
	}

	/**
	 * A null or "/" path gives "/" plus the name, and a trailing slash is not doubled. For
	 * example, path "/data/" with name "a.txt" gives "/data/a.txt", where getFullname_old gives
	 * "/data//a.txt".
	 */
	public String getFullname() {
		
		StringBuffer sb = new StringBuffer();		
		
		if (_path == null || _path.equals("/")) {
			sb.append("/").append(_name);
		} else {
			
			if (_path.endsWith("/")) {
				sb.append(_path).append(_name);
			} else {
				sb.append(_path).append("/").append(_name);
			}
		}
		
		return sb.toString();
	}
	
    /**
     * Leaves out _skipSize.
     */
    @Override
    public String toString() {
    	
    	StringBuffer sb =new StringBuffer();
    	
	    sb.append("name = [").append(_name).append("].");
	    sb.append("path = [").append(_path).append("].");	    
	    sb.append("transfered size = [").append(_transferredSize).append("].");
	    sb.append("original size = [").append(_originalSize).append("].");
	    
	    return sb.toString();
    }	

}
