/*
 * Handles incoming push traffic: a new token is forwarded to DeviceReg.send, and each message
 * becomes a local new-mail notification through Notifier. Title and body prefer the data fields
 * sender and subject, fall back to the notification payload, and get any OTP appended. The data
 * fields id and address become the tap target, and a foreground app is told to refresh.
 */
package online.zentevan.app;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FcmService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        try { DeviceReg.send(this, token); } catch (Exception ignored) {}
    }

    @Override
    public void onMessageReceived(RemoteMessage msg) {
        try {
            String sender = null, subject = null, otp = null;
            Map<String, String> d = msg.getData();
            if (d != null) {
                sender = d.get("sender");
                subject = d.get("subject");
                otp = d.get("otp");
            }
            RemoteMessage.Notification n = msg.getNotification();
            String title = null, body = null;
            // Example: sender "" with notification title "Bank" gives title "Bank", while sender
            // "Alice" wins over any notification title.
            if (sender != null && !sender.trim().isEmpty()) title = sender;
            else if (n != null) title = n.getTitle();
            if (subject != null && !subject.trim().isEmpty()) body = subject;
            else if (n != null) body = n.getBody();
            // A blank OTP or the literal text "null" is ignored. Body "Login" with OTP "4821"
            // becomes "Login | OTP: 4821", and an empty body becomes "OTP: 4821".
            if (otp != null && !otp.trim().isEmpty() && !"null".equals(otp)) {
                if (body == null || body.trim().isEmpty()) body = "OTP: " + otp;
                else body = body + " | OTP: " + otp;
            }
            // Deep-link into the tapped message. mid is parsed defensively
            // (FCM data is always strings); a push without it still posts.
            int mid = 0; String addr = null;
            if (d != null) {
                // A missing id becomes the string "null", so the parse fails and mid stays 0,
                // which makes Notifier add no message-id extra.
                try { mid = Integer.parseInt(String.valueOf(d.get("id")).trim()); } catch (Exception ignored) {}
                addr = d.get("address");
            }
            // A missing address is passed as "", so no address extra is added to the tap intent.
            Notifier.mail(this, title, body, mid, addr != null ? addr : "");
            // A push landed - if the app is foreground, let MainActivity refresh.
            if (MailService.appForeground) {
                MainActivity.onPush();
            }
        } catch (Exception ignored) {}
    }
}
