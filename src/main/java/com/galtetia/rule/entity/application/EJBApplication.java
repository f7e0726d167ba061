/*
 * Holds an EJB application's type as a number picked from a one-letter code.
 */
package com.galtetia.rule.entity.application;

import com.galtetia.rule.entity.Rule;

public class EJBApplication extends Rule
{
	private static final long serialVersionUID = 1L;
	/**
	 * Stays 3 for a null or unknown code; "J", "L" and "W", in any case, give 3, 4 and 5, the
	 * EJB_TYPE_ values.
	 */
	private int ejbType = 3;
	
	public EJBApplication(String eJBType)
	{
		if(eJBType!=null){
			if(eJBType.equalsIgnoreCase("J")){this.ejbType = 3;return;}
			if(eJBType.equalsIgnoreCase("L")){this.ejbType = 4;return;}
			if(eJBType.equalsIgnoreCase("W")){this.ejbType = 5;return;}
			
		}
	}
	
	public int getEjbType() {
		return ejbType;
	}
}
