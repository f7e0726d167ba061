/*
 * Client-side RMI-IIOP proxy for RepositoryService that forwards request and send calls, each
 * carrying a byte array, either straight to a servant in the same ORB or over the wire. Each
 * method first asks Util.isLocal. On the local path it brackets the servant call with
 * _servant_preinvoke and _servant_postinvoke and passes arguments, results and exceptions through
 * Util.copyObject. On the remote path it marshals the array with write_value, invokes, and reads
 * any reply. The two static Class fields are filled lazily by loadClass and shared by both
 * methods.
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

public class _RepositoryService_Stub extends Stub
        implements RepositoryService {

    /**
     * Repository ids this stub reports through _ids, which the ORB uses to tie the reference to
     * the RepositoryService interface.
     */
    private static final String[] _type_ids = {
            "RMI:com.galtetia.agent.rmi.RepositoryService:0000000000000000"};

    public String[] _ids() {
        return _type_ids;
    }

    public byte[] request(byte[] data) throws RemoteException {
        if (Util.isLocal(this)) {
            // Servant lives in this ORB: call it directly on copies to keep call-by-value semantics
            ServantObject so = _servant_preinvoke("request", (repositoryServiceClass != null ? repositoryServiceClass : (repositoryServiceClass = loadClass("com.galtetia.agent.rmi.RepositoryService"))));
            // A null ServantObject means the local call cannot be made now, so the whole method
            // runs again from the top, which re-checks isLocal.
            if (so == null)
                return request(data);
            try {
                data = (byte[]) Util.copyObject(data, _orb());
                RepositoryService servant = (RepositoryService) so.servant;
                byte[] rm = servant.request(data);
                rm = (byte[]) Util.copyObject(rm, _orb());
                return rm;
            } catch (Throwable e) {
                // Thrown exceptions are copied as well, then wrapException turns checked ones into
                // a RemoteException and rethrows unchecked ones, so callers see the same kinds as
                // on the remote path.
                Throwable rm = (Throwable) Util.copyObject(e, _orb());
                throw Util.wrapException(rm);
            } finally {
                // Runs on every exit, including exceptions, to balance the earlier
                // _servant_preinvoke.
                _servant_postinvoke(so);
            }
        }
        try {
            InputStream in = null;
            try {
                // The second argument true asks for a reply, which _invoke hands back as the
                // stream the result is read from.
                OutputStream out = (OutputStream) _request("request", true);
                // The array goes out as a value type keyed by the byte[] class, loaded once into
                // byteArrayClass.
                out.write_value(cast_array(data), (byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B"))));
                in = (InputStream) _invoke(out);
                return (byte[]) in.read_value((byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B"))));
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();
                // request declares only RemoteException, so any application exception is reported
                // by its repository id inside an UnexpectedException.
                String id = in.read_string();
                throw new UnexpectedException(id);
            } catch (RemarshalException ex) {
                // The ORB asked for the request to be sent again
                return request(data);
            } finally {
                // Frees the reply stream; in is still null when the failure came before a reply
                // arrived.
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            // CORBA system exceptions are mapped to their RemoteException equivalents for RMI
            // callers.
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Same two paths as request, but no result is read: the reply stream from _invoke is dropped
     * and only exceptions reach the caller.
     */
    public void send(byte[] data) throws RemoteException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("send", (repositoryServiceClass != null ? repositoryServiceClass : (repositoryServiceClass = loadClass("com.galtetia.agent.rmi.RepositoryService"))));
            if (so == null) {
                send(data);
            } else {
                try {
                    data = (byte[]) Util.copyObject(data, _orb());
                    RepositoryService servant = (RepositoryService) so.servant;
                    servant.send(data);
                } catch (Throwable e) {
                    Throwable rm = (Throwable) Util.copyObject(e, _orb());
                    throw Util.wrapException(rm);
                } finally {
                    _servant_postinvoke(so);
                }
            }
            // Returning here keeps the local path from falling through to the remote marshalling
            // below.
            return;
        }
        try {
            InputStream in = null;
            try {
                OutputStream out = (OutputStream) _request("send", true);
                out.write_value(cast_array(data), (byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B"))));
                _invoke(out);
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();
                String id = in.read_string();
                throw new UnexpectedException(id);
            } catch (RemarshalException ex) {
                // The ORB asked for the request to be sent again, so send recurses; nothing is
                // returned because send is void.
                send(data);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Only widens the static type so that write_value(Serializable, Class) is chosen; a byte array
     * is always Serializable.
     */
    private Serializable cast_array(Object obj) {
        return (Serializable) obj;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, so the inline
     * caching expressions need no checked handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Cached Class objects, null until the first call that needs them stores the result of
     * loadClass.
     */
    static Class byteArrayClass;
    static Class repositoryServiceClass;
}
