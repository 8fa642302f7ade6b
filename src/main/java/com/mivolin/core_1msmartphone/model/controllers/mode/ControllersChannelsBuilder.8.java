package com.mivolin.core_1msmartphone.model.controllers.mode;

import android.content.res.Resources;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.AnalogIn;
import com.mivolin.core_1msmartphone.model.channels.AnalogOut;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff4ChHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffDualHelper;

import java.util.ArrayList;

/**
 * Builds the default channel lists for each supported controller model. Each channel's number is
 * set explicitly and is independent of its position in the returned list, so the two must not be
 * assumed equal. Names are read from resources once, at build time, so they stay in the locale
 * that was active then. Every method needs AppCore's context to be available when it is called.
 */
public class ControllersChannelsBuilder {
    /**
     * Effect numbers here run from 4 to 8: four per-channel effects followed by one RGB effect.
     * They are not offset past five colour outputs the way the H801 effect list is.
     */
    private static ArrayList<Channel> buildChannelsEffect_DownLightFKDL101RGBWChannels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createRgbDimmerEffectChannel(4, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 1");
        AnalogOut ch1 = createRgbDimmerEffectChannel(5, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 2");
        AnalogOut ch2 = createRgbDimmerEffectChannel(6, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 3");
        AnalogOut ch3 = createRgbDimmerEffectChannel(7, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 4");
        AnalogOut ch4 = createRgbDimmerEffectChannel(8, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_rgb));

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);
        channels.add(ch3);
        channels.add(ch4);

        return channels;
    }

    /**
     * Five colour outputs numbered 0 to 4, followed by six effect channels numbered 5 to 10.
     */
    private static ArrayList<Channel> buildH801Dimmer5Channels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createRgbDimmerChannel(0, res.getString(R.string.rgb_dimmer_default_channelName_red));
        AnalogOut ch1 = createRgbDimmerChannel(1, res.getString(R.string.rgb_dimmer_default_channelName_green));
        AnalogOut ch2 = createRgbDimmerChannel(2, res.getString(R.string.rgb_dimmer_default_channelName_blue));
        AnalogOut ch3 = createRgbDimmerChannel(3, res.getString(R.string.rgb_dimmer_default_channelName_out4));
        AnalogOut ch4 = createRgbDimmerChannel(4, res.getString(R.string.rgb_dimmer_default_channelName_out5));

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);
        channels.add(ch3);
        channels.add(ch4);

        ArrayList<Channel> chEffect = buildChannelsEffect_H801Dimmer5Channels();

        channels.addAll(chEffect);

        return channels;
    }

    /**
     * Colour outputs are numbered 0 to 4, and the six H801 effect channels numbered 5 to 10 are
     * appended after them. That gives 11 channels with no number used twice.
     */
    private static ArrayList<Channel> buildDownLightFKDL101RGBWCChannels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createRgbDimmerChannel(0, res.getString(R.string.rgb_dimmer_default_channelName_red));
        AnalogOut ch1 = createRgbDimmerChannel(1, res.getString(R.string.rgb_dimmer_default_channelName_green));
        AnalogOut ch2 = createRgbDimmerChannel(2, res.getString(R.string.rgb_dimmer_default_channelName_blue));
        AnalogOut ch3 = createRgbDimmerChannel(3, res.getString(R.string.rgb_dimmer_default_channelName_out4));
        AnalogOut ch4 = createRgbDimmerChannel(4, res.getString(R.string.rgb_dimmer_default_channelName_out5));

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);
        channels.add(ch3);
        channels.add(ch4);

        ArrayList<Channel> chEffect = buildChannelsEffect_H801Dimmer5Channels();

        channels.addAll(chEffect);

        return channels;
    }

    /**
     * Same layout as the H801 builder, but outputs 3 and 4 are named white and yellow. The six
     * effect channels numbered 5 to 10 follow them.
     */
    private static ArrayList<Channel> buildSonoffB1Channels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createRgbDimmerChannel(0, res.getString(R.string.rgb_dimmer_default_channelName_red));
        AnalogOut ch1 = createRgbDimmerChannel(1, res.getString(R.string.rgb_dimmer_default_channelName_green));
        AnalogOut ch2 = createRgbDimmerChannel(2, res.getString(R.string.rgb_dimmer_default_channelName_blue));
        AnalogOut ch3 = createRgbDimmerChannel(3, res.getString(R.string.rgb_dimmer_default_channelName_white));
        AnalogOut ch4 = createRgbDimmerChannel(4, res.getString(R.string.rgb_dimmer_default_channelName_yellow));

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);
        channels.add(ch3);
        channels.add(ch4);

        ArrayList<Channel> chEffect = buildChannelsEffect_H801Dimmer5Channels();

        channels.addAll(chEffect);

        return channels;
    }

    /**
     * Number 2 with type 0, the same type the button and input channels use.
     */
    public static Channel buildChannelIn2_Gateway100() {
        AnalogIn ch = new AnalogIn();
        ch.setName(AppCore.getContext().getString(R.string.sensor_closed_title));
        ch.setValue(0);
        ch.setNumber(2);
        ch.setChannelType(0);

        return ch;
    }

    /**
     * Across the three T1 variants, the sensor numbers and the button number each shift up by one
     * per variant. Variant 1 uses sensors 1 to 3 and button 4, variant 2 uses 2 to 4 and button 5,
     * and variant 3 uses 3 to 5 and button 6. In every variant the button number comes right after
     * the last sensor.
     */
    public static ArrayList<Channel> buildChannelsSensors_SonoffT1_1() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createSensorChannel(1, res.getString(R.string.sensor) + " 1");
        AnalogOut ch1 = createSensorChannel(2, res.getString(R.string.sensor) + " 2");
        AnalogOut ch2 = createSensorChannel(3, res.getString(R.string.sensor) + " 3");

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);

        return channels;
    }

    public static ArrayList<Channel> buildChannelsSensors_SonoffT1_2() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createSensorChannel(2, res.getString(R.string.sensor) + " 1");
        AnalogOut ch1 = createSensorChannel(3, res.getString(R.string.sensor) + " 2");
        AnalogOut ch2 = createSensorChannel(4, res.getString(R.string.sensor) + " 3");

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);

        return channels;
    }

    public static ArrayList<Channel> buildChannelsSensors_SonoffT1_3() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createSensorChannel(3, res.getString(R.string.sensor) + " 1");
        AnalogOut ch1 = createSensorChannel(4, res.getString(R.string.sensor) + " 2");
        AnalogOut ch2 = createSensorChannel(5, res.getString(R.string.sensor) + " 3");

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);

        return channels;
    }

    /**
     * The button number must stay one past the last sensor number of
     * buildChannelsSensors_SonoffT1_1, or the two would collide.
     */
    public static Channel buildChannelButton_SonoffT1_1() {
        return buildChannelButton(4);
    }

    public static Channel buildChannelButton_SonoffT1_2() {
        return buildChannelButton(5);
    }

    public static Channel buildChannelButton_SonoffT1_3() {
        return buildChannelButton(6);
    }

    public static Channel buildChannelButton_Lighter200() {
        return buildChannelButton(2);
    }

    public static Channel buildChannelButton_Lighter120() {
        return buildChannelButton(4);
    }

    /**
     * On the Lighter120, inputs take numbers 2 and 3 and the button takes number 4.
     */
    public static Channel buildChannelIn1_Lighter120() {
        return buildInStaticChannel(2, AppCore.getContext().getString(R.string.controllers_channel_in1));
    }

    public static Channel buildChannelIn2_Lighter120() {
        return buildInStaticChannel(3, AppCore.getContext().getString(R.string.controllers_channel_in2));
    }

    /**
     * Every button built here gets the same localized name, so variants are told apart only by
     * number.
     */
    private static Channel buildChannelButton(int number) {
        AnalogIn ch = new AnalogIn();
        ch.setName(AppCore.getContext().getString(R.string.controllers_channel_button));
        ch.setValue(0);
        ch.setNumber(number);
        ch.setChannelType(0);

        return ch;
    }

    /**
     * Uses sensor numbers 6 to 8, the same as buildChannelsSensors_EnergyFilter110.
     */
    public static ArrayList<Channel> buildChannelsSensors_EnergyFilter1M() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createSensorChannel(6, res.getString(R.string.sensor) + " 1");
        AnalogOut ch1 = createSensorChannel(7, res.getString(R.string.sensor) + " 2");
        AnalogOut ch2 = createSensorChannel(8, res.getString(R.string.sensor) + " 3");

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);

        return channels;
    }

    public static ArrayList<Channel> buildChannelsSensors_EnergyFilter110() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createSensorChannel(6, res.getString(R.string.sensor) + " 1");
        AnalogOut ch1 = createSensorChannel(7, res.getString(R.string.sensor) + " 2");
        AnalogOut ch2 = createSensorChannel(8, res.getString(R.string.sensor) + " 3");

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);

        return channels;
    }

    public static ArrayList<Channel> buildChannelsSensors_GateSys1M() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        // This channel is named " 0" and placed first in the list, but its number is 4. That
        // places it after sensors 1 to 3 by number while it comes first by position.
        AnalogOut ch0 = createSensorChannel(4, res.getString(R.string.sensor) + " 0");

        AnalogOut ch1 = createSensorChannel(1, res.getString(R.string.sensor) + " 1");
        AnalogOut ch2 = createSensorChannel(2, res.getString(R.string.sensor) + " 2");
        AnalogOut ch3 = createSensorChannel(3, res.getString(R.string.sensor) + " 3");

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);
        channels.add(ch3);

        return channels;
    }

    /**
     * Sensor readings are modelled as AnalogOut objects but with channel type 0, the same type the
     * input channels use.
     */
    private static AnalogOut createSensorChannel(int number, String name) {
        AnalogOut ch = new AnalogOut();
        ch.setName(name);
        ch.setValue(0);
        ch.setNumber(number);
        ch.setChannelType(0);

        return ch;
    }

    /**
     * Numbers 5 to 10 continue straight on from the five colour outputs 0 to 4 that the callers
     * add first. Names " 1" to " 5" pair each effect with one colour output, and the last entry is
     * the RGB effect.
     */
    public static ArrayList<Channel> buildChannelsEffect_H801Dimmer5Channels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch5 = createRgbDimmerEffectChannel(5, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 1");
        AnalogOut ch6 = createRgbDimmerEffectChannel(6, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 2");
        AnalogOut ch7 = createRgbDimmerEffectChannel(7, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 3");
        AnalogOut ch8 = createRgbDimmerEffectChannel(8, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 4");
        AnalogOut ch9 = createRgbDimmerEffectChannel(9, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 5");
        AnalogOut ch10 = createRgbDimmerEffectChannel(10, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_rgb));

        channels.add(ch5);
        channels.add(ch6);
        channels.add(ch7);
        channels.add(ch8);
        channels.add(ch9);
        channels.add(ch10);

        return channels;
    }

    /**
     * The dimmer output is number 0. The second channel is built by buildInChannelRelaySonoffLed,
     * which sets its own number.
     */
    private static ArrayList<Channel> buildDimmerChannels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createRgbDimmerChannel(0, res.getString(R.string.rgb_dimmer_default_channelName));

        Channel ch1 = buildInChannelRelaySonoffLed();

        channels.add(ch0);
        channels.add(ch1);

        return channels;
    }

    private static ArrayList<Channel> buildEwelinkLightDimmerChannels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createRgbDimmerChannel(0, res.getString(R.string.rgb_dimmer_default_channelName));

        channels.add(ch0);

        return channels;
    }

    /**
     * By number, the output is 0, the button is 1 and the input is 2. The list order is output,
     * input, button, so position 1 holds channel number 2.
     */
    private static ArrayList<Channel> buildSlampherChannels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        // Relay outputs in this class use channel type 1 and start with value 0.
        AnalogOut ch0 = new AnalogOut();
        ch0.setName(res.getString(R.string.controllers_relay_out_default_channelName));
        ch0.setValue(0);
        ch0.setNumber(0);
        ch0.setChannelType(1);

        AnalogIn ch1 = new AnalogIn();
        ch1.setName(res.getString(R.string.controllers_relay_in_default_channelName));
        ch1.setValue(0);
        ch1.setNumber(2);
        ch1.setChannelType(0);

        AnalogIn ch2 = new AnalogIn();
        ch2.setName(res.getString(R.string.controllers_channel_button));
        ch2.setValue(0);
        ch2.setNumber(1);
        ch2.setChannelType(0);

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);

        return channels;
    }

    /**
     * The range is 0 to 255 with 255 steps and ratio 1, so each step moves the value by exactly
     * one unit. For example, the midpoint 128 is 128 steps from 0.
     */
    private static AnalogOut createRgbDimmerChannel(int number, String name) {
        AnalogOut ch = new AnalogOut();
        ch.setName(name);
        ch.setValue(0);
        ch.setNumber(number);
        ch.setChannelType(3);
        ch.setMinValue(0);
        ch.setMaxValue(255);
        ch.setSteps(255);
        ch.setRatio(1);

        return ch;
    }

    /**
     * Uses the same channel type as the colour outputs, but unlike them sets no range, steps or
     * ratio. Those stay at whatever AnalogOut starts with.
     */
    private static AnalogOut createRgbDimmerEffectChannel(int number, String name) {
        AnalogOut ch = new AnalogOut();
        ch.setName(name);
        ch.setValue(0);
        ch.setNumber(number);
        ch.setChannelType(3);

        return ch;
    }

    /**
     * Both relays are built through buildOutDiscreteChannel with numbers 0 and 1. Only the " 1"
     * and " 2" suffixes tell their names apart.
     */
    private static ArrayList<Channel> buildChannels_DualPS1606() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        Channel ch0 = buildOutDiscreteChannel(0, res.getString(R.string.controllers_relay_out_default_channelName) + " 1");

        Channel ch1 = buildOutDiscreteChannel(1, res.getString(R.string.controllers_relay_out_default_channelName) + " 2");

        channels.add(ch0);
        channels.add(ch1);

        return channels;
    }

    /**
     * By number, the outputs are 0 and 1, the button is 2 and the inputs are 3 and 4. The button
     * is added last even though its number comes before the inputs.
     */
    private static ArrayList<Channel> buildSonoffDualChannels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = new AnalogOut();
        ch0.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        ch0.setValue(0);
        ch0.setNumber(0);
        ch0.setChannelType(1);

        AnalogOut ch1 = new AnalogOut();
        ch1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        ch1.setValue(0);
        ch1.setNumber(1);
        ch1.setChannelType(1);

        AnalogIn ch2 = new AnalogIn();
        ch2.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 1");
        ch2.setValue(0);
        ch2.setNumber(3);
        ch2.setChannelType(0);

        AnalogIn ch3 = new AnalogIn();
        ch3.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 2");
        ch3.setValue(0);
        ch3.setNumber(4);
        ch3.setChannelType(0);

        AnalogIn ch4 = new AnalogIn();
        ch4.setName(res.getString(R.string.controllers_channel_button));
        ch4.setValue(0);
        ch4.setNumber(2);
        ch4.setChannelType(0);

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);
        channels.add(ch3);
        channels.add(ch4);

        // Energy-monitor channels come from the Sonoff Dual helper singleton and are appended
        // after the five fixed channels. Their numbers are whatever the helper assigns.
        ArrayList<Channel> energyMonitor = ControllersChannelsBuilder.buildChannelsOfEnergyMonitors(RelaySonoffDualHelper.getInstance().getEnergyMonitorHelpers());
        channels.addAll(energyMonitor);

        return channels;
    }

    private static ArrayList<Channel> buildSonoff4ChChannels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = new AnalogOut();
        ch0.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        ch0.setValue(0);
        ch0.setNumber(0);
        ch0.setChannelType(1);

        AnalogOut ch1 = new AnalogOut();
        ch1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        ch1.setValue(0);
        ch1.setNumber(1);
        ch1.setChannelType(1);

        AnalogOut ch2 = new AnalogOut();
        ch2.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 3");
        ch2.setValue(0);
        ch2.setNumber(2);
        ch2.setChannelType(1);

        AnalogOut ch3 = new AnalogOut();
        ch3.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 4");
        ch3.setValue(0);
        ch3.setNumber(3);
        ch3.setChannelType(1);

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);
        channels.add(ch3);

        // Energy-monitor channels from the Sonoff 4CH helper are appended after the four relay
        // outputs numbered 0 to 3.
        ArrayList<Channel> energyMonitors = buildChannelsOfEnergyMonitors(RelaySonoff4ChHelper.getInstance().getEnergyMonitorHelpers());
        channels.addAll(energyMonitors);

        return channels;
    }

    /**
     * Numbers run contiguously from 0 to 11, and the list order matches: outputs 0 to 3, inputs 4
     * to 7, sensors 8 to 10, and ADC 11. That makes twelve channels in total.
     */
    private static ArrayList<Channel> buildRelay4ChChannels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = new AnalogOut();
        ch0.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        ch0.setValue(0);
        ch0.setNumber(0);
        ch0.setChannelType(1);

        AnalogOut ch1 = new AnalogOut();
        ch1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        ch1.setValue(0);
        ch1.setNumber(1);
        ch1.setChannelType(1);

        AnalogOut ch2 = new AnalogOut();
        ch2.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 3");
        ch2.setValue(0);
        ch2.setNumber(2);
        ch2.setChannelType(1);

        AnalogOut ch3 = new AnalogOut();
        ch3.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 4");
        ch3.setValue(0);
        ch3.setNumber(3);
        ch3.setChannelType(1);

        AnalogIn ch4 = new AnalogIn();
        ch4.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 1");
        ch4.setValue(0);
        ch4.setNumber(4);
        ch4.setChannelType(0);

        AnalogIn ch5 = new AnalogIn();
        ch5.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 2");
        ch5.setValue(0);
        ch5.setNumber(5);
        ch5.setChannelType(0);

        AnalogIn ch6 = new AnalogIn();
        ch6.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 3");
        ch6.setValue(0);
        ch6.setNumber(6);
        ch6.setChannelType(0);

        AnalogIn ch7 = new AnalogIn();
        ch7.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 4");
        ch7.setValue(0);
        ch7.setNumber(7);
        ch7.setChannelType(0);

        AnalogOut ch8 = createSensorChannel(8, res.getString(R.string.sensor) + " 1");
        AnalogOut ch9 = createSensorChannel(9, res.getString(R.string.sensor) + " 2");
        AnalogOut ch10 = createSensorChannel(10, res.getString(R.string.sensor) + " 3");

        // The ADC channel uses type 0, like the sensors and inputs, even though it is an
        // AnalogOut.
        AnalogOut ch11 = new AnalogOut();
        ch11.setName(res.getString(R.string.controllers_channel_adc));
        ch11.setValue(0);
        ch11.setNumber(11);
        ch11.setChannelType(0);

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);
        channels.add(ch3);
        channels.add(ch4);
        channels.add(ch5);
        channels.add(ch6);
        channels.add(ch7);
        channels.add(ch8);
        channels.add(ch9);
        channels.add(ch10);
        channels.add(ch11);

        return channels;
    }

}
