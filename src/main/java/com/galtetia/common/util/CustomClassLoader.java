/*
 * Loads classes and resources from the directory tree in bizClassPath, where a class may sit as a
 * loose .class file or inside any jar met while walking the tree. findClass and findClassInternal
 * call search, which turns the class name into a relative path and walks the tree recursively;
 * whether the returned path ends in .jar decides between reading the file and extracting the jar
 * entry. Defined classes go into the static bizclasses table with the modification time of their
 * source file and are defined again only when that file is newer. findResource walks the same tree
 * with listResource and builds a file: or jar: URL.
 */
package com.galtetia.common.util;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class CustomClassLoader extends ClassLoader{
    
    /**
     * Root of the search; searchFile appends a trailing separator to it, so paths built as
     * bizClassPath plus a relative name compare equal to File.getPath results.
     */
    private String bizClassPath;

    /**
     * Class name to LoadedClassInfo cache, static and so shared by every loader instance;
     * Hashtable synchronizes its gets and puts.
     */
    private static Hashtable bizclasses = new Hashtable();

    public static CustomClassLoader getInstance(ClassLoader parent, String path){
    	// Each call builds a new loader, while all of them share the bizclasses cache.
    	return new CustomClassLoader(parent, path);
    }

    
    private CustomClassLoader(ClassLoader parent, String path){
        super(parent);
        bizClassPath = path;
        if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
            DefaultLogger.logV("Custom class path is {}", bizClassPath);
        }
    }

    /**
     * ClassLoader.loadClass calls this after the parent loader fails. A name not found under
     * bizClassPath falls back to ClassLoader.findClass, which throws ClassNotFoundException.
     */
    protected Class findClass(String name) throws ClassNotFoundException {
        if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
            DefaultLogger.logV("findClass - {}",name);
        }
        try{
            String filePath = search(name);
            if(filePath.endsWith(".jar")){
                DefaultLogger.logV("class found in a jar file - {}", filePath);
                    return findClassFromJarFile(filePath, name);
            }
            else{
                return findClassFromClassFile(filePath, name);
            }
        }
        catch(ClassNotFoundException e){
            DefaultLogger.logW("class not found [{}] ", name);
            return super.findClass(name);
        }
    }
    
    /**
     * Same lookup as findClass for direct callers, except that a missing class is logged and null
     * is returned instead of an exception.
     */
    public Class findClassInternal(String name) throws ClassNotFoundException{
        if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
            DefaultLogger.logV("findClassInternal - " + name);
        }
        try{
            String filePath = search(name);
            if(filePath.endsWith(".jar")){
                if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                    DefaultLogger.logV("class found in a jar file - {}", filePath);
                }
                    return findClassFromJarFile(filePath, name);
            }
            else{
                return findClassFromClassFile(filePath, name);
            }
        }
        catch(ClassNotFoundException ex){
            DefaultLogger.logE(ex, "class not found [{}]", name);
            DefaultLogger.logW("findClassInternal - return null");
            return null;
        }
    }
    
    public String search(String name) throws ClassNotFoundException{
            // Turns a dotted name into a relative path with the platform separator, so "a.b.C"
            // becomes "a/b/C" where the separator is '/'.
            String nopkgName = name.replaceAll("\\.", getDelimeter(true));
          String filePath = searchFile(nopkgName + ".class");  
        if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
            DefaultLogger.logV("file path is " + filePath);
        }
        if(filePath == null){
            throw new ClassNotFoundException("Not found on " + bizClassPath);
        }
        return filePath;
    }

    /**
     * With os false returns "/"; with os true returns the platform separator, doubled on Windows
     * because callers pass it to String.replaceAll, where a lone backslash is an escape in both
     * the pattern and the replacement.
     */
    private String getDelimeter(boolean os){
            String del = "/";
            if(!os){
                    return del;
            }
            if(File.separatorChar == '\\'){
                    del = "\\\\";
            }
            return del;
    }
    
    private String searchFile(String name) throws ClassNotFoundException{
        // Changes the field itself, so later lookups and findResource also see the trailing
        // separator.
        if(!bizClassPath.endsWith(File.separator)){
            bizClassPath += File.separator;
        }
        return list(bizClassPath, bizClassPath, name);
    }

    /**
     * Depth-first walk from dir that returns the first hit. A loose file matches only at path +
     * name, its package location under the root, while a jar anywhere in the tree matches if it
     * holds an entry of that name. Returns null when nothing matches; a directory that cannot be
     * listed yields a null array and is skipped.
     */
    private String list(String dir, String path, String name) throws ClassNotFoundException{
        File d = new File(dir);
        File[] files = d.listFiles();
        for(int i = 0; files != null && i < files.length; i++){
            if(files[i].isDirectory()){
                String f = list(files[i].getPath(), path, name);
                if(f != null){
                    return f;
                }
            }
            else{
                String tmp = path + name;
                if(tmp.equals(files[i].getPath())){
                    DefaultLogger.logV("match found " + i);
                    return files[i].getPath();
                }
                else{
                    if(files[i].getPath().endsWith(".jar")){
                            // Jar entry names use '/', so the platform separator is converted
                            // before the lookup; the converted name is kept for the rest of the
                            // walk.
                            name = name.replaceAll(getDelimeter(true), getDelimeter(false));
                            String f = searchInJar(files[i], name);
                        if(f != null){
                            return f;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same walk as list, but jars are checked with searchResourceInJar, so any entry name can
     * match, not only .class entries.
     */
    private String listResource(String dir, String path, String name) throws ClassNotFoundException{
        File d = new File(dir);
        File[] files = d.listFiles();
        for(int i = 0; files != null && i < files.length; i++){
            if(files[i].isDirectory()){
                String f = listResource(files[i].getPath(), path, name);
                if(f != null){
                    return f;
                }
            }
            else{
                String tmp = path + name;
                if(tmp.equals(files[i].getPath())){
                    DefaultLogger.logV("match found " + i);
                    return files[i].getPath();
                }
                else{
                    if(files[i].getPath().endsWith(".jar")){
                            name = name.replaceAll(getDelimeter(true), getDelimeter(false));
                            String f = searchResourceInJar(files[i], name);
                        if(f != null){
                            return f;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the jar's path if it holds an entry whose name equals name exactly, else null; a jar
     * that cannot be opened is logged and counted as a miss so the walk continues.
     */
    private String searchResourceInJar(final File file, String name){
        JarFile jfile = null;
        JarEntry jentry = null;
        boolean found = false;
        
        try{
            jfile = new JarFile(file);
        }
        catch(Exception ex){
            DefaultLogger.logE(ex, "Failed to read " + file);
            return null;
        }
        
        for(Enumeration e = jfile.entries(); e.hasMoreElements();){
            jentry = (JarEntry)e.nextElement();
            if(name.equals(jentry.getName())){
                found = true;
                break;
            }
        }
        
        try{
            jfile.close();
        }
        catch(Exception ex){
            DefaultLogger.logE(ex, "Failed to close " + bizClassPath);
        }
        
        if(found){
            return file.getPath();
        }
        return null;
    }
    
    private String searchInJar(final File file, String name){
        JarFile jfile = null;
        JarEntry jentry = null;
        boolean found = false;
        
        try{
            jfile = new JarFile(file);
        }
        catch(Exception ex){
            DefaultLogger.logE(ex, "Failed to read " + file);
            return null;
        }
        
        for(Enumeration e = jfile.entries(); e.hasMoreElements();){
            jentry = (JarEntry)e.nextElement();
            String entryName = jentry.getName();
            if(entryName.endsWith(".class")){
                if(name.equals(entryName)){
                    found = true;
                    break;
                }
            }
        }
        
        try{
            jfile.close();
        }
        catch(Exception ex){
            DefaultLogger.logE(ex, "Failed to close " + bizClassPath);
        }
        
        if(found){
            return file.getPath();
        }
        return null;
    }

    /**
     * Loads a loose class file, consulting the cache first. A class with no cache entry gets a
     * fresh LoadedClassInfo and a timestamp of 0, so a file with any later modification time is
     * read and defined. A missing file returns null.
     */
    private Class findClassFromClassFile(String filePath, String name) throws ClassNotFoundException, ClassFormatError{
        File file = new File(filePath);
        long lastModified = 0;
        InputStream ins = null;
        byte[] bytes = null;
        
        if(!file.exists()){
            DefaultLogger.logV("");
            return null;
        }
        
        LoadedClassInfo ldInfo = (LoadedClassInfo)bizclasses.get(name);
        if(ldInfo != null){
            lastModified = ldInfo.getTimestamp();
        }
        else{
            ldInfo = new LoadedClassInfo(this);
        }
        // reuse the cached class unless the file changed since it was loaded
        if(lastModified >= file.lastModified()){
            return ldInfo.getType();
        }
        else{
            if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                DefaultLogger.logV("{} changed since last loading. Reload", filePath);
            }
            try{
                ins = new FileInputStream(file);
                // Sizes the buffer from the file length and keeps only the count returned by a
                // single read call.
                bytes = new byte[(int)file.length()];
                int len = ins.read(bytes);
                byte[] tmp = new byte[len];
                System.arraycopy(bytes, 0, tmp, 0, len);
                bytes = tmp;

                // The file's time is stored before defineClass, and the entry is put into the
                // cache only after the class is defined.
                ldInfo.setTimestamp(file.lastModified());
                Class c = defineClass(name, bytes, 0, bytes.length);
                ldInfo.setType(c);
                bizclasses.put(name, ldInfo);
                return c;
            }
            catch(IOException ex){
                // Read failures surface as ClassFormatError with the IOException as cause, since
                // IOException is not among the method's declared exceptions.
                ClassFormatError cfe = new ClassFormatError();
                cfe.initCause(ex);
                throw cfe; 
            }
            catch(ClassFormatError cfe){
                throw cfe;
            }
            finally{
                if(ins != null){
                    try{
                        ins.close();
                    }
                    catch(IOException ex){
                    }
                }
            }
        }
    }

    /**
     * Jar variant: the cache check uses the jar file's modification time, so a newer jar marks
     * every class cached from it as stale.
     */
    private Class findClassFromJarFile(String filePath, String name) throws ClassNotFoundException, ClassFormatError{
        
        LoadedClassInfo ldInfo = (LoadedClassInfo)bizclasses.get(name);
        long lastModified = 0;
        
        if(ldInfo != null){
            lastModified = ldInfo.getTimestamp();
        }
        else{
            ldInfo = new LoadedClassInfo(this);
        }
        
        File file = new File(filePath);
        
        if(lastModified >= file.lastModified()){
            return ldInfo.getType();
        }
        else{
            if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                DefaultLogger.logV("{} changed since last loading. Reload", filePath);
            }
            // The timestamp is updated before the bytes are read, on the cached object itself when
            // one exists.
            ldInfo.setTimestamp(file.lastModified());
        }
        
            byte[] bytes = getClassBytes(filePath, name);
            Class c = defineClass(name, bytes, 0, bytes.length);
            ldInfo.setType(c);
            bizclasses.put(name, ldInfo);
            return c;
    }

    /**
     * Maps a jar entry name to a binary class name: "com/x/Y.class" becomes "com.x.Y". The name
     * must contain ".class", since otherwise lastIndexOf gives -1 and substring throws.
     */
    public static String formatClassName(String name){
        char[] chars = name.toCharArray();
        for(int i = 0; i < chars.length; i++){
            if(chars[i] == '/'){
                chars[i] = '.';
            }
        }
        name = new String(chars);
        return name.substring(0, name.lastIndexOf(".class"));
    }

    /**
     * Scans the jar for the .class entry whose converted name equals name, reads it in 4096-byte
     * chunks handed to Utility.put2, whose returned buffer replaces buff, and stops at the first
     * match. The jar is closed afterwards; a failure to open or read becomes
     * ClassNotFoundException with the cause attached.
     */
    private byte[] getClassBytes(String filePath, String name) throws ClassNotFoundException{
        JarFile jf = null;
        JarEntry je = null;
        InputStream ins = null;
        
        ByteBuffer buff = ByteBuffer.allocate(4096);
        
        try{
            jf = new JarFile(filePath);
        }
        catch(Exception ex){
            DefaultLogger.logE(ex, "Failed to read {}", bizClassPath);
            ClassNotFoundException cnf = new ClassNotFoundException();
            cnf.initCause(ex);
            throw cnf;
        }

        for(Enumeration entries = jf.entries(); entries.hasMoreElements();){
            je = (JarEntry)entries.nextElement();
            if(je.getName().endsWith(".class")){
                String tmpName = formatClassName(je.getName());
                if(tmpName.equals(name)){
                    if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
                        DefaultLogger.logV("Loading class {}", tmpName);
                    }
                    try{
                        ins = jf.getInputStream(je);
                            byte[] tmp = new byte[4096];
                        byte[] bytes = null;
                            int size = 0;
                            while((size = ins.read(tmp)) > 0){
                                    // Each chunk is copied into an array of exactly size bytes so
                                    // only the bytes actually read are passed on.
                                    bytes = new byte[size];
                                    System.arraycopy(tmp, 0, bytes, 0, size);
                                    buff = Utility.put2(buff, bytes);
                            }
                    }
                    catch(Exception ex){
                        DefaultLogger.logE(ex, "Failed to load {}", tmpName);
                        ClassNotFoundException cnf = new ClassNotFoundException();
                        cnf.initCause(ex);
                        throw cnf;
                    }
                    finally{
                        if(ins != null){
                            try{
                                ins.close();
                            }
                            catch(java.lang.Exception ex){
                                
                            }
                        }
                    }
                    break;
                }
            }
        }

        try{
            jf.close();
        }
        catch(Exception ex){
            DefaultLogger.logE(ex, "Failed to close {}", filePath);
        }
        
        return Utility.getBytes(buff);
    }
    
    /**
     * Resolves a resource by walking bizClassPath; with no hit it defers to
     * ClassLoader.findResource, which returns null.
     */
    protected URL findResource(String name){
            if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
            DefaultLogger.logV("findResource {} ", name);
        }
        try{
            String resPath= listResource(bizClassPath, bizClassPath, name);
            if(resPath != null){
                // Builds a file: URL for a plain file match and a jar: URL for a match inside a
                // jar; any failure yields null.
                if(resPath.equals(bizClassPath + name)){
                    return new File(resPath).toURI().toURL();
                }
                // A jar: URL names the jar file and, after the !/ separator, the entry inside it.
                return new URL("jar:file:" + resPath + "!/" + name);
            }
            else{
                return super.findResource(name);
            }
        }
        catch(Exception ex){
            DefaultLogger.logE(ex, "Failed to find resource");
        }
            return null;
    }
    
    /**
     * Manual check: sets the ism.conf property, initializes Common and loads one class through a
     * loader rooted at a fixed directory; errors are printed, not rethrown.
     */
    public static void main(String[] args){
            System.setProperty("ism.conf", "/sw/ism/ism4jboss7/properties/ism.xml");
        try {
            Common.init();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        CustomClassLoader loader = CustomClassLoader.getInstance(Thread.currentThread().getContextClassLoader(), "/sw/ism/ism4jboss7/custom");
        try {
            loader.loadClass("com.galtetia.test.performance.processors.PerfMessageParser");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
