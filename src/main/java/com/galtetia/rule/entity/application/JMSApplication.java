/*
 * Holds a JMS application's provider type as a number chosen from a one-letter code.
 */
package com.galtetia.rule.entity.application;

import com.galtetia.rule.entity.Rule;

public class JMSApplication extends Rule
{
	private static final long serialVersionUID = 1L;
	private int jmsType = 2;
	
	public JMSApplication(String jmsType)
	{
		// The default of 2 also covers a null or unlisted code, so it matches "A"; the letters, in
		// any case, yield the JMS_TYPE_ values 1 to 7.
		if(jmsType!=null){
			if(jmsType.equalsIgnoreCase("A")){this.jmsType = 2;return;}
			if(jmsType.equalsIgnoreCase("J")){this.jmsType = 3;return;}
			if(jmsType.equalsIgnoreCase("K")){this.jmsType = 5;return;}
			if(jmsType.equalsIgnoreCase("M")){this.jmsType = 1;return;}
			if(jmsType.equalsIgnoreCase("W")){this.jmsType = 7;return;}
			if(jmsType.equalsIgnoreCase("L")){this.jmsType = 4;return;}
			if(jmsType.equalsIgnoreCase("S")){this.jmsType = 6;return;}
		}
	}

	public int getJmsType() {
		return jmsType;
	}
	
}
