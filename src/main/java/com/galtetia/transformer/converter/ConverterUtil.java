/*
 * Static helpers for locating class files and for converting loosely typed values, often raw byte
 * arrays, into a type named by its Java type name. getAbsolutePath maps a dotted class name under
 * a base directory to a .class file path. cast chooses a branch by exact type-name match and
 * parses the value's text form.
 */
package com.galtetia.transformer.converter;

import com.galtetia.common.logger.DefaultLogger;

import java.io.File;

public class ConverterUtil
{
    //-- static values
    public final static String class_postfix = ".class";
    public final static String STRING_TYPE_NAME = "java.lang.String";
    public final static String SHORT_TYPE_NAME =  "short";
    public final static String INT_TYPE_NAME =  "int";
    public final static String LONG_TYPE_NAME =  "long";
    public final static String FLOAT_TYPE_NAME =  "float";
    public final static String DOUBLE_TYPE_NAME =  "double";
    public final static String BYTE_TYPE_NAME =  "byte";
    public final static String BYTEARRAY_TYPE_NAME =  "[B";
    public final static String CHAR_TYPE_NAME =  "char";
    
    /**
     * Builds dir + separator + class path + ".class", adding the separator only when dir lacks
     * one. Example with '/' as separator: dir "/opt/app" and classPath "com.x.Foo" give
     * "/opt/app/com/x/Foo.class". "com.x.Foo.class" gives the same result because the suffix is
     * cut before dots become separators. "Foo" gives "/opt/app/Foo.class".
     */
    public static String getAbsolutePath(String dir, String classPath)
    {
        String path = dir;
        
        if( !dir.endsWith(File.separator) )
            path = dir + File.separator;

        // A name with no dot has neither package nor suffix, so it is appended as-is with the
        // suffix added.
        if( classPath.indexOf('.') < 0 )
        {
            path += classPath + class_postfix;
        }
        else{
            int idx = classPath.indexOf(class_postfix);
            String cpath = classPath;
            // idx > 0 ignores a suffix at position 0; the substring keeps everything before the
            // first ".class" occurrence, so "a.B.class" becomes "a.B".
            if( idx > 0 )
            {
                cpath = classPath.substring(0, idx);
            }

            path += cpath.replace('.', File.separatorChar) + class_postfix;
        }
        
        return path;
    }
    
    /**
     * Returns original converted to the type named by type: "java.lang.String", a primitive name
     * such as "int", or "[B" for byte[]. A value already of the target wrapper class is returned
     * unchanged, and byte arrays are decoded with the platform default charset before parsing. An
     * unrecognized type name yields null. A NumberFormatException is logged and also yields null.
     * A null original throws NullPointerException for every type except "[B", where it yields
     * null.
     */
    public static Object cast(Object original, String type)
    {
        Object result = null;
        
        try{
            if( type.equals(STRING_TYPE_NAME) )
            {
                if( original instanceof String )
                    result = original;
                else if( original instanceof byte[] )
                    result = new String( (byte[]) original );
                else
                    result = original.toString();
            }else if( type.equals(SHORT_TYPE_NAME) )
            {
                if( original instanceof Short )
                    result = original;
                else if( original instanceof byte[] )
                    result = new Short( new String( (byte[]) original) );
                else
                    result = new Short( original.toString() );
            }else if( type.equals(INT_TYPE_NAME) )
            {
                // Int and long parsing trims the decoded text, so a space-padded fixed-width value
                // such as " 42 " becomes 42; the short and byte branches parse their text
                // untrimmed.
                if( original instanceof Integer )
                    result = original;
                else if( original instanceof byte[] )
                    result = new Integer( new String( (byte[]) original).trim() );
                else
                    result = new Integer( original.toString() );
            }else if( type.equals(LONG_TYPE_NAME) )
            {
                if( original instanceof Long )
                    result = original;
                else if( original instanceof byte[] )
                    result = new Long( new String( (byte[]) original).trim() );
                else
                    result = new Long( original.toString() );
            }else if( type.equals(FLOAT_TYPE_NAME) )
            {
                if( original instanceof Float )
                {
                    result = original;
                }else if( original instanceof byte[] )
                {
                    // The level check skips building the message, and a second decoding of the
                    // bytes, when verbose logging is off.
                    if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
                        DefaultLogger.logV("cast byte [] value to Float[" + 
                            new String( (byte[]) original).trim() + "]" );
                    result = new Float( new String( (byte[]) original).trim() );
                }else{
                    if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
                        DefaultLogger.logV("cast other value to Float[" + original + "]" );
                    result = new Float( original.toString() );
                    
                }
            }else if( type.equals(DOUBLE_TYPE_NAME) )
            {
                if( original instanceof Double )
                    result = original;
                else if( original instanceof byte[] )
                    result = new Double( new String( (byte[]) original) );
                else
                    result = new Double( original.toString() );
            }else if( type.equals(CHAR_TYPE_NAME) )
            {
                // Only the first character of the text is kept, so "xyz" becomes 'x'; empty text
                // throws StringIndexOutOfBoundsException, which the catch below does not handle.
                if( original instanceof Character )
                    result = (Character) original;
                else if( original instanceof byte[] )
                    result = new Character(new String( (byte[]) original).charAt(0));
                else
                    result = new Character(original.toString().charAt(0));
            }else if( type.equals(BYTE_TYPE_NAME) )
            {
                if( original instanceof Byte )
                    result = (Byte) original;
                else if( original instanceof byte[] )
                    result = new Byte( new String( (byte[]) original) );
                else
                    result = new Byte(original.toString());
            }else if( type.equals(BYTEARRAY_TYPE_NAME) )
            {
                // Strings become their bytes in the platform default charset; any other input
                // leaves the result null.
                if( original instanceof byte[] )
                    result = original;
                else if( original instanceof String )
                    result = ((String)original).toString().getBytes();
            }
                
        }catch( NumberFormatException e )
        {
            // Only number-format failures are absorbed here; the caller sees null and must treat
            // it as a failed conversion.
            DefaultLogger.logE(e, "failed to cast to " + type);
            result = null;
        }
        
        
        return result;   
    }
}
