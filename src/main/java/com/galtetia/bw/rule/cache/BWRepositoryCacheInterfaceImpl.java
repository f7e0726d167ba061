/*
 * Asks a remote repository service to run getChanged for a database name and key by sending it a
 * serialized Request over an RMI binding. The binding is looked up lazily and kept in service
 * while connected stays true. checkError clears connected on communication failures, so the next
 * call looks the binding up again. Any thread transaction is suspended for the remote call and
 * resumed afterwards. A failed first attempt is retried up to three times before a
 * RuleInterfaceException is thrown.
 */
package com.galtetia.bw.rule.cache;

import com.galtetia.agent.rmi.RepositoryService;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.IRepositoryCacheInterface;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.repository.Request;
import com.vitria.container.client.PortLib;
import com.vitria.roi.exchange.CallEnv;
import com.vitria.services.jta.ThreadXid;
import com.vitria.services.jta.TransactionImpl;

import javax.naming.NameNotFoundException;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.OBJECT_NOT_EXIST;

/**
 * This for sync with repositoryServer.relay only for getChanged().<br>
 *
 * RepositoryService is for RMI.
 *
 *
 */
public class BWRepositoryCacheInterfaceImpl implements
		IRepositoryCacheInterface {

	/** rmi name. */
	private static final String RMI_NAME = "/ism/direct";
	/** IIOP UTimeout */
	private static final int ORB_TIMEOUT = 10 * 1000;
	/** service */
	private RepositoryService service = null;

	/** is connected or not */
	private boolean connected = false;

	/**
	 * connect to repositoryServer and getChanged().<br>
	 *
	 * @param dbName
	 *            dbName
	 * @param key
	 *            key
	 * @return 0 if succeed. -1 else.
	 * @exception throws
	 *                RuleInterfaceException if any error occurs.
	 */
	public int getRuleFromDB(String dbName, String key)
			throws RuleInterfaceException {

		return getRuleFromDB(dbName, key, false);

	}

	/**
	 * connect to repositoryServer and getChanged().<br>
	 *
	 * @param dbName
	 *            String.
	 * @param key
	 *            String.
	 * @return 0 if succeed. -1 else.
	 * @exception throws
	 *                RuleInterfaceException if any error occurs.
	 */
	public int getRuleFromDB(String dbName, String key, boolean reConnect)
			throws RuleInterfaceException {

		int result = -1;

		try {

			bind(key);

			Request request = new Request();
			request.setClassName(dbName);
			request.isPublish = false;
			request.setInterfaceName("getChanged");

			Class<?> classes[] = new Class<?>[1];
			classes[0] = key.getClass();

			request.setClazz(classes);

			Object params[] = new Object[1];
			params[0] = key;
			request.setParams(params);

			// Applies ORB_TIMEOUT, 10 * 1000 = 10000 milliseconds, to the current call environment
			// before the remote request.
			CallEnv.current().milliTimeout(ORB_TIMEOUT);

			// 実行中のtransactionをsuspend
			boolean resume = false;
			TransactionImpl transaction = null;
			try {
				if (ThreadXid.lookup() != null) {
					// If lookup or suspend throws, resume stays false and the error is only
					// logged, so nothing is resumed afterwards.
					transaction = ThreadXid.suspend();
					resume = true;
				}
			} catch (Exception e) {
				DefaultLogger.logE(e, "failed to suspend transaction");
			}

			byte[] res;
			try {
				res = service.request(Utility.getBytes(request));
			} finally {
				// resume transaction
				if (transaction != null && resume) {
					ThreadXid.resume(transaction);
				}
			}

			if (res != null) {
				Object resObj = Utility.getObject(res);
				// A Throwable reply is logged and reported as -1 without throwing, so it triggers
				// no retry.
				if (resObj instanceof Throwable) {
					Throwable th = (Throwable) resObj;
					DefaultLogger.logE(th, "return object is Throwable");
					return -1;
				}
			}

			result = 0;

		} catch (Exception e) {
			String msg = checkError(e);
			msg = new StringBuilder(256).append(msg).append(" : ").append(dbName)
					.append(":").append(key).toString();
			RuleInterfaceException ruleEx = new RuleInterfaceException(ErrorCode.RULE_CACHE_REPOSITORY_CONNECT_FAIL, msg, e);

			// Only the outermost call retries, because the nested calls pass reConnect=true and
			// rethrow. Example: a COMM_FAILURE clears connected, then up to three nested attempts
			// rebind. The first one that returns sets result. If all three throw, the original
			// exception is thrown, giving at most four attempts.
			if (!reConnect) {
				boolean success = false;
				DefaultLogger.logE(e, "failed to connect to server");
				for (int i = 0; i < 3; i++) {
					try {
						result = getRuleFromDB(dbName, key, true);
						success = true;
						break;
					} catch (Exception ex) {
						DefaultLogger.logE(ex,
								"failed to reconnect to server. retry count : "
										+ (i + 1));
					}
				}
				if (!success) {
					throw ruleEx;
				}
			} else {
				throw ruleEx;
			}

		}
		return result;
	}

	/**
	 * create connection to server
	 * 
	 * @param key
	 *            String.
	 */
	private void bind(String key) throws Exception {

		// Once bound, the cached service is reused. The key is not used in the lookup.
		if (connected) {
			return;
		}

		// does't support multi-key.
		Object obj = PortLib.getRMIBinding(RMI_NAME, null,
				RepositoryService.class);
		service = (RepositoryService) PortableRemoteObject.narrow(obj,
				RepositoryService.class);

		connected = true;

	}

	/**
	 * get error string.
	 * 
	 * @param e exception
	 */
	private String checkError(Exception e) {
		String msg = "";
		if (e != null) {
			if (e instanceof COMM_FAILURE) {
				msg = "Communication Failure. Server may be down. Check server";
				// Clearing connected forces the next bind to look up the binding again. Other
				// exception types leave the cached service in place, so retries after them reuse
				// it.
				connected = false;
			} else if (e instanceof OBJECT_NOT_EXIST) {
				msg = "Communication Failure. Server may be restarted. connect again";
				connected = false;
			} else if (e instanceof NameNotFoundException) {
				msg = "Communication Failure. Name not found. Check server";
				connected = false;
			} else {
				msg = e.getMessage();
			}
		}
		return msg;
	}
}
