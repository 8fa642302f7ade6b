/*
 * Times how long the user holds an Open or Close button while the controller runs the matching
 * rollet command, and reports that time in tenths of a second. On press, a delay-on of 3000 and a
 * delay-off of 0 are sent to the controller, then, 100 ms later, an open or close command.
 * Meanwhile a background loop refreshes the shown elapsed time every 100 ms. On release, the loop
 * stops, the final time is stored, and the caller's original delays are written back before a stop
 * command is sent. Apply returns the measured value, or reports cancel if no press happened.
 * Task-done notifications in ControllersManager are switched off during a press and back on
 * afterwards.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.RolletHelper;
import com.mivolin.core_1msmartphone.utils.NumberHelper;
import com.mivolin.imcontrollers.R;

import java.util.Map;

public class DialogWizardDelayOnRollet extends Dialog {

    // ++++++++++++++++++++++++++++++++++++++ ОБЩИЕ ПОЛЯ ++++++++++++++++++++++++++++++++++++++++++++

    // Handler для UI Thread приложения
    private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());

    /**
     * May be null; then neither the result nor a cancel is reported.
     */
    private IDialogWizardDelayOnRollet mCallback;

    /**
     * Looked up again in ControllersManager before every send, and each send step does nothing if
     * no controller matches.
     */
    private ControllerIdentifier mControllerIdentifier;

    private ViewGroup mMainView;

    private TextView mTvDelayOnValue;

    // значение задержки времени ON (в десятых долях секунды)
    private int mDelayOnDeciSec = DELAY_ON_UNDEFINED;

    /**
     * Loop flag for the refresh thread. stopCalibrateThread clears it under the dialog's monitor,
     * and the loop checks it again under that same monitor before each update.
     */
    private boolean mThreadNeedWork;

    /**
     * Sentinel meaning no hold has been measured yet; onClickButApply treats it as a cancel.
     */
    private static int DELAY_ON_UNDEFINED = Integer.MIN_VALUE;

    /**
     * Set on each press and 0 before the first one, which lets onStopCalibrate ignore a release
     * that had no press before it.
     */
    private long mTimestampStart = 0;

    // исходные значения задержек (восстанавливаются после калибровки)
    private int mInitValueDelayOn;
    /**
     * Sent back, together with mInitValueDelayOn, by sendParamsValueDelayOnInitValue after each
     * release.
     */
    private int mInitValueDelayOff;

    /**
     * onCalibratedRollet gets the measured tenths of a second. onCancelCalibrateRollet is called
     * on Apply without a measurement, or when the dialog is cancelled.
     */
    public interface IDialogWizardDelayOnRollet {
        void onCalibratedRollet(int delayOnDeciSec);
        void onCancelCalibrateRollet();
    }

    // ++++++++++++++++++++++++++++++++++++++ КОНСТРУКТОР ++++++++++++++++++++++++++++++++++++++++++++

    DialogWizardDelayOnRollet(Activity context,
                              ControllerIdentifier controllerIdentifier,
                              int initValueDelayOn,
                              int initValueDelayOff,
                              IDialogWizardDelayOnRollet callback) {

        super(context);

        mControllerIdentifier = controllerIdentifier;
        mInitValueDelayOn = initValueDelayOn;
        mInitValueDelayOff = initValueDelayOff;

        mCallback = callback;

        // Must come before setContentView, because window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wizard_delay_on_rollet);

        // view Dialog
        mMainView = findViewById(R.id.controller_info_container);

        // Needs mMainView and mInitValueDelayOn, both set above.
        initViews();

        // A cancel stops the refresh loop and reports cancel, which also switches task-done
        // notifications back on.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                stopCalibrateThread();
                onCancelCalibrate();
            }
        });

        initWindowSize();
    }

    private void initWindowSize() {

        Window window = getWindow();
        if (window != null) {
            window.setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                                ActionBar.LayoutParams.WRAP_CONTENT);
        }
    }

    // ++++++++++++++++++++++++++++++++++++++ ИНИЦИАЛИЗАЦИЯ VIEWS ++++++++++++++++++++++++++++++++++++

    private void initViews() {

        // значение времени ON
        initTvDelayOnValue();

        // Кнопка калибровки Open
        initButCalibrate_Open();

        // Кнопка калибровки Close
        initButCalibrate_Close();

        // Кнопка Apply
        initButApply();
    }

    // Значение времени ON
    private void initTvDelayOnValue() {

        mTvDelayOnValue = mMainView.findViewById(R.id.dialog_wizard_delay_on_rollet_value_calibrate);

        // Shows the caller's starting delay; for example, 25 is displayed as "2.5".
        String value = convertDelayOnValueForDisplay(mInitValueDelayOn);
        mTvDelayOnValue.setText(value);
    }

    // Кнопка калибровки Open
    @SuppressLint("ClickableViewAccessibility")
    private void initButCalibrate_Open() {

        View butCalibrate = mMainView.findViewById(R.id.dialog_wizard_delay_on_rollet_but_calibrate_open);
        // Press and release are handled separately so the hold can be timed. Returning false
        // leaves the event to the view's own handling.
        butCalibrate.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // false selects the open command.
                        onStartCalibrate(false);
                        break;

                    case MotionEvent.ACTION_UP:
                    // A cancelled gesture counts as a release, so the stop command is still sent.
                    case MotionEvent.ACTION_CANCEL:
                        onStopCalibrate();
                        break;
                }

                return false;
            }
        });
    }

    // Кнопка калибровки Close
    @SuppressLint("ClickableViewAccessibility")
    private void initButCalibrate_Close() {

        View butCalibrate = mMainView.findViewById(R.id.dialog_wizard_delay_on_rollet_but_calibrate_close);
        butCalibrate.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // true selects the close command.
                        onStartCalibrate(true);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        onStopCalibrate();
                        break;
                }

                return false;
            }
        });
    }

    private void onStartCalibrate(final boolean close) {

        // The timestamp is taken first, so the measured time counts from the touch itself, not
        // from when the commands are sent.
        mTimestampStart = System.currentTimeMillis();

        startCalibrateThread();

        // Stays off until the release thread finishes, or until Apply or cancel turns it back on.
        ControllersManager.getInstance().setNeedNotifyOnFragmentTaskDone(false);

        // отправляю большой DelayOn, затем команду открытия/закрытия
        new DaemonThread(new Runnable() {

            @Override
            public void run() {
                // The delay parameters go out before the move command, with a 100 ms gap between
                // them. The gap is spent on this worker thread so the UI thread never sleeps.
                sendParamsValueDelayOnCalibrateValue();

                try {
                    Thread.sleep(100);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (close) {
                    sendCommandClose();
                } else {
                    sendCommandOpen();
                }
            }
        }).start();
    }

    private void onStopCalibrate() {

        // A release with the timestamp still 0 means no press was seen, so nothing is sent.
        if (mTimestampStart == 0) {
            return;
        }

        // The loop is stopped first and the final value is then taken from the release time, so
        // later ticks do not keep advancing the shown value.
        stopCalibrateThread();

        updateDelayOnValue();

        // Restores the caller's delays, waits 100 ms, sends stop, then waits 500 ms before
        // re-enabling task-done notifications.
        new DaemonThread(new Runnable() {

            @Override
            public void run() {

                sendParamsValueDelayOnInitValue();

                try {
                    Thread.sleep(100);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                sendCommandStop();

                try {
                    Thread.sleep(500);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                ControllersManager.getInstance().setNeedNotifyOnFragmentTaskDone(true);
            }
        }).start();
    }

    private void sendParamsValueDelayOnCalibrateValue() {

        Controller controller = ControllersManager.getInstance().
                                        getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
            return;
        }

        // RolletHelper turns the fixed calibration pair (delay-on 3000, delay-off 0) into
        // parameter numbers and values for this controller type.
        int DELAY_OFF = 0;
        final int DELAY_ON = 3000;
        Map<Integer, Integer> mapParamsNumberToValueParams =
                RolletHelper.getParamsValuesByNumbers_DelayOnOff(
                                        controller.getType(), DELAY_ON, DELAY_OFF);

        sendParams(mapParamsNumberToValueParams);
    }

    private void sendParamsValueDelayOnInitValue() {

        Controller controller = ControllersManager.getInstance().
                                        getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
            return;
        }

        Map<Integer, Integer> mapParamsNumberToValueParams =
                RolletHelper.getParamsValuesByNumbers_DelayOnOff(
                                        controller.getType(), mInitValueDelayOn, mInitValueDelayOff);

        sendParams(mapParamsNumberToValueParams);
    }

    /**
     * Sends only hardware parameter values for this controller.
     */
    private void sendParams(Map<Integer, Integer> mapParamsNumberToValueParams) {

        ControllersManager.getInstance().sendOnlyHardwareParamsValues(
                                                    mControllerIdentifier,
                                                    mapParamsNumberToValueParams);
    }

    private void sendCommandClose() {

        Controller controller = ControllersManager.getInstance().
                                        getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
            return;
        }

        Map<Integer, Integer> mapChannelsNumbersToValues =
                RolletHelper.getChannelsValuesByNumbers_Close(controller.getType());

        sendCommand(mapChannelsNumbersToValues);
    }

    private void sendCommandOpen() {

        Controller controller = ControllersManager.getInstance().
                                        getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
            return;
        }

        Map<Integer, Integer> mapChannelsNumbersToValues =
                RolletHelper.getChannelsValuesByNumbers_Open(controller.getType());

        sendCommand(mapChannelsNumbersToValues);
    }

    private void sendCommandStop() {

        Controller controller = ControllersManager.getInstance().
                                        getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
            return;
        }

        Map<Integer, Integer> mapChannelsNumbersToValues =
                RolletHelper.getChannelsValuesByNumbers_Stop(controller.getType());

        sendCommand(mapChannelsNumbersToValues);
    }

    /**
     * The third argument is false for every command sent from this dialog.
     */
    private void sendCommand(Map<Integer, Integer> mapChannelsNumbersToValues) {

        ControllersManager.getInstance().sendChannelsValues(
                                            mControllerIdentifier, mapChannelsNumbersToValues, false);
    }

    /**
     * Elapsed whole tenths since the press, truncated; for example, 2349 ms gives 23. Called both
     * by the loop and on release.
     */
    private void updateDelayOnValue() {

        long timestampStop = System.currentTimeMillis();
        long passMillisec = timestampStop - mTimestampStart;
        long passDeciSec =  passMillisec / 100;

        mDelayOnDeciSec = (int) passDeciSec;
        displayDelayOnValue(mDelayOnDeciSec);
    }

    /**
     * Each tick sleeps 100 ms on a daemon thread, then recomputes and displays the elapsed time if
     * the flag is still set under the dialog's lock.
     */
    private void startCalibrateThread() {

        mThreadNeedWork = true;

        new DaemonThread(new Runnable() {

            @Override
            public void run() {

                // An interrupt is only logged; the loop keeps running until the flag is cleared.
                while (mThreadNeedWork) {

                    try {
                        Thread.sleep(100);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    synchronized (DialogWizardDelayOnRollet.this) {
                        if (mThreadNeedWork) {
                            updateDelayOnValue();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Synchronized on the dialog, the same monitor the loop takes before each update.
     */
    private synchronized void stopCalibrateThread() {
        mThreadNeedWork = false;
    }

    /**
     * Formats the text on the calling thread and posts only setText to the main thread, because
     * the loop calls this from a worker thread.
     */
    private void displayDelayOnValue(int delayOnDeciSec) {

        final String value = convertDelayOnValueForDisplay(delayOnDeciSec);

        postOnUiThread(new Runnable() {

            @Override
            public void run() {
                mTvDelayOnValue.setText(value);
            }
        });
    }

    private String convertDelayOnValueForDisplay(int delayOnDeciSec) {

        // Converts tenths to seconds with one decimal; for example, 23 becomes 2.3.
        double delayOnDouble = (double) delayOnDeciSec / 10;
        double delayOnRound = NumberHelper.round(delayOnDouble, 1);
        return String.valueOf(delayOnRound);
    }

    private void initButApply() {

        View butApply = mMainView.findViewById(R.id.dialog_wizard_delay_on_rollet_but_apply);
        butApply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickButApply();
            }
        });
    }

    private void onClickButApply() {

        // Stops the loop in case Apply is pressed during a hold.
        stopCalibrateThread();

        // Switched back on here however the calibration ended.
        ControllersManager.getInstance().setNeedNotifyOnFragmentTaskDone(true);

        // With no press since opening, the sentinel is still in place, so a cancel is reported
        // instead of a value.
        if (mDelayOnDeciSec == DELAY_ON_UNDEFINED) {
            onCancelCalibrate();

        } else {
            onCalibrated();
        }

        // A plain dismiss does not fire the cancel listener, so no second cancel report follows.
        dismiss();
    }

    private void onCancelCalibrate() {

        ControllersManager.getInstance().setNeedNotifyOnFragmentTaskDone(true);

        if (mCallback != null) {
            mCallback.onCancelCalibrateRollet();
        }
    }

    private void onCalibrated() {

        if (mCallback != null) {
            mCallback.onCalibratedRollet(mDelayOnDeciSec);
        }
    }

    /**
     * Posts to the main looper from any thread; used for every text update that does not come from
     * a view callback.
     */
    public void postOnUiThread(Runnable runnable) {
        HANDLER_OF_UI_THREAD.post(runnable);
    }
}
