/*
 * Tests TCP reachability of each application entry of a system by opening and closing a socket to
 * the server address and application port, with a 5000 ms connect timeout. checkSocket returns one
 * flag per entry and fills a matching exceptions array, which is read through getExceptions.
 */
package com.galtetia.util.checkcon;

import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.system.ApplicationInfo;

import java.net.InetSocketAddress;
import java.net.Socket;

public final class SocketConnectionChecker
{
	private RuleCacheManager cacheManager;
	private Exception[] exceptions;

	public final boolean[] checkSocket(String systemID)
		throws ISMException
	{
		if (this.cacheManager == null) this.cacheManager = RuleCacheManager.getInstance("");

		AppSystem appSystem = this.cacheManager.getAppSystem(systemID);
		ApplicationInfo[] appInfos = appSystem.getAppInfos();
		boolean[] isConnected = new boolean[appInfos.length];

		// Replaced on each call; slots stay null for entries that passed.
		exceptions = new Exception[appInfos.length];
		for (int i = 0 ; i < appInfos.length ; i++) {
			String serverID = appInfos[i].getSvrId();
			String applicationID = appInfos[i].getAppId();

			Server server = this.cacheManager.getServer(serverID);
			Application application = this.cacheManager.getApplicatgion(applicationID);

			try {
				// 포트 0일경우 skip
                if (application.getPort() > 0) {
    				InetSocketAddress inetSocketAddress =
    					new InetSocketAddress(server.getIpAddress(), application.getPort());

    				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
    					DefaultLogger.logN("check connection to " + server.getIpAddress() + ":" + application.getPort() + " with 5000ms timeout.");
    				Socket socket = null;
    				try {
    					socket = new Socket();
    					// A refused or timed-out connect throws into the catch below; the finally
    					// block closes the socket either way.
    					socket.connect(inetSocketAddress, 5000);
    				} finally {
    					if (socket != null) socket.close();
    				}
                } else {
                    DefaultLogger.logW("[{}][{}] port is 0. skip check.", systemID, applicationID);
                }

				// Entries with port 0 or below also reach here, so an unchecked entry reports
				// success.
				isConnected[i] = true;
			} catch (Exception ex) {
				String message = "failed to check socket[" + server.getIpAddress() + ":" + application.getPort() + "][" + ex.getMessage() + "]";

                // The message goes to the error log; the stack trace is logged only at verbose
                // level.
                DefaultLogger.logE(message);
                DefaultLogger.logV(ex, message);

				isConnected[i] = false;
				exceptions[i] = new Exception(message);
			}
		}

		return isConnected;
	}

	public final Exception[] getExceptions()
	{
		return this.exceptions;
	}
}
