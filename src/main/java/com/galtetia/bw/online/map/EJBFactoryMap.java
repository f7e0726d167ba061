package com.galtetia.bw.online.map;

import com.vitria.container.client.ComponentContext;
import com.vitria.container.exception.ContainerException;
import com.vitria.container.map.EJBProxyMap;

import ejbs.BWtoEJBHome;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;

/**
 * EJBFactoryMap is used to create EJB bean object access to local EJB bean.
 * It's used as part of call chain for activation of the EJB Component.
 *
 */

public class EJBFactoryMap implements com.vitria.container.map.EJBProxyMap {

	public EJBFactoryMap() {
		super();
	}
	/**
	 * Perform the map function needed to instantiate the proxy object instance
	 * of type remoteBeanClass.
	 *
	 * @param context ComponentContext for connecting to ICS
	 * @param bean EJBHome object as part of Vitria call chain model
	 * @return EJBObject that represents bean object after instantiation
	 * @throws ContainerException if error during remote bean instantiation
	 */

	public EJBObject getRemoteObject(ComponentContext context, EJBHome bean ) throws ContainerException {

		try {

			// A bean that is not a BWtoEJBHome fails this cast, and the ClassCastException is
			// rethrown as a ContainerException like any create() failure.
			BWtoEJBHome ejbBean = (BWtoEJBHome) bean;

			return ejbBean.create();
			

		} catch ( Exception cnf ) {

			// Only the cause's toString text is carried over, so the original stack trace does not
			// reach the caller.
			throw new ContainerException(cnf.toString());

		}
	}

}
