package online.zentevan.app;

import android.app.Activity;

public class Skin {
    /** Call in onCreate() BEFORE setContentView. */
    public static void apply(Activity a) {
        // Needs Prefs.init first; any theme value but "dark" picks light.
        a.setTheme(Prefs.isDark() ? R.style.Theme_Offex_Dark : R.style.Theme_Offex_Light);
    }
}
