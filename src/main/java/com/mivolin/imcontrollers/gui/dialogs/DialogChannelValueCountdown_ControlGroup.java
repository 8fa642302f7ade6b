/*
 * Countdown picker, like the single-controller dialog, but for a channel in a control group
 * identified by system and group keys. The channel's current value is passed in when the dialog is
 * built, not read when Apply is pressed, so it reflects the moment the dialog opened. On Apply,
 * the picked time is encoded, 0x4000 is added when that stored value is zero, and the result goes
 * to onControlGroupChannelValueChanged before the dialog closes.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.viewitems.pickers.TimePicker;

class DialogChannelValueCountdown_ControlGroup extends Dialog {

    /**************************************** Private fields ************************************/
    private static final String TAG = "1m_cDialogChannelValueCountdown_ControlGroup";
    private static final String TAG_LOG = "cDialogChannelValueCountdown_ControlGroupn ";

    private Dialog mThisDialog;

    private ViewGroup mMainView;

    private String mSystemKey;
    private String mGroupKey;

    private int mChannelNumber;
    /**
     * Snapshot of the channel value taken at construction; it is used only to decide the 0x4000
     * flag.
     */
    private int mChannelValue;

    private ControlGroupChannelsListener mOutListener;

    private TimePicker mTimePicker;
    /********************************************************************************************/

    /**************************************** Constructors **************************************/
    DialogChannelValueCountdown_ControlGroup(Activity activity, String systemKey, String groupKey,
                                             int channelNumber,
                                             int channelValue,
                                             ControlGroupChannelsListener outListener){
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Uses the same layout as DialogChannelValueCountdown, so it finds the same view ids.
        setContentView(R.layout.dialog_channel_value_countdown);

        mMainView = findViewById(R.id.dialog_channel_value_countdown_container);
        mThisDialog = this;

        mSystemKey = systemKey;
        mGroupKey = groupKey;
        mChannelNumber = channelNumber;
        mChannelValue = channelValue;

        mOutListener = outListener;

        initViews();
        FontHelper.replaceFonts(AppCore.getContext(), mMainView);

        setCancelable(true);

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
        // The picker is capped at 4 hours and starts at 0:00:00.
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
        // The time is read from the picker at click time and encoded in one step.
        int value = ChannelsHelper.createChannelValueCountDown(mTimePicker.getHour(), mTimePicker.getMin(), mTimePicker.getSec());

        // Unlike the single-controller dialog, bit 0x8000 is not checked: only a stored value of
        // exactly 0 adds 0x4000. For example, 0 gives value | 0x4000, while 0xC000 leaves the
        // encoded time unchanged.
        if (mChannelValue == 0){
            value = value | 0x4000;
        }

        if (mOutListener != null) {
            mOutListener.onControlGroupChannelValueChanged(mSystemKey, mGroupKey, mChannelNumber,
                    value);
        }

        // Dismisses whether or not a listener was given.
        mThisDialog.dismiss();
    }

    /********************************************************************************************/

    /********************************************************************************************/
}
