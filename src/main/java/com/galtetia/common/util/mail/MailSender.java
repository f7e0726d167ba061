/*
 * Sends plain-text mail through an SMTP server, optionally with one file attached, building a new
 * JavaMail session for every message. Both sendEmail overloads store the attachment path in a
 * field and then call sendSSLMessage, which reads that field, so it must be set before each send.
 * Credentials reach JavaMail through a PasswordAuthenticator that reads this sender's user and
 * password fields. Errors are caught and logged by the overloads; only the attachment overload
 * reports them, by returning false.
 */
package com.galtetia.common.util.mail;

import com.galtetia.common.logger.DefaultLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSender {
    /**
     * Package-private so PasswordAuthenticator can read the login when the session asks for it.
     */
    String user;
    String password;
    private String host;
    private String port;
    /**
     * When true, sendSSLMessage adds the socket-factory properties that open the SMTP connection
     * over SSL.
     */
    private boolean useSSL = false;

    /**
     * Path of the file to attach, set by sendEmail with an attachment.
     */
    private String attachment;

    private static final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";

    /**
     * create mail sender
     * @param host SMTP SERVER address
     * @param port SMTP SERVER port
     * @param user login user
     * @param password login password
     * @param useSSL connect through an SSL socket factory
     */
    public MailSender(String host, String port, String user, String password, boolean useSSL) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.useSSL = useSSL;
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
        	// The password is logged as asterisks so the verbose line does not expose it.
        	DefaultLogger.logV(host +":"+port + " " + user + " " + "****" + " " + useSSL);
        }
    }

    /**
     * send email message; failures are logged, not thrown
     * @param subject message subject
     * @param content message content
     * @param fromAddr sender address
     * @param recipients receivers list
     */

    public void sendEmail(
        String subject,
        String content,
        String fromAddr,
        String[] recipients) {
    	// Cleared on each call so a path left by an earlier attachment send on this sender is not
    	// attached again.
    	this.attachment = null;
    	try {
    		sendSSLMessage(subject, content, fromAddr, recipients);
    	} catch(Exception e) {
    		DefaultLogger.logE(e, "failed to send email");
    	}
    }

    /**
     * send email message with a file attached; returns false when the send failed (logged)
     * @param attachment path of the file to attach
     */
    public boolean sendEmail(
            String subject,
            String content,
            String fromAddr,
            String[] recipients,
            String attachment) {
    	this.attachment = attachment;
    	try {
    		sendSSLMessage(subject, content, fromAddr, recipients);
    		return true;
    	} catch(Exception e) {
    		DefaultLogger.logE(e, "failed to send email");
    		return false;
    	}
    }
    
    /**
     * Builds a multipart message with the body text first and the attachment, if any, second,
     * addresses it to every recipient as TO and sends it; a MessagingException, such as one for a
     * malformed address, propagates to the calling sendEmail.
     */
    private void sendSSLMessage(
        String subject,
        String body,
        String from,
        String[] recipients)
        throws MessagingException {

        Properties props = new Properties();

        props.put("mail.smtp.host", host);
        props.put("mail.smtp.auth", "true");
        props.put("mail.debug", "true");
        props.put("mail.smtp.port", port);

        if (useSSL) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
                DefaultLogger.logV("use ssl option is true");
            
            props.put("mail.smtp.socketFactory.port", port);
            props.put("mail.smtp.socketFactory.class", SSL_FACTORY);
            // With fallback off, a failed SSL connection is not retried over a plain socket.
            props.put("mail.smtp.socketFactory.fallback", "false");
            props.put("mail.smtp.auth", "true");
        }

        // getInstance builds a new session for each send, using this sender's properties and
        // authenticator.
        Session session = Session.getInstance(props, new PasswordAuthenticator(this));

        session.setDebug(true);

        Message msg = new MimeMessage(session);

        MimeBodyPart messageBodyPart = new MimeBodyPart();

        messageBodyPart.setText(body);

        MimeBodyPart attachmentBodyPart = new MimeBodyPart();

        Multipart multipart = new MimeMultipart();

        multipart.addBodyPart(messageBodyPart);

        if (attachment != null) {
            AttachmentDataSource source = new AttachmentDataSource(this, attachment);

            attachmentBodyPart.setDataHandler(new DataHandler(source));

            // Only the last path segment is shown to the receiver, e.g. /var/out/report.csv is
            // sent as report.csv.
            attachmentBodyPart.setFileName(trimpath(attachment));

            multipart.addBodyPart(attachmentBodyPart);
        }

        msg.setContent(multipart);

        msg.setFrom(new InternetAddress(from));

        InternetAddress[] addressTo = new InternetAddress[recipients.length];

        // Each address is parsed on its own, so one malformed recipient stops the whole send
        // before anything goes out.
        for (int i = 0; i < recipients.length; i++) {
            if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                DefaultLogger.logT("recipient [" + recipients[i] + "]");
            addressTo[i] = new InternetAddress(recipients[i]);
        }

        msg.setRecipients(Message.RecipientType.TO, addressTo);
        msg.setSubject(subject);
        Transport.send(msg);
    }

    /**
     * Splits text with BufferedReader.readLine, so \n, \r and \r\n all end a line and a final
     * terminator adds no empty element: "a\nb\r\n" gives {"a","b"}, and an empty string gives an
     * empty array.
     */
    public static String[] split(String s) {
        BufferedReader br = new BufferedReader(new StringReader(s));
        Vector v = new Vector();
        try {
        	String str;
            while ((str = br.readLine()) != null) {
                v.add(str);
            }
        } catch (IOException e) {
            DefaultLogger.logE(e, "failed to split data");
        }
        return (String[]) v.toArray(new String[0]);
    }
    
    /**
     * Returns the part after the last forward slash, or the input unchanged when it is null or has
     * no slash: "dir/sub/a.txt" gives "a.txt"; backslashes are not treated as separators.
     */
    public static String trimpath(String s) {
        if (s == null)
            return s;
        if (s.indexOf("/") == -1)
            return s;
        return s.substring(s.lastIndexOf("/") + 1);
    }
}
