package com.mivolin.core_1msmartphone.model.universal_key;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Helper для формирования Уникального Ключа
 */
public class UniversalKeyHelper {

    private static final String KEY_GROUP_MARK = "_g_";
    /**
     * The command-type mark "_ch_c_t_" contains this mark, and command keys extend a channel key,
     * so isKeyOfControllerChannel is true for command keys too.
     */
    private static final String KEY_CHANNEL_MARK = "_c_";
    /**
     * Neither of "_p_" and "_pm_" contains the other, so parameter checks and parameter-mask
     * checks never match each other's keys.
     */
    private static final String KEY_PARAM_MARK = "_p_";
    private static final String KEY_PARAM_MASK_MARK = "_pm_";

    /**
     * This mark contains "_g_", so every channels-group key also passes isKeyOfControlGroup. Test
     * isKeyOfChannelsGroup first wherever the two must be told apart.
     */
    private static final String KEY_CHANNELS_GROUP_MARK = "_ch_g_";

    /**
     * The parsers search for this mark without its leading underscore ("idInDb_") and remove every
     * occurrence of it.
     */
    private static final String KEY_CONTROLLER_ID_IN_DB = "_idInDb_";

    // precise keys
    private static final String KEY_CHANNEL_COMMAND_TYPE_MARK = "_ch_c_t_";

    public static String createKeyForControlGroup(ControlGroup_v2 group) {
        // Group key "12" gives "12_g_". getControlGroupKeyFromKey keeps only the part before the
        // first underscore, so a group key that itself contains an underscore does not come back
        // whole.
        return group.getKey() + KEY_GROUP_MARK;
    }

    public static String createKeyForChannelsGroup(ChannelsGroup channelsGroup) {
        // A null group gives the bare mark "_ch_g_" with no group part.
        return (channelsGroup == null ? "" : channelsGroup.key) + KEY_CHANNELS_GROUP_MARK;
    }

//Общее
    //обработка контроллеров

    public static LinkedHashSet<String> createKeysForForAllModesOfController(Controller controller) {
        // Keys follow the order of getAllModesOfController, and duplicate modes collapse into one
        // key. createKeysForAllModesOfController builds the same keys in an unordered HashSet.
        Collection<Byte> modes = ControllersHelper.getAllModesOfController(controller);
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        for (byte mode : modes) {
            keys.add(createKeyForControllerWithMode(controller, mode));
        }
        return keys;
    }

    /**
     * Создает строку, которая будет уникальный ключ для контроллера с заданным
     * технологическим режимом.
     * @param controller - контроллер, для которого формируется ключ
     * @return возвращаем ключ контроллера. Пример полученного ключа:
     *          _idInDb_5_1
     */
    public static String createKeyForController(Controller controller) {
        return createKeyForControllerWithMode(controller, ControllersHelper.getModeCode(controller));
    }


    // каналы

    public static LinkedHashSet<String> createKeysForChannels(Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for (Channel channel: controller.getChannels()) {
            keys.add(createKeyForChannel(controller, channel));
        }
        return keys;
    }

    public static String createKeyForChannelByNumberForBroadcastController(int channelNum, byte mode) {
        // The broadcast controller key has id -1 and no mode, so the channel mark follows its
        // trailing underscore directly. Channel 3 with mode 0 gives "_idInDb_-1__c_3_0".
        // getControllerModeFromKey then reads an empty segment and returns -1, and the id parses
        // back as -1.
        return createKeyForControllerChannelWithMode(createKeyForBroadcastController(), channelNum, mode);
    }

    private static String createKeyForBroadcastController() {
        return createKeyForControllerWithoutModeAndMac(-1);
    }

    public static String createKeyForChannelByNumber(Controller controller, int channelNumber) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        // Returns "" when no channel has this number. Callers must check for "" before using the
        // result as a key. createKeyForChannelCommand passes "" through unchanged.
        if (channel == null) {
            return "";
        }

        return createKeyForChannel(controller, channel);
    }

    /**
     * Создает строку, которая будет уникальный ключ канала канала для контроллера с заданным
     * технологическим режимом.
     * @param controller - контроллер, в котором содержится канал
     * @param channel - канал, для которого создается ключ
     * @return ключ канала
     */
    public static String createKeyForChannel(Controller controller, Channel channel) {
        // The channel segment gets the channel's own mode, while the controller segment uses the
        // controller's current mode from getModeCode.
        byte mode = ControllersHelper.getChannelMode(controller, channel);

        // в таком виде, например:
        // _idInDb_5_1_c_1_0
        return createKeyForControllerChannelWithMode(createKeyForController(controller),
                channel.getNumber(), mode);
    }

    /**
     * Создает множество ключей для канала, заданного номером, для всех технологических
     * режимов контроллера, для всех технологических режимов канала.
     * @param controller - контроллер, в котором содержится канал
     * @param channelNum - номер канала, для кторого создаем ключи
     * @return ключи канала. Если канал с заданным номером не будет найден,
     * то вернется пустое множество ключей.
     */
    public static LinkedHashSet<String> createKeysForAllModesOfChannelByNumberForAllModesOfController(Controller controller, int channelNum) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNum);
        if (channel == null) {
            return new LinkedHashSet<>();
        }
        // все технологические режимы канала
        Set<Byte> modes = ControllersHelper.getAllChannelModes(controller, channelNum);
        // все варианты ключей для всех режимов контроллера
        Set<String> allKeysForController = createKeysForAllModesOfController(controller);

        LinkedHashSet<String> keys = new LinkedHashSet<>();

        // Channel modes form the outer loop and keep their order. Controller keys come from a
        // HashSet, so their order within each mode is not fixed.
        for (byte channelMode: modes) {
            for (String controllerKey: allKeysForController) {
                keys.add(createKeyForControllerChannelWithMode(controllerKey,
                        channelNum, channelMode));
            }
        }

        return keys;
    }

    //параметры
    public static LinkedHashSet<String> createKeysForParams(Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for (ControllersParameter param: controller.getParameters()) {
            keys.add(createKeyForParam(controller, param));
        }

        return keys;
    }

    public static LinkedHashSet<String> createKeysForParamsMasks(Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for (ControllersParameter param: controller.getParameters()) {
            keys.add(createKeyForParamMask(controller, param));
        }

        return keys;
    }

    /**
     * Создает строку, которая будет уникальный ключ параметра с заданным
     * технологическим режимом.
     * @param controller - контроллер, в котором содержится параметр
     * @return ключ параметра
     */
    public static String createKeyForParam(Controller controller, ControllersParameter param) {
        byte mode = ControllersHelper.getParamMode(controller, param);

        // в таком виде, например:
        // _idInDb_5_1_p_1_17
        return createKeyForControllerParamWithMode(createKeyForController(controller),
                param.getNumber(), mode);
    }

    public static String createKeyForParamByNumber(Controller controller, int paramNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        // Returns "" when no parameter has this number, so callers must check for it.
        if (param == null) {
            return "";
        }
        return createKeyForParam(controller, param);
    }

    public static String createKeyForParamMask(Controller controller, ControllersParameter param) {
        return createKeyForControllerParamMask(createKeyForController(controller), param.getNumber());

    }

    public static String createKeyForParamMaskByNumber(Controller controller, int paramNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        // Returns "" when no parameter has this number, so callers must check for it.
        if (param == null) {
            return "";
        }
        return createKeyForParamMask(controller, param);
    }


    /**
     * Создает множество ключей для параметра, заданного номером, для всех технологических
     * режимов контроллера, для всех технологических режимов параметра.
     * @param controller - контроллер, в котором содержится параметр
     * @return ключи параметра. Если параметр с заданным номером не будет найден,
     * то вернется пустое множество ключей
     */
    public static LinkedHashSet<String> createKeysForAllModesOfParamByNumberForAllModesOfController(Controller controller, int paramNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        if (param == null) {
            return new LinkedHashSet<>();
        }
        // все технологические режимы параметра
        Set<Byte> modes = ControllersHelper.getAllParamModes(controller, paramNumber);
        // все варианты ключей для всех режимов контроллера
        Set<String> allKeysForController = createKeysForAllModesOfController(controller);

        LinkedHashSet<String> keys = new LinkedHashSet<>();

        // Parameter modes form the outer loop and keep their order. Controller keys come from a
        // HashSet, so their order within each mode is not fixed.
        for (byte paramMode: modes) {
            for (String controllerKey: allKeysForController) {
                keys.add(createKeyForControllerParamWithMode(controllerKey,
                        paramNumber, paramMode));
            }
        }

        return keys;
    }

    /**
     * Создает множество ключей для маски параметра, заданного номером, для всех технологических
     * режимов контроллера. Ключи масок параметра не учитывают технологические режимы самого
     * параметра.
     * @param controller - контроллер, в котором содержится параметр с заданным номером
     * @return ключи маски параметра. Если параметра с заданным номером не будет найден,
     * то вернется пустое множество ключей
     */
    public static LinkedHashSet<String> createKeysForAllModesOfParamMaskByNumberForAllModesOfController(Controller controller, int paramNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        if (param == null) {
            return new LinkedHashSet<>();
        }
        // все варианты ключей для всех режимов контроллера
        Set<String> allKeysForController = createKeysForAllModesOfController(controller);

        LinkedHashSet<String> keys = new LinkedHashSet<>();

        // Mask keys ignore the parameter's own modes, giving exactly one key per controller mode.
        for (String controllerKey: allKeysForController) {
                keys.add(createKeyForControllerParamMask(controllerKey,
                        paramNumber));
        }

        return keys;
    }

//Разбор ключей
    // распределение по типам ключей
    public static boolean isKeyOfController(String universalKey) {
        // A controller key is any string with an underscore and none of the group, channels-group,
        // channel, parameter or mask marks. Command keys are excluded through the channel mark
        // they contain.
        return universalKey != null &&
                universalKey.contains("_") &&
                !universalKey.contains(KEY_GROUP_MARK) &&
                !universalKey.contains(KEY_CHANNELS_GROUP_MARK) &&
                !universalKey.contains(KEY_CHANNEL_MARK) &&
                !universalKey.contains(KEY_PARAM_MARK) &&
                !universalKey.contains(KEY_PARAM_MASK_MARK);
    }

    public static boolean isKeyOfControllerWithIdentifier(String universalKey) {
        return universalKey != null &&
                universalKey.contains(KEY_CONTROLLER_ID_IN_DB);
    }

    public static boolean isKeyOfControllerChannel(String universalKey) {
        return universalKey != null &&
                universalKey.contains(KEY_CHANNEL_MARK);
    }

    public static boolean isKeyOfControllerParam(String universalKey) {
        return universalKey != null &&
                universalKey.contains(KEY_PARAM_MARK);
    }

    public static boolean isKeyOfControllerParamMask(String universalKey) {
        return universalKey != null &&
                universalKey.contains(KEY_PARAM_MASK_MARK);
    }

    public static boolean isKeyOfControlGroup(String universalKey) {
        return universalKey != null &&
                universalKey.contains(KEY_GROUP_MARK);
    }

    public static boolean isKeyOfChannelsGroup(String universalKey) {
        return universalKey != null &&
                universalKey.contains(KEY_CHANNELS_GROUP_MARK);
    }

    // извлечение id-шников

    /**
     * Возвращает ключ группы управления - часть ключа до первого подчеркивания.
     * @param key - ключ с группой
     * @return ключ группы или пустая строка, если в ключе нет подчеркивания
     */
    public static String getControlGroupKeyFromKey(String key) {
        // The key must not be null, since contains is called on it directly.
        if (!key.contains("_")) {
            return "";
        }

        return StringHelper.getPartOfStringBeforeUnderline(key);
    }


    /**
     * Возвращает идентификатор контроллера из универсального ключа
     * @param universalKey - универсальный ключ
     * @return идентификатор контроллера
     */
    public static int getControllerIdInDbFromKey(String universalKey) {
        if (!isKeyOfControllerWithIdentifier(universalKey)) {
            // The failure value is -2 and not -1, because the broadcast controller key carries id
            // -1 and parses back to it. -2 is also returned when the segment after the mark is not
            // an int.
            return -2;
        }
        // Worked example: removing every "idInDb_" from "_idInDb_5_1_c_1_0" gives "_5_1_c_1_0".
        // The leading underscore is then dropped, and the text up to the next underscore, "5", is
        // parsed.
        String markWithoutFirstSymbol = KEY_CONTROLLER_ID_IN_DB.substring(1);
        int indexOfMarkWithoutFirstSymbol = universalKey.indexOf(markWithoutFirstSymbol);
        String keyWithoutMark = "";
        if (indexOfMarkWithoutFirstSymbol >= 0) {
            keyWithoutMark = universalKey.replace(markWithoutFirstSymbol, "");
        }
        if (keyWithoutMark.indexOf("_") == 0) {
            keyWithoutMark = keyWithoutMark.substring(1);
        }
        String idInDbPart;
        if (!keyWithoutMark.contains("_")) {
            idInDbPart = keyWithoutMark;
        } else {
            idInDbPart = keyWithoutMark.substring(0, keyWithoutMark.indexOf("_"));
        }
        int controllerIdInDb;
        try {
            controllerIdInDb = Integer.parseInt(idInDbPart);
        } catch (Exception ex) {
            controllerIdInDb = -2;
        }

        return controllerIdInDb;
    }

    /**
     * Возвращает технологический режим контроллера из универсального ключа
     * @param universalKey - универсальный ключ
     * @return технологический режим контроллера
     */
    public static byte getControllerModeFromKey(String universalKey) {
        // The key must not be null, since contains is called on it directly.
        if (!universalKey.contains("_")) {
            return -1;
        }
        // Example: "_idInDb_5_1_c_1_0" becomes "idInDb_5_1_c_1_0" after the first underscore.
        // Removing the mark and skipping the id segment leaves "1_c_1_0", so the mode is 1. A key
        // without the id mark, such as "<mac>_1_c_2_0", only has its first segment skipped.
        universalKey = universalKey.substring(universalKey.indexOf("_") + 1);
        String markWithoutFirstSymbol = KEY_CONTROLLER_ID_IN_DB.substring(1);
        int indexOfMarkWithoutFirstSymbol = universalKey.indexOf(markWithoutFirstSymbol);
        if (indexOfMarkWithoutFirstSymbol >= 0) {
            universalKey = universalKey.replace(markWithoutFirstSymbol, "");
            universalKey = universalKey.substring(universalKey.indexOf("_") + 1);
        }
        String modePart;
        if (!universalKey.contains("_")) {
            modePart = universalKey;
        } else {
            modePart = universalKey.substring(0, universalKey.indexOf("_"));
        }
        byte controllerMode;
        try {
            // Byte.parseByte accepts only -128..127. Any other value, or an empty segment, yields
            // -1.
            controllerMode = Byte.parseByte(modePart);
        } catch (Exception ex) {
            controllerMode = -1;
        }

        return controllerMode;
    }

    /**
     * Возвращает номер канала из универсального ключа
     * @param universalKey - универсальный ключ
     * @return номер канала
     */
    public static int getChannelNumberFromKey(String universalKey) {
        return getControllerChildNumberFromKey(universalKey, KEY_CHANNEL_MARK);
    }

    /**
     * Возвращает технологический режим канала из универсального ключа
     * @param universalKey - универсальный ключ
     * @return технологический режим канала
     */
    public static byte getChannelModeFromKey(String universalKey) {
        return getControllerChildModeFromKey(universalKey, KEY_CHANNEL_MARK);
    }

    /**
     * Возвращает номер параметра из универсального ключа
     * @param universalKey - универсальный ключ
     * @return номер параметра
     */
    public static int getParamNumberFromKey(String universalKey) {
        return getControllerChildNumberFromKey(universalKey, KEY_PARAM_MARK);
    }

    /**
     * Возвращает технологический режим параметра из универсального ключа
     * @param universalKey - универсальный ключ
     * @return технологический режим параметра
     */
    public static byte getParamModeFromKey(String universalKey) {
        return getControllerChildModeFromKey(universalKey, KEY_PARAM_MARK);
    }

    /**
     * Возвращает номер параметра для маски параметра из универсального ключа
     * @param universalKey - универсальный ключ
     * @return номер параметра для маски параметра
     */
    public static int getParamMaskNumberFromKey(String universalKey) {
        return getControllerChildNumberFromKey(universalKey, KEY_PARAM_MASK_MARK);
    }

    /**
     * Возвращает номер дочернего объекта
     * @param universalKey - универсальный ключ
     * @param childMark - идентификатор дочернего объекта в универсальном ключе,
     *                  после которого должен идти номер
     * @return номер дочернего объекта контроллера
     */
    private static int getControllerChildNumberFromKey(String universalKey, String childMark) {
        if (!universalKey.contains(childMark)) {
            return -1;
        }

        // Only the first occurrence of childMark is used. "_idInDb_5_1_c_1_0" gives "1_0" here and
        // then the number 1. A parameter lookup on a mask key returns -1, because "_pm_" never
        // contains "_p_".
        universalKey = universalKey.substring(universalKey.indexOf(childMark) + childMark.length());
        String numberPart;

        if (!universalKey.contains("_")) {
            numberPart = universalKey;
        } else {
            numberPart = universalKey.substring(0, universalKey.indexOf("_"));
        }

        int number;
        try {
            number = Integer.parseInt(numberPart);
        } catch (Exception ex) {
            number = -1;
        }

        return number;
    }

    /**
     * Возвращает технологический режим дочернего объекта
     * @param universalKey - универсальный ключ
     * @param childMark - идентификатор дочернего объекта в универсальном ключе,
     *                  после которого должен идти номер режима
     * @return технологический режим дочернего объекта контроллера
     */
    private static byte getControllerChildModeFromKey(String universalKey, String childMark) {
        if (!universalKey.contains(childMark)) {
            return -1;
        }

        universalKey = universalKey.substring(universalKey.indexOf(childMark) + childMark.length());

        if (!universalKey.contains("_")) {  // у параметра в ключе после номера должен идти техн.режим через _
            return -1;
        }

        // The mode is everything from after the number to the end of the key, so it must be the
        // last segment. "_idInDb_5_1_c_1_0" gives 0. A command key built on that channel key gives
        // "0_ch_c_t_..." instead, which fails to parse and returns -1.
        String modePart = universalKey.substring(universalKey.indexOf("_") + 1);
        byte mode;
        try {
            mode = Byte.parseByte(modePart);
        } catch (Exception ex) {
            mode = -1;
        }

        return mode;
    }


//Общее
    //обработка контроллеров
    public static Set<String> createKeysForAllModesOfController(Controller controller) {
        Collection<Byte> modes = ControllersHelper.getAllModesOfController(controller);
        Set<String> keys = new HashSet<>();
        for (byte mode : modes) {
            keys.add(createKeyForControllerWithMode(controller, mode));
        }
        return keys;
    }

    /**
     * Создает строку, которая будет уникальный ключ для контроллера с заданным
     * технологическим режимом.
     * @param controller - контроллер, для которого формируется ключ
     * @param mode - технологический режим контроллера, по котором формируется ключ
     *             для контроллера
     * @return возвращаем ключ контроллера. Пример полученного ключа:
     *          _idInDb_5_1
     */
    public static String createKeyForControllerWithMode(Controller controller,
                                                               byte mode) {
        // Id 5 with mode 1 gives "_idInDb_5_1". The mode is the byte's decimal value and may be
        // negative, as in "_idInDb_5_-1".
        return createKeyForControllerWithoutModeAndMac(controller.getIdentifier().idInDb)
                + mode;
    }

    public static String createKeyForControllerWithoutModeAndMac(int controllerIdInDb) {
        // Id 5 gives "_idInDb_5_". The trailing underscore separates the id from the mode appended
        // later, and updateControllerIdInDbInKey searches for this exact form.
        return KEY_CONTROLLER_ID_IN_DB + controllerIdInDb + "_";
    }

    // каналы
    public static Set<String> createKeysForAllModesOfAllChannelsOfController(Controller controller) {
        // Keys repeated across channels merge into the one HashSet, so the result has no order.
        Set<String> allKeysSet = new HashSet<>();
        ArrayList<Channel> channels = controller.getChannels();
        for (Channel channel: channels) {
            Set<String> channelKeys = createKeysForAllModesOfControllerChannel(controller, channel.getNumber());
            allKeysSet.addAll(channelKeys);
        }
        return allKeysSet;
    }

    /**
     * Создает множество ключей для канала, заданного номером, для всех технологических
     * режимов контроллера, для всех технологических режимов канала
     * @param controller - контроллер, в котором содержится канал
     * @param chanNumber - номер канала, для кторого создаем ключи
     * @return ключи канала
     */
    private static Set<String> createKeysForAllModesOfControllerChannel(Controller controller,
                                                                        int chanNumber) {
        Set<String> channelKeys = new HashSet<>();
        Set<String> allKeysForController = createKeysForAllModesOfController(controller);
        Set<Byte> modes = ControllersHelper.getAllChannelModes(controller, chanNumber);
        for (String controllerKey: allKeysForController) {
            for (byte channelMode: modes) {
                channelKeys.add(createKeyForControllerChannelWithMode(controllerKey,
                                        chanNumber, channelMode));
            }
        }
        return channelKeys;
    }

    /**
     * Создает строку, которая будет уникальный ключ канала канала для контроллера с заданным
     * технологическим режимом.
     * @param controllerKey - ключ контроллера, для которого формируется ключ
     * @param channelNumber - номер канала, по которому формируется ключ для канала
     * @param channelMode - технологический режим канала, по котором формируется ключ
     *         для канала
     * @return ключ канала
     */
    public static String createKeyForControllerChannelWithMode(String controllerKey, int channelNumber,
                                      byte channelMode) {
        // This literal must equal KEY_CHANNEL_MARK, which the parsers search for. Controller key
        // "_idInDb_5_1" with channel 1 and mode 0 gives "_idInDb_5_1_c_1_0".
        return controllerKey + "_c_" + channelNumber + "_" + channelMode;
    }

    //параметры
    /**
     * Создает множество ключей для всех параметров всех технологических режимов
     * всех технологических режимов контроллера
     * @param controller - контроллер, для которого создаются ключи всех параметров
     * @return множество динамических ключей для всех параметров всех технологических режимов контроллера
     */
    public static Set<String> createKeysForAllModesOfAllParamsOfController(Controller controller) {
        // Keys repeated across parameters merge into the one HashSet, so the result has no order.
        Set<String> allKeysSet = new HashSet<>();
        ArrayList<ControllersParameter> params = controller.getParameters();
        for (ControllersParameter param: params) {
            Set<String> paramKeys = createKeysForAllModesOfControllerParam(controller, param.getNumber());
            allKeysSet.addAll(paramKeys);
        }
        return allKeysSet;
    }

    /**
     * Создает множество ключей для параметра, заданного номером, для всех технологических
     * режимов параметра и всех технологических режимов контроллера
     * @param controller - контроллер, в котором содержится параметр с заданным номером
     * @param paramNumber - номер параметра, для которого создаются ключи
     * @return множество динамических ключей параметра для всех технологических режимов
     * параметра и контроллера
     */
    private static Set<String> createKeysForAllModesOfControllerParam(Controller controller,
                                                                     int paramNumber) {
        Set<String> paramKeys = new HashSet<>();
        Set<String> allKeysForController = createKeysForAllModesOfController(controller);
        Set<Byte> modes = ControllersHelper.getAllParamModes(controller, paramNumber);
        for (String controllerKey: allKeysForController) {
            for (byte paramMode: modes) {
                paramKeys.add(createKeyForControllerParamWithMode(controllerKey,
                        paramNumber, paramMode));
            }
        }
        return paramKeys;
    }

    /**
     * Создает строку, которая будет уникальный ключ параметра для контроллера с заданным
     * технологическим режимом.
     * @param controllerKey - ключ контроллера, для которого формируется ключ
     * @param paramNumber - номер параметра, по которому формируется ключ для параметра
     * @param paramMode - технологический режим параметра, по котором формируется ключ
     *         для параметра
     * @return ключ параметра
     */
    public static String createKeyForControllerParamWithMode(String controllerKey, int paramNumber,
                                                             byte paramMode) {
        // This literal must equal KEY_PARAM_MARK. Controller key "_idInDb_5_1" with parameter 1
        // and mode 17 gives "_idInDb_5_1_p_1_17".
        return controllerKey + "_p_" + paramNumber + "_" + paramMode;
    }

    /**
     * Создает строку, которая будет ключ для маски параметра с заданным номером.
     * ключ маски не содержит информации о технологическом режиме самого параметра.
     * @param controllerKey - ключ контроллера, для которого формируется ключ
     * @param paramNumber - номер параметра, по которому формируется ключ для маски параметра
     * @return ключ параметра
     */
    public static String createKeyForControllerParamMask(String controllerKey,
                                                         int paramNumber) {
        // This literal must equal KEY_PARAM_MASK_MARK. There is no mode segment: "_idInDb_5_1"
        // with parameter 1 gives "_idInDb_5_1_pm_1".
        return controllerKey + "_pm_" + paramNumber;
    }


    /**
     * Возвращает true, если переданный ключ не является ключем контроллера / канала / параметра
     * @param key - ключ
     * @return результат проверки
     */
    public static boolean isNotUniversalKey(String key) {
        // A null key fails every check, so this returns true. Channels-group keys are caught by
        // the control-group check through "_g_". Parameter-mask keys match none of the four
        // checks, so they count as not universal here.
        return !isKeyOfControlGroup(key)
                && !isKeyOfController(key)
                && !isKeyOfControllerChannel(key)
                && !isKeyOfControllerParam(key);
    }

    // обрабатываем ключи, в которых нет идентификатора базы

    /**
     * Возвращает MAC контроллера из ключа без идентификатора базы
     * @param keyWithoutControllerIdInDb - ключ без идентификатора базы
     * @return MAC контроллера
     */
    public static String getControllerMacFromKeyWithoutControllerIdentifier(String keyWithoutControllerIdInDb) {
        // The MAC is taken as the text before the first underscore. A null key, or one without an
        // underscore, gives "".
        if (keyWithoutControllerIdInDb == null || !keyWithoutControllerIdInDb.contains("_")) {
            return "";
        }
        return StringHelper.getPartOfStringBeforeUnderline(keyWithoutControllerIdInDb);
    }

    /**
     * Возвращает номер канала из ключа без идентификатора базы
     * @param keyWithoutControllerIdInDb - ключ без идентификатора базы
     * @return номер канала
     */
    public static int getChannelNumberFromKeyWithoutControllerIdentifier(String keyWithoutControllerIdInDb) {
        return getControllerChildNumberFromKeyWithoutControllerIdentifier(keyWithoutControllerIdInDb,
                KEY_CHANNEL_MARK);
    }

    /**
     * Возвращает технологический режим канала из ключа без идентификатора базы
     * @param keyWithoutControllerIdInDb - ключ без идентификатора базы
     * @return технологический режим канала
     */
    public static byte getChannelModeFromKeyWithoutControllerIdentifier(String keyWithoutControllerIdInDb) {
        return getControllerChildModeFromKeyWithoutControllerIdentifier(keyWithoutControllerIdInDb,
                KEY_CHANNEL_MARK);
    }

    /**
     * Возвращает номер параметра из ключа без идентификатора базы
     * @param keyWithoutControllerIdInDb - ключ без идентификатора базы
     * @return номер параметра
     */
    public static int getParamNumberFromKeyWithoutControllerIdentifier(String keyWithoutControllerIdInDb) {
        return getControllerChildNumberFromKeyWithoutControllerIdentifier(keyWithoutControllerIdInDb,
                KEY_PARAM_MARK);
    }

    /**
     * Возвращает технологический режим параметра из ключа без идентификатора базы
     * @param keyWithoutControllerIdInDb - ключ без идентификатора базы
     * @return технологический режим параметра
     */
    public static byte getParamModeFromKeyWithoutControllerIdentifier(String keyWithoutControllerIdInDb) {
        return getControllerChildModeFromKeyWithoutControllerIdentifier(keyWithoutControllerIdInDb,
                KEY_PARAM_MARK);
    }

    /**
     * Возвращает номер параметра для маски параметра из ключа без идентификатора базы
     * @param keyWithoutControllerIdInDb - ключ без идентификатора базы
     * @return номер параметра для маски параметра
     */
    public static int getParamMaskNumberFromKeyWithoutControllerIdentifier(String keyWithoutControllerIdInDb) {
        return getControllerChildNumberFromKeyWithoutControllerIdentifier(keyWithoutControllerIdInDb,
        KEY_PARAM_MASK_MARK);
    }

    /**
     * Возвращает номер дочернего объекта из ключа без идентификатора базы
     * @param keyWithoutControllerIdInDb - ключ без идентификатора базы
     * @param childMark - идентификатор дочернего объекта в универсальном ключе,
     *                  после которого должен идти номер
     * @return номер дочернего объекта контроллера
     */
    private static int getControllerChildNumberFromKeyWithoutControllerIdentifier(String keyWithoutControllerIdInDb,String childMark) {
        // The key must not be null. Parsing follows the same rules as
        // getControllerChildNumberFromKey.
        if (!keyWithoutControllerIdInDb.contains(childMark)) {
            return -1;
        }
        keyWithoutControllerIdInDb = keyWithoutControllerIdInDb.substring(keyWithoutControllerIdInDb.indexOf(childMark) + childMark.length());
        String numberPart;
        if (!keyWithoutControllerIdInDb.contains("_")) {
            numberPart = keyWithoutControllerIdInDb;
        } else {
            numberPart = keyWithoutControllerIdInDb.substring(0, keyWithoutControllerIdInDb.indexOf("_"));
        }
        int number;
        try {
            number = Integer.parseInt(numberPart);
        } catch (Exception ex) {
            number = -1;
        }
        return number;
    }

    /**
     * Возвращает технологический режим дочернего объекта из ключа без идентификатора базы
     * @param keyWithoutControllerIdInDb - ключ без идентификатора базы
     * @param childMark - идентификатор дочернего объекта в универсальном ключе,
     *                  после которого должен идти номер режима
     * @return технологический режим дочернего объекта контроллера
     */
    private static byte getControllerChildModeFromKeyWithoutControllerIdentifier(String keyWithoutControllerIdInDb, String childMark) {
        // The key must not be null. As in getControllerChildModeFromKey, the mode must be the last
        // segment of the key.
        if (!keyWithoutControllerIdInDb.contains(childMark)) {
            return -1;
        }
        keyWithoutControllerIdInDb = keyWithoutControllerIdInDb.substring(keyWithoutControllerIdInDb.indexOf(childMark) + childMark.length());
        if (!keyWithoutControllerIdInDb.contains("_")) { // у параметра в ключе после номера должен идти техн.режим через _
            return -1;
        }
        String modePart = keyWithoutControllerIdInDb.substring(keyWithoutControllerIdInDb.indexOf("_") + 1);
        byte controllerMode;
        try {
            controllerMode = Byte.parseByte(modePart);
        } catch (Exception ex) {
            controllerMode = -1;
        }
        return controllerMode;
    }

    /**
     * Возвращает технологический режим контроллера из ключа без идентификатора базы
     * @return технологический режим контроллера
     */
    public static byte getControllerModeFromKeyWithoutControllerIdentifier(String keyWithoutControllerIdInDb) {
        // The key must not be null. "<mac>_1_c_2_0" becomes "1_c_2_0" after the first underscore,
        // so the mode is 1.
        if (!keyWithoutControllerIdInDb.contains("_")) {
            return -1;
        }
        keyWithoutControllerIdInDb = keyWithoutControllerIdInDb.substring(
                keyWithoutControllerIdInDb.indexOf("_") + 1);
        String modePart;
        if (!keyWithoutControllerIdInDb.contains("_")) {
            modePart = keyWithoutControllerIdInDb;
        } else {
            modePart = keyWithoutControllerIdInDb.substring(0, keyWithoutControllerIdInDb.indexOf("_"));
        }
        byte controllerMode;
        try {
            controllerMode = Byte.parseByte(modePart);
        } catch (Exception ex) {
            controllerMode = -1;
        }
        return controllerMode;
    }

//////////////////////////////////////////////////////
    // обрабатываем ключи, в каких-нибудь нестандартных/особенной структуры случаях
    public static String updateControllerIdInDbInKey(String oldKey, int newIdInDb) {
        // Every occurrence of the id prefix is replaced, trailing underscore included. With
        // newIdInDb 9, "_idInDb_5_1_c_1_0" becomes "_idInDb_9_1_c_1_0". The trailing underscore
        // keeps id 5 from matching inside "_idInDb_55_". If oldKey has no id mark, the search
        // string is "_idInDb_-2_", which the key cannot contain, so it comes back unchanged.
        return oldKey.replace(
                        createKeyForControllerWithoutModeAndMac(getControllerIdInDbFromKey(oldKey)),
                        createKeyForControllerWithoutModeAndMac(newIdInDb));
    }

    public static ArrayList<String> getChannelsKeys(Map<Controller, ArrayList<Channel>> controllerChannels) {
        ArrayList<String> channelsKeys = new ArrayList<>();
        // Keys follow the map's key iteration order. Null controllers are skipped, and duplicates
        // are kept because the result is a list.
        for (Controller cOb : controllerChannels.keySet()) {
            if (cOb == null) {
                continue;
            }
            for (Channel channel : controllerChannels.get(cOb)) {
                channelsKeys.add(createKeyForChannel(cOb, channel));
            }
        }
        return channelsKeys;
    }


    // precise keys
    public static String createKeyForChannelCommand(String channelUniversalKey, ChannelCommandType commandType) {
        // A null or empty channel key gives "", so a missing channel stays missing. Otherwise
        // commandType must not be null, because toString is called on it.
        return channelUniversalKey == null || channelUniversalKey.equals("") ? "" : channelUniversalKey + KEY_CHANNEL_COMMAND_TYPE_MARK + commandType.toString();
    }
}
