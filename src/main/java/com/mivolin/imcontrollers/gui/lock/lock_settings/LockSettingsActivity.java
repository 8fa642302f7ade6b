/*
 * Hosts the pattern-lock settings screen and acts as the view for the shared presenter. onCreate
 * loads strings and wires up the toolbar, pattern view and buttons; onStart binds to the
 * presenter, which restarts the flow, and onStop unbinds. Completed patterns and button clicks go
 * to the presenter. The presenter calls back to switch titles, draw the entry as correct or wrong,
 * enable Save or Create New, and finally show a result text in place of the pattern area. close
 * sets the activity result and finishes.
 */
package com.mivolin.imcontrollers.gui.lock.lock_settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.OsHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.lock.PatternLockView;
import com.mivolin.imcontrollers.gui.lock.PatternLockViewListener;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered")
public class LockSettingsActivity extends AppCompatActivity implements ILockPatternSettingsView {

    private static final String TAG_LOG = "cLockSettingsActivity ";
    private static final String TAG = "1m_cLockSettingsActivity";

    private ILockPatternSettingsPresenter mPresenter;
    private Activity thisActivity;
    private Toolbar toolbar;

    private View mButSave;
    private View mButCreateNew;
    private TextView mTvTitle;
    private TextView mTvResult;
    private PatternLockView mPatternLockView;

    private String mTitlePrevLock;
    private String mTitleFirstInput;
    private String mTitleSecondInput;
    private String mResultCorrect;
    private String mResultIncorrect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // uses it.
        ThemeHelper.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_settings);
        thisActivity = this;

        initObjects();
        initToolbar();
        initViews();
    }

    private void initObjects() {
        // The presenter is a singleton shared by every instance of this screen; it holds this
        // activity only between bindView in onStart and unbindView in onStop.
        mPresenter = LockPatternSettingsPresenter.getInstance();
        initTitles();
    }

    private void initTitles() {
        // Strings are resolved once here, so the callbacks, some posted from background threads
        // through runOnUiThread, only set cached text.
        mTitlePrevLock = AppCore.getContext().getResources().getString(R.string.lock_pattern_settings_title_exist);
        mTitleFirstInput = AppCore.getContext().getResources().getString(R.string.lock_pattern_settings_title_first);
        mTitleSecondInput = AppCore.getContext().getResources().getString(R.string.lock_pattern_settings_title_second);
        mResultCorrect = AppCore.getContext().getResources().getString(R.string.lock_pattern_settings_second_correct);
        mResultIncorrect = AppCore.getContext().getResources().getString(R.string.lock_pattern_settings_second_incorrect);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.lock_settings));
            toolbar.setNavigationIcon(VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_left, null));
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }

            // Toolbar navigation finishes directly, without going through the presenter or setting
            // a result, unlike the back key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            setTitleTypeface();
        }
    }

    private void setTitleTypeface() {
        // When no title TextView is found, the default font is kept.
        TextView toolbarTitle = ViewHelper.getToolBarTitleAsTextView(toolbar);
        if (toolbarTitle != null) {
            toolbarTitle.setTypeface(FontHelper.getFont(AppCore.getContext()));
        }
    }

    private void initViews() {
        initTvTitle();
        initTvResult();
        initLockView();
        initButCancel();
        initButSave();
        initButCreateNew();
    }

    private void initTvTitle() {
        mTvTitle = findViewById(R.id.tv_lock_settings_title);
    }

    private void initTvResult() {
        mTvResult = findViewById(R.id.tv_lock_settings_result);
    }

    private void initLockView() {
        mPatternLockView = findViewById(R.id.lock_settings_pattern_lock_view);
        // Vibration on each dot follows the user's vibrate preference, read once at creation.
        boolean tactileFeedbackEnabled = PreferencesHelper.isVibrate();
        mPatternLockView.setTactileFeedbackEnabled(tactileFeedbackEnabled);
        mPatternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // The dot list is copied before handing it on, so the presenter and later
                // setPattern calls work on a list independent of the one the listener received.
                mPresenter.onInputLockPattern(mPatternLockView, new ArrayList<>(pattern));
            }

            @Override
            public void onCleared() {
            }
        });
    }

    private void initButCancel() {
        findViewById(R.id.but_lock_settings_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickCancel();
            }
        });
    }

    private void initButSave() {
        mButSave = findViewById(R.id.but_lock_settings_save);
        mButSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickSave();
            }
        });
    }

    private void initButCreateNew() {
        mButCreateNew = findViewById(R.id.but_lock_settings_create_new);
        mButCreateNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickCreateNew();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keep-awake follows the preference only while the screen is visible; onStop always clears
        // it.
        setStayAwake(PreferencesHelper.isKeepAwake());
        // Binding here rather than in onCreate means each return to the screen restarts at the
        // stage the presenter chooses.
        mPresenter.bindView(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        setStayAwake(false);
        mPresenter.unbindView();
    }

    @Override
    public void onBackPressed() {
        // Back is treated as Cancel, so the activity closes with result 0 through the presenter
        // instead of the default finish.
        mPresenter.onClickCancel();
    }

    private void setStayAwake(boolean value) {
        // Turning on adds FLAG_KEEP_SCREEN_ON to the current window attributes; turning off clears
        // it, and OsHelper receives the same value either way.
        WindowManager.LayoutParams lp = thisActivity.getWindow().getAttributes();
        if (value) {
            lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            thisActivity.getWindow().setAttributes(lp);
        } else {
            thisActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        OsHelper.setStayAwake(AppCore.getContext(), value);
    }

    /////////////// ILockPatternSettingsView ///////////

    @Override
    public void onStartInputPrevLock() {
        // Posted with runOnUiThread because the presenter may call this from a daemon thread after
        // a wrong old pattern.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Restores the title and pattern area that onFinishInput hides, and clears any
                // drawn pattern before accepting new input.
                mTvTitle.setVisibility(View.VISIBLE);
                findViewById(R.id.lock_settings_pattern_lock_container).setVisibility(View.VISIBLE);
                mTvResult.setVisibility(View.GONE);
                mPatternLockView.clearPattern();
                mPatternLockView.setInputEnabled(true);
                mTvTitle.setText(mTitlePrevLock);
                // Neither Save nor Create New applies until the old lock is verified.
                mButCreateNew.setEnabled(false);
                mButSave.setEnabled(false);
            }
        });
    }

    @Override
    public void onStartInputFirstTime() {
        // Also posted to the UI thread: startFirstInput runs from a daemon thread after a correct
        // old pattern, and from Create New.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvTitle.setVisibility(View.VISIBLE);
                findViewById(R.id.lock_settings_pattern_lock_container).setVisibility(View.VISIBLE);
                mTvResult.setVisibility(View.GONE);
                mPatternLockView.clearPattern();
                mPatternLockView.setInputEnabled(true);
                mTvTitle.setText(mTitleFirstInput);
                // Save stays off until the second entry matches.
                mButCreateNew.setEnabled(false);
                mButSave.setEnabled(false);
            }
        });
    }

    @Override
    public void onStartInputSecondTime() {
        // Updates views directly without runOnUiThread; the presenter reaches it from the
        // onComplete listener after the first entry.
        mPatternLockView.clearPattern();
        mPatternLockView.setInputEnabled(true);
        mTvTitle.setText(mTitleSecondInput);
        mButSave.setEnabled(false);
        // Create New lets the user drop the first entry and draw it again.
        mButCreateNew.setEnabled(true);
        mButCreateNew.setEnabled(true);
    }

    @Override
    public void onInputPrevCodeCorrect(List<PatternLockView.Dot> pattern) {
        showCorrectPattern(pattern);
    }

    private void showCorrectPattern(List<PatternLockView.Dot> pattern) {
        // Clearing first removes the user's drawn path before the same dots are redrawn in the
        // given mode.
        mPatternLockView.clearPattern();
        // 0 - correct pattern mode
        mPatternLockView.setPattern(0, pattern);
        // Input is disabled while the result is displayed; the next start callback re-enables it.
        mPatternLockView.setInputEnabled(false);
    }

    @Override
    public void onInputPrevCodeIncorrect(List<PatternLockView.Dot> pattern) {
        showIncorrectPattern(pattern);
    }

    private void showIncorrectPattern(List<PatternLockView.Dot> pattern) {
        mPatternLockView.clearPattern();
        // 2 - wrong pattern mode
        mPatternLockView.setPattern(2, pattern);
        mPatternLockView.setInputEnabled(false);
    }

    @Override
    public void onSecondInputCorrect(List<PatternLockView.Dot> pattern) {
        showCorrectPattern(pattern);
        // Save is enabled only here, after both entries matched and the presenter stored the
        // confirmed pattern.
        mButSave.setEnabled(true);
    }

    @Override
    public void notifyUserSecondInputIncorrect(List<PatternLockView.Dot> pattern) {
        // Input stays disabled after a mismatch; the screen then shows the failure text, and
        // Create New restarts the flow.
        showIncorrectPattern(pattern);
    }

    @Override
    public void onFinishInput(final boolean secondInputCorrect) {
        // Called from the presenter's daemon thread 200 ms after the second entry, hence
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The title and pattern area are hidden and replaced by the result text, coloured
                // by outcome.
                mTvTitle.setVisibility(View.GONE);
                findViewById(R.id.lock_settings_pattern_lock_container).setVisibility(View.GONE);
                if (secondInputCorrect) {
                    mTvResult.setVisibility(View.VISIBLE);
                    mTvResult.setText(mResultCorrect);
                    mTvResult.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.color_success));
                } else {
                    mTvResult.setVisibility(View.VISIBLE);
                    mTvResult.setText(mResultIncorrect);
                    mTvResult.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.color_fail));
                }
            }
        });
    }

    @Override
    public void close(int result) {
        // result is -1 (RESULT_OK) after Save and 0 (RESULT_CANCELED) on Cancel or back.
        setResult(result);
        finish();
    }
}
