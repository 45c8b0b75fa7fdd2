/*
 * Receives Firebase Cloud Messaging traffic and only logs it. onMessageReceived logs the sender
 * and, when there is a notification payload, its title and body. The static fetchToken asks
 * FirebaseMessaging for the current registration token and logs the outcome when the asynchronous
 * task completes. onNewToken logs each refreshed token. No message or token is stored.
 */
package org.ixvatec.violinpracticepartner.service;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessageHandlerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Data-only messages carry no notification payload, so only the sender is logged for them.
        if (message.getNotification() == null) {
            Log.d("FirebaseMessaging", "Firebase message received from " + message.getFrom());
            return;
        }
        Log.d("FirebaseMessaging", "Firebase message received from " + message.getFrom() + ": "
                + message.getNotification().getTitle() + " - "
                + message.getNotification().getBody());
    }

    public static void fetchToken() {
        // Returns at once; the listener runs later, when the token request completes. Being
        // static, it needs no service instance.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (!task.isSuccessful()) {
                            Log.w("FirebaseMessaging", "Failed to get Firebase instance ");
                        } else {
                            // Get new FCM registration token
                            String token = (String) task.getResult();

                            Log.d("FirebaseMessaging", "Firebase instance token is " + token);
                        }
                    }
                });

    }

    @Override
    public void onNewToken(String token) {
        Log.d("FirebaseMessaging", "New Firebase instance token was received " + token);
    }
}
