package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for FirebaseApp of the Firebase SDK, written for this project: the cloud services are
 * not reachable from this build, so there is nothing to set up.
 */
public class FirebaseApp {

    private static FirebaseApp sInstance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseApp();
        }
        return sInstance;
    }
}
