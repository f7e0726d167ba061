/*
 * Serializable holder of public fields that callers fill in directly: strings, numbers, a byte
 * array, an optional exception and flags. Only the three booleans and _MESSAGE_SEQUENCE are given
 * explicit initial values.
 */
package com.galtetia.online.log;

import java.io.Serializable;

public class ONLINE_LOG implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public Exception _exception;
	public boolean _hasMessageLog = false;
	public boolean _hasTransactionLog = false;
	public String 	_GRPCO_C_NM;
	public String 	_PROC_DT;
	public int  	_PROC_SEQ;
	public String  	_PROC_STEP;
	public String 	_PROC_CTNT;
	public String 	_INTF_ID;
	public String 	_PROC_ERR_C;
	public String 	_PROC_ERR_MSG;
	public String 	_PROC_STT_ILSI;
	public String 	_PROC_CPLT_ILSI;
	public long 	_MESSAGE_SEQUENCE = 0L;
	public String	_SVC_CD;
	public String	_XID_NM;
	public String	_SVR_NM;
	public int		_SVR_INDEX;
	public String	_GLOB_ID;
	public String	_PROC_ERR_BIZ;
	public String	_EAI_MDEL_ID;
	public byte[] _MSG_ALL_BYTES;
	public String _MSG_ALL;
	public boolean _IS_ERROR = false;
}
