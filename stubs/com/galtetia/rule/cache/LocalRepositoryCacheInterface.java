// Stand-in for the remote repository server that the integration-server host runs (reached over
// RMI/IIOP by bw/rule/cache/BWRepositoryCacheInterfaceImpl): the same getChanged request is run in
// this JVM by rule.repository.RepositoryInterfaceImpl, which loads the rule from the rule DB
// (rule.db.resource) into the Derby rule cache. Set rule.cache.helper to this class.
package com.galtetia.rule.cache;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.repository.RepositoryInterfaceImpl;
import com.galtetia.rule.repository.Request;

public class LocalRepositoryCacheInterface implements IRepositoryCacheInterface {

	public int getRuleFromDB(String type, String key) throws RuleInterfaceException {
		Request request = new Request();
		request.setClassName(type);
		request.isPublish = false;
		request.setInterfaceName("getChanged");
		request.setClazz(new Class<?>[] { String.class });
		request.setParams(new Object[] { key });

		Object res = Utility.getObject(new RepositoryInterfaceImpl().process(request));
		if (res instanceof Throwable) {
			DefaultLogger.logE((Throwable) res, "return object is Throwable");
		}
		return 0;
	}
}
