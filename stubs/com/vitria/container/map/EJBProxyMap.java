// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.container.map;

import com.vitria.container.client.ComponentContext;
import com.vitria.container.exception.ContainerException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;

public interface EJBProxyMap {
    EJBObject getRemoteObject(ComponentContext context, EJBHome home) throws ContainerException;
}
