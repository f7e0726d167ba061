/*
 * Supplies the mail user name and password for javax.mail logins, reading them from the
 * EmailNotifier's fields each time credentials are requested.
 */
package com.galtetia.util.monitor.notify;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

final class EmailAuthenticator extends Authenticator {

	private EmailNotifier notifier = null;

	EmailAuthenticator(EmailNotifier notifier) {
		super();
		this.notifier = notifier;
	}

	protected final PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(notifier.mailUser,notifier.mailPassword);
	}

}
