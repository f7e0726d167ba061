/*
 * Describes a proxy system by its id, a numeric type and a common system id. The type is parsed
 * from a string once in the constructor.
 */
package com.galtetia.rule.entity.integration;

import com.galtetia.rule.entity.Rule;

public class ProxySystem extends Rule {
	private static final long serialVersionUID = 1L;
	private String systemId;
	private int type;
	
	
	public String getSystemId() {
		return this.systemId;
	}
	
	public int getType() {
		return this.type;
	}


	public String getCommonSystemId() {
		return commonSystemId;
	}


	private String commonSystemId;
	
	public ProxySystem(String systemId, String secType, String commonSystemId) {
        this.systemId = systemId;
        // Type defaults to 1 and stays 1 for null or non-numeric input. For example, " 3 " is
        // trimmed and becomes 3, while "x" leaves 1.
        this.type = 1;
        if (secType != null) {
            try{
                this.type = Integer.parseInt(secType.trim());
            } catch(Exception e) {
                // parse int error, keep default type
            }
        }
		this.commonSystemId = commonSystemId;
    }

}
