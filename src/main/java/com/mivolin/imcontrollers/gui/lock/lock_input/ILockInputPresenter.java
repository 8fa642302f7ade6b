/*
 * Contract for the presenter behind the pattern lock input screen: binding and unbinding a view,
 * checking an entered pattern, and cancelling.
 */
package com.mivolin.imcontrollers.gui.lock.lock_input;

import com.mivolin.imcontrollers.gui.lock.PatternLockView;

import java.util.List;

interface ILockInputPresenter {

    void bindView(ILockInputView view);
    void unbindView();

    void onInputLockPattern(PatternLockView patternLockView, List<PatternLockView.Dot> pattern);

    void onClickCancel();

}
