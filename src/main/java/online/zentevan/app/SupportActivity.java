/*
 * Runs a support chat screen. onCreate wires the views and buttons, and send checks the typed text
 * and hands it to attempt. attempt posts a JSON body to the support endpoint on a worker thread,
 * then returns to the main thread through the ui handler to update the status line and the thread
 * of bubbles. The last attempted message and category are kept in shared fields, so the retry
 * button can resend them unchanged after a failure; the message stays set until a post succeeds.
 */
package online.zentevan.app;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/** Support chat screen: sends a categorised message to the support endpoint,
 *  offers a retry on failure and shows sent messages as bubbles. */
public class SupportActivity extends BaseActivity {
    /**
     * Shown in the context line and sent as the version field in every request body.
     */
    public static final String VERSION = "4.9";

    private EditText msgBox;
    private Spinner catBox;
    private Button sendBtn, retryBtn;
    private TextView statusText, contextText;
    private LinearLayout thread;
    /**
     * Bound to the main looper so results from the worker thread in attempt are applied to views
     * on the UI thread.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());
    /**
     * Set at the start of every attempt; only pendingMessage is cleared after a success, and the
     * retry listener ignores clicks while it is null.
     */
    private String pendingMessage = null, pendingCategory = null;
    private final String[] CATS = {"Bug", "Help", "Other"};

    @Override protected void onCreate(Bundle s) { super.onCreate(s);
        Skin.apply(this); setContentView(R.layout.activity_support);
        msgBox = findViewById(R.id.supMessage); catBox = findViewById(R.id.supCategory);
        sendBtn = findViewById(R.id.supSend); retryBtn = findViewById(R.id.supRetry);
        statusText = findViewById(R.id.supStatus); contextText = findViewById(R.id.supContext);
        thread = findViewById(R.id.supThread);
        catBox.setAdapter(new ArrayAdapter<>(this,
            android.R.layout.simple_spinner_dropdown_item, CATS));
        contextText.setText(contextLine());
        addBubble(getString(R.string.support_greeting), false);
        // The prefill extra is used only when it holds non-blank text; a missing extra or any
        // failure leaves the box empty.
        try { String pre = getIntent().getStringExtra("prefill");
              if (pre != null && !pre.trim().isEmpty()) msgBox.setText(pre); } catch (Exception e) {}
        sendBtn.setOnClickListener(v -> send());
        // Retry reuses the stored pair rather than rereading the box and spinner, so edits made
        // after a failure are not what retry sends.
        retryBtn.setOnClickListener(v -> { if (pendingMessage != null) attempt(pendingMessage, pendingCategory); });
    }

    /**
     * The trim drops the separating space when one part is empty; any failure falls back to a
     * fixed label.
     */
    private String deviceName() { try { return (Build.MANUFACTURER + " " + Build.MODEL).trim(); } catch (Exception e) { return "Android"; } }
    private String contextLine() {
        String addr = Prefs.address();
        // Produces a line such as "v4.9  •  <maker> <model>  •  Android <release>", with the
        // address added as a fourth segment only when Prefs holds a non-empty one.
        String s = "v" + VERSION + "  •  " + deviceName() + "  •  Android " + Build.VERSION.RELEASE;
        if (addr != null && !addr.isEmpty()) s += "  •  " + addr;
        return s;
    }
    private void send() {
        String m = msgBox.getText().toString().trim();
        // Whitespace-only input counts as empty, so it shows a toast and never reaches attempt.
        if (m.isEmpty()) { Toast.makeText(this, getString(R.string.support_empty), Toast.LENGTH_SHORT).show(); return; }
        attempt(m, String.valueOf(catBox.getSelectedItem()));
    }
    private void attempt(String message, String category) {
        // Send stays disabled until the worker posts back, so a second request cannot start while
        // one is in flight; retry stays hidden until a failure shows it again.
        pendingMessage = message; pendingCategory = category; sendBtn.setEnabled(false);
        retryBtn.setVisibility(View.GONE); statusText.setText(getString(R.string.support_sending));
        statusText.setTextColor(0xFF5C5875);
        new Thread(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("message", message); body.put("category", category);
                body.put("address", Prefs.address()); body.put("version", VERSION); body.put("device", deviceName());
                ApiClient.post("/api/support", body.toString());
                // The bubble is added and the box cleared only after the post returns without
                // throwing, so a failed message never appears in the thread.
                ui.post(() -> {
                    sendBtn.setEnabled(true); statusText.setText(getString(R.string.support_sent));
                    statusText.setTextColor(0xFF1DBF73); addBubble(message, true);
                    msgBox.setText(""); pendingMessage = null;
                });
            } catch (Exception e) {
                ui.post(() -> {
                    sendBtn.setEnabled(true); retryBtn.setVisibility(View.VISIBLE);
                    // An exception with no message gets the fixed "network error" suffix after the
                    // failure text.
                    statusText.setText(getString(R.string.support_failed) + (e.getMessage() == null ? "network error" : e.getMessage()));
                    statusText.setTextColor(0xFFE5484D);
                });
            }
        }).start();
    }

    /** Full-width row with a hug-content bubble aligned right (mine) / left (not mine). */
    private void addBubble(String text, boolean mine) {
        try {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(mine ? Gravity.END : Gravity.START);
            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rp.topMargin = dp(10); row.setLayoutParams(rp);

            TextView tv = new TextView(this);
            tv.setText(text); tv.setTextSize(14);
            tv.setLineSpacing(dp(3), 1f);
            tv.setPadding(dp(16), dp(12), dp(16), dp(12));
            if (mine) { tv.setBackgroundResource(R.drawable.bg_bubble_me); tv.setTextColor(0xFFFFFFFF); }
            else { tv.setBackgroundResource(R.drawable.bg_bubble_them); tv.setTextColor(resolveText()); }
            LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 44dp margin on the opposite side keeps a bubble from spanning the whole row: own
            // bubbles keep a gap on the left, replies a gap on the right.
            tp.rightMargin = dp(mine ? 0 : 44); tp.leftMargin = dp(mine ? 44 : 0);
            tv.setLayoutParams(tp);
            row.addView(tv); thread.addView(row);
        } catch (Exception e) {}
    }
    /**
     * Truncates toward zero; for example, a density of 2.75 and a v of 10 give 27 pixels.
     */
    private int dp(int v) { return (int) (getResources().getDisplayMetrics().density * v); }
    private int resolveText() { try { TypedValue tv = new TypedValue();
        // Returns the colour data of the theme's oxText attribute, or a fixed dark colour if
        // resolving throws.
        getTheme().resolveAttribute(R.attr.oxText, tv, true); return tv.data; } catch (Exception e) { return 0xFF1B1730; } }
}
