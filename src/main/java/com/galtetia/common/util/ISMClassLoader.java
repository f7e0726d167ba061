package com.galtetia.common.util;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;

import java.util.Hashtable;

/**
 * 지정된 Class Loader를 통해 클래스를 로드하고 인스턴스를 생성한다.
 *
 */
public class ISMClassLoader {
	/**
	 * Set by initLoader (for example to a CustomClassLoader); until then the loader of this class.
	 */
	private static ClassLoader classLoader = ISMClassLoader.class.getClassLoader();
	private static Hashtable classCache = new Hashtable();
	private static Hashtable remapTable = new Hashtable();

	public static void initLoader(ClassLoader loader){
		classLoader = loader;
	}
	
	/**
	 * 클래스의 이름으로 클래스 객체를 Loader를 통해 읽어들임.
	 * @param classname
	 * @return Class ISM시스템 중 특정 서비스를 처리하기 위한  business logic code object
	 * @throws ISMException (7) Class Loading Error 발생
	 */
	public static Class loadClass(String classname)throws ISMException {
		if(classname==null || classname.length()==0) throw new ISMException(ErrorCode.CLASSLOADER_INIT_FAIL, "Classname is null or length is 0");
		try{
			return classLoader.loadClass(classname);
		} catch (ClassNotFoundException e) {
			throw new ISMException(ErrorCode.CLASSLOADER_INIT_FAIL, classname, e);
		}
	}

	/**
	 * 클래스의 이름으로 new 객체 생성
	 * @param className
	 * @return Object ISM시스템 중 특정 서비스를 처리하기 위한  business logic code object
	 * @throws ISMException (7) Class Loading Error 발생
	 */
	public static Object newInstance(String className)throws ISMException {
		Class targetClass = null;
		try{
			if (className == null || className.length() == 0) throw new ISMException(ErrorCode.CLASSLOADER_INIT_FAIL, "Classname is null or length is 0");	
			// The remapped name is used both for loading and as the cache key, so a remap set
			// after a class was cached takes effect only for names not yet remapped.
			String fromName = (String) remapTable.get(className);
			if (fromName == null)
				fromName = className;

			targetClass = (Class) classCache.get(fromName);
			if (targetClass == null) {
				synchronized (classCache) {
					// This second check tests the local variable, not the cache, so two threads
					// can both load the class; the later put simply overwrites the entry.
					if (targetClass == null) {
						targetClass = classLoader.loadClass(fromName);
						classCache.put(fromName, targetClass);
					}
				}
			}
			
			// A new instance is created on every call using the public no-argument constructor;
			// only the Class object is cached.
			return targetClass.newInstance();
		} catch (InstantiationException e) {
			throw new ISMException(ErrorCode.CLASSLOADER_INIT_FAIL, className, e);
		} catch (IllegalAccessException e) {
			throw new ISMException(ErrorCode.CLASSLOADER_INIT_FAIL, className, e);
		} catch (ClassNotFoundException e) {
			throw new ISMException(ErrorCode.CLASSLOADER_INIT_FAIL, className, e);
		}
	}

	public static void remapClass(String fromClass, String toClass)
	{
		remapTable.put(fromClass, toClass);
	}	
	
}
