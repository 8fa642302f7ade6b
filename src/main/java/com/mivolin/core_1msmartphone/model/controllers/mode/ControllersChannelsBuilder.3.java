package com.mivolin.core_1msmartphone.model.controllers.mode;

import android.content.res.Resources;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.AnalogIn;
import com.mivolin.core_1msmartphone.model.channels.AnalogOut;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.DeaDrive1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.EnergyFilter110Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.EnergyFilter1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Esp01Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateRfIr1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateRfIrFeHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GuardGsmRf1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.JingvooSMAW713Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RfBridgeAlarm1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffMiniHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffR3Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeIrHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.YewelinkRelayHelper;

import java.util.ArrayList;

/**
 * Static factories that build the default channel list for each controller model. Every channel
 * starts at value 0, and each call creates new channel objects and a new list. Names are read
 * through AppCore.getContext() when the list is built and stored as plain strings, so a later
 * locale change shows up only after the list is rebuilt.
 */
public class ControllersChannelsBuilder {

	private static ArrayList<Channel> buildUiChannels_GateRfIr1M() {

		ArrayList<Channel> list = new ArrayList<Channel>();

		//RF Encoder
		for (int i = GateRfIr1mHelper.CHANNEL_NUMBER_RF_FIRST; i<= GateRfIr1mHelper.CHANNEL_NUMBER_RF_LAST; i++){
			Channel current = buildOutImpulseChannel(i, "");
			list.add(current);
		}

		//IR Out
		for (int i = GateRfIr1mHelper.CHANNEL_NUMBER_IR_OUT_FIRST; i<= GateRfIr1mHelper.CHANNEL_NUMBER_IR_OUT_LAST; i++){
			Channel current = buildOutImpulseChannel(i, "");
			list.add(current);
		}

		//IR In
		for (int i = GateRfIr1mHelper.CHANNEL_NUMBER_IR_IN_FIRST; i<= GateRfIr1mHelper.CHANNEL_NUMBER_IR_IN_LAST; i++){
			Channel current = buildInImpulseChannel(i, "");
			list.add(current);
		}

		return list;
	}

	private static ArrayList<Channel> buildGateRfIrGsm1mChannels() {

		ArrayList<Channel> list = new ArrayList<Channel>();

		//RF
		for (int i = GuardGsmRf1mHelper.CHANNEL_NUMBER_RF_FIRST; i <= GuardGsmRf1mHelper.CHANNEL_NUMBER_RF_LAST; i++){
			Channel current = buildOutImpulseChannel(i, "");
			list.add(current);
		}

		return list;
	}

	private static ArrayList<Channel> buildGateRfFeChannels() {
		ArrayList<Channel> list = new ArrayList<>();
		// Model channels come first, then UI channels. The list is new on every call, so the
		// caller may change it.
		list.addAll(buildModelChannels_GateRfIrFe());
		list.addAll(buildUiChannels_GateRfIrFe());
		return list;
	}

	private static ArrayList<Channel> buildUiChannels_GateRfIrFe() {
		ArrayList<Channel> list = new ArrayList<>();

		//RF Encoder
		for (int i = GateRfIrFeHelper.UI_CHANNEL_NUMBER_RF_FIRST; i<= GateRfIrFeHelper.UI_CHANNEL_NUMBER_RF_LAST; i++){
			Channel current = buildOutImpulseChannel(i, "");
			list.add(current);
		}

		//IR Out
		for (int i = GateRfIrFeHelper.UI_CHANNEL_NUMBER_IR_OUT_FIRST; i<= GateRfIrFeHelper.UI_CHANNEL_NUMBER_IR_OUT_LAST; i++){
			Channel current = buildOutImpulseChannel(i, "");
			list.add(current);
		}

		//IR In
		for (int i = GateRfIrFeHelper.UI_CHANNEL_NUMBER_IR_IN_FIRST; i<= GateRfIrFeHelper.UI_CHANNEL_NUMBER_IR_IN_LAST; i++){
			Channel current = buildInImpulseChannel(i, "");
			list.add(current);
		}

		return list;
	}

	private static ArrayList<Channel> buildSonoffRfBridgeIrChannels() {

		ArrayList<Channel> list = new ArrayList<>();
		// Model channels come first, then UI channels, as in the other combined builders.
		list.addAll(buildModelChannels_SonoffRfBridgeIr());
		list.addAll(buildUiChannels_SonoffRfBridgeIr());
		return list;
	}

	private static ArrayList<Channel> buildUiChannels_SonoffRfBridgeIr() {

		ArrayList<Channel> list = new ArrayList<Channel>();

		//RF Encoder
		for (int i = SonoffRfBridgeIrHelper.UI_CHANNEL_NUMBER_RF_FIRST; i<= SonoffRfBridgeIrHelper.UI_CHANNEL_NUMBER_RF_LAST; i++){
			Channel current = buildOutImpulseChannel(i, "");
			list.add(current);
		}

		//IR Out
		for (int i = SonoffRfBridgeIrHelper.UI_CHANNEL_NUMBER_IR_OUT_FIRST; i<= SonoffRfBridgeIrHelper.UI_CHANNEL_NUMBER_IR_OUT_LAST; i++){
			Channel current = buildOutImpulseChannel(i, "");
			list.add(current);
		}

		//IR In
		for (int i = SonoffRfBridgeIrHelper.UI_CHANNEL_NUMBER_IR_IN_FIRST; i<= SonoffRfBridgeIrHelper.UI_CHANNEL_NUMBER_IR_IN_LAST; i++){
			Channel current = buildInImpulseChannel(i, "");
			list.add(current);
		}

		return list;
	}

	private static ArrayList<Channel> buildRfBridgeAlarm1mChannels() {

		ArrayList<Channel> list = new ArrayList<>();

		//Логические каналы
		list.addAll(buildModelChannels_RfBridgeAlarm1m());
		list.addAll(buildUiChannels_RfBridgeAlarm1m());

		//Тревога
		Channel current = buildOutDiscreteChannel(2, AppCore.getContext().getString(R.string.channel_title_alarm));
		list.add(current);

		return list;
	}

	private static ArrayList<Channel> buildModelChannels_RfBridgeAlarm1m(){

		ArrayList<Channel> list = new ArrayList<>();

		Channel current = buildChannelRfValues_0_15_RfBridgeAlarm1m();
		list.add(current);

		Channel current1 = buildChannelRfValues_16_31_RfBridgeAlarm1m();
		list.add(current1);

		return list;
	}

	/**
	 * Model channel number 0, an AnalogIn with type code 0. Its name is looked up at call time.
	 */
	private static Channel buildChannelRfValues_0_15_RfBridgeAlarm1m(){
		AnalogIn channel = new AnalogIn();
		channel.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_1));
		channel.setValue(0);
		channel.setNumber(0);
		channel.setChannelType(0);
		return channel;
	}

	/**
	 * Same as the 0_15 builder but with number 1. The two must keep distinct numbers.
	 */
	private static Channel buildChannelRfValues_16_31_RfBridgeAlarm1m(){
		AnalogIn channel = new AnalogIn();
		channel.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_2));
		channel.setValue(0);
		channel.setNumber(1);
		channel.setChannelType(0);
		return channel;
	}

	private static ArrayList<Channel> buildUiChannels_RfBridgeAlarm1m(){

		ArrayList<Channel> list = new ArrayList<>();

		//RF Encoder
		for (int i = RfBridgeAlarm1mHelper.CHANNEL_NUMBER_RF_FIRST; i<= RfBridgeAlarm1mHelper.CHANNEL_NUMBER_RF_LAST; i++){
			Channel current = buildOutImpulseChannel(i, "");
			list.add(current);
		}

		return list;
	}

	private static ArrayList<Channel> buildSonoffRfBridgeChannels() {

		ArrayList<Channel> list = new ArrayList<>();
		list.addAll(buildModelChannels_SonoffRfBridge());
		list.addAll(buildUiChannels_SonoffRfBridge());

		return list;
	}

	private static ArrayList<Channel> buildUiChannels_SonoffRfBridge() {

		ArrayList<Channel> list = new ArrayList<Channel>();

		//RF Encoder
		for (int i = SonoffRfBridgeHelper.CHANNEL_NUMBER_FIRST; i<= SonoffRfBridgeHelper.CHANNEL_NUMBER_LAST; i++){
			Channel current = buildOutImpulseChannel(i, "");
			list.add(current);
		}

		return list;
	}

	/**
	 * The four builders below differ only in the code passed to setChannelType: 5 here, 1 for
	 * discrete output, 4 for input impulse and 0 for static input. All four create an AnalogOut,
	 * so input versus output is carried by the type code alone.
	 */
	private static Channel buildOutImpulseChannel(int number, String name){
		AnalogOut channel = new AnalogOut();
		channel.setName(name);
		channel.setValue(0);
		channel.setNumber(number);
		channel.setChannelType(5);
		return channel;
	}

	private static Channel buildOutDiscreteChannel(int number, String name){
		AnalogOut channel = new AnalogOut();
		channel.setName(name);
		channel.setValue(0);
		channel.setNumber(number);
		channel.setChannelType(1);
		return channel;
	}

	private static Channel buildInImpulseChannel(int number, String name){
		AnalogOut channel = new AnalogOut();
		channel.setName(name);
		channel.setValue(0);
		channel.setNumber(number);
		channel.setChannelType(4);
		return channel;
	}

	private static Channel buildInStaticChannel(int number, String name){
		AnalogOut channel = new AnalogOut();
		channel.setName(name);
		channel.setValue(0);
		channel.setNumber(number);
		channel.setChannelType(0);
		return channel;
	}

	private static ArrayList<Channel> buildEnergyFilter1mChannels(){

		ArrayList<Channel> list = new ArrayList<>();

		// The switched output is always number 0 and comes before the energy-monitor and sensor
		// channels.
		Channel channelToSwitchOut = buildOutDiscreteChannel(
				0,
				AppCore.getContext().getResources().getString(R.string.controllers_channel_out)
		);
		list.add(channelToSwitchOut);

		ArrayList<Channel> listEnergy = buildChannelsOfEnergyMonitors(EnergyFilter1mHelper.getInstance().getEnergyMonitorHelpers());
		list.addAll(listEnergy);

		ArrayList<Channel> listSensors = buildChannelsSensors_EnergyFilter1M();
		list.addAll(listSensors);

		return list;
	}

	private static ArrayList<Channel> buildEnergyFilter110Channels(){

		ArrayList<Channel> list = new ArrayList<>();

		// Same layout as the EnergyFilter1m list, with the 110 helper supplying the energy
		// monitors and sensors.
		Channel channelToSwitchOut = buildOutDiscreteChannel(
				0,
				AppCore.getContext().getResources().getString(R.string.controllers_channel_out)
		);
		list.add(channelToSwitchOut);

		ArrayList<Channel> listEnergy = buildChannelsOfEnergyMonitors(EnergyFilter110Helper.getInstance().getEnergyMonitorHelpers());
		list.addAll(listEnergy);

		ArrayList<Channel> listSensors = buildChannelsSensors_EnergyFilter110();
		list.addAll(listSensors);

		return list;
	}

	private static ArrayList<Channel> buildJingvooSMAW713Channels(){

		ArrayList<Channel> list = new ArrayList<>();

		// The valve output takes number 0, followed only by energy-monitor channels.
		Channel channelToSwitchOut = buildOutDiscreteChannel(
				0,
				AppCore.getContext().getResources().getString(R.string.controllers_channel_valve)
		);
		list.add(channelToSwitchOut);

		ArrayList<Channel> listEnergy = buildChannelsOfEnergyMonitors(JingvooSMAW713Helper.getInstance().getEnergyMonitorHelpers());
		list.addAll(listEnergy);

		return list;
	}

	private static ArrayList<Channel> buildDeaDrive1MChannels(){

		ArrayList<Channel> list = new ArrayList<>();
		Resources resources = AppCore.getContext().getResources();

		//Выходы
		Channel channel = buildOutImpulseChannel(0,resources.getString(R.string.controllers_channel_out_drive));
		list.add(channel);
		channel = buildOutImpulseChannel(1,resources.getString(R.string.controllers_channel_out_electric_lock));
		list.add(channel);

		//Вход
		channel = buildChannelInValues_DeaDrive1M();
		list.add(channel);

		//UI
		ArrayList<Channel> uiChannels = buildDeaDrive1mUiChannels();
		list.addAll(uiChannels);

		return list;
	}

	/**
	 * Public builder for the DeaDrive input channel, number 2, directly after outputs 0 and 1. It
	 * goes through buildOutImpulseChannel and so gets type code 5. buildDeaDrive1MChannels calls
	 * it too, so both paths yield the same channel.
	 */
	public static Channel buildChannelInValues_DeaDrive1M(){
		return buildOutImpulseChannel(
				2,
				AppCore.getContext().getResources().getString(R.string.controllers_channel_in)
		);
	}

	private static ArrayList<Channel> buildDeaDrive1mUiChannels(){

		ArrayList<Channel> list = new ArrayList<>();
		Resources resources = AppCore.getContext().getResources();

		//<Внимание>
		Channel channel = buildInStaticChannel(DeaDrive1mHelper.CH_NUMB_IN_UI_ATTENTION, resources.getString(R.string.controllers_channel_in_attention));
		list.add(channel);

		//<Замок>
		channel = buildInStaticChannel(DeaDrive1mHelper.CH_NUMB_IN_UI_LOCK, resources.getString(R.string.controllers_channel_in_lock));
		list.add(channel);

		//<Сигнальный фонарь>
		channel = buildInStaticChannel(DeaDrive1mHelper.CH_NUMB_IN_UI_SIGNAL_LAMP, resources.getString(R.string.controllers_channel_in_signal_lamp));
		list.add(channel);

		//<24Vстат>
		channel = buildInStaticChannel(DeaDrive1mHelper.CH_NUMB_IN_UI_OUT_24VST, resources.getString(R.string.controllers_channel_in_out_24vst));
		list.add(channel);

		//<Привод 1>
		channel = buildInStaticChannel(DeaDrive1mHelper.CH_NUMB_IN_UI_DRIVE1, resources.getString(R.string.controllers_channel_in_drive1));
		list.add(channel);

		//<Привод 2>
		channel = buildInStaticChannel(DeaDrive1mHelper.CH_NUMB_IN_UI_DRIVE2, resources.getString(R.string.controllers_channel_in_drive2));
		list.add(channel);

		//Переменные входы
		String inputName = resources.getString(R.string.controllers_channel_in);
		// Both bounds are inclusive. The name uses the channel number itself, not a running index:
		// with a resource string "In" and i = 12 the name is "In 12". If LAST is below FIRST, no
		// variable inputs are added.
		for(int i=DeaDrive1mHelper.CH_NUMB_IN_UI_VARIABLE_FIRST; i<=DeaDrive1mHelper.CH_NUMB_IN_UI_VARIABLE_LAST; i++){
			channel = buildInStaticChannel(i, inputName + " " + i);
			list.add(channel);
		}

		//Каналы удаленной конфигурации
		channel = buildChannelDeaDriveRemoteConfig();
		list.add(channel);

		return list;
	}

	private static ArrayList<Channel> buildDeaConfig1MChannels() {
		ArrayList<Channel> list = new ArrayList<>();
		// Single static channel, number 0, for remote configuration.
		Channel channelDeaConfig = buildInStaticChannel(0, AppCore.getContext().getResources().getString(R.string.channel_remote_config));
		list.add(channelDeaConfig);
		return list;
	}

	private static ArrayList<Channel> buildYewelinkRelayChannels(){

		ArrayList<Channel> list = new ArrayList<>();

		Resources resources = AppCore.getContext().getResources();

		// Relay layout repeated by the other relay builders: number 0 is the relay output with
		// type 1, number 1 the button, numbers 2 and 3 the inputs with type 0.
		AnalogOut out1 = new AnalogOut();
		out1.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
		out1.setValue(0);
		out1.setNumber(0);
		out1.setChannelType(1);

		AnalogIn analogIn4 = new AnalogIn();
		analogIn4.setName(resources.getString(R.string.controllers_channel_button));
		analogIn4.setValue(0);
		analogIn4.setNumber(1);
		analogIn4.setChannelType(0);

		AnalogIn analogIn5 = new AnalogIn();
		analogIn5.setName(resources.getString(R.string.controllers_channel_in1));
		analogIn5.setValue(0);
		analogIn5.setNumber(2);
		analogIn5.setChannelType(0);

		AnalogIn analogIn6 = new AnalogIn();
		analogIn6.setName(resources.getString(R.string.controllers_channel_in2));
		analogIn6.setValue(0);
		analogIn6.setNumber(3);
		analogIn6.setChannelType(0);

		// Added in number order, so for these first four entries the list index equals the channel
		// number. The counter channel and the per-channel energy channels follow.
		list.add(out1);
		list.add(analogIn4);
		list.add(analogIn5);
		list.add(analogIn6);

		//Текущее потребление и счетчик
		Channel channel = buildChannelYewelinkRelayCounterCurConsumption();
		list.add(channel);

		//Поканальный счетчик потребления
		ArrayList<Channel> listEnergy = buildChannelsOfEnergyMonitors(YewelinkRelayHelper.getInstance().getEnergyMonitorHelpers());
		list.addAll(listEnergy);

		return list;
	}

	private static ArrayList<Channel> buildRelaySonoff100Channels(){
		
		ArrayList<Channel> list = new ArrayList<>();
		
		Resources resources = AppCore.getContext().getResources();
		
		AnalogOut out1 = new AnalogOut();
		out1.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
		out1.setValue(0);
		out1.setNumber(0);
		out1.setChannelType(1);
		
		AnalogIn analogIn4 = new AnalogIn();
		analogIn4.setName(resources.getString(R.string.controllers_channel_button));
		analogIn4.setValue(0);
		analogIn4.setNumber(1);
		analogIn4.setChannelType(0);
		
		AnalogIn analogIn5 = new AnalogIn();
		analogIn5.setName(resources.getString(R.string.controllers_channel_in1));
		analogIn5.setValue(0);
		analogIn5.setNumber(2);
		analogIn5.setChannelType(0);
		
		AnalogIn analogIn6 = new AnalogIn();
		analogIn6.setName(resources.getString(R.string.controllers_channel_in2));
		analogIn6.setValue(0);
		analogIn6.setNumber(3);
		analogIn6.setChannelType(0);
		
		list.add(out1);
		list.add(analogIn4);
		list.add(analogIn5);
		list.add(analogIn6);

		//Текущее потребление и счетчик
		Channel channel = buildChannelRelaySonoff100CounterCurConsumption();
		list.add(channel);

		//Поканальный счетчик потребления
		ArrayList<Channel> listEnergy = buildChannelsOfEnergyMonitors(RelaySonoff100Helper.getInstance().getEnergyMonitorHelpers());
		list.addAll(listEnergy);
		
		return list;
	}

	private static ArrayList<Channel> buildRelaySonoffMiniChannels(){

		ArrayList<Channel> list = new ArrayList<>();

		Resources resources = AppCore.getContext().getResources();

		AnalogOut out1 = new AnalogOut();
		out1.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
		out1.setValue(0);
		out1.setNumber(0);
		out1.setChannelType(1);

		AnalogIn analogIn4 = new AnalogIn();
		analogIn4.setName(resources.getString(R.string.controllers_channel_button));
		analogIn4.setValue(0);
		analogIn4.setNumber(1);
		analogIn4.setChannelType(0);

		AnalogIn analogIn5 = new AnalogIn();
		analogIn5.setName(resources.getString(R.string.controllers_channel_in1));
		analogIn5.setValue(0);
		analogIn5.setNumber(2);
		analogIn5.setChannelType(0);

		AnalogIn analogIn6 = new AnalogIn();
		analogIn6.setName(resources.getString(R.string.controllers_channel_in2));
		analogIn6.setValue(0);
		analogIn6.setNumber(3);
		analogIn6.setChannelType(0);

		list.add(out1);
		list.add(analogIn4);
		list.add(analogIn5);
		list.add(analogIn6);

		//Текущее потребление и счетчик
		Channel channel = buildChannelRelaySonoffMiniCounterCurConsumption();
		list.add(channel);

		//Поканальный счетчик потребления
		ArrayList<Channel> listEnergy = buildChannelsOfEnergyMonitors(SonoffMiniHelper.getInstance().getEnergyMonitorHelpers());
		list.addAll(listEnergy);

		return list;
	}

	private static ArrayList<Channel> buildSonoffR3Channels(){

		ArrayList<Channel> list = new ArrayList<>();

		Resources resources = AppCore.getContext().getResources();

		AnalogOut out1 = new AnalogOut();
		out1.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
		out1.setValue(0);
		out1.setNumber(0);
		out1.setChannelType(1);

		AnalogIn analogIn4 = new AnalogIn();
		analogIn4.setName(resources.getString(R.string.controllers_channel_button));
		analogIn4.setValue(0);
		analogIn4.setNumber(1);
		analogIn4.setChannelType(0);

		AnalogIn analogIn5 = new AnalogIn();
		analogIn5.setName(resources.getString(R.string.controllers_channel_in1));
		analogIn5.setValue(0);
		analogIn5.setNumber(2);
		analogIn5.setChannelType(0);

		AnalogIn analogIn6 = new AnalogIn();
		analogIn6.setName(resources.getString(R.string.controllers_channel_in2));
		analogIn6.setValue(0);
		analogIn6.setNumber(3);
		analogIn6.setChannelType(0);

		list.add(out1);
		list.add(analogIn4);
		list.add(analogIn5);
		list.add(analogIn6);

		//Текущее потребление и счетчик
		Channel channel = buildChannelSonoffR3CounterCurConsumption();
		list.add(channel);

		//Поканальный счетчик потребления
		ArrayList<Channel> listEnergy = buildChannelsOfEnergyMonitors(SonoffR3Helper.getInstance().getEnergyMonitorHelpers());
		list.addAll(listEnergy);

		return list;
	}

	private static ArrayList<Channel> buildEsp01Channels(){

		ArrayList<Channel> list = new ArrayList<>();

		Resources resources = AppCore.getContext().getResources();

		AnalogOut out1 = new AnalogOut();
		out1.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
		out1.setValue(0);
		out1.setNumber(0);
		out1.setChannelType(1);

		AnalogIn analogIn4 = new AnalogIn();
		analogIn4.setName(resources.getString(R.string.controllers_channel_button));
		analogIn4.setValue(0);
		analogIn4.setNumber(1);
		analogIn4.setChannelType(0);

		AnalogIn analogIn5 = new AnalogIn();
		analogIn5.setName(resources.getString(R.string.controllers_channel_in));
		analogIn5.setValue(0);
		analogIn5.setNumber(2);
		analogIn5.setChannelType(0);

		AnalogIn analogIn6 = new AnalogIn();
		analogIn6.setName(resources.getString(R.string.controllers_channel_in2));
		analogIn6.setValue(0);
		analogIn6.setNumber(3);
		analogIn6.setChannelType(0);

		list.add(out1);
		list.add(analogIn4);
		list.add(analogIn5);
		list.add(analogIn6);

		//Текущее потребление и счетчик
		Channel channel = buildChannelEsp01CounterCurConsumption();
		list.add(channel);

		//Поканальный счетчик потребления
		ArrayList<Channel> listEnergy = buildChannelsOfEnergyMonitors(Esp01Helper.getInstance().getEnergyMonitorHelpers());
		list.addAll(listEnergy);

		return list;
	}

}
