/*
 * Shows the app's settings and links menu as a list dialog built from string resources. The sound,
 * theme and notification entries include their current state. The tapped index opens another
 * screen, opens a web page, starts the language or sound sub-picker, or toggles the theme or
 * notifications. Settings are read and written through Prefs, sound choice and preview go through
 * Notifier, and language goes through LocaleHelper. Theme and language changes call recreate on
 * the calling activity. Every action swallows exceptions, so a failed launch just leaves the
 * dialog closed.
 */
package online.zentevan.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class Menu {

    public static void open(Activity a) {
        String theme = a.getString(R.string.menu_theme,
                a.getString(Prefs.isDark() ? R.string.menu_theme_dark : R.string.menu_theme_light));
        String notif = a.getString(R.string.menu_notif,
                a.getString(Prefs.notifyOn() ? R.string.menu_on : R.string.menu_off));
        // soundIndex is clamped to the sound table, and soundNames returns an array of the same
        // length, so this lookup stays in range.
        String sound = a.getString(R.string.menu_sound, soundNames(a)[Notifier.soundIndex()]);
        // The click handler below dispatches on position 0 to 9, so this order is binding: moving
        // an entry means changing the matching which branch too.
        String[] items = {a.getString(R.string.menu_chat_support), a.getString(R.string.menu_about), a.getString(R.string.menu_rate), a.getString(R.string.menu_privacy), a.getString(R.string.menu_terms), a.getString(R.string.menu_contact), a.getString(R.string.menu_language), sound, theme, notif};

        new AlertDialog.Builder(a)
                .setTitle(a.getString(R.string.menu_title))
                .setItems(items, (d, which) -> {
                    try {
                        if (which == 0) {
                            a.startActivity(new Intent(a, SupportActivity.class));
                        } else if (which == 1) {
                            a.startActivity(new Intent(a, AboutActivity.class));
                        } else if (which == 2) {
                            openUrl(a, "https://play.google.com/store/apps/details?id=online.zentevan.app");
                        } else if (which == 3) {
                            openUrl(a, "https://app-site.example/privacy");
                        } else if (which == 4) {
                            openUrl(a, "https://app-site.example/terms");
                        } else if (which == 5) {
                            a.startActivity(new Intent(a, ContactActivity.class));
                        } else if (which == 6) {
                            pickLanguage(a);
                        } else if (which == 7) {
                            pickSound(a);
                        } else if (which == 8) {
                            // Light / dark - persists; recreate() to apply
                            Prefs.setThemeMode(Prefs.isDark() ? "light" : "dark");
                            // The new mode is the opposite of the current isDark value; recreate
                            // rebuilds the activity so the change shows at once.
                            Prefs.setThemeChosen(true);
                            a.recreate();
                        } else {
                            // Notification ON/OFF - pause/resume for this device
                            Prefs.setNotify(!Prefs.notifyOn());
                            // Channels are created again only when notifications are switched back
                            // on, before any new mail posts. The toast reads the new state back
                            // from Prefs.
                            if (Prefs.notifyOn()) Notifier.ensure(a);
                            String v = a.getString(Prefs.notifyOn() ? R.string.menu_on : R.string.menu_off);
                            // The toast reuses the menu label's format string, so it reads the
                            // same as the menu entry.
                            Toast.makeText(a, a.getString(R.string.menu_notif, v), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ignored) {
                    }
                })
                .show();
    }

    // localized picker names (resource), with the English constant as a safe fallback
    private static String[] soundNames(Activity a) {
        try {
            String[] n = a.getResources().getStringArray(R.array.sound_names);
            // The localized array is used only when it has exactly as many entries as
            // Notifier.SND_NAMES, keeping positions aligned with sound indices; otherwise the
            // English names are used.
            if (n != null && n.length == Notifier.SND_NAMES.length) return n;
        } catch (Exception ignored) {}
        return Notifier.SND_NAMES;
    }

    // In-app language picker - restarts the top screen so the change applies.
    private static void pickLanguage(Activity a) {
        try {
            final String[] codes = LocaleHelper.CODES;
            String[] names = new String[codes.length];
            // LABELS is index-aligned with CODES, so the chosen position maps straight back to a
            // language code.
            for (int i = 0; i < codes.length; i++) names[i] = a.getString(LocaleHelper.LABELS[i]);
            new AlertDialog.Builder(a)
                    .setTitle(a.getString(R.string.lang_title))
                    .setSingleChoiceItems(names, LocaleHelper.index(a), (d, which) -> {
                        // The choice is saved immediately. Dismiss and recreate each have their
                        // own try, so a failed dismiss still lets the screen rebuild.
                        LocaleHelper.set(a, codes[which]);
                        try { d.dismiss(); } catch (Exception ignored) {}
                        try { a.recreate(); } catch (Exception ignored) {}
                    })
                    .setNegativeButton(a.getString(R.string.dlg_dismiss), (d, w) -> {})
                    .show();
        } catch (Exception ignored) {}
    }

    private static void pickSound(Activity a) {
        try {
            new AlertDialog.Builder(a)
                    .setTitle(a.getString(R.string.menu_sound_title))
                    .setSingleChoiceItems(soundNames(a), Notifier.soundIndex(), (d, which) -> {
                        // save the choice and play it once
                        Prefs.setNotifSound(which);
                        // Each tap saves the sound and previews it at once; Done only closes the
                        // dialog, so there is no cancel that restores the old choice.
                        Notifier.preview(a, which);
                    })
                    .setPositiveButton(a.getString(R.string.menu_done), (d, w) -> {})
                    .show();
        } catch (Exception ignored) {}
    }

    private static void openUrl(Activity a, String url) {
        try {
            // An exception such as having no app that can open the link is swallowed silently.
            a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignored) {
        }
    }
}
