/*
 * Executes a Request by reflection. It loads the named class, which must extend AbstractAction,
 * creates an instance through its no-argument constructor, finds the public method matching the
 * interface name and the parameter types, and invokes it with the arguments. The result, either
 * the method's return value or the caught exception, is serialized with Utility.getBytes and
 * returned, so failures reach the caller as data rather than as thrown exceptions.
 */
package com.galtetia.rule.repository;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.repository.action.AbstractAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RepositoryInterfaceImpl{

	public RepositoryInterfaceImpl() {
	}

	public byte[] process(Request req) {
		Object obj = null;
		boolean retryStop = false;
		int retryCnt = 0;

		String className = req.getClassName();
		Object[] param = req.getParams();
		Class<?>[] cls = req.getClazz();

		while (!retryStop) {
			try {

				// The class is loaded with this class's loader and initialize set to false. Each
				// pass of the loop creates a fresh action instance.
				Class<? extends AbstractAction> clazz = Class.forName(className, false,
						RepositoryInterfaceImpl.class.getClassLoader()).asSubclass(AbstractAction.class);
				AbstractAction action = clazz.newInstance();
				Method method = action.getClass().getMethod(req.getInterfaceName(), cls);

				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
					DefaultLogger.logN("before invoke method :"+method.getName()+", "+((param==null)? 0:param.length) );
					for (int i=0; param!=null && i<param.length; i++) {
						DefaultLogger.logN("params["+i+"] : " + param[i]);
					}
				}

				obj = method.invoke(action, param);

				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){	
					if(obj == null){
						DefaultLogger.logN("invoke method "+ req.getInterfaceName() + ",result : null");
					} else {
						if(obj instanceof Throwable) {
							DefaultLogger.logN("invoke method "+ req.getInterfaceName() + ",result "+ ((obj!=null)? ((Throwable)obj).getMessage() : "null"));
						} else {
							DefaultLogger.logN("invoke method "+ req.getInterfaceName() + ",result "+ ((obj!=null)? obj.getClass().getName() : "null"));
						}
					}
				}

				retryStop = true;

			} catch (InvocationTargetException e) {

				DefaultLogger.logE(e, "failed to invoke " + req.getInterfaceName());
				Throwable cause = Utility.findCause(e);
				if (cause != null) {
					DefaultLogger.logE(cause, "failed to invoke[cause]" +
							req.getInterfaceName());
				}

				obj = e;

				// The count is checked before it is incremented, so a target method that keeps
				// throwing runs three times: counts 0 and 1 retry, and count 2 stops. obj keeps
				// the wrapper exception, not its cause.
				if (retryCnt>1) {
					retryStop = true;
				}

				retryCnt++;

			} catch (IllegalAccessException e) {

				// Reflection setup failures like this and those below end the loop after one
				// attempt.
				DefaultLogger.logE(e, "failed to invoke " + req.getInterfaceName());
				obj = e;

				retryStop = true;

			} catch (NoSuchMethodException e) {

				DefaultLogger.logE(e, "failed to invoke " + req.getInterfaceName());
				obj = e;

				retryStop = true;

			} catch (ClassNotFoundException e) {

				DefaultLogger.logE(e, "failed to invoke " + req.getInterfaceName());
				obj = e;

				retryStop = true;

			} catch (InstantiationException e) {

				DefaultLogger.logE(e, "failed to invoke " + req.getInterfaceName());
				obj = e;

				retryStop = true;

			}
		}

		return Utility.getBytes(obj);
	}
}
