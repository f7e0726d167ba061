/*
 * Deletes a directory entry and its whole subtree through a connection made with the auth_userdn
 * and auth_password parameters. It also gives subclasses a path normalizer. The context and
 * credentials are cached in static fields, so the first deleteEntry call connects and later calls
 * reuse that connection.
 */
package com.galtetia.bw.util;

import com.galtetia.common.logger.DefaultLogger;
import com.vitria.fc.bversion.DeploymentConstants;
import com.vitria.fc.directory.DirLib;
import com.vitria.roi.javanative.XportNative;
import com.vitria.security.SecurityLib;

import javax.naming.directory.DirContext;

public
class DirEntryDeleter {

	private	static	DirContext	context	=	null;
	private static	String		userDn	=	null;
	private static	String		password=	null;

    /**
     * Turns backslashes into slashes, adds a leading '/' when a later slash exists, and strips one
     * slash from a leading "//". For example, "root\ch" becomes "/root/ch" before convertRDN; a
     * bare "ch" gets no prefix. Null or empty input is returned unchanged.
     */
    protected static String normalizeDn(String dn) {
        if ((dn == null) || (dn.length() == 0)) return dn;
        
        if (dn.indexOf("\\") >= 0) {
            dn = dn.replace('\\', '/');
        }
        
        // Add '/' at the first if it is omitted.
        if ((dn.indexOf('/') > 0) && (dn.charAt(0) != '/')) {
            dn = "/" + dn;
        }
        
        // Remove useless '/'.
        if (dn.startsWith("//")) {
            dn = dn.substring(1, dn.length());
        }
        
        return DeploymentConstants.convertRDN(dn);
    }


/**
 * XPORT 파라미터의 인증 정보로 bserv에 연결하여 지정된 엔트리를 하위 트리까지 삭제한다.
 */
public static
void deleteEntry( String entryName )
{
	try {
		if( context == null ) {
			if( userDn == null ) {
				userDn		= XportNative.getParam("auth_userdn");
			}
	
			if( password == null ) {
				password	= XportNative.getParam("auth_password");
			}
			
			// bserv에 연결한다.
			context = DirLib.createInitialContext(null, null, userDn, password);
		}
	
		// The security context is set up again on every call, not only when the connection is
		// first made.
		if (userDn != null && password != null) {
			SecurityLib.initSecurityContext(userDn, password);
		}
		
	  Object obj = null;               						
    if((obj = context.lookup(entryName)) == null) {
    	DefaultLogger.logW("entry doesn't exist in the name space.[" + entryName + "]");
    	return;
    }
			
		DirLib.deleteSubTree(context, entryName);
		
	}
	catch (Exception ex)
	{
		// Any failure, including a failed connection, is only logged, and the method returns
		// normally.
		DefaultLogger.logE("failed to delete entry [" + entryName + "]");
	}
}

}
