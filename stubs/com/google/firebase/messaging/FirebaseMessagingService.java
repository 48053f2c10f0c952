// Stand-in for Firebase Cloud Messaging (a push service, not rebuilt here).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** What delivers a push calls onMessageReceived; a new token arrives through onNewToken. */
public class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {}
    public void onMessageReceived(RemoteMessage msg) {}
    @Override public IBinder onBind(Intent i) { return null; }
}
