/*
 * Supplies JavaMail with the login of the MailSender passed in, reading its user and password
 * fields each time the session requests authentication.
 */
package com.galtetia.common.util.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * supplies the mail sender's user and password
 *
 */
final class PasswordAuthenticator extends Authenticator {
    private MailSender sender;
    
    PasswordAuthenticator(MailSender sender) {
        this.sender = sender;
    }
    
    protected final PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(sender.user, sender.password);
    }
}
