/*
 * Base for the Robolectric tests. Before each class it starts an ApiServer for two domains and
 * points the app's ApiClient at it through the "api" system property, and it stops the server
 * after the class. Helpers create inboxes through the app's own ApiClient, deliver mail with a
 * short SMTP exchange, grant the notification permission, and poll a condition while draining the
 * main looper.
 */
package online.zentevan.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import apiserver.ApiServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each test class gets its own API server replacement, which the app reaches through "api". */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    static final String ADMIN = "admin-code-for-tests";
    static ApiServer server;

    @BeforeClass public static void startServer() throws Exception {
        server = new ApiServer(Arrays.asList("mail.example", "inbox.example"), 3600, ADMIN);
        // The ports in use are read back through httpPort and smtpPort rather than fixed here.
        server.start(0, 0);
        // Every later ApiClient.base() call, in the app and in the tests, resolves to this server.
        System.setProperty("api", "http://127.0.0.1:" + server.httpPort());
    }

    /** Each test starts from an empty config, on the server and in the app. */
    @Before public void emptyConfig() { server.config = new JSONObject(); Config.json = new JSONObject(); }

    @AfterClass public static void stopServer() throws Exception { server.stop(); }

    static Application app() { return RuntimeEnvironment.getApplication(); }

    static void grantNotifications() { shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS); }

    /** Runs the main looper until the condition holds, as background work finishes. */
    static void until(BooleanSupplier c) {
        // Background threads get up to 8 seconds of wall time. Each round drains posted
        // main-thread work first, so a result handed back through a Handler is seen before the
        // check.
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    static String createInbox(String name) throws Exception {
        // The reply supplies the full address that the server chose for the name.
        return new JSONObject(ApiClient.post("/api/inbox", new JSONObject().put("custom", name).put("domain", "").toString()))
                .getString("address");
    }

    /** Sends one mail to the server replacement's SMTP port; returns its last reply. */
    static String smtp(String to, String from, String subject, String body) throws Exception {
        try (Socket s = new Socket("127.0.0.1", server.smtpPort());
             BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
             PrintWriter w = new PrintWriter(s.getOutputStream(), true)) {
            // The first line is the server greeting. Each command then reads exactly one reply,
            // and a reply starting with 5 ends the exchange and is returned.
            String last = r.readLine();
            for (String l : new String[]{"HELO test", "MAIL FROM:<" + from + ">", "RCPT TO:<" + to + ">", "DATA",
                    "From: " + from + "\r\nSubject: " + subject + "\r\n\r\n" + body + "\r\n."}) {
                w.print(l + "\r\n"); w.flush();
                last = r.readLine();
                if (last.startsWith("5")) return last;
            }
            // QUIT's reply isn't read, so the returned line is the reply to the message data.
            w.print("QUIT\r\n"); w.flush();
            return last;
        }
    }
}
