/*
 * Shows the readings of a meteo sensor controller as eight value fields (temperature, humidity,
 * pressure, luminosity, CO2, two dust channels and a dust AQI), all inflated from one layout. The
 * constructor builds the colors and views first. It then feeds the controller's current state, and
 * its current channels when it is active, through the same callbacks that later live updates use.
 * onControllerStateChanged greys every field and writes a placeholder when the controller is
 * inactive. onChannelStateChanged sends each channel by its number to a setter that either formats
 * the raw integer or hides the whole row for the absent/error marker. The curStateEnable field is
 * shared by both callbacks so that a repeated state is skipped.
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
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MeteoControllingView extends ControllingView {

    private static final String TAG = "1m_cMeteoControllingVieww";
    private static final String TAG_LOG = "c" + MeteoControllingView.class.getSimpleName() + " ";

    // Channel numbers of the meteo sensor
    private static final int CHANNEL_ID_TEMPERATURE = 0;
    /**
     * These numbers are matched against Channel.getNumber() in setChannelState. Only numbers 0 to
     * 4 also get their label text from the channel name in initViews; the dust rows keep the label
     * text from the layout.
     */
    private static final int CHANNEL_ID_HUMIDITY = 1;
    private static final int CHANNEL_ID_PRESSURE = 2;
    private static final int CHANNEL_ID_LUMINOSITY = 3;
    private static final int CHANNEL_ID_CO2 = 4;
    private static final int CHANNEL_ID_DUST_1_0 = 5;
    private static final int CHANNEL_ID_DUST_2_5 = 6;
    private static final int CHANNEL_ID_DUST_AQI = 7;

    // Value reported for an absent or faulty sensor channel
    private static final int CHANNEL_ABSENT_OR_ERROR_VALUE = -10000;

    /**
     * Root inflated from controlling_view_meteo. Every findViewById here goes through it,
     * including the label and unit lookups on each show or hide, so it must be set before any
     * other view method runs.
     */
    private View mainView;

    /**
     * Value fields, cached once in initViewsOfSensors and reused by both callbacks.
     */
    private TextView tvTemperature;
    private TextView tvHumidity;
    private TextView tvPressure;
    private TextView tvLuminosity;
    private TextView tvCO2;
    private TextView tvDust1_0;
    private TextView tvDust2_5;
    private TextView tvDustAqi;

    /**
     * Static, so it is read from resources once, at class initialization, through AppCore's
     * context. AppCore must therefore already hold a context when this class is first loaded, and
     * the text stays fixed for the rest of the process.
     */
    private static final String SENSOR_CHANNEL_DISABLE_STATE
            = AppCore.getContext().getString(R.string.sensor_absent_value);


    /**
     * textColorDisable marks an inactive controller and textColorMain an active one that has no
     * reading yet. textColorValue marks a field that shows a live reading. All three are filled by
     * iniColors.
     */
    private int textColorDisable;
    private int textColorValue;
    private int textColorMain;


    /**
     * Null until the first state call, so that first onControllerStateChanged always applies.
     * After that it holds the last applied state. onChannelStateChanged also sets it to true
     * without recoloring anything.
     */
    private Boolean curStateEnable = null;


    public MeteoControllingView(Context context
            , MainActivity mainActivity
            , LayoutInflater inflater
            , ViewGroup parentViewGroup
            , Controller controller
            , IDirectControlListener iDirectControlListener
            , boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, inflater, parentViewGroup, controller, iDirectControlListener, needRecreateAfterParamChanging);

        // Colors and views must exist before the state call below, which uses both; reversing
        // these steps would reach null fields.
        initObjects();

        initViews();

        boolean isControllerActiveAndGotChannels
                = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);

        // Because curStateEnable is still null, this call always recolors. If the controller is
        // inactive, every field shows the placeholder in the disabled color.
        onControllerStateChanged(isControllerActiveAndGotChannels);

        if (isControllerActiveAndGotChannels) {
            // Wraps the controller's channels in a one-entry map keyed by this view's identifier,
            // so the live-update handler fills in the first values. For example, with channels 0
            // and 4 present, only the temperature and CO2 fields get text.
            Map<ControllerIdentifier, ArrayList<Channel>> map = new HashMap<>();
            map.put(mControllerIdentifier, controller.getChannels());

            onChannelStateChanged(map);
        }
    }


    /**
     * The early return compares against the last applied state: true followed by true returns at
     * once on the second call. Going inactive sets the disabled color and the placeholder on all
     * eight fields. Going active only switches them to the main color; the texts stay as they are
     * until channel values arrive and recolor each field with textColorValue.
     */
    @Override
    public void onControllerStateChanged(boolean isActive){

        if (curStateEnable != null) {
            if (curStateEnable == isActive) {
                return;
            }
        }

        curStateEnable = isActive;

        tvTemperature.setTextColor(isActive ? textColorMain : textColorDisable);
        tvHumidity.setTextColor(isActive ? textColorMain : textColorDisable);
        tvPressure.setTextColor(isActive ? textColorMain : textColorDisable);
        tvLuminosity.setTextColor(isActive ? textColorMain : textColorDisable);
        tvCO2.setTextColor(isActive ? textColorMain : textColorDisable);
        tvDust1_0.setTextColor(isActive ? textColorMain : textColorDisable);
        tvDust2_5.setTextColor(isActive ? textColorMain : textColorDisable);
        tvDustAqi.setTextColor(isActive ? textColorMain : textColorDisable);

        if (!isActive) {
            tvTemperature.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvHumidity.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvPressure.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvLuminosity.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvCO2.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvDust1_0.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvDust2_5.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvDustAqi.setText(SENSOR_CHANNEL_DISABLE_STATE);
        }
    }


    /**
     * Channel groups, parameter changes and controller time notifications change nothing in this
     * view; these four overrides are empty.
     */
    @Override
    public void addChannelsGroups(Collection<String> groups) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> groups) {
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsByControllersIdentifiers) {
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> mapOfTimeByControllerIdentifier) {
    }





    /**
     * The only object setup is the colors, which depend on the current theme when the view is
     * built.
     */
    private void initObjects() {
        iniColors();
    }

    private void iniColors() {
        // Picks the light primary color on a dark theme and the dark primary color otherwise.
        // Disabled and main colors come from fixed sources.
        textColorValue = ThemeHelper.isDarkTheme()
                ? ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight)
                : ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryDark);

        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        textColorMain = ThemeHelper.getMainTextColor();
    }

    private void initViews() {
        // attachToRoot is false, so the parent is used only for layout parameters. The inflated
        // tree is then attached to this view through addView.
        mainView = inflater.inflate(R.layout.controlling_view_meteo, parentViewGroup, false);
        addView(mainView);

        // The value fields must be cached here, before any channel setter uses them.
        initViewsOfSensors();


        // Replaces the layout's label text for channels 0 to 4 with the names the controller
        // reports, when they are available.
        initChannelNameTemperature();
        initChannelNameHumidity();
        initChannelNamePressure();
        initChannelNameLuminosity();
        initChannelNameCo2();

    }

    private void initViewsOfSensors() {
        tvTemperature = mainView.findViewById(R.id.direct_control_meteo_temperature_value);
        tvHumidity = mainView.findViewById(R.id.direct_control_meteo_humidity_value);
        tvPressure = mainView.findViewById(R.id.direct_control_meteo_pressure_value);
        tvLuminosity = mainView.findViewById(R.id.direct_control_meteo_luminosity_value);
        tvCO2 = mainView.findViewById(R.id.direct_control_meteo_co2_value);

        tvDust1_0 = mainView.findViewById(R.id.direct_control_meteo_dust_1_0_value);
        tvDust2_5 = mainView.findViewById(R.id.direct_control_meteo_dust_2_5_value);
        tvDustAqi = mainView.findViewById(R.id.direct_control_meteo_dust_aqi_value);
    }


    /**
     * getControllerWithActualData may return null, and the controller may not have channel 0. In
     * either case the method returns early and the label keeps its layout text.
     */
    private void initChannelNameTemperature() {
        Controller controller = getControllerWithActualData();
        Channel chTemperature = controller == null ? null
                : controller.getChannel(CHANNEL_ID_TEMPERATURE);

        if (chTemperature == null) {
            return;
        }

        TextView tv = mainView.findViewById(R.id.direct_control_meteo_temperature_label);

        tv.setText(chTemperature.getName());
    }

    /**
     * Same lookup as for temperature, applied to channel 1 and the humidity label.
     */
    private void initChannelNameHumidity() {
        Controller controller = getControllerWithActualData();
        Channel channel = controller == null ? null
                : controller.getChannel(CHANNEL_ID_HUMIDITY);

        if (channel == null) {
            return;
        }

        TextView tv = mainView.findViewById(R.id.direct_control_meteo_humidity_label);

        tv.setText(channel.getName());
    }

    /**
     * Same lookup applied to channel 2 and the pressure label.
     */
    private void initChannelNamePressure() {
        Controller controller = getControllerWithActualData();
        Channel channel = controller == null ? null
                : controller.getChannel(CHANNEL_ID_PRESSURE);

        if (channel == null) {
            return;
        }

        TextView tv = mainView.findViewById(R.id.direct_control_meteo_pressure_label);

        tv.setText(channel.getName());
    }

    /**
     * Same lookup applied to channel 3 and the luminosity label.
     */
    private void initChannelNameLuminosity() {
        Controller controller = getControllerWithActualData();
        Channel channel = controller == null ? null
                : controller.getChannel(CHANNEL_ID_LUMINOSITY);

        if (channel == null) {
            return;
        }

        TextView tv = mainView.findViewById(R.id.direct_control_meteo_luminosity_label);

        tv.setText(channel.getName());

    }

    /**
     * Same lookup applied to channel 4 and the CO2 label.
     */
    private void initChannelNameCo2() {
        Controller controller = getControllerWithActualData();
        Channel channel = controller == null ? null
                : controller.getChannel(CHANNEL_ID_CO2);

        if (channel == null) {
            return;
        }

        TextView tv = mainView.findViewById(R.id.direct_control_meteo_co2_label);

        tv.setText(channel.getName());
    }


    //Channels
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsByControllersIdentifiers) {

        // Updates are dropped while the controller is inactive. This is checked through
        // ControllersManager, not curStateEnable, so the two can differ.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) {
            return;
        }

        // The map can hold other controllers; only this view's entry is read. A null or empty list
        // leaves every field unchanged.
        ArrayList<Channel> channels = channelsByControllersIdentifiers.get(mControllerIdentifier);

        if (channels == null || channels.size() == 0) {
            return;
        }

        // Marks the view as active without recoloring. A following onControllerStateChanged(true)
        // therefore returns early and does not turn value-colored fields back to the main color.
        curStateEnable = true;

        setChannelsState(channels);
    }

    /**
     * Each channel is applied on its own, in list order. If a channel number appears twice, the
     * later entry wins.
     */
    private void setChannelsState(ArrayList<Channel> channels) {
        for (Channel channel : channels) {
            setChannelState(channel);
        }
    }

    private void setChannelState(Channel channel) {
        // The raw value is taken as an integer through ChannelsHelper. The channel number picks
        // the setter, and numbers outside 0 to 7 fall to the default branch and are ignored.
        int channelNumber = channel.getNumber();
        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        switch (channelNumber) {
            case CHANNEL_ID_TEMPERATURE:
                setStateTemperature(value);
                break;

            case CHANNEL_ID_HUMIDITY:
                setStateHumidity(value);
                break;

            case CHANNEL_ID_PRESSURE:
                setStatePressure(value);
                break;

            case CHANNEL_ID_LUMINOSITY:
                setStateLuminosity(value);
                break;

            case CHANNEL_ID_CO2:
                setStateCO2(value);
                break;


            case CHANNEL_ID_DUST_1_0:
                setStateDust_1_0(value);
                break;

            case CHANNEL_ID_DUST_2_5:
                setStateDust_2_5(value);
                break;

            case CHANNEL_ID_DUST_AQI:
                setStateDust_Aqi(value);
                break;

            default:
                break;
        }


    }

    /**
     * A value of -10000 sets the value, label and unit views to GONE, which removes the row from
     * layout. Any other value makes them visible again first, because an earlier hide would
     * otherwise persist. Example: -10000 hides the row; a later 215 shows it again with the text
     * from convertTemperatureForUi(215) in the value color.
     */
    private void setStateTemperature(int value) {

        if (value == CHANNEL_ABSENT_OR_ERROR_VALUE) {
            hideTemperatureViews();
            return;
        }

        showTemperatureViews();

        String temperatureConverted = ModeSensorHelper.convertTemperatureForUi(value);

        tvTemperature.setText(temperatureConverted);
        tvTemperature.setTextColor(textColorValue);
    }

    /**
     * The label and unit views are not cached, so they are looked up through mainView on every
     * call.
     */
    private void hideTemperatureViews() {
        tvTemperature.setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_meteo_temperature_label).setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_meteo_temperature_mea).setVisibility(View.GONE);
    }

    private void showTemperatureViews() {
        tvTemperature.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_meteo_temperature_label).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_meteo_temperature_mea).setVisibility(View.VISIBLE);
    }

    /**
     * Same absent-or-value rule as temperature, with text formatted by convertHumidityForUi.
     */
    private void setStateHumidity(int value) {
        if (value == CHANNEL_ABSENT_OR_ERROR_VALUE) {
            hideHumidityViews();
            return;
        }

        showHumidityViews();

        String humidityConverted = ModeSensorHelper.convertHumidityForUi(value);

        tvHumidity.setText(humidityConverted);
        tvHumidity.setTextColor(textColorValue);
    }

    /**
     * Hides the humidity value, label and unit together so that no part of the row is left behind.
     */
    private void hideHumidityViews() {
        tvHumidity.setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_meteo_humidity_label).setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_meteo_humidity_mea).setVisibility(View.GONE);
    }

    private void showHumidityViews() {
        tvHumidity.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_meteo_humidity_label).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_meteo_humidity_mea).setVisibility(View.VISIBLE);
    }

    /**
     * Same absent-or-value rule as temperature, with text formatted by convertPressureForUi.
     */
    private void setStatePressure(int value) {
        if (value == CHANNEL_ABSENT_OR_ERROR_VALUE) {
            hidePressureViews();
            return;
        }

        showPressureViews();

        String pressureConverted = ModeSensorHelper.convertPressureForUi(value);

        tvPressure.setText(pressureConverted);
        tvPressure.setTextColor(textColorValue);
    }

    /**
     * Hides the pressure value, label and unit together.
     */
    private void hidePressureViews() {
        tvPressure.setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_meteo_pressure_label).setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_meteo_pressure_mea).setVisibility(View.GONE);
    }

    private void showPressureViews() {
        tvPressure.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_meteo_pressure_label).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_meteo_pressure_mea).setVisibility(View.VISIBLE);
    }

    /**
     * Same absent-or-value rule as temperature, with text formatted by convertLuminosityForUi.
     */
    private void setStateLuminosity(int value) {

        if (value == CHANNEL_ABSENT_OR_ERROR_VALUE) {
            hideLuminosityViews();
            return;
        }

        showLuminosityViews();

        String luminosityConverted = ModeSensorHelper.convertLuminosityForUi(value);

        tvLuminosity.setText(luminosityConverted);
        tvLuminosity.setTextColor(textColorValue);
    }

    /**
     * Hides the luminosity value, label and unit together.
     */
    private void hideLuminosityViews() {
        tvLuminosity.setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_meteo_luminosity_label).setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_meteo_luminosity_mea).setVisibility(View.GONE);
    }

    private void showLuminosityViews() {
        tvLuminosity.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_meteo_luminosity_label).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_meteo_luminosity_mea).setVisibility(View.VISIBLE);
    }

    /**
     * Same absent-or-value rule as temperature, with text formatted by convertCO2ForUi.
     */
    private void setStateCO2(int value) {

        if (value == CHANNEL_ABSENT_OR_ERROR_VALUE) {
            hideCO2Views();
            return;
        }

        showCO2Views();

        String co2Converted = ModeSensorHelper.convertCO2ForUi(value);

        tvCO2.setText(co2Converted);
        tvCO2.setTextColor(textColorValue);
    }

    /**
     * Hides the CO2 value, label and unit together.
     */
    private void hideCO2Views() {
        tvCO2.setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_meteo_co2_label).setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_meteo_co2_mea).setVisibility(View.GONE);
    }

    private void showCO2Views() {
        tvCO2.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_meteo_co2_label).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_meteo_co2_mea).setVisibility(View.VISIBLE);
    }


    /**
     * Channel 5 uses the shared dust formatter, the same one channel 6 uses; only the target field
     * differs.
     */
    private void setStateDust_1_0(int value) {

        if (value == CHANNEL_ABSENT_OR_ERROR_VALUE) {
            hideDust_1_0Views();
            return;
        }

        showDust_1_0Views();

        String converted = ModeSensorHelper.convertDustForUi(value);

        tvDust1_0.setText(converted);
        tvDust1_0.setTextColor(textColorValue);
    }

    /**
     * Hides the channel 5 dust value, label and unit together.
     */
    private void hideDust_1_0Views() {
        tvDust1_0.setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_meteo_dust_1_0_label).setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_meteo_dust_1_0_mea).setVisibility(View.GONE);
    }

    private void showDust_1_0Views() {
        tvDust1_0.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_meteo_dust_1_0_label).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_meteo_dust_1_0_mea).setVisibility(View.VISIBLE);
    }


    /**
     * Channel 6 follows the same rule and uses the same formatter as channel 5.
     */
    private void setStateDust_2_5(int value) {

        if (value == CHANNEL_ABSENT_OR_ERROR_VALUE) {
            hideDust_2_5Views();
            return;
        }

        showDust_2_5Views();

        String converted = ModeSensorHelper.convertDustForUi(value);

        tvDust2_5.setText(converted);
        tvDust2_5.setTextColor(textColorValue);
    }

    /**
     * Hides the channel 6 dust value, label and unit together.
     */
    private void hideDust_2_5Views() {
        tvDust2_5.setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_meteo_dust_2_5_label).setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_meteo_dust_2_5_mea).setVisibility(View.GONE);
    }

    private void showDust_2_5Views() {
        tvDust2_5.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_meteo_dust_2_5_label).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_meteo_dust_2_5_mea).setVisibility(View.VISIBLE);
    }


    /**
     * The AQI channel has its own formatter, convertDustForUi_AqiChannel, rather than the one
     * shared by channels 5 and 6; the -10000 rule is the same.
     */
    private void setStateDust_Aqi(int value) {

        if (value == CHANNEL_ABSENT_OR_ERROR_VALUE) {
            hideDust_AqiViews();
            return;
        }

        showDust_AqiViews();

        String converted = ModeSensorHelper.convertDustForUi_AqiChannel(value);

        tvDustAqi.setText(converted);
        tvDustAqi.setTextColor(textColorValue);
    }

    /**
     * Hides the AQI value, label and unit together.
     */
    private void hideDust_AqiViews() {
        tvDustAqi.setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_meteo_dust_aqi_label).setVisibility(View.GONE);
        mainView.findViewById(R.id.direct_control_meteo_dust_aqi_mea).setVisibility(View.GONE);
    }

    /**
     * Shows the AQI row again before new text is set, undoing any earlier hide.
     */
    private void showDust_AqiViews() {
        tvDustAqi.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_meteo_dust_aqi_label).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.direct_control_meteo_dust_aqi_mea).setVisibility(View.VISIBLE);
    }



}
