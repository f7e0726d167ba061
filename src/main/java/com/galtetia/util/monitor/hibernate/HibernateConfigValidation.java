/*
 * Builds one Mproject with a host and run value and passes it to MprojectHome.add.
 */
package com.galtetia.util.monitor.hibernate;

public class HibernateConfigValidation {

	public HibernateConfigValidation() {
		super();
	}
	
	public void validate () {
		MprojectHome home = new MprojectHome();
		Mproject p = new Mproject();
		p.setPhost("monitorhost.example");
		p.setPrun("3");
		home.add(p);
	}

}
