/*
 * Registers this device for push delivery. register asks the messaging library for the current
 * token asynchronously and hands a successful, non-null result to send. send posts the token, the
 * stored address and the platform to the device endpoint on a new background thread. Every failure
 * is swallowed, so callers get neither a result nor an error.
 */
package online.zentevan.app;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

public class DeviceReg {

    // Fetch the FCM token and register it + the address, so the server can
    // push new-mail notifications for this address. Silent, best-effort.
    public static void register(final Context ctx) {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        public void onComplete(Task<String> task) {
                            try {
                                // A failed task or null token sends nothing here; send is also
                                // reached from FcmService.onNewToken when the library issues a
                                // token.
                                if (task.isSuccessful() && task.getResult() != null) {
                                    send(ctx, task.getResult());
                                }
                            } catch (Exception ignored) {}
                        }
                    });
        } catch (Exception ignored) {}
    }

    public static void send(final Context ctx, final String tok) {
        // Null or blank tokens are dropped before any thread starts.
        if (tok == null || tok.trim().isEmpty()) return;
        // The request runs on its own thread so the network call stays off the caller's thread,
        // which can be the main thread when called from the completion listener.
        new Thread(() -> {
            try {
                JSONObject b = new JSONObject();
                b.put("token", tok);
                b.put("address", Prefs.address());
                b.put("platform", "android");
                ApiClient.post("/api/device", b.toString());
            } catch (Exception ignored) {}
        }).start();
    }
}
