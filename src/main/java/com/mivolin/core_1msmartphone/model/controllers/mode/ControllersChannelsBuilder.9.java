package com.mivolin.core_1msmartphone.model.controllers.mode;

import android.content.res.Resources;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.AnalogIn;
import com.mivolin.core_1msmartphone.model.channels.AnalogOut;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GosundP1Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay16BHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay16BRFHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay16RHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay32RHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay4BHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay8BHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay8BIRHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay8RHelper;

import java.util.ArrayList;

/**
 * Static builders for the default channel list of each controller model. Every builder returns a
 * new ArrayList. Outputs are AnalogOut with channel type 1 and value 0. Inputs are AnalogIn with
 * channel type 0. All names come from string resources or helper classes, so AppCore.getContext()
 * must return a context before any builder runs.
 */
public class ControllersChannelsBuilder {

    /**
     * Relay 4B
     * @return list of channels
     */

    private static ArrayList<Channel> buildRelay4BChannels(){
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        // Outputs are numbered from 0 and start at value 0. The names join the resource string and
        // the position with a space, e.g. number 0 gets the base name plus " 1".
        AnalogOut channel0 = new AnalogOut();
        channel0.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        channel0.setValue(0);
        channel0.setNumber(0);
        channel0.setChannelType(1);
        AnalogOut channel1 = new AnalogOut();
        channel1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        channel1.setValue(0);
        channel1.setNumber(1);
        channel1.setChannelType(1);
        AnalogOut channel2 = new AnalogOut();
        channel2.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 3");
        channel2.setValue(0);
        channel2.setNumber(2);
        channel2.setChannelType(1);
        AnalogOut channel3 = new AnalogOut();
        channel3.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 4");
        channel3.setValue(0);
        channel3.setNumber(3);
        channel3.setChannelType(1);

        // Inputs continue numbering right after the outputs, at 4 through 8. Each name comes from
        // Relay4BHelper for that number. Every helper-named input in the relay builders starts at
        // -10000.
        AnalogIn channel4 = new AnalogIn();
        channel4.setName(Relay4BHelper.getDefaultChannelName(4));
        channel4.setValue(-10000);
        channel4.setNumber(4);
        channel4.setChannelType(0);
        AnalogIn channel5 = new AnalogIn();
        channel5.setName(Relay4BHelper.getDefaultChannelName(5));
        channel5.setValue(-10000);
        channel5.setNumber(5);
        channel5.setChannelType(0);
        AnalogIn channel6 = new AnalogIn();
        channel6.setName(Relay4BHelper.getDefaultChannelName(6));
        channel6.setValue(-10000);
        channel6.setNumber(6);
        channel6.setChannelType(0);
        AnalogIn channel7 = new AnalogIn();
        channel7.setName(Relay4BHelper.getDefaultChannelName(7));
        channel7.setValue(-10000);
        channel7.setNumber(7);
        channel7.setChannelType(0);
        AnalogIn channel8 = new AnalogIn();
        channel8.setName(Relay4BHelper.getDefaultChannelName(8));
        channel8.setValue(-10000);
        channel8.setNumber(8);
        channel8.setChannelType(0);

        // Adding in this order keeps list index equal to channel number for this model: index 4 is
        // input 4.
        channels.add(channel0);
        channels.add(channel1);
        channels.add(channel2);
        channels.add(channel3);
        channels.add(channel4);
        channels.add(channel5);
        channels.add(channel6);
        channels.add(channel7);
        channels.add(channel8);

        return channels;
    }

    /**
     * Relay 8B
     * @return list of channels
     */

    private static ArrayList<Channel> buildRelay8BChannels(){
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        for (int i = 0; i < 8; i ++) {
            AnalogOut channel = new AnalogOut();
            // Concatenating the int adds no space, so i = 0 yields the base name directly followed
            // by "1". The hand-built channels elsewhere use " 1".
            channel.setName(res.getString(R.string.controllers_relay_out_default_channelName) + (i + 1));
            channel.setValue(0);
            channel.setNumber(i + 0);
            channel.setChannelType(1);
            channels.add(channel);
        }

        // Inputs take numbers 8 to 12, directly after outputs 0 to 7. Each is named by
        // Relay8BHelper for its number.
        AnalogIn channel8 = new AnalogIn();
        channel8.setName(Relay8BHelper.getDefaultChannelName(8));
        channel8.setValue(-10000);
        channel8.setNumber(8);
        channel8.setChannelType(0);
        AnalogIn channel9 = new AnalogIn();
        channel9.setName(Relay8BHelper.getDefaultChannelName(9));
        channel9.setValue(-10000);
        channel9.setNumber(9);
        channel9.setChannelType(0);
        AnalogIn channel10 = new AnalogIn();
        channel10.setName(Relay8BHelper.getDefaultChannelName(10));
        channel10.setValue(-10000);
        channel10.setNumber(10);
        channel10.setChannelType(0);
        AnalogIn channel11 = new AnalogIn();
        channel11.setName(Relay8BHelper.getDefaultChannelName(11));
        channel11.setValue(-10000);
        channel11.setNumber(11);
        channel11.setChannelType(0);
        AnalogIn channel12 = new AnalogIn();
        channel12.setName(Relay8BHelper.getDefaultChannelName(12));
        channel12.setValue(-10000);
        channel12.setNumber(12);
        channel12.setChannelType(0);

        channels.add(channel8);
        channels.add(channel9);
        channels.add(channel10);
        channels.add(channel11);
        channels.add(channel12);

        return channels;
    }

    /**
     * Relay 16B
     * @return list of channels
     */

    private static ArrayList<Channel> buildRelay16BChannels(){
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        // Sixteen outputs numbered 0 to 15. The names are the base string plus 1 to 16, with no
        // space.
        for (int i = 0; i < 16; i ++) {
            AnalogOut channel = new AnalogOut();
            channel.setName(res.getString(R.string.controllers_relay_out_default_channelName) + (i + 1));
            channel.setValue(0);
            channel.setNumber(i + 0);
            channel.setChannelType(1);
            channels.add(channel);
        }

        // Inputs take numbers 16 to 20, directly after the outputs.
        AnalogIn channel16 = new AnalogIn();
        channel16.setName(Relay16BHelper.getDefaultChannelName(16));
        channel16.setValue(-10000);
        channel16.setNumber(16);
        channel16.setChannelType(0);
        AnalogIn channel17 = new AnalogIn();
        channel17.setName(Relay16BHelper.getDefaultChannelName(17));
        channel17.setValue(-10000);
        channel17.setNumber(17);
        channel17.setChannelType(0);
        AnalogIn channel18 = new AnalogIn();
        channel18.setName(Relay16BHelper.getDefaultChannelName(18));
        channel18.setValue(-10000);
        channel18.setNumber(18);
        channel18.setChannelType(0);
        AnalogIn channel19 = new AnalogIn();
        channel19.setName(Relay16BHelper.getDefaultChannelName(19));
        channel19.setValue(-10000);
        channel19.setNumber(19);
        channel19.setChannelType(0);
        AnalogIn channel20 = new AnalogIn();
        channel20.setName(Relay16BHelper.getDefaultChannelName(20));
        channel20.setValue(-10000);
        channel20.setNumber(20);
        channel20.setChannelType(0);

        channels.add(channel16);
        channels.add(channel17);
        channels.add(channel18);
        channels.add(channel19);
        channels.add(channel20);

        return channels;
    }

    /**
     * Relay 8B-IR
     * @return list of channels
     */

    private static ArrayList<Channel> buildRelay8BIRChannels(){
        // In this builder, list position and channel number differ. The first output sits at index
        // 0 with number 1, and number 0 belongs to the tenth entry. Anything looking up these
        // channels has to go by getNumber(), not by index.
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        for (int i = 0; i < 8; i ++) {
            AnalogOut channel = new AnalogOut();
            channel.setName(res.getString(R.string.controllers_relay_out_default_channelName) + (i + 1));
            channel.setValue(0);
            // Outputs here are numbered 1 to 8, not 0 to 7 as in the other relay builders. This
            // leaves number 0 free for the input added below.
            channel.setNumber(i + 1);
            channel.setChannelType(1);
            channels.add(channel);
        }

        AnalogIn channel9 = new AnalogIn();
        channel9.setName(Relay8BIRHelper.getDefaultChannelName(9));
        channel9.setValue(-10000);
        channel9.setNumber(9);
        channel9.setChannelType(0);
        channels.add(channel9);
        // Takes number 0, although it is added after number 9. Its name comes from a generic
        // resource, not Relay8BIRHelper, and it starts at 0 rather than -10000.
        AnalogIn channel10 = new AnalogIn();
        channel10.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_1));
        channel10.setValue(0);
        channel10.setNumber(0);
        channel10.setChannelType(0);
        channels.add(channel10);

        // The range is inclusive at both ends, so LAST itself gets a channel. If FIRST were
        // greater than LAST, no impulse channels would be added. Names are left empty here.
        for (int i = Relay8BIRHelper.CHANNEL_NUMBER_IR_FIRST; i <= Relay8BIRHelper.CHANNEL_NUMBER_IR_LAST; i ++){
            channels.add(buildInImpulseChannel(i, ""));
        }

        return channels;
    }

    /**
     * Relay 16B-RF
     * @return list of channels
     */

    private static ArrayList<Channel> buildRelay16BRFChannels(){
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        // Sixteen outputs numbered 0 to 15, the same layout as Relay 16B.
        for (int i = 0; i < 16; i ++) {
            AnalogOut channel = new AnalogOut();
            channel.setName(res.getString(R.string.controllers_relay_out_default_channelName) + (i + 1));
            channel.setValue(0);
            channel.setNumber(i + 0);
            channel.setChannelType(1);
            channels.add(channel);
        }

        // Number 16 follows the outputs and is named by Relay16BRFHelper.
        AnalogIn channel16 = new AnalogIn();
        channel16.setName(Relay16BRFHelper.getDefaultChannelName(16));
        channel16.setValue(-10000);
        channel16.setNumber(16);
        channel16.setChannelType(0);
        channels.add(channel16);
        // Channels 17 and 18 are built before 16 is added but appended after it, so the list stays
        // in number order 16, 17, 18. Both start at 0, unlike 16.
        AnalogIn channel17 = new AnalogIn();
        channel17.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_1));
        channel17.setValue(0);
        channel17.setNumber(17);
        channel17.setChannelType(0);
        AnalogIn channel18 = new AnalogIn();
        channel18.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_2));
        channel18.setValue(0);
        channel18.setNumber(18);
        channel18.setChannelType(0);
        channels.add(channel17);
        channels.add(channel18);

        // RF channels use buildOutImpulseChannel, while the IR builder uses buildInImpulseChannel.
        // The range is inclusive, and names are left empty.
        for (int i = Relay16BRFHelper.CHANNEL_NUMBER_RF_FIRST; i <= Relay16BRFHelper.CHANNEL_NUMBER_RF_LAST; i ++){
            channels.add(buildOutImpulseChannel(i, ""));
        }

        return channels;
    }

    /**
     * Relay 32R
     * @return list of channels
     */

    private static ArrayList<Channel> buildRelay32RChannels(){
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        // Thirty-two outputs numbered 0 to 31.
        for (int i = 0; i < 32; i ++) {
            AnalogOut channel = new AnalogOut();
            channel.setName(res.getString(R.string.controllers_relay_out_default_channelName) + (i + 1));
            channel.setValue(0);
            channel.setNumber(i + 0);
            channel.setChannelType(1);
            channels.add(channel);
        }

        // The single input takes number 32, the count of outputs, so index and number still match.
        AnalogIn channel32 = new AnalogIn();
        channel32.setName(Relay32RHelper.getDefaultChannelName(32));
        channel32.setValue(-10000);
        channel32.setNumber(32);
        channel32.setChannelType(0);

        channels.add(channel32);

        return channels;
    }

    /**
     * Relay 16R
     * @return list of channels
     */

    private static ArrayList<Channel> buildRelay16RChannels(){
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        for (int i = 0; i < 16; i ++) {
            AnalogOut channel = new AnalogOut();
            channel.setName(res.getString(R.string.controllers_relay_out_default_channelName) + (i + 1));
            channel.setValue(0);
            channel.setNumber(i + 0);
            channel.setChannelType(1);
            channels.add(channel);
        }

        // The single input takes number 16, right after outputs 0 to 15.
        AnalogIn channel16 = new AnalogIn();
        channel16.setName(Relay16RHelper.getDefaultChannelName(16));
        channel16.setValue(-10000);
        channel16.setNumber(16);
        channel16.setChannelType(0);

        channels.add(channel16);

        return channels;
    }

    /**
     * Relay 8R
     * @return list of channels
     */

    private static ArrayList<Channel> buildRelay8RChannels(){
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        for (int i = 0; i < 8; i ++) {
            AnalogOut channel = new AnalogOut();
            channel.setName(res.getString(R.string.controllers_relay_out_default_channelName) + (i + 1));
            channel.setValue(0);
            channel.setNumber(i + 0);
            channel.setChannelType(1);
            channels.add(channel);
        }

        // The single input takes number 8, right after outputs 0 to 7.
        AnalogIn channel8 = new AnalogIn();
        channel8.setName(Relay8RHelper.getDefaultChannelName(8));
        channel8.setValue(-10000);
        channel8.setNumber(8);
        channel8.setChannelType(0);

        channels.add(channel8);

        return channels;
    }

    /**
     * Gosund P1
     * @return list of channels
     */

    private static ArrayList<Channel> buildChannels_GosundP1(){
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut channel0 = new AnalogOut();
        channel0.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        channel0.setValue(0);
        channel0.setNumber(0);
        channel0.setChannelType(1);
        AnalogOut channel1 = new AnalogOut();
        channel1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        channel1.setValue(0);
        channel1.setNumber(1);
        channel1.setChannelType(1);
        AnalogOut channel2 = new AnalogOut();
        channel2.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 3");
        channel2.setValue(0);
        channel2.setNumber(2);
        channel2.setChannelType(1);
        AnalogOut channel3 = new AnalogOut();
        channel3.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 4");
        channel3.setValue(0);
        channel3.setNumber(3);
        channel3.setChannelType(1);

        channels.add(channel0);
        channels.add(channel1);
        channels.add(channel2);
        channels.add(channel3);

        // The energy monitor channels come after the four outputs. Their count and numbers depend
        // on the helpers returned by the GosundP1Helper instance, so the list length is not fixed
        // here.
        channels.addAll(buildChannelsOfEnergyMonitors(GosundP1Helper.getInstance().getEnergyMonitorHelpers()));

        return channels;
    }

    /**
     * Smart Strip 5ch
     * @return list of channels
     */

    private static ArrayList<Channel> buildSmartStrip5ChChannels(){
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut channel0 = new AnalogOut();
        channel0.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        channel0.setValue(0);
        channel0.setNumber(0);
        channel0.setChannelType(1);
        AnalogOut channel1 = new AnalogOut();
        channel1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        channel1.setValue(0);
        channel1.setNumber(1);
        channel1.setChannelType(1);
        AnalogOut channel2 = new AnalogOut();
        channel2.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 3");
        channel2.setValue(0);
        channel2.setNumber(2);
        channel2.setChannelType(1);
        AnalogOut channel3 = new AnalogOut();
        channel3.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 4");
        channel3.setValue(0);
        channel3.setNumber(3);
        channel3.setChannelType(1);
        AnalogOut channel4 = new AnalogOut();
        channel4.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 5");
        channel4.setValue(0);
        channel4.setNumber(4);
        channel4.setChannelType(1);

        // The temperature input starts at 0, not at the -10000 used for helper-named relay inputs.
        AnalogIn channel5 = new AnalogIn();
        channel5.setName(res.getString(R.string.controllers_channel_temperature));
        channel5.setValue(0);
        channel5.setNumber(5);
        // Number 5 directly follows outputs 0 to 4.
        channel5.setChannelType(0);

        channels.add(channel0);
        channels.add(channel1);
        channels.add(channel2);
        channels.add(channel3);
        channels.add(channel4);
        channels.add(channel5);

        return channels;
    }

    /**
     * Lighter 200
     * @return list of channels
     */

    private static ArrayList<Channel> buildLighter200_1mChannels(){
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut channel0 = new AnalogOut();
        channel0.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        channel0.setValue(0);
        channel0.setNumber(0);
        channel0.setChannelType(1);
        AnalogOut channel1 = new AnalogOut();
        channel1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        channel1.setValue(0);
        channel1.setNumber(1);
        channel1.setChannelType(1);

        // The button channel comes from a model-specific builder and is appended after the two
        // outputs.
        Channel channel2 = buildChannelButton_Lighter200();

        channels.add(channel0);
        channels.add(channel1);
        channels.add(channel2);

        return channels;
    }

    /**
     * Lighter 120
     * @return list of channels
     */

    private static ArrayList<Channel> buildLighter120_1mChannels(){
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut channel0 = new AnalogOut();
        channel0.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        channel0.setValue(0);
        channel0.setNumber(0);
        channel0.setChannelType(1);
        AnalogOut channel1 = new AnalogOut();
        channel1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        channel1.setValue(0);
        channel1.setNumber(1);
        channel1.setChannelType(1);

        // The two inputs and the button are built by model-specific methods. They are appended in
        // this order after outputs 0 and 1.
        Channel channel2 = buildChannelIn1_Lighter120();
        Channel channel3 = buildChannelIn2_Lighter120();
        Channel channel4 = buildChannelButton_Lighter120();

        channels.add(channel0);
        channels.add(channel1);
        channels.add(channel2);
        channels.add(channel3);
        channels.add(channel4);

        return channels;
    }

    /**
     * SWUSB 100
     * @return list of channels
     */

    private static ArrayList<Channel> buildSWUSB100Channels(){
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut channel0 = new AnalogOut();
        // With only one output, the name carries no number suffix.
        channel0.setName(res.getString(R.string.controllers_relay_out_default_channelName));
        channel0.setValue(0);
        channel0.setNumber(0);
        channel0.setChannelType(1);

        // The button is built with 1, the position after the lone output at number 0.
        Channel channel1 = buildChannelButton(1);

        channels.add(channel0);
        channels.add(channel1);

        return channels;
    }

    /**
     * MILL SW01 1PH
     * @return list of channels
     */

    private static ArrayList<Channel> buildMILLSW10Channels(){
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut channel0 = new AnalogOut();
        // A single output, so again no suffix on the name.
        channel0.setName(res.getString(R.string.controllers_relay_out_default_channelName));
        channel0.setValue(0);
        channel0.setNumber(0);
        channel0.setChannelType(1);

        Channel channel1 = buildChannelButton(1);
        // The temperature sensor is created with 2, following output 0 and the button built with
        // 1.
        Channel channel2 = createSensorChannel(2, AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature));

        channels.add(channel0);
        channels.add(channel1);
        channels.add(channel2);

        return channels;
    }

    /**
     * Sonoff T1 1CH
     * @return list of channels
     */
    private static ArrayList<Channel> buildSonoffT1_1Channels(){
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut channel0 = new AnalogOut();
        // A single output, so the name has no suffix.
        channel0.setName(res.getString(R.string.controllers_relay_out_default_channelName));
        channel0.setValue(0);
        channel0.setNumber(0);
        channel0.setChannelType(1);

        channels.add(channel0);
        // Sensor channels come before the button. The button is always the last entry.
        channels.addAll(buildChannelsSensors_SonoffT1_1());
        channels.add(buildChannelButton_SonoffT1_1());

        return channels;
    }

    /**
     * Sonoff T1 2CH
     * @return list of channels
     */
    private static ArrayList<Channel> buildSonoffT1_2Channels(){
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut channel0 = new AnalogOut();
        channel0.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        channel0.setValue(0);
        channel0.setNumber(0);
        channel0.setChannelType(1);

        AnalogOut channel1 = new AnalogOut();
        channel1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        channel1.setValue(0);
        channel1.setNumber(1);
        channel1.setChannelType(1);

        channels.add(channel0);
        channels.add(channel1);

        // Sensors follow the two outputs, and the button is added last.
        channels.addAll(buildChannelsSensors_SonoffT1_2());
        channels.add(buildChannelButton_SonoffT1_2());

        return channels;
    }

    /**
     * Sonoff T1 3CH
     * @return list of channels
     */
    private static ArrayList<Channel> buildSonoffT1_3Channels(){
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut channel0 = new AnalogOut();
        channel0.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        channel0.setValue(0);
        channel0.setNumber(0);
        channel0.setChannelType(1);

        AnalogOut channel1 = new AnalogOut();
        channel1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        channel1.setValue(0);
        channel1.setNumber(1);
        channel1.setChannelType(1);

        AnalogOut channel2 = new AnalogOut();
        channel2.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 3");
        channel2.setValue(0);
        channel2.setNumber(2);
        channel2.setChannelType(1);

        channels.add(channel0);
        channels.add(channel1);
        channels.add(channel2);

        // Sensors follow the three outputs, and the button is added last.
        channels.addAll(buildChannelsSensors_SonoffT1_3());
        channels.add(buildChannelButton_SonoffT1_3());

        return channels;
    }
}
