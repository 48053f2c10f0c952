/*
 * Tests MainActivity's web page by calling the object it registers as "OffexNative" directly, the
 * way the page's JavaScript would, and checking what each call changes: the state JSON, the
 * clipboard, started activities, dialogs, scroll position and Prefs. The state the app builds is
 * then given to checkPageInChromium, which renders the real HTML asset in headless Chromium
 * against a fake bridge. The calls run in a set order: the mail is sent before refresh, the
 * captured state supplies the message id and the Chromium input, and the deletions come last
 * because they remove the inboxes the earlier steps use.
 */
package online.zentevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ScrollView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The page MainActivity loads, its state and the OffexNative bridge as the page calls it. */
public class WebUiTest extends Harness {

    @Test public void bridgeDrivesTheMainScreen() throws Exception {
        MainActivity m = MainScreenTest.main();
        ShadowWebView web = shadowOf((WebView) m.findViewById(R.id.webUi));
        assertEquals("file:///android_asset/offex_ui.html", web.getLastLoadedUrl());
        // The bridge is fetched from the WebView's registered interfaces, so the test gets the
        // same object the page sees.
        MainActivity.OffexBridge b = (MainActivity.OffexBridge) web.getJavascriptInterface("OffexNative");

        b.createInbox("webby", "inbox.example");
        MainScreenTest.created(m);
        smtp("webby@inbox.example", "svc@shop.example", "Your code 5521", "hi");
        b.refresh();
        MainScreenTest.rows(m, 1);
        // The render script reaches the WebView only after refresh, so the test waits until the
        // last evaluated script contains the code instead of checking at once.
        until(() -> web.getLastEvaluatedJavascript().contains("5521"));
        assertTrue(web.getLastEvaluatedJavascript().startsWith("window.OffexUI&&window.OffexUI.render({"));
        // getState is what the page reads to draw itself, so these fields (address, chosen domain,
        // message OTP, the active saved entry, localized strings) are the page's whole input.
        JSONObject st = new JSONObject(b.getState());
        assertEquals("webby@inbox.example", st.getString("address"));
        assertEquals("inbox.example", st.getString("chosen_domain"));
        assertEquals("5521", st.getJSONArray("messages").getJSONObject(0).getString("otp"));
        assertTrue(st.getJSONArray("saved").getJSONObject(0).getBoolean("active"));
        assertEquals(m.getString(R.string.create_inbox), st.getJSONObject("strings").getString("create_inbox"));

        b.copyAddress();
        assertEquals("webby@inbox.example", ((ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        // The id comes from the state and is passed as a string, just as the page would pass it.
        b.openMessage(String.valueOf(st.getJSONArray("messages").getJSONObject(0).getInt("id")));
        assertEquals(ReaderActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        b.openLink("https://site.example/x");
        assertEquals("https://site.example/x", shadowOf(m).getNextStartedActivity().getDataString());
        // A file: link must start nothing, while the https link above opens an activity with that
        // URL as its data.
        b.openLink("file:///etc/passwd");
        assertEquals(null, shadowOf(m).getNextStartedActivity());
        b.pickDomain();
        assertEquals(m.getString(R.string.choose_domain), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        b.openSettings();
        assertEquals(m.getString(R.string.menu_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Settings and More both show a dialog titled menu_title, so clearing the recorded dialogs
        // makes the next check prove that openMore opened its own.
        ShadowAlertDialog.reset();
        b.openMore();
        assertEquals(m.getString(R.string.menu_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // nav scrolls to the inbox section's top minus 12, which only means something once the
        // views have been laid out.
        MainScreenTest.layOut(m);
        b.nav("inbox");
        ScrollView scroll = m.findViewById(R.id.rootScroll);
        MainScreenTest.settle(scroll);
        assertEquals(m.findViewById(R.id.secInbox).getTop() - 12, scroll.getScrollY());
        b.log("hello");

        checkPageInChromium(b.getState());

        String other = createInbox("second");
        // The second inbox is added to the saved history as an object with keys a and e, so
        // switchTo and deleteSaved can find it.
        Prefs.setHistory(new org.json.JSONArray(Prefs.history()).put(new JSONObject().put("a", other).put("e", 0)).toString());
        b.switchTo(other);
        assertEquals(other, Prefs.address());
        b.deleteSaved(other);
        // Deleting the saved inbox that is currently active leaves no current address.
        assertEquals("", Prefs.address());
        b.switchTo("webby@inbox.example");
        b.deleteInbox();
        // deleteInbox finishes asynchronously, so the test waits for the address to clear before
        // asking the server, which must then answer 404.
        until(() -> Prefs.address().isEmpty());
        assertEquals(404, MainScreenTest.status("/api/inbox/webby@inbox.example/messages"));
    }

    /** Draws the page in headless Chromium with the state the app built, and clicks its controls. */
    static void checkPageInChromium(String state) throws Exception {
        String page = new String(Files.readAllBytes(new File("src/main/assets/offex_ui.html").toPath()), StandardCharsets.UTF_8);
        // The script is inserted at the top of head, so the fake bridge exists before any page
        // script runs. Its Proxy answers getState with the state as a JS string literal, and any
        // other method with a function that logs "name(args)". For example, a create click with no
        // custom name gives createInbox(,inbox.example). On load it clicks the controls in the
        // order the expected string lists them and writes the log into body's data-calls.
        String fake = "<script>var calls=[];window.OffexNative=new Proxy({getState:function(){return "
                + JSONObject.quote(state) + ";}},{get:function(t,k){return t[k]||function(){calls.push(k+'('+[].join.call(arguments,',')+')');};}});"
                + "addEventListener('load',function(){['copy','refresh','delete','create','domain','settings'].forEach(function(i){document.getElementById(i).click();});"
                + "document.querySelector('.msg').click();document.querySelector('.saved span').click();document.querySelector('[data-nav=more]').click();"
                + "document.querySelector('[data-nav=inbox]').click();document.body.setAttribute('data-calls',calls.join(';'));});</script>";
        File f = new File("target/webui-check.html");
        Files.write(f.toPath(), page.replace("<head>", "<head>" + fake).getBytes(StandardCharsets.UTF_8));
        // --dump-dom prints the DOM after load, so the data-calls attribute appears in stdout. The
        // profile is kept under target and stderr goes to a log file.
        Process p = new ProcessBuilder("chromium", "--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking",
                "--disable-component-update", "--no-first-run", "--user-data-dir=target/chromium", "--dump-dom", f.toURI().toString())
                .redirectError(new File("target/chromium.log")).start();
        // stdout is read to its end before waiting, so Chromium cannot stall on a full pipe.
        String dom = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor(60, TimeUnit.SECONDS);
        JSONObject s = new JSONObject(state);
        String id = String.valueOf(s.getJSONArray("messages").getJSONObject(0).getInt("id"));
        // The DOM is the failure message, so a failing run shows what the page actually drew.
        assertTrue(dom, dom.contains(s.getString("address")) && dom.contains("5521") && dom.contains("Active"));
        assertTrue(dom, dom.contains("data-calls=\"copyAddress();refresh();deleteInbox();createInbox(,inbox.example);pickDomain();"
                + "openSettings();openMessage(" + id + ");switchTo(webby@inbox.example);openMore();nav(inbox)\""));
    }
}
