/*
 * Works as a single AsyncTask. onPreExecute, on the main thread, captures the application context
 * and shows the progress dialog. doInBackground builds an SMTP session from the config and sends
 * the mail. onPostExecute records a success and shows the outcome. Config, listener and cancel
 * listener are fixed at construction, and like any AsyncTask an instance can be executed only
 * once.
 */
package app.library.util.mail;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.settings.PrefsCache;
import app.video.list.DismissNavListener;

import co.video.videoplayer.R;

import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.Date;
import java.util.Properties;

/**
 * Sends one mail by SMTP off the main thread, showing the listener's progress dialog meanwhile,
 * then reports the result in a dialog whose button goes to the listener. A sent mail is recorded
 * under "lest" (its time in ms), which the resend wait counts from. The system properties mail.smtp.host and mail.smtp.port, when set, take the
 * place of the config's server (runs and tests point them at this machine).
 */
public class MailSender extends AsyncTask<Void, Void, Boolean> {
    public final MailConfig config;
    public final DismissNavListener listener;
    /** Told when the result dialog is cancelled; null: it can only be left by its button. */
    public final DialogInterface.OnCancelListener cancelListener;
    /**
     * Captured in onPreExecute, where requireContext throws if the fragment has no context. The
     * task must therefore be started while the fragment is attached, and onPostExecute can still
     * write preferences after the screen has gone.
     */
    private Context appContext;

    public MailSender(MailConfig config, DismissNavListener listener, DialogInterface.OnCancelListener cancelListener) {
        this.config = config;
        this.listener = listener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onPreExecute() {
        appContext = listener.fragment.requireContext().getApplicationContext();
        listener.progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        String host = System.getProperty("mail.smtp.host", config.host);
        // Integer.getInteger falls back to config.port when the property is unset or is not a
        // number.
        int port = Integer.getInteger("mail.smtp.port", config.port);
        Properties properties = new Properties();
        properties.setProperty("mail.smtp.host", host);
        properties.setProperty("mail.smtp.port", String.valueOf(port));
        properties.setProperty("mail.smtp.auth", "true");
        // Connect and read timeouts of 15000 ms each, so an unreachable or silent server ends as a
        // false result instead of blocking the task indefinitely.
        properties.setProperty("mail.smtp.connectiontimeout", "15000");
        properties.setProperty("mail.smtp.timeout", "15000");
        if (config.ssl) {
            properties.setProperty(port == 465 ? "mail.smtp.ssl.enable" : "mail.smtp.starttls.enable", "true");
        }
        // Because mail.smtp.auth is true, the session asks this authenticator for credentials. The
        // login is the from address, with the authorization code as the password.
        Session session = Session.getInstance(properties, new jakarta.mail.Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(config.from, config.authorizationCode);
            }
        });
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(config.from, config.nickname, "UTF-8"));
            // InternetAddress.parse accepts a comma-separated list, so to may name several
            // recipients.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(config.to));
            message.setSubject(config.subject, "UTF-8");
            message.setContent(config.content, "text/html; charset=UTF-8");
            message.setSentDate(new Date());
            Transport.send(message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        if (sent) {
            // Written before the isAdded check, so a mail that arrives after the screen closed
            // still starts the resend wait.
            PrefsCache.getInstance(appContext).preferences.edit().putLong("lest", System.currentTimeMillis()).apply();
        }
        // The screen may have gone while the mail was on its way: then no dialog.
        if (!listener.fragment.isAdded()) {
            return;
        }
        if (listener.progressDialog.isShowing()) {
            listener.progressDialog.dismiss();
        }
        new AlertDialog.Builder(listener.fragment.requireActivity())
                .setMessage(sent ? R.string.mail_sent : R.string.mail_failed)
                .setCancelable(cancelListener != null)
                .setOnCancelListener(cancelListener)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
