package com.mivolin.core_1msmartphone.model.controllers.mode;

import android.content.res.Resources;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.AnalogIn;
import com.mivolin.core_1msmartphone.model.channels.AnalogOut;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Pzem3Ch4_1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Pzem3_1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffCislHelper;

import java.util.ArrayList;

/**
 * Builds the channel lists and single channels for the supported controller models.
 * Channel type 1 is an output channel, channel type 0 is an input channel.
 */
public class ControllersChannelsBuilder {

//___________________________________________________________________________________________SONOFF CISL

    //метод формирует список каналов для модельки - Sonoff CISL
    private static ArrayList<Channel> buildSonoffCislChannels() {
        // The CISL list holds four fixed channels, one output at number 0 and inputs at 1 to 3,
        // followed by the helper's energy monitor channels.
        ArrayList<Channel> resultList = new ArrayList<>();
        // Every builder in this class dereferences AppCore.getContext(). That context must be set
        // before any channel is built, or these calls throw NullPointerException.
        Resources resources = AppCore.getContext().getResources();


        AnalogOut relayOut = new AnalogOut();
        relayOut.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
        relayOut.setValue(0);
        relayOut.setNumber(0);
        relayOut.setChannelType(1);


        AnalogIn relayButton = new AnalogIn();
        relayButton.setName(resources.getString(R.string.controllers_relay_in_default_channelName));
        relayButton.setValue(0);
        relayButton.setNumber(1);
        relayButton.setChannelType(0);

        AnalogIn relayMotion = new AnalogIn();
        relayMotion.setName(resources.getString(R.string.controllers_relay_in_default_channelName));
        relayMotion.setValue(0);
        relayMotion.setNumber(2);
        relayMotion.setChannelType(0);

        AnalogIn relayConsumption = new AnalogIn();
        relayConsumption.setName(resources.getString(R.string.controllers_channel_humidity));
        relayConsumption.setValue(0);
        relayConsumption.setNumber(3);
        relayConsumption.setChannelType(0);



        resultList.add(relayOut);
        // relayMotion (number 2) is added before relayButton (number 1), so list position and
        // channel number differ here: index 1 holds number 2 and index 2 holds number 1. Code that
        // looks up a channel in this list has to match on getNumber, not on the index.
        resultList.add(relayMotion);
        resultList.add(relayButton);
        resultList.add(relayConsumption);

        // Whatever the SonoffCislHelper singleton's list holds at this moment is appended after
        // the four fixed channels at indices 0 to 3. A later change to that list is not reflected
        // in the result.
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = SonoffCislHelper.getInstance().getEnergyMonitorHelpers(); //Массив EnergyMonitorHelper контроллера
        ArrayList<Channel> energyMonitorsChannels = buildChannelsOfEnergyMonitors(energyMonitorHelpers);

        resultList.addAll(energyMonitorsChannels);

        return resultList;
    }


//___________________________________________________________________________________________PZEM3-1M

    //метод формирует список каналов для модельки - PZEM3-1M
    private static ArrayList<Channel> buildPZEM3_1MChannels() {
        // The PZEM3-1M list holds three outputs, four sensors, the energy monitor channels and two
        // counters, in that order.
        ArrayList<Channel> resultList = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut channel1 = new AnalogOut();
        // The name suffix is one above the channel number: "1" is number 0 and "3" is number 2.
        channel1.setName(AppCore.getContext().getResources().getString(R.string.controllers_relay_out_default_channelName) + " 1");
        channel1.setValue(0);
        channel1.setNumber(0);
        channel1.setChannelType(1);

        AnalogOut channel2 = new AnalogOut();
        channel2.setName(AppCore.getContext().getResources().getString(R.string.controllers_relay_out_default_channelName) + " 2");
        channel2.setValue(0);
        channel2.setNumber(1);
        channel2.setChannelType(1);

        AnalogOut channel3 = new AnalogOut();
        channel3.setName(AppCore.getContext().getResources().getString(R.string.controllers_relay_out_default_channelName) + " 3");
        channel3.setValue(0);
        channel3.setNumber(2);
        channel3.setChannelType(1);


        AnalogIn temperatureChannel = new AnalogIn();
        temperatureChannel.setName(resources.getString(R.string.controllers_channel_temperature));
        temperatureChannel.setValue(0);
        // This first temperature channel takes number 22 while the second takes 3, so numbers in
        // this model are not consecutive. After the adds below, index 3 holds number 22 and index
        // 4 holds number 3.
        temperatureChannel.setNumber(22);
        temperatureChannel.setChannelType(0);

        AnalogIn temperatureChannel2 = new AnalogIn();
        temperatureChannel2.setName(resources.getString(R.string.controllers_channel_temperature));
        temperatureChannel2.setValue(0);
        temperatureChannel2.setNumber(3);
        temperatureChannel2.setChannelType(0);



        AnalogIn humidityChannel = new AnalogIn();
        humidityChannel.setName(resources.getString(R.string.controllers_channel_humidity));
        humidityChannel.setValue(0);
        humidityChannel.setNumber(4);
        humidityChannel.setChannelType(0);

        AnalogIn pressureChannel = new AnalogIn();
        pressureChannel.setName(resources.getString(R.string.controllers_channel_pressure));
        pressureChannel.setValue(0);
        pressureChannel.setNumber(5);
        pressureChannel.setChannelType(0);




        resultList.add(channel1);
        resultList.add(channel2);
        resultList.add(channel3);
        // The seven fixed channels fill indices 0 to 6 with numbers 0, 1, 2, 22, 3, 4, 5, in that
        // order. The energy monitor channels follow from index 7.
        resultList.add(temperatureChannel);
        resultList.add(temperatureChannel2);
        resultList.add(humidityChannel);
        resultList.add(pressureChannel);

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = Pzem3_1mHelper.getInstance().getEnergyMonitorHelpers(); //Массив EnergyMonitorHelper контроллера
        ArrayList<Channel> energyMonitorsChannels = buildChannelsOfEnergyMonitors(energyMonitorHelpers);

        // Energy monitor channels go between the fixed sensors and the counters. The counters'
        // indices therefore move with the helper's list: with N monitor channels, number 23 lands
        // at index 7 + N and number 24 at 8 + N. With an empty helper list they sit at 7 and 8.
        resultList.addAll(energyMonitorsChannels);



        AnalogIn counterChannel1 = new AnalogIn();
        counterChannel1.setName(resources.getString(R.string.controllers_channel_counter));
        counterChannel1.setValue(0);
        // The counters take 23 and 24, right after the 22 given to the first temperature channel.
        // Both carry the same counter label, so only the number tells them apart.
        counterChannel1.setNumber(23);
        counterChannel1.setChannelType(0);

        AnalogIn counterChannel2 = new AnalogIn();
        counterChannel2.setName(resources.getString(R.string.controllers_channel_counter));
        counterChannel2.setValue(0);
        counterChannel2.setNumber(24);
        counterChannel2.setChannelType(0);

        resultList.add(counterChannel1);
        resultList.add(counterChannel2);


        return resultList;
    }


//___________________________________________________________________________________________PZEM3CH4-1M

    //метод формирует список каналов для модельки - PZEM3CH4-1M
    private static ArrayList<Channel> buildPZEM3CH4_1MChannels() {
        // The PZEM3CH4-1M list holds four outputs, the energy monitor channels and two counters,
        // with no sensor channels.
        ArrayList<Channel> resultList = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut channel1 = new AnalogOut();
        // Same rule as on PZEM3-1M: suffix N goes with channel number N - 1, up to suffix 4 and
        // number 3.
        channel1.setName(AppCore.getContext().getResources().getString(R.string.controllers_relay_out_default_channelName) + " 1");
        channel1.setValue(0);
        channel1.setNumber(0);
        channel1.setChannelType(1);

        AnalogOut channel2 = new AnalogOut();
        channel2.setName(AppCore.getContext().getResources().getString(R.string.controllers_relay_out_default_channelName) + " 2");
        channel2.setValue(0);
        channel2.setNumber(1);
        channel2.setChannelType(1);

        AnalogOut channel3 = new AnalogOut();
        channel3.setName(AppCore.getContext().getResources().getString(R.string.controllers_relay_out_default_channelName) + " 3");
        channel3.setValue(0);
        channel3.setNumber(2);
        channel3.setChannelType(1);

        AnalogOut channel4 = new AnalogOut();
        channel4.setName(AppCore.getContext().getResources().getString(R.string.controllers_relay_out_default_channelName) + " 4");
        channel4.setValue(0);
        channel4.setNumber(3);
        channel4.setChannelType(1);

        resultList.add(channel1);
        resultList.add(channel2);
        resultList.add(channel3);
        resultList.add(channel4);

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = Pzem3Ch4_1mHelper.getInstance().getEnergyMonitorHelpers(); //Массив EnergyMonitorHelper контроллера
        ArrayList<Channel> energyMonitorsChannels = buildChannelsOfEnergyMonitors(energyMonitorHelpers);

        // On this model the four outputs fill indices 0 to 3 with numbers 0 to 3. With N monitor
        // channels, the counters below sit at 4 + N and 5 + N.
        resultList.addAll(energyMonitorsChannels);


        AnalogIn counterChannel1 = new AnalogIn();
        counterChannel1.setName(resources.getString(R.string.controllers_channel_counter));
        counterChannel1.setValue(0);
        // Counters are 19 and 20 on this model and 23 and 24 on PZEM3-1M. Counter numbering is per
        // model, not shared.
        counterChannel1.setNumber(19);
        counterChannel1.setChannelType(0);

        AnalogIn counterChannel2 = new AnalogIn();
        counterChannel2.setName(resources.getString(R.string.controllers_channel_counter));
        counterChannel2.setValue(0);
        counterChannel2.setNumber(20);
        counterChannel2.setChannelType(0);

        resultList.add(counterChannel1);
        resultList.add(counterChannel2);

        return resultList;
    }










//____________________________________________________________________SONOFF RELAY (TOUCH)

    //build one channel
    public static Channel buildTemperatureChannelRelaySonoffTouch() {
        AnalogIn temperatureChannel = new AnalogIn();
        temperatureChannel.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature));
        temperatureChannel.setValue(0);
        // Channel numbers are unique only within one model. This temperature channel and the
        // GateIr-1M temperature channel both use 2.
        temperatureChannel.setNumber(2);
        temperatureChannel.setChannelType(0);

        return temperatureChannel;
    }

    //build one channel
    public static Channel buildHumidityChannelRelaySonoffTouch() {
        AnalogIn humidityChannel = new AnalogIn();
        humidityChannel.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_humidity));
        humidityChannel.setValue(0);
        // The humidity channel takes 3, right after the temperature channel's 2 on the same model.
        humidityChannel.setNumber(3);
        humidityChannel.setChannelType(0);

        return humidityChannel;
    }


//__________________________________________________________________________________________________GATEIR-1M

    private static ArrayList<Channel> buildModelChannels_GateIr1M() {
        ArrayList<Channel> generatedChannelsList = new ArrayList<>();


        // The list order follows the channel numbers 0, 1, 2. Here index and number coincide.
        Channel channels0_15 = buildChannelIrValues_0_15_GateIr1M();
        Channel channels16_31 = buildChannelIrValues_16_31_GateIr1M();
        Channel temperatureChannel = buildTemperatureChannel_GateIr1M();


        generatedChannelsList.add(channels0_15);
        generatedChannelsList.add(channels16_31);
        generatedChannelsList.add(temperatureChannel);


        return generatedChannelsList;
    }

    //build one channel
    public static Channel buildChannelIrValues_0_15_GateIr1M() {
        AnalogIn channels0_15 = new AnalogIn();
        channels0_15.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_1));
        channels0_15.setValue(0);
        channels0_15.setNumber(0);
        channels0_15.setChannelType(0);

        return channels0_15;
    }

    //build one channel
    public static Channel buildChannelIrValues_16_31_GateIr1M() {
        AnalogIn channels16_31 = new AnalogIn();
        channels16_31.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_2));
        channels16_31.setValue(0);
        channels16_31.setNumber(1);
        channels16_31.setChannelType(0);

        return channels16_31;
    }


    //build one channel
    public static Channel buildTemperatureChannel_GateIr1M() {
        AnalogIn temperatureChannel = new AnalogIn();
        temperatureChannel.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature));
        temperatureChannel.setValue(0);
        temperatureChannel.setNumber(2);
        temperatureChannel.setChannelType(0);

        return temperatureChannel;
    }



//____________________________________________________________________________________________________GATERFIR-1M

    private static ArrayList<Channel> buildModelChannels_GateRfIr1M() {
        ArrayList<Channel> generatedChannelsList = new ArrayList<>();

        // The RF halves take numbers 0 and 1, the IR halves 2 and 3, and temperature 4. The adds
        // below keep the list in number order.
        Channel channels0_15Rf = buildChannelRfValues_0_15_GateRfIr1M();
        Channel channels16_31Rf = buildChannelRfValues_16_31_GateRfIr1M();
        Channel channels0_15Ir = buildChannelIrValues_0_15_GateRfIr1M();
        Channel channels16_31Ir = buildChannelIrValues_16_31_GateRfIr1M();
        Channel temperatureChannel = buildTemperatureChannel_GateRfIr1M();


        generatedChannelsList.add(channels0_15Rf);
        generatedChannelsList.add(channels16_31Rf);
        generatedChannelsList.add(channels0_15Ir);
        generatedChannelsList.add(channels16_31Ir);
        generatedChannelsList.add(temperatureChannel);


        return generatedChannelsList;
    }

    //build one channel
    public static Channel buildChannelRfValues_0_15_GateRfIr1M() {
        AnalogIn channels0_15 = new AnalogIn();
        channels0_15.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_1));
        channels0_15.setValue(0);
        channels0_15.setNumber(0);
        channels0_15.setChannelType(0);

        return channels0_15;
    }

    //build one channel
    public static Channel buildChannelRfValues_16_31_GateRfIr1M() {
        AnalogIn channels16_31 = new AnalogIn();
        channels16_31.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_2));
        channels16_31.setValue(0);
        channels16_31.setNumber(1);
        channels16_31.setChannelType(0);

        return channels16_31;
    }

    //build one channel
    public static Channel buildChannelIrValues_0_15_GateRfIr1M() {
        AnalogIn channels0_15 = new AnalogIn();
        channels0_15.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_3));
        channels0_15.setValue(0);
        // The IR halves start at 2 because the two RF halves already hold 0 and 1 on this model.
        channels0_15.setNumber(2);
        channels0_15.setChannelType(0);

        return channels0_15;
    }

    //build one channel
    public static Channel buildChannelIrValues_16_31_GateRfIr1M() {
        AnalogIn channels16_31 = new AnalogIn();
        channels16_31.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_4));
        channels16_31.setValue(0);
        channels16_31.setNumber(3);
        channels16_31.setChannelType(0);

        return channels16_31;
    }


    //build one channel
    public static Channel buildTemperatureChannel_GateRfIr1M() {
        AnalogIn temperatureChannel = new AnalogIn();
        temperatureChannel.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature));
        temperatureChannel.setValue(0);
        // Temperature is number 4, the next free number after the four RF and IR channels.
        temperatureChannel.setNumber(4);
        temperatureChannel.setChannelType(0);

        return temperatureChannel;
    }


//__________________________________________________________________________________________________GATERFIR-FE

    private static ArrayList<Channel> buildModelChannels_GateRfIrFe() {
        ArrayList<Channel> generatedChannelsList = new ArrayList<>();

        // Same RF and IR numbering as GateRfIr-1M without the temperature channel, so the highest
        // number is 3.
        Channel channels0_15Rf = buildChannelRfValues_0_15_GateRfIrFe();
        Channel channels16_31Rf = buildChannelRfValues_16_31_GateRfIrFe();
        Channel channels0_15Ir = buildChannelIrValues_0_15_GateRfIrFe();
        Channel channels16_31Ir = buildChannelIrValues_16_31_GateRfIrFe();


        generatedChannelsList.add(channels0_15Rf);
        generatedChannelsList.add(channels16_31Rf);
        generatedChannelsList.add(channels0_15Ir);
        generatedChannelsList.add(channels16_31Ir);


        return generatedChannelsList;
    }

    //build one channel
    public static Channel buildChannelRfValues_0_15_GateRfIrFe() {
        AnalogIn channels0_15 = new AnalogIn();
        channels0_15.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_1));
        channels0_15.setValue(0);
        channels0_15.setNumber(0);
        channels0_15.setChannelType(0);

        return channels0_15;
    }

    //build one channel
    public static Channel buildChannelRfValues_16_31_GateRfIrFe() {
        AnalogIn channels16_31 = new AnalogIn();
        channels16_31.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_2));
        channels16_31.setValue(0);
        channels16_31.setNumber(1);
        channels16_31.setChannelType(0);

        return channels16_31;
    }

    //build one channel
    public static Channel buildChannelIrValues_0_15_GateRfIrFe() {
        AnalogIn channels0_15 = new AnalogIn();
        channels0_15.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_3));
        channels0_15.setValue(0);
        channels0_15.setNumber(2);
        channels0_15.setChannelType(0);

        return channels0_15;
    }

    //build one channel
    public static Channel buildChannelIrValues_16_31_GateRfIrFe() {
        AnalogIn channels16_31 = new AnalogIn();
        channels16_31.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_4));
        channels16_31.setValue(0);
        channels16_31.setNumber(3);
        channels16_31.setChannelType(0);

        return channels16_31;
    }


//__________________________________________________________________________________________________SONOFF RF BRIDGE IR

    private static ArrayList<Channel> buildModelChannels_SonoffRfBridgeIr() {
        ArrayList<Channel> generatedChannelsList = new ArrayList<>();

        // Same layout as GateRfIr-FE: RF at 0 and 1, IR at 2 and 3, no temperature channel.
        Channel channels0_15Rf = buildChannelRfValues_0_15_SonoffRfBridgeIr();
        Channel channels16_31Rf = buildChannelRfValues_16_31_SonoffRfBridgeIr();
        Channel channels0_15Ir = buildChannelIrValues_0_15_SonoffRfBridgeIr();
        Channel channels16_31Ir = buildChannelIrValues_16_31_SonoffRfBridgeIr();


        generatedChannelsList.add(channels0_15Rf);
        generatedChannelsList.add(channels16_31Rf);
        generatedChannelsList.add(channels0_15Ir);
        generatedChannelsList.add(channels16_31Ir);


        return generatedChannelsList;
    }

    //build one channel
    private static Channel buildChannelRfValues_0_15_SonoffRfBridgeIr() {
        AnalogIn channels0_15 = new AnalogIn();
        channels0_15.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_1));
        channels0_15.setValue(0);
        channels0_15.setNumber(0);
        channels0_15.setChannelType(0);

        return channels0_15;
    }

    //build one channel
    private static Channel buildChannelRfValues_16_31_SonoffRfBridgeIr() {
        AnalogIn channels16_31 = new AnalogIn();
        channels16_31.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_2));
        channels16_31.setValue(0);
        channels16_31.setNumber(1);
        channels16_31.setChannelType(0);

        return channels16_31;
    }

    //build one channel
    private static Channel buildChannelIrValues_0_15_SonoffRfBridgeIr() {
        AnalogIn channels0_15 = new AnalogIn();
        channels0_15.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_3));
        channels0_15.setValue(0);
        channels0_15.setNumber(2);
        channels0_15.setChannelType(0);

        return channels0_15;
    }

    //build one channel
    private static Channel buildChannelIrValues_16_31_SonoffRfBridgeIr() {
        AnalogIn channels16_31 = new AnalogIn();
        channels16_31.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_4));
        channels16_31.setValue(0);
        channels16_31.setNumber(3);
        channels16_31.setChannelType(0);

        return channels16_31;
    }

//_________________________________________________________________________________________BUILD MODEL CHANNELS
//__________________________________________________________________________________________________SONOFF RF BRIDGE
    private static ArrayList<Channel> buildModelChannels_SonoffRfBridge() {
        ArrayList<Channel> generatedChannelsList = new ArrayList<>();

        // RF only, at numbers 0 and 1. These match the first two channels of the RF and IR models.
        Channel channels0_15Rf = buildChannelRfValues_0_15_SonoffRfBridge();
        Channel channels16_31Rf = buildChannelRfValues_16_31_SonoffRfBridge();


        generatedChannelsList.add(channels0_15Rf);
        generatedChannelsList.add(channels16_31Rf);


        return generatedChannelsList;
    }

    //build one channel
    public static Channel buildChannelRfValues_0_15_SonoffRfBridge() {
        AnalogIn channels0_15 = new AnalogIn();
        channels0_15.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_1));
        channels0_15.setValue(0);
        channels0_15.setNumber(0);
        channels0_15.setChannelType(0);

        return channels0_15;
    }

    //build one channel
    public static Channel buildChannelRfValues_16_31_SonoffRfBridge() {
        AnalogIn channels16_31 = new AnalogIn();
        channels16_31.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_2));
        channels16_31.setValue(0);
        channels16_31.setNumber(1);
        channels16_31.setChannelType(0);

        return channels16_31;
    }



//__________________________________________________________________________________SONOFF RELAY (LED)
    public static Channel buildInChannelRelaySonoffLed() {
        AnalogIn movement = new AnalogIn();
        movement.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_in_motion));
        movement.setValue(0);

        // The motion input takes number 1 on this model.
        movement.setNumber(1);
        movement.setChannelType(0);
        return movement;
    }




//_____________________________________________________________________________SONOFF 100

    public static Channel buildChannelRelaySonoff100CounterCurConsumption() {
        AnalogIn consumption = new AnalogIn();
        String nameW = AppCore.getContext().getResources().getString(R.string.unit_label_w);
        consumption.setName(nameW);
        // Unlike every other channel built here, which starts at 0, this consumption channel
        // starts at -1. A real reading of 0 stays distinguishable from the untouched initial
        // state.
        consumption.setValue(-1);

        // Number 4 is shared by the consumption channel of Sonoff 100, Mini, R3, ESP-01 and
        // Yewelink.
        consumption.setNumber(4);
        consumption.setChannelType(0);
        return consumption;
    }

//_____________________________________________________________________________SONOFF MINI

    private static Channel buildChannelRelaySonoffMiniCounterCurConsumption() {
        AnalogIn consumption = new AnalogIn();
        String nameW = AppCore.getContext().getResources().getString(R.string.unit_label_w);
        consumption.setName(nameW);
        // Same layout as the Sonoff 100 consumption channel: watt label, number 4, start value -1.
        consumption.setValue(-1);

        consumption.setNumber(4);
        consumption.setChannelType(0);
        return consumption;
    }

//_____________________________________________________________________________SONOFF R3

    private static Channel buildChannelSonoffR3CounterCurConsumption() {
        AnalogIn consumption = new AnalogIn();
        String nameW = AppCore.getContext().getResources().getString(R.string.unit_label_w);
        consumption.setName(nameW);
        // Same layout as the Sonoff 100 consumption channel: watt label, number 4, start value -1.
        consumption.setValue(-1);

        consumption.setNumber(4);
        consumption.setChannelType(0);
        return consumption;
    }

//_____________________________________________________________________________ESP-01

    private static Channel buildChannelEsp01CounterCurConsumption() {
        AnalogIn consumption = new AnalogIn();
        String nameW = AppCore.getContext().getResources().getString(R.string.unit_label_w);
        consumption.setName(nameW);
        // Same layout as the Sonoff 100 consumption channel: watt label, number 4, start value -1.
        consumption.setValue(-1);

        consumption.setNumber(4);
        consumption.setChannelType(0);
        return consumption;
    }

//_____________________________________________________________________________YEWELINK

    private static Channel buildChannelYewelinkRelayCounterCurConsumption() {
        AnalogIn consumption = new AnalogIn();
        String nameW = AppCore.getContext().getResources().getString(R.string.unit_label_w);
        consumption.setName(nameW);
        // Same layout as the Sonoff 100 consumption channel: watt label, number 4, start value -1.
        consumption.setValue(-1);

        consumption.setNumber(4);
        consumption.setChannelType(0);
        return consumption;
    }

//_____________________________________________________________________________SONOFF POWER

    //build one channel
    public static Channel buildChannelRelaySonoffPowerTotalPowerSmallWord() {
        AnalogIn totalPower1 = new AnalogIn();
        String kwH = AppCore.getContext().getResources().getString(R.string.unit_label_kw_h);
        totalPower1.setName(kwH);
        totalPower1.setValue(0);

        // SmallWord is number 5 and BigWord is number 6. Both carry the same kWh label, so only
        // the number distinguishes the two halves.
        totalPower1.setNumber(5);
        totalPower1.setChannelType(0);
        return totalPower1;
    }

    //build one channel
    public static Channel buildChannelRelaySonoffPowerTotalPowerBigWord() {
        AnalogIn totalPower1 = new AnalogIn();
        String kwH = AppCore.getContext().getResources().getString(R.string.unit_label_kw_h);
        totalPower1.setName(kwH);
        totalPower1.setValue(0);

        // BigWord takes number 6, one above the SmallWord channel's 5.
        totalPower1.setNumber(6);
        totalPower1.setChannelType(0);
        return totalPower1;
    }

//_____________________________________________________________________________SOCKET 100_1M

    private static Channel buildChannelSocket100_1MTotalPowerSmallWord() {
        // Socket 100_1M reuses the Sonoff Power numbers: 5 for SmallWord and 6 for BigWord.
        AnalogIn totalPower2 = new AnalogIn();
        String kwH = AppCore.getContext().getResources().getString(R.string.unit_label_kw_h);
        totalPower2.setName(kwH);
        totalPower2.setValue(0);

        totalPower2.setNumber(5);
        totalPower2.setChannelType(0);
        return totalPower2;
    }

    /**
     * Same kWh label as the SmallWord channel, so number 6 is the only difference.
     */
    private static Channel buildChannelSocket100_1MTotalPowerBigWord() {
        AnalogIn totalPower2 = new AnalogIn();
        String kwH = AppCore.getContext().getResources().getString(R.string.unit_label_kw_h);
        totalPower2.setName(kwH);
        totalPower2.setValue(0);

        totalPower2.setNumber(6);
        totalPower2.setChannelType(0);
        return totalPower2;
    }


    //buildChannelRelaySonoffPower
    public static Channel buildChannelRelaySonoffPowerSensor1() {
        AnalogIn sensor1 = new AnalogIn();
        // The name suffix is six below the channel number: "sensor 1" is number 7, "2" is 8 and
        // "3" is 9.
        String nameCh = AppCore.getContext().getResources().getString(R.string.sensor) + " 1";
        sensor1.setName(nameCh);
        sensor1.setValue(0);

        sensor1.setNumber(7);
        sensor1.setChannelType(0);
        return sensor1;
    }

    //buildChannelRelaySonoffPower
    public static Channel buildChannelRelaySonoffPowerSensor2() {
        AnalogIn sensor1 = new AnalogIn();
        String nameCh = AppCore.getContext().getResources().getString(R.string.sensor) + " 2";
        sensor1.setName(nameCh);
        sensor1.setValue(0);

        sensor1.setNumber(8);
        sensor1.setChannelType(0);
        return sensor1;
    }

    //buildChannelRelaySonoffPower
    public static Channel buildChannelRelaySonoffPowerSensor3() {
        AnalogIn sensor1 = new AnalogIn();
        String nameCh = AppCore.getContext().getResources().getString(R.string.sensor) + " 3";
        sensor1.setName(nameCh);
        sensor1.setValue(0);

        sensor1.setNumber(9);
        sensor1.setChannelType(0);
        return sensor1;
    }

//_____________________________________________________________________________SOCKET 100_1M

    private static Channel buildChannelSocket100_1MSensor1() {
        AnalogIn sensor1 = new AnalogIn();
        String nameCh = AppCore.getContext().getResources().getString(R.string.sensor) + " 1";
        sensor1.setName(nameCh);
        sensor1.setValue(0);

        // Socket 100_1M sensors repeat the Sonoff Power layout, with suffix N at number N + 6.
        sensor1.setNumber(7);
        sensor1.setChannelType(0);
        return sensor1;
    }

    /**
     * Sensor 2 is number 8, matching the Sonoff Power sensor 2.
     */
    private static Channel buildChannelSocket100_1MSensor2() {
        AnalogIn sensor1 = new AnalogIn();
        String nameCh = AppCore.getContext().getResources().getString(R.string.sensor) + " 2";
        sensor1.setName(nameCh);
        sensor1.setValue(0);

        sensor1.setNumber(8);
        sensor1.setChannelType(0);
        return sensor1;
    }

    /**
     * Sensor 3 is number 9, matching the Sonoff Power sensor 3.
     */
    private static Channel buildChannelSocket100_1MSensor3() {
        AnalogIn sensor1 = new AnalogIn();
        String nameCh = AppCore.getContext().getResources().getString(R.string.sensor) + " 3";
        sensor1.setName(nameCh);
        sensor1.setValue(0);

        sensor1.setNumber(9);
        sensor1.setChannelType(0);
        return sensor1;
    }

//______________________________________________________________________________________________________KS621

    private static Channel buildChannelKS621TotalPowerSmallWord() {
        // KS621 uses the same numbers as Sonoff Power and Socket 100_1M: 5 for SmallWord and 6 for
        // BigWord.
        AnalogIn totalPower1 = new AnalogIn();
        String kwH = AppCore.getContext().getResources().getString(R.string.unit_label_kw_h);
        totalPower1.setName(kwH);
        totalPower1.setValue(0);

        totalPower1.setNumber(5);
        totalPower1.setChannelType(0);
        return totalPower1;
    }

    /**
     * Number 6 with the same kWh label as the SmallWord channel.
     */
    private static Channel buildChannelKS621TotalPowerBigWord() {
        AnalogIn totalPower1 = new AnalogIn();
        String kwH = AppCore.getContext().getResources().getString(R.string.unit_label_kw_h);
        totalPower1.setName(kwH);
        totalPower1.setValue(0);

        totalPower1.setNumber(6);
        totalPower1.setChannelType(0);
        return totalPower1;
    }

    /**
     * KS621 builds a sensor only at number 7, with suffix 1. Numbers 8 and 9 are not produced for
     * this model.
     */
    private static Channel buildChannelKS621Sensor1() {
        AnalogIn sensor1 = new AnalogIn();
        String nameCh = AppCore.getContext().getResources().getString(R.string.sensor) + " 1";
        sensor1.setName(nameCh);
        sensor1.setValue(0);

        sensor1.setNumber(7);
        sensor1.setChannelType(0);
        return sensor1;
    }

}
