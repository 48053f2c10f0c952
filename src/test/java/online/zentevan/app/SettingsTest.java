/*
 * Tests the settings menu and what each item leads to, against the API server provided by the base
 * class. menu() opens the menu from the settings button, and pick() taps an item and runs the main
 * looper so its effect is done before asserting. The indexes follow the item order checked in the
 * first test: 0–5 open screens or links, 6 is language, 7 sound, 8 theme and 9 notifications.
 * Other tests cover the language, sound, theme and notification choices, the support chat, the
 * about and contact screens, and the admin panel.
 */
package online.zentevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import apiserver.ApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The settings menu and the screens it opens. */
public class SettingsTest extends Harness {

    /**
     * Clicks the settings button and returns the shadow of the most recent alert dialog, which is
     * the menu just opened.
     */
    static ShadowAlertDialog menu(android.app.Activity a) {
        a.findViewById(R.id.settingsBtn).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Idling the main looper after the click runs any work the item posted, such as starting an
     * activity or rebuilding the screen.
     */
    static void pick(ShadowAlertDialog d, int i) { d.clickOnItem(i); shadowOf(Looper.getMainLooper()).idle(); }

    @Test public void menuItemsOpenWhatTheyName() {
        MainActivity m = MainScreenTest.main();
        ShadowAlertDialog d = menu(m);
        List<String> items = new ArrayList<>();
        for (CharSequence s : d.getItems()) items.add(s.toString());
        assertEquals(Arrays.asList("Chat support", "About", "Rate the app", "Privacy policy", "Terms of use", "Contact",
                "Language", "Sound: Bell", "Theme: Dark", "Notifications: On"), items);
        // The first six items open either an activity, matched by class name, or a web link,
        // matched by data string.
        String[] opens = {SupportActivity.class.getName(), AboutActivity.class.getName(),
                "https://play.google.com/store/apps/details?id=online.zentevan.app", "https://app-site.example/privacy",
                "https://app-site.example/terms", ContactActivity.class.getName()};
        for (int i = 0; i < opens.length; i++) {
            pick(menu(m), i);
            Intent next = shadowOf(m).getNextStartedActivity();
            // Explicit intents are compared by component class. Link intents have no component, so
            // they are compared by URI.
            assertEquals(opens[i], next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString());
        }
    }

    @Test public void languagePickRebuildsTheScreenInThatLocale() {
        Prefs.setOnboarded(); grantNotifications();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Item 6 opens the language list. It has 7 entries, entry 4 is Arabic, and English at
        // index 0 is checked before any pick.
        pick(menu(c.get()), 6);
        ShadowAlertDialog langs = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(7, langs.getItems().length);
        assertEquals("العربية", langs.getItems()[4].toString());
        assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        assertEquals("Create new email", ((TextView) c.get().findViewById(R.id.createLabel)).getText().toString());
        // Each row gives the language index to pick, then the expected create-button label and
        // first menu item after the screen is rebuilt. Arabic comes last, so the RTL checks after
        // the loop apply to it.
        String[][] picks = {{"2", "Crear nuevo correo", "Chat de soporte"}, {"6", "Buat email baru", "Chat dukungan"},
                {"4", "إنشاء بريد جديد", "دردشة الدعم"}};
        for (String[] p : picks) {
            // On the first pass the language list opened above is still the latest dialog, so the
            // menu is opened again only on later passes.
            if (p != picks[0]) pick(menu(c.get()), 6);
            pick(shadowOf(ShadowAlertDialog.getLatestAlertDialog()), Integer.parseInt(p[0]));
            assertEquals(p[1], ((TextView) c.get().findViewById(R.id.createLabel)).getText().toString());
            assertEquals(p[2], menu(c.get()).getItems()[0].toString());
        }
        assertEquals("ar", LocaleHelper.current(app()));
        assertEquals("ar", c.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Arabic has to switch the layout direction to right-to-left, not only the strings.
        assertEquals(View.LAYOUT_DIRECTION_RTL, c.get().getResources().getConfiguration().getLayoutDirection());
    }

    /**
     * The device locale is used only when the app offers it. es-MX resolves to es, France falls
     * back to en, and an explicit set() wins over the device. The finally block restores the JVM
     * default, so other tests are not affected.
     */
    @Test public void deviceLocaleAppliesOnlyWhenOffered() {
        Locale was = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("es", "MX"));
            assertEquals("es", LocaleHelper.locale(app()).getLanguage());
            Locale.setDefault(Locale.FRANCE);
            assertEquals("en", LocaleHelper.locale(app()).getLanguage());
            LocaleHelper.set(app(), "ru");
            assertEquals("ru", LocaleHelper.locale(app()).getLanguage());
        } finally { Locale.setDefault(was); }
    }

    @Test public void soundPickIsStoredPlayedAndUsedForNewMail() {
        List<DataSource> played = new ArrayList<>();
        // Records every data source the media player is given. Each one gets a 300 ms duration so
        // playback can go ahead.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> { played.add(ds); return new ShadowMediaPlayer.MediaInfo(300, 0); });
        MainActivity m = MainScreenTest.main();
        pick(menu(m), 7);
        AlertDialog sounds = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Bell", "Chime", "Note"), Arrays.asList(shadowOf(sounds).getItems()).stream().map(Object::toString).toList());
        // Picking Note (index 2) stores index 2 and plays the preview once.
        shadowOf(sounds).clickOnItem(2);
        assertEquals(2, Prefs.notifSound());
        assertEquals(1, played.size());

        Notifier.mail(m, "a@b.example", "Hi", 7, "x@mail.example");
        NotificationManager nm = (NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE);
        // New-mail notifications go to a channel whose id ends in the chosen sound index, "s2".
        // Its sound is the raw resource notify_3, the third sound.
        assertEquals("offex_mail_s2", shadowOf(nm).getAllNotifications().get(0).getChannelId());
        NotificationChannel ch = nm.getNotificationChannel("offex_mail_s2");
        assertEquals("android.resource://online.zentevan.app/" + R.raw.notify_3, ch.getSound().toString());
    }

    @Test public void themeToggleIsKeptAndApplied() {
        Prefs.setOnboarded(); grantNotifications();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The default dark theme resolves oxText to white. Item 8 switches to light, marks the
        // theme as chosen, restyles the open screen, and renames the menu item.
        assertEquals(0xFFFFFFFF, oxText(c.get()));
        pick(menu(c.get()), 8);
        assertEquals("light", Prefs.themeMode());
        assertTrue(Prefs.themeChosen());
        assertEquals(0xFF171330, oxText(c.get()));
        assertEquals("Theme: Light", menu(c.get()).getItems()[8].toString());
    }

    /**
     * Resolves the theme attribute oxText on the activity's current theme and returns its raw
     * data, which these tests compare as an ARGB colour.
     */
    static int oxText(android.app.Activity a) {
        TypedValue tv = new TypedValue();
        a.getTheme().resolveAttribute(R.attr.oxText, tv, true);
        return tv.data;
    }

    @Test public void notificationsToggleOffAndOn() {
        MainActivity m = MainScreenTest.main();
        NotificationManager nm = (NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE);
        // Item 9 toggles notifications. While they are off, Notifier.mail posts nothing. After
        // turning them back on, the same call posts exactly one notification.
        pick(menu(m), 9);
        assertFalse(Prefs.notifyOn());
        assertEquals("Notifications: Off", ShadowToast.getTextOfLatestToast());
        Notifier.mail(m, "a", "b");
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        pick(menu(m), 9);
        assertEquals("Notifications: On", ShadowToast.getTextOfLatestToast());
        Notifier.mail(m, "a", "b");
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    /**
     * The support chat prefills the message from the "prefill" extra and refuses a blank message.
     * After a failed send it keeps the text and shows Retry. A successful retry reaches the server
     * with category "Bug", adds a second bubble and clears the box.
     */
    @Test public void supportChatSendsRetriesAndShowsBubbles() {
        Prefs.setAddress("me@mail.example");
        SupportActivity s = Robolectric.buildActivity(SupportActivity.class,
                new Intent(app(), SupportActivity.class).putExtra("prefill", "Prefilled")).setup().get();
        // The context line joins the version, a device part, the Android version and the stored
        // address, with bullets between them.
        assertTrue(MainScreenTest.text(s, R.id.supContext).matches("v4\\.9  •  .+  •  Android .+  •  me@mail\\.example"));
        LinearLayout thread = s.findViewById(R.id.supThread);
        assertEquals(1, thread.getChildCount());
        EditText box = s.findViewById(R.id.supMessage);
        assertEquals("Prefilled", box.getText().toString());
        box.setText("   ");
        s.findViewById(R.id.supSend).performClick();
        assertEquals(s.getString(R.string.support_empty), ShadowToast.getTextOfLatestToast());

        String api = System.getProperty("api");
        // Port 1 on loopback makes the send fail, so the retry path runs. The real address is
        // restored before tapping Retry.
        System.setProperty("api", "http://127.0.0.1:1");
        box.setText("It broke");
        s.findViewById(R.id.supSend).performClick();
        until(() -> s.findViewById(R.id.supRetry).getVisibility() == View.VISIBLE);
        assertTrue(MainScreenTest.text(s, R.id.supStatus).startsWith(s.getString(R.string.support_failed)));
        assertEquals("It broke", box.getText().toString());
        System.setProperty("api", api);
        s.findViewById(R.id.supRetry).performClick();
        until(() -> MainScreenTest.text(s, R.id.supStatus).equals(s.getString(R.string.support_sent)));
        JSONObject sent = server.support.get(0);
        assertEquals("It broke", sent.optString("message"));
        assertEquals("Bug", sent.optString("category"));
        assertEquals("me@mail.example", sent.optString("address"));
        assertEquals("4.9", sent.optString("version"));
        assertEquals(2, thread.getChildCount());
        assertEquals("", box.getText().toString());
    }

    /**
     * The about screen's first text paragraph sits at index 1 in the content's first layout. The
     * contact buttons start a mailto SENDTO intent and a site link.
     */
    @Test public void aboutAndContactScreens() {
        android.app.Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.about_body1), ((TextView) ((LinearLayout) ((android.view.ViewGroup)
                about.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).getText().toString());
        ContactActivity c = Robolectric.buildActivity(ContactActivity.class).setup().get();
        c.findViewById(R.id.mailBtn).performClick();
        Intent mail = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        c.findViewById(R.id.siteBtn).performClick();
        assertEquals("https://site.example", shadowOf(c).getNextStartedActivity().getDataString());
    }

    /**
     * The admin activity must be declared in the manifest and stay locked until a code is checked.
     * A failed config load must keep it locked, and saving must send the edited config. A server
     * with a different admin code rejects the save with 401.
     */
    @Test public void adminPanelUnlocksLoadsAndSaves() throws Exception {
        assertEquals(AdminActivity.class.getName(), app().getPackageManager()
                .getActivityInfo(new android.content.ComponentName(app(), AdminActivity.class), 0).name);
        AdminActivity a = Robolectric.buildActivity(AdminActivity.class).setup().get();
        a.findViewById(R.id.unlockBtn).performClick();
        // An empty code only shows the hint. A wrong code gets the server's rejection, and the
        // panel stays hidden.
        assertEquals(a.getString(R.string.admin_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.codeBox)).setText("guess");
        a.findViewById(R.id.unlockBtn).performClick();
        until(() -> a.getString(R.string.wrong_code).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.panel).getVisibility());

        // A config that can't be loaded leaves the panel locked, so no save can blank it.
        String api = System.getProperty("api");
        ((EditText) a.findViewById(R.id.codeBox)).setText(ADMIN);
        a.findViewById(R.id.unlockBtn).performClick();
        // Waits at most 400 × 20 ms for something to be posted to the main looper after the unlock
        // tap. Only then does it point the base address at a path that answers 404, so the load
        // fails after the code has been sent with the real address.
        for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        System.setProperty("api", api + "/offline");
        try { until(() -> "HTTP 404".equals(ShadowToast.getTextOfLatestToast())); } finally { System.setProperty("api", api); }
        assertEquals(View.GONE, a.findViewById(R.id.panel).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.unlockBtn).getVisibility());

        // Writes the update block straight into the server's config and creates one inbox, so the
        // unlocked panel shows those stats and that version.
        server.config.put("update", new JSONObject().put("latest", "5.0").put("url", "https://dl.example/app.apk").put("force", true));
        createInbox("counted");
        ((EditText) a.findViewById(R.id.codeBox)).setText(ADMIN);
        a.findViewById(R.id.unlockBtn).performClick();
        until(() -> MainScreenTest.text(a, R.id.statsText).length() > 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.panel).getVisibility());
        assertEquals("Inboxes: 1 • Messages: 0", MainScreenTest.text(a, R.id.statsText));
        assertEquals("5.0", MainScreenTest.text(a, R.id.verText));
        assertTrue(((android.widget.Switch) a.findViewById(R.id.forceOn)).isChecked());

        ((android.widget.Switch) a.findViewById(R.id.annOn)).setChecked(true);
        ((EditText) a.findViewById(R.id.annText)).setText("Maintenance tonight");
        // Saving writes the announcement to the server, and the public config endpoint then
        // returns it switched on.
        a.findViewById(R.id.saveBtn).performClick();
        until(() -> a.getString(R.string.toast_saved).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject cfg = new JSONObject(ApiClient.get("/api/app-config"));
        assertEquals("Maintenance tonight", cfg.getJSONObject("announcement").getString("text"));
        assertTrue(cfg.getJSONObject("announcement").getBoolean("on"));

        // A second server is set up with a different admin code and its own port, read from
        // httpPort(). Saving with the old code there is answered with HTTP 401. The finally block
        // restores the address and stops that server.
        ApiServer other = new ApiServer(Arrays.asList("mail.example"), 60, "another-code");
        other.start(0, 0);
        System.setProperty("api", "http://127.0.0.1:" + other.httpPort());
        try {
            a.findViewById(R.id.saveBtn).performClick();
            until(() -> "HTTP 401".equals(ShadowToast.getTextOfLatestToast()));
        } finally { System.setProperty("api", api); other.stop(); }
    }
}
