package com.mivolin.imcontrollers.model.channels.allowable_values;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Keys joined with "_" let a channel number and a value position travel as one string and be split
 * back.
 */
public class ChannelAllowableValueUtils {

    private static final String TAG = "1m_cChannelAllowableValueUtils";
    private static final String TAG_LOG = "cChannelAllowableValueUtils ";

    private static final String KEY_DIVIDER = "_";

    /**
     * Ищет значение по позиции
     * @param values Список, в котором осуществлять поиск
     * @param position Позиция, по которой ищется значение
     * @return Само значение с искомой позицией, если его не нашли, то null
     */
    public static ChannelAllowableValue getValueByPosition(Collection<ChannelAllowableValue> values, int position) {
        // A null collection is treated like an empty one: no value is found.
        if (values == null) {
            return null;
        }

        // Linear scan that returns the first match, so entries after a duplicate position are
        // never found.
        for (ChannelAllowableValue value : values) {
            if (value.position == position) {
                return value;
            }
        }

        return null;
    }

    /**
     * Создаёт ключ, связывающий значение со своим каналом
     * @param channelNumber Номер канала контроллера
     * @param valuePosition Позиция значения в списке возможных значений
     * @return Ключ для пары xhannelNumber - valuePosition
     */
    public static String createKeyForValue(int channelNumber, int valuePosition) {
        // Example: channel 3, position 5 gives "3_5". Both getters split at the first "_".
        return String.valueOf(channelNumber) + ChannelAllowableValueUtils.KEY_DIVIDER + String.valueOf(valuePosition);
    }

    /**
     * Вытаскивает номер канала из ранее полученного ключа
     * @param key Ключ со встроенным номером канала
     * @return Номер канала, на который указывает ключ
     */
    public static int getChannelNumberFromKey(String key) {
        // Takes everything before the first "_", so "3_5" gives 3. A part that does not parse as
        // an int is logged and reported as -1.
        String channelNumberStr = key.substring(0, key.indexOf(ChannelAllowableValueUtils.KEY_DIVIDER));
        try {
            return Integer.parseInt(channelNumberStr);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNumberFromKey() Exception = " + e + ", key = " + key);
            return -1;
        }
    }

    /**
     * Вытаскивает позицию для канала из ранее полученного ключа
     * @param key Ключ со встроенной позицией значения
     * @return Позиция значения, на которую указывает ключ
     */
    public static int getPositionFromKey(String key) {
        // Takes everything after the first "_", so "3_5" gives 5. A tail that does not parse is
        // logged and yields -1.
        String channelNumberStr = key.substring(key.indexOf(ChannelAllowableValueUtils.KEY_DIVIDER) + 1);
        try {
            return Integer.parseInt(channelNumberStr);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getPositionFromKey() Exception = " + e + ", key = " + key);
            return -1;
        }
    }

    /**
     * По принятому от контроллера answerOnReadAllowableValues() возвращает тэг для этого значения на основании
     * ранее созданных настроечных allowableValues
     * @param forChannel Номер канала, для которого нужно найти тэг
     * @param valuePosition Позиция значение для канала из принатого answerOnReadAllowableValues() (Дочерняя позиция)
     * @param valueStr Само значение для позиции и канала, из принатого answerOnReadAllowableValues()
     * @param allowableValuesPosNumValues Возможные значения, где позиция соответсвует номеру позиции принятых данных из answerOnReadAllowableValues()
     * @param defaultTagsChannelNumTags Карта тэх видов "Настройка 1", "Цвет 2" и т.п. для использования в случае, если необходимой настройки в allowableValuesPosNumValues нет
     * @return Тэг, соответствующий настросечному значению с учётом заданных тэгов
     */
    public static String getTagForReceivedAllowableValue(int forChannel, int valuePosition, String valueStr,
        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesPosNumValues,
        LinkedHashMap<Integer, String> defaultTagsChannelNumTags) {

        // The default tag is used when the channel has no configured list or no entry at this
        // position.
        ArrayList<ChannelAllowableValue> allowableValuesChannelPosNumValues = allowableValuesPosNumValues.get(forChannel);
        if (allowableValuesChannelPosNumValues == null) {
            return createDefaultTagForAllowableValue(forChannel, valuePosition, defaultTagsChannelNumTags);
        }

        ChannelAllowableValue curAllowableValue = ChannelAllowableValueUtils.getValueByPosition(allowableValuesChannelPosNumValues, valuePosition);
        if (curAllowableValue == null) {
            return createDefaultTagForAllowableValue(forChannel, valuePosition, defaultTagsChannelNumTags);
        }

        // The configured tag is kept only when the controller reports the same value string at the
        // same position. Any difference, including letter case, falls back to the default tag.
        if (!curAllowableValue.valueStr.equals(valueStr)) {
            return createDefaultTagForAllowableValue(forChannel, valuePosition, defaultTagsChannelNumTags);
        }

        return curAllowableValue.tag;
    }

    private static String createDefaultTagForAllowableValue(int channelNumber, int valuePosition,
        LinkedHashMap<Integer, String> defaultTagsChannelNumTags) {

        // The default is the channel's own default tag, or the shared resource string when the
        // channel has none. It is followed by a space and the position, so "Color" and 2 give
        // "Color 2".
        String defaultTagValue = defaultTagsChannelNumTags.get(channelNumber);
        if (defaultTagValue == null) {
            defaultTagValue = App.getContext().getString(R.string.default_tag_value);
        }
        return defaultTagValue + " " + valuePosition;
    }

    /**
     * Проверяет на равенство, необходимо для того, чтобы определить нужно ли перерисовывать списки с
     * настроечными значениями или значения остались теми же
     */
    public static boolean isEqual(LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> value1, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> value2) {
        // A null on either side counts as unequal, even when both are null, so the lists are
        // redrawn.
        if (value1 == null || value2 == null) {
            return false;
        }
        // Equal sizes, plus every key of value1 being found in value2, mean both maps hold the
        // same keys. Key order is not compared.
        if (value1.size() != value2.size()) {
            return false;
        }

        for (Integer curKey: value1.keySet()) {
            ArrayList<ChannelAllowableValue> forValue1 = value1.get(curKey);
            ArrayList<ChannelAllowableValue> forValue2 = value2.get(curKey);
            if (forValue1 == null || forValue2 == null) {
                return false;
            }

            // Values are matched by position, not by index, so the order inside the lists does not
            // matter.
            if (forValue1.size() != forValue2.size()) {
                return false;
            }

            for (ChannelAllowableValue curValue1: forValue1) {
                ChannelAllowableValue correspValue2 = ChannelAllowableValueUtils.getValueByPosition(forValue2, curValue1.position);
                if (correspValue2 == null || !correspValue2.equals(curValue1)) {
                    return false;
                }
            }
        }

        return true;
    }
}
