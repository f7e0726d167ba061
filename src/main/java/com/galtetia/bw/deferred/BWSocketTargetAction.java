/*
 * Sends business data to a socket connector. setTargetMethod picks a public method by name on a
 * parent object. sendToConnector invokes that method to get a connector operations object, then
 * sends the data to the idx-th server's IP on the idx-th application's port. Failures are logged,
 * rethrown and wrapped in a TargetException with the root cause; commit and rollback do nothing.
 */
package com.galtetia.bw.deferred;

import SocketConnectorEvents.operations;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.action.MessageTargetAction;
import com.galtetia.deferred.exception.TargetException;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.vitria.bpe.process.ProcessModelContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BWSocketTargetAction extends MessageTargetAction {
	Method _method = null;
	ProcessModelContext _context = null;
	Object _parent = null;

	public void setTargetMethod(Object obj, String methodName) {
		_parent = obj;
		Method[] methods = obj.getClass().getMethods();
		// If several public methods share the name, the last one in getMethods order wins; if none
		// match, _method keeps its earlier value.
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(methodName)) {
				_method = methods[i];
			}
		}
	}

	public void setContext(ProcessModelContext context) {
		_context = context;
	}

	public void rollback() {

	}

	public void commit() {

	}

	public boolean sendToConnector(byte[] bizData, AppSystem app, int idx,
			int msgType) throws TargetException {
		try {
			DefaultLogger.logN("send to target connector");
			call(bizData, app, idx, msgType);
		} catch (Exception e) {
			// The TargetException carries the root cause found by Utility.findCause, not the
			// wrapper.
			Throwable original = Utility.findCause(e);
			throw new TargetException(
					ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, original);
		}
		// Returns true on every normal return, including when the connector gave no reply.
		return true;
	}

	private byte[] call(byte[] bizData, AppSystem app, int idx, int type)
			throws Exception {
		ApplicationInfo[] appInfos = app.getAppInfos();
		Server[] svrInfos = new Server[appInfos.length];
		Application application = null;
		operations connector = null ;
		try {
			// Servers for all app infos are loaded; idx selects which one is used, so it must lie
			// within appInfos' length.
			for (int i = 0; i < appInfos.length; i++) {
				application = _manager.getApplicatgion(appInfos[i].getAppId());
				svrInfos[i] = _manager.getServer(appInfos[i].getSvrId());
			}

			String svrIP = svrInfos[idx].getIpAddress();
			int port = _manager.getApplicatgion(appInfos[idx].getAppId()).getPort();

			byte[][] ret = null;
			// The bound method is called with no arguments and must return an operations
			// connector.
			connector = (operations) _method.invoke(_parent, new Object[] {  });
			ret = connector.binaryMessage(svrIP, port, type, bizData);
			// Only the first reply array is returned; a null reply or null first element gives
			// null.
			if (ret != null && ret[0] != null) {
				return ret[0];
			}
			return null;
		} 
		catch (IllegalArgumentException e) {
			// Each catch logs the exception type and rethrows the same exception unchanged.
			DefaultLogger.logE(e, "IllegalArgumentException catch ---");
			throw e;
		} 
		catch (IllegalAccessException e) {
			DefaultLogger.logE(e, "IllegalAccessException catch ---");
			throw e;
		} 
		catch (InvocationTargetException e) {
			DefaultLogger.logE(e, "InvocationTargetException catch ---");
			throw e;
		} 
		catch (java.lang.reflect.UndeclaredThrowableException e) {
			DefaultLogger.logE(e, "UndeclaredThrowableException catch ---");
			throw e;
		}

		catch (Exception e) {
			DefaultLogger.logE(e, "Exception catch ---");
			throw e;
		}
	}

}
