/*
 * Builds a new JavaMail session from a MultiMailSenderInfo's settings, adding a password
 * Authenticator only when validate is set. It then composes one plain-text message to a single
 * recipient and sends it with Transport.send.
 */
package com.veltedor.lib.email;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail over SMTP with STARTTLS.
 */
public class MultiMailsender {

	/**
	 * Returns false when the server refuses the mail or cannot be reached.
	 */
	public boolean sendTextMail(MultiMailSenderInfo mailInfo) {
		Authenticator authenticator = null;
		// Without validate, the session gets no Authenticator and getProperties sets
		// mail.smtp.auth to false, so no login is sent.
		if (mailInfo.validate) {
			final PasswordAuthentication login = new PasswordAuthentication(mailInfo.userName, mailInfo.password);
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return login;
				}
			};
		}
		// getInstance makes a new session on each call, so changed settings take effect on the
		// next send.
		Session session = Session.getInstance(mailInfo.getProperties(), authenticator);
		try {
			Message mailMessage = new MimeMessage(session);
			// A malformed address throws AddressException, which is a MessagingException, so it
			// also ends in false before anything is sent.
			mailMessage.setFrom(new InternetAddress(mailInfo.fromAddress));
			mailMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.toAddress));
			mailMessage.setSubject(mailInfo.subject);
			mailMessage.setSentDate(new Date());
			mailMessage.setText(mailInfo.content);
			// This connects using the session's properties, sends and closes. A server that will
			// not start TLS makes it throw as well.
			Transport.send(mailMessage);
			return true;
		} catch (MessagingException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public static class MultiMailSenderInfo {
		private String mailServerHost;
		private String mailServerPort = "25";
		private boolean validate = false;
		private String userName;
		private String password;
		private String fromAddress;
		private String toAddress;
		private String subject;
		private String content;

		/**
		 * The properties are built fresh for each send. Properties is a Hashtable and rejects null
		 * values, so the server host must be set before sendTextMail, or this put throws
		 * NullPointerException.
		 */
		Properties getProperties() {
			Properties p = new Properties();
			p.put("mail.smtp.host", mailServerHost);
			p.put("mail.smtp.port", mailServerPort);
			p.put("mail.smtp.auth", validate ? "true" : "false");
			// the account and the mail go only over STARTTLS, to a server whose certificate names it
			p.put("mail.smtp.starttls.enable", "true");
			p.put("mail.smtp.starttls.required", "true");
			p.put("mail.smtp.ssl.checkserveridentity", "true");
			return p;
		}

		public void setMailServerHost(String mailServerHost) {
			this.mailServerHost = mailServerHost;
		}

		public void setMailServerPort(String mailServerPort) {
			this.mailServerPort = mailServerPort;
		}

		public void setValidate(boolean validate) {
			this.validate = validate;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setFromAddress(String fromAddress) {
			this.fromAddress = fromAddress;
		}

		public void setToAddress(String toAddress) {
			this.toAddress = toAddress;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
