// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: no push server here, so the token task fails.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() { return instance; }

    public Task getToken() { return new Task(false, null); }
}
