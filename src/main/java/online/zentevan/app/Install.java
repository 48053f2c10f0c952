package online.zentevan.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

// App install + device reporting (manufacturer/model/android version, app version,
// first/last seen, locale, screen size). Everything is defensive: any failure is
// swallowed so no started work can crash the app.
public class Install {

    /**
     * This is the same "offex" preferences file that LocaleHelper uses, so keys in the two classes
     * must not collide.
     */
    private static SharedPreferences sp(Context c) {
        return c.getSharedPreferences("offex", Context.MODE_PRIVATE);
    }

    // Stable per-install id (UUID, persisted). Non-personal.
    public static String id(Context c) {
        try {
            SharedPreferences p = sp(c);
            // An empty or missing id means none has been stored yet. A new UUID is written once
            // and reused afterwards. On failure "" is returned and nothing is stored.
            String i = p.getString("install_id", "");
            if (i == null || i.trim().isEmpty()) {
                i = UUID.randomUUID().toString();
                p.edit().putString("install_id", i).apply();
            }
            return i;
        } catch (Exception e) { return ""; }
    }

    // First time this install was seen (unix seconds), stored on first call.
    public static long firstSeen(Context c) {
        try {
            SharedPreferences p = sp(c);
            long v = p.getLong("install_first_seen", 0);
            // 0 means "not stored yet". The value is in seconds: 12_345_678 ms is stored as
            // 12_345.
            if (v <= 0) {
                v = System.currentTimeMillis() / 1000L;
                p.edit().putLong("install_first_seen", v).apply();
            }
            return v;
        } catch (Exception e) { return 0; }
    }

    // Collect + POST device/app info to /api/app/install (fire & forget, off the
    // main thread).
    public static void report(Context c) {
        try {
            // The application context is used so the background thread keeps no Activity alive.
            final Context app = c.getApplicationContext();
            new Thread(() -> {
                try {
                    JSONObject o = new JSONObject();
                    o.put("install_id", id(app));

                    // Manufacturer + model, brand and a human "device" string.
                    String mfr = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
                    String model = Build.MODEL == null ? "" : Build.MODEL;
                    o.put("manufacturer", mfr);
                    o.put("model", model);
                    o.put("brand", Build.BRAND == null ? "" : Build.BRAND);
                    // Trimmed so that an empty manufacturer or model leaves no stray space.
                    o.put("device", (mfr + " " + model).trim());

                    // Android version detail.
                    o.put("android_version", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
                    o.put("sdk", Build.VERSION.SDK_INT);

                    // App version from the installed package.
                    try {
                        PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                        o.put("app_version", pi.versionName == null ? "" : pi.versionName);
                        o.put("version_code", pi.versionCode);
                    } catch (Exception e) {
                        // Fallback values when the package lookup fails, so both keys are always
                        // present in the body.
                        o.put("app_version", SupportActivity.VERSION);
                        o.put("version_code", 0);
                    }

                    // Locale + screen size.
                    try {
                        Locale loc = Locale.getDefault();
                        o.put("locale", loc == null ? "" : loc.toString());
                    } catch (Exception e) { o.put("locale", ""); }
                    try {
                        int wdp = app.getResources().getConfiguration().screenWidthDp;
                        int hdp = app.getResources().getConfiguration().screenHeightDp;
                        // Values are in dp, for example "411x891".
                        o.put("screen", wdp + "x" + hdp);
                    } catch (Exception e) { o.put("screen", ""); }

                    // Seen timestamps: first_seen is the cached value, last_seen = now.
                    o.put("first_seen", firstSeen(app));
                    // Uses the same seconds unit as first_seen.
                    o.put("last_seen", System.currentTimeMillis() / 1000L);

                    // Blocking POST - we are already off the main thread.
                    ApiClient.post("/api/app/install", o.toString());
                } catch (Exception ignored) {}
            }).start();
        } catch (Exception ignored) {}
    }
}
