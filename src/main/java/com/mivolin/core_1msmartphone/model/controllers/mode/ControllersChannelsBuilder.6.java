package com.mivolin.core_1msmartphone.model.controllers.mode;

import android.content.res.Resources;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.AnalogIn;
import com.mivolin.core_1msmartphone.model.channels.AnalogOut;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelayTempHumHelper;

import java.util.ArrayList;

/**
 * Builds the channel lists for several controller models, along with the helpers for their
 * total power and sensor channels.
 * Channel type 1 marks an output channel, 0 an input channel.
 */
public class ControllersChannelsBuilder {

    /**
     * DE2 layout: relay output 0, button 1, power 2, voltage 3 and current 4, followed by the two
     * total-power words and three sensors from their own builders. The list keeps the order of the
     * add calls below.
     */
    private static ArrayList<Channel> buildDE2Channels()
    {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res;
        // Resources come from the context held by AppCore, so this can only run once AppCore has a
        // context.
        res = AppCore.getContext().getResources();

        AnalogOut switchChannel;
        switchChannel = new AnalogOut();
        switchChannel.setName(res.getString(R.string.controllers_relay_out_default_channelName));
        switchChannel.setValue(0);
        switchChannel.setNumber(0);
        switchChannel.setChannelType(1);

        AnalogIn buttonChannel, powerChannel, voltChannel, ampChannel;
        buttonChannel = new AnalogIn();
        buttonChannel.setName(res.getString(R.string.controllers_channel_button));
        buttonChannel.setValue(0);
        buttonChannel.setNumber(1);
        buttonChannel.setChannelType(0);

        powerChannel = new AnalogIn();
        powerChannel.setName(res.getString(R.string.controllers_channel_power));
        powerChannel.setValue(0);
        powerChannel.setNumber(2);
        powerChannel.setChannelType(0);

        voltChannel = new AnalogIn();
        voltChannel.setName(res.getString(R.string.controllers_channel_voltage));
        voltChannel.setValue(0);
        voltChannel.setNumber(3);
        voltChannel.setChannelType(0);

        ampChannel = new AnalogIn();
        ampChannel.setName(res.getString(R.string.controllers_channel_amperage));
        ampChannel.setValue(0);
        ampChannel.setNumber(4);
        ampChannel.setChannelType(0);

        // The numbers of these five channels are set inside their builders, not here.
        Channel powerChannelSmallWord = buildChannelDE2TotalPowerSmallWord();
        Channel powerChannelBigWord = buildChannelDE2TotalPowerBigWord();

        Channel sensor1 = buildChannelDE2Sensor1();
        Channel sensor2 = buildChannelDE2Sensor2();
        Channel sensor3 = buildChannelDE2Sensor3();

        channels.add(switchChannel);
        channels.add(buttonChannel);
        channels.add(powerChannel);
        channels.add(voltChannel);
        channels.add(ampChannel);
        channels.add(powerChannelSmallWord);
        channels.add(powerChannelBigWord);

        channels.add(sensor1);
        channels.add(sensor2);
        channels.add(sensor3);

        return channels;
    }

    private static ArrayList<Channel> buildSP10Channels()
    {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut switchChannel;
        switchChannel = new AnalogOut();
        switchChannel.setName(res.getString(R.string.controllers_relay_out_default_channelName));
        switchChannel.setValue(0);
        switchChannel.setNumber(0);
        switchChannel.setChannelType(1);

        AnalogIn buttonChannel, powerChannel, voltChannel, ampChannel;
        buttonChannel = new AnalogIn();
        buttonChannel.setName(res.getString(R.string.controllers_channel_button));
        buttonChannel.setValue(0);
        buttonChannel.setNumber(1);
        buttonChannel.setChannelType(0);

        powerChannel = new AnalogIn();
        powerChannel.setName(res.getString(R.string.controllers_channel_power));
        powerChannel.setValue(0);
        powerChannel.setNumber(2);
        powerChannel.setChannelType(0);

        voltChannel = new AnalogIn();
        voltChannel.setName(res.getString(R.string.controllers_channel_voltage));
        voltChannel.setValue(0);
        voltChannel.setNumber(3);
        voltChannel.setChannelType(0);

        ampChannel = new AnalogIn();
        ampChannel.setName(res.getString(R.string.controllers_channel_amperage));
        ampChannel.setValue(0);
        ampChannel.setNumber(4);
        ampChannel.setChannelType(0);

        Channel powerChannelSmallWord = buildChannelSP10TotalPowerSmallWord();
        Channel powerChannelBigWord = buildChannelSP10TotalPowerBigWord();

        AnalogOut ledRgbDimmerChannel = createRgbDimmerChannel(7,res.getString(R.string.controllers_channel_led));
        
        channels.add(switchChannel);
        channels.add(buttonChannel);
        channels.add(powerChannel);
        channels.add(voltChannel);
        channels.add(ampChannel);
        channels.add(powerChannelSmallWord);
        channels.add(powerChannelBigWord);
        channels.add(ledRgbDimmerChannel);

        return channels;
    }
    
    /**
     * Two relays take numbers 0 and 1, so there is no button channel, and power keeps number 2 as
     * on the single-relay plugs.
     */
    private static ArrayList<Channel> buildDigooNXSP202Channels()
    {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut switchChannel1, switchChannel2;
        switchChannel1 = new AnalogOut();
        // The " 1" and " 2" suffixes keep the two relay names apart, since both use the same base
        // string.
        switchChannel1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        switchChannel1.setValue(0);
        switchChannel1.setNumber(0);
        switchChannel1.setChannelType(1);

        switchChannel2 = new AnalogOut();
        switchChannel2.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        switchChannel2.setValue(0);
        switchChannel2.setNumber(1);
        switchChannel2.setChannelType(1);

        AnalogIn powerChannel, voltChannel, ampChannel;

        powerChannel = new AnalogIn();
        powerChannel.setName(res.getString(R.string.controllers_channel_power));
        powerChannel.setValue(0);
        powerChannel.setNumber(2);
        powerChannel.setChannelType(0);

        voltChannel = new AnalogIn();
        voltChannel.setName(res.getString(R.string.controllers_channel_voltage));
        voltChannel.setValue(0);
        voltChannel.setNumber(3);
        voltChannel.setChannelType(0);

        ampChannel = new AnalogIn();
        ampChannel.setName(res.getString(R.string.controllers_channel_amperage));
        ampChannel.setValue(0);
        ampChannel.setNumber(4);
        ampChannel.setChannelType(0);

        Channel powerChannelSmallWord = buildChannelDigooNXSP202TotalPowerSmallWord();
        Channel powerChannelBigWord = buildChannelDigooNXSP202TotalPowerBigWord();
        
        channels.add(switchChannel1);
        channels.add(switchChannel2);
        channels.add(powerChannel);
        channels.add(voltChannel);
        channels.add(ampChannel);
        channels.add(powerChannelSmallWord);
        channels.add(powerChannelBigWord);

        return channels;
    }

    /**
     * Занимается построением массива каналов счетчика DDS238-4w
     * @return - массив каналов
     */
    private static ArrayList<Channel> buildMeterDDS238_4WChannels()
    {
        // There is no button channel here, so power, voltage and current sit at 1..3 instead of
        // 2..4 as on DE2 and POWER100. Energy and counters follow at 4..7, and list index equals
        // channel number.
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res;
        res = AppCore.getContext().getResources();

        AnalogOut switchChannel;
        switchChannel = new AnalogOut();
        switchChannel.setName(res.getString(R.string.controllers_relay_out_default_channelName));
        switchChannel.setValue(0);
        switchChannel.setNumber(0);
        switchChannel.setChannelType(1);

        AnalogIn powerChannel, voltChannel, ampChannel;

        powerChannel = new AnalogIn();
        powerChannel.setName(res.getString(R.string.controllers_channel_power));
        powerChannel.setValue(0);
        powerChannel.setNumber(1);
        powerChannel.setChannelType(0);

        voltChannel = new AnalogIn();
        voltChannel.setName(res.getString(R.string.controllers_channel_voltage));
        voltChannel.setValue(0);
        voltChannel.setNumber(2);
        voltChannel.setChannelType(0);

        ampChannel = new AnalogIn();
        ampChannel.setName(res.getString(R.string.controllers_channel_amperage));
        ampChannel.setValue(0);
        ampChannel.setNumber(3);
        ampChannel.setChannelType(0);

        AnalogIn totalEnergyChannel, dayEnergyChannel;

        totalEnergyChannel = new AnalogIn();
        // Total and daily energy share the kWh label, and the two counters below share one label,
        // so only the channel number tells each pair apart.
        totalEnergyChannel.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        totalEnergyChannel.setValue(0);
        totalEnergyChannel.setNumber(4);
        totalEnergyChannel.setChannelType(0);

        dayEnergyChannel = new AnalogIn();
        dayEnergyChannel.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        dayEnergyChannel.setValue(0);
        dayEnergyChannel.setNumber(5);
        dayEnergyChannel.setChannelType(0);

        AnalogIn timeOnChannel, timeNumberCutOff;

        timeOnChannel = new AnalogIn();
        timeOnChannel.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_counter));
        timeOnChannel.setValue(0);
        timeOnChannel.setNumber(6);
        timeOnChannel.setChannelType(0);

        timeNumberCutOff = new AnalogIn();
        timeNumberCutOff.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_counter));
        timeNumberCutOff.setValue(0);
        timeNumberCutOff.setNumber(7);
        timeNumberCutOff.setChannelType(0);

        channels.add(switchChannel);
        channels.add(powerChannel);
        channels.add(voltChannel);
        channels.add(ampChannel);
        channels.add(totalEnergyChannel);
        channels.add(dayEnergyChannel);
        channels.add(timeOnChannel);
        channels.add(timeNumberCutOff);

        return channels;
    }

    /**
     * Занимается построением массива каналов счетчика DC100
     * @return - массив каналов
     */
    private static ArrayList<Channel> buildMeterDC100Channels()
    {
        // Same channels 0..7 as DDS238-4W, with temperature added at 8.
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res;
        res = AppCore.getContext().getResources();

        AnalogOut switchChannel;
        switchChannel = new AnalogOut();
        switchChannel.setName(res.getString(R.string.controllers_relay_out_default_channelName));
        switchChannel.setValue(0);
        switchChannel.setNumber(0);
        switchChannel.setChannelType(1);

        AnalogIn powerChannel, voltChannel, ampChannel;

        powerChannel = new AnalogIn();
        powerChannel.setName(res.getString(R.string.controllers_channel_power));
        powerChannel.setValue(0);
        powerChannel.setNumber(1);
        powerChannel.setChannelType(0);

        voltChannel = new AnalogIn();
        voltChannel.setName(res.getString(R.string.controllers_channel_voltage));
        voltChannel.setValue(0);
        voltChannel.setNumber(2);
        voltChannel.setChannelType(0);

        ampChannel = new AnalogIn();
        ampChannel.setName(res.getString(R.string.controllers_channel_amperage));
        ampChannel.setValue(0);
        ampChannel.setNumber(3);
        ampChannel.setChannelType(0);

        AnalogIn totalEnergyChannel, dayEnergyChannel;

        totalEnergyChannel = new AnalogIn();
        totalEnergyChannel.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        totalEnergyChannel.setValue(0);
        totalEnergyChannel.setNumber(4);
        totalEnergyChannel.setChannelType(0);

        dayEnergyChannel = new AnalogIn();
        dayEnergyChannel.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        dayEnergyChannel.setValue(0);
        dayEnergyChannel.setNumber(5);
        dayEnergyChannel.setChannelType(0);

        AnalogIn timeOnChannel, timeNumberCutOff;

        timeOnChannel = new AnalogIn();
        timeOnChannel.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_counter));
        timeOnChannel.setValue(0);
        timeOnChannel.setNumber(6);
        timeOnChannel.setChannelType(0);

        timeNumberCutOff = new AnalogIn();
        timeNumberCutOff.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_counter));
        timeNumberCutOff.setValue(0);
        timeNumberCutOff.setNumber(7);
        timeNumberCutOff.setChannelType(0);

        AnalogIn temperatureChannel;
        temperatureChannel = new AnalogIn();
        temperatureChannel.setName(res.getString(R.string.controllers_channel_temperature));
        temperatureChannel.setValue(0);
        temperatureChannel.setNumber(8);
        temperatureChannel.setChannelType(0);

        channels.add(switchChannel);
        channels.add(powerChannel);
        channels.add(voltChannel);
        channels.add(ampChannel);
        channels.add(totalEnergyChannel);
        channels.add(dayEnergyChannel);
        channels.add(timeOnChannel);
        channels.add(timeNumberCutOff);
        channels.add(temperatureChannel);

        return channels;
    }

    /**
     * Занимается построением массива каналов счетчика POWER100
     * @return - массив каналов
     */
    private static ArrayList<Channel> buildPower100Channels()
    {
        // The first five channels match DE2. The helpers below supply the total-power words at 5
        // and 6 and temperature at 7, so list index equals channel number.
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res;
        res = AppCore.getContext().getResources();

        AnalogOut switchChannel;
        switchChannel = new AnalogOut();
        switchChannel.setName(res.getString(R.string.controllers_relay_out_default_channelName));
        switchChannel.setValue(0);
        switchChannel.setNumber(0);
        switchChannel.setChannelType(1);

        AnalogIn buttonChannel, powerChannel, voltChannel, ampChannel;
        buttonChannel = new AnalogIn();
        buttonChannel.setName(res.getString(R.string.controllers_channel_button));
        buttonChannel.setValue(0);
        buttonChannel.setNumber(1);
        buttonChannel.setChannelType(0);

        powerChannel = new AnalogIn();
        powerChannel.setName(res.getString(R.string.controllers_channel_power));
        powerChannel.setValue(0);
        powerChannel.setNumber(2);
        powerChannel.setChannelType(0);

        voltChannel = new AnalogIn();
        voltChannel.setName(res.getString(R.string.controllers_channel_voltage));
        voltChannel.setValue(0);
        voltChannel.setNumber(3);
        voltChannel.setChannelType(0);

        ampChannel = new AnalogIn();
        ampChannel.setName(res.getString(R.string.controllers_channel_amperage));
        ampChannel.setValue(0);
        ampChannel.setNumber(4);
        ampChannel.setChannelType(0);

        Channel powerChannelSmallWord = buildChannelPower100TotalPowerSmallWord();
        Channel powerChannelBigWord = buildChannelPower100TotalPowerBigWord();
        Channel temperature = buildChannelPower100Temp();

        channels.add(switchChannel);
        channels.add(buttonChannel);
        channels.add(powerChannel);
        channels.add(voltChannel);
        channels.add(ampChannel);
        channels.add(powerChannelSmallWord);
        channels.add(powerChannelBigWord);

        channels.add(temperature);

        return channels;
    }

    /**
     * Заносит канал малой дроби тотал пауер
     * @return - данный канал
     */
    private static Channel buildChannelPower100TotalPowerSmallWord()
    {
        AnalogIn powerChannelSmallWord;
        powerChannelSmallWord = new AnalogIn();
        powerChannelSmallWord.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        powerChannelSmallWord.setValue(0);
        // Number 5 puts this word right after current at 4, and the big word takes 6. Both carry
        // the kWh label, so only the number separates them.
        powerChannelSmallWord.setNumber(5);
        powerChannelSmallWord.setChannelType(0);

        return powerChannelSmallWord;
    }

    /**
     * Заносит канал большой дроби тотал пауер
     * @return - данный канал
     */
    private static Channel buildChannelPower100TotalPowerBigWord()
    {
        AnalogIn powerChannelBigWord;
        powerChannelBigWord = new AnalogIn();
        powerChannelBigWord.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        powerChannelBigWord.setValue(0);
        powerChannelBigWord.setNumber(6);
        powerChannelBigWord.setChannelType(0);

        return powerChannelBigWord;
    }

    /**
     * Заносит канал температуры
     * @return - данный канал
     */
    private static Channel buildChannelPower100Temp()
    {
        AnalogIn temperature;
        temperature = new AnalogIn();
        temperature.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature));
        temperature.setValue(0);
        // Number 7 follows the big word at 6, and this channel is added last.
        temperature.setNumber(7);
        temperature.setChannelType(0);

        return temperature;
    }

    /**
     * Терморегулятор THERMO111
     */
    private static ArrayList<Channel> buildThermo111Channels()
    {
        // Output 0, button 1, temperature 2, humidity 3; list index equals channel number.
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut switchChannel;
        switchChannel = new AnalogOut();
        switchChannel.setName(res.getString(R.string.controllers_channel_out));
        switchChannel.setValue(0);
        switchChannel.setNumber(0);
        switchChannel.setChannelType(1);

        AnalogIn buttonChannel, tempChannel, humChannel;
        buttonChannel = new AnalogIn();
        buttonChannel.setName(res.getString(R.string.controllers_channel_button));
        buttonChannel.setValue(0);
        buttonChannel.setNumber(1);
        buttonChannel.setChannelType(0);

        tempChannel = new AnalogIn();
        tempChannel.setName(res.getString(R.string.controllers_channel_temperature));
        tempChannel.setValue(0);
        tempChannel.setNumber(2);
        tempChannel.setChannelType(0);

        humChannel = new AnalogIn();
        humChannel.setName(res.getString(R.string.controllers_channel_humidity));
        humChannel.setValue(0);
        humChannel.setNumber(3);
        humChannel.setChannelType(0);

        channels.add(switchChannel);
        channels.add(buttonChannel);
        channels.add(tempChannel);
        channels.add(humChannel);

        return channels;
    }

    /**
     * Реле с датчиками температуры и влажности и каналами счетчиков энергии
     */
    private static ArrayList<Channel> buildRelayTempHumChannels()
    {
        // The first four channels match THERMO111. Sensor 3 follows at number 4, then the
        // energy-monitor channels.
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut switchChannel;
        switchChannel = new AnalogOut();
        switchChannel.setName(res.getString(R.string.controllers_channel_out));
        switchChannel.setValue(0);
        switchChannel.setNumber(0);
        switchChannel.setChannelType(1);

        AnalogIn buttonChannel, tempChannel, humChannel;
        buttonChannel = new AnalogIn();
        buttonChannel.setName(res.getString(R.string.controllers_channel_button));
        buttonChannel.setValue(0);
        buttonChannel.setNumber(1);
        buttonChannel.setChannelType(0);

        tempChannel = new AnalogIn();
        tempChannel.setName(res.getString(R.string.controllers_channel_temperature));
        tempChannel.setValue(0);
        tempChannel.setNumber(2);
        tempChannel.setChannelType(0);

        humChannel = new AnalogIn();
        humChannel.setName(res.getString(R.string.controllers_channel_humidity));
        humChannel.setValue(0);
        humChannel.setNumber(3);
        humChannel.setChannelType(0);

        Channel sensor3 = buildChannelSensor3_RelayTempHum();

        channels.add(switchChannel);
        channels.add(buttonChannel);
        channels.add(tempChannel);
        channels.add(humChannel);
        channels.add(sensor3);

        // The number and count of these channels depend on the energy-monitor helpers that the
        // RelayTempHumHelper instance holds when this runs, so the list length is not fixed.
        channels.addAll(buildChannelsOfEnergyMonitors(RelayTempHumHelper.getInstance().getEnergyMonitorHelpers()));

        return channels;
    }

    /**
     * Строит канал датчика 3 реле с датчиками температуры и влажности
     */
    public static Channel buildChannelSensor3_RelayTempHum()
    {
        AnalogIn temperatureChannel;
        temperatureChannel = new AnalogIn();
        // Number 4 must stay the slot after humidity in buildRelayTempHumChannels, since this
        // public method can build the channel on its own. The name is the localized sensor string
        // with " 3" appended.
        temperatureChannel.setName(AppCore.getContext().getString(R.string.sensor) + " 3");
        temperatureChannel.setValue(0);
        temperatureChannel.setNumber(4);
        temperatureChannel.setChannelType(0);

        return temperatureChannel;
    }

    /**
     * Формирование каналов бойлера BOILER100
     */
    private static ArrayList<Channel> buildChannels_Boiler100_1m(){
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut switchChannel;
        switchChannel = new AnalogOut();
        switchChannel.setName(res.getString(R.string.controllers_channel_out));
        switchChannel.setValue(0);
        switchChannel.setNumber(0);
        switchChannel.setChannelType(1);

        AnalogIn buttonChannel, tempAChannel, tempBChannel, tempCChannel;
        buttonChannel = new AnalogIn();
        buttonChannel.setName(res.getString(R.string.controllers_channel_button));
        buttonChannel.setValue(0);
        buttonChannel.setNumber(1);
        buttonChannel.setChannelType(0);

        tempAChannel = new AnalogIn();
        tempAChannel.setName(res.getString(R.string.controllers_channel_temperature_boiler_out));
        tempAChannel.setValue(0);
        // The outlet temperature is number 3 but is added before the inner one at number 2. In
        // this list index 2 holds channel 3 and index 3 holds channel 2, so position is not the
        // channel number.
        tempAChannel.setNumber(3);
        tempAChannel.setChannelType(0);

        tempBChannel = new AnalogIn();
        tempBChannel.setName(res.getString(R.string.controllers_channel_temperature_boiler_inner));
        tempBChannel.setValue(0);
        tempBChannel.setNumber(2);
        tempBChannel.setChannelType(0);

        tempCChannel = new AnalogIn();
        tempCChannel.setName(res.getString(R.string.controllers_channel_temperature_boiler_preheating));
        tempCChannel.setValue(0);
        // The preheating temperature is number 4 and also sits at index 4.
        tempCChannel.setNumber(4);
        tempCChannel.setChannelType(0);

        channels.add(switchChannel);
        channels.add(buttonChannel);
        channels.add(tempAChannel);
        channels.add(tempBChannel);
        channels.add(tempCChannel);
        return channels;
    }

    /**
     * The inner temperature is 2 and the inlet temperature 3. Unlike BOILER100, list order matches
     * the numbers, and there is no preheating channel.
     */
    private static ArrayList<Channel> buildChannels_Boiler110_1m(){
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut switchChannel;
        switchChannel = new AnalogOut();
        switchChannel.setName(res.getString(R.string.controllers_channel_out));
        switchChannel.setValue(0);
        switchChannel.setNumber(0);
        switchChannel.setChannelType(1);

        AnalogIn buttonChannel, tempAChannel, tempBChannel;
        buttonChannel = new AnalogIn();
        buttonChannel.setName(res.getString(R.string.controllers_channel_button));
        buttonChannel.setValue(0);
        buttonChannel.setNumber(1);
        buttonChannel.setChannelType(0);

        tempAChannel = new AnalogIn();
        tempAChannel.setName(res.getString(R.string.controllers_channel_temperature_boiler_inner));
        tempAChannel.setValue(0);
        tempAChannel.setNumber(2);
        tempAChannel.setChannelType(0);

        tempBChannel = new AnalogIn();
        tempBChannel.setName(res.getString(R.string.controllers_channel_temperature_boiler_in));
        tempBChannel.setValue(0);
        tempBChannel.setNumber(3);
        tempBChannel.setChannelType(0);

        channels.add(switchChannel);
        channels.add(buttonChannel);
        channels.add(tempAChannel);
        channels.add(tempBChannel);
        return channels;
    }


    /**
     * There is no output channel; all eight channels are inputs.
     */
    private static ArrayList<Channel> buildChannels_Meteo100_1m(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogIn T_Channel, H_Channel, P_Channel, L_Channel, CO2_Channel, D1_Channel, D2_Channel, DA_Channel;
        // Each channel takes the next ch value in declaration order, giving 0..7. Inserting a
        // channel in the middle renumbers every later one.
        int ch = 0;

        T_Channel = new AnalogIn();
        T_Channel.setName(res.getString(R.string.controllers_channel_temperature));
        T_Channel.setValue(0);
        T_Channel.setNumber(ch++);
        T_Channel.setChannelType(0);

        H_Channel = new AnalogIn();
        H_Channel.setName(res.getString(R.string.controllers_channel_humidity));
        H_Channel.setValue(0);
        H_Channel.setNumber(ch++);
        H_Channel.setChannelType(0);

        P_Channel = new AnalogIn();
        P_Channel.setName(res.getString(R.string.controllers_channel_pressure));
        P_Channel.setValue(0);
        P_Channel.setNumber(ch++);
        P_Channel.setChannelType(0);

        L_Channel = new AnalogIn();
        L_Channel.setName(res.getString(R.string.controllers_channel_luminosity));
        L_Channel.setValue(0);
        L_Channel.setNumber(ch++);
        L_Channel.setChannelType(0);

        CO2_Channel = new AnalogIn();
        CO2_Channel.setName(res.getString(R.string.controllers_channel_co2));
        CO2_Channel.setValue(0);
        CO2_Channel.setNumber(ch++);
        CO2_Channel.setChannelType(0);

        D1_Channel = new AnalogIn();
        D1_Channel.setName(res.getString(R.string.controllers_channel_dust1_0));
        D1_Channel.setValue(0);
        D1_Channel.setNumber(ch++);
        D1_Channel.setChannelType(0);

        D2_Channel = new AnalogIn();
        D2_Channel.setName(res.getString(R.string.controllers_channel_dust2_5));
        D2_Channel.setValue(0);
        D2_Channel.setNumber(ch++);
        D2_Channel.setChannelType(0);

        DA_Channel = new AnalogIn();
        DA_Channel.setName(res.getString(R.string.controllers_channel_dust_aqi));
        DA_Channel.setValue(0);
        DA_Channel.setNumber(ch++);
        DA_Channel.setChannelType(0);

        channels.add(T_Channel);
        channels.add(H_Channel);
        channels.add(P_Channel);
        channels.add(L_Channel);
        channels.add(CO2_Channel);
        channels.add(D1_Channel);
        channels.add(D2_Channel);
        channels.add(DA_Channel);

        return channels;
    }

}
