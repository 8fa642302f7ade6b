package com.mivolin.core_1msmartphone.model.controllers;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSequenceHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.UndefinedRfIrControllerHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.help_info_modes.HelpInfoModesFactory;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.ResourceUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Static helpers that find the per-type ControllerHelperBase and hand work to it. Most of them
 * return a neutral default, such as false, -1, an empty map or the input, when the controller or
 * its type is null.
 */
public class ControllersHelper {

    public static StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(Controller controller,
                                                                                  StatisticsParsedData statisticsParsedData) {
        // With no controller or type, the data is returned unchanged.
        if (controller == null || controller.getType() == null) return statisticsParsedData;

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        return helper.convertStatisticsChannelsValuesIfNecessary(statisticsParsedData);
    }

    public static boolean isControllerNotActivatedByMac(String mac) {
        // Only this exact all-zero MAC string means not activated. A null mac throws.
        return mac.equals("00:00:00:00:00:00");
    }


    public static boolean isInChannel(Controller controller, int numInController) {
        if (controller == null ||
                controller.getType() == null) return false;

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());

        // Channels of the type helper are checked first. After that, channels of energy monitor
        // blocks also count as inputs, and null helpers in that list are skipped.
        boolean result = helper.isInChannel(controller.getChannels(), numInController);
        if (result) {
            return true;
        }

        ArrayList<EnergyMonitorHelper> helpersEnergyMonitor = helper.getEnergyMonitorHelpers();
        for (EnergyMonitorHelper energyMonitorHelper : helpersEnergyMonitor) {
            if (energyMonitorHelper != null && energyMonitorHelper.isChannelOfEnergyMonitor(numInController)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOutChannel(Controller controller, int numInController) {
        if (controller == null || controller.getType() == null) return false;
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        return helper.isOutChannel(controller.getChannels(), numInController);
    }

    public static Controller getControllerByChannelId(String systemId, int channelId, Collection<Controller> controllers) {
        Collection<Controller> controllersOfSystem = getControllersOfSystemBySystemKey(controllers, systemId);
        return getControllerByChannelId(controllersOfSystem, channelId);
    }


    public static ControllerIdentifier getIdentifierByIdInDb(int idInDb, Collection<Controller> controllers) {
        // -2 and -1 are checked before any lookup. An id found in no controller also gives the
        // undefined identifier, not null.
        if (idInDb == -2) return ControllerIdentifierUtils.createUndefined();

        if (idInDb == -1) return ControllerIdentifierUtils.createBroadcast();

        Controller controller = getControllerByIdInDb(controllers, idInDb);
        if (controller == null) {
            return ControllerIdentifierUtils.createUndefined();
        }

        return controller.getIdentifier();
    }

    //результат маппим по универсальному ключу, чтобы не зависеть от IdInDb контроллера
    public static LinkedHashMap<String, String> getAliasesByKeysOfAllControllersOfSystem(String systemKey,
                                                                                         Collection<Controller> controllersAll) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for (Controller controller : controllersAll) {
            if (controller.getSystemKey().equals(systemKey)) {
                // The key leaves out mode and MAC. Two controllers with the same key keep one
                // entry: the later alias wins, and the entry stays at the position of the first.
                result.put(UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controller.getIdentifier()),
                        controller.getAlias());
            }
        }
        return result;
    }

    public static LinkedHashMap<ControllerIdentifier, String> getAliasesByIdentifiersOfAllControllersOfSystem(String systemKey,
                                                                                                              Collection<Controller> controllersAll) {
        LinkedHashMap<ControllerIdentifier, String> result = new LinkedHashMap<>();
        for (Controller controller : controllersAll) {
            if (controller.getSystemKey().equals(systemKey)) {
                // A repeated identifier keeps the alias of the later controller.
                result.put(controller.getIdentifier(), controller.getAlias());
            }
        }
        return result;
    }

    public static ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers(Controller controller) {
        // Returns null here, not an empty list, when the controller or its type is missing.
        if (controller == null || controller.getType() == null) return null;
        return ControllersHelpersFactory.getHelper(controller.getType()).getEnergyMonitorHelpers();
    }

    public static HelpInfo getHelpInfoOfMode(Controller controller, int mode) {

        if (controller == null || controller.getType() == null) {
            return HelpInfo.createEmpty();
        }
        return HelpInfoModesFactory.createHelpInfo(controller.getType(), mode);
    }

    public static HelpInfo getHelpInfoOfChannel(Controller controller, int numberOfChannel) {

        if (controller == null || controller.getType() == null) {
            return HelpInfo.createEmpty();
        }

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        return helper.getHelpInfoOfChannel(numberOfChannel, controller.getChannels(), controller.getParameters());
    }

    public static boolean isControllerOfSystem(String systemKey, ControllerIdentifier controllerIdentifier) {
        // Null key or null identifier is never a match.
        return systemKey != null && controllerIdentifier != null
                && controllerIdentifier.systemKey.equals(systemKey);
    }

    //Возвращает ip контроллеров в домашней сети, если они,
    //конечно, не 0.0.0.0
    static LinkedHashSet<byte[]> getIpsOfControllersInHomeNetwork(Collection<Controller> controllers) {
        // Byte arrays in a set compare by identity, not content. Two controllers with the same
        // address therefore each add an entry. The zero check below uses Arrays.equals, so it
        // compares content.
        LinkedHashSet<byte[]> result = new LinkedHashSet<>();
        byte[] empty = {0, 0, 0, 0};

        for (Controller curController : controllers) {
            // An address that fails to parse is logged and that controller is skipped. The loop
            // goes on with the rest.
            try {
                byte[] ip = Converter.getIpByteArrayFromString(curController.getIpInMasterNetwork());
                if (!Arrays.equals(ip, empty)) {
                    result.add(ip);
                }
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("ControllersHelper getIpsOfControllersInHomeNetwork() " +
                        "curController.getIpInMasterNetwork() = " + curController.getIpInMasterNetwork() +
                        ", Exception = " + e);
            }
        }

        return result;
    }

    static boolean updateChannelsNamesByParams(Controller controller, Map<Integer, Integer> hardwareParams) {
        if (controller == null || controller.getType() == null) return false;

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        return controllerHelper.updateChannelsNamesByParams(controller.getChannels(), hardwareParams);
    }

    public static GsmHelper getGsmHelper(ControllerType controllerType) {
        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controllerType);
        return controllerHelper.getGsmHelper();
    }

    public static ChannelAllowableValue getAllowedValueOfChannelByPosition(Controller controller, int channelNumber, int value) {
        if (controller == null) return null;
        // A channel with no allowable values gives null, as does a null controller.
        ArrayList<ChannelAllowableValue> channel = controller.getAllowableValuesOfChannels_Str().get(channelNumber);
        if (channel == null) return null;
        return getAllowedValueByPosition(channel, value);
    }

    private static ChannelAllowableValue getAllowedValueByPosition(ArrayList<ChannelAllowableValue> values, int valueToCompare) {
        for (ChannelAllowableValue value : values) {
            // The first value with this position wins, and no match gives null.
            if (value.position == valueToCompare) {
                return value;
            }
        }
        return null;
    }

    public static LinkedHashMap<Integer, String> getDefaultTagsOfAvailableValuesByChannelsNumbers(Controller controller) {
        if (controller == null || controller.getType() == null) return new LinkedHashMap<>();

        LinkedHashMap<Integer, String> result = new LinkedHashMap<>();
        // Only GSM tags feed the result for now. The new map lets callers change it without
        // touching the helper's map.
        result.putAll(getDefaultTagsOfAvailableValuesByChannelsNumbers_Gsm(controller));

        return result;
    }

    private static LinkedHashMap<Integer, String> getDefaultTagsOfAvailableValuesByChannelsNumbers_Gsm(Controller controller) {
        if (controller == null || controller.getType() == null) return new LinkedHashMap<>();
        GsmHelper gsmHelper = getGsmHelper(controller.getType());
        if (gsmHelper == null) return new LinkedHashMap<>();
        return gsmHelper.getDefaultTagsOfAvailableValuesByChannelsNumbers();
    }

    public static boolean needAddParamForClause(Controller controller, int channelNumber) {
        return isChannelSms(controller, channelNumber);
    }

    private static boolean isChannelSms(Controller controller, int channelNumber) {
        // The controller must be non-null. Types without a GSM helper have no SMS channel.
        GsmHelper gsmHelper = getGsmHelper(controller.getType());
        return gsmHelper != null && gsmHelper.isSmsChannel(channelNumber);
    }

    public static LinkedHashMap<String, Integer> getVariantsOfAddParam(Controller controller, int channelNumber) {
        GsmHelper gsmHelper = getGsmHelper(controller.getType());
        // Types without a GSM helper get an empty map, and below an empty title.
        if (gsmHelper == null) return new LinkedHashMap<>();
        return gsmHelper.getVariantsOfAddParam(
                controller.getAllowableValuesOfChannels_Str(),
                channelNumber);
    }

    public static String getTitleOfAddParamForClause(Controller controller, int channelNumber) {
        GsmHelper gsmHelper = getGsmHelper(controller.getType());
        if (gsmHelper == null) return "";
        return gsmHelper.getTitleOfAddParamForClause(channelNumber);
    }

    public static int getChannelNumberOfAddParam(Controller controller, int typeOfClause) {
        // -1 means no channel, for a missing controller, type or GSM helper.
        if (controller == null || controller.getType() == null) return -1;
        GsmHelper gsmHelper = getGsmHelper(controller.getType());
        if (gsmHelper == null) return -1;
        return gsmHelper.getChannelNumberOfAddParam(typeOfClause);
    }

    public static boolean isChannelIndependent(Controller controller, int numberOfChannel) {
        if (controller == null || controller.getType() == null) return false;

        // Parameter number 0 holds the mode bits passed to the type helper. Without it the channel
        // counts as not independent.
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(
                0,
                controller.getParameters()
        );

        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper " +
                    "isValueOfOutChannelWithDailyAverage() RETURN, paramMode == NULL");
            return false;
        }

        int params = paramMode.getValue();

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        return controllerHelper.isChannelIndependent(params, numberOfChannel);
    }

    public static ControllersParameter getParamDisplayMode(Controller controller) {
        if (controller == null || controller.getType() == null) return null;
        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        return controllerHelper.getParamDisplayMode(controller.getParameters());
    }

    //возвращает номер канала, значение которого зависит от значений всех остальных каналов
    public static int getNumberOfChannelOfVirtualChannels(ControllerType controllerType) {
        // -1 means no such channel for a null type.
        if (controllerType == null) return -1;
        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controllerType);
        return controllerHelper.getNumberOfComplexVirtualChannel();
    }

    public static boolean needGetStateOfControllerChannelByCommandName(Controller controller) {

        // Leakage types never query channel state by command name. Every other type does.
        if (isLeakage(controller)) {
            return false;
        }

        if (isLeakage100(controller)) {
            return false;
        }

        return true;
    }

    static String getTextForNotifyUserParamsChangedIfNecessary(Controller controller,
                                                               Map<Integer, Integer> hardwareParams) {
        // The controller must be non-null. Its own helper is used here, not one looked up by type.
        String result = controller.getHelper().getTextForNotifyUserParamsChangedIfNecessary(
                controller.getParameters(),
                hardwareParams,
                controller.getChannels());
        return result;
    }

    public static int convertChannelValueFromFromPackedScnarioToUnpacked(Controller controller,
                                                                         int numOfChannel, String channelValuesInPackedScenario, int numOfValue) {

        // Parameter 0 is the mode. Without it the value number is returned unchanged.
        ControllersParameter paramMode = controller.getParam(0);
        if (paramMode == null) {
            return numOfValue;
        }
        int hardwareParamsRaw = paramMode.getValue();

        return controller.getHelper().convertChannelValueFromFromPackedScenarioToUnpacked(
                hardwareParamsRaw,
                numOfChannel,
                channelValuesInPackedScenario,
                numOfValue);
    }

    public static ArrayList<String> getAliasesOfContorllers(Collection<Controller> controllers) {
        if (controllers == null) return new ArrayList<>();

        ArrayList<String> result = new ArrayList<>();
        for (Controller controller : controllers) {
            // Null controllers and null aliases are skipped, so the list can be shorter than the
            // input.
            if (controller != null && controller.getAlias() != null) {
                result.add(controller.getAlias());
            }
        }
        return result;
    }


    public static LinkedHashMap<ControllerIdentifier, String> getAliasesOfContorllersByIdentifiers(Collection<Controller> controllers) {
        if (controllers == null) return new LinkedHashMap<>();

        LinkedHashMap<ControllerIdentifier, String> result = new LinkedHashMap<>();
        for (Controller controller : controllers) {
            // Entries are kept only for non-null controllers with an alias. A repeated identifier
            // keeps its latest alias.
            if (controller != null && controller.getAlias() != null) {
                result.put(controller.getIdentifier(), controller.getAlias());
            }
        }
        return result;
    }

    static boolean canIgnoreModeForSceanrios(Controller controller) {
        // Only this one type may ignore mode in scenarios.
        if (isCondSonoff4Ch(controller)) {
            return true;
        }
        return false;
    }

    //для MQTT надо отправлять только обрезанный hardwareParams
    static Map<Integer, Integer> leftHardwareParamsForMqtt(Controller controller, Map<Integer, Integer> hardwareParams) {
        if (controller == null) {
            return hardwareParams;
        }

        // With an undefined RF/IR helper, the caller's map is returned as is, not copied.
        if (controller.getRfIrHelper() instanceof UndefinedRfIrControllerHelper) {
            return hardwareParams;
        }

        // Otherwise a new map keeps only key 0, the mode. If the mode is absent the result is
        // empty, never the full map.
        Map<Integer, Integer> resultMap = new HashMap<>();
        Integer mode = hardwareParams.get(0);
        if (mode != null) {
            resultMap.put(0, mode);
        }

        return resultMap;
    }

    static String getMessageCanNotSetAllowableChannelsValuesByMqtt(ControllerType controllerType) {
        // The controller type must be non-null, since a switch on a null enum throws. Only the GSM
        // guard type gets the message that also names phone numbers and SMS.
        switch (controllerType) {
            case GuardGsmRf_1M: {
                return AppCore.getContext().getString(R.string.can_not_set_allowable_values_of_channels_by_mqtt_phones_numbers_and_sms);
            }
            default: {
                return AppCore.getContext().getString(R.string.can_not_set_allowable_values_of_channels_by_mqtt);
            }
        }
    }

    static boolean isSmoothChangingValueOfChannel(ControllerType controllerType, int channelNumber, int value) {
        // A null type is treated as smooth change, and the call is logged.
        if (controllerType == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper " +
                    "isSmoothChangingValueOfChannel() RETURN true, controllerType == NULL");
            return true;
        }

        return ControllersHelpersFactory.getHelper(controllerType)
                .isSmoothChangingValueOfChannel(channelNumber, value);
    }

    //если есть канал со значением VALUE_TYPE_BIG_AND_SMALL_WORD, то оно хранится в двух словах
    //в канале, а при передаче в программе висит в одном слове
    //данный метод конвертирует значение слов в channelsValues в значение канала channelNumber
    //вне зависимости от того, как хранится значение - в одном или в двух словах
    public static int getChannelValueBySmallAndBigWordsIfNecessary(ControllerType controllerType,
                                                                   int channelNumber, int channelValue,
                                                                   SparseIntArray channelsValues) {
        // With no type, the channel value is undefined, whatever the words hold.
        if (controllerType == null) {
            return ChannelsHelper.VALUE_UNDEFINED;
        }
        return ControllersHelpersFactory.getHelper(controllerType)
                .getChannelValueBySmallAndBigWordsIfNecessary(channelNumber, channelValue, channelsValues);
    }

    public static Drawable getControllerDrawable(Controller controller) {
        // A null or empty image name falls back to the type's default image. The controller and
        // its type must be non-null.
        if (controller.getImage() == null
                || controller.getImage().equals("")) {
            return controller.getType().getImage();
        } else {
            return getStoredControllerIcon(controller);
        }
    }

    /**
     * Reading a stored image can run out of memory. That error, like any exception, is logged and
     * the type's default image is used, so the caller always gets a drawable.
     */
    private static Drawable getStoredControllerIcon(Controller controller) {
        try {
            Drawable result = ResourceUtils.getDrawableByStoredImage(
                    AppCore.getContext(),
                    controller.getImage()
            );
            return result;
        } catch (java.lang.OutOfMemoryError e) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper" +
                    " getStoredControllerIcon() OutOfMemoryError = " + e);
            return controller.getType().getImage();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper" +
                    " getStoredControllerIcon() Exception = " + e);
            return controller.getType().getImage();
        }
    }

    public static LinkedHashSet<Controller> sortControllers(Collection<Controller> controllers) {

        // A null or empty input gives an empty set, before any lookup.
        if (controllers == null || controllers.size() == 0) return new LinkedHashSet<>();

        // The system key is taken from the first element only. Controllers of any other system in
        // the collection match nothing in that system's sequence and are dropped.
        String systemKey = controllers.iterator().next().getSystemKey();

        ArrayList<Controller> sorted = ControllersSequenceHelper.getSortedControllersOfSystem(systemKey);
        Collection<ControllerIdentifier> toSort = getControllersIdentifiers(controllers);

        LinkedHashSet<Controller> result = new LinkedHashSet<>();

        // The output follows the stored sequence. Controllers of the collection missing from that
        // sequence are left out, so the result can be smaller than the input.
        for (Controller controller : sorted) {
            if (toSort.contains(controller.getIdentifier())) {
                // The caller's own instance is added, not the one from the stored sequence.
                Controller controllerOfCollection = getController(controllers, controller.getIdentifier());
                if (controllerOfCollection != null) {
                    result.add(controllerOfCollection);
                }
            }
        }


        return result;
    }


    //Для таких контроллеров мы не отрисовываем полосу с каналами
    public static boolean isControllerWithoutChannelsAtScreenList(Controller controller) {
        return isLeakage(controller)
                || isLeakage100(controller)
                || isRgbDimmer130(controller)
                || isRgbDimmer4(controller)
                || isDownLightFKDL101RGBW(controller)
                || isH801Dimmer5(controller)
                || isMagicLed(controller)

                || isRelaySonoffLed(controller)
                || isEwelinkLightDimmer(controller)
                || isSonoffD1(controller)

                || isRelay133(controller)

                || isGateIr1m(controller)
                || isGateRfIr1m(controller)
                || isGateRfIrFe(controller)
                || isRfBridgeAlarm1m(controller)
                || isSonoffRfBridge(controller)
                || isSonoffRfBridgeIr(controller)
                || isSonoffRfBridgeHttp(controller)


                || isDeaDrive1M(controller)
                || isDeaConfig1M(controller)
                || isGateway100(controller)
                || isGateway110(controller)
                || isGateway120(controller)
                || isGateway140(controller)
                ;
    }

    public static LinkedHashSet<String> getIconsFilesNames(Collection<Controller> controllers) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (Controller controller : controllers) {
            String iconFileName = controller.getImage();
            // Null and empty names are skipped, and the set drops duplicate file names.
            if (iconFileName != null && !iconFileName.equals("")) {
                result.add(iconFileName);
            }
        }
        return result;
    }

    public static byte[] getControllerIdForServer(ControllerIdentifier controllerIdentifier) {
        if (controllerIdentifier == null
                || controllerIdentifier.isUndefined()
                || controllerIdentifier.isBroadcast()
                ) {

            // Undefined, broadcast and null identifiers map to a zero-length array.
            // isEmptyControllerIdForServer tests for that length only, so a 20-byte result never
            // counts as empty, whatever its content.
            return createEmptyControllerIdForServer();
        }

        // The uid is copied into a fixed 20-byte array, and the bytes after it stay zero. For
        // example, a 12-byte uid fills bytes 0 to 11 and leaves bytes 12 to 19 at zero. A uid
        // longer than 20 bytes makes arraycopy throw.
        byte[] oldIdArray = controllerIdentifier.uid.asByteArray();
        byte[] bytes = new byte[20];

        System.arraycopy(oldIdArray, 0, bytes, 0, oldIdArray.length);
        return bytes;
    }

    private static byte[] createEmptyControllerIdForServer() {
        return new byte[0];
    }

    public static boolean isEmptyControllerIdForServer(byte[] controllerIdForServer) {
        return Arrays.equals(controllerIdForServer, createEmptyControllerIdForServer());
    }

    public static boolean isHardwareUndefined(int hardwareFlags) {
        // Zero flags mean the hardware is not yet known.
        return hardwareFlags == 0;
    }

    private static boolean isSystemPasswordSet(byte flags) {
        // Only the lowest bit marks that a system password is set.
        return ((flags & 1) == 1);
    }

    public static LinkedHashSet<Controller> getControllersWithMqtt(Collection<Controller> controllers) {
        if (controllers == null) return new LinkedHashSet<>();

        LinkedHashSet<Controller> result = new LinkedHashSet<>();

        for (Controller controller : controllers) {
            // A controller is kept unless its firmware version is marked as without MQTT.
            if (!FirmwareHelper.isFirmwareWithoutMqtt(controller.getFirmwareVersion())) {
                result.add(controller);
            }
        }

        return result;
    }

}
