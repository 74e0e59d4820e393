package edu.ucsd.util;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.Properties;

/**
 * Sends plain-text mail over SMTP; host (mail.smtp.host), port (mail.smtp.port) and sender
 * (mail.from) come from the settings.
 */
public class MailUtils {

	/**
	 * Returns false, after printing why, when the message could not be sent.
	 */
	public static boolean sendTextEmail(String to, String subject, String body) {
		Properties settings = DatabaseUtils.loadDatabaseConfiguration();
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(settings));
			message.setFrom(new InternetAddress(settings.getProperty("mail.from")));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			message.setSubject(subject);
			message.setText(body);
			Transport.send(message);
			return true;
		}
		catch (MessagingException ex) {
			System.out.println("Could not send mail to " + to + ": " + ex.getMessage());
			return false;
		}
	}
}
