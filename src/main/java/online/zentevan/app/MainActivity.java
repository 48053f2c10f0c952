/*
 * Runs the main screen of a disposable-mail app: it creates an address through POST /api/inbox,
 * fetches that address's messages with GET on background threads, and refreshes them every 60
 * seconds while the screen is in front. The active address, its expiry and the highest seen
 * message id live in Prefs, and a history of up to 20 saved addresses is kept there as a JSON
 * array of {"a", "e"} objects. Network results are posted back to the main thread, which alone
 * changes the mails and domains lists. Each change is mirrored to a local WebView page as a JSON
 * snapshot by pushState, and the page sends commands back through the OffexBridge JavaScript
 * interface. A blocking dialog keeps asking for notification permission until it is granted.
 */
package online.zentevan.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private EditText nameBox;
    private Spinner domainBox;
    private Button createBtn;
    private LinearLayout activeCard, historyBox;
    private TextView addrText, countdownText, emptyText, historyEmpty, inboxAddr, newPill;
    private RecyclerView msgList;
    private MailAdapter adapter;
    private ScrollView rootScroll;
    /**
     * Network threads post their results here so that views and the mails list are touched only on
     * the main thread; polling uses the separate poll handler so that stopPolling's
     * removeCallbacks clears only the poll task.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());
    private final Handler poll = new Handler(Looper.getMainLooper());
    /**
     * Non-null exactly while a poll loop is scheduled; startPolling checks it to avoid running two
     * loops at once.
     */
    private Runnable pollTask;
    /**
     * Backs the adapter directly, so each change here is followed by notifyDataSetChanged;
     * loadMessages replaces the whole content on each fetch.
     */
    private final List<Mail> mails = new ArrayList<>();
    /**
     * Index 0 always holds the "random" entry added in onCreate; domains fetched from the server
     * are appended after it.
     */
    private final List<String> domains = new ArrayList<>();
    private ImageView createSpin;
    private boolean createLoading = false;
    private android.app.AlertDialog notifDialog;
    private boolean notifGateShown = false;
    private WebView webUi;
    /**
     * The last domain chosen from the web picker, sent back to the page as chosen_domain.
     */
    private String pickedDomain = "";
    /**
     * Volatile because the page's getState call reads it on a WebView bridge thread, while
     * pushState writes it on the main thread.
     */
    private volatile String stateJson = "{}";
    /**
     * Id of a message that a notification asked to open, held until that message appears in mails;
     * 0 means nothing is pending.
     */
    private int pendingOpenId = 0;
    private String pendingOpenAddr = "";
    /**
     * Set in onResume and cleared in onPause, so the static onPush reaches only a screen that is
     * in the foreground.
     */
    private static MainActivity live;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        Skin.apply(this);
        // Without finished onboarding the screen hands over to OnboardingActivity and returns
        // before any view is looked up.
        if (!Prefs.onboarded()) {
            startActivity(new Intent(this, OnboardingActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        Config.apply(this);
        enforceNotify();
        // applyFeatureUI is passed as the callback and may also run here while the view fields are
        // still null, which is why it checks each view it uses.
        Config.applyFeature(this, this::applyFeatureUI);

        Ui.apply(this);
        rootScroll = findViewById(R.id.rootScroll);
        nameBox = findViewById(R.id.nameBox);
        domainBox = findViewById(R.id.domainBox);
        createBtn = findViewById(R.id.createBtn);
        activeCard = findViewById(R.id.activeCard);
        addrText = findViewById(R.id.addrText);
        countdownText = findViewById(R.id.countdownText);
        emptyText = findViewById(R.id.emptyText);
        historyBox = findViewById(R.id.historyBox);
        historyEmpty = findViewById(R.id.historyEmpty);
        inboxAddr = findViewById(R.id.inboxAddr);
        newPill = findViewById(R.id.newPill);
        msgList = findViewById(R.id.msgList);
        msgList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the same list object that loadMessages refills, and a tap on a row
        // calls openMail.
        adapter = new MailAdapter(mails, MainActivity.this::openMail);
        msgList.setAdapter(adapter);

        // Added before the spinner gets its adapter so that it sits at position 0, which
        // createInbox reads as "no domain chosen".
        domains.add(getString(R.string.domain_random));
        domainBox.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, domains));

        // The spinner appears at once, and the create request itself is handed to Ads.rewarded as
        // its callback.
        createBtn.setOnClickListener(v -> { showCreateLoading(); Ads.rewarded(this, MainActivity.this::createInbox); });
        findViewById(R.id.copyBtn).setOnClickListener(v -> copyAddr());
        findViewById(R.id.refreshBtn).setOnClickListener(v -> loadMessages());
        findViewById(R.id.deleteBtn).setOnClickListener(v -> deleteActive());
        findViewById(R.id.settingsBtn).setOnClickListener(v -> Menu.open(this));

        loadDomains();
        renderHistory();
        wireNav();

        // The app-open ad is scheduled 1.5 seconds after creation, and any failure it throws is
        // swallowed.
        ui.postDelayed(() -> { try { Ads.showAppOpen(this); } catch (Exception ignored) {} }, 1500);

        // Restore last address's messages if exists
        if (!Prefs.address().isEmpty()) {
            activeCard.setVisibility(View.VISIBLE);
            addrText.setText(Prefs.address());
            loadMessages();
            startPolling();
            startService();
        }
        // Set up after the saved address is restored, so the pushState run from onPageFinished
        // already includes it.
        setupWebUi();
        // A rebuilt screen (saved state present) has handled its intent already.
        if (b == null) handleNotifyIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleNotifyIntent(intent);
    }

    /**
     * Only a positive open_msg_id counts. When the intent names an address other than the active
     * one, that address becomes active, its expiry is copied from the matching history entry (0
     * when none matches), and lastMsgId is reset to -1 so the next fetch only records a baseline
     * and raises no banner. For example, id 42 with address b, history entry b with e=5000: b
     * becomes active with expiry 5000, and message 42 opens once a fetch for b returns it.
     */
    private void handleNotifyIntent(Intent i) {
        if (i == null) return;
        try {
            int id = i.getIntExtra("open_msg_id", 0);
            if (id <= 0) return;
            String addr = i.getStringExtra("open_address");
            pendingOpenId = id;
            pendingOpenAddr = (addr == null) ? "" : addr;
            if (!pendingOpenAddr.isEmpty() && !pendingOpenAddr.equals(Prefs.address())) {
                long exp = 0;
                try {
                    JSONArray a = new JSONArray(Prefs.history());
                    for (int k = 0; k < a.length(); k++) {
                        JSONObject o = a.getJSONObject(k);
                        if (pendingOpenAddr.equals(o.optString("a"))) { exp = o.optLong("e", 0); break; }
                    }
                } catch (Exception ignored) {}
                Prefs.setAddress(pendingOpenAddr);
                Prefs.setExpiresAt(exp);
                Prefs.setLastMsgId(-1);
                if (activeCard != null) {
                    activeCard.setVisibility(View.VISIBLE);
                    addrText.setText(pendingOpenAddr);
                }
                mails.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                renderHistory();
                loadMessages();
                startPolling();
                startService();
            } else if (!Prefs.address().isEmpty()) {
                loadMessages();
            }
            // Tries at once, but the message is usually not loaded yet; the loadMessages callback
            // and onResume call openPendingMail again.
            openPendingMail();
        } catch (Exception ignored) {}
    }

    /**
     * Searches mails linearly for pendingOpenId and clears the id only on a hit, so a miss stays
     * pending for the next retry. This path opens ReaderActivity directly and does not go through
     * openMail.
     */
    private void openPendingMail() {
        try {
            if (pendingOpenId <= 0) return;
            Mail found = null;
            for (int k = 0; k < mails.size(); k++) {
                if (mails.get(k).id == pendingOpenId) { found = mails.get(k); break; }
            }
            if (found == null) return;
            pendingOpenId = 0;
            Intent r = new Intent(this, ReaderActivity.class);
            r.putExtra("id", found.id);
            startActivity(r);
        } catch (Exception ignored) {}
    }

    /**
     * On API 33 and up this checks the POST_NOTIFICATIONS runtime permission; on older versions it
     * asks Notifier.enabled. An exception counts as granted, so the gate is not shown when the
     * check itself fails.
     */
    private boolean notifGranted() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                return checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_GRANTED;
            }
            return Notifier.enabled(this);
        } catch (Exception e) { return true; }
    }

    /**
     * Called from onCreate, onResume, the back button and after a refused permission request, so
     * the gate keeps coming back until notifications are allowed.
     */
    private void enforceNotify() {
        try {
            if (notifGranted()) return;
            showNotifGate();
        } catch (Exception ignored) {}
    }

    /**
     * The isShowing check stops a second dialog from stacking on the first. The dialog cannot be
     * cancelled by back or an outside tap. Allow sends the runtime request with code 77 on API 33
     * and up and opens settings on older versions; the other button always opens settings.
     */
    private void showNotifGate() {
        try {
            if (notifDialog != null && notifDialog.isShowing()) return;
            android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(this);
            b.setTitle(R.string.notif_gate_title);
            b.setMessage(R.string.notif_gate_body);
            b.setCancelable(false);
            b.setPositiveButton(R.string.notif_gate_allow, (d, w) -> {
                try {
                    if (android.os.Build.VERSION.SDK_INT >= 33) {
                        requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 77);
                    } else {
                        openNotifSettings();
                    }
                } catch (Exception ignored) {}
            });
            b.setNegativeButton(R.string.notif_gate_settings, (d, w) -> openNotifSettings());
            notifDialog = b.create();
            notifDialog.setCanceledOnTouchOutside(false);
            notifDialog.show();
        } catch (Exception ignored) {}
    }

    /**
     * Tries the app's own notification settings page first and falls back to the general settings
     * screen if that intent cannot be started.
     */
    private void openNotifSettings() {
        try {
            Intent i = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            i.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivity(i);
        } catch (Exception e) {
            try { startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS)); } catch (Exception ignored) {}
        }
    }

    @Override
    public void onRequestPermissionsResult(int req, String[] perms, int[] res) {
        super.onRequestPermissionsResult(req, perms, res);
        // Reacts only to request code 77 from the gate; if permission is still missing, the gate
        // is shown again 350 ms later.
        if (req == 77 && !notifGranted()) ui.postDelayed(this::enforceNotify, 350);
    }

    @Override
    public void onBackPressed() {
        // While notifications are off, back does not leave the screen; it shows the gate again
        // instead.
        if (!notifGranted()) { enforceNotify(); return; }
        super.onBackPressed();
    }

    /**
     * The three arrays are matched by index: item i, indicator i and icon i belong to tab i (0
     * email, 1 inbox, 2 switch, 3 more). Tabs whose view is missing are skipped, and tab 0 is
     * highlighted at start without running its action.
     */
    private void wireNav() {
        View[] items = {findViewById(R.id.navEmail), findViewById(R.id.navInbox),
                findViewById(R.id.navSwitch), findViewById(R.id.navMore)};
        View[] inds = {findViewById(R.id.navIndEmail), findViewById(R.id.navIndInbox),
                findViewById(R.id.navIndSwitch), findViewById(R.id.navIndMore)};
        TextView[] icons = {findViewById(R.id.navIconEmail), findViewById(R.id.navIconInbox),
                findViewById(R.id.navIconSwitch), findViewById(R.id.navIconMore)};
        for (int i = 0; i < items.length; i++) {
            final int idx = i;
            if (items[i] == null) continue;
            items[i].setOnClickListener(v -> {
                selectNav(idx, inds, icons);
                navAction(idx);
            });
        }
        selectNav(0, inds, icons);
    }

    /**
     * The chosen indicator fades in over 220 ms; every other indicator fades out over 120 ms and
     * is then set INVISIBLE, so it keeps its layout space. The chosen icon takes the accent colour
     * and grows to 1.12 times its size, and the rest go back to the idle colour at size 1.
     */
    private void selectNav(int idx, View[] inds, TextView[] icons) {
        for (int i = 0; i < inds.length; i++) {
            if (inds[i] != null) {
                View ind = inds[i];
                if (i == idx) {
                    ind.setVisibility(View.VISIBLE);
                    ind.setAlpha(0f);
                    ind.animate().alpha(1f).setDuration(220).start();
                } else {
                    ind.animate().alpha(0f).setDuration(120).withEndAction(() -> ind.setVisibility(View.INVISIBLE)).start();
                }
                if (icons[i] != null) {
                    icons[i].setTextColor(i == idx ? Ui.accent() : Ui.navIdle());
                    icons[i].animate().scaleX(i == idx ? 1.12f : 1f)
                            .scaleY(i == idx ? 1.12f : 1f).setDuration(170).start();
                }
            }
        }
    }

    /**
     * Tab 0 scrolls to the top, 1 and 2 scroll to their sections, and any other index opens the
     * menu.
     */
    private void navAction(int idx) {
        try {
            if (idx == 0) {
                if (rootScroll != null) rootScroll.post(() -> rootScroll.smoothScrollTo(0, 0));
            } else if (idx == 1) {
                scrollToSection(R.id.secInbox);
            } else if (idx == 2) {
                scrollToSection(R.id.secSwitch);
            } else {
                Menu.open(this);
            }
        } catch (Exception ignored) {}
    }

    /**
     * The scroll is posted so that it runs after layout, when getTop is measured. The 12-pixel gap
     * is clamped at 0: a section whose top is at 8 scrolls to max(0, -4) = 0.
     */
    private void scrollToSection(int id) {
        try {
            if (rootScroll == null) return;
            rootScroll.post(() -> {
                try {
                    View target = findViewById(id);
                    if (target == null) return;
                    rootScroll.smoothScrollTo(0, Math.max(0, target.getTop() - 12));
                } catch (Exception ignored) {}
            });
        } catch (Exception ignored) {}
    }

    /**
     * Reads the colour from the theme attribute oxText and returns the fixed constant only if
     * resolving the attribute throws.
     */
    private int resolveText() {
        try {
            TypedValue tv = new TypedValue();
            getTheme().resolveAttribute(R.attr.oxText, tv, true);
            return tv.data;
        } catch (Exception e) { return 0xFF1B1730; }
    }

    /**
     * Fetches /api/status once on a worker thread and copies the domain names into a local list,
     * so the shared list is only touched in the posted block. If the call fails or has no
     * "domains" array, only the random entry stays.
     */
    private void loadDomains() {
        new Thread(() -> {
            try {
                JSONObject j = new JSONObject(ApiClient.get("/api/status"));
                JSONArray a = j.optJSONArray("domains");
                if (a != null) {
                    List<String> got = new ArrayList<>();
                    for (int i = 0; i < a.length(); i++) got.add(a.getString(i));
                    // The list is changed on the UI thread only, where the spinner reads it.
                    ui.post(() -> { domains.addAll(got); ((ArrayAdapter) domainBox.getAdapter()).notifyDataSetChanged(); });
                }
            } catch (Exception ignored) {}
        }).start();
    }

    /**
     * The name and domain are read on the main thread before the worker starts. Position 0 sends
     * an empty domain. getString throws when the response has no "address", which leads to the
     * error dialog, while expires_at defaults to 0. History and Prefs are written on the worker
     * thread before the UI update, and lastMsgId -1 makes the first fetch for the new address a
     * silent baseline.
     */
    private void createInbox() {
        showCreateLoading();
        String nm = nameBox.getText().toString().trim();
        String dm = domainBox.getSelectedItemPosition() == 0 ? "" : String.valueOf(domainBox.getSelectedItem());
        new Thread(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("custom", nm);
                body.put("domain", dm);
                JSONObject j = new JSONObject(ApiClient.post("/api/inbox", body.toString()));
                String addr = j.getString("address");
                long exp = j.optLong("expires_at", 0);
                addHistory(addr, exp);
                Prefs.setAddress(addr);
                Prefs.setExpiresAt(exp);
                Prefs.setLastMsgId(-1);
                DeviceReg.register(this);
                ui.post(() -> {
                    hideCreateLoading();
                    activeCard.setVisibility(View.VISIBLE);
                    addrText.setText(addr);
                    nameBox.setText("");
                    mails.clear(); adapter.notifyDataSetChanged();
                    Toast.makeText(this, getString(R.string.toast_inbox_ready), Toast.LENGTH_SHORT).show();
                    renderHistory();
                    loadMessages();
                    startPolling();
                    startService();
                    pushState();
                });
            } catch (Exception e) {
                ui.post(() -> {
                    hideCreateLoading();
                    // A null exception message falls back to the network error text. The same text
                    // is passed to the support screen as a prefill, and it is shown as a toast if
                    // the dialog cannot be built.
                    String em = e.getMessage() == null ? getString(R.string.err_network) : e.getMessage();
                    try {
                        new android.app.AlertDialog.Builder(this)
                                .setTitle(R.string.support_error_title)
                                .setMessage(em)
                                .setPositiveButton(R.string.support_contact, (d, w) -> {
                                    try {
                                        Intent si = new Intent(this, SupportActivity.class);
                                        si.putExtra("prefill", getString(R.string.support_prefill_error, em));
                                        startActivity(si);
                                    } catch (Exception ignored) {}
                                })
                                .setNegativeButton(getString(R.string.dlg_dismiss), (d, w) -> {})
                                .show();
                    } catch (Exception ee) {
                        Toast.makeText(this, em, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    // --- saved addresses history ---
    private void addHistory(String addr, long exp) {
        // The new entry goes first and older entries follow in their order, skipping any with the
        // same address and stopping at 20 in total. Re-adding y to [x, y] gives [y, x]. If the
        // stored history cannot be parsed, it is left unchanged.
        try {
            JSONArray a = new JSONArray(Prefs.history());
            JSONArray out = new JSONArray();
            JSONObject o = new JSONObject(); o.put("a", addr); o.put("e", exp);
            out.put(o);
            for (int i = 0; i < a.length(); i++) {
                JSONObject x = a.getJSONObject(i);
                if (!addr.equals(x.optString("a")) && out.length() < 20) out.put(x);
            }
            Prefs.setHistory(out.toString());
        } catch (Exception ignored) {}
    }

    /**
     * Keeps every entry whose "a" differs from addr; an address that is not in the list leaves the
     * history as it was.
     */
    private void removeHistory(String addr) {
        try {
            JSONArray a = new JSONArray(Prefs.history());
            JSONArray out = new JSONArray();
            for (int i = 0; i < a.length(); i++) {
                JSONObject x = a.getJSONObject(i);
                if (!addr.equals(x.optString("a"))) out.put(x);
            }
            Prefs.setHistory(out.toString());
        } catch (Exception ignored) {}
    }

    /**
     * Clears and rebuilds every row on each call. With show_history off, nothing is drawn and the
     * empty label is hidden. pushState runs at the end even when parsing fails, so the page's
     * saved list follows the stored history.
     */
    private void renderHistory() {
        historyBox.removeAllViews();
        if (!Config.flag("show_history", true)) {
            try { historyEmpty.setVisibility(View.GONE); } catch (Exception ignored) {}
            return;
        }
        try {
            JSONArray a = new JSONArray(Prefs.history());
            historyEmpty.setVisibility(a.length() == 0 ? View.VISIBLE : View.GONE);
            String cur = Prefs.address();
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                final String addr = o.optString("a");

                LinearLayout row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setBackgroundResource(R.drawable.bg_pill_row);
                row.setElevation(2f);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = 10; row.setLayoutParams(lp);
                row.setPadding(32, 30, 32, 30);

                TextView t = new TextView(this);
                // The active address is marked by appended text and a distinct colour; the
                // comparison uses the current Prefs address read once before the loop.
                t.setText(addr + (addr.equals(cur) ? "   \u25cf Active" : ""));
                t.setTextSize(14f);
                t.setTextColor(addr.equals(cur) ? 0xFF22C55E : resolveText());
                t.setTypeface(null, Typeface.BOLD);
                LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                t.setLayoutParams(tp);

                TextView del = new TextView(this);
                del.setText("\u2715"); del.setTextSize(16f); del.setTextColor(0xFF8B5CF6);
                del.setPadding(24, 0, 0, 0);
                // Removes the address only from the local history; unlike deleteActive it sends no
                // DELETE request. If it was the active address, the active state and the message
                // list are cleared before the rows are rebuilt.
                del.setOnClickListener(v -> {
                    removeHistory(addr);
                    if (addr.equals(Prefs.address())) {
                        Prefs.setAddress(""); Prefs.setLastMsgId(-1);
                        activeCard.setVisibility(View.GONE);
                        mails.clear(); adapter.notifyDataSetChanged();
                        emptyText.setVisibility(View.VISIBLE);
                    }
                    renderHistory();
                });

                row.addView(t); row.addView(del);
                // Makes this entry the active address with its stored expiry, resets lastMsgId so
                // the first fetch raises no banner, and restarts loading; switchAddress does the
                // same for the web page.
                row.setOnClickListener(v -> {
                    Prefs.setAddress(addr); Prefs.setExpiresAt(o.optLong("e", 0)); Prefs.setLastMsgId(-1);
                    activeCard.setVisibility(View.VISIBLE);
                    addrText.setText(addr);
                    mails.clear(); adapter.notifyDataSetChanged();
                    renderHistory();
                    loadMessages(); startPolling(); startService();
                });
                historyBox.addView(row);
            }
        } catch (Exception ignored) {}
        pushState();
    }

    /**
     * The inbox label is updated even for an empty address, and then nothing is fetched. The
     * worker builds the list and tracks the highest id with its Mail. The pill shows the total
     * message count. With lastMsgId -1 the highest id is only stored. Otherwise one banner is
     * raised for the newest mail whenever the highest id has grown: last 10 and fetched ids 9, 11,
     * 12 give a banner for 12 and last 12.
     */
    private void loadMessages() {
        String addr = Prefs.address();
        if (inboxAddr != null) inboxAddr.setText(addr);
        if (addr.isEmpty()) return;
        new Thread(() -> {
            try {
                JSONObject j = new JSONObject(ApiClient.get("/api/inbox/" + addr + "/messages"));
                JSONArray a = j.optJSONArray("messages");
                List<Mail> fresh = new ArrayList<>();
                int maxId = 0;
                Mail top = null;
                if (a != null) {
                    for (int i = 0; i < a.length(); i++) {
                        JSONObject o = a.getJSONObject(i);
                        Mail m = new Mail();
                        m.id = o.optInt("id");
                        m.sender = o.optString("sender");
                        m.subject = o.optString("subject");
                        m.receivedAt = o.optString("received_at");
                        m.otp = o.optString("otp");
                        m.service = o.optString("service");
                        fresh.add(m);
                        if (m.id > maxId) { maxId = m.id; top = m; }
                    }
                }
                final int newMaxId = maxId; final Mail topMail = top;
                ui.post(() -> {
                    // An answer for an address that is no longer active is dropped.
                    if (!addr.equals(Prefs.address())) return;
                    // The list is replaced, not merged, so messages removed on the server vanish
                    // here too.
                    mails.clear(); mails.addAll(fresh); adapter.notifyDataSetChanged();
                    emptyText.setVisibility(mails.isEmpty() ? View.VISIBLE : View.GONE);
                    if (newPill != null) {
                        int nn = mails.size();
                        newPill.setText(nn + " " + getString(R.string.new_suffix));
                        newPill.setVisibility(nn > 0 ? View.VISIBLE : View.GONE);
                    }
                    pushState();
                    // A notification target that arrived before its message was loaded is opened
                    // here once the message shows up.
                    openPendingMail();
                    // instant banner for newest email
                    int last = Prefs.lastMsgId();
                    if (last < 0) {
                        Prefs.setLastMsgId(newMaxId);
                    } else if (newMaxId > last) {
                        if (topMail != null) Notifier.mail(this, topMail.sender, topMail.subject, topMail.id, Prefs.address());
                        Prefs.setLastMsgId(newMaxId);
                    }
                });
            } catch (Exception ignored) {}
        }).start();
    }

    /**
     * Local removal goes ahead even if the DELETE request fails. The Prefs address is cleared on
     * the worker thread before the UI block runs, so a loadMessages answer that arrives later for
     * the old address is dropped.
     */
    private void deleteActive() {
        final String addr = Prefs.address();
        if (addr.isEmpty()) return;
        new Thread(() -> {
            try { ApiClient.delete("/api/inbox/" + addr); } catch (Exception ignored) {}
            removeHistory(addr);
            Prefs.setAddress(""); Prefs.setLastMsgId(-1);
            ui.post(() -> {
                activeCard.setVisibility(View.GONE);
                mails.clear(); adapter.notifyDataSetChanged();
                if (inboxAddr != null) inboxAddr.setText("");
                emptyText.setVisibility(View.VISIBLE);
                renderHistory();
                Toast.makeText(this, getString(R.string.toast_inbox_deleted), Toast.LENGTH_SHORT).show();
                pushState();
            });
        }).start();
    }

    /**
     * Does nothing while no address is active.
     */
    private void copyAddr() {
        String a = Prefs.address();
        if (a.isEmpty()) return;
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("address", a));
        Toast.makeText(this, R.string.copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Normally opens the reader from the Ads.interstitial callback; if that call throws, the
     * reader is opened directly, so the message still opens.
     */
    private void openMail(Mail m) {
        try {
            Ads.interstitial(this, () -> {
                try {
                    Intent i = new Intent(this, ReaderActivity.class);
                    i.putExtra("id", m.id);
                    startActivity(i);
                } catch (Exception ignored) {}
            });
        } catch (Exception e) {
            try {
                Intent i = new Intent(this, ReaderActivity.class);
                i.putExtra("id", m.id);
                startActivity(i);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Called after each switch of address and on resume; any failure to start the foreground
     * service is swallowed.
     */
    private void startService() {
        try { startForegroundService(new Intent(this, MailService.class)); } catch (Exception ignored) {}
    }

    /**
     * The first run comes 60 seconds after the start, because callers load messages themselves
     * right away. Each run reloads, updates the countdown and schedules itself again. The null
     * check makes repeated calls from onCreate, onResume and address switches share one loop.
     */
    private void startPolling() {
        if (pollTask != null) return;
        pollTask = new Runnable() {
            @Override public void run() { loadMessages(); tick(); poll.postDelayed(this, 60000); }
        };
        poll.postDelayed(pollTask, 60000);
    }

    private void stopPolling() {
        // Nulling the task lets the next startPolling create a fresh loop.
        if (pollTask != null) { try { poll.removeCallbacks(pollTask); } catch (Exception ignored) {} pollTask = null; }
    }

    /**
     * expiresAt is in epoch seconds, and the remaining time is split into hours, minutes and
     * seconds: 3725 left shows 1h 2m 5s, and a past expiry shows 0h 0m 0s. It only runs on poll
     * ticks, so the text changes once a minute.
     */
    private void tick() {
        long exp = Prefs.expiresAt();
        if (exp <= 0) { countdownText.setText(""); return; }
        long left = exp - System.currentTimeMillis() / 1000;
        if (left < 0) left = 0;
        countdownText.setText(getString(R.string.expires_in) + "  " + (left / 3600) + "h " + ((left % 3600) / 60) + "m " + (left % 60) + "s");
        pushState();
    }
    /**
     * Wraps createBtn in a FrameLayout at the same child index and with the button's old layout
     * params, then stacks a centred spinner image over the button. The non-null createSpin marks
     * the work as done, so it happens only once; a button without a parent is left as it is.
     */
    private void setupCreateLoading() {
        try {
            if (createSpin != null) return;
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.drawable.ox_spinner);
            // 22 dp converted to pixels: at density 3 this is 66.
            int sz = (int) (22 * getResources().getDisplayMetrics().density);
            iv.setLayoutParams(new FrameLayout.LayoutParams(sz, sz, Gravity.CENTER));
            iv.setVisibility(View.GONE);
            ViewGroup parent = (ViewGroup) createBtn.getParent();
            if (parent == null) return;
            int idx = parent.indexOfChild(createBtn);
            ViewGroup.LayoutParams blp = createBtn.getLayoutParams();
            FrameLayout holder = new FrameLayout(this);
            holder.setLayoutParams(blp);
            createBtn.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.removeView(createBtn);
            holder.addView(createBtn);
            holder.addView(iv);
            parent.addView(holder, idx);
            createSpin = iv;
        } catch (Exception ignored) {}
    }

    /**
     * Disables the button and blanks its label so the spinner shows alone. The spinner fades in
     * only if it is hidden, and a new endless 800 ms rotation about its centre starts on each
     * call.
     */
    private void showCreateLoading() {
        try {
            if (createSpin == null) setupCreateLoading();
            if (createSpin == null) return;
            createLoading = true;
            createBtn.setEnabled(false);
            createBtn.setText("");
            if (createSpin.getVisibility() != View.VISIBLE) {
                createSpin.setVisibility(View.VISIBLE);
                createSpin.setAlpha(0f);
                createSpin.animate().alpha(1f).setDuration(200).start();
            }
            android.view.animation.RotateAnimation ra = new android.view.animation.RotateAnimation(
                    0f, 360f,
                    android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
                    android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(800);
            ra.setInterpolator(new android.view.animation.LinearInterpolator());
            ra.setRepeatCount(android.view.animation.Animation.INFINITE);
            createSpin.startAnimation(ra);
        } catch (Exception ignored) {}
    }

    /**
     * The label comes from the remote config key create_label, with the resource text as fallback.
     * The spinner fades out and only then stops rotating and is set GONE.
     */
    private void hideCreateLoading() {
        try {
            createLoading = false;
            createBtn.setEnabled(true);
            createBtn.setText(Config.appStr("create_label", getString(R.string.create_inbox)));
            if (createSpin != null && createSpin.getVisibility() == View.VISIBLE) {
                createSpin.animate().alpha(0f).setDuration(200)
                        .withEndAction(() -> {
                            try { createSpin.clearAnimation(); createSpin.setVisibility(View.GONE); } catch (Exception ignored) {}
                        }).start();
            }
        } catch (Exception ignored) {}
    }


    /**
     * Each return to the foreground runs the notification gate again, refreshes feature flags,
     * registers this screen for onPush, retries a pending notification target, and resumes loading
     * only when an address card is showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MailService.appForeground = true;
        enforceNotify();
        Config.refreshFeature(this, this::applyFeatureUI);
        applyFeatureUI();
        Ui.apply(this);
        live = this;
        pushState();
        openPendingMail();
        if (activeCard != null && activeCard.getVisibility() == View.VISIBLE) {
            loadMessages();
            startPolling();
            startService();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // live is cleared before polling stops so that onPush ignores a screen that is no longer
        // in front.
        live = null;
        MailService.appForeground = false;
        stopPolling();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MailService.appForeground = false;
        // Runs again after onPause has already stopped polling; stopPolling does nothing when no
        // task is set.
        stopPolling();
    }

    /**
     * Every flag defaults to true when the config has no value, each view is null-checked, and the
     * state is pushed at the end so the page sees the same flags.
     */
    private void applyFeatureUI() {
        try {
            boolean showFeat = Config.flag("show_features", true);
            int fv = showFeat ? View.VISIBLE : View.GONE;
            View fb = findViewById(R.id.featuresBox); if (fb != null) fb.setVisibility(fv);
            View ft = findViewById(R.id.secFeatures); if (ft != null) ft.setVisibility(fv);
            View fs = findViewById(R.id.secFeaturesSub); if (fs != null) fs.setVisibility(fv);

            boolean showSwitch = Config.flag("show_switch", true);
            View sw = findViewById(R.id.secSwitch); if (sw != null) sw.setVisibility(showSwitch ? View.VISIBLE : View.GONE);
            View cs = findViewById(R.id.secChoose); if (cs != null) cs.setVisibility(showSwitch ? View.VISIBLE : View.GONE);
            // historyEmpty follows show_switch here, and shows only while no saved address is
            // listed (historyBox is still null on the call from onCreate).
            View hb = findViewById(R.id.historyEmpty); if (hb != null) hb.setVisibility(showSwitch && (historyBox == null || historyBox.getChildCount() == 0) ? View.VISIBLE : View.GONE);

            View hero = findViewById(R.id.heroBox);
            if (hero != null) hero.setVisibility(Config.flag("show_hero", true) ? View.VISIBLE : View.GONE);

            if (emptyText != null) Ui.setEmptyText(this);
        } catch (Exception ignored) {}
        pushState();
    }

    /**
     * JavaScript and DOM storage are enabled for the local page, while file and content access and
     * zoom are turned off. Each navigation goes through openExternal: true sends the link to
     * another app and keeps the page in place, and false lets the WebView load it. onPageFinished
     * pushes the first snapshot, and the bridge is exposed to the page as OffexNative.
     */
    private void setupWebUi() {
        try {
            webUi = findViewById(R.id.webUi);
            if (webUi == null) return;
            android.webkit.WebSettings ws = webUi.getSettings();
            ws.setJavaScriptEnabled(true);
            ws.setDomStorageEnabled(true);
            ws.setAllowFileAccess(false);
            ws.setAllowContentAccess(false);
            ws.setSupportZoom(false);
            ws.setBuiltInZoomControls(false);
            ws.setDisplayZoomControls(false);
            webUi.setBackgroundColor(0xFF020A27);
            webUi.setVerticalScrollBarEnabled(false);
            webUi.setHorizontalScrollBarEnabled(false);
            webUi.setOverScrollMode(View.OVER_SCROLL_NEVER);
            webUi.setWebViewClient(new android.webkit.WebViewClient() {
                @Override public boolean shouldOverrideUrlLoading(WebView v,
                        android.webkit.WebResourceRequest r) {
                    try { return openExternal(r.getUrl().toString()); } catch (Exception e) { return false; }
                }
                @SuppressWarnings("deprecation")
                @Override public boolean shouldOverrideUrlLoading(WebView v, String url) {
                    return openExternal(url);
                }
                @Override public void onPageFinished(WebView v, String url) { pushState(); }
            });
            webUi.setWebChromeClient(new android.webkit.WebChromeClient() {
                @Override public boolean onConsoleMessage(android.webkit.ConsoleMessage m) {
                    // Returning true marks the console message as handled after it is written to
                    // the log.
                    try { android.util.Log.i("OffexUI", m.message() + " @" + m.lineNumber()); } catch (Exception ignored) {}
                    return true;
                }
            });
            webUi.addJavascriptInterface(new OffexBridge(), "OffexNative");
            webUi.loadUrl("file:///android_asset/offex_ui.html");
        } catch (Exception ignored) {}
    }

    private boolean openExternal(String url) {
        if (url == null) return false;
        try {
            String u = url.trim();
            if (u.startsWith("file://") || u.startsWith("about:") || u.startsWith("javascript:") || u.startsWith("data:")) return false;
            if (u.startsWith("http://") || u.startsWith("https://") || u.startsWith("mailto:") || u.startsWith("tel:")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(u));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Each key is looked up as a string resource by name; a key with no resource (id 0) is left
     * out of the object.
     */
    private JSONObject buildStrings() {
        JSONObject t = new JSONObject();
        try {
            String[] keys = {"app_name","tagline","your_address","live","copy","refresh","delete",
                "create_new_email","create_sub","hint_name","domain_random","create_inbox",
                "inbox_title","new_suffix","switch_title","choose_email","view_all","active_label","features_title",
                "features_sub",
                "feat1_t","feat1_d","feat2_t","feat2_d","feat3_t","feat3_d",
                "feat4_t","feat4_d","feat5_t","feat5_d","feat6_t","feat6_d",
                "nav_email","nav_inbox","nav_switch","nav_more",
                "no_messages","expires_in","message_label"};
            for (int i = 0; i < keys.length; i++) {
                int rid = getResources().getIdentifier(keys[i], "string", getPackageName());
                if (rid != 0) t.put(keys[i], getString(rid));
            }
        } catch (Exception e) { }
        return t;
    }

    /**
     * Builds the whole snapshot the page renders. expires_in uses the same clamped seconds as
     * tick, live is true whenever an address is set, and new_count is simply the size of mails.
     * The banner is on only when both the appearance flag and the show_banner app flag are true.
     * An exception part-way through returns the fields added so far.
     */
    private String buildState() {
        JSONObject s = new JSONObject();
        try {
            String addr = Prefs.address();
            s.put("address", addr);
            long exp = Prefs.expiresAt();
            long left = 0; if (exp > 0) { left = exp - System.currentTimeMillis() / 1000; if (left < 0) left = 0; }
            s.put("expires_in", left);
            s.put("live", !addr.isEmpty());
            JSONArray ms = new JSONArray();
            for (int i = 0; i < mails.size(); i++) {
                Mail m = mails.get(i);
                JSONObject o = new JSONObject();
                o.put("id", m.id);
                o.put("sender", m.sender == null ? "" : m.sender);
                o.put("subject", m.subject == null ? "" : m.subject);
                o.put("otp", m.otp == null ? "" : m.otp);
                o.put("service", m.service == null ? "" : m.service);
                o.put("time", m.receivedAt == null ? "" : m.receivedAt);
                ms.put(o);
            }
            s.put("messages", ms);
            s.put("new_count", mails.size());

            JSONArray saved = new JSONArray();
            try {
                JSONArray a = new JSONArray(Prefs.history());
                String cur = Prefs.address();
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.getJSONObject(i);
                    String ad = o.optString("a");
                    JSONObject r = new JSONObject();
                    r.put("address", ad);
                    r.put("active", ad.equals(cur));
                    saved.put(r);
                }
            } catch (Exception ignored) {}
            s.put("saved", saved);

            JSONArray dom = new JSONArray();
            for (int i = 0; i < domains.size(); i++) dom.put(domains.get(i));
            s.put("domains", dom);
            s.put("chosen_domain", pickedDomain == null ? "" : pickedDomain);

            JSONObject fl = new JSONObject();
            fl.put("show_features", Config.flag("show_features", true));
            fl.put("show_switch", Config.flag("show_switch", true));
            fl.put("show_hero", Config.flag("show_hero", true));
            fl.put("show_history", Config.flag("show_history", true));
            fl.put("show_otp_card", Config.flag("show_otp_card", true));
            s.put("flags", fl);

            JSONObject banner = new JSONObject();
            try {
                JSONObject ap = Config.appearance();
                banner.put("on", ap.optBoolean("banner_on", false) && Config.appFlag("show_banner", true));
                banner.put("text", ap.optString("banner_text", ""));
                banner.put("url", ap.optString("banner_url", ""));
            } catch (Exception ignored) {}
            s.put("banner", banner);

            JSONObject ann = new JSONObject();
            try {
                JSONObject an = Config.json.optJSONObject("announcement");
                ann.put("on", an != null && an.optBoolean("on"));
                ann.put("text", an != null ? an.optString("text") : "");
            } catch (Exception ignored) {}
            s.put("announcement", ann);

            s.put("appearance", Config.appearance());
            s.put("strings", buildStrings());
            s.put("version", SupportActivity.VERSION);
            s.put("lang", LocaleHelper.current(this));
        } catch (Exception ignored) {}
        return s.toString();
    }

    /**
     * Always builds on the UI thread, since it reads mails and the resources. It keeps the copy
     * for getState and passes the JSON as a literal to window.OffexUI.render; the && guard skips
     * the call until the page has defined that object.
     */
    private void pushState() {
        try {
            runOnUiThread(() -> {
                try {
                    stateJson = buildState();
                    if (webUi != null) {
                        webUi.evaluateJavascript("window.OffexUI&&window.OffexUI.render(" + stateJson + ");", null);
                    }
                } catch (Exception ignored) {}
            });
        } catch (Exception ignored) {}
    }

    /**
     * pickedDomain is stored even when empty. A domain that is not in the list selects index 0,
     * the random entry, so createInbox then sends an empty domain.
     */
    private void selectDomain(String domain) {
        try {
            pickedDomain = (domain == null) ? "" : domain;
            if (domain == null || domain.isEmpty()) return;
            if (domainBox == null) return;
            int idx = 0;
            for (int i = 0; i < domains.size(); i++) {
                if (domains.get(i).equals(domain)) { idx = i; break; }
            }
            domainBox.setSelection(idx);
        } catch (Exception ignored) {}
    }

    /**
     * The list is copied to an array because the dialog's callback uses an index into it; a choice
     * sets the spinner and refreshes the page.
     */
    private void showDomainPicker() {
        try {
            if (domains.isEmpty()) return;
            String[] items = new String[domains.size()];
            for (int i = 0; i < domains.size(); i++) items[i] = domains.get(i);
            new android.app.AlertDialog.Builder(this)
                    .setTitle(R.string.choose_domain)
                    .setItems(items, (d, w) -> { selectDomain(items[w]); pushState(); })
                    .show();
        } catch (Exception ignored) {}
    }

    private void confirmDelete() {
        try {
            String addr = Prefs.address();
            if (addr.isEmpty()) return;
            // The message shows the address, and only the positive button calls deleteActive.
            new android.app.AlertDialog.Builder(this)
                    .setTitle(R.string.delete)
                    .setMessage(getString(R.string.confirm_delete_msg, addr))
                    .setPositiveButton(R.string.delete, (d, w) -> deleteActive())
                    .setNegativeButton(R.string.cancel, (d, w) -> {})
                    .show();
        } catch (Exception ignored) {}
    }

    /**
     * Same switch as a tap on a history row, but the expiry is looked up in the stored history and
     * is 0 when the address is not found.
     */
    private void switchAddress(String addr) {
        try {
            if (addr == null || addr.isEmpty()) return;
            long exp = 0;
            try {
                JSONArray a = new JSONArray(Prefs.history());
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.getJSONObject(i);
                    if (addr.equals(o.optString("a"))) { exp = o.optLong("e", 0); break; }
                }
            } catch (Exception ignored) {}
            Prefs.setAddress(addr); Prefs.setExpiresAt(exp); Prefs.setLastMsgId(-1);
            activeCard.setVisibility(View.VISIBLE);
            addrText.setText(addr);
            mails.clear(); adapter.notifyDataSetChanged();
            renderHistory();
            loadMessages(); startPolling(); startService();
        } catch (Exception ignored) {}
    }

    /**
     * Mirrors the history row's delete button: the address is removed only locally, and the active
     * state is cleared if it was active.
     */
    private void deleteSavedAddress(String addr) {
        try {
            if (addr == null || addr.isEmpty()) return;
            removeHistory(addr);
            if (addr.equals(Prefs.address())) {
                Prefs.setAddress(""); Prefs.setLastMsgId(-1);
                activeCard.setVisibility(View.GONE);
                mails.clear(); adapter.notifyDataSetChanged();
                emptyText.setVisibility(View.VISIBLE);
            }
            renderHistory();
        } catch (Exception ignored) {}
    }

    /**
     * Maps the page's tab names to navAction indices, with any unknown name going to the top; the
     * native tab highlight is not changed.
     */
    private void navFromWeb(String which) {
        try {
            if ("inbox".equals(which)) navAction(1);
            else if ("switch".equals(which)) navAction(2);
            else if ("more".equals(which)) navAction(3);
            else navAction(0);
        } catch (Exception ignored) {}
    }

    /**
     * Reads live once into a local so that onPause nulling the field cannot break the call, then
     * does the reload on the UI thread of that screen.
     */
    static void onPush() {
        final MainActivity a = live;
        if (a == null) return;
        a.runOnUiThread(() -> {
            try { a.loadMessages(); a.pushState(); } catch (Exception ignored) {}
        });
    }

    /**
     * WebView calls these methods on a background thread, so each posts its work to the UI thread,
     * except log and getState, which touch no views.
     */
    public class OffexBridge {
        @JavascriptInterface public void createInbox(final String name, final String domain) {
            runOnUiThread(() -> {
                // Fills the name box and domain spinner first, because createInbox reads both from
                // there, then follows the same path as the native button.
                try { nameBox.setText(name == null ? "" : name); selectDomain(domain); showCreateLoading(); Ads.rewarded(MainActivity.this, MainActivity.this::createInbox); } catch (Exception ignored) {}
            });
        }
        @JavascriptInterface public void refresh() {
            runOnUiThread(() -> { try { loadMessages(); pushState(); } catch (Exception ignored) {} });
        }
        @JavascriptInterface public void deleteInbox() {
            runOnUiThread(() -> { try { deleteActive(); } catch (Exception ignored) {} });
        }
        @JavascriptInterface public void copyAddress() {
            runOnUiThread(() -> { try { copyAddr(); } catch (Exception ignored) {} });
        }
        @JavascriptInterface public void openMessage(final String id) {
            runOnUiThread(() -> {
                // An id that cannot be parsed becomes 0; a message is opened only if one with that
                // id is among the loaded mails.
                int mid = 0; try { mid = Integer.parseInt(id); } catch (Exception ignored) {}
                Mail found = null;
                try {
                    for (int i = 0; i < mails.size(); i++) {
                        if (mails.get(i).id == mid) { found = mails.get(i); break; }
                    }
                    if (found != null) openMail(found);
                } catch (Exception ignored) {}
            });
        }
        @JavascriptInterface public void switchTo(final String address) {
            runOnUiThread(() -> { try { switchAddress(address); } catch (Exception ignored) {} });
        }
        @JavascriptInterface public void deleteSaved(final String address) {
            runOnUiThread(() -> { try { deleteSavedAddress(address); } catch (Exception ignored) {} });
        }
        @JavascriptInterface public void openSettings() {
            runOnUiThread(() -> { try { Menu.open(MainActivity.this); } catch (Exception ignored) {} });
        }
        @JavascriptInterface public void openMore() {
            runOnUiThread(() -> { try { Menu.open(MainActivity.this); } catch (Exception ignored) {} });
        }
        @JavascriptInterface public void pickDomain() {
            runOnUiThread(() -> { try { showDomainPicker(); } catch (Exception ignored) {} });
        }
        @JavascriptInterface public void nav(String which) {
            runOnUiThread(() -> { try { navFromWeb(which); } catch (Exception ignored) {} });
        }
        @JavascriptInterface public void openLink(String url) {
            runOnUiThread(() -> { try { openExternal(url); } catch (Exception ignored) {} });
        }
        @JavascriptInterface public void log(String msg) {
            try { android.util.Log.i("OffexUI", msg == null ? "" : msg); } catch (Exception ignored) {}
        }
        /**
         * Returns the last snapshot built by pushState without building a new one.
         */
        @JavascriptInterface public String getState() { return stateJson; }
    }
}
