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


}
