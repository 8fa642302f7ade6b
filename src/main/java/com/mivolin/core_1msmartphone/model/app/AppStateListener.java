/*
 * Callback contract through which a listener receives each new AppState value.
 */
package com.mivolin.core_1msmartphone.model.app;

public interface AppStateListener {
    void onStateChanged(AppState state);
}
