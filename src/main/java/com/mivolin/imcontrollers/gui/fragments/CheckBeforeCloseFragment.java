/*
 * Abstract fragment base whose subclasses report whether they may be closed and run their own work
 * before closing.
 */
package com.mivolin.imcontrollers.gui.fragments;

import androidx.fragment.app.Fragment;

public abstract class CheckBeforeCloseFragment extends Fragment {

    public abstract boolean canBeClosed();

    public abstract void doWhatNecessaryBeforeClose();
}
