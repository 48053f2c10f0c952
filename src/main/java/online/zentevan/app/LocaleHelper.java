package online.zentevan.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

// In-app language picker. The language is a pref; it is applied by wrapping a
// Context with a configuration that carries the chosen Locale.
public class LocaleHelper {

    // codes the user can pick. LABELS is the display set, aligned by index.
    public static final String[] CODES = {"en", "hi", "es", "pt", "ar", "ru", "in"};
    /**
     * Must keep the same length and order as CODES, because pickLanguage reads LABELS[i] for every
     * CODES index.
     */
    public static final int[] LABELS = {
            R.string.lang_en, R.string.lang_hi, R.string.lang_es, R.string.lang_pt,
            R.string.lang_ar, R.string.lang_ru, R.string.lang_in
    };

    private static SharedPreferences sp(Context c) {
        return c.getSharedPreferences("offex", Context.MODE_PRIVATE);
    }

    // "" = system default, otherwise a 2-letter code
    public static String current(Context c) {
        try {
            String l = sp(c).getString("lang", "");
            return l != null ? l : "";
        } catch (Exception e) { return ""; }
    }

    public static void set(Context c, String code) {
        try {
            sp(c).edit().putString("lang", code == null ? "" : code).apply();
        } catch (Exception ignored) {}
    }

    // list index of the stored code in CODES; 0 when none matches
    public static int index(Context c) {
        String cur = current(c);
        for (int i = 0; i < CODES.length; i++) {
            // An empty pick ("" = system default) matches no code, so the picker preselects index
            // 0.
            if (CODES[i].equals(cur)) return i;
        }
        return 0;
    }

    // The language that actually applies: the explicit pick, else the device locale
    // when it is one of the supported CODES, else English.
    public static Locale locale(Context c) {
        String l = current(c);
        // An explicit pick is used as stored, even if CODES does not contain it.
        if (l != null && !l.isEmpty()) return new Locale(l);
        try {
            Locale def = Locale.getDefault();
            String d = def == null ? "" : def.getLanguage();
            for (String code : CODES) {
                if (code.equals(d)) return def;
            }
        } catch (Exception ignored) {}
        // Device languages outside CODES fall back to English, not to the device locale.
        return new Locale("en");
    }

    // Apply the chosen locale on a Context and return the Context to use.
    public static Context wrap(Context ctx) {
        try {
            Locale wanted = locale(ctx);
            // Also set the JVM default locale, so locale-less string formatting
            // follows the chosen language.
            Locale.setDefault(wanted);
            Configuration cfg = new Configuration(ctx.getResources().getConfiguration());
            cfg.setLocale(wanted);
            // honour RTL locales (ar)
            cfg.setLayoutDirection(wanted);
            // On failure the original Context is returned unchanged, with its own configuration.
            return ctx.createConfigurationContext(cfg);
        } catch (Exception e) { return ctx; }
    }
}
