package com.google.android.play.core.install.model;

/**
 * Stand-in for AppUpdateType of the Play Core library, written for this project.
 */
public final class AppUpdateType {
    public static final int IMMEDIATE = 1;

    private AppUpdateType() {
    }
}
