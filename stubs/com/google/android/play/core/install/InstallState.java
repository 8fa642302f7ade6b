package com.google.android.play.core.install;

/**
 * Stand-in for InstallState of the Play Core library, written for this project: the state of an
 * update download/install; the store is not reachable here, so no install ever reports one.
 */
public class InstallState {
}
