/*
 * Calls the presenter makes on the input screen: re-enable input, show a pattern as correct or
 * wrong, and finish with a result code.
 */
package com.mivolin.imcontrollers.gui.lock.lock_input;

import com.mivolin.imcontrollers.gui.lock.PatternLockView;

import java.util.List;

interface ILockInputView {

    void onStartInput();

    void showPatternLockCorrect(List<PatternLockView.Dot> pattern);
    void showPatternLockIncorrect(List<PatternLockView.Dot> pattern);

    void close(int result);

}
