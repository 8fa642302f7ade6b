/*
 * Shows a read-only panel of twelve sensor readings for one controller, built from a layout and
 * updated by channel broadcasts. The constructor resolves colors, inflates the layout, caches the
 * value text views and fills the labels. It then applies the controller's active state and, if the
 * controller is ready, its current channels. onControllerStateChanged recolors every value and
 * writes the absent string when the controller goes inactive. onChannelStateChanged sends each
 * channel, by its number, to a per-sensor setter that either hides that sensor's row (value
 * -10000) or shows it with formatted text, while curStateEnable records the last state applied so
 * repeated state calls are skipped.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.AnaviThermoHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AnaviThermoControllingView extends ControllingView {
    private static final String TAG = "1m_cAnaviThermoControllingView";
    private static final String TAG_LOG = "cAnaviThermoControllingView ";

    /**
     * Read once when the class is loaded, so every instance shares this string; it is written into
     * each value field while the controller is inactive.
     */
    private static final String SENSOR_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.sensor_absent_value);

    /**
     * Root of the inflated layout; every findViewById below searches under it, so it must be set
     * before initViewsOfSensors and initChannelsNames run.
     */
    private View mainView;

    /**
     * Value text views, one per channel number 0 to 11 in this order; the matching label and _mea
     * views are not cached but looked up by id on each hide or show.
     */
    private TextView tvTemperatureDht22;
    private TextView tvHumidityDht22;
    private TextView tvTemperatureDs18;
    private TextView tvTemperatureI2c;
    private TextView tvHumidityI2c;
    private TextView tvPressure;
    private TextView tvLuminosity;
    private TextView tvCO2;
    private TextView tvDust1_0;
    private TextView tvDust2_5;
    private TextView tvDustAqi;
    private TextView tvADC;

    /**
     * textColorValue is applied by the setters when a reading arrives, while textColorMain is
     * applied on a state change, so an active row keeps the main color until its first reading.
     */
    private int textColorValue;         //from resources
    private int textColorDisable;       //from resources
    private int textColorMain;

    /**
     * Null means no state has been applied yet, which lets the first onControllerStateChanged call
     * through its duplicate check; true or false is the last state applied.
     */
    private Boolean curStateEnable = null;

    public AnaviThermoControllingView(Context context, MainActivity activity, LayoutInflater inflater,
                                      ViewGroup parentViewGroup,
                                      Controller controllerWithActualData, IDirectControlListener directControlListener,
                                      boolean needRecreateAfterParamChanging) {
        // Colors must be resolved and views cached before onControllerStateChanged runs below,
        // since it reads both; calling it earlier would hit null text view fields.
        super(context, activity, inflater, parentViewGroup, controllerWithActualData, directControlListener, needRecreateAfterParamChanging);

        //init objects and views
        initObjects();
        initViews();

        //init states of views
        boolean isControllerReadyForWork = ControllersManager.getInstance().
                isControllerActiveAndGotChannels(mControllerIdentifier);

        // With curStateEnable still null this call always applies, coloring and possibly blanking
        // all twelve values.
        onControllerStateChanged(isControllerReadyForWork);
        if (isControllerReadyForWork) {
            // The controller's channels are wrapped in a one-entry map keyed by this controller's
            // identifier, so onChannelStateChanged finds them just as it would in a broadcast
            // covering many controllers.
            Map<ControllerIdentifier, ArrayList<Channel>> channels = new HashMap<>();
            channels.put(mControllerIdentifier, controllerWithActualData.getChannels());
            onChannelStateChanged(channels);
        }
    }

    public void onReceiveTimeOfController(Map<ControllerIdentifier,Long> newDatesTimeTransmitionForControllers) {
        //not need
    }

    public void onControllerStateChanged(boolean isControllerActive) {
        // Skips work when the state has not changed: a call with true followed by another with
        // true returns at once on the second, leaving texts and colors untouched.
        if (curStateEnable != null && curStateEnable == isControllerActive) return;
        curStateEnable = isControllerActive;

        // Active gives the main text color and inactive the disabled color; readings are not
        // restored here, so old text stays until the next channel update.
        tvTemperatureDht22.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        tvHumidityDht22.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        tvTemperatureDs18.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        tvTemperatureI2c.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        tvHumidityI2c.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        tvPressure.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        tvLuminosity.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        tvCO2.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        tvDust1_0.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        tvDust2_5.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        tvDustAqi.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        tvADC.setTextColor(isControllerActive ? textColorMain : textColorDisable);

        // Only the inactive case overwrites texts; visibility is not touched, so rows hidden
        // earlier for an absent sensor stay hidden.
        if (!isControllerActive) {
            tvTemperatureDht22.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvHumidityDht22.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvTemperatureDs18.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvTemperatureI2c.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvHumidityI2c.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvPressure.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvLuminosity.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvCO2.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvDust1_0.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvDust2_5.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvDustAqi.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvADC.setText(SENSOR_CHANNEL_DISABLE_STATE);
        }
    }

    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> newParams) {
        //not need yet: no params for this view
    }

    public void addChannelsGroups(Collection<String> groups) {
        //not need
    }

    public void removeChannelsGroups(Collection<String> groups) {
        //not need
    }


    ////////////////////////////////////////workwith objects&views/////////////////////////////////////////////////////////////////


    private void initObjects() {
        iniColors();
    }

    private void iniColors() {
        // On a dark theme the light primary shade is used for readings, otherwise the dark primary
        // shade; the disabled color is the same for both themes.
        textColorValue = ThemeHelper.isDarkTheme() ?
                ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight) :
                ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryDark);
        textColorDisable  = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        textColorMain = ThemeHelper.getMainTextColor();
    }

    private void initViews() {
        //init parent view
        mainView = inflater.inflate(R.layout.controlling_view_anavi_thermo, parentViewGroup, false);
        addView(mainView);

        //init Channels views
        initViewsOfSensors();
        initChannelsNames();
    }

    /**
     * The numbers 0 to 11 here must match the switch in setChannelState and the order of the value
     * views, or a label would name the wrong reading.
     */
    private void initChannelsNames() {
        initChannelName(0, R.id.direct_control_anavi_thermo_temperature_dht22_label);
        initChannelName(1, R.id.direct_control_anavi_thermo_humidity_dht22_label);
        initChannelName(2, R.id.direct_control_anavi_thermo_temperature_ds18_label);
        initChannelName(3, R.id.direct_control_anavi_thermo_temperature_i2c_label);
        initChannelName(4, R.id.direct_control_anavi_thermo_humidity_i2c_label);
        initChannelName(5, R.id.direct_control_anavi_thermo_pressure_label);
        initChannelName(6, R.id.direct_control_anavi_thermo_luminosity_label);
        initChannelName(7, R.id.direct_control_anavi_thermo_co2_label);
        initChannelName(8, R.id.direct_control_anavi_thermo_dust_1_0_label);
        initChannelName(9, R.id.direct_control_anavi_thermo_dust_2_5_label);
        initChannelName(10, R.id.direct_control_anavi_thermo_dust_aqi_label);
        initChannelName(11, R.id.direct_control_anavi_thermo_adc_label);
    }

    /**
     * Takes the channel's own name when both the controller and that channel exist; otherwise, for
     * example with no controller, channel 3 gets AnaviThermoHelper's default name for 3. Labels
     * are set only here, so a later rename is not shown by this view.
     */
    private void initChannelName(int channelNumber, int labelTextViewId) {
        Controller curController = getControllerWithActualData();
        Channel actualChannel = (curController != null) ? curController.getChannel(channelNumber) : null;
        String channelName = (actualChannel != null) ? actualChannel.getName() :
                AnaviThermoHelper.getDefaultChannelName(channelNumber);
        ((TextView) mainView.findViewById(labelTextViewId)).setText(channelName);
    }

    private void initViewsOfSensors() {
        // Each id must exist in the inflated layout; a missing one leaves its field null and the
        // first state or color change on it throws.
        tvTemperatureDht22 = (TextView) mainView.findViewById(R.id.direct_control_anavi_thermo_temperature_dht22_value);
        tvHumidityDht22 = (TextView) mainView.findViewById(R.id.direct_control_anavi_thermo_humidity_dht22_value);
        tvTemperatureDs18 = (TextView) mainView.findViewById(R.id.direct_control_anavi_thermo_temperature_ds18_value);
        tvTemperatureI2c = (TextView) mainView.findViewById(R.id.direct_control_anavi_thermo_temperature_i2c_value);
        tvHumidityI2c = (TextView) mainView.findViewById(R.id.direct_control_anavi_thermo_humidity_i2c_value);
        tvPressure = (TextView) mainView.findViewById(R.id.direct_control_anavi_thermo_pressure_value);
        tvLuminosity = (TextView) mainView.findViewById(R.id.direct_control_anavi_thermo_luminosity_value);
        tvCO2 = (TextView) mainView.findViewById(R.id.direct_control_anavi_thermo_co2_value);
        tvDust1_0 = (TextView) mainView.findViewById(R.id.direct_control_anavi_thermo_dust_1_0_value);
        tvDust2_5 = (TextView) mainView.findViewById(R.id.direct_control_anavi_thermo_dust_2_5_value);
        tvDustAqi = (TextView) mainView.findViewById(R.id.direct_control_anavi_thermo_dust_aqi_value);
        tvADC = (TextView) mainView.findViewById(R.id.direct_control_anavi_thermo_adc_value);
    }


    ////////////////////////////////////////////set States/////////////////////////////////////////////////////////


    public void onChannelStateChanged(Map<ControllerIdentifier,ArrayList<Channel>> newChannelsState) {
        // Updates are ignored while the controller is not active, even if channel data is present
        // in the map.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) return;

        // Only this controller's entry is read; other controllers in the same map are ignored, and
        // a missing or empty list returns with nothing changed.
        ArrayList<Channel> controllerChannels = newChannelsState.get(mControllerIdentifier);
        if (controllerChannels == null || controllerChannels.size() == 0) return;
        // Marked active without recoloring, so a following onControllerStateChanged(true) returns
        // early and the value colors set by the setters remain.
        curStateEnable = true;

        setChannelsState(controllerChannels);
    }

    private void setChannelsState(ArrayList<Channel> channels) {
        // Channels are applied in list order; if two carry the same number the later one wins
        // because each write replaces the view's text.
        for (Channel curChannel : channels) setChannelState(curChannel);
    }

    private void setChannelState(Channel channel) {
        // The channel value is reduced to an int here and passed to a setter, where -10000 means
        // absent and any other number is formatted for display.
        int channelNumber = channel.getNumber();
        int valueI = ChannelsHelper.getChannelValueAsInteger(channel);

        // Channel numbers outside 0 to 11 match no case and are dropped without any change to the
        // views.
        switch (channelNumber) {
            case 0:
                setStateTemperatureDht22(valueI);
                break;
            case 1:
                setStateHumidityDht22(valueI);
                break;
            case 2:
                setStateTemperatureDs18(valueI);
                break;
            case 3:
                setStateTemperatureI2c(valueI);
                break;
            case 4:
                setStateHumidityI2c(valueI);
                break;
            case 5:
                setStatePressure(valueI);
                break;
            case 6:
                setStateLuminosity(valueI);
                break;
            case 7:
                setStateCO2(valueI);
                break;
            case 8:
                setStateDust_1_0(valueI);
                break;
            case 9:
                setStateDust_2_5(valueI);
                break;
            case 10:
                setStateDust_Aqi(valueI);
                break;
            case 11:
                setStateADC(valueI);
                break;
        }
    }

    // value -10000 means the sensor is absent: its views are hidden
    private void setStateTemperatureDht22(int value) {
        // GONE removes the value, label and _mea views from the layout so the row collapses; any
        // later value other than -10000 makes all three visible again.
        if (value == -10000) {
            hideTemperatureDht22Views();
        }
        else {
            showTemperatureDht22Views();
            String valueS = ModeSensorHelper.convertTemperatureForUi(value);
            tvTemperatureDht22.setText(valueS);
            tvTemperatureDht22.setTextColor(textColorValue);
        }
    }



    /**
     * Same pattern for channel 2: for example -10000 hides its three views, while any other value
     * shows them and writes the temperature text in the value color.
     */
    private void setStateTemperatureDs18(int value) {
                    if (value == -10000) {
            hideTemperatureDs18Views();
        }
                    else {
        showTemperatureDs18Views();
                        String valueS = ModeSensorHelper.convertTemperatureForUi(value);
                    tvTemperatureDs18.setText(valueS);
                    tvTemperatureDs18.setTextColor(textColorValue);
        }
    }

    /**
     * Channel 3 follows the same rule and uses the same temperature formatter as channels 0 and 2,
     * so all three temperature rows display alike.
     */
    private void setStateTemperatureI2c(int value) {
if (value == -10000) {
            hideTemperatureI2cViews();
        }
else {
        showTemperatureI2cViews();
        String valueS = ModeSensorHelper.convertTemperatureForUi(value);
        tvTemperatureI2c.setText(valueS);
        tvTemperatureI2c.setTextColor(textColorValue);
        }
    }


    /**
     * Hides the value view through its cached field and the label and _mea views by id;
     * showTemperatureDht22Views undoes exactly these three.
     */
    private void hideTemperatureDht22Views() {
        tvTemperatureDht22.setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_temperature_dht22_label).setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_temperature_dht22_mea).setVisibility(View.GONE);
    }

    /**
     * Called before every reading is written, so a row hidden by an earlier -10000 reappears as
     * soon as a real value arrives.
     */
    private void showTemperatureDht22Views() {
        tvTemperatureDht22.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_temperature_dht22_label).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_temperature_dht22_mea).setVisibility(View.VISIBLE);
    }


    /**
     * Hide and show for channel 2 touch the same three views, keeping the row consistent whichever
     * way it was last switched.
     */
    private void hideTemperatureDs18Views() {
        tvTemperatureDs18.setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_temperature_ds18_label).setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_temperature_ds18_mea).setVisibility(View.GONE);
    }

    private void showTemperatureDs18Views() {
        tvTemperatureDs18.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_temperature_ds18_label).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_temperature_ds18_mea).setVisibility(View.VISIBLE);
    }

    /**
     * Channel 3's hide and show pair, used only by setStateTemperatureI2c.
     */
    private void hideTemperatureI2cViews() {
        tvTemperatureI2c.setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_temperature_i2c_label).setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_temperature_i2c_mea).setVisibility(View.GONE);
    }

    private void showTemperatureI2cViews() {
        tvTemperatureI2c.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_temperature_i2c_label).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_temperature_i2c_mea).setVisibility(View.VISIBLE);
    }


    /**
     * Channel 1 uses the humidity formatter, shared with channel 4; -10000 hides its row.
     */
    private void setStateHumidityDht22(int value) {
        if (value == -10000) {
            hideHumidityDht22Views();
        }
        else {
            showHumidityDht22Views();
            String valueS = ModeSensorHelper.convertHumidityForUi(value);
            tvHumidityDht22.setText(valueS);
            tvHumidityDht22.setTextColor(textColorValue);
        }
    }
    /**
     * Channel 4: for example -10000 collapses the row, and a following real value shows it again
     * with the humidity text.
     */
    private void setStateHumidityI2c(int value) {
        if (value == -10000) {
            hideHumidityI2cViews();
        }
        else {
            showHumidityI2cViews();
            String valueS = ModeSensorHelper.convertHumidityForUi(value);
            tvHumidityI2c.setText(valueS);
            tvHumidityI2c.setTextColor(textColorValue);
        }
    }

    /**
     * Hides the value, label and _mea views of channel 1; showHumidityDht22Views restores the same
     * three.
     */
    private void hideHumidityDht22Views() {
        tvHumidityDht22.setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_humidity_dht22_label).setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_humidity_dht22_mea).setVisibility(View.GONE);
    }
    private void showHumidityDht22Views() {
        tvHumidityDht22.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_humidity_dht22_label).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_humidity_dht22_mea).setVisibility(View.VISIBLE);
    }

    /**
     * Channel 4's hide and show pair, used only by setStateHumidityI2c.
     */
    private void hideHumidityI2cViews() {
        tvHumidityI2c.setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_humidity_i2c_label).setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_humidity_i2c_mea).setVisibility(View.GONE);
    }
    private void showHumidityI2cViews() {
        tvHumidityI2c.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_humidity_i2c_label).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_humidity_i2c_mea).setVisibility(View.VISIBLE);
    }


    /**
     * Channel 5: for example -10000 hides its value, label and _mea views, while any other value
     * shows them and writes the pressure text in the value color.
     */
    private void setStatePressure(int value) {
        if (value == -10000) {
            hidePressureViews();
        }
        else {
            showPressureViews();
            String valueS = ModeSensorHelper.convertPressureForUi(value);
            tvPressure.setText(valueS);
            tvPressure.setTextColor(textColorValue);
        }
    }


    /**
     * Hides the three pressure views; showPressureViews restores them before each new reading.
     */
    private void hidePressureViews() {
        tvPressure.setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_pressure_label).setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_pressure_mea).setVisibility(View.GONE);
    }

    private void showPressureViews() {
        tvPressure.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_pressure_label).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_pressure_mea).setVisibility(View.VISIBLE);
    }

    /**
     * Channel 6 uses the luminosity formatter; the hide or show decision is the same -10000 test
     * as the other rows.
     */
    private void setStateLuminosity(int value) {
        if (value == -10000) {
            hideLuminosityViews();
        }
        else {
            showLuminosityViews();
            String valueS = ModeSensorHelper.convertLuminosityForUi(value);
            tvLuminosity.setText(valueS);
            tvLuminosity.setTextColor(textColorValue);
        }
    }


    /**
     * Luminosity row hide and show, each touching the value, label and _mea views.
     */
    private void hideLuminosityViews() {
        tvLuminosity.setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_luminosity_label).setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_luminosity_mea).setVisibility(View.GONE);
    }

    private void showLuminosityViews() {
        tvLuminosity.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_luminosity_label).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_luminosity_mea).setVisibility(View.VISIBLE);
    }

    /**
     * Channel 7 uses the CO2 formatter and the same -10000 absent value.
     */
    private void setStateCO2(int value) {
        if (value == -10000) {
            hideCO2Views();
        }
        else {
            showCO2Views();
            String valueS = ModeSensorHelper.convertCO2ForUi(value);
            tvCO2.setText(valueS);
            tvCO2.setTextColor(textColorValue);
        }
    }


    /**
     * CO2 row hide and show, used only by setStateCO2.
     */
    private void hideCO2Views() {
        tvCO2.setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_co2_label).setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_co2_mea).setVisibility(View.GONE);
    }

    private void showCO2Views() {
        tvCO2.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_co2_label).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_co2_mea).setVisibility(View.VISIBLE);
    }

    /**
     * Channels 8 and 9 share convertDustForUi, so their two rows are formatted the same way and
     * differ only in which views they write.
     */
    private void setStateDust_1_0(int value) {
        if (value == -10000) {
            hideDust_1_0Views();
        }
        else {
            showDust_1_0Views();
            String valueS = ModeSensorHelper.convertDustForUi(value);
            tvDust1_0.setText(valueS);
            tvDust1_0.setTextColor(textColorValue);
        }
    }


    /**
     * Hide and show pair for channel 8's three views.
     */
    private void hideDust_1_0Views() {
        tvDust1_0.setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_dust_1_0_label).setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_dust_1_0_mea).setVisibility(View.GONE);
    }

    private void showDust_1_0Views() {
        tvDust1_0.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_dust_1_0_label).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_dust_1_0_mea).setVisibility(View.VISIBLE);
    }

    /**
     * Channel 9, same formatter as channel 8; -10000 hides only this row, leaving channel 8
     * untouched.
     */
    private void setStateDust_2_5(int value) {
        if (value == -10000) {
            hideDust_2_5Views();
        }
        else {
            showDust_2_5Views();
            String valueS = ModeSensorHelper.convertDustForUi(value);
            tvDust2_5.setText(valueS);
            tvDust2_5.setTextColor(textColorValue);
        }
    }

    /**
     * Hide and show pair for channel 9's three views.
     */
    private void hideDust_2_5Views() {
        tvDust2_5.setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_dust_2_5_label).setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_dust_2_5_mea).setVisibility(View.GONE);
    }

    private void showDust_2_5Views() {
        tvDust2_5.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_dust_2_5_label).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_dust_2_5_mea).setVisibility(View.VISIBLE);
    }

    /**
     * Channel 10 uses the AQI variant of the dust formatter rather than the one shared by channels
     * 8 and 9.
     */
    private void setStateDust_Aqi(int value) {
        if (value == -10000) {
            hideDust_AqiViews();
        }
        else {
            showDust_AqiViews();
            String valueS = ModeSensorHelper.convertDustForUi_AqiChannel(value);
            tvDustAqi.setText(valueS);
            tvDustAqi.setTextColor(textColorValue);
        }
    }

    /**
     * Channel 11 does its hiding and showing inline instead of through helper methods, but on the
     * same three views and with the same -10000 rule as the other rows.
     */
    private void setStateADC(int value) {
        if (value == -10000) {
            tvADC.setVisibility(View.GONE);
            mainView.findViewById(R.id.direct_control_anavi_thermo_adc_label).setVisibility(View.GONE);
            mainView.findViewById(R.id.direct_control_anavi_thermo_adc_mea).setVisibility(View.GONE);
        }
        else {
            tvADC.setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.direct_control_anavi_thermo_adc_label).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.direct_control_anavi_thermo_adc_mea).setVisibility(View.VISIBLE);
            String valueS = ModeSensorHelper.convertADCForUi_Channel(value);
            tvADC.setText(valueS);
            tvADC.setTextColor(textColorValue);
        }
    }

    /**
     * Hide and show pair for channel 10, used only by setStateDust_Aqi.
     */
    private void hideDust_AqiViews() {
        tvDustAqi.setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_dust_aqi_label).setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_dust_aqi_mea).setVisibility(View.GONE);
    }

    private void showDust_AqiViews() {
        tvDustAqi.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_dust_aqi_label).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_anavi_thermo_dust_aqi_mea).setVisibility(View.VISIBLE);
    }
}
