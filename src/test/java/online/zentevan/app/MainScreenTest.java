/*
 * Drives MainActivity through Robolectric against the harness server. main() marks onboarding
 * done, grants notifications and waits for the domain spinner to fill, and rows lays out the
 * message list so its row views exist. Tests cover the permission gate, creating and refused
 * inboxes, message rows, baseline-gated notifications, copy and delete, the saved-address list,
 * bottom navigation, and opening a message from a notification intent. Prefs values set before
 * main() are what the screen starts from.
 */
package online.zentevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen as the app starts it, against the server replacement. */
public class MainScreenTest extends Harness {

    static MainActivity main() { return main(new Intent(app(), MainActivity.class)); }

    static MainActivity main(Intent i) {
        Prefs.setOnboarded();
        grantNotifications();
        MainActivity m = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        Spinner domains = m.findViewById(R.id.domainBox);
        // Three entries, "random" plus the server's two domains, mark that the domain list has
        // come back from the server.
        until(() -> domains.getCount() == 3);
        return m;
    }

    static String text(android.app.Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Waits until creation has reached the screen and the new inbox's first fetch has set its baseline. */
    static void created(MainActivity m) {
        // The toast alone isn't enough: a last id of 0 means the new, empty inbox's first fetch
        // has set the baseline that later notifications are compared with.
        until(() -> m.getString(R.string.toast_inbox_ready).equals(ShadowToast.getTextOfLatestToast()) && Prefs.lastMsgId() == 0);
    }

    /** Lays the list out on a phone-sized screen and waits for its rows. */
    static RecyclerView rows(MainActivity m, int n) {
        RecyclerView list = m.findViewById(R.id.msgList);
        until(() -> {
            // RecyclerView creates child views only during layout. So each round measures the list
            // 1080 px wide with an unspecified height, lays it out at the measured height, and
            // needs both the adapter count and the child count to equal n.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            return list.getAdapter().getItemCount() == n && list.getChildCount() == n;
        });
        return list;
    }

    /**
     * Advances the main looper 60 simulated seconds so that timed work on it, such as the inbox
     * poll and the countdown, runs.
     */
    static void poll() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); }

    @Test public void notificationGateAsksUntilGranted() {
        Prefs.setOnboarded();
        // Without grantNotifications the gate appears, and tapping outside can't dismiss it.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(gate.isShowing());
        assertFalse(shadowOf(gate).isCancelable());
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The gate asks with request code 77. A denial (-1) is fed back, and after 400 ms the gate
        // shows again; its negative button then opens the app's notification settings.
        assertEquals(77, shadowOf(m).getLastRequestedPermission().requestCode);
        m.onRequestPermissionsResult(77, new String[0], new int[]{-1});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(m).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(m.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // Back while the gate shows neither closes it nor finishes the screen.
        m.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(m.isFinishing());

        ShadowAlertDialog.reset();
        grantNotifications();
        // Once the permission is granted, a freshly built screen shows no gate.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test public void createInboxShowsItAndStartsWatching() throws Exception {
        MainActivity m = main();
        Spinner domains = m.findViewById(R.id.domainBox);
        // The order follows the harness's domain list, so index 1 is mail.example and index 2 is
        // inbox.example.
        assertEquals("random", domains.getItemAtPosition(0));
        assertEquals("inbox.example", domains.getItemAtPosition(2));
        ((EditText) m.findViewById(R.id.nameBox)).setText("alice");
        domains.setSelection(2);
        m.findViewById(R.id.createBtn).performClick();
        until(() -> m.findViewById(R.id.activeCard).getVisibility() == View.VISIBLE);
        assertEquals("alice@inbox.example", text(m, R.id.addrText));
        assertEquals("alice@inbox.example", Prefs.address());
        assertEquals(m.getString(R.string.toast_inbox_ready), ShadowToast.getTextOfLatestToast());
        assertEquals("alice@inbox.example", new JSONArray(Prefs.history()).getJSONObject(0).getString("a"));
        // A successful create also starts MailService to watch the new address.
        assertEquals(MailService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        until(() -> text(m, R.id.inboxAddr).equals("alice@inbox.example") && Prefs.lastMsgId() == 0);

        // The same address again is refused by the server; the error dialog leads to support.
        ((EditText) m.findViewById(R.id.nameBox)).setText("alice");
        m.findViewById(R.id.createBtn).performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog err = ShadowAlertDialog.getLatestAlertDialog();
        // The server refuses the same name with 409, and the dialog shows ApiClient's "HTTP 409"
        // message unchanged. Its positive button opens SupportActivity with that message in the
        // prefill text.
        assertEquals("HTTP 409", shadowOf(err).getMessage().toString());
        err.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sup = shadowOf(m).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), sup.getComponent().getClassName());
        assertEquals(m.getString(R.string.support_prefill_error, "HTTP 409"), sup.getStringExtra("prefill"));
    }

    @Test public void inboxRowsPillEmptyStateAndCountdown() throws Exception {
        String addr = createInbox("rows");
        // An expiry 3725 s ahead is 1h 2m 5s, so the countdown later reads "Expires in  1h …" with
        // two spaces. The last id of -1 lets the first fetch set the baseline.
        Prefs.setAddress(addr); Prefs.setExpiresAt(System.currentTimeMillis() / 1000 + 3725); Prefs.setLastMsgId(-1);
        MainActivity m = main();
        until(() -> text(m, R.id.emptyText).endsWith(m.getString(R.string.no_messages)));
        assertEquals(View.VISIBLE, m.findViewById(R.id.emptyText).getVisibility());
        smtp(addr, "Ann <ann@shop.example.com>", "Hello", "no code here");
        // The newer mail is listed first, so bob's row is child 0.
        smtp(addr, "bob@github.com", "Code 1234", "body");
        m.findViewById(R.id.refreshBtn).performClick();
        RecyclerView list = rows(m, 2);
        View top = list.getChildAt(0), other = list.getChildAt(1);
        // The service label comes from the sender's domain, github.com giving "GITHUB", and the
        // code 1234 from the subject "Code 1234". The first mail has no code, so its code view is
        // GONE, and each avatar is the sender's first letter.
        assertEquals("GITHUB", ((TextView) top.findViewById(R.id.mService)).getText().toString());
        assertEquals("bob@github.com", ((TextView) top.findViewById(R.id.mSender)).getText().toString());
        assertEquals("Code 1234", ((TextView) top.findViewById(R.id.mSubject)).getText().toString());
        assertEquals("1234", ((TextView) top.findViewById(R.id.mOtp)).getText().toString());
        assertEquals(View.VISIBLE, top.findViewById(R.id.mOtp).getVisibility());
        assertTrue(((TextView) top.findViewById(R.id.mTime)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("B", ((TextView) top.findViewById(R.id.mAvatar)).getText().toString());
        assertEquals(View.GONE, other.findViewById(R.id.mOtp).getVisibility());
        assertEquals("A", ((TextView) other.findViewById(R.id.mAvatar)).getText().toString());
        assertEquals("2 new", text(m, R.id.newPill));
        assertEquals(View.GONE, m.findViewById(R.id.emptyText).getVisibility());

        poll();
        // The actual text is the failure message, so a mismatch prints what the countdown showed.
        assertTrue(text(m, R.id.countdownText), text(m, R.id.countdownText).matches("Expires in  1h [0-9]+m [0-9]+s"));
    }

    @Test public void newMailNotifiesOnlyAfterTheBaseline() throws Exception {
        String addr = createInbox("notify");
        // This mail is already in the inbox when the screen's first fetch sets the baseline, so it
        // must not notify; only the mail after it does.
        smtp(addr, "old@site.example", "Already there", "x");
        Prefs.setAddress(addr); Prefs.setLastMsgId(-1);
        MainActivity m = main();
        rows(m, 1);
        NotificationManager nm = (NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> Prefs.lastMsgId() > 0);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        smtp(addr, "new@site.example", "Fresh", "y");
        poll();
        until(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("new@site.example", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("offex_mail_s0", n.getChannelId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The tap intent points at the new message, whose id is now the stored last id.
        assertEquals(Prefs.lastMsgId(), tap.getIntExtra("open_msg_id", 0));
        assertEquals(addr, tap.getStringExtra("open_address"));
    }

    @Test public void copyAndDeleteTheActiveInbox() throws Exception {
        String addr = createInbox("gone");
        Prefs.setAddress(addr);
        // History entries hold the address under "a" and the expiry in seconds under "e".
        Prefs.setHistory(new JSONArray().put(new JSONObject().put("a", addr).put("e", 0)).toString());
        MainActivity m = main();
        m.findViewById(R.id.copyBtn).performClick();
        ClipboardManager cm = (ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(addr, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(m.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        m.findViewById(R.id.deleteBtn).performClick();
        until(() -> m.getString(R.string.toast_inbox_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, m.findViewById(R.id.activeCard).getVisibility());
        assertEquals("", Prefs.address());
        assertEquals("[]", Prefs.history());
        // A 404 for the deleted address shows that the delete reached the server, not just the
        // screen.
        assertEquals(404, status("/api/inbox/" + addr + "/messages"));
    }

    static int status(String path) {
        // substring(5) drops "HTTP ", so "HTTP 404" gives 404. Any success counts as 200, and only
        // messages of that form parse.
        try { ApiClient.get(path); return 200; } catch (Exception e) { return Integer.parseInt(e.getMessage().substring(5)); }
    }

    @Test public void savedAddressesSwitchAndDelete() throws Exception {
        JSONArray h = new JSONArray();
        // Twenty saved entries, old0 to old19; after one more create the list still holds 20, the
        // new address first and old18 last, so old19 is dropped.
        for (int i = 0; i < 20; i++) h.put(new JSONObject().put("a", "old" + i + "@mail.example").put("e", 0));
        Prefs.setHistory(h.toString());
        MainActivity m = main();
        ((EditText) m.findViewById(R.id.nameBox)).setText("newest");
        ((Spinner) m.findViewById(R.id.domainBox)).setSelection(1);
        m.findViewById(R.id.createBtn).performClick();
        created(m);
        JSONArray saved = new JSONArray(Prefs.history());
        assertEquals(20, saved.length());
        assertEquals("newest@mail.example", saved.getJSONObject(0).getString("a"));
        assertEquals("old18@mail.example", saved.getJSONObject(19).getString("a"));
        LinearLayout box = m.findViewById(R.id.historyBox);
        assertEquals(20, box.getChildCount());
        assertEquals("newest@mail.example   ● Active", rowText(box, 0));
        assertEquals("old0@mail.example", rowText(box, 1));

        long exp = System.currentTimeMillis() / 1000 + 100;
        String other = createInbox("other");
        // The mail goes to the still-active old address, so its rows would show if its late result
        // were used.
        smtp("newest@mail.example", "a@b.example", "Old inbox", "x");
        Prefs.setHistory(new JSONArray().put(new JSONObject().put("a", "newest@mail.example").put("e", 0))
                .put(new JSONObject().put("a", other).put("e", exp)).toString());
        MainActivity m2 = main();
        rows(m2, 1);
        // The wait plus idle lets the first fetch of m2 finish before the refresh below.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The old address's fetch, answered after the switch, neither fills the list nor sets the baseline.
        m2.findViewById(R.id.refreshBtn).performClick();
        // Waits up to about 8 s of real time until the refresh's result has been posted, without
        // running it, so the switch below happens before that stale result is handled.
        for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        LinearLayout box2 = m2.findViewById(R.id.historyBox);
        box2.getChildAt(1).performClick();
        assertEquals(other, Prefs.address());
        assertEquals(exp, Prefs.expiresAt());
        // Switching takes the address and expiry from the entry and resets the last id to -1. The
        // stale result must leave it there until the new address's own fetch sets 0 and the list
        // has 0 rows.
        assertEquals(-1, Prefs.lastMsgId());
        assertEquals(other + "   ● Active", rowText(box2, 1));
        until(() -> Prefs.lastMsgId() == 0);
        rows(m2, 0);
        ((ViewGroup) box2.getChildAt(1)).getChildAt(1).performClick();
        assertEquals("", Prefs.address());
        assertEquals(View.GONE, m2.findViewById(R.id.activeCard).getVisibility());
        assertEquals(1, box2.getChildCount());
    }

    static String rowText(LinearLayout box, int i) { return ((TextView) ((ViewGroup) box.getChildAt(i)).getChildAt(0)).getText().toString(); }

    @Test public void bottomNavScrollsToSectionsAndOpensMenu() {
        MainActivity m = main();
        // A 640 px tall layout makes the content taller than the screen, so scrolling to a section
        // changes scrollY.
        layOut(m);
        ScrollView scroll = m.findViewById(R.id.rootScroll);
        m.findViewById(R.id.navSwitch).performClick();
        settle(scroll);
        // Each section tab scrolls to 12 px above the section's top and shows only its own
        // indicator; the email tab goes back to 0.
        assertEquals(m.findViewById(R.id.secSwitch).getTop() - 12, scroll.getScrollY());
        assertEquals(View.VISIBLE, m.findViewById(R.id.navIndSwitch).getVisibility());
        assertEquals(View.INVISIBLE, m.findViewById(R.id.navIndEmail).getVisibility());
        m.findViewById(R.id.navInbox).performClick();
        settle(scroll);
        assertEquals(m.findViewById(R.id.secInbox).getTop() - 12, scroll.getScrollY());
        m.findViewById(R.id.navEmail).performClick();
        settle(scroll);
        assertEquals(0, scroll.getScrollY());
        m.findViewById(R.id.navMore).performClick();
        // The more tab opens a menu dialog rather than scrolling.
        assertEquals(m.getString(R.string.menu_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** Lays the screen out short enough that its sections scroll. */
    static void layOut(MainActivity m) {
        View root = m.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 640);
    }

    /** Runs the smooth scroll to its end, as drawing frames would. */
    static void settle(ScrollView scroll) {
        // 40 rounds of 50 ms give 2 simulated seconds, and computeScroll advances the scroller
        // after each round as a frame would.
        for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); scroll.computeScroll(); }
    }

    @Test public void tappedNotificationOpensItsMessage() throws Exception {
        String addr = createInbox("tapped");
        smtp(addr, "x@y.example", "Open me", "z");
        int id = new JSONObject(ApiClient.get("/api/inbox/" + addr + "/messages")).getJSONArray("messages").getJSONObject(0).getInt("id");
        long exp = System.currentTimeMillis() / 1000 + 500;
        Prefs.setHistory(new JSONArray().put(new JSONObject().put("a", addr).put("e", exp)).toString());
        // The extras make the screen switch to that address, taking its expiry from the history
        // entry, and then start ReaderActivity with the message id.
        MainActivity m = main(new Intent(app(), MainActivity.class).putExtra("open_msg_id", id).putExtra("open_address", addr));
        assertEquals(addr, Prefs.address());
        assertEquals(exp, Prefs.expiresAt());
        until(() -> shadowOf(m).peekNextStartedActivity() != null
                && ReaderActivity.class.getName().equals(shadowOf(m).peekNextStartedActivity().getComponent().getClassName()));
        assertEquals(id, shadowOf(m).getNextStartedActivity().getIntExtra("id", 0));

        // A rebuilt screen, as after a rotation, doesn't open it again.
        ActivityController<MainActivity> r = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("open_msg_id", id).putExtra("open_address", addr)).setup();
        // The first build opens the message once; after recreate, even with the rows loaded,
        // nothing opens again.
        until(() -> shadowOf(r.get()).getNextStartedActivity() != null);
        r.recreate();
        rows(r.get(), 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(r.get()).getNextStartedActivity());

        // On a new intent too, once; later refreshes don't open it again.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The same extras in onNewIntent open the message once, and the refresh afterwards opens
        // nothing.
        c.newIntent(new Intent(app(), MainActivity.class).putExtra("open_msg_id", id).putExtra("open_address", addr));
        until(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
        assertEquals(id, shadowOf(c.get()).getNextStartedActivity().getIntExtra("id", 0));
        c.get().findViewById(R.id.refreshBtn).performClick();
        rows(c.get(), 1);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}
