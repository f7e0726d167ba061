/*
 * Tests file-transfer logins for each application entry of a system, one entry at a time. For
 * every entry it builds a single-host property table from the server address and the application's
 * file settings, picks an SFTP, SCP or FTP handler by protocol number, then connects and
 * disconnects. checkFtp returns one flag per entry and fills a matching exceptions array, which
 * getExceptions returns, so that array should be read after checkFtp.
 */
package com.galtetia.util.checkcon;

import com.galtetia.common.exception.ISMException;
import com.galtetia.common.file.FTPException;
import com.galtetia.common.file.FTPHandler;
import com.galtetia.common.file.FileHandler;
import com.galtetia.common.file.SCPFileHandler;
import com.galtetia.common.file.SFTPFileHandler;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.SeedManager;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.system.ApplicationInfo;

import java.util.Hashtable;

public final class FileConnectionChecker
{
	private RuleCacheManager cacheManager;
	private Exception[] exceptions;

	public final boolean[] checkFtp(String systemID)
		throws ISMException
	{
		if (this.cacheManager == null) this.cacheManager = RuleCacheManager.getInstance("");

		AppSystem appSystem = this.cacheManager.getAppSystem(systemID);
		ApplicationInfo[] appInfos = appSystem.getAppInfos();
		boolean[] isConnected = new boolean[appInfos.length];

		// The exceptions array is replaced on each call and sized to the entries; slots for
		// entries that connected stay null.
		exceptions = new Exception[appInfos.length];
		for (int i = 0 ; i < appInfos.length ; i++) {
			String serverID = appInfos[i].getSvrId();
			String applicationID = appInfos[i].getAppId();

			Server server = this.cacheManager.getServer(serverID);
			Application application = this.cacheManager.getApplicatgion(applicationID);

			try {

                // The timeout defaults to 30 unless the ftp.conn.timeout system property holds a
                // value. A non-numeric value throws NumberFormatException, which is caught below
                // and marks that entry failed.
                int fileConnectionTimeout = 30;
                String fileConnectionTimeoutStr = System.getProperty("ftp.conn.timeout");
                if (fileConnectionTimeoutStr != null && fileConnectionTimeoutStr.trim().length() > 0) {
                    fileConnectionTimeout = Integer.parseInt(fileConnectionTimeoutStr.trim());
                }

				Hashtable hashtable = new Hashtable();
				// A host count of 1 with index-0 keys describes exactly one host per handler.
				hashtable.put("file.host.count", new Integer(1));
				hashtable.put("file.host.0", server.getIpAddress());
				hashtable.put("file.port.0", new Integer(application.getPort()));
				hashtable.put("file.password.0", SeedManager.applPassword("d", application.getAppUserPwd()));
				hashtable.put("file.user.0", application.getAppUserID());
				hashtable.put("file.retryCount", new Integer(1));
				// file.conmode comes from the application's isActive flag, while file.mode is
				// always true for this check.
				hashtable.put("file.conmode", new Boolean(application.getFileApplication().isActive()));
				hashtable.put("file.mode", new Boolean(true));
                hashtable.put("file.conn.timeout", new Integer(fileConnectionTimeout));
                hashtable.put("file.protocol", new Integer(application.getFileApplication().getProtocol()));

				FileHandler fileHandler = null;
				// Protocols 1 and 8 use the SFTP handler, 2 uses SCP, and every other value falls
				// back to FTP. A private key is added only when it is non-empty, and a passphrase
				// is read only when a key was added.
				if (application.getFileApplication().getProtocol() == 1 || 
                    application.getFileApplication().getProtocol() == 8)
				{
					String privateKey = application.getFileApplication().getPrivateKey();
					if (privateKey != null && privateKey.length() > 0) {
						hashtable.put("file.privatekey", privateKey);

						String passPhrase = application.getFileApplication().getPassPhrase();
						if (passPhrase != null && passPhrase.length() > 0)
						{
							String enc = SeedManager.applPassword("d", passPhrase);
							hashtable.put("file.passphrase", enc);
						}
					}

					fileHandler = new SFTPFileHandler(hashtable);

				} else if (application.getFileApplication().getProtocol() == 2) {
					String privateKey = application.getFileApplication().getPrivateKey();
					if (privateKey != null && privateKey.length() > 0) {
						hashtable.put("file.privatekey", privateKey);

						String passPhrase = application.getFileApplication().getPassPhrase();
						if (passPhrase != null && passPhrase.length() > 0)
						{
							String enc = SeedManager.applPassword("d", passPhrase);
							hashtable.put("file.passphrase", enc);
						}
					}

					fileHandler = new SCPFileHandler(hashtable);

				} else {
					fileHandler = new FTPHandler(hashtable);
				}
				// disconnect runs in the finally block even when init or connect fails.
				try {
					fileHandler.init();

					fileHandler.connect();

					if (!fileHandler.connected()) {
						// This local array shadows the exceptions field.
						FTPException[] exceptions = fileHandler.getExceptions();
						// If the handler is not connected but reports no exception, a generic
						// exception is thrown so the entry is marked not connected.
						if (exceptions != null && exceptions.length > 0)
							throw exceptions[0];
						throw new Exception("not connected");
					}
				} finally {
					fileHandler.disconnect();
				}

				// Reached only when the handler reports connected.
				isConnected[i] = true;
			} catch (Exception ex) {
				DefaultLogger.logE(ex, ex.getMessage());

				String message = "failed to check ftp[" + server.getIpAddress() + "][" + ex.getMessage() + "]";

                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
    				DefaultLogger.logN("failed to check ftp[" + server.getIpAddress() + "][" + ex.getMessage() + "]");

				// Only the message is kept in the stored exception; the original stack trace goes
				// to the error log above.
				exceptions[i] = new Exception(message);
				isConnected[i] = false;
			}
		}

		return isConnected;
	}

	public final Exception[] getExceptions()
	{
		return this.exceptions;
	}
}
