/*
 * Class loader for simulator handler classes named in the simulation table. getInstance hands out
 * one shared instance. loadClass asks the parent loader first, and only if that fails does
 * findClass read the class file under the directory in the transformer.converter property, falling
 * back to the thread's context class loader when no file exists there. TargetSimulator.getMatch
 * loads each response key generator this way and instantiates it as a SimulatorHandler.
 */
package com.galtetia.online.util.simulator;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.transformer.converter.ConverterUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SimulatorClassLoader extends ClassLoader {

    /**
     * Created on the first getInstance call and reused, so a class defined from a file is defined
     * once, and later lookups return the already loaded class.
     */
    private static SimulatorClassLoader loader;

    /**
     * Gets instance.
     */
    public static SimulatorClassLoader getInstance() {
        if (loader == null) {
            loader = new SimulatorClassLoader();
        }

        return loader;
    }

    /**
     * Uses the system class loader as parent, so handlers on the application class path load from
     * there rather than from the converter directory.
     */
    protected SimulatorClassLoader() {

    }

    protected SimulatorClassLoader(final ClassLoader parent) {
        super(parent);

    }

    @Override
    protected Class findClass(final String name) throws ClassNotFoundException {
        String fullPath = "";
        File file = null;
        Class dc = null;
        byte[] content = null;
        FileInputStream fis = null;

        // The property value goes through Common.replaceEnv first; an empty or null result ends
        // the lookup with ClassNotFoundException.
        String converterPath = Common.replaceEnv(Common.getProperty("transformer.converter"));

        if (converterPath == null || converterPath.length() == 0) {
            ClassNotFoundException e = new ClassNotFoundException("transformer.converter.path is not set.");
            DefaultLogger.logE(e, e.getMessage());
            throw e;
        }

        // ConverterUtil.getAbsolutePath builds the class file location from the directory and the
        // class name.
        fullPath = ConverterUtil.getAbsolutePath(converterPath, name);

        file = new File(fullPath);

        // check the file existence.
        if (file.exists() == false) {
            DefaultLogger.logE("class file not found on the converter directory. check if it exists in the super class loader "
                    + name);
            // finds the class using the context class loader.
            ClassLoader scl = Thread.currentThread().getContextClassLoader();
            // A ClassNotFoundException from this lookup is not caught and goes straight to the
            // caller.
            dc = scl.loadClass(name);

            if (dc == null) {
                ClassNotFoundException e = new ClassNotFoundException(fullPath + " does not exist.");
                DefaultLogger.logE(e, "ConverterLoader.findClass(String) - " + fullPath + " Converter file does not exist.");
                throw e;
            } else {
                DefaultLogger.logN("found on the super class loader " + name);
                return dc;
            }
        }

        // make the file input stream.
        content = new byte[(int) file.length()];

        try {
            fis = new FileInputStream(file);
        } catch (IOException e) {
            ClassNotFoundException e2 = new ClassNotFoundException(e.getLocalizedMessage());
            DefaultLogger.logE(e, "ConverterLoader.findClass(String) - cannot create file input stream.");
            throw e2;
        }

        // read content from the file.
        try {
            fis.read(content);
        } catch (IOException e) {
            ClassNotFoundException e2 = new ClassNotFoundException(e.getLocalizedMessage());
            DefaultLogger.logE(e, "ConverterLoader.findClass(String) - cannot read " + name + " Converter class file content.");
            throw e2;
        }

        // define the class.
        try {
            // A malformed class file surfaces as ClassNotFoundException, so callers handle a
            // single exception type.
            dc = defineClass(name, content, 0, content.length);
        } catch (ClassFormatError e) {
            ClassNotFoundException e3 = new ClassNotFoundException(e.getLocalizedMessage());
            DefaultLogger.logE(e3, "ConvertLoader.findClass(String) - cannot define " + name + " Converter class.");
            throw e3;
        }

        // close the file input stream.
        try {
            try {
                fis.close();
            } catch (IOException e) {
                ClassNotFoundException e2 = new ClassNotFoundException(e.getLocalizedMessage());
                DefaultLogger.logE(e, "ConverterLoader.findClass(String) - cannot close " + name + " Converter class file content.");
                throw e2;
            }
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                ClassNotFoundException exc = null;
                DefaultLogger.logE("Can not close open class. The class name is " + name);
                exc = new ClassNotFoundException(e.getLocalizedMessage());
                throw exc;
            }
        }

        // return the loaded class.
        return dc;
    }
}
