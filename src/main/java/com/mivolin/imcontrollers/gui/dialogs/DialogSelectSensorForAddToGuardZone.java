/*
 * Lists one checkable row per channel number of a controller and limits how many rows can be
 * ticked. Rows do not tick themselves; they ask the dialog through the two listener methods. The
 * dialog then either sets a row's checked state and updates its counter, or shows an error toast
 * once the limit is reached. The positive button collects the numbers of ticked rows, passes them
 * to the callback's addSensors and dismisses; the negative button only dismisses. An empty channel
 * set shows a message instead of rows.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.viewitems.TextViewCustomFont;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard.GuardZoneParamsView;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard.SensorForAddingToGuardZoneItemView;

import java.util.ArrayList;
import java.util.LinkedHashSet;

class DialogSelectSensorForAddToGuardZone extends Dialog implements SensorForAddingToGuardZoneItemView.SensorForAddingToGuardZoneItemViewListener {

    private final ArrayList<SensorForAddingToGuardZoneItemView> mItemsOfChannels = new ArrayList<>();
    /**
     * Counts accepted check requests minus uncheck requests. It is compared with mMaxChannelsCount
     * before each new check.
     */
    private int mSelectedChannels = 0;
    private Activity mActivity;
    /**
     * Needed because, inside the anonymous click listeners, this names the listener rather than
     * the dialog.
     */
    private DialogSelectSensorForAddToGuardZone mThisDialog;
    private ControllerIdentifier mControllerIdentifier;
    private LinkedHashSet<Integer> mChannelsNumbers;
    private ViewGroup mItemsContainer;
    /**
     * The upper bound on ticked rows. A value of 0 or below refuses every check request.
     */
    private int mMaxChannelsCount;
    private GuardZoneParamsView mCallback;

    DialogSelectSensorForAddToGuardZone(Activity activity, ControllerIdentifier controllerIdentifier,
                                        final LinkedHashSet<Integer> channelsNumbers, int maxChannelsCount, GuardZoneParamsView callback) {
        super(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_channels_for_guard_zone);

        mThisDialog = this;

        mActivity = activity;
        mControllerIdentifier = controllerIdentifier;
        mChannelsNumbers = channelsNumbers;
        mMaxChannelsCount = maxChannelsCount;
        mCallback = callback;

        initViews();

        setCancelable(true);
    }

    private void initViews(){
        // The container is stored before initItemsViews runs, because that method adds rows to it.
        mItemsContainer = (ViewGroup) findViewById(R.id.ll_sensors_for_guard_zone_items_container);
        initItemsViews();
        initPositiveButton();
        initNegativeButton();
    }

    private void initItemsViews(){
        mItemsContainer.removeAllViews();

        // With no channels, the list stays empty, so the positive button passes an empty set to
        // addSensors.
        if(mChannelsNumbers.size() == 0){
            showChannelsAbsent();
        }else {
            for (Integer channelNumber : mChannelsNumbers){
                addViewOfController(channelNumber);
            }
        }
    }

    private void showChannelsAbsent() {
        View itemView = createViewControllersAbsent();
        mItemsContainer.addView(itemView);
    }

    private View createViewControllersAbsent() {
        TextView view = new TextViewCustomFont(mActivity);
        int color = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        view.setTextColor(color);
        float textSize = AppCore.getContext().getResources().getDimension(R.dimen.text_size_small);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setText(R.string.guard_zones_add_sensor_dialog_text_sensors_absent);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private void addViewOfController(Integer channelNumber){
        // Passing this makes each row send its check and uncheck taps to this dialog instead of
        // toggling on its own.
        SensorForAddingToGuardZoneItemView view = new SensorForAddingToGuardZoneItemView(mActivity, mActivity.getLayoutInflater(), mControllerIdentifier, channelNumber, this);
        mItemsOfChannels.add(view);

        mItemsContainer.addView(view);
    }

    private void initPositiveButton(){
        View button = findViewById(R.id.but_sensors_for_guard_zone_positive);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();
                mCallback.addSensors(getNumbersOfSelectedChannels());
                mThisDialog.dismiss();
            }
        });
    }

    /**
     * The result follows the order of the rows, and hence the iteration order of mChannelsNumbers.
     */
    private LinkedHashSet<Integer> getNumbersOfSelectedChannels(){
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        for(SensorForAddingToGuardZoneItemView item : mItemsOfChannels){
            if(item.isChecked())
                result.add(item.getChannelNumber());
        }

        return result;
    }

    private void initNegativeButton(){
        View button = findViewById(R.id.but_sensors_for_guard_zone_negative);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();
                mThisDialog.dismiss();
            }
        });
    }

    @Override
    public void onTryCheckSensorForAddingToGuardZone(int channelNumber, SensorForAddingToGuardZoneItemView sensorItemView) {
        // Example with a limit of 3: after three accepted checks the counter is 3, so a fourth
        // request shows the toast and leaves that row unticked. Unticking one row drops the
        // counter to 2, and the next check is accepted.
        if(mSelectedChannels >= mMaxChannelsCount)
            notifyUserMaxChannelsCountAlreadySelected();
        else {
            mSelectedChannels++;
            sensorItemView.setCheckedState(true);
        }
    }

    private void notifyUserMaxChannelsCountAlreadySelected() {
        final String message = AppCore.getContext().getString(R.string.guard_zones_add_sensor_dialog_text_max_channels_count_already_selected);
        ToastUtils.showErrToast(AppCore.getContext(), message, Toast.LENGTH_LONG);
    }

    @Override
    public void onTryUncheckSensorForAddingToGuardZone(int channelNumber, SensorForAddingToGuardZoneItemView sensorItemView) {
        // Each uncheck frees one slot for a later check before the row is shown unticked.
        mSelectedChannels--;
        sensorItemView.setCheckedState(false);
    }

}
