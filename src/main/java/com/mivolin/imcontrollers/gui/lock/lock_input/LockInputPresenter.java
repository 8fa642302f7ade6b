/*
 * One shared presenter checks each completed pattern with LockManager and drives whichever view is
 * bound. Binding enables input. A correct pattern is shown and the view is closed with RESULT_OK.
 * A wrong pattern is shown, then input is re-enabled after a short delay on a daemon thread.
 * Cancelling closes the view with RESULT_CANCELED. Each call to the view first reads mView into a
 * local and returns if none is bound, and exceptions thrown by the view are logged rather than
 * passed on.
 */
package com.mivolin.imcontrollers.gui.lock.lock_input;

import android.app.Activity;

import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.lock.LockManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.gui.lock.PatternLockUtils;
import com.mivolin.imcontrollers.gui.lock.PatternLockView;

import java.util.List;

public class LockInputPresenter implements ILockInputPresenter {

    private static final String TAG = "1m_cLockInputPresenter";
    private static final String TAG_LOG = "cLockInputPresenter ";

    /**
     * A wrong pattern stays on screen for this many milliseconds, 200, before input is enabled
     * again.
     */
    private static long TIMEOUT_SHOW_PATTERN = 200;

    //  APP OBJECTS

    private static LockInputPresenter mInstance;
    /**
     * The single bound view, or null between unbindView and the next bindView. Because the
     * instance is shared, a later bindView replaces any earlier view.
     */
    private ILockInputView mView;

    //  KEEP INSTANCE

    private LockInputPresenter() {
    }

    /**
     * Synchronized so two first calls at the same time cannot create two instances.
     */
    synchronized public static LockInputPresenter getInstance() {
        if (mInstance == null) {
            mInstance = new LockInputPresenter();
        }
        return mInstance;
    }

    //  IMPLEMENT BIND/UNBIND VIEW

    public void bindView(ILockInputView view) {
        this.mView = view;
        startInputLock();
    }

    private void startInputLock() {
        // The field is read once so the null check and the call use the same reference even if
        // unbindView runs on another thread in between.
        final ILockInputView startView = mView;
        if (startView == null) {
            return;
        }
        try {
            startView.onStartInput();
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startInputLock() Exception = " + e);
        }
    }

    public void unbindView() {
        this.mView = null;
    }

    // IMPLEMENT INPUT LOCK PATTERN

    @Override
    public void onInputLockPattern(PatternLockView patternView, List<PatternLockView.Dot> pattern) {
        // The dots are turned into a string using the view and compared by LockManager against the
        // stored lock.
        String patternLock = PatternLockUtils.patternToString(patternView, pattern);
        if (LockManager.getInstance().isCorrectPatternLock(patternLock)) {
            onInputLockCorrect(pattern);
        }
        else {
            onInputLockIncorrect(pattern);
        }
    }

    private void onInputLockCorrect(List<PatternLockView.Dot> pattern) {
        final ILockInputView correctView = mView;
        if (correctView == null) {
            return;
        }
        try {
            correctView.showPatternLockCorrect(pattern);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onInputLockCorrect() Exception = " + e);
        }
        // The view is closed even if showing the correct pattern threw an exception.
        closeView(Activity.RESULT_OK);
    }

    private void onInputLockIncorrect(List<PatternLockView.Dot> pattern) {
        // show wrong pattern and restart input after timeout
        final ILockInputView incorrectView = mView;
        if (incorrectView == null) {
            return;
        }
        try {
            incorrectView.showPatternLockIncorrect(pattern);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onInputLockIncorrect() Exception = " + e);
        }
        // After the delay, startInputLock reads mView again, so if the activity was stopped
        // meanwhile nothing happens. If the thread is interrupted, input restarts early.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(TIMEOUT_SHOW_PATTERN);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                startInputLock();
            }
        }).start();
    }

    @Override
    public void onClickCancel() {
        closeView(Activity.RESULT_CANCELED);
    }

    private void closeView(int result) {
        final ILockInputView closeView = mView;
        if (closeView == null) {
            return;
        }
        try {
            closeView.close(result);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "closeView() Exception = " + e);
        }
    }

}
