/*
 * Class loader that defines converter classes from class files under the directory named by the
 * "transformer.converter" property. A static block walks that directory once and records a
 * ConverterPool for each file, keyed by absolute path and holding its size. findClass reads the
 * requested file under a shared file lock, defines the class, and files the locker in that file's
 * pool keyed by the class. getLocker and terminated find the pool again from the path built from
 * the class name.
 */
package com.galtetia.transformer.converter;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class ConverterLoader extends ClassLoader implements IConverterListener {
    private static ConverterLoader instance = null;

    /**
     * findClass refuses every class while this is null or empty.
     */
    private static String custom_converter_path = null;

    private static Hashtable hash = null;

    /**
     * Recurses into subdirectories, so every file that ClassFileFilter accepts, at any depth, gets
     * a pool.
     */
    private static void initHash(File file) {
        ClassFileFilter filter = new ClassFileFilter();
        ConverterPool pool = null;

        File[] files = file.listFiles(filter);

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()){
                initHash(files[i]);
            }else {
                hash.put(files[i].getAbsolutePath(), new ConverterPool(files[i].getAbsolutePath(), files[i].length()));
            }
        }
    }

    static {
        custom_converter_path = Common.replaceEnv(Common.getProperty("transformer.converter"));

        if (hash == null)
            hash = new Hashtable();

        File path = null;

        if (custom_converter_path != null && custom_converter_path.length() > 0){
            path = new File(custom_converter_path);
        }

        // Without an existing directory the table stays empty, and findClass makes pools on
        // demand.
        if (path != null && path.exists() && path.isDirectory()) {
            initHash(path);
        }
    }

    public ConverterLoader() {
    }

    /**
     * Also installs itself as the current thread's context class loader, so lookups through that
     * thread's context loader come here.
     */
    public ConverterLoader(ClassLoader parent) {
        super(parent);

        Thread.currentThread().setContextClassLoader(this);
    }

    public static Object getInstance() {
        return (instance == null) ? instance = new ConverterLoader() : instance;
    }

    @Override
    protected Class findClass(final String cname)
                   throws ClassNotFoundException {
        Class c = null;
        FileInputStream fi = null;
        ConverterLocker locker = null;
        ConverterPool pool = null;

        ClassNotFoundException cnfe = null;

        if (custom_converter_path == null || custom_converter_path.length() == 0) {
            cnfe = new ClassNotFoundException("transformer.converter.path is not set.");
            DefaultLogger.logE(cnfe, cnfe.getMessage());
            throw cnfe;
        }

        // The file path is built from the converter directory and the class name.
        String path = ConverterUtil.getAbsolutePath(custom_converter_path, cname);
        File file = new File(path);

        if (!file.exists()) {
            cnfe = new ClassNotFoundException(path + " does not exist.");
            DefaultLogger.logE(cnfe, "ConverterLoader.findClass(String) - " + path + " Converter file does not exist.");
            throw cnfe;
        }

        long size = file.length();

        if (hash.get(file.getAbsolutePath()) != null)
            pool = (ConverterPool) hash.get(file.getAbsolutePath());

        // A cached pool is reused only when path and size both still match; on a size change a new
        // pool replaces it.
        if (pool != null) {
            if(pool.isEquals(file.getAbsolutePath(), size)) {
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
                    DefaultLogger.logV("loading class file found... : " + path);
            } else {
                pool = new ConverterPool(file.getAbsolutePath(), size);
                hash.put(file.getAbsolutePath(), pool);
            } 
        } else {
            pool = new ConverterPool(file.getAbsolutePath(), size);    
            if (!hash.containsKey(file.getAbsolutePath())) {
                hash.put(file.getAbsolutePath(), pool);
            }
        }

        byte buffer[] = new byte[(int) size];

        try {
            fi = new FileInputStream(file);
        } catch (IOException ioe) {
            cnfe = new ClassNotFoundException(ioe.getLocalizedMessage());
            DefaultLogger.logE(cnfe, "ConverterLoader.findClass(String) - cannot create file input stream.");
            throw cnfe;
        }

        // Holds a shared lock over the whole file while reading; other shared locks may coexist,
        // but exclusive locks from other processes conflict with it.
        locker = new ConverterLocker(fi.getChannel());
        locker.lock();

        try {
            fi.read(buffer);
        } catch (IOException ioe) {
            // Each failure path releases the lock before throwing, because the pool never receives
            // this locker.
            locker.release();
            cnfe = new ClassNotFoundException(ioe.getLocalizedMessage());
            DefaultLogger.logE(cnfe, "ConverterLoader.findClass(String) - cannot read " + cname + " Converter class file content.");
            throw cnfe;
        }

        try {
            // A ClassFormatError for bad bytes is turned into ClassNotFoundException, so callers
            // see a single exception type.
            c = defineClass(cname, buffer, 0, (int) size);
        } catch (java.lang.ClassFormatError cfe) {
            locker.release();
            cnfe = new ClassNotFoundException(cfe.getLocalizedMessage());
            DefaultLogger.logE(cnfe, "ConvertLoader.findClass(String) - cannot define " + cname + " Converter class.");
            throw cnfe;
        }

        // Keeps the locker against the new class; setLocker keeps the earlier locker if the class
        // is already present.
        pool.setLocker(c, locker);

        try {
            // Closing the stream also closes its channel, and closing the channel releases the
            // lock taken above.
            fi.close();
        } catch (IOException ioe) {
            cnfe = new ClassNotFoundException(ioe.getLocalizedMessage());
            DefaultLogger.logE(cnfe, "ConverterLoader.findClass(String) - cannot close " + cname + " Converter class file content.");
            throw cnfe;
        } finally {
            try {
                fi.close();
            } catch (IOException ie) {
                DefaultLogger.logE(ie, "Can not close open class. The class name is " + cname);
                throw new ClassNotFoundException(ie.getLocalizedMessage());
            }
            // Clears the whole table after every load: each Executor makes its own loader and
            // nothing calls terminated for a loaded class, so kept lockers would pin every loader.
            hash.clear();
        }

        return c;
    }

    /**
     * Returns null when no pool is recorded under the class's path or when the pool holds no
     * locker for the class.
     */
    public IConverterLocker getLocker(Class c) {
        ConverterPool pool = null;
        IConverterLocker locker = null;

        if (hash.get(ConverterUtil.getAbsolutePath(custom_converter_path, c.getName())) != null)
            pool = (ConverterPool) hash.get(ConverterUtil.getAbsolutePath(custom_converter_path, c.getName()));

        if (pool != null)
            locker = pool.getLocker(c);

        return locker;
    }

    public synchronized void initialized(Object object) { }

    public synchronized void executed(Object object) { }

    public synchronized void terminated(Object object) {
        ConverterPool pool = null;
        IConverterLocker locker = null;

        Class c = null;

        // Accepts either a Class or an instance; for an instance, the pool is found from the name
        // of its class.
        if (object instanceof Class)
            c = (Class) object;
        else
            c = object.getClass();

        if (hash.get(ConverterUtil.getAbsolutePath(custom_converter_path, c.getName())) != null)
            pool = (ConverterPool) hash.get(ConverterUtil.getAbsolutePath(custom_converter_path, c.getName()));

        if (pool != null) {
            pool.removeLocker(object);
        }
    }
}
