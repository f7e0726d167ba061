/*
 * Holds the summary of one deferred run as public mutable fields, serializable, with toString
 * rendering all sixteen fields as bracketed name=value pairs for logging; DFDResultLogger creates
 * one and sets EAI_DFRD_SER to -1.
 */
package com.galtetia.deferred.logger;

import java.io.Serializable;

public class LogRecord implements Serializable{
	/**
	 * A fixed version id keeps serialized instances readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	public long EAI_DFRD_SER;
	public String EAI_DFRD_STT_SER;
	public String EAI_DFRD_END_SER;
	public String PROC_DT; 
	public String EAI_INFC_ID;
	/**
	 * Stored as float, so toString prints a value like 2 as 2.0.
	 */
	public float EAI_INFC_VERSION_NO;
	public String EAI_APP_ID;  
	/**
	 * The int counters below start at 0 and are only changed by callers writing the fields
	 * directly.
	 */
	public int EAI_DFRD_DSCNT; 
	
	public int EAI_DFRD_NML_CNT; 
	public int EAI_DFRD_ERR_CNT; 
	public String PROC_STT_MSG_ILSI;  
	public String PROC_CPLT_MSG_ILSI;  
	/**
	 * Declared int although other names of this kind in the class hold strings, so it prints as a
	 * number, 0 when unset.
	 */
	public int EAI_DFRD_PROC_CTNT; 
	public int EAI_DFRD_RPROC_CNT; 
	public String EAI_DFRD_RPROC_RQST_G;  
	public String EAI_DFRD_STEP;  
	
	/**
	 * Fields print in a fixed order where the time and id fields come before the sequence bounds;
	 * unset strings append as the text null, so a new record gives
	 * [EAI_DFRD_SER=0][PROC_DT=null]...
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
		// The start and end sequences follow the application id, before the counts.
		buffer.append("[EAI_DFRD_STT_SER").append("=").append(EAI_DFRD_STT_SER).append("]");
		buffer.append("[EAI_DFRD_END_SER").append("=").append(EAI_DFRD_END_SER).append("]");
		buffer.append("[EAI_DFRD_DSCNT").append("=").append(EAI_DFRD_DSCNT).append("]");
		buffer.append("[EAI_DFRD_NML_CNT").append("=").append(EAI_DFRD_NML_CNT).append("]");
		buffer.append("[EAI_DFRD_ERR_CNT").append("=").append(EAI_DFRD_ERR_CNT).append("]");
		buffer.append("[EAI_DFRD_PROC_CTNT").append("=").append(EAI_DFRD_PROC_CTNT).append("]");
		buffer.append("[EAI_DFRD_RPROC_CNT").append("=").append(EAI_DFRD_RPROC_CNT).append("]");
		buffer.append("[EAI_DFRD_RPROC_RQST_G").append("=").append(EAI_DFRD_RPROC_RQST_G).append("]");
		// Step comes last.
		buffer.append("[EAI_DFRD_STEP").append("=").append(EAI_DFRD_STEP).append("]");
		return buffer.toString();
	}
	
}
