/*
 * Tracks the current controller mode, starting as Undefined, and tells a single listener when the
 * mode changes.
 */
package com.mivolin.core_1msmartphone.model.controllers.mode;

/**
 * Текущий режим контроллеров
 */
public class DirectControlMode {

    private ModeType mType = ModeType.Undefined;
    private DirectControlModeListener mListener;

    public ModeType getType() {
        return mType;
    }

    public void setType(ModeType type)  {

        // Setting the current type again does nothing, so the listener sees only real changes;
        // with no listener set, the notification is simply skipped.
        if (mType != type) {
            mType = type;
            if (mListener != null) {
                mListener.onDirectControlModeChanged(type);
            }
        }
    }

    public void setListener(DirectControlModeListener listener) {

        mListener = listener;
    }
}
