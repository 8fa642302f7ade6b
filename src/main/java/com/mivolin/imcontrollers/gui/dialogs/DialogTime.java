/*
 * Shows a dialog with a title and a time picker for hours, minutes and, if asked, seconds, and
 * hands the picked time to a listener when Apply is pressed. The constructor inflates the layout,
 * fills the title and configures the picker through initViews, replaces fonts on the whole
 * container, then stretches the window to full width. While the dialog exists, updateTime pushes a
 * new time into the picker. onClickButApply reads the picker, calls onChooseTime if a listener was
 * given, and dismisses.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.viewitems.pickers.TimePicker;

public class DialogTime extends Dialog {

    private static final String TAG = "1m_cDialogChannelValueCountdown";
    private static final String TAG_LOG = "cDialogChannelValueCountdown ";

    // ++++++++++++++++++++++++++++++++++++++ ОБЩИЕ ПОЛЯ ++++++++++++++++++++++++++++++++++++++++++++

    private ViewGroup mMainView;

    /**
     * Always set to this in the constructor; onClickButApply dismisses through it.
     */
    private Dialog mThisDialog;

    private TimePicker mTimePicker;

    /**
     * May be null, in which case Apply only dismisses.
     */
    private IDialogTimeListener mCallback;

    /**
     * Receives the hour, minute and second read from the picker at the moment Apply is clicked.
     */
    public interface IDialogTimeListener {
        void onChooseTime(int hour, int min, int sec);
    }

    // ++++++++++++++++++++++++++++++++++++++ КОНСТРУКТОР ++++++++++++++++++++++++++++++++++++++++++++

    DialogTime(Activity context, String nameChannel,
               int initHour, int initMin, int initSec,
               boolean needUseSecs, int maxHour,
               IDialogTimeListener callback) {

        super(context);
        // Must come before setContentView, because Android only accepts window feature requests
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_time);

        // получаем основные view
        mMainView = findViewById(R.id.dialog_time_container);
        mThisDialog = this;
        mCallback = callback;

        // mMainView must already be found, because every init step looks up its child views inside
        // it.
        initViews(nameChannel, initHour, initMin, initSec, needUseSecs, maxHour);

        // Runs after initViews, so the fonts are applied to the title and picker that were just
        // filled in.
        FontHelper.replaceFonts(AppCore.getContext(), mMainView);

        setCancelable(true);

        initWindowSize();
    }

    /**
     * Works only after construction, because mTimePicker is assigned in initTimePicker.
     */
    public void updateTime(int initHour, int initMin, int initSec) {
        mTimePicker.setTime(initHour, initMin, initSec);
    }

    private void initWindowSize() {

        Window window = getWindow();
        if (window != null) {
            // Full screen width, with height sized to the content; skipped if the dialog has no
            // window.
            window.setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                                ActionBar.LayoutParams.WRAP_CONTENT);
        }
    }

    // ++++++++++++++++++++++++++++++++++++++ ИНИЦИАЛИЗАЦИЯ VIEWS ++++++++++++++++++++++++++++++++++++

    private void initViews(String name, int hour, int min, int sec, boolean needUseSecs, int maxHour) {

        // Заголовок
        initTitle(name);

        // TimePicker
        initTimePicker(hour, min, sec, needUseSecs, maxHour);

        // Кнопка Apply
        initButApply();
    }

    // Заголовок
    private void initTitle(String name) {

        TextView tvTitle = mMainView.findViewById(R.id.dialog_time_title);
        tvTitle.setText(name);
    }

    private void initTimePicker(int hour, int min, int sec, boolean needUseSecs, int maxHour) {

        mTimePicker = mMainView.findViewById(R.id.dialog_time_picker);
        mTimePicker.setNeedUseEntitiesEvery(false);
        mTimePicker.setNeedSeconds(needUseSecs);
        mTimePicker.setMaxHour(maxHour);
        mTimePicker.setTime(hour, min, sec);
    }

    private void initButApply() {

        View butApply = mMainView.findViewById(R.id.dialog_time_but_apply);
        butApply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickButApply();
            }
        });
    }

    private void onClickButApply() {

        // The values are read at click time, so any edits made after the last updateTime are what
        // the listener receives.
        int hour = mTimePicker.getHour();
        int min = mTimePicker.getMin();
        int sec = mTimePicker.getSec();

        if (mCallback != null) {
            mCallback.onChooseTime(hour, min, sec);
        }

        // Dismissed whether or not a listener exists.
        mThisDialog.dismiss();
    }
}
