/*
 * Drives the flow for setting a pattern lock as a singleton state machine shared across screen
 * instances. On bind, if LockManager reports an existing lock, the user must enter it first;
 * otherwise input starts at the first entry. Each completed pattern is routed by
 * mPrevLockConfirmed and by whether a first entry is held: verify the old lock, record the first
 * entry, or compare the second entry with the first. A match stores the pattern in
 * mConfirmedPattern, which Save passes to LockManager. Follow-up steps run on daemon threads after
 * a short pause so the drawn pattern stays visible.
 */
package com.mivolin.imcontrollers.gui.lock.lock_settings;

import android.annotation.SuppressLint;

import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.lock.LockManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.gui.lock.PatternLockUtils;
import com.mivolin.imcontrollers.gui.lock.PatternLockView;

import java.util.List;

public class LockPatternSettingsPresenter implements ILockPatternSettingsPresenter {

    private static final String TAG_LOG = "cLockPatternSettingsPresenter ";
    private static final String TAG = "1m_cLockPatternSettingsPresenter";

    /**
     * Sentinel meaning no pattern has been recorded; it is compared with equals, so stages test it
     * by value rather than by null.
     */
    private static final String PATTERN_ABSENT = "";

    /**
     * Held statically, so stage fields outlive any one activity; bindView restarts the flow each
     * time a view attaches.
     */
    @SuppressLint("StaticFieldLeak")
    private static LockPatternSettingsPresenter mInstance = null;
    /**
     * Pause before the follow-up step so the correct or wrong pattern drawn by the view stays on
     * screen for 200 ms.
     */
    private static long TIMEOUT_SHOW_PATTERN = 200; //ms

    private ILockPatternSettingsView mView;

    private String mPatternFirst;
    private String mPatternSecond;
    /**
     * Set only when both entries match; this is what onClickSave writes, and every restart of
     * input clears it.
     */
    private String mConfirmedPattern = PATTERN_ABSENT;

    /**
     * False while an existing lock still has to be verified; while false, every entered pattern
     * goes to checkPrevLock.
     */
    private boolean mPrevLockConfirmed;

    private LockPatternSettingsPresenter() {
        initObjects();
    }

    public static synchronized LockPatternSettingsPresenter getInstance() {
        if(mInstance == null) {
            mInstance = new LockPatternSettingsPresenter();
        }
        return mInstance;
    }

    private void initObjects() {
        initPatternsFirstAndSecond();
    }

    private void initPatternsFirstAndSecond() {
        mPatternFirst = PATTERN_ABSENT;
        mPatternSecond = PATTERN_ABSENT;
    }

    @Override
    public void bindView(ILockPatternSettingsView view) {
        mView = view;
        // Runs on every bind, so returning to the screen discards any half-entered pattern and,
        // when a lock exists, asks for it again.
        if(isLockExist()) {
            mPrevLockConfirmed = false;
            inputPrevLock();
        } else {
            mPrevLockConfirmed = true;
            startFirstInput();
        }
    }

    private boolean isLockExist() {
        return LockManager.getInstance().isExistPatternLock();
    }

    private void inputPrevLock() {
        // Clears both entries and the confirmed pattern before prompting, so a later first entry
        // is not mistaken for a second.
        initPatternsFirstAndSecond();
        mConfirmedPattern = PATTERN_ABSENT;

        // mView is copied to a local so a concurrent unbindView from another thread cannot null it
        // between the check and the call.
        ILockPatternSettingsView view = mView;
        if(view == null) {
            return;
        }

        // View exceptions are logged and swallowed so a failing screen does not interrupt the
        // presenter's state transitions.
        try {
            view.onStartInputPrevLock();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"inputPrevLock() Exception = "+e);
        }
    }

    private void startFirstInput() {
        initPatternsFirstAndSecond();
        mConfirmedPattern = PATTERN_ABSENT;

        ILockPatternSettingsView view = mView;
        if(view == null) {
            return;
        }

        try {
            view.onStartInputFirstTime();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"startFirstInput() Exception = "+e);
        }
    }

    @Override
    public void unbindView() {
        mView = null;
    }

    @Override
    public void onInputLockPattern(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        // Routing example: with an existing lock, the first pattern goes to checkPrevLock; after
        // it matches, the next goes to onInputLockPatternFirst, and the one after that goes to
        // onInputLockPatternSecond.
        if(mPrevLockConfirmed)  {
            if(mPatternFirst.equals(PATTERN_ABSENT)) {
                onInputLockPatternFirst(patternLockView, pattern);
            } else {
                onInputLockPatternSecond(patternLockView, pattern);
            }
        } else {
            checkPrevLock(patternLockView, pattern);
        }
    }

    private void onInputLockPatternFirst(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        mPatternFirst = PatternLockUtils.patternToString(patternLockView, pattern);
        mConfirmedPattern = PATTERN_ABSENT;
        startSecondInput();
    }

    private void startSecondInput() {
        ILockPatternSettingsView view = mView;
        if(view == null) {
            return;
        }

        try {
            view.onStartInputSecondTime();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onInputLockPatternFirst() Exception = "+e);
        }
    }

    private void onInputLockPatternSecond(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        mPatternSecond = PatternLockUtils.patternToString(patternLockView, pattern);

        boolean lockConfirmed = false;

        if(mPatternSecond.equals(mPatternFirst)) {
            lockConfirmed = true;
            onSecondPatternCorrect(pattern);
        } else {
            onSecondPatternIncorrect(pattern);
        }

        // Clearing both entries means any further pattern drawn starts a new first entry, whether
        // or not this pair matched.
        initPatternsFirstAndSecond();

        // The outcome is copied into an effectively final local so the anonymous Runnable can read
        // it.
        final boolean finalLockConfirmed = lockConfirmed;
        // After the pause the thread reads mView again, so if the screen was unbound meanwhile no
        // result is shown.
        DaemonThread showInteractiveThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(TIMEOUT_SHOW_PATTERN);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (mView != null) {
                    try {
                        mView.onFinishInput(finalLockConfirmed);
                    } catch (Exception e) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onInputLockPatternSecond() Exception = "+e);
                    }
                }
            }
        });
        showInteractiveThread.start();
    }

    private void onSecondPatternCorrect(List<PatternLockView.Dot> pattern) {
        mConfirmedPattern = mPatternSecond;

        ILockPatternSettingsView view = mView;
        if(view == null) {
            return;
        }
        try {
            view.onSecondInputCorrect(pattern);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onSecondPatternCorrect() Exception = "+e);
        }
    }

    private void onSecondPatternIncorrect(List<PatternLockView.Dot> pattern) {
        initPatternsFirstAndSecond();

        ILockPatternSettingsView view = mView;
        if(view == null) {
            return;
        }

        try {
            view.notifyUserSecondInputIncorrect(pattern);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onSecondPatternIncorrect() Exception = "+e);
        }
    }

    private void checkPrevLock(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        String patternInput = PatternLockUtils.patternToString(patternLockView, pattern);

        // LockManager decides whether the entry matches the stored lock; the presenter never holds
        // the existing pattern itself.
        if(LockManager.getInstance().isCorrectPatternLock(patternInput)) {
            onInputPrevLockCorrect(pattern);
        } else {
            onInputPrevLockIncorrect(pattern);
        }
    }

    private void onInputPrevLockCorrect(List<PatternLockView.Dot> pattern) {
        // Set before the view check, so later input goes to the new-pattern stages even with no
        // view bound.
        mPrevLockConfirmed = true;
        ILockPatternSettingsView view = mView;
        if(view == null) {
            return;
        }
        try {
            view.onInputPrevCodeCorrect(pattern);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onInputPrevLockCorrect() Exception = "+e);
        }

        // Example: the correct old lock is shown for 200 ms, then startFirstInput resets the
        // entries and prompts for the new pattern.
        DaemonThread startFirstInputThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(TIMEOUT_SHOW_PATTERN);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                startFirstInput();
            }
        });
        startFirstInputThread.start();
    }

    private void onInputPrevLockIncorrect(List<PatternLockView.Dot> pattern) {
        ILockPatternSettingsView view = mView;
        if(view == null) {
            return;
        }
        try {
            view.onInputPrevCodeIncorrect(pattern);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onInputPrevLockIncorrect() Exception = "+e);
        }

        // A wrong entry leaves mPrevLockConfirmed false and re-prompts after the pause, with no
        // limit on attempts.
        DaemonThread inputPrevThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(TIMEOUT_SHOW_PATTERN);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                inputPrevLock();
            }
        });
        inputPrevThread.start();
    }

    @Override
    public void onClickSave() {
        // The view enables Save only in onSecondInputCorrect, when mConfirmedPattern holds the
        // matched pattern.
        LockManager.getInstance().savePatternLock(mConfirmedPattern);
        // -1 is Activity.RESULT_OK, passed through close to setResult; cancel uses 0,
        // RESULT_CANCELED.
        closeView(-1);
    }

    @Override
    public void onClickCreateNew() {
        startFirstInput();
    }

    @Override
    public void onClickCancel() {
        closeView(0);
    }

    private void closeView(int result) {
        ILockPatternSettingsView view = mView;
        if(view == null) {
            return;
        }

        try {
            view.close(result);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"closeView() Exception = "+e);
        }
    }
}
