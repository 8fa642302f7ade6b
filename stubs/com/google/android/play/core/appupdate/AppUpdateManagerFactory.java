package com.google.android.play.core.appupdate;

import android.content.Context;

/**
 * Stand-in for AppUpdateManagerFactory of the Play Core library, written for this project.
 */
public final class AppUpdateManagerFactory {

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
