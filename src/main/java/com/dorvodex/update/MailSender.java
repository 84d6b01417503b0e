/*
 * Sends one plain-text mail over authenticated SMTP from a shared singleton. Callers chain the
 * setters to fill its fields. send() then copies those fields and hands the copies to a new
 * thread. That thread builds a javax.mail session and message, sends it, and reports to the
 * callback on that same thread. Because every caller shares the one instance, the fields hold
 * whatever was set last, and only the copy taken by send() belongs to a given mail.
 */
package com.dorvodex.update;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail through the chosen provider's SMTP server (port 25, AUTH with username and password;
 * the username is also the sender address).
 */
public class MailSender {

    /** Called on the sending thread, not the main thread. */
    public interface SendCallback {
        /**
         * Both callback methods do nothing by default, so a caller may override only the outcome
         * it cares about.
         */
        default void onSuccess() {
        }

        default void onFailure(Exception e) {
        }
    }

    /**
     * Created lazily by getInstance. All callers share its fields, so settings from one mail stay
     * in place for the next unless they are set again.
     */
    private static MailSender instance;

    private String host;
    private String username;
    private String password;
    private String to;
    private String subject;
    private String body;

    /**
     * Synchronized so that two threads calling this for the first time still end up with a single
     * instance.
     */
    public static synchronized MailSender getInstance() {
        if (instance == null) {
            instance = new MailSender();
        }
        return instance;
    }

    /** "163" selects smtp.163.com. */
    public MailSender setProvider(String provider) {
        // The provider is inserted as given, so "qq" gives "smtp.qq.com". There is no check that
        // such a host exists; a wrong host only fails later, inside send.
        host = "smtp." + provider + ".com";
        return this;
    }

    public MailSender setUsername(String username) {
        this.username = username;
        return this;
    }

    public MailSender setPassword(String password) {
        this.password = password;
        return this;
    }

    public MailSender setTo(String to) {
        this.to = to;
        return this;
    }

    public MailSender setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public MailSender setBody(String body) {
        this.body = body;
        return this;
    }

    /** Sends the mail on a background thread. */
    public void send(final SendCallback callback) {
        // The fields are copied before the thread starts, so setters called after send() returns
        // cannot change a mail that is already being sent.
        final String host = this.host, username = this.username, password = this.password;
        final String to = this.to, subject = this.subject, body = this.body;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Properties props = new Properties();
                    props.put("mail.smtp.host", host);
                    props.put("mail.smtp.port", "25");
                    props.put("mail.smtp.auth", "true");
                    // With mail.smtp.auth set to true, the session asks this Authenticator for the
                    // copied username and password when the server requires AUTH.
                    Session session = Session.getInstance(props, new Authenticator() {
                        @Override
                        protected PasswordAuthentication getPasswordAuthentication() {
                            return new PasswordAuthentication(username, password);
                        }
                    });
                    MimeMessage message = new MimeMessage(session);
                    message.setFrom(new InternetAddress(username));
                    // parse accepts a comma-separated list, so to may name several recipients. A
                    // malformed address throws here and ends up in onFailure.
                    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
                    message.setSubject(subject, "UTF-8");
                    message.setText(body, "UTF-8");
                    // Transport.send connects to host:25, sends the message and closes the
                    // connection, throwing on any connection, auth or send failure.
                    Transport.send(message);
                    callback.onSuccess();
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }
        }).start();
    }
}
