package com.galtetia.rule.entity;

import com.galtetia.common.logger.DefaultLogger;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 이 클래스는 Search되는 각각의 데이터 Object 혹은 Rule Object에 대한 정보를 가지고 있다.
 * 각각의 Rule Object는 자신의 Table 정보를 가지고 있다.
 */
public abstract class Rule implements Serializable
{
	public static final int ONLINE = 0;
	public static final int BATCH = 1;
	public static final int DEFERRED = 2;
	
	protected long version;
	
	/**
	 * Rule 객체의 버전을 반환한다.
	 * @return long
	 */
	public long getVersion()
	{
		return version;
	}
	/**
	 * Rule 객체의 버전을 설정한다.
	 * @param version 버전
	 */
	public void setVersion( long version )
	{
		this.version = version;
	}
		
	public Rule()
	{
	}

	/**
	 * Rule 객체에 대한 정보를 출력한다.
	 * @return String Rule Object 정보
	 */
	public String toString()
	{
		// This builds a dump by invoking every declared, parameterless, non-void method of the
		// concrete class only. Inherited getters such as getVersion are not included.
		Class clazz = this.getClass();
		String str = "";
		Method method[] = clazz.getDeclaredMethods();
		Object arg[] =new Object[0];
		
		for ( int i=0;i<method.length;i++)
		{
			if ( method[i].getParameterTypes().length > 0 )
				continue;
			// A primitive void return type is still let through, so any no-argument void method
			// declared on a subclass would also be invoked here.
			if ( method[i].getReturnType().isPrimitive() == false &&
					method[i].getReturnType().getName().equals("void"))
				continue;
				
			str += "\n"+method[i].getName()+":"; 
			try
			{
				Object o = method[i].invoke(this,arg);
				if ( o == null )
					str += "[null]";
				else if(o instanceof Object[] )
				{
					// Only object arrays are listed element by element; a primitive array is
					// printed by the plain branch below.
					str += toStringArray((Object[])o,true);
				}
				else if ( o.getClass().getSuperclass().getName().equals("com.fiss.rule.entity.Rule"))
				{
					str += "["+o.getClass().getName()+o.toString().replaceAll("\n","\n\t")+"\n]";
				}
				else
				{
					
					str+= "["+o.toString()+"]";
				}
			}
			catch ( IllegalArgumentException e  )
			{ 
				DefaultLogger.logE(e,e.getMessage());
			}catch(IllegalAccessException e){
                DefaultLogger.logE(e,e.getMessage());
			}catch(InvocationTargetException e){
                DefaultLogger.logE(e,e.getMessage());
			}
		}
		return  str;
	}

	private String toStringArray(Object[] array,boolean isNameAppended)
	{
		String s= "";
		if ( isNameAppended )
			s += getArrayName(array.getClass(),array.length);

		if ( array.length >0 )
		{
			for ( int i=0;i<array.length;i++)
			{
				if ( array[i] == null )
					s+= "\n\t"+getArrayName(array.getClass(),0)+" is null";
				else if ( array[i] instanceof Object[])
				{
					s+= toStringArray((Object[])array[i],false);
				}
				else
				{
					s+= "\n\t"+array[i].getClass().getName()+"["+i+"] {\t\t"+array[i].toString().replaceAll("\n","\n\t\t")+"\n\t}";
				}
			}
		}
		return s;
	}
	
	/**
	 * Nested component types are unwrapped recursively. For a String[][] of length 3, this gives
	 * "java.lang.String[3][]".
	 */
	private String getArrayName( Class clazz, int length )
	{
		String s = null;
		if ( clazz.getComponentType().isArray())
		{
			s = getArrayName(clazz.getComponentType(),length)+"[]";
		}
		else
		{
			s = clazz.getComponentType().getName()+"["+length+"]";
		}
		return s;
	}




}
