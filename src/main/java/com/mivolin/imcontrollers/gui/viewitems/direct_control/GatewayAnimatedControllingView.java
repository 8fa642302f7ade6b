/*
 * Shows a controller's drive as one image plus two optional output buttons, and sends channel
 * commands when they are touched. The constructor resolves a GatewayHelper, a display mode and
 * three output channel numbers, then builds the views, which the ControllingView callbacks for
 * channels, parameters and controller state keep up to date afterwards. Touching the drive image
 * sends value 1 to the Out1 channel. The image then follows a state machine held in
 * mInDriveImageState, fed by sensor readings, the Out1 value and two short-lived command flags.
 * Worker threads reset those flags and return finished "sent" animations to the intermediate image
 * through a main-looper Handler.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GatewayHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.controllers.helpers.GatewayUiHelper;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A ControllingView for the one controller named by mControllerIdentifier. The views, helper and
 * channel numbers are fixed at construction. mInDriveImageState, curStateEnable and the two
 * command flags change at run time and are read by both the main thread and worker threads.
 */
public class GatewayAnimatedControllingView extends ControllingView {

	//region Fields

	private static final int IN_DRIVE_SENT_OPENING = 2;
	/**
	 * Stored at touch-down when neither end position is reported; drawn with the same primary-dark
	 * intermediate image as the pressed state.
	 */
	private static final int IN_DRIVE_SENT_INTERMEDIATE = 1;
	/**
	 * The only state that setStateInDrive redraws even when unchanged; also the result when no
	 * sensor is in use or no other rule applies.
	 */
	private static final int IN_DRIVE_INTERMEDIATE = 0;
	/**
	 * Accent opening animation; returned only when both the closed and opened sensors are used,
	 * and kept by getInDriveStateByChannelsValues until an end position is reported.
	 */
	private static final int IN_DRIVE_OPENING = 3;
	/**
	 * Stored at touch-down when the drive reports opened; its primary-dark closing animation is
	 * replaced by the intermediate image once it finishes.
	 */
	private static final int IN_DRIVE_SENT_CLOSING = 4;
	/**
	 * Accent closing animation; like IN_DRIVE_OPENING it needs both sensors.
	 */
	private static final int IN_DRIVE_CLOSING = 5;
    /**
     * Static end-position images, chosen as soon as the helper reports the position; they take
     * priority over every in-motion state.
     */
    private static final int IN_DRIVE_CLOSED = 6;
	private static final int IN_DRIVE_OPENED = 7;
	/**
	 * Shown while the Out1 channel value is non-zero, ahead of any sensor-based state.
	 */
	private static final int IN_DRIVE_INTERMEDIATE_ACCENT = 8;
	/**
	 * Used when the controller is missing or disabled; it maps to the disabled intermediate image.
	 */
	private static final int IN_DRIVE_UNDEFINED = -1;

	private static final String TAG = "1m_cGatewayAnimatedControllingView";

    // set when a command is sent from the closed / opened state, reset after a delay;
    // used to show the opening / closing state while the drive is moving
    private boolean mWasCommandOpen;
    private boolean mWasCommandClose;


	//endregion


	//region Constructors

	public GatewayAnimatedControllingView(Context theContext, MainActivity theMainActivity, LayoutInflater theInflater, ViewGroup theParentViewGroup, Controller theController, IDirectControlListener theOutListener, boolean needRecreateAfterParamChanging) {
		super(theContext, theMainActivity, theInflater, theParentViewGroup, theController, theOutListener, needRecreateAfterParamChanging);

        // initObjects must run before initViews, because the view setup branches on mGatewayHelper
        // and reads the channel numbers and display mode that it sets.
        initObjects();
		initViews();

		FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)mainView);

        // curStateEnable is still null here, so this first onControllerStateChanged call always
        // passes its guard and sets the enabled state of both buttons and the drive image.
        boolean isActiveAndGotChannels = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(isActiveAndGotChannels);
        // Replays the controller's current channels and parameters through the same callbacks used
        // for live updates, each wrapped in a one-entry map keyed by this identifier, so the first
        // frame matches later updates.
        if (isActiveAndGotChannels) {
            HashMap<ControllerIdentifier, ArrayList<Channel>> channelsMap = new HashMap<>();
            channelsMap.put(mControllerIdentifier, theController.getChannels());
            onChannelStateChanged(channelsMap);

            HashMap<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap = new HashMap<>();
            paramsMap.put(mControllerIdentifier, theController.getParameters());
            onParamsChanged(paramsMap);
        }
	}

	/**
	 * Resolves the helper, display mode and channel numbers from getControllerWithActualData; with
	 * no controller the helper stays null and the defaults apply.
	 */
	private void initObjects() {
        Controller controllerWithActualData = getControllerWithActualData();

		mGatewayHelper = controllerWithActualData == null ? null : controllerWithActualData.getHelper().getGatewayHelper();
        if (controllerWithActualData != null) {
	        // Without a controller, mDisplayMode keeps the Java default 0. Every drawable switch
	        // sends 0 to its fallback resource, which is the same one as mode 1.
	        initDisplayMode(controllerWithActualData.getParameters());
        }
		initChannelsNumbers();
	}

	private void initDisplayMode(Collection<ControllersParameter> theParameters) {
		// Modes 1 to 4 select the drawable families in the getDrawable and createDrawable methods;
		// any other value uses the mode-1 fallback.
		mDisplayMode = mGatewayHelper == null
				? 1
				: mGatewayHelper.getDisplayMode(theParameters);
	}

	/**
	 * Each output falls back to a fixed channel number when the helper finds no channel: 0 for
	 * Out1, 1 for Out2 and 2 for Out3. For example, with no controller the drive image sends to
	 * channel 0 and the two buttons send to channels 1 and 2.
	 */
	private void initChannelsNumbers() {
        Controller controller = getControllerWithActualData();

		Channel channelOut1 = null;
		if (controller != null && mGatewayHelper != null) channelOut1 = mGatewayHelper.getChannelOutGate1(controller.getChannels());
		mNumberChannelOut1 = channelOut1 == null ? 0 : channelOut1.getNumber();
		Channel channelOut2 = null;
		if (controller != null && mGatewayHelper != null) channelOut2 = mGatewayHelper.getChannelOutAdd1(controller.getChannels());
		mNumberChannelOut2 = channelOut2 == null ? 1 : channelOut2.getNumber();
		Channel channelOut3 = null;
		if (controller != null && mGatewayHelper != null) channelOut3 = mGatewayHelper.getChannelOutAdd2(controller.getChannels());
		mNumberChannelOut3 = channelOut3 == null ? 2 : channelOut3.getNumber();
	}

	//endregion


	//region Overrides of ControllingView

	@Override
	public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> theChannels) {

		// Updates from an inactive controller are dropped, which also stops curStateEnable from
		// being set to true below.
		if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) return;

		ArrayList<Channel> channelsList = theChannels.get(mControllerIdentifier);
		// A map without this identifier, or with an empty list, leaves the views untouched.
		if (channelsList == null || channelsList.size() == 0) return;
        // This flag is set directly rather than through onControllerStateChanged. A later
        // onControllerStateChanged(true) therefore returns at its guard without touching the
        // views.
        curStateEnable = true;

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
		if (controller == null) return;
		setChannelsState(channelsList, controller);
	}

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> theTimesOfControllers) {
        // not used
    }

    @Override
    public void onControllerStateChanged(boolean enable) {

        // The Boolean is null until the first call, so the first call always applies; later calls
        // with an unchanged flag are ignored.
        if (curStateEnable != null && curStateEnable == enable) return;
        curStateEnable = enable;
        mButOut2.setEnabled(enable);
        mButOut3.setEnabled(enable);
        mIvInDrive.setEnabled(enable);

        // A null controller here makes the drive image show the disabled state, whatever the value
        // of enable.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        updateStateOfViewInDriveIfNecessary(enable, controller);
    }

    @Override
	public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> theParams) {
		// Only the entry for this identifier matters; a missing or empty list returns before
		// anything changes.
		ArrayList<ControllersParameter> controllerParams = theParams.get(mControllerIdentifier);
		if (controllerParams == null || controllerParams.size() == 0) return;

		Controller controller = getControllerWithActualData();
		// The visibility helpers below dereference mGatewayHelper, so this null check must stay
		// ahead of them.
		if (controller == null || mGatewayHelper == null) return;


		// Button visibility follows the incoming parameter list, while the label and icon settings
		// are read from the controller's stored parameters. mDisplayMode is not recomputed here;
		// it is set only in initObjects.
		setVisibilityButOut2(controllerParams);
		setVisibilityTvButOut2(controller.getParameters());
		setDrawableIvButOut2(controller.getParameters());
		setVisibilityIvButOut2(controller.getParameters());
		setVisibilityButOut3(controllerParams);
		setVisibilityTvButOut3(controller.getParameters());
		setDrawableIvButOut3(controller.getParameters());
		setVisibilityIvButOut3(controller.getParameters());
	}

    @Override
    public void addChannelsGroups(Collection<String> theChannelsGroupsNames) {
        // not used
    }

    @Override
    public void removeChannelsGroups(Collection<String> theChannelsGroupsNames) {
        // not used
    }

    //endregion


	//region Methods

	private void initViews() {
		// Inflated with attachToRoot false and then added explicitly, so mainView is the layout's
		// root and a child of this view.
		mainView = inflater.inflate(R.layout.controlling_view_gateway_animated, parentViewGroup, false);
		addView(mainView);

		// The Out2 and Out3 initialisers read mGatewayHelper and the channel numbers, so they rely
		// on initObjects having run first.
		initButOut2();
		initButOut3();
		initIvInDrive();
	}

	private void initButOut2() {
		mButOut2 = mainView.findViewById(R.id.but_control_gateway_out2);
		// Without a helper, all three Out2 views are looked up and hidden here and no click
		// listener is set, because the later initialisers would dereference the helper.
		if (mGatewayHelper == null) {
			mTvButOut2 = mainView.findViewById(R.id.but_tv_control_gateway_out2);
			mIvButOut2 = mainView.findViewById(R.id.but_iv_control_gateway_out2);
			mButOut2.setVisibility(View.GONE);
			mTvButOut2.setVisibility(View.GONE);
			mIvButOut2.setVisibility(View.GONE);
			return;
		}

		mButOut2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The controller is fetched fresh on each click, so the helper computes the value
				// from the current state. The channel number, however, is the one resolved in
				// initChannelsNumbers.
				if (mGatewayHelper == null) return;
				Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
				if (controller == null) return;
				int valueOut = mGatewayHelper.getChannelValueForSendByClick_OutAdd1(controller);
				sendChannelValue(mNumberChannelOut2, valueOut);
			}
		});

		// The label and icon get their visibility before the button's own visibility is set, and
		// that step can hide both again when the output is unused.
		initTvButOut2();
		initIvButOut2();

        Controller controller = getControllerWithActualData();
        if (controller != null) {
            setVisibilityButOut2(controller.getParameters());
        }
	}

	/**
	 * Reached only with a non-null helper; the label falls back to a string resource when the
	 * helper finds no Out2 channel.
	 */
	private void initTvButOut2() {
		mTvButOut2 = mainView.findViewById(R.id.but_tv_control_gateway_out2);

        Controller controller = getControllerWithActualData();
		Channel channelOut2 = null;
		if (controller != null && mGatewayHelper != null) channelOut2 = mGatewayHelper.getChannelOutAdd1(controller.getChannels());
		String nameChannelOut2 = channelOut2 == null
                ? AppCore.getContext().getString(R.string.controllers_channel_out2)
                : channelOut2.getName();
		mTvButOut2.setText(nameChannelOut2);

		if (controller != null) setVisibilityTvButOut2(controller.getParameters());
	}

	private void initIvButOut2() {
		mIvButOut2 = mainView.findViewById(R.id.but_iv_control_gateway_out2);

        Controller controller = getControllerWithActualData();
		if (controller != null) {
			setDrawableIvButOut2(controller.getParameters());
			setVisibilityIvButOut2(controller.getParameters());
		}
	}

	/**
	 * Requires a non-null mGatewayHelper, and each caller reaches it only after such a check. Its
	 * icon test is the complement of the one in setVisibilityIvButOut2, so at most one of label
	 * and icon is visible.
	 */
	private void setVisibilityTvButOut2(Collection<ControllersParameter> theControllerParams) {
		// text is shown when the output is used and is not displayed as an icon
		boolean isVisible = mGatewayHelper.isOutAdd1Used(theControllerParams) && !mGatewayHelper.isIconButtonOutAdd1(theControllerParams);
		mTvButOut2.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Has the same helper requirement as the label method; together the two show exactly one of
	 * label and icon when the output is used.
	 */
	private void setVisibilityIvButOut2(Collection<ControllersParameter> theControllerParams) {
		// icon is shown when the output is used and is displayed as an icon
		boolean isVisible = mGatewayHelper.isOutAdd1Used(theControllerParams) && mGatewayHelper.isIconButtonOutAdd1(theControllerParams);
		mIvButOut2.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * GatewayUiHelper picks the icon from the parameter whose number the helper reports for the
	 * Out2 settings; requires a non-null helper.
	 */
	private void setDrawableIvButOut2(Collection<ControllersParameter> theParameters) {
		Drawable imgDrawable = GatewayUiHelper.getDrawableOfOutAdd1(theParameters, mGatewayHelper.getParamNumberOutAdd1Settings());
		mIvButOut2.setImageDrawable(imgDrawable);
	}

	/**
	 * Unlike the label and icon setters, this one accepts a null helper and then hides the button.
	 * Hiding the button also hides its label and icon.
	 */
	private void setVisibilityButOut2(Collection<ControllersParameter> theControllerParams) {
		boolean isVisible = mGatewayHelper != null && mGatewayHelper.isOutAdd1Used(theControllerParams);
		mButOut2.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		if (!isVisible) {
			mTvButOut2.setVisibility(View.GONE);
			mIvButOut2.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirrors initButOut2 for Out3, using the helper's OutAdd2 methods and mNumberChannelOut3.
	 */
	private void initButOut3() {
		mButOut3 = mainView.findViewById(R.id.but_control_gateway_out3);
		if (mGatewayHelper == null) {
			mTvButOut3 = mainView.findViewById(R.id.but_tv_control_gateway_out3);
			mIvButOut3 = mainView.findViewById(R.id.but_iv_control_gateway_out3);
			mButOut3.setVisibility(View.GONE);
			mTvButOut3.setVisibility(View.GONE);
			mIvButOut3.setVisibility(View.GONE);
			return;
		}

		mButOut3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGatewayHelper == null) return;
				Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
				if (controller == null) return;
				int valueOut = mGatewayHelper.getChannelValueForSendByClick_OutAdd2(controller);
				sendChannelValue(mNumberChannelOut3, valueOut);
			}
		});

		initTvButOut3();
		initIvButOut3();

        Controller controller = getControllerWithActualData();
        if (controller != null) {
            setVisibilityButOut3(controller.getParameters());
        }
	}

	/**
	 * Same as initTvButOut2, but with the Out3 channel and its own fallback string.
	 */
	private void initTvButOut3() {
		mTvButOut3 = mainView.findViewById(R.id.but_tv_control_gateway_out3);

        Controller controller = getControllerWithActualData();
		Channel channelOut3 = null;
		if (controller != null && mGatewayHelper != null) channelOut3 = mGatewayHelper.getChannelOutAdd2(controller.getChannels());
		String nameChannelOut3 = channelOut3 == null
                ? AppCore.getContext().getString(R.string.controllers_channel_out3)
                : channelOut3.getName();
		mTvButOut3.setText(nameChannelOut3);

		if (controller != null) setVisibilityTvButOut3(controller.getParameters());
	}

	private void initIvButOut3() {
		mIvButOut3 = mainView.findViewById(R.id.but_iv_control_gateway_out3);

        Controller controller = getControllerWithActualData();
		if (controller != null) {
			setDrawableIvButOut3(controller.getParameters());
			setVisibilityIvButOut3(controller.getParameters());
		}
	}

	/**
	 * Same rules as the Out2 label: it needs a non-null helper, and its icon test is the
	 * complement of the icon setter's.
	 */
	private void setVisibilityTvButOut3(Collection<ControllersParameter> theControllerParams) {
		// text is shown when the output is used and is not displayed as an icon
		boolean isVisible = mGatewayHelper.isOutAdd2Used(theControllerParams) && !mGatewayHelper.isIconButtonOutAdd2(theControllerParams);
		mTvButOut3.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	private void setVisibilityIvButOut3(Collection<ControllersParameter> theParameters) {
		// icon is shown when the output is used and is displayed as an icon
		boolean isVisible = mGatewayHelper.isOutAdd2Used(theParameters) && mGatewayHelper.isIconButtonOutAdd2(theParameters);
		mIvButOut3.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Needs a non-null helper, like its Out2 counterpart.
	 */
	private void setDrawableIvButOut3(Collection<ControllersParameter> theParameters) {
		Drawable imgDrawable = GatewayUiHelper.getDrawableOfOutAdd2(theParameters, mGatewayHelper.getParamNumberOutAdd2Settings());
		mIvButOut3.setImageDrawable(imgDrawable);
	}

	/**
	 * Accepts a null helper; hiding the button also hides its label and icon.
	 */
	private void setVisibilityButOut3(Collection<ControllersParameter> theControllerParams) {
		boolean isVisible = mGatewayHelper != null && mGatewayHelper.isOutAdd2Used(theControllerParams);
		mButOut3.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		if (!isVisible) {
			mTvButOut3.setVisibility(View.GONE);
			mIvButOut3.setVisibility(View.GONE);
		}
	}

	private void initIvInDrive() {
		// Looked up through this view, which contains mainView since addView, rather than through
		// mainView as the buttons are.
		mIvInDrive = (ImageView) findViewById(R.id.iv_control_gateway);
		mIvInDrive.setOnTouchListener(createOnTouchListenerForInDrive());
	}

	private View.OnTouchListener createOnTouchListenerForInDrive() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down shows the pressed image, up sends the Out1 command, and cancel only
				// restores the image; other actions are ignored.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						onActionDown_InDrive();
						break;
					case MotionEvent.ACTION_UP:
						onActionUp_InDrive();
						break;
					case MotionEvent.ACTION_CANCEL:
						onActionCancel_InDrive();
						break;
				}
				// Returning false leaves the event to the view's own touch handling instead of
				// consuming it here.
				return false;
			}
		};
	}

	private void onActionDown_InDrive() {
		// let's check what is currently displayed on InDrive in order to show correctly state after click
		updateInDriveImageStateByTouchDown();
		setInDriveState_Pressed();
	}

	/**
	 * Records which command a touch would send: opened gives SENT_CLOSING, closed gives
	 * SENT_OPENING, and anything else gives SENT_INTERMEDIATE. For example, with the closed sensor
	 * in use and reporting closed, the state becomes IN_DRIVE_SENT_OPENING. A null controller
	 * leaves the state unchanged.
	 */
	private void updateInDriveImageStateByTouchDown() {
		Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
		if (controller != null) {
			boolean isOpened = isOpened(controller.getChannels(), controller.getParameters());
			boolean isClosed = isClosed(controller.getChannels(), controller.getParameters());
			if (isOpened) mInDriveImageState = IN_DRIVE_SENT_CLOSING;
			else if (isClosed) mInDriveImageState = IN_DRIVE_SENT_OPENING;
			else mInDriveImageState = IN_DRIVE_SENT_INTERMEDIATE;
		}
	}

	/**
	 * The end position is read before the command is sent, so the flags record the direction of
	 * travel expected from it.
	 */
	private void onActionUp_InDrive() {
		Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller != null && isClosed(controller.getChannels(), controller.getParameters())) {
            // The update below replaces the touch-down SENT state with IN_DRIVE_CLOSED while the
            // sensor still reports closed, so this flag carries the open direction to later
            // updates. Example: on a closed drive, touch up sets the state to CLOSED and Out1
            // going non-zero sets ACCENT. Once Out1 is 0 again and the drive is no longer closed,
            // the flag yields OPENING when both sensors are used, or SENT_OPENING when only the
            // closed sensor is.
            mWasCommandOpen = true;
            // in case if device does not react on command => this flag must be reset
            setWasCommandOpenFalseWithDelay();
        }
        if (controller != null && isOpened(controller.getChannels(), controller.getParameters())) {
            mWasCommandClose = true;
            // in case if device does not react on command => this flag must be reset
            setWasCommandCloseFalseWithDelay();
        }
		// The image is refreshed before the command goes out, using the current channel values; by
		// this point the constructor has already set curStateEnable.
		updateStateOfViewInDriveIfNecessary(curStateEnable, controller);
		// Out1 always receives value 1 whatever the position; the direction shown comes only from
		// the flags and sensors.
		sendChannelValue(mNumberChannelOut1, 1);
	}

    /**
     * Clears mWasCommandClose after 5 seconds on a daemon thread, so a command the drive never
     * answers stops affecting the image. An interrupt only cuts the wait short and still clears
     * the flag.
     */
    private void setWasCommandCloseFalseWithDelay() {
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mWasCommandClose = false;
            }
        }).start();
    }

    /**
     * Same 5-second reset, for mWasCommandOpen.
     */
    private void setWasCommandOpenFalseWithDelay() {
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mWasCommandOpen = false;
            }
        }).start();
    }

    /**
     * Rebuilds the image from the current channels to replace the pressed image; no command is
     * sent and the flags are left as they are.
     */
    private void onActionCancel_InDrive() {
		Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
		updateStateOfViewInDriveIfNecessary(curStateEnable, controller);
	}

	/**
	 * Entry point for image refreshes from touch and controller-state events. A null controller
	 * skips the channel lookup and shows the disabled image with state IN_DRIVE_UNDEFINED.
	 */
	private void updateStateOfViewInDriveIfNecessary(boolean theIsEnabled, Controller theController) {
		if (theController == null) {
			mInDriveImageState = IN_DRIVE_UNDEFINED;
			setInDriveState_IntermediateDisable();
			return;
		}

		ArrayList<Channel> channels = theController.getChannels();
		ArrayList<ControllersParameter> parameters = theController.getParameters();
		updateStateOfViewInDrive(theIsEnabled, channels, parameters);
	}

	private void updateStateOfViewInDrive(boolean theIsEnabled, Collection<Channel> theChannels, Collection<ControllersParameter> theParameters) {
		setStateInDrive(theIsEnabled, theChannels, theParameters);
	}

	private Channel getChannelOut1(Collection<Channel> theChannels) {
		if (mGatewayHelper == null) return null;
		return mGatewayHelper.getChannelOutGate1(theChannels);
	}

	/**
	 * Decides in this order: disabled, then Out1 active, then the sensor-based state; each earlier
	 * case returns before the later ones are checked.
	 */
	private void setStateInDrive(boolean theIsEnabled, Collection<Channel> theChannels, Collection<ControllersParameter> theParameters) {
		mIvInDrive.setEnabled(theIsEnabled); // in accordance with state of controller

		if (!theIsEnabled) {
			// there is appropriate image for the disabled card
			mInDriveImageState = IN_DRIVE_UNDEFINED;
			setInDriveState_IntermediateDisable();
			return;
		}

		// while the "Out1" channel is active, the accent image is shown
		Channel channelOut1 = ChannelsHelper.getChannelByNumb(theChannels, mNumberChannelOut1);
		// A missing Out1 channel counts as value 0, so the sensor-based state is used.
		int channelOutValue_1 = channelOut1 == null ? 0 : ChannelsHelper.getChannelValueAsInteger(channelOut1);
		if (channelOutValue_1 != 0) {
			mInDriveImageState = IN_DRIVE_INTERMEDIATE_ACCENT;
			setInDriveState_IntermediateAccent();
			return;
		}

		// controller is active and 'out_1' is not in invoked state => let's show appropriate state depending on channels values
		int state = getInDriveStateByChannelsValues(theChannels, theParameters);
		// the image is updated when the state changes; the intermediate state is always re-applied
		if (!(state == mInDriveImageState) || state == 0) {
			// Skipping unchanged states stops a running opening or closing animation from being
			// recreated and restarted on every channel update. Example: OPENING computed twice in
			// a row is drawn once, while INTERMEDIATE computed twice is drawn twice.
			mInDriveImageState = state;
			setInDriveImageByState();
		}
	}

	/**
	 * Returns a state code from the sensor readings, the command flags and the current
	 * mInDriveImageState. Because it reads the current state, it must be called before that field
	 * is overwritten.
	 */
	private int getInDriveStateByChannelsValues(Collection<Channel> theChannels, Collection<ControllersParameter> theParameters) {
		if (mGatewayHelper == null) return IN_DRIVE_INTERMEDIATE;
		// With neither end sensor configured, no position is known, so only the intermediate image
		// is used.
		if (!(mGatewayHelper.isSensorClosedUsed(theParameters) || mGatewayHelper.isSensorOpenedUsed(theParameters))) {
			return IN_DRIVE_INTERMEDIATE;
		}

		// End positions are checked first and override any in-motion state or flag.
		if (mGatewayHelper.isOpened(theChannels, theParameters)) return IN_DRIVE_OPENED;
		if (mGatewayHelper.isClosed(theChannels, theParameters)) return IN_DRIVE_CLOSED;

		// keep "sent_opening" until the drive is opened
		if (mGatewayHelper.isSensorOpenedUsed(theParameters) && mInDriveImageState == IN_DRIVE_SENT_OPENING && !mGatewayHelper.isOpened(theChannels, theParameters)) {
            return IN_DRIVE_SENT_OPENING;
        }
		// keep "sent_closing" until the drive is closed
        if (mGatewayHelper.isSensorClosedUsed(theParameters) && mInDriveImageState == IN_DRIVE_SENT_CLOSING && !mGatewayHelper.isClosed(theChannels, theParameters)) {
            return IN_DRIVE_SENT_CLOSING;
        }

        // close command was sent from the opened state and the drive is no longer opened => closing
        if (mGatewayHelper.isSensorOpenedUsed(theParameters) && mWasCommandClose && !mGatewayHelper.isOpened(theChannels, theParameters)) {
            // The accent closing animation needs the closed sensor to end it. With only the opened
            // sensor, the primary-dark SENT_CLOSING image is used instead, and its waiter thread
            // returns it to intermediate after it finishes.
            return mGatewayHelper.isSensorClosedUsed(theParameters)
                    ? IN_DRIVE_CLOSING
                    : IN_DRIVE_SENT_CLOSING;
        }
        // open command was sent from the closed state and the drive is no longer closed => opening
        if (mGatewayHelper.isSensorClosedUsed(theParameters) && mWasCommandOpen && !mGatewayHelper.isClosed(theChannels, theParameters)) {
            return mGatewayHelper.isSensorOpenedUsed(theParameters)
                    ? IN_DRIVE_OPENING
                    : IN_DRIVE_SENT_OPENING;
        }

		// Once an in-motion state is reached, it is kept after the flags expire, until an end
		// position is reported or a SENT animation's waiter resets it.
		boolean isOpeningClosingState = mInDriveImageState == IN_DRIVE_SENT_OPENING
				|| mInDriveImageState == IN_DRIVE_SENT_CLOSING
				|| mInDriveImageState == IN_DRIVE_OPENING
				|| mInDriveImageState == IN_DRIVE_CLOSING;
		if (isOpeningClosingState) return mInDriveImageState;

		return IN_DRIVE_INTERMEDIATE;
	}

	private void setInDriveImageByState() {
		// Starts from the disabled image, so a code not listed below, such as the initial
		// Integer.MIN_VALUE, still gets a drawable.
		Drawable imgDrawable = getDrawableIntermediateDisable();
		switch (mInDriveImageState) {
			case IN_DRIVE_UNDEFINED:
				imgDrawable = createDrawable_InDrive_Undefined();
				break;
			case IN_DRIVE_INTERMEDIATE:
				imgDrawable = createDrawable_InDrive_Intermediate();
				break;
            case IN_DRIVE_INTERMEDIATE_ACCENT:
                imgDrawable = getDrawableIntermediateAccent();
                break;
			case IN_DRIVE_SENT_OPENING:
				imgDrawable = createDrawable_InDrive_SentOpening();
				break;
			case IN_DRIVE_OPENING:
				imgDrawable = createDrawable_InDrive_Opening();
				break;
			case IN_DRIVE_SENT_CLOSING:
				imgDrawable = createDrawable_InDrive_SentClosing();
				break;
            case IN_DRIVE_CLOSING:
                imgDrawable = createDrawable_InDrive_Closing();
                break;
            case IN_DRIVE_OPENED:
				imgDrawable = createDrawable_InDrive_Opened();
				break;
            case IN_DRIVE_CLOSED:
                imgDrawable = createDrawable_InDrive_Closed();
                break;
			case IN_DRIVE_SENT_INTERMEDIATE:
				imgDrawable = createDrawable_InDrive_SentIntermediate();
				break;
		}

		setImageForInDriveByAndroidVersion(imgDrawable);
	}

	/**
	 * Every drawable selector follows the same pattern. A null helper or a mode outside 1 to 4
	 * gives the right-closed sliding resource, mode 2 gives the left-closed sliding one, 3 the
	 * swing one and 4 the rollet one. Each call creates a new drawable instance.
	 */
	private Drawable getDrawableIntermediateDisable() {
		if (mGatewayHelper == null) return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_right_closed_disable, null);
		switch (mDisplayMode) {
			case 2: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_left_closed_disable, null);
			}
			case 1: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_right_closed_disable, null);
			}
			case 3: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_swing_intermediate_disable, null);
			}
			case 4: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_disable, null);
			}
		}

		return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_right_closed_disable, null);
	}

	/**
	 * Accent variant, shown while Out1 is non-zero.
	 */
	private Drawable getDrawableIntermediateAccent() {
		if (mGatewayHelper == null) return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_right_closed_accent, null);
		switch (mDisplayMode) {
			case 2: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_left_closed_accent, null);
			}
			case 1: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_right_closed_accent, null);
			}
			case 3: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_swing_intermediate_accent, null);
			}
			case 4: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_accent, null);
			}
		}

		return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_right_closed_accent, null);
	}

	/**
	 * Primary-dark variant, shared by the pressed image and IN_DRIVE_SENT_INTERMEDIATE.
	 */
	private Drawable getDrawableIntermediatePrimaryDark() {
		if (mGatewayHelper == null) return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_right_closed_primary_dark, null);
		switch (mDisplayMode) {
			case 2: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_left_closed_primary_dark, null);
			}
			case 1: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_right_closed_primary_dark, null);
			}
			case 3: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_swing_intermediate_primary_dark, null);
			}
			case 4: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_primary_dark, null);
			}
		}

		return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_intermediate_right_closed_primary_dark, null);
	}

	/**
	 * Static opened image; mode 4 uses the rollet opened resource.
	 */
	private Drawable createDrawable_InDrive_Opened() {
		if (mGatewayHelper == null) return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_open_right_closed, null);
		switch (mDisplayMode) {
			case 2: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_open_left_closed, null);
			}
			case 1: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_open_right_closed, null);
			}
			case 3: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_swing_open, null);
			}
			case 4: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_opened_primary, null);
			}
		}

		return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_open_right_closed, null);
	}

	/**
	 * Static closed image, mirroring the opened selector.
	 */
	private Drawable createDrawable_InDrive_Closed() {
		if (mGatewayHelper == null) return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_close_right_closed, null);
		switch (mDisplayMode) {
			case 2: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_close_left_closed, null);
			}
			case 1: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_close_right_closed, null);
			}
			case 3: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_swing_close, null);
			}
			case 4: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_closed_primary, null);
			}
		}

		return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_close_right_closed, null);
	}

	/**
	 * Plain intermediate image for state 0.
	 */
	private Drawable createDrawable_InDrive_Intermediate() {
		if (mGatewayHelper == null) return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_right_closed_intermediate, null);
		switch (mDisplayMode) {
			case 2: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_left_closed_intermediate, null);
			}
			case 1: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_right_closed_intermediate, null);
			}
			case 3: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_swing_intermediate, null);
			}
			case 4: {
				return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_primary, null);
			}
		}
		return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.gate_sliding_right_closed_intermediate, null);
	}

	private Drawable createDrawable_InDrive_SentIntermediate() {
		return getDrawableIntermediatePrimaryDark();
	}

	/**
	 * Uses the same drawable as the disabled image, so IN_DRIVE_UNDEFINED looks the same as a
	 * disabled controller.
	 */
	private Drawable createDrawable_InDrive_Undefined() {
		return getDrawableIntermediateDisable();
	}

	private Drawable createDrawable_InDrive_Opening() {
		return createDrawable_InDrive_Opening_AfterLollipop();
	}

	/**
	 * Starts the accent opening animation at once. Unlike the SENT variants, no waiter switches it
	 * back, so it runs until a later state change replaces the drawable.
	 */
	private Drawable createDrawable_InDrive_Opening_AfterLollipop() {
		AnimatedVectorDrawableCompat animatedVectorDrawable = createAnimatedDrawable_Opening();

		if (animatedVectorDrawable != null) animatedVectorDrawable.start();
		return animatedVectorDrawable;
	}

	/**
	 * AnimatedVectorDrawableCompat.create may return null, which the callers check before starting
	 * the animation.
	 */
	private AnimatedVectorDrawableCompat createAnimatedDrawable_Opening() {
		if (mGatewayHelper == null) return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.gate_sliding_animated_open_right_closed_accent);
		switch (mDisplayMode) {
			case 2: {
				return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.gate_sliding_animated_open_left_closed_accent);
			}
			case 1: {
				return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.gate_sliding_animated_open_right_closed_accent);
			}
			case 3: {
				return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.gate_swing_animated_open_accent);
			}
			case 4: {
				return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.rollet_animated_open_accent);
			}
		}
		return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.gate_sliding_animated_open_right_closed_accent);
	}

	private Drawable createDrawable_InDrive_SentOpening() {
		return createDrawable_InDrive_SentOpening_AfterLollipop();
	}

	private Drawable createDrawable_InDrive_SentOpening_AfterLollipop() {
		// here Drawable can implement animation
		AnimatedVectorDrawableCompat animatedVectorDrawable = createAnimatedDrawable_SentOpening();

		// A waiter thread is started even for a null drawable; it then resets the state to
		// intermediate after about one second if the state is still SENT_OPENING.
		if (animatedVectorDrawable != null) animatedVectorDrawable.start();
		showIntermediateStateAfterFinishAnimationSentOpeningOrSentClosing(animatedVectorDrawable);

		return animatedVectorDrawable;
	}

	private AnimatedVectorDrawableCompat createAnimatedDrawable_SentOpening() {
		if (mGatewayHelper == null) return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.gate_sliding_animated_open_right_closed_primary_dark);
		switch (mDisplayMode) {
			case 2: {
				return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.gate_sliding_animated_open_left_closed_primary_dark);
			}
			case 1: {
				return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.gate_sliding_animated_open_right_closed_primary_dark);
			}
			case 3: {
				return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.gate_swing_animated_open_primary_dark);
			}
			case 4: {
				return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.rollet_animated_open_primary_dark);
			}
		}
		return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.gate_sliding_animated_open_right_closed_primary_dark);
	}

	private Drawable createDrawable_InDrive_Closing() {
		return createDrawable_InDrive_Closing_AfterLollipop();
	}

	/**
	 * Accent closing animation, started at once and not followed by a waiter.
	 */
	private Drawable createDrawable_InDrive_Closing_AfterLollipop() {
		AnimatedVectorDrawableCompat animatedVectorDrawable = createAnimatedDrawable_Closing();

		if (animatedVectorDrawable != null) animatedVectorDrawable.start();
		return animatedVectorDrawable;
	}

	private AnimatedVectorDrawableCompat createAnimatedDrawable_Closing() {
		if (mGatewayHelper == null) return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.gate_sliding_animated_close_right_closed_accent);
		switch (mDisplayMode) {
			case 2: {
				return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.gate_sliding_animated_close_left_closed_accent);
			}
			case 1: {
				return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.gate_sliding_animated_close_right_closed_accent);
			}
			case 3: {
				return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.gate_swing_animated_close_accent);
			}
			case 4: {
				return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.rollet_animated_close_accent);
			}
		}
		return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.gate_sliding_animated_close_right_closed_accent);
	}

	private Drawable createDrawable_InDrive_SentClosing() {
		return createDrawable_InDrive_SentClosing_AfterLollipop();
	}

	/**
	 * Same sequence as the SENT opening variant: start the animation, then hand the drawable to
	 * the waiter that restores the intermediate image.
	 */
	private Drawable createDrawable_InDrive_SentClosing_AfterLollipop() {
		AnimatedVectorDrawableCompat animatedVectorDrawable = createAnimatedDrawable_SentClosing();

		if (animatedVectorDrawable != null) animatedVectorDrawable.start();
		showIntermediateStateAfterFinishAnimationSentOpeningOrSentClosing(animatedVectorDrawable);

		return animatedVectorDrawable;
	}

	private AnimatedVectorDrawableCompat createAnimatedDrawable_SentClosing() {
		if (mGatewayHelper == null) return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.gate_sliding_animated_close_right_closed_primary_dark);
		switch (mDisplayMode) {
			case 2: {
				return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.gate_sliding_animated_close_left_closed_primary_dark);
			}
			case 1: {
				return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.gate_sliding_animated_close_right_closed_primary_dark);
			}
			case 3: {
				return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.gate_swing_animated_close_primary_dark);
			}
			case 4: {
				return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.rollet_animated_close_primary_dark);
			}
		}
		return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.gate_sliding_animated_close_right_closed_primary_dark);
	}

	/**
	 * The pressed and active images are the primary-dark and accent intermediate drawables.
	 */
	private Drawable getPressedDrawable_InDrive() {
		return getDrawableIntermediatePrimaryDark();
	}

	private Drawable getActiveDrawable_InDrive() {
		return getDrawableIntermediateAccent();
	}

	/**
	 * Trusts the helper's reading only when the opened sensor is in use. Touch handling uses this
	 * method, while getInDriveStateByChannelsValues calls the helper directly after its own sensor
	 * check.
	 */
	private boolean isOpened(Collection<Channel> theChannels, Collection<ControllersParameter> theParameters) {
		return mGatewayHelper != null && mGatewayHelper.isSensorOpenedUsed(theParameters) && mGatewayHelper.isOpened(theChannels, theParameters);
	}

	private void setInDriveState_IntermediateDisable() {
		setImageForInDriveByAndroidVersion(getDrawableIntermediateDisable());
	}

	private void setInDriveState_IntermediateAccent() {
		setImageForInDriveByAndroidVersion(getActiveDrawable_InDrive());
	}

	private void setInDriveState_Pressed() {
		setImageForInDriveByAndroidVersion(getPressedDrawable_InDrive());
	}

	/**
	 * Closed counterpart of isOpened, gated on the closed sensor.
	 */
	private boolean isClosed(Collection<Channel> theChannels, Collection<ControllersParameter> theParameters) {
		return mGatewayHelper != null && mGatewayHelper.isSensorClosedUsed(theParameters) && mGatewayHelper.isClosed(theChannels, theParameters);
	}

	/**
	 * View.setBackground exists from API 16; older versions set the image content instead. A
	 * background is stretched to the view bounds, while an image drawable follows the view's scale
	 * type.
	 */
	private void setImageForInDriveByAndroidVersion(Drawable imgDrawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mIvInDrive.setBackground(imgDrawable);
		} else {
			mIvInDrive.setImageDrawable(imgDrawable);
		}
	}

	/**
	 * Does nothing when the constructor was given no listener.
	 */
	private void sendChannelValue(int theChannelNumber, int theChannelValue) {
		if (outListener != null) {
			outListener.onChannelValueChanged(mControllerIdentifier, theChannelNumber, theChannelValue);
		}
	}

	/**
	 * Called only from onChannelStateChanged after its active check, which is why the drive image
	 * is refreshed with enable true.
	 */
	private void setChannelsState(ArrayList<Channel> theChannels, Controller theController) {
		for (Channel channel : theChannels) {
			setChannelState(channel);
		}

		boolean enable = true;
		updateStateOfViewInDrive(enable, theChannels, theController.getParameters());
	}

	/**
	 * Only the Out2 and Out3 channels change button state here; if both numbers are equal, only
	 * Out2 is updated. Other channels, Out1 included, affect only the drive image.
	 */
	private void setChannelState(Channel theChannel) {
		int channelNumb = theChannel.getNumber();
		int channelValue = ChannelsHelper.getChannelValueAsInteger(theChannel);
		if (channelNumb == mNumberChannelOut2) setStateOut2Channel(channelValue);
		else if (channelNumb == mNumberChannelOut3) setStateOut3Channel(channelValue);
	}

	/**
	 * Any positive value marks the button activated, and zero or a negative value clears it. The
	 * button is re-enabled in case onControllerStateChanged disabled it.
	 */
	private void setStateOut2Channel(int theChannelValue_2) {
		mButOut2.setEnabled(true);
		mButOut2.setActivated(theChannelValue_2 > 0);
	}

	private void setStateOut3Channel(int theChannelValue_3) {
		mButOut3.setEnabled(true);
		mButOut3.setActivated(theChannelValue_3 > 0);
	}

	/**
	 * Posts to the main looper; this is how the waiter thread updates the image.
	 */
	private void postOnUiThread(Runnable theRunnable) {
		HANDLER_OF_UI_THREAD.post(theRunnable);
	}

	/**
	 * Bound to the main looper at construction, so posted runnables run on the UI thread whichever
	 * thread posts them.
	 */
	private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());

	private void showIntermediateStateAfterFinishAnimationSentOpeningOrSentClosing(final AnimatedVectorDrawableCompat animatedVectorDrawable) {
		// after the "sent" animation finishes (or the waiting time runs out) the image returns to the
		// intermediate state, if the state is still "sent_opening" / "sent_closing"
		new Thread(new Runnable() {
			@Override
			public void run() {
				// let's wait till at least 1 sec is spent
				try {
					// The one-second minimum pause also applies to a null drawable, which ends the
					// loop below at once.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// wait while the animation is running, at most 6.5 sec
				long now = System.currentTimeMillis();
				// Caps the wait at 6500 ms. With the one-second pause and 50 ms polling, the reset
				// comes between about 1 and 7.55 seconds after the animation starts.
				long _5SecDelay = 6500;
				long startWaiting = System.currentTimeMillis();
				boolean timeOfWaitingExpired = false;
				while (!timeOfWaitingExpired) {
					if (animatedVectorDrawable == null || !animatedVectorDrawable.isRunning()) {
						break;
					}

					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					now = System.currentTimeMillis();
					timeOfWaitingExpired = now >= startWaiting + _5SecDelay;
				}

				// The state is checked again after waiting, so a newer state set in the meantime
				// (end position, accent or disabled) is not overwritten. Only the image change is
				// posted to the UI thread.
				if (curStateEnable && (mInDriveImageState == IN_DRIVE_SENT_OPENING || mInDriveImageState == IN_DRIVE_SENT_CLOSING)) {
					mInDriveImageState = IN_DRIVE_INTERMEDIATE;

					postOnUiThread(new Runnable() {
						@Override
						public void run() {
							setInDriveImageByState();
						}
					});
				}
			}
		}).start();
	}

	//endregion


	//region Fields

	private View mainView;
	private View mButOut2;
	private View mButOut3;
	private TextView mTvButOut2;
	private TextView mTvButOut3;
	private ImageView mIvButOut2;
	private ImageView mIvButOut3;
	private ImageView mIvInDrive;
	/**
	 * Null until onControllerStateChanged first runs. The touch handlers and the waiter thread
	 * unbox it, so they depend on the constructor having set it.
	 */
	private Boolean curStateEnable = null;

	/**
	 * Null when no controller was available at construction; many methods then fall back to
	 * defaults or hide views.
	 */
	private GatewayHelper mGatewayHelper;
	private int mDisplayMode;
	/**
	 * Channel numbers fixed at construction; initChannelsNumbers supplies 0, 1 and 2 when no
	 * channel is found.
	 */
	private int mNumberChannelOut1;
	private int mNumberChannelOut2;
	private int mNumberChannelOut3;

	/**
	 * Starts at Integer.MIN_VALUE, which matches no state code, so the first computed state always
	 * differs from it and is drawn.
	 */
	private int mInDriveImageState = Integer.MIN_VALUE;

	//endregion
}
