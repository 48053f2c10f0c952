package online.zentevan.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

// New-mail notifications.
//
// Custom sounds: Android 8+ channels bind their sound at creation and the OS
// never lets an app change it, so each sound gets its OWN channel and the picker
// choice (Prefs.notifSound) selects which channel every notification posts on.
// The sound files are bundled in res/raw/.
public class Notifier {

    public static final String CH = "offex_mail";
    public static final String CH_SERVICE = "offex_service";
    /**
     * SND_CH, SND_RES and SND_NAMES are aligned by index and must keep the same length. clamp()
     * checks bounds against SND_RES only.
     */
    private static final String[] SND_CH = {"offex_mail_s0", "offex_mail_s1", "offex_mail_s2"};
    public static final int[] SND_RES = {R.raw.notify_1, R.raw.notify_2, R.raw.notify_3};
    // English fallbacks only - the picker dialog shows localized names from
    // R.array.sound_names.
    public static final String[] SND_NAMES = {"Bell", "Chime", "Note"};

    /**
     * Any out-of-range stored value falls back to sound 0: 5 gives 0, and -1 gives 0.
     */
    private static int clamp(int i) { return (i >= 0 && i < SND_RES.length) ? i : 0; }

    public static int soundIndex() { return clamp(Prefs.notifSound()); }

    private static Uri soundUri(Context c, int idx) {
        return Uri.parse("android.resource://" + c.getPackageName() + "/" + SND_RES[clamp(idx)]);
    }

    private static void channels(Context c) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = c.getSystemService(NotificationManager.class);
            if (nm == null) return;
            for (int i = 0; i < SND_CH.length; i++) {
                // Creating an existing channel id again keeps the sound it was first created with.
                // A changed file in SND_RES needs a new channel id to take effect.
                NotificationChannel ch = new NotificationChannel(SND_CH[i],
                        c.getString(R.string.notif_channel) + " - " + SND_NAMES[i], NotificationManager.IMPORTANCE_HIGH);
                ch.enableVibration(true);
                ch.setSound(soundUri(c, i), new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                nm.createNotificationChannel(ch);
            }
            // Low-importance channel for the foreground-service notification: it
            // must never ring and stays out of the badge.
            NotificationChannel svc = new NotificationChannel(CH_SERVICE, c.getString(R.string.notif_service),
                    NotificationManager.IMPORTANCE_LOW);
            svc.setShowBadge(false);
            nm.createNotificationChannel(svc);
        }
    }

    // Create the channels (safe to call repeatedly). Needed for both the service
    // notification and new-mail notifications.
    public static void ensure(Context c) {
        try { channels(c); } catch (Exception ignored) {}
    }

    /** true if the OS is even allowed to show notifications from Offex. */
    public static boolean enabled(Context c) {
        try { return NotificationManagerCompat.from(c).areNotificationsEnabled(); }
        catch (Exception e) { return true; } // unknown -> assume enabled
    }

    /** Play a bundled sound once (picker preview) via MediaPlayer. */
    public static void preview(Context c, int idx) {
        try {
            MediaPlayer mp = MediaPlayer.create(c, SND_RES[clamp(idx)]);
            if (mp != null) {
                // The player releases itself once playback finishes.
                mp.setOnCompletionListener(m -> { try { mp.release(); } catch (Exception ignored) {} });
                mp.start();
            }
        } catch (Exception ignored) {}
    }

    /** Post a new-mail notification (sender as the title, subject as the text). */
    public static void mail(Context c, String sender, String subject) {
        mail(c, sender, subject, 0, "");
    }

    /** Deep-link variant - a positive messageId and the address are passed to
     *  MainActivity as extras when the notification is tapped. */
    public static void mail(Context c, String sender, String subject, int messageId, String address) {
        // Checked before anything else, so a paused device neither creates channels nor posts.
        if (!Prefs.notifyOn()) return; // user paused notifications on this device
        try {
            ensure(c);
            if (!enabled(c)) return;
            int idx = soundIndex();
            // On 8+ the channel decides sound and importance. CH is used only below API 26, where
            // channels do not exist.
            String ch = (Build.VERSION.SDK_INT >= 26) ? SND_CH[idx] : CH;
            String title = (sender != null && !sender.trim().isEmpty()) ? sender.trim() : c.getString(R.string.app_name);
            String text = (subject != null) ? subject : "";
            // Tap opens MainActivity with the message id / address extras.
            Intent open = new Intent(c, MainActivity.class);
            open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (messageId > 0) open.putExtra("open_msg_id", messageId);
            if (address != null && !address.isEmpty()) open.putExtra("open_address", address);
            // Using the message id as the request code gives each message its own PendingIntent.
            // Pushes without an id share code 0, and FLAG_UPDATE_CURRENT makes the latest extras
            // replace earlier ones. FLAG_IMMUTABLE is required on Android 12+.
            PendingIntent pi = PendingIntent.getActivity(c,
                    messageId > 0 ? messageId : 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder b = new NotificationCompat.Builder(c, ch)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setContentIntent(pi)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(false)
                    // pre-8: inline tone (uri) + category + high priority
                    .setSound(soundUri(c, idx))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE);

            // Ids run from 1001 to 101000, so they never equal the service notification id 2. A
            // clock ending in 12345 ms gives 13346. The value repeats every 100 seconds.
            int id = (int) (System.currentTimeMillis() % 100000) + 1001;
            NotificationManagerCompat.from(c).notify(id, b.build());
        } catch (SecurityException ignored) {        // notification permission not granted - degrade safely
        } catch (Exception ignored) {}
    }
}
