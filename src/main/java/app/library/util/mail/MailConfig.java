/*
 * A plain holder for one mail's sender login, SMTP server and message. MailSender reads its fields
 * while sending, on a background thread.
 */
package app.library.util.mail;

/**
 * What MailSender sends and through which SMTP server. from and authorizationCode log in.
 */
public class MailConfig {
    public String from;
    public String nickname;
    public String authorizationCode;
    public String host;
    public int port;
    /** A secured connection: implicit TLS on port 465, STARTTLS on any other port. */
    public boolean ssl;
    public String to;
    public String subject;
    /** HTML */
    public String content;
}
