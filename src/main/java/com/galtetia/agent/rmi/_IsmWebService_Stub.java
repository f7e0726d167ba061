/*
 * Client proxy for IsmWebService over RMI-IIOP. Each call first asks Util.isLocal whether the
 * servant shares this ORB. Remote calls marshal the arguments, invoke, and unmarshal a byte array
 * reply, and CORBA system failures are mapped to RemoteException. Local calls borrow the servant,
 * copy arguments and results through Util, and release the servant in a finally block. Class
 * objects used for marshalling are loaded on first use and cached in static fields.
 */
package com.galtetia.agent.rmi;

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

public class _IsmWebService_Stub extends Stub implements IsmWebService {
	/**
	 * The one repository type id this stub reports through _ids().
	 */
	private static final String[] _type_ids = { "RMI:com.galtetia.agent.rmi.IsmWebService:0000000000000000" };

	public String[] _ids() {
		return _type_ids;
	}

	public byte[] request(byte[] arg0) throws RemoteException {
		// Remote path; the local path below runs only when the servant lives in the same ORB.
		if (!Util.isLocal(this)) {
			try {
				InputStream in = null;
				try {
					// The second argument, true, asks the ORB to wait for a reply.
					OutputStream out = (OutputStream)_request("request", true);
					// The byte array is written as a value type; its class is loaded once through
					// loadClass("[B") and then reused.
					out.write_value(cast_array(arg0), (byteArrayClass != null) ? byteArrayClass : (byteArrayClass = loadClass("[B")));
					in = (InputStream)_invoke((org.omg.CORBA.portable.OutputStream)out);
					return (byte[])in.read_value((byteArrayClass != null) ? byteArrayClass : (byteArrayClass = loadClass("[B")));
				} catch (ApplicationException applicationException) {
					in = (InputStream)applicationException.getInputStream();
					// IsmWebService declares only RemoteException, so an application exception
					// reply becomes UnexpectedException carrying the first string read from the
					// reply stream.
					String str = in.read_string();
					throw new UnexpectedException(str);
				} catch (RemarshalException remarshalException) {
					// The ORB asked for the request to be sent again, so the whole call repeats,
					// including the locality check.
					return request(arg0);
				} finally {
					_releaseReply((org.omg.CORBA.portable.InputStream)in);
				} 
			} catch (SystemException systemException) {
				throw Util.mapSystemException(systemException);
			}
		} 

		ServantObject localServantObject = _servant_preinvoke("request",
				(ismWebServiceClass != null) ? ismWebServiceClass : (ismWebServiceClass = loadClass(
						"com.galtetia.agent.rmi.IsmWebService")));
		// No local servant is available, so the call starts over from the locality check.
		if (localServantObject == null)
			return request(arg0);

		try {
			// The copies keep the caller and the servant from sharing one array, which preserves
			// pass-by-value behaviour.
			byte[] arrayOfByte1 = (byte[])Util.copyObject(arg0, _orb());
			byte[] arrayOfByte2 = ((IsmWebService)localServantObject.servant).request(arrayOfByte1);
			return (byte[])Util.copyObject(arrayOfByte2, _orb());
		} catch (Throwable localThrowable) {
			// Thrown exceptions are copied too, then turned into the matching client-side
			// exception.
			Throwable localThrowable2 = (Throwable)Util.copyObject(localThrowable, _orb());
			throw Util.wrapException(localThrowable2);
		} finally {
			_servant_postinvoke(localServantObject);
		}
	}

	public byte[] requestWithId(String arg0, byte[] arg1) throws RemoteException {
		if (!Util.isLocal(this)) {
			try {
				InputStream in = null;
				try {
					OutputStream out = (OutputStream)_request("requestWithId", true);
					// Arguments are written in declaration order, format string first, then the
					// byte array.
					out.write_value(arg0, (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));

					out.write_value(cast_array(arg1), (byteArrayClass != null) ? byteArrayClass : (byteArrayClass = loadClass("[B")));
					in = (InputStream)_invoke((org.omg.CORBA.portable.OutputStream)out);
					return (byte[])in.read_value((byteArrayClass != null) ? byteArrayClass : (byteArrayClass = loadClass("[B")));
				} catch (ApplicationException applicationException) {
					in = (InputStream)applicationException.getInputStream();
					String str = in.read_string();
					throw new UnexpectedException(str);
				} catch (RemarshalException remarshalException) {
					return requestWithId(arg0, arg1);
				} finally {
					_releaseReply((org.omg.CORBA.portable.InputStream)in);
				} 
			} catch (SystemException systemException) {
				throw Util.mapSystemException(systemException);
			}
		} 
		ServantObject localServantObject = _servant_preinvoke("requestWithId",
				(ismWebServiceClass != null) ? ismWebServiceClass : (ismWebServiceClass = loadClass(
						"com.galtetia.agent.rmi.IsmWebService")));
		if (localServantObject == null)
			return requestWithId(arg0, arg1);

		try {
			// Both arguments are copied in one call, so any references they share stay consistent
			// in the copies.
			Object[] arrayOfObject = Util.copyObjects(new Object[] { arg0, arg1 }, _orb());
			arg0 = (String)arrayOfObject[0];
			arg1 = (byte[])arrayOfObject[1];
			byte[] arrayOfByte1 = ((IsmWebService)localServantObject.servant).requestWithId(arg0, arg1);
			return (byte[])Util.copyObject(arrayOfByte1, _orb());
		} catch (Throwable localThrowable) {
			Throwable localThrowable2 = (Throwable)Util.copyObject(localThrowable, _orb());
			throw Util.wrapException(localThrowable2);
		} finally {
			_servant_postinvoke(localServantObject);
		}
	}

	/**
	 * Every array is Serializable, so this cast cannot fail for a byte array or null.
	 */
	private Serializable cast_array(Object obj) {
		return (Serializable)obj;
	}

	/**
	 * A missing class becomes NoClassDefFoundError, which callers need not declare.
	 */
	static Class loadClass(String paramString) {
		try {
			return Class.forName(paramString);
		} catch (ClassNotFoundException localClassNotFoundException) {
			throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
		} 
	}

	static Class byteArrayClass;
	static Class stringClass;
	static Class ismWebServiceClass;
}
