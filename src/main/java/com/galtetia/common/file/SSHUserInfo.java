/*
 * Supplies credentials to JSch without any user interaction. The prompt methods only report
 * whether a non-blank secret is held, and the getters return that secret while logging it masked.
 * setPassword keeps the password only when batch.file.ssh.password is unset or is "true", "yes" or
 * "Y".
 */
package com.galtetia.common.file;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.jcraft.jsch.UserInfo;

public class SSHUserInfo implements UserInfo {

	protected String password;
	protected String passPhrase;

	public String getPassphrase() {
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger
					.logV("SSHUserInfo Passphrase [" + (passPhrase != null ? "******" : null) + "]");
		}
		return passPhrase;
	}

	public String getPassword() {
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("SSHUserInfo Password [" + (password != null ? "******" : null) + "]");
		}
		return password;
	}

	public boolean promptPassphrase(String message) {
		boolean ret = false;
		if ((passPhrase != null) && (0 < passPhrase.trim().length())) {
			ret = true;
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {

			DefaultLogger.logN("promptPassphrase [" + message + "]" + ret);
		}

		return ret;
	}

	/**
	 * A null or whitespace-only password returns false, so JSch does not try password
	 * authentication.
	 */
	public boolean promptPassword(String message) {
		boolean ret = false;
		if ((password != null) && (0 < password.trim().length())) {
			ret = true;
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("promptPassword [" + message + "]" + ret);
		}
		return ret;
	}

	/**
	 * Answers no to every question JSch asks, including whether to accept an unknown host key.
	 */
	public boolean promptYesNo(String message) {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("promptYesNo [" + message + "]");
		}

		return false;
	}

	public void showMessage(String message) {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("showMessage [" + message + "]");
		}
	}

	public void setPassword(String password) {
		String trustmode = Common.getProperty("batch.file.ssh.password");
		// For example, a setting of "no" or "false" stores null, which leaves only key
		// authentication.
		if ((trustmode == null) || (trustmode.equals("true"))
				|| (trustmode.equals("yes")) || (trustmode.equals("Y"))) {
			this.password = password;
		} else {
			this.password = null;
		}
	}

	public void setPassphrase(String passPhrase) {
		this.passPhrase = passPhrase;
	}
}
