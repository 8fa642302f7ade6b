package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for FirebaseInstanceId of the Firebase SDK, written for this project: the token is made
 * on this machine (a random UUID) and kept for the life of the process.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private final String mToken = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }
}
