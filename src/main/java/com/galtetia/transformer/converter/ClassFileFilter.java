/*
 * Accepts directories and names ending in the class-file suffix, so a directory scan can recurse
 * while keeping only class files.
 */
package com.galtetia.transformer.converter;

import java.io.File;
import java.io.FileFilter;

final class ClassFileFilter implements FileFilter {
    public final boolean accept(File file)
    {
        return (file.isDirectory() || file.getName().endsWith(ConverterUtil.class_postfix));
    }
}
