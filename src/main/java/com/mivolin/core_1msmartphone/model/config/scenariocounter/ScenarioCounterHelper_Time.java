/*
 * Encodes and decodes Time counter values, which pack a magnitude into the low 14 bits and a
 * measure index into bits 14 and 15 of one int. Measure keys and titles come from the
 * delay_measure_keys and delay_measure_titles string-array resources, read at the positions given
 * by the MEASURE_INDEX constants. Seconds are stored in tenths (factor 10), while minutes and
 * hours are stored as whole units. UI text is scaled by the measure's factor and OR'd with the
 * measure bits; decoding reads those bits back to pick the factor and then strips them.
 */
package com.mivolin.core_1msmartphone.model.config.scenariocounter;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.utils.NumberHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.LinkedHashMap;

class ScenarioCounterHelper_Time {
    private static final String TAG = "1m_cScenarioCounterHelper_Time";
    private static final String TAG_LOG = "cScenarioCounterHelper_Time ";

    private static final int MEASURE_INDEX_SEC = 0;
    private static final int MEASURE_INDEX_MIN = 1;
    private static final int MEASURE_INDEX_HOUR = 2;

    /**
     * Example: 2.5 seconds is stored as 25, and 5 minutes as 5 with the minute bits set.
     */
    private static final int VALUE_FACTOR_SEC = 10;
    private static final int VALUE_FACTOR_MIN = 1;
    private static final int VALUE_FACTOR_HOUR = 1;

    //bits
    private static final int BITS_OFFSET_MEASURE = 14;
    private static final int BIT_MASK_MEASURE = 0xC000;
    /**
     * Clears only bits 14 and 15; any bits above 16 would pass through.
     */
    private static final int BIT_MASK_VALUE_WITHOUT_MEASURE = ~BIT_MASK_MEASURE;

    //value
    private static final int VALUE_MIN = 0;
    /**
     * Largest value the 14 magnitude bits can hold (0x3FFF).
     */
    private static final int VALUE_MAX = 16383;

    //Value & Measure
    static LinkedHashMap<String, String> getVariantsCounterValueMea() {
        // Keys and titles are paired by position, and the loop stops at the shorter of the two
        // arrays.
        LinkedHashMap<String, String> variantsCounterValueMea = new LinkedHashMap<>();
        String[] keys = AppCore.getContext().getResources().getStringArray(R.array.delay_measure_keys);
        String[] titles = AppCore.getContext().getResources().getStringArray(R.array.delay_measure_titles);
        for (int i = 0; i < keys.length; i++) {
            if (i ==titles.length) {
                break;
            }
            variantsCounterValueMea.put(keys[i], titles[i]);
        }
        return variantsCounterValueMea;
    }

    static String getMeasureKeyByValue(int value) {
        // Example: 16389 & 0xC000 is 16384, shifted right by 14 gives index 1, the minute key. An
        // index past the resource array gives an empty string.
        int measureIndex = (value & BIT_MASK_MEASURE) >> BITS_OFFSET_MEASURE;
        String[] measures = AppCore.getContext().getResources().getStringArray(R.array.delay_measure_keys);
        if(measureIndex < measures.length){
            return measures[measureIndex];
        }
        return "";
    }

    /**
     * Assumes the measure bits of value are clear; OR cannot remove bits that are already set.
     */
    static int setMeasureToValue(int value, String measureKey) {
        int bits = getMeasureBitsByMeasureKey(measureKey);
        return value | bits;
    }

    /**
     * A key that matches none of the three entries falls back to seconds (bits 0). The resource
     * array must hold at least three keys, or the comparisons throw.
     */
    private static int getMeasureBitsByMeasureKey(String measureKey){
        int measureIndex = MEASURE_INDEX_SEC;
        String[] measures = AppCore.getContext().getResources().getStringArray(R.array.delay_measure_keys);
        if (measureKey.equals(measures[MEASURE_INDEX_SEC])) {
            measureIndex = MEASURE_INDEX_SEC;
        } else if (measureKey.equals(measures[MEASURE_INDEX_MIN])) {
            measureIndex = MEASURE_INDEX_MIN;
        } else if (measureKey.equals(measures[MEASURE_INDEX_HOUR])) {
            measureIndex = MEASURE_INDEX_HOUR;
        }
        return measureIndex << BITS_OFFSET_MEASURE;
    }


    /**
     * Example: 25 has measure index 0, seconds, so factor 10; 25 / 10 is rounded to one decimal
     * and shown as 2.5. 16389 has the minute index and factor 1, so masking leaves 5 and it is
     * shown as "5". A rounding exception is logged and gives an empty string.
     */
    static String convertValueFromModelToUi(int value) {
        int factor = getFactorByValue(value);

        //без учета Measure
        value = value & BIT_MASK_VALUE_WITHOUT_MEASURE;

        if (factor == 1) {
            return String.valueOf(value);
        } else {
            double uiValue = (double) value / factor;

            try {
                return String.valueOf(NumberHelper.round(uiValue, 1));
            } catch (Exception exception) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertValueFromModelToUi() Exception = " + exception);
                return "";
            }
        }
    }

    /**
     * Empty or unparseable text returns Integer.MIN_VALUE as an invalid marker. Otherwise the
     * number is multiplied by the factor and truncated toward zero: "2.57" seconds gives 25
     * (seconds bits are 0), and "5" minutes gives 5 | 16384 = 16389.
     */
    static int convertValueFromUiToModel(String valueStr, String measureKey) {
        int factor = getFactorByMeasureKey(measureKey);

        if(valueStr.equals("")){
            return Integer.MIN_VALUE;
        }

        double valueDouble;
        try {
            valueDouble = Double.parseDouble(valueStr);

        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertValueFromUiToModel() valueStr = " + valueStr + ", Exception = " + exception);
            return Integer.MIN_VALUE;
        }

        int value = (int) (valueDouble * factor);

        int measureBits = getMeasureBitsByMeasureKey(measureKey);

        return value | measureBits;
    }

    private static int getFactorByValue(int value) {
        String measureKey = getMeasureKeyByValue(value);
        return getFactorByMeasureKey(measureKey);
    }

    /**
     * An unknown key gives factor 1 here, even though the measure bits for the same key fall back
     * to seconds.
     */
    static int getFactorByMeasureKey(String measureKey) {
        int factor = 1;
        String[] measures = AppCore.getContext().getResources().getStringArray(R.array.delay_measure_keys);
        if (measureKey.equals(measures[MEASURE_INDEX_SEC])) {
            factor = VALUE_FACTOR_SEC;
        } else if (measureKey.equals(measures[MEASURE_INDEX_MIN])) {
            factor = VALUE_FACTOR_MIN;
        } else if (measureKey.equals(measures[MEASURE_INDEX_HOUR])) {
            factor = VALUE_FACTOR_HOUR;
        }
        return factor;
    }

    //Value
    static boolean isCorrectValueOfCounter(String valueStr, String measureKey) {
        int factor = getFactorByMeasureKey(measureKey);
        if (factor == 1) {
            return valueStr.equals("") || StringHelper.isStrIsIntegerInRange(valueStr, VALUE_MIN, VALUE_MAX);
        } else {
            return valueStr.equals("") || StringHelper.isDoubleWithOnlyOneDecimalAfterPointAndInRange(valueStr, 0.0, VALUE_MAX / factor);
        }
    }

}
