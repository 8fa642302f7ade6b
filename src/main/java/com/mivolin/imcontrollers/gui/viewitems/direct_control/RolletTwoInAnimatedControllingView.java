/*
 * Shows one controller as a touchable picture with two input indicators. It turns channel values
 * into a picture state and touch gestures into open, close and stop commands. The constructor
 * loads resources, inflates the layout, then pushes the current state through
 * onControllerStateChanged and, when the controller is active, through onChannelStateChanged. Both
 * callbacks end in updateStateOfControlView, which reads outputs 0 and 1 and inputs 2 and 3,
 * derives a state in getControlViewStateByValue and redraws only when it differs from
 * mControlViewImageState. The gesture handlers share that field and the start coordinates, so a
 * vertical swipe or a tap sends a command and changes the picture before the next channel update
 * arrives.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RolletTwoInHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Built on ControllingView with the constructor flag true; the inherited mControllerIdentifier,
 * inflater, parentViewGroup and outListener are used throughout.
 */
public class RolletTwoInAnimatedControllingView extends ControllingView {

    private static final String TAG = "1m_c" + RolletTwoInAnimatedControllingView.class.getSimpleName();
    /**
     * Prefix of every log entry this class writes through the shared log writer.
     */
    private static final String TAG_LOG = "c" + RolletTwoInAnimatedControllingView.class.getSimpleName() + " ";

    /**
     * Text shown in both input indicators while the controller is disabled; setStateIn1 or
     * setStateIn2 replaces it with an alias on the next channel update.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = "---";
    /**
     * Distance in MotionEvent coordinates that separates a swipe from a tap. A swipe must exceed
     * it on an axis, and a tap must stay below it on both axes, so a move of exactly 50 counts as
     * neither on that axis.
     */
    private static final float MIN_DIMENSION_TOUCH_ACTION = 50;


    /**
     * Resolved color values, read once in initObjects through the application context.
     */
    private int textColorDisable;
    private int textColorInactive;
    private int textColorActive;
    /**
     * Drawable resource ids rather than drawables, passed to setBackgroundResource on the input
     * containers.
     */
    private int inChannelBgDisable;
    private int inChannelBgActive;
    private int inChannelBgInactive;
    /**
     * Last enable state applied. It stays null until the first onControllerStateChanged, so the
     * constructor's first call is never skipped as a duplicate.
     */
    private Boolean curStateEnable = null;

    /**
     * Labels shown for active and inactive inputs. They start as shared localized strings, and
     * setCommandsNameForInChannel overwrites them per input with command aliases for channels 2
     * and 3.
     */
    private String in1ActiveAlias;
    private String in2ActiveAlias;
    private String in1InactiveAlias;
    private String in2InactiveAlias;

    // resources
    private Resources resources;

    /**
     * True once the current gesture has produced a swipe or a tap, so later move, up and cancel
     * events of that gesture do nothing; each ACTION_DOWN resets it.
     */
    private boolean mTouchEventSent;
    /**
     * Touch position at ACTION_DOWN, the origin for measuring swipe and tap distances.
     */
    private float mX_Start_ActionControlView;
    private float mY_Start_ActionControlView;

    // views
    private View mainView;
    private LinearLayout llInCh1;
    private TextView chIn1Text;
    private LinearLayout llInCh2;
    private TextView chIn2Text;

    /**
     * Shows the derived state and also receives the gestures.
     */
    private ImageView mIvControlView;

    /**
     * Picture states. Only INTERMEDIATE through OPENED have their own drawables in
     * setControlViewImageByState. UNDEFINED marks the disabled picture, and the SENT values mark a
     * command just sent by a swipe.
     */
    private static final int CONTROL_VIEW_STATE_UNDEFINED = (-1);
    private static final int CONTROL_VIEW_STATE_INTERMEDIATE = 0;
    private static final int CONTROL_VIEW_STATE_OPENING = 1;
    private static final int CONTROL_VIEW_STATE_CLOSING = 2;
    private static final int CONTROL_VIEW_STATE_CLOSED = 3;
    private static final int CONTROL_VIEW_STATE_OPENED = 4;
    private static final int CONTROL_VIEW_STATE_SENT_OPEN = 5;
    private static final int CONTROL_VIEW_STATE_SENT_CLOSE = 6;
    /**
     * Integer.MIN_VALUE matches no state constant, so the first derived state always differs from
     * it and is drawn.
     */
    private int mControlViewImageState = Integer.MIN_VALUE;


    public RolletTwoInAnimatedControllingView(@NonNull Context context,
                                              MainActivity mainActivity,
                                              @NonNull LayoutInflater inflater,
                                              @NonNull ViewGroup parentViewGroup,
                                              Controller controller,
                                              IDirectControlListener listener){

        super(context, mainActivity, inflater, parentViewGroup, controller, listener, true);

        // initObjects must run before initViews. setCommandsNameForInChannel, reached from
        // initViews, overwrites the aliases that initObjects sets, and initChannelsNames reads the
        // resources field.
        initObjects();
        initViews();

        // This flag sets the enable look and also decides whether channel values are drawn now.
        boolean isStateActive = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // Needs the views created by initViews, since it restyles the input texts and containers.
        onControllerStateChanged(isStateActive);

        if (isStateActive){
            // Wraps the controller's own channels in a one-entry map, so onChannelStateChanged can
            // fill the picture and inputs on creation.
            Map<ControllerIdentifier, ArrayList<Channel>> controllersIdsMap = new HashMap<>();
            controllersIdsMap.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(controllersIdsMap);
        }
    }


    /**
     * Group changes, parameter changes and time updates do not affect this view.
     */
    @Override
    public void addChannelsGroups(Collection<String> groupsNames) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> groupsNames) {
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> controllersIdsMap) {

        // Skips updates while this controller is inactive, and skips maps without a non-empty
        // channel list for this controller.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier))
            return;

        ArrayList<Channel> channels = controllersIdsMap.get(mControllerIdentifier);
        if (channels == null)
            return;
        if (channels.size() == 0)
            return;

        // Marks the view enabled without restyling it. A later onControllerStateChanged(true) is
        // then seen as a duplicate and returns early.
        curStateEnable = true;
        // Redraws from the channels supplied in the update rather than from those held by the
        // manager.
        updateStateOfControlView(true, channels);
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllersIdsMap) {
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllersIdsMap) {
    }

    @Override
    public void onControllerStateChanged(boolean newStateEnable) {

        // Repeated notifications with the same state change nothing, so a running animation is not
        // replaced.
        if ((curStateEnable != null) && (curStateEnable == newStateEnable)){
            return;
        }

        curStateEnable = newStateEnable;

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        // Redraws the picture and both inputs from the stored channels first; the styling below
        // then runs on top of that result.
        updateStateOfControlViewIfNecessary(newStateEnable, controller);

        // These colors and the backgrounds below override what the update just set. After any
        // enable change, both inputs show the plain inactive or disabled look until the next
        // channel update.
        int color = (newStateEnable) ? textColorInactive : textColorDisable;
        chIn1Text.setTextColor(color);
        chIn2Text.setTextColor(color);

        // Only a disable replaces the texts. When enabling, the aliases written by setStateIn1 and
        // setStateIn2 stay.
        if (!newStateEnable){
            chIn1Text.setText(IN_CHANNEL_DISABLE_STATE);
            chIn2Text.setText(IN_CHANNEL_DISABLE_STATE);
        }

        int inCh1DrawableId = (newStateEnable) ? inChannelBgInactive : inChannelBgDisable;
        llInCh1.setBackgroundResource(inCh1DrawableId);
        int inCh2DrawableId = (newStateEnable) ? inChannelBgInactive : inChannelBgDisable;
        llInCh2.setBackgroundResource(inCh2DrawableId);
    }

    private void updateStateOfControlViewIfNecessary(boolean isControllerEnable, Controller controller) {
        // Without a controller no channels can be read, so the disabled picture is shown and the
        // inputs keep their current look.
        if (controller == null){
            setControlViewState_IntermediateDisable();
            return;
        }
        updateStateOfControlView(isControllerEnable, controller.getChannels());
    }

    private void updateStateOfControlView(boolean isControllerEnable, Collection<Channel> channels) {

        // Parameters come from the manager's controller and channel values from the caller's
        // collection. Nothing is drawn if the manager does not know the controller.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        if (controller == null)
            return;

        // Channels 2 and 3 are the inputs and 0 and 1 the outputs. Linked inputs switch off both
        // output overrides below.
        boolean linkInChannels = RolletTwoInHelper.isInChannelsLinked(controller.getParameters());
        boolean in1ChannelFunctional = RolletTwoInHelper.isInChannelUsed(controller.getParameters(), 2);
        boolean in2ChannelFunctional = RolletTwoInHelper.isInChannelUsed(controller.getParameters(), 3);

        Channel in1Channel = ChannelsHelper.getChannelByNumb(channels, 2);
        int valueIn1 = ChannelsHelper.getChannelValueAsInteger(in1Channel);

        Channel in2Channel = ChannelsHelper.getChannelByNumb(channels, 3);
        int valueIn2 = ChannelsHelper.getChannelValueAsInteger(in2Channel);

        Channel out0Channel = ChannelsHelper.getChannelByNumb(channels, 0);
        int out0Value = ChannelsHelper.getChannelValueAsInteger(out0Channel);

        // an active, unlinked input overrides the corresponding output
        if ((!linkInChannels) && in1ChannelFunctional && (valueIn1 != 0))
            out0Value = 0;

        Channel out1Channel = ChannelsHelper.getChannelByNumb(channels, 1);
        int out1Value = ChannelsHelper.getChannelValueAsInteger(out1Channel);

        // Same override for input 2 and output 1. For example, with out0=1, unlinked inputs and a
        // functional input 1 at 1, out0 becomes 0; if out1 is 0, the picture becomes OPENED rather
        // than OPENING.
        if ((!linkInChannels) && in2ChannelFunctional && (valueIn2 != 0))
            out1Value = 0;

        setStateControlView(isControllerEnable,
                out0Value, out1Value,
                linkInChannels, valueIn1, in1ChannelFunctional, valueIn2, in2ChannelFunctional);
        // The inputs are redrawn even when setStateControlView shows the disabled picture.
        setStateIn1(valueIn1);
        setStateIn2(valueIn2);
    }

    private void setControlViewState_IntermediateDisable() {
        // Recording UNDEFINED makes any state derived after re-enabling differ from it, so it gets
        // drawn.
        mControlViewImageState = CONTROL_VIEW_STATE_UNDEFINED;
        Drawable drawable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_disable, null);
        setImageForControlViewByAndroidVersion(drawable);
    }

    private void initObjects() {
        // Used later by initChannelsNames for the default input titles.
        resources = getContext().getResources();

        in1ActiveAlias = resources.getString(R.string.controllers_state_active);
        in2ActiveAlias = resources.getString(R.string.controllers_state_active);
        in1InactiveAlias = resources.getString(R.string.controllers_state_inactive);
        in2InactiveAlias = resources.getString(R.string.controllers_state_inactive);

        // Colors come from the application context held by AppCore, not from this view's context.
        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgActive = R.drawable.in_channel_bg_active;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;
    }

    private void initViews(){
        // The parent supplies layout parameters only, with attachToRoot false, and addView
        // attaches the result to this view.
        mainView = inflater.inflate(R.layout.controlling_view_relay22_rollet_animated, parentViewGroup, false);
        addView(mainView);

        initIvControlView();

        llInCh1 = mainView.findViewById(R.id.ll_relay122_in_ch1);
        chIn1Text = mainView.findViewById(R.id.direct_control_relay122_ch1_in_state);
        // An input container is hidden when its visibility check returns false, which includes the
        // case of no controller.
        boolean visibilityOfIn1 = isVisibleIn1();
        int visibilityIn1Value = (visibilityOfIn1) ? View.VISIBLE : View.GONE;
        llInCh1.setVisibility(visibilityIn1Value);

        llInCh2 = mainView.findViewById(R.id.ll_relay122_in_ch2);
        chIn2Text = mainView.findViewById(R.id.direct_control_relay122_ch2_in_state);
        boolean visibilityOfIn2 = isVisibleIn2();
        int visibilityIn2Value = (visibilityOfIn2) ? View.VISIBLE : View.GONE;
        llInCh2.setVisibility(visibilityIn2Value);

        // The divider appears only when both inputs are visible.
        boolean divider = (llInCh1.getVisibility() == View.VISIBLE) && (llInCh2.getVisibility() == View.VISIBLE);
        mainView.findViewById(R.id.ll_relay122_in_divider).setVisibility((divider) ? View.VISIBLE : View.GONE);

        // Within this class, channel titles and command aliases are read only here and are not
        // refreshed by channel updates.
        initChannelsNames();
        initChannelsCommandsTitles();
    }

    /**
     * The four controller kinds checked below never show input 1. Otherwise the parameter-based
     * visibility of channel 2 decides.
     */
    private boolean isVisibleIn1() {
        Controller controller = getControllerWithActualData();
        if (controller == null)
            return false;

        if (ControllersHelper.isRollerSwitch1M(controller))
            return false;

        if (ControllersHelper.isSonoffT1Roll(controller))
            return false;

        if (ControllersHelper.isRoller220_1M(controller))
            return false;

        if (ControllersHelper.isRoller221_1M(controller))
            return false;

        return RolletTwoInHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
    }

    /**
     * Same checks as isVisibleIn1, applied to channel 3.
     */
    private boolean isVisibleIn2() {
        Controller controller = getControllerWithActualData();
        if (controller == null)
            return false;

        if (ControllersHelper.isRollerSwitch1M(controller))
            return false;

        if (ControllersHelper.isSonoffT1Roll(controller))
            return false;

        if (ControllersHelper.isRoller220_1M(controller))
            return false;

        if (ControllersHelper.isRoller221_1M(controller))
            return false;

        return RolletTwoInHelper.getInstance().isChannelVisible(controller.getParameters(), 3);
    }

    /**
     * init image view
     */
    private void initIvControlView(){
        mIvControlView = mainView.findViewById(R.id.relay22_rollet_animated_control_view);
        mIvControlView.setOnTouchListener(createOnTouchListenerForControlView());
    }

    /**
     * Only DOWN, MOVE, UP and CANCEL are handled; any other action code is ignored.
     */
    private View.OnTouchListener createOnTouchListenerForControlView(){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action){

                    case MotionEvent.ACTION_DOWN:
                        onActionDown_ControlView(event.getX(), event.getY());
                        break;

                    case MotionEvent.ACTION_MOVE:
                        onActionMove_ControlView(event.getX(), event.getY());
                        break;

                    case MotionEvent.ACTION_UP:
                        onActionUp_ControlView(event.getX(), event.getY());
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        onActionCancel_ControlView(event.getX(), event.getY());
                        break;
                }

                //false - callback just as notification
                return false;
            }
        };
    }

    /**
     * A new gesture clears the sent flag and shows the pressed picture until a swipe, tap or
     * cancel replaces it.
     */
    private void onActionDown_ControlView(float x, float y) {
        mTouchEventSent = false;
        mX_Start_ActionControlView = x;
        mY_Start_ActionControlView = y;
        setState_Pressed();
    }

    /**
     * Example: with a start of x=100, y=200, a move to x=160, y=220 differs by 60 > 50
     * horizontally, so a right swipe fires and later moves are ignored. Both axes are checked in
     * the same event, so one move beyond the threshold on both axes fires a horizontal and a
     * vertical swipe.
     */
    private void onActionMove_ControlView(float x, float y) {
        if (mTouchEventSent)
            return;

        if (Math.abs(x - mX_Start_ActionControlView) > MIN_DIMENSION_TOUCH_ACTION){
            mTouchEventSent = true;

            if (x > mX_Start_ActionControlView)
                onSwipeRightControlView();
            else
                onSwipeLeftControlView();
        }

        // Screen y grows downward, so a larger y is a downward swipe, which sends close; an upward
        // swipe sends open.
        if (Math.abs(y - mY_Start_ActionControlView) > MIN_DIMENSION_TOUCH_ACTION){
            mTouchEventSent = true;

            if (y > mY_Start_ActionControlView)
                onSwipeDownControlView();
            else
                onSwipeUpControlView();
        }

    }

    private void onSwipeRightControlView() {

    }

    private void onSwipeLeftControlView() {

    }

    private void onSwipeUpControlView() {
        // The command goes out first, then the animation starts. The stored SENT state matches no
        // derived state, so the next enabled channel update redraws over the animation.
        sendChannelValue_Open();
        startAnimation_SentOpen();
        mControlViewImageState = CONTROL_VIEW_STATE_SENT_OPEN;
    }

    private void onSwipeDownControlView() {
        // Mirrors the open swipe with the close command and animation.
        sendChannelValue_Close();
        startAnimation_SentClose();
        mControlViewImageState = CONTROL_VIEW_STATE_SENT_CLOSE;
    }

    private void startAnimation_SentOpen() {
        Drawable drawable = getDrawable_SentOpen();
        setImageForControlViewByAndroidVersion(drawable);
    }

    private void startAnimation_SentClose() {
        Drawable drawable = getDrawable_SentClose();
        setImageForControlViewByAndroidVersion(drawable);
    }

    private void setImageForControlViewByAndroidVersion(Drawable drawable) {
        // From JELLY_BEAN on, the drawable goes into the background; older versions use the image
        // content. Every picture change in this class passes through here, so one slot is used
        // throughout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            mIvControlView.setBackground(drawable);
        else
            mIvControlView.setImageDrawable(drawable);
    }

    /**
     * Below API 21, or when the animated drawable cannot be created, a static dark intermediate
     * picture is shown instead. The animation is started before it is attached.
     */
    private Drawable getDrawable_SentOpen() {
        if (Build.VERSION.SDK_INT < 21)
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_primary_dark, null);

        AnimatedVectorDrawableCompat drawable =
                AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.rollet_animated_open_primary_dark);
        if (drawable == null)
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_primary_dark, null);

        drawable.start();
        return drawable;
    }

    /**
     * Same as the open case but with the close animation.
     */
    private Drawable getDrawable_SentClose() {
        if (Build.VERSION.SDK_INT < 21)
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_primary_dark, null);

        AnimatedVectorDrawableCompat drawable =
                AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.rollet_animated_close_primary_dark);
        if (drawable == null)
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_primary_dark, null);

        drawable.start();
        return drawable;
    }

    private void onActionUp_ControlView(float x, float y) {
        if (mTouchEventSent)
            return;

        // A release counts as a tap only if it stayed under 50 on both axes. For example, a start
        // at (100,200) and a release at (120,230) is a tap and sends stop.
        if (Math.abs(x - mX_Start_ActionControlView) < MIN_DIMENSION_TOUCH_ACTION &&
            Math.abs(y - mY_Start_ActionControlView) < MIN_DIMENSION_TOUCH_ACTION){

            mTouchEventSent = true;
            onClickControlView();
        }

        // The coordinates are zeroed only when no earlier swipe or tap ended the gesture.
        resetXY_ActionControlView();
    }

    private void onClickControlView() {
        // A tap always sends stop. Because INTERMEDIATE is stored, an update that also derives
        // INTERMEDIATE leaves the picture untouched.
        sendChannelValue_Stop();
        // Shows the intermediate picture and records it, so the next channel update redraws.
        setState_Unpressed();
        mControlViewImageState = CONTROL_VIEW_STATE_INTERMEDIATE;
    }

    private void setState_Pressed() {
        // Dark intermediate picture, shown from ACTION_DOWN until the gesture ends.
        Drawable drawable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_primary_dark, null);
        setImageForControlViewByAndroidVersion(drawable);
    }

    private void setState_Unpressed() {
        // Plain intermediate picture, the same drawable as createDrawable_Intermediate.
        Drawable drawable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_primary, null);
        setImageForControlViewByAndroidVersion(drawable);
    }

    private void onActionCancel_ControlView(float x, float y) {
        if (mTouchEventSent)
            return;

        // A cancelled gesture that sent nothing restores the picture for the stored state,
        // replacing the pressed look.
        setControlViewImageByState();
        resetXY_ActionControlView();
    }

    private void resetXY_ActionControlView() {
        mX_Start_ActionControlView = 0;
        mY_Start_ActionControlView = 0;
    }

    private void sendChannelValue_Open() {
        // Each command is passed on as the string name of its ChannelCommandType.
        sendCommandToListener(ChannelCommandType.OutOpen.toString());
    }

    private void sendChannelValue_Close() {
        sendCommandToListener(ChannelCommandType.OutClose.toString());
    }

    private void sendChannelValue_Stop() {
        sendCommandToListener(ChannelCommandType.OutStop.toString());
    }

    private void sendCommandToListener(String commandType){
        Controller controller = getControllerWithActualData();
        if (controller == null)
            return;

        // ControllersHelper computes the controller's channel values for the command type, with a
        // third argument of 0. The listener receives them with this controller's identifier;
        // nothing is sent if the controller is unknown.
        Map<Integer, Integer> channelsMap = ControllersHelper.getChannelsValuesOfController(controller, commandType, 0);
        outListener.onChannelsValuesChanged(mControllerIdentifier, channelsMap);
    }

    private void initChannelsNames(){
        // Any exception, including one from a channel without a name, is logged, and the remaining
        // titles stay unset.
        try {
            Controller controller = getControllerWithActualData();
            Channel channelIn1 = (controller == null) ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            // A missing controller, a missing channel or an empty name falls back to the localized
            // default title.
            String titleCh1 = (channelIn1 == null) ? "" : channelIn1.getName();
            if (titleCh1.equals(""))
                titleCh1 = resources.getString(R.string.controllers_channel_in1);

            ((TextView) mainView.findViewById(R.id.direct_control_relay122_ch1_in_title)).setText(titleCh1);

            Channel channelIn2 = (controller == null) ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
            String titleCh2 = (channelIn2 == null) ? "" : channelIn2.getName();
            if (titleCh2.equals(""))
                titleCh2 = resources.getString(R.string.controllers_channel_in2);

            ((TextView) mainView.findViewById(R.id.direct_control_relay122_ch2_in_title)).setText(titleCh2);
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
        }
    }

    /**
     * init CommandsStrings
     */
    public void initChannelsCommandsTitles(){

        // With no active system key, no command lookup happens and the aliases keep their resource
        // defaults.
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (systemKey.equals(""))
            return;


        Controller controller = getControllerWithActualData();
        // With no controller, an empty key list is passed to the commands manager.
        ArrayList<String> channelsKeys = (controller == null) ? new ArrayList<>() : ChannelsHelper.getChannelsKeys(controller, controller.getChannels());

        Map<String,Set<ChannelCommand_v2>> commands = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, channelsKeys);

        Set<String> channelsNumbKeys = commands.keySet();

        // Each channel key with a non-null command set is handled by setCommandName.
        for(String channelKey : channelsNumbKeys){
            Set<ChannelCommand_v2> comands = commands.get(channelKey);
            if (comands == null)
                continue;

            setCommandName(systemKey, channelKey, comands);
        }
    }

    private void setCommandName(String systemKey, String channelKey, Set<ChannelCommand_v2> set) {
        // An empty set changes nothing.
        if (set.size() == 0)
            return;

        ChannelCommand_v2 showedCommand = null;
        // The first open, close, active or inactive command found is taken, so the set's iteration
        // order decides when several match.
        for(ChannelCommand_v2 command : set)
            if (      (command.getType() == ChannelCommandType.OutOpen)
                    ||(command.getType() == ChannelCommandType.OutClose)
                    ||(command.getType() == ChannelCommandType.InInactive)
                    ||(command.getType() == ChannelCommandType.InActive)
               ){
                showedCommand = command;
                break;
            }


        Controller controller = getControllerWithActualData();

        Channel channel;
        // With no matching command, output 0 gets an OutOpen and output 1 an OutClose command
        // created through the manager; other channels get nothing. The method then returns without
        // touching the aliases.
        if (showedCommand == null){
            channel = (controller == null) ? null : ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setCommandNameInRolletMode() command == NULL channel number = " + ((channel == null) ? "NULL" : channel.getNumber()));
            if (channel != null) {
                ChannelCommandType commandType = null;
                if (channel.getNumber() == 0)
                    commandType = ChannelCommandType.OutOpen;
                else if (channel.getNumber() == 1)
                    commandType = ChannelCommandType.OutClose;

                if (commandType != null)
                    ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, commandType);
            }
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setCommandNameInRolletMode() command == NULL, return");
            return;
        }

        channel = (controller == null) ? null : ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if (channel == null)
            return;
        int channelNumb = channel.getNumber();
        // Only input channels 2 and 3 carry alias texts, so commands of other channels change
        // nothing here.
        if ((channelNumb == 2)
            ||(channelNumb == 3))
            setCommandsNameForInChannel(channelNumb, set);
    }


    /**
     * Every InActive and InInactive command overwrites the matching alias, so with several of them
     * the last in iteration order wins. The new aliases show on the next setStateIn1 or
     * setStateIn2 call.
     */
    private void setCommandsNameForInChannel(int numbCh, Set<ChannelCommand_v2> set) {
        for(ChannelCommand_v2 command : set){
            if (command.getType() == ChannelCommandType.InActive)
                if (numbCh == 2)
                    in1ActiveAlias = command.getAlias();
                else if (numbCh == 3)
                    in2ActiveAlias = command.getAlias();

            if (command.getType() == ChannelCommandType.InInactive)
                if (numbCh == 2)
                    in1InactiveAlias = command.getAlias();
                else if (numbCh == 3)
                    in2InactiveAlias = command.getAlias();
        }
    }


    /**
     * Any nonzero value, negative included, counts as active.
     */
    private void setStateIn1(int value){

        if (value == 0){
            llInCh1.setBackgroundResource(inChannelBgInactive);
            chIn1Text.setText(in1InactiveAlias);
            chIn1Text.setTextColor(textColorInactive);
        }
        else {
            llInCh1.setBackgroundResource(inChannelBgActive);
            chIn1Text.setText(in1ActiveAlias);
            chIn1Text.setTextColor(textColorActive);
        }
    }

    private void setStateIn2(int value){

        if (value == 0){
            llInCh2.setBackgroundResource(inChannelBgInactive);
            chIn2Text.setText(in2InactiveAlias);
            chIn2Text.setTextColor(textColorInactive);
        }
        else {
            llInCh2.setBackgroundResource(inChannelBgActive);
            chIn2Text.setText(in2ActiveAlias);
            chIn2Text.setTextColor(textColorActive);
        }
    }


    private void setStateControlView(boolean isControllerEnable,
                                     int out0Value, int out1Value,
                                     boolean linkInChannels,
                                     int valueIn1, boolean in1ChannelFunctional,
                                     int valueIn2, boolean in2ChannelFunctional) {

        // Disabling always draws the disabled picture and stores UNDEFINED, bypassing the state
        // comparison below.
        mIvControlView.setEnabled(isControllerEnable);
        if (!isControllerEnable){
            setControlViewState_IntermediateDisable();
            return;
        }

        int newStateOfApplication = getControlViewStateByValue(out0Value, out1Value,
                linkInChannels,
                valueIn1, in1ChannelFunctional,
                valueIn2, in2ChannelFunctional);
        // Enabled updates redraw only on a change of state, so repeated identical updates do not
        // restart an open or close animation.
        if (newStateOfApplication == mControlViewImageState)
            return;

        mControlViewImageState = newStateOfApplication;

        setControlViewImageByState();
    }

    private void setControlViewImageByState() {
        // The disabled picture is the default and is kept for UNDEFINED and both SENT states. A
        // cancel can reach here with a SENT state stored.
        Drawable drawable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_disable, null);

        switch (mControlViewImageState){

            case CONTROL_VIEW_STATE_INTERMEDIATE:
                drawable = createDrawable_Intermediate();
                break;

            case CONTROL_VIEW_STATE_OPENING:
                drawable = createDrawable_Opening();
                break;

            case CONTROL_VIEW_STATE_CLOSING:
                drawable = createDrawable_Closing();
                break;

            case CONTROL_VIEW_STATE_CLOSED:
                drawable = createDrawable_Closed();
                break;

            case CONTROL_VIEW_STATE_OPENED:
                drawable = createDrawable_Opened();
                break;

        }

        setImageForControlViewByAndroidVersion(drawable);
    }

    private Drawable createDrawable_Opened() {
        return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_opened_primary, null);
    }

    private Drawable createDrawable_Closed() {
        return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_closed_primary, null);
    }

    private Drawable createDrawable_Intermediate() {
        return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_primary, null);
    }

    /**
     * Opening and closing use accent-colored animations. Below API 21, or when creation fails, a
     * static accent intermediate picture is shown instead.
     */
    private Drawable createDrawable_Opening() {
        if (Build.VERSION.SDK_INT < 21)
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_accent, null);

        AnimatedVectorDrawableCompat drawable =
                                    AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.rollet_animated_open_accent);
        if (drawable == null)
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_accent, null);

        drawable.start();
        return drawable;
    }

    private Drawable createDrawable_Closing() {
        if (Build.VERSION.SDK_INT < 21)
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_accent, null);

        AnimatedVectorDrawableCompat drawable =
                AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.rollet_animated_close_accent);
        if (drawable == null)
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_accent, null);

        drawable.start();
        return drawable;
    }

    /**
     * The outputs decide first, and out0 wins when both are positive: (1,1) gives OPENING. With
     * both outputs zero and unlinked, functional inputs, in1=1 and in2=0 give OPENED, while both
     * inputs active give INTERMEDIATE. A negative output such as (-1,0) is neither zero nor
     * positive and gives INTERMEDIATE.
     */
    private int getControlViewStateByValue(int out0Value, int out1Value,
                                           boolean linkInChannels,
                                           int valueIn1, boolean in1ChannelFunctional,
                                           int valueIn2, boolean in2ChannelFunctional) {

        boolean bothOutsInactive = (out0Value == 0) && (out1Value == 0);
        if (bothOutsInactive){
            // Linked inputs with zero outputs always give intermediate, whatever the input values.
            if (linkInChannels)
                return CONTROL_VIEW_STATE_INTERMEDIATE;
            if (in1ChannelFunctional && (valueIn1 != 0) && in2ChannelFunctional && (valueIn2 != 0))
                return CONTROL_VIEW_STATE_INTERMEDIATE;

            if (in1ChannelFunctional && (valueIn1 != 0))
                return  CONTROL_VIEW_STATE_OPENED;
            if (in2ChannelFunctional && (valueIn2 != 0))
                return  CONTROL_VIEW_STATE_CLOSED;
            return  CONTROL_VIEW_STATE_INTERMEDIATE;
        }

        if (out0Value > 0)
            return CONTROL_VIEW_STATE_OPENING;
        if (out1Value > 0)
            return CONTROL_VIEW_STATE_CLOSING;
        return CONTROL_VIEW_STATE_INTERMEDIATE;
    }

}
