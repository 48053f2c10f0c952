// Stand-in for Firebase Cloud Messaging (a push service, not rebuilt here).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    /** One token for the life of the process, as a device keeps its token. */
    private final String token = "stand-in-" + UUID.randomUUID();

    public static FirebaseMessaging getInstance() { return INSTANCE; }
    public Task<String> getToken() { return Tasks.forResult(token); }
}
