package com.mivolin.imcontrollers.model.app;

/**
 * AppStateListener interface is implemented by all those objects, which
 * depend on the current state of the application.
 */

public interface AppStateListener {
    /**
     * The onStateChanged method is called upon notifying of application state changes
     * @param newState - the parameter with the new value of the AppState type
     */
    void onStateChanged(AppState newState);
}
