/*
 * Holds the server's app config in one static JSONObject and turns it into UI. refresh() fetches
 * the config; apply() and refreshFeature() run that fetch on a worker thread and then move to the
 * UI thread to show the announcement notification, the update dialog, the strips, ads, the feature
 * notice and styling. Values that must outlive the process are written to the "offex"
 * SharedPreferences: the last seen push ts, the feature fields and the appearance object. The
 * readers fall back to those copies through the static ctx that the apply methods set. The public
 * methods catch their own exceptions and fall back to defaults.
 */
package online.zentevan.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Process-wide configuration mirrored from the server's /api/app-config — the source for the
 * push-style announcement, feature notices, appearance and ad info. apply() fetches off the UI
 * thread, then on the UI thread shows the push + banner/strip and initializes AdMob.
 */
public class Config {

    /**
     * Replaced as a whole by each successful refresh; until then it is empty, so every opt lookup
     * yields null or its default.
     */
    public static JSONObject json = new JSONObject();

    /**
     * Every persisted value in this class lives in this one private prefs file.
     */
    private static SharedPreferences sp(Context c) {
        return c.getSharedPreferences("offex", Context.MODE_PRIVATE);
    }
    private static int lastTs(Context c) { return sp(c).getInt("push_ts", 0); }
    private static void setLastTs(Context c, int ts) { sp(c).edit().putInt("push_ts", ts).apply(); }

    /** Fetch live config. Always call off the UI thread (ApiClient does networking). */
    public static void refresh() {
        // On any failure, the previous json stays. Appearance is persisted only after a successful
        // parse.
        try { json = new JSONObject(ApiClient.get("/api/app-config")); persistAppearance(); } catch (Exception e) { }
    }

    // -------- Appearance --------
    private static final String AP_KEY = "appearance_json";
    /**
     * Set to the activity by apply, refreshFeature and applyFeature; while it is null,
     * persistAppearance does nothing, and appearance, flag and str skip the stored copies.
     */
    private static Context ctx = null;

    /**
     * Stores the "appearance" object so appearance() can serve it on a later launch before any
     * fetch succeeds; an absent object leaves the old stored copy in place.
     */
    private static void persistAppearance() {
        try {
            if (ctx == null) return;
            JSONObject ap = json.optJSONObject("appearance");
            if (ap == null) return;
            sp(ctx).edit().putString(AP_KEY, ap.toString()).apply();
        } catch (Exception ignored) { }
    }

    /** Current appearance (in memory after refresh, persisted for offline use). */
    public static JSONObject appearance() {
        // Lookup order is the live json first, then the stored copy, then an empty object, so the
        // app* helpers never see null.
        try {
            JSONObject ap = json.optJSONObject("appearance");
            if (ap != null) return ap;
            if (ctx != null) {
                String s = sp(ctx).getString(AP_KEY, "");
                if (s != null && !s.isEmpty()) return new JSONObject(s);
            }
        } catch (Exception ignored) { }
        return new JSONObject();
    }

    /**
     * An empty string counts as absent: a stored value of "" returns def.
     */
    public static String appStr(String key, String def) {
        try { String v = appearance().optString(key, ""); return (v == null || v.isEmpty()) ? def : v; }
        catch (Exception e) { return def; }
    }
    /**
     * A key that is missing or not numeric gives def.
     */
    public static int appInt(String key, int def) {
        try { return appearance().optInt(key, def); } catch (Exception e) { return def; }
    }
    /** Returns def if the key is absent (so missing = unchanged). */
    public static boolean appFlag(String key, boolean def) {
        try { JSONObject ap = appearance(); return ap.has(key) ? ap.optBoolean(key, def) : def; }
        catch (Exception e) { return def; }
    }

    /** Show the broadcast announcement as an in-app notification if it's newer than the last seen. */
    public static void push(Context c) {
        // Shows the announcement only if its ts is positive and its body is non-empty.
        try {
            JSONObject push = json.optJSONObject("push");
            if (push == null) return;
            int ts = push.optInt("ts");
            String body = push.optString("body");
            if (ts <= 0 || body.isEmpty()) return;
            // With a stored push_ts of 100, a push with ts 120 is shown and 120 is saved; fetching
            // the same push again stops here.
            if (ts <= lastTs(c)) return;
            // Saved before Notifier.mail runs, so the same ts is not shown again even if posting
            // the notification throws.
            setLastTs(c, ts);
            Notifier.mail(c, push.optString("title"), body);
        } catch (Exception e) { /* no push */ }
    }

    /** Fetch the latest config in the background, then apply it on the UI thread. */
    public static void apply(final Activity a) {
        // The activity is stored in ctx before the thread starts, so refresh() can persist
        // appearance through it.
        try {
            ctx = a;
            new Thread(() -> {
                refresh();
                try {
                    // Views and dialogs must be touched on the UI thread, so every UI step is
                    // posted there after the fetch.
                    a.runOnUiThread(() -> {
                        // Each step has its own try, so a failure in one does not skip the rest.
                        // Because banner runs before Ads.init and both insert at index 0, an ad
                        // banner added in this pass ends up above the announcement.
                        try { push(a); } catch (Exception ignored) { }
                        try { updateCheck(a); } catch (Exception ignored) { }
                        try { banner(a); }    catch (Exception ignored) { }
                        try { Ads.init(a); }  catch (Exception ignored) { }
                        try { applyFeature(a, null); } catch (Exception ignored) { }
                        try { Ui.apply(a); } catch (Exception ignored) { }
                    });
                } catch (Exception ignored) { }
            }).start();
        } catch (Exception ignored) { }
    }

    // -------- Feature / new-version: remotely-controlled flags + strings + notice --------
    private static boolean shownFeatBanner = false;

    // ---- internal: fetch live + apply feature on UI thread ----
    public static void refreshFeature(final Activity a, final Runnable afterUI) {
        // The same fetch-then-UI pattern as apply, but it only applies the feature part and then
        // runs afterUI.
        try {
            ctx = a;
            new Thread(() -> {
                refresh();
                try { a.runOnUiThread(() -> { try { applyFeature(a, afterUI); } catch (Exception e) { } }); } catch (Exception ignored) { }
            }).start();
        } catch (Exception ignored) { }
    }

    /** Apply the cached feature: show a version-gated Notice popup once (per ts), and remember the
     *  remotely-controlled flags + string overrides. Does NOT fetch. Call on UI thread. */
    public static void applyFeature(final Activity a, final Runnable afterUI) {
        // The stored feat_ts gates the notice: with a stored 5 and a server ts of 7, all feature
        // fields are saved and the dialog may show; a second call with ts 7 skips to
        // featureBanner.
        try {
            ctx = a;
            JSONObject f = json.optJSONObject("feature");
            if (f != null) {
                int ts = f.optInt("ts", 0);
                if (ts > lastFeatTs(a)) {
                    JSONObject flags = f.optJSONObject("flags");
                    JSONObject strings = f.optJSONObject("strings");
                    // Flags and strings are stored as JSON text, with "{}" when absent, so flag()
                    // and str() can always parse them.
                    sp(a).edit()
                        .putInt("feat_ts", ts)
                        .putString("feat_title", f.optString("title", ""))
                        .putString("feat_message", f.optString("message", ""))
                        .putString("feat_banner", f.optString("banner", ""))
                        .putString("feat_flags", flags == null ? "{}" : flags.toString())
                        .putString("feat_strings", strings == null ? "{}" : strings.toString())
                        .apply();
                    String title = f.optString("title", "");
                    String msg = f.optString("message", "");
                    // A blank message still updates the stored fields and flags; it only
                    // suppresses the dialog.
                    if (!msg.trim().isEmpty()) {
                        try {
                            new AlertDialog.Builder(a)
                                .setTitle(title.trim().isEmpty() ? a.getString(R.string.feature_whats_new) : title)
                                .setMessage(msg)
                                .setPositiveButton(a.getString(R.string.feature_ok), (d, w) -> { })
                                .show();
                        } catch (Exception ignored) { }
                    }
                }
            }
            // Runs even when ts is not newer, so the stored banner text is shown on any screen
            // that calls this.
            featureBanner(a);
        } catch (Exception ignored) { }
        // Outside the first try, so styling is applied even if the feature block threw.
        try { Ui.apply(a); } catch (Exception ignored) { }
        // When called on the UI thread, runOnUiThread runs afterUI at once.
        if (afterUI != null) { try { a.runOnUiThread(afterUI); } catch (Exception ignored) { } }
    }

    private static int lastFeatTs(Context c) { return sp(c).getInt("feat_ts", 0); }

    /**
     * Adds the stored feat_banner text as a strip at the top of the host column, at most once per
     * process; tapping the strip removes it.
     */
    private static void featureBanner(final Activity a) {
        try {
            if (shownFeatBanner) return;
            String txt = sp(a).getString("feat_banner", "");
            if (txt == null || txt.trim().isEmpty()) return;
            ViewGroup col = host(a);
            if (col == null) return;
            TextView tv = new TextView(a);
            tv.setText(txt);
            tv.setTextSize(13);
            tv.setTextColor(Color.parseColor("#1B1730"));
            tv.setBackgroundColor(Color.parseColor("#EFEAFF"));
            // Padding is in raw pixels, not scaled by density.
            tv.setPadding(36, 26, 36, 26);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setOnClickListener(v -> { try { ((ViewGroup) tv.getParent()).removeView(tv); } catch (Exception ignored) { } });
            col.addView(tv, 0);
            shownFeatBanner = true;
        } catch (Exception ignored) { }
    }

    /** Remotely-controlled boolean flag (e.g. "show_features"). Falls back to the app "appearance"
     *  booleans for the known card/section keys. */
    public static boolean flag(String key, boolean def) {
        // A stored feature flag wins; otherwise five known keys fall back to the appearance
        // booleans, and any other key returns def. For example, with feat_flags
        // {"show_hero":false}, flag("show_hero", true) returns false even if appearance sets it
        // true.
        try {
            if (ctx != null) {
                JSONObject flags = new JSONObject(sp(ctx).getString("feat_flags", "{}"));
                if (flags.has(key)) return flags.optBoolean(key, def);
            }
        } catch (Exception ignored) { }
        // appFlag also returns def for a key absent from appearance, so an unset flag falls
        // through to the caller's default.
        if ("show_features".equals(key)) return appFlag("show_features", def);
        if ("show_otp_card".equals(key)) return appFlag("show_otp_card", def);
        if ("show_history".equals(key))  return appFlag("show_history", def);
        if ("show_switch".equals(key))   return appFlag("show_switch", def);
        if ("show_hero".equals(key))     return appFlag("show_hero", def);
        return def;
    }

    /** Dynamic string override by key. Non-empty override wins. */
    public static String str(String key, String def) {
        // Reads only the persisted feature strings, so overrides survive restarts but are
        // unavailable until ctx is set.
        try {
            if (ctx == null) return def;
            JSONObject st = new JSONObject(sp(ctx).getString("feat_strings", "{}"));
            String v = st.optString(key, "");
            return (v == null || v.isEmpty()) ? def : v;
        } catch (Exception e) { return def; }
    }

    /** Remote update prompt: shows a dialog when server "update".latest differs from the installed
     *  version. "force" makes it non-dismissable. */
    private static void updateCheck(final Activity a) {
        // Any string difference from SupportActivity.VERSION shows the dialog; versions are not
        // compared as older or newer.
        try {
            final JSONObject u = json.optJSONObject("update");
            if (u == null) return;
            final String latest = u.optString("latest");
            if (latest.isEmpty()) return;
            if (latest.equals(SupportActivity.VERSION)) return; // already on the latest version
            final String url = u.optString("url");
            final boolean force = u.optBoolean("force");
            AlertDialog.Builder b = new AlertDialog.Builder(a);
            b.setTitle(a.getString(R.string.update_title));
            b.setMessage(a.getString(R.string.update_message, latest));
            // Forced updates cannot be cancelled and get no Later button, leaving only the update
            // action.
            b.setCancelable(!force);
            b.setPositiveButton(a.getString(R.string.update_now), (d, w) -> {
                try { Updater.start(a, url); } catch (Exception ignored) { }
            });
            if (!force) b.setNegativeButton(a.getString(R.string.dlg_later), (d, w) -> { });
            b.show();
        } catch (Exception ignored) { }
    }

    /**
     * Once the announcement strip is added it is not re-added for the rest of the process.
     */
    private static boolean shownBanner = false;

    /**
     * Same lookup as Ads.host: the first child of the content frame, or the inner layout of a
     * ScrollView at that level, or null when the structure does not match.
     */
    private static ViewGroup host(Activity a) {
        try {
            View r = a.findViewById(android.R.id.content);
            if (!(r instanceof ViewGroup)) return null;
            ViewGroup content = (ViewGroup) r;
            if (content.getChildCount() == 0) return null;
            View c = content.getChildAt(0);
            if (!(c instanceof ViewGroup)) return null;
            ViewGroup col = (ViewGroup) c;
            if (col instanceof ScrollView && col.getChildCount() > 0 && col.getChildAt(0) instanceof ViewGroup)
                return (ViewGroup) col.getChildAt(0);
            for (int i = 0; i < col.getChildCount(); i++) {
                View ch = col.getChildAt(i);
                if (ch instanceof ScrollView && ((ViewGroup) ch).getChildCount() > 0
                        && ((ViewGroup) ch).getChildAt(0) instanceof ViewGroup)
                    return (ViewGroup) ((ViewGroup) ch).getChildAt(0);
            }
            return col;
        } catch (Exception e) { return null; }
    }

    /**
     * Adds the config's announcement as a red strip at the top of the host column, only when "on"
     * is true and the text is non-empty.
     */
    private static void banner(Activity a) {
        try {
            if (shownBanner) return;
            JSONObject ann = json.optJSONObject("announcement");
            if (ann == null || !ann.optBoolean("on")) return;
            String txt = ann.optString("text");
            if (txt.isEmpty()) return;
            ViewGroup col = host(a);
            if (col == null) return;

            TextView tv = new TextView(a);
            tv.setText(txt);
            tv.setTextSize(13);
            tv.setTextColor(Color.parseColor("#C62828"));
            tv.setBackgroundColor(Color.parseColor("#FDECEA"));
            tv.setPadding(36, 30, 36, 30);
            col.addView(tv, 0);
            shownBanner = true;
        } catch (Exception e) { /* no banner */ }
    }
}
