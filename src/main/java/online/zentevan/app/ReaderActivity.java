/*
 * Shows one message of the saved address. onCreate fetches it by the "id" extra on a background
 * thread, and the result or the error is posted back to the main thread through the ui handler.
 * There show fills the sender, subject, body and avatar letter, and adds a code card with a copy
 * button when the message carries a code.
 */
package online.zentevan.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/** One message of the active address, opened from the inbox with the extra "id". */
public class ReaderActivity extends BaseActivity {
    private final Handler ui = new Handler(Looper.getMainLooper());

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        Skin.apply(this);
        setContentView(R.layout.activity_reader);
        findViewById(R.id.readerBack).setOnClickListener(v -> finish());
        // A missing extra gives id 0, which is still requested; the address is read once here, so
        // the fetch uses the address saved when the screen opened.
        final int id = getIntent().getIntExtra("id", 0);
        final String addr = Prefs.address();
        new Thread(() -> {
            try {
                JSONObject m = new JSONObject(ApiClient.get("/api/inbox/" + addr + "/messages/" + id));
                // Views may only be touched on the main thread, so the parsed message is handed
                // over through the handler; a failure toasts ApiClient's message, such as "HTTP
                // 404", or err_network when the message is null.
                ui.post(() -> show(m));
            } catch (Exception e) { ui.post(() -> Toast.makeText(this,
                    e.getMessage() == null ? getString(R.string.err_network) : e.getMessage(), Toast.LENGTH_LONG).show()); }
        }).start();
    }

    private void show(JSONObject m) {
        String from = m.optString("sender"), otp = m.optString("otp");
        ((TextView) findViewById(R.id.rFrom)).setText(from);
        ((TextView) findViewById(R.id.rSubject)).setText(m.optString("subject"));
        ((TextView) findViewById(R.id.rBody)).setText(m.optString("body"));
        // The avatar is the first letter of the trimmed sender in upper case, so " bob@x" gives
        // "B"; a blank sender gives "?".
        String s = from.trim();
        ((TextView) findViewById(R.id.rAvatar)).setText(s.isEmpty() ? "?" : s.substring(0, 1).toUpperCase());
        // The OTP card shows only for a message with a code, and while the show_otp_card flag allows it.
        if (otp.isEmpty() || !Config.flag("show_otp_card", true)) return;
        ((TextView) findViewById(R.id.otpValue)).setText(otp);
        findViewById(R.id.otpCard).setVisibility(View.VISIBLE);
        findViewById(R.id.copyCodeBtn).setOnClickListener(v -> {
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("code", otp));
            Toast.makeText(this, R.string.code_copied, Toast.LENGTH_SHORT).show();
        });
    }
}
