package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

/**
 * Stand-in for AppUpdateManager of the Play Core library, written for this project: the store is a
 * host this machine lacks, so every check answers "no update available" and no update flow starts.
 */
public class AppUpdateManager {

    AppUpdateManager() {
    }

    /** No install ever runs, so the listener is never told of a state. */
    public void registerListener(InstallStateUpdatedListener listener) {
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, 0));
    }

    /**
     * Returns false: an update flow starts only for an available update, and there never is one.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        return false;
    }
}
