/*
 * Stand-in for Firebase's FirebaseMessagingService. The push itself comes from Google's servers,
 * which can't be had here; like the real service, this one is started with an intent carrying the
 * push as extras: "from", the notification's "title" and "body", and every other extra as data.
 * A push with neither title nor body is data-only: it has no notification part.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BODY = "body";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                if (!key.equals(EXTRA_FROM) && !key.equals(EXTRA_TITLE) && !key.equals(EXTRA_BODY)) {
                    data.put(key, String.valueOf(extras.get(key)));
                }
            }
            RemoteMessage.Notification notification = extras.containsKey(EXTRA_TITLE) || extras.containsKey(EXTRA_BODY)
                    ? new RemoteMessage.Notification(extras.getString(EXTRA_TITLE), extras.getString(EXTRA_BODY)) : null;
            // Always delivered here, whereas with the app in the background the real service shows
            // notification pushes itself.
            onMessageReceived(new RemoteMessage(extras.getString(EXTRA_FROM, ""), notification, data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
