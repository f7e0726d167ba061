/*
 * Client-side RMI-IIOP proxy for RunTimeProperty whose get and set calls each take a byte array;
 * get returns a byte array and set a boolean. Each method asks Util.isLocal first. A servant in
 * the same ORB is called directly between _servant_preinvoke and _servant_postinvoke, with the
 * argument, array result and exceptions passed through Util.copyObject. Otherwise the array is
 * marshalled with write_value and the reply read back. Both methods share the lazily loaded Class
 * fields.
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

public class _RunTimeProperty_Stub extends Stub
        implements RunTimeProperty {
    /**
     * Repository ids returned by _ids, which the ORB matches against the RunTimeProperty
     * interface.
     */
    private static final String[] _type_ids = {
            "RMI:com.galtetia.agent.rmi.RunTimeProperty:0000000000000000"};

    public String[] _ids() {
        return _type_ids;
    }

    public byte[] get(byte[] data) throws RemoteException {
        if (Util.isLocal(this)) {
            // Servant lives in this ORB: call it directly on copies to keep call-by-value semantics
            ServantObject so = _servant_preinvoke("get", (runTimePropertyClass != null ? runTimePropertyClass : (runTimePropertyClass = loadClass("com.galtetia.agent.rmi.RunTimeProperty"))));
            // No servant object was granted, so the call starts over and re-checks isLocal.
            if (so == null) {
                return get(data);
            }
            try {
                data = (byte[]) Util.copyObject(data, _orb());
                RunTimeProperty servant = (RunTimeProperty) so.servant;
                byte[] rm = servant.get(data);
                rm = (byte[]) Util.copyObject(rm, _orb());
                return rm;
            } catch (Throwable e) {
                // Exceptions are copied, then wrapException turns checked ones into a
                // RemoteException and rethrows unchecked ones.
                Throwable rm = (Throwable) Util.copyObject(e, _orb());
                throw Util.wrapException(rm);
            } finally {
                // Always runs, even on exceptions, to release what _servant_preinvoke obtained.
                _servant_postinvoke(so);
            }
        }
        try {
            InputStream in = null;
            try {
                // true requests a reply; _invoke returns it as the stream the byte array is
                // decoded from.
                OutputStream out = (OutputStream) _request("get", true);
                out.write_value(cast_array(data), (byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B"))));
                in = (InputStream) _invoke(out);
                return (byte[]) in.read_value((byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B"))));
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();
                // get declares only RemoteException, so an application exception surfaces as
                // UnexpectedException carrying its repository id.
                String id = in.read_string();
                throw new UnexpectedException(id);
            } catch (RemarshalException ex) {
                // The ORB asked for the request to be sent again
                return get(data);
            } finally {
                // Releases the reply stream; in is null if no reply was received.
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            // Maps CORBA system exceptions to RemoteException subclasses for RMI callers.
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Same structure as get, but the result is a primitive boolean.
     */
    public boolean set(byte[] data) throws RemoteException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("set", (runTimePropertyClass != null ? runTimePropertyClass : (runTimePropertyClass = loadClass("com.galtetia.agent.rmi.RunTimeProperty"))));
            if (so == null) {
                return set(data);
            }
            try {
                data = (byte[]) Util.copyObject(data, _orb());
                RunTimeProperty servant = (RunTimeProperty) so.servant;
                // The boolean is returned as is, with no copyObject step as for the array in get.
                return servant.set(data);
            } catch (Throwable e) {
                Throwable rm = (Throwable) Util.copyObject(e, _orb());
                throw Util.wrapException(rm);
            } finally {
                _servant_postinvoke(so);
            }
        }
        try {
            InputStream in = null;
            try {
                OutputStream out = (OutputStream) _request("set", true);
                out.write_value(cast_array(data), (byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B"))));
                in = (InputStream) _invoke(out);
                // A boolean reply is read as a primitive with read_boolean instead of read_value.
                return in.read_boolean();
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();
                String id = in.read_string();
                throw new UnexpectedException(id);
            } catch (RemarshalException ex) {
                // The ORB asked for a resend, so set recurses and returns that attempt's result.
                return set(data);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Widens the static type so the write_value(Serializable, Class) overload is chosen.
     */
    private Serializable cast_array(Object obj) {
        return (Serializable) obj;
    }

    /**
     * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError so the inline caching
     * expressions need no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Null until first use, then hold the Class objects returned by loadClass for every later
     * call.
     */
    static Class byteArrayClass;
    static Class runTimePropertyClass;
}
