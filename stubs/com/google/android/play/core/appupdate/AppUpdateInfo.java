package com.google.android.play.core.appupdate;

/**
 * Stand-in for AppUpdateInfo of the Play Core library, written for this project: what the store
 * answered about a newer version of the app.
 */
public class AppUpdateInfo {

    private final int mUpdateAvailability;
    private final int mAvailableVersionCode;

    public AppUpdateInfo(int updateAvailability, int availableVersionCode) {
        mUpdateAvailability = updateAvailability;
        mAvailableVersionCode = availableVersionCode;
    }

    public int updateAvailability() {
        return mUpdateAvailability;
    }

    public int availableVersionCode() {
        return mAvailableVersionCode;
    }
}
