/*
 * Shows an open/close/stop control for one controller: an image that reflects output channels 0
 * and 1, and two panels that show the state of input channels 2 and 3. The constructor loads
 * strings and colors, inflates the layout, and reads command aliases. It then applies the
 * controller's current on/off state and, when the controller is active, feeds its channels through
 * the same onChannelStateChanged path that later updates use. Touches on the image become
 * commands: a vertical swipe sends open or close, and a tap sends stop. Each command goes through
 * sendCommandToListener to outListener. mControlViewImageState records the image currently shown,
 * so repeated updates with the same channel values do not redraw it.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22Helper;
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

public class RolletAnimatedControllingView extends ControllingView {

    private Resources r;

    private static final String TAG = "1m_c" + RolletAnimatedControllingView.class.getSimpleName();
    /**
     * Prefix for every log line this view writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "c" + RolletAnimatedControllingView.class.getSimpleName() + " ";

    /**
     * Placeholder text for both input panels while the controller is off.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = "---";


    private View mainView;
    private LinearLayout llInCh1, llInCh2;
    private TextView chIn1Text, chIn2Text;

    /**
     * Stays null until the first onControllerStateChanged call, so that first call always runs;
     * after that it lets identical states be skipped. onChannelStateChanged also sets it to true
     * directly.
     */
    private Boolean curStateEnable = null;

    /**
     * Start as the localized active/inactive strings and may be replaced by command aliases in
     * setCommandsNameForInChannel; setStateIn1 and setStateIn2 read them.
     */
    private String in1ActiveAlias, in2ActiveAlias, in1InactiveAlias, in2InactiveAlias;
    private int textColorActive, textColorInactive, textColorDisable;
    /**
     * These hold drawable resource ids, passed to setBackgroundResource, not Drawable objects.
     */
    private int inChannelBgDisable, inChannelBgActive, inChannelBgInactive;

    //=========================================================================
    // ControlView
    private ImageView mIvControlView;
    /**
     * Starts at Integer.MIN_VALUE, which no state constant uses, so the first computed state never
     * matches it and the image is always drawn once.
     */
    private int mControlViewImageState = Integer.MIN_VALUE;
    private static final int CONTROL_VIEW_STATE_UNDEFINED = -1;
    private static final int CONTROL_VIEW_STATE_INTERMEDIATE = 0;
    private static final int CONTROL_VIEW_STATE_OPENING = 1;
    private static final int CONTROL_VIEW_STATE_CLOSING = 2;
    private static final int CONTROL_VIEW_STATE_CLOSED = 3;
    private static final int CONTROL_VIEW_STATE_OPENED = 4;
    /**
     * The SENT states are recorded after a swipe; getControlViewStateByValue never returns them,
     * so the next channel update always redraws the image.
     */
    private static final int CONTROL_VIEW_STATE_SENT_OPEN = 5;
    private static final int CONTROL_VIEW_STATE_SENT_CLOSE = 6;

    /**
     * Becomes true once the current gesture has produced a swipe or tap; move, up and cancel
     * handling then stop until the next ACTION_DOWN clears it.
     */
    private boolean mTouchEventSent;
    private float mX_Start_ActionControlView, mY_Start_ActionControlView;
    /**
     * Distance in the view's touch coordinates. A swipe needs a movement strictly greater than
     * this, and a tap needs both deltas strictly less, so a release at exactly 50 is neither.
     */
    private static final float MIN_DIMENSION_TOUCH_ACTION = 50f;

    //=========================================================================

    public RolletAnimatedControllingView(
            Context context,
            MainActivity iActivity,
            LayoutInflater inflater,
            ViewGroup parentViewGroup,
            Controller controller,
            IDirectControlListener outListener) {

        super(context, iActivity, inflater, parentViewGroup, controller, outListener, true);
        // initObjects must run first: it sets r, which initChannelsNames uses, and it sets the
        // default aliases that initChannelsCommandsTitles may then overwrite. In the reverse order
        // the defaults would replace the custom aliases.
        initObjects();
        initViews();

        boolean isStateOn = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);

        // curStateEnable is still null here, so this call always applies the initial enabled or
        // disabled look.
        onControllerStateChanged(isStateOn);

        if (isStateOn) {
            // Wraps the controller's own channels in a map keyed by this view's identifier, the
            // shape onChannelStateChanged expects for live updates.
            Map<ControllerIdentifier, ArrayList<Channel>> curState = new HashMap<>();
            curState.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(curState);
        }
    }

    @Override
    public void addChannelsGroups(Collection<String> groupNames) {
        // TODO: Implement this method
    }

    @Override
    public void removeChannelsGroups(Collection<String> groupNames){
        // TODO: Implement this method
    }

    @Override
    public void onControllerStateChanged(boolean isControllerStateOn) {
        // Returns early when the state has not changed, so the panels are not reset to the
        // inactive look on every notification.
        if (curStateEnable != null) {
            if (curStateEnable == isControllerStateOn)
                return;
        }
        curStateEnable = isControllerStateOn;

        // The controller may be missing from the manager; updateStateOfControlViewIfNecessary then
        // shows the disabled image.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        updateStateOfControlViewIfNecessary(isControllerStateOn, controller);

        chIn1Text.setTextColor(isControllerStateOn ? textColorInactive : textColorDisable);
        chIn2Text.setTextColor(isControllerStateOn ? textColorInactive : textColorDisable);

        // Texts are replaced only when the controller is off; when it turns on, the panels keep
        // their old text until onChannelStateChanged writes the input values.
        if (!isControllerStateOn) {
            chIn1Text.setText(IN_CHANNEL_DISABLE_STATE);
            chIn2Text.setText(IN_CHANNEL_DISABLE_STATE);
        }
        llInCh1.setBackgroundResource(isControllerStateOn ? inChannelBgInactive : inChannelBgDisable);
        llInCh2.setBackgroundResource(isControllerStateOn ? inChannelBgInactive : inChannelBgDisable);
    }

    /**
     * A null controller gives the disabled image; otherwise the image is derived from the
     * controller's stored channels.
     */
    private void updateStateOfControlViewIfNecessary(boolean controllerState, Controller controller) {
        if (controller == null){
            setControlViewState_IntermediateDisable();
            return;
        }
        updateStateOfControlView(controllerState, controller.getChannels());
    }

    private void updateStateOfControlView(boolean controllerState, Collection<Channel> channels) {
        Channel channel0 = ChannelsHelper.getChannelByNumb(channels, 0);
        // A missing channel counts as 0. For example, channel 0 at 1 with channel 1 absent gives
        // (1, 0), which maps to OPENING.
        int channel0Value = channel0 == null ? 0 : ChannelsHelper.getChannelValueAsInteger(channel0);

        Channel channel1 = ChannelsHelper.getChannelByNumb(channels, 1);
        int channel1Value = channel1 == null ? 0 : ChannelsHelper.getChannelValueAsInteger(channel1);
        setStateControlView(controllerState, channel0Value, channel1Value);
    }

    private void setControlViewState_IntermediateDisable() {
        // UNDEFINED (-1) is never produced by getControlViewStateByValue, so the first enabled
        // update after this always redraws.
        mControlViewImageState = CONTROL_VIEW_STATE_UNDEFINED;
        Drawable drawable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_disable, null);
        setImageForControlViewByAndroidVersion(drawable);
    }

    private void initObjects() {
        // Resources and colors are resolved once here and reused on every state change.
        r = getContext().getResources();

        in1ActiveAlias = r.getString(R.string.controllers_state_active);
        in2ActiveAlias = r.getString(R.string.controllers_state_active);
        in1InactiveAlias = r.getString(R.string.controllers_state_inactive);
        in2InactiveAlias = r.getString(R.string.controllers_state_inactive);

        //Calculates Once
        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgActive = R.drawable.in_channel_bg_active;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> arrParams) {
        // TODO: Implement this method
    }

    private void initViews() {
        int resource = R.layout.controlling_view_relay22_rollet_animated;

        // Inflated without attaching to the parent and then added to this view, so the layout
        // becomes a child of this view rather than of parentViewGroup.
        mainView = inflater.inflate(resource, parentViewGroup, false);
        this.addView(mainView);

        initIvControlView();

        llInCh1 = mainView.findViewById(R.id.ll_relay122_in_ch1);
        chIn1Text = mainView.findViewById(R.id.direct_control_relay122_ch1_in_state);
        llInCh1.setVisibility(isVisibleIn1() ? VISIBLE : GONE);


        llInCh2 = mainView.findViewById(R.id.ll_relay122_in_ch2);
        chIn2Text = mainView.findViewById(R.id.direct_control_relay122_ch2_in_state);
        llInCh2.setVisibility(isVisibleIn2() ? VISIBLE : GONE);

        // The divider between the input panels is shown only when both panels are visible.
        boolean inBtnsVisible = llInCh1.getVisibility() == VISIBLE
                && llInCh2.getVisibility() == VISIBLE;
        mainView.findViewById(R.id.ll_relay122_in_divider).setVisibility(inBtnsVisible ? VISIBLE : GONE);

        initChannelsNames();
        // Runs after initChannelsNames so that the command aliases are in place before any input
        // state is drawn.
        initChannelsCommandsTitles();
    }

    /**
     * Hidden when there is no controller or when it matches any of the four helper checks;
     * otherwise the visibility parameter for channel 2 decides.
     */
    private boolean isVisibleIn1(){
        Controller controller = getControllerWithActualData();
        if (controller == null
                || ControllersHelper.isRollerSwitch1M(controller)
                || ControllersHelper.isSonoffT1Roll(controller)
                || ControllersHelper.isRoller220_1M(controller)
                || ControllersHelper.isRoller221_1M(controller)){
            return false;
        }
        return Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 2);
    }

    /**
     * Same rule as isVisibleIn1, applied to channel 3.
     */
    private boolean isVisibleIn2(){
        Controller controller = getControllerWithActualData();
        if (controller == null
                || ControllersHelper.isRollerSwitch1M(controller)
                || ControllersHelper.isSonoffT1Roll(controller)
                || ControllersHelper.isRoller220_1M(controller)
                || ControllersHelper.isRoller221_1M(controller)){
            return false;
        }
        return Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 3);
    }

    private void initIvControlView() {
        mIvControlView = mainView.findViewById(R.id.relay22_rollet_animated_control_view);

        mIvControlView.setOnTouchListener(createOnTouchListenerForControlView());
    }

    private OnTouchListener createOnTouchListenerForControlView() {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN: onActionDown_ControlView(event.getX(), event.getY()); break;
                    case MotionEvent.ACTION_MOVE: onActionMove_ControlView(event.getX(), event.getY()); break;
                    case MotionEvent.ACTION_UP: onActionUp_ControlView(event.getX(), event.getY()); break;
                    case MotionEvent.ACTION_CANCEL: onActionCancel_ControlView(event.getX(), event.getY()); break;
                }
                // Returning false leaves the event unconsumed, so the ImageView's own touch
                // handling still runs after this listener.
                return false;
            }
        };
    }

    private void onActionDown_ControlView(float x, float y) {
        // Each new gesture clears the sent flag and records its start point; all later deltas are
        // measured from this point.
        mTouchEventSent = false;

        mX_Start_ActionControlView = x;
        mY_Start_ActionControlView = y;

        setState_Pressed();
    }

    /**
     * Horizontal and vertical deltas are checked one after the other in the same call. A diagonal
     * move past both thresholds therefore still sends open or close. A move that is only
     * horizontal sets the flag through the empty left/right handlers, and the gesture then sends
     * nothing.
     */
    private void onActionMove_ControlView(float x, float y) {
        if (mTouchEventSent)
            return;

        if (Math.abs(x - mX_Start_ActionControlView) > MIN_DIMENSION_TOUCH_ACTION){
            mTouchEventSent = true;
            if (x > mX_Start_ActionControlView){//Right Swipe
                onSwipeRightControlView();
            } else { //Left Swipe
                onSwipeLeftControlView();
            }
        }

        // Example: a start at (100, 100) and a move to (100, 40) gives dy = -60. That exceeds 50
        // with y below the start, so it is a swipe up and sends open.
        if (Math.abs(y - mY_Start_ActionControlView) > MIN_DIMENSION_TOUCH_ACTION) {
            mTouchEventSent = true;
            if (y > mY_Start_ActionControlView){ //Swipe Down
                onSwipeDownControlView();
            } else { //Swipe Up
                onSwipeUpControlView();
            }
        }
    }

    /**
     * The command is sent first, then the pressed-style animation starts. Recording SENT_OPEN
     * makes the next device update replace the animation with the reported state.
     */
    private void onSwipeUpControlView() {
        sendChannelValue_Open();
        startAnimation_SentOpen();
        mControlViewImageState = CONTROL_VIEW_STATE_SENT_OPEN;
    }

    private void onSwipeDownControlView() {
        sendChannelValue_Close();
        startAnimation_SentClose();
        mControlViewImageState = CONTROL_VIEW_STATE_SENT_CLOSE;
    }

    private void onSwipeLeftControlView() {
        //Clean
    }

    private void onSwipeRightControlView() {
        //Clean
    }

    private void startAnimation_SentOpen() {
        setImageForControlViewByAndroidVersion(getDrawable_SentOpen());
    }

    private void startAnimation_SentClose() {
        setImageForControlViewByAndroidVersion(getDrawable_SentClose());
    }

    /**
     * On API 16 and above the drawable is set as the view's background; below that it becomes the
     * image source. All image updates in this class go through here.
     */
    private void setImageForControlViewByAndroidVersion(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 16){
            mIvControlView.setBackground(drawable);
        } else {
            mIvControlView.setImageDrawable(drawable);
        }
    }

    /**
     * Falls back to the static intermediate image when the animated drawable cannot be created.
     * Otherwise the animation is started before it is returned, so it plays as soon as it is set.
     */
    private Drawable getDrawable_SentOpen() {
        AnimatedVectorDrawableCompat drawable = AnimatedVectorDrawableCompat.create(
                AppCore.getContext(), R.drawable.rollet_animated_open_primary_dark
        );

        if (drawable == null) {
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_primary_dark, null);
        }

        drawable.start();
        return drawable;
    }

    private Drawable getDrawable_SentClose() {
        AnimatedVectorDrawableCompat drawable = AnimatedVectorDrawableCompat.create(
                AppCore.getContext(), R.drawable.rollet_animated_close_primary_dark
        );

        if (drawable == null){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_primary_dark, null);
        }

        drawable.start();
        return drawable;
    }

    private void onActionUp_ControlView(float x, float y) {
        // A swipe already sent a command, so the release is ignored and the start coordinates are
        // left for the next ACTION_DOWN to overwrite.
        if (mTouchEventSent)
            return;

        //Check onClick Event
        boolean clicked = false;
        // A release within 50 of the start on both axes counts as a tap. Any other release without
        // a prior swipe sends nothing.
        if ((Math.abs(x - mX_Start_ActionControlView) < MIN_DIMENSION_TOUCH_ACTION)
                && (Math.abs(y - mY_Start_ActionControlView) < MIN_DIMENSION_TOUCH_ACTION)){
            clicked = true;
        }

        if (clicked) {
            mTouchEventSent = true;
            onClickControlView();
        }

        resetXY_ActionControlView();
    }

    private void onClickControlView() {
        sendChannelValue_Stop();
        // The intermediate picture is recorded as the state, so the next channel update redraws.
        setState_Unpressed();
        // INTERMEDIATE is also what getControlViewStateByValue returns for (0, 0), so a following
        // update with both outputs at zero leaves this image in place.
        mControlViewImageState = CONTROL_VIEW_STATE_INTERMEDIATE;
    }

    /**
     * The darker intermediate image marks a finger on the control; setState_Unpressed and
     * setControlViewImageByState replace it afterwards.
     */
    private void setState_Pressed() {
        Drawable drawable= VectorDrawableCompat.create(
                AppCore.getContext().getResources(),
                R.drawable.rollet_intermediate_primary_dark, null);
        setImageForControlViewByAndroidVersion(drawable);

    }

    private void setState_Unpressed() {
        Drawable drawable= VectorDrawableCompat.create(
                AppCore.getContext().getResources(),
                R.drawable.rollet_intermediate_primary, null);
        setImageForControlViewByAndroidVersion(drawable);
    }

    /**
     * Redraws the image from the recorded state, undoing the pressed image, unless the gesture had
     * already sent a command.
     */
    private void onActionCancel_ControlView(float x, float y) {
        if (mTouchEventSent)
            return;
        setControlViewImageByState();
        resetXY_ActionControlView();
    }

    private void resetXY_ActionControlView(){
        mX_Start_ActionControlView = 0f;
        mY_Start_ActionControlView = 0f;
    }

    private void sendChannelValue_Open() {
       sendCommandToListener(ChannelCommandType.OutOpen.toString());
    }

    private void sendChannelValue_Close() {
        sendCommandToListener(ChannelCommandType.OutClose.toString());
    }

    private void sendChannelValue_Stop() {
        sendCommandToListener(ChannelCommandType.OutStop.toString());
    }

    /**
     * Nothing is sent when the controller cannot be found. Otherwise the helper turns the command
     * name into a map of channel numbers to values, and that map goes to outListener together with
     * this view's identifier.
     */
    private void sendCommandToListener(String commandName){
        Controller controller = getControllerWithActualData();
        if (controller == null)
            return;
        Map<Integer, Integer> channelsValuesForSend = ControllersHelper.getChannelsValuesOfController(controller, commandName, 0);

        outListener.onChannelsValuesChanged(mControllerIdentifier, channelsValuesForSend);
    }

    /**
     * Titles come from the names of channels 2 and 3, and the localized defaults are used when a
     * channel or its name is empty. Any exception is logged and stops the remaining titles from
     * being set.
     */
    private void initChannelsNames(){
        String ch1 = "";
        String ch2 = "";

        try {
            Controller controller = getControllerWithActualData();

            Channel channel1 = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            ch1 = channel1 == null ? "" : channel1.getName();
            if (ch1.equals("")) ch1 = r.getString(R.string.controllers_channel_in1);

            TextView tvCh1 = mainView.findViewById(R.id.direct_control_relay122_ch1_in_title);
            tvCh1.setText(ch1);

            Channel channel2 = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
            ch2 = channel2 == null ? "" : channel2.getName();
            if (ch2.equals("")) ch2 = r.getString(R.string.controllers_channel_in2);

            TextView tvCh2 = mainView.findViewById(R.id.direct_control_relay122_ch2_in_title);
            tvCh2.setText(ch2);
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
        }
    }

    /**
     * Does nothing while there is no active system key (empty string). Otherwise it fetches the
     * command sets for all channel keys of this controller and passes each non-null set to
     * setCommandName.
     */
    public void initChannelsCommandsTitles(){
        String activePairKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (activePairKey.equals("")){ return; }

        Controller controller = getControllerWithActualData();
        ArrayList<String> channelKeys = controller == null
                ? new ArrayList<String>()
                : ChannelsHelper.getChannelsKeys(controller, controller.getChannels());

        Map<String, Set<ChannelCommand_v2>> commandsAll = ChannelCommandsManager.getInstance().getCommandsOfChannels(activePairKey, channelKeys);

        Set<String> keys = commandsAll.keySet();
        for (String channelKey : keys) {
            Set<ChannelCommand_v2> commands = commandsAll.get(channelKey);
            if (commands != null)
                setCommandName(activePairKey, channelKey, commands);
        }
    }

    /**
     * Picks the first command of the four open/close/input types in the set's iteration order. If
     * none exists, channel 0 gets a new OutOpen command and channel 1 a new OutClose command in
     * the manager, and no alias is applied on this pass.
     */
    private void setCommandName(String systemKey, String channelKey, Set<ChannelCommand_v2> commands){
        if (commands.size() == 0){ return; }

        ChannelCommand_v2 command = null;
        for (ChannelCommand_v2 curCommand : commands) {
            ChannelCommandType cType = curCommand.getType();
            if (cType == ChannelCommandType.OutOpen
                    || cType == ChannelCommandType.OutClose
                    || cType == ChannelCommandType.InInactive
                    || cType == ChannelCommandType.InActive) {
                command = curCommand;
                break;
            }
        }

        Controller controller = getControllerWithActualData();

        if (command == null){
            Channel channel = controller == null
                    ? null
                    : ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);

            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "setCommandNameInRolletMode()"
                            + " command == NULL channel number = " + (channel == null ? "NULL" : channel.getNumber())
            );

            if (channel != null){
                ChannelCommandType type = null;
                if (channel.getNumber() == 0) type = ChannelCommandType.OutOpen;
                else if (channel.getNumber() == 1) type = ChannelCommandType.OutClose;

                if (type != null)
                    ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, type);
            }

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setCommandNameInRolletMode()" + " command == NULL, return");
            return;
        }

        Channel channel = controller == null
                ? null
                : ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);

        if (channel == null){ return; }

        // Only input channels 2 and 3 have aliases to apply; for output channels the match found
        // above is used only to skip command creation.
        int channelNumber = channel.getNumber();
        if (channelNumber == 2 || channelNumber == 3)
            setCommandsNameForInChannel(channelNumber, commands);
    }

    /**
     * Scans the whole set, so if several commands share a type, the last one in iteration order
     * supplies the alias.
     */
    private void setCommandsNameForInChannel(int channelNumber, Set<ChannelCommand_v2> commands){
        for (ChannelCommand_v2 command : commands) {
            if (command.getType() == ChannelCommandType.InActive){
                if (channelNumber == 2){ in1ActiveAlias = command.getAlias(); }
                else if (channelNumber == 3) { in2ActiveAlias = command.getAlias(); }
            } else if (command.getType() == ChannelCommandType.InInactive){
                if (channelNumber == 2){ in1InactiveAlias = command.getAlias(); }
                else if (channelNumber == 3) { in2InactiveAlias = command.getAlias(); }
            }
        }
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> curState) {
        // Updates are ignored while the controller is inactive or when the map holds no channels
        // for this view's identifier.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)){ return; }

        ArrayList<Channel> channels = curState.get(mControllerIdentifier);
        if (channels == null || channels.size() == 0)
            return;

        // Set directly so that a later onControllerStateChanged(true) is treated as no change and
        // does not reset the panels this method fills.
        curStateEnable = true;

        Channel ch1 = ChannelsHelper.getChannelByNumb(channels, 0);
        Channel ch2 = ChannelsHelper.getChannelByNumb(channels, 1);

        int chValue1 = ChannelsHelper.getChannelValueAsInteger(ch1);
        int chValue2 = ChannelsHelper.getChannelValueAsInteger(ch2);

        // Passes true so the control stays enabled, and the image is redrawn only if the state
        // derived from channels 0 and 1 changed.
        setStateControlView(true, chValue1, chValue2);

        Channel cInCh1 = ChannelsHelper.getChannelByNumb(channels, 2);
        int cInValue1 = ChannelsHelper.getChannelValueAsInteger(cInCh1);
        setStateIn1(cInValue1);

        Channel cInCh2 = ChannelsHelper.getChannelByNumb(channels, 3);
        int cInValue2 = ChannelsHelper.getChannelValueAsInteger(cInCh2);
        setStateIn2(cInValue2);
    }

    /**
     * Any non-zero value, including a negative one, shows the active background, alias and color;
     * only 0 shows inactive.
     */
    private void setStateIn1(int inVal){
        if (inVal == 0){
            llInCh1.setBackgroundResource(inChannelBgInactive);
            chIn1Text.setText(in1InactiveAlias);
            chIn1Text.setTextColor(textColorInactive);
        } else {
            llInCh1.setBackgroundResource(inChannelBgActive);
            chIn1Text.setText(in1ActiveAlias);
            chIn1Text.setTextColor(textColorActive);
        }
    }

    private void setStateIn2(int inVal){
        if (inVal == 0){
            llInCh2.setBackgroundResource(inChannelBgInactive);
            chIn2Text.setText(in2InactiveAlias);
            chIn2Text.setTextColor(textColorInactive);
        } else {
            llInCh2.setBackgroundResource(inChannelBgActive);
            chIn2Text.setText(in2ActiveAlias);
            chIn2Text.setTextColor(textColorActive);
        }
    }

    private void setStateControlView(boolean controllerState, int channel0Value, int channel1Value) {
        // Disabling the view while the controller is off blocks touch-driven commands. The
        // disabled image and the UNDEFINED state are set in that case.
        mIvControlView.setEnabled(controllerState);
        if (!controllerState){
            setControlViewState_IntermediateDisable();
            return;
        }

        int newCurrentState = getControlViewStateByValue(channel0Value, channel1Value);
        // Skipping unchanged states avoids recreating and restarting the OPENING/CLOSING animation
        // on every update.
        if (newCurrentState == mControlViewImageState){ return; }

        mControlViewImageState = newCurrentState;
        setControlViewImageByState();
    }

    private void setControlViewImageByState() {
        // The disabled image is the default, so UNDEFINED, SENT_OPEN and SENT_CLOSE, which have no
        // case, all show it.
        Drawable drawable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_disable, null);
        switch (mControlViewImageState){
            case CONTROL_VIEW_STATE_OPENED: drawable = createDrawable_Opened(); break;
            case CONTROL_VIEW_STATE_CLOSED: drawable = createDrawable_Closed(); break;
            case CONTROL_VIEW_STATE_OPENING: drawable = createDrawable_Opening(); break;
            case CONTROL_VIEW_STATE_CLOSING: drawable = createDrawable_Closing(); break;
            case CONTROL_VIEW_STATE_INTERMEDIATE: drawable = createDrawable_Intermediate(); break;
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
     * Device-reported movement uses the accent variants, while commands sent from this view use
     * primary_dark. A failed load falls back to the static accent image.
     */
    private Drawable createDrawable_Opening() {
        AnimatedVectorDrawableCompat drawable = AnimatedVectorDrawableCompat.create(
                AppCore.getContext(), R.drawable.rollet_animated_open_accent
        );

        if (drawable == null){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_accent, null);
        }

        drawable.start();
        return drawable;
    }

    private Drawable createDrawable_Closing() {
        AnimatedVectorDrawableCompat drawable = AnimatedVectorDrawableCompat.create(
                AppCore.getContext(), R.drawable.rollet_animated_close_accent
        );

        if (drawable == null){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.rollet_intermediate_accent, null);
        }

        drawable.start();
        return drawable;
    }

    /**
     * Channel 0 is checked before channel 1, so (1, 1) gives OPENING and (0, 1) gives CLOSING.
     * Both (0, 0) and negative values such as (-1, 0) give INTERMEDIATE.
     */
    private int getControlViewStateByValue(int channel0Value, int channel1Value) {
        if (channel0Value == 0 && channel1Value == 0){
            return CONTROL_VIEW_STATE_INTERMEDIATE;
        }

        if (channel0Value > 0){
            return CONTROL_VIEW_STATE_OPENING;
        }

        if (channel1Value > 0){
            return CONTROL_VIEW_STATE_CLOSING;
        }

        return CONTROL_VIEW_STATE_INTERMEDIATE;
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> arrTime) {
        //Clean
    }
}
