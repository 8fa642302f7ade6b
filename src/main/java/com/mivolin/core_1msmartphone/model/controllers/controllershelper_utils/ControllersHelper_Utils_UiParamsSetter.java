package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.HashMap;
import java.util.Map;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.AnaviThermoHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Hover100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Thermo6Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Thermo8Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateIr1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateRfIr1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateRfIrFeHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeIrHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RfBridgeAlarm1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeHttpHelper;
import com.mivolin.core_1msmartphone.model.channels.Analog;
import java.util.ArrayList;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay16BRFHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;

/**
 * Applies UI settings (channel names, voice tags, parameters) to controllers,
 * chosen by the controller's visual type.
 */
public class ControllersHelper_Utils_UiParamsSetter {

  private static final String TAG = "1m_ControllersHelperUiParams";
  private static final String TAG_LOG = "ControllersHelperUiParams ";

  /**
   * Renames channels from a map keyed by controller identifier and channel number. An entry whose
   * controller or channel cannot be found is skipped without any log.
   */
  public static void setChannelsNames(Map<ChannelData,String> map){
    for(ChannelData key : map.keySet()){
      Controller controller = ControllersManager.getInstance().getControllerByIdentifier(key.controllerIdentifier);
      if (controller==null){
        continue;
      }
      Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), key.channelNumber);
      if (channel==null){
        continue;
      }
      // With a null value the channel keeps its old name rather than being cleared.
      if (map.get(key)!=null){
        channel.setName(map.get(key));
      }
    }
  }

  /**
   * Fills channel names, voice tags and parameters from a map of UI values keyed by negative slot
   * numbers. A null controller, a null map or an empty map returns before anything is touched,
   * display mode included.
   */
  public static void setUiParameters(Controller controller, Map<Integer, String> parametersMap){
    if(controller==null
            || parametersMap==null
            || parametersMap.size()==0){
      return;
    }

    // The Slampher check runs before the visual-type switch. Such a controller always gets the
    // one-in-one-out setter, whatever visual type it reports, and moving the check into the switch
    // would change that.
    if(ControllersHelper.isSonoffSlampher(controller)){
      setUiParametersRelayOneInOneOut(controller, parametersMap);

    } else {
      switch (ControllersHelper.getVisualTypeOfController(controller)) {
        case 5:
          setUiParametersRelayOneInOneOut(controller, parametersMap);
          break;

        case 2:
          setUiParametersRelayTwoInTwoOut(controller, parametersMap);
          break;

        case 28:
          setUiParametersRelayTwoInOneOut(controller, parametersMap);
          break;

        case 20:
          setUiParametersRelayOneOut(controller, parametersMap);
          break;

        case 19:
          setUiParametersRelayWatering(controller, parametersMap);
          break;

        case 6:
          setUiParametersRelayTemperatureHumidity(controller, parametersMap);
          break;

        case 7:
          setUiParametersRelayMotion(controller, parametersMap);
          break;

        case 8:
          setUiParametersRelayCounter(controller, parametersMap);
          break;

        // Several visual types share one setter: 9 and 35 here, and likewise 32/46/71, 13/67 and
        // 62/63. A change inside a shared setter affects every type routed to it.
        case 9:
        case 35:
          setUiParametersRelayPower(controller, parametersMap);
          break;

        case 18:
          setUiParametersRelayDoor(controller, parametersMap);
          break;

        case 12:
          setUiParametersSonoffDual(controller, parametersMap);
          break;

        case 15:
          setUiParametersSonoffT1_1(controller, parametersMap);
          break;

        case 16:
          setUiParametersSonoffT1_2(controller, parametersMap);
          break;

        case 17:
          setUiParametersSonoffT1_3(controller, parametersMap);
          break;

        case 14:
          setUiParametersSonoff4Ch(controller, parametersMap);
          break;

        case 41:
          setUiParametersCondSonoff4Ch(controller, parametersMap);
          break;

        case 11:
          setUiParametersDimmer(controller, parametersMap);
          break;

        case 4:
          setUiParametersRgbDimmer(controller, parametersMap);
          break;

        case 32:
        case 46:
        case 71:
          setUiParametersH801Dimmer5(controller, parametersMap);
          break;

        case 33:
          setUiParametersDeaDrive(controller, parametersMap);
          break;

        case 21:
          setUiParametersRelayMotionDimmer(controller, parametersMap);
          break;

        case 24:
          setUiParametersSonoffRfBridge(controller, parametersMap);
          break;

        case 38:
          setUiParametersSonoffRfBridgeHttp(controller, parametersMap);
          break;

        case 22:
          setUiParametersRelayThreeInThreeOut(controller, parametersMap);
          break;

        case 13:
        case 67:
          setUiParametersLeakage(controller, parametersMap);
          break;

        case 54:
          setUiParametersLeakage100(controller, parametersMap);
          break;

        case 70:
          setUiParametersThermo8(controller, parametersMap);
          break;

        case 76:
          setUiParametersThermo6(controller, parametersMap);
          break;

        case 73:
          setUiParametersGosundP1(controller, parametersMap);
          break;

        case 87:
          setUiParametersLeakage101(controller, parametersMap);
          break;

        case 88:
          setUiParametersHover100(controller, parametersMap);
          break;

        case 39:
          setUiParametersRelayEnergyFilter(controller, parametersMap);
          break;

        case 51:
          setUiParametersPower100(controller, parametersMap);
          break;

        case 50:
          setUiParametersBoiler(controller, parametersMap);
          break;

        case 75:
          setUiParametersCounter120(controller, parametersMap);
          break;

        case 27:
          setUiParametersRgbDimmer4(controller, parametersMap);
          break;

        case 40:
          setUiParametersGateway100(controller, parametersMap);
          break;

        case 42:
          setUiParametersGateway110(controller, parametersMap);
          break;

        case 52:
          setUiParametersGateSys(controller, parametersMap);
          break;

        case 43:
          setUiParametersGateway120(controller, parametersMap);
          break;

        case 69:
          setUiParametersGateway140(controller, parametersMap);
          break;

        case 44:
          setUiParametersBarrier100(controller, parametersMap);
          break;

        case 45:
          setUiParametersBarrier120(controller, parametersMap);
          break;

        case 47:
          setUiParametersLighter200_1M(controller, parametersMap);
          break;

        case 68:
          setUiParametersLighter120_1M(controller, parametersMap);
          break;

        case 53:
          setUiParametersDualPS1606(controller, parametersMap);
          break;

        case 48:
          setUiParametersRfBridgeAlarm(controller, parametersMap);
          break;

        case 49:
          setUiParametersMeteo(controller, parametersMap);
          break;

        case 23:
          setUiParametersRfGate1M(controller, parametersMap);
          break;

        case 29:
          setUiParametersIrGate1M(controller, parametersMap);
          break;

        case 26:
          setUiParametersRfGateFe(controller, parametersMap);
          break;

        case 36:
          setUiParametersRolletTwoIn(controller, parametersMap);
          break;

        case 37:
          setUiParametersRolletWithoutIn(controller, parametersMap);
          break;

        case 34:
          setUiParametersThermoLimiter2Sensors1m(controller, parametersMap);
          break;

        case 55:
          setUiParametersJinvooSmAw713(controller, parametersMap);
          break;

        case 25:
          setUiParametersRelay22E(controller, parametersMap);
          break;

        case 56:
          setUiParametersAnaviThermo(controller, parametersMap);
          break;

        case 72:
          setUiParametersRelay4Ch(controller, parametersMap);
          break;

        case 57:
          setUiParametersDownLight_FK_DL101_RGBW(controller, parametersMap);
          break;

        case 58:
          setUiParametersMeterDds238_4w(controller, parametersMap);
          break;

        case 59:
          setUiParametersKS621(controller, parametersMap);
          break;

        case 60:
          setUiParametersDE2(controller, parametersMap);
          break;

        case 61:
          setUiParametersSP10(controller, parametersMap);
          break;

        case 62:
        case 63:
          setUiParametersDigooNXSP202(controller, parametersMap);
          break;

        case 64:
          setUiParametersPzem3_1m(controller, parametersMap);
          break;

        case 65:
          setUiParametersSocket5Ch(controller, parametersMap);
          break;

        case 66:
          setUiParametersDeaConfig(controller, parametersMap);
          break;

        case 78:
          setUiParametersPzem3Ch4_1m(controller, parametersMap);
          break;
        case 79:
          setUiParametersRelay4B(controller, parametersMap);
          break;
        case 80:
          setUiParametersRelay8B(controller, parametersMap);
          break;
        case 81:
          setUiParametersRelay16B(controller, parametersMap);
          break;
        case 83:
          setUiParametersBoilerExch(controller, parametersMap);
          break;
        case 84:
          setUiParametersRelay16BRF(controller, parametersMap);
          break;
        case 85:
          setUiParametersRelay8BIR(controller, parametersMap);
          break;
        case 86:
          setUiParametersRelay32R(controller, parametersMap);
          break;

        // Unknown visual types change nothing type-specific. Only the log line records the type,
        // which is read a second time here.
        default:
          MivoLinLogWriter.getInstance().addLog(TAG_LOG+"setUiParameters() DO NOTHING, visualType = "
                  +ControllersHelper.getVisualTypeOfController(controller));
          break;
      }
    }

    // Display mode is applied after the switch for every controller that has a display-mode
    // parameter. This includes visual types that hit the default branch, so it still runs when no
    // type-specific setter matched.
    ControllersParameter paramDisplayMode = ControllersHelper.getParamDisplayMode(controller);
    if (paramDisplayMode != null){
      setParamValue_DisplayMode(paramDisplayMode, parametersMap);
    }
  }

  /**
   * Keys -1 to -3 name output channels 0 to 2, and keys -4 to -6 name sensor channels 3 to 5. A
   * missing key falls back to the localized label plus the slot's ordinal; for example, no value
   * for -5 gives the sensor label followed by " 2".
   */
  private static void setUiParametersPzem3_1m(Controller controller, Map<Integer, String> parametersMap){
    String channelNameOut1 = parametersMap.get(-1) == null ? AppCore.getContext().getString(R.string.controllers_channel_out) + " " + "1" : parametersMap.get(-1);
    String channelNameOut2 = parametersMap.get(-2) == null ? AppCore.getContext().getString(R.string.controllers_channel_out) + " " + "2" : parametersMap.get(-2);
    String channelNameOut3 = parametersMap.get(-3) == null ? AppCore.getContext().getString(R.string.controllers_channel_out) + " " + "3" : parametersMap.get(-3);
    String sensorName1 = parametersMap.get(-4) == null ? AppCore.getContext().getString(R.string.sensor) + " " + "1" : parametersMap.get(-4);
    String sensorName2 = parametersMap.get(-5) == null ? AppCore.getContext().getString(R.string.sensor) + " " + "2" : parametersMap.get(-5);
    String sensorName3 = parametersMap.get(-6) == null ? AppCore.getContext().getString(R.string.sensor) + " " + "3" : parametersMap.get(-6);

    Channel channelOut1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
    if(channelOut1!=null) channelOut1.setName(channelNameOut1);
    Channel channelOut2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
    if(channelOut2!=null) channelOut2.setName(channelNameOut2);
    Channel channelOut3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
    if(channelOut3!=null) channelOut3.setName(channelNameOut3);
    Channel channelSensor1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
    if(channelSensor1!=null) channelSensor1.setName(sensorName1);
    Channel channelSensor2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
    if(channelSensor2!=null) channelSensor2.setName(sensorName2);
    Channel channelSensor3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
    if(channelSensor3!=null) channelSensor3.setName(sensorName3);

    // Voice tags are registered for all six channels with the resolved names, defaults included.
    // This happens even when the matching channel was not found and so was left unnamed.
    Map<Integer, String> newVoices = new HashMap<>();
    newVoices.put(0, channelNameOut1);
    newVoices.put(1, channelNameOut2);
    newVoices.put(2, channelNameOut3);
    newVoices.put(3, sensorName1);
    newVoices.put(4, sensorName2);
    newVoices.put(5, sensorName3);
    addNewVoiceTagsForChannels(controller.getIdentifier(), newVoices);

    setSpeechParamsPzem3_1m(controller, parametersMap);
    setVisibilityOfChannelsPzem3_1m(controller, parametersMap);
  }

  /**
   * Visibility slots for Pzem3_1m start right after the six name keys and run from -7 to -24, so
   * each map entry feeds only one purpose.
   */
  private static final int PARAM_NUM_VISIBLE_CH_VOLTAGE = -7;
  private static final int PARAM_NUM_VISIBLE_CH_AMPERAGE = -8;
  private static final int PARAM_NUM_VISIBLE_CH_LIMIT_AMPERAGE = -9;
  private static final int PARAM_NUM_VISIBLE_CH_COS_Q = -10;
  private static final int PARAM_NUM_VISIBLE_CH_ACTIVE_POWER = -11;
  private static final int PARAM_NUM_VISIBLE_CH_FULL_CONSUMED_POWER = -12;
  private static final int PARAM_NUM_VISIBLE_CH_FULL_POWER_LIMIT = -13;
  private static final int PARAM_NUM_VISIBLE_CH_OUT_RELAY_IMPULSE = -14;
  private static final int PARAM_NUM_VISIBLE_CH_FULL_ACTIVE_POWER = -15;
  private static final int PARAM_NUM_VISIBLE_CH_REACTIVE_POWER = -16;
  private static final int PARAM_NUM_VISIBLE_CH_FULL_REACTIVE_POWER = -17;
  private static final int PARAM_NUM_VISIBLE_CH_DINNER_DAY = -18;
  private static final int PARAM_NUM_VISIBLE_CH_DINNER_NIGHT = -19;
  private static final int PARAM_NUM_VISIBLE_CH_TARIF = -20;
  private static final int PARAM_NUM_VISIBLE_CH_TEMPERATURE = -21;
  private static final int PARAM_NUM_VISIBLE_CH_INCLUDE_ENERGY_SAVING = -22;
  private static final int PARAM_NUM_VISIBLE_CH_RELE_CURRENT = -23;
  private static final int PARAM_NUM_VISIBLE_CH_RELE_CONSUMED_CURRENT = -24;

  /**
   * One call per visibility slot. When a slot constant is added above, a matching call has to be
   * added here or the slot is never applied.
   */
  private static void setVisibilityOfChannelsPzem3_1m(Controller controller, Map<Integer, String> parametersMap){
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_VOLTAGE);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_AMPERAGE);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_LIMIT_AMPERAGE);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_COS_Q);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_ACTIVE_POWER);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_FULL_CONSUMED_POWER);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_FULL_POWER_LIMIT);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_OUT_RELAY_IMPULSE);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_FULL_ACTIVE_POWER);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_REACTIVE_POWER);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_FULL_REACTIVE_POWER);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_DINNER_DAY);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_DINNER_NIGHT);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_TARIF);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_TEMPERATURE);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_INCLUDE_ENERGY_SAVING);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_RELE_CURRENT);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_RELE_CONSUMED_CURRENT);
  }

  /**
   * Keys -1 to -4 name output channels 0 to 3, falling back to the localized output label plus 1
   * to 4. As in Pzem3_1m, voice tags get the resolved names even for channels that were not found.
   */
  private static void setUiParametersPzem3Ch4_1m(Controller controller, Map<Integer, String> parametersMap){
    //channel out
    String channelNameOut1 = parametersMap.get(-1) == null ? AppCore.getContext().getString(R.string.controllers_channel_out) + " " + "1" : parametersMap.get(-1);
    String channelNameOut2 = parametersMap.get(-2) == null ? AppCore.getContext().getString(R.string.controllers_channel_out) + " " + "2" : parametersMap.get(-2);
    String channelNameOut3 = parametersMap.get(-3) == null ? AppCore.getContext().getString(R.string.controllers_channel_out) + " " + "3" : parametersMap.get(-3);
    String channelNameOut4 = parametersMap.get(-4) == null ? AppCore.getContext().getString(R.string.controllers_channel_out) + " " + "4" : parametersMap.get(-4);

    Channel channelOut1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
    if(channelOut1!=null) channelOut1.setName(channelNameOut1);
    Channel channelOut2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
    if(channelOut2!=null) channelOut2.setName(channelNameOut2);
    Channel channelOut3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
    if(channelOut3!=null) channelOut3.setName(channelNameOut3);
    Channel channelOut4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
    if(channelOut4!=null) channelOut4.setName(channelNameOut4);

    Map<Integer, String> newVoices = new HashMap<>();
    newVoices.put(0, channelNameOut1);
    newVoices.put(1, channelNameOut2);
    newVoices.put(2, channelNameOut3);
    newVoices.put(3, channelNameOut4);

    addNewVoiceTagsForChannels(controller.getIdentifier(), newVoices);

    setSpeechParamsPzem3Ch4_1m(controller, parametersMap);
    setVisibilityOfChannelsPzem3Ch4_1m(controller, parametersMap);
  }

  /**
   * The 4-channel variant reads only four name keys, so its visibility slots start at -5 instead
   * of -7. Up to the tariff slot the same meaning sits two numbers lower than in Pzem3_1m; for
   * example, voltage is -5 here and -7 there. There is no temperature or consumed-current slot, so
   * energy saving is -19 here against -22 there, and the list ends at -20.
   */
  private static final int PARAM_NUM_VISIBLE_CH_VOLTAGE_PZEM4ch = -5;
  private static final int PARAM_NUM_VISIBLE_CH_AMPERAGE_PZEM4ch = -6;
  private static final int PARAM_NUM_VISIBLE_CH_LIMIT_AMPERAGE_PZEM4ch = -7;
  private static final int PARAM_NUM_VISIBLE_CH_COS_Q_PZEM4ch = -8;
  private static final int PARAM_NUM_VISIBLE_CH_ACTIVE_POWER_PZEM4ch = -9;
  private static final int PARAM_NUM_VISIBLE_CH_FULL_CONSUMED_POWER_PZEM4ch = -10;
  private static final int PARAM_NUM_VISIBLE_CH_FULL_POWER_LIMIT_PZEM4ch = -11;
  private static final int PARAM_NUM_VISIBLE_CH_OUT_RELAY_IMPULSE_PZEM4ch = -12;
  private static final int PARAM_NUM_VISIBLE_CH_FULL_ACTIVE_POWER_PZEM4ch = -13;
  private static final int PARAM_NUM_VISIBLE_CH_REACTIVE_POWER_PZEM4ch = -14;
  private static final int PARAM_NUM_VISIBLE_CH_FULL_REACTIVE_POWER_PZEM4ch = -15;
  private static final int PARAM_NUM_VISIBLE_CH_DINNER_DAY_PZEM4ch = -16;
  private static final int PARAM_NUM_VISIBLE_CH_DINNER_NIGHT_PZEM4ch = -17;
  private static final int PARAM_NUM_VISIBLE_CH_TARIF_PZEM4ch = -18;
  private static final int PARAM_NUM_VISIBLE_CH_INCLUDE_ENERGY_SAVING_PZEM4ch = -19;
  private static final int PARAM_NUM_VISIBLE_CH_RELE_CURRENT_PZEM4ch = -20;

  /**
   * Must list the same slots as the constants above; the numbers differ from Pzem3_1m, so the two
   * methods cannot share one list.
   */
  private static void setVisibilityOfChannelsPzem3Ch4_1m(Controller controller, Map<Integer, String> parametersMap){
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_VOLTAGE_PZEM4ch);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_AMPERAGE_PZEM4ch);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_LIMIT_AMPERAGE_PZEM4ch);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_COS_Q_PZEM4ch);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_ACTIVE_POWER_PZEM4ch);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_FULL_CONSUMED_POWER_PZEM4ch);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_FULL_POWER_LIMIT_PZEM4ch);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_OUT_RELAY_IMPULSE_PZEM4ch);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_FULL_ACTIVE_POWER_PZEM4ch);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_REACTIVE_POWER_PZEM4ch);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_FULL_REACTIVE_POWER_PZEM4ch);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_DINNER_DAY_PZEM4ch);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_DINNER_NIGHT_PZEM4ch);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_TARIF_PZEM4ch);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_INCLUDE_ENERGY_SAVING_PZEM4ch);
    setVisibilityOfChannel(controller.getParameters(), parametersMap, PARAM_NUM_VISIBLE_CH_RELE_CURRENT_PZEM4ch);
  }

  /**
   * These numbers serve both as keys into the UI map and as parameter numbers looked up on the
   * controller, so one constant covers both sides.
   */
  private final static int PARAM_NUM_MIN_TEMP_REL_HUM = -31;
  private final static int PARAM_NUM_MAX_TEMP_REL_HUM = -32;

  /**
   * Min/max parameters are set before the channel names. Channels 3 and 4 default to the generic
   * sensor label with 2 and 3, not a humidity label. Channel 4 is read from key -9, and keys -5 to
   * -8 are not read here.
   */
  private static void setUiParametersRelayTemperatureHumidity(Controller controller, Map<Integer, String> parametersMap){
    //parameters
    setMinMaxParams_RelayTempHum(controller, parametersMap);
    //channel names
    String channelNameOut = parametersMap.get(-1) == null ? AppCore.getContext().getString(R.string.controllers_channel_out) : parametersMap.get(-1);
    String channelNameBtn = parametersMap.get(-2) == null ? AppCore.getContext().getString(R.string.controllers_channel_button) : parametersMap.get(-2);
    String channelNameTemp = parametersMap.get(-3) == null ? AppCore.getContext().getString(R.string.controllers_channel_temperature) : parametersMap.get(-3);
    String channelNameHum = parametersMap.get(-4) == null ? AppCore.getContext().getString(R.string.sensor) + " " + "2" : parametersMap.get(-4);
    String channelNameReleHum = parametersMap.get(-9) == null ? AppCore.getContext().getString(R.string.sensor) + " " + "3" : parametersMap.get(-9);

    Channel channelOut = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
    if(channelOut!=null) channelOut.setName(channelNameOut);
    Channel channelBtn = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
    if(channelBtn!=null) channelBtn.setName(channelNameBtn);
    Channel channelTemp = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
    if(channelTemp!=null) channelTemp.setName(channelNameTemp);
    Channel channelHum = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
    if(channelHum!=null) channelHum.setName(channelNameHum);
    Channel channelReleHum = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
    if(channelReleHum!=null) channelReleHum.setName(channelNameReleHum);

    Map<Integer, String> newVoices = new HashMap<>();
    newVoices.put(0, channelNameOut);
    newVoices.put(1, channelNameBtn);
    newVoices.put(2, channelNameTemp);
    newVoices.put(3, channelNameHum);
    newVoices.put(4, channelNameReleHum);
    addNewVoiceTagsForChannels(controller.getIdentifier(), newVoices);

    setSpeechParamsRelaySonoffTempHum(controller, parametersMap);
  }

  /**
   * A missing key yields "0" or "1000", which parse cleanly. A value Integer.parseInt rejects,
   * such as "21.5", " 21" or one beyond int range, falls back to the same 0 or 1000 instead of
   * failing. If the controller has no such parameter, nothing is written.
   */
  private static void setMinMaxParams_RelayTempHum(Controller controller, Map<Integer, String> parametersMap){
    String minTemp = parametersMap.get(PARAM_NUM_MIN_TEMP_REL_HUM) == null ? String.valueOf(0) : parametersMap.get(PARAM_NUM_MIN_TEMP_REL_HUM);
    String maxTemp = parametersMap.get(PARAM_NUM_MAX_TEMP_REL_HUM) == null ? String.valueOf(1000) : parametersMap.get(PARAM_NUM_MAX_TEMP_REL_HUM);

    ControllersParameter paramMinTemp = ControllersParametersHelper.getParamByNumber(PARAM_NUM_MIN_TEMP_REL_HUM, controller.getParameters());
    if(paramMinTemp!=null) {
      int minValue = 0;
      try {
        minValue = Integer.parseInt(minTemp);
      } catch (Exception e){
        // malformed value keeps the default
      }
      // setValue runs whether or not parsing succeeded, so a malformed value overwrites the
      // previous setting with 0 rather than leaving it unchanged.
      paramMinTemp.setValue(minValue);
    }
    ControllersParameter paramMaxTemp = ControllersParametersHelper.getParamByNumber(PARAM_NUM_MAX_TEMP_REL_HUM, controller.getParameters());
    if(paramMaxTemp!=null) {
      int maxValue = 1000;
      try {
        maxValue = Integer.parseInt(maxTemp);
      } catch (Exception e){
        // malformed value keeps the default
      }
      // Likewise a malformed maximum is stored as 1000, not skipped.
      paramMaxTemp.setValue(maxValue);
    }
  }

  /**
   * Same values, -31 and -32, as the temperature-humidity relay's min/max. Changing one pair of
   * constants does not change the other device type.
   */
  private final static int PARAM_NUM_MIN_TEMP_THERMO_LIMITER_2_SENSORS = -31;
  private final static int PARAM_NUM_MAX_TEMP_THERMO_LIMITER_2_SENSORS = -32;

  /**
   * Same layout as the temperature-humidity relay, except that channel 3 defaults to the humidity
   * label and channel 4 is the coolant temperature read from key -5.
   */
  private static void setUiParametersThermoLimiter2Sensors1m(Controller controller, Map<Integer, String> parametersMap){
    //parameters
    setMinMaxParams_ThermoLimiter2Sensors1m(controller, parametersMap);
    //channel names
    String channelNameOut = parametersMap.get(-1) == null ? AppCore.getContext().getString(R.string.controllers_channel_out) : parametersMap.get(-1);
    String channelNameBtn = parametersMap.get(-2) == null ? AppCore.getContext().getString(R.string.controllers_channel_button) : parametersMap.get(-2);
    String channelNameTemp = parametersMap.get(-3) == null ? AppCore.getContext().getString(R.string.controllers_channel_temperature) : parametersMap.get(-3);
    String channelNameHum = parametersMap.get(-4) == null ? AppCore.getContext().getString(R.string.controllers_channel_humidity) : parametersMap.get(-4);
    String channelNameCoolantTemp = parametersMap.get(-5) == null ? AppCore.getContext().getString(R.string.controllers_channel_temperature_coolant) : parametersMap.get(-5);

    Channel channelOut = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
    if(channelOut!=null) channelOut.setName(channelNameOut);
    Channel channelBtn = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
    if(channelBtn!=null) channelBtn.setName(channelNameBtn);
    Channel channelTemp = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
    if(channelTemp!=null) channelTemp.setName(channelNameTemp);
    Channel channelHum = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
    if(channelHum!=null) channelHum.setName(channelNameHum);
    Channel channelCoolant = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
    if(channelCoolant!=null) channelCoolant.setName(channelNameCoolantTemp);

    Map<Integer, String> newVoices = new HashMap<>();
    newVoices.put(0, channelNameOut);
    newVoices.put(1, channelNameBtn);
    newVoices.put(2, channelNameTemp);
    newVoices.put(3, channelNameHum);
    newVoices.put(4, channelNameCoolantTemp);
    addNewVoiceTagsForChannels(controller.getIdentifier(), newVoices);

    setSpeechParamsThermoLimiter2Sensors1m(controller, parametersMap);
  }

  /**
   * Same parsing rule as setMinMaxParams_RelayTempHum: missing or unparsable values become 0 and
   * 1000, and each parameter is written only if the controller has it.
   */
  private static void setMinMaxParams_ThermoLimiter2Sensors1m(Controller controller, Map<Integer, String> parametersMap){
    String min = parametersMap.get(PARAM_NUM_MIN_TEMP_THERMO_LIMITER_2_SENSORS) == null ? String.valueOf(0) : parametersMap.get(PARAM_NUM_MIN_TEMP_THERMO_LIMITER_2_SENSORS);
    String max = parametersMap.get(PARAM_NUM_MAX_TEMP_THERMO_LIMITER_2_SENSORS) == null ? String.valueOf(1000) : parametersMap.get(PARAM_NUM_MAX_TEMP_THERMO_LIMITER_2_SENSORS);

    ControllersParameter paramMinTemp = ControllersParametersHelper.getParamByNumber(PARAM_NUM_MIN_TEMP_THERMO_LIMITER_2_SENSORS, controller.getParameters());
    if(paramMinTemp!=null) {
      int minValue = 0;
      try {
        minValue = Integer.parseInt(min);
      } catch (Exception e){
        // malformed value keeps the default
      }
      paramMinTemp.setValue(minValue);
    }
    ControllersParameter paramMaxTemp = ControllersParametersHelper.getParamByNumber(PARAM_NUM_MAX_TEMP_THERMO_LIMITER_2_SENSORS, controller.getParameters());
    if(paramMaxTemp!=null) {
      int maxValue = 1000;
      try {
        maxValue = Integer.parseInt(max);
      } catch (Exception e){
        // malformed value keeps the default
      }
      // A malformed maximum is stored as 1000, overwriting whatever the parameter held before.
      paramMaxTemp.setValue(maxValue);
    }
  }



    /*---------------------------------------------------------------------------------------
       Передача каналам, параметрам контроллеров и голосовым меткам, отображаемых в UI,
       новых изменяемых ими данных
    */

    //Устанавливает названиям параметров голосового набора для ограничителя температуры с двумя датчиками
    private static void setSpeechParamsThermoLimiter2Sensors1m(Controller controller, Map<Integer, String> speechNamesByNumber){

        // Speech is switched on only when key -100 holds exactly "speech_enable", compared
        // case-sensitively. Any other string, or no -100 entry, writes 0. So unlike the titles
        // below, an absent key still resets this flag.
        ControllersParameter param_speech_enable = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if(param_speech_enable != null){
            int param_speech_enable_value = 0;
            if(speechNamesByNumber.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS) != null && speechNamesByNumber.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS).equals("speech_enable")){
                param_speech_enable_value = 1;
            }
            param_speech_enable.setValue(param_speech_enable_value);
        }

        // Each title is overwritten only when its key is present. A missing key or a missing
        // parameter leaves the current title as it is. The keys here are -99, -98, -101 and -102,
        // skipping -100 because that key carries the on/off flag.
        ControllersParameter target_param_2 = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(target_param_2 != null){
            if(speechNamesByNumber.get(-99) != null) {
                target_param_2.setTitle(speechNamesByNumber.get(-99));
            }
        }

        ControllersParameter target_param_3 = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(target_param_3 != null){
            if(speechNamesByNumber.get(-98) != null) {
                target_param_3.setTitle(speechNamesByNumber.get(-98));
            }
        }

        ControllersParameter target_param_4 = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if(target_param_4 != null){
            if(speechNamesByNumber.get(-101) != null) {
                target_param_4.setTitle(speechNamesByNumber.get(-101));
            }
        }

        ControllersParameter target_param_5 = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(target_param_5 != null){
            if(speechNamesByNumber.get(-102) != null) {
                target_param_5.setTitle(speechNamesByNumber.get(-102));
            }
        }

    }

    //Устанавливает названия каналам для комбошлюза
    private static void setUiParametersGateSys(Controller controller, Map<Integer, String> channelsDataByChannelsNumbers){

        // Key -n names channel n, for channels 1 to 4 (for example, -3 goes to channel 3). A
        // missing key keeps the old name and a missing channel is skipped. Channels here come from
        // controller.getChannel(n), not from the number-based lookup in ChannelsHelper used for
        // the other types.
        Channel target_channel_1 = controller.getChannel(1);
        if(target_channel_1 != null){
            if(channelsDataByChannelsNumbers.get(-1) != null) {
                target_channel_1.setName(channelsDataByChannelsNumbers.get(-1));
            }
        }

        Channel target_channel_2 = controller.getChannel(2);
        if(target_channel_2 != null){
            if(channelsDataByChannelsNumbers.get(-2) != null) {
                target_channel_2.setName(channelsDataByChannelsNumbers.get(-2));
            }
        }

        Channel target_channel_3 = controller.getChannel(3);
        if(target_channel_3 != null){
            if(channelsDataByChannelsNumbers.get(-3) != null) {
                target_channel_3.setName(channelsDataByChannelsNumbers.get(-3));
            }
        }

        Channel target_channel_4 = controller.getChannel(4);
        if(target_channel_4 != null){
            if(channelsDataByChannelsNumbers.get(-4) != null) {
                target_channel_4.setName(channelsDataByChannelsNumbers.get(-4));
            }
        }

        // The same map goes on to the speech setter. Its keys -100, -99 and -98 cannot collide
        // with the channel keys -1 to -4.
        setSpeechParamsGateSys(controller, channelsDataByChannelsNumbers);

    }

    //Устанавливает названиям параметров голосового набора для комбошлюза
    private static void setSpeechParamsGateSys(Controller controller, Map<Integer, String> speechNamesByNumber){

        // This follows the same rule as the other types: speech is on only for an exact
        // "speech_enable" at -100, and off for anything else or nothing.
        ControllersParameter speech_enable_param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if(speech_enable_param != null){
            int speech_enable_param_value = 0;
            if(speechNamesByNumber.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS) != null && speechNamesByNumber.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS).equals("speech_enable")){
                speech_enable_param_value = 1;
            }
            speech_enable_param.setValue(speech_enable_param_value);
        }

        // The combo gateway takes only two speech titles, -99 and -98. Other keys in the map are
        // ignored here.
        ControllersParameter target_param_2 = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(target_param_2 != null){
            if(speechNamesByNumber.get(-99) != null) {
                target_param_2.setTitle(speechNamesByNumber.get(-99));
            }
        }

        ControllersParameter target_param_3 = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(target_param_3 != null){
            if(speechNamesByNumber.get(-98) != null) {
                target_param_3.setTitle(speechNamesByNumber.get(-98));
            }
        }

    }

    //Устанавливает названия каналам для метеостанции
    private static void setUiParametersMeteo(Controller controller, Map<Integer, String> channelsDataByChannelsNumbers){

        // Keys -9 to -16 name channels 0 to 7, so the key is -(channel + 9). For example, -13
        // names channel 4, CO2. A missing key falls back to a localized default, so every existing
        // channel is renamed on every call, even when the map does not mention it. The "" start
        // value is replaced on both branches.
        String newChannelName_temperature = "";
        if(channelsDataByChannelsNumbers.get(-9) == null){
            // Default names are read through AppCore.getContext(), so the application context must
            // be available before this runs.
            newChannelName_temperature = AppCore.getContext().getString(R.string.controllers_channel_temperature);
        }else{
            newChannelName_temperature = channelsDataByChannelsNumbers.get(-9);
        }

        String newChannelName_humidity = "";
        if(channelsDataByChannelsNumbers.get(-10) == null){
            newChannelName_humidity = AppCore.getContext().getString(R.string.controllers_channel_humidity);
        }else{
            newChannelName_humidity = channelsDataByChannelsNumbers.get(-10);
        }

        String newChannelName_pressure = "";
        if(channelsDataByChannelsNumbers.get(-11) == null){
            newChannelName_pressure = AppCore.getContext().getString(R.string.controllers_channel_pressure);
        }else{
            newChannelName_pressure = channelsDataByChannelsNumbers.get(-11);
        }

        String newChannelName_luminosity = "";
        if(channelsDataByChannelsNumbers.get(-12) == null){
            newChannelName_luminosity = AppCore.getContext().getString(R.string.controllers_channel_luminosity);
        }else{
            newChannelName_luminosity = channelsDataByChannelsNumbers.get(-12);
        }

        String newChannelName_co2 = "";
        if(channelsDataByChannelsNumbers.get(-13) == null){
            newChannelName_co2 = AppCore.getContext().getString(R.string.controllers_channel_co2);
        }else{
            newChannelName_co2 = channelsDataByChannelsNumbers.get(-13);
        }

        String newChannelName_dust1 = "";
        if(channelsDataByChannelsNumbers.get(-14) == null){
            newChannelName_dust1 = AppCore.getContext().getString(R.string.controllers_channel_dust1_0);
        }else{
            newChannelName_dust1 = channelsDataByChannelsNumbers.get(-14);
        }

        String newChannelName_dust2 = "";
        if(channelsDataByChannelsNumbers.get(-15) == null){
            newChannelName_dust2 = AppCore.getContext().getString(R.string.controllers_channel_dust2_5);
        }else{
            newChannelName_dust2 = channelsDataByChannelsNumbers.get(-15);
        }

        String newChannelName_aqi = "";
        if(channelsDataByChannelsNumbers.get(-16) == null){
            newChannelName_aqi = AppCore.getContext().getString(R.string.controllers_channel_dust_aqi);
        }else{
            newChannelName_aqi = channelsDataByChannelsNumbers.get(-16);
        }


        // Channels are looked up by channel number. A channel that does not exist is skipped, but
        // its resolved name is still passed to the voice tags below.
        Channel target_channel_temperature = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if(target_channel_temperature != null) {
            target_channel_temperature.setName(newChannelName_temperature);
        }

        Channel target_channel_humidity = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if(target_channel_humidity != null) {
            target_channel_humidity.setName(newChannelName_humidity);
        }

        Channel target_channel_pressure = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if(target_channel_pressure != null) {
            target_channel_pressure.setName(newChannelName_pressure);
        }

        Channel target_channel_luminosity = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if(target_channel_luminosity != null) {
            target_channel_luminosity.setName(newChannelName_luminosity);
        }

        Channel target_channel_co2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if(target_channel_co2 != null) {
            target_channel_co2.setName(newChannelName_co2);
        }

        Channel target_channel_dust1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
        if(target_channel_dust1 != null) {
            target_channel_dust1.setName(newChannelName_dust1);
        }

        Channel target_channel_dust2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
        if(target_channel_dust2 != null) {
            target_channel_dust2.setName(newChannelName_dust2);
        }

        Channel target_channel_aqi = ChannelsHelper.getChannelByNumb(controller.getChannels(), 7);
        if(target_channel_aqi != null) {
            target_channel_aqi.setName(newChannelName_aqi);
        }




        // This map is keyed by channel number 0 to 7, not by the negative input keys. It always
        // holds all eight resolved names, whichever channels exist.
        Map<Integer, String> newChannelsNamesByNumbers = new HashMap<>();
        newChannelsNamesByNumbers.put(0, newChannelName_temperature);
        newChannelsNamesByNumbers.put(1, newChannelName_humidity);
        newChannelsNamesByNumbers.put(2, newChannelName_pressure);
        newChannelsNamesByNumbers.put(3, newChannelName_luminosity);
        newChannelsNamesByNumbers.put(4, newChannelName_co2);
        newChannelsNamesByNumbers.put(5, newChannelName_dust1);
        newChannelsNamesByNumbers.put(6, newChannelName_dust2);
        newChannelsNamesByNumbers.put(7, newChannelName_aqi);


        //Добавляем новые голосовые метки
        addNewVoiceTagsForChannels(controller.getIdentifier(), newChannelsNamesByNumbers);


        // The original input map is passed on, not the resolved names. Its speech keys -98 to -108
        // do not overlap the channel keys -9 to -16.
        setSpeechParamsMeteo(controller, channelsDataByChannelsNumbers);

    }

    //Устанавливает названиям параметров голосового набора для метеостанции
    private static void setSpeechParamsMeteo(Controller controller, Map<Integer, String> speechNamesByNumber){

        // Key -100 sets the on/off value (1 for an exact "speech_enable", otherwise 0). All other
        // keys below only set titles, and only when present.
        ControllersParameter param_speech_enable = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if(param_speech_enable != null){
            int param_speech_enable_value = 0;
            if(speechNamesByNumber.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS) != null && speechNamesByNumber.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS).equals("speech_enable")){
                param_speech_enable_value = 1;
            }
            param_speech_enable.setValue(param_speech_enable_value);
        }

        ControllersParameter target_param_2 = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(target_param_2 != null){
            if(speechNamesByNumber.get(-99) != null) {
                target_param_2.setTitle(speechNamesByNumber.get(-99));
            }
        }

        ControllersParameter target_param_3 = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(target_param_3 != null){
            if(speechNamesByNumber.get(-98) != null) {
                target_param_3.setTitle(speechNamesByNumber.get(-98));
            }
        }


        // For the weather station, title keys continue below -100, from -101 down to -108.
        ControllersParameter target_param_4 = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if(target_param_4 != null){
            if(speechNamesByNumber.get(-101) != null) {
                target_param_4.setTitle(speechNamesByNumber.get(-101));
            }
        }

        ControllersParameter target_param_5 = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(target_param_5 != null){
            if(speechNamesByNumber.get(-102) != null) {
                target_param_5.setTitle(speechNamesByNumber.get(-102));
            }
        }


        ControllersParameter target_param_6 = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if(target_param_6 != null){
            if(speechNamesByNumber.get(-103) != null) {
                target_param_6.setTitle(speechNamesByNumber.get(-103));
            }
        }

        ControllersParameter target_param_7 = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if(target_param_7 != null){
            if(speechNamesByNumber.get(-104) != null) {
                target_param_7.setTitle(speechNamesByNumber.get(-104));
            }
        }

        ControllersParameter target_param_8 = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if(target_param_8 != null){
            if(speechNamesByNumber.get(-105) != null) {
                target_param_8.setTitle(speechNamesByNumber.get(-105));
            }
        }


        ControllersParameter target_param_9 = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if(target_param_9 != null){
            if(speechNamesByNumber.get(-106) != null) {
                target_param_9.setTitle(speechNamesByNumber.get(-106));
            }
        }

        ControllersParameter target_param_10 = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if(target_param_10 != null){
            if(speechNamesByNumber.get(-107) != null) {
                target_param_10.setTitle(speechNamesByNumber.get(-107));
            }
        }

        ControllersParameter target_param_11 = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if(target_param_11 != null){
            if(speechNamesByNumber.get(-108) != null) {
                target_param_11.setTitle(speechNamesByNumber.get(-108));
            }
        }


    }

    //Устанавливает названия каналам для Anavi Thermo
    private static void setUiParametersAnaviThermo(Controller controller, Map<Integer, String> channelsDataByChannelsNumbers){

        // Keys -12 to -23 name channels 0 to 11, so the key is -(channel + 12). For example, -15
        // names channel 3. The same number means a different thing per type: -12 is the first
        // thermometer here but luminosity for the weather station. A missing key takes
        // AnaviThermoHelper.getDefaultChannelName with the zero-based channel index, so every
        // existing channel is renamed.
        String newChannelName_Thermometr_1 = "";
        if(channelsDataByChannelsNumbers.get(-12) == null){
            newChannelName_Thermometr_1 = AnaviThermoHelper.getDefaultChannelName(0);
        }else{
            newChannelName_Thermometr_1 = channelsDataByChannelsNumbers.get(-12);
        }

        String newChannelName_Thermometr_2 = "";
        if(channelsDataByChannelsNumbers.get(-13) == null){
            newChannelName_Thermometr_2 = AnaviThermoHelper.getDefaultChannelName(1);
        }else{
            newChannelName_Thermometr_2 = channelsDataByChannelsNumbers.get(-13);
        }
        String newChannelName_Thermometr_3 = "";
        if(channelsDataByChannelsNumbers.get(-14) == null){
            newChannelName_Thermometr_3 = AnaviThermoHelper.getDefaultChannelName(2);
        }else{
            newChannelName_Thermometr_3 = channelsDataByChannelsNumbers.get(-14);
        }
        String newChannelName_Thermometr_4 = "";
        if(channelsDataByChannelsNumbers.get(-15) == null){
            newChannelName_Thermometr_4 = AnaviThermoHelper.getDefaultChannelName(3);
        }else{
            newChannelName_Thermometr_4 = channelsDataByChannelsNumbers.get(-15);
        }

        String newChannelName_Thermometr_5 = "";
        if(channelsDataByChannelsNumbers.get(-16) == null){
            newChannelName_Thermometr_5 = AnaviThermoHelper.getDefaultChannelName(4);
        }else{
            newChannelName_Thermometr_5 = channelsDataByChannelsNumbers.get(-16);
        }
        String newChannelName_Thermometr_6 = "";
        if(channelsDataByChannelsNumbers.get(-17) == null){
            newChannelName_Thermometr_6 = AnaviThermoHelper.getDefaultChannelName(5);
        }else{
            newChannelName_Thermometr_6 = channelsDataByChannelsNumbers.get(-17);
        }
        String newChannelName_Thermometr_7 = "";
        if(channelsDataByChannelsNumbers.get(-18) == null){
            newChannelName_Thermometr_7 = AnaviThermoHelper.getDefaultChannelName(6);
        }else{
            newChannelName_Thermometr_7 = channelsDataByChannelsNumbers.get(-18);
        }
        String newChannelName_Thermometr_8 = "";
        if(channelsDataByChannelsNumbers.get(-19) == null){
            newChannelName_Thermometr_8 = AnaviThermoHelper.getDefaultChannelName(7);
        }else{
            newChannelName_Thermometr_8 = channelsDataByChannelsNumbers.get(-19);
        }
        String newChannelName_Thermometr_9 = "";
        if(channelsDataByChannelsNumbers.get(-20) == null){
            newChannelName_Thermometr_9 = AnaviThermoHelper.getDefaultChannelName(8);
        }else{
            newChannelName_Thermometr_9 = channelsDataByChannelsNumbers.get(-20);
        }
        String newChannelName_Thermometr_10 = "";
        if(channelsDataByChannelsNumbers.get(-21) == null){
            newChannelName_Thermometr_10 = AnaviThermoHelper.getDefaultChannelName(9);
        }else{
            newChannelName_Thermometr_10 = channelsDataByChannelsNumbers.get(-21);
        }
        String newChannelName_Thermometr_11 = "";
        if(channelsDataByChannelsNumbers.get(-22) == null){
            newChannelName_Thermometr_11 = AnaviThermoHelper.getDefaultChannelName(10);
        }else{
            newChannelName_Thermometr_11 = channelsDataByChannelsNumbers.get(-22);
        }
        String newChannelName_Thermometr_12 = "";
        if(channelsDataByChannelsNumbers.get(-23) == null){
            newChannelName_Thermometr_12 = AnaviThermoHelper.getDefaultChannelName(11);
        }else{
            newChannelName_Thermometr_12 = channelsDataByChannelsNumbers.get(-23);
        }


        Channel target_channel_thermometr_1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if(target_channel_thermometr_1 != null) {
            target_channel_thermometr_1.setName(newChannelName_Thermometr_1);
        }

        Channel target_channel_thermometr_2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if(target_channel_thermometr_2 != null) {
            target_channel_thermometr_2.setName(newChannelName_Thermometr_2);
        }

        Channel target_channel_thermometr_3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if(target_channel_thermometr_3 != null) {
            target_channel_thermometr_3.setName(newChannelName_Thermometr_3);
        }


        // Channel 4 is set before channel 3. Each assignment touches only its own channel, so this
        // order has no effect on the result.
        Channel target_channel_thermometr_5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if(target_channel_thermometr_5 != null) {
            target_channel_thermometr_5.setName(newChannelName_Thermometr_5);
        }


        Channel target_channel_thermometr_4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if(target_channel_thermometr_4 != null) {
            target_channel_thermometr_4.setName(newChannelName_Thermometr_4);
        }


        Channel target_channel_thermometr_6 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
        if(target_channel_thermometr_6 != null) {
            target_channel_thermometr_6.setName(newChannelName_Thermometr_6);
        }

        Channel target_channel_thermometr_7 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
        if(target_channel_thermometr_7 != null) {
            target_channel_thermometr_7.setName(newChannelName_Thermometr_7);
        }

        Channel target_channel_thermometr_8 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 7);
        if(target_channel_thermometr_8 != null) {
            target_channel_thermometr_8.setName(newChannelName_Thermometr_8);
        }

        Channel target_channel_thermometr_9 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 8);
        if(target_channel_thermometr_9 != null) {
            target_channel_thermometr_9.setName(newChannelName_Thermometr_9);
        }


        Channel target_channel_thermometr_10 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 9);
        if(target_channel_thermometr_10 != null) {
            target_channel_thermometr_10.setName(newChannelName_Thermometr_10);
        }
        Channel target_channel_thermometr_11 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 10);
        if(target_channel_thermometr_11 != null) {
            target_channel_thermometr_11.setName(newChannelName_Thermometr_11);
        }
        Channel target_channel_thermometr_12 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 11);
        if(target_channel_thermometr_12 != null) {
            target_channel_thermometr_12.setName(newChannelName_Thermometr_12);
        }



        // Twelve entries keyed by channel number 0 to 11 are built for the voice tags, whether or
        // not each channel exists on the controller.
        Map<Integer, String> newChannelsNamesByNumbers = new HashMap<>();
        newChannelsNamesByNumbers.put(0, newChannelName_Thermometr_1);
        newChannelsNamesByNumbers.put(1, newChannelName_Thermometr_2);
        newChannelsNamesByNumbers.put(2, newChannelName_Thermometr_3);
        newChannelsNamesByNumbers.put(3, newChannelName_Thermometr_4);
        newChannelsNamesByNumbers.put(4, newChannelName_Thermometr_5);
        newChannelsNamesByNumbers.put(5, newChannelName_Thermometr_6);
        newChannelsNamesByNumbers.put(6, newChannelName_Thermometr_7);
        newChannelsNamesByNumbers.put(7, newChannelName_Thermometr_8);
        newChannelsNamesByNumbers.put(8, newChannelName_Thermometr_9);
        newChannelsNamesByNumbers.put(9, newChannelName_Thermometr_10);
        newChannelsNamesByNumbers.put(10, newChannelName_Thermometr_11);
        newChannelsNamesByNumbers.put(11, newChannelName_Thermometr_12);

        // This writes every resolved name to the debug log, defaults included.
        MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersHelperUiParams", "setUiParametersAnaviThermo() newChannelsNamesByNumbers = " + newChannelsNamesByNumbers);


        // This step runs before the speech setter. Voice tags always receive all twelve names,
        // including defaults for keys the caller left out.
        addNewVoiceTagsForChannels(controller.getIdentifier(), newChannelsNamesByNumbers);



        // The original input map is passed on. The speech keys -98 to -112 lie outside the channel
        // key range -12 to -23.
        setSpeechParamsAnaviThermo(controller, channelsDataByChannelsNumbers);

    }

    //Устанавливает названиям параметров голосового набора для Anavi Thermo
    private static void setSpeechParamsAnaviThermo(Controller controller, Map<Integer, String> speechNamesByNumber){

        // The rule matches the other types: 1 only for an exact "speech_enable" at -100, and 0
        // otherwise, including when the key is absent.
        ControllersParameter param_speech_enable = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if(param_speech_enable != null){
            int param_speech_enable_value = 0;
            if(speechNamesByNumber.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS) != null && speechNamesByNumber.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS).equals("speech_enable")){
                param_speech_enable_value = 1;
            }
            param_speech_enable.setValue(param_speech_enable_value);
        }

        ControllersParameter target_param_2 = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(target_param_2 != null){
            if(speechNamesByNumber.get(-99) != null) {
                target_param_2.setTitle(speechNamesByNumber.get(-99));
            }
        }

        ControllersParameter target_param_3 = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(target_param_3 != null){
            if(speechNamesByNumber.get(-98) != null) {
                target_param_3.setTitle(speechNamesByNumber.get(-98));
            }
        }


        // For Anavi Thermo, title keys run from -101 down to -112, twelve in all, plus -99 and -98
        // above. A missing key or a missing parameter leaves that title unchanged.
        ControllersParameter target_param_1 = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if(target_param_1 != null){
            if(speechNamesByNumber.get(-101) != null) {
                target_param_1.setTitle(speechNamesByNumber.get(-101));
            }
        }

        ControllersParameter target_param_5 = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(target_param_5 != null){
            if(speechNamesByNumber.get(-102) != null) {
                target_param_5.setTitle(speechNamesByNumber.get(-102));
            }
        }


        ControllersParameter target_param_6 = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if(target_param_6 != null){
            if(speechNamesByNumber.get(-103) != null) {
                target_param_6.setTitle(speechNamesByNumber.get(-103));
            }
        }

        ControllersParameter target_param_7 = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if(target_param_7 != null){
            if(speechNamesByNumber.get(-104) != null) {
                target_param_7.setTitle(speechNamesByNumber.get(-104));
            }
        }

        ControllersParameter target_param_8 = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if(target_param_8 != null){
            if(speechNamesByNumber.get(-105) != null) {
                target_param_8.setTitle(speechNamesByNumber.get(-105));
            }
        }


        ControllersParameter target_param_9 = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if(target_param_9 != null){
            if(speechNamesByNumber.get(-106) != null) {
                target_param_9.setTitle(speechNamesByNumber.get(-106));
            }
        }

        ControllersParameter target_param_10 = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if(target_param_10 != null){
            if(speechNamesByNumber.get(-107) != null) {
                target_param_10.setTitle(speechNamesByNumber.get(-107));
            }
        }

        ControllersParameter target_param_11 = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if(target_param_11 != null){
            if(speechNamesByNumber.get(-108) != null) {
                target_param_11.setTitle(speechNamesByNumber.get(-108));
            }
        }

        ControllersParameter target_param_12 = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if(target_param_12 != null){
            if(speechNamesByNumber.get(-109) != null) {
                target_param_12.setTitle(speechNamesByNumber.get(-109));
            }
        }

        ControllersParameter target_param_13 = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if(target_param_13 != null){
            if(speechNamesByNumber.get(-110) != null) {
                target_param_13.setTitle(speechNamesByNumber.get(-110));
            }
        }

        ControllersParameter target_param_14 = ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());
        if(target_param_14 != null){
            if(speechNamesByNumber.get(-111) != null) {
                target_param_14.setTitle(speechNamesByNumber.get(-111));
            }
        }

        ControllersParameter target_param_15 = ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());
        if(target_param_15 != null){
            if(speechNamesByNumber.get(-112) != null) {
                target_param_15.setTitle(speechNamesByNumber.get(-112));
            }
        }


    }

	/**
	 * Names channels 0 to 9 from keys -1 to -10, so key -(n+1) names channel n, then applies the
	 * speech settings. A missing key falls back to the helper's default name. An empty string is
	 * not null, so it is kept as the name rather than replaced by the default. The map itself must
	 * not be null.
	 */
	private static void setUiParametersThermo6(Controller controller,Map<Integer,String> controllerParamsDataZip){
		//set new channels names!
		String channel0Name = (controllerParamsDataZip.get(-1)==null) ? Thermo6Helper.getDefaultChannelName(0) : controllerParamsDataZip.get(-1);
		String channel1Name = (controllerParamsDataZip.get(-2)==null) ? Thermo6Helper.getDefaultChannelName(1) : controllerParamsDataZip.get(-2);
		String channel2Name = (controllerParamsDataZip.get(-3)==null) ? Thermo6Helper.getDefaultChannelName(2) : controllerParamsDataZip.get(-3);
		String channel3Name = (controllerParamsDataZip.get(-4)==null) ? Thermo6Helper.getDefaultChannelName(3) : controllerParamsDataZip.get(-4);
		String channel4Name = (controllerParamsDataZip.get(-5)==null) ? Thermo6Helper.getDefaultChannelName(4) : controllerParamsDataZip.get(-5);
		String channel5Name = (controllerParamsDataZip.get(-6)==null) ? Thermo6Helper.getDefaultChannelName(5) : controllerParamsDataZip.get(-6);
		String channel6Name = (controllerParamsDataZip.get(-7)==null) ? Thermo6Helper.getDefaultChannelName(6) : controllerParamsDataZip.get(-7);
		String channel7Name = (controllerParamsDataZip.get(-8)==null) ? Thermo6Helper.getDefaultChannelName(7) : controllerParamsDataZip.get(-8);
		String channel8Name = (controllerParamsDataZip.get(-9)==null) ? Thermo6Helper.getDefaultChannelName(8) : controllerParamsDataZip.get(-9);
		String channel9Name = (controllerParamsDataZip.get(-10)==null) ? Thermo6Helper.getDefaultChannelName(9) : controllerParamsDataZip.get(-10);




		// A channel number the controller lacks is skipped without error. Its resolved name still
		// goes into the voice tag map below.
		Channel testchannel0 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 0 );
		if(testchannel0!=null)
			testchannel0.setName(channel0Name);

		Channel testchannel1 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 1 );
		if(testchannel1!=null)
			testchannel1.setName(channel1Name);

		Channel testchannel2 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 2 );
		if(testchannel2!=null)
			testchannel2.setName(channel2Name);

		Channel testchannel3 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 3 );
		if(testchannel3!=null)
			testchannel3.setName(channel3Name);

		Channel testchannel4 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 4 );
		if(testchannel4!=null)
			testchannel4.setName(channel4Name);

		Channel testchannel5 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
		if(testchannel5!=null)
			testchannel5.setName(channel5Name);

		Channel testchannel6 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 6 );
		if(testchannel6!=null)
			testchannel6.setName(channel6Name);

		Channel testchannel7 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 7 );
		if(testchannel7!=null)
			testchannel7.setName(channel7Name);

		Channel testchannel8 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 8 );
		if(testchannel8!=null)
			testchannel8.setName(channel8Name);

		Channel testchannel9 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 9 );
		if(testchannel9!=null)
			testchannel9.setName(channel9Name);



		// Holds the resolved names, defaults included, for all ten numbers, whether or not a
		// matching channel was found above.
		Map<Integer,String> newChannelsNamesByNumbers = new HashMap<Integer, String>();
		newChannelsNamesByNumbers.put(0,channel0Name);
		newChannelsNamesByNumbers.put(1,channel1Name);
		newChannelsNamesByNumbers.put(2,channel2Name);
		newChannelsNamesByNumbers.put(3,channel3Name);
		newChannelsNamesByNumbers.put(4,channel4Name);
		newChannelsNamesByNumbers.put(5,channel5Name);
		newChannelsNamesByNumbers.put(6,channel6Name);
		newChannelsNamesByNumbers.put(7,channel7Name);
		newChannelsNamesByNumbers.put(8,channel8Name);
		newChannelsNamesByNumbers.put(9,channel9Name);



		// HashMap iteration order is not insertion order, so the logged entries may appear in any
		// order.
		MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersHelperUiParams","setUiParametersThermo6() newChannelsNamesByNumbers = " + newChannelsNamesByNumbers  );

		// Runs after the channel names are set, so the tags are built from the same names the
		// channels now carry.
		addNewVoiceTagsForChannels(controller.getIdentifier(),newChannelsNamesByNumbers);

		// Speech settings come last and use their own keys, so they never overwrite the channel
		// names set above.
		setSpeechParamsThermo6(controller,controllerParamsDataZip);


	}
	/**
	 * Reads the speech keys -100, -99 and -98, then the per-channel titles -101 to -110, ten in
	 * all. A parameter the controller lacks is skipped.
	 */
	private static void setSpeechParamsThermo6(Controller controller,Map<Integer,String> controllerParamsDataZip){
		ControllersParameter testspeech_enable = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
		// Unlike the titles below, this flag is always rewritten when the parameter exists. It
		// becomes 1 only for the exact, case-sensitive text "speech_enable". A missing key or any
		// other text sets 0.
		if(testspeech_enable!=null){
			String value = controllerParamsDataZip.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
			testspeech_enable.setValue((value!=null && value.equals("speech_enable"))?1:0);
		}

		// Titles change only when their key is present. A missing key leaves the previous title in
		// place, while an empty string replaces it.
		ControllersParameter testspeech_word = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
		if(testspeech_word!=null){
			String value = controllerParamsDataZip.get(-99);
			if(value!=null)
				testspeech_word.setTitle(value);
		}

		ControllersParameter testspeech_say = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
		if(testspeech_say!=null){
			String value = controllerParamsDataZip.get(-98);
			if(value!=null)
				testspeech_say.setTitle(value);
		}

		// Keys -101 to -110 set titles only. They do not affect the channel names set from keys -1
		// to -10.
		ControllersParameter testspeech_chan_name_ch1 = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
		if(testspeech_chan_name_ch1!=null){
			String value = controllerParamsDataZip.get(-101);
			if(value!=null)
				testspeech_chan_name_ch1.setTitle(value);
		}
		ControllersParameter testspeech_chan_name_ch2 = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
		if(testspeech_chan_name_ch2!=null) {
			String value = controllerParamsDataZip.get(-102);
			if (value != null)
				testspeech_chan_name_ch2.setTitle(value);
		}
		ControllersParameter testspeech_chan_name_ch3 = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
		if(testspeech_chan_name_ch3!=null) {
			String value = controllerParamsDataZip.get(-103);
			if (value != null)
				testspeech_chan_name_ch3.setTitle(value);
		}
		ControllersParameter testspeech_chan_name_ch4 = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
		if(testspeech_chan_name_ch4!=null) {
			String value = controllerParamsDataZip.get(-104);
			if (value != null)
				testspeech_chan_name_ch4.setTitle(value);
		}
		ControllersParameter testspeech_chan_name_ch5 = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
		if(testspeech_chan_name_ch5!=null) {
			String value = controllerParamsDataZip.get(-105);
			if (value != null)
				testspeech_chan_name_ch5.setTitle(value);
		}

		ControllersParameter testspeech_chan_name_ch6 = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
		if(testspeech_chan_name_ch6!=null) {
			String value = controllerParamsDataZip.get(-106);
			if (value != null)
				testspeech_chan_name_ch6.setTitle(value);
		}

		ControllersParameter testspeech_chan_name_ch7 = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
		if(testspeech_chan_name_ch7!=null) {
			String value = controllerParamsDataZip.get(-107);
			if (value != null)
				testspeech_chan_name_ch7.setTitle(value);
		}

		ControllersParameter testspeech_chan_name_ch8 = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
		if(testspeech_chan_name_ch8!=null) {
			String value = controllerParamsDataZip.get(-108);
			if (value != null)
				testspeech_chan_name_ch8.setTitle(value);
		}

		ControllersParameter testspeech_chan_name_ch9 = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
		if(testspeech_chan_name_ch9!=null) {
			String value = controllerParamsDataZip.get(-109);
			if (value != null)
				testspeech_chan_name_ch9.setTitle(value);
		}

		ControllersParameter testspeech_chan_name_ch10 = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
		if(testspeech_chan_name_ch10!=null) {
			String value = controllerParamsDataZip.get(-110);
			if (value != null)
				testspeech_chan_name_ch10.setTitle(value);
		}
	}

	/**
	 * Names channels 0 to 7 from keys -1 to -8, falling back to the Hover100 default name when a
	 * key is missing. Keys -9 and -10 are never read here.
	 */
	private static void setUiParametersHover100(Controller controller,Map<Integer,String> controllerParamsDataZip){
		//set new channels names!
		String channel0Name = (controllerParamsDataZip.get(-1)==null) ? Hover100Helper.getDefaultChannelName(0) : controllerParamsDataZip.get(-1);
		String channel1Name = (controllerParamsDataZip.get(-2)==null) ? Hover100Helper.getDefaultChannelName(1) : controllerParamsDataZip.get(-2);
		String channel2Name = (controllerParamsDataZip.get(-3)==null) ? Hover100Helper.getDefaultChannelName(2) : controllerParamsDataZip.get(-3);
		String channel3Name = (controllerParamsDataZip.get(-4)==null) ? Hover100Helper.getDefaultChannelName(3) : controllerParamsDataZip.get(-4);
		// Unlike the Thermo variants, key -5 names channel 5 and key -6 names channel 4. Each
		// default is still looked up by the channel number, not by the key.
		String channel5Name = (controllerParamsDataZip.get(-5)==null) ? Hover100Helper.getDefaultChannelName(5) : controllerParamsDataZip.get(-5);
		String channel4Name = (controllerParamsDataZip.get(-6)==null) ? Hover100Helper.getDefaultChannelName(4) : controllerParamsDataZip.get(-6);
		String channel6Name = (controllerParamsDataZip.get(-7)==null) ? Hover100Helper.getDefaultChannelName(6) : controllerParamsDataZip.get(-7);
		String channel7Name = (controllerParamsDataZip.get(-8)==null) ? Hover100Helper.getDefaultChannelName(7) : controllerParamsDataZip.get(-8);



		Channel testchannel0 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 0 );
		if(testchannel0!=null)
			testchannel0.setName(channel0Name);

		Channel testchannel1 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 1 );
		if(testchannel1!=null)
			testchannel1.setName(channel1Name);

		Channel testchannel2 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 2 );
		if(testchannel2!=null)
			testchannel2.setName(channel2Name);

		Channel testchannel3 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 3 );
		if(testchannel3!=null)
			testchannel3.setName(channel3Name);

		// Each channel is named exactly once, so setting channel 5 before channel 4 has no effect
		// on the result.
		Channel testchannel5 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
		if(testchannel5!=null)
			testchannel5.setName(channel5Name);

		Channel testchannel4 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 4 );
		if(testchannel4!=null)
			testchannel4.setName(channel4Name);

		Channel testchannel6 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 6 );
		if(testchannel6!=null)
			testchannel6.setName(channel6Name);

		Channel testchannel7 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 7 );
		if(testchannel7!=null)
			testchannel7.setName(channel7Name);


		Map<Integer,String> newChannelsNamesByNumbers = new HashMap<Integer, String>();
		newChannelsNamesByNumbers.put(0,channel0Name);
		newChannelsNamesByNumbers.put(1,channel1Name);
		newChannelsNamesByNumbers.put(2,channel2Name);
		newChannelsNamesByNumbers.put(3,channel3Name);
		// The map is keyed by channel number, so the key swap above carries through to the voice
		// tags unchanged.
		newChannelsNamesByNumbers.put(5,channel5Name);
		newChannelsNamesByNumbers.put(4,channel4Name);
		newChannelsNamesByNumbers.put(6,channel6Name);
		newChannelsNamesByNumbers.put(7,channel7Name);


		MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersHelperUiParams","setUiParametersHover100() newChannelsNamesByNumbers = " + newChannelsNamesByNumbers  );

		addNewVoiceTagsForChannels(controller.getIdentifier(),newChannelsNamesByNumbers);

		setSpeechParamsHover100(controller,controllerParamsDataZip);


	}

	/**
	 * Reads only the speech flag and the two titles at -99 and -98. No per-channel speech titles
	 * are read for this variant. The same null and exact-match rules apply as for the Thermo
	 * variants.
	 */
	private static void setSpeechParamsHover100(Controller controller,Map<Integer,String> controllerParamsDataZip){
		ControllersParameter testspeech_enable = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
		if(testspeech_enable!=null){
			String value = controllerParamsDataZip.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
			testspeech_enable.setValue((value!=null && value.equals("speech_enable"))?1:0);
		}

		ControllersParameter testspeech_word = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
		if(testspeech_word!=null){
			String value = controllerParamsDataZip.get(-99);
			if(value!=null)
				testspeech_word.setTitle(value);
		}

		ControllersParameter testspeech_say = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
		if(testspeech_say!=null){
			String value = controllerParamsDataZip.get(-98);
			if(value!=null)
				testspeech_say.setTitle(value);
		}


	}

	/**
	 * Names channels 0 to 7 from keys -1 to -8 in straight order, so key -(n+1) names channel n. A
	 * missing key falls back to the Thermo8 default name.
	 */
	private static void setUiParametersThermo8(Controller controller,Map<Integer,String> controllerParamsDataZip){
		//set new channels names!
		String channel0Name = (controllerParamsDataZip.get(-1)==null) ? Thermo8Helper.getDefaultChannelName(0) : controllerParamsDataZip.get(-1);
		String channel1Name = (controllerParamsDataZip.get(-2)==null) ? Thermo8Helper.getDefaultChannelName(1) : controllerParamsDataZip.get(-2);
		String channel2Name = (controllerParamsDataZip.get(-3)==null) ? Thermo8Helper.getDefaultChannelName(2) : controllerParamsDataZip.get(-3);
		String channel3Name = (controllerParamsDataZip.get(-4)==null) ? Thermo8Helper.getDefaultChannelName(3) : controllerParamsDataZip.get(-4);
		String channel4Name = (controllerParamsDataZip.get(-5)==null) ? Thermo8Helper.getDefaultChannelName(4) : controllerParamsDataZip.get(-5);
		String channel5Name = (controllerParamsDataZip.get(-6)==null) ? Thermo8Helper.getDefaultChannelName(5) : controllerParamsDataZip.get(-6);
		String channel6Name = (controllerParamsDataZip.get(-7)==null) ? Thermo8Helper.getDefaultChannelName(6) : controllerParamsDataZip.get(-7);
		String channel7Name = (controllerParamsDataZip.get(-8)==null) ? Thermo8Helper.getDefaultChannelName(7) : controllerParamsDataZip.get(-8);



		Channel testchannel0 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 0 );
		if(testchannel0!=null)
			testchannel0.setName(channel0Name);

		Channel testchannel1 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 1 );
		if(testchannel1!=null)
			testchannel1.setName(channel1Name);

		Channel testchannel2 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 2 );
		if(testchannel2!=null)
			testchannel2.setName(channel2Name);

		Channel testchannel3 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 3 );
		if(testchannel3!=null)
			testchannel3.setName(channel3Name);

		Channel testchannel4 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
		if(testchannel4!=null)
			testchannel4.setName(channel4Name);

		Channel testchannel5 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
		if(testchannel5!=null)
			testchannel5.setName(channel5Name);

		Channel testchannel6 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 6 );
		if(testchannel6!=null)
			testchannel6.setName(channel6Name);

		Channel testchannel7 =  ChannelsHelper.getChannelByNumb(controller.getChannels(), 7 );
		if(testchannel7!=null)
			testchannel7.setName(channel7Name);



		Map<Integer,String> newChannelsNamesByNumbers = new HashMap<Integer, String>();
		newChannelsNamesByNumbers.put(0,channel0Name);
		newChannelsNamesByNumbers.put(1,channel1Name);
		newChannelsNamesByNumbers.put(2,channel2Name);
		newChannelsNamesByNumbers.put(3,channel3Name);
		newChannelsNamesByNumbers.put(4,channel4Name);
		newChannelsNamesByNumbers.put(5,channel5Name);
		newChannelsNamesByNumbers.put(6,channel6Name);
		newChannelsNamesByNumbers.put(7,channel7Name);


		MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersHelperUiParams","setUiParametersThermo8() newChannelsNamesByNumbers = " + newChannelsNamesByNumbers  );

		addNewVoiceTagsForChannels(controller.getIdentifier(),newChannelsNamesByNumbers);

		setSpeechParamsThermo8(controller,controllerParamsDataZip);


	}

	/**
	 * Same rules as the Thermo6 speech settings, but only eight per-channel titles are read, keys
	 * -101 to -108. Keys -109 and -110 are ignored here.
	 */
	private static void setSpeechParamsThermo8(Controller controller,Map<Integer,String> controllerParamsDataZip){
		ControllersParameter testspeech_enable = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
		if(testspeech_enable!=null){
			String value = controllerParamsDataZip.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
			testspeech_enable.setValue((value!=null && value.equals("speech_enable"))?1:0);
		}

		ControllersParameter testspeech_word = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
		if(testspeech_word!=null){
			String value = controllerParamsDataZip.get(-99);
			if(value!=null)
				testspeech_word.setTitle(value);
		}

		ControllersParameter testspeech_say = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
		if(testspeech_say!=null){
			String value = controllerParamsDataZip.get(-98);
			if(value!=null)
				testspeech_say.setTitle(value);
		}

		ControllersParameter testspeech_chan_name_ch1 = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
		if(testspeech_chan_name_ch1!=null){
			String value = controllerParamsDataZip.get(-101);
			if(value!=null)
				testspeech_chan_name_ch1.setTitle(value);
		}
		ControllersParameter testspeech_chan_name_ch2 = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
		if(testspeech_chan_name_ch2!=null) {
			String value = controllerParamsDataZip.get(-102);
			if (value != null)
				testspeech_chan_name_ch2.setTitle(value);
		}
		ControllersParameter testspeech_chan_name_ch3 = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
		if(testspeech_chan_name_ch3!=null) {
			String value = controllerParamsDataZip.get(-103);
			if (value != null)
				testspeech_chan_name_ch3.setTitle(value);
		}
		ControllersParameter testspeech_chan_name_ch4 = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
		if(testspeech_chan_name_ch4!=null) {
			String value = controllerParamsDataZip.get(-104);
			if (value != null)
				testspeech_chan_name_ch4.setTitle(value);
		}
		ControllersParameter testspeech_chan_name_ch5 = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
		if(testspeech_chan_name_ch5!=null) {
			String value = controllerParamsDataZip.get(-105);
			if (value != null)
				testspeech_chan_name_ch5.setTitle(value);
		}

		ControllersParameter testspeech_chan_name_ch6 = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
		if(testspeech_chan_name_ch6!=null) {
			String value = controllerParamsDataZip.get(-106);
			if (value != null)
				testspeech_chan_name_ch6.setTitle(value);
		}

		ControllersParameter testspeech_chan_name_ch7 = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
		if(testspeech_chan_name_ch7!=null) {
			String value = controllerParamsDataZip.get(-107);
			if (value != null)
				testspeech_chan_name_ch7.setTitle(value);
		}

		ControllersParameter testspeech_chan_name_ch8 = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
		if(testspeech_chan_name_ch8!=null) {
			String value = controllerParamsDataZip.get(-108);
			if (value != null)
				testspeech_chan_name_ch8.setTitle(value);
		}


	}

    /**
     * In the boiler layout, channels 0, 1, 2 and 3 take their names from keys -1, -2, -3 and -5;
     * key -4 is not read here. A missing name falls back to a localized default, so every voice
     * tag below gets a non-null name. Min/max parameters are written before the names.
     */
    private static void setUiParametersBoiler(Controller controller, Map<Integer, String> params_ui) {
        ControllersHelper_Utils_UiParamsSetter.setMinMaxParams_Boiler(controller, params_ui);

        // negative keys of params_ui hold the channel names, falling back to default strings
        String channel_name_out;
        if (params_ui.get(-1) == null) {
            channel_name_out = AppCore.getContext().getString(R.string.controllers_channel_out);
        } else {
            channel_name_out = params_ui.get(-1);
        }

        String channel_name_button;
        if (params_ui.get(-2) == null) {
            channel_name_button = AppCore.getContext().getString(R.string.controllers_channel_button);
        } else {
            channel_name_button = params_ui.get(-2);
        }

        String channel_name_out_boiler_temperature;
        if (params_ui.get(-3) == null) {
            channel_name_out_boiler_temperature = AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_out);
        } else {
            channel_name_out_boiler_temperature = params_ui.get(-3);
        }

        String channel_name_inner_boiler_temperature;
        if (params_ui.get(-5) == null) {
            channel_name_inner_boiler_temperature = AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_temperature_inner_two_lines);
        } else {
            channel_name_inner_boiler_temperature = params_ui.get(-5);
        }

        // A missing channel only skips the rename. Its voice tag is still registered below under
        // the same number.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel != null) {
            channel.setName(channel_name_out);
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel != null) {
            channel.setName(channel_name_button);
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel != null) {
            channel.setName(channel_name_out_boiler_temperature);
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel != null) {
            channel.setName(channel_name_inner_boiler_temperature);
        }

        // These keys are channel numbers 0 to 3, matching the getChannelByNumb calls above, not
        // the negative UI keys.
        Map<Integer, String> voice_tags = new HashMap<>();
        voice_tags.put(0, channel_name_out);
        voice_tags.put(1, channel_name_button);
        voice_tags.put(2, channel_name_out_boiler_temperature);
        voice_tags.put(3, channel_name_inner_boiler_temperature);
        ControllersHelper_Utils_UiParamsSetter.addNewVoiceTagsForChannels(controller.getIdentifier(), voice_tags);

        ControllersHelper_Utils_UiParamsSetter.setSpeechParamsBoiler(controller, params_ui);
    }

    /**
     * In the exchanger layout, keys -1 to -4 name channels 0 to 3. Key -3 names the inner boiler
     * channel here, while in the boiler layout it names the outlet temperature channel. No min/max
     * parameters are written for this type.
     */
    private static void setUiParametersBoilerExch(Controller controller, Map<Integer, String> params_ui) {
        String channel_name_out;
        if (params_ui.get(-1) == null) {
            channel_name_out = AppCore.getContext().getString(R.string.controllers_channel_out);
        } else {
            channel_name_out = params_ui.get(-1);
        }

        String channel_name_button;
        if (params_ui.get(-2) == null) {
            channel_name_button = AppCore.getContext().getString(R.string.controllers_channel_button);
        } else {
            channel_name_button = params_ui.get(-2);
        }

        String channel_name_inner_boiler;
        if (params_ui.get(-3) == null) {
            channel_name_inner_boiler = AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_inner);
        } else {
            channel_name_inner_boiler = params_ui.get(-3);
        }

        String channel_name_in_boiler;
        if (params_ui.get(-4) == null) {
            channel_name_in_boiler = AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_in);
        } else {
            channel_name_in_boiler = params_ui.get(-4);
        }

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel != null) {
            channel.setName(channel_name_out);
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel != null) {
            channel.setName(channel_name_button);
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel != null) {
            channel.setName(channel_name_inner_boiler);
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel != null) {
            channel.setName(channel_name_in_boiler);
        }

        Map<Integer, String> voice_tags = new HashMap<>();
        voice_tags.put(0, channel_name_out);
        voice_tags.put(1, channel_name_button);
        voice_tags.put(2, channel_name_inner_boiler);
        voice_tags.put(3, channel_name_in_boiler);
        ControllersHelper_Utils_UiParamsSetter.addNewVoiceTagsForChannels(controller.getIdentifier(), voice_tags);
        // The exchanger reuses the boiler speech routine, so it reads the same -100, -99, -98,
        // -101 and -102 keys.
        ControllersHelper_Utils_UiParamsSetter.setSpeechParamsBoiler(controller, params_ui);
    }

    /**
     * The minimum defaults to 0 and the maximum to 1000. The default applies when the key is
     * absent and also when the text is not a plain int, e.g. "20.5", " 25" with a space, or
     * "3000000000", which exceeds int range; "+25" parses to 25. A missing key still overwrites
     * the stored value with its default. Each parameter is written only if the controller has it.
     */
    private static void setMinMaxParams_Boiler(Controller controller, Map<Integer, String> params_ui) {
        // -31 / -32: minimum and maximum temperature parameters
        String channel_name_out_boiler_temperature_min = params_ui.get(-31) == null ? String.valueOf(0) : params_ui.get(-31);
        // The fallback strings and the catch values below use the same numbers, so a missing key
        // and unparsable text end in the same value.
        String channel_name_out_boiler_temperature_max = params_ui.get(-32) == null ? String.valueOf(1000) : params_ui.get(-32);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-31, controller.getParameters());
        if (param != null) {
            int val_int;
            try {
                val_int = Integer.parseInt(channel_name_out_boiler_temperature_min);
            } catch (Exception e) {
                val_int = 0;
            }

            param.setValue(val_int);
        }

        param = ControllersParametersHelper.getParamByNumber(-32, controller.getParameters());
        if (param != null) {
            int val_int;
            try {
                val_int = Integer.parseInt(channel_name_out_boiler_temperature_max);
            } catch (Exception e) {
                val_int = 1000;
            }

            param.setValue(val_int);
        }
    }

    /**
     * Writes the speech flag (-100) as 0 or 1, and writes the four phrase titles. Parameters the
     * controller does not have are skipped.
     */
    private static void setSpeechParamsBoiler(Controller controller, Map<Integer, String> params_ui) {
        // -100: speech enable flag; -99, -98, -101, -102: speech phrases
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            boolean val;
            // Only the exact, case-sensitive text "speech_enable" stores 1. A missing key stores
            // 0, so leaving the entry out switches speech off rather than keeping the old value.
            if (val_s == null || !val_s.equals("speech_enable")) {
                val = false;
            } else {
                val = true;
            }

            parameter.setValue(val ? 1 : 0);
        }

        parameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-99);
            // Unlike the flag above, a title keeps its previous value when its key is absent.
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        parameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-98);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-101);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-102);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }
    }

    /**
     * Only channel 0 is named for this type. Min/max use the same -31 and -32 keys and defaults as
     * the boiler.
     */
    private static void setUiParametersCondSonoff4Ch(Controller controller, Map<Integer, String> params_ui) {
        ControllersHelper_Utils_UiParamsSetter.setMinMaxParams_CondSonoff4Ch(controller, params_ui);

        String channel_name_out;
        if (params_ui.get(-1) == null) {
            channel_name_out = AppCore.getContext().getString(R.string.controllers_channel_out);
        } else {
            channel_name_out = params_ui.get(-1);
        }

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel != null) {
            channel.setName(channel_name_out);
        }

        Map<Integer, String> voice_tags = new HashMap<>();
        voice_tags.put(0, channel_name_out);
        ControllersHelper_Utils_UiParamsSetter.addNewVoiceTagsForChannels(controller.getIdentifier(), voice_tags);
        ControllersHelper_Utils_UiParamsSetter.setSpeechParamsCondSonoff4Ch(controller, params_ui);
    }

    /**
     * Uses the same keys, defaults and parse fallbacks as setMinMaxParams_Boiler, so the two give
     * the same result for the same input.
     */
    private static void setMinMaxParams_CondSonoff4Ch(Controller controller, Map<Integer, String> params_ui) {
        String channel_name_out_boiler_temperature_min = params_ui.get(-31) == null ? String.valueOf(0) : params_ui.get(-31);
        String channel_name_out_boiler_temperature_max = params_ui.get(-32) == null ? String.valueOf(1000) : params_ui.get(-32);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-31, controller.getParameters());
        if (param != null) {
            int val_int;
            try {
                val_int = Integer.parseInt(channel_name_out_boiler_temperature_min);
            } catch (Exception e) {
                val_int = 0;
            }

            param.setValue(val_int);
        }

        param = ControllersParametersHelper.getParamByNumber(-32, controller.getParameters());
        if (param != null) {
            int val_int;
            try {
                val_int = Integer.parseInt(channel_name_out_boiler_temperature_max);
            } catch (Exception e) {
                val_int = 1000;
            }

            param.setValue(val_int);
        }
    }

    /**
     * Same keys and rules as the boiler speech routine: the -100 flag plus titles -99, -98, -101
     * and -102.
     */
    private static void setSpeechParamsCondSonoff4Ch(Controller controller, Map<Integer, String> params_ui) {
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            boolean val;
            if (val_s == null || !val_s.equals("speech_enable")) {
                val = false;
            } else {
                val = true;
            }

            parameter.setValue(val ? 1 : 0);
        }

        parameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-99);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        parameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-98);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-101);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-102);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }
    }

    /**
     * Runs in this order: channel names and voice tags, then speech flag, titles and command tags,
     * then the temperature visibility flag.
     */
    private static void setUiParametersIrGate1M(Controller controller, Map<Integer, String> params_ui) {
        saveChannelNamesAndVoiceTagsIrGate1M(controller, params_ui);
        setSpeechParamsIrGate1M(controller, params_ui);
        setVisibilityOfTemperatureRfIr(controller, params_ui);
    }

    /**
     * GateIr1mHelper decides which keys name channels and which channel each key maps to.
     * addNewVoiceTagsForChannels is called even when no key matched and the map is empty.
     */
    private static void saveChannelNamesAndVoiceTagsIrGate1M(Controller controller, Map<Integer, String> params_ui) {
        Map<Integer, String> voice_tags = new HashMap<>();
        for (Integer number_of_param : params_ui.keySet()) {
            // A HashMap can hold a null key. Skipping it keeps a null out of the helper lookups
            // below.
            if (number_of_param == null) {
                continue;
            }

            if (GateIr1mHelper.getInstance().isParamNumberChannelName(number_of_param)) {
                int number_of_channel = GateIr1mHelper.getInstance().getChannelNumberByNumberOfParamOfChannelName(number_of_param);
                // A key the helper cannot map to a channel gets neither a name nor a voice tag.
                if (number_of_channel == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                    continue;
                }

                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), number_of_channel);
                // Only the rename depends on this unbraced condition. The voice tag below is
                // stored for every mapped channel number, even when the channel is missing or the
                // value is null, in which case null goes into the map.
                if (channel != null && params_ui.get(number_of_param) != null)
                    channel.setName(params_ui.get(number_of_param));

                // store voice tag for channel
                voice_tags.put(number_of_channel, params_ui.get(number_of_param));
            }
        }

        ControllersHelper_Utils_UiParamsSetter.addNewVoiceTagsForChannels(controller.getIdentifier(), voice_tags);
    }

    /**
     * This gate type writes only the -99 and -98 titles; -101 and -102 are not read. Per-command
     * speech tags are set afterwards.
     */
    private static void setSpeechParamsIrGate1M(Controller controller, Map<Integer, String> params_ui) {
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            boolean val;
            if (val_s == null || !val_s.equals("speech_enable")) {
                val = false;
            } else {
                val = true;
            }

            parameter.setValue(val ? 1 : 0);
        }

        parameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-99);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        parameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-98);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        setSpeechTagsOfCommandsIrGate1M(controller, params_ui);
    }

    /**
     * Every key the helper marks as a command speech tag sets that parameter's title. A null value
     * or a missing parameter leaves the title unchanged.
     */
    private static void setSpeechTagsOfCommandsIrGate1M(Controller controller, Map<Integer, String> params_ui) {
        for (Integer number_of_param : params_ui.keySet()) {
            if (number_of_param == null) {
                continue;
            }

            if (GateIr1mHelper.getInstance().isParamNumberSpeechTagOfCommand(number_of_param)) {
                ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(number_of_param, controller.getParameters());
                if (parameter != null) {
                    String val_s = params_ui.get(number_of_param);
                    if (val_s != null) {
                        parameter.setTitle(val_s);
                    }
                }
            }
        }
    }

    /**
     * Same three steps as the IR gate, with GateRfIr1mHelper deciding the key numbering.
     */
    private static void setUiParametersRfGate1M(Controller controller, Map<Integer, String> params_ui) {
        saveChannelNamesAndVoiceTagsRfGate1M(controller, params_ui);
        setSpeechParamsRfGate1M(controller, params_ui);
        setVisibilityOfTemperatureRfIr(controller, params_ui);
    }

    /**
     * Same scheme as the IR gate, with keys mapped by GateRfIr1mHelper. Names change only for
     * non-null values, while voice tags are stored for every mapped channel.
     */
    private static void saveChannelNamesAndVoiceTagsRfGate1M(Controller controller, Map<Integer, String> params_ui) {
        Map<Integer, String> voice_tags = new HashMap<>();
        for (Integer number_of_param : params_ui.keySet()) {
            if (number_of_param == null) {
                continue;
            }

            if (GateRfIr1mHelper.getInstance().isParamNumberChannelName(number_of_param)) {
                int number_of_channel = GateRfIr1mHelper.getInstance().getChannelNumberByNumberOfParamOfChannelName(number_of_param);
                if (number_of_channel == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                    continue;
                }

                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), number_of_channel);
                // Only the rename is conditional here. The voice tag below is still stored,
                // possibly as null, for every mapped channel.
                if (channel != null && params_ui.get(number_of_param) != null)
                    channel.setName(params_ui.get(number_of_param));

                // store voice tag for channel
                voice_tags.put(number_of_channel, params_ui.get(number_of_param));
            }
        }

        ControllersHelper_Utils_UiParamsSetter.addNewVoiceTagsForChannels(controller.getIdentifier(), voice_tags);
    }

    private static void setSpeechParamsRfGate1M(Controller controller, Map<Integer, String> params_ui) {
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            boolean val;
            if (val_s == null || !val_s.equals("speech_enable")) {
                val = false;
            } else {
                val = true;
            }

            parameter.setValue(val ? 1 : 0);
        }

        parameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-99);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        parameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-98);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        setSpeechTagsOfCommandsRfGate1M(controller, params_ui);
    }

    /**
     * Titles are set only for keys GateRfIr1mHelper marks as command speech tags and only when the
     * value is non-null.
     */
    private static void setSpeechTagsOfCommandsRfGate1M(Controller controller, Map<Integer, String> params_ui) {
        for (Integer number_of_param : params_ui.keySet()) {
            if (number_of_param == null) {
                continue;
            }

            if (GateRfIr1mHelper.getInstance().isParamNumberSpeechTagOfCommand(number_of_param)) {
                ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(number_of_param, controller.getParameters());
                if (parameter != null) {
                    String val_s = params_ui.get(number_of_param);
                    if (val_s != null) {
                        parameter.setTitle(val_s);
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the controller has no RF/IR helper. The parameter number comes from the
     * helper, and the UI value is read under that same number.
     */
    private static void setVisibilityOfTemperatureRfIr(Controller controller, Map<Integer, String> params_ui) {
        ControllerHelperRfIrBase helper_rf_ir = controller.getRfIrHelper();
        if (helper_rf_ir == null) {
            return;
        }

        int number_of_param = helper_rf_ir.getParamNumberTemperatureVisibility();
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(number_of_param, controller.getParameters());
        if (parameter != null) {
            String visibility_s = params_ui.get(number_of_param);
            // A missing key counts as "gone", so the temperature is hidden unless the UI sends a
            // value for this parameter. Any other string stores 1.
            if (visibility_s == null) {
                visibility_s = "gone";
            }

            boolean visibility;
            // The comparison is exact and case-sensitive, so "Gone" counts as visible.
            if (visibility_s.equals("gone")) {
                visibility = false;
            } else {
                visibility = true;
            }

            parameter.setValue(visibility ? 1 : 0);
        }
    }

    /**
     * Unlike the 1M gates, this variant does not write the temperature visibility flag.
     */
    private static void setUiParametersRfGateFe(Controller controller, Map<Integer, String> params_ui) {
        saveChannelNamesAndVoiceTagsRfGateFe(controller, params_ui);
        setSpeechParamsRfGateFe(controller, params_ui);
    }

    /**
     * Keys are mapped by GateRfIrFeHelper. A name changes only when its value is non-null, but a
     * voice tag is stored for every mapped channel, null included.
     */
    private static void saveChannelNamesAndVoiceTagsRfGateFe(Controller controller, Map<Integer, String> params_ui) {
        Map<Integer, String> voice_tags = new HashMap<>();
        for (Integer number_of_param : params_ui.keySet()) {
            if (number_of_param == null) {
                continue;
            }

            if (GateRfIrFeHelper.getInstance().isParamNumberChannelName(number_of_param)) {
                int number_of_channel = GateRfIrFeHelper.getInstance().getChannelNumberByNumberOfParamOfChannelName(number_of_param);
                if (number_of_channel == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                    continue;
                }

                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), number_of_channel);
                if (channel != null && params_ui.get(number_of_param) != null) {
                    channel.setName(params_ui.get(number_of_param));
                }

                // store voice tag for channel
                voice_tags.put(number_of_channel, params_ui.get(number_of_param));
            }
        }

        ControllersHelper_Utils_UiParamsSetter.addNewVoiceTagsForChannels(controller.getIdentifier(), voice_tags);
    }

    /**
     * Writes only the -99 and -98 titles besides the flag, then the command speech tags.
     */
    private static void setSpeechParamsRfGateFe(Controller controller, Map<Integer, String> params_ui) {
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            boolean val;
            if (val_s == null || !val_s.equals("speech_enable")) {
                val = false;
            } else {
                val = true;
            }

            parameter.setValue(val ? 1 : 0);
        }

        parameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-99);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        parameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-98);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        setSpeechTagsOfCommandsRfGateFe(controller, params_ui);
    }

    /**
     * Titles are set only for keys GateRfIrFeHelper marks as command speech tags, and a null value
     * leaves the title unchanged.
     */
    private static void setSpeechTagsOfCommandsRfGateFe(Controller controller, Map<Integer, String> params_ui) {
        for (Integer number_of_param : params_ui.keySet()) {
            if (number_of_param == null) {
                continue;
            }

            if (GateRfIrFeHelper.getInstance().isParamNumberSpeechTagOfCommand(number_of_param)) {
                ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(number_of_param, controller.getParameters());
                if (parameter != null) {
                    String val_s = params_ui.get(number_of_param);
                    if (val_s != null) {
                        parameter.setTitle(val_s);
                    }
                }
            }
        }
    }

    private static void setUiParametersRfBridgeAlarm(Controller controller, Map<Integer, String> params_ui) {
        ControllersHelper_Utils_UiParamsSetter.saveChannelNamesAndVoiceTagsRfBridgeAlarm(controller, params_ui);
        ControllersHelper_Utils_UiParamsSetter.setSpeechParamsRfBridgeAlarm(controller, params_ui);
    }

    /**
     * The IR-capable bridge uses SonoffRfBridgeIrHelper's numbering for names and speech. The
     * plain bridge goes through its own pair of routines.
     */
    private static void setUiParametersSonoffRfBridge(Controller controller, Map<Integer, String> params_ui) {
        if (ControllersHelper.isSonoffRfBridgeIr(controller)) {
            ControllersHelper_Utils_UiParamsSetter.saveChannelNamesAndVoiceTagsSonoffRfBridgeIr(controller, params_ui);
            ControllersHelper_Utils_UiParamsSetter.setSpeechParamsSonoffRfBridgeIr(controller, params_ui);
        } else {
            ControllersHelper_Utils_UiParamsSetter.saveChannelNamesAndVoiceTagsSonoffRfBridge(controller, params_ui);
            ControllersHelper_Utils_UiParamsSetter.setSpeechParamsSonoffRfBridge(controller, params_ui);
        }
    }

    /**
     * Same scheme as the gate variants, with keys mapped by SonoffRfBridgeIrHelper. Names change
     * only for non-null values, and voice tags are stored for every mapped channel, null included.
     */
    private static void saveChannelNamesAndVoiceTagsSonoffRfBridgeIr(Controller controller, Map<Integer, String> params_ui) {
        Map<Integer, String> voice_tags = new HashMap<>();
        for (Integer number_of_param : params_ui.keySet()) {
            if (number_of_param == null) {
                continue;
            }

            if (SonoffRfBridgeIrHelper.getInstance().isParamNumberChannelName(number_of_param)) {
                int number_of_channel = SonoffRfBridgeIrHelper.getInstance().getChannelNumberByNumberOfParamOfChannelName(number_of_param);
                if (number_of_channel == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                    continue;
                }

                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), number_of_channel);
                if (channel != null && params_ui.get(number_of_param) != null) {
                    channel.setName(params_ui.get(number_of_param));
                }

                // store voice tag for channel
                voice_tags.put(number_of_channel, params_ui.get(number_of_param));
            }
        }

        ControllersHelper_Utils_UiParamsSetter.addNewVoiceTagsForChannels(controller.getIdentifier(), voice_tags);
    }

    /**
     * Applies the speech settings: -100 is the on/off flag, -99 and -98 are text titles, and the
     * per-command speech tags follow. A controller that lacks one of these parameters skips that
     * step, and its entry in un_pars is ignored.
     */
    private static void setSpeechParamsSonoffRfBridgeIr(Controller controller, Map<Integer, String> un_pars){
        String spVal;

        // speech_enable
        ControllersParameter cpSpEn = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if(cpSpEn!=null) {
            spVal = un_pars.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // Only the exact text "speech_enable" gives 1. A missing key or any other text gives
            // 0, so whenever the parameter exists this value is overwritten, even from an empty
            // un_pars.
            cpSpEn.setValue((spVal!=null&&spVal.equals("speech_enable"))?1:0);
        }

        ControllersParameter cpSpTextOnOff = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(cpSpTextOnOff!=null) {
            spVal = un_pars.get(-99);
            // A missing key keeps the current title instead of clearing it. All the title setters
            // in this class follow this rule.
            if(spVal!=null) cpSpTextOnOff.setTitle(spVal);
        }

        ControllersParameter cpSpTextVoice = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(cpSpTextVoice!=null) {
            spVal = un_pars.get(-98);
            if(spVal!=null) cpSpTextVoice.setTitle(spVal);
        }

        setSpeechTagsOfCommandsSonoffRfBridgeIr(controller, un_pars);
    }

    /**
     * Command tags have no fixed list of numbers. Every key of un_pars is offered to
     * SonoffRfBridgeIrHelper, and only the keys it accepts are used. An empty un_pars changes
     * nothing.
     */
    private static void setSpeechTagsOfCommandsSonoffRfBridgeIr(Controller controller, Map<Integer, String> un_pars){
        for (Integer par_num:un_pars.keySet()) {
            // The null check keeps a null key, which a HashMap can hold, away from the helper.
            if(par_num!=null&&SonoffRfBridgeIrHelper.getInstance().isParamNumberSpeechTagOfCommand(par_num)){
                ControllersParameter cp= ControllersParametersHelper.getParamByNumber(par_num, controller.getParameters());
                if(cp!=null){
                    String val=un_pars.get(par_num);
                    if(val!=null) cp.setTitle(val);
                }
            }
        }
    }

    /**
     * Renames each channel whose name parameter appears in un_pars. All channel-number-to-name
     * pairs then go to addNewVoiceTagsForChannels in one call.
     */
    private static void saveChannelNamesAndVoiceTagsSonoffRfBridge(Controller controller, Map<Integer, String> un_pars) {
        Map<Integer, String> mapChNumbNameTo_SethChannelNamesAndVoiceTags=new HashMap<>();
        for (Integer par_num : un_pars.keySet()) {
            if (par_num != null && SonoffRfBridgeHelper.getInstance().isParamNumberChannelName(par_num)) {
                int channelNumb, chNumb = SonoffRfBridgeHelper.getInstance().getChannelNumberByNumberOfParamOfChannelName(par_num);

                // A name parameter that maps to no channel is dropped here, so it neither renames
                // a channel nor produces a voice tag.
                if(chNumb==ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) continue;

                channelNumb = chNumb;
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
                if (channel != null && un_pars.get(par_num) != null)
                    channel.setName(un_pars.get(par_num));
                // This runs even when the value is null or the controller has no such channel. So
                // the voice-tag map can hold entries that the rename above skipped.
                mapChNumbNameTo_SethChannelNamesAndVoiceTags.put(channelNumb, un_pars.get(par_num));
            }
        }
        // This is called even when no name parameter was found and the map is empty.
        addNewVoiceTagsForChannels(controller.getIdentifier(), mapChNumbNameTo_SethChannelNamesAndVoiceTags);
    }

    /**
     * Same steps as the Sonoff RF bridge version, but RfBridgeAlarm1mHelper decides which numbers
     * are channel names and which channel each one maps to.
     */
    private static void saveChannelNamesAndVoiceTagsRfBridgeAlarm(Controller controller, Map<Integer, String> un_pars) {
        Map<Integer, String> mapChNumbNameTo_SethChannelNamesAndVoiceTags = new HashMap<>();
        for (Integer par_num : un_pars.keySet()) {
            if (par_num != null && RfBridgeAlarm1mHelper.getInstance().isParamNumberChannelName(par_num)) {
                int channelNumb, chNumb = RfBridgeAlarm1mHelper.getInstance().getChannelNumberByNumberOfParamOfChannelName(par_num);

                if (chNumb == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) continue;

                channelNumb = chNumb;
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
                if (channel != null && un_pars.get(par_num) != null)
                    channel.setName(un_pars.get(par_num));
                mapChNumbNameTo_SethChannelNamesAndVoiceTags.put(channelNumb, un_pars.get(par_num));
            }
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), mapChNumbNameTo_SethChannelNamesAndVoiceTags);
    }

    private static void setSpeechParamsSonoffRfBridge(Controller controller, Map<Integer, String> un_pars) {
        String spVal;

        // speech_enable
        ControllersParameter cpSpEn = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (cpSpEn != null) {
            spVal = un_pars.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // Same rule as the other setters: only the exact "speech_enable" gives 1, and absence
            // or any other text gives 0.
            cpSpEn.setValue((spVal != null && spVal.equals("speech_enable")) ? 1 : 0);
        }

        ControllersParameter cpSpTextOnOff = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (cpSpTextOnOff != null) {
            spVal = un_pars.get(-99);
            if (spVal != null) cpSpTextOnOff.setTitle(spVal);
        }

        ControllersParameter cpSpTextVoice = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (cpSpTextVoice != null) {
            spVal = un_pars.get(-98);
            if (spVal != null) cpSpTextVoice.setTitle(spVal);
        }

        // Runs after the fixed speech parameters. The command tags are found through
        // SonoffRfBridgeHelper's number test, not by fixed numbers.
        setSpeechTagsOfCommandsSonoffRfBridge(controller, un_pars);
    }

    private static void setSpeechParamsRfBridgeAlarm(Controller controller, Map<Integer, String> un_pars) {
        String spVal;

        // speech_enable
        ControllersParameter cpSpEn = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (cpSpEn != null) {
            spVal = un_pars.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            cpSpEn.setValue((spVal != null && spVal.equals("speech_enable")) ? 1 : 0);
        }

        ControllersParameter cpSpTextOnOff = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (cpSpTextOnOff != null) {
            spVal = un_pars.get(-99);
            if (spVal != null) cpSpTextOnOff.setTitle(spVal);
        }

        ControllersParameter cpSpTextVoice = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (cpSpTextVoice != null) {
            spVal = un_pars.get(-98);
            if (spVal != null) cpSpTextVoice.setTitle(spVal);
        }

        // Here the command tags are chosen by RfBridgeAlarm1mHelper.
        setSpeechTagsOfCommandsRfBridgeAlarm(controller, un_pars);
    }

    private static void setSpeechTagsOfCommandsSonoffRfBridge(Controller controller, Map<Integer, String> un_pars){
        for (Integer par_num:un_pars.keySet()) {
            if(par_num!=null&& SonoffRfBridgeHelper.getInstance().isParamNumberSpeechTagOfCommand(par_num)){
                ControllersParameter cp= ControllersParametersHelper.getParamByNumber(par_num, controller.getParameters());
                if(cp!=null){
                    String val=un_pars.get(par_num);
                    if(val!=null) cp.setTitle(val);
                }
            }
        }
    }

    private static void setSpeechTagsOfCommandsRfBridgeAlarm(Controller controller, Map<Integer, String> un_pars){
        for (Integer par_num:un_pars.keySet()) {
            // Numbers accepted by this helper may differ from the Sonoff ones, so the same un_pars
            // can update different parameters per controller type.
            if(par_num!=null&& RfBridgeAlarm1mHelper.getInstance().isParamNumberSpeechTagOfCommand(par_num)){
                ControllersParameter cp= ControllersParametersHelper.getParamByNumber(par_num, controller.getParameters());
                if(cp!=null){
                    String val=un_pars.get(par_num);
                    if(val!=null) cp.setTitle(val);
                }
            }
        }
    }

    /**
     * Channel names and voice tags are applied first, then the speech parameters. Both steps read
     * the same un_pars.
     */
    private static void setUiParametersSonoffRfBridgeHttp(Controller controller, Map<Integer, String> un_pars){
        saveChannelNamesAndVoiceTagsSonoffRfBridgeHttp(controller, un_pars);
        setSpeechParamsSonoffRfBridgeHttp(controller, un_pars);
    }

    private static void saveChannelNamesAndVoiceTagsSonoffRfBridgeHttp(Controller controller, Map<Integer, String> un_pars){
        Map<Integer, String> mapChNumbNameTo_SethChannelNamesAndVoiceTags=new HashMap<Integer, String>();
        for (Integer par_num:un_pars.keySet()) {
            if (par_num != null && SonoffRfBridgeHttpHelper.getInstance().isParamNumberChannelName(par_num)) {
                // SonoffRfBridgeHttpHelper supplies the name-to-channel mapping for this type.
                int channelNumb, chNumb = SonoffRfBridgeHttpHelper.getInstance().getChannelNumberByNumberOfParamOfChannelName(par_num);

                if(chNumb==ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) continue;

                channelNumb = chNumb;
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
                if (channel != null && un_pars.get(par_num) != null)
                    channel.setName(un_pars.get(par_num));
                mapChNumbNameTo_SethChannelNamesAndVoiceTags.put(channelNumb, un_pars.get(par_num));
            }
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), mapChNumbNameTo_SethChannelNamesAndVoiceTags);
    }

    private static void setSpeechParamsSonoffRfBridgeHttp(Controller controller, Map<Integer, String> un_pars){
        String spVal;

        // speech_enable
        ControllersParameter cpSpEn = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if(cpSpEn!=null) {
            spVal = un_pars.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            cpSpEn.setValue((spVal!=null&&spVal.equals("speech_enable"))?1:0);
        }

        ControllersParameter cpSpTextOnOff = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(cpSpTextOnOff!=null) {
            spVal = un_pars.get(-99);
            if(spVal!=null) cpSpTextOnOff.setTitle(spVal);
        }

        ControllersParameter cpSpTextVoice = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(cpSpTextVoice!=null) {
            spVal = un_pars.get(-98);
            if(spVal!=null) cpSpTextVoice.setTitle(spVal);
        }

        setSpeechTagsOfCommandsSonoffRfBridgeHttp(controller, un_pars);
    }

    private static void setSpeechTagsOfCommandsSonoffRfBridgeHttp(Controller controller, Map<Integer, String> un_pars){
        for (Integer par_num:un_pars.keySet()) {
            if(par_num!=null&&SonoffRfBridgeHttpHelper.getInstance().isParamNumberSpeechTagOfCommand(par_num)){
                ControllersParameter cp= ControllersParametersHelper.getParamByNumber(par_num, controller.getParameters());
                if(cp!=null){
                    String val=un_pars.get(par_num);
                    if(val!=null) cp.setTitle(val);
                }
            }
        }
    }

    /**
     * Parameter -1 names channel 0, and -2, -3 and -4 name channels 6, 7 and 8. Channels 1 to 5
     * get no name from here. For example, un_pars {-2: "x"} renames only channel 6.
     */
    private static void setUiParametersRelayEnergyFilter(Controller controller, Map<Integer, String> un_pars){
        Channel channel;

        // set ch0 name
        channel=ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        Integer numPar_chName=-1;
        // A missing key or a missing channel leaves the old name in place.
        if(channel!=null&&un_pars.get(numPar_chName)!=null) channel.setName(un_pars.get(numPar_chName));

        // set ch6 name
        channel=ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
        numPar_chName=-2;
        if(channel!=null&&un_pars.get(numPar_chName)!=null) channel.setName(un_pars.get(numPar_chName));

        // set ch7 name
        channel=ChannelsHelper.getChannelByNumb(controller.getChannels(), 7);
        numPar_chName=-3;
        if(channel!=null&&un_pars.get(numPar_chName)!=null) channel.setName(un_pars.get(numPar_chName));

        // set ch8 name
        channel=ChannelsHelper.getChannelByNumb(controller.getChannels(), 8);
        numPar_chName=-4;
        if(channel!=null&&un_pars.get(numPar_chName)!=null) channel.setName(un_pars.get(numPar_chName));

        // visibility
        setVisibilityOfChannelsRelayEnergyFilter(controller, un_pars);

        // voice tags
        numPar_chName=-1;
        Map<Integer, String> mapChNumbNameTo_SethChannelNamesAndVoiceTags=new HashMap<Integer, String>();
        // Only the -1 entry is passed on. Its value is null when un_pars has no -1 key.
        mapChNumbNameTo_SethChannelNamesAndVoiceTags.put(numPar_chName, un_pars.get(numPar_chName));

        addNewVoiceTagsForChannels(controller.getIdentifier(), mapChNumbNameTo_SethChannelNamesAndVoiceTags);

        setSpeechParamsRelayEnergyFiler(controller, un_pars);
    }

    private static void setVisibilityOfChannelsRelayEnergyFilter(Controller controller, Map<Integer, String> un_pars) {
        // Parameter -10 carries visibility for this controller type.
        setVisibilityOfChannel(controller.getParameters(), un_pars, -10);
    }

    /**
     * Besides the shared speech parameters -100 to -98, this type has two command titles, -101 and
     * -102.
     */
    private static void setSpeechParamsRelayEnergyFiler(Controller controller, Map<Integer, String> un_pars){
        String spVal;

        // speech_enable
        ControllersParameter cpSpEn = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if(cpSpEn!=null) {
            spVal = un_pars.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            cpSpEn.setValue((spVal!=null&&spVal.equals("speech_enable"))?1:0);
        }

        ControllersParameter cpSpTextOnOff = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(cpSpTextOnOff!=null) {
            spVal = un_pars.get(-99);
            if(spVal!=null) cpSpTextOnOff.setTitle(spVal);
        }

        ControllersParameter cpSpTextVoice = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(cpSpTextVoice!=null) {
            spVal = un_pars.get(-98);
            if(spVal!=null) cpSpTextVoice.setTitle(spVal);
        }

        // command titles
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        // Command titles follow the same keep-on-null rule as the speech texts.
        if(cp!=null) {
            spVal = un_pars.get(-101);
            if(spVal!=null) cp.setTitle(spVal);
        }

        cp = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-102);
            if(spVal!=null) cp.setTitle(spVal);
        }
    }

    /**
     * A single named channel: -1 renames channel 0 and is the only entry sent for voice tags.
     */
    private static void setUiParametersGateway100(Controller controller, Map<Integer, String> un_pars){
        Channel channel;

        // set ch0 name
        channel=ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        Integer numPar_chName=-1;
        if(channel!=null&&un_pars.get(numPar_chName)!=null) channel.setName(un_pars.get(numPar_chName));

        // visibility
        setVisibilityOfChannelsGateway100(controller, un_pars);

        // voice tags
        numPar_chName=-1;
        Map<Integer, String> mapChNumbNameTo_SethChannelNamesAndVoiceTags=new HashMap<Integer, String>();
        mapChNumbNameTo_SethChannelNamesAndVoiceTags.put(numPar_chName, un_pars.get(numPar_chName));

        addNewVoiceTagsForChannels(controller.getIdentifier(), mapChNumbNameTo_SethChannelNamesAndVoiceTags);

        // The speech parameters are applied last. They depend only on un_pars and the controller's
        // parameters, not on the channel names set above.
        setSpeechParamsGateway100(controller, un_pars);
    }

    private static void setSpeechParamsGateway100(Controller controller, Map<Integer, String> un_pars){
        String spVal;

        // speech_enable
        ControllersParameter cpSpEn = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if(cpSpEn!=null) {
            spVal = un_pars.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            cpSpEn.setValue((spVal!=null&&spVal.equals("speech_enable"))?1:0);
        }

        ControllersParameter cpSpTextOnOff = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(cpSpTextOnOff!=null) {
            spVal = un_pars.get(-99);
            if(spVal!=null) cpSpTextOnOff.setTitle(spVal);
        }

        ControllersParameter cpSpTextVoice = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(cpSpTextVoice!=null) {
            spVal = un_pars.get(-98);
            if(spVal!=null) cpSpTextVoice.setTitle(spVal);
        }

        // command titles
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-101);
            if(spVal!=null) cp.setTitle(spVal);
        }

        cp = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-102);
            if(spVal!=null) cp.setTitle(spVal);
        }
    }

    /**
     * Two channels: -1 and -2 name channels 0 and 1, and both entries go to the voice tags.
     */
    private static void setUiParametersGateway110(Controller controller, Map<Integer, String> un_pars){
        Channel channel;

        // set ch0 name
        channel=ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        Integer numPar_chName=-1;
        if(channel!=null&&un_pars.get(numPar_chName)!=null) channel.setName(un_pars.get(numPar_chName));

        // set ch1 name
        channel=ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        numPar_chName=-2;
        if(channel!=null&&un_pars.get(numPar_chName)!=null) channel.setName(un_pars.get(numPar_chName));

        // visibility
        setVisibilityOfChannelsGateway110(controller, un_pars);

        // voice tags
        numPar_chName=-1;
        Map<Integer, String> mapChNumbNameTo_SethChannelNamesAndVoiceTags=new HashMap<Integer, String>();
        mapChNumbNameTo_SethChannelNamesAndVoiceTags.put(numPar_chName, un_pars.get(numPar_chName));
        // -2 is written directly rather than through numPar_chName, which was reset to -1 above.
        mapChNumbNameTo_SethChannelNamesAndVoiceTags.put(-2, un_pars.get(-2));

        addNewVoiceTagsForChannels(controller.getIdentifier(), mapChNumbNameTo_SethChannelNamesAndVoiceTags);

        setSpeechParamsGateway110(controller, un_pars);
    }

    /**
     * Command titles for this type run from -101 to -104.
     */
    private static void setSpeechParamsGateway110(Controller controller, Map<Integer, String> un_pars){
        String spVal;

        // speech_enable
        ControllersParameter cpSpEn = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if(cpSpEn!=null) {
            spVal = un_pars.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            cpSpEn.setValue((spVal!=null&&spVal.equals("speech_enable"))?1:0);
        }

        ControllersParameter cpSpTextOnOff = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(cpSpTextOnOff!=null) {
            spVal = un_pars.get(-99);
            if(spVal!=null) cpSpTextOnOff.setTitle(spVal);
        }

        ControllersParameter cpSpTextVoice = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(cpSpTextVoice!=null) {
            spVal = un_pars.get(-98);
            if(spVal!=null) cpSpTextVoice.setTitle(spVal);
        }

        // command titles
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-101);
            if(spVal!=null) cp.setTitle(spVal);
        }

        cp = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-102);
            if(spVal!=null) cp.setTitle(spVal);
        }

        // -103 and -104 are set only for Gateway110 and Gateway120 in this class.
        cp = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-103);
            if(spVal!=null) cp.setTitle(spVal);
        }

        cp = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-104);
            if(spVal!=null) cp.setTitle(spVal);
        }
    }

    /**
     * Three channels: -1, -2 and -3 name channels 0, 1 and 2, and all three entries go to the
     * voice tags.
     */
    private static void setUiParametersGateway120(Controller controller, Map<Integer, String> un_pars){
        Channel channel;

        // set ch0 name
        channel=ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        Integer numPar_chName=-1;
        if(channel!=null&&un_pars.get(numPar_chName)!=null) channel.setName(un_pars.get(numPar_chName));

        // set ch1 name
        channel=ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        numPar_chName=-2;
        if(channel!=null&&un_pars.get(numPar_chName)!=null) channel.setName(un_pars.get(numPar_chName));

        // set ch2 name
        channel=ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        numPar_chName=-3;
        if(channel!=null&&un_pars.get(numPar_chName)!=null) channel.setName(un_pars.get(numPar_chName));

        // visibility
        setVisibilityOfChannelsGateway120(controller, un_pars);

        // voice tags
        numPar_chName=-1;
        Map<Integer, String> mapChNumbNameTo_SethChannelNamesAndVoiceTags=new HashMap<Integer, String>();
        mapChNumbNameTo_SethChannelNamesAndVoiceTags.put(numPar_chName, un_pars.get(numPar_chName));
        mapChNumbNameTo_SethChannelNamesAndVoiceTags.put(-2, un_pars.get(-2));
        // A key absent from un_pars still goes in with a null value.
        mapChNumbNameTo_SethChannelNamesAndVoiceTags.put(-3, un_pars.get(-3));

        addNewVoiceTagsForChannels(controller.getIdentifier(), mapChNumbNameTo_SethChannelNamesAndVoiceTags);

        setSpeechParamsGateway120(controller, un_pars);
    }

    /**
     * Command titles for this type run from -101 to -106, the widest range in this class.
     */
    private static void setSpeechParamsGateway120(Controller controller, Map<Integer, String> un_pars){
        String spVal;

        // speech_enable
        ControllersParameter cpSpEn = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if(cpSpEn!=null) {
            spVal = un_pars.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            cpSpEn.setValue((spVal!=null&&spVal.equals("speech_enable"))?1:0);
        }

        ControllersParameter cpSpTextOnOff = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(cpSpTextOnOff!=null) {
            spVal = un_pars.get(-99);
            if(spVal!=null) cpSpTextOnOff.setTitle(spVal);
        }

        ControllersParameter cpSpTextVoice = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(cpSpTextVoice!=null) {
            spVal = un_pars.get(-98);
            if(spVal!=null) cpSpTextVoice.setTitle(spVal);
        }

        // command titles
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-101);
            if(spVal!=null) cp.setTitle(spVal);
        }

        cp = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-102);
            if(spVal!=null) cp.setTitle(spVal);
        }

        cp = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-103);
            if(spVal!=null) cp.setTitle(spVal);
        }

        cp = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-104);
            if(spVal!=null) cp.setTitle(spVal);
        }

        // -105 and -106 are set only for Gateway120.
        cp = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-105);
            if(spVal!=null) cp.setTitle(spVal);
        }

        cp = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-106);
            if(spVal!=null) cp.setTitle(spVal);
        }
    }

    /**
     * Gateway140 has relay channels 0 to 3, named from UI keys -1 to -4. UI key -n maps to channel
     * number n-1, so -3 names channel 2. A missing channel or a missing key leaves that name
     * unchanged. Visibility, voice tags and speech parameters follow in that order.
     */
    private static void setUiParametersGateway140(Controller controller,
                                                  Map<Integer, String> uiParametersMap) {
        //Set names
        Channel gateWay140_127_chan_relay_1 = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 0);
        // A name is written only when both the channel and a value exist. An empty string is not
        // null, so it is applied as the new name.
        if (gateWay140_127_chan_relay_1 != null &&
                uiParametersMap.get(-1) != null) {
            gateWay140_127_chan_relay_1.setName(uiParametersMap.get(-1));
        }

        Channel gateWay140_127_chan_relay_2 = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 1);
        if (gateWay140_127_chan_relay_2 != null &&
                uiParametersMap.get(-2) != null) {
            gateWay140_127_chan_relay_2.setName(uiParametersMap.get(-2));
        }

        Channel gateWay140_127_chan_relay_3 = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 2);
        if (gateWay140_127_chan_relay_3 != null &&
                uiParametersMap.get(-3) != null) {
            gateWay140_127_chan_relay_3.setName(uiParametersMap.get(-3));
        }

        Channel gateWay140_127_chan_relay_4 = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 3);
        if (gateWay140_127_chan_relay_4 != null &&
                uiParametersMap.get(-4) != null) {
            gateWay140_127_chan_relay_4.setName(uiParametersMap.get(-4));
        }

        //Set visibility of channels
        setVisibilityOfChannelsGateway140(controller, uiParametersMap);

        //Voice settings
        Map<Integer, String> uiChannelsParametersMap = new HashMap<>();
        // The voice-tag map reuses the negative UI keys -1 to -4 as its keys. The DeaDrive,
        // DeaConfig, Jinvoo and relay routines key it by channel number 0, 1 and so on instead. A
        // value is null when the UI map lacks that key.
        uiChannelsParametersMap.put(-1, uiParametersMap.get(-1));
        uiChannelsParametersMap.put(-2, uiParametersMap.get(-2));
        uiChannelsParametersMap.put(-3, uiParametersMap.get(-3));
        uiChannelsParametersMap.put(-4, uiParametersMap.get(-4));
        // Tags are registered for all four keys, including keys whose channel was not found above.
        addNewVoiceTagsForChannels(controller.getIdentifier(), uiChannelsParametersMap);

        // Speech parameters are written last, after names and tags. The whole UI map is passed on,
        // not the channel subset.
        setSpeechParamsGateway140(controller, uiParametersMap);
    }

    /**
     * Rewrites the Gateway140 speech parameters in place. The enable flag -100 is always
     * rewritten, so a map without -100 turns speech off. The titles of -99, -98, -101 to -108,
     * -113 and -114 change only when both the parameter and a map entry exist. Otherwise the old
     * title stays.
     */
    private static void setSpeechParamsGateway140(Controller controller,
                                                 Map<Integer, String> uiParametersMap) {
        ControllersParameter speechEnable = ControllersParametersHelper.getParamByNumber
                (ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speechEnable != null) {
            String tagsEnabled = uiParametersMap.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // Only an exact, case-sensitive match on "speech_enable" gives 1. Any other string, or
            // no entry at all, gives 0.
            speechEnable.setValue(tagsEnabled != null &&
                    tagsEnabled.equals("speech_enable") ? 1 : 0);
        }

        // Unlike the enable flag, a missing map entry leaves this title as it was instead of
        // clearing it.
        ControllersParameter parameter99 = ControllersParametersHelper.getParamByNumber
                (-99, controller.getParameters());
        if (parameter99 != null) {
            String tag = uiParametersMap.get(-99);
            if (tag != null) {
                parameter99.setTitle(tag);
            }
        }

        ControllersParameter parameter98 = ControllersParametersHelper.getParamByNumber
                (-98, controller.getParameters());
        if (parameter98 != null) {
            String tag = uiParametersMap.get(-98);
            if (tag != null) {
                parameter98.setTitle(tag);
            }
        }

        ControllersParameter parameter101 = ControllersParametersHelper.getParamByNumber
                (-101, controller.getParameters());
        if (parameter101 != null) {
            String tag = uiParametersMap.get(-101);
            if (tag != null) {
                parameter101.setTitle(tag);
            }
        }

        ControllersParameter parameter102 = ControllersParametersHelper.getParamByNumber
                (-102, controller.getParameters());
        if (parameter102 != null) {
            String tag = uiParametersMap.get(-102);
            if (tag != null) {
                parameter102.setTitle(tag);
            }
        }

        ControllersParameter parameter103 = ControllersParametersHelper.getParamByNumber
                (-103, controller.getParameters());
        if (parameter103 != null) {
            String tag = uiParametersMap.get(-103);
            if (tag != null) {
                parameter103.setTitle(tag);
            }
        }

        ControllersParameter parameter104 = ControllersParametersHelper.getParamByNumber
                (-104, controller.getParameters());
        if (parameter104 != null) {
            String tag = uiParametersMap.get(-104);
            if (tag != null) {
                parameter104.setTitle(tag);
            }
        }

        ControllersParameter parameter105 = ControllersParametersHelper.getParamByNumber
                (-105, controller.getParameters());
        if (parameter105 != null) {
            String tag = uiParametersMap.get(-105);
            if (tag != null) {
                parameter105.setTitle(tag);
            }
        }

        ControllersParameter parameter106 = ControllersParametersHelper.getParamByNumber
                (-106, controller.getParameters());
        if (parameter106 != null) {
            String tag = uiParametersMap.get(-106);
            if (tag != null) {
                parameter106.setTitle(tag);
            }
        }

        ControllersParameter parameter107 = ControllersParametersHelper.getParamByNumber
                (-107, controller.getParameters());
        if (parameter107 != null) {
            String tag = uiParametersMap.get(-107);
            if (tag != null) {
                parameter107.setTitle(tag);
            }
        }

        ControllersParameter parameter108 = ControllersParametersHelper.getParamByNumber
                (-108, controller.getParameters());
        if (parameter108 != null) {
            String tag = uiParametersMap.get(-108);
            if (tag != null) {
                parameter108.setTitle(tag);
            }
        }

        ControllersParameter parameter113 = ControllersParametersHelper.getParamByNumber
                (-113, controller.getParameters());
        if (parameter113 != null) {
            String tag = uiParametersMap.get(-113);
            if (tag != null) {
                parameter113.setTitle(tag);
            }
        }

        ControllersParameter parameter114 = ControllersParametersHelper.getParamByNumber
                (-114, controller.getParameters());
        if (parameter114 != null) {
            String tag = uiParametersMap.get(-114);
            if (tag != null) {
                parameter114.setTitle(tag);
            }
        }
    }

    /**
     * Barrier100 has a single channel, 0, named from UI key -1. Visibility is set after the name,
     * then the voice tag, then the speech parameters.
     */
    private static void setUiParametersBarrier100(Controller controller,
                                                  Map<Integer, String> uiParametersMap ){
        //Set names
        Channel barrier100_127_chan = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 0);
        if (barrier100_127_chan != null &&
                uiParametersMap.get(-1) != null) {
            barrier100_127_chan.setName(uiParametersMap.get(-1));
        }

        //Set visibility of channels
        setVisibilityOfChannelsBarrier100(controller, uiParametersMap);

        //Voice settings
        Map<Integer, String> uiChannelsParametersMap = new HashMap<>();
        // The voice-tag key stays -1, not channel number 0. The value is null when the UI map has
        // no -1 entry.
        uiChannelsParametersMap.put(-1, uiParametersMap.get(-1));
        addNewVoiceTagsForChannels(controller.getIdentifier(), uiChannelsParametersMap);

        setSpeechParamsBarrier100(controller, uiParametersMap);
    }

    /**
     * Uses the same rules as Gateway140: -100 is always rewritten, and the titles of -99, -98,
     * -101 and -102 change only when the map has a value for them.
     */
    private static void setSpeechParamsBarrier100(Controller controller,
                                                 Map<Integer, String> uiParametersMap) {
        ControllersParameter speechEnable = ControllersParametersHelper.getParamByNumber
                (ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speechEnable != null) {
            String tagsEnabled = uiParametersMap.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // A value of 1 needs exactly "speech_enable". A missing -100 entry writes 0.
            speechEnable.setValue(tagsEnabled != null &&
                    tagsEnabled.equals("speech_enable") ? 1 : 0);
        }

        ControllersParameter parameter99 = ControllersParametersHelper.getParamByNumber
                (-99, controller.getParameters());
        if (parameter99 != null) {
            String tag = uiParametersMap.get(-99);
            if (tag != null) {
                parameter99.setTitle(tag);
            }
        }

        ControllersParameter parameter98 = ControllersParametersHelper.getParamByNumber
                (-98, controller.getParameters());
        if (parameter98 != null) {
            String tag = uiParametersMap.get(-98);
            if (tag != null) {
                parameter98.setTitle(tag);
            }
        }

        ControllersParameter parameter101 = ControllersParametersHelper.getParamByNumber
                (-101, controller.getParameters());
        if (parameter101 != null) {
            String tag = uiParametersMap.get(-101);
            if (tag != null) {
                parameter101.setTitle(tag);
            }
        }

        ControllersParameter parameter102 = ControllersParametersHelper.getParamByNumber
                (-102, controller.getParameters());
        if (parameter102 != null) {
            String tag = uiParametersMap.get(-102);
            if (tag != null) {
                parameter102.setTitle(tag);
            }
        }
    }

    /**
     * Barrier120 names relay channels 0 to 2 from UI keys -1 to -3. Each channel is skipped when
     * it is missing or when its key has no value.
     */
    private static void setUiParametersBarrier120(Controller controller,
                                                  Map<Integer, String> uiParametersMap) {
        //Set names
        Channel barrier120_127_chan_relay_1 = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 0);
        if (barrier120_127_chan_relay_1 != null &&
                uiParametersMap.get(-1) != null) {
            barrier120_127_chan_relay_1.setName(uiParametersMap.get(-1));
        }

        Channel barrier120_127_chan_relay_2 = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 1);
        if (barrier120_127_chan_relay_2 != null &&
                uiParametersMap.get(-2) != null) {
            barrier120_127_chan_relay_2.setName(uiParametersMap.get(-2));
        }

        Channel barrier120_127_chan_relay_3 = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 2);
        if (barrier120_127_chan_relay_3 != null &&
                uiParametersMap.get(-3) != null) {
            barrier120_127_chan_relay_3.setName(uiParametersMap.get(-3));
        }

        //Set visibility of channels
        setVisibilityOfChannelsBarrier120(controller, uiParametersMap);

        //Voice settings
        Map<Integer, String> uiChannelsParametersMap = new HashMap<>();
        // Keys stay the negative UI keys -1 to -3, and values may be null.
        uiChannelsParametersMap.put(-1, uiParametersMap.get(-1));
        uiChannelsParametersMap.put(-2, uiParametersMap.get(-2));
        uiChannelsParametersMap.put(-3, uiParametersMap.get(-3));
        addNewVoiceTagsForChannels(controller.getIdentifier(), uiChannelsParametersMap);

        setSpeechParamsBarrier120(controller, uiParametersMap);
    }

    /**
     * Same rules as Gateway140, but the titles only run up to -106: -99, -98 and -101 to -106.
     */
    private static void setSpeechParamsBarrier120(Controller controller,
                                                  Map<Integer, String> uiParametersMap) {
        ControllersParameter speechEnable = ControllersParametersHelper.getParamByNumber
                (ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speechEnable != null) {
            String tagsEnabled = uiParametersMap.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            speechEnable.setValue(tagsEnabled != null &&
                    tagsEnabled.equals("speech_enable") ? 1 : 0);
        }

        ControllersParameter parameter99 = ControllersParametersHelper.getParamByNumber
                (-99, controller.getParameters());
        if (parameter99 != null) {
            String tag = uiParametersMap.get(-99);
            if (tag != null) {
                parameter99.setTitle(tag);
            }
        }

        ControllersParameter parameter98 = ControllersParametersHelper.getParamByNumber
                (-98, controller.getParameters());
        if (parameter98 != null) {
            String tag = uiParametersMap.get(-98);
            if (tag != null) {
                parameter98.setTitle(tag);
            }
        }

        ControllersParameter parameter101 = ControllersParametersHelper.getParamByNumber
                (-101, controller.getParameters());
        if (parameter101 != null) {
            String tag = uiParametersMap.get(-101);
            if (tag != null) {
                parameter101.setTitle(tag);
            }
        }

        ControllersParameter parameter102 = ControllersParametersHelper.getParamByNumber
                (-102, controller.getParameters());
        if (parameter102 != null) {
            String tag = uiParametersMap.get(-102);
            if (tag != null) {
                parameter102.setTitle(tag);
            }
        }

        ControllersParameter parameter103 = ControllersParametersHelper.getParamByNumber
                (-103, controller.getParameters());
        if (parameter103 != null) {
            String tag = uiParametersMap.get(-103);
            if (tag != null) {
                parameter103.setTitle(tag);
            }
        }

        ControllersParameter parameter104 = ControllersParametersHelper.getParamByNumber
                (-104, controller.getParameters());
        if (parameter104 != null) {
            String tag = uiParametersMap.get(-104);
            if (tag != null) {
                parameter104.setTitle(tag);
            }
        }

        ControllersParameter parameter105 = ControllersParametersHelper.getParamByNumber
                (-105, controller.getParameters());
        if (parameter105 != null) {
            String tag = uiParametersMap.get(-105);
            if (tag != null) {
                parameter105.setTitle(tag);
            }
        }

        ControllersParameter parameter106 = ControllersParametersHelper.getParamByNumber
                (-106, controller.getParameters());
        if (parameter106 != null) {
            String tag = uiParametersMap.get(-106);
            if (tag != null) {
                parameter106.setTitle(tag);
            }
        }
    }

    /**
     * DeaDrive names channels 0 and 1 from UI keys -1 and -2, then sets visibility, voice tags and
     * speech parameters.
     */
    private static void setUiParametersDeaDrive(Controller controller,
                                                Map<Integer, String> uiParametersMap) {
        //Set names
        Channel drive_127_chan_relay_1 = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 0);
        if (drive_127_chan_relay_1 != null &&
                uiParametersMap.get(-1) != null) {
            drive_127_chan_relay_1.setName(uiParametersMap.get(-1));
        }

        Channel drive_127_chan_relay_2 = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 1);
        if (drive_127_chan_relay_2 != null &&
                uiParametersMap.get(-2) != null) {
            drive_127_chan_relay_2.setName(uiParametersMap.get(-2));
        }

        //Set visibility of channels
        setVisibilityOfChannelsDeaDrive(controller, uiParametersMap);

        //Voice settings
        Map<Integer, String> uiChannelsParametersMap = new HashMap<>();
        // This map is keyed by channel number: the -1 name goes under 0 and the -2 name under 1.
        // Values are null when the UI map lacks the key.
        uiChannelsParametersMap.put(0, uiParametersMap.get(-1));
        uiChannelsParametersMap.put(1, uiParametersMap.get(-2));
        addNewVoiceTagsForChannels(controller.getIdentifier(), uiChannelsParametersMap);

        setSpeechParamsDeaDrive(controller, uiParametersMap);
    }

    /**
     * DeaDrive visibility comes from UI keys -5 and -6, checked against the controller's
     * parameters.
     */
    private static void setVisibilityOfChannelsDeaDrive(Controller controller,
                                                        Map<Integer, String> labelsMap) {
        setVisibilityOfChannel(controller.getParameters(), labelsMap, -5);
        setVisibilityOfChannel(controller.getParameters(), labelsMap, -6);
    }

    /**
     * Rewrites -100 from the "speech_enable" check every time. The titles of -99, -98 and -101 to
     * -106 change only when the map holds a value for them.
     */
    private static void setSpeechParamsDeaDrive(Controller controller,
                                                Map<Integer, String> uiParametersMap) {
        ControllersParameter speechEnable = ControllersParametersHelper.getParamByNumber
                (ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speechEnable != null) {
            String tagsEnabled = uiParametersMap.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            speechEnable.setValue(tagsEnabled != null &&
                    tagsEnabled.equals("speech_enable") ? 1 : 0);
        }

        ControllersParameter parameter99 = ControllersParametersHelper.getParamByNumber
                (-99, controller.getParameters());
        if (parameter99 != null) {
            String tag = uiParametersMap.get(-99);
            if (tag != null) {
                parameter99.setTitle(tag);
            }
        }

        ControllersParameter parameter98 = ControllersParametersHelper.getParamByNumber
                (-98, controller.getParameters());
        if (parameter98 != null) {
            String tag = uiParametersMap.get(-98);
            if (tag != null) {
                parameter98.setTitle(tag);
            }
        }

        ControllersParameter parameter101 = ControllersParametersHelper.getParamByNumber
                (-101, controller.getParameters());
        if (parameter101 != null) {
            String tag = uiParametersMap.get(-101);
            if (tag != null) {
                parameter101.setTitle(tag);
            }
        }

        ControllersParameter parameter103 = ControllersParametersHelper.getParamByNumber
                (-103, controller.getParameters());
        if (parameter103 != null) {
            String tag = uiParametersMap.get(-103);
            if (tag != null) {
                parameter103.setTitle(tag);
            }
        }

        ControllersParameter parameter102 = ControllersParametersHelper.getParamByNumber
                (-102, controller.getParameters());
        if (parameter102 != null) {
            String tag = uiParametersMap.get(-102);
            if (tag != null) {
                parameter102.setTitle(tag);
            }
        }

        ControllersParameter parameter104 = ControllersParametersHelper.getParamByNumber
                (-104, controller.getParameters());
        if (parameter104 != null) {
            String tag = uiParametersMap.get(-104);
            if (tag != null) {
                parameter104.setTitle(tag);
            }
        }

        ControllersParameter parameter105 = ControllersParametersHelper.getParamByNumber
                (-105, controller.getParameters());
        if (parameter105 != null) {
            String tag = uiParametersMap.get(-105);
            if (tag != null) {
                parameter105.setTitle(tag);
            }
        }

        ControllersParameter parameter106 = ControllersParametersHelper.getParamByNumber
                (-106, controller.getParameters());
        if (parameter106 != null) {
            String tag = uiParametersMap.get(-106);
            if (tag != null) {
                parameter106.setTitle(tag);
            }
        }
    }

    /**
     * DeaConfig has one channel, 0, named from UI key -1. There is no visibility step for this
     * model.
     */
    private static void setUiParametersDeaConfig(Controller controller,
                                                 Map<Integer, String> uiParametersMap) {
        //Set names
        Channel dea_config_127_chan_relay_1 = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 0);
        if (dea_config_127_chan_relay_1 != null &&
                uiParametersMap.get(-1) != null) {
            dea_config_127_chan_relay_1.setName(uiParametersMap.get(-1));
        }

        //Voice settings
        Map<Integer, String> uiChannelsParametersMap = new HashMap<>();
        // The voice tag is keyed by channel number 0, not UI key -1.
        uiChannelsParametersMap.put(0, uiParametersMap.get(-1));
        addNewVoiceTagsForChannels(controller.getIdentifier(), uiChannelsParametersMap);

        setSpeechParamsDeaConfig(controller, uiParametersMap);
    }

    private static void setSpeechParamsDeaConfig(Controller controller,
                                                 Map<Integer, String> uiParametersMap) {
        ControllersParameter speechEnable = ControllersParametersHelper.getParamByNumber
                (ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speechEnable != null) {
            String tagsEnabled = uiParametersMap.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            speechEnable.setValue(tagsEnabled != null &&
                    tagsEnabled.equals("speech_enable") ? 1 : 0);
        }

        ControllersParameter parameter99 = ControllersParametersHelper.getParamByNumber
                (-99, controller.getParameters());
        if (parameter99 != null) {
            String tag = uiParametersMap.get(-99);
            if (tag != null) {
                parameter99.setTitle(tag);
            }
        }

        ControllersParameter parameter98 = ControllersParametersHelper.getParamByNumber
                (-98, controller.getParameters());
        if (parameter98 != null) {
            String tag = uiParametersMap.get(-98);
            if (tag != null) {
                parameter98.setTitle(tag);
            }
        }
    }

    /**
     * Jinvoo has one channel, 0, named from UI key -1, with no visibility step. Speech parameters
     * are written by its own routine.
     */
    private static void setUiParametersJinvooSmAw713(Controller controller,
                                                Map<Integer, String> uiParametersMap) {
        //Set names
        Channel jingvoo_sm_aw713_192_chan = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 0);
        if (jingvoo_sm_aw713_192_chan != null &&
                uiParametersMap.get(-1) != null) {
            jingvoo_sm_aw713_192_chan.setName(uiParametersMap.get(-1));
        }

        //Voice settings
        Map<Integer, String> uiChannelsParametersMap = new HashMap<>();
        // The voice tag is keyed by channel number 0. A null value is stored when -1 is absent.
        uiChannelsParametersMap.put(0, uiParametersMap.get(-1));
        addNewVoiceTagsForChannels(controller.getIdentifier(), uiChannelsParametersMap);

        setSpeechParamsJingvooSMAW713(controller, uiParametersMap);
    }

    /**
     * RelayOneOut names channels 0, 2, 3 and 4 from UI keys -1, -3, -4 and -5. Channel 1 and key
     * -2 are not used, and there is no visibility step.
     */
    private static void setUiParametersRelayOneOut(Controller controller,
                                                   Map<Integer, String> uiParametersMap) {
        //Set names
        Channel relayOneOut_Chan1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (relayOneOut_Chan1 != null && uiParametersMap.get(-1) != null) {
            relayOneOut_Chan1.setName(uiParametersMap.get(-1));
        }

        // Channel 2 takes UI key -3, following the -n to n-1 pattern even though channel 1 is
        // skipped.
        Channel relayOneOut_Chan3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (relayOneOut_Chan3 != null &&
                uiParametersMap.get(-3) != null) {
            relayOneOut_Chan3.setName(uiParametersMap.get(-3));
        }

        Channel relayOneOut_Chan4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (relayOneOut_Chan4 != null &&
                uiParametersMap.get(-4) != null) {
            relayOneOut_Chan4.setName(uiParametersMap.get(-4));
        }

        Channel relayOneOut_Chan5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (relayOneOut_Chan5 != null &&
                uiParametersMap.get(-5) != null) {
            relayOneOut_Chan5.setName(uiParametersMap.get(-5));
        }

        //Voice settings
        Map<Integer, String> uiChannelsParametersMap = new HashMap<>();
        // Only channel 0 gets a voice tag, even though up to four channels are named above.
        uiChannelsParametersMap.put(0, uiParametersMap.get(-1));
        addNewVoiceTagsForChannels(controller.getIdentifier(), uiChannelsParametersMap);

        setSpeechParamsRelayOneOut(controller, uiParametersMap);
    }

    /**
     * Sets visibility first, then runs the Esp01 or Slampher routine, which names the channels,
     * registers voice tags and writes the speech parameters. After that, this method applies the
     * names, tags and speech parameters for channels 0 to 2 a second time from the same map.
     */
    private static void setUiParametersRelayOneInOneOut(Controller controller,
                                                        Map<Integer, String> uiParametersMap) {
        // Visibility is applied before any name. This is the reverse of the Gateway140, Barrier
        // and DeaDrive routines, which set names first.
        setVisibilityOfChannelsRelayOneInOneOut(controller, uiParametersMap);

        // Only the Esp01 branch touches channel 3, naming it from UI key -17. The code after this
        // branch never reaches channel 3, so that channel keeps the name and tag the Esp01 routine
        // gave it.
        if(ControllersHelper.isEsp01(controller)) {
            setUiParametersRelayOneInOneOut_Esp01(controller, uiParametersMap);
        } else {
            setUiParametersRelayOneInOneOut_Slampher(controller, uiParametersMap);
        }

        //Set names
        Channel relayOneInOneOut_Chan1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (relayOneInOneOut_Chan1 != null &&
                uiParametersMap.get(-1) != null) {
            relayOneInOneOut_Chan1.setName(uiParametersMap.get(-1));
        }

        Channel relayOneInOneOut_Chan2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (relayOneInOneOut_Chan2 != null &&
                uiParametersMap.get(-2) != null) {
            relayOneInOneOut_Chan2.setName(uiParametersMap.get(-2));
        }

        Channel relayOneInOneOut_Chan3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (relayOneInOneOut_Chan3 != null &&
                uiParametersMap.get(-3) != null) {
            relayOneInOneOut_Chan3.setName(uiParametersMap.get(-3));
        }

        //Voice settings
        Map<Integer, String> uiChannelsParametersMap = new HashMap<>();
        uiChannelsParametersMap.put(0, uiParametersMap.get(-1));
        uiChannelsParametersMap.put(1, uiParametersMap.get(-2));
        // Keys 0 and 1 are always added, even when those channels are missing or the UI map has no
        // name for them. Key 2 is added only when channel 2 was found, so controllers with two
        // channels get no third tag.
        if(relayOneInOneOut_Chan3 != null) {
            uiChannelsParametersMap.put(2, uiParametersMap.get(-3));
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), uiChannelsParametersMap);

        setSpeechParamsRelayOneInOneOut(controller, uiParametersMap);
    }

    /**
     * Slampher names channels 0 to 2 from UI keys -1 to -3. It then writes voice tags keyed by
     * channel number and the shared RelayOneInOneOut speech parameters.
     */
    private static void setUiParametersRelayOneInOneOut_Slampher(Controller controller,
                                                                 Map<Integer, String> uiParametersMap) {
        //Set names
        Channel relayOneInOneOut_Chan1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (relayOneInOneOut_Chan1 != null &&
                uiParametersMap.get(-1) != null) {
            relayOneInOneOut_Chan1.setName(uiParametersMap.get(-1));
        }

        Channel relayOneInOneOut_127_Chan2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (relayOneInOneOut_127_Chan2 != null &&
                uiParametersMap.get(-2) != null) {
            relayOneInOneOut_127_Chan2.setName(uiParametersMap.get(-2));
        }

        Channel relayOneInOneOut_127_Chan3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (relayOneInOneOut_127_Chan3 != null &&
                uiParametersMap.get(-3) != null) {
            relayOneInOneOut_127_Chan3.setName(uiParametersMap.get(-3));
        }

        //Voice settings
        Map<Integer, String> uiChannelsParametersMap = new HashMap<>();
        uiChannelsParametersMap.put(0, uiParametersMap.get(-1));
        uiChannelsParametersMap.put(1, uiParametersMap.get(-2));
        // Key 2 is added only when channel 2 exists, so a two-channel board gets tags for 0 and 1
        // only.
        if(relayOneInOneOut_127_Chan3 != null) {
            uiChannelsParametersMap.put(2, uiParametersMap.get(-3));
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), uiChannelsParametersMap);

        setSpeechParamsRelayOneInOneOut(controller, uiParametersMap);
    }

    /**
     * Esp01 handles up to four channels. Channels 0 to 2 use UI keys -1 to -3, and channel 3 uses
     * -17.
     */
    private static void setUiParametersRelayOneInOneOut_Esp01(Controller controller,
                                                                 Map<Integer, String> uiParametersMap) {
        //Set names
        Channel relayOneInOneOut_127_Chan1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (relayOneInOneOut_127_Chan1 != null &&
                uiParametersMap.get(-1) != null) {
            relayOneInOneOut_127_Chan1.setName(uiParametersMap.get(-1));
        }

        Channel relayOneInOneOut_127_Chan2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (relayOneInOneOut_127_Chan2 != null &&
                uiParametersMap.get(-2) != null) {
            relayOneInOneOut_127_Chan2.setName(uiParametersMap.get(-2));
        }

        Channel relayOneInOneOut_127_Chan3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (relayOneInOneOut_127_Chan3 != null &&
                uiParametersMap.get(-3) != null) {
            relayOneInOneOut_127_Chan3.setName(uiParametersMap.get(-3));
        }

        // Channel 3 does not follow the -n to n-1 pattern used for channels 0 to 2. Its name comes
        // from UI key -17, not -4.
        Channel relayOneInOneOut_127_Chan4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (relayOneInOneOut_127_Chan4 != null &&
                uiParametersMap.get(-17) != null) {
            relayOneInOneOut_127_Chan4.setName(uiParametersMap.get(-17));
        }

        //Voice settings
        Map<Integer, String> uiChannelsParametersMap = new HashMap<>();
        uiChannelsParametersMap.put(0, uiParametersMap.get(-1));
        uiChannelsParametersMap.put(1, uiParametersMap.get(-2));
        // Key 2 depends on channel 2 existing, and key 3 on channel 3 existing. Keys 0 and 1 are
        // always present, possibly with null values.
        if(relayOneInOneOut_127_Chan3 != null) {
            uiChannelsParametersMap.put(2, uiParametersMap.get(-3));
        }
        // Key 3 is added only when channel 3 exists. Its value is still null when the UI map has
        // no -17 entry.
        if(relayOneInOneOut_127_Chan4 != null) {
            uiChannelsParametersMap.put(3, uiParametersMap.get(-17));
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), uiChannelsParametersMap);

        setSpeechParamsRelayOneInOneOut(controller, uiParametersMap);
    }

    /**
     * A Slampher is driven by keys -4, -5 and -6, and an Esp01 by -8, -9, -10 and -16. Any other
     * type keeps its visibility unchanged.
     */
    private static void setVisibilityOfChannelsRelayOneInOneOut(Controller controller, Map<Integer, String> params){
        if(ControllersHelper.isSonoffSlampher(controller)) {
            setVisibilityOfChannel(controller.getParameters(), params, -4);
            setVisibilityOfChannel(controller.getParameters(), params, -5);
            setVisibilityOfChannel(controller.getParameters(), params, -6);
        } else if(ControllersHelper.isEsp01(controller)) {
            setVisibilityOfChannel(controller.getParameters(), params, -8);
            setVisibilityOfChannel(controller.getParameters(), params, -9);
            setVisibilityOfChannel(controller.getParameters(), params, -10);
            setVisibilityOfChannel(controller.getParameters(), params, -16);
        }
    }

    /**
     * Sets visibility first, then names and voice tags, then speech parameters. An absent key or
     * channel leaves that channel's name unchanged.
     */
    private static void setUiParametersRelayTwoInOneOut(Controller controller, Map<Integer, String> params) {
        setVisibilityOfChannelsRelayTwoInOneOut(controller, params);
        // Esp01 hands naming to the Esp01 one-in-one-out setter and registers no voice tags here.
        // The speech parameters below are set for both branches.
        if(ControllersHelper.isEsp01(controller)) {
            setUiParametersRelayOneInOneOut_Esp01(controller, params);
        }else {
            Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            if (chan != null && (params.get(-1) != null)) {
                chan.setName(params.get(-1));
            }

            chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            if (chan != null && (params.get(-2) != null)) {
                chan.setName(params.get(-2));
            }

            // This runs after the -2 step, so when both -2 and -3 are present, channel 2 ends up
            // with the -3 name.
            chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            if (chan != null && (params.get(-3) != null)) {
                chan.setName(params.get(-3));
            }

            chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
            if (chan != null && (params.get(-16) != null)) {
                chan.setName(params.get(-16));
            }

            chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
            if (chan != null && (params.get(-17) != null)) {
                chan.setName(params.get(-17));
            }

            // Here tags are added only for keys that are present, so the map may end up empty.
            // Channel 1 never gets a tag.
            Map<Integer, String> voiceTags = new HashMap<>();
            // Unlike the tags below, this one does not check that channel 0 exists.
            if (params.get(-1) != null) {
                voiceTags.put(0, params.get(-1));
            }

            // The channel 2 tag uses -3, the same key whose name wins on channel 2 above.
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            if (channel != null && (params.get(-3) != null)) {
                voiceTags.put(2, params.get(-3));
            }

            channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
            if (channel != null && (params.get(-16) != null)) {
                voiceTags.put(3, params.get(-16));
            }

            channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
            if (channel != null && (params.get(-17) != null)) {
                voiceTags.put(4, params.get(-17));
            }

            addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);
        }

        setSpeechParamsRelayTwoInOneOut(controller, params);
    }

    /**
     * The first matching type wins. Every listed type uses keys -8, -10 and -15, except Esp01,
     * which uses -16 in place of -15. Any other type keeps its visibility unchanged.
     */
    private static void setVisibilityOfChannelsRelayTwoInOneOut(Controller controller, Map<Integer, String> params) {
        if(ControllersHelper.isSonoffCisl(controller)){
            setVisibilityOfChannel(controller.getParameters(),   params, -8);
            setVisibilityOfChannel(controller.getParameters(),   params, -10);
            setVisibilityOfChannel(controller.getParameters(),   params, -15);
        }else if(ControllersHelper.isYewelinkRelay(controller)) {
            setVisibilityOfChannel(controller.getParameters(),   params, -8);
            setVisibilityOfChannel(controller.getParameters(),   params, -10);
            setVisibilityOfChannel(controller.getParameters(),   params, -15);
        }else if(ControllersHelper.isEsp01(controller)){
            setVisibilityOfChannel(controller.getParameters(),   params, -8);
            setVisibilityOfChannel(controller.getParameters(),   params, -10);
            setVisibilityOfChannel(controller.getParameters(),   params, -16);
        }else if(ControllersHelper.isRelaySonoff100(controller)){
            setVisibilityOfChannel(controller.getParameters(),   params, -8);
            setVisibilityOfChannel(controller.getParameters(),   params, -10);
            setVisibilityOfChannel(controller.getParameters(),   params, -15);
        }else if(ControllersHelper.isRelaySonoffMini(controller)){
            setVisibilityOfChannel(controller.getParameters(),   params, -8);
            setVisibilityOfChannel(controller.getParameters(),   params, -10);
            setVisibilityOfChannel(controller.getParameters(),   params, -15);
        }else if(ControllersHelper.isSonoffR3(controller)){
            setVisibilityOfChannel(controller.getParameters(),   params, -8);
            setVisibilityOfChannel(controller.getParameters(),   params, -10);
            setVisibilityOfChannel(controller.getParameters(),   params, -15);
        }
    }

    /**
     * Name keys: -1 names channel 0, -2 names channel 1, -3 names channel 3, -6 names channel 2
     * and -7 names channel 4. Keys -4 and -5 carry the measures of channels 2 and 4.
     */
    private static void setUiParametersRelayCounter(Controller controller, Map<Integer, String> params) {
        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chan != null && (params.get(-1) != null)) {
            chan.setName(params.get(-1));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (chan != null && (params.get(-2) != null)) {
            chan.setName(params.get(-2));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (chan != null && (params.get(-3) != null)) {
            chan.setName(params.get(-3));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (chan != null && (params.get(-6) != null)) {
            chan.setName(params.get(-6));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        // This runs whether or not -4 is present, so setMeasure can be passed null. The instanceof
        // check also skips it when channel 2 is absent.
        if(chan instanceof Analog){
            ((Analog)chan).setMeasure(params.get(-4));                            //единицы измерения канала 2
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (chan != null && (params.get(-7) != null)) {
            chan.setName(params.get(-7));
            // Channel 4's measure is set only when -7 is present, unlike channel 2's measure
            // above.
            if(chan instanceof Analog){
                ((Analog)chan).setMeasure(params.get(-5));                        //единицы измерения канала 4
            }
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        // These tags are put without checking the key or the channel, so the map can hold null
        // values for missing keys.
        voiceTags.put(0, params.get(-1));
        voiceTags.put(1, params.get(-2));
        voiceTags.put(2, params.get(-3));
        voiceTags.put(4, params.get(-5));

        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsRelayCounter(controller, params);            //функция установки Speech параметров
    }

    /**
     * Only channel 2 is named, from key -3.
     */
    private static void setUiParametersRelayMotion(Controller controller, Map<Integer, String> params) {
        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (chan != null && (params.get(-3) != null)) {
            chan.setName(params.get(-3));
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        // The value under positive key 2 is only a fallback. Whenever channel 2 exists, the next
        // step replaces it with the -3 value, even if that value is null.
        voiceTags.put(2, params.get(2));

        if(chan != null){
            voiceTags.put(2, params.get(-3));
        }

        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsRelayMotion(controller, params);
    }

    private static void setUiParametersRelayDoor(Controller controller, Map<Integer, String> params){
        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (chan != null && (params.get(-3) != null)) {
            chan.setName(params.get(-3));
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        // Same fallback rule as the motion relay: key 2 is used only when channel 2 is missing;
        // otherwise the -3 value wins, null included.
        voiceTags.put(2, params.get(2));

        if(chan != null){
            voiceTags.put(2, params.get(-3));
        }

        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsRelayDoor(controller, params);
    }

    private static void setUiParametersRelayWatering(Controller controller, Map<Integer, String> params){
        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (chan != null && (params.get(-3) != null)) {
            chan.setName(params.get(-3));
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        // Same fallback rule: the -3 value replaces the key-2 value whenever channel 2 exists.
        voiceTags.put(2, params.get(2));

        if(chan != null){
            voiceTags.put(2, params.get(-3));
        }

        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsRelayWatering(controller, params);
    }

    private static void setUiParametersRelayPower(Controller controller, Map<Integer, String> params) {
        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chan != null && (params.get(-1) != null)) {
            chan.setName(params.get(-1));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (chan != null && (params.get(-2) != null)) {
            chan.setName(params.get(-2));
        }

        // Channels 7, 8 and 9 get names from -3, -4 and -5, but only channels 0 and 1 get voice
        // tags.
        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 7);
        if (chan != null && (params.get(-3) != null)) {
            chan.setName(params.get(-3));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 8);
        if (chan != null && (params.get(-4) != null)) {
            chan.setName(params.get(-4));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 9);
        if (chan != null && (params.get(-5) != null)) {
            chan.setName(params.get(-5));
        }

        // Only channels 0 and 1 are tagged, possibly with null values.
        Map<Integer, String> voiceTags = new HashMap<>();
        voiceTags.put(0, params.get(-1));
        voiceTags.put(1, params.get(-2));
        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsRelaySonoffPower(controller, params);            //функция установки Speech параметров
    }

    /**
     * Same channel and key mapping as the power relay. Only the speech setter called at the end
     * differs.
     */
    private static void setUiParametersKS621(Controller controller, Map<Integer, String> params) {
        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chan != null && (params.get(-1) != null)) {
            chan.setName(params.get(-1));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (chan != null && (params.get(-2) != null)) {
            chan.setName(params.get(-2));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 7);
        if (chan != null && (params.get(-3) != null)) {
            chan.setName(params.get(-3));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 8);
        if (chan != null && (params.get(-4) != null)) {
            chan.setName(params.get(-4));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 9);
        if (chan != null && (params.get(-5) != null)) {
            chan.setName(params.get(-5));
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        voiceTags.put(0, params.get(-1));
        voiceTags.put(1, params.get(-2));
        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsKS621(controller, params);            //функция установки Speech параметров
    }

    /**
     * Same channel and key mapping as the power relay and KS621. Only the speech setter differs.
     */
    private static void setUiParametersDE2(Controller controller, Map<Integer, String> params) {
        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chan != null && (params.get(-1) != null)) {
            chan.setName(params.get(-1));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (chan != null && (params.get(-2) != null)) {
            chan.setName(params.get(-2));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 7);
        if (chan != null && (params.get(-3) != null)) {
            chan.setName(params.get(-3));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 8);
        if (chan != null && (params.get(-4) != null)) {
            chan.setName(params.get(-4));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 9);
        if (chan != null && (params.get(-5) != null)) {
            chan.setName(params.get(-5));
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        voiceTags.put(0, params.get(-1));
        voiceTags.put(1, params.get(-2));
        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsDE2(controller, params);            //функция установки Speech параметров
    }

    /**
     * Keys -1 and -2 name channels 0 and 1. The same values are put as voice tags even when they
     * are null.
     */
    private static void setUiParametersSP10(Controller controller, Map<Integer, String> params) {
        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chan != null && (params.get(-1) != null)) {
            chan.setName(params.get(-1));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (chan != null && (params.get(-2) != null)) {
            chan.setName(params.get(-2));
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        voiceTags.put(0, params.get(-1));
        voiceTags.put(1, params.get(-2));
        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsSP10(controller, params);            //функция установки Speech параметров
    }

    /**
     * Same mapping as SP10: -1 goes to channel 0 and -2 to channel 1. Only the speech setter
     * differs.
     */
    private static void setUiParametersPower100(Controller controller, Map<Integer, String> params) {
        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chan != null && (params.get(-1) != null)) {
            chan.setName(params.get(-1));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (chan != null && (params.get(-2) != null)) {
            chan.setName(params.get(-2));
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        voiceTags.put(0, params.get(-1));
        voiceTags.put(1, params.get(-2));
        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsPower100(controller, params);            //функция установки Speech параметров
    }

    /**
     * Only channel 0 is named and tagged, from key -1.
     */
    private static void setUiParametersMeterDds238_4w(Controller controller, Map<Integer, String> params) {
        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chan != null && (params.get(-1) != null)) {
            chan.setName(params.get(-1));
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        voiceTags.put(0, params.get(-1));
        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsMeterDds238_4w(controller, params);  //функция установки Speech параметров
    }

    /**
     * Here -1 and -2 name channels 2 and 3, not 0 and 1, and the voice tags follow the same
     * mapping.
     */
    private static void setUiParametersRolletTwoIn(Controller controller, Map<Integer, String> params) {
        setVisibilityOfChannelsRolletTwoIn(controller, params);

        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (chan != null && (params.get(-1) != null)) {
            chan.setName(params.get(-1));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (chan != null && (params.get(-2) != null)) {
            chan.setName(params.get(-2));
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        voiceTags.put(2, params.get(-1));
        voiceTags.put(3, params.get(-2));

        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsRolletTwoIn(controller, params);    //функция установки Speech параметров
    }

    /**
     * Shares the visibility setter, the key mapping and the speech setter with the two-input
     * roller.
     */
    private static void setUiParametersRolletWithoutIn(Controller controller, Map<Integer, String> params) {
        setVisibilityOfChannelsRolletTwoIn(controller, params);

        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (chan != null && (params.get(-1) != null)) {
            chan.setName(params.get(-1));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (chan != null && (params.get(-2) != null)) {
            chan.setName(params.get(-2));
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        voiceTags.put(2, params.get(-1));
        voiceTags.put(3, params.get(-2));

        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsRolletTwoIn(controller, params);    //функция установки Speech параметров
    }

    /**
     * Keys -1 to -4 map in order to channels 0 to 3. Visibility is applied before the names.
     */
    private static void setUiParametersRelayTwoInTwoOut(Controller controller, Map<Integer, String> params) {
        setVisibilityOfChannelsRelayTwoInTwoOut(controller, params);

        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chan != null && (params.get(-1) != null)) {
            chan.setName(params.get(-1));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (chan != null && (params.get(-2) != null)) {
            chan.setName(params.get(-2));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (chan != null && (params.get(-3) != null)) {
            chan.setName(params.get(-3));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (chan != null && (params.get(-4) != null)) {
            chan.setName(params.get(-4));
        }

        // The tags are put without checking key or channel, so absent keys leave null values in
        // the map.
        Map<Integer, String> voiceTags = new HashMap<>();
        voiceTags.put(0, params.get(-1));
        voiceTags.put(1, params.get(-2));
        voiceTags.put(2, params.get(-3));
        voiceTags.put(3, params.get(-4));

        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsRelayTwoInTwoOut(controller, params);
    }

    /**
     * Visibility is applied before names, and speech parameters come last. Only keys that are
     * present rename a channel, so a missing key keeps the current name. The exception is channel
     * 12 on a Relay22E, which is always renamed.
     */
    private static void setUiParametersRelay22E(Controller controller, Map<Integer, String> data) {
        setVisibilityOfChannelsRelayTwoInTwoOut(controller, data);

        Channel ch_1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        // A missing channel or a missing key skips the rename without error, so a partial map is
        // accepted.
        if (ch_1 != null && data.get(-1) != null) {
            ch_1.setName(data.get(-1));
        }

        Channel ch_2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch_2 != null && data.get(-2) != null) {
            ch_2.setName(data.get(-2));
        }

        Channel ch_3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (ch_3 != null && data.get(-3) != null) {
            ch_3.setName(data.get(-3));
        }

        Channel ch_4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (ch_4 != null && data.get(-4) != null) {
            ch_4.setName(data.get(-4));
        }

        // Channels 4 to 6 take their names from keys -13 to -15 here, not from -5 to -7, because
        // -5 to -8 are already used as visibility keys for this layout.
        if (ControllersHelper.isRelaySonoffDualR2(controller) ||
                ControllersHelper.isRelaySonoffDualR2Http(controller) ||
                ControllersHelper.isAlbohesSh08(controller)) {
            Channel ch_5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
            if (ch_5 != null && data.get(-13) != null) {
                ch_5.setName(data.get(-13));
            }
            Channel ch_6 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
            if (ch_6 != null && data.get(-14) != null) {
                ch_6.setName(data.get(-14));
            }
            Channel ch_7 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
            if (ch_7 != null && data.get(-15) != null) {
                ch_7.setName(data.get(-15));
            }
        }

        // This block matches the one above. If a controller passed both checks, the same names
        // would be written twice with the same result.
        if (ControllersHelper.isLink2Ch(controller)) {
            Channel ch_5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
            if (ch_5 != null && data.get(-13) != null) {
                ch_5.setName(data.get(-13));
            }
            Channel ch_6 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
            if (ch_6 != null && data.get(-14) != null) {
                ch_6.setName(data.get(-14));
            }
            Channel ch_7 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
            if (ch_7 != null && data.get(-15) != null) {
                ch_7.setName(data.get(-15));
            }
        }

        // Channels 9 to 11 are read from positive keys 9 to 11, unlike every other channel name,
        // which uses a negative key.
        if (ControllersHelper.isRelay22E(controller)) {
            Channel ch_5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 9);
            if (ch_5 != null && data.get(9) != null) {
                ch_5.setName(data.get(9));
            }
            Channel ch_6 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 10);
            if (ch_6 != null && data.get(10) != null) {
                ch_6.setName(data.get(10));
            }
            Channel ch_7 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 11);
            if (ch_7 != null && data.get(11) != null) {
                ch_7.setName(data.get(11));
            }

            // Without key -17, channel 12 gets the default name from AnaviThermoHelper rather than
            // keeping its current name.
            String sensor1Name = data.get(-17) == null ?
                    AnaviThermoHelper.getDefaultChannelName(12) : data.get(-17);
            Channel ch_8 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 12);
            if (ch_8 != null) {
                ch_8.setName(sensor1Name);
            }
        }

        // Unlike the three-in-three-out setter, keys are put here even when the form value is
        // absent, so the map can hold null values. Only channels 0 to 3, plus 12 on a Relay22E,
        // get voice tags. The names set on channels 4 to 11 are not passed on.
        Map<Integer, String> map = new HashMap<>();
        map.put(0, data.get(-1));
        map.put(1, data.get(-2));
        map.put(2, data.get(-3));
        map.put(3, data.get(-4));
        if (ControllersHelper.isRelay22E(controller)) {
            map.put(12, data.get(-17));
        }

        // Voice tags are registered by controller identifier, not by controller object.
        addNewVoiceTagsForChannels(
                controller.getIdentifier(),
                map
        );

        // Runs after the renames, so anything it reads sees the updated channel names.
        setSpeechParamsRelayTwoInTwoOut(controller, data);
    }

    /**
     * Visibility keys -3 and -4, for the two inputs of the Rollet layout.
     */
    private static void setVisibilityOfChannelsRolletTwoIn(Controller
                                                                   controller, Map<Integer, String> data) {
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -3
        );
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -4
        );
    }

    /**
     * Visibility keys -5 to -8, one call per key, all read from the same form map.
     */
    private static void setVisibilityOfChannelsRelayTwoInTwoOut(Controller
                                                                        controller, Map<Integer, String> data) {
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -5
        );
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -6
        );
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -7
        );
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -8
        );
    }

    /**
     * Enable flag first, then connect and disconnect tags, then the raise group and the lower
     * group. Each parameter is read from the form key equal to its own number, and a missing
     * parameter is skipped.
     */
    private static void setSpeechParamsRolletTwoIn(Controller controller, Map<Integer, String> data) {
        // set speech enable
        ControllersParameter enableSpeech = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS,
                controller.getParameters()
        );
        if (enableSpeech != null) {
            String val = data.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // Only the exact string "speech_enable" gives 1. A missing key or any other value
            // gives 0, so leaving the key out turns speech off instead of keeping the old setting.
            int value_enableSpeech = val != null && val.equals("speech_enable") ? 1 : 0;
            enableSpeech.setValue(value_enableSpeech);
        }

        // tag for connect action
        ControllersParameter tagForConnectAction = ControllersParametersHelper.getParamByNumber(
                -99,
                controller.getParameters()
        );
        if (tagForConnectAction != null) {
            String val = data.get(-99);
            // Titles differ from the enable flag: a missing key keeps the existing title.
            if (val != null) {
                tagForConnectAction.setTitle(val);
            }
        }

        // tag for disconnect action
        ControllersParameter tagForDisconnectAction = ControllersParametersHelper.getParamByNumber(
                -98,
                controller.getParameters()
        );
        if (tagForDisconnectAction != null) {
            String val = data.get(-98);
            if (val != null) {
                tagForDisconnectAction.setTitle(val);
            }
        }

        ////////// I_Up_and_I_2 Signal

        // tag for raise two sec action
        ControllersParameter tag1 = ControllersParametersHelper.getParamByNumber(
                -101,
                controller.getParameters()
        );
        if (tag1 != null) {
            String val = data.get(-101);
            if (val != null) {
                tag1.setTitle(val);
            }
        }

        // tag for raise stop action
        ControllersParameter tagForRaiseStopAction = ControllersParametersHelper.getParamByNumber(
                -102,
                controller.getParameters()
        );
        if (tagForRaiseStopAction != null) {
            String val = data.get(-102);
            if (val != null) {
                tagForRaiseStopAction.setTitle(val);
            }
        }

        // tag for raise all action
        ControllersParameter tagForRaiseAllAction = ControllersParametersHelper.getParamByNumber(
                -104,
                controller.getParameters()
        );
        if (tagForRaiseAllAction != null) {
            String val = data.get(-104);
            if (val != null) {
                tagForRaiseAllAction.setTitle(val);
            }
        }

        ////////// I_Down_and_I_1 Signal

        // tag for lower two sec action
        ControllersParameter tagForLowerTwoSecAction = ControllersParametersHelper.getParamByNumber(
                -103,
                controller.getParameters()
        );
        if (tagForLowerTwoSecAction != null) {
            String val = data.get(-103);
            if (val != null) {
                tagForLowerTwoSecAction.setTitle(val);
            }
        }

        // tag for lower stop action
        ControllersParameter tagForLowerStopAction = ControllersParametersHelper.getParamByNumber(
                -105,
                controller.getParameters()
        );
        if (tagForLowerStopAction != null) {
            String val = data.get(-105);
            if (val != null) {
                tagForLowerStopAction.setTitle(val);
            }
        }

        // tag for lower all action
        ControllersParameter tagForLowerAllAction = ControllersParametersHelper.getParamByNumber(
                -106,
                controller.getParameters()
        );
        if (tagForLowerAllAction != null) {
            String val = data.get(-106);
            if (val != null) {
                tagForLowerAllAction.setTitle(val);
            }
        }
    }

    /**
     * Same pattern as the Rollet two-in setter, but only the enable flag, connect and disconnect
     * tags, and the lower stop (-105) and lower all (-106) tags are written. Raise tags and the
     * lower two-second tag are left untouched.
     */
    private static void setSpeechParamsRolletWithoutIn(Controller
                                                               controller, Map<Integer, String> data) {
        // set speech enable
        ControllersParameter enableSpeech = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS,
                controller.getParameters()
        );
        if (enableSpeech != null) {
            String val = data.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            int value_enableSpeech = val != null && val.equals("speech_enable") ? 1 : 0;
            enableSpeech.setValue(value_enableSpeech);
        }

        // tag for connect action
        ControllersParameter tagForConnectAction = ControllersParametersHelper.getParamByNumber(
                -99,
                controller.getParameters()
        );
        if (tagForConnectAction != null) {
            String val = data.get(-99);
            if (val != null) {
                tagForConnectAction.setTitle(val);
            }
        }

        // tag for disconnect action
        ControllersParameter tagForDisconnectAction = ControllersParametersHelper.getParamByNumber(
                -98,
                controller.getParameters()
        );
        if (tagForDisconnectAction != null) {
            String val = data.get(-98);
            if (val != null) {
                tagForDisconnectAction.setTitle(val);
            }
        }

        ////////// I_Down_and_I_1 Signal

        // tag for lower stop action
        ControllersParameter tagForLowerStopAction = ControllersParametersHelper.getParamByNumber(
                -105,
                controller.getParameters()
        );
        if (tagForLowerStopAction != null) {
            String val = data.get(-105);
            if (val != null) {
                tagForLowerStopAction.setTitle(val);
            }
        }

        // tag for lower all action
        ControllersParameter tagForLowerAllAction = ControllersParametersHelper.getParamByNumber(
                -106,
                controller.getParameters()
        );
        if (tagForLowerAllAction != null) {
            String val = data.get(-106);
            if (val != null) {
                tagForLowerAllAction.setTitle(val);
            }
        }
    }

    /**
     * Covers the same keys as the Rollet two-in setter, plus the second output's groups. Lower
     * uses -108, -107, -109, raise uses -110 to -112, on uses -113 to -115, and off uses -116 to
     * -118. The keys are not in numeric order within each group, so check the group comment rather
     * than the sequence before adding one.
     */
    private static void setSpeechParamsRelayTwoInTwoOut(Controller
                                                                controller, Map<Integer, String> data) {
        // set speech enable
        ControllersParameter enableSpeech = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS,
                controller.getParameters()
        );
        if (enableSpeech != null) {
            String val = data.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // Same rule as elsewhere: anything other than "speech_enable", including a missing
            // key, stores 0.
            int value_enableSpeech = val != null && val.equals("speech_enable") ? 1 : 0;
            enableSpeech.setValue(value_enableSpeech);
        }

        // tag for connect action
        ControllersParameter tagForConnectAction = ControllersParametersHelper.getParamByNumber(
                -99,
                controller.getParameters()
        );
        if (tagForConnectAction != null) {
            String val = data.get(-99);
            if (val != null) {
                tagForConnectAction.setTitle(val);
            }
        }

        // tag for disconnect action
        ControllersParameter tagForDisconnectAction = ControllersParametersHelper.getParamByNumber(
                -98,
                controller.getParameters()
        );
        if (tagForDisconnectAction != null) {
            String val = data.get(-98);
            if (val != null) {
                tagForDisconnectAction.setTitle(val);
            }
        }

        ////////// I_Up_and_I_2 Signal

        // tag for raise two sec action
        ControllersParameter tag1 = ControllersParametersHelper.getParamByNumber(
                -101,
                controller.getParameters()
        );
        if (tag1 != null) {
            String val = data.get(-101);
            if (val != null) {
                tag1.setTitle(val);
            }
        }

        // tag for raise stop action
        ControllersParameter tagForRaiseStopAction = ControllersParametersHelper.getParamByNumber(
                -102,
                controller.getParameters()
        );
        if (tagForRaiseStopAction != null) {
            String val = data.get(-102);
            if (val != null) {
                tagForRaiseStopAction.setTitle(val);
            }
        }

        // tag for raise all action
        ControllersParameter tagForRaiseAllAction = ControllersParametersHelper.getParamByNumber(
                -104,
                controller.getParameters()
        );
        if (tagForRaiseAllAction != null) {
            String val = data.get(-104);
            if (val != null) {
                tagForRaiseAllAction.setTitle(val);
            }
        }

        ////////// I_Down_and_I_1 Signal

        // tag for lower two sec action
        ControllersParameter tagForLowerTwoSecAction = ControllersParametersHelper.getParamByNumber(
                -103,
                controller.getParameters()
        );
        if (tagForLowerTwoSecAction != null) {
            String val = data.get(-103);
            if (val != null) {
                tagForLowerTwoSecAction.setTitle(val);
            }
        }

        // tag for lower stop action
        ControllersParameter tagForLowerStopAction = ControllersParametersHelper.getParamByNumber(
                -105,
                controller.getParameters()
        );
        if (tagForLowerStopAction != null) {
            String val = data.get(-105);
            if (val != null) {
                tagForLowerStopAction.setTitle(val);
            }
        }

        // tag for lower all action
        ControllersParameter tagForLowerAllAction = ControllersParametersHelper.getParamByNumber(
                -106,
                controller.getParameters()
        );
        if (tagForLowerAllAction != null) {
            String val = data.get(-106);
            if (val != null) {
                tagForLowerAllAction.setTitle(val);
            }
        }

        ////////// I_Down_and_I_1 Signal (_OUT_2)

        ControllersParameter tag2 = ControllersParametersHelper.getParamByNumber(
                -108,
                controller.getParameters()
        );
        if (tag2 != null) {
            String val = data.get(-108);
            if (val != null) {
                tag2.setTitle(val);
            }
        }

        // Each tag is written only when both the parameter and its key exist. Skipping one does
        // not affect the others.
        ControllersParameter tag3 = ControllersParametersHelper.getParamByNumber(
                -107,
                controller.getParameters()
        );
        if (tag3 != null) {
            String val = data.get(-107);
            if (val != null) {
                tag3.setTitle(val);
            }
        }

        ControllersParameter tag4 = ControllersParametersHelper.getParamByNumber(
                -109,
                controller.getParameters()
        );
        if (tag4 != null) {
            String val = data.get(-109);
            if (val != null) {
                tag4.setTitle(val);
            }
        }

        ////////// I_Up_and_I_2 Signal (_OUT_2)

        ControllersParameter tag5 = ControllersParametersHelper.getParamByNumber(
                -110,
                controller.getParameters()
        );
        if (tag5 != null) {
            String val = data.get(-110);
            if (val != null) {
                tag5.setTitle(val);
            }
        }

        ControllersParameter tag6 = ControllersParametersHelper.getParamByNumber(
                -111,
                controller.getParameters()
        );
        if (tag6 != null) {
            String val = data.get(-111);
            if (val != null) {
                tag6.setTitle(val);
            }
        }

        ControllersParameter tag7 = ControllersParametersHelper.getParamByNumber(
                -112,
                controller.getParameters()
        );
        if (tag7 != null) {
            String val = data.get(-112);
            if (val != null) {
                tag7.setTitle(val);
            }
        }

        ////////// on signal (_OUT_2)

        ControllersParameter tag8 = ControllersParametersHelper.getParamByNumber(
                -113,
                controller.getParameters()
        );
        if (tag8 != null) {
            String val = data.get(-113);
            if (val != null) {
                tag8.setTitle(val);
            }
        }

        ControllersParameter tag9 = ControllersParametersHelper.getParamByNumber(
                -114,
                controller.getParameters()
        );
        if (tag9 != null) {
            String val = data.get(-114);
            if (val != null) {
                tag9.setTitle(val);
            }
        }

        ControllersParameter tag10 = ControllersParametersHelper.getParamByNumber(
                -115,
                controller.getParameters()
        );
        if (tag10 != null) {
            String val = data.get(-115);
            if (val != null) {
                tag10.setTitle(val);
            }
        }

        ////////// off signal (_OUT_2)

        ControllersParameter tag11 = ControllersParametersHelper.getParamByNumber(
                -116,
                controller.getParameters()
        );
        if (tag11 != null) {
            String val = data.get(-116);
            if (val != null) {
                tag11.setTitle(val);
            }
        }

        ControllersParameter tag12 = ControllersParametersHelper.getParamByNumber(
                -117,
                controller.getParameters()
        );
        if (tag12 != null) {
            String val = data.get(-117);
            if (val != null) {
                tag12.setTitle(val);
            }
        }

        ControllersParameter tag13 = ControllersParametersHelper.getParamByNumber(
                -118,
                controller.getParameters()
        );
        if (tag13 != null) {
            String val = data.get(-118);
            if (val != null) {
                tag13.setTitle(val);
            }
        }

    }

    /**
     * Six inputs map keys -1 to -6 onto channels 0 to 5, and visibility uses -7 to -12. Visibility
     * is applied first and speech parameters last.
     */
    private static void setUiParametersRelayThreeInThreeOut(Controller
                                                                    controller, Map<Integer, String> data) {
        setVisibilityOfChannelsRelayThreeInThreeOut(
                controller, data);

        // In_Up_1
        Channel ch_1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch_1 != null && data.get(-1) != null) {
            ch_1.setName(data.get(-1));
        }

        // In_Down_1
        Channel ch_2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch_2 != null && data.get(-2) != null) {
            ch_2.setName(data.get(-2));
        }

        // In_Up_2
        Channel ch_3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (ch_3 != null && data.get(-3) != null) {
            ch_3.setName(data.get(-3));
        }

        // In_Down_2
        Channel ch_4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (ch_4 != null && data.get(-4) != null) {
            ch_4.setName(data.get(-4));
        }

        // In_Up_3
        Channel ch_5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (ch_5 != null && data.get(-5) != null) {
            ch_5.setName(data.get(-5));
        }

        // In_Down_3
        Channel ch_6 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
        if (ch_6 != null && data.get(-6) != null) {
            ch_6.setName(data.get(-6));
        }

        // add new voice tags for new channels names
        Map<Integer, String> map = new HashMap<>();
        if (data.get(-1) != null) {
            map.put(0, data.get(-1));
        }
        if (data.get(-2) != null) {
            map.put(1, data.get(-2));
        }
        if (data.get(-3) != null) {
            map.put(2, data.get(-3));
        }
        if (data.get(-4) != null) {
            map.put(3, data.get(-4));
        }
        if (data.get(-5) != null) {
            map.put(4, data.get(-5));
        }
        if (data.get(-6) != null) {
            map.put(5, data.get(-6));
        }

        addNewVoiceTagsForChannels(
                controller.getIdentifier(),
                map
        );

        // speech params
        setSpeechParamsRelayThreeInThreeOut(
                controller,
                data
        );
    }

    /**
     * Six visibility keys, -7 to -12. Keys -1 to -6 in the same map are channel names, so shifting
     * either range would make them overlap.
     */
    private static void setVisibilityOfChannelsRelayThreeInThreeOut(Controller
                                                                            controller, Map<Integer, String> data) {
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -7
        );
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -8
        );
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -9
        );
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -10
        );
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -11
        );
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -12
        );
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // relay 3 in 3 out ////
    //////////////////////////////////////////////////////////////////////////////////////////////
    private static void setSpeechParamsRelayThreeInThreeOut(Controller controller, Map<Integer, String> speechParams) {
        // fill controls parameters
        // -100 holds the speech on/off flag, the other keys hold speech tag titles
        ControllersParameter settingsParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        // This helper covers the widest key range in the class: the flag plus titles for -98, -99
        // and -101 to -122. The flag rule is strict. Only the exact, case-sensitive text
        // "speech_enable" gives 1. A missing key, null or any other text writes 0, so a map
        // without -100 switches speech off.
        if(settingsParam != null) {
            String value = speechParams.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            settingsParam.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        // Title keys behave differently from the flag. A missing or null entry leaves the current
        // title unchanged, while an empty string is written through and replaces it.
        settingsParam = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-99);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-98);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-101);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-102);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        // Each block looks up its own number and reads its own key, so no block depends on
        // another. The uneven order, such as -104 before -103, has no effect on the result.
        settingsParam = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-104);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-103);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-106);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-105);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-107);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-108);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-110);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-109);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-112);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-111);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-113, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-113);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-114, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-114);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-115, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-115);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-116, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-116);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-117, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-117);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        // Keys -118 to -122 are handled only in this helper. The other device helpers stop at -117
        // or earlier, so these entries are ignored for them.
        settingsParam = ControllersParametersHelper.getParamByNumber(-118, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-118);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-119, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-119);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-120, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-120);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-121, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-121);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-122, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-122);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////

    // a channel is visible unless its entry says "gone"; a missing entry counts as visible
    private static void setVisibilityOfChannel(ArrayList<ControllersParameter> parameters, Map<Integer, String> speechParams, int paramNumber) {
        ControllersParameter settingsParam = ControllersParametersHelper.getParamByNumber(paramNumber, parameters);
        if(settingsParam != null) {
            String value = speechParams.get(paramNumber);
            // The match is exact and case-sensitive. Only "gone" gives 0. "Gone", an empty string
            // or any other text gives 1, the same as a missing entry.
            settingsParam.setValue(!(value == null ? "visible" : value).equals("gone") ? 1 : 0);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    //// 2 ch DUAL PS-1606 ////
    /////////////////////////////////////////////////////////////////////////////////////////////

    private static void setUiParametersDualPS1606(Controller controller, Map<Integer, String> speechParams) {
        // Names map by position: key -1 goes to channel 0 and key -2 to channel 1. A null name is
        // skipped, so the channel keeps the name it already had.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if(channel != null && speechParams.get(-1) != null) {
            channel.setName(speechParams.get(-1));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if(channel != null && speechParams.get(-2) != null) {
            channel.setName(speechParams.get(-2));
        }

        // The voice map is keyed by channel number, not by the negative settings key. It is filled
        // even when an entry is missing, so any of its values may be null.
        Map<Integer, String> newSpeechParamsForVoice = new HashMap<>();
        newSpeechParamsForVoice.put(0, speechParams.get(-1));
        newSpeechParamsForVoice.put(1, speechParams.get(-2));

        addNewVoiceTagsForChannels(controller.getIdentifier(), newSpeechParamsForVoice);

        // Speech settings are applied last. They write controller parameters only and never touch
        // the channel names set above.
        setSpeechParamsDualPS1606(controller, speechParams);

    }

    /**
     * PS-1606 handles only the flag at -100 and titles for -98, -99 and -101 to -104. Any key
     * beyond -104 in the map is ignored.
     */
    private static void setSpeechParamsDualPS1606(Controller controller, Map<Integer, String> speechParams)
    {
        // fill controls parameters
        ControllersParameter settingsParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // This is the same strict rule as the relay helper. Anything other than
            // "speech_enable", including a missing key, writes 0 and turns speech off.
            settingsParam.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-99);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-98);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-101);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-102);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-104);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-103);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

    }
    //////////////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////////////////
    //// 2 ch DUAL - Sonoff Dual, Dual R2, Link 2ch ////
    /////////////////////////////////////////////////////////////////////////////////////////////

    private static void setUiParametersSonoffDual(Controller controller, Map<Integer, String> speechParams) {
        // Sonoff Dual names are not in channel order. Keys -1 and -2 go to channels 0 and 1, keys
        // -3 and -4 go to channels 3 and 4, and key -5 goes to channel 2.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if(channel != null && speechParams.get(-1) != null) {
            channel.setName(speechParams.get(-1));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if(channel != null && speechParams.get(-2) != null) {
            channel.setName(speechParams.get(-2));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if(channel != null && speechParams.get(-3) != null) {
            channel.setName(speechParams.get(-3));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if(channel != null && speechParams.get(-4) != null) {
            channel.setName(speechParams.get(-4));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if(channel != null) {
            channel.setName(speechParams.get(-5));
        }

        // On these models, key -13 also names channel 4, and keys -14 and -15 name channels 5 and
        // 6. This block runs after the -4 step, so a present -13 replaces the name just taken from
        // -4. If -13 is missing, the -4 name stays.
        if(ControllersHelper.isRelaySonoffDualR2(controller) || ControllersHelper.isRelaySonoffDualR2Http(controller) || ControllersHelper.isAlbohesSh08(controller)) {
            channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
            if(channel != null && speechParams.get(-13) != null) {
                channel.setName(speechParams.get(-13));
            }

            channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
            if(channel != null && speechParams.get(-14) != null) {
                channel.setName(speechParams.get(-14));
            }

            channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
            if(channel != null && speechParams.get(-15) != null) {
                channel.setName(speechParams.get(-15));
            }
        }

        // This uses the same mapping as the block above. A controller that matches both conditions
        // is renamed twice with identical values, so the outcome is the same as a single pass.
        if(ControllersHelper.isLink2Ch(controller)) {
            channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
            if(channel != null && speechParams.get(-13) != null) {
                channel.setName(speechParams.get(-13));
            }

            channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
            if(channel != null && speechParams.get(-14) != null) {
                channel.setName(speechParams.get(-14));
            }

            channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
            if(channel != null && speechParams.get(-15) != null) {
                channel.setName(speechParams.get(-15));
            }
        }

        // The voice map always takes channels 0 to 4 from keys -1 to -5, whatever the model. Names
        // from -13 to -15 never reach it, so channel 4's voice tag follows -4 even when its
        // displayed name came from -13.
        Map<Integer, String> newSpeechParamsForVoice = new HashMap<>();
        newSpeechParamsForVoice.put(0, speechParams.get(-1));
        newSpeechParamsForVoice.put(1, speechParams.get(-2));
        newSpeechParamsForVoice.put(3, speechParams.get(-3));
        newSpeechParamsForVoice.put(4, speechParams.get(-4));
        newSpeechParamsForVoice.put(2, speechParams.get(-5));

        addNewVoiceTagsForChannels(controller.getIdentifier(), newSpeechParamsForVoice);

        setSpeechParamsSonoffDual(controller, speechParams);

    }

    /**
     * These models handle the flag at -100 and titles for -98, -99 and -101 to -117. Keys -118 and
     * beyond are ignored here.
     */
    private static void setSpeechParamsSonoffDual(Controller controller, Map<Integer, String> speechParams)
    {
        // fill controls parameters
        ControllersParameter settingsParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        // The flag follows the same rule as elsewhere: a missing -100 entry writes 0, not "leave
        // as is".
        if(settingsParam != null) {
            String value = speechParams.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            settingsParam.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-99);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-98);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-101);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-102);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-104);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-103);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-105);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-106);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-108);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-107);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-117, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-117);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-116, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-116);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-109);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-110);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-111);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-112);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-113, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-113);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-114, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-114);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-115, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-115);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////////////////
    //// 2 ch Digoo NX-SP202 Modul ////
    //////////////////////////////////////////////////////////////////////////////////////////////
    private static void setUiParametersDigooNXSP202(Controller controller, Map<Integer, String> speechParams) {
        // This uses the same mapping as PS-1606: key -1 names channel 0 and key -2 names channel
        // 1, and null names are skipped.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if(channel != null && speechParams.get(-1) != null) {
            channel.setName(speechParams.get(-1));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if(channel != null && speechParams.get(-2) != null) {
            channel.setName(speechParams.get(-2));
        }

        Map<Integer, String> newSpeechParamsForVoice = new HashMap<>();
        newSpeechParamsForVoice.put(0, speechParams.get(-1));
        newSpeechParamsForVoice.put(1, speechParams.get(-2));

        addNewVoiceTagsForChannels(controller.getIdentifier(), newSpeechParamsForVoice);

        setSpeechParamsDigooNXSP202(controller, speechParams);
    }

    /**
     * This covers the same keys as the PS-1606 helper: the flag and titles for -98, -99 and -101
     * to -104.
     */
    private static void setSpeechParamsDigooNXSP202(Controller controller, Map<Integer, String> speechParams)
    {
        // fill controls parameters
        ControllersParameter settingsParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            settingsParam.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-99);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-98);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-101);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-102);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-104);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-103);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

    }

    /**
     * Names the four main channels 0-3 from keys -1..-4 and channels 4-6 from -13..-15, then
     * applies the speech settings. uiInfo and controller must not be null, since both are
     * dereferenced on every line. A channel whose key is absent keeps its current name.
     */
    private static void setUiParametersSonoff4Ch(Controller controller, Map<Integer, String> uiInfo) {
        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        // A name is written only when the channel exists and the map holds a non-null value for
        // its key, so a partial map updates only the channels it mentions.
        if (channel1 != null && uiInfo.get(-1) != null) channel1.setName(uiInfo.get(-1));

        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel2 != null && uiInfo.get(-2) != null) channel2.setName(uiInfo.get(-2));

        Channel channel3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel3 != null && uiInfo.get(-3) != null) channel3.setName(uiInfo.get(-3));

        Channel channel4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel4 != null && uiInfo.get(-4) != null) channel4.setName(uiInfo.get(-4));

        // Channels 4-6 skip keys -5..-12: channel 4 reads -13, 5 reads -14, 6 reads -15. Keep this
        // offset if channels are added.
        Channel channelO1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (channelO1 != null && uiInfo.get(-13) != null) channelO1.setName(uiInfo.get(-13));

        Channel channelO2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
        if (channelO2 != null && uiInfo.get(-14) != null) channelO2.setName(uiInfo.get(-14));

        Channel channelO3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
        if (channelO3 != null && uiInfo.get(-15) != null) channelO3.setName(uiInfo.get(-15));
        // Voice tags are keyed by channel number, not by uiInfo key, and here cover only channels
        // 0-3. Channels 4-6 get names but no tags.
        Map<Integer, String> voiceTags = new HashMap<>();
        if (uiInfo.get(-1) != null) voiceTags.put(0, uiInfo.get(-1));
        if (uiInfo.get(-2) != null) voiceTags.put(1, uiInfo.get(-2));
        if (uiInfo.get(-3) != null) voiceTags.put(2, uiInfo.get(-3));
        if (uiInfo.get(-4) != null) voiceTags.put(3, uiInfo.get(-4));
        // With no names in uiInfo the map is empty but still passed, so this call runs on every
        // invocation.
        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        // Runs after naming and tagging; the speech settings read the same uiInfo but touch
        // controller parameters, not channels.
        setSpeechParamsSonoff4Ch(controller, uiInfo);
    }

    /**
     * Each parameter number is also its uiInfo key, so parameter -101 takes its title from
     * uiInfo.get(-101). A parameter the controller lacks is skipped.
     */
    private static void setSpeechParamsSonoff4Ch(Controller controller, Map<Integer, String> uiInfo) {
        // Unlike the titles below, this flag is always overwritten when the parameter exists. Only
        // the exact string "speech_enable" gives 1; an absent key, any other text or a different
        // case gives 0.
        ControllersParameter speechPowerP = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speechPowerP != null) {
            String value = uiInfo.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            speechPowerP.setValue(value != null && value.equals("speech_enable") ? 1 : 0);

        }

        // Titles are replaced only when the key is present. A missing key keeps the old title, so
        // absence never clears a title.
        ControllersParameter speechDefaultPowerOnP = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (speechDefaultPowerOnP != null)  {
            String value = uiInfo.get(-99);
            if (value != null) speechDefaultPowerOnP.setTitle(value);
        }

        ControllersParameter speechDefaultPowerOffP = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (speechDefaultPowerOffP != null)  {
            String value = uiInfo.get(-98);
            if (value != null) speechDefaultPowerOffP.setTitle(value);
        }

        // The numbers do not rise with the names. Channel 1 uses on/on -101, on/off -102, off/on
        // -104, off/off -103, and channel 2 swaps each pair the same way (-106, -105, -108, -107).
        // Keep each name paired with its number as written.
        ControllersParameter speechPowerOnChannel1OnP = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (speechPowerOnChannel1OnP != null)  {
            String value = uiInfo.get(-101);
            if (value != null) speechPowerOnChannel1OnP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel1OffP = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (speechPowerOnChannel1OffP != null)  {
            String value = uiInfo.get(-102);
            if (value != null) speechPowerOnChannel1OffP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel1OnP = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (speechPowerOffChannel1OnP != null)  {
            String value = uiInfo.get(-104);
            if (value != null) speechPowerOffChannel1OnP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel1OffP = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (speechPowerOffChannel1OffP != null)  {
            String value = uiInfo.get(-103);
            if (value != null) speechPowerOffChannel1OffP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel2OnP = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (speechPowerOnChannel2OnP != null)  {
            String value = uiInfo.get(-106);
            if (value != null) speechPowerOnChannel2OnP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel2OffP = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (speechPowerOnChannel2OffP != null)  {
            String value = uiInfo.get(-105);
            if (value != null) speechPowerOnChannel2OffP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel2OnP = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (speechPowerOffChannel2OnP != null)  {
            String value = uiInfo.get(-108);
            if (value != null) speechPowerOffChannel2OnP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel2OffP = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (speechPowerOffChannel2OffP != null)  {
            String value = uiInfo.get(-107);
            if (value != null) speechPowerOffChannel2OffP.setTitle(value);
        }
    }

    /**
     * Names channels 0-7 from keys -1..-8 (channel n reads -(n+1)), then channels 8-11 from
     * -17..-20, then applies the four-channel speech settings.
     */
    private static void setUiParametersRelay4Ch(Controller controller, Map<Integer, String> uiInfo) {
        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel1 != null && uiInfo.get(-1) != null) channel1.setName(uiInfo.get(-1));

        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel2 != null && uiInfo.get(-2) != null) channel2.setName(uiInfo.get(-2));

        Channel channel3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel3 != null && uiInfo.get(-3) != null) channel3.setName(uiInfo.get(-3));

        Channel channel4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel4 != null && uiInfo.get(-4) != null) channel4.setName(uiInfo.get(-4));

        Channel channel5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (channel5 != null && uiInfo.get(-5) != null) channel5.setName(uiInfo.get(-5));

        Channel channel6 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
        if (channel6 != null && uiInfo.get(-6) != null) channel6.setName(uiInfo.get(-6));

        Channel channel7 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
        if (channel7 != null && uiInfo.get(-7) != null) channel7.setName(uiInfo.get(-7));

        Channel channel8 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 7);
        if (channel8 != null && uiInfo.get(-8) != null) channel8.setName(uiInfo.get(-8));

        // Channel 11 is set before 8-10; each step is independent, so the order has no effect.
        // Channel 11 reads -20, in line with 8 reading -17.
        Channel channelO3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 11);
        if (channelO3 != null && uiInfo.get(-20) != null) channelO3.setName(uiInfo.get(-20));


        Channel channelO = ChannelsHelper.getChannelByNumb(controller.getChannels(), 8);
        if (channelO != null && uiInfo.get(-17) != null) channelO.setName(uiInfo.get(-17));

        Channel channelO1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 9);
        if (channelO1 != null && uiInfo.get(-18) != null) channelO1.setName(uiInfo.get(-18));

        Channel channelO2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 10);
        if (channelO2 != null && uiInfo.get(-19) != null) channelO2.setName(uiInfo.get(-19));


        // Tags cover channels 0-7 only; channels 8-11 are named but get no tag.
        Map<Integer, String> voiceTags = new HashMap<>();
        if (uiInfo.get(-1) != null) voiceTags.put(0, uiInfo.get(-1));
        if (uiInfo.get(-2) != null) voiceTags.put(1, uiInfo.get(-2));
        if (uiInfo.get(-3) != null) voiceTags.put(2, uiInfo.get(-3));
        if (uiInfo.get(-4) != null) voiceTags.put(3, uiInfo.get(-4));
        if (uiInfo.get(-5) != null) voiceTags.put(4, uiInfo.get(-5));
        if (uiInfo.get(-6) != null) voiceTags.put(5, uiInfo.get(-6));
        if (uiInfo.get(-7) != null) voiceTags.put(6, uiInfo.get(-7));
        if (uiInfo.get(-8) != null) voiceTags.put(7, uiInfo.get(-8));
        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParams4Ch(controller, uiInfo);
    }

    /**
     * Same rules as the two-channel version: the flag at -100 is always rewritten, and titles
     * change only when their key is present. It also covers channels 3 and 4.
     */
    private static void setSpeechParams4Ch(Controller controller, Map<Integer, String> uiInfo) {
        ControllersParameter speechPowerP = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speechPowerP != null) {
            String value = uiInfo.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            speechPowerP.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        ControllersParameter speechDefaultPowerOnP = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (speechDefaultPowerOnP != null)  {
            String value = uiInfo.get(-99);
            if (value != null) speechDefaultPowerOnP.setTitle(value);
        }

        ControllersParameter speechDefaultPowerOffP = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (speechDefaultPowerOffP != null)  {
            String value = uiInfo.get(-98);
            if (value != null) speechDefaultPowerOffP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel1OnP = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (speechPowerOnChannel1OnP != null)  {
            String value = uiInfo.get(-101);
            if (value != null) speechPowerOnChannel1OnP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel1OffP = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (speechPowerOnChannel1OffP != null)  {
            String value = uiInfo.get(-102);
            if (value != null) speechPowerOnChannel1OffP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel1OnP = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (speechPowerOffChannel1OnP != null)  {
            String value = uiInfo.get(-104);
            if (value != null) speechPowerOffChannel1OnP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel1OffP = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (speechPowerOffChannel1OffP != null)  {
            String value = uiInfo.get(-103);
            if (value != null) speechPowerOffChannel1OffP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel2OnP = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (speechPowerOnChannel2OnP != null)  {
            String value = uiInfo.get(-106);
            if (value != null) speechPowerOnChannel2OnP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel2OffP = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (speechPowerOnChannel2OffP != null)  {
            String value = uiInfo.get(-105);
            if (value != null) speechPowerOnChannel2OffP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel2OnP = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (speechPowerOffChannel2OnP != null)  {
            String value = uiInfo.get(-108);
            if (value != null) speechPowerOffChannel2OnP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel2OffP = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (speechPowerOffChannel2OffP != null)  {
            String value = uiInfo.get(-107);
            if (value != null) speechPowerOffChannel2OffP.setTitle(value);
        }


        // Channel 3 uses on/on -109, on/off -110, off/on -112, off/off -111. Channel 4 below uses
        // -114, -113, -116, -115. The pairing is irregular, so copy it as written.
        ControllersParameter speechPowerOnChannel3OnP = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if (speechPowerOnChannel3OnP != null)  {
            String value = uiInfo.get(-109);
            if (value != null) speechPowerOnChannel3OnP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel3OffP = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if (speechPowerOnChannel3OffP != null)  {
            String value = uiInfo.get(-110);
            if (value != null) speechPowerOnChannel3OffP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel3OnP = ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());
        if (speechPowerOffChannel3OnP != null)  {
            String value = uiInfo.get(-112);
            if (value != null) speechPowerOffChannel3OnP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel3OffP = ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());
        if (speechPowerOffChannel3OffP != null)  {
            String value = uiInfo.get(-111);
            if (value != null) speechPowerOffChannel3OffP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel4OnP = ControllersParametersHelper.getParamByNumber(-114, controller.getParameters());
        if (speechPowerOnChannel4OnP != null)  {
            String value = uiInfo.get(-114);
            if (value != null) speechPowerOnChannel4OnP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel4OffP = ControllersParametersHelper.getParamByNumber(-113, controller.getParameters());
        if (speechPowerOnChannel4OffP != null)  {
            String value = uiInfo.get(-113);
            if (value != null) speechPowerOnChannel4OffP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel4OnP = ControllersParametersHelper.getParamByNumber(-116, controller.getParameters());
        if (speechPowerOffChannel4OnP != null)  {
            String value = uiInfo.get(-116);
            if (value != null) speechPowerOffChannel4OnP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel4OffP = ControllersParametersHelper.getParamByNumber(-115, controller.getParameters());
        if (speechPowerOffChannel4OffP != null)  {
            String value = uiInfo.get(-115);
            if (value != null) speechPowerOffChannel4OffP.setTitle(value);
        }
    }

    /**
     * Names channels 0-3 from keys -1..-4 and channels 4-8 from -13..-17. It tags all nine
     * channels and applies the two-channel speech settings.
     */
    private static void setUiParametersRelay4B(Controller controller, Map<Integer, String> uiInfo) {

        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel1 != null && uiInfo.get(-1) != null) channel1.setName(uiInfo.get(-1));

        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel2 != null && uiInfo.get(-2) != null) channel2.setName(uiInfo.get(-2));

        Channel channel3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel3 != null && uiInfo.get(-3) != null) channel3.setName(uiInfo.get(-3));

        Channel channel4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel4 != null && uiInfo.get(-4) != null) channel4.setName(uiInfo.get(-4));

        // Channels 4-8 are assigned with no check on the map value, so an absent key passes null
        // to setName. This differs from channels 0-3, which keep their name when the key is
        // absent. Channel n here reads key -(n+9), e.g. channel 4 reads -13 and 8 reads -17. The
        // set order 4, 6, 5, 7, 8 has no effect.
        Channel channelBt = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (channelBt != null) channelBt.setName(uiInfo.get(-13));
        Channel channelS3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
        if (channelS3 != null) channelS3.setName(uiInfo.get(-15));
        Channel channelS2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
        if (channelS2 != null) channelS2.setName(uiInfo.get(-14));
        Channel channelS = ChannelsHelper.getChannelByNumb(controller.getChannels(), 7);
        if (channelS != null) channelS.setName(uiInfo.get(-16));
        Channel channelM = ChannelsHelper.getChannelByNumb(controller.getChannels(), 8);
        if (channelM != null) channelM.setName(uiInfo.get(-17));


        // Tags are added only for non-null values, so the map can be smaller than the channel
        // list. Channels 4-8 are tagged from the same keys that named them.
        Map<Integer, String> voiceTags = new HashMap<>();
        if (uiInfo.get(-1) != null) voiceTags.put(0, uiInfo.get(-1));
        if (uiInfo.get(-2) != null) voiceTags.put(1, uiInfo.get(-2));
        if (uiInfo.get(-3) != null) voiceTags.put(2, uiInfo.get(-3));
        if (uiInfo.get(-4) != null) voiceTags.put(3, uiInfo.get(-4));
        if (uiInfo.get(-13) != null) voiceTags.put(4, uiInfo.get(-13));
        if (uiInfo.get(-14) != null) voiceTags.put(5, uiInfo.get(-14));
        if (uiInfo.get(-15) != null) voiceTags.put(6, uiInfo.get(-15));
        if (uiInfo.get(-16) != null) voiceTags.put(7, uiInfo.get(-16));
        if (uiInfo.get(-17) != null) voiceTags.put(8, uiInfo.get(-17));
        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParams4B(controller, uiInfo);
    }

    /**
     * Same body as the Sonoff four-channel settings: the flag at -100 plus titles for parameters
     * -98, -99 and -101..-108.
     */
    private static void setSpeechParams4B(Controller controller, Map<Integer, String> uiInfo) {
        ControllersParameter speechPowerP = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speechPowerP != null) {
            String value = uiInfo.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            speechPowerP.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        ControllersParameter speechDefaultPowerOnP = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (speechDefaultPowerOnP != null)  {
            String value = uiInfo.get(-99);
            if (value != null) speechDefaultPowerOnP.setTitle(value);
        }

        ControllersParameter speechDefaultPowerOffP = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (speechDefaultPowerOffP != null)  {
            String value = uiInfo.get(-98);
            if (value != null) speechDefaultPowerOffP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel1OnP = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (speechPowerOnChannel1OnP != null)  {
            String value = uiInfo.get(-101);
            if (value != null) speechPowerOnChannel1OnP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel1OffP = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (speechPowerOnChannel1OffP != null)  {
            String value = uiInfo.get(-102);
            if (value != null) speechPowerOnChannel1OffP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel1OnP = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (speechPowerOffChannel1OnP != null)  {
            String value = uiInfo.get(-104);
            if (value != null) speechPowerOffChannel1OnP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel1OffP = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (speechPowerOffChannel1OffP != null)  {
            String value = uiInfo.get(-103);
            if (value != null) speechPowerOffChannel1OffP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel2OnP = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (speechPowerOnChannel2OnP != null)  {
            String value = uiInfo.get(-106);
            if (value != null) speechPowerOnChannel2OnP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel2OffP = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (speechPowerOnChannel2OffP != null)  {
            String value = uiInfo.get(-105);
            if (value != null) speechPowerOnChannel2OffP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel2OnP = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (speechPowerOffChannel2OnP != null)  {
            String value = uiInfo.get(-108);
            if (value != null) speechPowerOffChannel2OnP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel2OffP = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (speechPowerOffChannel2OffP != null)  {
            String value = uiInfo.get(-107);
            if (value != null) speechPowerOffChannel2OffP.setTitle(value);
        }
    }

    /**
     * Channels 0-7 come from a loop and channels 8-12 from keys -17..-21. Voice tags are built for
     * all thirteen channels.
     */
    private static void setUiParametersRelay8B(Controller controller, Map<Integer, String> uiInfo) {
        Map<Integer, String> voiceTags = new HashMap<>();
        // Channel i reads key -1-i: i = 0 reads -1 and i = 7 reads -8, matching the explicit form
        // in the other layouts.
        for (int i = 0; i < 8; i++) {
            Channel quadCh = ChannelsHelper.getChannelByNumb(controller.getChannels(), i + 0);
            if (quadCh != null) {
                if (uiInfo.get(-1-i) != null) {
                    quadCh.setName(uiInfo.get(-1-i));
                }
            }
            // The tag is added even when channel i does not exist on the controller, because this
            // check is separate from the channel lookup.
            if (uiInfo.get(-1-i) != null) {
                voiceTags.put(i + 0, uiInfo.get(-1-i));
            }
        }

        // As in the 4B layout, these five channels are assigned with no check on the value, so an
        // absent key passes null to setName. Channel n reads -(n+9): 8 reads -17, 9 reads -18, 10
        // reads -19, 11 reads -20, 12 reads -21. The order 8, 10, 9, 11, 12 has no effect.
        Channel channelM = ChannelsHelper.getChannelByNumb(controller.getChannels(), 8);
        if (channelM != null) channelM.setName(uiInfo.get(-17));

        Channel channelS1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 10);
        if (channelS1 != null) channelS1.setName(uiInfo.get(-19));

        Channel channelS2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 9);
        if (channelS2 != null) channelS2.setName(uiInfo.get(-18));

        Channel channelS3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 11);
        if (channelS3 != null) channelS3.setName(uiInfo.get(-20));

        Channel channelS4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 12);
        if (channelS4 != null) channelS4.setName(uiInfo.get(-21));


        // These tags are added after the loop, so the map holds channels 0-7 first and then 8-12.
        // Keys do not collide, since each channel number is used once.
        if (uiInfo.get(-17) != null) voiceTags.put(8, uiInfo.get(-17));
        if (uiInfo.get(-18) != null) voiceTags.put(9, uiInfo.get(-18));
        if (uiInfo.get(-19) != null) voiceTags.put(10, uiInfo.get(-19));
        if (uiInfo.get(-20) != null) voiceTags.put(11, uiInfo.get(-20));
        if (uiInfo.get(-21) != null) voiceTags.put(12, uiInfo.get(-21));
        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        // Speech settings are applied last, after all names and tags, matching the other layouts.
        setSpeechParams8B(controller, uiInfo);
    }

    /**
     * Applies the speech settings for an 8-channel layout. A target parameter that the controller
     * lacks is skipped. A missing string leaves an existing title unchanged, except for the on/off
     * switch.
     */
    private static void setSpeechParams8B(Controller controller, Map<Integer, String> params) {

        // speech enabled/disabled
        ControllersParameter speech_enabled_disabled_param = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speech_enabled_disabled_param != null) {
            String speech_params_title_str = params.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // The switch is always written when the parameter exists. Only the exact string
            // "speech_enable" gives 1, and a missing or different value gives 0, so leaving -100
            // out of the map turns speech off.
            speech_enabled_disabled_param.setValue((speech_params_title_str != null)&&(speech_params_title_str.equals("speech_enable")) ? 1 : 0);
        }

        // speech tag params
        ControllersParameter tag_of_voice_comand_param = ControllersParametersHelper.getParamByNumber(
                -99, controller.getParameters());
        if (tag_of_voice_comand_param != null) {
            String tag_of_voice_comand = params.get(-99);
            if (tag_of_voice_comand != null) {
                tag_of_voice_comand_param.setTitle(tag_of_voice_comand);
            }
        }

        ControllersParameter tag_of_guard_param = ControllersParametersHelper.getParamByNumber(
                -98, controller.getParameters());
        if (tag_of_guard_param != null) {
            String tag_of_guard = params.get(-98);
            if (tag_of_guard != null) {
                tag_of_guard_param.setTitle(tag_of_guard);
            }
        }

        // speech tags for all channels:
        // enabled
        // disabled

        for (int i = 0; i < 8; i++) {

            // on
            ControllersParameter channel_enabled_param = ControllersParametersHelper.getParamByNumber(
                    -101 - 2 * i, controller.getParameters());
            // Slot i uses numbers that step by two. i = 0 gives -101 (on) and -102 (off), and i =
            // 7 gives -115 and -116, so the 8 slots use -101 to -116 with no gaps.
            if (channel_enabled_param != null) {
                String channel_enabled_str = params.get(-101 - 2 * i);
                if (channel_enabled_str != null) {
                    channel_enabled_param.setTitle(channel_enabled_str);
                }
            }

            // off
            ControllersParameter channel_disabled_param = ControllersParametersHelper.getParamByNumber(
                    -102 - 2*i, controller.getParameters());
            if (channel_disabled_param != null) {
                String channel_disabled_str = params.get(-102 - 2*i);
                if (channel_disabled_str != null) {
                    channel_disabled_param.setTitle(channel_disabled_str);
                }
            }

        }

    }

    /**
     * Channels here are numbered from 1, unlike the 16B, 32R, 16BRF, GosundP1 and Socket5Ch
     * setters, which start at 0. Voice tags are keyed by the same channel number that the name was
     * written to.
     */
    private static void setUiParametersRelay8BIR(Controller controller, Map<Integer, String> params) {

        Map<Integer,String> channelVoiceTags = new HashMap<>();

        // set channels' params

        for (int i = 0; i < 8; i++) {
            // The parameter number still follows the loop index, so channel 1 is named from -1 and
            // channel 8 from -8.
            int channelNumber = i+1;
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
            // A channel keeps its current name when the map has no entry for it. A tag is still
            // collected even if the controller has no such channel.
            if ((channel != null)&&(params.get(-1-i) != null)) {
                channel.setName(params.get(-1-i));
            }
            if (params.get(-1-i) != null) {
                channelVoiceTags.put(channelNumber,params.get(-1-i));
            }
        }

        // set the remaining channel's param
        {
            // Channel 9 is named from -17, outside the -1 to -8 range used by the loop.
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 9);
            if (channel != null) {
                channel.setName(params.get(-17));
            }
            if (params.get(-17) != null) {
                // This put runs after the loop, so when -17 is present it replaces any tag already
                // stored under key 8.
                channelVoiceTags.put(8,params.get(-17));
            }
        }

        // voice tags for channels
        addNewVoiceTagsForChannels(controller.getIdentifier(),channelVoiceTags);

        // set speech params

        setSpeechParams8BIR(controller,params);
    }

    /**
     * Speech settings for the 8BIR layout. The parameter numbers are the same as in
     * setSpeechParams8B: -100, -99, -98, and -101 to -116 for the 8 on/off pairs.
     */
    private static void setSpeechParams8BIR(Controller controller, Map<Integer, String> params) {

        // speech enabled/disabled
        ControllersParameter speech_enabled_disabled_param = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speech_enabled_disabled_param != null) {
            String speech_params_title_str = params.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            speech_enabled_disabled_param.setValue((speech_params_title_str != null)&&(speech_params_title_str.equals("speech_enable")) ? 1 : 0);
        }

        // speech tag params
        ControllersParameter tag_of_voice_comand_param = ControllersParametersHelper.getParamByNumber(
                -99, controller.getParameters());
        if (tag_of_voice_comand_param != null) {
            String tag_of_voice_comand = params.get(-99);
            if (tag_of_voice_comand != null) {
                tag_of_voice_comand_param.setTitle(tag_of_voice_comand);
            }
        }

        ControllersParameter tag_of_guard_param = ControllersParametersHelper.getParamByNumber(
                -98, controller.getParameters());
        if (tag_of_guard_param != null) {
            String tag_of_guard = params.get(-98);
            if (tag_of_guard != null) {
                tag_of_guard_param.setTitle(tag_of_guard);
            }
        }

        // speech tags for all channels:
        // enabled
        // disabled

        for (int i = 0; i < 8; i++) {

            // on
            ControllersParameter channel_enabled_param = ControllersParametersHelper.getParamByNumber(
                    -101 - 2 * i, controller.getParameters());
            if (channel_enabled_param != null) {
                String channel_enabled_str = params.get(-101 - 2 * i);
                if (channel_enabled_str != null) {
                    channel_enabled_param.setTitle(channel_enabled_str);
                }
            }

            // off
            ControllersParameter channel_disabled_param = ControllersParametersHelper.getParamByNumber(
                    -102 - 2*i, controller.getParameters());
            if (channel_disabled_param != null) {
                String channel_disabled_str = params.get(-102 - 2*i);
                if (channel_disabled_str != null) {
                    channel_disabled_param.setTitle(channel_disabled_str);
                }
            }

        }

    }

    /**
     * Sixteen regular channels, 0 to 15, are named from -1 to -16. Five extra channels, 16 to 20,
     * are named from -25 to -29. Numbers -17 to -24 are never read here.
     */
    private static void setUiParametersRelay16B(Controller controller, Map<Integer, String> params) {

        Map<Integer,String> channelVoiceTags = new HashMap<>();

        // set channels' params

        for (int i = 0; i < 16; i++) {
            // Channels are numbered from 0, so channel i is named from -1 - i. For example,
            // channel 0 uses -1 and channel 15 uses -16.
            int channelNumber = i;
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
            if ((channel != null)&&(params.get(-1-i) != null)) {
                channel.setName(params.get(-1-i));
            }
            if (params.get(-1-i) != null) {
                channelVoiceTags.put(channelNumber,params.get(-1-i));
            }
        }

        // set the remaining channels' params

        {
            // Each extra channel n takes its name from -(n + 9), for example 16 from -25 and 20
            // from -29. Each block is independent, so their order does not matter.
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 16);
            if (channel != null) {
                channel.setName(params.get(-25));
            }
        }

        {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 18);
            if (channel != null) {
                channel.setName(params.get(-27));
            }
        }

        {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 17);
            if (channel != null) {
                channel.setName(params.get(-26));
            }
        }

        {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 19);
            if (channel != null) {
                channel.setName(params.get(-28));
            }
        }

        {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 20);
            if (channel != null) {
                channel.setName(params.get(-29));
            }
        }

        // Tags for the extra channels are collected only when the entry exists. This differs from
        // the name assignments above, which run without that check.
        if (params.get(-25) != null) {
            channelVoiceTags.put(16,params.get(-25));
        }

        if (params.get(-26) != null) {
            channelVoiceTags.put(17,params.get(-26));
        }

        if (params.get(-27) != null) {
            channelVoiceTags.put(18,params.get(-27));
        }

        if (params.get(-28) != null) {
            channelVoiceTags.put(19,params.get(-28));
        }

        if (params.get(-29) != null) {
            channelVoiceTags.put(20,params.get(-29));
        }

        // voice tags for channels
        addNewVoiceTagsForChannels(controller.getIdentifier(),channelVoiceTags);

        // set speech params

        setSpeechParams16B(controller,params);
    }

    /**
     * Same speech layout as the 8-channel setters but with 16 slots. The on/off tags run from
     * -101/-102 (i = 0) to -131/-132 (i = 15).
     */
    private static void setSpeechParams16B(Controller controller, Map<Integer, String> params) {

        // speech enabled/disabled
        ControllersParameter speech_enabled_disabled_param = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speech_enabled_disabled_param != null) {
            String speech_params_title_str = params.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            speech_enabled_disabled_param.setValue((speech_params_title_str != null)&&(speech_params_title_str.equals("speech_enable")) ? 1 : 0);
        }

        // speech tag params
        ControllersParameter tag_of_voice_comand_param = ControllersParametersHelper.getParamByNumber(
                -99, controller.getParameters());
        if (tag_of_voice_comand_param != null) {
            String tag_of_voice_comand = params.get(-99);
            if (tag_of_voice_comand != null) {
                tag_of_voice_comand_param.setTitle(tag_of_voice_comand);
            }
        }

        ControllersParameter tag_of_guard_param = ControllersParametersHelper.getParamByNumber(
                -98, controller.getParameters());
        if (tag_of_guard_param != null) {
            String tag_of_guard = params.get(-98);
            if (tag_of_guard != null) {
                tag_of_guard_param.setTitle(tag_of_guard);
            }
        }

        // speech tags for all channels:
        // enabled
        // disabled

        for (int i = 0; i < 16; i++) {

            // on
            ControllersParameter channel_enabled_param = ControllersParametersHelper.getParamByNumber(
                    -101 - 2 * i, controller.getParameters());
            if (channel_enabled_param != null) {
                String channel_enabled_str = params.get(-101 - 2 * i);
                if (channel_enabled_str != null) {
                    channel_enabled_param.setTitle(channel_enabled_str);
                }
            }

            // off
            ControllersParameter channel_disabled_param = ControllersParametersHelper.getParamByNumber(
                    -102 - 2*i, controller.getParameters());
            if (channel_disabled_param != null) {
                String channel_disabled_str = params.get(-102 - 2*i);
                if (channel_disabled_str != null) {
                    channel_disabled_param.setTitle(channel_disabled_str);
                }
            }

        }
    }

    /**
     * Handles Relay32R and, through the switch, Relay16R and Relay8R. Speech settings are applied
     * inline, and their slot count follows the channel count chosen here.
     */
    private static void setUiParametersRelay32R(Controller controller, Map<Integer, String> params) {
        Map<Integer,String> channelVoiceTags = new HashMap<>();

        int numberOfChannels = 32;
        // The guard channel number always equals the channel count. It is the first number after
        // the regular channels 0 to count - 1, so 32 with 32 channels and 8 with 8.
        int channelNumberOfGuard = 32;

        // Any type other than Relay16R or Relay8R keeps the 32-channel defaults.
        switch (controller.getType()) {
            case Relay16R:
                numberOfChannels = 16;
                channelNumberOfGuard = 16;
                break;
            case Relay8R:
                numberOfChannels = 8;
                channelNumberOfGuard = 8;
                break;
        }

        // set channels' params

        for (int i = 0; i < numberOfChannels; i++) {
            int channelNumber = i;
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
            if ((channel != null)&&(params.get(-1-i) != null)) {
                channel.setName(params.get(-1-i));
            }
            if (params.get(-1-i) != null) {
                channelVoiceTags.put(channelNumber,params.get(-1-i));
            }
        }

        // set the remaining channel's param
        {
            // The guard channel is named from -50 for every size. Its tag is collected only when
            // -50 is present.
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumberOfGuard);
            if (channel != null) {
                channel.setName(params.get(-50));
            }
            if (params.get(-50) != null) {
                channelVoiceTags.put(channelNumberOfGuard,params.get(-50));
            }
        }

        // voice tags for channels
        addNewVoiceTagsForChannels(controller.getIdentifier(),channelVoiceTags);

        // set speech params

        // speech enabled/disabled
        ControllersParameter speech_enabled_disabled_param = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speech_enabled_disabled_param != null) {
            String speech_params_title_str = params.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // As in the other setters, a missing -100 entry switches speech off rather than
            // leaving the setting alone.
            speech_enabled_disabled_param.setValue((speech_params_title_str != null)&&(speech_params_title_str.equals("speech_enable")) ? 1 : 0);
        }

        // speech tag params
        ControllersParameter tag_of_voice_comand_param = ControllersParametersHelper.getParamByNumber(
                -99, controller.getParameters());
        if (tag_of_voice_comand_param != null) {
            String tag_of_voice_comand = params.get(-99);
            if (tag_of_voice_comand != null) {
                tag_of_voice_comand_param.setTitle(tag_of_voice_comand);
            }
        }

        ControllersParameter tag_of_guard_param = ControllersParametersHelper.getParamByNumber(
                -98, controller.getParameters());
        if (tag_of_guard_param != null) {
            String tag_of_guard = params.get(-98);
            if (tag_of_guard != null) {
                tag_of_guard_param.setTitle(tag_of_guard);
            }
        }

        // speech tags for all channels:
        // enabled
        // disabled

        for (int i = 0; i < numberOfChannels; i++) {

            // on
            ControllersParameter channel_enabled_param = ControllersParametersHelper.getParamByNumber(
                    -101 - 2 * i, controller.getParameters());
            // With 32 channels the on/off tags use -101 to -164. For example, i = 31 gives -163
            // and -164.
            if (channel_enabled_param != null) {
                String channel_enabled_str = params.get(-101 - 2 * i);
                if (channel_enabled_str != null) {
                    channel_enabled_param.setTitle(channel_enabled_str);
                }
            }

            // off
            ControllersParameter channel_disabled_param = ControllersParametersHelper.getParamByNumber(
                    -102 - 2*i, controller.getParameters());
            if (channel_disabled_param != null) {
                String channel_disabled_str = params.get(-102 - 2*i);
                if (channel_disabled_str != null) {
                    channel_disabled_param.setTitle(channel_disabled_str);
                }
            }

        }
    }

    /**
     * Sixteen channels, 0 to 15, are named from -1 to -16, and channel 16 from -33. After that,
     * any other key that Relay16BRFHelper recognises as a channel-name number is applied as well.
     */
    private static void setUiParametersRelay16BRF(Controller controller, Map<Integer, String> params) {

        Map<Integer,String> channelVoiceTags = new HashMap<>();

        // set channels' params

        for (int i = 0; i < 16; i++) {
            int channelNumber = i;
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
            if ((channel != null)&&(params.get(-1-i) != null)) {
                channel.setName(params.get(-1-i));
            }
            if (params.get(-1-i) != null) {
                channelVoiceTags.put(channelNumber,params.get(-1-i));
            }
        }

        // set the remaining channel's param
        {
            // Channel 16 takes its name from -33 here, not from -17.
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 16);
            if (channel != null) {
                channel.setName(params.get(-33));
            }
            if (params.get(-33) != null) {
                channelVoiceTags.put(16,params.get(-33));
            }
        }

        // set params of channels named by other param numbers

        for (Integer key : params.keySet()) {
            // The null check comes first because a HashMap may hold a null key. The helper only
            // ever receives non-null keys.
            if ((key != null)&&(Relay16BRFHelper.getInstance().isParamNumberChannelName(key))) {
                int channelNumberOfThisParam = Relay16BRFHelper.getInstance().getChannelNumberByNumberOfParamOfChannelName(key);
                // Keys that the helper cannot map to a channel are skipped. This avoids looking up
                // or tagging an undefined channel number.
                if (channelNumberOfThisParam == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                    continue;
                }
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumberOfThisParam);
                if ((channel != null)&&(params.get(key) != null)) {
                    // This loop runs after the fixed assignments. If the helper maps a key to one
                    // of channels 0 to 16, this name replaces the one set earlier.
                    channel.setName(params.get(key));
                }
                // Because this put comes later, this tag also replaces any tag collected earlier
                // for the same channel.
                channelVoiceTags.put(channelNumberOfThisParam,params.get(key));
            }
        }

        // voice tags for channels
        addNewVoiceTagsForChannels(controller.getIdentifier(),channelVoiceTags);

        // set speech params

        setSpeechParams16BRF(controller,params);
    }

    /**
     * Adds command speech tags to the 16-slot speech layout. Those tags are taken from keys
     * outside the fixed -98 to -132 set.
     */
    private static void setSpeechParams16BRF(Controller controller, Map<Integer, String> params) {

        // speech enabled/disabled
        ControllersParameter speech_enabled_disabled_param = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speech_enabled_disabled_param != null) {
            String speech_params_title_str = params.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            speech_enabled_disabled_param.setValue((speech_params_title_str != null)&&(speech_params_title_str.equals("speech_enable")) ? 1 : 0);
        }

        // speech tag params
        ControllersParameter tag_of_voice_comand_param = ControllersParametersHelper.getParamByNumber(
                -99, controller.getParameters());
        if (tag_of_voice_comand_param != null) {
            String tag_of_voice_comand = params.get(-99);
            if (tag_of_voice_comand != null) {
                tag_of_voice_comand_param.setTitle(tag_of_voice_comand);
            }
        }

        ControllersParameter tag_of_guard_param = ControllersParametersHelper.getParamByNumber(
                -98, controller.getParameters());
        if (tag_of_guard_param != null) {
            String tag_of_guard = params.get(-98);
            if (tag_of_guard != null) {
                tag_of_guard_param.setTitle(tag_of_guard);
            }
        }

        // speech tags for all channels:
        // enabled
        // disabled

        for (int i = 0; i < 16; i++) {

            // on
            ControllersParameter channel_enabled_param = ControllersParametersHelper.getParamByNumber(
                    -101 - 2 * i, controller.getParameters());
            if (channel_enabled_param != null) {
                String channel_enabled_str = params.get(-101 - 2 * i);
                if (channel_enabled_str != null) {
                    channel_enabled_param.setTitle(channel_enabled_str);
                }
            }

            // off
            ControllersParameter channel_disabled_param = ControllersParametersHelper.getParamByNumber(
                    -102 - 2*i, controller.getParameters());
            if (channel_disabled_param != null) {
                String channel_disabled_str = params.get(-102 - 2*i);
                if (channel_disabled_str != null) {
                    channel_disabled_param.setTitle(channel_disabled_str);
                }
            }

        }

        // speech tags of commands

        for (Integer key : params.keySet()) {
            if (key != null) {
                // GateRfIr1mHelper decides which keys are command speech-tag numbers. A key is
                // used only when it is accepted, the controller has that parameter, and the map
                // value is non-null.
                if (GateRfIr1mHelper.getInstance().isParamNumberSpeechTagOfCommand(key)) {
                    ControllersParameter  voice_command_parameter= ControllersParametersHelper.getParamByNumber(
                            key, controller.getParameters());
                    if (voice_command_parameter != null) {
                        String voice_command_title = params.get(key);
                        if (voice_command_title != null) {
                            voice_command_parameter.setTitle(voice_command_title);
                        }
                    }
                }
            }
        }

    }

    /**
     * Four channels, 0 to 3, are named from -1 to -4. Names and tags are set in separate passes,
     * but both follow the same mapping.
     */
    private static void setUiParametersGosundP1(Controller controller, Map<Integer, String> params) {

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if ((channel != null)&&(params.get(-1) != null)) {
            channel.setName(params.get(-1));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if ((channel != null)&&(params.get(-2) != null)) {
            channel.setName(params.get(-2));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if ((channel != null)&&(params.get(-3) != null)) {
            channel.setName(params.get(-3));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if ((channel != null)&&(params.get(-4) != null)) {
            channel.setName(params.get(-4));
        }


        // add voice tags for channels
        Map<Integer,String> channelVoiceTags = new HashMap<>();

        // Tags are keyed 0 to 3, the same channel numbers whose names were set above. Missing
        // entries are left out of the map.
        if (params.get(-1) != null) {
            channelVoiceTags.put(0,params.get(-1));
        }

        if (params.get(-2) != null) {
            channelVoiceTags.put(1,params.get(-2));
        }

        if (params.get(-3) != null) {
            channelVoiceTags.put(2,params.get(-3));
        }

        if (params.get(-4) != null) {
            channelVoiceTags.put(3,params.get(-4));
        }

        addNewVoiceTagsForChannels(controller.getIdentifier(),channelVoiceTags);

        // set speech params

        setSpeechParamsGosundP1(controller,params);
    }

    /**
     * Speech settings for four channels. The on/off numbers follow their own order rather than the
     * -101 - 2i / -102 - 2i pattern used for the relays.
     */
    private static void setSpeechParamsGosundP1(Controller controller, Map<Integer, String> params) {

        // speech enabled/disabled
        ControllersParameter speech_enabled_disabled_param = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speech_enabled_disabled_param != null) {
            String speech_params_title_str = params.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            speech_enabled_disabled_param.setValue((speech_params_title_str != null)&&(speech_params_title_str.equals("speech_enable")) ? 1 : 0);
        }

        // speech tag params
        ControllersParameter tag_of_voice_comand_param = ControllersParametersHelper.getParamByNumber(
                -99, controller.getParameters());
        if (tag_of_voice_comand_param != null) {
            String tag_of_voice_comand = params.get(-99);
            if (tag_of_voice_comand != null) {
                tag_of_voice_comand_param.setTitle(tag_of_voice_comand);
            }
        }

        ControllersParameter tag_of_guard_param = ControllersParametersHelper.getParamByNumber(
                -98, controller.getParameters());
        if (tag_of_guard_param != null) {
            String tag_of_guard = params.get(-98);
            if (tag_of_guard != null) {
                tag_of_guard_param.setTitle(tag_of_guard);
            }
        }


        // speech tags for enabling first channel
        ControllersParameter speech_tag_enabling_first_channel_param = ControllersParametersHelper.getParamByNumber(
                -101, controller.getParameters());
        // The first channel uses -101 to switch on and -102 to switch off.
        if (speech_tag_enabling_first_channel_param != null) {
            String speech_tag_enabling_first_channel_str = params.get(-101);
            if (speech_tag_enabling_first_channel_str != null) {
                speech_tag_enabling_first_channel_param.setTitle(speech_tag_enabling_first_channel_str);
            }
        }

        // speech tags for disabling first channel
        ControllersParameter speech_tag_disabling_first_channel_param = ControllersParametersHelper.getParamByNumber(
                -102, controller.getParameters());
        if (speech_tag_disabling_first_channel_param != null) {
            String speech_tag_disabling_first_channel_str = params.get(-102);
            if (speech_tag_disabling_first_channel_str != null) {
                speech_tag_disabling_first_channel_param.setTitle(speech_tag_disabling_first_channel_str);
            }
        }

        // speech tags for enabling second channel
        ControllersParameter speech_tag_enabling_second_channel_param = ControllersParametersHelper.getParamByNumber(
                -104, controller.getParameters());
        // From the second channel on, the pair is reversed: the even number switches on and the
        // odd number switches off. So channel 2 uses -104/-103, channel 3 uses -106/-105, and
        // channel 4 uses -108/-107. Keep this mapping if channels are added.
        if (speech_tag_enabling_second_channel_param != null) {
            String speech_tag_enabling_second_channel_str = params.get(-104);
            if (speech_tag_enabling_second_channel_str != null) {
                speech_tag_enabling_second_channel_param.setTitle(speech_tag_enabling_second_channel_str);
            }
        }

        // speech tags for disabling second channel
        ControllersParameter speech_tag_disabling_second_channel_param = ControllersParametersHelper.getParamByNumber(
                -103, controller.getParameters());
        if (speech_tag_disabling_second_channel_param != null) {
            String speech_tag_disabling_second_channel_str = params.get(-103);
            if (speech_tag_disabling_second_channel_str != null) {
                speech_tag_disabling_second_channel_param.setTitle(speech_tag_disabling_second_channel_str);
            }
        }


        // speech tags for enabling third channel
        ControllersParameter speech_tag_enabling_third_channel_param = ControllersParametersHelper.getParamByNumber(
                -106, controller.getParameters());
        if (speech_tag_enabling_third_channel_param != null) {
            String speech_tag_enabling_third_channel_str = params.get(-106);
            if (speech_tag_enabling_third_channel_str != null) {
                speech_tag_enabling_third_channel_param.setTitle(speech_tag_enabling_third_channel_str);
            }
        }

        // speech tags for disabling third channel
        ControllersParameter speech_tag_disabling_third_channel_param = ControllersParametersHelper.getParamByNumber(
                -105, controller.getParameters());
        if (speech_tag_disabling_third_channel_param != null) {
            String speech_tag_disabling_third_channel_str = params.get(-105);
            if (speech_tag_disabling_third_channel_str != null) {
                speech_tag_disabling_third_channel_param.setTitle(speech_tag_disabling_third_channel_str);
            }
        }



        // speech tags for enabling fourth channel
        ControllersParameter speech_tag_enabling_fourth_channel_param = ControllersParametersHelper.getParamByNumber(
                -108, controller.getParameters());
        if (speech_tag_enabling_fourth_channel_param != null) {
            String speech_tag_enabling_fourth_channel_str = params.get(-108);
            if (speech_tag_enabling_fourth_channel_str != null) {
                speech_tag_enabling_fourth_channel_param.setTitle(speech_tag_enabling_fourth_channel_str);
            }
        }

        // speech tags for disabling fourth channel
        ControllersParameter speech_tag_disabling_fourth_channel_param = ControllersParametersHelper.getParamByNumber(
                -107, controller.getParameters());
        if (speech_tag_disabling_fourth_channel_param != null) {
            String speech_tag_disabling_fourth_channel_str = params.get(-107);
            if (speech_tag_disabling_fourth_channel_str != null) {
                speech_tag_disabling_fourth_channel_param.setTitle(speech_tag_disabling_fourth_channel_str);
            }
        }

    }

    /**
     * Channels 0 to 4 are named from -1 to -5, and channel 5 from -11. Numbers -6 to -10 are not
     * read.
     */
    private static void setUiParametersSocket5Ch(Controller controller, Map<Integer, String> params) {

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if ((channel != null)&&(params.get(-1) != null)) {
            channel.setName(params.get(-1));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if ((channel != null)&&(params.get(-2) != null)) {
            channel.setName(params.get(-2));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if ((channel != null)&&(params.get(-3) != null)) {
            channel.setName(params.get(-3));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if ((channel != null)&&(params.get(-4) != null)) {
            channel.setName(params.get(-4));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if ((channel != null)&&(params.get(-5) != null)) {
            channel.setName(params.get(-5));
        }

        // Channel 5 breaks the -1 - i pattern and is named from -11.
        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
        if ((channel != null)&&(params.get(-11) != null)) {
            channel.setName(params.get(-11));
        }

        // add voice tags for channels
        Map<Integer,String> channelVoiceTags = new HashMap<>();

        if (params.get(-1) != null) {
            channelVoiceTags.put(0,params.get(-1));
        }

        if (params.get(-2) != null) {
            channelVoiceTags.put(1,params.get(-2));
        }

        if (params.get(-3) != null) {
            channelVoiceTags.put(2,params.get(-3));
        }

        if (params.get(-4) != null) {
            channelVoiceTags.put(3,params.get(-4));
        }

        if (params.get(-5) != null) {
            channelVoiceTags.put(4,params.get(-5));
        }

        if (params.get(-11) != null) {
            channelVoiceTags.put(5,params.get(-11));
        }

        // The tag map holds only channels whose entry was present, keyed 0 to 5 to match the names
        // set above.
        addNewVoiceTagsForChannels(controller.getIdentifier(),channelVoiceTags);

        // set speech params

        setSpeechParamsSocket5Ch(controller,params);
    }

    //******************************************************************************************************************************************
    //Socket, 5 channels
    //******************************************************************************************************************************************

    //устанавливаем для socket поля параметров новые значения
    private static void setSpeechParamsSocket5Ch(Controller controller, Map<Integer, String> uiParams) {

        //speech recognition switch
        ControllersParameter loadingParameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        // Socket with 5 channels only sets speech parameters here; no channel names are written.
        // It handles the -100 switch, the -99 and -98 titles, and channel titles -101 to -110.
        // Each parameter is looked up by its number. When the controller has no parameter with
        // that number, the block is skipped and uiParams is not read for it.
        if (loadingParameter != null) {
            String value = uiParams.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // The switch is always rewritten when the parameter exists. Only the exact,
            // case-sensitive text "speech_enable" gives 1; a missing -100 key or any other text
            // gives 0. So leaving -100 out of uiParams turns speech recognition off. The title
            // blocks below work differently and keep the old title when their key is absent.
            loadingParameter.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        //-99 tag
        ControllersParameter onStringParameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (onStringParameter != null) {
            String value = uiParams.get(-99);
            // A missing -99 key keeps the current title. An empty string is not null, so it does
            // overwrite the title.
            if (value != null) {
                onStringParameter.setTitle(value);
            }
        }

        //-98 tag
        ControllersParameter offStringParameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (offStringParameter != null) {
            String value = uiParams.get(-98);
            // The same rule as -99 applies: an absent key leaves the title as it was.
            if (value != null) {
                offStringParameter.setTitle(value);
            }
        }

        //-101	Channel_1
        ControllersParameter channel1Parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        // The channel blocks do not run in numeric order (-104 comes before -103, -106 before
        // -105, and so on). Each block reads and writes only its own number, so the order does not
        // change the result.
        if (channel1Parameter != null) {
            String value = uiParams.get(-101);
            if (value != null) {
                channel1Parameter.setTitle(value);
            }
        }

        //-102	Channel_2
        ControllersParameter channel2Parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (channel2Parameter != null) {
            String value = uiParams.get(-102);
            if (value != null) {
                channel2Parameter.setTitle(value);
            }
        }

        //-104	Channel_4
        ControllersParameter channel4Parameter = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (channel4Parameter != null) {
            String value = uiParams.get(-104);
            if (value != null) {
                channel4Parameter.setTitle(value);
            }
        }


        //-103	Channel_3
        ControllersParameter channel3Parameter = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (channel3Parameter != null) {
            String value = uiParams.get(-103);
            if (value != null) {
                channel3Parameter.setTitle(value);
            }
        }

        //-106	Channel_6
        ControllersParameter channel6Parameter = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (channel6Parameter != null) {
            String value = uiParams.get(-106);
            if (value != null) {
                channel6Parameter.setTitle(value);
            }
        }

        //-105	Channel_5
        ControllersParameter channel5Parameter = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (channel5Parameter != null) {
            String value = uiParams.get(-105);
            if (value != null) {
                channel5Parameter.setTitle(value);
            }
        }


        //-108	Channel_8
        ControllersParameter channel8Parameter = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (channel8Parameter != null) {
            String value = uiParams.get(-108);
            if (value != null) {
                channel8Parameter.setTitle(value);
            }
        }


        //-107	Channel_7
        ControllersParameter channel7Parameter = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (channel7Parameter != null) {
            String value = uiParams.get(-107);
            if (value != null) {
                channel7Parameter.setTitle(value);
            }
        }


        //-110	Channel_10
        ControllersParameter channel10Parameter = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if (channel10Parameter != null) {
            String value = uiParams.get(-110);
            if (value != null) {
                channel10Parameter.setTitle(value);
            }
        }


        //-109	Channel_9
        ControllersParameter channel9Parameter = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if (channel9Parameter != null) {
            String value = uiParams.get(-109);
            if (value != null) {
                channel9Parameter.setTitle(value);
            }
        }


    }

    //******************************************************************************************************************************************
    //Sonoff T1 1
    //******************************************************************************************************************************************
    //Устанавливаем имена каналов свитча
    private static void setUiParametersSonoffT1_1(Controller controller, Map<Integer, String> uiParams) {
        // Channel numbers start at 0, while the name keys start at -1. Channel n takes key -(n+1),
        // so channel 0 is named from -1 and channel 3 from -4.
        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        // A missing name leaves the channel's current name. A channel the controller does not have
        // is skipped even when a name was sent for it.
        if (channel1 != null && uiParams.get(-1) != null)
            channel1.setName(uiParams.get(-1));

        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel2 != null && uiParams.get(-2) != null)
            channel2.setName(uiParams.get(-2));

        Channel channel3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel3 != null && uiParams.get(-3) != null)
            channel3.setName(uiParams.get(-3));

        Channel channel4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel4 != null && uiParams.get(-4) != null)
            channel4.setName(uiParams.get(-4));

        // Only channel 0 goes into the voice tag map here, whatever names channels 1 to 3
        // received. The value is put without a null check, so key 0 maps to null when uiParams has
        // no -1.
        Map<Integer, String> channelsNames = new HashMap<>();
        channelsNames.put(0, uiParams.get(-1));
        // The voice tag map is keyed by the 0-based channel number, not by the negative ui key.
        addNewVoiceTagsForChannels(controller.getIdentifier(), channelsNames);

        //устанавливаем для sonoff полям параметров новые значения
        setSpeechParamsSonoffT1_1(controller, uiParams);

    }

    //устанавливаем для sonoff (T1 1) полям параметров новые значения
    private static void setSpeechParamsSonoffT1_1(Controller controller, Map<Integer, String> uiParams) {

        //speech recognition switch
        ControllersParameter loadingParameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        // This device's speech parameters cover only the -101 and -102 channel titles. Any -103
        // and higher keys in uiParams are ignored here.
        if (loadingParameter != null) {
            String value = uiParams.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // As with the socket, a missing -100 key sets the switch to 0.
            loadingParameter.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        //-99 tag
        ControllersParameter onStringParameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (onStringParameter != null) {
            String value = uiParams.get(-99);
            if (value != null) {
                onStringParameter.setTitle(value);
            }
        }

        //-98 tag
        ControllersParameter offStringParameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (offStringParameter != null) {
            String value = uiParams.get(-98);
            if (value != null) {
                offStringParameter.setTitle(value);
            }
        }

        //-101	Channel_1
        ControllersParameter channel1Parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (channel1Parameter != null) {
            String value = uiParams.get(-101);
            if (value != null) {
                channel1Parameter.setTitle(value);
            }
        }

        //-102	Channel_2
        ControllersParameter channel2Parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (channel2Parameter != null) {
            String value = uiParams.get(-102);
            if (value != null) {
                channel2Parameter.setTitle(value);
            }
        }
    }

    //******************************************************************************************************************************************
    //Sonoff T1 2
    //******************************************************************************************************************************************
    //Устанавливаем имена каналов свитча
    private static void setUiParametersSonoffT1_2(Controller controller, Map<Integer, String> uiParams) {
        // Names up to five channels: channels 0 to 4, from keys -1 to -5.
        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel1 != null && uiParams.get(-1) != null)
            channel1.setName(uiParams.get(-1));


        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel2 != null && uiParams.get(-2) != null) {
            channel2.setName(uiParams.get(-2));
        }



        Channel channel3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel3 != null && uiParams.get(-3) != null)
            channel3.setName(uiParams.get(-3));


        Channel channel4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel4 != null && uiParams.get(-4) != null)
            channel4.setName(uiParams.get(-4));


        Channel channel5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (channel5 != null && uiParams.get(-5) != null) {
            channel5.setName(uiParams.get(-5));

        }


        //fill voice tags
        Map<Integer, String> channelsNames = new HashMap<>();
        // Voice tags go only to channels 0 and 1; names for channels 2 to 4 are applied to the
        // channels but not tagged. Only non-null names are put, so an absent key leaves that
        // channel out of the map rather than mapping it to null.
        if (uiParams.get(-1) != null) {
            channelsNames.put(0, uiParams.get(-1));
        }
        if (uiParams.get(-2) != null) {
            channelsNames.put(1, uiParams.get(-2));
        }
        // With neither -1 nor -2 present, the map is empty and is still passed on.
        addNewVoiceTagsForChannels(controller.getIdentifier(), channelsNames);

        //устанавливаем новые значения полей ui
        setSpeechParamsSonoffT1_2(controller, uiParams);

    }

    //устанавливаем для sonoff (T1 2) полям параметров новые значения
    private static void setSpeechParamsSonoffT1_2(Controller controller, Map<Integer, String> uiParams) {

        //speech recognition switch
        ControllersParameter loadingParameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (loadingParameter != null) {
            String value = uiParams.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // A missing -100 key sets the switch to 0, the same as any text other than
            // "speech_enable".
            loadingParameter.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        //-99 tag
        ControllersParameter onStringParameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (onStringParameter != null) {
            String value = uiParams.get(-99);
            if (value != null) {
                onStringParameter.setTitle(value);
            }
        }

        //-98 tag
        ControllersParameter offStringParameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (offStringParameter != null) {
            String value = uiParams.get(-98);
            if (value != null) {
                offStringParameter.setTitle(value);
            }
        }

        //-101	Channel_1
        ControllersParameter channel1Parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        // Channel titles stop at -104, although five channel names are set above.
        if (channel1Parameter != null) {
            String value = uiParams.get(-101);
            if (value != null) {
                channel1Parameter.setTitle(value);
            }
        }

        //-102	Channel_2
        ControllersParameter channel2Parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (channel2Parameter != null) {
            String value = uiParams.get(-102);
            if (value != null) {
                channel2Parameter.setTitle(value);
            }
        }

        //-103	Channel_3
        ControllersParameter channel3Parameter = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (channel3Parameter != null) {
            String value = uiParams.get(-103);
            if (value != null) {
                channel3Parameter.setTitle(value);
            }
        }

        //-104	Channel_4
        ControllersParameter channel4Parameter = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (channel4Parameter != null) {
            String value = uiParams.get(-104);
            if (value != null) {
                channel4Parameter.setTitle(value);
            }
        }

    }

    //******************************************************************************************************************************************
    //LIGHTER 200 1M
    //******************************************************************************************************************************************
    //Устанавливаем имена каналов светильника
    private static void setUiParametersLighter200_1M(Controller controller, Map<Integer, String> uiParams) {
        // Lighter 200 names two channels, 0 and 1, from keys -1 and -2.
        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel1 != null && uiParams.get(-1) != null)
            channel1.setName(uiParams.get(-1));

        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel2 != null && uiParams.get(-2) != null)
            channel2.setName(uiParams.get(-2));


        //fill voice tags
        Map<Integer, String> channelsNames = new HashMap<>();
        // Both named channels get voice tags. A channel whose key is absent is left out of the
        // map.
        if (uiParams.get(-1) != null) {
            channelsNames.put(0, uiParams.get(-1));
        }
        if (uiParams.get(-2) != null) {
            channelsNames.put(1, uiParams.get(-2));
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), channelsNames);

        //устанавливаем для Lighter новые значения полям ui
        setSpeechParamsLighter200_1M(controller, uiParams);

    }

    //устанавливаем для Lighter полям параметров новые значения
    private static void setSpeechParamsLighter200_1M(Controller controller, Map<Integer, String> uiParams) {

        //speech recognition switch
        ControllersParameter loadingParameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (loadingParameter != null) {
            String value = uiParams.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // A missing -100 key sets the switch to 0.
            loadingParameter.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        //-99 tag
        ControllersParameter onStringParameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (onStringParameter != null) {
            String value = uiParams.get(-99);
            if (value != null) {
                onStringParameter.setTitle(value);
            }
        }

        //-98 tag
        ControllersParameter offStringParameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (offStringParameter != null) {
            String value = uiParams.get(-98);
            if (value != null) {
                offStringParameter.setTitle(value);
            }
        }

        //-101	Channel_1
        ControllersParameter channel1Parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        // Titles -101 to -104 are set here, four titles for a two-channel light.
        if (channel1Parameter != null) {
            String value = uiParams.get(-101);
            if (value != null) {
                channel1Parameter.setTitle(value);
            }
        }

        //-102	Channel_2
        ControllersParameter channel2Parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (channel2Parameter != null) {
            String value = uiParams.get(-102);
            if (value != null) {
                channel2Parameter.setTitle(value);
            }
        }

        //-103	Channel_3
        ControllersParameter channel3Parameter = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (channel3Parameter != null) {
            String value = uiParams.get(-103);
            if (value != null) {
                channel3Parameter.setTitle(value);
            }
        }

        //-104	Channel_4
        ControllersParameter channel4Parameter = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (channel4Parameter != null) {
            String value = uiParams.get(-104);
            if (value != null) {
                channel4Parameter.setTitle(value);
            }
        }


    }

    //******************************************************************************************************************************************
    //LIGHTER 120 1M
    //******************************************************************************************************************************************
    //Устанавливаем имена каналов светильника
    private static void setUiParametersLighter120_1M(Controller controller, Map<Integer, String> uiParams) {
        // Lighter 120 uses a different key layout. Channels 0 and 1 take -1 and -2, but channels 2
        // and 3 take -6 and -7, not -3 and -4. For example, {-1:"Lamp", -6:"Desk"} names channel 0
        // "Lamp" and channel 2 "Desk", and the voice tag map becomes {0:"Lamp", 2:"Desk"}.
        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel1 != null && uiParams.get(-1) != null)
            channel1.setName(uiParams.get(-1));

        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel2 != null && uiParams.get(-2) != null)
            channel2.setName(uiParams.get(-2));

        Channel channel3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        // Key -6, not -3, names this third channel.
        if (channel3 != null && uiParams.get(-6) != null)
            channel3.setName(uiParams.get(-6));

        Channel channel4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        // Key -7, not -4, names this fourth channel.
        if (channel4 != null && uiParams.get(-7) != null)
            channel4.setName(uiParams.get(-7));


        //fill voice tags
        Map<Integer, String> channelsNames = new HashMap<>();
        if (uiParams.get(-1) != null) {
            channelsNames.put(0, uiParams.get(-1));
        }
        if (uiParams.get(-2) != null) {
            channelsNames.put(1, uiParams.get(-2));
        }
        // The voice tag keys stay channel numbers: -6 goes to channel 2 and -7 to channel 3,
        // matching the names set above. All four channels can get tags on this device.
        if (uiParams.get(-6) != null) {
            channelsNames.put(2, uiParams.get(-6));
        }
        if (uiParams.get(-7) != null) {
            channelsNames.put(3, uiParams.get(-7));
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), channelsNames);

        //устанавливаем для Lighter новые значения полям ui
        setSpeechParamsLighter120_1M(controller, uiParams);

        //устанавливаем видимость каналов
        setVisibilityOfChannelsLighter120(controller, uiParams);

    }

    //устанавливаем видимость каналов
    private static void setVisibilityOfChannelsLighter120(Controller controller, Map<Integer, String> uiParams) {
        // Keys -8 to -11 are handed to setVisibilityOfChannel one at a time, each together with
        // the full parameter list and uiParams.
        setVisibilityOfChannel(controller.getParameters(), uiParams, -8);
        setVisibilityOfChannel(controller.getParameters(), uiParams, -9);
        setVisibilityOfChannel(controller.getParameters(), uiParams, -10);
        setVisibilityOfChannel(controller.getParameters(), uiParams, -11);

    }

    //устанавливаем для Lighter полям параметров новые значения
    private static void setSpeechParamsLighter120_1M(Controller controller, Map<Integer, String> uiParams) {

        //speech recognition switch
        ControllersParameter loadingParameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (loadingParameter != null) {
            String value = uiParams.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // A missing -100 key sets the switch to 0.
            loadingParameter.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        //-99 tag
        ControllersParameter onStringParameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (onStringParameter != null) {
            String value = uiParams.get(-99);
            if (value != null) {
                onStringParameter.setTitle(value);
            }
        }

        //-98 tag
        ControllersParameter offStringParameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (offStringParameter != null) {
            String value = uiParams.get(-98);
            if (value != null) {
                offStringParameter.setTitle(value);
            }
        }

        //-101	Channel_1
        ControllersParameter channel1Parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        // Titles -101 to -108 are handled here, eight titles for four channels.
        if (channel1Parameter != null) {
            String value = uiParams.get(-101);
            if (value != null) {
                channel1Parameter.setTitle(value);
            }
        }

        //-102	Channel_2
        ControllersParameter channel2Parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (channel2Parameter != null) {
            String value = uiParams.get(-102);
            if (value != null) {
                channel2Parameter.setTitle(value);
            }
        }

        //-103	Channel_3
        ControllersParameter channel3Parameter = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (channel3Parameter != null) {
            String value = uiParams.get(-103);
            if (value != null) {
                channel3Parameter.setTitle(value);
            }
        }

        //-104	Channel_4
        ControllersParameter channel4Parameter = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (channel4Parameter != null) {
            String value = uiParams.get(-104);
            if (value != null) {
                channel4Parameter.setTitle(value);
            }
        }

        //-105	Channel_5
        ControllersParameter channel5Parameter = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (channel5Parameter != null) {
            String value = uiParams.get(-105);
            if (value != null) {
                channel5Parameter.setTitle(value);
            }
        }
        //-106	Channel_6
        ControllersParameter channel6Parameter = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (channel6Parameter != null) {
            String value = uiParams.get(-106);
            if (value != null) {
                channel6Parameter.setTitle(value);
            }
        }
        //-107	Channel_7
        ControllersParameter channel7Parameter = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (channel7Parameter != null) {
            String value = uiParams.get(-107);
            if (value != null) {
                channel7Parameter.setTitle(value);
            }
        }
        //-108	Channel_8
        ControllersParameter channel8Parameter = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (channel8Parameter != null) {
            String value = uiParams.get(-108);
            if (value != null) {
                channel8Parameter.setTitle(value);
            }
        }

    }

    //******************************************************************************************************************************************
    //Sonoff T1 3
    //******************************************************************************************************************************************
    //Устанавливаем имена каналов свитча
    private static void setUiParametersSonoffT1_3(Controller controller, Map<Integer, String> uiParams) {
        // Names six channels: channels 0 to 5, from keys -1 to -6. Unlike Lighter 120, key -6 here
        // names channel 5, not channel 2.
        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel1 != null && uiParams.get(-1) != null)
            channel1.setName(uiParams.get(-1));

        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel2 != null && uiParams.get(-2) != null) {
            channel2.setName(uiParams.get(-2));
        }

        Channel channel3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel3 != null && uiParams.get(-3) != null)
            channel3.setName(uiParams.get(-3));

        Channel channel4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel4 != null && uiParams.get(-4) != null)
            channel4.setName(uiParams.get(-4));

        Channel channel5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (channel5 != null && uiParams.get(-5) != null) {
            channel5.setName(uiParams.get(-5));

        }

        // This is the only device in this class whose sixth channel, number 5, is named.
        Channel channel6 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
        if (channel6 != null && uiParams.get(-6) != null) {
            channel6.setName(uiParams.get(-6));

        }


        //fill voice tags
        Map<Integer, String> channelsNames = new HashMap<>();
        // Only channels 0 to 2 get voice tags; names for channels 3 to 5 are applied to the
        // channels but not tagged. Absent keys are left out of the map, so it may be empty.
        if (uiParams.get(-1) != null) {
            channelsNames.put(0, uiParams.get(-1));
        }
        if (uiParams.get(-2) != null) {
            channelsNames.put(1, uiParams.get(-2));
        }
        if (uiParams.get(-3) != null) {
            channelsNames.put(2, uiParams.get(-3));
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), channelsNames);

        //устанавливаем новые значения полей ui
        setSpeechParamsSonoffT1_3(controller, uiParams);


    }

    //устанавливаем для sonoff (T1 3) полям параметров новые значения
    private static void setSpeechParamsSonoffT1_3(Controller controller, Map<Integer, String> uiParams) {

        //speech recognition switch
        ControllersParameter loadingParameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (loadingParameter != null) {
            String value = uiParams.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // A missing -100 key sets the switch to 0.
            loadingParameter.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        //-99 tag
        ControllersParameter onStringParameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (onStringParameter != null) {
            String value = uiParams.get(-99);
            if (value != null) {
                onStringParameter.setTitle(value);
            }
        }

        //-98 tag
        ControllersParameter offStringParameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (offStringParameter != null) {
            String value = uiParams.get(-98);
            if (value != null) {
                offStringParameter.setTitle(value);
            }
        }

        //-101	Channel_1
        ControllersParameter channel1Parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        // Titles -101 to -106 are set, one per named channel.
        if (channel1Parameter != null) {
            String value = uiParams.get(-101);
            if (value != null) {
                channel1Parameter.setTitle(value);
            }
        }

        //-102	Channel_2
        ControllersParameter channel2Parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (channel2Parameter != null) {
            String value = uiParams.get(-102);
            if (value != null) {
                channel2Parameter.setTitle(value);
            }
        }

        //-103	Channel_3
        ControllersParameter channel3Parameter = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (channel3Parameter != null) {
            String value = uiParams.get(-103);
            if (value != null) {
                channel3Parameter.setTitle(value);
            }
        }

        //-104	Channel_4
        ControllersParameter channel4Parameter = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (channel4Parameter != null) {
            String value = uiParams.get(-104);
            if (value != null) {
                channel4Parameter.setTitle(value);
            }
        }

        //-105	Channel_5
        ControllersParameter channel5Parameter = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (channel5Parameter != null) {
            String value = uiParams.get(-105);
            if (value != null) {
                channel5Parameter.setTitle(value);
            }
        }
        //-106	Channel_6
        ControllersParameter channel6Parameter = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (channel6Parameter != null) {
            String value = uiParams.get(-106);
            if (value != null) {
                channel6Parameter.setTitle(value);
            }
        }

    }

    //методы, устанавливающиие настройки интерфейса для отдельных контроллеров в зависимости от их типа
    private static void setUiParametersLeakage (Controller accessController, Map<Integer, String> uiParams) {
        //устанавливаем названия каналов
        Channel leakageChannel_ch0 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 0);
        // Channel numbers and UI keys do not run in step. Channels 0 to 3 read keys -1 to -4, but
        // channel 9 reads -5 and channel 11 reads -6. A missing channel or a missing key leaves
        // that channel's current name unchanged.
        String ch0_name = null;
        if (leakageChannel_ch0 != null) {
            ch0_name = uiParams.get(-1);//ключ из интерфейса  для первого канала дискретности (утечка/вибрация)
            if (ch0_name != null) {
                leakageChannel_ch0.setName(ch0_name);
            }
        }
        Channel leakageChannel_ch1 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 1);
        String ch1_name = null;
        if (leakageChannel_ch1 != null) {
            ch1_name = uiParams.get(-2);//ключ для второго канала дискретности (вскрытие)
            if (ch1_name != null) {
                leakageChannel_ch1.setName(ch1_name);
            }
        }
        Channel leakageChannel_ch2 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 2);
        String ch2_name = null;
        if (leakageChannel_ch2 != null) {
            ch2_name = uiParams.get(-3);//ключ для третьего канала дискретности (канал 3, теже возможные значения, что у ch1)
            if (ch2_name != null) {
                leakageChannel_ch2.setName(ch2_name);
            }
        }
        Channel leakageChannel_ch3 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 3);
        String ch3_name = null;
        if (leakageChannel_ch3 != null) {
            ch3_name = uiParams.get(-4);//ключ для четвертого канала дискретности (контроль температуры)
            if (ch3_name != null) {
                leakageChannel_ch3.setName(ch3_name);
            }
        }
        Channel leakageChannel_ch9 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 9);
        String ch9_name = null;
        if (leakageChannel_ch9 != null) {
            ch9_name = uiParams.get(-5);//ключ для девятого канала дискретности (канал 2, теже возможные значения, что у ch1)
            if (ch9_name != null) {
                leakageChannel_ch9.setName(ch9_name);
            }
        }
        Channel leakageChannel_ch11 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 11);
        String ch11_name = null;
        if (leakageChannel_ch11 != null) {
            ch11_name = uiParams.get(-6);//ключ для 11 канала дискретности - тревожная кнопка контроля вибрации
            if (ch11_name != null) {
                leakageChannel_ch11.setName(ch11_name);
            }
        }

        //пока обрабатываем только наиболее важные каналы
        Map<Integer, String> voiceTags = new HashMap<>();
        // Entries 0 and 1 are always added, even when channel 0 or 1 is absent or its key is
        // missing, so this map can carry null values (HashMap accepts them). Channels 2, 3, 9 and
        // 11 get an entry only when the channel exists and its key holds a name.
        voiceTags.put(0, uiParams.get(-1));
        voiceTags.put(1, uiParams.get(-2));
        if (ch2_name != null) {
            voiceTags.put(2, ch2_name);
        }
        if (ch3_name != null) {
            voiceTags.put(3, ch3_name);
        }
        if (ch9_name != null) {
            voiceTags.put(9, ch9_name);
        }
        if (ch11_name != null) {
            voiceTags.put(11, ch11_name);
        }
        // The voice-tag map is keyed by channel number, not by UI key, so channel 9 is stored
        // under 9, not -5. It is passed together with the controller identifier.
        addNewVoiceTagsForChannels(accessController.getIdentifier(), voiceTags);

        // None of the three steps reads what an earlier one wrote; each reads uiParams on its own.
        // Missing keys in one step therefore do not stop the others.
        setSpeechParamsLeakage(accessController, uiParams);

        //устанавливаем видимость каналов
        setVisibilityOfChannelsLeakage(accessController, uiParams);
    }

    /**
     * The visibility keys -7 to -10 are separate from the channel-name keys -1 to -6. They are
     * passed with the controller's parameter list, not its channel list.
     */
    private static void setVisibilityOfChannelsLeakage(Controller leakageController, Map<Integer, String> uiParams) {
        //моник вибрации
        setVisibilityOfChannel(leakageController.getParameters(), uiParams, -7);
        //вскрытие
        setVisibilityOfChannel(leakageController.getParameters(), uiParams, -8);
        //канал
        setVisibilityOfChannel(leakageController.getParameters(), uiParams, -9);
        //канал
        setVisibilityOfChannel(leakageController.getParameters(), uiParams, -10);
    }

    /**
     * Each parameter number is also its key in uiParams, e.g. parameter -104 takes its title from
     * uiParams.get(-104). The numbers belong to this controller's table: -108 is reset_defrost_to
     * and -111 get_temp_humid here, but get_temp_humid and get_identifiers in
     * setSpeechParamsLeakage130. Entries cannot be copied between these methods without
     * renumbering.
     */
    private static void setSpeechParamsLeakage(Controller leakageController, Map<Integer, String> uiParams) {
        //speech_enable
        ControllersParameter enableSpeech = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, leakageController.getParameters());
        if (enableSpeech != null) {
            String value = uiParams.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // Speech is switched on only when the UI sends exactly "speech_enable", compared
            // case-sensitively. Any other text, or no -100 key at all, writes 0, so the stored
            // value is always overwritten whenever this parameter exists.
            enableSpeech.setValue((value != null && value.equals("speech_enable") ) ? 1 : 0);
        }

        //volume_vibro_2
        ControllersParameter volume = ControllersParametersHelper.getParamByNumber(-99, leakageController.getParameters());
        if (volume != null) {
            String label = uiParams.get(-99);
            // The title is replaced only when the key is present. An empty string is not null, so
            // it still overwrites the current title.
            if (label != null) {
                volume.setTitle(label);
            }
        }

        //speech_rate_vibro_2
        ControllersParameter rate = ControllersParametersHelper.getParamByNumber(-98, leakageController.getParameters());
        if (rate != null) {
            String label = uiParams.get(-98);
            if (label != null) {
                rate.setTitle(label);
            }
        }

        //gender_vibro_2
        ControllersParameter gender = ControllersParametersHelper.getParamByNumber(-101, leakageController.getParameters());
        if (gender != null) {
            String label = uiParams.get(-101);
            if (label != null) {
                gender.setTitle(label);
            }
        }

        //voice_engine
        ControllersParameter voiceEngine = ControllersParametersHelper.getParamByNumber(-116, leakageController.getParameters());
        if (voiceEngine != null) {
            String label = uiParams.get(-116);
            if (label != null) {
                voiceEngine.setTitle(label);
            }
        }

        //служебный голосовой блок
        //sensor_signal

        ControllersParameter sensorSignal = ControllersParametersHelper.getParamByNumber(-102, leakageController.getParameters());
        if (sensorSignal != null) {
            String label = uiParams.get(-102);
            if (label != null) {
                sensorSignal.setTitle(label);
            }
        }

        //call_to
        ControllersParameter callTo = ControllersParametersHelper.getParamByNumber(-103, leakageController.getParameters());
        if (callTo != null) {
            String label = uiParams.get(-103);
            if (label != null) {
                callTo.setTitle(label);
            }
        }

        //get_status
        ControllersParameter getStatus = ControllersParametersHelper.getParamByNumber(-104, leakageController.getParameters());
        if (getStatus != null) {
            String label = uiParams.get(-104);
            if (label != null) {
                getStatus.setTitle(label);
            }
        }

        //get_limits
        ControllersParameter getLimits = ControllersParametersHelper.getParamByNumber(-105, leakageController.getParameters());
        if (getLimits != null) {
            String label = uiParams.get(-105);
            if (label != null) {
                getLimits.setTitle(label);
            }
        }

        //get_alarm
        ControllersParameter getAlarm = ControllersParametersHelper.getParamByNumber(-106, leakageController.getParameters());
        if (getAlarm != null) {
            String label = uiParams.get(-106);
            if (label != null) {
                getAlarm.setTitle(label);
            }
        }

        //get_identifiers
        ControllersParameter getIdentifiers = ControllersParametersHelper.getParamByNumber(-117, leakageController.getParameters());
        if (getIdentifiers != null) {
            String label = uiParams.get(-117);
            if (label != null) {
                getIdentifiers.setTitle(label);
            }
        }

        //reset_defrost_to
        ControllersParameter resetDefrostTo = ControllersParametersHelper.getParamByNumber(-108, leakageController.getParameters());
        if (resetDefrostTo != null) {
            String label = uiParams.get(-108);
            if (label != null) {
                resetDefrostTo.setTitle(label);
            }
        }

        //reset_alarm_solenoids_timer
        ControllersParameter resetTimer = ControllersParametersHelper.getParamByNumber(-109, leakageController.getParameters());
        if (resetTimer != null) {
            String label = uiParams.get(-109);
            if (label != null) {
                resetTimer.setTitle(label);
            }
        }

        //get_temp_humid
        ControllersParameter getTempHuimid = ControllersParametersHelper.getParamByNumber(-111, leakageController.getParameters());
        if (getTempHuimid != null) {
            String label = uiParams.get(-111);
            if (label != null) {
                getTempHuimid.setTitle(label);
            }
        }

        //get_link_mode
        ControllersParameter getLibkMode = ControllersParametersHelper.getParamByNumber(-110, leakageController.getParameters());
        if (getLibkMode != null) {
            String label = uiParams.get(-110);
            if (label != null) {
                getLibkMode.setTitle(label);
            }
        }

        //set_temp_humid
        ControllersParameter setTempHuimid = ControllersParametersHelper.getParamByNumber(-113, leakageController.getParameters());
        if (setTempHuimid != null) {
            String label = uiParams.get(-113);
            if (label != null) {
                setTempHuimid.setTitle(label);
            }
        }

        //get_hardware_version
        ControllersParameter getHWVersion = ControllersParametersHelper.getParamByNumber(-112, leakageController.getParameters());
        if (getHWVersion != null) {
            String label = uiParams.get(-112);
            if (label != null) {
                getHWVersion.setTitle(label);
            }
        }
    }

    /**
     * Counter120 names only channels 0 and 2, and channel 1 is never touched. Key -2 names channel
     * 2 here, while in the leakage types it names channel 1.
     */
    private static void setUiParametersCounter120(Controller accessController, Map<Integer, String> uiParams) {
        //устанавливаем названия каналов
        Channel channel_0 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 0);
        String ch0_name = null;
        if (channel_0 != null) {
            ch0_name = uiParams.get(-1);//ключ для канала 1
            if (ch0_name != null) {
                channel_0.setName(ch0_name);
            }
        }

        // The variable channel_1 holds channel number 2, not 1. It is paired with ch2_name and
        // voice tag 2, and key -2 names it.
        Channel channel_1 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 2);
        String ch2_name = null;
        if (channel_1 != null) {
            ch2_name = uiParams.get(-2);//ключ для канала 2
            if (ch2_name != null) {
                channel_1.setName(ch2_name);
            }
        }

        // Unlike the leakage variants, both entries here are conditional. The map never holds
        // nulls and is empty when neither channel exists with a named key.
        Map<Integer, String> voiceTags = new HashMap<>();
        if (ch0_name != null) {
            voiceTags.put(0, ch0_name);
        }
        if (ch2_name != null) {
            voiceTags.put(2, ch2_name);
        }
        addNewVoiceTagsForChannels(accessController.getIdentifier(), voiceTags);

        setSpeechParamsCounter120(accessController, uiParams);

        //устанавливаем видимость каналов
        setVisibilityOfChannelsCounter120(accessController, uiParams);
    }

    /**
     * Only the speech switch, volume (-99) and rate (-98) are read. Keys -101 and below are
     * ignored for this controller type.
     */
    private static void setSpeechParamsCounter120(Controller leakageController, Map<Integer, String> uiParams) {
        //speech_enable
        ControllersParameter enableSpeech = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, leakageController.getParameters());
        if (enableSpeech != null) {
            String value = uiParams.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // Same rule as the leakage table: exactly "speech_enable" gives 1, anything else or an
            // absent key gives 0.
            enableSpeech.setValue((value != null && value.equals("speech_enable") ) ? 1 : 0);
        }

        //volume
        ControllersParameter volume = ControllersParametersHelper.getParamByNumber(-99, leakageController.getParameters());
        if (volume != null) {
            String label = uiParams.get(-99);
            if (label != null) {
                volume.setTitle(label);
            }
        }

        //speech_rate
        ControllersParameter rate = ControllersParametersHelper.getParamByNumber(-98, leakageController.getParameters());
        if (rate != null) {
            String label = uiParams.get(-98);
            if (label != null) {
                rate.setTitle(label);
            }
        }
    }

    /**
     * Only keys -9 and -10 are applied. Keys -7 and -8, used by the leakage type, are not read
     * here.
     */
    private static void setVisibilityOfChannelsCounter120(Controller controller, Map<Integer, String> uiParams) {
        //canal 2
        setVisibilityOfChannel(controller.getParameters(), uiParams, -9);

        //canal 3
        setVisibilityOfChannel(controller.getParameters(), uiParams, -10);
    }

    /**
     * For this type, key -4 names channel 6 rather than channel 3. No visibility step follows the
     * speech parameters.
     */
    private static void setUiParametersLeakage100(Controller accessController, Map<Integer, String> uiParams) {
        //устанавливаем названия каналов
        Channel leakageChannel_ch0 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 0);
        String ch0_name = null;
        if (leakageChannel_ch0 != null) {
            ch0_name = uiParams.get(-1);//ключ из интерфейса  для первого канала дискретности
            if (ch0_name != null) {
                leakageChannel_ch0.setName(ch0_name);
            }
        }
        Channel leakageChannel_ch1 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 1);
        String ch1_name = null;
        if (leakageChannel_ch1 != null) {
            ch1_name = uiParams.get(-2);//ключ для второго канала дискретности (Частотник 1)
            if (ch1_name != null) {
                leakageChannel_ch1.setName(ch1_name);
            }
        }
        Channel leakageChannel_ch2 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 2);
        String ch2_name = null;
        if (leakageChannel_ch2 != null) {
            ch2_name = uiParams.get(-3);//ключ для третьего канала дискретности (Частотник 2)
            if (ch2_name != null) {
                leakageChannel_ch2.setName(ch2_name);
            }
        }
        Channel leakageChannel_ch6 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 6);
        String ch6_name = null;
        if (leakageChannel_ch6 != null) {
            ch6_name = uiParams.get(-4);//ключ для четвертого канала дискретности (контроль температуры трехфазного)
            if (ch6_name != null) {
                leakageChannel_ch6.setName(ch6_name);
            }
        }

        //пока обрабатываем только наиболее важные каналы
        Map<Integer, String> voiceTags = new HashMap<>();
        // Entry 0 is always present and may be null. Entries 1, 2 and 6 appear only for an
        // existing channel whose key holds a name.
        voiceTags.put(0, uiParams.get(-1));
        if (ch1_name != null) {
            voiceTags.put(1, ch1_name);
        }
        if (ch2_name != null) {
            voiceTags.put(2, ch2_name);
        }
        if (ch6_name != null) {
            voiceTags.put(6, ch6_name);
        }
        addNewVoiceTagsForChannels(accessController.getIdentifier(), voiceTags);

        // This type uses the table in setSpeechParamsLeakage130, so its numbering applies. There,
        // -108 is get_temp_humid and -111 get_identifiers, not the meanings used by
        // setSpeechParamsLeakage.
        setSpeechParamsLeakage130(accessController, uiParams);
    }

    /**
     * The numbering here differs from setSpeechParamsLeakage: -107 is get_mode, -108
     * get_temp_humid, -109 reset_alarm and -111 get_identifiers. Keys -110 and -112 to -117 are
     * not read.
     */
    private static void setSpeechParamsLeakage130(Controller leakageController, Map<Integer, String> uiParams) {
        //speech_enable
        ControllersParameter enableSpeech = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, leakageController.getParameters());
        if (enableSpeech != null) {
            String value = uiParams.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            enableSpeech.setValue((value != null && value.equals("speech_enable") ) ? 1 : 0);
        }

        //volume_vibro
        ControllersParameter volume = ControllersParametersHelper.getParamByNumber(-99, leakageController.getParameters());
        if (volume != null) {
            String label = uiParams.get(-99);
            if (label != null) {
                volume.setTitle(label);
            }
        }

        //speech_rate_vibro
        ControllersParameter rate = ControllersParametersHelper.getParamByNumber(-98, leakageController.getParameters());
        if (rate != null) {
            String label = uiParams.get(-98);
            if (label != null) {
                rate.setTitle(label);
            }
        }

        //gender_vibro
        ControllersParameter gender = ControllersParametersHelper.getParamByNumber(-101, leakageController.getParameters());
        if (gender != null) {
            String label = uiParams.get(-101);
            if (label != null) {
                gender.setTitle(label);
            }
        }

        //get_identifiers
        ControllersParameter getIdentifiers = ControllersParametersHelper.getParamByNumber(-111, leakageController.getParameters());
        // This parameter is -111 here, while setSpeechParamsLeakage reads get_identifiers from
        // -117.
        if (getIdentifiers != null) {
            String label = uiParams.get(-111);
            if (label != null) {
                getIdentifiers.setTitle(label);
            }
        }

        //служебный голосовой блок
        //sensor_signal
        ControllersParameter sensorSignal = ControllersParametersHelper.getParamByNumber(-102, leakageController.getParameters());
        if (sensorSignal != null) {
            String label = uiParams.get(-102);
            if (label != null) {
                sensorSignal.setTitle(label);
            }
        }

        //call_to
        ControllersParameter callTo = ControllersParametersHelper.getParamByNumber(-103, leakageController.getParameters());
        if (callTo != null) {
            String label = uiParams.get(-103);
            if (label != null) {
                callTo.setTitle(label);
            }
        }

        //get_status
        ControllersParameter getStatus = ControllersParametersHelper.getParamByNumber(-104, leakageController.getParameters());
        if (getStatus != null) {
            String label = uiParams.get(-104);
            if (label != null) {
                getStatus.setTitle(label);
            }
        }

        //get_limits
        ControllersParameter getLimits = ControllersParametersHelper.getParamByNumber(-105, leakageController.getParameters());
        if (getLimits != null) {
            String label = uiParams.get(-105);
            if (label != null) {
                getLimits.setTitle(label);
            }
        }

        //get_alarm
        ControllersParameter getAlarm = ControllersParametersHelper.getParamByNumber(-106, leakageController.getParameters());
        if (getAlarm != null) {
            String label = uiParams.get(-106);
            if (label != null) {
                getAlarm.setTitle(label);
            }
        }

        //get_mode
        ControllersParameter getMode = ControllersParametersHelper.getParamByNumber(-107, leakageController.getParameters());
        if (getMode != null) {
            String label = uiParams.get(-107);
            if (label != null) {
                getMode.setTitle(label);
            }
        }

        //reset_alarm
        ControllersParameter resetAlarm = ControllersParametersHelper.getParamByNumber(-109, leakageController.getParameters());
        if (resetAlarm != null) {
            String label = uiParams.get(-109);
            if (label != null) {
                resetAlarm.setTitle(label);
            }
        }

        //get_temp_humid
        ControllersParameter getTempHuimid = ControllersParametersHelper.getParamByNumber(-108, leakageController.getParameters());
        // In this table -108 is get_temp_humid, the number that setSpeechParamsRelayDoor uses for
        // reset_alarms.
        if (getTempHuimid != null) {
            String label = uiParams.get(-108);
            if (label != null) {
                getTempHuimid.setTitle(label);
            }
        }
    }

    /**
     * Channel 2 is renamed from key -3 but gets no voice tag. Only channels 0 and 1 are voiced for
     * this type.
     */
    private static void setUiParametersLeakage101(Controller accessController, Map<Integer, String> uiParams) {
        //устанавливаем названия каналов
        Channel leakageChannel_ch0 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 0);
        String ch0_name = null;
        if (leakageChannel_ch0 != null) {
            ch0_name = uiParams.get(-1);//ключ из интерфейса
            if (ch0_name != null) {
                leakageChannel_ch0.setName(ch0_name);
            }
        }
        Channel leakageChannel_ch1 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 1);
        String ch1_name = null;
        if (leakageChannel_ch1 != null) {
            ch1_name = uiParams.get(-2);//ключ для второго канала дискретности
            if (ch1_name != null) {
                leakageChannel_ch1.setName(ch1_name);
            }
        }
        Channel leakageChannel_ch2 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 2);
        String ch2_name = null;
        if (leakageChannel_ch2 != null) {
            ch2_name = uiParams.get(-3);//ключ для третьего канала дискретности
            if (ch2_name != null) {
                leakageChannel_ch2.setName(ch2_name);
            }
        }

        //пока обрабатываем только наиболее важные каналы
        Map<Integer, String> voiceTags = new HashMap<>();
        // Entry 0 is always added and may be null. Entry 1 is added only when channel 1 exists and
        // key -2 holds a name.
        voiceTags.put(0, uiParams.get(-1));
        if (ch1_name != null) {
            voiceTags.put(1, ch1_name);
        }
        addNewVoiceTagsForChannels(accessController.getIdentifier(), voiceTags);

        // No visibility step follows for this type.
        setSpeechParamsLeakage101(accessController, uiParams);
    }

    /**
     * The smallest leakage table: the speech switch, -98, -99 and -101 to -104. Keys from -105
     * down are not read.
     */
    private static void setSpeechParamsLeakage101(Controller leakageController, Map<Integer, String> uiParams) {
        //speech_enable
        ControllersParameter enableSpeech = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, leakageController.getParameters());
        if (enableSpeech != null) {
            String value = uiParams.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            enableSpeech.setValue((value != null && value.equals("speech_enable") ) ? 1 : 0);
        }

        //volume
        ControllersParameter volume = ControllersParametersHelper.getParamByNumber(-99, leakageController.getParameters());
        if (volume != null) {
            String label = uiParams.get(-99);
            if (label != null) {
                volume.setTitle(label);
            }
        }

        //speech_rate
        ControllersParameter rate = ControllersParametersHelper.getParamByNumber(-98, leakageController.getParameters());
        if (rate != null) {
            String label = uiParams.get(-98);
            if (label != null) {
                rate.setTitle(label);
            }
        }

        //gender
        ControllersParameter gender = ControllersParametersHelper.getParamByNumber(-101, leakageController.getParameters());
        if (gender != null) {
            String label = uiParams.get(-101);
            if (label != null) {
                gender.setTitle(label);
            }
        }

        //служебный голосовой блок
        //sensor_signal
        ControllersParameter sensorSignal = ControllersParametersHelper.getParamByNumber(-102, leakageController.getParameters());
        if (sensorSignal != null) {
            String label = uiParams.get(-102);
            if (label != null) {
                sensorSignal.setTitle(label);
            }
        }

        //call_to
        ControllersParameter callTo = ControllersParametersHelper.getParamByNumber(-103, leakageController.getParameters());
        if (callTo != null) {
            String label = uiParams.get(-103);
            if (label != null) {
                callTo.setTitle(label);
            }
        }

        //get_status
        ControllersParameter getStatus = ControllersParametersHelper.getParamByNumber(-104, leakageController.getParameters());
        if (getStatus != null) {
            String label = uiParams.get(-104);
            if (label != null) {
                getStatus.setTitle(label);
            }
        }

    }

    /**
     * Relay-motion numbering: -105 is get_temp_humid and -106 get_link_mode, unlike the leakage
     * tables. This method sets no channel names or voice tags.
     */
    private static void setSpeechParamsRelayMotion(Controller leakageController, Map<Integer, String> uiParams) {
        //speech_enable
        ControllersParameter enableSpeech = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, leakageController.getParameters());
        if (enableSpeech != null) {
            String value = uiParams.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            enableSpeech.setValue((value != null && value.equals("speech_enable") ) ? 1 : 0);
        }

        //volume
        ControllersParameter volume = ControllersParametersHelper.getParamByNumber(-99, leakageController.getParameters());
        if (volume != null) {
            String label = uiParams.get(-99);
            if (label != null) {
                volume.setTitle(label);
            }
        }

        //speech_rate
        ControllersParameter rate = ControllersParametersHelper.getParamByNumber(-98, leakageController.getParameters());
        if (rate != null) {
            String label = uiParams.get(-98);
            if (label != null) {
                rate.setTitle(label);
            }
        }

        //gender
        ControllersParameter gender = ControllersParametersHelper.getParamByNumber(-101, leakageController.getParameters());
        if (gender != null) {
            String label = uiParams.get(-101);
            if (label != null) {
                gender.setTitle(label);
            }
        }

        //служебный голосовой блок
        //sensor_signal
        ControllersParameter sensorSignal = ControllersParametersHelper.getParamByNumber(-102, leakageController.getParameters());
        if (sensorSignal != null) {
            String label = uiParams.get(-102);
            if (label != null) {
                sensorSignal.setTitle(label);
            }
        }

        //get_temp_humid
        ControllersParameter getTempHuimid = ControllersParametersHelper.getParamByNumber(-105, leakageController.getParameters());
        if (getTempHuimid != null) {
            String label = uiParams.get(-105);
            if (label != null) {
                getTempHuimid.setTitle(label);
            }
        }

        //get_link_mode
        ControllersParameter getLibkMode = ControllersParametersHelper.getParamByNumber(-106, leakageController.getParameters());
        if (getLibkMode != null) {
            String label = uiParams.get(-106);
            if (label != null) {
                getLibkMode.setTitle(label);
            }
        }

    }

    /**
     * Relay-door numbering: call_to is -107 rather than -103, and -108 is reset_alarms. Keys -104
     * to -106 are not read.
     */
    private static void setSpeechParamsRelayDoor(Controller leakageController, Map<Integer, String> uiParams) {
        //speech_enable
        ControllersParameter enableSpeech = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, leakageController.getParameters());
        if (enableSpeech != null) {
            String value = uiParams.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            enableSpeech.setValue((value != null && value.equals("speech_enable") ) ? 1 : 0);
        }

        //volume
        ControllersParameter volume = ControllersParametersHelper.getParamByNumber(-99, leakageController.getParameters());
        if (volume != null) {
            String label = uiParams.get(-99);
            if (label != null) {
                volume.setTitle(label);
            }
        }

        //speech_rate
        ControllersParameter rate = ControllersParametersHelper.getParamByNumber(-98, leakageController.getParameters());
        if (rate != null) {
            String label = uiParams.get(-98);
            if (label != null) {
                rate.setTitle(label);
            }
        }

        //gender
        ControllersParameter gender = ControllersParametersHelper.getParamByNumber(-101, leakageController.getParameters());
        if (gender != null) {
            String label = uiParams.get(-101);
            if (label != null) {
                gender.setTitle(label);
            }
        }

        //служебный голосовой блок
        //sensor_signal
        ControllersParameter sensorSignal = ControllersParametersHelper.getParamByNumber(-102, leakageController.getParameters());
        if (sensorSignal != null) {
            String label = uiParams.get(-102);
            if (label != null) {
                sensorSignal.setTitle(label);
            }
        }

        //call_to
        ControllersParameter callTo = ControllersParametersHelper.getParamByNumber(-107, leakageController.getParameters());
        // call_to reads key -107 in this table. A map built with the leakage numbering would put
        // its get_mode text here.
        if (callTo != null) {
            String label = uiParams.get(-107);
            if (label != null) {
                callTo.setTitle(label);
            }
        }

        //reset_alarms
        ControllersParameter resetAlarms = ControllersParametersHelper.getParamByNumber(-108, leakageController.getParameters());
        if (resetAlarms != null) {
            String label = uiParams.get(-108);
            if (label != null) {
                resetAlarms.setTitle(label);
            }
        }

    }

    // Parameter -100 holds the speech flag; the other negative numbers get their titles from the stored values
    private static void setSpeechParamsRelayWatering(Controller controller, Map<Integer, String> LSParamsValues) {
        // Stays false when the controller has no -100 parameter. In that case the map is not read
        // for -100 and no flag value is written.
        boolean isSpeech = false;

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speechParam != null) {
            // The map is read only after a matching parameter is found. A null map therefore
            // throws NullPointerException only for a controller that carries one of the listed
            // numbers.
            String val = LSParamsValues.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // The match is exact and case-sensitive. "speech_enable" gives 1, while
            // "Speech_Enable", a missing key or a null value all give 0. The flag is always
            // overwritten, so a previously set 1 is cleared rather than kept.
            isSpeech = val != null && val.equals("speech_enable");
            speechParam.setValue(isSpeech ? 1 : 0);
        }

        // Titles follow a different rule from the flag. A missing or null map entry leaves the
        // current title in place instead of clearing it. If the controller has no parameter with
        // this number, the map entry is ignored.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-99);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        // param is reassigned before every null check, so a failed lookup never reuses the
        // parameter found by the step above. The steps do not depend on each other and can be
        // reordered.
        param = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-98);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        // For this type, -109 and -110 follow -102 directly, and numbers -103 to -108 are never
        // copied even if the map contains them.
        param = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-109);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-110);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }

    /**
     * Handles the flag at -100 and titles for -99, -98 and -101 to -104.
     */
    private static void setSpeechParamsRelayCounter(Controller controller, Map<Integer, String> LSParamsValues) {
        boolean isSpeech = false;

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speechParam != null) {
            String val = LSParamsValues.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            isSpeech = val != null && val.equals("speech_enable");
            speechParam.setValue(isSpeech ? 1 : 0);
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-99);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-98);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-103);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-104);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }

    /**
     * Handles the flag at -100 and titles for -99, -98, -101 and -102 only.
     */
    private static void setSpeechParamsRelayOneOut(Controller controller, Map<Integer, String> LSParamsValues) {
        boolean isSpeech = false;

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speechParam != null) {
            String val = LSParamsValues.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            isSpeech = val != null && val.equals("speech_enable");
            speechParam.setValue(isSpeech ? 1 : 0);
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-99);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-98);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }

    /**
     * Covers the same numbers as setSpeechParamsRelayOneOut: the flag at -100 and titles for -99,
     * -98, -101 and -102.
     */
    private static void setSpeechParamsJingvooSMAW713(Controller controller, Map<Integer, String> LSParamsValues) {
        boolean isSpeech = false;

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speechParam != null) {
            String val = LSParamsValues.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            isSpeech = val != null && val.equals("speech_enable");
            speechParam.setValue(isSpeech ? 1 : 0);
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-99);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-98);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }

    /**
     * Only -100, -99 and -98 are handled here for every device. The remaining titles depend on the
     * device check below, so the range copied varies between -101 to -104 and -101 to -110.
     */
    private static void setSpeechParamsRelayOneInOneOut(Controller controller, Map<Integer, String> LSParamsValues) {
        boolean isSpeech = false;

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speechParam != null) {
            String val = LSParamsValues.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            isSpeech = val != null && val.equals("speech_enable");
            speechParam.setValue(isSpeech ? 1 : 0);
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-99);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-98);
            if (_title != null) {
                param.setTitle(_title);
            }
        }

        // Esp01 is tested before SonoffSlampher, so a controller matching both takes the Esp01
        // path. The return stops it from also running the Slampher or Touch branch.
        if (ControllersHelper.isEsp01(controller)){
            setSpeechParamsRelayOneInOneOut_Esp01(controller, LSParamsValues);
            return;
        }

        if (ControllersHelper.isSonoffSlampher(controller)){
            setSpeechParamsRelayOneInOneOut_SonoffSlampher(controller, LSParamsValues);
        } else {
            // This branch catches every controller that is neither Esp01 nor SonoffSlampher, not
            // only SonoffTouch devices. All of them get titles -101 to -104.
            setSpeechParamsRelayOneInOneOut_SonoffTouch(controller, LSParamsValues);
        }
    }
    // ESP-01 ONE IN ONE OUT
    private static void setSpeechParamsRelayOneInOneOut_Esp01(Controller controller, Map<Integer, String> LSParamsValues) {

        // Reached only from setSpeechParamsRelayOneInOneOut after -100, -99 and -98 are set. It
        // copies -101 to -104, the same numbers as the SonoffTouch path.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-103);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-104);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }
    // SONOFF SLAMPHER ONE IN ONE OUT
    private static void setSpeechParamsRelayOneInOneOut_SonoffSlampher(Controller controller, Map<Integer, String> LSParamsValues) {

        // The widest range in this class: titles -101 to -110, ten in all. The flag and the -99
        // and -98 titles are already set by the caller.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-103);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-104);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-105);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-106);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-107);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-108);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-109);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-110);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }
    // SonoffTouch ONE IN ONE OUT
    private static void setSpeechParamsRelayOneInOneOut_SonoffTouch(Controller controller, Map<Integer, String> LSParamsValues) {

        // Also serves as the fallback for any one-in-one-out controller that is neither Esp01 nor
        // SonoffSlampher. It copies -101 to -104 on top of what the caller already set.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-103);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-104);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }

    /**
     * Unlike setSpeechParamsRelayOneInOneOut, there is no per-device split here. Every controller
     * of this type gets the flag at -100 and titles -99, -98 and -101 to -104.
     */
    private static void setSpeechParamsRelayTwoInOneOut(Controller controller, Map<Integer, String> LSParamsValues) {
        boolean isSpeech = false;

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speechParam != null) {
            String val = LSParamsValues.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            isSpeech = val != null && val.equals("speech_enable");
            speechParam.setValue(isSpeech ? 1 : 0);
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-99);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-98);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-103);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-104);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }

    /**
     * Handles the flag at -100 and titles -99, -98 and -101 to -106, six numbers in the -101
     * range.
     */
    private static void setSpeechParamsPzem3_1m(Controller controller, Map<Integer, String> LSParamsValues) {
        boolean isSpeech = false;

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speechParam != null) {
            String val = LSParamsValues.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            isSpeech = val != null && val.equals("speech_enable");
            speechParam.setValue(isSpeech ? 1 : 0);
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-99);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-98);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-103);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-104);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-105);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-106);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }

    /**
     * Same pattern as setSpeechParamsPzem3_1m, extended by two numbers: titles -101 to -108
     * instead of -101 to -106.
     */
    private static void setSpeechParamsPzem3Ch4_1m(Controller controller, Map<Integer, String> LSParamsValues) {
        boolean isSpeech = false;

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speechParam != null) {
            String val = LSParamsValues.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            isSpeech = val != null && val.equals("speech_enable");
            speechParam.setValue(isSpeech ? 1 : 0);
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-99);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-98);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-103);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-104);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-105);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-106);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-107);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-108);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }

    /**
     * Handles the flag at -100 and titles for -99, -98, -101 and -102.
     */
    private static void setSpeechParamsRelaySonoffTempHum(Controller controller, Map<Integer, String> LSParamsValues) {
        boolean isSpeech = false;

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (speechParam != null) {
            String val = LSParamsValues.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            isSpeech = val != null && val.equals("speech_enable");
            speechParam.setValue(isSpeech ? 1 : 0);
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-99);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-98);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-101);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
        param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null) {
            String _title = LSParamsValues.get(-102);
            if (_title != null) {
                param.setTitle(_title);
            }
        }
    }

    /**
     * устанавливает текстовые значения из databaseParameters в параметры speech контроллера
     */
    private static void setSpeechParamsRelaySonoffPower(Controller controller, Map<Integer, String> databaseParameters) {

        //-100 speech_enable - true/false
        ControllersParameter paramSpeech = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        // The map is read only inside this check. A controller without any of these numbers never
        // touches databaseParameters, so a null map fails only when at least one parameter exists.
        // The controller itself must be non-null, because getParameters() is called before any
        // check.
        if (paramSpeech != null ) {
            // The key is autoboxed to Integer. A map filled with another key type, such as Long or
            // String, finds nothing, and the flag then goes to 0.
            String val = databaseParameters.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // Only the exact, case-sensitive text "speech_enable" switches the flag on. A missing
            // key, a stored "true", or any other text gives 0, so the "true/false" in the comment
            // above does not match what is compared.
            boolean enabled = (val != null && val.equals("speech_enable"));
            // Unlike the title blocks below, the flag is written on every call where the parameter
            // exists. A controller whose map lacks -100 is turned off, not left unchanged.
            paramSpeech.setValue(enabled ? 1 : 0);
        }

        // The same local variable is reassigned by a fresh lookup in each block. Nothing carries
        // over from the previous number, which is why every block repeats its own null check.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-99);
            // A missing entry leaves the current title in place rather than clearing it. A title
            // set on an earlier call stays after its key is removed from the map.
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-98);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // The numbers run -100, -99, -98, then -101 to -104. Each block reads only its own key, so
        // reordering the blocks does not change which text lands on which parameter.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-101);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // Same rule as above: the title is overwritten only when the map holds a value for -102.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-102);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-103);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-104);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

    }

    /**
     * устанавливает текстовые значения из databaseParameters в параметры speech контроллера
     */
    private static void setSpeechParamsKS621(Controller controller, Map<Integer, String> databaseParameters) {

        //-100 speech_enable - true/false
        ControllersParameter paramSpeech = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        // This method has the same numbers, order and rules as setSpeechParamsRelaySonoffPower.
        // The flag is on only for the exact text "speech_enable" and is reset to 0 otherwise.
        if (paramSpeech != null ) {
            String val = databaseParameters.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            boolean enabled = (val != null && val.equals("speech_enable"));
            paramSpeech.setValue(enabled ? 1 : 0);
        }


        // Titles for -99, -98 and -101 to -104 follow. Each is changed only when both the
        // parameter and a non-null map value exist.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-99);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-98);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-101);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-102);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-103);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-104);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

    }

    /**
     * устанавливает текстовые значения из databaseParameters в параметры speech контроллера
     */
    private static void setSpeechParamsDE2(Controller controller, Map<Integer, String> databaseParameters) {

        //-100 speech_enable - true/false
        ControllersParameter paramSpeech = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        // Same flag rule as the other methods: the exact text "speech_enable" gives 1, and
        // anything else, including a missing key, gives 0.
        if (paramSpeech != null ) {
            String val = databaseParameters.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            boolean enabled = (val != null && val.equals("speech_enable"));
            paramSpeech.setValue(enabled ? 1 : 0);
        }


        // The title number set matches setSpeechParamsRelaySonoffPower and setSpeechParamsKS621,
        // namely -99, -98 and -101 to -104.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-99);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-98);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-101);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-102);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-103);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-104);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

    }

    /**
     * устанавливает текстовые значения из databaseParameters в параметры speech контроллера
     */
    private static void setSpeechParamsSP10(Controller controller, Map<Integer, String> databaseParameters) {

        //-100 speech_enable - true/false
        ControllersParameter paramSpeech = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        // The flag is overwritten on every call while the parameter exists. Only the exact text
        // "speech_enable" gives 1.
        if (paramSpeech != null ) {
            String val = databaseParameters.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            boolean enabled = (val != null && val.equals("speech_enable"));
            paramSpeech.setValue(enabled ? 1 : 0);
        }


        // The title number set matches the preceding methods. A null map value leaves the old
        // title.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-99);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-98);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-101);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-102);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-103);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-104);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

    }

    /**
     * устанавливает текстовые значения из databaseParameters в параметры speech контроллера
     */
    private static void setSpeechParamsPower100(Controller controller, Map<Integer, String> databaseParameters) {

        //-100 speech_enable - true/false
        ControllersParameter paramSpeech = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        // Same flag rule. A controller lacking parameter -100 keeps whatever value it had.
        if (paramSpeech != null ) {
            String val = databaseParameters.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            boolean enabled = (val != null && val.equals("speech_enable"));
            paramSpeech.setValue(enabled ? 1 : 0);
        }


        // Same six title numbers as the methods above, with no extra ones.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-99);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-98);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-101);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-102);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-103);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-104);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

    }

    /**
     * устанавливает текстовые значения из databaseParameters в параметры speech контроллера
     */
    private static void setSpeechParamsMeterDds238_4w(Controller controller, Map<Integer, String> databaseParameters) {

        //-100 speech_enable - true/false
        ControllersParameter paramSpeech = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        // Same flag rule as every other method in this class.
        if (paramSpeech != null ) {
            String val = databaseParameters.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            boolean enabled = (val != null && val.equals("speech_enable"));
            paramSpeech.setValue(enabled ? 1 : 0);
        }


        // Same six title numbers, with missing entries ignored.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-99);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-98);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-101);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-102);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-103);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-104);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

    }

    /**
     * устанавливает текстовые значения из databaseParameters в параметры speech контроллера
     */
    private static void setSpeechParamsRgbDimmer(Controller controller, Map<Integer, String> databaseParameters) {

        //-100 speech_enable - true/false
        ControllersParameter paramSpeech = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        // Same flag rule. The titles that follow cover -99, -98 and -101 to -109, a wider range
        // than the methods above.
        if (paramSpeech != null ) {
            String val = databaseParameters.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            boolean enabled = (val != null && val.equals("speech_enable"));
            paramSpeech.setValue(enabled ? 1 : 0);
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-99);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-98);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-101);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-102);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // Here -107 is handled right after -102 and before -103. Since each block reads only its
        // own key, the order has no effect on the result.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-107);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-103);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-104);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // -108 comes after -104 and before -105 here. Each number is still applied independently
        // of the others.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-108);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // A title is replaced only when the map has a non-null value for -105. Otherwise the
        // current title stays.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-105);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-106);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // -109 is the highest number this method reads. Keys -110 to -112 in the map are ignored
        // here.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-109);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

    }

    /**
     * устанавливает текстовые значения из databaseParameters в параметры speech контроллера
     */
    private static void setSpeechParamsRgbDimmer4(Controller controller, Map<Integer, String> databaseParameters) {

        //-100 speech_enable - true/false
        ControllersParameter paramSpeech = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        // Same flag rule. The titles below cover -99, -98 and -101 to -112, the widest set in this
        // class.
        if (paramSpeech != null ) {
            String val = databaseParameters.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            boolean enabled = (val != null && val.equals("speech_enable"));
            paramSpeech.setValue(enabled ? 1 : 0);
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-99);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-98);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-101);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-102);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // In this method -109 is handled after -102, while setSpeechParamsRgbDimmer handles it
        // last. Only the key matters, not its position in the sequence.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-109);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-103);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-104);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // -110 is read only by this method. For any other controller type, a -110 entry in the map
        // has no effect.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-110);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-105);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-106);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // -111 is read only here. A null value leaves the existing title.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-111);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // -107 and -108 come late in this method but early in setSpeechParamsRgbDimmer. The same
        // key still maps to the same parameter number.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-107);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        paramSpeech = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-108);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }

        // -112 is the last and lowest number this class reads. A missing parameter or a null value
        // leaves the title unchanged.
        paramSpeech = ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());
        if (paramSpeech != null ) {
            String val = databaseParameters.get(-112);
            if (val != null) {
                paramSpeech.setTitle(val);
            }
        }
    }

    /**
     * Applies voice-control settings for the five-channel H801 dimmer. Key -100 is the on/off flag
     * and the other keys are titles. A title is replaced only when its key is present, and a
     * parameter the controller lacks is skipped.
     */
    private static void setSpeechParamsH801Dimmer5(Controller controller, Map<Integer, String> params) {

        //включение голосового управления
        ControllersParameter param_0 = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (param_0 != null){
            String value = params.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // Only the exact string "speech_enable" turns voice control on. A missing key or any
            // other text writes 0, so each call also switches it off unless the flag is sent
            // again.
            param_0.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        //заголовки голосовых параметров
        ControllersParameter param_1 = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param_1 != null){
            String title = params.get(-99);
            if (title != null) {
                param_1.setTitle(title);
            }
        }
        ControllersParameter param_2 = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param_2 != null){
            String title = params.get(-98);
            if (title != null) {
                param_2.setTitle(title);
            }
        }
        ControllersParameter param_3 = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param_3 != null){
            String title = params.get(-101);
            if (title != null) {
                param_3.setTitle(title);
            }
        }
        ControllersParameter param_4 = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param_4 != null){
            String title = params.get(-102);
            if (title != null) {
                param_4.setTitle(title);
            }
        }
        ControllersParameter param_5 = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if (param_5 != null){
            String title = params.get(-110);
            if (title != null) {
                param_5.setTitle(title);
            }
        }
        ControllersParameter param_6 = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (param_6 != null){
            String title = params.get(-103);
            if (title != null) {
                param_6.setTitle(title);
            }
        }
        ControllersParameter param_7 = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (param_7 != null){
            String title = params.get(-104);
            if (title != null) {
                param_7.setTitle(title);
            }
        }
        ControllersParameter param_8 = ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());
        if (param_8 != null){
            String title = params.get(-111);
            if (title != null) {
                param_8.setTitle(title);
            }
        }
        ControllersParameter param_9 = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (param_9 != null){
            String title = params.get(-105);
            if (title != null) {
                param_9.setTitle(title);
            }
        }
        ControllersParameter param_10 = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (param_10 != null){
            String title = params.get(-106);
            if (title != null) {
                param_10.setTitle(title);
            }
        }
        ControllersParameter param_11 = ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());
        if (param_11 != null){
            String title = params.get(-112);
            if (title != null) {
                param_11.setTitle(title);
            }
        }
        ControllersParameter param_12 = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (param_12 != null){
            String title = params.get(-107);
            if (title != null) {
                param_12.setTitle(title);
            }
        }
        ControllersParameter param_13 = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (param_13 != null){
            String title = params.get(-108);
            if (title != null) {
                param_13.setTitle(title);
            }
        }
        ControllersParameter param_14 = ControllersParametersHelper.getParamByNumber(-113, controller.getParameters());
        if (param_14 != null){
            String title = params.get(-113);
            if (title != null) {
                param_14.setTitle(title);
            }
        }
        ControllersParameter param_15 = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (param_15 != null){
            String title = params.get(-108);
            if (title != null) {
                param_15.setTitle(title);
            }
        }
        ControllersParameter param_16 = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if (param_16 != null){
            String title = params.get(-109);
            if (title != null) {
                param_16.setTitle(title);
            }
        }
        ControllersParameter param_17 = ControllersParametersHelper.getParamByNumber(-114, controller.getParameters());
        if (param_17 != null){
            String title = params.get(-114);
            if (title != null) {
                param_17.setTitle(title);
            }
        }
    }

    /**
     * Voice-control settings for single-channel dimmers. Same rules as the H801 variant, but with
     * fewer title keys (-99, -98 and -101 to -105).
     */
    private static void setSpeechParamsDimmer(Controller controller, Map<Integer, String> params) {

        //включение голосового управления
        ControllersParameter param_0 = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters());
        if (param_0 != null){
            String value = params.get(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS);
            // Same rule as the H801 setter: anything but "speech_enable", including a missing key,
            // writes 0.
            param_0.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        //заголовки голосовых параметров
        ControllersParameter param_1 = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param_1 != null){
            String title = params.get(-99);
            if (title != null) {
                param_1.setTitle(title);
            }
        }
        ControllersParameter param_2 = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param_2 != null){
            String title = params.get(-98);
            if (title != null) {
                param_2.setTitle(title);
            }
        }
        ControllersParameter param_3 = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param_3 != null){
            String title = params.get(-101);
            if (title != null) {
                param_3.setTitle(title);
            }
        }
        ControllersParameter param_4 = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param_4 != null){
            String title = params.get(-102);
            if (title != null) {
                param_4.setTitle(title);
            }
        }
        ControllersParameter param_5 = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (param_5 != null){
            String title = params.get(-103);
            if (title != null) {
                param_5.setTitle(title);
            }
        }
        ControllersParameter param_6 = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (param_6 != null){
            String title = params.get(-104);
            if (title != null) {
                param_6.setTitle(title);
            }
        }
        ControllersParameter param_7 = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (param_7 != null){
            String title = params.get(-105);
            if (title != null) {
                param_7.setTitle(title);
            }
        }
    }

    /**
     * Single-channel dimmer layout: -2 is the name of channel 0 and its voice tag, and -1 is the
     * display color, which applies only to the RGB types listed in the color setter.
     */
    private static void setUiParametersDimmer(Controller controller, Map<Integer, String> params) {

        //канал
        Channel ch_0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch_0 != null){
            if (params.get(-2) != null) {
                ch_0.setName(params.get(-2));
            }
        }

        //параметры
        //отображаемый цвет для канала 0
        setDisplayColorForRgbChannelInParameters(controller, -1, params);

        //теги для распознавания голосом
        Map<Integer, String> newParams = new HashMap<>();
        // Unlike the RGB setters, tag 0 is added even when -2 is absent, so the map passed on can
        // carry a null text for channel 0.
        newParams.put(0, params.get(-2));
        addNewVoiceTagsForChannels(controller.getIdentifier(), newParams);

        setSpeechParamsDimmer(controller, params);
    }

    /**
     * Same layout as the plain dimmer, plus a second channel whose name is fixed rather than taken
     * from params.
     */
    private static void setUiParametersRelayMotionDimmer(Controller controller, Map<Integer, String> params) {

        //канал
        Channel ch_0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch_0 != null){
            if (params.get(-2) != null) {
                ch_0.setName(params.get(-2));
            }
        }
        Channel ch_1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch_1 != null){
            // Channel 1 always gets the fixed localized name from resources, whatever params
            // holds. Any name set elsewhere is replaced on every call.
            ch_1.setName(AppCore.getContext().getString(R.string.controllers_channel_in_motion));
        }

        //параметры
        //отображаемый цвет для канала 0
        setDisplayColorForRgbChannelInParameters(controller, -1, params);

        //теги для распознавания голосом
        Map<Integer, String> newParams = new HashMap<>();
        newParams.put(0, params.get(-2));
        addNewVoiceTagsForChannels(controller.getIdentifier(), newParams);

        setSpeechParamsDimmer(controller, params);
    }

    /**
     * Three-channel RGB layout: -5, -6 and -7 name channels 0 to 2 and become their voice tags. -8
     * to -10 are the display colors and -11 to -13 the visibility keys.
     */
    private static void setUiParametersRgbDimmer(Controller controller, Map<Integer, String> params) {

        //управление видимостью каналов
        setVisibilityOfChannelsRgbDimmer(controller, params);

        //каналы
        Channel ch_0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch_0 != null){
            if (params.get(-5) != null) {
                ch_0.setName(params.get(-5));
            }
        }
        Channel ch_1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch_1 != null){
            if (params.get(-6) != null) {
                ch_1.setName(params.get(-6));
            }
        }
        Channel ch_2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (ch_2 != null){
            if (params.get(-7) != null) {
                ch_2.setName(params.get(-7));
            }
        }

        //параметры
        //отображаемые цвета каналов
        setDisplayColorForRgbChannelInParameters(controller, -8, params);
        setDisplayColorForRgbChannelInParameters(controller, -9, params);
        setDisplayColorForRgbChannelInParameters(controller, -10, params);

        //теги для распознавания голосом
        Map<Integer, String> newParams = new HashMap<>();
        // Only names that are present become tags, so a channel without a name in params gets no
        // tag entry at all.
        if (params.get(-5) != null) {
            newParams.put(0, params.get(-5));
        }
        if (params.get(-6) != null) {
            newParams.put(1, params.get(-6));
        }
        if (params.get(-7) != null) {
            newParams.put(2, params.get(-7));
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), newParams);

        setSpeechParamsRgbDimmer(controller, params);
    }

    /**
     * Four-channel layout shifted by one from the three-channel one: -6 to -9 name channels 0 to 3
     * (for example -6 goes to channel 0 and to tag 0). -10 to -13 are colors and -14 to -17
     * visibility.
     */
    private static void setUiParametersRgbDimmer4(Controller controller, Map<Integer, String> params) {

        //управление видимостью каналов
        setVisibilityOfChannelsRgbDimmer4(controller, params);

        //каналы
        Channel ch_0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch_0 != null){
            if (params.get(-6) != null) {
                ch_0.setName(params.get(-6));
            }
        }
        Channel ch_1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch_1 != null){
            if (params.get(-7) != null) {
                ch_1.setName(params.get(-7));
            }
        }
        Channel ch_2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (ch_2 != null){
            if (params.get(-8) != null) {
                ch_2.setName(params.get(-8));
            }
        }
        Channel ch_3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (ch_3 != null){
            if (params.get(-9) != null) {
                ch_3.setName(params.get(-9));
            }
        }

        //параметры
        //отображаемые цвета каналов
        setDisplayColorForRgbChannelInParameters(controller, -10, params);
        setDisplayColorForRgbChannelInParameters(controller, -11, params);
        setDisplayColorForRgbChannelInParameters(controller, -12, params);
        setDisplayColorForRgbChannelInParameters(controller, -13, params);

        //теги для распознавания голосом
        Map<Integer, String> newParams = new HashMap<>();
        if (params.get(-6) != null) {
            newParams.put(0, params.get(-6));
        }
        if (params.get(-7) != null) {
            newParams.put(1, params.get(-7));
        }
        if (params.get(-8) != null) {
            newParams.put(2, params.get(-8));
        }
        if (params.get(-9) != null) {
            newParams.put(3, params.get(-9));
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), newParams);
        setSpeechParamsRgbDimmer4(controller, params);
    }

    /**
     * One visibility key per channel, placed right after the four color keys -10 to -13.
     */
    private static void setVisibilityOfChannelsRgbDimmer4(Controller controller, Map<Integer, String> params) {
        setVisibilityOfChannel(controller.getParameters(), params, -14);
        setVisibilityOfChannel(controller.getParameters(), params, -15);
        setVisibilityOfChannel(controller.getParameters(), params, -16);
        setVisibilityOfChannel(controller.getParameters(), params, -17);
    }

    /**
     * Uses exactly the same key layout and speech setter as the four-channel RGB dimmer.
     */
    private static void setUiParametersDownLight_FK_DL101_RGBW(Controller controller, Map<Integer, String> params) {

        //управление видимостью каналов
        setVisibilityOfChannelsDownLight_FK_DL101_RGBW(controller, params);

        //каналы
        Channel ch_0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch_0 != null){
            if (params.get(-6) != null) {
                ch_0.setName(params.get(-6));
            }
        }
        Channel ch_1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch_1 != null){
            if (params.get(-7) != null) {
                ch_1.setName(params.get(-7));
            }
        }
        Channel ch_2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (ch_2 != null){
            if (params.get(-8) != null) {
                ch_2.setName(params.get(-8));
            }
        }
        Channel ch_3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (ch_3 != null){
            if (params.get(-9) != null) {
                ch_3.setName(params.get(-9));
            }
        }

        //параметры
        //отображаемые цвета каналов
        setDisplayColorForRgbChannelInParameters(controller, -10, params);
        setDisplayColorForRgbChannelInParameters(controller, -11, params);
        setDisplayColorForRgbChannelInParameters(controller, -12, params);
        setDisplayColorForRgbChannelInParameters(controller, -13, params);

        //теги для распознавания голосом
        Map<Integer, String> newParams = new HashMap<>();
        if (params.get(-6) != null) {
            newParams.put(0, params.get(-6));
        }
        if (params.get(-7) != null) {
            newParams.put(1, params.get(-7));
        }
        if (params.get(-8) != null) {
            newParams.put(2, params.get(-8));
        }
        if (params.get(-9) != null) {
            newParams.put(3, params.get(-9));
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), newParams);
        setSpeechParamsRgbDimmer4(controller, params);
    }

    /**
     * Same four visibility keys as the four-channel RGB dimmer, since the two layouts match.
     */
    private static void setVisibilityOfChannelsDownLight_FK_DL101_RGBW(Controller controller, Map<Integer, String> params) {
        setVisibilityOfChannel(controller.getParameters(), params, -14);
        setVisibilityOfChannel(controller.getParameters(), params, -15);
        setVisibilityOfChannel(controller.getParameters(), params, -16);
        setVisibilityOfChannel(controller.getParameters(), params, -17);
    }

    /**
     * Five-channel layout: -6 to -10 name channels 0 to 4, -11 to -15 are colors and -16 to -20
     * visibility. The speech keys start at -98, so they never overlap these.
     */
    private static void setUiParametersH801Dimmer5(Controller controller, Map<Integer, String> params) {

        //управление видимостью каналов
        setVisibilityOfChannelsH801Dimmer5(controller, params);

        //каналы
        Channel ch_0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch_0 != null){
            if (params.get(-6) != null) {
                ch_0.setName(params.get(-6));
            }
        }
        Channel ch_1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch_1 != null){
            if (params.get(-7) != null) {
                ch_1.setName(params.get(-7));
            }
        }
        Channel ch_2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (ch_2 != null){
            if (params.get(-8) != null) {
                ch_2.setName(params.get(-8));
            }
        }
        Channel ch_3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (ch_3 != null){
            if (params.get(-9) != null) {
                ch_3.setName(params.get(-9));
            }
        }
        Channel ch_4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (ch_4 != null){
            if (params.get(-10) != null) {
                ch_4.setName(params.get(-10));
            }
        }

        //параметры
        //отображаемые цвета каналов
        setDisplayColorForRgbChannelInParameters(controller, -11, params);
        setDisplayColorForRgbChannelInParameters(controller, -12, params);
        setDisplayColorForRgbChannelInParameters(controller, -13, params);
        setDisplayColorForRgbChannelInParameters(controller, -14, params);
        setDisplayColorForRgbChannelInParameters(controller, -15, params);

        //теги для распознавания голосом
        Map<Integer, String> newParams = new HashMap<>();
        if (params.get(-6) != null) {
            newParams.put(0, params.get(-6));
        }
        if (params.get(-7) != null) {
            newParams.put(1, params.get(-7));
        }
        if (params.get(-8) != null) {
            newParams.put(2, params.get(-8));
        }
        if (params.get(-9) != null) {
            newParams.put(3, params.get(-9));
        }
        if (params.get(-10) != null) {
            newParams.put(4, params.get(-10));
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), newParams);
        setSpeechParamsH801Dimmer5(controller, params);
    }

    /**
     * Five visibility keys, one per channel, following the color keys -11 to -15.
     */
    private static void setVisibilityOfChannelsH801Dimmer5(Controller controller, Map<Integer, String> params) {
        setVisibilityOfChannel(controller.getParameters(), params, -16);
        setVisibilityOfChannel(controller.getParameters(), params, -17);
        setVisibilityOfChannel(controller.getParameters(), params, -18);
        setVisibilityOfChannel(controller.getParameters(), params, -19);
        setVisibilityOfChannel(controller.getParameters(), params, -20);
    }

    /**
     * Three visibility keys, one per channel, following the color keys -8 to -10.
     */
    private static void setVisibilityOfChannelsRgbDimmer(Controller controller, Map<Integer, String> params) {
        setVisibilityOfChannel(controller.getParameters(), params, -11);
        setVisibilityOfChannel(controller.getParameters(), params, -12);
        setVisibilityOfChannel(controller.getParameters(), params, -13);
    }

    /**
     * Keys of newTexts are zero-based channel numbers, and the values are the channel names to use
     * as voice tags.
     */
    private static void addNewVoiceTagsForChannels(ControllerIdentifier identifier,
                                                   Map<Integer, String> newTexts){
        VoiceData.addNewVoiceTagsForChannels(identifier, newTexts);
    }

    /**
     * Works only for the controller types checked below; for every other type the color keys are
     * ignored. The same number is both the key in params and the number of the parameter that gets
     * the value.
     */
    private static void setDisplayColorForRgbChannelInParameters(Controller controller,
                                                                 int channelNumb,
                                                                 Map<Integer, String> params){

        //эта настройка должны быть только для контроллеров с rgb лентой

        if (ControllersHelper.isRgbDimmer4(controller)){
        } else {
            if (ControllersHelper.isRgbDimmer130(controller)){
            } else {
                if (ControllersHelper.isDownLightFKDL101RGBW(controller)){
                } else {
                    if (ControllersHelper.isH801Dimmer5(controller)){
                    } else {
                        if (ControllersHelper.isSonoffB1(controller)){
                        } else {
                            if (ControllersHelper.isDownLightFKDL101RGBWC(controller)){
                            } else {
                                if (controller.getType() == ControllerType.RelaySonoffLed) {
                                } else {
                                    // Every listed type reaches the parsing below through an empty
                                    // branch; any other type leaves here without touching the
                                    // parameters.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }

        String colorString = ControllersHelper.getParamValueByNumb(channelNumb, params);

        int color = 0;
        // The color must be a decimal integer string: "123" gives 123, while "ff0000" or a missing
        // key makes parseInt throw. The exception is logged and the parameter keeps its old value.
        try {
            color = Integer.parseInt(colorString);
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("ControllersHelperUiParams setDisplayColorForRgbChannelInParameters() Exception = " + e);
            return;
        }
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(channelNumb, controller.getParameters());

        if (param == null){
            return;
        }
        // Reached only when parsing succeeded and the controller actually has a parameter with
        // this number.
        param.setValue(color);
    }

    /**
     * Unlike the color setter, this one always writes a value. A missing key and an unparseable
     * string both end as 0, so the old value is overwritten either way.
     */
    private static void setParamValue_DisplayMode(ControllersParameter param, Map<Integer, String> params){

        if (param == null) {
            return;
        }

        String stringValue = params.get(param.getNumber());

        if (stringValue == null){
            stringValue = String.valueOf(0);
        }

        int value = 0;
        try {
            // On failure value stays 0 and is still written below; only the log shows the bad
            // input.
            value = Integer.parseInt(stringValue);
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("ControllersHelperUiParams setParamValue_DisplayMode() Exception = " + e);
        }
        param.setValue(value);
    }

    private static void setVisibilityOfChannelsBarrier100(Controller controller, Map<Integer, String> params) {
    }

    private static void setVisibilityOfChannelsBarrier120(Controller controller, Map<Integer, String> params) {
    }

    private static void setVisibilityOfChannelsGateway100(Controller controller, Map<Integer, String> params) {
    }

    private static void setVisibilityOfChannelsGateway110(Controller controller, Map<Integer, String> params) {
    }

    private static void setVisibilityOfChannelsGateway120(Controller controller, Map<Integer, String> params) {
    }

    private static void setVisibilityOfChannelsGateway140(Controller controller, Map<Integer, String> params) {
    }
}
