package com.mivolin.core_1msmartphone.model.controllers.mode;

import android.content.res.Resources;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.AnalogIn;
import com.mivolin.core_1msmartphone.model.channels.AnalogOut;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateIr1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Link2ChHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22EHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;

import java.util.ArrayList;

/**
 * Static builders for the default channel list of each controller model. Outputs are always
 * AnalogOut with channel type 1, inputs AnalogIn with type 0, and every channel starts at value 0
 * except the Leakage101 temperature. A channel's number, not its position in the list, is what
 * identifies it: in several models the list order and the number order differ.
 */
public class ControllersChannelsBuilder {

    /**
     * Four fixed channels numbered 0–3 (two outputs, then two inputs), followed by any
     * energy-monitor channels. Names are resolved from resources on each call, so they follow the
     * locale active at build time.
     */
    private static ArrayList<Channel> buildLink2ChChannels(){

        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut ch = new AnalogOut();
        ch.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        ch.setValue(0);
        ch.setNumber(0);
        ch.setChannelType(1);
        channels.add(ch);

        AnalogOut ch2 = new AnalogOut();
        ch2.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        ch2.setValue(0);
        ch2.setNumber(1);
        ch2.setChannelType(1);
        channels.add(ch2);

        AnalogIn ch3 = new AnalogIn();
        ch3.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 1");
        ch3.setValue(0);
        ch3.setNumber(2);
        ch3.setChannelType(0);
        channels.add(ch3);

        AnalogIn ch4 = new AnalogIn();
        ch4.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 2");
        ch4.setValue(0);
        ch4.setNumber(3);
        ch4.setChannelType(0);
        channels.add(ch4);

        // Energy monitors are read from the Link2ChHelper singleton when this runs. Monitors added
        // later do not appear until the list is rebuilt.
        ArrayList<EnergyMonitorHelper> energyMonitors = Link2ChHelper.getInstance().getEnergyMonitorHelpers();
        channels.addAll(buildChannelsOfEnergyMonitors(energyMonitors));

        return channels;
    }

    /**
     * Same layout as Link2Ch for numbers 0–3, plus an ADC input, then energy-monitor channels,
     * then three sensor inputs.
     */
    private static ArrayList<Channel> buildRelay22EChannels(){

        ArrayList<Channel> channels = new ArrayList<>();
        Resources resources = AppCore.getContext().getResources();

        AnalogOut ch = new AnalogOut();
        ch.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        ch.setValue(0);
        ch.setNumber(0);
        ch.setChannelType(1);
        channels.add(ch);

        AnalogOut ch2 = new AnalogOut();
        ch2.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        ch2.setValue(0);
        ch2.setNumber(1);
        ch2.setChannelType(1);
        channels.add(ch2);

        AnalogIn ch3 = new AnalogIn();
        ch3.setName(resources.getString(R.string.controllers_relay_in_default_channelName) + " 1");
        ch3.setValue(0);
        ch3.setNumber(2);
        ch3.setChannelType(0);
        channels.add(ch3);

        AnalogIn ch4 = new AnalogIn();
        ch4.setName(resources.getString(R.string.controllers_relay_in_default_channelName) + " 2");
        ch4.setValue(0);
        ch4.setNumber(3);
        ch4.setChannelType(0);
        channels.add(ch4);

        AnalogIn ch5 = new AnalogIn();
        ch5.setName(resources.getString(R.string.controllers_channel_adc));
        ch5.setValue(0);
        // The ADC is number 12 but comes before the sensors numbered 9–11 in the list, so code
        // must not assume that list index equals channel number.
        ch5.setNumber(12);
        ch5.setChannelType(0);
        channels.add(ch5);

        ArrayList<EnergyMonitorHelper> energyMonitors = Relay22EHelper.getInstance().getEnergyMonitorHelpers();
        channels.addAll(buildChannelsOfEnergyMonitors(energyMonitors));

        ArrayList<Channel> sensorsChannels = buildChannelsSensors_Relay22E();
        channels.addAll(sensorsChannels);


        return channels;
    }

    /**
     * Always exactly three sensor channels, in number order 9, 10, 11.
     */
    private static ArrayList<Channel> buildChannelsSensors_Relay22E(){

        ArrayList<Channel> channels = new  ArrayList<>();

        channels.add(buildChannelSensor1_Relay22E());
        channels.add(buildChannelSensor2_Relay22E());
        channels.add(buildChannelSensor3_Relay22E());

        return channels;
    }

    /**
     * Public so a single sensor channel can be recreated on its own. Each call returns a new
     * instance, so callers never share channel state.
     */
    public static Channel buildChannelSensor1_Relay22E(){

        AnalogIn channelSensor1 = new AnalogIn();
        channelSensor1.setName(AppCore.getContext().getString(R.string.sensor) + " 1");
        channelSensor1.setValue(0);
        channelSensor1.setNumber(9);
        channelSensor1.setChannelType(0);

        return channelSensor1;
    }

    public static Channel buildChannelSensor2_Relay22E(){

        AnalogIn channelSensor2 = new AnalogIn();
        channelSensor2.setName(AppCore.getContext().getString(R.string.sensor) + " 2");
        channelSensor2.setValue(0);
        channelSensor2.setNumber(10);
        channelSensor2.setChannelType(0);

        return channelSensor2;
    }

    public static Channel buildChannelSensor3_Relay22E(){

        AnalogIn channelSensor3 = new AnalogIn();
        channelSensor3.setName(AppCore.getContext().getString(R.string.sensor) + " 3");
        channelSensor3.setValue(0);
        channelSensor3.setNumber(11);
        channelSensor3.setChannelType(0);

        return channelSensor3;
    }

    /**
     * Null or empty input yields a fresh empty list rather than null, so callers can addAll the
     * result without a check. Each monitor contributes its five channels, in the order given.
     */
    private static ArrayList<Channel> buildChannelsOfEnergyMonitors(ArrayList<EnergyMonitorHelper> energyMonitors){

        if(energyMonitors == null || energyMonitors.size() == 0)
            return new ArrayList<>();

        ArrayList<Channel> channels = new ArrayList<>();

        for (EnergyMonitorHelper energyMonitor : energyMonitors){

            channels.addAll(buildChannelsOfEnergyMonitor(energyMonitor));
        }

        return channels;
    }

    /**
     * Always returns five channels, in the fixed order: power, voltage, amperage, total low word,
     * total high word. A null monitor yields an empty list. Channel numbers come from the helper,
     * so they must not collide with the fixed channels of the controller that owns the monitor.
     */
    public static ArrayList<Channel> buildChannelsOfEnergyMonitor(EnergyMonitorHelper energyMonitor){

        if(energyMonitor == null) return new ArrayList<>();

        ArrayList<Channel> channels = new ArrayList<>();
        Resources resources = AppCore.getContext().getResources();

        String nameChannelSuffix = "";
        // The suffix is added only when the monitor number is positive. For example, monitor 2
        // gives "<power> 2", while monitor 0 gives the bare name. Several unnumbered monitors
        // would therefore share the same names.
        if(energyMonitor.getNumberMonitor() > 0)
            nameChannelSuffix = " " + Integer.toString(energyMonitor.getNumberMonitor());

        AnalogIn channelPower;
        channelPower = new AnalogIn();
        channelPower.setName(resources.getString(R.string.controllers_channel_power) + nameChannelSuffix); //мощность
        channelPower.setValue(0);
        channelPower.setNumber(energyMonitor.getChannelNumberPower());
        channelPower.setChannelType(0);

        AnalogIn channelVoltage;
        channelVoltage = new AnalogIn();
        channelVoltage.setName(resources.getString(R.string.controllers_channel_voltage) + nameChannelSuffix); //напряжение
        channelVoltage.setValue(0);
        channelVoltage.setNumber(energyMonitor.getChannelNumberVoltage());
        channelVoltage.setChannelType(0);

        AnalogIn channelAmperage;
        channelAmperage = new AnalogIn();
        channelAmperage.setName(resources.getString(R.string.controllers_channel_amperage) + nameChannelSuffix); //сила тока
        channelAmperage.setValue(0);
        channelAmperage.setNumber(energyMonitor.getChannelNumberAmperage());
        channelAmperage.setChannelType(0);

        AnalogIn channelTotalSmallWord;
        channelTotalSmallWord = new AnalogIn();
        // Both total channels get the same kWh label. Only their numbers tell the low word from
        // the high word, which together carry one total.
        channelTotalSmallWord.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h) + nameChannelSuffix);
        channelTotalSmallWord.setValue(0);
        channelTotalSmallWord.setNumber(energyMonitor.getChannelNumberTotalSmallWord());
        channelTotalSmallWord.setChannelType(0);

        AnalogIn channelTotalBigWord;
        channelTotalBigWord = new AnalogIn();
        channelTotalBigWord.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h) + nameChannelSuffix);
        channelTotalBigWord.setValue(0);
        channelTotalBigWord.setNumber(energyMonitor.getChannelNumberTotalBigWord());
        channelTotalBigWord.setChannelType(0);

        channels.add(channelPower);
        channels.add(channelVoltage);
        channels.add(channelAmperage);
        channels.add(channelTotalSmallWord);
        channels.add(channelTotalBigWord);

        return channels;
    }

    /**
     * Three outputs numbered 0–2, followed by three inputs numbered 3–5. The list order matches
     * the number order.
     */
    private static ArrayList<Channel> buildRelay133Channels(){

        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut ch = new AnalogOut();
        ch.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        ch.setValue(0);
        ch.setNumber(0);
        ch.setChannelType(1);
        channels.add(ch);

        AnalogOut ch2 = new AnalogOut();
        ch2.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        ch2.setValue(0);
        ch2.setNumber(1);
        ch2.setChannelType(1);
        channels.add(ch2);

        AnalogOut ch5 = new AnalogOut();
        ch5.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 3");
        ch5.setValue(0);
        ch5.setNumber(2);
        ch5.setChannelType(1);
        channels.add(ch5);

        AnalogIn ch3 = new AnalogIn();
        ch3.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 1");
        ch3.setValue(0);
        ch3.setNumber(3);
        ch3.setChannelType(0);
        channels.add(ch3);

        AnalogIn ch4 = new AnalogIn();
        ch4.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 2");
        ch4.setValue(0);
        ch4.setNumber(4);
        ch4.setChannelType(0);
        channels.add(ch4);

        AnalogIn ch6 = new AnalogIn();
        ch6.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 3");
        ch6.setValue(0);
        ch6.setNumber(5);
        ch6.setChannelType(0);
        channels.add(ch6);

        return channels;
    }

    /**
     * Numbers run 0–12 contiguously and in list order: taps 0–1, leakage sensors 2–3, tap position
     * times 4–5, amperages 6–7, button 8, counters 9–12.
     */
    private static ArrayList<Channel> buildLeakageChannels() {

        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut ch = new AnalogOut();
        ch.setName(res.getString(R.string.controllers_channel_tap1));
        ch.setValue(0);
        ch.setNumber(0);
        ch.setChannelType(1);
        channels.add(ch);

        AnalogOut ch2 = new AnalogOut();
        ch2.setName(res.getString(R.string.controllers_channel_tap2));
        ch2.setValue(0);
        ch2.setNumber(1);
        ch2.setChannelType(1);
        channels.add(ch2);

        AnalogIn ch3 = new AnalogIn();
        ch3.setName(res.getString(R.string.controllers_channel_leakage1));
        ch3.setValue(0);
        ch3.setNumber(2);
        ch3.setChannelType(0);
        channels.add(ch3);

        AnalogIn ch4 = new AnalogIn();
        ch4.setName(res.getString(R.string.controllers_channel_leakage2));
        ch4.setValue(0);
        ch4.setNumber(3);
        ch4.setChannelType(0);
        channels.add(ch4);

        AnalogIn ch5 = new AnalogIn();
        ch5.setName(res.getString(R.string.controllers_channel_leakage_time_of_cur_position_tap1));
        ch5.setValue(0);
        ch5.setNumber(4);
        ch5.setChannelType(0);
        channels.add(ch5);

        AnalogIn ch6 = new AnalogIn();
        ch6.setName(res.getString(R.string.controllers_channel_leakage_time_of_cur_position_tap2));
        ch6.setValue(0);
        ch6.setNumber(5);
        ch6.setChannelType(0);
        channels.add(ch6);

        AnalogIn ch7 = new AnalogIn();
        ch7.setName(res.getString(R.string.controllers_channel_amperage) +  " 1");
        ch7.setValue(0);
        ch7.setNumber(6);
        ch7.setChannelType(0);
        channels.add(ch7);

        AnalogIn ch8 = new AnalogIn();
        ch8.setName(res.getString(R.string.controllers_channel_amperage) +  " 2");
        ch8.setValue(0);
        ch8.setNumber(7);
        ch8.setChannelType(0);
        channels.add(ch8);

        AnalogIn ch9 = new AnalogIn();
        ch9.setName(res.getString(R.string.controllers_channel_button));
        ch9.setValue(0);
        ch9.setNumber(8);
        ch9.setChannelType(0);
        channels.add(ch9);

        AnalogIn ch10 = new AnalogIn();
        ch10.setName(res.getString(R.string.controllers_channel_in_counter) +  " 1");
        ch10.setValue(0);
        ch10.setNumber(9);
        ch10.setChannelType(0);
        channels.add(ch10);

        AnalogIn ch11 = new AnalogIn();
        ch11.setName(res.getString(R.string.controllers_channel_in_counter) +  " 1");
        ch11.setValue(0);
        ch11.setNumber(10);
        ch11.setChannelType(0);
        channels.add(ch11);

        AnalogIn ch12 = new AnalogIn();
        ch12.setName(res.getString(R.string.controllers_channel_in_counter) +  " 2");
        ch12.setValue(0);
        ch12.setNumber(11);
        ch12.setChannelType(0);
        channels.add(ch12);

        AnalogIn ch13 = new AnalogIn();
        ch13.setName(res.getString(R.string.controllers_channel_in_counter) +  " 2");
        ch13.setValue(0);
        ch13.setNumber(12);
        ch13.setChannelType(0);
        channels.add(ch13);

        return channels;
    }

    /**
     * Single-tap variant with contiguous numbers 0–7. Names carry no index because each kind has
     * at most one channel, except the two counters, which share a name.
     */
    private static ArrayList<Channel> buildLeakage100Channels() {

        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut ch = new AnalogOut();
        ch.setName(res.getString(R.string.controllers_channel_tap1));
        ch.setValue(0);
        ch.setNumber(0);
        ch.setChannelType(1);
        channels.add(ch);

        AnalogIn ch3 = new AnalogIn();
        ch3.setName(res.getString(R.string.controllers_channel_leakage1));
        ch3.setValue(0);
        ch3.setNumber(1);
        ch3.setChannelType(0);
        channels.add(ch3);

        AnalogIn ch4 = new AnalogIn();
        ch4.setName(res.getString(R.string.controllers_channel_leakage2));
        ch4.setValue(0);
        ch4.setNumber(2);
        ch4.setChannelType(0);
        channels.add(ch4);

        AnalogIn ch5 = new AnalogIn();
        ch5.setName(res.getString(R.string.controllers_channel_leakage_time_of_cur_position_tap));
        ch5.setValue(0);
        ch5.setNumber(3);
        ch5.setChannelType(0);
        channels.add(ch5);

        AnalogIn ch7 = new AnalogIn();
        ch7.setName(res.getString(R.string.controllers_channel_amperage));
        ch7.setValue(0);
        ch7.setNumber(4);
        ch7.setChannelType(0);
        channels.add(ch7);

        AnalogIn ch9 = new AnalogIn();
        ch9.setName(res.getString(R.string.controllers_channel_button));
        ch9.setValue(0);
        ch9.setNumber(5);
        ch9.setChannelType(0);
        channels.add(ch9);

        AnalogIn ch10 = new AnalogIn();
        ch10.setName(res.getString(R.string.controllers_channel_in_counter));
        ch10.setValue(0);
        ch10.setNumber(6);
        ch10.setChannelType(0);
        channels.add(ch10);

        AnalogIn ch12 = new AnalogIn();
        ch12.setName(res.getString(R.string.controllers_channel_in_counter));
        ch12.setValue(0);
        ch12.setNumber(7);
        ch12.setChannelType(0);
        channels.add(ch12);

        return channels;
    }

    /**
     * Tap 0, leakage 1, temperature 2.
     */
    private static ArrayList<Channel> buildLeakage101Channels() {

        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut ch = new AnalogOut();
        ch.setName(res.getString(R.string.controllers_channel_tap));
        ch.setValue(0);
        ch.setNumber(0);
        ch.setChannelType(1);
        channels.add(ch);

        AnalogIn ch3 = new AnalogIn();
        ch3.setName(res.getString(R.string.controllers_channel_leakage));
        ch3.setValue(0);
        ch3.setNumber(1);
        ch3.setChannelType(0);
        channels.add(ch3);

        AnalogIn ch4 = new AnalogIn();
        ch4.setName(res.getString(R.string.controllers_channel_temperature));
        // The temperature starts at -10000, not 0 as every other channel does. Anything that reads
        // the initial value must allow for this.
        ch4.setValue(-10000);
        ch4.setNumber(2);
        ch4.setChannelType(0);
        channels.add(ch4);

        return channels;
    }

    /**
     * Counter inputs are built in pairs, and each pair is added before the next is built. Overall
     * the list holds counters 0–7, then temperature 8, humidity 9 and pressure 10, in number
     * order. All eight counters share one name.
     */
    private static ArrayList<Channel> buildCounter120Channels() {

        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogIn ch = new AnalogIn();
        ch.setName(res.getString(R.string.controllers_channel_in_counter));
        ch.setValue(0);
        ch.setNumber(0);
        ch.setChannelType(0);

        AnalogIn ch2 = new AnalogIn();
        ch2.setName(res.getString(R.string.controllers_channel_in_counter));
        ch2.setValue(0);
        ch2.setNumber(1);
        ch2.setChannelType(0);
        channels.add(ch);
        channels.add(ch2);

        AnalogIn ch3 = new AnalogIn();
        ch3.setName(res.getString(R.string.controllers_channel_in_counter));
        ch3.setValue(0);
        ch3.setNumber(2);
        ch3.setChannelType(0);

        AnalogIn ch4 = new AnalogIn();
        ch4.setName(res.getString(R.string.controllers_channel_in_counter));
        ch4.setValue(0);
        ch4.setNumber(3);
        ch4.setChannelType(0);
        channels.add(ch3);
        channels.add(ch4);

        AnalogIn ch5 = new AnalogIn();
        ch5.setName(res.getString(R.string.controllers_channel_in_counter));
        ch5.setValue(0);
        ch5.setNumber(4);
        ch5.setChannelType(0);

        AnalogIn ch5_ = new AnalogIn();
        ch5_.setName(res.getString(R.string.controllers_channel_in_counter));
        ch5_.setValue(0);
        ch5_.setNumber(5);
        ch5_.setChannelType(0);
        channels.add(ch5);
        channels.add(ch5_);

        AnalogIn ch6 = new AnalogIn();
        ch6.setName(res.getString(R.string.controllers_channel_in_counter));
        ch6.setValue(0);
        ch6.setNumber(6);
        ch6.setChannelType(0);

        AnalogIn ch7 = new AnalogIn();
        ch7.setName(res.getString(R.string.controllers_channel_in_counter));
        ch7.setValue(0);
        ch7.setNumber(7);
        ch7.setChannelType(0);
        channels.add(ch6);
        channels.add(ch7);

        AnalogIn ch8 = new AnalogIn();
        ch8.setName(res.getString(R.string.controllers_channel_temperature));
        ch8.setValue(0);
        ch8.setNumber(8);
        ch8.setChannelType(0);
        channels.add(ch8);

        AnalogIn ch9 = new AnalogIn();
        ch9.setName(res.getString(R.string.controllers_channel_humidity));
        ch9.setValue(0);
        ch9.setNumber(9);
        ch9.setChannelType(0);
        channels.add(ch9);

        AnalogIn ch10 = new AnalogIn();
        ch10.setName(res.getString(R.string.controllers_channel_pressure));
        ch10.setValue(0);
        ch10.setNumber(10);
        ch10.setChannelType(0);
        channels.add(ch10);

        return channels;
    }

    /**
     * The output comes first with number 0, counters follow with numbers 2–5, and temperature is
     * added last with number 1. The list order therefore differs from the number order.
     */
    private static ArrayList<Channel> buildCounter110Channels() {

        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        // This resource string is passed to buildOutDiscreteChannel as the name suffix for the
        // output.
        String suffixNameChannelOut = res.getString(R.string.controllers_channel_out);
        channels.add(buildOutDiscreteChannel(0, suffixNameChannelOut));

        AnalogIn ch1_ = new AnalogIn();
        ch1_.setName(res.getString(R.string.controllers_channel_in_counter));
        ch1_.setValue(0);
        ch1_.setNumber(2);
        ch1_.setChannelType(0);

        AnalogIn ch2 = new AnalogIn();
        ch2.setName(res.getString(R.string.controllers_channel_in_counter));
        ch2.setValue(0);
        ch2.setNumber(3);
        ch2.setChannelType(0);
        channels.add(ch1_);
        channels.add(ch2);

        AnalogIn ch3 = new AnalogIn();
        ch3.setName(res.getString(R.string.controllers_channel_in_counter));
        ch3.setValue(0);
        ch3.setNumber(4);
        ch3.setChannelType(0);

        AnalogIn ch4 = new AnalogIn();
        ch4.setName(res.getString(R.string.controllers_channel_in_counter));
        ch4.setValue(0);
        ch4.setNumber(5);
        ch4.setChannelType(0);
        channels.add(ch3);
        channels.add(ch4);

        AnalogIn ch5 = new AnalogIn();
        ch5.setName(res.getString(R.string.controllers_channel_temperature));
        ch5.setValue(0);
        ch5.setNumber(1);
        ch5.setChannelType(0);
        channels.add(ch5);

        return channels;
    }

    //region Gate IR 1M
    private static ArrayList<Channel> buildGateIr1mChannels(){

        ArrayList<Channel> channells = new ArrayList<>();

        ArrayList<Channel> modelChannels = buildModelChannels_GateIr1M();
        channells.addAll(modelChannels);

        ArrayList<Channel> uiChannels = buildUiChannels_GateIr1M();
        channells.addAll(uiChannels);

        return channells;
    }

    private static ArrayList<Channel> buildUiChannels_GateIr1M(){

        ArrayList<Channel> uiChannels = new ArrayList<>();

        // Both bounds are inclusive. If FIRST were greater than LAST, no IR output channels would
        // be produced.
        for(int channelNumber = GateIr1mHelper.CHANNEL_NUMBER_IR_OUT_FIRST;
                            channelNumber <= GateIr1mHelper.CHANNEL_NUMBER_IR_OUT_LAST;
                            channelNumber++){

            // The empty suffix leaves the IR channel names without any added text.
            Channel uiChannelIrOut = buildOutImpulseChannel(channelNumber,"");
            uiChannels.add(uiChannelIrOut);
        }

        // The IR inputs follow all IR outputs and use the same inclusive range rule.
        for(int channelNumber = GateIr1mHelper.CHANNEL_NUMBER_IR_IN_FIRST;
                            channelNumber <= GateIr1mHelper.CHANNEL_NUMBER_IR_IN_LAST;
                            channelNumber++){

            Channel uiChannelIrIn = buildInImpulseChannel(channelNumber,"");
            uiChannels.add(uiChannelIrIn);
        }

        return uiChannels;

    }

    //endregion

    //region Gate IR 1M + RF

    private static ArrayList<Channel> buildGateRfIr1mChannels(){

        ArrayList<Channel> channells = new ArrayList<>();

        ArrayList<Channel> modelChannels = buildModelChannels_GateRfIr1M();
        channells.addAll(modelChannels);

        ArrayList<Channel> uiChannels = buildUiChannels_GateRfIr1M();
        channells.addAll(uiChannels);

        return channells;
    }

}
