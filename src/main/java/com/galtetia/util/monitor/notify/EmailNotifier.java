/*
 * Notifier that emails every event over SMTP using an SSL socket and authentication. initialize
 * reads host, port, sender, subject, comma-separated receivers and password from name/value
 * entries, decoding passwords that start with @ through SeedManager. notify writes each transport
 * parameter as a "name : value" line, falls back to a localized default subject when none is
 * configured, and passes the text to sendEmail. sendEmail calls sendSSLMessage, which builds a new
 * mail session per message with an EmailAuthenticator created from this notifier, and logs any
 * failure instead of throwing it.
 */
package com.galtetia.util.monitor.notify;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;
import com.galtetia.common.util.SeedManager;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class EmailNotifier implements Notifier
{
	private static final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";

	/**
	 * cnames, cnames_ko and messages are parallel arrays: messages[n] is the lookup key, and
	 * cnames[n] or cnames_ko[n] is its English or Korean subject.
	 */
	private String[] cnames =
	{
		"[ISM Error Alert]"
		};

	private String[] cnames_ko =
	{
	    "[ISM 장애 통지]"
	    };

	private String[] messages =
	{
		"ism.error.alert"
		};

	String SMTP_HOST_NAME;
	String SMTP_PORT;
	
	String mailUser;
	
	String mailPassword;

	String[] receivers;
	
	String subject;
	
	public void finallize()
	{
		DefaultLogger.logN("EmailNotifier.finallize");
	}

	public void initialize(Object[] notifierConf)
	{
		NameValue[] conf = (NameValue[])notifierConf;
		// Names match case-insensitively, unknown names are ignored, and a repeated name
		// overwrites the earlier value.
		for(int n=0;n<conf.length;n++)
		{
			if("smtphost".equalsIgnoreCase(conf[n].name))
			{
				SMTP_HOST_NAME = (String)conf[n].value;
			}
			if("smtpport".equalsIgnoreCase(conf[n].name))
			{
				SMTP_PORT = (String)conf[n].value;
			}
			if("sender".equalsIgnoreCase(conf[n].name))
			{
				mailUser = (String)conf[n].value;
			}
			if("subject".equalsIgnoreCase(conf[n].name))
			{
				subject = (String)conf[n].value;
			}
			if("receivers".equalsIgnoreCase(conf[n].name))
			{
				// Splitting is on commas only, so spaces around an address stay in its entry.
				receivers = ((String)conf[n].value).split(",");
			}
			if("password".equalsIgnoreCase(conf[n].name))
			{
				try
				{
					String tempPass = (String)conf[n].value;
					
					// A value starting with @ is passed whole, including the @, to
					// SeedManager.applPassword in mode "d"; any other value is used as given. A
					// decoding failure is only logged and leaves mailPassword unset.
					if(tempPass != null && tempPass.startsWith("@"))
						mailPassword = SeedManager.applPassword("d", (String)conf[n].value);
					else
						mailPassword = tempPass;
				}
				catch(Exception e)
				{
					DefaultLogger.logE(e, "failed to decrypt password");
				}
			}
		}
	}


	public void notify(TransportObject notiData)
	{
		if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL )
		{
			DefaultLogger.logN("EmailNotifier notify. ["+mailUser+"]");
		}
		
		// error message format : each parameter is separated by line.
		StringBuffer buf = new StringBuffer();
		
		String[] names = notiData.getParameterNames();
		
		// Example: parameters severity=ERROR and message=disk full give the body "severity :
		// ERROR\nmessage : disk full\n".
		for(int n=0;n<names.length;n++)
		{
			buf.append(names[n]).append(" : ").append(notiData.getValue(names[n])).append("\n");
		}

		// The fallback is written back to subject, so later notifications reuse it without another
		// lookup.
		if(subject == null || subject.trim().length() <= 0)
		{
			subject = getMessage("ism.error.alert");
		}

        // send Email

		sendEmail(subject, buf.toString(), mailUser, receivers);
	}


    /**
     * Any exception from sendSSLMessage, such as a bad address or an SMTP error, is logged here,
     * so notify never sees a send failure.
     */
    public void sendEmail(String subject, String body,
 							   String sender, String[] receivers)
	{

		try
        {
			sendSSLMessage(receivers, subject, body, sender);
        }
        catch(Exception e)
        {
			DefaultLogger.logE(e, "failed to send email");
        }
			  
	}
                      

	/**
	 *
	 * SSL 인증을 사용하는 메일을 전송
	 *
	 * @param recipients 메일을 받을 사람들
	 * @param subject 메일 제목
	 * @param message 메일 내용
	 * @param from 보내는 사람
	 * @exception javax.mail.MessagingException
	 * @see javax.mail.MessagingException
	 */
	public void sendSSLMessage(String recipients[], String subject, String message, String from) throws MessagingException
	{
		//Set the host smtp address
		Properties props = new Properties();
		props.put("mail.smtp.host", SMTP_HOST_NAME);
		props.put("mail.smtp.auth", "true");
		props.put("mail.debug", "true");
		props.put("mail.smtp.port", SMTP_PORT);
		// The socket factory uses the SMTP port so the connection is SSL from the start, and
		// disabling fallback stops a retry over a plain socket.
		props.put("mail.smtp.socketFactory.port", SMTP_PORT);
		props.put("mail.smtp.socketFactory.class", SSL_FACTORY);
		props.put("mail.smtp.socketFactory.fallback", "false");

		// getInstance builds a new session for each send, using this notifier's properties and
		// authenticator.
		Session session = Session.getInstance(props, new EmailAuthenticator(this));

		// Debug is on both by property and here, so every send writes the SMTP exchange to the
		// session's debug output.
		session.setDebug(true);

		// create a message
		Message msg = new MimeMessage(session);

		// set the from and to address
		InternetAddress addressFrom = new InternetAddress(from);
		msg.setFrom(addressFrom);
		
		// One address per receiver entry; an entry that does not parse throws AddressException and
		// aborts the whole message.
		InternetAddress[] addressTo = new InternetAddress[recipients.length];
		for(int n=0;n<recipients.length;n++)
		{
			addressTo[n] = new InternetAddress(recipients[n]);
		}
		msg.setRecipients(Message.RecipientType.TO, addressTo);

		// Setting the Subject and Content Type
		msg.setSubject(subject);
		msg.setContent(message, "text/plain");
		// Transport.send connects with the session's properties, sends to all TO recipients and
		// closes the connection on each call.
		Transport.send(msg);
	}


    private String getMessage(String key)
	{
		// The Korean subject is chosen only when user.language is exactly "ko"; any other or unset
		// value gives English, and an unknown key is returned unchanged.
		String lang = System.getProperty("user.language");
		for(int n=0;n<messages.length;n++)
		{
			if(messages[n].equals(key))
			{
			    if("ko".equals(lang))
			    {
			        return cnames_ko[n];
			    }
			    else
			    {
			        return cnames[n];
			    }
			}
		}
		return key;
	}
}
