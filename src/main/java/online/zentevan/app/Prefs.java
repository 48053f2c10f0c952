/*
 * Stores app settings and inbox state in one private SharedPreferences file, using static getters
 * and setters on fixed keys that return defaults when a key is unset. init must run before any
 * accessor, because they all share the static handle. Setters use apply, which queues the write
 * instead of committing it before returning.
 */
package online.zentevan.app;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    /**
     * Null until init runs, so calling any accessor earlier throws NullPointerException.
     */
    private static SharedPreferences sp;

    public static void init(Context c) {
        sp = c.getSharedPreferences("offex", Context.MODE_PRIVATE);
    }

    public static boolean onboarded() { return sp.getBoolean("onboarded", false); }
    public static void setOnboarded() { sp.edit().putBoolean("onboarded", true).apply(); }
    /**
     * Notifications count as enabled when the key has never been written.
     */
    public static boolean notifyOn() { return sp.getBoolean("notify", true); }
    public static void setNotify(boolean v) { sp.edit().putBoolean("notify", v).apply(); }
    public static String address() { return sp.getString("address", ""); }
    public static void setAddress(String a) { sp.edit().putString("address", a).apply(); }
    public static long expiresAt() { return sp.getLong("expires_at", 0); }
    public static void setExpiresAt(long t) { sp.edit().putLong("expires_at", t).apply(); }
    public static int lastMsgId() { return sp.getInt("last_msg", 0); }
    public static void setLastMsgId(int id) { sp.edit().putInt("last_msg", id).apply(); }
    /**
     * History is kept as a single string, and "[]" is returned before anything is saved.
     */
    public static String history() { return sp.getString("history", "[]"); }
    public static void setHistory(String h) { sp.edit().putString("history", h).apply(); }
    public static String themeMode() { return sp.getString("theme", "dark"); }
    public static void setThemeMode(String m) { sp.edit().putString("theme", m).apply(); }
    /**
     * Compares the stored mode exactly, so an unset theme gives true and any other value, such as
     * "light", gives false.
     */
    public static boolean isDark() { return "dark".equals(themeMode()); }
    public static int notifSound() { return sp.getInt("notif_sound", 0); }
    public static void setNotifSound(int n) { sp.edit().putInt("notif_sound", n).apply(); }
    public static boolean themeChosen() { return sp.getBoolean("theme_chosen", false); }
    public static void setThemeChosen(boolean b) { sp.edit().putBoolean("theme_chosen", b).apply(); }
}
