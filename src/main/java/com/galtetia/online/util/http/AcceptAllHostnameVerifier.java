/*
 * Prints the server name and session to standard output and returns true for every host name
 * checked.
 */
package com.galtetia.online.util.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier implements HostnameVerifier {

	public final boolean verify(final String serverName,
			final SSLSession sslSession) {
		System.out.print("verify : " + serverName);
		System.out.print("SSLSession : " + sslSession);
		return true;
	}
}
