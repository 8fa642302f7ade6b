/*
 * Draws one tappable barrier image for a controller and keeps it in step with that controller's
 * channels and parameters. Updates arrive through onControllerStateChanged and
 * onChannelStateChanged and reach setStateInDrive. That method uses the BarrierHelper's sensor and
 * output readings to choose one of the IN_DRIVE states, stores it in mInDriveImageState, and lets
 * setInDriveImageByState turn it into a static or animated vector drawable. A tap draws a pressed
 * image on touch down and redraws from live readings on touch up; its click sends value 1 on the
 * out1 channel through the direct-control listener. The two mWasCommand flags record that out1 was
 * active while the barrier stood at an end, so a later update can choose a moving animation. For
 * the SENT states, a background thread waits for the animation to finish and then posts a switch
 * to the intermediate image onto the main thread.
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

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.BarrierHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BarrierAnimatedControllingView extends ControllingView {

    private final static String TAG = "1m_c" + BarrierAnimatedControllingView.class.getSimpleName();
    private final static String TAG_LOG = "c" + BarrierAnimatedControllingView.class.getSimpleName()+" ";

    // undefined state of the image in drive
    private final static int IN_DRIVE_UNDEFINED = -1;

    // variants usable values of "in drive image state"
    private final static int IN_DRIVE_INTERMEDIATE = 0;
    /**
     * The SENT states play a dark one-shot animation and fall back to intermediate once it has
     * finished. OPENING and CLOSING play accent animations that stay until a later update chooses
     * another state. Any value outside 0 to 7 is drawn as the disabled image.
     */
    private final static int IN_DRIVE_SENT_INTERMEDIATE = 1;
    private final static int IN_DRIVE_SENT_OPENING = 2;
    private final static int IN_DRIVE_OPENING = 3;
    private final static int IN_DRIVE_SENT_CLOSING = 4;
    private final static int IN_DRIVE_CLOSING = 5;
    private final static int IN_DRIVE_CLOSED = 6;
    private final static int IN_DRIVE_OPENED = 7;

    /**
     * Bound to the main looper. The background watcher in
     * showIntermediateStateAfterFinishAnimationSentOpeningOrSentClosing posts its redraw here,
     * because the image view may only be changed on the UI thread.
     */
    private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());

    private ImageView mIvInDrive;

    private View mainView;

    /**
     * Null until the first onControllerStateChanged, so that first call is never skipped.
     * Afterwards it holds the last applied enabled flag, and any accepted channel update also
     * forces it to true.
     */
    private Boolean curStateEnable = null;

    /**
     * Looked up once in initChannelsNumbers. It is 0 when the helper or the out1 channel is
     * missing, and taps then send their value to channel number 0.
     */
    private int mNumberChannelOut1;

    private BarrierHelper mBarrierHelper;

    /**
     * A value of 1 selects the LED-aware drawables. It is taken from the helper, is 1 when there
     * is no helper, and stays at the int default 0 when no controller is found at construction.
     */
    private int mDisplayMode;

    // state code of image showed in drive
    private int mInDriveImageState = Integer.MIN_VALUE;

    /**
     * Set when out1 is seen non-zero while the barrier reports closed.
     * getInDriveStateByChannelsValues consumes it: it starts an opening animation once the closed
     * sensor releases, and it is cleared as soon as the barrier reports opened.
     */
    private boolean mWasCommandOpen;

    /**
     * Mirror of mWasCommandOpen. It is set when out1 is non-zero while the barrier reports opened,
     * consumed to start a closing animation after the opened sensor releases, and cleared once the
     * barrier reports closed.
     */
    private boolean mWasCommandClose;

    public BarrierAnimatedControllingView(Context context, MainActivity mainActivity,
                                          LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller,
                                          IDirectControlListener listener, boolean needRecreateAfterParamChanging){

        // The order of the steps after super matters. initObjects must fill mBarrierHelper before
        // the display mode and the out1 number are derived from it. initViews must create
        // mIvInDrive before onControllerStateChanged enables it and sets its image.
        super(context, mainActivity, inflater, parentViewGroup, controller, listener, needRecreateAfterParamChanging);

        // объекты
        initObjects();

        // интерфейс пользователя
        initViews();

        // шрифты в интерфейсе
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)mainView);

        // начальное состояние
        boolean isActive = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // Because curStateEnable starts null, this first call always applies, and an inactive
        // controller gets the disabled image. For an active one, the controller's full channel and
        // parameter lists are replayed through the normal update handlers, so the first image
        // already matches the current readings.
        boolean state = isActive;
        onControllerStateChanged(state);
        if(state == true){
            // состояние каналов
            Map<ControllerIdentifier, ArrayList<Channel>> map = new HashMap<>();
            map.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(map);

            // состояние параметров
            Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap = new HashMap<>();
            paramsMap.put(mControllerIdentifier, controller.getParameters());
            onParamsChanged(paramsMap);
        }
    }

    /**
     * Reads the controller once, at construction. With no controller the helper stays null, so
     * every drawable falls back to its plain resource, touch down predicts SENT_INTERMEDIATE, and
     * the out1 number is 0.
     */
    private void initObjects(){
        Controller controller = getControllerWithActualData();

        mBarrierHelper = (controller == null)? null : controller.getHelper().getBarrierHelper();

        // display mode
        if(controller != null){
            initDisplayMode(controller.getParameters());
        }

        // channels
        initChannelsNumbers();
    }

    /**
     * Only reached with a non-null controller. A null helper yields mode 1, but the LED-aware
     * drawable builders still return plain images when the helper is null.
     */
    private void initDisplayMode(Collection<ControllersParameter> params){

        // display mode
        mDisplayMode = (mBarrierHelper == null)? 1 : mBarrierHelper.getDisplayMode(params);
    }

    /**
     * proccessing for channels "numbers"
     */
    private void initChannelsNumbers(){
        Controller controller = getControllerWithActualData();
        Channel channelOut1 = (controller == null || mBarrierHelper == null)? null : mBarrierHelper.getChannelOut1(controller.getChannels());

        // numbers
        mNumberChannelOut1 = (channelOut1 == null) ? 0 : channelOut1.getNumber();
    }

    /**
     * Channel groups play no part in this view, so both group callbacks do nothing.
     */
    @Override
    public void addChannelsGroups(Collection<String> groups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groups) {

    }

    @Override
    public void onControllerStateChanged(boolean enable) {

        // A repeated flag returns early, so an unchanged enabled state neither rebuilds nor
        // restarts the current image or animation.
        if(curStateEnable != null && curStateEnable == enable){
            return;
        }

        curStateEnable = enable;

        // видимостьь контроллера
        mIvInDrive.setEnabled(enable);

        // изображение состояния controller
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        // A controller that can no longer be found is shown as UNDEFINED with the disabled image,
        // whatever the enable flag says.
        updateStateOfViewInDriveIfNecessary(enable, controller);
    }

    private void initViews(){

        // Get the root ViewGroup, specifying false as the third parameter!
        mainView = inflater.inflate(R.layout.controlling_view_barrier_animated, parentViewGroup, false);

        // add the root view to the parent view group
        addView(mainView);

        initIvInDrive();
    }

    private void initIvInDrive(){

        mIvInDrive = (ImageView) findViewById(R.id.iv_control_barrier);

        // The touch listener returns false, so the event still reaches the view's own handling and
        // the click listener below fires on release. One tap therefore runs down, then up, then
        // click, in that order.
        mIvInDrive.setOnTouchListener(createOnTouchListenerForInDrive());

        // Sends value 1 on out1 whatever the barrier's current position. The image changes only
        // when the resulting channel update comes back through onChannelStateChanged.
        mIvInDrive.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // отправление команды
                sendChannelValue(mNumberChannelOut1, 1);
            }
        });
    }

    private View.OnTouchListener createOnTouchListenerForInDrive(){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()){
                    // Move and other actions are ignored. CANCEL is handled like UP, so a gesture
                    // that leaves the view or is taken over still restores the image from live
                    // readings.
                    case MotionEvent.ACTION_DOWN:{

                        onActionDown_InDrive();

                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:{

                        onActionUp_InDrive();

                        break;
                    }
                }

                return false;
            }
        };
    }

    /**
     * Returns without any drawing when the controller is gone. Otherwise it stores a predicted
     * SENT state first and then draws the dark pressed image, which depends only on the out2/out3
     * readings and not on that state.
     */
    private void onActionDown_InDrive(){

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        if(controller == null){
            return;
        }

        updateInDriveImageStateByTouchDown();
        setInDriveState_Pressed(controller.getChannels(), controller.getParameters());
    }

    private void updateInDriveImageStateByTouchDown(){

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        if(controller != null){

            boolean isOpened = isOpened(controller.getChannels(), controller.getParameters());
            boolean isClosed = isClosed(controller.getChannels(), controller.getParameters());

            // An opened barrier predicts SENT_CLOSING, a closed one SENT_OPENING, and anything
            // else SENT_INTERMEDIATE. With no controller the stored state is left as it was.
            if(isOpened){
                mInDriveImageState = IN_DRIVE_SENT_CLOSING;
            }
            else if(isClosed){
                mInDriveImageState = IN_DRIVE_SENT_OPENING;
            }
            else{
                mInDriveImageState = IN_DRIVE_SENT_INTERMEDIATE;
            }
        }
    }

    private void onActionUp_InDrive(){

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        // Redraws from live readings. Take a barrier that is closed with both sensors used: the
        // computed CLOSED differs from the SENT_OPENING stored on touch down, so the state becomes
        // CLOSED again and the closed image replaces the pressed one until the command's channel
        // update arrives.
        updateStateOfViewInDriveIfNecessary(curStateEnable, controller);
    }

    private void setImageForInDriveByAndroidVersion(Drawable drawable){

        // From API 16 the drawable is set as the view's background; on older versions it becomes
        // the image content instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){

            mIvInDrive.setBackground(drawable);
        }
        else{
            mIvInDrive.setImageDrawable(drawable);
        }
    }

    private void sendChannelValue(int channel, int value){

        // With no listener attached, the tap is dropped and nothing is sent.
        if(outListener != null){
            outListener.onChannelValueChanged(mControllerIdentifier, channel, value);
        }
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels) {

        // Updates for an inactive controller are ignored, and the image already shown stays.
        if(!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)){
            return;
        }

        // те канала, которые нужно отобразить
        ArrayList<Channel> myChannels = channels.get(mControllerIdentifier);

        // A missing or empty list for this controller leaves everything as it was, including
        // curStateEnable.
        if(myChannels == null || myChannels.size() == 0){
            return;
        }

        // Any accepted update counts as enabled, so a later onControllerStateChanged(true) returns
        // early without redrawing.
        curStateEnable = true;

        // контроллер
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        if(controller == null){
            return;
        }
        else{
            // Only the channels carried by this update are passed on, so the out1 value and the
            // sensor readings are looked up within them. Parameters come from the controller
            // itself.
            setChannelsState(myChannels, controller);
        }
    }

    private void setChannelsState(ArrayList<Channel> changedChannels, Controller controller){

        // канал "In Drive"
        updateStateOfViewInDrive(true, changedChannels, controller.getParameters());
    }

    private void updateStateOfViewInDriveIfNecessary(boolean enable, Controller controller){

        if(controller == null){
            // Storing UNDEFINED means the next valid state always differs from the stored one, so
            // the equality check in setStateInDrive cannot skip the first redraw after a disable.
            mInDriveImageState = IN_DRIVE_UNDEFINED;
            setInDriveState_IntermediateDisable();
            return;
        }

        updateStateOfViewInDrive(enable, controller.getChannels(), controller.getParameters());
    }

    private void updateStateOfViewInDrive(boolean enable, Collection<Channel> channels, Collection<ControllersParameter> params) {

        // канал "In Drive"
        setStateInDrive(enable, channels, params);
    }

    private Channel getChannelOut1(Collection<Channel> channels){

        return mBarrierHelper == null ? null : mBarrierHelper.getChannelOut1(channels);
    }

    private void setStateInDrive(boolean enable, Collection<Channel> channels, Collection<ControllersParameter> params){

        // The enabled flag is applied before any early return, so touch handling follows it even
        // when the image does not change.
        mIvInDrive.setEnabled(enable);

        if(!enable){

            mInDriveImageState = IN_DRIVE_UNDEFINED;
            setInDriveState_IntermediateDisable();
            return;
        }

        // канал "In Drive"
        Channel channelOut1 = ChannelsHelper.getChannelByNumb(channels, mNumberChannelOut1);

        // A missing out1 channel reads as 0, which is treated as no command in progress.
        int valueOut = (channelOut1 == null) ? 0 : ChannelsHelper.getChannelValueAsInteger(channelOut1);

        // A non-zero out1 means a command is being carried out. The direction is recorded from the
        // end position the barrier still reports, and the accent image is shown.
        // mInDriveImageState is deliberately left alone, so the following zero-value update is
        // judged against the state held before the command.
        if(valueOut != 0){

            if(mBarrierHelper != null && mBarrierHelper.isClosed(channels, params)){
                mWasCommandOpen = true;
            }
            else if(mBarrierHelper != null && mBarrierHelper.isOpened(channels, params)){
                mWasCommandClose = true;
            }

            setInDriveState_IntermediateAccent(channels, params);
            return;
        }

        // Example with both sensors used, starting CLOSED: an update with out1 at 1 sets
        // mWasCommandOpen. The next update has out1 at 0 and the closed sensor released, which
        // yields OPENING and clears the flag. When the opened sensor reports, the state becomes
        // OPENED.
        int stateInDrive = getInDriveStateByChannelsValues(channels, params);

        // чтобы лишний раз не менять состояние изображения
        if(stateInDrive == mInDriveImageState && stateInDrive != IN_DRIVE_INTERMEDIATE){
            return;
        }

        mInDriveImageState = stateInDrive;

        setInDriveImageByState(channels, params);
    }

    private int getInDriveStateByChannelsValues(Collection<Channel> channels, Collection<ControllersParameter> params){

        int result = IN_DRIVE_INTERMEDIATE;

        // есть ли датчики
        if(mBarrierHelper == null ||
            (!mBarrierHelper.isSensorClosedUsed(params) &&
            !mBarrierHelper.isSensorOpenedUsed(params))){

            return IN_DRIVE_INTERMEDIATE;
        }

        // Reaching an end position clears the matching flag. An opened barrier drops a pending
        // open command, and a closed one drops a pending close command.
        if(mBarrierHelper.isOpened(channels, params)){

            result = IN_DRIVE_OPENED;

            if(mWasCommandOpen){
                mWasCommandOpen = false;
            }
        }
        else if(mBarrierHelper.isClosed(channels, params)){

            result = IN_DRIVE_CLOSED;

            if(mWasCommandClose){
                mWasCommandClose = false;
            }
        }
        else{

            // The barrier has left the opened sensor. If a close command was recorded, it is
            // moving towards closed: with a closed sensor the CLOSING animation runs until that
            // sensor reports, and without one SENT_CLOSING plays once and reverts to intermediate.
            // With no recorded command the movement is unexplained, so intermediate is shown.
            if(mBarrierHelper.isSensorOpenedUsed(params) && mInDriveImageState == IN_DRIVE_OPENED){

                if(mWasCommandClose){
                    mWasCommandClose = false;
                    result = mBarrierHelper.isSensorClosedUsed(params) == false ? IN_DRIVE_SENT_CLOSING : IN_DRIVE_CLOSING;
                }
                else{
                    result = IN_DRIVE_INTERMEDIATE;
                }
            }
            else if(mBarrierHelper.isSensorClosedUsed(params) && mInDriveImageState == IN_DRIVE_CLOSED){

                // Mirror case for leaving the closed sensor. For example, with only a closed
                // sensor, a recorded open command gives SENT_OPENING, because no opened sensor
                // exists to end an OPENING animation.
                if(mWasCommandOpen){
                    mWasCommandOpen = false;
                    result = mBarrierHelper.isSensorOpenedUsed(params) == false ? IN_DRIVE_SENT_OPENING : IN_DRIVE_OPENING;
                }
                else{
                    result = IN_DRIVE_INTERMEDIATE;
                }
            }
            // вариант при потере пакета
            else if(mInDriveImageState == IN_DRIVE_SENT_OPENING ||
                mInDriveImageState == IN_DRIVE_SENT_CLOSING  ||
                mInDriveImageState == IN_DRIVE_OPENING ||
                mInDriveImageState == IN_DRIVE_CLOSING){
                
                // Keeps the in-flight state as it is. setStateInDrive then finds it equal to the
                // stored state and skips the redraw, so the running animation carries on.
                result = mInDriveImageState;
            }
            else{
                result = IN_DRIVE_INTERMEDIATE;
            }
        }

        return result;
    }

    /**
     * one point for setting of the image in drive (depending on mImageStateInDrive field)
     *
     */
    private void setInDriveImageByState(Collection<Channel> channels, Collection<ControllersParameter> params){

        // The disabled image is the fallback for any state value that matches none of the cases
        // below.
        Drawable drawable = getDrawableIntermediateDisable();

        switch (mInDriveImageState){

            case IN_DRIVE_UNDEFINED:{
                drawable = createDrawable_InDrive_Undefined();
                break;
            }
            case IN_DRIVE_INTERMEDIATE:{
                drawable = createDrawable_InDrive_Intermediate(channels, params);
                break;
            }
            case IN_DRIVE_SENT_INTERMEDIATE:{
                drawable = createDrawable_InDrive_SentIntermediate(channels, params);
                break;
            }
            case IN_DRIVE_SENT_OPENING:{
                drawable = createDrawable_InDrive_SentOpening(channels, params);
                break;
            }
            case IN_DRIVE_OPENING:{
                drawable = createDrawable_InDrive_Opening(channels, params);
                break;
            }
            case IN_DRIVE_SENT_CLOSING:{
                drawable = createDrawable_InDrive_SentClosing(channels, params);
                break;
            }
            case IN_DRIVE_CLOSING:{
                drawable = createDrawable_InDrive_Closing(channels, params);
                break;
            }
            case IN_DRIVE_CLOSED:{
                drawable = createDrawable_InDrive_Closed(channels, params);
                break;
            }
            case IN_DRIVE_OPENED:{
                drawable = createDrawable_InDrive_Opened(channels, params);
                break;
            }
        }

        setImageForInDriveByAndroidVersion(drawable);
    }


    //region drawables

    // display mode 1 shows the state of out2 / out3 leds, other modes show plain images

    private Drawable getDrawableIntermediateDisable(){

        if(mBarrierHelper == null){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_disable, null);
        }

        if(mDisplayMode != 1){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_disable, null);
        }

        return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_disable, null);
    }

    private Drawable getDrawableIntermediateAccent(Collection<Channel> channels, Collection<ControllersParameter> params){

        if(mBarrierHelper == null){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_accent, null);
        }

        if(mDisplayMode != 1){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_accent, null);
        }

        // Only a present helper together with display mode 1 reaches the LED-aware choice; every
        // other combination gets the plain accent image.
        return createDrawable_InDrive_IntermediatePrimaryAccent_Animation(channels, params);
    }

    private Drawable createDrawable_InDrive_IntermediatePrimaryAccent_Animation(Collection<Channel> channels, Collection<ControllersParameter> params) {

        if(mBarrierHelper == null){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_accent, null);
        }

        // When neither out2 nor out3 is configured, the plain image is used. Otherwise the LED
        // readings pick the variant: out2 alone gives the _led_green resource, out3 alone the
        // _led_red one, and both on or neither on give the plain image.
        if(!mBarrierHelper.isOut2Used(params) && !mBarrierHelper.isOut3Used(params)){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_accent, null);
        }
        else{
            boolean isOut2On = mBarrierHelper.isOut2On(channels, params);
            boolean isOut3On = mBarrierHelper.isOut3On(channels, params);

            if(isOut2On && isOut3On){
                return createDrawable_InDrive_IntermediatePrimaryAccent_Animation_Out2On_Out3On();
            }
            else if(isOut2On){
                return createDrawable_InDrive_IntermediatePrimaryAccent_Animation_Out2On();
            }
            else if(isOut3On){
                return createDrawable_InDrive_IntermediatePrimaryAccent_Animation_Out3On();
            }
            else{
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_accent, null);
            }
        }
    }

    private Drawable createDrawable_InDrive_IntermediatePrimaryAccent_Animation_Out2On_Out3On(){
        return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_accent, null);
    }

    private Drawable createDrawable_InDrive_IntermediatePrimaryAccent_Animation_Out2On(){

        return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_accent_led_green, null);
    }

    private Drawable createDrawable_InDrive_IntermediatePrimaryAccent_Animation_Out3On(){

        return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_accent_led_red, null);
    }

    private Drawable getDrawableIntermediatePrimaryDark(Collection<Channel> channels, Collection<ControllersParameter> params){

        if(mBarrierHelper == null){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_primary_dark, null);
        }

        if(mDisplayMode != 1){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_primary_dark, null);
        }

        // The dark intermediate image backs both the pressed look on touch down and the
        // SENT_INTERMEDIATE state.
        return createDrawable_InDrive_IntermediatePrimaryDark_Animation(channels, params);
    }

    private Drawable createDrawable_InDrive_IntermediatePrimaryDark_Animation(Collection<Channel> channels, Collection<ControllersParameter> params) {

        if(mBarrierHelper == null){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_primary_dark, null);
        }

        // Same LED selection as the accent builder, applied to the dark intermediate resources.
        if(!mBarrierHelper.isOut2Used(params) && !mBarrierHelper.isOut3Used(params)){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_primary_dark, null);
        }
        else{
            boolean isOut2On = mBarrierHelper.isOut2On(channels, params);
            boolean isOut3On = mBarrierHelper.isOut3On(channels, params);

            if(isOut2On && isOut3On){
                return createDrawable_InDrive_IntermediatePrimaryDark_Animation_Out2On_Out3On();
            }
            else if(isOut2On){
                return createDrawable_InDrive_IntermediatePrimaryDark_Animation_Out2On();
            }
            else if(isOut3On){
                return createDrawable_InDrive_IntermediatePrimaryDark_Animation_Out3On();
            }
            else{
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_primary_dark, null);
            }
        }
    }

    private Drawable createDrawable_InDrive_IntermediatePrimaryDark_Animation_Out2On_Out3On(){
        return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_primary_dark, null);
    }

    private Drawable createDrawable_InDrive_IntermediatePrimaryDark_Animation_Out2On(){

        return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_primary_dark_led_green, null);
    }

    private Drawable createDrawable_InDrive_IntermediatePrimaryDark_Animation_Out3On(){

        return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_primary_dark_led_red, null);
    }

    private Drawable createDrawable_InDrive_Opened(Collection<Channel> channels, Collection<ControllersParameter> params){

        if(mBarrierHelper == null){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_open, null);
        }

        if(mDisplayMode != 1){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_open, null);
        }

        // Opened, closed and intermediate all follow the same pattern: a plain image unless there
        // is a helper and display mode is 1, then an LED variant chosen from out2 and out3.
        return createDrawable_InDrive_Opened_Animation(channels, params);
    }

    private Drawable createDrawable_InDrive_Opened_Animation(Collection<Channel> channels, Collection<ControllersParameter> params) {

        if(mBarrierHelper == null){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_open, null);
        }

        // Same LED rule as the other builders: green for out2 alone, red for out3 alone, plain
        // otherwise.
        if(!mBarrierHelper.isOut2Used(params) && !mBarrierHelper.isOut3Used(params)){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_open, null);
        }
        else{
            boolean isOut2On = mBarrierHelper.isOut2On(channels, params);
            boolean isOut3On = mBarrierHelper.isOut3On(channels, params);

            if(isOut2On && isOut3On){
                return createDrawable_InDrive_Opened_Animation_Out2On_Out3On();
            }
            else if(isOut2On){
                return createDrawable_InDrive_Opened_Animation_Out2On();
            }
            else if(isOut3On){
                return createDrawable_InDrive_Opened_Animation_Out3On();
            }
            else{
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_open, null);
            }
        }
    }

    private Drawable createDrawable_InDrive_Opened_Animation_Out2On_Out3On(){
        return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_open, null);
    }

    private Drawable createDrawable_InDrive_Opened_Animation_Out2On(){

        return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_open_led_green, null);
    }

    private Drawable createDrawable_InDrive_Opened_Animation_Out3On(){

        return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_open_led_red, null);
    }

    private Drawable createDrawable_InDrive_Closed(Collection<Channel> channels, Collection<ControllersParameter> params){

        if(mBarrierHelper == null){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_close, null);
        }

        if(mDisplayMode != 1){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_close, null);
        }

        return createDrawable_InDrive_Closed_Animation(channels, params);
    }

    private Drawable createDrawable_InDrive_Closed_Animation(Collection<Channel> channels, Collection<ControllersParameter> params) {

        if(mBarrierHelper == null){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_close, null);
        }

        if(!mBarrierHelper.isOut2Used(params) && !mBarrierHelper.isOut3Used(params)){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_close, null);
        }
        else{
            boolean isOut2On = mBarrierHelper.isOut2On(channels, params);
            boolean isOut3On = mBarrierHelper.isOut3On(channels, params);

            if(isOut2On && isOut3On){
                return createDrawable_InDrive_Closed_Animation_Out2On_Out3On();
            }
            else if(isOut2On){
                return createDrawable_InDrive_Closed_Animation_Out2On();
            }
            else if(isOut3On){
                return createDrawable_InDrive_Closed_Animation_Out3On();
            }
            else{
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_close, null);
            }
        }
    }

    private Drawable createDrawable_InDrive_Closed_Animation_Out2On_Out3On(){
        return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_close, null);
    }

    private Drawable createDrawable_InDrive_Closed_Animation_Out2On(){

        return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_close_led_green, null);
    }

    private Drawable createDrawable_InDrive_Closed_Animation_Out3On(){

        return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_close_led_red, null);
    }

    private Drawable createDrawable_InDrive_Intermediate(Collection<Channel> channels, Collection<ControllersParameter> params){

        if(mBarrierHelper == null){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate, null);
        }

        if(mDisplayMode != 1){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate, null);
        }

        return createDrawable_InDrive_Intermediate_Animation(channels, params);
    }

    private Drawable createDrawable_InDrive_Intermediate_Animation(Collection<Channel> channels, Collection<ControllersParameter> params) {

        if(mBarrierHelper == null){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate, null);
        }

        if(!mBarrierHelper.isOut2Used(params) && !mBarrierHelper.isOut3Used(params)){
            return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate, null);
        }
        else{
            boolean isOut2On = mBarrierHelper.isOut2On(channels, params);
            boolean isOut3On = mBarrierHelper.isOut3On(channels, params);

            if(isOut2On && isOut3On){
                return createDrawable_InDrive_Intermediate_Animation_Out2On_Out3On();
            }
            else if(isOut2On){
                return createDrawable_InDrive_Intermediate_Animation_Out2On();
            }
            else if(isOut3On){
                return createDrawable_InDrive_Intermediate_Animation_Out3On();
            }
            else{
                return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate, null);
            }
        }
    }

    private Drawable createDrawable_InDrive_Intermediate_Animation_Out2On_Out3On(){
        return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate, null);
    }

    private Drawable createDrawable_InDrive_Intermediate_Animation_Out2On(){

        return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_led_green, null);

    }

    private Drawable createDrawable_InDrive_Intermediate_Animation_Out3On(){

        return VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.barrier_intermediate_led_red, null);
    }

    /**
     * SENT_INTERMEDIATE reuses the pressed image, so a tap on a barrier at an unknown position
     * looks the same before and after release until the channels change.
     */
    private Drawable createDrawable_InDrive_SentIntermediate(Collection<Channel> channels, Collection<ControllersParameter> params){
        return getDrawableIntermediatePrimaryDark(channels, params);
    }

    /**
     * UNDEFINED is drawn exactly like the disabled intermediate image.
     */
    private Drawable createDrawable_InDrive_Undefined(){
        return getDrawableIntermediateDisable();
    }

    private Drawable createDrawable_InDrive_Opening(Collection<Channel> channels, Collection<ControllersParameter> params){

        return createDrawable_InDrive_Opening_AfterLollipop(channels, params);
    }

    private Drawable createDrawable_InDrive_Opening_AfterLollipop(Collection<Channel> channels, Collection<ControllersParameter> params){

        // A new animation instance is built and started on every call, so each redraw of OPENING
        // would restart it. The equality check in setStateInDrive keeps repeated updates from
        // doing so.
        AnimatedVectorDrawableCompat animationOpening = createAnimatedDrawable_Opening(channels, params);
        animationOpening.start();

        return animationOpening;
    }

    private AnimatedVectorDrawableCompat createAnimatedDrawable_Opening(Collection<Channel> channels, Collection<ControllersParameter> params){

        if(mBarrierHelper == null){
            return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_open_accent);
        }

        if(mDisplayMode != 1){
            return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_open_accent);
        }

        // Animated drawables use the same rule as the static ones: the plain accent animation
        // unless there is a helper and display mode is 1.
        return createDrawable_InDrive_Opening_Animation(channels, params);
    }

    private AnimatedVectorDrawableCompat createDrawable_InDrive_Opening_Animation(Collection<Channel> channels, Collection<ControllersParameter> params) {

        if(mBarrierHelper == null){
            return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_open_accent);
        }

        // Same LED rule for the opening animation: green variant for out2 alone, red for out3
        // alone, plain accent animation otherwise.
        if(!mBarrierHelper.isOut2Used(params) && !mBarrierHelper.isOut3Used(params)){
            return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_open_accent);
        }
        else{
            boolean isOut2On = mBarrierHelper.isOut2On(channels, params);
            boolean isOut3On = mBarrierHelper.isOut3On(channels, params);

            if(isOut2On && isOut3On){
                return createDrawable_InDrive_Opening_Animation_Out2On_Out3On();
            }
            else if(isOut2On){
                return createDrawable_InDrive_Opening_Animation_Out2On();
            }
            else if(isOut3On){
                return createDrawable_InDrive_Opening_Animation_Out3On();
            }
            else{
                return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_open_accent);
            }
        }
    }

    private AnimatedVectorDrawableCompat createDrawable_InDrive_Opening_Animation_Out2On_Out3On(){
        return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_open_accent);
    }

    private AnimatedVectorDrawableCompat createDrawable_InDrive_Opening_Animation_Out2On(){

        return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_open_accent_led_green);
    }

    private AnimatedVectorDrawableCompat createDrawable_InDrive_Opening_Animation_Out3On(){

        return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_open_accent_led_red);
    }

    private Drawable createDrawable_InDrive_SentOpening(Collection<Channel> channels, Collection<ControllersParameter> params){

        return createDrawable_InDrive_SentOpening_AfterLollipop(channels, params);
    }

    private Drawable createDrawable_InDrive_SentOpening_AfterLollipop(Collection<Channel> channels, Collection<ControllersParameter> params){

        // The instance returned here is the one the background watcher polls through isRunning, so
        // both must refer to the same drawable.
        AnimatedVectorDrawableCompat animationSentOpening = createAnimatedDrawable_SentOpening(channels, params);

        animationSentOpening.start();

        // after finish animation of drawable it needed to show rather "intermediate" state
        showIntermediateStateAfterFinishAnimationSentOpeningOrSentClosing(animationSentOpening);

        return animationSentOpening;
    }

    private AnimatedVectorDrawableCompat createAnimatedDrawable_SentOpening(Collection<Channel> channels, Collection<ControllersParameter> params){

        if(mBarrierHelper == null){
            return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_open_primary_dark);
        }

        if(mDisplayMode != 1){
            return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_open_primary_dark);
        }

        return createDrawable_InDrive_SentOpening_Animation(channels, params);
    }

    private AnimatedVectorDrawableCompat createDrawable_InDrive_SentOpening_Animation(Collection<Channel> channels, Collection<ControllersParameter> params) {

        if(mBarrierHelper == null){
            return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_open_primary_dark);
        }

        // Same LED rule for the dark one-shot opening animation.
        if(!mBarrierHelper.isOut2Used(params) && !mBarrierHelper.isOut3Used(params)){
            return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_open_primary_dark);
        }
        else{
            boolean isOut2On = mBarrierHelper.isOut2On(channels, params);
            boolean isOut3On = mBarrierHelper.isOut3On(channels, params);

            if(isOut2On && isOut3On){
                return createDrawable_InDrive_SentOpening_Animation_Out2On_Out3On();
            }
            else if(isOut2On){
                return createDrawable_InDrive_SentOpening_Animation_Out2On();
            }
            else if(isOut3On){
                return createDrawable_InDrive_SentOpening_Animation_Out3On();
            }
            else{
                return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_open_primary_dark);
            }
        }
    }

    private AnimatedVectorDrawableCompat createDrawable_InDrive_SentOpening_Animation_Out2On_Out3On(){
        return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_open_primary_dark);
    }

    private AnimatedVectorDrawableCompat createDrawable_InDrive_SentOpening_Animation_Out2On(){

        return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_open_primary_dark_led_green);
    }

    private AnimatedVectorDrawableCompat createDrawable_InDrive_SentOpening_Animation_Out3On(){

        return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_open_primary_dark_led_red);
    }

    private Drawable createDrawable_InDrive_Closing(Collection<Channel> channels, Collection<ControllersParameter> params){

        return createDrawable_InDrive_Closing_AfterLollipop(channels, params);
    }

    private Drawable createDrawable_InDrive_Closing_AfterLollipop(Collection<Channel> channels, Collection<ControllersParameter> params){

        // The closing animation follows the opening one: a fresh instance, started at once, and
        // kept on screen until another state is drawn.
        AnimatedVectorDrawableCompat animationClosing= createAnimatedDrawable_Closing(channels, params);
        animationClosing.start();

        return animationClosing;
    }

    private AnimatedVectorDrawableCompat createAnimatedDrawable_Closing(Collection<Channel> channels, Collection<ControllersParameter> params){

        if(mBarrierHelper == null){
            return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_close_accent);
        }

        if(mDisplayMode != 1){
            return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_close_accent);
        }

        return createDrawable_InDrive_Closing_Animation(channels, params);
    }

    private AnimatedVectorDrawableCompat createDrawable_InDrive_Closing_Animation(Collection<Channel> channels, Collection<ControllersParameter> params) {

        if(mBarrierHelper == null){
            return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_close_accent);
        }

        // Same LED rule for the closing accent animation.
        if(!mBarrierHelper.isOut2Used(params) && !mBarrierHelper.isOut3Used(params)){
            return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_close_accent);
        }
        else{
            boolean isOut2On = mBarrierHelper.isOut2On(channels, params);
            boolean isOut3On = mBarrierHelper.isOut3On(channels, params);

            if(isOut2On && isOut3On){
                return createDrawable_InDrive_Closing_Animation_Out2On_Out3On();
            }
            else if(isOut2On){
                return createDrawable_InDrive_Closing_Animation_Out2On();
            }
            else if(isOut3On){
                return createDrawable_InDrive_Closing_Animation_Out3On();
            }
            else{
                return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_close_accent);
            }
        }
    }

    private AnimatedVectorDrawableCompat createDrawable_InDrive_Closing_Animation_Out2On_Out3On(){
        return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_close_accent);
    }

    private AnimatedVectorDrawableCompat createDrawable_InDrive_Closing_Animation_Out2On(){

        return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_close_accent_led_green);
    }

    private AnimatedVectorDrawableCompat createDrawable_InDrive_Closing_Animation_Out3On(){

        return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_close_accent_led_red);
    }

    private Drawable createDrawable_InDrive_SentClosing(Collection<Channel> channels, Collection<ControllersParameter> params){

        return createDrawable_InDrive_SentClosing_AfterLollipop(channels, params);
    }

    private Drawable createDrawable_InDrive_SentClosing_AfterLollipop(Collection<Channel> channels, Collection<ControllersParameter> params){

        // Started before the watcher is launched, so the watcher's first isRunning check, after
        // one second, sees the animation already playing.
        AnimatedVectorDrawableCompat animationSentClosing = createAnimatedDrawable_SentClosing(channels, params);
        animationSentClosing.start();

        // after finish animation of drawable it needed to show rather "intermediate" state
        showIntermediateStateAfterFinishAnimationSentOpeningOrSentClosing(animationSentClosing);

        return animationSentClosing;
    }

    private AnimatedVectorDrawableCompat createAnimatedDrawable_SentClosing(Collection<Channel> channels, Collection<ControllersParameter> params){

        if(mBarrierHelper == null){
            return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_close_primary_dark);
        }

        if(mDisplayMode != 1){
            return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_close_primary_dark);
        }

        return createDrawable_InDrive_SentClosing_Animation(channels, params);
    }

    private AnimatedVectorDrawableCompat createDrawable_InDrive_SentClosing_Animation(Collection<Channel> channels, Collection<ControllersParameter> params) {

        if(mBarrierHelper == null){
            return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_close_primary_dark);
        }

        // Same LED rule for the dark one-shot closing animation.
        if(!mBarrierHelper.isOut2Used(params) && !mBarrierHelper.isOut3Used(params)){
            return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_close_primary_dark);
        }
        else{
            boolean isOut2On = mBarrierHelper.isOut2On(channels, params);
            boolean isOut3On = mBarrierHelper.isOut3On(channels, params);

            if(isOut2On && isOut3On){
                return createDrawable_InDrive_SentClosing_Animation_Out2On_Out3On();
            }
            else if(isOut2On){
                return createDrawable_InDrive_SentClosing_Animation_Out2On();
            }
            else if(isOut3On){
                return createDrawable_InDrive_SentClosing_Animation_Out3On();
            }
            else{
                return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_close_primary_dark);
            }
        }
    }

    private AnimatedVectorDrawableCompat createDrawable_InDrive_SentClosing_Animation_Out2On_Out3On(){

        return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_close_primary_dark);
    }

    private AnimatedVectorDrawableCompat createDrawable_InDrive_SentClosing_Animation_Out2On(){

        return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_close_primary_dark_led_green);
    }

    private AnimatedVectorDrawableCompat createDrawable_InDrive_SentClosing_Animation_Out3On(){

        return AnimatedVectorDrawableCompat.create(AppCore.getContext(), R.drawable.barrier_animated_close_primary_dark_led_red);
    }

    private Drawable getPressedDrawable_InDrive(Collection<Channel> channels, Collection<ControllersParameter> params){

        // The pressed look is the dark intermediate image, chosen by display mode and LEDs and not
        // by the barrier's position.
        return getDrawableIntermediatePrimaryDark(channels, params);
    }

    private Drawable getActiveDrawable_InDrive(Collection<Channel> channels, Collection<ControllersParameter> params){

        // The active look, shown while out1 is non-zero, is the accent intermediate image with the
        // same LED rule.
        return getDrawableIntermediateAccent(channels, params);
    }

    private boolean isOpened(Collection<Channel> channels, Collection<ControllersParameter> params){
        // Without a helper this never reports opened, and isClosed never reports closed, so touch
        // down predicts SENT_INTERMEDIATE.
        return mBarrierHelper == null ? false : mBarrierHelper.isOpened(channels, params);
    }

    //endregion

    /** Intermediate state in drive (disabled image) */
    private void setInDriveState_IntermediateDisable(){
        setImageForInDriveByAndroidVersion(getDrawableIntermediateDisable());
    }

    /** Intermediate state in drive (accent image) */
    private void setInDriveState_IntermediateAccent(Collection<Channel> channels, Collection<ControllersParameter> params){
        setImageForInDriveByAndroidVersion(getActiveDrawable_InDrive(channels, params));
    }

    private void setInDriveState_Pressed(Collection<Channel> channels, Collection<ControllersParameter> params){
        setImageForInDriveByAndroidVersion(getPressedDrawable_InDrive(channels, params));
    }

    private boolean isClosed(Collection<Channel> channels, Collection<ControllersParameter> params){
        return mBarrierHelper == null ? false : mBarrierHelper.isClosed(channels, params);
    }

    /**
     * Parameter changes are not handled, so the display mode and the out1 number keep the values
     * read at construction.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsCtrl) {

    }

    /**
     * Controller time reports do not affect the barrier image.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> vContErrors) {

    }

    private void showIntermediateStateAfterFinishAnimationSentOpeningOrSentClosing(final AnimatedVectorDrawableCompat animationSentOpening){

        // Runs on its own thread so that the sleeps below do not block the UI thread that is
        // drawing the animation.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The first second is waited out unconditionally, which gives the newly
                    // started animation time to run before its state is polled.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // wait while the animation is running, at most 6.5 seconds
                long deadTime = System.currentTimeMillis() + 6500;
                long timeNow = System.currentTimeMillis();

                while(true){

                    // Polls every 50 ms. The loop ends when the animation has stopped, when the
                    // drawable is null, or when 6500 ms have passed after the first second, so the
                    // whole wait lasts at most about 7.5 seconds.
                    if(deadTime > timeNow){

                        if(animationSentOpening != null && animationSentOpening.isRunning()){
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        else{
                            break;
                        }
                    }
                    else{
                        break;
                    }

                    timeNow = System.currentTimeMillis();
                }

                // Reverts only if the view is still enabled and no later update or touch has
                // replaced the SENT state. The state changes on this thread, while the redraw is
                // posted to the main thread and draws intermediate from the controller's current
                // channels.
                if(curStateEnable && (mInDriveImageState == IN_DRIVE_SENT_OPENING || mInDriveImageState == IN_DRIVE_SENT_CLOSING)){

                    mInDriveImageState = IN_DRIVE_INTERMEDIATE;

                    postOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

                            // If the controller has disappeared, the state stays intermediate but
                            // the SENT image remains on screen until the next update.
                            if(controller == null){
                                return;
                            }

                            setInDriveImageByState(controller.getChannels(), controller.getParameters());
                        }
                    });
                }

            }
        });

        thread.start();
    }

    private void postOnUiThread(Runnable runnable) {
        // Queues the runnable on the main looper, which runs posted work in the order it was
        // posted.
        HANDLER_OF_UI_THREAD.post(runnable);
    }

}
