package online.zentevan.app;

import android.app.Activity;
import android.content.Context;

/** Base activity that wraps every screen's context so the chosen language is applied. */
public class BaseActivity extends Activity {
    /**
     * Every subclass screen gets the locale-wrapped context before its resources load.
     */
    @Override protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }
}
