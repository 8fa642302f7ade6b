package com.mivolin.core_1msmartphone.model.controllers.mode;

import android.content.res.Resources;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.AnalogIn;
import com.mivolin.core_1msmartphone.model.channels.AnalogOut;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.AnaviThermoHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Hover100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Thermo6Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Thermo8Helper;

import java.util.ArrayList;

/**
 * Static factories that build the default channel list for each controller model. Every call
 * creates a new list and new channel objects, so a caller can change what it gets back without
 * touching later results. Names are read from the application's resources at call time, so a
 * language change shows up on the next build. Several builders add channels out of number order,
 * so a channel is identified by its number, not by its list position.
 */
public class ControllersChannelsBuilder {

    /**
     * Builds twelve AnalogIn channels: seven mode channels numbered 0 to 6, then five temperature
     * channels numbered 7 to 11. Unlike the Thermo6, Thermo8 and Hover100 temperatures, all of
     * these start at 0, not -10000. Each name index equals the channel number, and list order
     * equals number order.
     */
    private static ArrayList<Channel> buildChannels_AnaviThermo()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        Resources resources = AppCore.getContext().getResources();

        AnalogIn modeChannel1 = new AnalogIn();
        modeChannel1.setName(AnaviThermoHelper.getDefaultChannelName(0));
        modeChannel1.setValue(0);
        modeChannel1.setNumber(0);
        modeChannel1.setChannelType(0);

        AnalogIn modeChannel2 = new AnalogIn();
        modeChannel2.setName(AnaviThermoHelper.getDefaultChannelName(1));
        modeChannel2.setValue(0);
        modeChannel2.setNumber(1);
        modeChannel2.setChannelType(0);

        AnalogIn modeChannel3 = new AnalogIn();
        modeChannel3.setName(AnaviThermoHelper.getDefaultChannelName(2));
        modeChannel3.setValue(0);
        modeChannel3.setNumber(2);
        modeChannel3.setChannelType(0);

        AnalogIn modeChannel4 = new AnalogIn();
        modeChannel4.setName(AnaviThermoHelper.getDefaultChannelName(3));
        modeChannel4.setValue(0);
        modeChannel4.setNumber(3);
        modeChannel4.setChannelType(0);

        AnalogIn modeChannel5 = new AnalogIn();
        modeChannel5.setName(AnaviThermoHelper.getDefaultChannelName(4));
        modeChannel5.setValue(0);
        modeChannel5.setNumber(4);
        modeChannel5.setChannelType(0);

        AnalogIn modeChannel6 = new AnalogIn();
        modeChannel6.setName(AnaviThermoHelper.getDefaultChannelName(5));
        modeChannel6.setValue(0);
        modeChannel6.setNumber(5);
        modeChannel6.setChannelType(0);

        AnalogIn modeChannel7 = new AnalogIn();
        modeChannel7.setName(AnaviThermoHelper.getDefaultChannelName(6));
        modeChannel7.setValue(0);
        modeChannel7.setNumber(6);
        modeChannel7.setChannelType(0);

        AnalogIn temperatureChannel1 = new AnalogIn();
        temperatureChannel1.setName(AnaviThermoHelper.getDefaultChannelName(7));
        temperatureChannel1.setValue(0);
        temperatureChannel1.setNumber(7);
        temperatureChannel1.setChannelType(0);

        AnalogIn temperatureChannel2 = new AnalogIn();
        temperatureChannel2.setName(AnaviThermoHelper.getDefaultChannelName(8));
        temperatureChannel2.setValue(0);
        temperatureChannel2.setNumber(8);
        temperatureChannel2.setChannelType(0);

        AnalogIn temperatureChannel3 = new AnalogIn();
        temperatureChannel3.setName(AnaviThermoHelper.getDefaultChannelName(9));
        temperatureChannel3.setValue(0);
        temperatureChannel3.setNumber(9);
        temperatureChannel3.setChannelType(0);

        AnalogIn temperatureChannel4 = new AnalogIn();
        temperatureChannel4.setName(AnaviThermoHelper.getDefaultChannelName(10));
        temperatureChannel4.setValue(0);
        temperatureChannel4.setNumber(10);
        temperatureChannel4.setChannelType(0);

        AnalogIn temperatureChannel5 = new AnalogIn();
        temperatureChannel5.setName(AnaviThermoHelper.getDefaultChannelName(11));
        temperatureChannel5.setValue(0);
        temperatureChannel5.setNumber(11);
        temperatureChannel5.setChannelType(0);

        channels.add(modeChannel1);
        channels.add(modeChannel2);
        channels.add(modeChannel3);
        channels.add(modeChannel4);
        channels.add(modeChannel5);
        channels.add(modeChannel6);
        channels.add(modeChannel7);
        channels.add(temperatureChannel1);
        channels.add(temperatureChannel2);
        channels.add(temperatureChannel3);
        channels.add(temperatureChannel4);
        channels.add(temperatureChannel5);

        return channels;
    }

    /**
     * Builds eight temperature channels numbered 0 to 7, each starting at -10000. Thermo8Helper is
     * asked for the name whose index equals the channel number.
     */
    private static ArrayList<Channel> buildChannels_Thermo8()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        AnalogIn temperatureChannel1 = new AnalogIn();
        temperatureChannel1.setName(Thermo8Helper.getDefaultChannelName(0));
        temperatureChannel1.setValue(-10000);
        temperatureChannel1.setNumber(0);
        temperatureChannel1.setChannelType(0);

        AnalogIn temperatureChannel2 = new AnalogIn();
        temperatureChannel2.setName(Thermo8Helper.getDefaultChannelName(1));
        temperatureChannel2.setValue(-10000);
        temperatureChannel2.setNumber(1);
        temperatureChannel2.setChannelType(0);

        AnalogIn temperatureChannel3 = new AnalogIn();
        temperatureChannel3.setName(Thermo8Helper.getDefaultChannelName(2));
        temperatureChannel3.setValue(-10000);
        temperatureChannel3.setNumber(2);
        temperatureChannel3.setChannelType(0);

        AnalogIn temperatureChannel4 = new AnalogIn();
        temperatureChannel4.setName(Thermo8Helper.getDefaultChannelName(3));
        temperatureChannel4.setValue(-10000);
        temperatureChannel4.setNumber(3);
        temperatureChannel4.setChannelType(0);

        AnalogIn temperatureChannel5 = new AnalogIn();
        temperatureChannel5.setName(Thermo8Helper.getDefaultChannelName(4));
        temperatureChannel5.setValue(-10000);
        temperatureChannel5.setNumber(4);
        temperatureChannel5.setChannelType(0);

        AnalogIn temperatureChannel6 = new AnalogIn();
        temperatureChannel6.setName(Thermo8Helper.getDefaultChannelName(5));
        temperatureChannel6.setValue(-10000);
        temperatureChannel6.setNumber(5);
        temperatureChannel6.setChannelType(0);

        AnalogIn temperatureChannel7 = new AnalogIn();
        temperatureChannel7.setName(Thermo8Helper.getDefaultChannelName(6));
        temperatureChannel7.setValue(-10000);
        temperatureChannel7.setNumber(6);
        temperatureChannel7.setChannelType(0);

        AnalogIn temperatureChannel8 = new AnalogIn();
        temperatureChannel8.setName(Thermo8Helper.getDefaultChannelName(7));
        temperatureChannel8.setValue(-10000);
        temperatureChannel8.setNumber(7);
        temperatureChannel8.setChannelType(0);

        channels.add(temperatureChannel1);
        channels.add(temperatureChannel2);
        channels.add(temperatureChannel3);
        channels.add(temperatureChannel4);
        channels.add(temperatureChannel5);
        channels.add(temperatureChannel6);
        channels.add(temperatureChannel7);
        channels.add(temperatureChannel8);

        return channels;
    }

    /**
     * Builds ten temperature channels numbered 0 to 9, each starting at -10000. Thermo6Helper is
     * therefore asked for names at indices 0 to 9.
     */
    private static ArrayList<Channel> buildChannels_Thermo6()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        AnalogIn temperatureChannel1 = new AnalogIn();
        temperatureChannel1.setName(Thermo6Helper.getDefaultChannelName(0));
        temperatureChannel1.setValue(-10000);
        temperatureChannel1.setNumber(0);
        temperatureChannel1.setChannelType(0);

        AnalogIn temperatureChannel2 = new AnalogIn();
        temperatureChannel2.setName(Thermo6Helper.getDefaultChannelName(1));
        temperatureChannel2.setValue(-10000);
        temperatureChannel2.setNumber(1);
        temperatureChannel2.setChannelType(0);

        AnalogIn temperatureChannel3 = new AnalogIn();
        temperatureChannel3.setName(Thermo6Helper.getDefaultChannelName(2));
        temperatureChannel3.setValue(-10000);
        temperatureChannel3.setNumber(2);
        temperatureChannel3.setChannelType(0);

        AnalogIn temperatureChannel4 = new AnalogIn();
        temperatureChannel4.setName(Thermo6Helper.getDefaultChannelName(3));
        temperatureChannel4.setValue(-10000);
        temperatureChannel4.setNumber(3);
        temperatureChannel4.setChannelType(0);

        AnalogIn temperatureChannel5 = new AnalogIn();
        temperatureChannel5.setName(Thermo6Helper.getDefaultChannelName(4));
        temperatureChannel5.setValue(-10000);
        temperatureChannel5.setNumber(4);
        temperatureChannel5.setChannelType(0);

        AnalogIn temperatureChannel6 = new AnalogIn();
        temperatureChannel6.setName(Thermo6Helper.getDefaultChannelName(5));
        temperatureChannel6.setValue(-10000);
        temperatureChannel6.setNumber(5);
        temperatureChannel6.setChannelType(0);

        AnalogIn temperatureChannel7 = new AnalogIn();
        temperatureChannel7.setName(Thermo6Helper.getDefaultChannelName(6));
        temperatureChannel7.setValue(-10000);
        temperatureChannel7.setNumber(6);
        temperatureChannel7.setChannelType(0);

        AnalogIn temperatureChannel8 = new AnalogIn();
        temperatureChannel8.setName(Thermo6Helper.getDefaultChannelName(7));
        temperatureChannel8.setValue(-10000);
        temperatureChannel8.setNumber(7);
        temperatureChannel8.setChannelType(0);

        AnalogIn temperatureChannel9 = new AnalogIn();
        temperatureChannel9.setName(Thermo6Helper.getDefaultChannelName(8));
        temperatureChannel9.setValue(-10000);
        temperatureChannel9.setNumber(8);
        temperatureChannel9.setChannelType(0);

        AnalogIn temperatureChannel10 = new AnalogIn();
        temperatureChannel10.setName(Thermo6Helper.getDefaultChannelName(9));
        temperatureChannel10.setValue(-10000);
        temperatureChannel10.setNumber(9);
        temperatureChannel10.setChannelType(0);

        channels.add(temperatureChannel1);
        channels.add(temperatureChannel2);
        channels.add(temperatureChannel3);
        channels.add(temperatureChannel4);
        channels.add(temperatureChannel5);
        channels.add(temperatureChannel6);
        channels.add(temperatureChannel7);
        channels.add(temperatureChannel8);
        channels.add(temperatureChannel9);
        channels.add(temperatureChannel10);

        return channels;
    }

    private static ArrayList<Channel> buildChannels_Hover100()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        // The two mode channels are AnalogIn but use channel type 1. Other builders give type 1 to
        // their AnalogOut channels, so the type is set per channel and does not follow the Java
        // class.
        AnalogIn modeChannel1 = new AnalogIn();
        modeChannel1.setName(Hover100Helper.getDefaultChannelName(0));
        modeChannel1.setValue(0);
        modeChannel1.setNumber(0);
        modeChannel1.setChannelType(1);

        AnalogIn modeChannel2 = new AnalogIn();
        modeChannel2.setName(Hover100Helper.getDefaultChannelName(1));
        modeChannel2.setValue(0);
        modeChannel2.setNumber(1);
        modeChannel2.setChannelType(1);

        // Temperature and sensor channels start at -10000 rather than 0, as in the Thermo6 and
        // Thermo8 builders. Each name is fetched with the same index as the channel number.
        AnalogIn temperatureChannel1 = new AnalogIn();
        temperatureChannel1.setName(Hover100Helper.getDefaultChannelName(2));
        temperatureChannel1.setValue(-10000);
        temperatureChannel1.setNumber(2);
        temperatureChannel1.setChannelType(0);

        AnalogIn temperatureChannel2 = new AnalogIn();
        temperatureChannel2.setName(Hover100Helper.getDefaultChannelName(3));
        temperatureChannel2.setValue(-10000);
        temperatureChannel2.setNumber(3);
        temperatureChannel2.setChannelType(0);

        // This channel is built third among the temperatures but carries number 5, while
        // sensorChannel1 below carries number 4. In add order the numbers run 0, 1, 2, 3, 5, 4, 6,
        // 7, so list positions 4 and 5 hold numbers 5 and 4. A lookup has to go by getNumber(),
        // not by list index.
        AnalogIn temperatureChannel3 = new AnalogIn();
        temperatureChannel3.setName(Hover100Helper.getDefaultChannelName(5));
        temperatureChannel3.setValue(-10000);
        temperatureChannel3.setNumber(5);
        temperatureChannel3.setChannelType(0);

        AnalogIn sensorChannel1 = new AnalogIn();
        sensorChannel1.setName(Hover100Helper.getDefaultChannelName(4));
        sensorChannel1.setValue(-10000);
        sensorChannel1.setNumber(4);
        sensorChannel1.setChannelType(0);

        AnalogIn sensorChannel2 = new AnalogIn();
        sensorChannel2.setName(Hover100Helper.getDefaultChannelName(6));
        sensorChannel2.setValue(-10000);
        sensorChannel2.setNumber(6);
        sensorChannel2.setChannelType(0);

        AnalogIn sensorChannel3 = new AnalogIn();
        sensorChannel3.setName(Hover100Helper.getDefaultChannelName(7));
        sensorChannel3.setValue(-10000);
        sensorChannel3.setNumber(7);
        sensorChannel3.setChannelType(0);

        // Add order fixes each channel's list position, and here it does not follow the channel
        // numbers. Anything that reads these channels by index depends on this order.
        channels.add(modeChannel1);
        channels.add(modeChannel2);
        channels.add(temperatureChannel1);
        channels.add(temperatureChannel2);
        channels.add(temperatureChannel3);
        channels.add(sensorChannel1);
        channels.add(sensorChannel2);
        channels.add(sensorChannel3);

        return channels;
    }

    /**
     * The RTC channel is number 0 and is added before the sensor channels, so it always holds list
     * position 0. The channels from buildChannelsSensors_GateSys1M follow it from position 1 on.
     */
    private static ArrayList<Channel> buildChannels_GateSys1m()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        Resources resources = AppCore.getContext().getResources();

        AnalogIn rtc = new AnalogIn();
        rtc.setName(resources.getString(R.string.channel_rtc));
        rtc.setValue(0);
        rtc.setNumber(0);
        rtc.setChannelType(0);

        channels.add(rtc);
        channels.addAll(buildChannelsSensors_GateSys1M());
        return channels;
    }

    /**
     * The output at number 0 is the only AnalogOut and the only type 1 channel here. The button,
     * temperature, humidity and coolant inputs follow as numbers 1 to 4, in number order.
     */
    private static ArrayList<Channel> buildThermoLimiter2Sensors1mChannels()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut outChannel = new AnalogOut();
        outChannel.setName(resources.getString(R.string.controllers_channel_out));
        outChannel.setValue(0);
        outChannel.setNumber(0);
        outChannel.setChannelType(1);

        AnalogIn buttonChannel = new AnalogIn();
        buttonChannel.setName(resources.getString(R.string.controllers_channel_button));
        buttonChannel.setValue(0);
        buttonChannel.setNumber(1);
        buttonChannel.setChannelType(0);

        AnalogIn temperatureChannel = new AnalogIn();
        temperatureChannel.setName(resources.getString(R.string.controllers_channel_temperature));
        temperatureChannel.setValue(0);
        temperatureChannel.setNumber(2);
        temperatureChannel.setChannelType(0);

        AnalogIn humidityChannel = new AnalogIn();
        humidityChannel.setName(resources.getString(R.string.controllers_channel_humidity));
        humidityChannel.setValue(0);
        humidityChannel.setNumber(3);
        humidityChannel.setChannelType(0);

        AnalogIn coolantTemperatureChannel = new AnalogIn();
        coolantTemperatureChannel.setName(resources.getString(R.string.controllers_channel_temperature_coolant));
        coolantTemperatureChannel.setValue(0);
        coolantTemperatureChannel.setNumber(4);
        coolantTemperatureChannel.setChannelType(0);

        channels.add(outChannel);
        channels.add(buttonChannel);
        channels.add(temperatureChannel);
        channels.add(humidityChannel);
        channels.add(coolantTemperatureChannel);

        return channels;
    }

    private static ArrayList<Channel> buildAeroClim9SChannels()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        Resources resources = AppCore.getContext().getResources();

        // This is the only channel in this file that starts at a nonzero value; it begins at 25.
        AnalogOut comfortChannel = new AnalogOut();
        comfortChannel.setName(resources.getString(R.string.controllers_channel_comfort));
        comfortChannel.setValue(25);
        comfortChannel.setNumber(0);
        comfortChannel.setChannelType(1);

        AnalogIn temperatureOutputChannel = new AnalogIn();
        temperatureOutputChannel.setName(resources.getString(R.string.controllers_channel_temperature_boiler_out));
        temperatureOutputChannel.setValue(0);
        temperatureOutputChannel.setNumber(3);
        temperatureOutputChannel.setChannelType(0);

        // Writing and reading the mode are separate channels with the same display name. This
        // AnalogOut is number 1 and the AnalogIn below is number 6. Because the names collide, the
        // two can only be told apart by number or class. This AnalogOut also keeps channel type 0,
        // unlike the comfort output.
        AnalogOut writeStateMode = new AnalogOut();
        writeStateMode .setName(resources.getString(R.string.controllers_modes));
        writeStateMode .setValue(0);
        writeStateMode .setNumber(1);
        writeStateMode .setChannelType(0);

        AnalogIn readStateMode  = new AnalogIn();
        readStateMode .setName(resources.getString(R.string.controllers_modes));
        readStateMode .setValue(0);
        readStateMode .setNumber(6);
        readStateMode .setChannelType(0);

        AnalogIn temperatureChannel = new AnalogIn();
        temperatureChannel.setName(resources.getString(R.string.controllers_channel_temperature));
        temperatureChannel.setValue(0);
        temperatureChannel.setNumber(2);
        temperatureChannel.setChannelType(0);

        AnalogIn alarmChannel = new AnalogIn();
        alarmChannel.setName(resources.getString(R.string.controllers_channel_alarm_sensors));
        alarmChannel.setValue(0);
        alarmChannel.setNumber(4);
        alarmChannel.setChannelType(0);

        AnalogIn stateValueChannel = new AnalogIn();
        stateValueChannel.setName(resources.getString(R.string.controllers_state_value));
        stateValueChannel.setValue(0);
        stateValueChannel.setNumber(5);
        stateValueChannel.setChannelType(0);

        // In add order the channel numbers are 0, 3, 2, 1, 6, 4, 5, so list position matches the
        // number only for the comfort channel.
        channels.add(comfortChannel);
        channels.add(temperatureOutputChannel);
        channels.add(temperatureChannel);
        channels.add(writeStateMode);
        channels.add(readStateMode);
        channels.add(alarmChannel);
        channels.add(stateValueChannel);

        return channels;
    }

    /**
     * The power channel at number 0 is the only AnalogOut and the only type 1 channel. The five
     * inputs (cold, warm, turbo, temperature, humidity) follow as numbers 1 to 5, and list order
     * equals number order.
     */
    private static ArrayList<Channel> buildCondSonoff4ChChannels()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut modeChannel = new AnalogOut();
        modeChannel.setName(resources.getString(R.string.channel_power));
        modeChannel.setValue(0);
        modeChannel.setNumber(0);
        modeChannel.setChannelType(1);

        AnalogIn coldChannel = new AnalogIn();
        coldChannel.setName(resources.getString(R.string.controllers_channel_cold));
        coldChannel.setValue(0);
        coldChannel.setNumber(1);
        coldChannel.setChannelType(0);

        AnalogIn warmChannel = new AnalogIn();
        warmChannel.setName(resources.getString(R.string.controllers_channel_warm));
        warmChannel.setValue(0);
        warmChannel.setNumber(2);
        warmChannel.setChannelType(0);

        AnalogIn turboChannel = new AnalogIn();
        turboChannel.setName(resources.getString(R.string.controllers_channel_turbo));
        turboChannel.setValue(0);
        turboChannel.setNumber(3);
        turboChannel.setChannelType(0);

        AnalogIn temperatureChannel = new AnalogIn();
        temperatureChannel.setName(resources.getString(R.string.controllers_channel_temperature));
        temperatureChannel.setValue(0);
        temperatureChannel.setNumber(4);
        temperatureChannel.setChannelType(0);

        AnalogIn humidityChannel = new AnalogIn();
        humidityChannel.setName(resources.getString(R.string.controllers_channel_humidity));
        humidityChannel.setValue(0);
        humidityChannel.setNumber(5);
        humidityChannel.setChannelType(0);

        channels.add(modeChannel);
        channels.add(coldChannel);
        channels.add(warmChannel);
        channels.add(turboChannel);
        channels.add(temperatureChannel);
        channels.add(humidityChannel);

        return channels;
    }

    /**
     * Three colour outputs numbered 0 to 2 come first, then four effect channels numbered 3 to 6.
     * List position equals channel number for all seven.
     */
    private static ArrayList<Channel> buildRgbDimmerChannels()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        Resources resources = AppCore.getContext().getResources();

        // The shared helper builds every colour output from its number and name, so all dimmer
        // builders set up those outputs the same way.
        AnalogOut channelRed = createRgbDimmerChannel(0, resources.getString(R.string.rgb_dimmer_default_channelName_red));
        AnalogOut channelGreen = createRgbDimmerChannel(1, resources.getString(R.string.rgb_dimmer_default_channelName_green));
        AnalogOut channelBlue = createRgbDimmerChannel(2, resources.getString(R.string.rgb_dimmer_default_channelName_blue));

        channels.add(channelRed);
        channels.add(channelGreen);
        channels.add(channelBlue);
        channels.addAll(buildChannelsEffect_RgbDimmer());

        return channels;
    }

    /**
     * This builder is public so the effect channels can be rebuilt on their own. Their numbers 3
     * to 6 continue after the red, green and blue channels 0 to 2 of buildRgbDimmerChannels.
     * Changing the number of colour outputs means shifting these numbers as well.
     */
    public static ArrayList<Channel> buildChannelsEffect_RgbDimmer()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        Resources resources = AppCore.getContext().getResources();

        // The three per-channel effects are named with the shared effect text plus " 1", " 2" and
        // " 3". The last one, number 6, uses the separate RGB effect text with no suffix.
        AnalogOut channelEffect1 = createRgbDimmerEffectChannel(3, resources.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 1");
        AnalogOut channelEffect2 = createRgbDimmerEffectChannel(4, resources.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 2");
        AnalogOut channelEffect3 = createRgbDimmerEffectChannel(5, resources.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 3");
        AnalogOut channelEffect4 = createRgbDimmerEffectChannel(6, resources.getString(R.string.rgb_dimmer_default_channelName_effect_of_rgb));

        channels.add(channelEffect1);
        channels.add(channelEffect2);
        channels.add(channelEffect3);
        channels.add(channelEffect4);

        return channels;
    }

    /**
     * Builds one channel with its number fixed at 3. The number is not taken from the list the
     * caller adds it to, so it only fits a list where 3 is free for it.
     */
    public static Channel buildChannelDeaDriveRemoteConfig()
    {
        AnalogIn remoteConfigChannel = new AnalogIn();
        remoteConfigChannel.setName(AppCore.getContext().getString(R.string.channel_remote_config));
        remoteConfigChannel.setValue(0);
        remoteConfigChannel.setNumber(3);
        remoteConfigChannel.setChannelType(0);
        return remoteConfigChannel;
    }

    /**
     * Four outputs numbered 0 to 3 (red, green, blue, out4) come first. The five effect channels
     * numbered 4 to 8 follow, giving nine channels whose list position equals their number.
     */
    private static ArrayList<Channel> buildRgbDimmer4Channels()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut channelRed = createRgbDimmerChannel(0, resources.getString(R.string.rgb_dimmer_default_channelName_red));
        AnalogOut channelGreen = createRgbDimmerChannel(1, resources.getString(R.string.rgb_dimmer_default_channelName_green));
        AnalogOut channelBlue = createRgbDimmerChannel(2, resources.getString(R.string.rgb_dimmer_default_channelName_blue));
        AnalogOut channelOut4 = createRgbDimmerChannel(3, resources.getString(R.string.rgb_dimmer_default_channelName_out4));

        channels.add(channelRed);
        channels.add(channelGreen);
        channels.add(channelBlue);
        channels.add(channelOut4);
        channels.addAll(buildChannelsEffect_RgbDimmer4Channels());

        return channels;
    }

    /**
     * This follows the same scheme as buildChannelsEffect_RgbDimmer, shifted by one because a
     * fourth output sits at number 3. The per-channel effects take numbers 4 to 7 and the RGB
     * effect takes 8.
     */
    public static ArrayList<Channel> buildChannelsEffect_RgbDimmer4Channels()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        Resources resources = AppCore.getContext().getResources();

        // These names carry suffixes " 1" to " 4"; only number 8 uses the RGB effect text.
        AnalogOut channelEffect1 = createRgbDimmerEffectChannel(4, resources.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 1");
        AnalogOut channelEffect2 = createRgbDimmerEffectChannel(5, resources.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 2");
        AnalogOut channelEffect3 = createRgbDimmerEffectChannel(6, resources.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 3");
        AnalogOut channelEffect4 = createRgbDimmerEffectChannel(7, resources.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 4");
        AnalogOut channelEffect5 = createRgbDimmerEffectChannel(8, resources.getString(R.string.rgb_dimmer_default_channelName_effect_of_rgb));

        channels.add(channelEffect1);
        channels.add(channelEffect2);
        channels.add(channelEffect3);
        channels.add(channelEffect4);
        channels.add(channelEffect5);

        return channels;
    }

    /**
     * The four outputs use the same numbers and names as in buildRgbDimmer4Channels. The effect
     * channels come from their own builder and are appended after number 3.
     */
    private static ArrayList<Channel> buildDownLightFKDL101RGBWChannels()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut channelRed = createRgbDimmerChannel(0, resources.getString(R.string.rgb_dimmer_default_channelName_red));
        AnalogOut channelGreen = createRgbDimmerChannel(1, resources.getString(R.string.rgb_dimmer_default_channelName_green));
        AnalogOut channelBlue = createRgbDimmerChannel(2, resources.getString(R.string.rgb_dimmer_default_channelName_blue));
        AnalogOut channelOut4 = createRgbDimmerChannel(3, resources.getString(R.string.rgb_dimmer_default_channelName_out4));

        channels.add(channelRed);
        channels.add(channelGreen);
        channels.add(channelBlue);
        channels.add(channelOut4);
        channels.addAll(buildChannelsEffect_DownLightFKDL101RGBWChannels());

        return channels;
    }
}
