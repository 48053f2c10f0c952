/*
 * Tests the app from first launch: the device and install reports sent to the server, the
 * onboarding pages, and a message delivered over SMTP opened in the reader. The base class
 * provides the server, SMTP delivery, inbox creation and the waiting helper. relayout()
 * re-measures the message list inside a wait condition so its rows are created.
 */
package online.zentevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The start, onboarding, and reading a message delivered by SMTP. */
public class StartTest extends Harness {

    /**
     * Waits until the server has received both a device registration and an install report. The
     * install id must match Install.id, and the version must be 4.9.
     */
    @Test public void startReportsDeviceAndInstall() {
        until(() -> !server.devices.isEmpty() && !server.installs.isEmpty());
        JSONObject dev = server.devices.get(0), inst = server.installs.get(0);
        assertTrue(dev.optString("token").length() > 0);
        assertEquals("android", dev.optString("platform"));
        assertEquals("4.9", inst.optString("app_version"));
        assertEquals(Install.id(app()), inst.optString("install_id"));
    }

    @Test public void onboardingLeadsToMainScreenOnce() {
        // Without the onboarded flag, MainActivity finishes at once and starts onboarding.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Intent ob = shadowOf(first).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), ob.getComponent().getClassName());

        OnboardingActivity o = Robolectric.buildActivity(OnboardingActivity.class, ob).setup().get();
        Button next = o.findViewById(R.id.obNext);
        // Pages 1–4 show Next. The fifth page marks the last dot and shows Start, which sets the
        // onboarded flag and starts MainActivity.
        for (int i = 0; i < 4; i++) {
            assertEquals(o.getString(R.string.ob_next), next.getText().toString());
            next.performClick();
        }
        assertEquals("○ ○ ○ ○ ● ", ((TextView) o.findViewById(R.id.obDots)).getText().toString());
        assertEquals(o.getString(R.string.ob5_title), ((TextView) o.findViewById(R.id.obTitle)).getText().toString());
        assertEquals(o.getString(R.string.ob_start), next.getText().toString());
        next.performClick();
        assertTrue(Prefs.onboarded());
        assertTrue(o.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());

        grantNotifications();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.createCard).getVisibility());
    }

    @Test public void smtpMessageOpensInReaderWithItsCode() throws Exception {
        String addr = createInbox("reader");
        assertEquals("250 Delivered", smtp(addr, "no-reply@github.com", "Your code", "Use 482913 to sign in."));
        // lastMsgId -1 makes the delivered message count as new for the list.
        Prefs.setOnboarded(); Prefs.setAddress(addr); Prefs.setLastMsgId(-1);
        grantNotifications();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.msgList);
        // A RecyclerView creates no rows until it is measured and laid out, so a 1080×2000 layout
        // is forced here.
        list.measure(0, 0); list.layout(0, 0, 1080, 2000);
        // relayout() runs only while the condition is false and always returns false, so each
        // check re-lays out the list until the row exists.
        until(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1 || relayout(list));
        list.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), open.getComponent().getClassName());

        ReaderActivity r = Robolectric.buildActivity(ReaderActivity.class, open).setup().get();
        TextView body = r.findViewById(R.id.rBody);
        until(() -> body.getText().length() > 0);
        assertEquals("Use 482913 to sign in.", body.getText().toString());
        assertEquals("no-reply@github.com", ((TextView) r.findViewById(R.id.rFrom)).getText().toString());
        assertEquals("Your code", ((TextView) r.findViewById(R.id.rSubject)).getText().toString());
        // The avatar shows the sender's first letter upper-cased, "N" for no-reply. The code card
        // extracts 482913 from the body, and copying puts it on the clipboard.
        assertEquals("N", ((TextView) r.findViewById(R.id.rAvatar)).getText().toString());
        assertEquals(View.VISIBLE, r.findViewById(R.id.otpCard).getVisibility());
        assertEquals("482913", ((TextView) r.findViewById(R.id.otpValue)).getText().toString());
        r.findViewById(R.id.copyCodeBtn).performClick();
        ClipboardManager cm = (ClipboardManager) r.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("482913", cm.getPrimaryClip().getItemAt(0).getText().toString());
        r.findViewById(R.id.readerBack).performClick();
        assertTrue(r.isFinishing());
    }

    /**
     * Lays out the list again at 1080×2000 and returns false, so it can be chained into a wait
     * condition without ending the wait.
     */
    static boolean relayout(RecyclerView list) { list.measure(0, 0); list.layout(0, 0, 1080, 2000); return false; }
}
