/*
 * Holds one error entry as public mutable fields, serializable, with toString rendering all twelve
 * fields as bracketed name=value pairs for logging.
 */
package com.galtetia.deferred.logger;

import java.io.Serializable;

public class ErrorRecord implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	public long EAI_DFRD_SER;
	public String EAI_DFRD_ERR_SER;
	public String PROC_DT; 
	public String EAI_INFC_ID;
	/**
	 * Stored as float, so toString prints a value like 1 as 1.0.
	 */
	public float EAI_INFC_VERSION_NO;
	public String EAI_APP_ID;  
	public String PROC_STT_MSG_ILSI;  
	public String PROC_CPLT_MSG_ILSI;  
	public String EAI_DFRD_ERR_DATA_CTNT;  
	public String EAI_DFRD_ERR_C_CTNT;  
	public String EAI_DFRD_ERR_CTNT;  
	public String EAI_DFRD_ERR_UPD_CTNT;  
	
	/**
	 * Fields are printed in a fixed order that differs from declaration order, and unset strings
	 * append as the text null; a fresh record starts [EAI_DFRD_SER=0][PROC_DT=null]...
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[EAI_DFRD_SER").append("=").append(EAI_DFRD_SER).append("]");
		buffer.append("[PROC_DT").append("=").append(PROC_DT).append("]");
		buffer.append("[PROC_STT_MSG_ILSI").append("=").append(PROC_STT_MSG_ILSI).append("]");
		buffer.append("[PROC_CPLT_MSG_ILSI").append("=").append(PROC_CPLT_MSG_ILSI).append("]");
		buffer.append("[EAI_INFC_ID").append("=").append(EAI_INFC_ID).append("]");
		buffer.append("[EAI_INFC_VERSION_NO").append("=").append(EAI_INFC_VERSION_NO).append("]");
		buffer.append("[EAI_APP_ID").append("=").append(EAI_APP_ID).append("]");
		// The error sequence is printed here, after the application id, not next to EAI_DFRD_SER.
		buffer.append("[EAI_DFRD_ERR_SER").append("=").append(EAI_DFRD_ERR_SER).append("]");
		
		buffer.append("[EAI_DFRD_ERR_DATA_CTNT").append("=").append(EAI_DFRD_ERR_DATA_CTNT).append("]");
		buffer.append("[EAI_DFRD_ERR_C_CTNT").append("=").append(EAI_DFRD_ERR_C_CTNT).append("]");
		buffer.append("[EAI_DFRD_ERR_CTNT").append("=").append(EAI_DFRD_ERR_CTNT).append("]");
		buffer.append("[EAI_DFRD_ERR_UPD_CTNT").append("=").append(EAI_DFRD_ERR_UPD_CTNT).append("]");
		
		return buffer.toString();
	}

}
