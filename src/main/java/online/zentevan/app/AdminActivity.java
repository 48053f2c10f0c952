/*
 * Unlocks and edits the remote app configuration behind an admin code. The unlock button posts the
 * entered code to /api/auth on a background thread, and the code is stored and the panel revealed
 * only if that call returns without throwing. After unlocking, load fetches /api/app-config and
 * fills the switches and fields. save gathers the announcement, ads and update settings into one
 * JSON body and sends it through postAdmin. postAdmin attaches whatever code currently holds,
 * which starts as an empty string. Network calls run on plain threads, and every widget change is
 * posted back through the shared main-thread handler.
 */
package online.zentevan.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Config panel (announcement / ads / update), unlocked by an admin code that is
 *  then sent in the `x-admin-code` header. */
public class AdminActivity extends BaseActivity {
    /**
     * Bound to the main looper so worker threads can hand view updates back to the thread that
     * owns the widgets.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());
    private EditText codeBox, annText, verText, urlText;
    private Switch annOn, adsOn, forceOn;
    private View panel;
    private TextView statsText;
    /**
     * Stays empty until /api/auth accepts a code; it is written from the unlock worker thread.
     */
    private String code = "";

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        Skin.apply(this);
        setContentView(R.layout.activity_admin);
        codeBox = findViewById(R.id.codeBox);
        panel = findViewById(R.id.panel);
        annText = findViewById(R.id.annText);
        verText = findViewById(R.id.verText);
        urlText = findViewById(R.id.urlText);
        annOn = findViewById(R.id.annOn);
        adsOn = findViewById(R.id.adsOn);
        forceOn = findViewById(R.id.forceOn);
        statsText = findViewById(R.id.statsText);
        Button unlock = findViewById(R.id.unlockBtn);
        unlock.setOnClickListener(v -> {
            String c = codeBox.getText().toString().trim();
            // An empty or whitespace-only entry shows a hint and sends no request.
            if (c.isEmpty()) { Toast.makeText(this, R.string.admin_hint, Toast.LENGTH_SHORT).show(); return; }
            new Thread(() -> {
                try {
                    JSONObject p = new JSONObject(); p.put("code", c);
                    // The response body is ignored, and acceptance is signalled only by the call
                    // not throwing. Any exception raised here is reported as a wrong code,
                    // whatever its cause.
                    ApiClient.post("/api/auth", p.toString());   // validate
                    code = c;
                    // The entry controls are hidden and load starts only after the code was
                    // accepted.
                    ui.post(() -> { panel.setVisibility(View.VISIBLE); codeBox.setVisibility(View.GONE); unlock.setVisibility(View.GONE); load(); });
                } catch (Exception e) { ui.post(() -> Toast.makeText(this, R.string.wrong_code, Toast.LENGTH_SHORT).show()); }
            }).start();
        });
        findViewById(R.id.saveBtn).setOnClickListener(v -> save());
    }

    private void load() {
        new Thread(() -> {
            try {
                // optJSONObject yields null for a missing or non-object key, so each section below
                // is applied only when present.
                JSONObject c = new JSONObject(ApiClient.get("/api/app-config"));
                JSONObject ann = c.optJSONObject("announcement"), ads = c.optJSONObject("ads"),
                           up = c.optJSONObject("update"), st = c.optJSONObject("stats");
                ui.post(() -> {
                    if (ann != null) { annOn.setChecked(ann.optBoolean("on")); annText.setText(ann.optString("text")); }
                    if (ads != null) { adsOn.setChecked(ads.optBoolean("on")); }
                    // Missing keys fall back to opt defaults: for example, an absent "force"
                    // unchecks the switch and an absent "url" empties the field.
                    if (up != null) { verText.setText(up.optString("latest")); urlText.setText(up.optString("url")); forceOn.setChecked(up.optBoolean("force")); }
                    // Absent counts format as 0.
                    if (st != null) statsText.setText(getString(R.string.admin_stats_prefix, st.optInt("inboxes"), st.optInt("messages")));
                });
            } catch (Exception e) {
                // Without the config the panel locks again, so a save can't blank it; unlock retries.
                ui.post(() -> { panel.setVisibility(View.GONE); codeBox.setVisibility(View.VISIBLE); findViewById(R.id.unlockBtn).setVisibility(View.VISIBLE);
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); });
            }
        }).start();
    }

    private void save() {
        JSONObject body = new JSONObject();
        try {
            JSONObject ann = new JSONObject(); ann.put("on", annOn.isChecked()); ann.put("text", annText.getText().toString()); body.put("announcement", ann);
            // Banner, interstitial and the update's "min" are always sent as empty strings,
            // whatever the server returned.
            JSONObject ads = new JSONObject(); ads.put("on", adsOn.isChecked()); ads.put("banner", ""); ads.put("interstitial", ""); body.put("ads", ads);
            JSONObject up = new JSONObject(); up.put("latest", verText.getText().toString().trim()); up.put("min", ""); up.put("url", urlText.getText().toString().trim()); up.put("force", forceOn.isChecked()); body.put("update", up);
        } catch (Exception ignore) {}
        // The body is built from widget state on the main thread before the worker starts, so the
        // thread reads no views.
        new Thread(() -> {
            try { postAdmin("/api/admin/app-config", body.toString()); ui.post(() -> Toast.makeText(this, getString(R.string.toast_saved), Toast.LENGTH_SHORT).show()); }
            catch (Exception e) { ui.post(() -> Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show()); }
        }).start();
    }

    /** POST with the admin code header. */
    private String postAdmin(String path, String json) throws Exception {
        // The target is ApiClient.base() plus the path, with 20-second connect and read timeouts.
        HttpURLConnection con = (HttpURLConnection)
            new URL(ApiClient.base() + path).openConnection();
        con.setRequestMethod("POST"); con.setConnectTimeout(20000); con.setReadTimeout(20000); con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/json");
        con.setRequestProperty("Accept", "application/json");
        con.setRequestProperty("Origin", "https://service.example");
        con.setRequestProperty("Referer", "https://service.example/");
        // Carries the code stored at unlock, or an empty value if no unlock has succeeded.
        con.setRequestProperty("x-admin-code", code);
        // Try-with-resources closes the body stream before getResponseCode sends the request and
        // waits for the reply.
        try (OutputStream os = con.getOutputStream()) { os.write(json.getBytes(StandardCharsets.UTF_8)); }
        int status = con.getResponseCode();
        // Statuses of 400 and above are read from the error stream, if it has a body, then the
        // request fails with "HTTP <status>".
        InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
        // A missing stream, such as an error status with no body, fails at once.
        if (in == null) throw new Exception("HTTP " + status);
        StringBuilder sb = new StringBuilder(); String ln;
        // readLine strips line breaks, so the result is all lines joined together.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) { while ((ln = r.readLine()) != null) sb.append(ln); }
        // The error body read above is not included in the exception message.
        if (status >= 400) throw new Exception("HTTP " + status);
        return sb.toString();
    }
}
