/*
 * Shows one guard zone as a collapsible block: a title row with an arrow that, when first tapped,
 * builds the parameters panel and then toggles whether it is shown. The panel holds an alias
 * editor, one sensor row per channel of the zone, and an add-sensor button. Alias edits and sensor
 * deletions are written to the GuardZoneManager singleton by zone key. The SENSORS_VIEWS list is
 * kept in the same order as the sensor container's children, so one index finds a row in both.
 * Adding goes out through the listener with the free channels and the remaining capacity, and
 * addSensors then saves the chosen channels and appends their rows.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.GuardHelper;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZone;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZoneManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

public class GuardZoneParamsView extends LinearLayout implements
        GuardZoneParamsSensorView.GuardZoneParamsSensorViewListener {

    private static final String TAG = "1m_cGuardZoneParamsView";
    private static final String TAG_LOG = "cGuardZoneParamsView ";

    /**
     * Child count of the main container before the parameters panel is added; the title click
     * handler compares against it to tell that the panel has not been built yet.
     */
    private static final int COUNT_OF_CHILD_VIEWS_WITHOUT_PARAMS_VIEWS = 1; // title container

    /**
     * Returned by the index lookup when no row shows the given channel.
     */
    private static final int INDEX_UNDEFINED = -1;

    private Context mContext;
    private LayoutInflater mInflater;
    private LayoutInflater mLayoutInflater;

    private ViewGroup mMainContainer;

    private Drawable mArrowDown;
    private Drawable mArrowUp;
    private TextView mTvParamsContainer;
    private ViewGroup mParamsContainer;
    private ViewGroup mSensorsContainer;

    private Controller mController;
    private GuardZone mGuardZone;
    private GuardHelper mGuardHelper;

    /**
     * Sensor rows in the same order as mSensorsContainer's children; removeViewOfChannels removes
     * the same index from both, so they must be appended together. The loops over it lock on the
     * list.
     */
    private final ArrayList<GuardZoneParamsSensorView> SENSORS_VIEWS
            = new ArrayList<>();

    private GuardZoneParamsViewListener mListener;

    public GuardZoneParamsView(Context context) {
        super(context);
    }

    public GuardZoneParamsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor sets fields and builds child views; the two shorter ones leave
     * everything null. The controller is resolved from the zone's controller identifier. The
     * drawables are loaded before the views because the title shows the down arrow at once.
     */
    public GuardZoneParamsView(Context context, LayoutInflater inflater,
                               GuardZone guardZone, GuardHelper guardHelper,
                               GuardZoneParamsViewListener listener) {
        super(context);

        mContext = context;
        mInflater = inflater;
        mLayoutInflater = inflater;
        mController = ControllersManager.getInstance().getControllerByIdentifier(guardZone.getControllerIdentifier());
        mGuardZone = guardZone;
        mGuardHelper = guardHelper;
        mListener = listener;

        initObjects();
        initViews();
    }

    //  INITIALIZATIONS

    private void initObjects() {
        initArrowsDrawables();
    }

    private void initArrowsDrawables() {
        mArrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        mArrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);

        // Both arrows get the same square bounds, so swapping them in the title keeps its size.
        // Bounds are required because setCompoundDrawables draws with the drawables' own bounds.
        int size = ((int) AppCore.getContext().getResources().getDimension(R.dimen.ico_size_normal));
        mArrowDown.setBounds(0, 0, size, size);
        mArrowUp.setBounds(0, 0, size, size);
    }

    private void initViews() {
        // The layout is attached to this view (attachToRoot true), so the container is looked up
        // inside it.
        View mainView = mLayoutInflater.inflate(R.layout.guard_zone_parameters_container_view, this, true);
        mMainContainer = (ViewGroup) mainView.findViewById(R.id.guard_zone_parameters_container);

        initTvContainerTitle();
    }

    private void initTvContainerTitle() {
        mTvParamsContainer = (TextView) mMainContainer.findViewById(R.id.tv_guard_zone_parameters_container);
        mTvParamsContainer.setText(mGuardZone.getAlias());
        mTvParamsContainer.setCompoundDrawables(null, null, mArrowDown, null);
        mTvParamsContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is built on the first tap. initParamsViews leaves it GONE, so the
                // toggle below shows it with the up arrow. Later taps only flip visibility.
                if (mMainContainer.getChildCount() == COUNT_OF_CHILD_VIEWS_WITHOUT_PARAMS_VIEWS) {
                    initParamsViews();
                }

                if (mParamsContainer.getVisibility() == View.VISIBLE) {
                    mTvParamsContainer.setCompoundDrawables(null, null, mArrowDown, null);
                    mParamsContainer.setVisibility(View.GONE);

                } else {
                    mTvParamsContainer.setCompoundDrawables(null, null, mArrowUp, null);
                    mParamsContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initParamsViews() {
        // Inflated without a parent and then added, which makes it the main container's second
        // child, so the child-count check fails from then on.
        mParamsContainer = (ViewGroup) mLayoutInflater.inflate(R.layout.guard_zone_parameters_view, null, false);
        mMainContainer.addView(mParamsContainer);

        initViewZoneAlias();

        initSensorsContainer();

        initButAddSensor();

        FontHelper.replaceFonts(AppCore.getContext(), mParamsContainer);

        // Hidden so that the toggle run right after the first build makes it visible.
        mParamsContainer.setVisibility(View.GONE);
    }

    private void initViewZoneAlias() {
        EditText etAlias = (EditText) mParamsContainer.findViewById(R.id.et_guard_zone_parameters_alias_value);
        etAlias.setText(mGuardZone.getAlias());
        // The watcher is added after setText, so filling in the current alias triggers no save.
        etAlias.addTextChangedListener(createTextWatcherForAliasOfZone());
    }

    private TextWatcher createTextWatcherForAliasOfZone() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, so every keystroke saves the alias and renames the title
                // and rows.
                onChangedAliasOfZone(s.toString());
            }
        };
    }

    /**
     * The new alias is stored on the manager's copy of the zone, then the title and each sensor
     * row are updated.
     */
    private void onChangedAliasOfZone(String zoneNewName) {
        // The zone is fetched again by key, and the change goes to that copy; mGuardZone itself
        // keeps its old alias. If the key is no longer in the manager, only the views are updated.
        GuardZone guardZoneWithActualData = GuardZoneManager.getInstance().getGuardZoneByKey(mGuardZone.getKey());
        if (guardZoneWithActualData != null) {
            guardZoneWithActualData.setAlias(zoneNewName);
            GuardZoneManager.getInstance().addGuardZones(Collections.singleton(guardZoneWithActualData));
        }

        mTvParamsContainer.setText(zoneNewName);

        synchronized (SENSORS_VIEWS) {
            for (GuardZoneParamsSensorView sensorView: SENSORS_VIEWS) {
                sensorView.onChangeZoneName(zoneNewName);
            }
        }
    }

    private void initSensorsContainer() {
        mSensorsContainer = (ViewGroup) mParamsContainer.findViewById(R.id.ll_guard_zone_params_sensors_container);

        // Rows reflect the zone's channels at the moment the panel is first built.
        Collection<Integer> sensors = mGuardZone.getChannelsNumbersOfSensors();
        addViewsOfSensors(sensors);
    }

    private void addViewsOfSensors(Collection<Integer> channels) {
        for (Integer channel: channels) {
            addViewOfSensor(channel);
        }
    }

    /**
     * The row gets this view as its listener, so its delete click comes back through
     * onClickDeleteSensor.
     */
    private void addViewOfSensor(int channel) {
        GuardZoneParamsSensorView channelView = new GuardZoneParamsSensorView(mContext, mInflater,
                mController.getIdentifier(), channel, this);
        mSensorsContainer.addView(channelView);

        SENSORS_VIEWS.add(channelView);
    }

    private void initButAddSensor() {
        View mButAddChannel = mParamsContainer.findViewById(R.id.but_guard_zone_params_add_sensor);
        mButAddChannel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAddSensor();
            }
        });
    }

    private void onClickAddSensor() {
        if (canAddSensor()) {
            showDialogSelectSensorForAddToGuardZone();

        } else {
            notifyUserCannotAddSensorToGuardZone();
        }
    }

    private boolean canAddSensor() {
        // Both conditions must hold: at least one free wired or RF channel, and the zone below its
        // sensor limit.
        return isFreeSensorForGuardZone()
                && !isGuardZoneFull();
    }

    private boolean isFreeSensorForGuardZone() {
        return isFreeSensorForGuardZone_Wired()
                || isFreeSensorForGuardZone_Rf();
    }

    private boolean isFreeSensorForGuardZone_Wired() {
        return getNumbersOfFreeWiredChannels().size() > 0;
    }

    /**
     * Passes the helper's wired channel numbers through the manager's filter for this controller,
     * and keeps what it returns.
     */
    private LinkedHashSet<Integer> getNumbersOfFreeWiredChannels() {
        LinkedHashSet<Integer> wiredNumbers = mGuardHelper.getNumbersOfWiredChannels();
        LinkedHashSet<Integer> freeNumbers = GuardZoneManager
                .getInstance().getNumbersOfNotUsedChannelsInGuardZonesOfControllerFromChannelsNumbers(mController.getIdentifier(),
                        wiredNumbers);

        return freeNumbers;
    }

    private boolean isFreeSensorForGuardZone_Rf() {
        return getNumbersOfFreeRfChannels().size() > 0;
    }

    /**
     * Returns an empty set when the controller has no RF/IR helper or is no longer in
     * ControllersManager. Otherwise it takes the RF channel numbers, drops those the helper
     * reports as not added, and filters the rest like the wired channels. Example: RF {1,2,3}, not
     * added {3}, filter removes {1}, giving {2}.
     */
    private LinkedHashSet<Integer> getNumbersOfFreeRfChannels() {
        ControllerHelperRfIrBase rfIrHelper = mController.getRfIrHelper();
        if (rfIrHelper == null) return new LinkedHashSet<>();
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
        if (controller == null) return new LinkedHashSet<>();

        LinkedHashSet<Integer> rfNumbers = mGuardHelper.getNumbersOfRfChannels();
        Collection<Integer> notAddedNumbers = rfIrHelper.getNumbersOfNotAddedChannels(controller.getParameters());
        rfNumbers.removeAll(notAddedNumbers);

        LinkedHashSet<Integer> freeNumbers = GuardZoneManager
                .getInstance().getNumbersOfNotUsedChannelsInGuardZonesOfControllerFromChannelsNumbers(mController.getIdentifier(),
                        rfNumbers);

        return freeNumbers;
    }

    private boolean isGuardZoneFull() {
        // Starts as full, so a missing zone, a zone absent from the manager, or a null helper all
        // block adding. Example: with a limit of 4, a zone holding 3 sensors is not full, and one
        // holding 4 is full.
        boolean res = true;

        if (mGuardZone == null) return res;

        GuardZone guardZoneWithActualData = GuardZoneManager.getInstance().getGuardZoneByKey(mGuardZone.getKey());
        if (guardZoneWithActualData == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogSelectSensorForAddToGuardZone() " +
                    "RETURN, guardZoneWithActualData == NULL");
            return res;
        }
        if (mGuardHelper != null && mGuardHelper.getMaxCountSensorsPerZone() > guardZoneWithActualData.getChannelsNumbersOfSensors().size()) res = false;

        return res;
    }

    //  ACTIONS

    private void showDialogSelectSensorForAddToGuardZone() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogSelectSensorForAddToGuardZone() ");

        // Without a listener the tap does nothing.
        if (mListener != null) {
            LinkedHashSet<Integer> numbersOfFreeChannelsForGuardSensors = getNumbersOfFreeChannelsForGuardSensors();
            GuardZone guardZoneWithActualData = GuardZoneManager.getInstance().getGuardZoneByKey(mGuardZone.getKey());
            if (guardZoneWithActualData == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogSelectSensorForAddToGuardZone() " +
                        "RETURN, guardZoneWithActualData == NULL");
                return;
            }
            // Remaining capacity. Example: a limit of 8 and 5 sensors in the zone gives 3, passed
            // to the dialog as guardZoneFreeSpace.
            int maxCountOfSensorsToAdd = mGuardHelper.getMaxCountSensorsPerZone() - guardZoneWithActualData.getChannelsNumbersOfSensors().size();

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogSelectSensorForAddToGuardZone() " +
                    "numbersOfFreeChannelsForGuardSensors.size = " + numbersOfFreeChannelsForGuardSensors.size());

            mListener.showDialogSelectSensorForAddToGuardZone(mController.getIdentifier(),
                    numbersOfFreeChannelsForGuardSensors,
                    maxCountOfSensorsToAdd, this);
        }
    }

    private LinkedHashSet<Integer> getNumbersOfFreeChannelsForGuardSensors() {
        LinkedHashSet<Integer> freeNumbers_Wired = getNumbersOfFreeWiredChannels();
        // Wired numbers come first, then RF numbers in their order. The set drops any number
        // present in both.
        LinkedHashSet<Integer> res = new LinkedHashSet<>(freeNumbers_Wired);

        LinkedHashSet<Integer> freeNumbers_Rf = getNumbersOfFreeRfChannels();
        res.addAll(freeNumbers_Rf);

        return res;
    }

    private void notifyUserCannotAddSensorToGuardZone() {
        // Checks in the same order as canAddSensor, so the toast names the first failing
        // condition. If both pass on this second evaluation, the generic message is shown.
        if (!isFreeSensorForGuardZone()) {
            notifyUserCannotAddSensorToGuardZone_FreeSensorsAbsent();
            return;
        }

        if (isGuardZoneFull()) {
            notifyUserCannotAddSensorToGuardZone_GuardZoneFull();
            return;

        }

        notifyUserCannotAddSensorToGuardZone_ReasonUndefined();
    }

    private void notifyUserCannotAddSensorToGuardZone_FreeSensorsAbsent() {
        String message = AppCore.getContext().getString(R.string.guard_zones_add_sensor_failed_free_sensors_absent);
        ToastUtils.showErrToast(AppCore.getContext(), message, Toast.LENGTH_LONG);
    }

    private void notifyUserCannotAddSensorToGuardZone_GuardZoneFull() {
        String message = AppCore.getContext().getString(R.string.guard_zones_add_sensor_failed_zone_full);
        ToastUtils.showErrToast(AppCore.getContext(), message, Toast.LENGTH_LONG);
    }

    private void notifyUserCannotAddSensorToGuardZone_ReasonUndefined() {
        String message = AppCore.getContext().getString(R.string.guard_zones_add_sensor_failed_reason_undefined);
        ToastUtils.showErrToast(AppCore.getContext(), message, Toast.LENGTH_LONG);
    }

    // Listener GuardZoneParamsSensorView

    @Override
    public void onClickDeleteSensor(ControllerIdentifier controllerIdentifier, int channelNumber) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickDeleteSensor() " +
                "controllerIdentifier = " + controllerIdentifier + ", channelNumber = " + channelNumber);

        // The manager is updated before the row is removed, so a row that cannot be found still
        // leaves the channel removed from the zone.
        GuardZoneManager.getInstance().removeSensorsFromGuardZone(mGuardZone.getKey(), Collections.singleton(channelNumber));

        removeViewOfChannels(channelNumber);
    }

    private void removeViewOfChannels(int channelNumber) {
        int indexOfView = getIndexOfSensorViewInCollection(channelNumber);
        if (indexOfView == INDEX_UNDEFINED) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeViewOfChannels() " +
                    "RETURN, indexOfView = INDEX_UNDEFINED, channelNumber = " + channelNumber);
            return;
        }

        // Keeps removeViewAt within the container's children. The list entry is removed only
        // together with the view, so the two stay paired.
        if (mSensorsContainer.getChildCount() > indexOfView) {
            mSensorsContainer.removeViewAt(indexOfView);
            // keep the collection in step with the container's children
            synchronized (SENSORS_VIEWS) {
                SENSORS_VIEWS.remove(indexOfView);
            }
        } else {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeViewOfChannels() " +
                    "FAILED, mSensorsContainer.getChildCount() = " + mSensorsContainer.getChildCount()
                    + ", indexOfView = " + indexOfView);
        }
    }

    /**
     * Gives the position of the first row showing the channel. This matches its container index
     * because rows are added to both in the same call.
     */
    private int getIndexOfSensorViewInCollection(int channelNumber) {
        synchronized (SENSORS_VIEWS) {
			int index = 0;
			for (GuardZoneParamsSensorView sensorView: SENSORS_VIEWS) {
				if (sensorView.getChannelNumber() == channelNumber) {
					return index;
				}
				index++;
			}
			return INDEX_UNDEFINED;
		}
    }

    /**
     * Saves the channels to the zone by key, then appends one row per channel in the order given.
     */
    public void addSensors(Collection<Integer> channels) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addSensors() " +
                "keyOfGuardZone = " + mGuardZone.getKey() + ", channelsNumbers = " + Arrays.toString(channels.toArray()));

        GuardZoneManager.getInstance().addSensorsToGuardZone(mGuardZone.getKey(), channels);

        addViewsOfSensors(channels);
    }

    /**
     * Renames every row showing that channel; a channel not in this zone changes nothing.
     */
    public void onChangeChannelName(int channel, String newName) {
        synchronized (SENSORS_VIEWS) {
            for (GuardZoneParamsSensorView sensorView : SENSORS_VIEWS) {
                if (sensorView.getChannelNumber() == channel) {
                    sensorView.onChangeChannelName(newName);
                }
            }
        }
    }

    /**
     * The host receives the controller, the free channel numbers, the remaining capacity and this
     * view, whose addSensors takes the chosen channels.
     */
    public interface GuardZoneParamsViewListener {
        void showDialogSelectSensorForAddToGuardZone(ControllerIdentifier controllerIdentifier,
                                                     LinkedHashSet<Integer> numbersOfFreeChannelsForGuardSensors,
                                                     int guardZoneFreeSpace,
                                                     GuardZoneParamsView paramsView);
    }
}
