package com.galtetia.common.route.domain;

/**
 * The configuration of sub domains.
 * <code>DomainList</code> contains the names and the IDs of subdomains.
 */
public final class DomainList {
	
    /**
     * This value is the name of subdomain which is written in the domain list file.
     */
	private String names[];
	
	/**
	 * This value is the id of subdomain, and it is written in the domain list file.
	 */
	private int ids[];
	
	/** ID of the local domain. */
	int localId; 
	/**
	 * Getter for subdomain names.
	 * @return the names of subdomain
	 */
	public final String[] getNames(){
		return names;
	}
	
	/**
	 * Getter for subdomain ids
	 * @return the ids of subdomain.
	 */
	public final int[] getIds(){
		return ids;
	}
	
	/**
	 * Constructor.
	 * @param dl The DomainLoader which creates this list.
	 * @param names This parameter is subdomain names.
	 * @param ids This parameter is subdomain ids.
	 * @param localId The id of the local domain.
	 */
	public DomainList(DomainLoader dl, String names[], int[] ids, int localId){
		// The arrays are stored without copying, and the getters hand out those same arrays, so
		// changing a returned array changes this list.
		this.names = names;
		this.ids = ids;
		// localId is package-visible so DomainLoader can compare it directly with each id.
		this.localId = localId;
	}
}
