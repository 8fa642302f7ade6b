/*
 * Holds the current direct-control mode, starting as Undefined, and tells one optional listener
 * when it changes.
 */
package com.mivolin.imcontrollers.model.controllers.mode;

public class DirectControlMode {

    private ModeType mType = ModeType.Undefined;
    private DirectControlModeListener mListener;

    // --------------------------------  GETTERS SETTERS ----------------------------------------------------------------------------

    public ModeType getType()  {
        return mType;
    }

    public void setType(ModeType type) {
        // Setting the same mode again does nothing, so the listener fires only on a real change;
        // null is accepted and reported if it differs.
        if (mType != type) {
            mType = type;

            if (mListener != null) {
                mListener.onDirectControlModeChanged(type);
            }
        }
    }


    // ------------------------------------- LISTENER -----------------------------------------------------------


    public void setListener(DirectControlModeListener listener) {
        // Replaces any earlier listener; null turns notification off.
        mListener = listener;
    }
}
