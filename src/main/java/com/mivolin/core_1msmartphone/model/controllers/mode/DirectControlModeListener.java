/*
 * Callback that DirectControlMode invokes with the new type whenever its type changes.
 */
package com.mivolin.core_1msmartphone.model.controllers.mode;

public interface DirectControlModeListener {

    void onDirectControlModeChanged(ModeType type);

}
