/*
 * Shows the static about screen by setting its layout after the superclass setup runs.
 */
package online.zentevan.app;

import android.os.Bundle;

/** Static information page. */
public class AboutActivity extends BaseActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_about);
    }
}
