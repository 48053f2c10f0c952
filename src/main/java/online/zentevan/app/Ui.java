/*
 * Restyles whichever screen is passed in, using the admin appearance config, the dark/light
 * preference and the app's copy settings. apply first runs applyTheme, which may recreate the
 * activity. It then builds gradient and solid drawables from the configured colours and radius,
 * and pushes them, with text colours, labels and visibility, onto views found by id. Each lookup
 * helper skips ids missing from the current layout and swallows errors, so one apply call can
 * serve layouts that hold only some of these views. A static flag shared across activities limits
 * the hero intro animation to the first apply in the process.
 */
package online.zentevan.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public class Ui {

    /**
     * Falls back to the raw value as pixels if the resources cannot be read.
     */
    private static int dp(Activity a, int v) {
        try { return (int) (v * a.getResources().getDisplayMetrics().density); }
        catch (Exception e) { return v; }
    }
    /**
     * Null, blank or unparseable colour strings all give def; surrounding spaces are trimmed
     * first, so " #RRGGBB " still parses.
     */
    private static int col(String hex, int def) {
        try { String s = hex == null ? "" : hex.trim();
              return s.isEmpty() ? def : Color.parseColor(s); }
        catch (Exception e) { return def; }
    }

    public static final int DEF_ACCENT = 0xFF6D4DFF;
    public static final int DEF_ACCENT2 = 0xFF3B82F6;
    /**
     * Reads the same accent setting that apply uses, giving DEF_ACCENT when it is missing, blank,
     * invalid or unreadable.
     */
    public static int accent() {
        try { return col(Config.appearance().optString("accent", ""), DEF_ACCENT); }
        catch (Exception e) { return DEF_ACCENT; }
    }
    /**
     * Picks the idle navigation colour from the current dark-mode preference.
     */
    public static int navIdle() { return Prefs.isDark() ? 0xFF7B87B5 : 0xFF9A96AD; }

    /** Static so the hero intro animation only runs on the first apply(). */
    private static boolean heroShown = false;

    /**
     * A horizontal two-stop gradient from c1 on the left to c2 on the right, with one radius for
     * every corner.
     */
    private static GradientDrawable grad(int c1, int c2, float r) {
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{c1, c2});
        g.setCornerRadius(r); return g;
    }
    /**
     * radii holds eight values, an x and a y radius for each corner, in top-left, top-right,
     * bottom-right, bottom-left order.
     */
    private static GradientDrawable gradRadii(int c1, int c2, float[] radii) {
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{c1, c2});
        g.setCornerRadii(radii); return g;
    }
    /**
     * A stroke is drawn only when the width sw is positive, so passing 0, 0 gives a borderless
     * fill.
     */
    private static GradientDrawable solid(int color, float r, int stroke, int sw) {
        GradientDrawable g = new GradientDrawable(); g.setColor(color); g.setCornerRadius(r);
        if (sw > 0) g.setStroke(sw, stroke); return g;
    }
    private static GradientDrawable solidRadii(int color, float[] radii, int stroke, int sw) {
        GradientDrawable g = new GradientDrawable(); g.setColor(color); g.setCornerRadii(radii);
        if (sw > 0) g.setStroke(sw, stroke); return g;
    }

    private static void setBg(Activity a, int id, Drawable d) {
        try { View v = a.findViewById(id); if (v != null) v.setBackground(d); } catch (Exception e) {}
    }
    private static void setText(Activity a, int id, String s) {
        // Null or blank text leaves the view's current text in place, so an empty admin value
        // never blanks a label.
        try { if (s == null || s.trim().isEmpty()) return;
              // Ids that do not resolve to a TextView are ignored.
              View v = a.findViewById(id); if (v instanceof TextView) ((TextView) v).setText(s); } catch (Exception e) {}
    }
    private static void setColor(Activity a, int id, int c) {
        try { View v = a.findViewById(id); if (v instanceof TextView) ((TextView) v).setTextColor(c); } catch (Exception e) {}
    }
    /**
     * Hidden views use GONE, so they also give up their space in the layout.
     */
    private static void vis(Activity a, int id, boolean show) {
        try { View v = a.findViewById(id); if (v != null) v.setVisibility(show ? View.VISIBLE : View.GONE); } catch (Exception e) {}
    }

    /** Build the empty-state text as a two-line message: a title (empty_title)
     *  and a body that prefers the live `inbox_empty` value over the
     *  empty_body setting. */
    public static void setEmptyText(Activity a) {
        try {
            // Returns quietly on layouts that have no emptyText view.
            TextView t = a.findViewById(R.id.emptyText); if (t == null) return;
            String title = Config.appStr("empty_title", "No mail yet");
            String body  = Config.str("inbox_empty", Config.appStr("empty_body", a.getString(R.string.no_messages)));
            t.setText(title + "\n\n" + body);
        } catch (Exception e) {}
    }

    /** Apply the configured theme mode unless the user picked one manually;
     *  a mode change recreates the activity. */
    public static void applyTheme(Activity a) {
        try {
            String mode = Config.appearance().optString("theme_mode", "");
            // A manual theme choice by the user always wins over the configured mode.
            if (mode.isEmpty() || Prefs.themeChosen()) return;
            // Recreating only when the mode differs means the recreated activity's own call finds
            // the modes equal and returns, so it does not loop.
            if (!mode.equals(Prefs.themeMode())) { Prefs.setThemeMode(mode); a.recreate(); }
        } catch (Exception e) {}
    }

    public static void apply(Activity a) {
        // Runs before the styling, so Prefs.isDark below already reflects any mode that applyTheme
        // stored.
        try { applyTheme(a); } catch (Exception e) {}
        try {
            JSONObject ap = Config.appearance();
            int accent = col(ap.optString("accent", ""), DEF_ACCENT);
            int accent2 = col(ap.optString("accent2", ""), DEF_ACCENT2);
            // The gradient ends default to the resolved accents, so setting only accent and
            // accent2 still gives a matching gradient.
            int gs = col(ap.optString("gradient_start", ""), accent);
            int ge = col(ap.optString("gradient_end", ""), accent2);
            // Corner radius is admin-configured; zero or negative falls back to 22dp.
            int radiusDp = ap.optInt("radius", 22);
            if (radiusDp < 0) radiusDp = 0;
            // Examples: a radius of -5 is clamped to 0 and then replaced by 22dp; a radius of 10
            // at a density of 2.0 gives a 20-pixel corner.
            float r = dp(a, radiusDp > 0 ? radiusDp : 22);
            // A radius far beyond the height of any of these views, which GradientDrawable caps at
            // half the shorter side, so their ends come out fully rounded.
            float pill = dp(a, 999);
            boolean dark = Prefs.isDark();

            // Each colour below has a dark and a light variant, picked once per call from the
            // preference; only red is shared by both.
            int card = dark ? 0xCC151A45 : 0xFFFFFFFF;
            int cardBorder = dark ? 0x33FFFFFF : 0xFFE7E3F7;
            int text = dark ? 0xFFFFFFFF : 0xFF171330;
            int textDim = dark ? 0xFFAAB4DE : 0xFF5C5875;
            int nested = dark ? 0xFF141A44 : 0xFFF3F1FB;
            int nestedBord = dark ? 0xFF2A3566 : 0xFFE3DFF2;
            int darkBlue = dark ? 0xFF1E2A5E : 0xFFE3E8FF;   // Refresh
            int red = 0xFFEF4444;                              // Delete
            int chipBg = dark ? 0xFF3A2A7A : 0xFFEEF0FF;       // countdown / New / View all
            int chipBorder = dark ? accent : 0xFFD9D2FF;
            int chipText = dark ? 0xFFC9B8FF : 0xFF4C2FD6;
            int navBg = dark ? 0xFF0E1030 : 0xFFFFFFFF;

            // Hero
            setColor(a, R.id.heroTitle, 0xFFFFFFFF);
            setColor(a, R.id.heroTagline, 0xFFAAB4DE);
            // Eight equal 16dp radii round the logo evenly, independent of the configured card
            // radius.
            setBg(a, R.id.heroLogo, gradRadii(gs, ge, new float[]{dp(a, 16), dp(a, 16), dp(a, 16), dp(a, 16), dp(a, 16), dp(a, 16), dp(a, 16), dp(a, 16)}));
            setBg(a, R.id.settingsBtn, solid(0x1FFFFFFF, pill, 0x33FFFFFF, dp(a, 1)));

            // Cards
            setBg(a, R.id.activeCard, solid(card, r, cardBorder, dp(a, 1)));
            setColor(a, R.id.heroLabel, 0xFFFFFFFF);
            setBg(a, R.id.c1icon, grad(gs, ge, pill));
            // A stroke width of 0 leaves the dot without a border.
            setBg(a, R.id.liveDot, solid(0xFF22C55E, pill, 0, 0));
            setColor(a, R.id.liveText, 0xFF22C55E);
            setBg(a, R.id.addrPill, solid(nested, dp(a, 14), nestedBord, dp(a, 1)));
            setColor(a, R.id.addrText, text);
            setBg(a, R.id.copyIconBtn, solid(accent2, dp(a, 12), 0, 0));
            setBg(a, R.id.copyBtn, solid(accent2, pill, 0, 0));
            setBg(a, R.id.refreshBtn, solid(darkBlue, pill, cardBorder, dp(a, 1)));
            setBg(a, R.id.deleteBtn, solid(red, pill, 0, 0));
            setBg(a, R.id.countdownText, solid(chipBg, pill, chipBorder, dp(a, 1)));
            setColor(a, R.id.countdownText, chipText);

            setBg(a, R.id.createCard, solid(card, r, cardBorder, dp(a, 1)));
            setBg(a, R.id.c2icon, grad(gs, ge, pill));
            setColor(a, R.id.createLabel, text);
            setColor(a, R.id.secCreateSub, textDim);
            setBg(a, R.id.nameBox, solid(nested, dp(a, 16), nestedBord, dp(a, 1)));
            setBg(a, R.id.domainBox, solid(nested, dp(a, 16), nestedBord, dp(a, 1)));
            setBg(a, R.id.createBtn, grad(gs, ge, pill));

            setBg(a, R.id.inboxCard, solid(card, r, cardBorder, dp(a, 1)));
            setBg(a, R.id.c3icon, grad(gs, ge, pill));
            setColor(a, R.id.secInbox, text);
            setColor(a, R.id.inboxAddr, textDim);
            setBg(a, R.id.newPill, solid(chipBg, pill, chipBorder, dp(a, 1)));
            setColor(a, R.id.newPill, chipText);
            setBg(a, R.id.emptyText, solid(nested, dp(a, 16), nestedBord, dp(a, 1)));
            setColor(a, R.id.emptyText, textDim);

            setBg(a, R.id.switchCard, solid(card, r, cardBorder, dp(a, 1)));
            setBg(a, R.id.c4icon, grad(gs, ge, pill));
            setColor(a, R.id.secSwitch, text);
            setColor(a, R.id.secChoose, textDim);
            setBg(a, R.id.viewAllBtn, solid(chipBg, pill, chipBorder, dp(a, 1)));
            setColor(a, R.id.viewAllBtn, chipText);
            setBg(a, R.id.historyEmpty, solid(nested, dp(a, 16), nestedBord, dp(a, 1)));
            setColor(a, R.id.historyEmpty, textDim);

            // Features
            setBg(a, R.id.featuresCard, solid(card, r, cardBorder, dp(a, 1)));
            setColor(a, R.id.secFeatures, text);
            setColor(a, R.id.secFeaturesSub, textDim);
            int[] fi = {R.id.fi1, R.id.fi2, R.id.fi3, R.id.fi4, R.id.fi5, R.id.fi6};
            // Each feature icon gets its own gradient instance rather than sharing one drawable.
            for (int id : fi) setBg(a, id, grad(gs, ge, pill));

            // Nav (rounded top corners only)
            setBg(a, R.id.navBar, solidRadii(navBg, new float[]{r, r, r, r, 0, 0, 0, 0}, cardBorder, dp(a, 1)));

            // Admin-configured copy
            setText(a, R.id.heroTitle, Config.appStr("hero_title", a.getString(R.string.app_name)));
            setText(a, R.id.heroTagline, Config.appStr("hero_tagline", a.getString(R.string.tagline)));
            setText(a, R.id.heroLabel, Config.appStr("hero_label", a.getString(R.string.your_address)));
            setText(a, R.id.createLabel, Config.appStr("create_title", a.getString(R.string.create_new_email)));
            setText(a, R.id.secCreateSub, Config.appStr("create_sub", a.getString(R.string.create_sub)));
            // Decorative symbols are wrapped around the configurable labels on the action buttons.
            setText(a, R.id.createBtn, "✦  " + Config.appStr("create_label", a.getString(R.string.create_inbox)) + "   →");
            setText(a, R.id.copyBtn, "⧉  " + Config.appStr("copy_label", a.getString(R.string.copy)));
            setText(a, R.id.refreshBtn, "⟳  " + Config.appStr("refresh_label", a.getString(R.string.refresh)));
            setText(a, R.id.deleteBtn, "🗑  " + Config.appStr("delete_label", a.getString(R.string.delete)));
            setText(a, R.id.secInbox, Config.appStr("inbox_title", a.getString(R.string.inbox_title)));
            setText(a, R.id.secSwitch, Config.appStr("switch_title", a.getString(R.string.switch_title)));
            setText(a, R.id.secChoose, Config.appStr("switch_sub", a.getString(R.string.choose_email)));
            setText(a, R.id.viewAllBtn, Config.appStr("view_all_label", a.getString(R.string.view_all)));
            setText(a, R.id.secFeatures, Config.appStr("features_title", a.getString(R.string.features_title)));
            setText(a, R.id.secFeaturesSub, Config.appStr("features_sub", a.getString(R.string.features_sub)));
            setText(a, R.id.liveText, Config.appStr("live_label", a.getString(R.string.live)));
            // The inbox empty state prefers the live `inbox_empty` copy — see setEmptyText.
            setEmptyText(a);

            // Admin visibility toggles: hide the hero and/or the Switch-Email section.
            boolean showHero = Config.flag("show_hero", true);
            vis(a, R.id.heroBox, showHero);
            boolean showSwitch = Config.flag("show_switch", true);
            // The "choose email" sub-label belongs with the switch block.
            vis(a, R.id.secSwitch, showSwitch);
            vis(a, R.id.secChoose, showSwitch);
            vis(a, R.id.switchCard, showSwitch);
            // Hiding the switch section also hides the history box.
            if (!showSwitch) vis(a, R.id.historyBox, false);

            // Top promo banner, faded in when enabled.
            TextView banner = a.findViewById(R.id.bannerText);
            if (banner != null) {
                // The banner needs both the appearance banner_on switch and the show_banner app
                // flag, which defaults to true.
                boolean on = ap.optBoolean("banner_on", false) && Config.appFlag("show_banner", true);
                String bt = ap.optString("banner_text", "");
                if (on && bt != null && !bt.trim().isEmpty()) {
                    banner.setText(bt);
                    String url = ap.optString("banner_url", "");
                    // The URL is captured on each apply; openUrl drops empty and non-http(s)
                    // values, so tapping a banner without a link does nothing.
                    banner.setOnClickListener(v -> openUrl(a, url));
                    banner.setVisibility(View.VISIBLE);
                    banner.setAlpha(0f);
                    // The banner fades in again on every apply that shows it.
                    banner.animate().alpha(1f).setDuration(260L).start();
                } else banner.setVisibility(View.GONE);
            }

            // Hero intro animation, only the first time.
            if (!heroShown) {
                // Set before the view lookup, so a layout without heroBox still uses up the
                // one-time animation.
                heroShown = true;
                View hero = a.findViewById(R.id.heroBox);
                if (hero != null) {
                    // Starts 12dp lower and fully transparent, then slides up into place over 340
                    // ms.
                    hero.setAlpha(0f); hero.setTranslationY(dp(a, 12));
                    hero.animate().alpha(1f).translationY(0f).setDuration(340L).start();
                }
            }
        } catch (Exception e) {}
    }

    /** Open a banner link in the browser (http/https only — never file://). */
    private static void openUrl(Activity a, String url) {
        if (url == null) return;
        try {
            String u = url.trim();
            // The prefix check is case-sensitive and runs after trimming, so only lowercase scheme
            // prefixes pass.
            if (!(u.startsWith("http://") || u.startsWith("https://"))) return;
            a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(u)));
        } catch (Exception e) {}
    }
}
