/*
 * Tests MailService and FcmService against the harness's server. The first test starts the mail
 * service, checks its foreground notification, and steps the main looper to show that polling
 * happens only while MailService.appForeground is true and stops after destroy. The second feeds
 * FcmService a token and push payloads, then checks the device registration, the notifications,
 * their tap intents and the inbox reload on an open main screen. mails and titled pick new-mail
 * notifications out of the shadow manager.
 */
package online.zentevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** The mail service's poll and push. */
public class BackgroundTest extends Harness {

    static NotificationManager nm() { return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE); }

    /** New-mail notifications, the service's own left out. */
    static List<Notification> mails() {
        // Leaving out the CH_SERVICE channel keeps the size checks below to mail notifications,
        // whatever the service posts for itself.
        return shadowOf(nm()).getAllNotifications().stream().filter(n -> !Notifier.CH_SERVICE.equals(n.getChannelId())).toList();
    }

    static Notification titled(String title) {
        // get throws when no notification has that title, which fails the test.
        return mails().stream().filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
    }

    @Test public void serviceWatchesTheInboxOnlyInFront() throws Exception {
        String addr = createInbox("service");
        smtp(addr, "first@site.example", "Before", "x");
        // A last id of -1 means no fetch has run yet, so a value still at -1 later shows that no
        // poll happened.
        Prefs.setAddress(addr); Prefs.setLastMsgId(-1);
        // The config push with ts 5 is expected to become the single notification once polling
        // starts, while the mail already in the inbox gives none.
        RemoteConfigTest.admin(new JSONObject().put("push", new JSONObject().put("ts", 5).put("title", "News").put("body", "Config push")));
        ServiceController<MailService> c = Robolectric.buildService(MailService.class).create().startCommand(0, 1);
        MailService s = c.get();
        Notification fg = shadowOf(s).getLastForegroundNotification();
        assertEquals(Notifier.CH_SERVICE, fg.getChannelId());

        // With the flag off, 5 seconds of looper time plus a short real wait for any network
        // thread must leave the last id untouched.
        MailService.appForeground = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(300);
        assertEquals(-1, Prefs.lastMsgId());

        MailService.appForeground = true;
        try {
            // 60 simulated seconds let the service's timed poll run; until then waits for the
            // network thread and the posted result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            until(() -> Prefs.lastMsgId() > 0 && mails().size() == 1);
            assertEquals("Config push", mails().get(0).extras.getString(Notification.EXTRA_TEXT));
            smtp(addr, "second@site.example", "After", "y");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            until(() -> mails().size() == 2);
            Notification n = titled("second@site.example");
            assertEquals("second@site.example", n.extras.getString(Notification.EXTRA_TITLE));
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            // The tap intent carries the newest message's id, which is the stored last id, and the
            // address it belongs to.
            assertEquals(Prefs.lastMsgId(), tap.getIntExtra("open_msg_id", 0));
            assertEquals(addr, tap.getStringExtra("open_address"));

            // A destroyed service polls no more.
            c.destroy();
            // After destroy, a new mail and another 60 seconds must leave the count at 2.
            smtp(addr, "third@site.example", "Gone", "z");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            Thread.sleep(300);
            assertEquals(2, mails().size());
        } finally { MailService.appForeground = false; }
    }

    @Test public void pushRegistersTokenNotifiesAndRefreshes() throws Exception {
        Prefs.setAddress("pushed@mail.example");
        FcmService f = Robolectric.buildService(FcmService.class).create().get();
        // The token must reach the server's device list paired with the saved address.
        f.onNewToken("token-42");
        until(() -> server.devices.stream().anyMatch(d -> "token-42".equals(d.optString("token"))
                && "pushed@mail.example".equals(d.optString("address"))));

        Map<String, String> d = new HashMap<>();
        d.put("sender", "bank@bank.example"); d.put("subject", "Sign in"); d.put("otp", "881122");
        d.put("id", "9"); d.put("address", "pushed@mail.example");
        // The data map's subject and code are joined into the text as "subject | OTP: code", and
        // its id and address go into the tap intent.
        f.onMessageReceived(new RemoteMessage(d, "ignored", "ignored"));
        Notification n = titled("bank@bank.example");
        assertEquals("Sign in | OTP: 881122", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(9, tap.getIntExtra("open_msg_id", 0));
        assertEquals("pushed@mail.example", tap.getStringExtra("open_address"));

        // A push with an empty data map still shows its own title and body.
        f.onMessageReceived(new RemoteMessage(new HashMap<>(), "Title only", "Body only"));
        assertEquals("Body only", titled("Title only").extras.getString(Notification.EXTRA_TEXT));

        // With the main screen in front, a push reloads its inbox.
        String addr = createInbox("front");
        Prefs.setAddress(addr);
        MainActivity m = MainScreenTest.main();
        MainScreenTest.rows(m, 0);
        smtp(addr, "x@y.example", "Pushed", "z");
        // The push reloads the open screen's inbox, so the list goes from 0 to 1 row without a
        // poll.
        f.onMessageReceived(new RemoteMessage(new HashMap<>(), "x@y.example", "Pushed"));
        assertTrue(MailService.appForeground);
        MainScreenTest.rows(m, 1);
    }
}
