/*
 * Checked exception for license failures, built from a message and optionally a cause given first
 * or second.
 */
package com.galtetia.common.license;

public class LicenseException extends Exception {
    private static final long serialVersionUID = 1L;
	
	public LicenseException( String msg ) {
		super( msg );
	}
	
	public LicenseException( String msg, Throwable e){
		super(msg,e);
	}
	public LicenseException( Throwable e, String msg){
		super(msg,e);
	}
}
