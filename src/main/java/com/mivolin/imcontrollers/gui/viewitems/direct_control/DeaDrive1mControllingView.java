/*
 * Shows a gate or barrier drive controller as a control panel: five buttons send fixed values on
 * channels 0 and 1, and a large drive image turns swipes and taps into open, close and stop
 * commands. Parameter -7 sets the display mode, which must be set before the gesture table and the
 * views, since it picks the image set, the aspect ratio and the swipe axis. Controller-state and
 * channel callbacks enable the controls and redraw the attention, lamp and lock icons. They also
 * map the drive and limit channels to one of six image states, and the drive image is redrawn only
 * when that state changes.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.DeaDrive1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Relies on the inherited inflater, parentViewGroup, outListener and mControllerIdentifier. The
 * super constructor must set these before initObjects and initViews run.
 */
public class DeaDrive1mControllingView extends ControllingView {

    private static final String TAG = "1m_c"+DeaDrive1mControllingView.class.getSimpleName();
    private static final String TAG_LOG = DeaDrive1mControllingView.class.getSimpleName()+" ";

    private View mButOutDriveOpen;      // шлагбаум - открыть
    private View mButOutDrivePartOpen;  // шлагбаум - частично открыть
    private View mButOutDriveClose;     // шлагбаум - закрыть
    private View mButOutDriveStop;      // шлагбаум - остановить
    private ImageView mButOutLock;      // замок / фиксатор входа ворот

    /**
     * Drive image whose background, or image content below API 16, shows the gate state. It is
     * also the surface that receives swipe and tap gestures.
     */
    private ImageView mIvInDrive;
    /**
     * The attention and signal lamp indicators are looked up once in initViews. They are then
     * redrawn from their own channels or swapped to disable images.
     */
    private ImageView mIvAttention;
    private ImageView mIvSignalLamp;

    // 0 - откатные (закрыты справа), 1 - откатные (закрыты слева), 2 - распашные, 3 - секционные, 4 - шлагбаум
    private int mDisplayMode;

    /**
     * Codes held by the five gesture fields below. ABSENT makes the matching swipe do nothing,
     * since no handler switch has a case for it.
     */
    private static final int COMMAND_CODE_ABSENT = -1;
    private static final int COMMAND_CODE_OPEN = 0;
    private static final int COMMAND_CODE_PART_OPEN = 1;
    private static final int COMMAND_CODE_CLOSE = 2;
    private static final int COMMAND_CODE_STOP = 3;
    /**
     * Filled by initCommandCodesOfGestures from mDisplayMode. They must be recomputed whenever the
     * mode changes, as onParamsChanged does.
     */
    private int mCommandCode_SwipeLeft;
    private int mCommandCode_SwipeRight;
    private int mCommandCode_SwipeUp;
    private int mCommandCode_SwipeDown;
    private int mCommandCode_Click;

    /**
     * Last enabled state applied by onControllerStateChanged. It is null until the first call, so
     * that call is never skipped; later calls with the same value return early.
     */
    private Boolean mCurStateEnable = null;

    // -------------------------------------------------------------
    // ===================== специально для жестов =====================
    private float mX_Start_ActionInDrive;
    /**
     * Start of the current touch, in the drive image's own pixel coordinates from MotionEvent.getX
     * and getY. It is set on ACTION_DOWN and reset to 0 after a finished tap.
     */
    private float mY_Start_ActionInDrive;

    /**
     * True once the current touch has produced a swipe or tap command, so its later move, up and
     * cancel events send nothing more. It is cleared on each ACTION_DOWN.
     */
    private boolean mTouchEventSent;

    /**
     * Raw pixels, not scaled by screen density. A move counts as a swipe when it goes more than 50
     * on an axis, and a release counts as a tap only if it stays under 50 on both axes, so exactly
     * 50 is neither.
     */
    private static final float MIN_DIMENSION_TOUCH_ACTION = 50;     // todo лучше задать в dimens
    // ===================== специально для жестов =====================
    // -------------------------------------------------------------

    // -------------------------------------------------------------
    // ===================== специально для ворот =====================
    private static final int IN_DRIVE_UNDEFINED = -1;

    /**
     * The constants count up from UNDEFINED: INTERMEDIATE 0, OPENING 1, CLOSING 2, CLOSED 3,
     * OPENED 4. UNDEFINED, -1, marks the disabled image.
     */
    private static final int IN_DRIVE_INTERMEDIATE = IN_DRIVE_UNDEFINED + 1;
    private static final int IN_DRIVE_OPENING = IN_DRIVE_INTERMEDIATE + 1;
    private static final int IN_DRIVE_CLOSING = IN_DRIVE_OPENING + 1;
    private static final int IN_DRIVE_CLOSED = IN_DRIVE_CLOSING + 1;
    private static final int IN_DRIVE_OPENED = IN_DRIVE_CLOSED + 1;

    /**
     * Last drive state drawn, compared in setStateInDrive to skip redraws. MIN_VALUE matches no
     * constant, so the first update always draws. After the constructor the field holds -1 to 4,
     * because its first onControllerStateChanged call always reaches
     * setInDriveState_IntermediateDisable or setStateInDrive.
     */
    private int mInDriveImageState = Integer.MIN_VALUE;

    /**
     * Both ratio strings are read once when the class is initialized. AppCore.getContext() must
     * therefore already return a usable context the first time this class loads.
     */
    private static final String DIMENS_RATIO_BARRIER = AppCore.getContext().getString(R.string.dimens_ratio_barrier);
    private static final String DIMENS_RATIO_COMMON = AppCore.getContext().getString(R.string.dimens_ratio_gateway);
    // ===================== специально для ворот =====================
    // -------------------------------------------------------------

    public DeaDrive1mControllingView(Context context,
                                     MainActivity mainActivity,
                                     LayoutInflater inflater,
                                     ViewGroup parentViewGroup,
                                     Controller controller,
                                     IDirectControlListener outListener,
                                     boolean needRecreateAfterParamChanging) {
        // The super constructor runs first and supplies mControllerIdentifier, inflater and the
        // other inherited fields used below.
        super(context,
                mainActivity,
                inflater,
                parentViewGroup,
                controller,
                outListener,
                needRecreateAfterParamChanging);

        // Order matters here. initObjects sets mDisplayMode and the gesture table, and initViews
        // then uses the mode for the drive image ratio.
        initObjects();

        initViews();

        // Sets the initial enabled look. Because mCurStateEnable is still null, this call always
        // runs in full.
        boolean isControllerActive = ControllersManager.getInstance()
                .isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(isControllerActive);
        if (isControllerActive) {
            // When the controller is active, its current channels go through the same path as a
            // live update. They are wrapped in a one-entry map keyed by this view's identifier, so
            // icons and the drive image show data at once instead of after the next change.
            Map<ControllerIdentifier, ArrayList<Channel>> paramsMap = new HashMap<>();
            paramsMap.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(paramsMap);
        }
    }

    private void initObjects() {
        // Parameters come from getControllerWithActualData. A null controller gives an empty list,
        // so initDisplayMode falls back to mode 0.
        Controller controller = getControllerWithActualData();
        Collection<ControllersParameter> parameters = controller == null
                ? new ArrayList<>()
                : controller.getParameters();

        // важно - parameters
        initDisplayMode(parameters);

        // важно - DisplayMode
        initCommandCodesOfGestures();
    }

    // важно - parameters
    private void initDisplayMode(Collection<ControllersParameter> parameters) {
        // Parameter -7 selects the gate type, and a missing parameter gives mode 0. The value is
        // stored unchecked, so values outside 0 to 4 reach the default branch of every mode
        // switch.
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(
                -7 // номер параметра - тип отображаемых ворот
                , parameters);

        mDisplayMode = parameter == null
                ? 0
                : parameter.getValue();
    }

    // важно - DisplayMode
    private void initCommandCodesOfGestures() {
        // Modes 0 and 1 use horizontal swipes and mirror each other: in mode 0 a left swipe opens,
        // in mode 1 a right swipe opens. Modes 2, 3 and 4 use vertical swipes, up to open and down
        // to close. A tap stops in every mode.
        switch (mDisplayMode) {
            case 0:
                mCommandCode_SwipeLeft = COMMAND_CODE_OPEN;

                mCommandCode_SwipeRight = COMMAND_CODE_CLOSE;

                mCommandCode_SwipeUp = COMMAND_CODE_ABSENT;

                mCommandCode_SwipeDown = COMMAND_CODE_ABSENT;

                mCommandCode_Click = COMMAND_CODE_STOP;
                break;

            case 1:
                mCommandCode_SwipeLeft = COMMAND_CODE_CLOSE;

                mCommandCode_SwipeRight = COMMAND_CODE_OPEN;

                mCommandCode_SwipeUp = COMMAND_CODE_ABSENT;

                mCommandCode_SwipeDown = COMMAND_CODE_ABSENT;

                mCommandCode_Click = COMMAND_CODE_STOP;
                break;

            case 2:
            case 3:
            case 4:
                mCommandCode_SwipeLeft = COMMAND_CODE_ABSENT;

                mCommandCode_SwipeRight = COMMAND_CODE_ABSENT;

                mCommandCode_SwipeUp = COMMAND_CODE_OPEN;

                mCommandCode_SwipeDown = COMMAND_CODE_CLOSE;

                mCommandCode_Click = COMMAND_CODE_STOP;
                break;

            // Any unknown mode gets the same table as mode 0.
            default:
                mCommandCode_SwipeLeft = COMMAND_CODE_OPEN;

                mCommandCode_SwipeRight = COMMAND_CODE_CLOSE;

                mCommandCode_SwipeUp = COMMAND_CODE_ABSENT;

                mCommandCode_SwipeDown = COMMAND_CODE_ABSENT;

                mCommandCode_Click = COMMAND_CODE_STOP;
        }
    }

    public void initChannelsCommandsTitles() {

    }

    @Override
    public void onControllerStateChanged(boolean isEnabled) {
        // Skips duplicate notifications. onChannelStateChanged calls this with true on every
        // update; without the check, each update would rebuild both indicator drawables and
        // recompute the drive state.
        if (mCurStateEnable != null && mCurStateEnable == isEnabled)
            return;

        mCurStateEnable = isEnabled;

        // The five command buttons and the drive image are enabled or disabled together. The
        // attention and lamp views are not disabled but switch to their disable images below.
        mButOutDriveOpen.setEnabled(isEnabled);

        mButOutDrivePartOpen.setEnabled(isEnabled);

        mButOutDriveClose.setEnabled(isEnabled);

        mButOutDriveStop.setEnabled(isEnabled);

        mButOutLock.setEnabled(isEnabled);

        mIvInDrive.setEnabled(isEnabled);

        // The controller is fetched fresh from ControllersManager. A null result shows disabled
        // indicator and drive images even when isEnabled is true.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        mIvAttention.setImageDrawable(getDrawable_Attention(isEnabled, controller));
        mIvSignalLamp.setImageDrawable(getDrawable_SignalLamp(isEnabled, controller));

        updateStateOfViewInDriveIfNecessary(isEnabled, controller);
    }

    /**
     * Returns the disable image unless the view is enabled and a controller exists; otherwise it
     * defers to the channel-based overload.
     */
    private Drawable getDrawable_Attention(boolean isEnabled, Controller controller) {
        return isEnabled && controller != null
                ? getDrawableByChannelValue_Attention(controller)
                : VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.alarm_light_disable, null);
    }

    /**
     * The passed controller is only null-checked, and the channel value itself comes from
     * getControllerWithActualData. A missing controller or attention channel falls back to the
     * disable image.
     */
    private Drawable getDrawableByChannelValue_Attention(Controller controller) {
        if (controller == null)
            return getDrawable_Attention(false, null);

        Controller controllerWithActualData = getControllerWithActualData();
        Channel channel = controllerWithActualData == null
                ? null
                : controllerWithActualData.getChannel(
                        DeaDrive1mHelper.CH_NUMB_IN_UI_ATTENTION
                );

        return channel == null
                ? getDrawable_Attention(false, null)
                : getDrawableByChannelValue_Attention(
                        ChannelsHelper.getChannelValueAsInteger(channel)
        );
    }

    /**
     * Any positive value shows the accent image, while zero or a negative value shows the primary
     * one. For example, 1 gives accent and 0 gives primary.
     */
    private Drawable getDrawableByChannelValue_Attention(int value) {
        return value > 0
                ? VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.alarm_light_accent, null)
                : VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.alarm_light_primary, null);
    }

    /**
     * Uses the same rules as the attention indicator, with lamp images.
     */
    private Drawable getDrawable_SignalLamp(boolean isEnabled, Controller controller) {
        return isEnabled && controller != null
                ? getDrawableByChannelValue_SignalLamp(controller)
                : VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.lightbulb_disable, null);
    }

    /**
     * Reads the signal lamp channel from getControllerWithActualData. It falls back to the disable
     * image when that controller or the channel is absent.
     */
    private Drawable getDrawableByChannelValue_SignalLamp(Controller controller) {
        if (controller == null)
            return getDrawable_SignalLamp(false, null);

        Controller controllerWithActualData = getControllerWithActualData();
        Channel channel = controllerWithActualData == null
                ? null
                : controllerWithActualData.getChannel(
                        DeaDrive1mHelper.CH_NUMB_IN_UI_SIGNAL_LAMP
        );

        return channel == null
                ? getDrawable_SignalLamp(false, null)
                : getDrawableByChannelValue_SignalLamp(
                        ChannelsHelper.getChannelValueAsInteger(channel)
        );
    }

    private Drawable getDrawableByChannelValue_SignalLamp(int value) {
        return value > 0
                ? VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.lightbulb_on_accent, null)
                : VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.lightbulb_primary, null);
    }

    /**
     * A positive lock channel value shows the closed lock, and zero or below shows the open lock.
     * There is no disabled variant, so disabling relies on setEnabled alone.
     */
    private Drawable getDrawableByChannelValue_Lock(int value) {
        return value > 0
                ? VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.lock_white, null)
                : VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.lock_open_white, null);
    }

    /**
     * A null controller forces the disabled drive image regardless of isEnabled, because there are
     * no channels or parameters to derive a state from.
     */
    private void updateStateOfViewInDriveIfNecessary(boolean isEnabled, Controller controller) {
        if (controller == null) {
            setInDriveState_IntermediateDisable();
            return;
        }

        updateStateOfViewInDrive(
                isEnabled,
                controller.getChannels(),
                controller.getParameters());
    }

    // важно - channels
    // важно - parameters
    private void updateStateOfViewInDrive(boolean isEnabled,
                                          Collection<Channel> channels,
                                          Collection<ControllersParameter> parameters) {
        // A missing drive channel counts as 10, the value for neither opening nor closing. The
        // image then depends only on the limit values worked out below.
        Channel inDrive1Channel = ChannelsHelper.getChannelByNumb(channels, DeaDrive1mHelper.CH_NUMB_IN_UI_DRIVE1);
        int inDrive1Value = inDrive1Channel == null
                ? 10
                : ChannelsHelper.getChannelValueAsInteger(inDrive1Channel);

        Channel inDrive2Channel = ChannelsHelper.getChannelByNumb(channels, DeaDrive1mHelper.CH_NUMB_IN_UI_DRIVE2);
        int inDrive2Value = inDrive2Channel == null
                ? 10
                : ChannelsHelper.getChannelValueAsInteger(inDrive2Channel);

        // DeaDrive1mHelper works these values out from both channels and parameters.
        // getInDriveStateByValue treats only a value of 1 as active.
        int valueOf_InOpened_AnyDrive = DeaDrive1mHelper.getValueOfChannel_InOpened_AnyDrive(channels, parameters);
        int valueOf_InClosed_AnyDrive = DeaDrive1mHelper.getValueOfChannel_InClosed_AnyDrive(channels, parameters);

        setStateInDrive(
                isEnabled
                , inDrive1Value
                , inDrive2Value
                , valueOf_InOpened_AnyDrive
                , valueOf_InClosed_AnyDrive
        );
    }

    /**
     * Setting UNDEFINED makes the next enabled update always differ and redraw. It also tells
     * onParamsChanged to redraw the disabled image for the new mode.
     */
    private void setInDriveState_IntermediateDisable() {
        mInDriveImageState = IN_DRIVE_UNDEFINED;
        Drawable drawable = createDrawable_InDrive_IntermediateDisable();
        // View.setBackground exists only from API 16, so older devices get the drawable as the
        // image content instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mIvInDrive.setBackground(drawable);
        } else {
            mIvInDrive.setImageDrawable(drawable);
        }
    }

    private Drawable createDrawable_InDrive_IntermediateDisable() {
        // Picks the disabled image for each display mode; unknown modes use the mode 0 image.
        switch (mDisplayMode) {
            case 0:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_right_closed_disable, null);
            case 1:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_left_closed_disable, null);

            case 2:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_swing_intermediate_disable, null);
            case 3:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_disable, null);

            case 4:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_disable, null);

            default:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_right_closed_disable, null);
        }
    }

    private void initViews() {
        // The layout is inflated without attaching and then added to this view, so findViewById on
        // this view finds its children.
        final View view = inflater.inflate(R.layout.controlling_view_dea_drive_1m, parentViewGroup, false);
        addView(view);

        // The indicators are looked up only here, not in reinitViews, because a parameter change
        // does not alter their wiring.
        mIvAttention = findViewById(R.id.iv_control_dea_drive_1m_in_attention);
        mIvSignalLamp = findViewById(R.id.iv_control_dea_drive_1m_in_signal_lamp);

        // Buttons and the drive image are wired in a separate method so onParamsChanged can repeat
        // it after the display mode changes.
        reinitViews();
    }

    private void reinitViews() {
        initButOutDriveOpen();

        initButOutDrivePartOpen();

        initButOutDriveClose();

        initButOutDriveStop();

        initButOutLockOn();

        // важно - зависит от DisplayMode
        initIvInDrive();
    }

    private void initButOutDriveOpen() {
        // Each button click first calls vibrateIfNecessary and then sends its fixed drive value.
        // The listener is replaced each time reinitViews runs.
        mButOutDriveOpen = findViewById(R.id.iv_control_dea_drive_1m_out_drive_open);
        mButOutDriveOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                sendChannelValue_DriveOpen();
            }
        });
    }

    private void initButOutDrivePartOpen() {
        mButOutDrivePartOpen = findViewById(R.id.iv_control_dea_drive_1m_out_drive_part_open);
        mButOutDrivePartOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                sendChannelValue_DrivePartOpen();
            }
        });
    }

    private void initButOutDriveClose() {
        mButOutDriveClose = findViewById(R.id.iv_control_dea_drive_1m_out_drive_close);
        mButOutDriveClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                sendChannelValue_DriveClose();
            }
        });
    }

    private void initButOutDriveStop() {
        mButOutDriveStop = findViewById(R.id.iv_control_dea_drive_1m_out_drive_stop);
        mButOutDriveStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                sendChannelValue_DriveStop();
            }
        });
    }

    private void initButOutLockOn() {
        // The lock button always sends channel 1 value 1. Its image follows the lock channel
        // through setStateInLock, but the command does not depend on that image.
        mButOutLock = findViewById(R.id.iv_control_dea_drive_1m_out_lock_on);
        mButOutLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                sendChannelValue_LockOn();
            }
        });

        mButOutLock.setVisibility(View.VISIBLE);
    }

    // важно - зависит от DisplayMode
    private void initIvInDrive() {
        // The touch listener is reinstalled on every reinitViews. It reads the gesture fields when
        // each event arrives, so a new table from initCommandCodesOfGestures applies at once.
        mIvInDrive = findViewById(R.id.iv_control_dea_drive_1m_in_drive);
        mIvInDrive.setOnTouchListener(createOnTouchListenerForInDrive());

        // Clones the container's current constraints, changes only the drive image's ratio and
        // applies the set back. This needs the inflated layout and must run again on every mode
        // change.
        ConstraintLayout constraintLayout = findViewById(R.id.control_dea_drive_1m_container);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.setDimensionRatio(
                mIvInDrive.getId(),
                getIvInDriveDimensRatioByDisplayMode()
        );
        constraintSet.applyTo(constraintLayout);
    }

    // важно - зависит от DisplayMode
    private String getIvInDriveDimensRatioByDisplayMode() {
        // Only mode 4 uses the barrier ratio; every other mode, including unknown ones, shares the
        // common ratio.
        return mDisplayMode == 4
                ? DIMENS_RATIO_BARRIER
                : DIMENS_RATIO_COMMON;
    }

    private View.OnTouchListener createOnTouchListenerForInDrive() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN, MOVE, UP and CANCEL are handled. Other actions, such as a second
                // pointer going down, fall through unhandled.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        onActionDown_InDrive(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        onActionMove_InDrive(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        onActionUp_InDrive(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        onActionCancel_InDrive(event.getX(), event.getY());
                        break;
                }
                // Returning false reports the event as not consumed, so the view's own touch
                // handling still runs.
                return false;
            }
        };
    }

    /**
     * A new touch clears the sent flag and records the start point. Every later move and the
     * release are measured against it.
     */
    private void onActionDown_InDrive(float x, float y) {
        mTouchEventSent = false;
        mX_Start_ActionInDrive = x;
        mY_Start_ActionInDrive = y;
    }

    /**
     * Once a command has been sent for this touch, further moves are ignored.
     */
    private void onActionMove_InDrive(float x, float y) {
        if (mTouchEventSent)
            return;

        // Start x 100 and current x 160 differ by 60, so the right-swipe handler runs; current x
        // 40 gives a left swipe. The vertical check below still runs after this one, so a single
        // event 60 by 60 from the start calls both a horizontal and a vertical handler.
        if ((Math.abs(x - mX_Start_ActionInDrive) > MIN_DIMENSION_TOUCH_ACTION)) {
            mTouchEventSent = true;

            if (x > mX_Start_ActionInDrive)
                onSwipeRightInDrive();
            else
                onSwipeLeftInDrive();
        }

        // Screen y grows downward, so a y larger than the start is a down swipe.
        if (Math.abs(y - mY_Start_ActionInDrive) > MIN_DIMENSION_TOUCH_ACTION) {
            mTouchEventSent = true;

            if (y > mY_Start_ActionInDrive)
                onSwipeDownInDrive();
            else
                onSwipeUpInDrive();
        }
    }

    /**
     * Mode 1 opens and mode 0 closes; in the vertical modes this code is ABSENT and nothing
     * happens. The command is sent first, and then the drive image becomes a sent-command
     * animation.
     */
    private void onSwipeRightInDrive() {
        switch (mCommandCode_SwipeRight) {
            case COMMAND_CODE_OPEN:
                sendChannelValue_DriveOpen();
                startAnimation_SentOpen_Left();
                break;

            case COMMAND_CODE_CLOSE:
                sendChannelValue_DriveClose();
                startAnimation_SentClose_Left();
                break;
        }
    }

    /**
     * Up swipes act only in modes 2, 3 and 4, where they open.
     */
    private void onSwipeUpInDrive() {
        switch (mCommandCode_SwipeUp) {
            case COMMAND_CODE_OPEN:
                sendChannelValue_DriveOpen();
                startAnimation_SentOpen_Up();
                break;
        }
    }

    /**
     * Down swipes act only in modes 2, 3 and 4, where they close.
     */
    private void onSwipeDownInDrive() {
        switch (mCommandCode_SwipeDown) {
            case COMMAND_CODE_CLOSE:
                sendChannelValue_DriveClose();
                startAnimation_SentClose_Down();
                break;
        }
    }

    /**
     * Mode 0 opens and mode 1 closes; the vertical modes ignore left swipes.
     */
    private void onSwipeLeftInDrive() {
        switch (mCommandCode_SwipeLeft) {
            case COMMAND_CODE_OPEN:
                sendChannelValue_DriveOpen();
                startAnimation_SentOpen_Right();
                break;

            case COMMAND_CODE_CLOSE:
                sendChannelValue_DriveClose();
                startAnimation_SentClose_Right();
                break;
        }
    }

    /**
     * Plays the right_closed sliding open animation, reached from a left swipe in mode 0.
     */
    private void startAnimation_SentOpen_Right() {
        setImageForInDriveByAndroidVersion(getDrawable_InDrive_SentOpen_Left());
    }

    /**
     * Plays the left_closed sliding open animation, reached from a right swipe in mode 1.
     */
    private void startAnimation_SentOpen_Left() {
        setImageForInDriveByAndroidVersion(getDrawable_InDrive_SentOpen());
    }

    private void startAnimation_SentOpen_Up() {
        setImageForInDriveByAndroidVersion(getDrawable_InDrive_SentOpen_Up());
    }

    /**
     * Chooses the open animation by mode. The default returns the swing animation, but up swipes
     * only send commands in modes 2 to 4.
     */
    private Drawable getDrawable_InDrive_SentOpen_Up() {
        switch (mDisplayMode) {
            case 2:
                return getDrawable_InDrive_SentOpen_Up_GateSwing();

            case 3:
                return getDrawable_InDrive_SentOpen_Up_GateSectional();

            case 4:
                return getDrawable_InDrive_SentOpen_Up_Barrier();

            default:
                return getDrawable_InDrive_SentOpen_Up_GateSwing();
        }
    }

    private void startAnimation_SentClose_Down() {
        setImageForInDriveByAndroidVersion(getDrawable_InDrive_SentClose_Down());
    }

    /**
     * Chooses the close animation by mode, with the same swing default as the open case.
     */
    private Drawable getDrawable_InDrive_SentClose_Down() {
        switch (mDisplayMode) {
            case 2:
                return getDrawable_InDrive_SentClose_Down_GateSwing();

            case 3:
                return getDrawable_InDrive_SentClose_Down_GateSectional();

            case 4:
                return getDrawable_InDrive_SentClose_Down_Barrier();

            default:
                return getDrawable_InDrive_SentClose_Down_GateSwing();
        }
    }

    /**
     * Plays the right_closed sliding close animation, reached from a right swipe in mode 0.
     */
    private void startAnimation_SentClose_Left() {
        setImageForInDriveByAndroidVersion(getDrawable_InDrive_SentClose_Right());
    }

    /**
     * Plays the left_closed sliding close animation, reached from a left swipe in mode 1.
     */
    private void startAnimation_SentClose_Right() {
        setImageForInDriveByAndroidVersion(getDrawable_InDrive_SentClose_Left());
    }

    /**
     * Same API 16 split as elsewhere. The sent-command image leaves mInDriveImageState unchanged,
     * so it stays until a channel update gives a different state or the parameters change.
     */
    private void setImageForInDriveByAndroidVersion(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mIvInDrive.setBackground(drawable);
        } else {
            mIvInDrive.setImageDrawable(drawable);
        }
    }

    /**
     * Each sent-command helper tries the animated vector first and starts it at once.
     * AnimatedVectorDrawableCompat.create returns null when the resource cannot be loaded, and
     * then a still primary_dark intermediate image of the same gate type is returned instead.
     */
    private Drawable getDrawable_InDrive_SentOpen_Left() {
        Drawable drawable = AnimatedVectorDrawableCompat.create(
                AppCore.getContext(),
                R.drawable.gate_sliding_animated_open_right_closed_primary_dark
        );
        if (drawable == null)
            drawable = VectorDrawableCompat.create(
                    AppCore.getContext().getResources(),
                    R.drawable.gate_sliding_intermediate_right_closed_primary_dark,
                    null);
        else
            ((AnimatedVectorDrawableCompat) drawable).start();
        return drawable;
    }

    private Drawable getDrawable_InDrive_SentOpen_Up_GateSwing() {
        Drawable drawable = AnimatedVectorDrawableCompat.create(
                AppCore.getContext(),
                R.drawable.gate_swing_animated_open_primary_dark
        );
        if (drawable == null)
            drawable = VectorDrawableCompat.create(
                    AppCore.getContext().getResources(),
                    R.drawable.gate_swing_intermediate_primary_dark,
                    null);
        else
            ((AnimatedVectorDrawableCompat) drawable).start();
        return drawable;
    }

    private Drawable getDrawable_InDrive_SentOpen_Up_Barrier() {
        Drawable drawable = AnimatedVectorDrawableCompat.create(
                AppCore.getContext(),
                R.drawable.barrier_animated_open_primary_dark
        );
        if (drawable == null)
            drawable = VectorDrawableCompat.create(
                    AppCore.getContext().getResources(),
                    R.drawable.barrier_intermediate_primary_dark,
                    null);
        else
            ((AnimatedVectorDrawableCompat) drawable).start();
        return drawable;
    }

    private Drawable getDrawable_InDrive_SentOpen_Up_GateSectional() {
        Drawable drawable = AnimatedVectorDrawableCompat.create(
                AppCore.getContext(),
                R.drawable.rollet_animated_open_primary_dark
        );
        if (drawable == null)
            drawable = VectorDrawableCompat.create(
                    AppCore.getContext().getResources(),
                    R.drawable.rollet_intermediate_primary_dark,
                    null);
        else
            ((AnimatedVectorDrawableCompat) drawable).start();
        return drawable;
    }

    private Drawable getDrawable_InDrive_SentClose_Down_GateSwing() {
        Drawable drawable = AnimatedVectorDrawableCompat.create(
                AppCore.getContext(),
                R.drawable.gate_swing_animated_close_primary_dark
        );
        if (drawable == null)
            drawable = VectorDrawableCompat.create(
                    AppCore.getContext().getResources(),
                    R.drawable.gate_swing_intermediate_primary_dark,
                    null);
        else
            ((AnimatedVectorDrawableCompat) drawable).start();
        return drawable;
    }

    private Drawable getDrawable_InDrive_SentClose_Down_GateSectional() {
        Drawable drawable = AnimatedVectorDrawableCompat.create(
                AppCore.getContext(),
                R.drawable.rollet_animated_close_primary_dark
        );
        if (drawable == null)
            drawable = VectorDrawableCompat.create(
                    AppCore.getContext().getResources(),
                    R.drawable.rollet_intermediate_primary_dark,
                    null);
        else
            ((AnimatedVectorDrawableCompat) drawable).start();
        return drawable;
    }

    private Drawable getDrawable_InDrive_SentClose_Down_Barrier() {
        Drawable drawable = AnimatedVectorDrawableCompat.create(
                AppCore.getContext(),
                R.drawable.barrier_animated_close_primary_dark
        );
        if (drawable == null)
            drawable = VectorDrawableCompat.create(
                    AppCore.getContext().getResources(),
                    R.drawable.barrier_intermediate_primary_dark,
                    null);
        else
            ((AnimatedVectorDrawableCompat) drawable).start();
        return drawable;
    }

    private Drawable getDrawable_InDrive_SentOpen() {
        Drawable drawable = AnimatedVectorDrawableCompat.create(
                AppCore.getContext(),
                R.drawable.gate_sliding_animated_open_left_closed_primary_dark
        );
        if (drawable == null)
            drawable = VectorDrawableCompat.create(
                    AppCore.getContext().getResources(),
                    R.drawable.gate_sliding_intermediate_left_closed_primary_dark,
                    null);
        else
            ((AnimatedVectorDrawableCompat) drawable).start();
        return drawable;
    }

    private Drawable getDrawable_InDrive_SentClose_Right() {
        Drawable drawable = AnimatedVectorDrawableCompat.create(
                AppCore.getContext(),
                R.drawable.gate_sliding_animated_close_right_closed_primary_dark
        );
        if (drawable == null)
            drawable = VectorDrawableCompat.create(
                    AppCore.getContext().getResources(),
                    R.drawable.gate_sliding_intermediate_right_closed_primary_dark,
                    null);
        else
            ((AnimatedVectorDrawableCompat) drawable).start();
        return drawable;
    }

    private Drawable getDrawable_InDrive_SentClose_Left() {
        Drawable drawable = AnimatedVectorDrawableCompat.create(
                AppCore.getContext(),
                R.drawable.gate_sliding_animated_close_left_closed_primary_dark
        );
        if (drawable == null)
            drawable = VectorDrawableCompat.create(
                    AppCore.getContext().getResources(),
                    R.drawable.gate_sliding_intermediate_left_closed_primary_dark,
                    null);
        else
            ((AnimatedVectorDrawableCompat) drawable).start();
        return drawable;
    }

    /**
     * A release sends the stop tap only if no swipe was sent and the finger stayed under 50 from
     * the start on both axes. A drift of 30 on x and 20 on y is a tap; 30 and 55 is not. After a
     * sent swipe this returns before resetting the start, which the next ACTION_DOWN overwrites.
     */
    private void onActionUp_InDrive(float x, float y) {
        if (mTouchEventSent)
            return;

        if ((Math.abs(x - mX_Start_ActionInDrive) < MIN_DIMENSION_TOUCH_ACTION)
                && (Math.abs(y - mY_Start_ActionInDrive) < MIN_DIMENSION_TOUCH_ACTION)) {
            mTouchEventSent = true;
            onClickInDrive();
        }

        resetXY_ActionInDrive();
    }

    /**
     * The gesture table maps a tap to stop in every mode, and this switch handles no other code.
     */
    private void onClickInDrive() {
        switch (mCommandCode_Click) {
            case COMMAND_CODE_STOP:
                sendChannelValue_DriveStop();
                setState_SentStop();
                break;
        }
    }

    /**
     * Shows the mode's still primary_dark intermediate image after a stop. Like the swipe
     * animations, it leaves mInDriveImageState unchanged.
     */
    private void setState_SentStop() {
        Drawable drawable = getDrawable_setState_SentStop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mIvInDrive.setBackground(drawable);
        } else {
            mIvInDrive.setImageDrawable(drawable);
        }
    }

    /**
     * Unknown modes use the mode 0 image.
     */
    private Drawable getDrawable_setState_SentStop() {
        switch (mDisplayMode) {
            case 0:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_right_closed_primary_dark, null);
            case 1:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_left_closed_primary_dark, null);

            case 2:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_swing_intermediate_primary_dark, null);
            case 3:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_primary_dark, null);

            case 4:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_primary_dark, null);

            default:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_right_closed_primary_dark, null);
        }
    }

    /**
     * A cancelled touch sends nothing. The start coordinates are cleared only if no command was
     * sent during the touch.
     */
    private void onActionCancel_InDrive(float x, float y) {
        if (mTouchEventSent)
            return;

        resetXY_ActionInDrive();
    }

    private void resetXY_ActionInDrive() {
        mX_Start_ActionInDrive = 0;
        mY_Start_ActionInDrive = 0;
    }

    // канал 0 - привод, канал 1 - замок
    private void sendChannelValue_DriveOpen() { sendChannelValue(0, 100); }

    /**
     * Channel 0 drive values are 100 for open, 75 for partial open, 25 for close and 10 for stop.
     * Every button and gesture goes through these helpers.
     */
    private void sendChannelValue_DrivePartOpen() { sendChannelValue(0, 75); }

    private void sendChannelValue_DriveClose() { sendChannelValue(0, 25); }

    private void sendChannelValue_DriveStop() { sendChannelValue(0, 10); }

    /**
     * The lock channel, 1, always receives 1.
     */
    private void sendChannelValue_LockOn() { sendChannelValue(1, 1); }

    /**
     * Commands go out only through outListener, tagged with this view's controller identifier.
     * Nothing here waits for a reply; the shown state changes only when channel updates come back.
     */
    private void sendChannelValue(int channelNumb, int channelValue) {
        outListener.onChannelValueChanged(mControllerIdentifier, channelNumb, channelValue);
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> controllersChannelsMap) {
        // Updates are dropped while ControllersManager reports the controller inactive. The map is
        // keyed by controller, and only this view's entry is read.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier))
            return;

        ArrayList<Channel> channels = controllersChannelsMap.get(mControllerIdentifier);

        if (channels == null || channels.size() == 0)
            return;

        // Marks the view as enabled and enables the buttons. A following
        // onControllerStateChanged(true) then returns early.
        onControllerStateChanged(true);

        // Indicator channels are drawn first, and then the drive image is recomputed.
        setChannelsState(channels);
    }

    private void setChannelsState(ArrayList<Channel> channels) {
        // Only the attention, signal lamp and lock channels are drawn one by one here. The drive
        // and limit channels are read together afterwards.
        for (Channel channel : channels) {
            int channelNumb = channel.getNumber();
            if (channelNumb != DeaDrive1mHelper.CH_NUMB_IN_UI_SIGNAL_LAMP
                    && channelNumb != DeaDrive1mHelper.CH_NUMB_IN_UI_ATTENTION
                    && channelNumb != DeaDrive1mHelper.CH_NUMB_IN_UI_LOCK)
                continue;

            setChannelState(channel);
        }

        // Parameters come from ControllersManager, or an empty set when the controller is missing.
        // Channels are only those in this update, so a drive channel absent from it is read as 10.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        Collection<ControllersParameter> parameters = controller == null ? new HashSet<>() : controller.getParameters();
        // Passes true because onChannelStateChanged has just enabled the view.
        updateStateOfViewInDrive(true, channels, parameters);
    }

    private void setChannelState(Channel channel) {
        int channelNumb = channel.getNumber();

        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        if (channelNumb == DeaDrive1mHelper.CH_NUMB_IN_UI_ATTENTION) {
            setStateInAttention(value);
        } else if (channelNumb == DeaDrive1mHelper.CH_NUMB_IN_UI_SIGNAL_LAMP) {
            setStateInSignalLamp(value);
        } else if (channelNumb == DeaDrive1mHelper.CH_NUMB_IN_UI_LOCK) {
            setStateInLock(value);
        }
    }

    private void setStateInAttention(int value) {
        Drawable drawable = getDrawableByChannelValue_Attention(value);
        mIvAttention.setImageDrawable(drawable);
    }

    private void setStateInSignalLamp(int value) {
        Drawable drawable = getDrawableByChannelValue_SignalLamp(value);
        mIvSignalLamp.setImageDrawable(drawable);
    }

    private void setStateInLock(int value) {
        Drawable drawable = getDrawableByChannelValue_Lock(value);
        mButOutLock.setImageDrawable(drawable);
    }

    private void setStateInDrive(boolean isEnabled // ворота, доступны ли в принципе
            , int inDrive1Value // сигнал от концевика 1
            , int inDrive2Value // сигнал от концевика 2
            , int valueOf_InOpened_AnyDrive // сигнал от концевика на открытие
            , int valueOf_InClosed_AnyDrive // сигнал от концевика на закрытие
    ) {
        // The drive image's enabled flag follows isEnabled even when the state below is unchanged.
        mIvInDrive.setEnabled(isEnabled);

        if (!isEnabled) {
            setInDriveState_IntermediateDisable();
            return;
        }

        // 20 - открываются, 30 - закрываются, 10 - иначе
        int inDrive_MAX = 10;
        // Opening wins over closing. With drive 1 at 30 and drive 2 at 20 the result is 20, so the
        // state is OPENING; values other than 20 or 30 on both drives leave 10, and the limit
        // values decide.
        if (inDrive1Value == 20 || inDrive2Value == 20) {
            inDrive_MAX = 20;
        } else if (inDrive1Value == 30 || inDrive2Value == 30) {
            inDrive_MAX = 30;
        }

        int inDriveStateByValue = getInDriveStateByValue(
                inDrive_MAX
                , valueOf_InOpened_AnyDrive
                , valueOf_InClosed_AnyDrive);

        // Skipping an unchanged state keeps a running opening or closing animation from restarting
        // on every update.
        if (inDriveStateByValue == mInDriveImageState)
            return;

        mInDriveImageState = inDriveStateByValue;
        setInDriveImageByState();
    }

    private void setInDriveImageByState() {
        Drawable drawable;

        // UNDEFINED and any other unlisted value fall to the default, which is the mode 0 disabled
        // image. setInDriveState_IntermediateDisable draws the mode-specific disabled image
        // instead.
        switch (mInDriveImageState) {
            case IN_DRIVE_OPENING:
                drawable = createDrawable_InDrive_Opening();
                break;

            case IN_DRIVE_CLOSING:
                drawable = createDrawable_InDrive_Closing();
                break;

            case IN_DRIVE_CLOSED:
                drawable = createDrawable_InDrive_Closed();
                break;

            case IN_DRIVE_OPENED:
                drawable = createDrawable_InDrive_Opened();
                break;

            case IN_DRIVE_INTERMEDIATE:
                drawable = createDrawable_InDrive_Intermediate();
                break;

            default:
                drawable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_right_closed_disable, null);
                break;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mIvInDrive.setBackground(drawable);
        } else {
            mIvInDrive.setImageDrawable(drawable);
        }
    }

    /**
     * Still images for a reached end position; unknown modes use the mode 0 image.
     */
    private Drawable createDrawable_InDrive_Opened() {
        switch (mDisplayMode) {
            case 0:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_open_right_closed, null);
            case 1:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_open_left_closed, null);

            case 2:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_swing_open, null);

            case 3:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_opened_primary, null);

            case 4:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_open, null);

            default:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_open_right_closed, null);
        }
    }

    private Drawable createDrawable_InDrive_Closed() {
        switch (mDisplayMode) {
            case 0:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_close_right_closed, null);
            case 1:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_close_left_closed, null);

            case 2:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_swing_close, null);

            case 3:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_closed_primary, null);

            case 4:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_close, null);

            default:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_close_right_closed, null);
        }
    }

    private Drawable createDrawable_InDrive_Intermediate() {
        switch (mDisplayMode) {
            case 0:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_right_closed_intermediate, null);
            case 1:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_left_closed_intermediate, null);

            case 2:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_swing_intermediate, null);

            case 3:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_primary, null);

            case 4:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate, null);

            default:
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_right_closed_intermediate, null);
        }
    }

    private Drawable createDrawable_InDrive_Opening() {
        return createDrawable_InDrive_Opening_After_Lollipop();
    }

    /**
     * The default label comes first, but Java still matches the numbered cases, so default serves
     * mode 0 and unknown modes. The animation starts before it is returned. If loading fails,
     * every mode falls back to the mode 0 still intermediate primary_dark image.
     */
    private Drawable createDrawable_InDrive_Opening_After_Lollipop() {
        AnimatedVectorDrawableCompat animatedDrawable;

        switch (mDisplayMode) {
            default:
                animatedDrawable = AnimatedVectorDrawableCompat.create(
                        AppCore.getContext(),
                        R.drawable.gate_sliding_animated_open_right_closed_accent
                );
                break;

            case 1:
                animatedDrawable = AnimatedVectorDrawableCompat.create(
                        AppCore.getContext(),
                        R.drawable.gate_sliding_animated_open_left_closed_accent
                );
                break;

            case 2:
                animatedDrawable = AnimatedVectorDrawableCompat.create(
                        AppCore.getContext(),
                        R.drawable.gate_swing_animated_open_accent
                );
                break;

            case 3:
                animatedDrawable = AnimatedVectorDrawableCompat.create(
                        AppCore.getContext(),
                        R.drawable.rollet_animated_open_accent
                );
                break;

            case 4:
                animatedDrawable = AnimatedVectorDrawableCompat.create(
                        AppCore.getContext(),
                        R.drawable.barrier_animated_open_accent
                );
                break;
        }

        if (animatedDrawable == null)
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_right_closed_primary_dark, null);

        animatedDrawable.start();

        return animatedDrawable;
    }

    private Drawable createDrawable_InDrive_Closing() {
        return createDrawable_InDrive_Closing_After_Lollipop();
    }

    /**
     * Same layout as the opening animation, with close resources and the same fallback.
     */
    private Drawable createDrawable_InDrive_Closing_After_Lollipop() {
        AnimatedVectorDrawableCompat animatedDrawable;

        switch (mDisplayMode) {
            default:
                animatedDrawable = AnimatedVectorDrawableCompat.create(
                        AppCore.getContext(),
                        R.drawable.gate_sliding_animated_close_right_closed_accent
                );
                break;

            case 1:
                animatedDrawable = AnimatedVectorDrawableCompat.create(
                        AppCore.getContext(),
                        R.drawable.gate_sliding_animated_close_left_closed_accent
                );
                break;

            case 2:
                animatedDrawable = AnimatedVectorDrawableCompat.create(
                        AppCore.getContext(),
                        R.drawable.gate_swing_animated_close_accent
                );
                break;

            case 3:
                animatedDrawable = AnimatedVectorDrawableCompat.create(
                        AppCore.getContext(),
                        R.drawable.rollet_animated_close_accent
                );
                break;

            case 4:
                animatedDrawable = AnimatedVectorDrawableCompat.create(
                        AppCore.getContext(),
                        R.drawable.barrier_animated_close_accent
                );
                break;
        }

        if (animatedDrawable == null)
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_right_closed_primary_dark, null);

        animatedDrawable.start();

        return animatedDrawable;
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllersParamsMap) {
        // A missing entry for this controller gives an empty list, which resets the mode to 0.
        ArrayList<ControllersParameter> params = controllersParamsMap.get(mControllerIdentifier);
        if (params == null)
            params = new ArrayList<>();

        // важно - parameters
        initDisplayMode(params);

        // важно - DisplayMode
        initCommandCodesOfGestures();

        // Rebinds the listeners and recalculates the drive image ratio for the new mode.
        reinitViews();

        // Redraws the last known state with the new mode's images without waiting for a channel
        // update. An opening or closing state therefore restarts its animation here.
        if (mInDriveImageState == IN_DRIVE_UNDEFINED)
            setInDriveState_IntermediateDisable();
        else
            setInDriveImageByState();
    }

    /**
     * Max 20 gives OPENING and max 30 gives CLOSING. With max 10, opened 1 and closed 0 give
     * OPENED, and opened 0 and closed 1 give CLOSED. Both 0 or both 1 give INTERMEDIATE, and so do
     * opened 2 and closed 0, since only 1 counts.
     */
    private int getInDriveStateByValue(int IN_DRIVE_MAX, int valueOf_InOpened_AnyDrive, int valueOf_InClosed_AnyDrive) {
        if (IN_DRIVE_MAX == 20)
            return IN_DRIVE_OPENING;

        if (IN_DRIVE_MAX == 30)
            return IN_DRIVE_CLOSING;

        if (valueOf_InOpened_AnyDrive == valueOf_InClosed_AnyDrive) {
            return IN_DRIVE_INTERMEDIATE;
        } else {
            if (valueOf_InOpened_AnyDrive == 1) {
                return IN_DRIVE_OPENED;
            } else if (valueOf_InClosed_AnyDrive == 1) {
                return IN_DRIVE_CLOSED;
            } else {
                return IN_DRIVE_INTERMEDIATE;
            }
        }
    }

    /**
     * Channel groups and controller time are not shown by this view, so these callbacks do
     * nothing.
     */
    @Override
    public void addChannelsGroups(Collection<String> groupsNames) { }

    @Override
    public void removeChannelsGroups(Collection<String> groupsNames) { }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeMap) { }
}
