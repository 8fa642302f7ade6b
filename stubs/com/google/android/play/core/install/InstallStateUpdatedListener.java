package com.google.android.play.core.install;

/**
 * Stand-in for InstallStateUpdatedListener of the Play Core library, written for this project.
 */
public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
