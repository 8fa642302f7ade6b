/*
 * Builds and parses the string keys that name a controller by system key, UID and mode, and the
 * things under it: channels, parameters, parameter masks, allowable channel values, groups,
 * command types and phone MAC addresses. Each key is built by joining text: a controller prefix
 * "_s_<systemKey>__cUID_<uid>_", then the mode, then a child mark, a number and a child mode, with
 * underscores between them. The parsers find a mark with indexOf and read up to the next
 * underscore, so the system key and the uid text must not contain underscores. The methods that
 * return sets combine every controller mode with every child mode. The replace methods rewrite one
 * segment of a key with String.replace, and every method is static and keeps no state.
 */
package com.mivolin.core_1msmartphone.model.universal_key;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static methods, so all key text comes from the marks below and the values passed in.
 */
public class UniversalKeyHelper_ControllerIdentifier {


    private static final String TAG = "1m_cUniversalKeyHelper_ControllerIdentifier";


    /**
     * Opens the system-key segment; every identifier-based key starts with it, and
     * getControllerModeFromKey depends on that leading underscore.
     */
    private final static String KEY_SYSTEM_KEY_MARK = "_s_";


    /**
     * The hex uid follows this mark; its presence alone makes isKeyOfControllerWithUid true.
     */
    private final static String KEY_CONTROLLER_UID_MARK = "_cUID_";


    /**
     * The marks overlap: "_ch_g_" and "_g_c_t_" contain "_g_", and "_ch_c_t_" and "_g_c_t_"
     * contain "_c_". Contains-based checks therefore also match keys that carry these longer
     * marks.
     */
    private final static String KEY_CHANNEL_MARK = "_c_";
    private final static String KEY_CHANNEL_VALUE_POSITION_MARK = "_cvp_";
    private final static String KEY_PARAM_MARK = "_p_";
    private final static String KEY_PARAM_MASK_MARK = "_pm_";
    private final static String KEY_GROUP_MARK = "_g_";
    private final static String KEY_CHANNELS_GROUP_MARK = "_ch_g_";


    private final static String KEY_MOBILE_MAC_MARK = "_mm_";


    private final static String KEY_CHANNEL_COMMAND_TYPE_MARK = "_ch_c_t_";
    private final static String KEY_GROUP_COMMAND_TYPE_MARK = "_g_c_t_";


    /**
     * Prefix for the log messages written when a builder or replacer catches an exception.
     */
    private final static String TAG_LOG = "cUniversalKeyHelper_ControllerIdentifier ";


    /**
     * Turns a key that names its controller by database id into the system-key/UID form. It reads
     * the id through UniversalKeyHelper, looks up that controller's identifier in the given
     * collection, and then swaps the prefix.
     */
    public static String replaceControllerIdInDbByControllerUid(String key,
                                                          Collection<Controller> controllers) {
        int controllerIdInDb = UniversalKeyHelper.getControllerIdInDbFromKey(key);
        ControllerIdentifier controllerIdentifier =
            ControllersHelper.getIdentifierByIdInDb(controllerIdInDb, controllers);
        return replaceControllerIdInDbByControllerUid(key, controllerIdentifier,
            controllerIdInDb);
    }



    // заменяем в ключе часть с id контроллера в БД на часть с system key и UID контроллера
    private static String replaceControllerIdInDbByControllerUid(String key,
                                                          ControllerIdentifier controllerIdentifier,
                                                          int controllerIdInDb) {
        // Every occurrence of the id-based prefix is replaced, and the mode, channel and parameter
        // parts after it are kept as they are.
        return key.replace(UniversalKeyHelper.createKeyForControllerWithoutModeAndMac(controllerIdInDb),
            createKeyForControllerWithoutModeAndMac(controllerIdentifier));
    }

    /**
     * Example: system key "abc" and a uid whose text is "0A1B" give "_s_abc__cUID_0A1B_". The
     * double underscore comes from the separator followed by the mark's own leading underscore,
     * and the mode or child parts are appended right after the closing underscore.
     */
    public static String createKeyForControllerWithoutModeAndMac(ControllerIdentifier controllerIdentifier){
        return KEY_SYSTEM_KEY_MARK + controllerIdentifier.systemKey + "_" + KEY_CONTROLLER_UID_MARK +
                controllerIdentifier.uid + "_";
    }

    /**
     * Returns the text between the first "_s_" and the next underscore, so "_s_abc__cUID_0A1B_3"
     * gives "abc". Returns "" when the mark is missing.
     */
    public static String getSystemKeyFromKey(String key) {
        String keyOfSystemKeyMark = KEY_SYSTEM_KEY_MARK;
        if (!key.contains(keyOfSystemKeyMark)) return "";
        String restOfKey = key.substring(key.indexOf(keyOfSystemKeyMark) +
                keyOfSystemKeyMark.length());
        int i = restOfKey.indexOf("_");
        return restOfKey.substring(0, i);
    }

    /**
     * Rebuilds an identifier from the key's system key and hex uid. It returns an undefined
     * identifier when the UID mark is missing, when the system key is empty, or when
     * ControllerUidUtils rejects the length of the decoded uid.
     */
    public static ControllerIdentifier getControllerIdentifierFromKey(String key){
        if (!isKeyOfControllerWithUid(key)) return ControllerIdentifierUtils.createUndefined();

        String systemKey = getSystemKeyFromKey(key);
        if (systemKey.equals("")) return ControllerIdentifierUtils.createUndefined();

        // The uid runs from after "_cUID_" to the next underscore, so "_s_abc__cUID_0A1B_3" gives
        // "0A1B".
        String keyOfControllerUidMark = KEY_CONTROLLER_UID_MARK;
        String restOfKey = key.substring(key.indexOf(keyOfControllerUidMark) +
                keyOfControllerUidMark.length());
        int i = restOfKey.indexOf("_");
        String uidInHex = restOfKey.substring(0, i);
        byte[] uid = Converter.getByteArrayFromHexString(uidInHex);
        if (!ControllerUidUtils.isCorrectUidBytesLength(uid)) return ControllerIdentifierUtils.createUndefined();
        return new ControllerIdentifier(systemKey, new ControllerUid(uid), false, false, -2);
    }

    /**
     * Removes the last underscore-delimited part, which in a channel key is the channel mode:
     * "..._0A1B_3_c_5_1" becomes "..._0A1B_3_c_5". Keys without the UID mark give "".
     */
    public static String getControllerIdentifierWithChannelNumberFromChannelKeyAsString(
            String channelKey){
        if (!isKeyOfControllerWithUid(channelKey)) return "";
        int i = channelKey.lastIndexOf("_");
        if (i < 0) return "";

        return channelKey.substring(0, i);
    }

    /**
     * A null key gives false; otherwise "_cUID_" appearing anywhere in the key is enough.
     */
    public static boolean isKeyOfControllerWithUid(String key) {
        if (key == null) return false;
        return key.contains(KEY_CONTROLLER_UID_MARK);
    }

    /**
     * A group key is the group's own key followed by "_g_"; a null group gives just "_g_".
     */
    public static String createKeyForControlGroup(ControlGroup_v2 controlGroup){
        String groupKey = controlGroup == null ? "" : controlGroup.getKey();
        return groupKey + KEY_GROUP_MARK;
    }

    /**
     * A null group gives just "_ch_g_". Because that mark ends in "_g_", these keys also pass
     * isKeyOfControlGroup.
     */
    public static String createKeyForChannelsGroup(ChannelsGroup channelsGroup){
        String groupKey = channelsGroup == null ? "" : channelsGroup.key;
        return groupKey + KEY_CHANNELS_GROUP_MARK;
    }
    /**
     * Builds one key per mode from ControllersHelper.getAllModesOfController, in that collection's
     * order, and identical keys collapse into one. Unlike createKeysForAllModesOfController, the
     * result keeps insertion order.
     */
    public static LinkedHashSet<String> createKeysForForAllModesOfController(
            Controller controller){
        Collection<Byte> modesKeys =
                ControllersHelper.getAllModesOfController(controller);
        LinkedHashSet<String> controllersKeys = new LinkedHashSet<>();
        for (Byte controllerMode : modesKeys){
            String controllerKey = createKeyForControllerWithMode(controller, controllerMode);
            controllersKeys.add(controllerKey);
        }
        return controllersKeys;
    }

    /**
     * Used by the three-argument createKeyForChannel so that the controller part can carry a mode
     * chosen by the caller rather than the current one.
     */
    private static String createKeyForController(Controller controller, byte modeByte){
        return createKeyForControllerWithMode(controller, modeByte);
    }

    /**
     * Takes the controller's current mode from ControllersHelper.getModeByte, so mode 3 gives
     * "_s_abc__cUID_0A1B_3".
     */
    public static String createKeyForController(Controller controller){
        byte modeByte = ControllersHelper.getModeByte(controller);
        return createKeyForControllerWithMode(controller, modeByte);
    }

    /**
     * Each key carries the controller's current mode and that channel's own current mode; channels
     * whose key fails to build add a single "".
     */
    public static LinkedHashSet<String> createKeysForChannels(Controller controller){
        LinkedHashSet<String> channelsKeys = new LinkedHashSet<>();
        for (Channel channel : controller.getChannels()){
            channelsKeys.add(createKeyForChannel(controller, channel));
        }
        return channelsKeys;
    }

    /**
     * Uses the broadcast identifier as the prefix and puts no controller mode before "_c_". The
     * given byte becomes the channel mode, so channel 2 with mode 1 gives prefix + "_c_2_1".
     * getControllerModeFromKey returns -1 for such keys because the text after the uid is "c".
     */
    public static String createKeyForChannelByNumberForBroadcastController(
            int channelNumber, byte modeByte){
        return createKeyForControllerChannelWithMode(createKeyForBroadcastController(),
                channelNumber, modeByte);
    }

    private static String createKeyForBroadcastController(){
        return createKeyForControllerWithoutModeAndMac(ControllerIdentifierUtils.createBroadcast());
    }

    /**
     * Returns "" when the controller has no channel with that number.
     */
    public static String createKeyForChannelByNumber(Controller controller, int channelNumber){
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null) return "";
        return createKeyForChannel(controller, channel);
    }

    /**
     * The controller part gets the supplied mode, but the channel part still takes the channel's
     * own mode from ControllersHelper.getChannelMode. A null controller or channel gives "".
     */
    public static String createKeyForChannel(Controller controller, Channel channel, byte modeByte){
        if (controller == null || channel == null) return "";
        byte byteModeOfChannel = ControllersHelper.getChannelMode(controller, channel);
        String controllerKey = createKeyForController(controller, modeByte);
        String channelKey = controllerKey + KEY_CHANNEL_MARK + channel.getNumber() + "_" +
                byteModeOfChannel;
        return channelKey;
    }

    /**
     * Example: controller key "_s_abc__cUID_0A1B_3" and channel 5 in mode 1 give
     * "_s_abc__cUID_0A1B_3_c_5_1". Any exception while reading the modes is logged and turned into
     * "".
     */
    public static String createKeyForChannel(Controller controller, Channel channel){
        if (controller == null || channel == null) return "";
        try {
            byte byteModeOfChannel = ControllersHelper.getChannelMode(controller, channel);
            String controllerKey = createKeyForController(controller);
            String channelKey = controllerKey + KEY_CHANNEL_MARK + channel.getNumber() + "_" +
                    byteModeOfChannel;
            return channelKey;
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "createKeyForChannel() Exception = " + e);
        }
        return "";
    }

    /**
     * Leaves out both modes, so the identifier prefix is followed directly by "_c_" and the
     * number, as in "_s_abc__cUID_0A1B__c_5".
     */
    public static String createKeyForChannelWithoutModesOfControllerAndChannel(
            ControllerIdentifier controllerIdentifier, int channelNumber){
        return createKeyForControllerChannelWithoutMode(
            createKeyForControllerWithoutModeAndMac(controllerIdentifier), channelNumber);
    }

    /**
     * Appends the position to the channel key that has no modes, so position 2 of channel 5 gives
     * "..._c_5_cvp_2". getChannelNumberFromKey still reads 5 from it, because parsing stops at the
     * underscore before "cvp".
     */
    public static String createKeyForAllowableChannelValue(ControllerIdentifier controllerIdentifier,
                                                           int channelNumber,
                                                           int allowableValuePosItem){
        return createKeyForChannelWithoutModesOfControllerAndChannel(
                controllerIdentifier, channelNumber) + KEY_CHANNEL_VALUE_POSITION_MARK +
                allowableValuePosItem;
    }

    // когда мы на экране выбрали какой-то канал на конкретном контроллере, то нам надо получить это
    // ключ со всеми возможными режимами
    public static LinkedHashSet<String> createKeysForAllModesOfChannelByNumberForAllModesOfController(
            Controller controller, int channelNumb){

        Channel channel = ChannelsHelper.getChannelByNumb(
                controller.getChannels(), channelNumb);
        // An unknown channel number returns an empty set before any mode lookup.
        if (channel == null) return  new LinkedHashSet<>();

        Collection<Byte> channelsModes = ControllersHelper.getAllChannelModes(
                controller, channelNumb);
        Collection<String> controllersKeys = createKeysForAllModesOfController(controller);

        // Combines every channel mode with every controller key, with channel mode as the outer
        // order; 2 controller modes and 3 channel modes give up to 6 keys, fewer if any coincide.
        // The controller keys come from the HashSet variant, so their order within each channel
        // mode is not fixed.
        LinkedHashSet<String> channelsKeys = new LinkedHashSet<>();
        for (Byte byteMode : channelsModes){
            for (String controllerKey : controllersKeys) {
                String modeChannelKey = createKeyForControllerChannelWithMode(
                        controllerKey, channelNumb, byteMode);
                channelsKeys.add(modeChannelKey);
            }
        }

        return channelsKeys;
    }


    /**
     * Each key carries the controller's current mode and that parameter's own mode from
     * ControllersHelper.getParamMode.
     */
    public static LinkedHashSet<String> createKeysForParams(Controller controller){
        LinkedHashSet<String> paramsKeys = new LinkedHashSet<>();
        for (ControllersParameter param : controller.getParameters()){
            paramsKeys.add(createKeyForParam(controller, param));
        }
        return paramsKeys;
    }

    /**
     * Mask keys have no parameter mode, so each parameter gives controller key + "_pm_" + number.
     */
    public static LinkedHashSet<String> createKeysForParamsMasks(Controller controller){
        LinkedHashSet<String> paramsMasksKeys = new LinkedHashSet<>();
        for (ControllersParameter param : controller.getParameters()){
            paramsMasksKeys.add(createKeyForParamMask(controller, param));
        }
        return paramsMasksKeys;
    }

    public static String createKeyForParamByNumber(Controller controller, int paramNumber){
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber,
                controller.getParameters());
        // Returns "" when no parameter has that number.
        if (param == null) return "";
        return createKeyForParam(controller, param);
    }

    /**
     * Example: controller key "..._0A1B_3" with parameter 7 in mode 2 gives "..._0A1B_3_p_7_2".
     */
    public static String createKeyForParam(Controller controller, ControllersParameter param){
        byte byteModeOfParam = ControllersHelper.getParamMode(controller, param);
        String controllerKey = createKeyForController(controller);
        String paramKey = controllerKey + KEY_PARAM_MARK + param.getNumber() + "_" +
                byteModeOfParam;
        return paramKey;
    }

    public static String createKeyForParamMaskByNumber(Controller controller, int paramNumber){
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber,
                controller.getParameters());
        // Returns "" when no parameter has that number.
        if (param == null) return "";
        return createKeyForParamMask(controller, param);
    }

    /**
     * Example: "..._0A1B_3_pm_7". getParamMaskNumberFromKey reads 7 from it, while
     * getParamModeFromKey returns -1 because "_p_" is absent.
     */
    public static String createKeyForParamMask(Controller controller, ControllersParameter param){
        String controllerKey = createKeyForController(controller);
        String paramKey = controllerKey + KEY_PARAM_MASK_MARK + param.getNumber();
        return paramKey;
    }

    // когда мы на экране выбрали какой-то параметр на конкретном контроллере, то нам надо получить это
    // ключ со всеми возможными режимами
    public static LinkedHashSet<String> createKeysForAllModesOfParamByNumberForAllModesOfController(
            Controller controller, int paramNumb){

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb,
                controller.getParameters());
        // An unknown parameter number returns an empty set before any mode lookup.
        if (param == null) return  new LinkedHashSet<>();

        Collection<Byte> paramsModes = ControllersHelper.getAllParamModes(controller, paramNumb);
        Collection<String> controllersKeys = createKeysForAllModesOfController(controller);

        LinkedHashSet<String> paramsKeys = new LinkedHashSet<>();
        // Same pattern as for channels: parameter mode is the outer order and the controller keys
        // from the HashSet variant are the inner order, so 2 × 2 modes give up to 4 keys.
        for (Byte byteMode : paramsModes){
            for (String controllerKey : controllersKeys) {
                String modeParamKey = createKeyForControllerParamWithMode(
                        controllerKey, paramNumb, byteMode);
                paramsKeys.add(modeParamKey);
            }
        }

        return paramsKeys;
    }

    public static LinkedHashSet<String> createKeysForAllModesOfParamMaskByNumberForAllModesOfController(
            Controller controller, int paramNumb){

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb,
                controller.getParameters());
        if (param == null) return  new LinkedHashSet<>();

        // Only the controller mode varies here, so the result holds at most one mask key per
        // controller mode.
        Collection<String> controllersKeys = createKeysForAllModesOfController(controller);

        LinkedHashSet<String> paramsKeys = new LinkedHashSet<>();
        for (String controllerKey : controllersKeys) {
            String maskParamKey = createKeyForControllerParamMask(
                    controllerKey, paramNumb);
            paramsKeys.add(maskParamKey);
        }

        return paramsKeys;
    }


    /**
     * A key counts as a controller key when it is non-null, contains an underscore and contains
     * none of the group, channel, parameter or mask marks. Any other text with an underscore also
     * passes, including a "_mm_" MAC key. Command keys fail because their marks contain "_c_" or
     * "_g_".
     */
    public static boolean isKeyOfController(String key) {

        return key != null && key.contains("_") &&
                !key.contains(KEY_GROUP_MARK) && !key.contains(KEY_CHANNELS_GROUP_MARK) &&
                !key.contains(KEY_CHANNEL_MARK) && !key.contains(KEY_PARAM_MARK) &&
                !key.contains(KEY_PARAM_MASK_MARK);
    }

    /**
     * The key must not be null here. Channel-command keys also match, because "_ch_c_t_" contains
     * "_c_".
     */
    public static boolean isKeyOfControllerChannel(String key) {
        return key.contains(KEY_CHANNEL_MARK);
    }

    public static boolean isKeyOfControllerParam(String key) {
        return key != null && key.contains(KEY_PARAM_MARK);
    }

    public static boolean isKeyOfControllerParamMask(String key) {
        return key != null && key.contains(KEY_PARAM_MASK_MARK);
    }

    /**
     * Channels-group keys and group-command keys also match, because their marks contain "_g_".
     */
    public static boolean isKeyOfControlGroup(String key) {
        return key != null && key.contains(KEY_GROUP_MARK);
    }

    public static boolean isKeyOfChannelsGroup(String key) {
        return key != null && key.contains(KEY_CHANNELS_GROUP_MARK);
    }

    public static String getControlGroupKeyFromKey(String key) {
        // A key with no underscore gives "" before StringHelper is called.
        if (!key.contains("_")) return "";
        return StringHelper.getPartOfStringBeforeUnderline(key);
    }

    /**
     * Reads the mode that follows the uid segment. It returns -1 for keys without the UID mark, or
     * when that text does not parse as a byte.
     */
    public static byte getControllerModeFromKey(String key) {
        if (!isKeyOfControllerWithUid(key)) return -1;

        String keyOfControllerUidMark = KEY_CONTROLLER_UID_MARK;
        String restOfKey = key.substring(key.indexOf(keyOfControllerUidMark) +
                keyOfControllerUidMark.length());
        int i = restOfKey.indexOf("_");
        String uidInHex = restOfKey.substring(0, i);

        // For "_s_abc__cUID_0A1B_3_c_5_1" the text after the uid is "_3_c_5_1". key.indexOf("_")
        // is 0 because identifier keys start with "_s_", so the next step drops one character and
        // leaves "3_c_5_1", which is then cut at the next underscore to "3".
        restOfKey = key.substring(key.indexOf(uidInHex) + uidInHex.length());
        restOfKey = restOfKey.substring(key.indexOf("_") + 1);
        int i2;
        if (restOfKey.contains("_")){
            i2 = restOfKey.indexOf("_");
            restOfKey = restOfKey.substring(0, i2);
        }
        byte mode = -1;
        try {
            // Byte.parseByte accepts -128..127 with a leading minus, so a negative mode written by
            // concatenation reads back unchanged.
            mode = Byte.parseByte(restOfKey);
        } catch (Exception e){
            return -1;
        }
        return mode;
    }

    public static int getNumberOfAllowableChannelValueFromKey(String key) {
        return getControllerChildNumberFromKey(key, KEY_CHANNEL_VALUE_POSITION_MARK);
    }

    public static int getChannelNumberFromKey(String key) {
        return getControllerChildNumberFromKey(key, KEY_CHANNEL_MARK);
    }

    public static byte getChannelModeFromKey(String key) {
        return getControllerChildModeFromKey(key, KEY_CHANNEL_MARK);
    }

    public static int getParamNumberFromKey(String key) {
        return getControllerChildNumberFromKey(key, KEY_PARAM_MARK);
    }

    public static byte getParamModeFromKey(String key) {
        return getControllerChildModeFromKey(key, KEY_PARAM_MARK);
    }

    public static int getParamMaskNumberFromKey(String key) {
        return getControllerChildNumberFromKey(key, KEY_PARAM_MASK_MARK);
    }

    /**
     * Shared reader for channel, parameter, mask and value-position numbers. It takes the text
     * after the first occurrence of the mark, up to the next underscore or the end, and parses it
     * as an int; "..._c_5_1" gives 5 and "..._pm_7" gives 7. A missing mark or non-numeric text
     * gives CHANNEL_NUMBER_UNDEFINED.
     */
    private static int getControllerChildNumberFromKey(String key, String childMark) {
        if (!key.contains(childMark)) return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;

        String restOfKey = key.substring(key.indexOf(childMark) +
                childMark.length());
        int i;
        if (restOfKey.contains("_")){
            i = restOfKey.indexOf("_");
            restOfKey = restOfKey.substring(0, i);
        }

        int channelNumb = ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
        try {
            channelNumb = Integer.parseInt(restOfKey);
        } catch (Exception e){
            return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
        }
        return channelNumb;
    }

    /**
     * Reads the part after the child number: for "..._c_5_1" the text after the mark is "5_1", and
     * everything after its first underscore, "1", is parsed. Returns -1 when there is no second
     * part, as in mask keys, or when a suffix such as a command mark makes the rest non-numeric.
     */
    private static byte getControllerChildModeFromKey(String key, String childMark) {
        if (!key.contains(childMark)) return -1;

        String restOfKey = key.substring(key.indexOf(childMark) +
                childMark.length());
        if (!restOfKey.contains("_")) return -1;

        int i = restOfKey.indexOf("_");
        restOfKey = restOfKey.substring(i + 1);

        byte controllerChildMode = -1;
        try {
            controllerChildMode = Byte.parseByte(restOfKey);
        } catch (Exception e){
            return -1;
        }
        return controllerChildMode;
    }


    /**
     * Same keys as createKeysForForAllModesOfController but in a HashSet, so the iteration order
     * is unspecified.
     */
    public static Set<String> createKeysForAllModesOfController(
            Controller controller){
        Set<String> keys = new HashSet<>();
        Collection<Byte> modesKeys =
                ControllersHelper.getAllModesOfController(controller);
        for (Byte controllerMode : modesKeys){
            String controllerKey = createKeyForControllerWithMode(controller, controllerMode);
            keys.add(controllerKey);
        }
        return keys;
    }

    /**
     * Appends the mode straight after the prefix's closing underscore, so mode -1 gives
     * "..._0A1B_-1".
     */
    public static String createKeyForControllerWithMode(Controller controller, byte mode){
        return createKeyForControllerWithoutModeAndMac(controller.getIdentifier()) + mode;
    }

    /**
     * Used by replaceControllerModeInKey, which has only the identifier parsed from a key and no
     * Controller.
     */
    private static String createKeyForControllerWithMode(
            ControllerIdentifier controllerIdentifier, byte mode){
        return createKeyForControllerWithoutModeAndMac(controllerIdentifier) + mode;
    }

    // для всех режимов всех каналов контроллера
    public static Set<String> createKeysForAllModesOfAllChannelsOfController(
            Controller controller){
        // Merges the keys of all channels; duplicates collapse and the order is unspecified.
        Set<String> modeChannelKeys = new HashSet<>();
        for (Channel channel : controller.getChannels()){
            modeChannelKeys.addAll(createKeysForAllModesOfControllerChannel(
                    controller, channel.getNumber()));
        }
        return modeChannelKeys;
    }

    /**
     * Pairs each controller-mode key with each mode that getAllChannelModes returns for this
     * channel number.
     */
    private static Set<String> createKeysForAllModesOfControllerChannel(
            Controller controller, int channel){
        Set<String> modeChannelKeys = new HashSet<>();
        Set<String> controllerKeys = createKeysForAllModesOfController(controller);
        Set<Byte> modesKeys =
                ControllersHelper.getAllChannelModes(controller, channel);
        for (String controllerKey : controllerKeys){
            for (Byte channelMode : modesKeys){
                String channelModeKey = createKeyForControllerChannelWithMode(
                        controllerKey, channel, channelMode);
                modeChannelKeys.add(channelModeKey);
            }
        }
        return modeChannelKeys;
    }

    /**
     * Also used for broadcast keys, where controllerKey has no mode at its end.
     */
    public static String createKeyForControllerChannelWithMode(
            String controllerKey, int channel, byte mode){
        return controllerKey + KEY_CHANNEL_MARK + channel + "_" + mode;
    }

    /**
     * Used only for keys with no channel mode, such as allowable-value keys.
     */
    private static String createKeyForControllerChannelWithoutMode(
            String controllerKey, int channel){
        return controllerKey + KEY_CHANNEL_MARK + channel;
    }

    // для всех режимов всех параметров контроллера
    public static Set<String> createKeysForAllModesOfAllParamsOfController(
            Controller controller){
        // Merges the keys of all parameters; duplicates collapse and the order is unspecified.
        Set<String> modeParamKeys = new HashSet<>();
        for (ControllersParameter param : controller.getParameters()){
            modeParamKeys.addAll(createKeysForAllModesOfControllerParam(
                    controller, param.getNumber()));
        }
        return modeParamKeys;
    }

    private static Set<String> createKeysForAllModesOfControllerParam(
            Controller controller, int param){
        Set<String> modeParamKeys = new HashSet<>();
        // Pairs each controller-mode key with each mode that getAllParamModes returns for this
        // parameter number.
        Set<String> controllerKeys = createKeysForAllModesOfController(controller);
        Set<Byte> modesKeys =
                ControllersHelper.getAllParamModes(controller, param);
        for (String controllerKey : controllerKeys){
            for (Byte paramMode : modesKeys){
                String paramModeKey = createKeyForControllerParamWithMode(
                        controllerKey, param, paramMode);
                modeParamKeys.add(paramModeKey);
            }
        }
        return modeParamKeys;
    }

    private static String createKeyForControllerParamWithMode(
            String controllerKey, int param, byte mode){
        return controllerKey + KEY_PARAM_MARK + param + "_" + mode;
    }

    private static String createKeyForControllerParamMask(
            String controllerKey, int param){
        return controllerKey + KEY_PARAM_MASK_MARK + param;
    }

    /**
     * Returns false for control-group, controller, channel or parameter keys and true otherwise. A
     * parameter-mask key matches none of the four checks, so it returns true.
     */
    public static boolean isNotUniversalKey(String key){
        if (isKeyOfControlGroup(key) || isKeyOfController(key) ||
                isKeyOfControllerChannel(key) || isKeyOfControllerParam(key)) return false;
        return true;
    }

    /**
     * Reads the current identifier from the key itself, then swaps its prefix for the new
     * identifier's prefix at every occurrence.
     */
    public static String updateControllerIdentifierInKey(String key,
                                                         ControllerIdentifier newControllerIdentifier){
        ControllerIdentifier oldControllerIdentifier = getControllerIdentifierFromKey(key);
        return key.replace(
                createKeyForControllerWithoutModeAndMac(oldControllerIdentifier),
                createKeyForControllerWithoutModeAndMac(newControllerIdentifier));
    }

    /**
     * The order follows the map's key iteration and, for each controller, its listed channels.
     * Null controllers are skipped, and a channel whose key fails to build adds "".
     */
    public static ArrayList<String> getChannelsKeys(Map<Controller, ArrayList<Channel>>
                                                        controllersChannelsMap){
        ArrayList<String> channelsKeys = new ArrayList<>();
        for (Controller controller :
                controllersChannelsMap.keySet()) {
            if (controller == null) continue;
            for (Channel currentChannel :
                    controllersChannelsMap.get(controller)) {
                channelsKeys.add(createKeyForChannel(controller, currentChannel));
            }
        }
        return channelsKeys;
    }

    /**
     * A null or empty base key gives "", so a command key always has a target. Otherwise it
     * appends "_ch_c_t_" and the command type's toString.
     */
    public static String createKeyForChannelCommand(String channelOrGroupKey,
                                                    ChannelCommandType commandType){
        if (channelOrGroupKey == null || channelOrGroupKey.equals("")) return "";
        return channelOrGroupKey + KEY_CHANNEL_COMMAND_TYPE_MARK + commandType.toString();
    }

    /**
     * A null or empty group key gives ""; otherwise it appends "_g_c_t_" and the command type's
     * toString.
     */
    public static String createKeyForControlGroupCommand(String controlGroupKey,
                                                         ChannelCommandType commandType){
        if (controlGroupKey == null || controlGroupKey.equals("")) return "";
        return controlGroupKey + KEY_GROUP_COMMAND_TYPE_MARK + commandType.toString();
    }


    /**
     * Swaps the given old prefix for the new one at every occurrence; an exception is logged and
     * the key is returned unchanged.
     */
    public static String replaceControllerIdentifierInKey(String controllerKey,
                                                           ControllerIdentifier oldControllerIdentifier,
                                                           ControllerIdentifier newControllerIdentifier){
        try {
            return controllerKey.replace(
                    createKeyForControllerWithoutModeAndMac(oldControllerIdentifier),
                    createKeyForControllerWithoutModeAndMac(newControllerIdentifier));
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "replaceControllerIdentifierInKey() Exception = " + e);
        }
        return controllerKey;
    }


    /**
     * Keeps the identifier and rewrites only the mode, using
     * ControllersParametersHelper.getModeBits of the old mode. Keys whose identifier cannot be
     * parsed are returned unchanged.
     */
    public static String replaceModeOfControllerByModeWithoutSensorBits(String controllerKey){
        ControllerIdentifier controllerIdentifier =
                UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controllerKey);
        if (controllerIdentifier.isUndefined()) return controllerKey;
        byte oldMode = UniversalKeyHelper_ControllerIdentifier.getControllerModeFromKey(controllerKey);
        byte newMode = ControllersParametersHelper.getModeBits(oldMode);

        return replaceControllerModeInKey(controllerKey, controllerIdentifier, oldMode, newMode);
    }

    /**
     * Same as above, but the caller supplies the new mode directly.
     */
    public static String replaceModeOfController(String controllerKey, byte newMode){
        ControllerIdentifier controllerIdentifier =
                UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controllerKey);
        if (controllerIdentifier.isUndefined()) return controllerKey;
        byte oldMode = UniversalKeyHelper_ControllerIdentifier.getControllerModeFromKey(controllerKey);

        return replaceControllerModeInKey(controllerKey, controllerIdentifier, oldMode, newMode);
    }

    /**
     * Replaces prefix+oldMode with prefix+newMode. Because oldMode was parsed from this same key,
     * the search text covers all of the mode's digits: old 3 to new 1 turns "..._0A1B_3_c_5_1"
     * into "..._0A1B_1_c_5_1". Exceptions are logged and the key is returned unchanged.
     */
    private static String replaceControllerModeInKey(String controllerKey,
                                                      ControllerIdentifier controllerIdentifier,
                                                      byte oldMode, byte newMode){
        try {
            return controllerKey.replace(
                    createKeyForControllerWithMode(controllerIdentifier, oldMode),
                    createKeyForControllerWithMode(controllerIdentifier, newMode));
        } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(
                        TAG_LOG + "replaceControllerModeInKey() Exception = " + e);
        }
        return controllerKey;
    }

    /**
     * Replaces every occurrence of oldSystemKey anywhere in the key, not only in the "_s_"
     * segment. Exceptions are logged and the key is returned unchanged.
     */
    public static String replaceSystemKeyInKey(String controllerKey, String oldSystemKey,
                                               String newSystemKey){
        try {
            return controllerKey.replace(oldSystemKey, newSystemKey);
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "replaceSystemKeyInKey() Exception = " + e);
        }
        return controllerKey;
    }

    /**
     * Example: 5 to 8 turns "..._c_5_1" into "..._c_8_1". Only text that directly follows a "_c_"
     * mark is searched for, and exceptions return the key unchanged.
     */
    public static String replaceChannelNumberInKey(String channelKey, int oldNumb, int newNumb){
        try {
            String oldNumbString = KEY_CHANNEL_MARK + oldNumb;
            String newNumbString = KEY_CHANNEL_MARK + newNumb;
            return channelKey.replace(oldNumbString, newNumbString);
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "replaceChannelNumberInKey() Exception = " + e);
        }
        return channelKey;
    }

    /**
     * Only the "_mm_" mark is checked, and the argument must not be null.
     */
    public static boolean isKeyOfMobileMac(String mobileMac) {
        return mobileMac.contains(KEY_MOBILE_MAC_MARK);
    }

    /**
     * Colons are removed, so "AA:BB:CC" becomes "_mm_AABBCC".
     */
    public static String createKeyMobileMac(String mobileMac) {
        return KEY_MOBILE_MAC_MARK + mobileMac.replace(":", "");
    }

    public static String getMobileMacFromKey(String mobileMac) {
        // Removes every "_mm_" and passes the rest to ControllersHelper.formatMac to be formatted.
        return ControllersHelper.formatMac(mobileMac.replace(KEY_MOBILE_MAC_MARK, ""));
    }



}
