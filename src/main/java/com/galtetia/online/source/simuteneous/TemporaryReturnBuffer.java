/*
 * Keeps, per key, either a wait marker or a delivered result, so that threads routing a request
 * can hand results to a thread waiting for them. A waiter registers a key with setGlobalID, which
 * stores the String "w". setReturn replaces that marker with an Obj only if the key is present,
 * and getReturnObj or getReturn removes the entry and returns its content. hasReturn polls without
 * removing anything. There is one shared instance, and every public method synchronizes on it.
 */
package com.galtetia.online.source.simuteneous;

import com.galtetia.common.logger.DefaultLogger;

import java.util.HashMap;

public class TemporaryReturnBuffer {
	/**
	 * Each value is either the String "w" (registered, no result yet) or an Obj holding the result
	 * and the time it was stored.
	 */
	private HashMap _buff = new HashMap();
	private static TemporaryReturnBuffer _instance = null;

	private TemporaryReturnBuffer() {
	}

	/**
	 * Created lazily under the class lock, so every caller shares one map.
	 */
	public static synchronized TemporaryReturnBuffer getInstance() {
		if (_instance == null) {
			_instance = new TemporaryReturnBuffer();
		}
		return _instance;
	}

	/**
	 * Registering again changes nothing; an existing marker or a stored result is left as it is.
	 */
	public synchronized void setGlobalID(String id ) {
		if (_buff.get(id) == null) {
			DefaultLogger.logN("[{}] TemporaryReturnBuffer.setGlobalID : wait start",id);
			_buff.put(id, "w");
		} else {
			DefaultLogger.logN("[{}] TemporaryReturnBuffer.setGlobalID : already exist.",id);
		}
	}

	/**
	 * Returns whether the data was stored. For a key that was never registered, or was already
	 * consumed, it returns false and the data is dropped.
	 */
	public synchronized boolean setReturn(String id, byte[] retObj) {

		boolean result = false;
		if (_buff.containsKey(id)) {
			DefaultLogger.logN("TemporaryReturnBuffer.setReturn : [{}]",id);
			_buff.remove(id);
			_buff.put(id, new Obj(retObj,System.currentTimeMillis()));
			result = true;
		}
		else {
			DefaultLogger.logW("TemporaryReturnBuffer.setReturn : No wait thread for [{}]. Message skip",id);
			result = false;
		}
		return result;
	}

	/**
	 * Java picks this overload for any argument that is not a byte[], such as a Message or an
	 * exception. An unregistered key is logged and skipped.
	 */
	public synchronized void setReturn(String id, Object retObj) {

		if (_buff.containsKey(id)) {
			DefaultLogger.logN("TemporaryReturnBuffer.setReturn (String, rtn): [{}]",id);
			_buff.remove(id);
			_buff.put(id, new Obj(retObj,System.currentTimeMillis()));
		} else {
			DefaultLogger.logN("TemporaryReturnBuffer.setReturn (String, rtn): No wait thread for [{}]. Message skip",id);
		}
	}

	public synchronized Object getReturnObj(String id) {

		Object entry = _buff.get(id);
		// Only the marker is present, so the registration is removed and null is returned. A
		// result that arrives later for this key will be skipped by setReturn.
		if (entry != null && !(entry instanceof Obj)) {
			//removing wait
			_buff.remove(id);
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("TemporaryReturnBuffer.getReturnObj : return w");
			}
			return null;
		}
		Obj ret = (Obj) entry;
		if (ret == null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV(
					"TemporaryReturnBuffer.getReturnObj : retObj null");
			}
			return null;
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("WAITTIME : " + (System.currentTimeMillis()-ret.getTime()));
		}

		Object retObj = ret.getObj();

		//removing wait
		_buff.remove(id);

		if (retObj == null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("TemporaryReturnBuffer.getReturnObj : return null");
			}
			return null;
		}
		else if (retObj instanceof String
			&& ((String) retObj).equals("w")) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("TemporaryReturnBuffer.getReturnObj : return w");
			}
			return null;
		}
		return retObj;
	}

	/**
	 * Removes the entry in every case, including a plain wait marker. The final cast expects the
	 * entry to have been filled through the byte[] setReturn; any other stored object throws
	 * ClassCastException after the entry is already gone.
	 */
	public synchronized byte[] getReturn(String id) {

		Object ret = _buff.remove(id);
		if (ret == null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV(
					"TemporaryReturnBuffer.getReturn : retObj null");
			}
			return null;
		}
		else if (!(ret instanceof Obj)) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("TemporaryReturnBuffer.getReturn type error. return null. {} ",ret.getClass().getName());
			}
			return null;
		}

		Obj obj = (Obj) ret;
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("WAITTIME : " + (System.currentTimeMillis()-obj.getTime()));
		}

		Object retObj = obj.getObj();
		if (retObj == null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("TemporaryReturnBuffer.getReturn : return null");
			}
			return null;
		}
		else if (retObj instanceof String
			&& ((String) retObj).equals("w")) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("TemporaryReturnBuffer.getReturn : return w");
			}
			return null;
		}
		return ((byte[]) retObj);
	}

	/**
	 * Does not remove anything. It returns true for any Obj, even one holding null, and false for
	 * a missing key or the wait marker.
	 */
	public synchronized boolean hasReturn(String id) {

		Object retObj = _buff.get(id);
		if (retObj == null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("TemporaryReturnBuffer.hasReturn : [false][{}]",id);
			}
			return false;
		}
		else if (
			retObj instanceof String && ((String) retObj).equals("w")) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("TemporaryReturnBuffer.hasReturn : [false][{}]",id);
			}
			return false;
		}
		else {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("TemporaryReturnBuffer.hasReturn : [true][{}]",id);
			}
			return true;
		}
	}

	public synchronized void remove(String id) {
		_buff.remove(id);
		// Because the instance is a singleton, _instance._buff is the same map as _buff. A warning
		// is logged once more than 100 entries remain after removal.
		if (_instance._buff.size() > 100) {
			DefaultLogger.logW("TemporaryReturnBuffer remove : size [{}]",_instance._buff.size());
		} else
			DefaultLogger.logV("TemporaryReturnBuffer remove : size [{}]",_instance._buff.size());
	}

}
