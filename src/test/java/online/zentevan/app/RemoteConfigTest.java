/*
 * Tests that settings posted to the server's admin endpoint reach the running app. admin() posts a
 * whole config, and then a MainActivity is built so it loads that config. The tests check
 * notifications, dialogs, banners, flags and string overrides, the appearance, the in-app
 * updater's download-and-verify flow, and ads that must not block the normal flow. titled() finds
 * a shown dialog by its title, because several dialogs can be open at once. Config objects are
 * built with JSONObject and sent as a UTF-8 request body.
 */
package online.zentevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The remote config, the appearance, the in-app update and the ads, set on the server. */
public class RemoteConfigTest extends Harness {

    /**
     * Replaces the server's app config by POSTing the JSON with the admin code in the x-admin-code
     * header. It fails the test unless the server answers 200, so a rejected config never leads to
     * misleading assertions later.
     */
    static void admin(JSONObject cfg) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(ApiClient.base() + "/api/admin/app-config").openConnection();
        c.setRequestMethod("POST"); c.setDoOutput(true); c.setRequestProperty("x-admin-code", ADMIN);
        c.getOutputStream().write(cfg.toString().getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Returns the first shown AlertDialog that is still showing and whose title matches, or null
     * if there is none. String.valueOf turns a missing title into "null" rather than throwing.
     */
    static AlertDialog titled(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
        }
        return null;
    }

    /**
     * One config carries a push, a forced update, an announcement and a feature entry with its
     * flags and string overrides. The second half checks that only a newer feature ts brings back
     * a dialog.
     */
    @Test public void configDrivesPushUpdateAnnouncementAndFeature() throws Exception {
        admin(new JSONObject()
                .put("push", new JSONObject().put("ts", 100).put("title", "Hello").put("body", "Big news"))
                .put("update", new JSONObject().put("latest", "5.0").put("url", "https://dl.example/app.apk").put("force", true))
                .put("announcement", new JSONObject().put("on", true).put("text", "Maintenance tonight"))
                .put("feature", new JSONObject().put("ts", 7).put("title", "New!").put("message", "Dark mode").put("banner", "Try it")
                        .put("flags", new JSONObject().put("show_switch", false)).put("strings", new JSONObject().put("inbox_empty", "Nothing here"))));
        MainActivity m = MainScreenTest.main();
        // Both dialogs come from the config fetch after startup, so the test waits for the feature
        // dialog and the update dialog together.
        until(() -> titled("New!") != null && titled(m.getString(R.string.update_title)) != null);
        NotificationManager nm = (NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push block with ts 100 has to produce exactly one notification, whose body text is
        // the push body.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("Big news", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));

        AlertDialog up = titled(m.getString(R.string.update_title));
        assertEquals("Version 5.0 is available.", shadowOf(up).getMessage().toString());
        // force=true makes the update dialog non-cancelable and hides its negative button, so the
        // user can't dismiss the update.
        assertFalse(shadowOf(up).isCancelable());
        assertFalse(up.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
        assertEquals("Dark mode", shadowOf(titled("New!")).getMessage().toString());

        // The first child of the root scroll view is the column that the banners are inserted into
        // at its top.
        ViewGroup host = (ViewGroup) ((ViewGroup) m.findViewById(R.id.rootScroll)).getChildAt(0);
        // onCreate's apply and onResume's refreshFeature race, so the two banners head the column in either order.
        TextView top = (TextView) host.getChildAt(0), next = (TextView) host.getChildAt(1);
        TextView feat = "Try it".equals(top.getText().toString()) ? top : next, ann = feat == top ? next : top;
        assertEquals("Try it", feat.getText().toString());
        assertEquals("Maintenance tonight", ann.getText().toString());
        // Tapping the feature banner removes it from the column, which moves the announcement up
        // to index 0.
        feat.performClick();
        assertNull(feat.getParent());
        assertEquals(ann, host.getChildAt(0));
        // The flag show_switch=false hides the switch section. The strings override replaces the
        // empty-inbox text.
        assertEquals(View.GONE, m.findViewById(R.id.secSwitch).getVisibility());
        assertTrue(MainScreenTest.text(m, R.id.emptyText).endsWith("Nothing here"));
        // The web UI reads the same flags through the "OffexNative" JavaScript interface, so its
        // state JSON must also show show_switch as false.
        assertFalse(new JSONObject(((MainActivity.OffexBridge) shadowOf((android.webkit.WebView) m.findViewById(R.id.webUi)).getJavascriptInterface("OffexNative")).getState()).getJSONObject("flags").getBoolean("show_switch"));

        // Accepting the forced update enqueues exactly one download once the main looper has run
        // the posted work.
        up.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager dm = (DownloadManager) m.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());

        // Same ts again: nothing new. A newer feature ts on resume shows its dialog.
        ShadowDialog.reset();
        // The update block is now empty, and the feature block has ts 8 with no title. So a new
        // activity shows the dialog under the default "what's new" title.
        admin(new JSONObject().put("update", new JSONObject()).put("feature", new JSONObject().put("ts", 8).put("message", "More")));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> titled(m.getString(R.string.feature_whats_new)) != null);
        // The notification count stays at 1, so the earlier push is not posted again.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The new feature block has no flags, so the switch section is visible again.
        assertTrue(c.get().findViewById(R.id.secSwitch).getVisibility() == View.VISIBLE);
    }

    /**
     * Appearance settings must style the main screen, survive the in-memory config being cleared,
     * and give way to a theme the user picked.
     */
    @Test public void appearanceStylesTheScreenAndIsKept() throws Exception {
        admin(new JSONObject().put("appearance", new JSONObject().put("accent", "#FF0000").put("accent2", "#00FF00")
                .put("hero_title", "My Mail").put("show_hero", false).put("banner_on", true).put("banner_text", "Go pro")
                .put("banner_url", "https://promo.example/").put("theme_mode", "light")));
        Prefs.setOnboarded(); grantNotifications();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // theme_mode "light" is written to Prefs, and the promo banner appears, once the fetched
        // config has been applied.
        until(() -> "light".equals(Prefs.themeMode()) && c.get().findViewById(R.id.bannerText).getVisibility() == View.VISIBLE);
        MainActivity m = c.get();
        // The light theme's text colour, the same value that the theme toggle test resolves.
        assertEquals(0xFF171330, SettingsTest.oxText(m));
        assertEquals("My Mail", MainScreenTest.text(m, R.id.heroTitle));
        assertEquals(View.GONE, m.findViewById(R.id.heroBox).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.switchCard).getVisibility());
        // The create button's gradient takes its two colours from accent and accent2, in that
        // order.
        int[] grad = ((GradientDrawable) m.findViewById(R.id.createBtn).getBackground()).getColors();
        assertEquals(0xFFFF0000, grad[0]);
        assertEquals(0xFF00FF00, grad[1]);
        assertEquals("Go pro", MainScreenTest.text(m, R.id.bannerText));
        m.findViewById(R.id.bannerText).performClick();
        assertEquals("https://promo.example/", shadowOf(m).getNextStartedActivity().getDataString());

        // Clearing Config.json still leaves hero_title readable, so appStr finds the appearance
        // value somewhere other than the in-memory JSON.
        Config.json = new JSONObject();
        assertEquals("My Mail", Config.appStr("hero_title", ""));

        // A theme the user chose wins over theme_mode.
        Prefs.setThemeMode("dark"); Prefs.setThemeChosen(true);
        Ui.applyTheme(m);
        assertEquals("dark", Prefs.themeMode());
    }

    /**
     * The updater is run three times against packages[k]. For k=0 the APK matches but installs
     * aren't allowed, so the allow-install dialog appears. For k=1 the package name is wrong, so
     * the failure toast appears. For k=2 it matches and installs are allowed, so the package
     * installer is started.
     */
    @Test public void updaterChecksThePackageBeforeInstalling() throws Exception {
        MainActivity m = MainScreenTest.main();
        DownloadManager dm = (DownloadManager) m.getSystemService(Context.DOWNLOAD_SERVICE);
        String[] packages = {"online.zentevan.app", "other.app", "online.zentevan.app"};
        for (int k = 0; k < 3; k++) {
            ShadowDialog.reset(); ShadowToast.reset();
            shadowOf(m.getPackageManager()).setCanRequestPackageInstalls(k == 2);
            Updater.start(m, "https://dl.example/app.apk");
            // Each pass enqueues one more request, so pass k reads request k.
            DownloadManager.Request r = shadowOf(dm).getRequest(k);
            assertEquals("https://dl.example/app.apk", shadowOf(r).getUri().toString());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            String path = shadowOf(r).getDestination().getPath();
            PackageInfo pi = new PackageInfo(); pi.packageName = packages[k];
            // Registers package info for the download's destination path, so the updater's archive
            // check sees packages[k].
            shadowOf(m.getPackageManager()).setPackageArchiveInfo(path, pi);
            shadowOf(r).setTotalSize(200); shadowOf(r).setBytesSoFar(100);
            // Half the bytes are reported (100 of 200), and 800 ms of looper time are run, so the
            // progress polling sees a running download before the success status is set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            shadowOf(r).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            // The progress dialog, the first one shown after the reset, must be closed once the
            // download has succeeded.
            assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
            if (k == 0) assertEquals(m.getString(R.string.allow_install_title), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
            if (k == 1) assertEquals(m.getString(R.string.updater_failed), ShadowToast.getTextOfLatestToast());
            if (k == 2) assertEquals("application/vnd.android.package-archive", shadowOf(m).getNextStartedActivity().getType());
        }
        // A download cancelled from its notification closes the dialog.
        Updater.start(m, "https://dl.example/app.apk");
        // Removes the fourth enqueued request, the one from this call after the loop's three,
        // which is how a cancel from the notification looks to the updater.
        dm.remove(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Ads are turned on with a banner unit. The banner AdView has to take the top of the column,
     * and the creation, inbox and reader flow must still work with ads on.
     */
    @Test public void adsOnEveryFlowGoesOn() throws Exception {
        admin(new JSONObject().put("ads", new JSONObject().put("on", true).put("banner", "ca-app-pub-1/123456789")));
        MainActivity m = MainScreenTest.main();
        ViewGroup host = (ViewGroup) ((ViewGroup) m.findViewById(R.id.rootScroll)).getChildAt(0);
        until(() -> host.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, m.findViewById(R.id.nativeAdBox).getVisibility());
        ((android.widget.EditText) m.findViewById(R.id.nameBox)).setText("rewarded");
        m.findViewById(R.id.createBtn).performClick();
        // An inbox created from the name "rewarded" must get an address that starts with that
        // name.
        MainScreenTest.created(m);
        assertTrue(Prefs.address().startsWith("rewarded@"));
        smtp(Prefs.address(), "a@b.example", "hi", "x");
        m.findViewById(R.id.refreshBtn).performClick();
        MainScreenTest.rows(m, 1).getChildAt(0).performClick();
        until(() -> shadowOf(m).peekNextStartedActivity() != null);
        assertEquals(ReaderActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        // An app-open ad request must not start any activity.
        Ads.showAppOpen(m);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(m).getNextStartedActivity());
    }
}
