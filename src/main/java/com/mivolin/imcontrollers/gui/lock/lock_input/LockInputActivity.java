/*
 * Pattern lock entry screen that passes each completed pattern to the shared LockInputPresenter
 * and carries out what the presenter asks for. The presenter can reset and enable input, show the
 * pattern as correct or wrong with input disabled, or finish the activity with a result code. The
 * presenter is bound in onStart and unbound in onStop, so its calls reach this activity only while
 * it is started. Keeping the screen on follows the preference while started and is always turned
 * off again on stop.
 */
package com.mivolin.imcontrollers.gui.lock.lock_input;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.OsHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.lock.PatternLockView;
import com.mivolin.imcontrollers.gui.lock.PatternLockViewListener;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

public class LockInputActivity extends AppCompatActivity implements ILockInputView {

    private static final String TAG = "1m_cLockSettingsActivity";
    private static final String TAG_LOG = "cLockSettingsActivity ";

    //  PLATFORM OBJECTS

    private Activity thisActivity;

    //  APP OBJECTS

    private ILockInputPresenter mPresenter;

    //  APP INTERFACE

    private PatternLockView mPatternLockView;

    //  APP EVENTS

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so it is in place before
        // the layout is inflated.
        ThemeHelper.onActivityCreateSetTheme(this);
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock_input);
        thisActivity = this;

        initObjects();
        initViews();
    }

    //   INIT OBJECTS

    private void initObjects() {
        mPresenter = LockInputPresenter.getInstance();
    }

    private void initViews() {
        initLockView();
    }

    private void initLockView() {
        // The view has no listener or feedback settings until the calls below, so they must run
        // before any input can arrive.
        mPatternLockView = (PatternLockView) findViewById(R.id.lock_pattern_input_lock_view);
        boolean vibrate = PreferencesHelper.isVibrate();
        mPatternLockView.setTactileFeedbackEnabled(vibrate);
        mPatternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // A copy is passed so the presenter, which hands the same list back to
                // showPatternLockCorrect or showPatternLockIncorrect, does not share the view's
                // own list.
                mPresenter.onInputLockPattern(mPatternLockView, new ArrayList<>(pattern));
            }

            @Override
            public void onCleared() {
            }
        });
    }

    //  ACTIVITY EVENTS

    @Override
    public void onStart() {
        super.onStart();
        boolean keepAwake = PreferencesHelper.isKeepAwake();
        setStayAwake(keepAwake);
        // Binding also makes the presenter call onStartInput, so each start of the activity clears
        // the view and re-enables input.
        mPresenter.bindView(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        setStayAwake(false);
        // After unbinding, pending presenter work such as the delayed input restart finds no view
        // and does nothing.
        mPresenter.unbindView();
    }

    @Override
    public void onBackPressed() {
		// super is not called; the presenter closes the activity with RESULT_CANCELED, and only
		// while a view is bound.
		mPresenter.onClickCancel();
	}

    /**
     * Sets or clears the window's keep-screen-on flag and passes the same choice to OsHelper with
     * the application context.
     */
    private void setStayAwake(boolean stayAwake) {
        WindowManager.LayoutParams layoutParams = thisActivity.getWindow().getAttributes();
        if (stayAwake) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            thisActivity.getWindow().setAttributes(layoutParams);
        } else {
            thisActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        OsHelper.setStayAwake(AppCore.getContext(), stayAwake);
    }

    //  IMPLEMENT LOCK INPUT VIEW

    @Override
    public void onStartInput() {
        // Posted to the UI thread because the presenter also calls this from its daemon thread
        // after a wrong pattern.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // set pattern input for user
                mPatternLockView.clearPattern();
                mPatternLockView.setInputEnabled(true);
            }
        });
    }

    @Override
    public void showPatternLockCorrect(List<PatternLockView.Dot> pattern) {
        // No thread switch here, since the presenter calls this directly from the onComplete
        // callback. Input is disabled, so no new pattern is accepted until onStartInput runs.
        mPatternLockView.clearPattern();
        // view mode 0: correct pattern
        mPatternLockView.setPattern(0, pattern);
        mPatternLockView.setInputEnabled(false);
    }

    @Override
    public void showPatternLockIncorrect(List<PatternLockView.Dot> pattern) {
        mPatternLockView.clearPattern();
        // view mode 2: wrong pattern
        mPatternLockView.setPattern(2, pattern);
        mPatternLockView.setInputEnabled(false);
    }

    @Override
    public void close(int result) {
        // The result is set before finish so the calling activity receives RESULT_OK or
        // RESULT_CANCELED.
        setResult(result);
        finish();
    }

}
