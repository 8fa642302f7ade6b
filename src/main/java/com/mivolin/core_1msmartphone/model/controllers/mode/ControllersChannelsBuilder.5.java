package com.mivolin.core_1msmartphone.model.controllers.mode;

import android.content.res.Resources;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.AnalogIn;
import com.mivolin.core_1msmartphone.model.channels.AnalogOut;
import com.mivolin.core_1msmartphone.model.channels.Channel;

import java.util.ArrayList;

/**
 * Builds the default channel lists for each controller model. Every call creates new Channel
 * objects and a new list, so callers never share instances. Channel names are read from string
 * resources at build time, in the locale current at that moment.
 */
public class ControllersChannelsBuilder {

    /*
     * отдельные каналы (вход, выход и тд)
     * */
    private static Channel buildChannelKS621Sensor2(){
        // KS621 sensors follow the two energy words, so sensor 2 is number 8, with sensor 3 at 9
        // just after it.
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.sensor) + " 2");
        input.setValue(0);
        input.setNumber(8);
        input.setChannelType(0);
        return input;
    }
    private static Channel buildChannelKS621Sensor3(){
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.sensor) + " 3");
        input.setValue(0);
        input.setNumber(9);
        input.setChannelType(0);
        return input;
    }

    /**
     * The energy total is carried by two channels with the same kWh label. Only the number tells
     * them apart: the small word is 5 and the big word is 6.
     */
    private static Channel buildChannelSP10TotalPowerSmallWord(){
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        input.setValue(0);
        input.setNumber(5);
        input.setChannelType(0);
        return input;
    }
    private static Channel buildChannelSP10TotalPowerBigWord(){
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        input.setValue(0);
        input.setNumber(6);
        input.setChannelType(0);
        return input;
    }

    /**
     * Uses the same numbers as the SP10 pair: 5 for the small word, 6 for the big word.
     */
    private static Channel buildChannelDigooNXSP202TotalPowerSmallWord(){
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        input.setValue(0);
        input.setNumber(5);
        input.setChannelType(0);
        return input;
    }
    private static Channel buildChannelDigooNXSP202TotalPowerBigWord(){
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        input.setValue(0);
        input.setNumber(6);
        input.setChannelType(0);
        return input;
    }

    /**
     * DE2 keeps the 5/6 split for the energy words. Its sensors continue from 7.
     */
    private static Channel buildChannelDE2TotalPowerSmallWord(){
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        input.setValue(0);
        input.setNumber(5);
        input.setChannelType(0);
        return input;
    }
    private static Channel buildChannelDE2TotalPowerBigWord(){
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        input.setValue(0);
        input.setNumber(6);
        input.setChannelType(0);
        return input;
    }
    /**
     * DE2 sensors take numbers 7 to 9, directly after the big energy word at 6. The " 1" to " 3"
     * suffix keeps their names distinct because they share one label.
     */
    private static Channel buildChannelDE2Sensor1(){
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.sensor) + " 1");
        input.setValue(0);
        input.setNumber(7);
        input.setChannelType(0);
        return input;
    }
    private static Channel buildChannelDE2Sensor2(){
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.sensor) + " 2");
        input.setValue(0);
        input.setNumber(8);
        input.setChannelType(0);
        return input;
    }
    private static Channel buildChannelDE2Sensor3(){
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.sensor) + " 3");
        input.setValue(0);
        input.setNumber(9);
        input.setChannelType(0);
        return input;
    }

    /**
     * Sonoff300 sensors are numbered 2 to 4 because the relay holds 0 and the button holds 1.
     * Unlike the other single-channel builders, these three are public.
     */
    public static Channel buildChannelRelaySonoff300Sensor1(){
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.sensor) + " 1");
        input.setValue(0);
        input.setNumber(2);
        input.setChannelType(0);
        return input;
    }
    public static Channel buildChannelRelaySonoff300Sensor2(){
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.sensor) + " 2");
        input.setValue(0);
        input.setNumber(3);
        input.setChannelType(0);
        return input;
    }
    public static Channel buildChannelRelaySonoff300Sensor3(){
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.sensor) + " 3");
        input.setValue(0);
        input.setNumber(4);
        input.setChannelType(0);
        return input;
    }

    /*
     * списки каналов
     * */


    private static ArrayList<Channel> buildRelaySonoff300Channels(){
        // Layout is relay out 0, button 1, then sensors 2, 3 and 4.
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();
        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
        output.setValue(0);
        output.setNumber(0);
        // This relay output uses type 1. Gateway and barrier relays use 5, so changing the type
        // changes how the output is classed.
        output.setChannelType(1);

        AnalogIn input = new AnalogIn();
        input.setName(resources.getString(R.string.controllers_channel_button));
        input.setValue(0);
        input.setNumber(1);
        input.setChannelType(0);

        Channel input1 = buildChannelRelaySonoff300Sensor1();
        Channel input2 = buildChannelRelaySonoff300Sensor2();
        Channel input3 = buildChannelRelaySonoff300Sensor3();

        // Channels are added in number order, so a channel's index in the list equals its number.
        // This holds for every list built here.
        channels.add(output);
        channels.add(input);
        channels.add(input1);
        channels.add(input2);
        channels.add(input3);

        return channels;
    }

    /**
     * Single-relay barrier: output 0, then the opened sensor at 1 and the closed sensor at 2.
     */
    private static ArrayList<Channel> buildBarrier100Channels(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();
        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
        output.setValue(0);
        output.setNumber(0);
        // Barrier and gateway relay outputs use type 5, not the type 1 used by the Sonoff-style
        // relays.
        output.setChannelType(5);

        AnalogIn input1 = new AnalogIn();
        input1.setName(resources.getString(R.string.sensor_opened_title));
        input1.setValue(0);
        input1.setNumber(1);
        input1.setChannelType(0);

        AnalogIn input2 = new AnalogIn();
        input2.setName(resources.getString(R.string.sensor_closed_title));
        input2.setValue(0);
        input2.setNumber(2);
        input2.setChannelType(0);

        channels.add(output);
        channels.add(input1);
        channels.add(input2);

        return channels;
    }
    /**
     * Three outputs come first (relay 0, LED strips 1 and 2), so the opened and closed sensors
     * shift to 3 and 4.
     */
    private static ArrayList<Channel> buildBarrier120Channels(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();
        AnalogOut output = new AnalogOut();
        // The " 1" suffix is added here but not in the single-relay builders, because this model
        // has more than one output.
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        output.setValue(0);
        output.setNumber(0);
        output.setChannelType(5);

        AnalogOut output2 = new AnalogOut();
        // LED strip outputs use type 1, while the relay in the same list uses type 5.
        output2.setName(resources.getString(R.string.default_channelName_led_strip) + " 1");
        output2.setValue(0);
        output2.setNumber(1);
        output2.setChannelType(1);

        AnalogOut output3 = new AnalogOut();
        output3.setName(resources.getString(R.string.default_channelName_led_strip) + " 2");
        output3.setValue(0);
        output3.setNumber(2);
        output3.setChannelType(1);

        AnalogIn input1 = new AnalogIn();
        input1.setName(resources.getString(R.string.sensor_opened_title));
        input1.setValue(0);
        input1.setNumber(3);
        input1.setChannelType(0);

        AnalogIn input2 = new AnalogIn();
        input2.setName(resources.getString(R.string.sensor_closed_title));
        input2.setValue(0);
        input2.setNumber(4);
        input2.setChannelType(0);

        channels.add(output);
        channels.add(output2);
        channels.add(output3);
        channels.add(input1);
        channels.add(input2);

        return channels;
    }

    /**
     * Same layout and types as buildBarrier100Channels: output 0 of type 5, opened 1, closed 2.
     */
    private static ArrayList<Channel> buildGateway100Channels(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
        output.setValue(0);
        output.setNumber(0);
        output.setChannelType(5);

        AnalogIn input1 = new AnalogIn();
        input1.setName(resources.getString(R.string.sensor_opened_title));
        input1.setValue(0);
        input1.setNumber(1);
        input1.setChannelType(0);

        AnalogIn input2 = new AnalogIn();
        input2.setName(resources.getString(R.string.sensor_closed_title));
        input2.setValue(0);
        input2.setNumber(2);
        input2.setChannelType(0);

        channels.add(output);
        channels.add(input1);
        channels.add(input2);

        return channels;
    }
    /**
     * Two relays take 0 and 1, so the opened and closed sensors move to 2 and 3.
     */
    private static ArrayList<Channel> buildGateway110Channels(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();
        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        output.setValue(0);
        output.setNumber(0);
        output.setChannelType(5);

        AnalogOut output2 = new AnalogOut();
        output2.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        output2.setValue(0);
        output2.setNumber(1);
        output2.setChannelType(5);

        AnalogIn input1 = new AnalogIn();
        input1.setName(resources.getString(R.string.sensor_opened_title));
        input1.setValue(0);
        input1.setNumber(2);
        input1.setChannelType(0);

        AnalogIn input2 = new AnalogIn();
        input2.setName(resources.getString(R.string.sensor_closed_title));
        input2.setValue(0);
        input2.setNumber(3);
        input2.setChannelType(0);

        channels.add(output);
        channels.add(output2);
        channels.add(input1);
        channels.add(input2);

        return channels;
    }
    /**
     * Three relays take 0 to 2, and the sensors sit at 3 and 4.
     */
    private static ArrayList<Channel> buildGateway120Channels(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();
        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        output.setValue(0);
        output.setNumber(0);
        output.setChannelType(5);

        AnalogOut output2 = new AnalogOut();
        output2.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        output2.setValue(0);
        output2.setNumber(1);
        output2.setChannelType(5);

        AnalogOut output3 = new AnalogOut();
        output3.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 3");
        output3.setValue(0);
        output3.setNumber(2);
        output3.setChannelType(5);

        AnalogIn input1 = new AnalogIn();
        input1.setName(resources.getString(R.string.sensor_opened_title));
        input1.setValue(0);
        input1.setNumber(3);
        input1.setChannelType(0);

        AnalogIn input2 = new AnalogIn();
        input2.setName(resources.getString(R.string.sensor_closed_title));
        input2.setValue(0);
        input2.setNumber(4);
        input2.setChannelType(0);

        channels.add(output);
        channels.add(output2);
        channels.add(output3);
        channels.add(input1);
        channels.add(input2);

        return channels;
    }
    /**
     * Four relays take 0 to 3, and the sensors sit at 4 and 5. With n relays, opened is n and
     * closed is n + 1.
     */
    private static ArrayList<Channel> buildGateway140Channels(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();
        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        output.setValue(0);
        output.setNumber(0);
        output.setChannelType(5);

        AnalogOut output2 = new AnalogOut();
        output2.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        output2.setValue(0);
        output2.setNumber(1);
        output2.setChannelType(5);

        AnalogOut output3 = new AnalogOut();
        output3.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 3");
        output3.setValue(0);
        output3.setNumber(2);
        output3.setChannelType(5);

        AnalogOut output4 = new AnalogOut();
        output4.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 4");
        output4.setValue(0);
        output4.setNumber(3);
        output4.setChannelType(5);

        AnalogIn input1 = new AnalogIn();
        input1.setName(resources.getString(R.string.sensor_opened_title));
        input1.setValue(0);
        input1.setNumber(4);
        input1.setChannelType(0);

        AnalogIn input2 = new AnalogIn();
        input2.setName(resources.getString(R.string.sensor_closed_title));
        input2.setValue(0);
        input2.setNumber(5);
        input2.setChannelType(0);

        channels.add(output);
        channels.add(output2);
        channels.add(output3);
        channels.add(output4);
        channels.add(input1);
        channels.add(input2);

        return channels;
    }

    /**
     * Layout is relay 0, button 1, temperature 2 and humidity 3.
     */
    private static ArrayList<Channel> buildRelaySonoffTouchChannels(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();
        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
        output.setValue(0);
        output.setNumber(0);
        output.setChannelType(1);

        AnalogIn input1 = new AnalogIn();
        input1.setName(resources.getString(R.string.controllers_channel_button));
        input1.setValue(0);
        input1.setNumber(1);
        input1.setChannelType(0);

        AnalogIn input2 = new AnalogIn();
        // This line fetches Resources through AppCore again instead of using the local variable.
        // The resulting string is the same.
        input2.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature));
        input2.setValue(0);
        input2.setNumber(2);
        input2.setChannelType(0);

        AnalogIn input3 = new AnalogIn();
        input3.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_humidity));
        input3.setValue(0);
        input3.setNumber(3);
        input3.setChannelType(0);

        channels.add(output);
        channels.add(input1);
        channels.add(input2);
        channels.add(input3);

        return channels;
    }
    /**
     * Layout is relay 0, button 1, power 2, voltage 3 and amperage 4, followed by the energy words
     * and three sensors. That makes ten channels.
     */
    private static ArrayList<Channel> buildRelaySonoffPowerChannels(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
        output.setValue(0);
        output.setNumber(0);
        output.setChannelType(1);

        AnalogIn input1 = new AnalogIn();
        input1.setName(resources.getString(R.string.controllers_channel_button));
        input1.setValue(0);
        input1.setNumber(1);
        input1.setChannelType(0);

        AnalogIn input2 = new AnalogIn();
        input2.setName(resources.getString(R.string.controllers_channel_power));
        input2.setValue(0);
        input2.setNumber(2);
        input2.setChannelType(0);

        AnalogIn input3 = new AnalogIn();
        input3.setName(resources.getString(R.string.controllers_channel_voltage));
        input3.setValue(0);
        input3.setNumber(3);
        input3.setChannelType(0);

        AnalogIn input4 = new AnalogIn();
        input4.setName(resources.getString(R.string.controllers_channel_amperage));
        input4.setValue(0);
        input4.setNumber(4);
        input4.setChannelType(0);

        // The small energy word is added before the big one. Their list positions, 5 and 6, only
        // match their numbers if the helpers number them that way.
        Channel sum_energy_today = buildChannelRelaySonoffPowerTotalPowerSmallWord();
        Channel sum_energy_today2 = buildChannelRelaySonoffPowerTotalPowerBigWord();

        Channel input5 = buildChannelRelaySonoffPowerSensor1();
        Channel input6 = buildChannelRelaySonoffPowerSensor2();
        Channel input7 = buildChannelRelaySonoffPowerSensor3();

        channels.add(output);
        channels.add(input1);
        channels.add(input2);
        channels.add(input3);
        channels.add(input4);
        channels.add(sum_energy_today);
        channels.add(sum_energy_today2);
        channels.add(input5);
        channels.add(input6);
        channels.add(input7);

        return channels;
    }

    /**
     * Has the same ten-channel layout as buildRelaySonoffPowerChannels, built with its own
     * single-channel helpers.
     */
    private static ArrayList<Channel> buildSocket100_1MChannels(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
        output.setValue(0);
        output.setNumber(0);
        output.setChannelType(1);

        AnalogIn input1 = new AnalogIn();
        input1.setName(resources.getString(R.string.controllers_channel_button));
        input1.setValue(0);
        input1.setNumber(1);
        input1.setChannelType(0);

        AnalogIn input2 = new AnalogIn();
        input2.setName(resources.getString(R.string.controllers_channel_power));
        input2.setValue(0);
        input2.setNumber(2);
        input2.setChannelType(0);

        AnalogIn input3 = new AnalogIn();
        input3.setName(resources.getString(R.string.controllers_channel_voltage));
        input3.setValue(0);
        input3.setNumber(3);
        input3.setChannelType(0);

        AnalogIn input4 = new AnalogIn();
        input4.setName(resources.getString(R.string.controllers_channel_amperage));
        input4.setValue(0);
        input4.setNumber(4);
        input4.setChannelType(0);

        Channel sum_energy_today = buildChannelSocket100_1MTotalPowerSmallWord();
        Channel sum_energy_today2 = buildChannelSocket100_1MTotalPowerBigWord();

        Channel input5 = buildChannelSocket100_1MSensor1();
        Channel input6 = buildChannelSocket100_1MSensor2();
        Channel input7 = buildChannelSocket100_1MSensor3();

        channels.add(output);
        channels.add(input1);
        channels.add(input2);
        channels.add(input3);
        channels.add(input4);
        channels.add(sum_energy_today);
        channels.add(sum_energy_today2);
        channels.add(input5);
        channels.add(input6);
        channels.add(input7);

        return channels;
    }
    /**
     * Has the same ten-channel layout as the power relays. Sensor 2 and sensor 3 come out as 8 and
     * 9, which matches list positions 8 and 9.
     */
    private static ArrayList<Channel> buildKS621Channels(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();


        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
        output.setValue(0);
        output.setNumber(0);
        output.setChannelType(1);

        AnalogIn input1 = new AnalogIn();
        input1.setName(resources.getString(R.string.controllers_channel_button));
        input1.setValue(0);
        input1.setNumber(1);
        input1.setChannelType(0);

        AnalogIn input2 = new AnalogIn();
        input2.setName(resources.getString(R.string.controllers_channel_power));
        input2.setValue(0);
        input2.setNumber(2);
        input2.setChannelType(0);

        AnalogIn input3 = new AnalogIn();
        input3.setName(resources.getString(R.string.controllers_channel_voltage));
        input3.setValue(0);
        input3.setNumber(3);
        input3.setChannelType(0);

        AnalogIn input4 = new AnalogIn();
        input4.setName(resources.getString(R.string.controllers_channel_amperage));
        input4.setValue(0);
        input4.setNumber(4);
        input4.setChannelType(0);

        // Small word first, then big word, so they fill positions 5 and 6 between amperage at 4
        // and sensor 1.
        Channel sum_energy_today = buildChannelKS621TotalPowerSmallWord();
        Channel sum_energy_today2 = buildChannelKS621TotalPowerBigWord();

        Channel input5 = buildChannelKS621Sensor1();
        Channel input6 = buildChannelKS621Sensor2();
        Channel input7 = buildChannelKS621Sensor3();

        channels.add(output);
        channels.add(input1);
        channels.add(input2);
        channels.add(input3);
        channels.add(input4);
        channels.add(sum_energy_today);
        channels.add(sum_energy_today2);
        channels.add(input5);
        channels.add(input6);
        channels.add(input7);

        return channels;
    }
}
