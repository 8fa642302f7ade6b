/*
 * A row for one guard zone: a TextView that shows the zone alias and serves as a clickable
 * container that can be activated. The constructors only inflate the layout. setObjects must then
 * supply the zone, the listener and the sensor values, and only after that are the child views
 * looked up and wired. setEnable and updateStateByChannelsValues use mContainer, so they depend on
 * setObjects having run. A zone is shown as activated when GuardHelper reports any of its sensor
 * channels as active.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control.modules.guard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.GuardHelper;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZone;
import com.mivolin.imcontrollers.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Вид для одной зоны охраны группы "Сторож"
 */

public class GuardZoneView extends LinearLayout {

    public interface GuardZoneControlViewListener {
        void onClickGuardZoneControl(GuardZone guardZone, ControllerIdentifier parentIdentifier);
    }

    private final static String TAG_LOG = "cGuardZoneView ";
    private final static String TAG = "1m_cGuardZoneView";

    /* объект для навесывания видов из ресурсов xml на родительский вид */
    private LayoutInflater mLayoutInflater;

    //значения каналов (состояний сенсоров) по номерам каналов
    private final Map<Integer, Integer> SENSORS_VALUES_BY_CHANNELS_NUMBERS = new HashMap<>();

    /*** Объекты, которые передаются во view ***/
    private GuardZoneControlViewListener mListener;
    private GuardZone mZone;

    /**
     * This starts as false, so the container stays disabled and updateStateByChannelsValues is
     * ignored until setEnable(true) is called.
     */
    private boolean mEnable;

    /***** Views ****/
    private View mMainView;

    /** контейнер - кнопка, раскрывающая содержимое **/
    private TextView mContainer;

    /** контейнер сенсоров **/
    private View mSensorsContainer;


    public GuardZoneView(Context context) {
        super(context);
        init(context);
    }

    public GuardZoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GuardZoneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        initObjects(context);

        mMainView = mLayoutInflater.inflate(R.layout.control_view_guardzone, this, true);
    }

    public void setObjects(GuardZone zone, Map<Integer, Integer> sensorsChannelsNumbersByState,
                           GuardZoneControlViewListener listener) {

        mZone = zone;
        mListener = listener;

        synchronized (SENSORS_VALUES_BY_CHANNELS_NUMBERS) {
            SENSORS_VALUES_BY_CHANNELS_NUMBERS.clear();
            SENSORS_VALUES_BY_CHANNELS_NUMBERS.putAll(sensorsChannelsNumbersByState);
        }

        initViews();
    }

    private void initObjects(Context context) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void initViews() {
        initContainer();
        initTvAlias();
        initSensorsContainer();
    }

    private void initContainer() {
        mContainer = (TextView)mMainView.findViewById(R.id.control_guard_zone_alias);
        mContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing until setObjects has supplied both a zone and a listener.
                if (mZone != null && mListener != null) {
                    mListener.onClickGuardZoneControl(mZone, mZone.getControllerIdentifier());
                }
            }
        });

        // A null zone shows empty text instead of failing.
        String alias = mZone == null ? "" : mZone.getAlias();
        mContainer.setText(alias);

        updateStateContainer();
    }

    private void updateStateContainer() {
        mContainer.setEnabled(mEnable);
    }

    private void initTvAlias() {
        String alias = mZone != null ? mZone.getAlias() : "";
    }

    public void setEnable(boolean enable) {
        // Repeated values are ignored. Because mEnable starts false, calling setEnable(false) on a
        // fresh view changes nothing.
        if (enable == mEnable) return;

        mEnable = enable;

        updateStateContainer();
    }

    public void updateStateByChannelsValues(Map<Integer, Integer> channelsNumbersByState) {
        // While the view is disabled, the activated flag keeps whatever value it had last.
        if (!mEnable) return;

        boolean isAnySensorTrueState = isAnySensorActiveOfGuardZone(channelsNumbersByState);
        mContainer.setActivated(isAnySensorTrueState);
    }

    private boolean isAnySensorActiveOfGuardZone(Map<Integer, Integer> channelsValuesByNumbers) {
        // This needs mZone to be set. Sensors with a null number, or with no entry in the map, are
        // skipped. The scan stops at the first active value: with sensors 3 and 5, where only
        // channel 5's value counts as active, the result is true once 5 is reached.
        for (Integer numberSensor : mZone.getChannelsNumbersOfSensors()) {
            if (numberSensor == null) continue;

            Integer value = channelsValuesByNumbers.get(numberSensor);

            if (value == null) continue;

            boolean isSensorActive = GuardHelper.isSensorStateActive(value);
            if (isSensorActive) return true;
        }
        return false;
    }

    private void initSensorsContainer() {

    }
}
