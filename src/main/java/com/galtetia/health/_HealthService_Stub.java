/*
 * RMI-IIOP client stub for HealthService. For a remote target, each method marshals its argument
 * into a CORBA request and reads the reply. For a local target, it calls the servant directly,
 * copying arguments, results and exceptions through the ORB so callers still get by-value
 * behaviour. Class objects used for marshalling are loaded on first use and cached in static
 * fields shared by all stub instances.
 */
package com.galtetia.health;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;

import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA_2_3.portable.InputStream;
import org.omg.CORBA_2_3.portable.OutputStream;

public class _HealthService_Stub extends Stub implements HealthService {

	/**
	 * Repository ID list returned by _ids, naming the single interface this stub implements.
	 */
	private static final String[] _type_ids = { "RMI:com.galtetia.health.HealthService:0000000000000000" };

	public String[] _ids() {
		return _type_ids;
	}

	/**
	 * Casting to Serializable makes write_value treat the byte array as a value type.
	 */
	private Serializable cast_array(Object p0) {
		return (Serializable) p0;
	}

	public byte[] request(byte[] arg0) throws RemoteException {
		// Util.isLocal chooses between the marshalled ORB path and the in-process servant path.
		if (!Util.isLocal(this)) {
			try {
				InputStream in = null;
				try {
					OutputStream out = (OutputStream) _request("request", true);
					out.write_value(cast_array(arg0), byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B")));

					in = (InputStream) _invoke(out);
					return (byte[]) in.read_value(byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B")));
				} catch (ApplicationException ex) {
					in = (InputStream) ex.getInputStream();
					// The reply stream of an ApplicationException starts with the exception's
					// repository ID; no checked exception besides RemoteException is declared, so
					// it surfaces as UnexpectedException.
					String id = in.read_string();
					throw new UnexpectedException(id);
				} catch (RemarshalException ex) {
					// RemarshalException asks for the request to be sent again, so the method
					// calls itself with the same argument.
					return request(arg0);
				} finally {
					// Runs on success, exception and retry alike, handing the reply stream back to
					// the ORB.
					_releaseReply(in);
				}
			} catch (SystemException e) {
				// CORBA system exceptions are turned into RemoteException types for RMI callers.
				throw Util.mapSystemException(e);
			}

		} else {
			// When no usable local servant is returned, the method calls itself again instead of
			// invoking anything here.
			ServantObject so = _servant_preinvoke("request", healthServiceClass != null ? healthServiceClass : (healthServiceClass = loadClass("com.galtetia.health.HealthService")));
			if (so == null)
				return request(arg0);
			try {
				// Copying the argument keeps the servant from changing the caller's array, as a
				// remote call would.
				byte[] copy_arg0 = (byte[]) Util.copyObject(arg0, _orb());
				byte[] result = ((HealthService) so.servant).request(copy_arg0);
				return (byte[]) Util.copyObject(result, _orb());
			} catch (Throwable ex) {
				Throwable exCopy = (Throwable) Util.copyObject(ex, _orb());
				// The exception is copied as well before being rethrown to the caller.
				throw Util.wrapException(exCopy);
			} finally {
				// Pairs with _servant_preinvoke and must run however the servant call ends.
				_servant_postinvoke(so);
			}

		}
	}

	public byte[] requestObj(HealthCheckRequest arg0) throws RemoteException {
		if (!Util.isLocal(this)) {
			try {
				InputStream in = null;
				try {
					OutputStream out = (OutputStream) _request("requestObj", true);
					// The request object travels by value, including its HealthCheckInfo array.
					out.write_value(arg0, healthCheckRequestClass != null ? healthCheckRequestClass : (healthCheckRequestClass = loadClass("com.galtetia.health.HealthCheckRequest")));

					in = (InputStream) _invoke(out);
					return (byte[]) in.read_value(byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B")));
				} catch (ApplicationException ex) {
					in = (InputStream) ex.getInputStream();
					String id = in.read_string();
					throw new UnexpectedException(id);
				} catch (RemarshalException ex) {
					return requestObj(arg0);
				} finally {
					_releaseReply(in);
				}
			} catch (SystemException e) {
				throw Util.mapSystemException(e);
			}

		} else {
			ServantObject so = _servant_preinvoke("requestObj", healthServiceClass != null ? healthServiceClass : (healthServiceClass = loadClass("com.galtetia.health.HealthService")));
			if (so == null)
				return requestObj(arg0);
			try {
				// The servant gets its own copy, so it cannot change the caller's request object.
				HealthCheckRequest copy_arg0 = (HealthCheckRequest) Util.copyObject(arg0, _orb());
				byte[] result = ((HealthService) so.servant).requestObj(copy_arg0);
				return (byte[]) Util.copyObject(result, _orb());
			} catch (Throwable ex) {
				Throwable exCopy = (Throwable) Util.copyObject(ex, _orb());
				throw Util.wrapException(exCopy);
			} finally {
				_servant_postinvoke(so);
			}

		}
	}

	public void send(byte[] arg0) throws RemoteException {
		if (!Util.isLocal(this)) {
			try {
				InputStream in = null;
				try {
					OutputStream out = (OutputStream) _request("send", true);
					out.write_value(cast_array(arg0), byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B")));

					// No result comes back, so the reply stream is not kept and in stays null for
					// _releaseReply.
					_invoke(out);
				} catch (ApplicationException ex) {
					in = (InputStream) ex.getInputStream();
					String id = in.read_string();
					throw new UnexpectedException(id);
				} catch (RemarshalException ex) {
					send(arg0);
				} finally {
					_releaseReply(in);
				}
			} catch (SystemException e) {
				throw Util.mapSystemException(e);
			}

		} else {
			ServantObject so = _servant_preinvoke("send", healthServiceClass != null ? healthServiceClass : (healthServiceClass = loadClass("com.galtetia.health.HealthService")));
			// The if/else here replaces the early return used by the methods that return a value.
			if (so == null)
				send(arg0);
			else
				try {
					byte[] copy_arg0 = (byte[]) Util.copyObject(arg0, _orb());
					((HealthService) so.servant).send(copy_arg0);
				} catch (Throwable ex) {
					Throwable exCopy = (Throwable) Util.copyObject(ex, _orb());
					throw Util.wrapException(exCopy);
				} finally {
					_servant_postinvoke(so);
				}
		}
	}

	/**
	 * A missing class becomes NoClassDefFoundError, an Error, so callers need not declare
	 * ClassNotFoundException.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * These caches start as null and are filled on first use.
	 */
	static Class byteArrayClass;
	static Class healthServiceClass;
	static Class healthCheckRequestClass;
}
