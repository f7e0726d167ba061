/*
 * Returns a new parser instance on each call. The class is resolved by system ID through
 * ISMClassLoader, and each class found is kept in a static table so later calls skip the lookup.
 * When no class matches an ID, the class named by online.parser.class is loaded on first need and
 * shared as the fallback. The fallback is not cached under that ID, so the per-ID lookup is
 * repeated on every such call.
 */
package com.galtetia.common.message.parser;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;

import java.util.Hashtable;

/**
 * 클래스의 중복 로딩을 방지하기 위해 Cache를 이용하여 
 * 파서 클래스를 관리한다
 */
public final class ParserLoader {
	
		private final static String parserClassName = Common.getProperty("online.parser.class");
		
    private static Hashtable parserCache = new Hashtable();
    private static Class defaultParser = null;

		
    public static IParser getParser(String systemId) throws ISMException {
        Class parserClass = (Class)parserCache.get(systemId);
        if (parserClass == null) {
            parserClass = ISMClassLoader.loadClass(systemId);
    				
            if (parserClass == null) {
                if (defaultParser == null) {
		
                		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                			DefaultLogger.logN("load common parser :" + parserClassName);
                		
                		defaultParser = ISMClassLoader.loadClass(parserClassName);
                }
                parserClass = defaultParser;
                
            } else {
                parserCache.put(systemId, parserClass);
            }
        }

        try {
            // newInstance needs an accessible no-argument constructor; both of its failure types
            // are rethrown as CLASSLOADER_INIT_FAIL carrying the system ID.
            return (IParser)parserClass.newInstance();
        } catch (InstantiationException e) {
            throw new ISMException(ErrorCode.CLASSLOADER_INIT_FAIL, systemId, e);
        } catch (IllegalAccessException e) {
            throw new ISMException(ErrorCode.CLASSLOADER_INIT_FAIL, systemId, e);
        }
    }


}
