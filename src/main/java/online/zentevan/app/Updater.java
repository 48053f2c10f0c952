/*
 * Downloads an update archive through the system DownloadManager and drives its install from the
 * calling activity. start enqueues the download, shows a dialog that cannot be cancelled, and
 * polls the download row on the main thread every 700 ms, updating the bar from the byte counts.
 * On success, isOwnPackage checks the archive's package name against this app. install then hands
 * the archive to the system installer, or first asks the user to allow installs from this app. A
 * failed download, a mismatched package or a vanished row closes the dialog and ends the polling.
 */
package online.zentevan.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class Updater {
    /** In-app updater.
     *  Uses Android's DownloadManager to fetch the APK, shows the progress in a
     *  dialog, then hands the finished APK to the system installer. Routes the
     *  user to the "install unknown apps" screen if that permission is missing. */
    public static void start(final Activity a, String url) {
        // Null or blank URLs return before anything is enqueued or shown.
        if (url == null || url.trim().isEmpty()) return;
        try {
            final DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
            // Without the download service nothing starts and no message is shown.
            if (dm == null) return;
            DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url.trim()));
            req.setTitle(a.getString(R.string.updater_title));
            req.setDescription(a.getString(R.string.updater_desc));
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            req.setMimeType("application/vnd.android.package-archive");
            // Saved under the app's own external files directory with a fixed file name.
            req.setDestinationInExternalFilesDir(a, Environment.DIRECTORY_DOWNLOADS, "OffexMail-update.apk");
            // The returned id is the only handle the poll uses to find this download.
            final long id = dm.enqueue(req);

            // In-app progress dialog; the bar stays indeterminate until the total size is known
            final ProgressBar bar = new ProgressBar(a, null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(100); bar.setIndeterminate(true);
            final TextView pct = new TextView(a); pct.setText(a.getString(R.string.updater_starting));
            pct.setTextColor(Color.parseColor("#5C5875")); pct.setPadding(0, 8, 0, 22);
            LinearLayout box = new LinearLayout(a); box.setOrientation(LinearLayout.VERTICAL);
            box.setPadding(52, 44, 52, 28); box.addView(pct);
            box.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Not cancelable, so the dialog stays open until the poll dismisses it.
            final AlertDialog dlg = new AlertDialog.Builder(a)
                    .setTitle(a.getString(R.string.updater_downloading_title)).setView(box).setCancelable(false).create();
            dlg.show();

            // The poll runs on the main looper, so it can update the bar, the text and the dialog
            // directly.
            final Handler h = new Handler(Looper.getMainLooper());
            final Runnable poll = new Runnable() { @Override public void run() {
                Cursor c = null;
                try {
                    c = dm.query(new DownloadManager.Query().setFilterById(id));
                    if (c != null && c.moveToFirst()) {
                        int st = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        long done = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        // Computed in long before the int cast; for example, 3,500,000 of
                        // 7,000,000 bytes gives 50, and the result is then clamped to 0..100.
                        if (total > 0) { bar.setIndeterminate(false); int p = (int)(done * 100 / total);
                            if (p < 0) p = 0; if (p > 100) p = 100; bar.setProgress(p);
                            pct.setText(a.getString(R.string.updater_progress, p)); }
                        // Each finishing branch returns before the postDelayed at the end, which
                        // is what stops the polling; the finally block still closes the cursor.
                        if (st == DownloadManager.STATUS_SUCCESSFUL) {
                            try { dlg.dismiss(); } catch (Exception e) {}
                            String local = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            // A download whose package does not match, or cannot be read, shows
                            // the failure toast and is not installed.
                            if (!isOwnPackage(a, local)) {
                                Toast.makeText(a, a.getString(R.string.updater_failed), Toast.LENGTH_LONG).show(); return;
                            }
                            // The installer is given the DownloadManager content URI for the
                            // download, not the file path.
                            install(a, dm.getUriForDownloadedFile(id)); return;
                        } else if (st == DownloadManager.STATUS_FAILED) {
                            try { dlg.dismiss(); } catch (Exception e) {}
                            Toast.makeText(a, a.getString(R.string.updater_failed), Toast.LENGTH_LONG).show(); return;
                        }
                    } else if (c != null) {
                        // No row: the download was cancelled or removed, so the dialog closes.
                        try { dlg.dismiss(); } catch (Exception e) {} return;
                    }
                } catch (Exception e) {} finally { if (c != null) c.close(); }
                // Also reached when the query throws or returns no cursor, so polling continues
                // in those cases.
                h.postDelayed(this, 700); // poll until finished
            }};
            // The first check runs 700 ms after the download is enqueued.
            h.postDelayed(poll, 700);
        } catch (Exception e) { Toast.makeText(a, a.getString(R.string.updater_failed), Toast.LENGTH_LONG).show(); }
    }

    /** True when the downloaded archive is an update of this app's own package. */
    private static boolean isOwnPackage(Activity a, String localUri) {
        try {
            if (localUri == null) return false;
            // getPackageArchiveInfo needs a file path, so the URI is reduced to its path; any
            // parse failure counts as a mismatch.
            String path = Uri.parse(localUri).getPath();
            if (path == null) return false;
            PackageInfo pi = a.getPackageManager().getPackageArchiveInfo(path, 0);
            // Matches when the archive declares the same package name as the running app.
            return pi != null && a.getPackageName().equals(pi.packageName);
        } catch (Exception e) { return false; }
    }

    private static void install(final Activity a, Uri apk) {
        try {
            // From Android O onward, installing needs the per-app unknown-sources permission;
            // without it this shows a dialog and returns without launching the installer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !a.getPackageManager().canRequestPackageInstalls()) {
                // Send them to "allow install from this app" first
                new AlertDialog.Builder(a)
                    .setTitle(a.getString(R.string.allow_install_title))
                    .setMessage(a.getString(R.string.allow_install_body))
                    .setPositiveButton(a.getString(R.string.open_settings), (d, w) -> {
                        try {
                            // The package: URI opens the settings page for this app in particular.
                            Intent i = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + a.getPackageName()));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); a.startActivity(i);
                        } catch (Exception e) {}
                    })
                    .setNegativeButton(a.getString(R.string.dlg_later), (d, w) -> {}).show();
                return;
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(apk, "application/vnd.android.package-archive");
            // Lets the installer read the content URI it is handed.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Starts the installer in its own task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            a.startActivity(i);
        } catch (Exception e) { /* silent-accept */ }
    }
}
