/*
 * Presenter contract for the pattern-lock settings screen: a view binds and unbinds, then forwards
 * completed patterns and button clicks.
 */
package com.mivolin.imcontrollers.gui.lock.lock_settings;

import com.mivolin.imcontrollers.gui.lock.PatternLockView;

import java.util.List;

interface ILockPatternSettingsPresenter {
    void bindView(ILockPatternSettingsView view);
    void unbindView();

    void onInputLockPattern(PatternLockView patternLockView, List<PatternLockView.Dot> pattern);
    void onClickSave();
    void onClickCreateNew();
    void onClickCancel();
}
