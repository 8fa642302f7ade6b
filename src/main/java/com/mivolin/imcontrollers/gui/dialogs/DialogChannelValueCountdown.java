/*
 * Dialog for picking a countdown time of up to four hours for one channel of one controller. When
 * Apply is pressed, it finds the controller and channel through ControllersManager at that moment
 * and encodes the picked time with ChannelsHelper. It then merges in a flag bit derived from the
 * channel's current value and hands the result to the listener. The dialog sends nothing itself;
 * acting on the value is up to the listener.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.viewitems.pickers.TimePicker;

class DialogChannelValueCountdown extends Dialog {

    /**************************************** Private fields ************************************/
    private static final String TAG = "1m_cDialogChannelValueCountdown";
    private static final String TAG_LOG = "cDialogChannelValueCountdown ";

    /**
     * Always equals this; it lets the anonymous click path dismiss the dialog.
     */
    private Dialog mThisDialog;

    private ViewGroup mMainView;

    private ControllerIdentifier mControllerIdentifier;
    private int mChannelNumber;

    private IDirectControlListener mOutListener;

    private TimePicker mTimePicker;
    /********************************************************************************************/

    /**************************************** Constructors **************************************/
    DialogChannelValueCountdown(Activity activity, ControllerIdentifier controllerIdentifier,
                                int channelNumber,
                                IDirectControlListener outListener){
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before any findViewById call; otherwise mMainView and every later
        // lookup would be null.
        setContentView(R.layout.dialog_channel_value_countdown);

        mMainView = findViewById(R.id.dialog_channel_value_countdown_container);
        mThisDialog = this;

        mControllerIdentifier = controllerIdentifier;
        mChannelNumber = channelNumber;

        mOutListener = outListener;

        initViews();
        // Runs after initViews, over the whole container, so every inflated view gets the replaced
        // fonts.
        FontHelper.replaceFonts(AppCore.getContext(), mMainView);

        setCancelable(true);

        // Width matches the parent and height wraps the content; the call is skipped when no
        // window is attached.
        initWindowSize();
    }
    /********************************************************************************************/

    /**************************************** Private methods ***********************************/

    /******************************************* init *******************************************/

    private void initWindowSize(){
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void initViews(){
        initTimePicker();

        initButApply();
    }

    private void initTimePicker(){
        mTimePicker = mMainView.findViewById(R.id.channel_value_countdown_time_picker);

        mTimePicker.setNeedUseEntitiesEvery(false);
        // Caps the hour wheel at 4 and starts the picker at 0:00:00, with no preset value.
        mTimePicker.setMaxHour((byte)4);
        mTimePicker.setTime((byte)0, (byte)0, (byte)0);
    }

    private void initButApply(){
        mMainView.findViewById(R.id.channel_value_countdown_but_apply)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickButApply();
                    }
                });
    }

    /********************************************************************************************/

    /**************************************** Event handler *************************************/

    private void onClickButApply(){
        // The controller and channel are looked up on each click. If either is gone, nothing is
        // reported, but the dialog still closes.
        Controller ctr = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (ctr != null) {
            Channel channel = ctr.getChannel(mChannelNumber);
            if (channel != null){
                byte hour = mTimePicker.getHour();
                byte min  = mTimePicker.getMin();
                byte sec  = mTimePicker.getSec();

                // The channel value must be an Integer; any other type makes this cast throw.
                int currentValue = (Integer) channel.getValue();

                int value = ChannelsHelper.createChannelValueCountDown(hour, min, sec);

                // Flag rule: when bit 0x8000 of the current value is set, its 0x4000 bit is
                // carried over unchanged; otherwise 0x4000 is set only when the current value is
                // zero. For example, 0xC000 gives 0x4000, 0x8000 gives 0, 5 gives 0 and 0 gives
                // 0x4000.
                int flags = 0;
                if ((currentValue & 0x8000) != 0){
                    flags = currentValue & 0x4000;
                }else{
                    if (currentValue != 0){
                        flags = 0;
                    }else{
                        flags = 0x4000;
                    }
                }

                // The chosen flag bit is ORed into the encoded countdown time before it is
                // reported.
                value = value | flags;

                if (mOutListener != null) {
                    mOutListener.onChannelValueChanged(mControllerIdentifier, mChannelNumber,
                            value);
                }
            }
        }

        // Dismisses in every path, including when the controller or channel was not found or no
        // listener was given.
        mThisDialog.dismiss();
    }

    /********************************************************************************************/

    /********************************************************************************************/
}
