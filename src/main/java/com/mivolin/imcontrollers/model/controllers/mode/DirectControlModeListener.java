/*
 * Callback that DirectControlMode invokes with the new mode whenever its mode actually changes.
 */
package com.mivolin.imcontrollers.model.controllers.mode;

public interface DirectControlModeListener {
    void onDirectControlModeChanged(ModeType type);
}
