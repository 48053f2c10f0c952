package online.zentevan.app;

import android.app.Application;

/** Application — runs once when the process starts: initializes prefs, registers the device and
 *  reports the install. */
public class App extends Application {
    /**
     * Runs once per process. Prefs is initialized before registration and install reporting.
     */
    @Override public void onCreate() {
        super.onCreate();
        Prefs.init(this);
        DeviceReg.register(this);
        Install.report(this);
    }
}
