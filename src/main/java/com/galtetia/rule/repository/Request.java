/*
 * Serializable call description holding the target class name, the method (interface) name, the
 * argument values and the argument types that RepositoryInterfaceImpl passes to getMethod and
 * invoke. It also carries a start process name, a domain index and the public isPublish and type
 * fields.
 */
package com.galtetia.rule.repository;

import java.io.Serializable;

public class Request implements Serializable {

	private static final long serialVersionUID = 1L;

	/** インターフェース名 */
	private String _interfaceName;
	private String _className;

	/** パラメータ */
	private Object[] _params;

	/** パラメータの型 */
	private Class<?>[] _clazz;
	
	public boolean isPublish = false;
	public int type;
	
	private String startProcess;
	private int _domainIndex;
	
	public int getDomainIndex(){
		return _domainIndex;
	}
	
	public void setDomainIndex(int dIndex){
		_domainIndex = dIndex;
	}
	
	/**
	 * setter / getter
	 */
	public void setStartProcess(String startProcess) {
		this.startProcess = startProcess;
	}

	public String getStartProcess() {
		return startProcess;
	}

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
		// The types must line up with the params position by position, because getMethod selects
		// the method by exact parameter types.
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

	/**
	 * The text lists the interface name and each parameter numbered from 1, but omits the class
	 * name and the types.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Request[");
		buffer.append("interface name=").append(_interfaceName).append(",");

		for (int i = 0; _params != null && i < _params.length; i++) {
			buffer.append("param").append(i + 1).append("=").append(
					_params[i]).append(",");
		}
		buffer.append("]");
		return buffer.toString();
	}
}
