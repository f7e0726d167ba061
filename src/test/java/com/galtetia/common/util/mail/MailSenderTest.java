package com.galtetia.common.util.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtetia.common.TestSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

/** A mail with an attachment is sent with SMTP authentication to GreenMail on loopback. */
public class MailSenderTest {

	@Test
	public void sendsMailWithAttachment() throws Exception {
		TestSupport.init();
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// GreenMail runs with its own copy of javax.mail, apart from the one MailSender uses:
		// GreenMail uses the JVM-wide default mail session.
		ClassLoader cl = new URLClassLoader(new URL[] { jar("com/icegreen/greenmail/util/GreenMail.class", "greenmail"),
				jar("javax/mail/Session.class", "jakarta.mail"), jar("javax/activation/DataHandler.class", "jakarta.activation"),
				jar("org/slf4j/LoggerFactory.class", "slf4j-api") }, ClassLoader.getPlatformClassLoader());
		Class<?> setupClass = cl.loadClass("com.icegreen.greenmail.util.ServerSetup");
		Class<?> gmClass = cl.loadClass("com.icegreen.greenmail.util.GreenMail");
		Object gm = gmClass.getConstructor(setupClass).newInstance(
				setupClass.getConstructor(int.class, String.class, String.class).newInstance(port, "127.0.0.1", "smtp"));
		ClassLoader tccl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(cl);
		gmClass.getMethod("start").invoke(gm);
		Thread.currentThread().setContextClassLoader(tccl);
		try {
			gmClass.getMethod("setUser", String.class, String.class, String.class).invoke(gm, "ut@localhost", "ut", "pw");
			File att = File.createTempFile("ut-report", ".txt");
			try (FileWriter w = new FileWriter(att)) {
				w.write("report");
			}
			MailSender sender = new MailSender("127.0.0.1", "" + port, "ut", "pw", false);
			assertTrue(sender.sendEmail("job done", "body text", "ism@localhost", new String[] { "ops@localhost" }, att.getPath()));

			assertTrue((Boolean) gmClass.getMethod("waitForIncomingEmail", long.class, int.class).invoke(gm, 5000L, 1));
			Object received = ((Object[]) gmClass.getMethod("getReceivedMessages").invoke(gm))[0];
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			received.getClass().getMethod("writeTo", OutputStream.class).invoke(received, raw);
			MimeMessage m = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw.toByteArray()));
			assertEquals("job done", m.getSubject());
			Multipart mp = (Multipart) m.getContent();
			assertEquals(2, mp.getCount());
			assertEquals("body text", ((String) mp.getBodyPart(0).getContent()).trim());
			assertEquals(att.getName(), mp.getBodyPart(1).getFileName());

			// a later plain mail from the same sender carries no attachment
			sender.sendEmail("plain", "body two", "ism@localhost", new String[] { "ops@localhost" });
			assertTrue((Boolean) gmClass.getMethod("waitForIncomingEmail", long.class, int.class).invoke(gm, 5000L, 2));
			received = ((Object[]) gmClass.getMethod("getReceivedMessages").invoke(gm))[1];
			raw = new ByteArrayOutputStream();
			received.getClass().getMethod("writeTo", OutputStream.class).invoke(received, raw);
			m = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw.toByteArray()));
			assertEquals("plain", m.getSubject());
			assertEquals(1, ((Multipart) m.getContent()).getCount());
		} finally {
			gmClass.getMethod("stop").invoke(gm);
		}
	}

	private static URL jar(String resource, String name) throws Exception {
		for (URL u : Collections.list(ClassLoader.getSystemClassLoader().getResources(resource)))
			if (u.toString().contains(name))
				return new URL(u.toString().replaceFirst("^jar:(.*)!/.*$", "$1"));
		throw new IllegalStateException(resource);
	}
}
