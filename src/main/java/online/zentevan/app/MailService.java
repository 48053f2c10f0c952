package online.zentevan.app;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import org.json.JSONArray;
import org.json.JSONObject;

// Lightweight foreground poller. Every MAIL_MS it fetches the selected address's
// inbox and posts a notification (via Notifier) when a message it has not seen
// before appears. The config refresh also rides this timer at CONFIG_MS.
public class MailService extends Service {

    private static final long MAIL_MS = 60_000L;   // inbox poll interval
    private static final long CONFIG_MS = 180_000L; // config refresh cadence

    // the tick no-ops while false.
    public static volatile boolean appForeground = false;

    /**
     * With the main-looper handler, run() and the postDelayed chain stay on the main thread. The
     * network work in tick() goes to a separate thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;
    private long lastConfig = 0;   // 0 = refresh config on the first tick

    @Override
    public IBinder onBind(Intent i) { return null; }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        Notifier.ensure(this); // create the channels before any notification

        // Android 8+: a started service must promote itself quickly or the system
        // stops it.
        Notification n = new NotificationCompat.Builder(this, Notifier.CH_SERVICE)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Offex Mail")
                .setContentText("Watching your inbox for new mail")
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
        try {
            // Id 2 belongs to this service notification. Notifier.mail ids start at 1001, so they
            // never replace it.
            startForeground(2, n);
        } catch (Exception ignored) {}

        // onStartCommand runs on every startService call. The null check keeps a single
        // self-reposting runnable.
        if (task == null) {
            task = new Runnable() {
                @Override public void run() {
                    tick();
                    // Rescheduled even when tick() returns early, so polling resumes on the first
                    // tick after the app is in the foreground again.
                    handler.postDelayed(this, MAIL_MS);
                }
            };
            // first inbox check shortly after a fresh start; restarts never stack timers
            handler.postDelayed(task, 4_000L);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(task); // a stopped service polls no more
        super.onDestroy();
    }

    private void tick() {
        if (!appForeground) return; // nothing runs while backgrounded

        new Thread(() -> {
            try {
                // config refresh at a lower frequency than the inbox poll
                long wall = System.currentTimeMillis();
                // CONFIG_MS is three times MAIL_MS, so config refreshes about every third tick.
                // lastConfig is set before the refresh, so a failed refresh also waits a full
                // interval.
                if (wall - lastConfig > CONFIG_MS) {
                    lastConfig = wall;
                    Config.refresh();
                    Config.push(this);
                }
            } catch (Exception ignored) {}

            String addr = Prefs.address();
            if (addr == null || addr.isEmpty()) return; // nothing selected yet

            try {
                String json = ApiClient.get("/api/inbox/" + addr + "/messages");
                JSONObject o = new JSONObject(json);
                JSONArray arr = o.optJSONArray("messages");
                if (arr == null) return; // failed fetch - keep the stored last id

                int maxId = 0;
                JSONObject newest = null;
                for (int k = 0; k < arr.length(); k++) {
                    JSONObject m = arr.getJSONObject(k);
                    int id = m.optInt("id");
                    // Only the highest id gets a notification, so several messages arriving
                    // between polls produce one notification. An empty inbox gives maxId 0.
                    if (id > maxId) { maxId = id; newest = m; } // highest id seen
                }

                // A negative stored id means there is no baseline yet. When maxId is not above the
                // stored id (no new mail or deleted mail), nothing changes.
                int last = Prefs.lastMsgId();
                if (!addr.equals(Prefs.address())) return; // switched meanwhile: not this baseline
                if (last < 0) {
                    // first poll: baseline only - never notify for mail that was
                    // already sitting in the inbox.
                    Prefs.setLastMsgId(maxId);
                } else if (maxId > last) {
                    if (newest != null) {
                        Notifier.mail(this, newest.optString("sender"),
                                newest.optString("subject"), newest.optInt("id"), addr);
                    }
                    Prefs.setLastMsgId(maxId);
                }
            } catch (Exception ignored) {} // transient failure - next tick retries
        }).start();
    }
}
