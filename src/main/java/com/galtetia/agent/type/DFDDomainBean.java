package com.galtetia.agent.type;

/**
 * This class is deferred domain bean class
 * It used for performed a mapping between table data and fields
 */
public class DFDDomainBean {
	private String codeName;
	private String domain;
	/**
	 * Default manager name, kept when CODENAME holds no colon.
	 */
	private String managerName = "D_M";

	public String getCodeName() {
		return codeName;
	}
	/**
	 * Called by name from the alias-to-bean transformer for the CODENAME column. A value such as
	 * "host1:MGR" sets domain "host1" and manager "MGR"; without a colon domain stays null. A null
	 * argument throws NullPointerException.
	 */
	public void setCODENAME(String aCodeName) {
		codeName = aCodeName;
		String[] sp = codeName.split(":");
		if (sp.length > 1) {
			domain = sp[0];
			managerName = sp[1];
		}
	}
	public void setCodename(String aCodename) {
		setCODENAME(aCodename);
	}

	public String getDomain() {
		return domain;
	}
	public String getManageName() {
		return managerName;
	}
}
