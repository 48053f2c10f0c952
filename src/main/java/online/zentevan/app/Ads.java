/*
 * Loads and shows ads through the Mobile Ads SDK, gated by the "ads" object in Config.json. init()
 * starts the SDK once, then adds a banner to the screen's content column, fills the native ad box
 * and preloads app-open and interstitial ads. All state is static and shared by every activity in
 * the process, so the placed flags, cached ads and shown-at times carry over from screen to
 * screen. showAppOpen, interstitial and rewarded are the display entry points; the last two hand
 * control back through a run-once callback when the ad is dismissed, fails or is skipped. The
 * public methods swallow exceptions, so an ad problem never reaches the caller.
 */
package online.zentevan.app;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.json.JSONObject;

public class Ads {

    /**
     * Fallback unit ids, one per ad format, that unit() returns when the config has no valid id
     * for that format.
     */
    public static final String TEST_BANNER       = "ca-app-pub-3940256099942544/6300978111";
    public static final String TEST_NATIVE       = "ca-app-pub-3940256099942544/2247696110";
    public static final String TEST_APP_OPEN     = "ca-app-pub-3940256099942544/9257395921";
    public static final String TEST_INTER        = "ca-app-pub-3940256099942544/1033173712";
    public static final String TEST_REWARDED     = "ca-app-pub-3940256099942544/5224354917";

    /**
     * Set by init(); loadBanner and both preload methods read it, so they only work after init has
     * run for some activity.
     */
    private static Activity current;
    /**
     * Makes MobileAds.initialize run once per process, even though init() is called for each
     * activity.
     */
    private static boolean sdkStarted = false;
    /**
     * Stays true for the rest of the process once a banner is added, so only the first screen
     * where host() finds a column gets one.
     */
    private static boolean bannerPlaced = false;
    /**
     * Set only inside the native load callback, so a failed or empty load leaves later nativeAd
     * calls free to try again.
     */
    private static boolean nativePlaced = false;

    /**
     * A loaded app-open ad waits here until shown, and is cleared on dismissal or show failure so
     * the next call loads a fresh one.
     */
    private static AppOpenAd appOpenAd = null;
    /**
     * Prevents a second concurrent load; it is reset in both load callbacks and in the catch.
     */
    private static boolean appOpenLoading = false;
    /**
     * Milliseconds of the last show call; 0 means never shown, which skips the 4-hour cap.
     */
    private static long appOpenShownAt = 0;

    /**
     * Same cache, load guard and shown-at scheme as the app-open fields, with a 60-second cap
     * instead.
     */
    private static InterstitialAd interstitialAd = null;
    private static boolean interstitialLoading = false;
    private static long interstitialShownAt = 0;

    /**
     * Ads are off unless config has an "ads" object with "on": true; a missing object or key
     * yields false.
     */
    private static boolean on() {
        try {
            JSONObject a = Config.json.optJSONObject("ads");
            return a != null && a.optBoolean("on");
        } catch (Exception e) { return false; }
    }

    /**
     * Returns the trimmed configured id when valid() accepts it, otherwise the fallback; a missing
     * "ads" object gives "", which valid() rejects.
     */
    private static String unit(String key, String fallback) {
        try {
            JSONObject a = Config.json.optJSONObject("ads");
            String u = a == null ? "" : a.optString(key).trim();
            return valid(u) ? u : fallback;
        } catch (Exception e) { return fallback; }
    }

    /**
     * Needs the "ca-app-pub-" prefix, a slash, and at least 9 trimmed characters after the first
     * slash: "ca-app-pub-1/123456789" passes with 9, while "ca-app-pub-1/12345" has 5 and falls
     * back.
     */
    private static boolean valid(String u) {
        if (u == null) return false;
        int i = u.indexOf('/');
        return i >= 0 && u.startsWith("ca-app-pub-") && u.substring(i + 1).trim().length() >= 9;
    }

    /**
     * Converts dp to pixels and truncates: at density 2.0, dp(a, 16) is 32. If resources can't be
     * read, the raw value is returned.
     */
    private static int dp(Activity a, int v) {
        try { return (int) (v * a.getResources().getDisplayMetrics().density); }
        catch (Exception e) { return v; }
    }

    /**
     * Called for each activity so that current points at the newest screen; the ad loads below run
     * only when ads are on.
     */
    public static void init(Activity a) {
        try {
            current = a;
            if (!sdkStarted) {
                sdkStarted = true;
                // The completion listener is empty, and the loads below start without waiting for
                // initialization to finish.
                MobileAds.initialize(a, s -> {});
            }
            // The SDK is started even when ads are off, so switching them on later only needs
            // another init call.
            if (!on()) return;
            loadBanner();
            nativeAd(a);
            preloadAppOpen();
            preloadInterstitial();
        } catch (Exception ignored) { }
    }

    /**
     * Finds where to insert views: the first child of the content frame. If that child is a
     * ScrollView, or has a direct ScrollView child, the ScrollView's inner ViewGroup is used
     * instead. It returns null when the content frame is empty or its first child is not a
     * ViewGroup.
     */
    private static ViewGroup host(Activity a) {
        try {
            View r = a.findViewById(android.R.id.content);
            if (!(r instanceof ViewGroup)) return null;
            ViewGroup content = (ViewGroup) r;
            if (content.getChildCount() == 0) return null;
            View c = content.getChildAt(0);
            if (!(c instanceof ViewGroup)) return null;
            ViewGroup col = (ViewGroup) c;
            // A ScrollView holds one child, so adding views to its inner layout keeps the
            // ScrollView valid.
            if (col instanceof ScrollView && col.getChildCount() > 0 && col.getChildAt(0) instanceof ViewGroup)
                return (ViewGroup) col.getChildAt(0);
            for (int i = 0; i < col.getChildCount(); i++) {
                View ch = col.getChildAt(i);
                if (ch instanceof ScrollView && ((ViewGroup) ch).getChildCount() > 0
                        && ((ViewGroup) ch).getChildAt(0) instanceof ViewGroup)
                    return (ViewGroup) ((ViewGroup) ch).getChildAt(0);
            }
            // No ScrollView was found, so views go straight into the root layout.
            return col;
        } catch (Exception e) { return null; }
    }

    /**
     * Adds one standard banner as the first child of the host column and starts loading it; it
     * returns early if one is already placed, no activity is known, ads are off or no host exists.
     */
    private static void loadBanner() {
        try {
            if (bannerPlaced || current == null) return;
            if (!on()) return;
            ViewGroup col = host(current);
            if (col == null) return;
            AdView ad = new AdView(current);
            ad.setAdSize(AdSize.BANNER);
            ad.setAdUnitId(unit("banner", TEST_BANNER));
            // Index 0 puts the banner above the screen's existing content.
            col.addView(ad, 0);
            ad.loadAd(new AdRequest.Builder().build());
            // Set only after addView and loadAd return; an exception before this leaves it false
            // so a later init can retry.
            bannerPlaced = true;
        } catch (Exception ignored) { }
    }

    /** Native ad, rendered inside the activity's R.id.nativeAdBox container; skipped if there is none. */
    public static void nativeAd(Activity a) {
        try {
            if (nativePlaced || a == null) return;
            if (!on()) return;

            // Screens whose layout has no nativeAdBox ViewGroup get no native ad.
            View existing = a.findViewById(R.id.nativeAdBox);
            if (!(existing instanceof ViewGroup)) return;
            final ViewGroup container = (ViewGroup) existing;

            AdLoader loader = new AdLoader.Builder(a, unit("native", TEST_NATIVE))
                .forNativeAd(nat -> {
                    try {
                        // Clears whatever the box held before, so only the new ad card is shown.
                        container.removeAllViews();
                        NativeAdView holder = new NativeAdView(a);

                        LinearLayout col = new LinearLayout(a);
                        col.setOrientation(LinearLayout.VERTICAL);
                        col.setPadding(dp(a, 16), dp(a, 14), dp(a, 16), dp(a, 14));
                        col.setBackgroundResource(R.drawable.bg_card);

                        TextView badge = new TextView(a);
                        badge.setText(a.getString(R.string.sponsored));
                        badge.setTextSize(10);
                        badge.setTextColor(0xFF9A96AD);

                        TextView headline = new TextView(a);
                        headline.setTextSize(15);
                        headline.setTypeface(null, Typeface.BOLD);
                        headline.setTextColor(0xFF1B1730);

                        TextView body = new TextView(a);
                        body.setTextSize(13);
                        body.setTextColor(0xFF5C5875);

                        MediaView media = new MediaView(a);

                        TextView cta = new TextView(a);
                        cta.setTextSize(13);
                        cta.setTextColor(0xFFE53935);
                        cta.setTypeface(null, Typeface.BOLD);
                        cta.setPadding(0, dp(a, 8), 0, 0);

                        col.addView(badge);
                        col.addView(headline);
                        col.addView(body);
                        col.addView(media);
                        col.addView(cta);
                        holder.addView(col);

                        // The asset views are registered with the holder before setNativeAd binds
                        // the ad to it.
                        holder.setHeadlineView(headline);
                        holder.setBodyView(body);
                        holder.setMediaView(media);
                        holder.setCallToActionView(cta);

                        // A null headline becomes empty text; a null body or call-to-action keeps
                        // the TextView's empty default.
                        headline.setText(nat.getHeadline() == null ? "" : nat.getHeadline());
                        if (nat.getBody() != null) body.setText(nat.getBody());
                        if (nat.getCallToAction() != null) cta.setText(nat.getCallToAction());

                        holder.setNativeAd(nat);
                        container.addView(holder);
                        // The box is made visible only here, after an ad has been bound.
                        container.setVisibility(View.VISIBLE);
                        nativePlaced = true;
                    } catch (Exception ignored) { }
                })
                .build();
            loader.loadAd(new AdRequest.Builder().build());
        } catch (Exception ignored) { }
    }

    private static void preloadAppOpen() {
        try {
            // Skips when ads are off, an ad is already cached or a load is running, so at most one
            // load is in flight.
            if (!on() || appOpenAd != null || appOpenLoading) return;
            appOpenLoading = true;
            AppOpenAd.load(current, unit("app_open", TEST_APP_OPEN), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override public void onAdLoaded(AppOpenAd ad) { appOpenAd = ad; appOpenLoading = false; }
                    @Override public void onAdFailedToLoad(LoadAdError e) { appOpenLoading = false; }
                });
        } catch (Exception e) { appOpenLoading = false; }
    }

    /**
     * Shows the cached app-open ad at most once per 4 hours. Without a cached ad it starts a load
     * and shows the ad when the load finishes.
     */
    public static void showAppOpen(Activity hostActivity) {
        try {
            if (!on() || hostActivity == null) return;
            long now = System.currentTimeMillis();
            // 4 * 60 * 60 * 1000 = 14,400,000 ms: an ad shown at t=0 blocks calls until
            // t=14,400,000.
            if (appOpenShownAt != 0 && now - appOpenShownAt < 4 * 60 * 60 * 1000) return;
            if (appOpenAd != null) {
                appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override public void onAdDismissedFullScreenContent() { appOpenAd = null; }
                    @Override public void onAdFailedToShowFullScreenContent(AdError e) { appOpenAd = null; }
                });
                appOpenAd.show(hostActivity);
                // Recorded right after show() is called; the cap does not wait for the dismissal
                // callback.
                appOpenShownAt = now;
            } else if (!appOpenLoading) {
                appOpenLoading = true;
                AppOpenAd.load(hostActivity, unit("app_open", TEST_APP_OPEN), new AdRequest.Builder().build(),
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad; appOpenLoading = false;
                            // The re-entry passes the cap check, because appOpenShownAt was not
                            // updated, and now finds the cached ad and shows it.
                            try { showAppOpen(hostActivity); } catch (Exception ignored) { }
                        }
                        @Override public void onAdFailedToLoad(LoadAdError e) { appOpenLoading = false; }
                    });
            }
        } catch (Exception ignored) { }
    }

    /**
     * Same guarded preload as preloadAppOpen, for the interstitial format.
     */
    private static void preloadInterstitial() {
        try {
            if (!on() || interstitialAd != null || interstitialLoading) return;
            interstitialLoading = true;
            InterstitialAd.load(current, unit("interstitial", TEST_INTER), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override public void onAdLoaded(InterstitialAd ad) { interstitialAd = ad; interstitialLoading = false; }
                    @Override public void onAdFailedToLoad(LoadAdError e) { interstitialLoading = false; }
                });
        } catch (Exception e) { interstitialLoading = false; }
    }

    /** Shows an interstitial (fires the callback whether the ad displayed or not). Frequency-capped to one per minute. */
    public static void interstitial(Activity hostActivity, final Runnable then) {
        // A one-element array lets the lambdas flip the flag; it ensures then runs once even if
        // several paths call proceed.
        final boolean[] done = {false};
        final Runnable proceed = () -> {
            if (done[0]) return;
            done[0] = true;
            if (then != null) { try { then.run(); } catch (Exception ignored) { } }
        };
        try {
            if (!on() || hostActivity == null) { proceed.run(); return; }
            long now = System.currentTimeMillis();
            // The cap is 60,000 ms: after a show at t=0, a call at t=30,000 skips straight to
            // proceed, and one at t=60,000 may show again.
            if (interstitialShownAt != 0 && now - interstitialShownAt < 60 * 1000) { proceed.run(); return; }

            if (interstitialAd != null) {
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override public void onAdDismissedFullScreenContent() {
                        // Clears the used ad and starts loading the next one before handing back
                        // to the caller.
                        interstitialAd = null; preloadInterstitial(); proceed.run();
                    }
                    @Override public void onAdFailedToShowFullScreenContent(AdError e) {
                        // No preload here; the next call finds the cache empty and preloads then.
                        interstitialAd = null; proceed.run();
                    }
                });
                interstitialAd.show(hostActivity);
                interstitialShownAt = now;
            } else {
                // The ad is not ready: loading starts for a later call, and the caller continues
                // now instead of waiting.
                preloadInterstitial();
                proceed.run();
            }
        } catch (Exception e) { proceed.run(); }
    }

    /** Shows a rewarded ad; the callback fires once the ad is dismissed OR on any failure,
     *  so the flow can never get stuck. */
    public static void rewarded(Activity hostActivity, final Runnable then) {
        // Same run-once guard as interstitial, for the same reason.
        final boolean[] done = {false};
        final Runnable proceed = () -> {
            if (done[0]) return;
            done[0] = true;
            if (then != null) { try { then.run(); } catch (Exception ignored) { } }
        };
        try {
            if (!on() || hostActivity == null) { proceed.run(); return; }
            // Each call loads a fresh rewarded ad; there is no cache or frequency cap.
            RewardedAd.load(hostActivity, unit("rewarded", TEST_REWARDED), new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override public void onAdFailedToLoad(LoadAdError e) {
                        // load failed -> continue anyway so the user is never blocked
                        proceed.run();
                    }
                    @Override public void onAdLoaded(RewardedAd ra) {
                        try {
                            ra.setFullScreenContentCallback(new FullScreenContentCallback() {
                                // The callback runs when the ad closes, and its timing does not
                                // depend on whether a reward was earned.
                                @Override public void onAdDismissedFullScreenContent() { proceed.run(); }
                                @Override public void onAdFailedToShowFullScreenContent(AdError e) { proceed.run(); }
                            });
                            // The reward listener is empty, so earning a reward changes nothing
                            // here.
                            ra.show(hostActivity, r -> { /* earned */ });
                        } catch (Exception ex) { proceed.run(); }
                    }
                });
        } catch (Exception e) { proceed.run(); }
    }
}
