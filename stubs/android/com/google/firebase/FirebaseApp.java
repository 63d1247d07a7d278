/*
 * Stand-in for Firebase's FirebaseApp: the push service itself is Google's and can't be had here.
 * It keeps the application context that FirebaseInstanceId works from.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * Replaces any earlier app and ignores options, whereas the real one throws if the default app
     * already exists.
     */
    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
