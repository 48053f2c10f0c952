/*
 * Contact screen whose two buttons hand a mail address and a web address to other apps through
 * implicit intents.
 */
package online.zentevan.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** Contact screen with buttons for mailing support and opening the website. */
public class ContactActivity extends BaseActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_contact);
        // The try covers devices with no app for the intent, in which case the tap does nothing.
        findViewById(R.id.mailBtn).setOnClickListener(v -> {
            try { startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example"))); } catch (Exception ignored) {}
        });
        findViewById(R.id.siteBtn).setOnClickListener(v -> {
            try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example"))); } catch (Exception ignored) {}
        });
    }
}
