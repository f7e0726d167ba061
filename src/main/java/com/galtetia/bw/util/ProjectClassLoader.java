/*
 * Class loader that first delegates to its parent and, when the parent fails, scans a static list
 * of jar file paths for a matching .class entry and defines the class from its bytes. loadClass
 * goes straight to findClass, which tries the parent and then loadFromJar. setJar replaces a jar
 * list that is shared by every instance. main loads one class through a new loader and prints its
 * public methods.
 */
package com.galtetia.bw.util;

import com.galtetia.common.logger.DefaultLogger;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;

public class ProjectClassLoader extends ClassLoader {
	/**
	 * Static, so every instance sees the same list; its elements are cast to String file paths.
	 */
	public static Vector jarFiles = new Vector();
	
	
	/**
	 * Skips the usual cache check and sends every request to findClass.
	 */
	public Class loadClass(String className) throws ClassNotFoundException {
		System.out.println("loading "+className);
		
		Class cls = findClass(className);
		
		return cls;
	}
	
	public void setJar(Vector files) {
		jarFiles = files;
	}
	
	/**
	 * Jars are tried in list order and the first matching entry wins; an IOException on any jar
	 * ends the whole search with ClassNotFoundException instead of trying the next jar.
	 */
	private Class loadFromJar(String className) throws ClassNotFoundException {
		
			
		for (int i = 0; i < jarFiles.size(); ++i) {
			
			String fileName = (String)jarFiles.get(i);
			JarFile file = null;
			FileInputStream fis = null;
			JarInputStream jarInputStream = null;
			try {
				  file = new JarFile(fileName);
	        // Each jar is opened twice: the JarInputStream walks the entries in order, while the
	        // JarFile supplies the stream for the matching entry.
	        fis = new FileInputStream(fileName);
	        jarInputStream = new JarInputStream(fis);
	        
	        String name;
	        String className2;
			
	        while (jarInputStream.available() != 0) {
	            JarEntry jarEntry = jarInputStream.getNextJarEntry();
	            
	            if (jarEntry != null) {
	            
		            name = jarEntry.getName();
		
		            if (name.endsWith(".class")) {
		              // An entry such as com/x/Foo.class becomes com.x.Foo, which is compared with
		              // the requested name.
		              className2 = formatClassName(name);
		
		              if (className2.equals(className)) {
		                InputStream entryStream = file.getInputStream(jarEntry);
		                // The buffer is sized from available() and filled completely before use.
		                byte[] bArray = new byte[entryStream.available()];
		    
		                new DataInputStream(entryStream).readFully(bArray);
		                entryStream.close();
		                
		                System.out.println("Entry:"+bArray.length+","+name);
		                
		                try {
		                  // A class this loader already defined is returned as is, since defining
		                  // the same name twice throws LinkageError.
		                  Class cl = super.findLoadedClass(className);
		                  if (cl == null) {
		                    cl = defineClass(className, bArray, 0, bArray.length);
		                  }
		                  
		                  return cl;
		                } catch (NoClassDefFoundError error) {
		                	System.out.println("error in defining class "+name+" "+error.getMessage());
		                }
		              }
		            } 
	            }
	          }
	        } catch (IOException ioe) {
	        	System.out.println("Error in loading jar"+ioe.getMessage());
	        	throw new ClassNotFoundException("original exception is "+ioe.getMessage());
	      } finally {
	        // Closing the JarInputStream also closes fis, so fis is closed directly only when the
	        // wrapper was never created.
	        try {
	          if (jarInputStream != null) {
	            jarInputStream.close();
	          } else if (fis != null) {
	            fis.close();
	          }
	        } catch (IOException e) {
	        }
	        try {
	          if (file != null) {
	            file.close();
	          }
	        } catch (IOException e) {
	        }
	      }
	      
	    }
			throw new ClassNotFoundException("not found in extra files");
  }

	protected Class findClass(String className) throws ClassNotFoundException {
		System.out.println("find class "+className);
    try {
    	System.out.println("find class in parent "+className);
      // A parent miss is logged before falling back to the jar list.
      return getParent().loadClass(className);
    } catch (ClassNotFoundException ce) {
    	DefaultLogger.logE(ce, ce.getMessage());
      try {
      	System.out.println("not foudn in super. find class in local "+className);
        return loadFromJar(className);
      } catch (ClassNotFoundException ne) {
        throw ne;
      }
    }
  }

	/**
	 * Slashes become dots and the trailing .class is cut, so a/b/C.class gives a.b.C. The input
	 * must contain .class, because otherwise lastIndexOf returns -1 and substring throws.
	 */
	public static String formatClassName(String s) {
    char[] charArray = s.toCharArray(); 

    for (int i = 0; i < charArray.length; ++i) {
      if (charArray[i] == '/') {
        charArray[i] = '.';
      }
    }
    
    String className = new String(charArray);
    return className.substring(0, className.lastIndexOf(".class"));
  }
	
	public static void main(String[] args) {
		ProjectClassLoader loader = new ProjectClassLoader();
		Thread.currentThread().setContextClassLoader(loader);
		try {			
			Class cls = loader.loadClass("sa._tmax");
			
			if (cls != null) {
				Method methods[] = cls.getMethods();
				
				for (int i = 0; i < methods.length; ++i) {
					System.out.println("method : " + methods[i]);
				}
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
	}
}
