/*
 * Serializable reply holder that keeps parameter values, names and types in three arrays aligned
 * by index. addParam grows all three arrays by one element and fills the last slot, and getParam
 * returns the value whose name matches first.
 */
package com.galtetia.rule.repository;

import java.io.Serializable;
import java.lang.reflect.Array;

public class Response implements Serializable {

	private static final long serialVersionUID = 1L;

	/** インターフェース名 */
	private String _interfaceName;
	private String _className;

	/** パラメータ */
	private Object[] _params;

	/** パラメータ名 */
	private String[] _pnames;

	/** パラメータの型 */
	private Class<?>[] _clazz;

	public int type;

	/**
	 * インタフェース名を設定する。
	 * 
	 * @param interface_name
	 *            インタフェース名
	 */
	public void setInterfaceName(String interface_name) {
		_interfaceName = interface_name;
	}

	/**
	 * パラメータを設定する。
	 * 
	 * @param params
	 */
	public void setParams(Object[] params) {
		_params = params;
	}

	/**
	 * 引数の型を設定する。
	 * 
	 * @param clazz
	 */
	public void setClazz(Class<?>[] clazz) {
		_clazz = clazz;
	}

	/**
	 * インタフェース名を取得する。
	 * 
	 * @return インタフェース名
	 */
	public String getInterfaceName() {
		return _interfaceName;
	}

	/**
	 * パラメータを取得する。
	 * 
	 * @return パラメータ
	 */
	public Object[] getParams() {
		return _params;
	}

	public String[] getParamNames() {
		return _pnames;
	}

	public void setParamNames(String[] names) {
		_pnames = names;
	}

	public Object getParam(String name) {
		// Scans the names in order and returns the value at the same index. An unknown name, or no
		// names at all, gives null.
		for (int i = 0; _pnames != null && i < _pnames.length; i++) {
			if (_pnames[i].equals(name)) {
				return _params[i];
			}
		}
		return null;
	}

	/**
	 * value must be non-null, since its runtime class is recorded. Starting from empty, adding
	 * ("a",1) and then ("b","x") gives names [a,b] and types [Integer,String].
	 */
	public void addParam(String name, Object value) {
		if (_params != null && _params.length > 0) {
			_params = reallocate(_params);
			_clazz = reallocate(_clazz);
			// A String[] selects the Object[] overload, which allocates with the source component
			// type, so the cast back to String[] succeeds.
			_pnames = (String[]) reallocate(_pnames);
		} else {
			_params = new Object[1];
			_clazz = new Class[1];
			_pnames = new String[1];
		}

		_params[_params.length - 1] = value;
		_clazz[_clazz.length - 1] = value.getClass();
		_pnames[_pnames.length - 1] = name;
	}

	/**
	 * Returns a copy one element longer, with its last slot null and the same element type;
	 * callers must store the returned array.
	 */
	private Object[] reallocate(Object[] objs) {
		// 元の配列と同じ要素型で確保する
		Object[] tobjs = (Object[]) Array.newInstance(objs.getClass().getComponentType(), objs.length + 1);
		System.arraycopy(objs, 0, tobjs, 0, objs.length);
		objs = tobjs;
		return tobjs;
	}

	private Class[] reallocate(Class[] clazz) {
		Class[] tclazz = new Class[clazz.length + 1];
		System.arraycopy(clazz, 0, tclazz, 0, clazz.length);
		clazz = tclazz;
		return tclazz;
	}

	/**
	 * 引数の型を取得する。
	 * 
	 * @return 引数の型
	 */
	public Class<?>[] getClazz() {
		return _clazz;
	}

	public String getClassName() {
		return _className;
	}

	public void setClassName(String className) {
		_className = className;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Request[");
		buffer.append("interface name=").append(_interfaceName).append(",");

		for (int i = 0; _params != null && i < _params.length; i++) {
			buffer.append("param").append(i + 1).append("=").append(_params[i]).append(",");
		}
		buffer.append("]");
		return buffer.toString();
	}
}
