/*
 * Callbacks the settings presenter makes into its screen: a prompt for each input stage, feedback
 * on each entered pattern, the final result after confirmation, and closing with an activity
 * result code.
 */
package com.mivolin.imcontrollers.gui.lock.lock_settings;

import com.mivolin.imcontrollers.gui.lock.PatternLockView;

import java.util.List;

interface ILockPatternSettingsView {

    void onStartInputPrevLock();
    void onStartInputFirstTime();
    void onStartInputSecondTime();
    void onInputPrevCodeCorrect(List<PatternLockView.Dot> pattern);
    void onInputPrevCodeIncorrect(List<PatternLockView.Dot> pattern);
    void onSecondInputCorrect(List<PatternLockView.Dot> pattern);
    void notifyUserSecondInputIncorrect(List<PatternLockView.Dot> pattern);
    void onFinishInput(boolean secondInputCorrect);

    void close(int result);
}
